/*
 * A compose screen for adding one comment to a post, opened with startActivityForResult under
 * request code 3. show packs the post, the current comment count and optional starting text into
 * the intent, and onCreate reads them back, or reads the post and count from the saved state when
 * the activity is recreated. Sending passes the text, post and count to CommentUtils.addComment.
 * On success the activity returns RESULT_OK and closes. Tapping the root layout or closing the
 * keyboard closes it with no result set.
 */
package com.media.abrikos.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.media.abrikos.AppActivity;
import com.media.abrikos.MainApplication;
import com.media.abrikos.R;
import com.media.abrikos.post.PostModel;
import com.media.abrikos.view.AddCommentView;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.runnable.DeferredRunnable;
import com.calvotor.common_lib.utils.Utils;

/**
 * Activity for add comment.
 */
@SuppressWarnings("unused")
public class AddCommentActivity extends AppActivity {
    /**
     * Post the comment is added to; it comes from the intent on first creation and from the saved
     * state afterwards.
     */
    private PostModel mPostModel;
    private AddCommentView mEditText;
    private View mSendButton;
    private View mSendProgressBar;
    /**
     * Comment count handed over by the caller and passed unchanged to CommentUtils.addComment; it
     * defaults to 0 when the extra is missing.
     */
    private int mCommentsCount;



    /**
     * Activity show function.
     *
     * @param activity      - not null.
     * @param postModel     - not null.
     * @param commentsCount - comments count.
     * @param text          - text.
     */
    public static void show(Activity activity, PostModel postModel, int commentsCount, String text) {
        // The extra keys here must match the ones onCreate reads: "postModel", "commentsCount" and
        // "text".
        Intent intent = new Intent(activity, AddCommentActivity.class);
        intent.putExtra("postModel", postModel);
        intent.putExtra("commentsCount", commentsCount);
        intent.putExtra("text", text);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comment);

        mSendButton = findViewById(R.id.send_button);
        mSendButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                send();
            }
        });

        mSendProgressBar = findViewById(R.id.send_progress_bar);
        mEditText = (AddCommentView) findViewById(R.id.edit_text);
        mEditText.setOnCloseKeyboardListener(new AddCommentView.OnCloseKeyboardListener() {
            @Override
            public void close() {
                finish();
            }
        });
        mEditText.setOnOkClickListener(new AddCommentView.OnOkClickListener() {
            @Override
            public void click() {
                send();
            }
        });
        // The root layout works as an outside-tap area: any tap on it closes the screen without
        // sending and without setting a result.
        findViewById(R.id.root_layout).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        // Intent extras are read only on first creation. On recreation the post and count come
        // from onSaveInstanceState, and the starting text is not applied again.
        if(savedInstanceState == null) {
            mPostModel = getIntent().getParcelableExtra("postModel");
            mCommentsCount = getIntent().getIntExtra("commentsCount", 0);
            final String text = getIntent().getStringExtra("text");
            if (!Utils.isStringEmpty(text)) {
                mEditText.setText(text);
                // The cursor is moved 200 ms after the text is set, so it ends up after the
                // prefilled text; for a text of length 5 the selection is set to 5.
                new DeferredRunnable(200) {
                    @Override
                    public void run() {
                        mEditText.setSelection(text.length());
                    }
                };
            }
        }
        else{
            mPostModel = savedInstanceState.getParcelable("postModel");
            mCommentsCount = savedInstanceState.getInt("commentsCount", 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the post and count under the same keys the intent uses, so onCreate reads both
        // sources the same way.
        outState.putParcelable("postModel", mPostModel);
        outState.putInt("commentsCount", mCommentsCount);
    }

    private void send(){
        // Empty text is ignored, so nothing is sent and the controls do not change.
        if(!Utils.isStringEmpty(mEditText.getText().toString())) {
            mSendProgressBar.setVisibility(View.VISIBLE);
            // The send button is hidden while the request runs, so a second send cannot start
            // until one of the callbacks shows it again.
            mSendButton.setVisibility(View.INVISIBLE);
            CommentUtils.addComment(this, mPostModel, mEditText.getText().toString(), mCommentsCount, new CommentUtils.OnAddCommentListener() {
                @Override
                public void onSuccess() {
                    mSendProgressBar.setVisibility(View.GONE);
                    mSendButton.setVisibility(View.VISIBLE);
                    mEditText.setText("");
                    MainApplication.analyticsUserEvent("commentAdd", "");
                    // RESULT_OK tells the launching activity, in its request-code-3 result, that a
                    // comment was added.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError() {
                    // On error only the controls are restored; the typed text stays so the user
                    // can retry.
                    mSendProgressBar.setVisibility(View.GONE);
                    mSendButton.setVisibility(View.VISIBLE);
                }
            });
        }
    }

}
