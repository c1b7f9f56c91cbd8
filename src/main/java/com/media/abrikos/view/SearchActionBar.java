/*
 * A toolbar view that shows a title and a search button, and on tap animates a search block open
 * by scaling it out from its right edge. An ObjectAnimator drives the "AnimationSearch" property
 * through getAnimationSearch and setAnimationSearch, and its end listener settles the block's
 * visibility, the drawer indicator and the keyboard. Each edit is reported through
 * OnTextChangeListener.onChanging while the block is visible, and submitting reports onChange. The
 * host activity must forward onActivityResult for voice input and call onBackPressed so that Back
 * closes an open search.
 */
package com.media.abrikos.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.media.abrikos.R;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.listener.SimpleAnimatorListener;
import com.calvotor.common_lib.listener.SimpleTextWatcher;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;

public class SearchActionBar extends RelativeLayout {
    /**
     * onActivityResult acts only on this request code, so any other result the activity forwards
     * here is ignored.
     */
    private final static int REQUEST_CODE_RECOGNIZE_SPEECH = 23;
    private Activity mActivity;
    private View mSearchButton;
    private TextView mTitle;
    private View mSearchBlock;
    private EditText mEditText;
    private View mSearchImage;
    private ImageButton mSearchClearButton;
    private ActionBarDrawerToggle mDrawerToggle;
    private OnTextChangeListener mOnTextChangeListener;

    /**
     * Current animation progress, where 0 is closed and 1 is open; the end listener reads it to
     * choose the final state.
     */
    private float mAnimationValue = 0f;
    ObjectAnimator mAnimator;
    Handler mHandler = new Handler();

    /**
     * Defaults to true, so submitting a query also closes the search block unless a caller turns
     * this off.
     */
    private boolean mIsCloseAfterSearch = true;

    public SearchActionBar(Context context) {
        super(context);
        init(context);
    }

    public SearchActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SearchActionBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context originalContext) {
        // Both inflation and the Activity check use the unwrapped context; if it is not an
        // Activity, mActivity stays null.
        Context context = Utils.getBaseContext(originalContext);
        LayoutInflater.from(context).inflate(R.layout.view_search_action_bar, this);

        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }

        mSearchButton = findViewById(R.id.search_button);
        mTitle = (TextView) findViewById(R.id.title_text_view);
        mSearchBlock = findViewById(R.id.search_block);
        mSearchImage = findViewById(R.id.search_image);
        mSearchClearButton = (ImageButton) findViewById(R.id.search_clear_button);
        mEditText = (EditText) findViewById(R.id.edit_text);

        mSearchButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Every animation frame makes the block VISIBLE, so taps made while it is opening
                // or open are ignored.
                if (mSearchBlock.getVisibility() == GONE) {
                    showSearch(true);
                }
            }
        });
        mSearchClearButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The same button does two jobs: with empty text it starts voice input, otherwise
                // it clears the text. Clearing runs afterTextChanged, which swaps the icon back to
                // the speech one.
                if (Utils.isStringEmpty(mEditText.getText().toString())) {
                    speechRecognize();
                } else {
                    mEditText.setText("");
                }
            }
        });

        mEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The icon follows the same empty test as the click handler, so the picture always
                // shows what a tap will do.
                mSearchClearButton.setImageResource(Utils.isStringEmpty(s.toString()) ? R.drawable.topbar_search_speech : R.drawable.topbar_search_clear);
                // Edits made while the block is hidden, for example through setSearchText, are not
                // reported.
                if (mOnTextChangeListener != null && mSearchBlock.getVisibility() == VISIBLE) {
                    mOnTextChangeListener.onChanging(s.toString());
                }
            }
        });

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consuming the search and done actions stops the default editor handling; any
                // other action returns false and is left to it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    doSearch();
                    return true;
                }

                return false;
            }
        });

        mSearchImage.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                doSearch();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        // A 16 dp start inset and a zero end inset are applied only when the direct parent is a
        // Toolbar.
        if (parent != null && parent instanceof Toolbar) {
            ((Toolbar) parent).setContentInsetsAbsolute(Utils.DPtoPixels(getContext(), 16), 0);
        }
    }

    public void setTitle(String value) {
        mTitle.setText(value);
    }

    private void showSearch(boolean value) {
        // The keyboard is hidden at the start of closing, while showing the keyboard after opening
        // waits until the animation ends.
        if (!value) {
            Utils.hideKeyboard(mActivity, mEditText);
        }

        // A running animator is cancelled first so that two animators never set the property at
        // once.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // The property name resolves to setAnimationSearch and getAnimationSearch, so renaming
        // those methods breaks the animation. With only an end value given, the start is read from
        // the getter, so reversing mid-way continues from the current progress.
        mAnimator = ObjectAnimator.ofFloat(this, "AnimationSearch", value ? 1 : 0);
        mAnimator.setDuration(200);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The final state comes from the progress rather than from the requested
                // direction. For example, 1 gives open and 0 gives closed.
                boolean isSearch = mAnimationValue > 0.5;
                mSearchBlock.setVisibility(isSearch ? VISIBLE : GONE);
                mAnimator = null;
                if (mOnTextChangeListener != null) {
                    // Closing reports an empty string, so listeners reset their live filter;
                    // opening reports whatever text is already there.
                    mOnTextChangeListener.onChanging(isSearch ? mEditText.getText().toString() : "");
                }

                if (mDrawerToggle != null) {
                    // The drawer indicator is hidden while search is open and restored when it
                    // closes.
                    mDrawerToggle.setDrawerIndicatorEnabled(!isSearch);
                }

                if (isSearch) {
                    // Focus and the keyboard come 300 ms after the block has settled as visible.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Utils.setFocusAndShowKeyboard(mActivity, mEditText);
                        }
                    }, 300);
                }
            }
        });
        mAnimator.start();
    }

    public float getAnimationSearch() {
        return mAnimationValue;
    }

    /**
     * Every frame makes the block VISIBLE. Only the animator's end listener, or showSearchFast,
     * sets it back to GONE.
     */
    public void setAnimationSearch(float value) {
        mAnimationValue = value;
        mSearchBlock.setVisibility(VISIBLE);
        // With the pivot on the right edge, the block grows leftwards from the search button side.
        // Before layout the width is 0.
        mSearchBlock.setPivotX(mSearchBlock.getWidth());
        mSearchBlock.setScaleX(value);

        // The icons fade in only during the last tenth of the animation. For example, 0.9 gives 0,
        // 0.95 gives 0.5 and 1 gives 1.
        float a = (value - 0.9f) * 10;
        mSearchImage.setAlpha(a);
        mSearchClearButton.setAlpha(a);
    }

    /**
     * Jumps straight to the end state without the animator. It makes no listener calls and does
     * not change the drawer toggle or the keyboard.
     */
    public void showSearchFast(boolean value) {
        setAnimationSearch(value ? 1 : 0);
        // This line must run after setAnimationSearch, which always forces VISIBLE; it is what
        // lets a closed state end as GONE.
        mSearchBlock.setVisibility(value ? VISIBLE : GONE);
    }

    public void setSearchText(String text) {
        // The afterTextChanged watcher runs here, so the icon updates, and onChanging fires only
        // if the block is visible.
        mEditText.setText(text);
    }

    private void speechRecognize() {
        try {
            Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // Asks the recognizer for free-form speech. Any exception from building or starting
            // the intent is printed and the tap does nothing more.
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            mActivity.startActivityForResult(recognizerIntent, REQUEST_CODE_RECOGNIZE_SPEECH);
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_RECOGNIZE_SPEECH && resultCode == Activity.RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the first match is used. An empty list leaves the text unchanged, and setting
            // the text triggers the normal change reporting.
            if (matches.size() > 0) {
                mEditText.setText(matches.get(0));
            }
        }
    }

    /**
     * Returns true when Back was consumed to close the search block, and false so the host handles
     * Back otherwise.
     */
    public boolean onBackPressed() {
        if (mSearchBlock.getVisibility() == VISIBLE) {
            showSearch(false);
            return true;
        }
        return false;
    }

    public void setDrawerToggle(ActionBarDrawerToggle drawerToggle) {
        mDrawerToggle = drawerToggle;
    }

    private void doSearch() {
        // Closing starts first, then onChange gets the current text. The close animation's end
        // later sends onChanging with an empty string, after onChange.
        if (mIsCloseAfterSearch) {
            showSearch(false);
        }
        if (mOnTextChangeListener != null) {
            mOnTextChangeListener.onChange(mEditText.getText().toString());
        }
    }

    public void setIsCloseAfterSearch(boolean value) {
        mIsCloseAfterSearch = value;
    }

    public OnTextChangeListener getOnTextChangeListener() {
        return mOnTextChangeListener;
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        mOnTextChangeListener = listener;
    }

    /**
     * onChanging receives live text on each visible edit and on opening or closing; onChange
     * receives the submitted query.
     */
    public static interface OnTextChangeListener {
        void onChanging(String text);
        void onChange(String text);
    }
}
