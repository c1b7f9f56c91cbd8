package com.media.abrikos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.media.abrikos.login.LoginActivity;
import com.media.abrikos.utils.ApiAsyncTask;
import com.media.abrikos.utils.AuthHelper;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.BackendServer;

/** Starts the backend stand-in on 127.0.0.1 and points the app at it, as the API-server dialog does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        ApiAsyncTask.setApiUrl(RuntimeEnvironment.getApplication(), server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets background requests answer and the main looper run, until the condition holds (5 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.call());
    }

    /** Lets pending requests answer for a while. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Signs in with VK through the login screen, as a user would, from the given activity. */
    protected static void signIn(Activity from) throws Exception {
        LoginActivity.show(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login.findViewById(R.id.vk_button).performClick();
        ShadowActivity.IntentForResult vk = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(vk.intent, Activity.RESULT_OK, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AuthHelper.getAuthType(RuntimeEnvironment.getApplication()) != AuthHelper.NONE_AUTH;
            }
        });
    }

    /** The next activity started for the app whose class is the given one; earlier ones are passed over. */
    protected static Intent nextStartedActivity(Class<? extends Activity> cls) {
        for (Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); intent != null;
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName()))
                return intent;
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    /** Signs in with VK on the login screen that a sign-in check has just opened. */
    protected static void signInOnLoginScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStartedActivity(LoginActivity.class)).setup().get();
        login.findViewById(R.id.vk_button).performClick();
        ShadowActivity.IntentForResult vk = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(vk.intent, Activity.RESULT_OK, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AuthHelper.getAuthType(RuntimeEnvironment.getApplication()) != AuthHelper.NONE_AUTH;
            }
        });
    }
}
