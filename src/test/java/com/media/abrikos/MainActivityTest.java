/*
 * Checks the main screen's navigation: each drawer item and footer tab must show its fragment,
 * action bar title, selected footer tab and accent-coloured drawer item. It also checks that the
 * footer and drawer badges show the seed data's counts and match each other. It checks which
 * sections ask for an account while signed out and that signing in removes the prompts. Every tap
 * first advances the main looper clock by 600 ms and then lets requests settle.
 */
package com.media.abrikos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.media.abrikos.bloggers.BloggersFragment;
import com.media.abrikos.bloggers.FavoritesBloggersFragment;
import com.media.abrikos.exclusive.ExclusiveFragment;
import com.media.abrikos.favorite_content.FavoriteContentFragment;
import com.media.abrikos.feed.FeedFragment;
import com.media.abrikos.login.LoginActivity;
import com.media.abrikos.news.NewsFragment;
import com.media.abrikos.video.VideoFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** The drawer's sections and the footer's tabs, their badges and the signed-out state of the screens. */
public class MainActivityTest extends AppTestBase {
    /**
     * Drawer items whose counters mirror footer tabs 0 to 3, in footer order: favourite content,
     * video, news, exclusive.
     */
    private static final int[] DRAWER_BADGES = {R.id.item_favorite_content, R.id.item_video, R.id.item_news, R.id.item_exclusive};

    private MainActivity mMain;

    private void click(int id) throws Exception {
        // Taps closer than half a second apart are dropped as double taps
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        mMain.findViewById(id).performClick();
        settle();
    }

    private void clickFooter(int index) throws Exception {
        // Uses the same 600 ms spacing as click so that the tap is not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        footerButton(index).performClick();
        settle();
    }

    private ViewGroup footerButton(int index) {
        // Indexes 0 to 3 are the favourite content, video, news and exclusive tabs, as
        // footerTabsSwitchTheScreen checks.
        return (ViewGroup) ((ViewGroup) mMain.findViewById(R.id.footer_layout)).getChildAt(index);
    }

    private int selectedFooterTab() {
        // Returns the only tab whose selected_layout is visible, or -1 when none is; a second
        // visible tab fails the assertion, so at most one tab may be marked.
        int selected = -1;
        for (int i = 0; i < 4; i++) {
            if (footerButton(i).findViewById(R.id.selected_layout).getVisibility() == View.VISIBLE) {
                assertEquals(-1, selected);
                selected = i;
            }
        }
        return selected;
    }

    private boolean isDrawerItemSelected(int id) {
        TextView text = (TextView) mMain.findViewById(id).findViewById(R.id.text_view);
        // An item counts as selected when its label uses the accent colour; both sides are packed
        // ARGB ints.
        return text.getCurrentTextColor() == ContextCompat.getColor(mMain, R.color.color_accent);
    }

    private String title() {
        CharSequence title = mMain.getSupportActionBar().getTitle();
        // A null title becomes an empty string, so untitled screens compare equal to a titleRes of
        // 0.
        return title == null ? "" : title.toString();
    }

    private void assertScreen(Class<? extends Fragment> screen, int titleRes, int footerTab, int drawerItem) {
        assertEquals(screen, mMain.getCurrentFragment().getClass());
        assertEquals(titleRes == 0 ? "" : mMain.getString(titleRes), title());
        assertEquals(footerTab, selectedFooterTab());
        assertTrue(isDrawerItemSelected(drawerItem));
    }

    private ArrayList<String> footerBadges() {
        ArrayList<String> badges = new ArrayList<>();
        for (int i = 0; i < 4; i++)
            badges.add(((TextView) footerButton(i).findViewById(R.id.text_view)).getText().toString());
        return badges;
    }

    private ArrayList<String> drawerBadges() {
        ArrayList<String> badges = new ArrayList<>();
        for (int id : DRAWER_BADGES)
            badges.add(((TextView) mMain.findViewById(id).findViewById(R.id.count_text_view)).getText().toString());
        return badges;
    }

    private View signInOverlay() {
        // The search covers only the current fragment's view, so null means the shown section has
        // no sign-in prompt.
        return mMain.getCurrentFragment().getView().findViewById(R.id.login_text_view);
    }

    @Test
    public void drawerItemsSwitchTheScreen() throws Exception {
        mMain = startMain();
        settle();
        click(R.id.item_news);
        assertScreen(NewsFragment.class, R.string.drawer_item_news, 2, R.id.item_news);
        click(R.id.item_video);
        assertScreen(VideoFragment.class, R.string.drawer_item_video, 1, R.id.item_video);
        click(R.id.item_bloggers);
        // Bloggers and favourite bloggers have no footer tab, so no tab may be selected (-1).
        assertScreen(BloggersFragment.class, R.string.drawer_item_bloggers, -1, R.id.item_bloggers);
        click(R.id.item_favorite_bloggers);
        assertScreen(FavoritesBloggersFragment.class, R.string.drawer_item_favorite_bloggers, -1, R.id.item_favorite_bloggers);
        click(R.id.item_favorite_content);
        assertScreen(FavoriteContentFragment.class, R.string.drawer_item_favorite_content, 0, R.id.item_favorite_content);
        click(R.id.item_exclusive);
        assertScreen(ExclusiveFragment.class, R.string.drawer_item_exclusive, 3, R.id.item_exclusive);
        click(R.id.item_premium);
        // The premium item opens DebugFragment, checked by class only.
        assertEquals(DebugFragment.class, mMain.getCurrentFragment().getClass());
        click(R.id.item_feed);
        // The feed has no title and no footer tab.
        assertScreen(FeedFragment.class, 0, -1, R.id.item_feed);
    }

    @Test
    public void footerTabsSwitchTheScreen() throws Exception {
        mMain = startMain();
        settle();
        clickFooter(1);
        assertScreen(VideoFragment.class, R.string.drawer_item_video, 1, R.id.item_video);
        clickFooter(2);
        assertScreen(NewsFragment.class, R.string.drawer_item_news, 2, R.id.item_news);
        clickFooter(0);
        assertScreen(FavoriteContentFragment.class, R.string.drawer_item_favorite_content, 0, R.id.item_favorite_content);
        clickFooter(3);
        assertScreen(ExclusiveFragment.class, R.string.drawer_item_exclusive, 3, R.id.item_exclusive);
    }

    @Test
    public void badgesShowTheCountersOfAnswers() throws Exception {
        mMain = startMain();
        settle();
        // Signed out: no favourites; all 14 videos, 12 news and 4 exclusive posts are new
        assertEquals(Arrays.asList("", "14", "12", "4"), footerBadges());
        // The drawer counters must equal the footer's, compared in DRAWER_BADGES order.
        assertEquals(footerBadges(), drawerBadges());
        // Reading the news list marks it seen
        clickFooter(2);
        // Only the news counter clears; video keeps 14 and exclusive keeps 4.
        assertEquals(Arrays.asList("", "14", "", "4"), footerBadges());
        assertEquals(footerBadges(), drawerBadges());
    }

    @Test
    public void screensNeedingAnAccountAskToSignInUntilSignedIn() throws Exception {
        mMain = startMain();
        settle();
        assertNull(signInOverlay());
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.text_view_login).getVisibility());
        assertEquals(View.GONE, mMain.findViewById(R.id.text_view_exit).getVisibility());
        // These sections must not prompt for an account.
        for (int id : new int[]{R.id.item_news, R.id.item_video, R.id.item_bloggers}) {
            click(id);
            assertNull(signInOverlay());
        }
        // Favourite bloggers and exclusive must show the sign-in overlay while signed out.
        click(R.id.item_favorite_bloggers);
        assertNotNull(signInOverlay());
        click(R.id.item_exclusive);
        assertNotNull(signInOverlay());
        click(R.id.item_favorite_content);
        // Favourite content must show the signed-out summary as the first text_view in its view.
        assertEquals(mMain.getString(R.string.non_auth_favorites_content_summary),
                texts(mMain.getCurrentFragment().getView(), R.id.text_view).get(0));
        signInOverlay().performClick();
        // Tapping the overlay must start LoginActivity; the call also removes that intent from the
        // queue before signIn opens its own.
        assertEquals(LoginActivity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());

        signIn(mMain);
        settle();
        assertNull(signInOverlay());
        // Once signed in, the login link is hidden, the exit link is shown and the user name is
        // filled in.
        assertEquals(View.GONE, mMain.findViewById(R.id.text_view_login).getVisibility());
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.text_view_exit).getVisibility());
        assertFalse(((TextView) mMain.findViewById(R.id.user_name_text)).getText().toString().isEmpty());
        // Exclusive must no longer prompt once signed in.
        click(R.id.item_exclusive);
        assertNull(signInOverlay());
    }
}
