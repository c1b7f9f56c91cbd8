/*
 * Runs a search end to end under Robolectric. It seeds the backend with extra video posts, opens
 * the search from the main screen's drawer item, and checks paging, pull-to-refresh and in-place
 * re-search on the SearchActivity that the drawer starts. The helpers adapter and list find a
 * tab's page by walking the ViewPager's children and matching each SearchAdapter's tab index, so
 * lookups go by tab rather than by child position. The steps share one SearchActivity and must run
 * in order, because each stage waits for an adapter's model count before starting the next.
 */
package com.media.abrikos.search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.media.abrikos.AppTestBase;
import com.media.abrikos.MainActivity;
import com.media.abrikos.R;
import com.media.abrikos.view.FeedView;
import com.media.abrikos.view.SearchActionBar;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchActivityTest extends AppTestBase {
    /**
     * Advances the paused main looper's clock by ms and runs every main-thread task scheduled
     * within that window, so delayed UI work happens without real sleeping.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static SearchAdapter adapter(SearchActivity activity, int tab) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = ((FeedView) pager.getChildAt(i)).getRecyclerView();
            SearchAdapter adapter = (SearchAdapter) list.getAdapter();
            // The first child whose adapter reports the wanted tab index wins.
            if (adapter.getTabIndex() == tab)
                return adapter;
        }
        // Fails the test with the tab number rather than leaving a null for a later cast or call
        // to trip on.
        throw new AssertionError("no page " + tab);
    }

    /**
     * Same walk as adapter, but returns the RecyclerView itself, which the paging step needs for
     * scrolling and layout.
     */
    private static RecyclerView list(SearchActivity activity, int tab) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = ((FeedView) pager.getChildAt(i)).getRecyclerView();
            if (((SearchAdapter) list.getAdapter()).getTabIndex() == tab)
                return list;
        }
        throw new AssertionError("no page " + tab);
    }

    @Test
    public void drawerSearchOpensTabsThatPageRefreshAndSearchInPlace() throws Exception {
        // 30 more video posts holding "stage", so the video tab has a second page
        JSONObject seed = seed();
        JSONArray posts = seed.getJSONArray("posts");
        // Each matching post overwrites model, so the last non-exclusive video post is copied;
        // with no match, model stays null and the copy loop throws.
        JSONObject model = null;
        for (int i = 0; i < posts.length(); i++)
            if (posts.getJSONObject(i).getString("kind").equals("video") && !posts.getJSONObject(i).optBoolean("exclusive"))
                model = posts.getJSONObject(i);
        // Ids come from string concatenation, "9" + 100 gives "9100", up to "9129"; hoursAgo runs
        // from 1000 to 1029. With the copied post the query matches 31 videos: a first page of 20
        // and a second page of 11.
        for (int i = 0; i < 30; i++)
            posts.put(new JSONObject(model.toString()).put("id", "9" + (100 + i)).put("title", "Backstage clip " + i).put("hoursAgo", 1000 + i));
        // Must come before the activity is built so the app's first requests already see the extra
        // posts.
        serve(seed);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // The welcome page of a first start
        shadowOf(main).getNextStartedActivity();
        // Drawer item that holds the search field and its OK button.
        View item = main.findViewById(R.id.item_search);
        item.performClick();
        idle(1000);
        EditText edit = (EditText) item.findViewById(R.id.edit_text);
        edit.setText("st");
        // A two-letter query only shows the warning toast and starts nothing.
        item.findViewById(R.id.ok_button).performClick();
        assertEquals(main.getString(R.string.search_warning_toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        idle(1000);
        edit.setText("stage");
        item.findViewById(R.id.ok_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Robolectric records started intents but does not launch them, so the intent is captured
        // here and built by hand.
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());

        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter(search, SearchActivity.VIDEO_INDEX).getModelsCount() == 20;
            }
        });
        // No blogger is called "stage": that tab shows its placeholder row; the video tab is picked
        assertEquals(1, adapter(search, SearchActivity.BLOGGER_INDEX).getItemViewType(1));
        assertEquals(SearchActivity.VIDEO_INDEX, ((ViewPager) search.findViewById(R.id.pager)).getCurrentItem());

        // Scrolling to the progress row loads the next page
        RecyclerView videos = list(search, SearchActivity.VIDEO_INDEX);
        // scrollToPosition alone only records the request; the explicit 480x800 measure and layout
        // make the RecyclerView bind the last row, the progress row, which triggers the next page.
        videos.scrollToPosition(videos.getAdapter().getItemCount() - 1);
        videos.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        videos.layout(0, 0, 480, 800);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 31 = 20 from the first page plus the 11 remaining copies.
                return adapter(search, SearchActivity.VIDEO_INDEX).getModelsCount() == 31;
            }
        });

        // Pull to refresh starts over from the first page
        search.onRefresh(SearchActivity.VIDEO_INDEX);
        // The count falling back to 20 shows the refresh dropped the second page instead of
        // appending to it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter(search, SearchActivity.VIDEO_INDEX).getModelsCount() == 20;
            }
        });

        // A new query in the action bar searches in place
        SearchActionBar bar = (SearchActionBar) search.getSupportActionBar().getCustomView();
        EditText query = (EditText) bar.findViewById(R.id.edit_text);
        query.setText("Mia");
        // Simulates the keyboard's search key on the action bar's field.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // "Mia" matches one blogger, so the blogger tab gets a single model.
                return adapter(search, SearchActivity.BLOGGER_INDEX).getModelsCount() == 1;
            }
        });
        // The video tab now shows its placeholder row, the pager has switched to the bloggers, and
        // no new activity was started, so the search ran in place.
        assertEquals(1, adapter(search, SearchActivity.VIDEO_INDEX).getItemViewType(1));
        assertEquals(SearchActivity.BLOGGER_INDEX, ((ViewPager) search.findViewById(R.id.pager)).getCurrentItem());
        assertNull(shadowOf(search).getNextStartedActivity());

        // Closed at once, the field leaves Back to the screen and opens again from its button
        bar.showSearchFast(false);
        // false means the bar did not consume Back once the field was closed without animation.
        assertFalse(bar.onBackPressed());
        idle(1000);
        bar.findViewById(R.id.search_button).performClick();
        idle(1000);
        // Full horizontal scale, compared with zero tolerance, shows the search block fully
        // reopened after its animation time.
        assertEquals(1f, bar.findViewById(R.id.search_block).getScaleX(), 0f);
    }
}
