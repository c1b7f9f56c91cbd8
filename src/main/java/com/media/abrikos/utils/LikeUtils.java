/*
 * Sends a like for a post or a comment to the API once the user is signed in. Each public method
 * runs LoginActivity.check first, and only its success callback calls the private worker. The
 * worker marks a user action for the rating prompt and sends the request. It then copies the
 * server's like count and liked flag into the model and passes the model to the post or comment
 * update helper.
 */
package com.media.abrikos.utils;

import android.app.Activity;
import android.content.Context;

import com.media.abrikos.comment.CommentModel;
import com.media.abrikos.comment.CommentUtils;
import com.media.abrikos.login.LoginActivity;
import com.media.abrikos.post.PostModel;
import com.media.abrikos.post.PostUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class LikeUtils {

    public static void like(final Activity activity, final PostModel postModel) {
        LoginActivity.check(activity, new LoginActivity.OnAuthListener() {
            @Override
            public void onSuccess() {
                likeInt(activity, postModel);
            }

            // A failed or cancelled login does nothing, and no like request is sent.
            @Override
            public void onError() {

            }
        });
    }

    private static void likeInt(final Activity activity, final PostModel postModel) {
        // Sets the doAction flag that RateUtils needs before it offers the rating prompt, so
        // tapping like counts toward that prompt even if the request later fails.
        RateUtils.doAction(activity);
        new ApiAsyncTask(activity, true, "like", new ApiAsyncTask.ApiAnswerListener() {
            @Override
            public void onAnswer(boolean isSuccess, String errorCode, JSONObject answer) {
                try {
                    // The server's "response" object holds the new total in "result" and the
                    // user's state in "isLiked". A null answer or a missing key throws into the
                    // empty catch, and the model is left unchanged.
                    JSONObject json = answer.getJSONObject("response");
                    postModel.setLikes(json.getInt("result"));
                    postModel.setIsLiked(json.getBoolean("isLiked"));
                    PostUtils.updatePostModel(activity, postModel);
                } catch (Exception e) {

                }
            }
        }) {
            @Override
            protected void fillParams(HashMap<String, String> params) {
                params.put("post_id", postModel.getId());
            }
        };
    }

    public static void likeComment(final Activity activity, final CommentModel commentModel) {
        LoginActivity.check(activity, new LoginActivity.OnAuthListener() {
            @Override
            public void onSuccess() {
                likeCommentInt(activity, commentModel);
            }

            @Override
            public void onError() {

            }
        });
    }

    private static void likeCommentInt(final Context context, final CommentModel commentModel) {
        RateUtils.doAction(context);
        // Same flow as for posts, but with the "comment.like" method and the comment identified by
        // its cid.
        new ApiAsyncTask(context, true, "comment.like", new ApiAsyncTask.ApiAnswerListener() {
            @Override
            public void onAnswer(boolean isSuccess, String errorCode, JSONObject answer) {
                try {
                    JSONObject json = answer.getJSONObject("response");
                    commentModel.setLikes(json.getInt("result"));
                    commentModel.setIsLiked(json.getBoolean("isLiked"));
                    CommentUtils.updateCommentModel(context, commentModel);
                } catch (Exception e) {

                }
            }
        }) {
            @Override
            protected void fillParams(HashMap<String, String> params) {
                params.put("comment_id", commentModel.getCid());
            }
        };
    }
}
