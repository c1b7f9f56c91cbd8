// Stand-in for the Facebook Android SDK 4.x (com.facebook.login.LoginManager): the login screen is the
// in-app stand-in FacebookActivity; the account is made on the device (one user id per device, kept in
// SharedPreferences) and each sign-in gets a new UUID-based token.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static LoginManager sInstance;

    /**
     * Permissions of the login in progress; null when none is pending.
     */
    private Collection<String> mPendingPermissions;

    public static LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return LoginManager.this.onActivityResult(resultCode, callback);
            }
        });
    }

    /**
     * The result comes back to the activity's onActivityResult, which hands it to the CallbackManager.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        mPendingPermissions = permissions;
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    private boolean onActivityResult(int resultCode, FacebookCallback<LoginResult> callback) {
        Collection<String> permissions = mPendingPermissions;
        mPendingPermissions = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode != Activity.RESULT_OK || permissions == null) {
            callback.onError(new FacebookException("Unexpected call to LoginManager.onActivityResult"));
        } else {
            AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), getDeviceUserId(FacebookSdk.getApplicationContext()));
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        }
        return true;
    }

    private static String getDeviceUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.facebook.login.DeviceAccount", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", null);
        if (userId == null) {
            userId = Long.toString(UUID.randomUUID().getMostSignificantBits() >>> 16);
            prefs.edit().putString("user_id", userId).apply();
        }
        return userId;
    }
}
