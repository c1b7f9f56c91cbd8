/*
 * Robolectric tests of the favourite bloggers screen. Each test drives a fresh MainActivity, opens
 * the screen from the drawer, taps switches and buttons in its rows, and then checks both the rows
 * and what the server itself reports through ask. ask and follow are static so other test classes
 * can reuse them. ask builds an ApiAsyncTask and blocks through waitFor until its listener fills a
 * one-slot array. The tests call signIn before they follow bloggers or read user data, and they
 * expect the global push row at position 1 and the followed bloggers from position 2 on.
 */
package com.media.abrikos.bloggers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.media.abrikos.AppTestBase;
import com.media.abrikos.MainActivity;
import com.media.abrikos.R;
import com.media.abrikos.utils.ApiAsyncTask;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FavoritesBloggersFragmentTest extends AppTestBase {

    /** Asks the server through the app's transport, as the signed-in user. */
    public static JSONObject ask(Context context, String action, final String... params) throws Exception {
        // The anonymous listener can only write into an effectively final local, so a one-element
        // array carries the answer out; null there means no answer has come yet, which is what the
        // wait polls for.
        final JSONObject[] answer = new JSONObject[1];
        new ApiAsyncTask(context, false, action, new ApiAsyncTask.ApiAnswerListener() {
            @Override
            public void onAnswer(boolean ok, String error, JSONObject json) {
                // The answer is stored whatever ok says, and a null json becomes an empty object,
                // so the wait ends even on failure; the caller then gets a JSONException from
                // getJSONObject("response") instead of a hang.
                answer[0] = json == null ? new JSONObject() : json;
            }
        }) {
            @Override
            protected void fillParams(HashMap<String, String> map) {
                // params are read as key/value pairs: ask(ctx, "rating.getMyScore", "blogger_id",
                // "55") puts blogger_id=55 in the map. An odd count throws
                // ArrayIndexOutOfBoundsException on the last key.
                for (int i = 0; i < params.length; i += 2)
                    map.put(params[i], params[i + 1]);
            }
        };
        // Holds the test here until the listener above has stored something.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        return answer[0];
    }

    public static void follow(MainActivity main, String... ids) throws Exception {
        for (String id : ids) {
            // Results are ignored; settle afterwards runs the pending work so the follows are in
            // place before the caller opens the screen.
            BloggersUtils.setBloggerFavorite(main, id, true, new BloggersUtils.OnIsFavoriteListener() {
                @Override
                public void result(boolean value) {
                }
            });
        }
        settle();
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // throws NullPointerException for positions off screen; the tests only use the top few
        // rows.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pushSwitchesExpandAndUnfollow() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(main);
        // Follows ids 51 and 55, and the list below shows them in that order at positions 2 and 3.
        follow(main, "51", "55");
        BloggersFragment fragment = BloggersFragmentTest.openFromDrawer(main, R.id.item_favorite_bloggers);
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("Mia Sound", "Vera Vox"), BloggersFragmentTest.shownNames(list));

        // Global news push off
        SwitchCompat news = (SwitchCompat) row(list, 1).findViewById(R.id.switch_compat);
        // In the push row, switch_compat drives news push and switch_compat2 drives video push, as
        // the later checks on news_push and video_push show.
        assertTrue(news.isChecked());
        news.performClick();
        settle();
        assertFalse(PushViewHolder.isPushNews(main));
        assertEquals(0, ask(main, "me").getJSONObject("response").getInt("news_push"));
        // video_push is still 1, so only the news setting was changed on the server.
        assertEquals(1, ask(main, "me").getJSONObject("response").getInt("video_push"));

        // Vera Vox: expand, video push off through its row
        View vera = row(list, 3);
        // The expanded block starts hidden; expand_button reveals it, and layout1 inside it
        // toggles the blogger's own video push.
        assertEquals(View.GONE, vera.findViewById(R.id.expanded_block).getVisibility());
        vera.findViewById(R.id.expand_button).performClick();
        assertEquals(View.VISIBLE, vera.findViewById(R.id.expanded_block).getVisibility());
        vera.findViewById(R.id.layout1).performClick();
        settle();
        JSONArray favorites = ask(main, "favorites.get").getJSONArray("response");
        // Index 1 is the second followed blogger, id 55, which matches row 3; its news push is
        // left on.
        assertEquals(0, favorites.getJSONObject(1).getInt("video_push"));
        assertEquals(1, favorites.getJSONObject(1).getInt("news_push"));
        // The row is looked up again rather than reusing vera, since the adapter may have rebound
        // it after the change.
        assertFalse(((SwitchCompat) row(list, 3).findViewById(R.id.switch_compat2)).isChecked());

        // Mia Sound: unfollow from the row
        row(list, 2).findViewById(R.id.favorite_image_view).performClick();
        settle();
        // After an unfollow the row stays in the list and shows delete_layout, while the server
        // already lists only id 55.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.delete_layout).getVisibility());
        favorites = ask(main, "favorites.get").getJSONArray("response");
        assertEquals(1, favorites.length());
        assertEquals("55", favorites.getJSONObject(0).getString("id"));

        // Only a refresh removes the unfollowed row from the list.
        BloggersFragmentTest.pullToRefresh(fragment.getView());
        settle();
        assertEquals(Arrays.asList("Vera Vox"), BloggersFragmentTest.shownNames(list));
    }

    @Test
    public void signedOutShowsTheSignInOverlayAndNoFavouritesTheEmptyRow() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BloggersFragment fragment = BloggersFragmentTest.openFromDrawer(main, R.id.item_favorite_bloggers);
        // A view made again for the same fragment, as when it comes back from a back stack
        main.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        // Detach then attach makes the fragment build its view again, so the overlay and summary
        // text checked below come from the rebuilt view.
        main.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        View overlay = fragment.getView().findViewById(R.id.login_text_view);
        assertEquals(main.getString(R.string.non_auth_favorites_bloggers_summary),
                ((android.widget.TextView) fragment.getView().findViewById(R.id.text_view)).getText().toString());

        // The overlay starts sign-in; signInOnLoginScreen completes it on the login screen.
        overlay.performClick();
        signInOnLoginScreen();
        settle();
        // Once signed in, the overlay is removed from the view tree, not just hidden, so
        // findViewById returns null.
        assertEquals(null, fragment.getView().findViewById(R.id.login_text_view));
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
        // With no favourites, position 2 holds the row of view type 2, the empty-list row named in
        // the test.
        assertEquals(2, list.getAdapter().getItemViewType(2));
    }

    @Test
    public void serverPushSettingWinsOverTheStoredOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(main);
        // Video push is turned off on the server first, and a stale true is then stored locally
        // under the same preference key.
        ask(main, "videoPush.off");
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("push_notifications_video", true).apply();
        BloggersFragment fragment = BloggersFragmentTest.openFromDrawer(main, R.id.item_favorite_bloggers);
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
        // On opening, the screen takes the server's value: the video switch is off, news stays on,
        // the local flag is rewritten to false and the server keeps 0.
        assertFalse(((SwitchCompat) row(list, 1).findViewById(R.id.switch_compat2)).isChecked());
        assertTrue(((SwitchCompat) row(list, 1).findViewById(R.id.switch_compat)).isChecked());
        assertFalse(PushViewHolder.isPushVideo(main));
        assertEquals(0, ask(main, "me").getJSONObject("response").getInt("video_push"));
    }
}
