/*
 * Exercises the hidden debug menu of the main feed. debugItem unlocks it with seven taps on the
 * image in the feed's second row, then fires a chosen item through the popup's click listener. One
 * test switches the API server in a radio dialog and checks that cached posts are cleared and the
 * new host is queried. The other walks the sign-in, push, token-registration, version and rate
 * items, checking server call counts and the dialogs they show. mContext is the Robolectric
 * application and backs the post counter and the static lookups.
 */
package com.media.abrikos.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RadioGroup;

import com.media.abrikos.AppTestBase;
import com.media.abrikos.MainActivity;
import com.media.abrikos.R;
import com.media.abrikos.feed.FeedFragment;
import com.media.abrikos.gcm.GcmRegistrationService;
import com.media.abrikos.login.LoginActivity;
import com.media.abrikos.post.PostModel;
import com.calvotor.common_lib.database.Model;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import server.BackendServer;

public class DebugMenuTest extends AppTestBase {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private static RecyclerView feed(MainActivity main) {
        // The current fragment's list; adapter position 1 in it carries the image used to unlock
        // the menu.
        return (RecyclerView) main.getCurrentFragment().getView().findViewById(R.id.recycler_view);
    }

    /** Seven taps on the top bloggers' image, then the item. */
    private static void debugItem(final MainActivity main, int itemId) throws Exception {
        // Waits until the row at position 1 is bound and actually contains image_view.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView.ViewHolder holder = feed(main).findViewHolderForAdapterPosition(1);
                return holder != null && holder.itemView.findViewById(R.id.image_view) != null;
            }
        });
        View image = feed(main).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_view);
        PopupMenu before = ShadowPopupMenu.getLatestPopupMenu();
        // Six taps must leave the latest popup unchanged; the seventh must create a new one, which
        // pins the threshold at exactly seven.
        for (int i = 0; i < 6; i++)
            image.performClick();
        assertSame(before, ShadowPopupMenu.getLatestPopupMenu());
        image.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNotSame(before, menu);
        // Invokes the popup's own item listener with the item found by id, the same handler a tap
        // on that item reaches.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    private int posts() {
        // Counts stored PostModel rows with no selection or arguments.
        return Model.countModelsByQuery(mContext, PostModel.class, null, null);
    }

    @Test
    public void apiServerDialogSwitchesTheServerAndClearsCachedModels() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until posts are cached, so that clearing them later can be observed.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return posts() > 0;
            }
        });
        settle();
        debugItem(main, R.id.debug_api_url);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.radio_group);
        // The first radio option stores the dev host URL and closes the dialog; after settling, no
        // cached posts remain.
        group.getChildAt(0).performClick();
        assertEquals("http://dev-host.example/", ApiAsyncTask.getApiUrl(mContext));
        assertFalse(dialog.isShowing());
        settle();
        assertEquals(0, posts());

        // dev-host.example is 127.0.0.1 in the test hosts file; its URL names port 80
        final BackendServer dev = BackendServer.start(80);
        // The finally block stops the port-80 server even when the wait fails, so it is not left
        // listening for other tests.
        try {
            ((FeedFragment) main.getCurrentFragment()).onRefresh();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Both must hold: the dev server answered bloggers.getTop and the feed cached
                    // posts again.
                    return dev.calls("bloggers.getTop") > 0 && posts() > 0;
                }
            });
        } finally {
            dev.stop();
        }
    }

    @Test
    public void pushSignInRateRegistrationAndVersionItems() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        while (shadowOf(main).getNextStartedActivity() != null) ;

        // The started-intent queue was drained just before, so the login item's intent is the next
        // one read.
        debugItem(main, R.id.debug_login);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        signIn(main);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Signing in registers the push token once.
                return server.calls("user.setToken") == 1;
            }
        });
        // Each push item sends one push.send, so two items give a count of 2.
        debugItem(main, R.id.debug_send_push);
        debugItem(main, R.id.debug_send_push2);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.calls("push.send") == 2;
            }
        });

        // Registration sends a second user.setToken and shows the device-id dialog.
        debugItem(main, R.id.debug_gcm_register);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.calls("user.setToken") == 2 && ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        // The dialog message is "DeviceID: " followed by the stored token.
        assertEquals("DeviceID: " + GcmRegistrationService.getGcmToken(mContext),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        debugItem(main, R.id.debug_version);
        assertEquals("Version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("1.0 (1)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The rate item adds a feed row of view type 3, the type RateTest also reads as the rate
        // row.
        debugItem(main, R.id.debug_rate);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView.Adapter adapter = feed(main).getAdapter();
                for (int i = 0; i < adapter.getItemCount(); i++)
                    if (adapter.getItemViewType(i) == 3)
                        return true;
                return false;
            }
        });
    }
}
