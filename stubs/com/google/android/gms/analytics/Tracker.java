// Stand-in for Google Analytics' Tracker: records the hits given to send() and sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String mTrackingId;
    private final List<Map<String, String>> mHits = new ArrayList<>();
    private String mScreenName;
    private boolean mAutoActivityTracking;
    private long mSessionTimeout;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    /**
     * This stub only stores the flag; the real Tracker then sends a screen view by itself each
     * time an activity starts.
     */
    public void enableAutoActivityTracking(boolean enabled) {
        mAutoActivityTracking = enabled;
    }

    public void setSessionTimeout(long sessionTimeout) {
        mSessionTimeout = sessionTimeout;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", mTrackingId);
        if (mScreenName != null) {
            hit.put("&cd", mScreenName);
        }
        mHits.add(hit);
    }

    /**
     * The hits sent so far, in order.
     */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(mHits);
    }
}
