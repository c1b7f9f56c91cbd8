/*
 * Collects statistics events in memory and uploads them every 10 seconds. event adds a record to a
 * shared JSON batch under mSyncObj and starts the upload timer if needed. The timer task takes the
 * same lock, sends the batch as one string and then drops it, so the next event starts a new
 * batch. Each batch carries a device id that is created once and kept in "stat_prefs".
 */
package com.media.abrikos.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvotor.common_lib.utils.Utils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatUtils {
    private static final Object mSyncObj = new Object();
    /**
     * The pending batch: deviceId plus an "events" array. It is null between an upload and the
     * next event.
     */
    private static JSONObject mJsonObject = null;
    private static Timer mTimer = null;

    public static void event(Context context, String feedId, String postId, int action) {
        JSONObject json = new JSONObject();
        try {
            // Long.decode accepts decimal, 0x or # hex, and leading-zero octal. A non-numeric id
            // throws, and the event is dropped with only a printed stack trace.
            json.put("feedId", Long.decode(feedId));
            json.put("postId", Long.decode(postId));
            json.put("timestamp", System.currentTimeMillis());
            json.put("action", action);

            synchronized (mSyncObj) {
                JSONArray array = getEvents(context);
                if (array != null) {
                    array.put(json);
                }
            }

            sendToServerTask(context);
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }

    private static JSONArray getEvents(Context context) {
        JSONArray res = null;

        try {
            // A new batch starts after each upload. The device id is read from preferences, or
            // generated and saved on first use, so it stays the same across batches.
            if (mJsonObject == null) {
                mJsonObject = new JSONObject();
                SharedPreferences statPrefs = context.getSharedPreferences("stat_prefs", Context.MODE_PRIVATE);
                String device_id = statPrefs.getString("deviceId", "");
                if (Utils.isStringEmpty(device_id)) {
                    device_id = Utils.createUUID();
                    statPrefs.edit().putString("deviceId", device_id).apply();
                }

                mJsonObject.put("deviceId", device_id);
            }

            if (mJsonObject.has("events")) {
                res = mJsonObject.getJSONArray("events");
            } else {
                res = new JSONArray();
                mJsonObject.put("events", res);
            }
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }

        return res;
    }

    private static void sendToServerTask(final Context context) {
        // Only the first call starts the timer, which fires at once and then every 10,000 ms. The
        // task captures the application context instead of the caller's context.
        if (mTimer == null) {
            final Context appContext = context.getApplicationContext();
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (mSyncObj) {
                        if (mJsonObject != null) {
                            sendToServer(appContext, mJsonObject.toString());
                            // The batch is cleared right after sending, and the server's answer is
                            // not examined.
                            mJsonObject = null;
                        }
                    }
                }
            }, 0, 10000);
        }
    }

    private static void sendToServer(final Context appContext, final String data) {
        new ApiAsyncTask(appContext, true, "stat/pack/", new ApiAsyncTask.ApiAnswerListener() {
            @Override
            public void onAnswer(boolean isSuccess, String errorCode, JSONObject answer) {

            }
        }) {
            @Override
            protected void fillParams(HashMap<String, String> params) {
                params.put("data", data);
            }
        };
    }
}
