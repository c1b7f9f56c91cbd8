/*
 * A one-time overlay that points a bouncing arrow at the drawer's exclusive entry. show checks and
 * sets a preference flag, and passes the entry's top position from MainActivity as "arrowTop".
 * onCreate chooses a portrait or a landscape layout, makes any tap close the screen, and starts an
 * endless loop of two animator listeners that move the arrow vertically, or horizontally in
 * landscape. The arrow position is saved across recreation.
 */
package com.media.abrikos.exclusive;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.media.abrikos.AppActivity;
import com.media.abrikos.MainActivity;
import com.media.abrikos.R;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.listener.SimpleAnimatorListener;
import com.calvotor.common_lib.utils.Utils;

public class ExclusiveTourActivity extends AppActivity {
    private View mArrow;
    private TimeInterpolator mInterpolator1;
    private TimeInterpolator mInterpolator2;
    private float mY1;
    private float mY2;
    private int mArrowTop;
    private boolean mIsLand = false;

    /**
     * Clears the flag before show, so the tour appears now. It clears the flag again afterwards,
     * so the next call to show will display it too.
     */
    public static void showDebug(Activity activity) {
        SharedPreferences preferences = Utils.getNonsyncPrefs(activity);
        preferences.edit().putBoolean("isExclusiveTourActivity", false).apply();
        show(activity);
        preferences.edit().putBoolean("isExclusiveTourActivity", false).apply();
    }

    public static void show(Activity activity) {
        SharedPreferences preferences = Utils.getNonsyncPrefs(activity);
        if (!preferences.getBoolean("isExclusiveTourActivity", false)) {
            preferences.edit().putBoolean("isExclusiveTourActivity", true).apply();
            Intent intent = new Intent(activity, ExclusiveTourActivity.class);
            if (activity instanceof MainActivity) {
                try {
                    // Any failure here is ignored and no extra is added. onCreate then reads 0,
                    // which the landscape layout raises to 400 dp.
                    int arrowTop = ((MainActivity) activity).mNavigationDrawerFragment.getExclusiveTop();
                    intent.putExtra("arrowTop", arrowTop);
                } catch (Exception e) {
                }
            }
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.fade_in, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = R.layout.activity_exclusive_tour;
        // True on big tablets in any orientation, and on other tablets only in landscape.
        mIsLand = Utils.isTabletBig(this) || (Utils.isTablet(this) && Utils.isLandscape(this));
        if (mIsLand) layout = R.layout.activity_exclusive_tour_land;
        setContentView(layout);

        View okButton = findViewById(R.id.ok_button);
        okButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        findViewById(R.id.root_layout).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });

        mArrow = findViewById(R.id.arrow);
        mInterpolator1 = new OvershootInterpolator();
        mInterpolator2 = new AccelerateDecelerateInterpolator();
        // The arrow swings between −10 dp and 25 dp along its axis.
        mY1 = Utils.DPtoPixels(this, -10);
        mY2 = Utils.DPtoPixels(this, 25);
        // Calling the first listener directly starts a loop that runs until onDestroy: each
        // listener starts the other's animation.
        mAnimation1.onAnimationEnd(null);
        if (savedInstanceState == null) {
            mArrowTop = getIntent().getIntExtra("arrowTop", 0);
        } else {
            mArrowTop = savedInstanceState.getInt("arrowTop", 0);
        }
        if (mIsLand) {
            // Clamped to at least 400 dp. In dp terms, an entry top of 300 becomes 400 and the
            // arrow gets 334 dp of top padding.
            if (mArrowTop < Utils.DPtoPixels(this, 400)) mArrowTop = Utils.DPtoPixels(this, 400);
            mArrow.setPadding(0, mArrowTop - Utils.DPtoPixels(this, 66), 0, 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("arrowTop", mArrowTop);
    }

    @Override
    protected void onDestroy() {
        // The two listeners restart each other's animation, so the loop is ended with the screen
        mArrow.animate().setListener(null).cancel();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Field initializers run before onCreate, so both listeners exist when the loop starts. This
     * listener ignores its Animator argument, which allows the direct call with null.
     */
    private SimpleAnimatorListener mAnimation1 = new SimpleAnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (mIsLand) {
                mArrow.setTranslationX(mY1);
                // Moves forward over 700 ms to mY2. In landscape the move is smooth and restores
                // full width, while in portrait it overshoots and squashes the arrow to 70%
                // height.
                mArrow.animate().translationX(mY2).scaleX(1).setInterpolator(mInterpolator2)
                        .setDuration(700).setListener(mAnimation2).start();
            } else {
                mArrow.setTranslationY(mY1);
                mArrow.animate().translationY(mY2).scaleY(0.7f).setInterpolator(mInterpolator1)
                        .setDuration(700).setListener(mAnimation2).start();
            }
        }
    };
    private SimpleAnimatorListener mAnimation2 = new SimpleAnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (mIsLand) {
                // Moves back to mY1 over 500 ms, with the interpolators and scale swapped compared
                // with the forward move.
                mArrow.animate().translationX(mY1).scaleX(0.7f).setInterpolator(mInterpolator1)
                        .setDuration(500).setListener(mAnimation1).start();
            } else {
                mArrow.animate().translationY(mY1).scaleY(1).setInterpolator(mInterpolator2)
                        .setDuration(500).setListener(mAnimation1).start();
            }
        }
    };
}
