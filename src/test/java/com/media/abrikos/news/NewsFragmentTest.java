/*
 * Checks the news screen reached from the drawer. Its first page loads newest first, and scrolling
 * to the last row fetches the next page. The list also survives activity recreation, both before
 * and after the first page arrives. Titles are read with the base class's texts and allTexts
 * helpers.
 */
package com.media.abrikos.news;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;

import com.media.abrikos.AppTestBase;
import com.media.abrikos.MainActivity;
import com.media.abrikos.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NewsFragmentTest extends AppTestBase {
    @Test
    public void newsFromDrawerLoadsNextPageAtTheEnd() throws Exception {
        MainActivity main = startMain();
        settle();
        main.findViewById(R.id.item_news).performClick();
        settle();
        assertTrue(main.getCurrentFragment() instanceof NewsFragment);
        // Held in a final local so the polling callable can read it.
        final RecyclerView list = (RecyclerView) main.getCurrentFragment().getView().findViewById(R.id.recycler_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !texts(list, R.id.title_text_view).isEmpty();
            }
        });
        // Newest first
        assertEquals("Tour dates announced", texts(list, R.id.title_text_view).get(0));
        // 12 news: a page holds 10, reaching the progress row at the end loads the other 2
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        ArrayList<String> titles = allTexts(list, R.id.title_text_view);
        // 12 is the first page of 10 plus the remaining 2.
        assertEquals(12, titles.size());
        assertEquals("Cartridge shelf rebuilt", titles.get(11));
        assertFalse(titles.contains("Exclusive: first listen"));
    }

    @Test
    public void newsKeepsItsListWhenTheScreenIsRecreated() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // No settle between the click and recreate, so the activity is recreated while the first
        // page request may still be pending.
        controller.get().findViewById(R.id.item_news).performClick();
        // Turned before the list has come, then again after
        controller.recreate();
        settle();
        final MainActivity main = controller.get();
        assertTrue(main.getCurrentFragment() instanceof NewsFragment);
        // The fragment view is fetched again on each poll because recreation replaced the fragment
        // and its views.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !texts(main.getCurrentFragment().getView(), R.id.title_text_view).isEmpty();
            }
        });
        // After the second recreate the first title is read with no wait, so the loaded list must
        // be kept and shown at once rather than fetched again.
        controller.recreate();
        assertEquals("Tour dates announced", texts(controller.get().getCurrentFragment().getView(), R.id.title_text_view).get(0));
    }
}
