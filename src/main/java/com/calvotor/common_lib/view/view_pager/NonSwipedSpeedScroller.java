/*
 * Both startScroll overloads ignore any given duration and use DURATION, 500 ms, so a scroll of
 * one page or of several always animates over the same time.
 */
package com.calvotor.common_lib.view.view_pager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller that always takes the same time to change a page, whatever the distance.
 */
public class NonSwipedSpeedScroller extends Scroller {
    private static final int DURATION = 500;

    public NonSwipedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration is discarded here.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
