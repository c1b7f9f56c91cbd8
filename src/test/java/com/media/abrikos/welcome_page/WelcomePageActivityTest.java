/*
 * Covers the welcome pages a first start opens. WelcomePageActivity offers five bloggers to
 * follow, and WelcomeBloggerActivity is offered when the app opens from a post link. Each test
 * builds the started page from its captured intent, presses OK or Cancel, signs in, then reads the
 * followed blogger ids back from the server through favorites. firstStart waits for the avatars to
 * load. Other cases cover an unreachable server, fewer promoted bloggers and a cancelled sign-in.
 */
package com.media.abrikos.welcome_page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.media.abrikos.AppTestBase;
import com.media.abrikos.MainActivity;
import com.media.abrikos.R;
import com.media.abrikos.bloggers.FavoritesBloggersFragmentTest;
import com.media.abrikos.comment.CommentActivity;
import com.media.abrikos.login.LoginActivity;
import com.media.abrikos.post.PostModel;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomePageActivityTest extends AppTestBase {
    /**
     * Parallel arrays: index i holds the name view and the check mark of the i-th avatar.
     */
    private static final int[] NAMES = {R.id.name_text_view0, R.id.name_text_view1, R.id.name_text_view2, R.id.name_text_view3, R.id.name_text_view4};
    private static final int[] CHECKS = {R.id.check_image0, R.id.check_image1, R.id.check_image2, R.id.check_image3, R.id.check_image4};

    private static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static List<String> favorites(MainActivity main) throws Exception {
        // Sends favorites.get through another test's helper and collects the id of each followed
        // blogger.
        JSONArray all = FavoritesBloggersFragmentTest.ask(main, "favorites.get").getJSONArray("response");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < all.length(); i++)
            ids.add(all.getJSONObject(i).getString("id"));
        return ids;
    }

    /** The welcome page the first start of the main screen opens, once its five avatars have loaded. */
    private static WelcomePageActivity firstStart(MainActivity main) throws Exception {
        settle();
        // Built from the intent the main screen started, since Robolectric does not launch it.
        final WelcomePageActivity welcome = Robolectric.buildActivity(WelcomePageActivity.class, nextStartedActivity(WelcomePageActivity.class)).setup().get();
        // Picasso hands its results on in batches after a delay of the (paused) clock
        for (int i = 0; i < 100 && welcome.findViewById(R.id.progress_bar).getVisibility() != View.GONE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        assertEquals(View.GONE, welcome.findViewById(R.id.progress_bar).getVisibility());
        // Three more seconds let delayed work after loading finish.
        later(3);
        return welcome;
    }

    @Test
    public void okFollowsTheCheckedBloggersAfterSignIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WelcomePageActivity welcome = firstStart(main);
        List<String> names = new ArrayList<>();
        // The name is read from RoundTextView's mText field by reflection.
        Field text = RoundTextView.class.getDeclaredField("mText");
        text.setAccessible(true);
        for (int id : NAMES)
            names.add((String) text.get(welcome.findViewById(id)));
        assertEquals(Arrays.asList("Mia Sound", "Gamer Max", "Vera Vox", "Beauty Lena", "Joke Sam"), names);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.avatar_block4).getVisibility());
        // The first two bloggers start checked and the third does not.
        assertEquals(View.VISIBLE, welcome.findViewById(CHECKS[0]).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(CHECKS[1]).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(CHECKS[2]).getVisibility());
        assertTrue(welcome.findViewById(R.id.button_ok).isEnabled());

        // Tapping name 1 unchecks it and name 3 checks it, so {0, 1} becomes {0, 3}.
        welcome.findViewById(NAMES[1]).performClick();
        welcome.findViewById(NAMES[3]).performClick();
        later(1);
        assertEquals(View.GONE, welcome.findViewById(CHECKS[1]).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(CHECKS[3]).getVisibility());

        welcome.findViewById(R.id.button_ok).performClick();
        // OK goes through the login screen before the follow is sent.
        signInOnLoginScreen();
        settle();
        assertTrue(welcome.isFinishing());
        // Only the checked bloggers are followed; the server lists "51" and "56".
        assertEquals(Arrays.asList("51", "56"), favorites(main));
    }

    @Test
    public void cancelLeavesWithoutFollowing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WelcomePageActivity welcome = firstStart(main);
        welcome.findViewById(R.id.button_cancel).performClick();
        assertTrue(welcome.isFinishing());
        signIn(main);
        // Even after a later sign-in, Cancel has followed nobody.
        assertEquals(0, favorites(main).size());
    }

    @Test
    public void bloggerWelcomeFromALinkFollowsThePostsBloggerAndOpensThePost() throws Exception {
        // A link to post 405; its blogger is offered on the blogger welcome page.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("branchlocal://open?post_id=405&type=news"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        settle();
        WelcomeBloggerActivity welcome = Robolectric.buildActivity(WelcomeBloggerActivity.class, nextStartedActivity(WelcomeBloggerActivity.class)).setup().get();
        assertEquals("Follow Vera Vox to see the new videos first", ((TextView) welcome.findViewById(R.id.title_text_view)).getText().toString());

        welcome.findViewById(R.id.button_ok).performClick();
        signInOnLoginScreen();
        settle();
        assertTrue(welcome.isFinishing());
        // The post's blogger, "55", is followed, then the post opens in CommentActivity while the
        // main screen stays open.
        assertEquals(Arrays.asList("55"), favorites(main));
        PostModel post = nextStartedActivity(CommentActivity.class).getParcelableExtra("post");
        assertEquals("405", post.getId());
        assertFalse(main.isFinishing());
    }

    @Test
    public void withoutTheServerTheBundledAnswerFillsThePage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Stopped after the main screen is built, so the welcome page's own request fails and the
        // bundled answer fills the page.
        server.stop();
        WelcomePageActivity welcome = firstStart(main);
        Field text = RoundTextView.class.getDeclaredField("mText");
        text.setAccessible(true);
        assertEquals("Joke Sam", text.get(welcome.findViewById(NAMES[4])));
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.avatar_block4).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(CHECKS[0]).getVisibility());
    }

    @Test
    public void threePromotedBloggersOneWithoutAvatarAreShown() throws Exception {
        JSONObject seed = seed();
        JSONArray bloggers = seed.getJSONArray("bloggers");
        // Drops promo from bloggers 56 and 58 and blanks the avatar of 53.
        for (int i = 0; i < bloggers.length(); i++) {
            String id = bloggers.getJSONObject(i).getString("id");
            if (id.equals("56") || id.equals("58"))
                bloggers.getJSONObject(i).remove("promo");
            if (id.equals("53"))
                bloggers.getJSONObject(i).put("avatar", "");
        }
        serve(seed);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WelcomePageActivity welcome = firstStart(main);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.avatar_block0).getVisibility());
        // The blogger with a blank avatar gets the image_error drawable in the second slot.
        assertEquals(R.drawable.image_error, shadowOf(((ImageView) welcome.findViewById(R.id.image_view1)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, welcome.findViewById(CHECKS[0]).getVisibility());
    }

    @Test
    public void cancelledSignInOnOkLeavesWithoutFollowing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WelcomePageActivity welcome = firstStart(main);
        welcome.findViewById(R.id.button_ok).performClick();
        // Finishing the login screen without signing in cancels the OK.
        Robolectric.buildActivity(LoginActivity.class, nextStartedActivity(LoginActivity.class)).setup().get().finish();
        settle();
        assertTrue(welcome.isFinishing());
        signIn(main);
        assertEquals(0, favorites(main).size());
    }
}
