/*
 * Checks that opening the main screen and tapping a footer tab are reported both to the app's
 * global tracker and to Appsee. Appsee's recorded lists are read by reflection and cleared before
 * the activity starts. The tracker's hits are then scanned for a screen view named after
 * MainActivity and a user_event with action footerVideo. Appsee must hold the same screen name and
 * a footerVideo event with an empty label.
 */
package com.calvotor.common_lib;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;

import com.appsee.Appsee;
import com.media.abrikos.AppTestBase;
import com.media.abrikos.MainActivity;
import com.media.abrikos.R;
import com.media.abrikos.footer.FooterButton;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AnalyticsTest extends AppTestBase {
    /** What the Appsee stand-in recorded (its lists are kept for a test to read). */
    @SuppressWarnings("unchecked")
    private static <T> List<T> appsee(String name) throws Exception {
        // Reads a private static field of Appsee by name; the unchecked cast takes the caller's
        // element type on trust, so a wrong T fails only when an element is used.
        Field field = Appsee.class.getDeclaredField(name);
        field.setAccessible(true);
        return (List<T>) field.get(null);
    }

    @Test
    public void screensAndUserEventsReachTheTrackerAndAppsee() throws Exception {
        // Both lists are emptied first so that only the calls made by this test are examined.
        appsee("sScreens").clear();
        appsee("sEvents").clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ViewGroup footer = (ViewGroup) main.findViewById(R.id.footer_layout);
        // Only the footer button with index 1 is tapped; the event expected below is footerVideo.
        for (int i = 0; i < footer.getChildCount(); i++) {
            View child = footer.getChildAt(i);
            if (child instanceof FooterButton && ((FooterButton) child).getIndex() == 1)
                child.performClick();
        }

        List<Map<String, String>> hits = CommonApplication.getInstance().getTracker(CommonApplication.TrackerName.GLOBAL_TRACKER).getHits();
        boolean screen = false, event = false;
        for (Map<String, String> hit : hits) {
            // The flags are ORed across all hits, so the matching hit may be anywhere in the list
            // and unrelated hits are ignored.
            screen |= "screenview".equals(hit.get("&t")) && MainActivity.class.getName().equals(hit.get("&cd"));
            event |= "event".equals(hit.get("&t")) && "user_event".equals(hit.get("&ec")) && "footerVideo".equals(hit.get("&ea"));
        }
        assertTrue(hits.toString(), screen);
        assertTrue(hits.toString(), event);

        assertTrue(appsee("sScreens").contains(MainActivity.class.getName()));
        boolean appseeEvent = false;
        for (Map.Entry<String, Map<String, Object>> e : AnalyticsTest.<Map.Entry<String, Map<String, Object>>>appsee("sEvents"))
            appseeEvent |= e.getKey().equals("footerVideo") && "".equals(e.getValue().get("label"));
        assertTrue(appseeEvent);
    }
}
