/*
 * Shows a post together with its comments in one RecyclerView and lets the user add, reply to and
 * delete comments. The static show methods choose the screen: video posts go to YoutubeActivity,
 * and all other posts open this activity with the post and an optional comment id to scroll to.
 * Comments go through two steps. CommentUtils fetches them from the server, and the registered
 * comment listener then calls getData, which reads them from the local database sorted by date.
 * extractAttachments adds the post's attachments and passes everything to CommentAdapter. The post
 * and comment listeners are registered in onCreate and removed in onDestroy. A broadcast receiver
 * is active only between onResume and onPause.
 */
package com.media.abrikos.comment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.media.abrikos.AppActivity;
import com.media.abrikos.AppAdapter;
import com.media.abrikos.MainApplication;
import com.media.abrikos.R;
import com.media.abrikos.ScrollableActivity;
import com.media.abrikos.attach.AttachModel;
import com.media.abrikos.post.PostModel;
import com.media.abrikos.post.PostType;
import com.media.abrikos.post.PostUtils;
import com.media.abrikos.utils.ApiAsyncTask;
import com.media.abrikos.utils.LoggerUtils;
import com.media.abrikos.youtube.YoutubeActivity;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.runnable.DeferredRunnable;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for show list of comments on post.
 *
 * @see ScrollableActivity
 */
@SuppressWarnings("unused")
public class CommentActivity extends ScrollableActivity{

    private PostModel mPostModel;
    private EditText mEditText;
    private View mSendButton;
    private ProgressBar mSendProgressBar;
    private CommentAdapter mCommentAdapter;
    private String mScrollToCommentId;
    /**
     * Page index of the post's image pager to restore. onSaveInstanceState saves it under
     * "image_index", and it is 0 when the activity starts from an intent.
     */
    private int mInitialImageIndex = 0;
    /**
     * Listener for get comments.
     *
     * @see CommentUtils.OnCommentChangeListener
     */
    private CommentUtils.OnCommentChangeListener mGetCommentListener = new CommentUtils.OnCommentChangeListener() {
        // Called when CommentUtils reports new comments. Instead of using a result passed in, it
        // reloads the whole list from the database with isStart false, so no further page is
        // requested automatically.
        @Override
        public void commentsChange(boolean isEnd) {
            stopRefreshing();
            getData(false);
        }

        @Override
        public void error() {
            stopRefreshing();
        }
    };

    /**
     * Listener for changing post.
     *
     * @see PostUtils.OnPostChangeListener
     */
    private PostUtils.OnPostChangeListener mOnPostChange = new PostUtils.OnPostChangeListener() {

        @Override
        public void postsChange() {
            // Re-reads this post from the database by id; nothing happens if it is no longer
            // stored.
            PostModel postModel = Model.getModelById(CommentActivity.this, PostModel.class, mPostModel.getId());
            if(postModel != null){
                postChange(postModel);
            }
        }

        @Override
        public void postChange(PostModel postModel) {
            // Only updates for the post shown here are applied. The adapter is rebuilt with the
            // comments it already holds, and the comments are not queried again.
            if (Utils.isStringsEquals(mPostModel.getId(), postModel.getId())) {
                mPostModel = postModel;
                extractAttachments(mCommentAdapter.getModels(), false);
            }
        }

        @Override
        public void needReload() {
            onRefresh();
        }

        @Override
        public void error() {

        }

    };

    /**
     * Activity show function.
     *
     * @param activity - activity, not null.
     * @param postId   - post id, not null.
     * @param isVideo  - video post flag.
     */
    public static void show(final Activity activity, final String postId, final boolean isVideo) {
        // Fetches the post by id from "video.get" or "news.get". The first entry in the response
        // that parses as a PostModel is tagged LOCAL_VIDEO or LOCAL_NEWS and opened; entries that
        // fail to parse are skipped. If none parses, or the answer cannot be read, the exception
        // is logged and nothing opens.
        new ApiAsyncTask(activity, false, isVideo ? "video.get" : "news.get", new ApiAsyncTask.ApiAnswerListener() {
            @Override
            public void onAnswer(boolean isOk, String error, JSONObject answer) {
                try {
                    Utils.log("CommentActivity.show: " + answer.toString());
                    LoggerUtils.log(activity, "comment_activity_show", answer.toString());
                    JSONArray jsonPosts = answer.getJSONArray("response");
                    for (int i = 0; i < jsonPosts.length(); i++) {
                        PostModel postModel = null;
                        try { // trying get post model.
                            postModel = new PostModel(activity, jsonPosts.getJSONObject(i));
                        } catch (Exception exception){
                            // skip unparsable post.
                        }
                        // if model found.
                        if(postModel != null) {
                            ArrayList<PostModel> models = new ArrayList<>(1);
                            models.add(postModel);
                            PostModel.setModelsType(activity, models, isVideo ? PostType.LOCAL_VIDEO : PostType.LOCAL_NEWS);
                            // and start activity.
                            CommentActivity.show(activity, postModel, false, "");
                            return;
                        }
                    }
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }
            }
        }) {
            @Override
            protected void fillParams(HashMap<String, String> params) {
                params.put("id", postId);
            }
        };
    }

    /**
     * Activity show function.
     *
     * @param activity       - activity, not null.
     * @param postModel      - post model, not null.
     * @param scrollToAnswer - comment id on which need scroll.
     */
    public static void show(final AppActivity activity, final PostModel postModel, final String scrollToAnswer) {
        if (Utils.isStringEmpty(scrollToAnswer)) {
            show(activity, postModel, false, "");
        } else {
            // Loads comment pages from offset 0 until the target comment is found. The screen
            // opens only when loading ends, so the comment is already stored when the adapter
            // looks for it.
            CommentUtils.getCommentsWhileNotFoundComment(activity, postModel, 0, scrollToAnswer, new CommentUtils.OnEndLoadCommentsListener() {
                @Override
                public void onEnd() {
                    show(activity, postModel, false, scrollToAnswer);
                }
            });
        }
    }

    /**
     * Activity show function.
     *
     * @param activity  - activity, not null.
     * @param postModel - post model, not null.
     */
    public static void show(Activity activity, PostModel postModel) {
        // Opens with isPostNeedUpdate true, so onCreate fetches the post again to update its
        // comment count.
        show(activity, postModel, true, "");
    }

    /**
     * Activity show core function.
     *
     * @param activity         - activity, not null.
     * @param postModel        - post model, not null.
     * @param isPostNeedUpdate - new data flag.
     * @param scrollToAnswer   - scroll to answer id.
     */
    private static void show(Activity activity, PostModel postModel, boolean isPostNeedUpdate, String scrollToAnswer) {
        // start activity for video news.
        if (postModel != null && postModel.isVideo()) {
            // Video posts never reach CommentActivity; the post is passed to YoutubeActivity
            // twice, together with the scroll target.
            YoutubeActivity.show(activity, postModel, postModel, false, scrollToAnswer);
            // start comments activity for other news.
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("post", postModel);
            bundle.putString("scrollToCommentId", scrollToAnswer);

            Intent intent = new Intent(activity, CommentActivity.class);
            intent.putExtras(bundle);
            intent.putExtra("isPostNeedUpdate", isPostNeedUpdate);
            activity.startActivityForResult(intent, 7654);
        }
        // The analytics event is sent for both branches, video and non-video.
        MainApplication.analyticsUserEvent("actionComment", "");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRecyclerView(R.layout.activity_comment, 0);
        // The saved state and the intent extras use the same keys, "post" and "scrollToCommentId",
        // so one code path reads whichever is present. Only the saved state carries "image_index".
        Bundle saveData = savedInstanceState;
        // get data from intent.
        if (saveData == null) {
            Intent intent = getIntent();
            if (intent != null) {
                saveData = intent.getExtras();
            }
        }
        mInitialImageIndex = 0;
        if (saveData != null) {
            mPostModel = saveData.getParcelable("post");
            mInitialImageIndex = saveData.getInt("image_index", 0);
            mScrollToCommentId = saveData.getString("scrollToCommentId");
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if(mPostModel != null) {
                actionBar.setTitle(mPostModel.getTitle());
            }
        }
        mEditText = (EditText) findViewById(R.id.edit_text);
        mSendButton = findViewById(R.id.send_button);
        mSendProgressBar = (ProgressBar)findViewById(R.id.send_progress_bar);

        if(mPostModel != null) {
            // When the post cannot take comments, the input block and its shadow are hidden, so
            // sending is not possible.
            if (!mPostModel.isCanComment()) {
                findViewById(R.id.message_block).setVisibility(View.GONE);
                findViewById(R.id.message_shadow).setVisibility(View.GONE);
            }
        }

        // These registrations are paired with the removals in onDestroy; without them the
        // listeners would keep calling into this activity after it is gone.
        PostUtils.addPostListener(mOnPostChange);
        CommentUtils.addCommentListener(mGetCommentListener);
        mCommentAdapter = new CommentAdapter();
        mRecyclerView.setAdapter(mCommentAdapter);
        // When the adapter shows its loading row, the next page is requested starting at the
        // number of comments already shown.
        mCommentAdapter.setOnProgressShowListener(new AppAdapter.OnProgressShowListener() {
            @Override
            public void onShow() {
                getComments(false);
            }
        });
        getData(true);

        // click listener for send message.
        mSendButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (!Utils.isStringEmpty(mEditText.getText().toString())) {
                    mSendProgressBar.setVisibility(View.VISIBLE);
                    mSendButton.setVisibility(View.INVISIBLE);
                    // The adapter is reset and moved to the end before sending, so the new comment
                    // appears where the list is positioned. The current comment count is passed to
                    // addComment as the offset.
                    mCommentAdapter.resetLastProgressPosition();
                    mCommentAdapter.moveToEnd();
                    CommentUtils.addComment(CommentActivity.this, mPostModel, mEditText.getText().toString(), mCommentAdapter.getCommentsCount(), new CommentUtils.OnAddCommentListener() {
                        @Override
                        public void onSuccess() {
                            stopRefreshing();
                            mSendProgressBar.setVisibility(View.GONE);
                            mSendButton.setVisibility(View.VISIBLE);
                            mEditText.setText("");
                            Utils.hideKeyboard(CommentActivity.this, mEditText);
                            MainApplication.analyticsUserEvent("commentAdd", "");
                        }

                        @Override
                        public void onError() {
                            stopRefreshing();
                            mSendProgressBar.setVisibility(View.GONE);
                            mSendButton.setVisibility(View.VISIBLE);
                        }
                    });
                    stopRefreshing();
                }
            }
        });

        // refresh post data from server if requested.
        if(getIntent() != null && getIntent().getBooleanExtra("isPostNeedUpdate", false)){
            new ApiAsyncTask(this, false, mPostModel.isVideo() ? "video.get" : "news.get", new ApiAsyncTask.ApiAnswerListener() {
                @Override
                public void onAnswer(boolean isOk, String error, JSONObject answer) {
                    try {
                        JSONArray jsonPosts = answer.getJSONArray("response");
                        for (int i = 0; i < jsonPosts.length(); i++) {
                            try { // trying get post model.
                                PostModel postModel = new PostModel(CommentActivity.this, jsonPosts.getJSONObject(i));
                                // updating post if comments count has been changed.
                                if (mPostModel.getComments() != postModel.getComments()) {
                                    mPostModel.setComments(postModel.getComments());
                                    PostUtils.updatePostModel(CommentActivity.this, mPostModel);
                                }
                                return;
                            } catch (Exception exception) {
                                // try next post.
                            }
                        }
                    } catch (Exception e) {
                        Utils.printStackTrace(e);
                    }
                }
            }) {
                @Override
                protected void fillParams(HashMap<String, String> params) {
                    params.put("id", mPostModel.getId());
                }
            };
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // enable focus for input text.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mEditText.setClickable(true);
                mEditText.setFocusableInTouchMode(true);
                mEditText.setFocusable(true);
            }

        },200);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        // The unregister call is paired with the register in onResume, so the receiver only runs
        // while the screen is in the foreground.
        unregisterReceiver(mBroadcastReceiver);
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        // Push messages arrive as an ordered broadcast. Priority 3 lets this receiver run before
        // receivers with lower priority.
        IntentFilter intentFilter = new IntentFilter("com.google.android.c2dm.intent.RECEIVE");
        intentFilter.setPriority(3);
        registerReceiver(mBroadcastReceiver, intentFilter);
        super.onResume();
    }

    /**
     * Receiver for check if message from this post.
     *
     * @see BroadcastReceiver
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                handleGcmData(bundle);
            }
        }

        private void handleGcmData(Bundle data) {
            if (data != null) {
                String id = data.getString("id");
                // A push message about the post on screen is aborted, so receivers with lower
                // priority do not get it; messages about other posts pass through.
                if (Utils.isStringsEquals(id, mPostModel.getId())) {
                    abortBroadcast();
                }
            }
        }
    };

    private void getComments(final boolean loadNew){
        // loadNew true starts again from offset 0. Otherwise the next page starts after the
        // comments already shown; with 20 comments the offset is 20.
        CommentUtils.getComments(this, mPostModel, loadNew ? 0 : mCommentAdapter.getCommentsCount());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("post", mPostModel);
        outState.putString("scrollToCommentId", mScrollToCommentId);
        // Saves the pager position of the first visible PostViewHolderEx only; if none is on
        // screen, no "image_index" is saved and the value falls back to 0.
        for(int i = 0; i < mRecyclerView.getChildCount(); i++){
            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
            if(holder instanceof PostViewHolderEx){
                outState.putInt("image_index", ((PostViewHolderEx)holder).getViewPagerIndex());
                break;
            }

        }
        super.onSaveInstanceState(outState);
    }

    private void getData(final boolean isStart) {
        new AsyncTask<Void, Void, Void>() {
            private ArrayList<CommentModel> mModels = null;

            @Override
            protected Void doInBackground(Void... params) {
                // Sorting by date in ascending order puts the oldest comment first, whatever order
                // the query returns.
                mModels = Model.getModelsByQuery(CommentActivity.this, CommentModel.class, "postId=?", new String[]{mPostModel.getId()});
                Collections.sort(mModels, new Comparator<CommentModel>() {
                    @Override
                    public int compare(CommentModel lhs, CommentModel rhs) {
                        return lhs.getDate().compareTo(rhs.getDate());
                    }
                });

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (mModels != null) {
                    // isStart is passed along, so the server is asked for more comments only after
                    // the first load from the database.
                    extractAttachments(mModels, isStart);
                }
                stopRefreshing();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        PostUtils.removePostListener(mOnPostChange);
        CommentUtils.removeCommentListener(mGetCommentListener);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        mCommentAdapter.resetLastProgressPosition();
        getComments(true);
    }


    private void extractAttachments(final ArrayList<CommentModel> commentModels, final boolean isStart) {
        new AsyncTask<Void, Void, Void>() {
            private ArrayList<AttachModel> mAttachModels;

            @Override
            protected Void doInBackground(Void... params) {
                // The post itself is inserted as the first attachment, so the pager's first page
                // is the post and its stored attachments follow.
                mAttachModels = Model.getModelsByQuery(CommentActivity.this, AttachModel.class, "postId=?", new String[]{mPostModel.getId()});
                mAttachModels.add(0, new AttachModel(mPostModel, 0));
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // setData returns a negative index when nothing needs scrolling; otherwise it
                // returns the adapter position of mScrollToCommentId.
                final int scrollIndex = mCommentAdapter.setData(mRecyclerView, mPostModel, mAttachModels, commentModels, mInitialImageIndex, mScrollToCommentId);
                if(isStart){
                    getComments(false);
                }
                if(scrollIndex >= 0) {
                    // The target is cleared, so later reloads from listeners or refreshes do not
                    // jump back to it. The scroll itself runs 300 ms later.
                    mScrollToCommentId = "";
                    new DeferredRunnable(300) {
                        @Override
                        public void run() {
                            Utils.log("scrollToPosition: " + scrollIndex);
                            mRecyclerView.scrollToPosition(scrollIndex);
                        }
                    };
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void deleteComment(CommentModel commentModel) {
        // Both outcomes of the delete call end with stopRefreshing.
        mProgressBar.setVisibility(View.VISIBLE);
        mCommentAdapter.resetLastProgressPosition();
        CommentUtils.deleteComment(this, mPostModel, commentModel,  new CommentUtils.OnAddCommentListener() {
            @Override
            public void onSuccess() {
                stopRefreshing();
                MainApplication.analyticsUserEvent("commentDelete", "");
            }

            @Override
            public void onError() {
                stopRefreshing();
            }
        });
    }

    @Override
    protected boolean canScrollVertically(boolean startToEnd) {
        // Scrolling limits come from the adapter, which knows the layout of the post and comment
        // rows.
        return mCommentAdapter.canScrollVertically(startToEnd);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The debug_add_comments item calls addDebugComment with count 0 and maxCount 11; all
        // other items go to the superclass.
        switch (item.getItemId()) {
            case R.id.debug_add_comments:
                addDebugComment(0, 11);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    final void addDebugComment(final int count, final int maxCount){
    }

    public void onReplyClick(String reply) {
        // A reply prefix is added only to an empty field, so text the user has already typed is
        // never replaced.
        if(Utils.isStringEmpty(mEditText.getText().toString())) {
            // Builds the prefix as the name plus ", "; a reply of "x" gives "x, ", and the cursor
            // is then placed at position 3, after the space.
            final String text = String.format(Locale.getDefault(), "%s, ", reply);
            mEditText.setText(text);
            new DeferredRunnable(200) {
                @Override
                public void run() {
                    Utils.setFocusAndShowKeyboard(CommentActivity.this, mEditText, false);
                    mEditText.setSelection(text.length());
                }
            };
        }
    }
}
