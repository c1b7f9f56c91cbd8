// Stand-in for the VK Android SDK 1.6 (com.vk.sdk.VKAccessToken): saved in the default
// SharedPreferences under the key the app gives, serialized as the SDK does ("access_token=..&user_id=..").
package com.vk.sdk;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

public class VKAccessToken {
    public final String accessToken;
    public final String userId;

    VKAccessToken(String accessToken, String userId) {
        this.accessToken = accessToken;
        this.userId = userId;
    }

    public void saveTokenToSharedPreferences(Context context, String tokenKey) {
        String serialized = new Uri.Builder().appendQueryParameter("access_token", accessToken)
                .appendQueryParameter("user_id", userId).build().getEncodedQuery();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(tokenKey, serialized).apply();
    }

    /**
     * Null when nothing is saved under the key.
     */
    public static VKAccessToken tokenFromSharedPreferences(Context context, String key) {
        String serialized = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
        if (serialized == null) {
            return null;
        }
        Uri uri = Uri.parse("?" + serialized);
        return new VKAccessToken(uri.getQueryParameter("access_token"), uri.getQueryParameter("user_id"));
    }

    public static void removeTokenAtKey(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).apply();
    }
}
