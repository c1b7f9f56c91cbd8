/*
 * Shows the two global push switches, for news and for video. Each switch starts from a stored
 * preference that defaults to on. Any change is saved locally, reported to analytics and sent to
 * the server with an empty blogger id. After the listeners are attached, a "me" request fetches
 * the server's values and applies them to the switches.
 */
package com.media.abrikos.bloggers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.media.abrikos.AppActivity;
import com.media.abrikos.MainApplication;
import com.media.abrikos.R;
import com.media.abrikos.utils.ApiAsyncTask;
import com.calvotor.common_lib.utils.Utils;

import org.json.JSONObject;

public class PushViewHolder extends RecyclerView.ViewHolder {
    public static PushViewHolder create(ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View itemView = inflater.inflate(R.layout.item_push, viewGroup, false);
        return new PushViewHolder(itemView);
    }

    private PushViewHolder(final View itemView) {
        super(itemView);
        final SwitchCompat switchCompat = ((SwitchCompat) itemView.findViewById(R.id.switch_compat));
        // The switch is checked from preferences before its listener is attached, so this first
        // value is not sent back to the server.
        switchCompat.setChecked(isPushNews(itemView.getContext()));
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(buttonView.getContext());
                sp.edit().putBoolean("push_notifications_news", isChecked).apply();
                MainApplication.analyticsUserEvent("notifiesPushNews", isChecked ? "on" : "off");
                // Type 0 means news, as in the per-blogger rows. The empty id and the null
                // callback mean no model is updated from the result.
                BloggersUtils.setBloggerPush((AppActivity) Utils.getContext(itemView), "", 0, isChecked, null);
            }
        });

        final SwitchCompat switchCompat2 = ((SwitchCompat) itemView.findViewById(R.id.switch_compat2));
        switchCompat2.setChecked(isPushVideo(itemView.getContext()));
        switchCompat2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(buttonView.getContext());
                sp.edit().putBoolean("push_notifications_video", isChecked).apply();
                MainApplication.analyticsUserEvent("notifiesPushVideo", isChecked ? "on" : "off");
                // Type 1 means video, with the same empty id and no callback.
                BloggersUtils.setBloggerPush((AppActivity) Utils.getContext(itemView), "", 1, isChecked, null);
            }
        });

        // The listeners are already attached when the answer arrives. A server value that differs
        // from the switch fires onCheckedChanged, which saves it, logs it and sends it back; an
        // equal value fires nothing. A value of 1 means on, and anything else means off.
        new ApiAsyncTask(itemView.getContext(), false, "me", new ApiAsyncTask.ApiAnswerListener() {
            @Override
            public void onAnswer(boolean result, String mesError, JSONObject answer) {
                if (result) {
                    // A parsing failure is swallowed and a failed request is skipped, and in both
                    // cases the switches keep their preference values.
                    try {
                        JSONObject json = answer.getJSONObject("response");
                        switchCompat.setChecked(Utils.json2int(json, "news_push") == 1);
                        switchCompat2.setChecked(Utils.json2int(json, "video_push") == 1);
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    /**
     * Both getters default to true, so push counts as on until a value has been stored.
     */
    public static boolean isPushNews(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("push_notifications_news", true);
    }

    public static boolean isPushVideo(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("push_notifications_video", true);
    }

}
