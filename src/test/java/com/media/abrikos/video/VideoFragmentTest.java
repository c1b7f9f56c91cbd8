/*
 * Opens the video section from the main screen and checks that picking a category in the combo box
 * popup reloads the list with only that category's videos. The first text_view row shows the
 * current category label, and the titles below it are compared before and after the pick.
 */
package com.media.abrikos.video;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.media.abrikos.AppTestBase;
import com.media.abrikos.MainActivity;
import com.media.abrikos.R;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

public class VideoFragmentTest extends AppTestBase {
    @Test
    public void categoryPickerFiltersVideos() throws Exception {
        // Starts on the main screen, then switches to the video section through its footer item.
        MainActivity main = startMain();
        settle();
        main.findViewById(R.id.item_video).performClick();
        settle();
        assertTrue(main.getCurrentFragment() instanceof VideoFragment);
        final RecyclerView list = (RecyclerView) main.getCurrentFragment().getView().findViewById(R.id.recycler_view);
        // Waits until the list has bound at least one title.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !texts(list, R.id.title_text_view).isEmpty();
            }
        });
        // Before any pick, the label reads "All categories".
        assertEquals("All categories", texts(list, R.id.text_view).get(0));
        assertEquals("Live at the river stage", texts(list, R.id.title_text_view).get(0));

        list.findViewById(R.id.combo_box_block).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(popup);
        Menu menu = popup.getMenu();
        // The popup offers five categories, and "Vlogs" sits at index 2.
        assertEquals(5, menu.size());
        MenuItem vlogs = menu.getItem(2);
        assertEquals("Vlogs", vlogs.getTitle().toString());
        // As a tap on the item does
        ReflectionHelpers.callInstanceMethod(vlogs, "invoke");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the first title changes, which shows the filtered answer has
                // arrived.
                return "Morning routine in the city".equals(texts(list, R.id.title_text_view).get(0));
            }
        });
        assertEquals("Vlogs", texts(list, R.id.text_view).get(0));
        // All five titles must be the vlog videos, in this order.
        assertEquals(Arrays.asList("Morning routine in the city", "Stand-up at the open mic", "Pranks at the office",
                "Vlog: a day on the road", "Funny fails of the month"), allTexts(list, R.id.title_text_view));
    }
}
