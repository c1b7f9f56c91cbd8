package com.media.abrikos;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.media.abrikos.comment.CommentActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers for tests that use the post, comment and media screens. */
public abstract class ScreenTestBase extends AppTestBase {

    /** Lets the main looper's clock run on, for delayed posts, frames and the click debounce. */
    protected static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        assertNotNull("no screen was started", intent);
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the comments screen of a news post by its id, as a push does. */
    protected static CommentActivity openComments(Activity from, String postId) throws Exception {
        CommentActivity.show(from, postId, false);
        CommentActivity activity = open(waitStarted(from, CommentActivity.class));
        settle();
        return activity;
    }

    /** Waits until a screen of the given class is started, passing over the others started before it. */
    protected static Intent waitStarted(final Activity from, final Class<?> screen) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent next = shadowOf(from).getNextStartedActivity(); next != null && found[0] == null;
                     next = shadowOf(from).getNextStartedActivity())
                    if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()))
                        found[0] = next;
                return found[0] != null;
            }
        });
        return found[0];
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Scrolls the list until a row shows the text in the view with the given id; null if none does. */
    protected static View row(RecyclerView list, int id, String value) {
        for (int pos = 0; pos < list.getAdapter().getItemCount(); pos++) {
            list.scrollToPosition(pos);
            later(20);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos);
            if (holder == null)
                continue;
            View view = holder.itemView.findViewById(id);
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(value))
                return holder.itemView;
        }
        return null;
    }

    /** Waits until a row of the list shows the text in the view with the given id, and returns it. */
    protected static View waitRow(final RecyclerView list, final int id, final String value) throws Exception {
        final View[] found = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = row(list, id, value);
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Counts the rows whose view with the given id shows the text. */
    protected static int rows(RecyclerView list, int id, String value) {
        int count = 0;
        for (int pos = 0; pos < list.getAdapter().getItemCount(); pos++) {
            list.scrollToPosition(pos);
            later(20);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos);
            View view = holder == null ? null : holder.itemView.findViewById(id);
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(value))
                count++;
        }
        return count;
    }

    /** A finger put down at (x0, y0), moved to (x1, y1) and lifted there. */
    protected static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 40, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** A short tap at (x, y). */
    protected static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Installs an app that takes shared text, so the share chooser has a target. */
    protected static void installTextShareApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.messenger";
        info.activityInfo.name = "org.example.messenger.ShareActivity";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "org.example.messenger";
        info.filter = new IntentFilter(Intent.ACTION_SEND);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    /** The text the share chooser would hand to the first app. */
    protected static String sharedText(Intent chooser) {
        assertNotNull("no chooser", chooser);
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return target.getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Calls the backend directly from another device, as the user whose session token is given
     * (see tokenOf), to make changes the app then finds there. Returns the answer.
     */
    protected JSONObject call(String token, String action, String... params) throws Exception {
        return new JSONObject(read(post(action, token, params)));
    }

    /** Signs in on another device with a social id such as "vk:1001" and returns the session token. */
    protected String tokenOf(String social) throws Exception {
        String[] id = social.split(":");
        String token = null;
        HttpURLConnection login = post("auth.login", null, "auth_type", id[0], "user_id", id[1], "token", "t");
        for (String cookie : login.getHeaderFields().get("Set-Cookie"))
            if (cookie.startsWith("token="))
                token = cookie.substring(6, cookie.indexOf(';'));
        read(login);
        return token;
    }

    private HttpURLConnection post(String action, String token, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2)
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + action).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.setRequestProperty("Cookie", "uuid=other-device;" + (token == null ? "" : "token=" + token + ";"));
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        return c;
    }

    private static String read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }
}
