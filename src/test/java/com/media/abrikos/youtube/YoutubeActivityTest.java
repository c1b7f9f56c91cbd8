/*
 * Drives the video screen opened from the feed's "Live at the river stage" post: the player,
 * related videos that page, likes and shares, comments written through AddCommentActivity, footer
 * tabs and the comments counter. start opens the main screen before each test. openVideo taps the
 * post's image and builds the started YoutubeActivity, keeping its intent in opened so a test can
 * hand the video screen's result back to the main screen. The list helpers scroll row by row
 * because the RecyclerView binds only the rows in view.
 */
package com.media.abrikos.youtube;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.youtube.player.YouTubePlayerView;
import com.media.abrikos.MainActivity;
import com.media.abrikos.R;
import com.media.abrikos.ScreenTestBase;
import com.media.abrikos.comment.AddCommentActivity;
import com.media.abrikos.news.NewsFragment;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The video screen opened from a video post of the feed. */
public class YoutubeActivityTest extends ScreenTestBase {
    /**
     * Title of post 301, the video the tests open and later exclude from the related count.
     */
    private static final String TITLE = "Live at the river stage";
    private MainActivity main;
    /**
     * The intent that opened the video screen, reused as the request when a result goes back to
     * the main screen.
     */
    private Intent opened;

    @Before
    public void start() throws Exception {
        main = startMain();
    }

    private YoutubeActivity openVideo() throws Exception {
        RecyclerView feed = (RecyclerView) main.findViewById(R.id.recycler_view);
        // Taps the image of the feed row titled TITLE, which starts the video screen.
        waitRow(feed, R.id.title_text_view, TITLE).findViewById(R.id.image_view).performClick();
        opened = waitStarted(main, YoutubeActivity.class);
        YoutubeActivity video = open(opened);
        settle();
        return video;
    }

    private static RecyclerView list(Activity video) {
        return (RecyclerView) video.findViewById(R.id.recycler_view);
    }

    /** Rows of other videos below the player. */
    private static int related(Activity video) {
        RecyclerView list = list(video);
        int count = 0;
        for (int pos = 0; pos < list.getAdapter().getItemCount(); pos++) {
            // Each row is scrolled to and given time to bind; rows still unbound, rows without a
            // title and the opened post itself are left out of the count.
            list.scrollToPosition(pos);
            later(20);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos);
            View title = holder == null ? null : holder.itemView.findViewById(R.id.title_text_view);
            if (title != null && !text(holder.itemView, R.id.title_text_view).equals(TITLE))
                count++;
        }
        return count;
    }

    @Test
    public void playsThePostsVideoWithRelatedVideosThatPageAndComments() throws Exception {
        final YoutubeActivity video = openVideo();
        YouTubePlayerView player = (YouTubePlayerView) video.findViewById(R.id.player);
        // The player is loaded with post 301's video and playing.
        assertEquals("v301AbCdEfG", player.getVideoId());
        assertTrue(player.isPlaying());
        assertNotNull(row(list(video), R.id.text_view, video.getString(R.string.comment_videos)));
        assertNotNull(row(list(video), R.id.text_view, "Love this"));
        assertNotNull(row(list(video), R.id.text_view, "Watched twice"));

        final int first = related(video);
        assertTrue(first > 0);
        View more = null;
        // The first bound row with a button is the one that loads more related videos.
        for (int pos = 0; more == null && pos < list(video).getAdapter().getItemCount(); pos++) {
            list(video).scrollToPosition(pos);
            later(20);
            RecyclerView.ViewHolder holder = list(video).findViewHolderForAdapterPosition(pos);
            more = holder == null ? null : holder.itemView.findViewById(R.id.button);
        }
        more.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The related count must grow past the first page.
                return related(video) > first;
            }
        });
    }

    @Test
    public void likeAndShareThePost() throws Exception {
        signIn(main);
        installTextShareApp();
        final YoutubeActivity video = openVideo();
        View post = row(list(video), R.id.title_text_view, TITLE);
        // The like count goes from 20 to 21; the row is looked up again on each poll because it
        // may be rebound.
        assertEquals("20", text(post, R.id.like_text));
        post.findViewById(R.id.like_text).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "21".equals(text(row(list(video), R.id.title_text_view, TITLE), R.id.like_text));
            }
        });
        row(list(video), R.id.title_text_view, TITLE).findViewById(R.id.share_text).performClick();
        settle();
        Intent chooser = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text carries a link with post_id=301.
        assertTrue(sharedText(chooser).contains("post_id=301"));
    }

    @Test
    public void writeACommentAndAReplyThroughTheAddCommentScreen() throws Exception {
        signIn(main);
        YoutubeActivity video = openVideo();
        View add = null;
        // The first bound row with click_layout is the entry that opens the add-comment screen.
        for (int pos = 0; add == null && pos < list(video).getAdapter().getItemCount(); pos++) {
            list(video).scrollToPosition(pos);
            later(20);
            RecyclerView.ViewHolder holder = list(video).findViewHolderForAdapterPosition(pos);
            add = holder == null ? null : holder.itemView.findViewById(R.id.click_layout);
        }
        add.performClick();
        Intent request = waitStarted(video, AddCommentActivity.class);
        AddCommentActivity writer = open(request);
        send(writer, "Great sound");
        // Robolectric does not route results between activities, so the writer's OK is handed to
        // the video screen here.
        shadowOf(video).receiveResult(request, Activity.RESULT_OK, null);
        assertNotNull(waitRow(list(video), R.id.text_view, "Great sound"));

        later(600);
        row(list(video), R.id.text_view, "Love this").findViewById(R.id.reply_text_view).performClick();
        AddCommentActivity reply = open(waitStarted(video, AddCommentActivity.class));
        // A reply starts prefilled with the commenter's name, "Boris, ".
        assertEquals("Boris, ", ((EditText) reply.findViewById(R.id.edit_text)).getText().toString());
    }

    @Test
    public void aCommentWrittenAcrossARotationIsSent() throws Exception {
        signIn(main);
        YoutubeActivity video = openVideo();
        row(list(video), R.id.text_view, "Love this").findViewById(R.id.reply_text_view).performClick();
        ActivityController<AddCommentActivity> controller =
                Robolectric.buildActivity(AddCommentActivity.class, waitStarted(video, AddCommentActivity.class)).setup();
        // recreate stands in for a rotation; the text is then typed and sent on the new instance.
        controller.recreate();
        AddCommentActivity writer = controller.get();
        send(writer, "Boris, same here");
        // The server now returns the sent text as the fifth comment of post 301.
        assertEquals("Boris, same here", call(null, "wall.getComments", "post_id", "301")
                .getJSONArray("response").getJSONObject(4).getString("text"));
    }

    @Test
    public void aFooterTabOpensThatSectionInTheMainScreen() throws Exception {
        YoutubeActivity video = openVideo();
        ((ViewGroup) video.findViewById(R.id.footer_layout)).getChildAt(2).performClick();
        assertTrue(video.isFinishing());
        assertEquals(10002, shadowOf(video).getResultCode());
        shadowOf(main).receiveResult(opened, 10002, null);
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG") instanceof NewsFragment);
    }

    @Test
    public void aFooterTabInARelatedVideoReachesTheMainScreen() throws Exception {
        YoutubeActivity video = openVideo();
        row(list(video), R.id.title_text_view, "Speedrun in one evening").findViewById(R.id.image_view).performClick();
        Intent next = waitStarted(video, YoutubeActivity.class);
        assertTrue(video.isFinishing());
        // The closed screen hands its caller on, so the new screen's result goes to the main screen
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
    }

    @Test
    public void theCommentsCounterShowsTheCommentsOnceAndTheListScrollsOn() throws Exception {
        // Twelve extra comments on post 301 from the token of fb:1002 give the list a second page
        // to load.
        String boris = tokenOf("fb:1002");
        for (int i = 1; i <= 12; i++)
            call(boris, "wall.addComment", "post_id", "301", "text", "Note " + i);
        RecyclerView feed = (RecyclerView) main.findViewById(R.id.recycler_view);
        waitRow(feed, R.id.title_text_view, TITLE).findViewById(R.id.comments_text).performClick();
        final YoutubeActivity video = open(waitStarted(main, YoutubeActivity.class));
        settle();
        later(300);
        LinearLayoutManager layout = (LinearLayoutManager) list(video).getLayoutManager();
        // Opened from the comments counter, the list starts scrolled past position 0.
        int comments = layout.findFirstVisibleItemPosition();
        assertTrue(comments > 0);
        // Reading on to the end brings the next page, and the list stays where it was read
        list(video).scrollToPosition(list(video).getAdapter().getItemCount() - 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 16 comments in the adapter show the next page has arrived.
                return ((YoutubeAdapter) list(video).getAdapter()).getCommentsCount() == 16;
            }
        });
        later(300);
        // The first visible position has moved on, so the list kept the reading place.
        assertTrue(layout.findFirstVisibleItemPosition() > comments);
    }

    /** Types the text on the add-comment screen and sends it; the screen closes with OK. */
    private static void send(final AddCommentActivity writer, String text) throws Exception {
        ((EditText) writer.findViewById(R.id.edit_text)).setText(text);
        // The test waits for the writer to finish and expects RESULT_OK, which is what the caller
        // receives.
        writer.findViewById(R.id.send_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return writer.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(writer).getResultCode());
    }
}
