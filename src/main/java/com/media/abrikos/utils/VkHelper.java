/*
 * Handles VK SDK sign-in for the app and keeps a static list of listeners that are told about
 * login, logout, and the user's name and avatar. init starts the SDK login with the scopes below.
 * putToken stores the token the SDK returns and, if the token is new, registers it with the
 * server. logout clears the SDK session and the stored token.
 */
package com.media.abrikos.utils;

import android.app.Activity;
import android.content.Context;

import com.media.abrikos.login.AuthAnswerListener;
import com.media.abrikos.login.LoginActivity;
import com.calvotor.common_lib.utils.Utils;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import java.util.ArrayList;
import java.util.HashMap;

public class VkHelper {
    /**
     * Permission scopes requested at login: friends, groups, wall, photos and video.
     */
    private static final String sMyScope[] = new String[]{
            VKScope.FRIENDS,
            VKScope.GROUPS,
            VKScope.WALL,
            VKScope.PHOTOS,
            VKScope.VIDEO
    };

    public interface OnVkAuthListener {
        void onLogin();
        void onLogout();
        void onGetUserInfo(String userName, String photoUrl);
    }

    private static ArrayList<OnVkAuthListener> mVkAuthListeners = new ArrayList<>();

    public static void addVkAuthListener(OnVkAuthListener listener) {
        mVkAuthListeners.add(listener);
    }

    public static void removeVkAuthListener(OnVkAuthListener listener) {
        mVkAuthListeners.remove(listener);
    }

    public static void init(Activity activity) {
        VKSdk.login(activity, sMyScope);
    }

    public static void logout(Context context) {
        try {
            // Errors from the SDK logout are swallowed, so the token removal and listener
            // callbacks below still run.
            VKSdk.logout();
        } catch (Exception e) {

        }
        VKAccessToken.removeTokenAtKey(context, "vk_token");
        AuthHelper.logout(context);
        for (OnVkAuthListener listener : mVkAuthListeners) {
            listener.onLogout();
        }
    }

    public static void putToken(final Activity activity, final VKAccessToken newToken, final LoginActivity.OnAuthListener onSocialAuthListener) {
        final VKAccessToken oldToken = VKAccessToken.tokenFromSharedPreferences(activity, "vk_token");
        // The server login is sent only when no token was stored or when the user id or access
        // token changed. Passing the same token again skips the request.
        if (oldToken == null || !Utils.isStringsEquals(oldToken.userId, newToken.userId) || !Utils.isStringsEquals(oldToken.accessToken, newToken.accessToken)) {
            newToken.saveTokenToSharedPreferences(activity, "vk_token");
            // AuthAnswerListener receives the server's answer and is given the caller's
            // OnAuthListener.
            new ApiAsyncTask(activity, true, "auth.login", new AuthAnswerListener(activity, onSocialAuthListener)) {
                @Override
                protected void fillParams(HashMap<String, String> params) {
                    params.put("auth_type", "vk");
                    params.put("user_id", newToken.userId);
                    params.put("token", newToken.accessToken);
                }
            };
        }
        // Listeners are notified on every call, whether or not the token is new, with the name and
        // avatar AuthHelper holds at that moment.
        for (OnVkAuthListener listener : mVkAuthListeners) {
            listener.onLogin();
            listener.onGetUserInfo(AuthHelper.getSelfName(activity), AuthHelper.getSelfAvatar(activity));
        }
    }

    public static abstract class OnVkInitListener {
        public abstract void onError(VKError error);
        public abstract void onGetOwnToken(String token);
        public abstract void onSuccess(VKAccessToken newToken);
    }
}
