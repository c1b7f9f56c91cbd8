/*
 * Robolectric tests of the main feed: the top bloggers row, the video of the day, paged
 * recommended videos, pull-to-refresh with and without a server, and keeping the rows when the
 * screen is recreated. openFeed starts MainActivity and waits until both titles and blogger names
 * show, and it keeps the activity and list in fields for the test. drag builds a swipe from touch
 * events and then ends any running child animation by reflection. likeAsAnotherUser changes data
 * on the server over plain HTTP so that a refresh has something new to show.
 */
package com.media.abrikos.feed;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.media.abrikos.AppTestBase;
import com.media.abrikos.MainActivity;
import com.media.abrikos.R;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FeedFragmentTest extends AppTestBase {
    private MainActivity mMain;
    private RecyclerView mList;

    private void openFeed() throws Exception {
        mMain = startMain();
        mList = (RecyclerView) mMain.getCurrentFragment().getView().findViewById(R.id.recycler_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !texts(mList, R.id.title_text_view).isEmpty() && !texts(mList, R.id.name_text_view).isEmpty();
            }
        });
    }

    private void drag(View view, float fromX, float fromY, float toX, float toY) throws Exception {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // Ten MOVE events 10 ms apart move along a straight line; from y 300 to y 900 each step
        // adds 60 px, and UP follows at 120 ms.
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, toY, 0));
        // The spinner's move into place ends on a drawn frame, which the host does not draw;
        // end it as that frame would, which starts the refresh
        ViewGroup layout = (ViewGroup) view;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child.getAnimation() != null) {
                // getMethod finds only a public onAnimationEnd; a child with an animation but no
                // such method throws NoSuchMethodException.
                Method end = child.getClass().getMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(child);
            }
        }
    }

    @Test
    public void feedShowsTopBloggersVideoOfDayAndPagedRecommended() throws Exception {
        openFeed();
        // The top bloggers row comes first, so its names lead the name list.
        assertEquals("[Mia Sound, Gamer Max, Vera Vox]", texts(mList, R.id.name_text_view).subList(0, 3).toString());
        // The most liked video is the video of the day, shown first
        assertEquals("New single behind the scenes", texts(mList, R.id.title_text_view).get(0));
        // 13 other videos: the first page holds 10, the progress row at the end loads the rest
        mList.scrollToPosition(mList.getAdapter().getItemCount() - 1);
        settle();
        ArrayList<String> titles = allTexts(mList, R.id.title_text_view);
        // 14 titles are the video of the day plus the 13 others from both pages.
        assertEquals(14, titles.size());
        assertTrue(titles.contains("Vlog: a day on the road"));
        // The video of the day is not repeated among the recommended videos.
        assertEquals(1, Collections.frequency(titles, "New single behind the scenes"));
    }

    @Test
    public void pullToRefreshShowsNewData() throws Exception {
        openFeed();
        // The first row is post 313; the like made by the other user raises its count from 60 to
        // 61.
        assertEquals("60", texts(mList, R.id.like_text).get(0));
        likeAsAnotherUser("313");
        View refresh = mMain.findViewById(R.id.swype_refresh_layout);
        // A sideways swipe over the top bloggers row first
        drag(refresh, 300, 120, 20, 120);
        // The sideways swipe over the bloggers row must not start a refresh.
        assertFalse(((SwipeRefreshLayout) refresh).isRefreshing());
        // A 600 px downward pull starts the refresh that brings the new like count.
        drag(refresh, 100, 300, 100, 900);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "61".equals(texts(mList, R.id.like_text).get(0));
            }
        });
    }

    @Test
    public void refreshWithoutServerKeepsTheFeed() throws Exception {
        openFeed();
        server.stop();
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) mMain.findViewById(R.id.swype_refresh_layout);
        drag(refresh, 100, 300, 100, 900);
        // The refresh starts even with the server down, then ends without clearing the rows.
        assertTrue(refresh.isRefreshing());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !refresh.isRefreshing();
            }
        });
        assertEquals("New single behind the scenes", texts(mList, R.id.title_text_view).get(0));
        assertEquals("Mia Sound", texts(mList, R.id.name_text_view).get(0));
    }

    @Test
    public void feedKeepsItsRowsWhenTheScreenIsRecreated() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = controller.get();
        mList = (RecyclerView) mMain.getCurrentFragment().getView().findViewById(R.id.recycler_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !texts(mList, R.id.title_text_view).isEmpty() && !texts(mList, R.id.name_text_view).isEmpty();
            }
        });
        // With the server stopped before recreate, the rows checked after it cannot come from a
        // new server load.
        server.stop();
        controller.recreate();
        mMain = controller.get();
        mList = (RecyclerView) mMain.getCurrentFragment().getView().findViewById(R.id.recycler_view);
        settle();
        assertEquals("Mia Sound", texts(mList, R.id.name_text_view).get(0));
        assertEquals("New single behind the scenes", texts(mList, R.id.title_text_view).get(0));
    }

    private void likeAsAnotherUser(String postId) throws IOException {
        HttpURLConnection login = (HttpURLConnection) new URL(server.getUrl() + "auth.login?auth_type=fb&user_id=1002&token=t").openConnection();
        // The session cookie is the part of Set-Cookie before the first ";".
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        HttpURLConnection like = (HttpURLConnection) new URL(server.getUrl() + "like?post_id=" + postId).openConnection();
        like.setRequestProperty("Cookie", cookie);
        // The like must come back with "isLiked":true, or the refresh test would have nothing new
        // to show.
        assertTrue(new Scanner(like.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"isLiked\":true"));
    }
}
