package com.calvotor.common_lib.page_transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The page leaving to the left slides away as usual; the page leaving to the right stays in place,
 * fades out and shrinks, as if it sank below the next one.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    public static void setToViewPager(ViewPager viewPager) {
        viewPager.setPageTransformer(true, new DepthPageTransformer());
    }

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1) {
            // Off screen to the left
            view.setAlpha(0);
        } else if (position <= 0) {
            // Moving to the left: the default slide
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        } else if (position <= 1) {
            // Moving to the right: fade out, and counter the slide so the page stays in place
            view.setAlpha(1 - position);
            view.setTranslationX(pageWidth * -position);
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else {
            // Off screen to the right
            view.setAlpha(0);
        }
    }
}
