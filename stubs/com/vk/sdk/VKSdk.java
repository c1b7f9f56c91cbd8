// Stand-in for the VK Android SDK 1.6 (com.vk.sdk.VKSdk): login opens the in-app stand-in
// VKServiceActivity for result; onActivityResult completes the pending login with the device's account
// (one user id per device, kept in SharedPreferences) and a UUID-based token, which is kept (as the SDK
// keeps its current token) and handed back to every later login until logout().
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.vk.sdk.api.VKError;

import java.util.UUID;

public class VKSdk {
    /**
     * Request code of the authorization screen.
     */
    private static final int AUTHORIZATION_REQUEST_CODE = 10485;

    private static Context sContext;
    /**
     * Scope of the login in progress; null when none is pending.
     */
    private static String[] sPendingScope;
    /**
     * Key of the current token in the default SharedPreferences.
     */
    private static final String CURRENT_TOKEN_KEY = "VK_SDK_ACCESS_TOKEN_PLEASE_DONT_TOUCH";

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void login(Activity activity, String... scope) {
        sContext = activity.getApplicationContext();
        sPendingScope = scope;
        activity.startActivityForResult(new Intent(activity, VKServiceActivity.class), AUTHORIZATION_REQUEST_CODE);
    }

    public static void logout() {
        if (sContext != null) {
            VKAccessToken.removeTokenAtKey(sContext, CURRENT_TOKEN_KEY);
        }
    }

    /**
     * Returns false for results that are not the SDK's own.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != AUTHORIZATION_REQUEST_CODE) {
            return false;
        }
        String[] scope = sPendingScope;
        sPendingScope = null;
        if (resultCode == Activity.RESULT_OK && scope != null) {
            VKAccessToken token = VKAccessToken.tokenFromSharedPreferences(sContext, CURRENT_TOKEN_KEY);
            if (token == null) {
                token = new VKAccessToken(UUID.randomUUID().toString().replace("-", ""), getDeviceUserId(sContext));
                token.saveTokenToSharedPreferences(sContext, CURRENT_TOKEN_KEY);
            }
            callback.onResult(token);
        } else {
            callback.onError(new VKError(VKError.VK_CANCELED));
        }
        return true;
    }

    private static String getDeviceUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.vk.sdk.DeviceAccount", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", null);
        if (userId == null) {
            userId = Long.toString(UUID.randomUUID().getMostSignificantBits() >>> 35);
            prefs.edit().putString("user_id", userId).apply();
        }
        return userId;
    }
}
