package com.media.abrikos;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.appsee.Appsee;
import com.facebook.CallbackManager;
import com.media.abrikos.animation.ToolbarAnimation;
import com.media.abrikos.post.PostModel;
import com.media.abrikos.utils.ApiAsyncTask;
import com.media.abrikos.utils.ShareUtils;
import com.media.abrikos.view.InetError;

/**
 * Base of the app's screens. It slides the R.id.action_bar toolbar in and out, and passes footer
 * taps back to the screen that opened this one (request code 7654) as result code 10000 + tab
 * index, until they reach MainActivity.
 */
public class AppActivity extends AppCompatActivity {
    private ToolbarAnimation mToolbarAnimation;
    private float mToolbarAnimationStart;
    private CallbackManager mCallbackManagerFB;

    @Override
    protected void onResume() {
        super.onResume();
        AppSessionTracker.setState(this, true);
        Appsee.startScreen(getClass().getName());
        MainApplication.analyticsScreenEvent(getClass().getName());
        ApiAsyncTask.addOnApiResultListener(mOnApiResultListener);
    }

    @Override
    protected void onPause() {
        ApiAsyncTask.removeOnApiResultListener(mOnApiResultListener);
        AppSessionTracker.setState(this, false);
        super.onPause();
    }

    /**
     * The screen's offline banner (R.id.inet_error, if it has one) shows when a request fails to
     * get through after one that did, and hides on the next one that does.
     */
    private ApiAsyncTask.OnApiResultListener mOnApiResultListener = new ApiAsyncTask.OnApiResultListener() {
        private boolean mIsOffline;

        @Override
        public void onApiResult(boolean isSuccess) {
            View view = findViewById(R.id.inet_error);
            if (view instanceof InetError) {
                if (isSuccess) {
                    ((InetError) view).hide();
                } else if (!mIsOffline) {
                    ((InetError) view).show();
                }
                mIsOffline = !isSuccess;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCallbackManagerFB != null) {
            mCallbackManagerFB.onActivityResult(requestCode, resultCode, data);
        }
        // A footer tap on a screen opened from here
        if (requestCode == 7654 && resultCode >= 10000 && resultCode < 10000 + 4) {
            footerClick(resultCode - 10000);
        }
    }

    /**
     * MainActivity overrides this to switch tabs. Any other screen closes and hands the index on.
     */
    public void footerClick(int index) {
        setResult(index + 10000);
        finish();
    }

    public void share(PostModel postModel) {
        ShareUtils.share(this, postModel);
    }

    public CallbackManager getCallbackManagerFB() {
        if (mCallbackManagerFB == null) {
            mCallbackManagerFB = CallbackManager.Factory.create();
        }
        return mCallbackManagerFB;
    }

    /**
     * A screen without a toolbar counts as showing it.
     */
    public boolean isToolbarVisible() {
        return getToolbarAnimation().isVisible();
    }

    public void showToolbar() {
        setToolbarVisible(true);
    }

    public void hideToolbar() {
        setToolbarVisible(false);
    }

    private void setToolbarVisible(boolean value) {
        ToolbarAnimation toolbarAnimation = getToolbarAnimation();
        mToolbarAnimationStart = toolbarAnimation.getAnimation();
        // Runs before the first frame, which the animator sets at once on start.
        onAnimationStart();
        toolbarAnimation.setVisible(value);
    }

    /**
     * Created on first use, so it must not be called before setContentView.
     */
    private ToolbarAnimation getToolbarAnimation() {
        if (mToolbarAnimation == null) {
            mToolbarAnimation = new ToolbarAnimation((Toolbar) findViewById(R.id.action_bar));
            mToolbarAnimation.setOnAnimateListener(new ToolbarAnimation.OnAnimateListener() {
                @Override
                public void onAnimate(float value) {
                    // The header gets the progress from where the toolbar started (0) to its
                    // target (1), whichever way it moves.
                    float end = mToolbarAnimation.isVisible() ? 1f : 0f;
                    if (end == mToolbarAnimationStart) {
                        onHeaderAnimation(1f);
                    } else {
                        onHeaderAnimation((value - mToolbarAnimationStart) / (end - mToolbarAnimationStart));
                    }
                }
            });
        }
        return mToolbarAnimation;
    }

    protected void onAnimationStart() {
    }

    protected void onHeaderAnimation(float value) {
    }
}
