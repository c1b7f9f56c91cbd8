/*
 * Each test starts on the comments screen of post "403" and keeps the inline photo pager of its
 * header row. One test opens the full viewer from that pager. There it swipes, downloads, sets a
 * wallpaper and closes the viewer with a vertical drag. The other test pages through the inline
 * pager and checks how many page views it keeps.
 */
package com.media.abrikos.attach;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.media.abrikos.R;
import com.media.abrikos.ScreenTestBase;
import com.media.abrikos.comment.CommentActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The photo viewer opened from a post's photos, and the post's inline photo pager. */
public class AttachActivityTest extends ScreenTestBase {
    /**
     * Set before each test; JUnit builds a new instance per test, so every test starts from a
     * fresh screen.
     */
    private CommentActivity comments;
    private ViewPager inline;

    @Before
    public void openPostWithThreePhotos() throws Exception {
        comments = openComments(startMain(), "403");
        // waitRow keeps scrolling the list until the header row with this title is bound, so the
        // pager inside it exists.
        View header = waitRow((RecyclerView) comments.findViewById(R.id.recycler_view), R.id.title_text_view, "Winter skincare notes");
        inline = (ViewPager) header.findViewById(R.id.image_block);
    }

    private static void swipeLeft(View pager) {
        // Drags across the middle from 90% to 10% of the width. For a width of 1000, the finger
        // moves 900 → 700 → 500 → 300 → 100. Advancing the clock by a second then lets the page
        // settle.
        drag(pager, pager.getWidth() * 0.9f, pager.getHeight() / 2f, pager.getWidth() * 0.1f, pager.getHeight() / 2f);
        later(1000);
    }

    @Test
    public void viewerSwipesDownloadsSetsWallpaperAndClosesOnVerticalSwipe() throws Exception {
        // A phone with 2 GB of memory gets the swipeable viewer
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2L << 30 is 2,147,483,648 bytes.
        memory.totalMem = 2L << 30;
        shadowOf((ActivityManager) comments.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        inline.getChildAt(0).findViewById(R.id.image_view).performClick();
        // waitStarted skips any other screens started first and hands back the viewer's intent.
        final AttachActivity viewer = open(waitStarted(comments, AttachActivity.class));
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
        // The viewer must offer as many photos as the inline pager.
        assertEquals(inline.getAdapter().getCount(), pager.getAdapter().getCount());
        swipeLeft(pager);
        // One left swipe from the first photo lands on index 1.
        assertEquals(1, pager.getCurrentItem());

        viewer.findViewById(R.id.download_button).performClick();
        assertEquals(viewer.getString(R.string.toast_download_success), ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) viewer.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first request queued with the download manager. Its URI must point at this post's
        // images on the test server, and the URL is passed as the failure message.
        String url = shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString();
        assertTrue(url, url.startsWith(server.getUrl() + "img/news_403_"));
        viewer.findViewById(R.id.wallpaper_button).performClick();
        // The wallpaper toast may come later than the click, so the test polls for it instead of
        // checking once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return viewer.getString(R.string.toast_wallpaper_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNotNull(shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // A top-to-bottom drag at mid width, from 10% to 90% of the height, must finish the
        // viewer.
        drag(pager, pager.getWidth() / 2f, pager.getHeight() * 0.1f, pager.getWidth() / 2f, pager.getHeight() * 0.9f);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void inlinePagerKeepsOnlyThePagesNearTheCurrentOne() throws Exception {
        int pages = inline.getAdapter().getCount();
        // At least three pages are needed for the retained page count to be smaller than the
        // total.
        assertTrue(pages >= 3);
        // Steps one page at a time without animation, giving each step 100 ms, until it reaches
        // the last page.
        for (int i = 1; i < pages; i++) {
            inline.setCurrentItem(i, false);
            later(100);
        }
        assertEquals(pages - 1, inline.getCurrentItem());
        // On the last page only the current page and its left neighbour stay attached, giving 2.
        assertEquals(2, inline.getChildCount());
    }
}
