/*
 * Robolectric tests of CommentActivity against the test server provided by ScreenTestBase. A fresh
 * MainActivity is started before each test. comments opens a post's comment screen, send types
 * into the input and taps send, and serverComments reads the post's comments with no token so they
 * can be compared with the rows. Rows are found by their text through base helpers, and drag and
 * later simulate swipes and the passing of time. Several tests also check the post row at the top
 * of the comment list, whose counter follows adds and deletes.
 */
package com.media.abrikos.comment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.media.abrikos.MainActivity;
import com.media.abrikos.R;
import com.media.abrikos.ScreenTestBase;
import com.media.abrikos.utils.AuthHelper;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The comments screen of a news post: list, paging, refresh, write, reply, like, copy, share, delete. */
public class CommentActivityTest extends ScreenTestBase {
    private MainActivity main;

    @Before
    public void start() throws Exception {
        main = startMain();
    }

    private CommentActivity comments(String postId) throws Exception {
        return openComments(main, postId);
    }

    private static RecyclerView list(CommentActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    private static void send(CommentActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.edit_text)).setText(text);
        activity.findViewById(R.id.send_button).performClick();
    }

    private JSONArray serverComments(String postId) throws Exception {
        return call(null, "wall.getComments", "post_id", postId).getJSONArray("response");
    }

    @Test
    public void counterOpensCommentsThatPageAndRefresh() throws Exception {
        // Token of the second seeded user; the nine comments it adds bring post 401 to the 12 the
        // counter shows.
        String boris = tokenOf("fb:1002");
        for (int i = 1; i <= 9; i++)
            call(boris, "wall.addComment", "post_id", "401", "text", "Note " + i);
        // Footer item 2 shows the list where the "Tour dates announced" post appears with its
        // comment counter.
        main.footerClick(2);
        settle();
        RecyclerView news = (RecyclerView) main.findViewById(R.id.recycler_view);
        View row = waitRow(news, R.id.title_text_view, "Tour dates announced");
        assertEquals("12", text(row, R.id.comments_text));
        row.findViewById(R.id.comments_text).performClick();
        CommentActivity activity = open(shadowOf(main).getNextStartedActivity());
        settle();
        // The first page has 10 comments; the progress row at its end brings the other two
        assertNotNull(waitRow(list(activity), R.id.text_view, "When is the next?"));
        assertNotNull(waitRow(list(activity), R.id.text_view, "Note 9"));
        call(boris, "wall.addComment", "post_id", "401", "text", "Fresh one");
        // Called directly, as a pull on the list would call it.
        activity.onRefresh();
        assertNotNull(waitRow(list(activity), R.id.text_view, "Fresh one"));
        // Exactly one "Note 9" after the refresh shows that the reload replaced the rows rather
        // than appending a second copy.
        assertEquals(1, rows(list(activity), R.id.text_view, "Note 9"));
    }

    @Test
    public void writeAReplyFromTheInputRow() throws Exception {
        signIn(main);
        final CommentActivity activity = comments("402");
        waitRow(list(activity), R.id.text_view, "The sound is amazing").findViewById(R.id.reply_text_view).performClick();
        // Gives the reply tap time to fill the input with the author's name and ", ".
        later(300);
        final EditText input = (EditText) activity.findViewById(R.id.edit_text);
        assertEquals("Anna, ", input.getText().toString());
        send(activity, input.getText() + "agreed");
        View mine = waitRow(list(activity), R.id.text_view, "Anna, agreed");
        assertEquals(AuthHelper.getSelfName(activity), text(mine, R.id.user_name_text));
        // The input is cleared once the comment has been posted.
        assertEquals("", input.getText().toString());
        // The post row at the top of the comment list now counts two comments.
        assertEquals("2", text(row(list(activity), R.id.title_text_view, "Tournament results"), R.id.comments_text));
        // The server lists comments oldest first, so the new one follows the single seeded comment
        // at index 1.
        assertEquals("Anna, agreed", serverComments("402").getJSONObject(1).getString("text"));
    }

    @Test
    public void likeCopyAndShareAComment() throws Exception {
        signIn(main);
        // Provides a target app for the share intent.
        installTextShareApp();
        CommentActivity activity = comments("401");
        View row = waitRow(list(activity), R.id.text_view, "When is the next?");
        assertEquals("5", text(row, R.id.like_text_view));
        row.findViewById(R.id.like_text_view).performClick();
        // The row is looked up again on each poll because the list may rebind it after the like.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "6".equals(text(row(list(activity), R.id.text_view, "When is the next?"), R.id.like_text_view));
            }
        });
        assertEquals(6, serverComments("401").getJSONObject(0).getJSONObject("likes").getInt("count"));

        pick(activity, "When is the next?", 0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("When is the next?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.comment_text_copied), ShadowToast.getTextOfLatestToast());

        later(600);
        pick(activity, "When is the next?", 1);
        settle();
        String text = sharedText(shadowOf(activity).getNextStartedActivity());
        // The shared text carries the comment and post ids as query parameters.
        assertTrue(text, text.contains("comment_id=9012"));
        assertTrue(text, text.contains("post_id=401"));
    }

    /** Taps a comment and picks an item of the popup it shows: 0 copy, 1 share. */
    private static void pick(CommentActivity activity, String comment, int item) {
        View row = row(list(activity), R.id.text_view, comment);
        // A tap inside the row opens its popup of actions.
        tap(row, 20, 20);
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        RecyclerView items = (RecyclerView) popup.getContentView();
        // The popup's list is measured and laid out at 600 by 600 by hand so its holders exist for
        // findViewHolderForAdapterPosition.
        items.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 600, 600);
        items.findViewHolderForAdapterPosition(item).itemView.performClick();
    }

    @Test
    public void deleteOwnComment() throws Exception {
        signIn(main);
        CommentActivity activity = comments("402");
        send(activity, "Typo, sorry");
        View mine = waitRow(list(activity), R.id.text_view, "Typo, sorry");
        // Someone else's comment does not slide open
        View other = row(list(activity), R.id.text_view, "The sound is amazing");
        // A leftward swipe from x 600 to x 100; on another user's comment it must leave the delete
        // button unclickable.
        drag(other, 600, 30, 100, 30);
        later(300);
        assertFalse(other.findViewById(R.id.delete_button).isClickable());

        // Looked up again, since the first swipe may have caused a rebind.
        mine = row(list(activity), R.id.text_view, "Typo, sorry");
        drag(mine, 600, 30, 100, 30);
        later(300);
        mine.findViewById(R.id.delete_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list(activity), R.id.text_view, "Typo, sorry") == null;
            }
        });
        // The server is back to the single seeded comment, and the post row counts 1.
        assertEquals(1, serverComments("402").length());
        assertEquals("1", text(row(list(activity), R.id.title_text_view, "Tournament results"), R.id.comments_text));
    }

    @Test
    public void withoutAvatarsSomeoneElsesCommentIsNotTakenAsOwn() throws Exception {
        // The signed-in user (Anna) and Boris have no avatar
        JSONObject seed = seed();
        // The first two seeded users lose their avatars, so avatar alone cannot tell whose comment
        // a row is.
        seed.getJSONArray("users").getJSONObject(0).put("avatar", "");
        seed.getJSONArray("users").getJSONObject(1).put("avatar", "");
        serve(seed);
        // Stores user id 1001 in the preferences file named after the VK SDK before sign-in.
        main.getSharedPreferences("com.vk.sdk.DeviceAccount", Context.MODE_PRIVATE).edit().putString("user_id", "1001").commit();
        signIn(main);
        assertEquals("", AuthHelper.getSelfAvatar(main));
        CommentActivity activity = comments("401");
        View other = waitRow(list(activity), R.id.text_view, "Not my style, sorry");
        drag(other, 600, 30, 100, 30);
        later(300);
        // Even with matching empty avatars, the other user's comment does not open for delete.
        assertFalse(other.findViewById(R.id.delete_button).isClickable());
    }

    @Test
    public void anEmptyCommentIsNotSentAndABlankOneIsRefused() throws Exception {
        signIn(main);
        CommentActivity activity = comments("402");
        waitRow(list(activity), R.id.text_view, "The sound is amazing");
        send(activity, "");
        settle();
        // An empty text never starts a send: the button stays visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.send_button).getVisibility());
        later(600);
        send(activity, "   ");
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.send_button).getVisibility());
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.send_progress_bar).getVisibility());
        // A blank text is refused: no progress shows, the input keeps its spaces, and neither the
        // server nor the counter changes.
        assertEquals("   ", ((EditText) activity.findViewById(R.id.edit_text)).getText().toString());
        assertEquals(1, serverComments("402").length());
        assertEquals("1", text(row(list(activity), R.id.title_text_view, "Tournament results"), R.id.comments_text));
    }

    @Test
    public void aDeleteTheServerRefusesKeepsTheComment() throws Exception {
        signIn(main);
        final CommentActivity activity = comments("402");
        send(activity, "Posted twice");
        waitRow(list(activity), R.id.text_view, "Posted twice");
        // The same user has already removed it on another device
        String cid = serverComments("402").getJSONObject(1).getString("cid");
        // The comment is removed straight through the server with the user's own token, so the
        // delete from the app fails afterwards.
        assertTrue(call(AuthHelper.getToken(activity), "wall.deleteComment", "post_id", "402", "comment_id", cid).has("response"));
        View mine = row(list(activity), R.id.text_view, "Posted twice");
        drag(mine, 600, 30, 100, 30);
        later(300);
        mine.findViewById(R.id.delete_button).performClick();
        settle();
        // After the failed delete the row stays, the counter stays 2 and the progress bar is
        // hidden again.
        assertNotNull(row(list(activity), R.id.text_view, "Posted twice"));
        assertEquals("2", text(row(list(activity), R.id.title_text_view, "Tournament results"), R.id.comments_text));
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
    }
}
