// Stand-in for Google Analytics (play-services-analytics): hands out trackers that record their
// hits and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;
    private final Logger mLogger = new Logger();
    private boolean mDryRun;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Logger getLogger() {
        return mLogger;
    }

    public void setDryRun(boolean dryRun) {
        mDryRun = dryRun;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /**
     * The configuration resource is not read; its id stands for the tracking id.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(String.valueOf(configResId));
    }
}
