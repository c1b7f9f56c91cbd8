package com.media.abrikos;

import android.app.Activity;
import android.os.SystemClock;

import com.media.abrikos.utils.RateUtils;

/**
 * Counts the app's screens in the foreground. A screen resumed after no screen has been for more
 * than SESSION_TIMEOUT (or the first one since launch) starts a new session, which counts as an
 * app start for the rating prompt.
 */
public class AppSessionTracker {
    /**
     * Same as the analytics session timeout.
     */
    private static final long SESSION_TIMEOUT = 5L * 60L * 1000L;
    private static int mResumedCount = 0;
    private static boolean mIsStarted = false;
    private static long mPauseTime;

    public static void setState(Activity activity, boolean isResumed) {
        if (isResumed) {
            // The next screen resumes only after the previous one paused, so the count is 0
            // between screens too; the time tells a switch from a return.
            if (mResumedCount == 0 && (!mIsStarted || SystemClock.elapsedRealtime() - mPauseTime > SESSION_TIMEOUT)) {
                mIsStarted = true;
                RateUtils.appStart(activity);
            }
            mResumedCount++;
        } else if (mResumedCount > 0) {
            mResumedCount--;
            if (mResumedCount == 0) {
                mPauseTime = SystemClock.elapsedRealtime();
            }
        }
    }
}
