/*
 * Offers to follow one blogger taken from a PostModel, then always moves on to that post's
 * comments. The static show opens this screen only for blogger ids in a fixed set and reports
 * whether it did. onCreate fills the title and a per-blogger image from the post, whether new or
 * restored. OK runs a login check and then a favorite.add request, while cancel simply closes.
 * Every close passes through finish, which opens CommentActivity for the same post.
 */
package com.media.abrikos.welcome_page;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.media.abrikos.AppActivity;
import com.media.abrikos.MainApplication;
import com.media.abrikos.R;
import com.media.abrikos.comment.CommentActivity;
import com.media.abrikos.login.LoginActivity;
import com.media.abrikos.post.PostModel;
import com.media.abrikos.utils.ApiAsyncTask;
import com.calvotor.common_lib.listener.OnSingleClickListener;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

public class WelcomeBloggerActivity extends AppActivity {

    /**
     * Returns false without starting anything when the post's blogger is not in the set, so the
     * caller can take another path.
     */
    public static boolean show(AppActivity activity, PostModel postModel) {
        boolean result = true;
        HashSet<String> bloggers = new HashSet<String>();
        bloggers.add("55");
        // Only the id "55" is in the set, so a post from blogger "55" opens this screen and any
        // other id returns false.
        if (bloggers.contains(postModel.getBloggerId())) {
            Intent intent = new Intent(activity, WelcomeBloggerActivity.class);
            intent.putExtra("postModel", postModel);
            activity.startActivityForResult(intent, 1);
        } else {
            result = false;
        }
        return result;
    }

    private PostModel mPostModel;
    private View mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_blogger);

        // On recreation the post comes from the saved state written in onSaveInstanceState rather
        // than from the intent.
        if (savedInstanceState == null) {
            mPostModel = getIntent().getParcelableExtra("postModel");
        } else {
            mPostModel = savedInstanceState.getParcelable("postModel");
        }

        String title = String.format(getText(R.string.welcome_page_subscribe2).toString(),
                mPostModel.getBloggerName());
        ((TextView) findViewById(R.id.title_text_view)).setText(title);

        // The drawable is looked up by name, for example welcome_blogger_55. When none exists
        // getIdentifier returns 0 and the layout's own image stays.
        int resId = getResources().getIdentifier("welcome_blogger_" + mPostModel.getBloggerId(), "drawable", getPackageName());
        if (resId > 0) {
            ((ImageView) findViewById(R.id.image_view)).setImageResource(resId);
        }

        mProgressBar = findViewById(R.id.progress_bar);

        findViewById(R.id.button_ok).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                subscribe();
            }
        });

        findViewById(R.id.button_cancel).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("postModel", mPostModel);
    }

    private void subscribe() {
        // A failed or refused login just closes the screen, and through finish still opens the
        // comments.
        LoginActivity.check(this, new LoginActivity.OnAuthListener() {
            @Override
            public void onSuccess() {
                mProgressBar.setVisibility(View.VISIBLE);
                subscribeInt();
            }

            @Override
            public void onError() {
                finish();
            }
        });
    }

    private void subscribeInt() {
        // The answer's ok flag is not checked: the follow event is logged and the screen closes
        // whether or not the request succeeded.
        new ApiAsyncTask(this, true, "favorite.add", new ApiAsyncTask.ApiAnswerListener() {
            @Override
            public void onAnswer(boolean ok, String error, JSONObject answer) {
                MainApplication.analyticsUserEvent("welcome_blogger_activity_follow", mPostModel.getBloggerName());
                finish();
            }
        }) {
            @Override
            protected void fillParams(HashMap<String, String> params) {
                // The blogger id is the only parameter sent with favorite.add.
                params.put("blogger_id", mPostModel.getBloggerId());
            }
        };
    }

    /**
     * Because every exit goes through here, cancel, login error and a finished subscribe all open
     * the comments for the same post after this screen closes.
     */
    @Override
    public void finish() {
        super.finish();
        CommentActivity.show(this, mPostModel);
    }

}
