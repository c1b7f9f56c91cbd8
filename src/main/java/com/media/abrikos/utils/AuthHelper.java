/*
 * Persists the signed-in user's auth type, token, id, name and avatar in the AUTH_INFO preferences
 * and broadcasts changes. Every writer except setToken notifies each registered
 * OnAuthStatusChangeListener after queuing its write, and logout also clears the push token
 * through GcmRegistrationService. Readers return -1 or an empty string when nothing is stored.
 */
package com.media.abrikos.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.media.abrikos.gcm.GcmRegistrationService;

import java.util.ArrayList;

public class AuthHelper {
    /**
     * Values stored under "authType"; NONE_AUTH is also what getAuthType returns when no login is
     * saved.
     */
    public static final int NONE_AUTH = -1;
    public static final int OWN_AUTH = 0;
    public static final int VK_AUTH = 1;
    public static final int FB_AUTH = 2;

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("AUTH_INFO", Context.MODE_PRIVATE);
    }

    public static int getAuthType(Context context) {
        return getSharedPreferences(context).getInt("authType", NONE_AUTH);
    }

    /**
     * ApiAsyncTask reads this when a task is constructed; an empty result means no token cookie is
     * sent.
     */
    public static String getToken(Context context) {
        return getSharedPreferences(context).getString("token", "");
    }

    /**
     * Used when a response sets a token cookie; unlike the other setters it notifies no listeners.
     */
    public static void setToken(Context context, String token) {
        getSharedPreferences(context).edit()
                .putString("token", token)
                .apply();
    }

    public static String getSelfId(Context context) {
        return getSharedPreferences(context).getString("selfId", "");
    }

    public static String getSelfName(Context context) {
        return getSharedPreferences(context).getString("selfName", "");
    }

    public static String getSelfAvatar(Context context) {
        return getSharedPreferences(context).getString("selfAvatar", "");
    }

    /**
     * apply() writes to disk asynchronously but updates the in-memory preferences at once, so
     * listeners that read back here see the new values.
     */
    public static void setParams(Context context, int authType, String token, String selfId, String selfName, String selfAvatar) {
        getSharedPreferences(context).edit()
                .putInt("authType", authType)
                .putString("token", token)
                .putString("selfId", selfId)
                .putString("selfName", selfName)
                .putString("selfAvatar", selfAvatar)
                .apply();
        for (OnAuthStatusChangeListener listener : mOnAuthStatusChangeListeners) {
            listener.onChange();
        }
    }

    public static void setName(Context context, String selfName) {
        getSharedPreferences(context).edit()
                .putString("selfName", selfName)
                .apply();
        for (OnAuthStatusChangeListener listener : mOnAuthStatusChangeListeners) {
            listener.onChange();
        }
    }

    public static void setAvatar(Context context, String avatar) {
        getSharedPreferences(context).edit()
                .putString("selfAvatar", avatar)
                .apply();
        for (OnAuthStatusChangeListener listener : mOnAuthStatusChangeListeners) {
            listener.onChange();
        }
    }

    /**
     * Removes the keys rather than blanking them, so the getters return their defaults again.
     */
    public static void logout(Context context) {
        getSharedPreferences(context).edit()
                .remove("authType")
                .remove("token")
                .remove("selfId")
                .remove("selfName")
                .remove("selfAvatar")
                .apply();
        GcmRegistrationService.clearToken(context);
        for (OnAuthStatusChangeListener listener : mOnAuthStatusChangeListeners) {
            listener.onChange();
        }
    }

    public interface OnAuthStatusChangeListener {
        void onChange();
    }

    /**
     * Static and unsynchronized; listeners are called in registration order by each notifying
     * method.
     */
    private static ArrayList<OnAuthStatusChangeListener> mOnAuthStatusChangeListeners = new ArrayList<>();

    public static void addOnAuthStatusChangeListener(OnAuthStatusChangeListener listener) {
        mOnAuthStatusChangeListeners.add(listener);
    }

    public static void removeOnAuthStatusChangeListener(OnAuthStatusChangeListener listener) {
        mOnAuthStatusChangeListeners.remove(listener);
    }
}
