/*
 * Slides a toolbar out of view and back with a 200 ms accelerating ObjectAnimator bound to this
 * object's getAnimation and setAnimation pair. setVisible records the requested state and starts
 * or retargets the animator. Each frame sets the toolbar's Y translation from the 0 to 1 progress
 * and passes the value to the listener.
 */
package com.media.abrikos.animation;

import android.animation.ObjectAnimator;
import android.support.v7.widget.Toolbar;
import android.view.animation.AccelerateInterpolator;

import com.media.abrikos.utils.AppUtils;

public class ToolbarAnimation {
    private Toolbar mToolbar;
    private float mValue;
    private ObjectAnimator mAnimator;
    private OnAnimateListener mOnAnimateListener;
    /**
     * Holds the last requested state, not the on-screen position: it flips as soon as setVisible
     * is called, before the slide finishes.
     */
    private boolean mIsVisible = true;

    public ToolbarAnimation(Toolbar toolbar) {
        mToolbar = toolbar;
        mValue = 1f;
    }

    public void setVisible(boolean value) {
        if (mToolbar != null) {
            mIsVisible = value;
            float visibleValue = value ? 1f : 0f;
            if (mAnimator == null) {
                // The property name "Animation" makes ObjectAnimator call getAnimation for the
                // start value and setAnimation on every frame.
                mAnimator = ObjectAnimator.ofFloat(this, "Animation", visibleValue);
            } else {
                // Cancelling first lets a new request reverse a slide that is still running.
                mAnimator.cancel();
                mAnimator.setFloatValues(visibleValue);
            }
            mAnimator.setInterpolator(new AccelerateInterpolator());
            mAnimator.setDuration(200);
            mAnimator.start();
        }
    }

    public float getAnimation() {
        return mValue;
    }

    public void setAnimation(float value) {
        this.mValue = value;
        // Minus the toolbar height and 0 are the ends of the range. The height is read on every
        // frame, so a resized toolbar still moves by its current height.
        float controlsValue = AppUtils.setAnimationValue(value, -mToolbar.getHeight(), 0);
        mToolbar.setTranslationY(controlsValue);
        if (mOnAnimateListener != null) mOnAnimateListener.onAnimate(value);
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public void setOnAnimateListener(OnAnimateListener listener) {
        mOnAnimateListener = listener;
    }

    public interface OnAnimateListener {
        void onAnimate(float value);
    }
}
