package com.media.abrikos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.media.abrikos.login.LoginActivity;
import com.media.abrikos.utils.ApiAsyncTask;
import com.media.abrikos.utils.AuthHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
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

    /** The backend stand-in's seed data, to be changed and handed to serve. */
    protected static JSONObject seed() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(BackendServer.DEFAULT_SEED).toPath()), StandardCharsets.UTF_8));
    }

    /** Starts the backend stand-in again on the given seed data and points the app at it. */
    protected void serve(JSONObject seed) throws Exception {
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = BackendServer.start(0, file.getPath());
        ApiAsyncTask.setApiUrl(RuntimeEnvironment.getApplication(), server.getUrl());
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
        signInOnLoginScreen();
    }

    /** Starts the app as the launcher does and returns its main screen, the feed loaded. */
    protected static MainActivity startMain() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        settle();
        return main;
    }

    /** The login screen that the given activity has just opened (by a link or LoginActivity.check). */
    protected static LoginActivity openedLogin(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertTrue("login screen not opened", started != null
                && LoginActivity.class.getName().equals(started.intent.getComponent().getClassName()));
        return Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
    }

    /** Taps the given provider's button on the login screen and approves on the provider's screen. */
    protected static void approve(LoginActivity login, int buttonId) {
        login.findViewById(buttonId).performClick();
        ShadowActivity.IntentForResult provider = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(provider.intent, Activity.RESULT_OK, null);
    }

    /** Texts of the TextViews with this id under root, in layout order. */
    protected static ArrayList<String> texts(View root, int id) {
        ArrayList<String> result = new ArrayList<>();
        if (root.getId() == id && root instanceof TextView)
            result.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                result.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        return result;
    }

    /** Distinct texts of the views with this id in every row of the list, scrolling it from the top. */
    protected static ArrayList<String> allTexts(RecyclerView list, int id) {
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            for (String text : texts(list, id))
                if (!result.contains(text))
                    result.add(text);
        }
        return result;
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
        approve(login, R.id.vk_button);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AuthHelper.getAuthType(RuntimeEnvironment.getApplication()) != AuthHelper.NONE_AUTH;
            }
        });
    }
}
