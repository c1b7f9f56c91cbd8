/*
 * Checks Utils' lenient converters and small helpers under Robolectric. Numbers, strings, nulls
 * and JSON values convert to booleans, ints and strings, with empty or zero results for null, JSON
 * null and missing keys. A view resolves to its activity through a wrapping context, day checks
 * compare calendar days, and a URL yields its file name without the query, or a default when the
 * URL is empty.
 */
package com.calvotor.common_lib.utils;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.ContextThemeWrapper;
import android.view.View;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void storedAndJsonValuesAreReadLeniently() throws Exception {
        // SQLite gives booleans back as numbers or strings.
        assertTrue(Utils.obj2bool(1L));
        assertTrue(Utils.obj2bool("1"));
        assertFalse(Utils.obj2bool(null));
        assertEquals(42, Utils.obj2int("42"));
        assertEquals("", Utils.obj2string(null));
        JSONObject json = new JSONObject("{\"a\":\"7\",\"b\":true,\"c\":null}");
        assertEquals(7, Utils.json2int(json, "a"));
        assertTrue(Utils.json2bool(json, "b"));
        assertEquals("", Utils.json2string(json, "c"));
        // A missing key gives 0 where JSONObject.getInt would throw.
        assertEquals(0, Utils.json2int(json, "missing"));
        assertTrue(Utils.isStringEmpty(null));
        assertTrue(Utils.isStringsEqualsNonCaseSensitive("Token", "token"));
    }

    @Test
    public void viewsFindTheirActivityAndDatesTheirDay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The view's context is a ContextThemeWrapper around the activity, so getContext has to
        // unwrap it to return the same activity.
        View view = new View(new ContextThemeWrapper(activity, 0));
        assertSame(activity, Utils.getContext(view));

        Calendar day = Calendar.getInstance();
        assertTrue(Utils.isToday(day.getTime()));
        // One day back from now must count as yesterday and no longer as today.
        day.add(Calendar.DAY_OF_YEAR, -1);
        assertTrue(Utils.isYesterday(day.getTime()));
        assertFalse(Utils.isToday(day.getTime()));
        // The query after the question mark is dropped; an empty URL returns the given default
        // "d".
        assertEquals("a.jpg", Utils.getFileNameFromUrl("http://h/x/a.jpg?s=1", "d"));
        assertEquals("d", Utils.getFileNameFromUrl("", "d"));
    }
}
