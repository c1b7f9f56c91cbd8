/*
 * Opens a blogger's screen from MainActivity and switches to the third tab. It then expands the
 * Instagram section of the socials list and taps a video item. Finally it checks that
 * VideoActivity plays the expected URL and that the test server serves that URL as MP4.
 */
package com.media.abrikos.instagram;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.media.abrikos.MainActivity;
import com.media.abrikos.R;
import com.media.abrikos.ScreenTestBase;
import com.media.abrikos.bloggers.blogger_activity.BloggerActivity;
import com.media.abrikos.bloggers.blogger_activity.SocialsAdapter;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

/** A video of a blogger's Instagram feed, played from the blogger's socials tab. */
public class VideoActivityTest extends ScreenTestBase {

    /**
     * Depth-first search returning the first RecyclerView with a SocialsAdapter, or null; the loop
     * condition fails at once for views that are not ViewGroups, so leaves recurse no further.
     */
    private static RecyclerView socials(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof SocialsAdapter)
            return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = socials(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void aVideoOfTheMediaFeedPlays() throws Exception {
        MainActivity main = startMain();
        BloggerActivity.show(main, "51", false);
        BloggerActivity blogger = open(waitStarted(main, BloggerActivity.class));
        settle();
        ((ViewGroup) blogger.findViewById(R.id.tab_switcher)).getChildAt(2).performClick();
        // Child 2 of the tab switcher is the third tab; settling lets the pager build the page
        // that holds the socials list.
        settle();
        RecyclerView list = socials(blogger.findViewById(R.id.pager));
        // Tapping the Instagram row opens that feed's posts in the same list; waitRow polls until
        // a row with the wanted text is bound.
        waitRow(list, R.id.text_view, "Instagram").performClick();
        View item = waitRow(list, R.id.text_view, "Post 7 from mia.sound");
        // A visible play button marks the row as a video rather than a photo post.
        assertEquals(View.VISIBLE, item.findViewById(R.id.video_play_button).getVisibility());
        item.performClick();

        VideoActivity player = open(waitStarted(blogger, VideoActivity.class));
        VideoView video = (VideoView) player.findViewById(R.id.video_view);
        String url = shadowOf(video).getVideoURIString();
        assertEquals(server.getUrl() + "video/mm_mia_sound_7.mp4", url);
        assertTrue(video.isPlaying());
        // Opens the same URL directly, so the test checks that the server answers 200 with
        // video/mp4, not only that the player was handed a URI.
        HttpURLConnection served = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, served.getResponseCode());
        assertEquals("video/mp4", served.getContentType());
        served.disconnect();
    }
}
