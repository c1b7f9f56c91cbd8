/*
 * Static helpers that call the remote wall API for a post's comments through ApiAsyncTask, keep
 * the local comments table in step with the answers, and broadcast changes to a shared list of
 * change listeners. The fetch methods parse the response array into CommentModel objects in
 * onAnswerAsync, clear a post's cached comments when its first page parses, and store the rest.
 * They then notify listeners from onAnswer, using state kept in the anonymous listener's fields.
 * Adding or deleting a comment also adjusts the post's comment counter and saves the post through
 * PostUtils, and adding goes through a login check first.
 */
package com.media.abrikos.comment;

import android.app.Activity;
import android.content.Context;

import com.media.abrikos.login.LoginActivity;
import com.media.abrikos.post.PostModel;
import com.media.abrikos.post.PostUtils;
import com.media.abrikos.utils.ApiAsyncTask;
import com.media.abrikos.utils.RateUtils;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentUtils {

    /**
     * Registry shared across the process, notified after fetches, deletions and updates; a
     * listener stays referenced until removeCommentListener is called with it.
     */
    private static final ArrayList<OnCommentChangeListener> mCommentListeners = new ArrayList<>();

    public static void addCommentListener(OnCommentChangeListener listener) {
        mCommentListeners.add(listener);
    }

    public static void removeCommentListener(OnCommentChangeListener listener) {
        mCommentListeners.remove(listener);
    }

    /**
     * Fetches one page of comments starting at offset; an offset of 0 also replaces every cached
     * comment of the post.
     */
    public static void getComments(final Activity context, final PostModel postModel, final int offset) {
        final String postId = postModel.getId();
        new ApiAsyncTask(context, false, "wall.getComments", new ApiAsyncTask.ApiAnswerListenerAsync() {

            // Stays true unless at least one comment parsed, so listeners get isEnd true for an
            // empty page, a failed request or an answer that cannot be read.
            boolean mIsEnd = true;

            @Override
            public void onAnswerAsync(boolean isOk, String error, JSONObject answer) {
                if (isOk) {
                    final ArrayList<CommentModel> mModels = new ArrayList<>();
                    boolean isParsed = false;
                    try {
                        JSONArray root = answer.getJSONArray("response");
                        isParsed = true;
                        // Each element is parsed on its own, so one bad comment is logged and
                        // skipped without dropping the rest of the page.
                        for (int i = 0; i < root.length(); i++) {
                            try {
                                Object o = root.get(i);
                                if (o instanceof JSONObject) {
                                    JSONObject commentJson = (JSONObject) o;
                                    // The group id is passed empty, so stored ids take the form
                                    // "_postId_cid".
                                    CommentModel model = new CommentModel("", postId, commentJson);
                                    mModels.add(model);

                                }
                            } catch (Exception e) {
                                Utils.printStackTrace(e);
                            }
                        }

                    } catch (Exception e) {
                        Utils.printStackTrace(e);
                    }
                    // The cache is cleared only when the response array itself was read, so a
                    // failed or malformed answer leaves existing comments in place.
                    if (isParsed && offset == 0) {
                        Model.deleteModelsByQuery(context, CommentModel.class, "postId=?", new String[]{postId});
                    }
                    if (mModels.size() > 0) {
                        Model.updateOrInsertModelsInDb(mModels, context);
                        mIsEnd = mModels.size() == 0;
                    }
                }
            }

            @Override
            public void onAnswer(boolean isOk, String error, JSONObject answer) {
                for (OnCommentChangeListener listener : mCommentListeners)
                    listener.commentsChange(mIsEnd);
            }
        }) {
            @Override
            protected void fillParams(HashMap<String, String> params) {
                params.put("post_id", postId);
                // The offset parameter is sent only for later pages.
                if (offset > 0)
                    params.put("offset", Integer.toString(offset));
            }
        };
    }

    /**
     * Keeps requesting pages until a page contains commentId or parses no comments. It then calls
     * listener.onEnd and notifies the change listeners once.
     */
    public static void getCommentsWhileNotFoundComment(final Activity context, final PostModel postModel, final int offset,
                                                final String commentId, final OnEndLoadCommentsListener listener) {
        final String postId = postModel.getId();
        new ApiAsyncTask(context, false, "wall.getComments", new ApiAsyncTask.ApiAnswerListenerAsync() {

            boolean mIsEnd = true;
            boolean mIsFound = false;
            // Number of comments parsed from this page, used to advance the offset of the next
            // request.
            int mCount = 0;

            @Override
            public void onAnswerAsync(boolean isOk, String error, JSONObject answer) {
                if (isOk) {
                    boolean isParsed = false;
                    final ArrayList<CommentModel> mModels = new ArrayList<>();
                    try {
                        JSONArray root = answer.getJSONArray("response");
                        isParsed = true;
                        for (int i = 0; i < root.length(); i++) {
                            try {
                                Object o = root.get(i);
                                if (o instanceof JSONObject) {
                                    JSONObject commentJson = (JSONObject) o;
                                    CommentModel model = new CommentModel("", postId, commentJson);
                                    mModels.add(model);
                                    mIsFound = mIsFound || Utils.isStringsEquals(commentId, model.getCid());
                                }
                            } catch (Exception e) {
                                Utils.printStackTrace(e);
                            }
                        }

                    } catch (Exception e) {
                        Utils.printStackTrace(e);
                    }
                    if (isParsed && offset == 0) {
                        Model.deleteModelsByQuery(context, CommentModel.class, "postId=?", new String[]{postId});
                    }
                    // Counted even when zero, so onAnswer can tell that paging ran out.
                    mCount = mModels.size();
                    if (mModels.size() > 0) {
                        Model.updateOrInsertModelsInDb(mModels, context);
                        mIsEnd = mModels.size() == 0;
                    }
                }
            }

            @Override
            public void onAnswer(boolean isOk, String error, JSONObject answer) {
                // Continues from the next offset: starting at 0 with 20 parsed and no match, the
                // next request uses offset 20, and because that is not 0 it does not clear the
                // cache again.
                if (!mIsFound && !mIsEnd && mCount != 0) {
                    CommentUtils.getCommentsWhileNotFoundComment(context, postModel, offset + mCount, commentId, listener);
                } else {
                    listener.onEnd();
                    // The loop variable shadows the listener parameter, so inside the loop it
                    // means each change listener, not the end listener.
                    for (OnCommentChangeListener listener : mCommentListeners)
                        listener.commentsChange(mIsEnd);
                }
            }
        }) {
            @Override
            protected void fillParams(HashMap<String, String> params) {
                params.put("post_id", postId);
                if (offset > 0)
                    params.put("offset", Integer.toString(offset));
            }
        };
    }

    /**
     * commentsCount becomes the offset of the refresh after posting, so only comments from that
     * position on are requested again.
     */
    public static void addComment(final Activity context, final PostModel postModel, final String text, final int commentsCount, final OnAddCommentListener listener) {
        LoginActivity.check(context, new LoginActivity.OnAuthListener() {
            @Override
            public void onSuccess() {
                addCommentInt(context, postModel, text, commentsCount, listener);
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    private static void addCommentInt(final Activity context, final PostModel postModel, final String text, final int offset, final OnAddCommentListener listener) {
        RateUtils.doAction(context);
        final String postId = postModel.getId();
        new ApiAsyncTask(context, true, "wall.addComment", new ApiAsyncTask.ApiAnswerListenerAsync() {

            boolean mIsOk = false;

            @Override
            public void onAnswerAsync(boolean isOk, String error, JSONObject answer) {
                try {
                    //{"status":"ok"}
                    mIsOk = Utils.isStringsEquals(answer.getString("status"), "ok");
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }
            }

            @Override
            public void onAnswer(boolean isOk, String error, JSONObject answer) {
                try {
                    JSONObject response = answer.getJSONObject("response");
                    // On a true result the caller is told first; then comments are re-fetched from
                    // the offset, and the post's counter goes up by one and is saved. A false
                    // result calls neither listener method, and a JSON error calls onError.
                    if (response.getBoolean("result")) {
                        listener.onSuccess();
                        CommentUtils.getComments(context, postModel, offset);
                        postModel.setComments(postModel.getComments() + 1);
                        PostUtils.updatePostModel(context, postModel);
                    }
                } catch (Exception e) {
                    listener.onError();
                }
            }
        }) {
            @Override
            protected void fillParams(HashMap<String, String> params) {
                // Only the post id and text are sent; the comment id comes from the re-fetch.
                params.put("post_id", postId);
                params.put("text", text);
            }
        };
    }

    /**
     * Removes a comment on the server by its cid and, on success, from the local table.
     */
    public static void deleteComment(final Activity context, final PostModel postModel, final CommentModel commentModel, final OnAddCommentListener listener) {
        Utils.log("DELETE COMMENT, comment_id [" + commentModel.getCid() + "]");
        final String postId = postModel.getId();
        new ApiAsyncTask(context, true, "wall.deleteComment", new ApiAsyncTask.ApiAnswerListener() {
            @Override
            public void onAnswer(boolean isOk, String error, JSONObject answer) {
                try {
                    JSONObject response = answer.getJSONObject("response");
                    if (response.getBoolean("result")) {
                        listener.onSuccess();
                        // The local row goes first and listeners are told with isEnd false, then
                        // the post counter drops by one and is saved.
                        Model.deleteModel(context, commentModel);
                        for (OnCommentChangeListener listener : mCommentListeners)
                            listener.commentsChange(false);
                        postModel.setComments(postModel.getComments() - 1);
                        PostUtils.updatePostModel(context, postModel);
                    } else {
                        listener.onError();
                    }
                } catch (Exception e) {
                    listener.onError();
                }
            }
        }) {
            @Override
            protected void fillParams(HashMap<String, String> params) {
                params.put("post_id", postId);
                params.put("comment_id", commentModel.getCid());
            }
        };
    }

    /**
     * Upserts one comment and tells every listener with isEnd false.
     */
    public static void updateCommentModel(Context context, CommentModel model) {
        Model.updateOrInsertModelInDb(model, context);
        for (OnCommentChangeListener listener : mCommentListeners)
            listener.commentsChange(false);
    }

    public interface OnEndLoadCommentsListener {

        void onEnd();

    }

    public interface OnCommentChangeListener {

        /**
         * isEnd is true when the latest fetch parsed no comments; deletions and updates pass
         * false.
         */
        void commentsChange(boolean isEnd);

        void error();

    }

    public interface OnAddCommentListener {

        void onSuccess();

        void onError();

    }

}
