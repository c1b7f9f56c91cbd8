/*
 * Registers the device for push messages and reports its token to the app server. start first
 * checks Google Play Services on the activity and, only on success, runs register on the async
 * thread pool, then calls the optional listener on the main thread. onHandleIntent runs the same
 * register on the IntentService worker thread. register does nothing without a signed-in user.
 * Otherwise it fetches the InstanceID token, and only when that token differs from the one stored
 * in preferences does it send "user.setToken" and store the token. Both entry points lock the same
 * string constant, so registrations never run in parallel.
 */
package com.media.abrikos.gcm;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.media.abrikos.utils.ApiAsyncTask;
import com.media.abrikos.utils.AuthHelper;
import com.calvotor.common_lib.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class GcmRegistrationService extends IntentService {
    private static final String TAG = "RegIntentService";
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final String[] TOPICS = {"global"};

    public interface OnRegisterCompleteListener {
        void onComplete();
    }



    /**
     * ERROR_GCM_AVAILABLE means the problem can be fixed by the user and a fix dialog was shown.
     * ERROR_GCM_UNAVAILABLE means it cannot be fixed, and no dialog appears.
     */
    public enum GcmRegistrationResult {
        SUCCESS,
        ERROR_GCM_AVAILABLE,
        ERROR_GCM_UNAVAILABLE
    }

    public static GcmRegistrationResult start(Activity activity) {
        // Uses request code 0 for the dialog and no completion callback.
        return start(activity, 0, null);
    }

    public static GcmRegistrationResult start(Activity activity, int googlePlayDialogRequestCode, OnRegisterCompleteListener listener) {
        GcmRegistrationResult result = checkPlayServices(activity, googlePlayDialogRequestCode);
        // Registration starts only when Play Services is ready; in every other case the result is
        // returned without contacting the server.
        if (result == GcmRegistrationResult.SUCCESS) {
            registerAsync(activity, listener);
        }

        return result;
    }

    /**
     * With the stored token removed, the next register sees "" as the old token and resends the
     * current one.
     */
    public static void clearToken(Context context) {
        SharedPreferences sharedPreferences = Utils.getNonsyncPrefs(context);
        sharedPreferences.edit().remove(GCM_TOKEN).apply();
    }

    private static final String GCM_TOKEN = "gcm_instanceid_token";

    public static String getGcmToken(Context context){
        // Returns "" when no token has been stored.
        return Utils.getNonsyncPrefs(context).getString(GCM_TOKEN, "");
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private static GcmRegistrationResult checkPlayServices(Activity activity, int googlePlayDialogRequestCode) {
        GcmRegistrationResult result;

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int playServicesStatus = googleAPI.isGooglePlayServicesAvailable(activity);
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(playServicesStatus)) {
                // The dialog reports back to the activity with googlePlayDialogRequestCode, so the
                // caller can tell this result apart from others.
                googleAPI.getErrorDialog(activity, playServicesStatus, googlePlayDialogRequestCode).show();
                result = GcmRegistrationResult.ERROR_GCM_AVAILABLE;
            } else {
                result = GcmRegistrationResult.ERROR_GCM_UNAVAILABLE;
            }
        } else {
            result = GcmRegistrationResult.SUCCESS;
        }

        return result;
    }

    public GcmRegistrationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        register(this);
    }

    private static void registerAsync(final Context context, final OnRegisterCompleteListener listener) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                register(context);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Called whether registration succeeded, failed or was skipped for lack of a
                // signed-in user.
                if (listener != null) {
                    listener.onComplete();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Returns the fetched token, or "" when no user is signed in or fetching fails.
     */
    private static String register(Context context) {
        String token = "";
        if (Utils.isStringEmpty(AuthHelper.getToken(context))) {
            return token;
        }

        SharedPreferences sharedPreferences = Utils.getNonsyncPrefs(context);

        try {
            // TAG is a string literal, so this lock is shared across the async path and the
            // IntentService path.
            synchronized (TAG) {
                InstanceID instanceID = InstanceID.getInstance(context);
                token = instanceID.getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

                String oldToken = sharedPreferences.getString(GCM_TOKEN, "");

                // The signed-in check is repeated because the user may have signed out while the
                // token was being fetched.
                if (!Utils.isStringsEquals(oldToken, token) && !Utils.isStringEmpty(AuthHelper.getToken(context))) {
                    sendRegistrationToServer(context, token);
                    // The token is stored as soon as the request is created. A failed answer
                    // drops it again, so the next attempt resends it.
                    sharedPreferences.edit().putString(GCM_TOKEN, token).apply();
                }
            }
        } catch (Exception err) {
            // Any failure drops the stored token, so the next call treats the token as new and
            // sends it again.
            sharedPreferences.edit().remove(GCM_TOKEN).apply();
        }
        return token;
    }

    /**
     * Builds a "user.setToken" request carrying the platform name and the token.
     */
    private static void sendRegistrationToServer(final Context context, final String token) {
        new ApiAsyncTask(context, true, "user.setToken", new ApiAsyncTask.ApiAnswerListener() {
            @Override
            public void onAnswer(boolean isOk, String error, JSONObject answer) {
                if (!isOk) {
                    // A rejected request clears the token stored by register, so the next
                    // registration retries.
                    clearToken(context);
                }
            }
        }) {
            @Override
            protected void fillParams(HashMap<String, String> params) {
                params.put("os", "android");
                params.put("token", token);
            }
        };
    }
}
