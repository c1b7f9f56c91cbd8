/*
 * Checks the inet_error banner of the main screen against a backend that is stopped and restarted
 * on the same port. The banner shows, fully slid in, while requests fail and is gone once they
 * succeed. After the user closes it, it stays hidden until a request succeeds again. serverDown
 * and refresh are called in pairs so that every refresh after a stop meets a dead port.
 */
package com.media.abrikos.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.media.abrikos.AppTestBase;
import com.media.abrikos.MainActivity;
import com.media.abrikos.R;
import com.media.abrikos.feed.FeedFragment;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.BackendServer;

public class InetErrorTest extends AppTestBase {
    /** Stops the server once no request is on its way, so every later one fails. */
    private void serverDown() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The AsyncTask pool's active count is zero only when no request task is running.
                return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
            }
        });
        // Runs the main-thread callbacks of finished requests before the stop, so their success
        // cannot land afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Pulls the feed to refresh and lets its requests answer and the banner finish sliding. */
    private static void refresh(MainActivity main) throws Exception {
        ((FeedFragment) main.getCurrentFragment()).onRefresh();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void bannerShowsWhileTheServerIsDownAndHidesWhenItIsBack() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        View banner = main.findViewById(R.id.inet_error);
        assertEquals(View.GONE, banner.getVisibility());
        // Kept so the restarted server listens where the app already sends its requests.
        int port = server.getPort();

        serverDown();
        refresh(main);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A translationY of 0 means the slide-in has finished.
        assertEquals(0f, banner.getTranslationY(), 0f);

        // The field now holds the new server, so a later serverDown stops this one.
        server = BackendServer.start(port);
        refresh(main);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void closedBannerStaysClosedUntilTheServerAnswersAgain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        View banner = main.findViewById(R.id.inet_error);
        int port = server.getPort();
        serverDown();
        refresh(main);
        // Once closed, the banner stays gone even though the next refresh fails again.
        banner.findViewById(R.id.close_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, banner.getVisibility());
        refresh(main);
        assertEquals(View.GONE, banner.getVisibility());

        // One successful refresh resets the closed state, so the next failure shows the banner
        // again.
        server = BackendServer.start(port);
        refresh(main);
        serverDown();
        refresh(main);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Restarts the server so the test ends with one listening on the port.
        server = BackendServer.start(port);
    }
}
