// Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/**
 * Unlike the library, this stub has no getErrorCode, no isSuccess and no status codes besides
 * SUCCESS.
 */
public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int mStatusCode;
    private final PendingIntent mResolution;

    public ConnectionResult(int statusCode, PendingIntent resolution) {
        mStatusCode = statusCode;
        mResolution = resolution;
    }

    public boolean hasResolution() {
        return mStatusCode != SUCCESS && mResolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (hasResolution()) {
            activity.startIntentSenderForResult(mResolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }
}
