/*
 * Drives one float, mValue, through an ObjectAnimator that reaches it by reflection through the
 * "Animation" property, that is getAnimation and setAnimation. The animator is built once in the
 * constructor. Each start cancels the current run, lets the subclass configure the animator in
 * animatorInit, then starts it. Start and end events go to overridable hooks, and the end also
 * notifies an optional listener. Static helpers convert between a value and its fraction of a
 * range and clamp alpha to 0..1.
 */
package com.calvotor.common_lib.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;

import com.calvotor.common_lib.listener.SimpleAnimatorListener;

public abstract class FloatAnimation {
    protected float mValue;
    private OnAnimationEndListener mOnAnimationEndListener;
    protected ObjectAnimator mObjectAnimator;

    public FloatAnimation(float minValue, float maxValue) {
        this.mValue = minValue;
        // Given a single value, ObjectAnimator reads the start from getAnimation, so the first run
        // goes from minValue to maxValue.
        mObjectAnimator= ObjectAnimator.ofFloat(this, "Animation", new float[] {maxValue});
        mObjectAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                FloatAnimation.this.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                FloatAnimation.this.onAnimationEnd();
                if(mOnAnimationEndListener!=null) {
                    mOnAnimationEndListener.onEnd();
                }
            }
        });
    }

    protected abstract void animatorInit(ObjectAnimator animator);

    public void start() {
        // Cancelling a running ObjectAnimator still fires onAnimationEnd, so restarting mid-run
        // calls the end hook and listener for the interrupted run.
        stop();
        animatorInit(mObjectAnimator);
        mObjectAnimator.start();
    }

    public void start(float startValue, float endValue) {
        stop();
        animatorInit(mObjectAnimator);
        // This replaces the values kept on the shared animator, so a later start() with no
        // arguments reuses these two values.
        mObjectAnimator.setFloatValues(startValue, endValue);
        mObjectAnimator.start();
    }

    public void stop() {
        if(mObjectAnimator !=null) {
            mObjectAnimator.cancel();
        }
    }

    public float getAnimation() {
        return mValue;
    }

    public void setAnimation(float value) {
        mValue= value;
    }

    public static float getAnimationValue(float value, float minValue, float maxValue) {
        // Fraction of value within the range: 30 in 10..50 gives (30-10)/(50-10) = 0.5.
        return (value-minValue)/(maxValue-minValue);
    }

    public static float setAnimationValue(float value, float minValue, float maxValue) {
        // Inverse of getAnimationValue: 0.5 in 10..50 gives (50-10)*0.5+10 = 30.
        return (maxValue-minValue)*value+minValue;
    }

    public static float normalizeAlpha(float alpha) {
        if(alpha<0) {
            alpha=0;
        } else if(alpha>1) {
            alpha=1;
        }
        return alpha;
    }

    protected void onAnimationStart() {
    }

    protected void onAnimationEnd() {
    }

    public void setOnAnimationEndListener(OnAnimationEndListener onAnimationEndListener) {
        mOnAnimationEndListener = onAnimationEndListener;
    }

    public interface OnAnimationEndListener {
        void onEnd();
    }
}
