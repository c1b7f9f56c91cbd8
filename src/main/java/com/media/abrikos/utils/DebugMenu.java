/*
 * Shows a popup of debug actions anchored to a view and dispatches each choice in menuClick.
 * menuClick returns false for ids it does not handle, so a caller's own menu handling can go on.
 * The actions open screens or dialogs, re-register for push, ask the server for a test push, show
 * the Facebook key hash or version info, change the API URL, or force a crash.
 */
package com.media.abrikos.utils;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import com.media.abrikos.R;
import com.media.abrikos.dialog.ApiUrlDialog;
import com.media.abrikos.exclusive.ExclusiveTourActivity;
import com.media.abrikos.gcm.GcmRegistrationService;
import com.media.abrikos.login.LoginActivity;
import com.calvotor.common_lib.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class DebugMenu {
    public static void show(View anchor) {
        // The anchor's context must resolve to an Activity, otherwise this cast throws
        // ClassCastException.
        final Activity activity = (Activity) Utils.getContext(anchor);
        final PopupMenu popupMenu = new PopupMenu(activity, anchor);
        popupMenu.inflate(R.menu.menu_debug);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return menuClick(activity, item);
            }
        });
        popupMenu.show();
    }

    /**
     * Can also serve an options-menu handler; it returns true for every listed id, including
     * debug_settings, which does nothing.
     */
    public static boolean menuClick(final Activity activity, MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {
            case R.id.debug_debug:
                ExclusiveTourActivity.showDebug(activity);
                break;
            case R.id.debug_login:
                LoginActivity.show(activity);
                break;
            case R.id.debug_rate:
                RateUtils.debugShow(activity);
                break;
            case R.id.debug_settings:
                break;
            case R.id.debug_gcm_register:
                // Clearing first forces a fresh registration, and the alert shows the new token
                // once registration completes.
                GcmRegistrationService.clearToken(activity);
                GcmRegistrationService.start(activity, 0, new GcmRegistrationService.OnRegisterCompleteListener() {
                    @Override
                    public void onComplete() {
                        Utils.showAlert(activity, "DeviceID: " + GcmRegistrationService.getGcmToken(activity));
                    }
                });
                break;
            case R.id.debug_send_push:
                // Both push items send the same request and differ only in the flag value passed
                // to the server.
                sendPush(activity, 0);
                break;
            case R.id.debug_send_push2:
                sendPush(activity, 1);
                break;
            case R.id.debug_fb_hash:
                // The hash is both copied to the clipboard and shown, so it can be pasted
                // elsewhere.
                final String text = Utils.getFacebookKeyHash(activity);
                Utils.copyTextToClipboard(activity, "", text);
                Utils.showAlert(activity, "", text);
                break;
            case R.id.debug_crash:
                // Deliberate crash for testing
                final Button button = null;
                button.setText("qwe");
                break;
            case R.id.debug_version:
                Utils.showVersionInfo(activity);
                break;
            case R.id.debug_api_url:
                ApiUrlDialog.show(activity);
                break;
            default:
                res = false;
                break;
        }
        return res;
    }

    /**
     * Sends a GET push.send request with this device's push token, os=android and the flag as a
     * string, and ignores the answer. The token is read on the worker thread when the parameters
     * are filled.
     */
    private static void sendPush(final Context context, final int flag) {
        new ApiAsyncTask(context, false, "push.send", new ApiAsyncTask.ApiAnswerListener() {
            @Override
            public void onAnswer(boolean isOk, String error, JSONObject answer) {

            }
        }) {
            @Override
            protected void fillParams(HashMap<String, String> params) {
                params.put("token", GcmRegistrationService.getGcmToken(context));
                params.put("os", "android");
                params.put("flag", Integer.toString(flag));
            }
        };
    }

}
