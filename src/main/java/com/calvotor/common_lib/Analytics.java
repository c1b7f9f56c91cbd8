/*
 * Sends user events and screen views to Google Analytics through one tracker that is built on
 * first use and then kept. Each public method calls getTracker first and sends nothing if it
 * returns null; getTracker creates and configures the tracker once, under the instance lock.
 */
package com.calvotor.common_lib;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Analytics{
    private static final String PROPERTY_ID = "UA-00000000-0";
    private Context mContext;
    private Tracker mTracker;

    public Analytics(Context context) {
        // Keeps the application context rather than the one passed in, so an Activity given here
        // is not retained by this object.
        mContext = context.getApplicationContext();
    }


    /**
     * Synchronized so that concurrent first calls create one tracker, not two; every later call
     * returns the cached instance.
     */
    synchronized Tracker getTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
            analytics.setDryRun(false);
            mTracker = analytics.newTracker(PROPERTY_ID);
            mTracker.enableAutoActivityTracking(true);
            // Session timeout in seconds: 5 * 60 = 300.
            mTracker.setSessionTimeout(5L * 60L);
        }
        return mTracker;
    }

    public void analyticsUserEvent(String action, String label) {
        Tracker tracker = getTracker();
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("user_event")
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
    }

    /**
     * Same event as the two-argument form, with a numeric event value attached.
     */
    public void analyticsUserEvent(String action, String label, Long value) {
        Tracker tracker = getTracker();
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("user_event")
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build());
        }
    }

    public void analyticsScreenEvent(String screenName) {
        Tracker tracker = getTracker();
        if (tracker != null) {
            // The screen name is stored on the tracker, so it also goes with later hits from this
            // tracker until it is changed again.
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

}
