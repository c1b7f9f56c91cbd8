/*
 * A drawer row that expands into a search field when tapped and collapses on a second tap.
 * Expanding and collapsing run through showEdit, which animates the "AnimationEdit" property;
 * setAnimationEdit scales the edit block horizontally and fades in the ok button as the value
 * moves between 0 and 1. A query goes through the ok button, either by a tap or by the keyboard's
 * search action. A query of at least three characters may open SearchActivity and is passed to the
 * listener, after which the field collapses and is emptied.
 */
package com.media.abrikos.drawer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.media.abrikos.MainApplication;
import com.media.abrikos.R;
import com.media.abrikos.search.SearchActivity;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.listener.SimpleAnimatorListener;
import com.calvotor.common_lib.utils.Utils;

public class SearchDrawerItem extends RelativeLayout {
    /**
     * Set at the start of showEdit, so it holds the requested state even while the animation is
     * still running.
     */
    private boolean mIsShowed = false;
    /**
     * The current animated value, from 0 (collapsed) to 1 (expanded); onAnimationEnd reads it to
     * decide the final visibility.
     */
    private float mAnimationValue = 0;
    private Handler mHandler = new Handler();
    private Activity mActivity;
    private ObjectAnimator mAnimator;
    private View mEditBlock;
    private ImageView mIconImageView;
    private EditText mEditText;
    private OnSearchListener mOnSearchListener;
    private ImageButton mOkButton;

    public interface OnSearchListener {
        public void onSearch(String query);
    }

    public SearchDrawerItem(Context context) {
        super(context);
        init(context, null);
    }

    public SearchDrawerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SearchDrawerItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SearchDrawerItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(final Context context, AttributeSet attrs) {
        final Context baseContext = Utils.getBaseContext(context);
        if (baseContext instanceof Activity) mActivity = (Activity) baseContext;
        View view = LayoutInflater.from(baseContext).inflate(R.layout.view_search_drawer_item, this, true);
        mEditBlock = findViewById(R.id.edit_block);
        mEditText = (EditText) findViewById(R.id.edit_text);
        // The keyboard's search action goes through the ok button, so a tap and the keyboard share
        // the same length check and flow. mOkButton is assigned below, but this callback only runs
        // after init has finished.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mOkButton.performClick();
                    result = true;
                }
                return result;
            }
        });

        mOkButton = (ImageButton) findViewById(R.id.ok_button);
        mOkButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                String query = mEditText.getText().toString();
                // For example, "ab" only shows the warning toast, while "abc" goes on to the
                // search.
                if (query.length() < 3) {
                    Toast.makeText(baseContext, R.string.search_warning_toast, Toast.LENGTH_SHORT).show();
                } else {
                    // SearchActivity opens only while the edit block is visible and the context is
                    // an Activity, but the listener below is called in either case.
                    if (mEditBlock.getVisibility() == View.VISIBLE && baseContext instanceof Activity) {
                        SearchActivity.show((Activity) baseContext, query);
                        MainApplication.analyticsUserEvent("userSearch", "");
                    }
                    if (mOnSearchListener != null) {
                        mOnSearchListener.onSearch(query);
                    }
                    showEdit(false);
                    // The text is cleared 100 ms later, after the collapse has already begun.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mEditText.setText("");
                        }
                    }, 100);
                }
            }
        });
        mIconImageView = (ImageView) view.findViewById(R.id.icon_image_view);
        setBackgroundResource(R.drawable.item_background);
        setClickable(true);
        setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Each tap on the row toggles between expanded and collapsed.
                showEdit( mEditBlock.getVisibility() != View.VISIBLE);
            }
        });
        Utils.hideKeyboard(mActivity, mEditText);
    }

    private void showEdit(boolean isShow) {
        mIsShowed = isShow;
        if (!isShow) Utils.hideKeyboard(mActivity, mEditText);
        // Cancelling fires the old animator's end callback, which sets mAnimator to null. The new
        // animator is assigned after this, so it is not lost.
        if (mAnimator != null) mAnimator.cancel();
        // With a single value, ObjectAnimator reads the start value through getAnimationEdit and
        // writes each frame through setAnimationEdit. A reversal therefore starts from wherever
        // the value currently is.
        mAnimator = ObjectAnimator.ofFloat(this, "AnimationEdit", isShow ? 1f : 0f);
        mAnimator.setDuration(200);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled animation ends here too, so the visibility follows the value it
                // stopped at. For example, 0.6 leaves the block visible.
                boolean isEdit = mAnimationValue > 0.5f;
                mEditBlock.setVisibility(isEdit ? View.VISIBLE : View.GONE);
                mAnimator = null;
                if (isEdit) mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Utils.setFocusAndShowKeyboard(mActivity, mEditText);
                    }
                }, 300);
            }
        });
        mAnimator.start();
    }

    public float getAnimationEdit() {
        return mAnimationValue;
    }

    public void setAnimationEdit(float value) {
        mAnimationValue = value;
        // Kept visible for every frame so the scale change can be seen; onAnimationEnd hides the
        // block once the value has returned below 0.5.
        mEditBlock.setVisibility(View.VISIBLE);
        mEditBlock.setScaleX(value);
        // the ok button fades in only during the last tenth of the animation
        float alpha = 10*(value-0.9f);
        // For example, a value of 0.95 gives an alpha of 0.5, and 1 gives full opacity.
        mOkButton.setAlpha(alpha);
    }

    public void hideSearch() {
        if(mIsShowed) showEdit(false);
    }

    public void setDark() {
        setBackgroundResource(R.drawable.menu_item_dark);
        mIconImageView.setImageResource(R.drawable.drawer_search_dark);
        TextView textView = (TextView) findViewById(R.id.text_view);
        textView.setTextColor(0xffe7e7e7);
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.mOnSearchListener = onSearchListener;
    }
}
