/*
 * Tests like and share on one post row of the main feed, found by its title. openFeed starts
 * MainActivity before each test, and list returns the feed's RecyclerView. waitLikes polls the
 * row's like counter, since the count changes only after the server replies. Liking while signed
 * out must open LoginActivity and leave the count as it was.
 */
package com.media.abrikos.post;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.media.abrikos.MainActivity;
import com.media.abrikos.R;
import com.media.abrikos.ScreenTestBase;
import com.media.abrikos.login.LoginActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;

/** Like and share on a post row of the feed. */
public class PostRowTest extends ScreenTestBase {
    private static final String TITLE = "Live at the river stage";
    private MainActivity main;

    @Before
    public void openFeed() throws Exception {
        main = startMain();
    }

    private RecyclerView list() {
        return (RecyclerView) main.findViewById(R.id.recycler_view);
    }

    /**
     * The row is looked up again on each poll because the RecyclerView may bind the post to a
     * different view after a change.
     */
    private void waitLikes(final String count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count.equals(text(row(list(), R.id.title_text_view, TITLE), R.id.like_text));
            }
        });
    }

    @Test
    public void likeChangesCountOnTheRowAndInOtherLists() throws Exception {
        signIn(main);
        View row = waitRow(list(), R.id.title_text_view, TITLE);
        assertEquals("20", text(row, R.id.like_text));
        row.findViewById(R.id.like_text).performClick();
        waitLikes("21");
        // Footer tab 1 shows another list holding the same post; its count must also read 21, so
        // the like reached other lists too.
        main.footerClick(1);
        settle();
        assertEquals("21", text(waitRow(list(), R.id.title_text_view, TITLE), R.id.like_text));
    }

    @Test
    public void likeOfAPostAlreadyLikedTakesTheLikeBack() throws Exception {
        signIn(main);
        waitRow(list(), R.id.title_text_view, TITLE).findViewById(R.id.like_text).performClick();
        waitLikes("21");
        later(600);
        // A second tap on a post already liked takes the like back, so the count returns from 21
        // to 20.
        row(list(), R.id.title_text_view, TITLE).findViewById(R.id.like_text).performClick();
        waitLikes("20");
    }

    @Test
    public void likeWhenSignedOutAsksToSignInFirst() throws Exception {
        waitRow(list(), R.id.title_text_view, TITLE).findViewById(R.id.like_text).performClick();
        settle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The count is unchanged, so no like was sent while signed out.
        assertEquals("20", text(row(list(), R.id.title_text_view, TITLE), R.id.like_text));
    }

    @Test
    public void shareOpensTheChooserWithTheBranchLink() throws Exception {
        // Installs an app that accepts shared text, so the share intent has a target to list in
        // the chooser.
        installTextShareApp();
        waitRow(list(), R.id.title_text_view, TITLE).findViewById(R.id.share_text).performClick();
        settle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = sharedText(chooser);
        assertTrue(text, text.startsWith(TITLE + "\n"));
        // The shared text is the title, a newline, then a link that carries this post's id, 301.
        assertTrue(text, text.contains("post_id=301"));
    }
}
