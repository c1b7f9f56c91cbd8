// Stand-in for the Facebook Android SDK 4.x (com.facebook.FacebookSdk): keeps the application context and id.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context sContext;
    private static String sApplicationId;

    /**
     * Loads the access token saved by an earlier sign-in on this device.
     */
    public static void sdkInitialize(Context context) {
        sContext = context.getApplicationContext();
        AccessToken.loadCurrentAccessToken(sContext);
    }

    public static void setApplicationId(String applicationId) {
        sApplicationId = applicationId;
    }

    public static Context getApplicationContext() {
        return sContext;
    }
}
