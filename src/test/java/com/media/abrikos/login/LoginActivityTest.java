/*
 * Covers sign-in through LoginActivity for VK, Facebook and Google against the test server. A test
 * may seed an account with deviceAccount in the preferences file named for a provider, then starts
 * MainActivity and opens LoginActivity from some entry point. It then either approves through the
 * base class or feeds the provider result by hand. It checks AuthHelper's stored state and the
 * drawer header. Tests using LoginActivity.check register an OnAuthListener and record which
 * callback runs.
 */
package com.media.abrikos.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.media.abrikos.AppTestBase;
import com.media.abrikos.MainActivity;
import com.media.abrikos.R;
import com.media.abrikos.bloggers.BloggerAdapter;
import com.media.abrikos.bloggers.FavoritesBloggersFragment;
import com.media.abrikos.utils.AuthHelper;
import com.calvotor.common_lib.utils.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class LoginActivityTest extends AppTestBase {
    /** Makes the provider stand-in's account on this device one of the seeded users. */
    private static void deviceAccount(String prefs, String key, String value) {
        // commit rather than apply writes synchronously, so the account is on disk before the app
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    private static String drawerName(MainActivity main) {
        return ((TextView) main.findViewById(R.id.user_name_text)).getText().toString();
    }

    /**
     * LoginActivity finishes itself after a successful sign-in, so isFinishing turning true is the
     * signal the flow is done.
     */
    private static void waitClosed(final Activity login) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }

    @Test
    public void vkFromDrawerLinkSignsInAndDrawerShowsUser() throws Exception {
        deviceAccount("com.vk.sdk.DeviceAccount", "user_id", "1001");
        MainActivity main = startMain();
        // Signed out, the header's user block is hidden; the checks after sign-in expect it shown,
        // the login link hidden and the exit link shown.
        assertEquals(View.GONE, main.findViewById(R.id.auth_layout).getVisibility());

        main.findViewById(R.id.text_view_login).performClick();
        LoginActivity login = openedLogin(main);
        approve(login, R.id.vk_button);
        waitClosed(login);

        // A non-empty token shows the provider result was exchanged for a session and stored.
        assertFalse(AuthHelper.getToken(main).isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.auth_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.text_view_login).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_view_exit).getVisibility());
        assertEquals("Anna", drawerName(main));
        // The avatar URL is built on the test server's address, so only its path suffix for user
        // 1001 is checked.
        assertTrue(AuthHelper.getSelfAvatar(main).endsWith("/img/user_1001.png"));
    }

    @Test
    public void facebookFromSignedOutScreenShowsItsContent() throws Exception {
        deviceAccount("com.facebook.login.DeviceAccount", "user_id", "1002");
        final MainActivity main = startMain();
        // Favourites opened while signed out show a login prompt inside the fragment instead of
        // the list.
        main.findViewById(R.id.item_favorite_bloggers).performClick();
        settle();
        assertTrue(main.getCurrentFragment() instanceof FavoritesBloggersFragment);

        main.findViewById(R.id.login_text_view).performClick();
        LoginActivity login = openedLogin(main);
        approve(login, R.id.fb_button);
        waitClosed(login);

        assertEquals("Boris", drawerName(main));
        // After sign-in the prompt view is no longer in the hierarchy, so findViewById returns
        // null.
        assertNull(main.findViewById(R.id.login_text_view));
        final BloggerAdapter adapter = (BloggerAdapter) ((android.support.v7.widget.RecyclerView)
                main.getCurrentFragment().getView().findViewById(R.id.recycler_view)).getAdapter();
        // The fragment reloads for the new user; that user's favourites hold one blogger, id 53.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getBloggers().size() == 1;
            }
        });
        assertEquals("53", adapter.getBloggers().get(0).getId());
    }

    @Test
    public void googleSignInLetsTheWaitingActionGoOnSignedIn() throws Exception {
        deviceAccount("com.google.android.gms.plus.DeviceAccount", "account_name", "clara@example.com");
        final MainActivity main = startMain();
        final ArrayList<String> tokensSeen = new ArrayList<>();
        // While signed out, check opens LoginActivity and keeps the listener until sign-in ends;
        // the success callback reads the token at that moment, proving it was stored before the
        // callback ran.
        LoginActivity.check(main, new LoginActivity.OnAuthListener() {
            @Override
            public void onSuccess() {
                tokensSeen.add(AuthHelper.getToken(main));
            }

            @Override
            public void onError() {
                tokensSeen.add(null);
            }
        });
        LoginActivity login = openedLogin(main);
        login.findViewById(R.id.gl_button).performClick();
        waitClosed(login);
        settle();

        // Exactly one callback, the success one, carrying a non-empty token.
        assertEquals(1, tokensSeen.size());
        assertFalse(Utils.isStringEmpty(tokensSeen.get(0)));
        assertEquals("Clara", drawerName(main));
    }

    @Test
    public void refusedSignInKeepsScreenOpenAndWaitingActionGetsError() throws Exception {
        MainActivity main = startMain();
        // answers[0] counts successes and answers[1] errors; an array is used because the
        // anonymous listener can only capture effectively final locals.
        final int[] answers = new int[2];
        LoginActivity.check(main, new LoginActivity.OnAuthListener() {
            @Override
            public void onSuccess() {
                answers[0]++;
            }

            @Override
            public void onError() {
                answers[1]++;
            }
        });
        LoginActivity login = openedLogin(main);
        login.findViewById(R.id.vk_button).performClick();
        // The VK button starts an activity for result; answering it with RESULT_CANCELED and no
        // data plays the provider refusing.
        ShadowActivity.IntentForResult vk = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(vk.intent, Activity.RESULT_CANCELED, null);
        settle();

        // After a refusal the screen stays open and the app stays signed out, with the login link
        // still shown.
        assertFalse(login.isFinishing());
        assertEquals(AuthHelper.NONE_AUTH, AuthHelper.getAuthType(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_view_login).getVisibility());
        // Leaving the screen (the host treats Back on a task root as moving the task back)
        login.finish();
        // Once the screen finishes, the listener must have had one error and no success.
        assertArrayEquals(new int[]{0, 1}, answers);
    }

    @Test
    public void vkSignInAgainAfterLogOut() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.text_view_login).performClick();
        LoginActivity login = openedLogin(main);
        approve(login, R.id.vk_button);
        waitClosed(login);

        // Exit signs out; the auth type is polled because it returns to NONE_AUTH only after the
        // logout completes.
        main.findViewById(R.id.text_view_exit).performClick();
        final Context context = main;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AuthHelper.getAuthType(context) == AuthHelper.NONE_AUTH;
            }
        });

        // A second of main-looper time passes so delayed work from the logout runs before the
        // login link is tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.text_view_login).performClick();
        LoginActivity again = openedLogin(main);
        approve(again, R.id.vk_button);
        waitClosed(again);
        assertNotEquals(AuthHelper.NONE_AUTH, AuthHelper.getAuthType(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.auth_layout).getVisibility());
    }
}
