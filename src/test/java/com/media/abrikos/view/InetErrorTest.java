package com.media.abrikos.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.media.abrikos.AppTestBase;
import com.media.abrikos.MainActivity;
import com.media.abrikos.R;
import com.media.abrikos.feed.FeedFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.BackendServer;

public class InetErrorTest extends AppTestBase {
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
        int port = server.getPort();

        server.stop();
        refresh(main);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(0f, banner.getTranslationY(), 0f);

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
        server.stop();
        refresh(main);
        banner.findViewById(R.id.close_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, banner.getVisibility());
        refresh(main);
        assertEquals(View.GONE, banner.getVisibility());

        server = BackendServer.start(port);
        refresh(main);
        server.stop();
        refresh(main);
        assertEquals(View.VISIBLE, banner.getVisibility());
        server = BackendServer.start(port);
    }
}
