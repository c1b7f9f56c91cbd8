/*
 * Animates a pair of check-mark views between hidden and shown, fading the first view by alpha
 * while scaling the second, both driven by one value that runs 0 to 1 when showing and 1 to 0 when
 * hiding. The constructor applies the starting value and starts the animation at once. When
 * showing, both views are made visible on start; when hiding, they are set to GONE on end.
 */
package com.media.abrikos.welcome_page;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.calvotor.common_lib.animation.FloatAnimation;

public class CheckAnimation extends FloatAnimation {

    private View mFirstView;
    private View mSecondView;

    private boolean mShow;

    public CheckAnimation(View firstView, View secondView, boolean show, OnAnimationEndListener onAnimationEndListener) {
        super(show ? 0 : 1, show ? 1: 0);
        mShow = show;
        mFirstView = firstView;
        mSecondView = secondView;
        setOnAnimationEndListener(onAnimationEndListener);
        setAnimation(mValue);
        start();
    }

    @Override
    protected void onAnimationStart() {
        if (mShow) {
            mFirstView.setVisibility(View.VISIBLE);
            mSecondView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onAnimationEnd() {
        if (!mShow) {
            mFirstView.setVisibility(View.GONE);
            mSecondView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void animatorInit(ObjectAnimator objectAnimator) {
        // Showing overshoots past the end value and hiding pulls back before leaving, each with
        // tension 4, over 400 ms.
        mObjectAnimator.setInterpolator(mShow ? new OvershootInterpolator(4f) : new AnticipateInterpolator(4f));
        objectAnimator.setDuration(400);
    }

    @Override
    public void setAnimation(float valueInBounds) {
        super.setAnimation(valueInBounds);
        // Taking the absolute value keeps alpha and scale non-negative if the interpolated value
        // ever leaves the 0..1 range.
        float value = Math.abs(valueInBounds);
        mFirstView.setAlpha(value);
        mSecondView.setScaleX(value);
        mSecondView.setScaleY(value);
    }
}
