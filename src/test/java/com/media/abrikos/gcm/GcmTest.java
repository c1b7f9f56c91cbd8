/*
 * Drives the app's push path end to end in Robolectric against the test server from AppTestBase.
 * The first two tests follow token registration. Signing in makes the app call user.setToken, and
 * the locally kept token is compared with the InstanceID token. A later MainActivity start must
 * then skip or repeat that call, depending on whether the server accepted it. The last two tests
 * feed hand-built bundles straight into GcmService.onMessageReceived and read what was posted
 * through the NotificationManager shadow, polling with waitFor on call or notification counts.
 */
package com.media.abrikos.gcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.iid.InstanceID;
import com.media.abrikos.AppTestBase;
import com.media.abrikos.MainActivity;
import com.media.abrikos.bloggers.FavoritesBloggersFragmentTest;
import com.media.abrikos.comment.CommentActivity;
import com.media.abrikos.post.PostModel;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class GcmTest extends AppTestBase {
    /**
     * Application context shared by all tests; the stored token and the notification manager are
     * both read through it, so reads here see what the services wrote.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void signInRegistersTheTokenOnceAndARestartSendsItNoMore() throws Exception {
        // Launch before sign-in, then settle so that the zero count below shows nothing was sent
        // while signed out.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals(0, server.calls("user.setToken"));
        signIn(main);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.calls("user.setToken") == 1;
            }
        });
        // The stored token must equal what InstanceID returns for the same sender and scope,
        // showing the registration stored exactly the token it sent.
        assertEquals(InstanceID.getInstance(mContext).getToken("YOUR_GCM_SENDER_ID", "GCM", null), GcmRegistrationService.getGcmToken(mContext));
        // A second launch acts as a restart; since the token is already kept as sent, the count
        // must still be 1 after settling.
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        assertEquals(1, server.calls("user.setToken"));
    }

    @Test
    public void aTokenTheServerRefusesIsNotKeptAsSent() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(main);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.calls("user.setToken") == 1;
            }
        });
        // The session ends on the server, then the debug menu registers again: the server refuses
        FavoritesBloggersFragmentTest.ask(mContext, "auth.logout");
        // Clearing before start makes the service treat the token as unsent, which is what
        // produces the second, refused call.
        GcmRegistrationService.clearToken(main);
        GcmRegistrationService.start(main);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.calls("user.setToken") == 2;
            }
        });
        // Settle after the count reaches 2 so the refusal response is handled before the stored
        // token is read; an empty value is how the test expects an unsent token to look.
        settle();
        assertEquals("", GcmRegistrationService.getGcmToken(mContext));
        // So the next start sends it again
        Robolectric.buildActivity(MainActivity.class).setup();
        // A third call shows the restart resent the token because none was kept.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.calls("user.setToken") == 3;
            }
        });
    }

    /**
     * Builds the extras GcmService reads from a message: type names the push category, id the
     * target item, message carries HTML markup, and avatar_url points at an image on the test
     * server.
     */
    private Bundle push(String type, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("id", id);
        bundle.putString("message", "<b>Mia Sound</b>: Tour dates announced");
        bundle.putString("avatar_url", server.getUrl() + "img/blogger_51.png");
        return bundle;
    }

    /**
     * Every notification posted so far, taken from the NotificationManager shadow; empty when
     * nothing was posted.
     */
    private Notification[] notifications() {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().toArray(new Notification[0]);
    }

    @Test
    public void newsPushPostsANotificationThatOpensThePostsComments() throws Exception {
        // The controller is kept so the notification's tap intent can later be delivered to this
        // same activity through newIntent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Let startup finish; the loop that follows drains every activity started so far, so the
        // wait after the tap only sees what the tap starts.
        settle();
        while (shadowOf(controller.get()).getNextStartedActivity() != null) ;
        // The service is created directly and messages are delivered by calling onMessageReceived,
        // with no GCM delivery involved.
        GcmService service = Robolectric.buildService(GcmService.class).create().get();
        service.onMessageReceived("sender", push("news", "401"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notifications().length == 1;
            }
        });
        Notification notification = notifications()[0];
        // The bold tags in the message are gone from the shown text, so the markup is rendered
        // rather than shown raw.
        assertEquals("Mia Sound: Tour dates announced", shadowOf(notification).getContentText().toString());

        // The content PendingIntent targets MainActivity, not CommentActivity; the activity itself
        // routes on to the comments.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Delivering the tap through newIntent exercises MainActivity's routing, which must then
        // start CommentActivity for the post whose id came in the push.
        controller.newIntent(tap);
        final MainActivity main = controller.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), opened.getComponent().getClassName());
        // The post extra is a parcelable PostModel, so the class loader must be set before
        // getParcelableExtra can rebuild it.
        opened.setExtrasClassLoader(PostModel.class.getClassLoader());
        assertEquals("401", ((PostModel) opened.getParcelableExtra("post")).getId());
    }

    @Test
    public void pushOfATypeSwitchedOffOrOfAnotherTypeShowsNothing() throws Exception {
        // Switches off video pushes; apply updates the in-memory preferences at once, so the
        // service created next already sees the switch.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("push_notifications_video", false).apply();
        GcmService service = Robolectric.buildService(GcmService.class).create().get();
        // Three messages: video is switched off, blogger is a type expected to show nothing, and
        // only news should post.
        service.onMessageReceived("sender", push("video", "301"));
        service.onMessageReceived("sender", push("blogger", "51"));
        service.onMessageReceived("sender", push("news", "401"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notifications().length == 1;
            }
        });
        // Once the single notification appears, settle lets any late work from the other two
        // messages finish, so a count of 1 means they posted nothing rather than arriving late.
        settle();
        assertEquals(1, notifications().length);
    }
}
