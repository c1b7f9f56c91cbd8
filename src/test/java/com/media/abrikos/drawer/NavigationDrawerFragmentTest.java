/*
 * Signing out from the navigation drawer: after sign-in, the test opens the profile through the
 * drawer's auth row, taps exit, and checks the local auth state, the drawer views and that the
 * server no longer accepts the old token. serverKnows asks the server's "me" action with the token
 * sent as a cookie.
 */
package com.media.abrikos.drawer;

import static org.junit.Assert.*;

import android.view.View;

import com.media.abrikos.AppTestBase;
import com.media.abrikos.MainActivity;
import com.media.abrikos.R;
import com.media.abrikos.feed.FeedFragment;
import com.media.abrikos.personal.PersonalFragment;
import com.media.abrikos.utils.AuthHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;

public class NavigationDrawerFragmentTest extends AppTestBase {
    private boolean serverKnows(String token) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.getUrl() + "me").openConnection();
        conn.setRequestProperty("Cookie", "token=" + token + ";");
        // The "\\A" delimiter makes next() return the whole body in one piece.
        String body = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // A token the server accepts yields an object with "response"; otherwise this is false.
        return new JSONObject(body).has("response");
    }

    @Test
    public void exitLinkSignsOutEverywhereAndProfileGivesWayToFeed() throws Exception {
        final MainActivity main = startMain();
        signIn(main);
        String token = AuthHelper.getToken(main);
        assertTrue(serverKnows(token));
        main.findViewById(R.id.auth_layout).performClick();
        settle();
        assertTrue(main.getCurrentFragment() instanceof PersonalFragment);

        main.findViewById(R.id.text_view_exit).performClick();
        // Exit brings the feed back in place of the profile, so the test waits for that.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getCurrentFragment() instanceof FeedFragment;
            }
        });
        assertEquals(AuthHelper.NONE_AUTH, AuthHelper.getAuthType(main));
        assertEquals("", AuthHelper.getToken(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_view_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.auth_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.text_view_exit).getVisibility());
        assertFalse(serverKnows(token));
    }
}
