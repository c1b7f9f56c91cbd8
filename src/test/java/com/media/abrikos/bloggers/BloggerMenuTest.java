/*
 * Walks a single blogger opened by id through follow, hide and unfollow. Each step goes through
 * the popup of a "more" button, and the result is checked against what the server returns for
 * "bloggers.get". Follow is picked on the header card and needs a sign-in first. Hide and unfollow
 * are picked on a row of the blogger's local video tab. Each time, the menu titles must reflect
 * the state the server now holds.
 */
package com.media.abrikos.bloggers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.media.abrikos.AppTestBase;
import com.media.abrikos.R;
import com.media.abrikos.bloggers.blogger_activity.BloggerActivity;
import com.media.abrikos.bloggers.blogger_activity.BloggerActivityTest;
import com.media.abrikos.post.PostType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

public class BloggerMenuTest extends AppTestBase {

    /**
     * Lists the titles of the popup shown last, in menu order.
     */
    private static List<String> menu() {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < popup.getMenu().size(); i++)
            titles.add(popup.getMenu().getItem(i).getTitle().toString());
        return titles;
    }

    /**
     * Looks up one blogger in the server's full "bloggers.get" answer. It throws an AssertionError
     * when the id is absent, so a missing blogger fails the test at once.
     */
    private static JSONObject blogger(BloggerActivity activity, String id) throws Exception {
        JSONArray all = FavoritesBloggersFragmentTest.ask(activity, "bloggers.get").getJSONArray("response");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("id").equals(id))
                return all.getJSONObject(i);
        throw new AssertionError("no blogger " + id);
    }

    @Test
    public void followAfterSignInFromTheCardThenHideAndUnfollowFromAPost() throws Exception {
        // Opened by id on its own, as a post's blogger name does when the blogger is not cached: with
        // no list behind it, no list refreshed on sign-in hands its older favourite flags to the card.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BloggerActivity.class).putExtra("bloggerId", "55");
        BloggerActivity activity = Robolectric.buildActivity(BloggerActivity.class, intent).setup().get();
        settle();
        // The card is the second child of the header view.
        ViewGroup card = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.header)).getChildAt(1);

        card.findViewById(R.id.more_button).performClick();
        assertEquals(Arrays.asList("Follow", "Hide this blogger"), menu());
        // Picking Follow while signed out leads to the login screen, and the follow only reaches
        // the server after signing in there.
        BloggersFragmentTest.pick("Follow");
        signInOnLoginScreen();
        settle();
        // The server stores the favourite flag as the integer 1.
        assertEquals(1, blogger(activity, "55").getInt("isFavorite"));

        // Moves the main looper's clock on by a second before the next tap, so delayed posts from
        // the last action run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        card.findViewById(R.id.more_button).performClick();
        assertEquals(Arrays.asList("Unfollow", "Hide this blogger"), menu());

        RecyclerView videos = BloggerActivityTest.tab(activity, PostType.LOCAL_VIDEO);
        // Row 1 of the local video tab holds a post of this blogger. Its menu must show the same
        // Unfollow state as the card.
        videos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.more_button).performClick();
        assertEquals(Arrays.asList("Unfollow", "Hide this blogger"), menu());
        BloggersFragmentTest.pick("Hide this blogger");
        settle();
        // Hiding is stored on the server as the boolean is_blocked.
        assertTrue(blogger(activity, "55").getBoolean("is_blocked"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        videos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.more_button).performClick();
        // Once hidden, the entry flips to "Show this blogger", while the follow entry still reads
        // Unfollow.
        assertEquals(Arrays.asList("Unfollow", "Show this blogger"), menu());
        BloggersFragmentTest.pick("Unfollow");
        settle();
        // Unfollowing resets isFavorite to 0.
        assertEquals(0, blogger(activity, "55").getInt("isFavorite"));
    }
}
