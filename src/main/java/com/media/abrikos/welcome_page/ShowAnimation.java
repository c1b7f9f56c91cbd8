/*
 * Plays one 1500 ms reveal that scales and fades in a group of views while driving a second
 * group's alpha separately. Both values come from the one animated value running 0 to 1. The
 * constructor applies value 0 before starting, so the views take their initial look before the
 * first frame. The first group is made visible when the animation starts.
 */
package com.media.abrikos.welcome_page;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;

import com.calvotor.common_lib.animation.FloatAnimation;

public class ShowAnimation extends FloatAnimation {

    private View[] mViews;
    private View[] mFadeViews;

    public ShowAnimation(View[] views, View[] fadeViews) {
        super(0, 1);
        mViews = views;
        mFadeViews = fadeViews;
        // Applying 0 first puts every view in its starting scale and alpha before any frame is
        // drawn.
        setAnimation(0);
        start();
    }

    @Override
    protected void animatorInit(ObjectAnimator objectAnimator) {
        objectAnimator.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
        objectAnimator.setDuration(1500);
    }

    @Override
    protected void onAnimationStart() {
        for (View view : mViews) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setAnimation(float valueInBounds) {
        super.setAnimation(valueInBounds);
        // The shown views get scale and alpha from different derivations of the same value, so
        // they grow and fade on different curves.
        float value = setAnimationValue(valueInBounds, 4, 1);
        float valueAlpha = setAnimationValue(valueInBounds, 0, 1);
        valueAlpha = normalizeAlpha(valueAlpha);
        for (View view : mViews) {
            view.setScaleX(value);
            view.setScaleY(value);
            view.setAlpha(valueAlpha);
        }

        valueAlpha = setAnimationValue(valueInBounds, -4, 1);
        valueAlpha = normalizeAlpha(valueAlpha);
        // The fade group's alpha is clamped at zero because the anticipate-overshoot curve can
        // push the derived value below it.
        if (valueAlpha < 0) {
            valueAlpha = 0;
        }
        for (View view : mFadeViews) {
            view.setAlpha(valueAlpha);
        }
    }
}
