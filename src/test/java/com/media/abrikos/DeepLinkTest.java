/*
 * Checks how MainActivity handles a branchlocal link naming a post and a comment, and a first
 * start without a link. waitStarted polls until the activity has started something, then takes
 * that intent. assertOpensPost expects CommentActivity with post 401 parcelled in and comment 9013
 * as the scroll target. The link is tried at launch and as a new intent delivered to a paused and
 * stopped activity.
 */
package com.media.abrikos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.media.abrikos.comment.CommentActivity;
import com.media.abrikos.post.PostModel;
import com.media.abrikos.welcome_page.WelcomePageActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class DeepLinkTest extends AppTestBase {
    private static final Uri LINK = Uri.parse("branchlocal://open?post_id=401&type=news&comment_id=9013");

    private static Intent waitStarted(final MainActivity main) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertOpensPost(Intent opened) {
        assertEquals(CommentActivity.class.getName(), opened.getComponent().getClassName());
        // The post extra is a Parcelable of the app's own class, so the extras need the app's
        // class loader before getParcelableExtra unpacks it.
        opened.setExtrasClassLoader(PostModel.class.getClassLoader());
        assertEquals("401", ((PostModel) opened.getParcelableExtra("post")).getId());
        assertEquals("9013", opened.getStringExtra("scrollToCommentId"));
    }

    @Test
    public void firstStartWithoutALinkOpensTheWelcomePageOnce() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(WelcomePageActivity.class.getName(), waitStarted(main).getComponent().getClassName());
        // A second launch in the same test must not open the welcome page again, which shows the
        // first start leaves state behind that later activities see.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void startFromALinkOpensThePostAtItsComment() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, LINK, RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        assertOpensPost(waitStarted(main));
    }

    @Test
    public void linkReachingTheRunningAppOpensThePost() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Takes the welcome page start first, so the later wait sees only the start caused by the
        // link.
        waitStarted(controller.get());
        controller.pause().stop();
        // The link arrives through newIntent while the activity is stopped, and the activity is
        // then restarted and resumed, as when a link reaches the app in the background.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, LINK, RuntimeEnvironment.getApplication(), MainActivity.class));
        controller.restart().resume();
        assertOpensPost(waitStarted(controller.get()));
    }
}
