package com.calvotor.common_lib.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops taps coming sooner than MIN_CLICK_INTERVAL after the last accepted
 * one, so a double tap does not open a screen twice.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 500;
    private long mLastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
