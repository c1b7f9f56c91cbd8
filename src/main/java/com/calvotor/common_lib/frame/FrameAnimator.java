/*
 * Slides one frame out and another in horizontally. start runs an ObjectAnimator from 0 to 1 over
 * 300 ms, which calls setAnimation by reflection. Each step shifts both frames' views by
 * translationX, scaled by the old frame's width, and when the run ends the listener receives both
 * frames. setFrames must be called before a non-None start, because setAnimation reads both views.
 */
package com.calvotor.common_lib.frame;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.calvotor.common_lib.annotations.UsedByReflection;
import com.calvotor.common_lib.listener.SimpleAnimatorListener;

public class FrameAnimator extends SimpleAnimatorListener {
    private ObjectAnimator mAnimator;
    private float mValue;
    private Animation mAnimation;
    private Frame mOldFrame;
    private Frame mNewFrame;
    OnFrameAnimatorListener mListener;

    public void setFrames(Frame oldFrame, Frame newFrame) {
        mOldFrame= oldFrame;
        mNewFrame= newFrame;
    }

    public void start(Animation animation) {
        // Cancelling a running animator calls onAnimationEnd here, since this object is its
        // listener, so the listener is told of an end before the new run starts.
        if(mAnimator!=null) {
            mAnimator.cancel();
            mAnimator=null;
        }
        mAnimation=animation;
        if (animation == Animation.None) {
            // With None no animator runs and no translation is applied; the listener is told of
            // the end at once.
            onAnimationEnd(null);
        } else {
            mAnimator= ObjectAnimator.ofFloat(this, "Animation", new float[] {0, 1});
            mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            mAnimator.setDuration(300);
            mAnimator.addListener(this);
            mAnimator.start();
        }
    }

    public void cancel() {
        if(mAnimator!=null) {
            mAnimator.cancel();
            mAnimator=null;
        }
    }

    private static float getValue(float startValue, float endValue, float value) {
        // Linear interpolation: from 0 to -400 at value 0.25 gives -400*0.25 + 0 = -100.
        return (endValue-startValue)*value+startValue;
    }

    @UsedByReflection("FrameAnimator.java")
    public float getAnimation() {
        return mValue;
    }

    @UsedByReflection("FrameAnimator.java")
    public void setAnimation(float value) {
        mValue= value;
        float oldX=0.0f, newX=0.0f;
        switch (mAnimation) {
            case None:
                break;
            // Width 400 at value 0.25 puts the old view at -100 and the new one at 300. At value 1
            // the old view sits at -400, off the left edge, and the new one at 0.
            case Right2Left:
                oldX= getValue(0, -mOldFrame.getView().getWidth(), value);
                newX= getValue(mOldFrame.getView().getWidth(), 0.0f, value);
                break;
            // This is the mirror of Right2Left: the old view moves right to +width and the new one
            // comes in from -width.
            case Left2Right:
                oldX= getValue(0, mOldFrame.getView().getWidth(), value);
                newX= getValue(-mOldFrame.getView().getWidth(), 0.0f, value);
                break;
        }
        mOldFrame.getView().setTranslationX(oldX);
        mNewFrame.getView().setTranslationX(newX);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if(mListener!=null) {
            mListener.onEnd(mOldFrame, mNewFrame);
        }
    }

    public enum Animation {
        None,
        Right2Left,
        Left2Right,
    }

    public void setOnFrameAnimatorListener(OnFrameAnimatorListener listener) {
        this.mListener = listener;
    }

    public interface OnFrameAnimatorListener {
        void onEnd(Frame oldFrame, Frame newFrame);
    }
}
