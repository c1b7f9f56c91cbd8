// Stand-in for the Facebook Android SDK 4.x (com.facebook.AccessToken): the current token is kept in
// SharedPreferences, as the SDK's token cache does.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Unlike the SDK's token, which also holds an application id, permissions and an expiry date, this
 * stub keeps only the token string and the user id.
 */
public final class AccessToken {
    private static final String PREFS = "com.facebook.AccessTokenManager.SharedPreferences";

    private static AccessToken sCurrentAccessToken;

    private final String mToken;
    private final String mUserId;

    public AccessToken(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    /**
     * Null until a sign-in completes on this device.
     */
    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
        SharedPreferences.Editor editor = FacebookSdk.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (accessToken == null) {
            editor.clear();
        } else {
            editor.putString("token", accessToken.mToken).putString("user_id", accessToken.mUserId);
        }
        editor.apply();
    }

    static void loadCurrentAccessToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        sCurrentAccessToken = token != null ? new AccessToken(token, prefs.getString("user_id", null)) : null;
    }
}
