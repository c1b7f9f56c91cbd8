/*
 * Checks the in-feed rate prompt. Values in the "rate_prefs" preferences decide when a row of view
 * type 3 appears, and its buttons lead through follow-up titles to a feedback mail or a store
 * page. newProcess resets AppSessionTracker's static fields before each test so start counting
 * begins fresh. conditionsHoldAfterStarts prefills the counters so the next start meets the
 * display conditions. rateRow, waitRow and waitNoRow locate the row by scrolling and laying out
 * the feed. The last test checks that only a return after the session timeout raises
 * appStartCount.
 */
package com.media.abrikos.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.media.abrikos.AppSessionTracker;
import com.media.abrikos.AppTestBase;
import com.media.abrikos.MainActivity;
import com.media.abrikos.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

public class RateTest extends AppTestBase {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        // The preferences file the tests write to and read back as the app's rate state.
        return mContext.getSharedPreferences("rate_prefs", Context.MODE_PRIVATE);
    }

    /** A new process: no screen has been shown yet (the tracker's state is static). */
    @Before
    public void newProcess() throws Exception {
        // Static fields are set with a null target: mIsStarted becomes false and mResumedCount
        // becomes 0.
        for (String name : new String[]{"mResumedCount", "mIsStarted"}) {
            Field field = AppSessionTracker.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("mIsStarted") ? (Object) false : (Object) 0);
        }
    }

    private void conditionsHoldAfterStarts(int starts) {
        // Install date four days back: 4L makes the product a long, 345,600,000 ms. apply updates
        // the in-memory preferences at once, so the activity built right after reads these values.
        prefs().edit().putInt("appStartCount", starts).putBoolean("doAction", true).putBoolean("showVideo", true)
                .putLong("installDate", System.currentTimeMillis() - 4L * 24 * 3600 * 1000).apply();
    }

    /** The rate row of the feed, scrolled into view, or null when the feed has none. */
    private static View rateRow(MainActivity main) {
        RecyclerView list = (RecyclerView) main.getCurrentFragment().getView().findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Only the first row of type 3 is used; scrolling, measuring and laying out at 480x800
            // make the list bind its holder, and null comes back if it is still unbound.
            if (adapter.getItemViewType(i) == 3) {
                list.scrollToPosition(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 800);
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                return holder == null ? null : holder.itemView;
            }
        }
        return null;
    }

    private static View waitRow(final MainActivity main, final int titleRes) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View row = rateRow(main);
                // Matching on the title resource separates the prompt's stages: rate_title0, 1 and
                // 2.
                return row != null && ((TextView) row.findViewById(R.id.title_text_view)).getText().toString().equals(main.getString(titleRes));
            }
        });
        // Looked up again so the returned view is the one currently bound.
        return rateRow(main);
    }

    private static void waitNoRow(final MainActivity main) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rateRow(main) == null;
            }
        });
    }

    @Test
    public void tenthStartShowsTheRowAndNoThenWriteToUsMailsFeedback() throws Exception {
        // Nine stored starts plus this one give an appStartCount of 10, and the tenth start shows
        // the row.
        conditionsHoldAfterStarts(9);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = waitRow(main, R.string.rate_title0);
        assertEquals(10, prefs().getInt("appStartCount", 0));
        // "No" moves the row to its second title.
        row.findViewById(R.id.negative_button).performClick();
        row = waitRow(main, R.string.rate_title1);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The positive button starts a chooser whose EXTRA_INTENT is a SENDTO intent; the
        // scheme-specific part of its data is the recipient address.
        row.findViewById(R.id.positive_button).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        Intent chosen = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, chosen.getAction());
        assertEquals("feedback@app.example", chosen.getData().getSchemeSpecificPart());
        waitNoRow(main);
    }

    @Test
    public void yesThenRateItOpensTheStore() throws Exception {
        // Ten stored starts, so this is the eleventh start, and the row still appears.
        conditionsHoldAfterStarts(10);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = waitRow(main, R.string.rate_title0);
        // "Yes" moves the row to its third title.
        row.findViewById(R.id.positive_button).performClick();
        row = waitRow(main, R.string.rate_title2);
        // A second tap on the same button counts only after the double-tap guard
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        while (shadowOf(main).getNextStartedActivity() != null) ;
        row.findViewById(R.id.positive_button).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        // The second positive tap opens the store page by its market URI, and the row then goes
        // away.
        assertEquals("market://details?id=com.video.star", store.getData().toString());
        waitNoRow(main);
    }

    @Test
    public void onlyAReturnAfterTheSessionTimeoutCountsAsANewStart() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The first resumed screen counts as start 1.
        assertEquals(1, prefs().getInt("appStartCount", 0));
        // Another screen in between, then back
        main.pause();
        ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class).setup();
        other.pause();
        main.resume();
        assertEquals(1, prefs().getInt("appStartCount", 0));
        main.pause().stop();
        // Six minutes on the system clock, plus running pending main-looper work, puts the return
        // past the session timeout, so restarting raises the count to 2.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        shadowOf(Looper.getMainLooper()).idle();
        main.restart().resume();
        assertEquals(2, prefs().getInt("appStartCount", 0));
    }
}
