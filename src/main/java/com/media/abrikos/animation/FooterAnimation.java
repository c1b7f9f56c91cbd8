/*
 * Drives a footer slide between shown and hidden with a 200 ms accelerating ObjectAnimator that
 * animates a 0 to 1 value through this object's own getter and setter. setVisible starts or
 * retargets the animator. Each frame lands in setFooterAnimation, which stores the value and moves
 * the footer only on big tablets or on tablets in landscape. It then passes the value to the
 * listener on every device.
 */
package com.media.abrikos.animation;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.animation.AccelerateInterpolator;

import com.media.abrikos.R;
import com.media.abrikos.footer.Footer;
import com.media.abrikos.utils.AppUtils;
import com.calvotor.common_lib.utils.Utils;

public class FooterAnimation {
    private Footer mFooter;
    /**
     * Current progress, where 1 means fully shown; it starts at 1 so the first hide animates from
     * the shown position.
     */
    private float mValue;
    private ObjectAnimator mAnimator;
    private OnAnimateListener mOnAnimateListener;

    public FooterAnimation(Footer footer) {
        mFooter = footer;
        mValue = 1f;
    }

    public void setVisible(boolean value) {
        if (mFooter != null) {
            float visibleValue = value ? 1f : 0f;
            if (mAnimator == null) {
                // ObjectAnimator resolves the name "FooterAnimation" to getFooterAnimation and
                // setFooterAnimation. With one target value it reads the start from the getter, so
                // a hide begins from wherever the footer is now.
                mAnimator = ObjectAnimator.ofFloat(this, "FooterAnimation", visibleValue);
            } else {
                // Cancelling first lets a new call reverse a running slide midway instead of
                // waiting for it to end.
                mAnimator.cancel();
                mAnimator.setFloatValues(visibleValue);
            }
            mAnimator.setInterpolator(new AccelerateInterpolator());
            mAnimator.setDuration(200);
            mAnimator.start();
        }
    }

    public float getFooterAnimation() {
        return mValue;
    }

    public void setFooterAnimation(float value) {
        this.mValue = value;
        Context context = mFooter.getContext();
        if (Utils.isTabletBig(context) || (Utils.isTablet(context) && Utils.isLandscape(context))) {
            // AppUtils.setAnimationValue turns the progress into a translation whose range ends
            // are the footer height in pixels and 0.
            float controlsValue = AppUtils.setAnimationValue(value,
                    context.getResources().getDimensionPixelSize(R.dimen.footer_height), 0);
            mFooter.setTranslationY(controlsValue);
        }
        // Called on every frame even when the footer itself is not moved, so listeners can follow
        // the progress on phones too.
        if (mOnAnimateListener != null) mOnAnimateListener.onAnimate(value);
    }

    public void setOnAnimateListener(OnAnimateListener listener) {
        mOnAnimateListener = listener;
    }

    public interface OnAnimateListener {
        void onAnimate(float value);
    }
}
