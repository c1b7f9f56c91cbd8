/*
 * Drives the main screen's drawer to the favourite-content and exclusive sections and checks their
 * signed-out overlay, sign-in, and the content shown afterwards. Each test starts the app as the
 * launcher does and taps drawer items with a second of looper time between taps. It signs in with
 * VK from the overlay's login link, then leaves and re-enters the section and polls until the
 * first FavoriteContentAdapter under the fragment has posts. The exclusive tour must start only on
 * the first visit, and a tap on it must finish the tour and stop its arrow animation.
 */
package com.media.abrikos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.media.abrikos.exclusive.ExclusiveFragment;
import com.media.abrikos.exclusive.ExclusiveTourActivity;
import com.media.abrikos.favorite_content.FavoriteContentAdapter;
import com.media.abrikos.favorite_content.FavoriteContentFragment;
import com.media.abrikos.login.LoginActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

public class AccountScreensTest extends AppTestBase {
    /** A drawer item tap, a while after the previous one (the drawer drops taps closer than 500 ms). */
    private static void tapDrawer(MainActivity main, int id) throws Exception {
        // Advancing the main looper clock by a second before the click puts it past the 500 ms
        // guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(id).performClick();
        settle();
    }

    /**
     * Depth-first search in child order; returns the adapter of the first RecyclerView that holds
     * a FavoriteContentAdapter, or null when none does.
     */
    private static FavoriteContentAdapter firstTab(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof FavoriteContentAdapter) {
            return (FavoriteContentAdapter) ((RecyclerView) view).getAdapter();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                FavoriteContentAdapter adapter = firstTab(((ViewGroup) view).getChildAt(i));
                if (adapter != null) {
                    return adapter;
                }
            }
        }
        return null;
    }

    private static void waitForContent(final MainActivity main) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The current fragment is looked up again on every poll, so a fragment replaced
                // while waiting is still checked.
                FavoriteContentAdapter adapter = firstTab(main.getCurrentFragment().getView());
                return adapter != null && adapter.getPostCount() > 0;
            }
        });
    }

    /** Signs in with VK from the overlay's login link. */
    private static void signInFromOverlay(MainActivity main) throws Exception {
        main.findViewById(R.id.login_text_view).performClick();
        final LoginActivity login = openedLogin(main);
        approve(login, R.id.vk_button);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends once the login screen has finished after the provider's approval.
                return login.isFinishing();
            }
        });
    }

    /** Class names of the activities the screen started since the last call. */
    private static List<String> started(MainActivity main) {
        List<String> names = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so this drains the queue and a
        // later call sees only newer starts.
        for (Intent intent = shadowOf(main).getNextStartedActivity(); intent != null; intent = shadowOf(main).getNextStartedActivity()) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void favouriteContentShowsOverlayThenContentOnceSignedIn() throws Exception {
        // commit writes the preference synchronously, so the value is stored before the app is
        // started.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.vk.sdk.DeviceAccount", Context.MODE_PRIVATE)
                .edit().putString("user_id", "1001").commit();
        MainActivity main = startMain();
        tapDrawer(main, R.id.item_favorite_content);
        assertTrue(main.getCurrentFragment() instanceof FavoriteContentFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_text_view).getVisibility());

        signInFromOverlay(main);
        // After sign-in the login link is absent from the view tree, not merely hidden.
        assertNull(main.findViewById(R.id.login_text_view));
        tapDrawer(main, R.id.item_feed);
        // The section is entered again after sign-in before its content is awaited.
        tapDrawer(main, R.id.item_favorite_content);
        waitForContent(main);
    }

    @Test
    public void exclusiveShowsTourOnceAndOverlayUntilSignedIn() throws Exception {
        MainActivity main = startMain();
        // Drains the starts made during launch, so the next check sees only what the drawer tap
        // starts.
        started(main);
        tapDrawer(main, R.id.item_exclusive);
        assertTrue(main.getCurrentFragment() instanceof ExclusiveFragment);
        // The first visit must start exactly one activity, the tour.
        assertEquals(Arrays.asList(ExclusiveTourActivity.class.getName()), started(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_text_view).getVisibility());

        signInFromOverlay(main);
        assertNull(main.findViewById(R.id.login_text_view));
        tapDrawer(main, R.id.item_feed);
        tapDrawer(main, R.id.item_exclusive);
        // On the second visit the tour must not be started again.
        assertFalse(started(main).contains(ExclusiveTourActivity.class.getName()));
        waitForContent(main);
    }

    @Test
    public void aTapClosesTheTourAndStopsItsArrow() throws Exception {
        MainActivity main = startMain();
        tapDrawer(main, R.id.item_exclusive);
        // Frames only as the clock is moved on, since the arrow's animation never ends by itself
        ShadowChoreographer.setPaused(true);
        ActivityController<ExclusiveTourActivity> tour =
                Robolectric.buildActivity(ExclusiveTourActivity.class, nextStartedActivity(ExclusiveTourActivity.class)).setup();
        View arrow = tour.get().findViewById(R.id.arrow);
        // Lets the arrow run for 100 ms of frames before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tour.get().findViewById(R.id.root_layout).performClick();
        assertTrue(tour.get().isFinishing());
        tour.pause().stop().destroy();
        // The position is read after the tour is destroyed; 900 ms more of clock time must leave
        // it unchanged.
        float y = arrow.getTranslationY();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(y, arrow.getTranslationY(), 0f);
    }
}
