/*
 * Fetches a blogger's social links through the blogger.getLinks API call and hands them to a
 * listener as SocialsModel objects, with fillParams adding blogger_id to the request.
 */
package com.media.abrikos.bloggers.blogger_activity;

import android.content.Context;

import com.media.abrikos.utils.ApiAsyncTask;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialsUtils {
    public static void getSocials(Context context, final String bloggerId, final OnGetSocialsListener listener) {
        new ApiAsyncTask(context, false, "blogger.getLinks", new ApiAsyncTask.ApiAnswerListener() {
            @Override
            public void onAnswer(boolean done, String error, JSONObject answer) {
                // The listener gets this list on every answer, whatever happens. A missing or
                // malformed response leaves it empty, and a bad single entry is logged and skipped
                // while the rest are kept. Each model receives its array index, so its id follows
                // the server's order.
                ArrayList<SocialsModel> socialsModels = new ArrayList<>();
                try {

                    JSONArray socials = answer.getJSONObject("response").getJSONArray("result");
                    for (int i = 0; i < socials.length(); i++) {
                        try {
                            SocialsModel socialsModel = new SocialsModel(bloggerId, i, socials.getJSONObject(i));
                            socialsModels.add(socialsModel);
                        } catch(Exception e) {
                            Utils.printStackTrace(e);
                        }
                    }
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }
                listener.onChange(socialsModels);
            }
        }) {
            @Override
            protected void fillParams(HashMap<String, String> map) {
                map.put("blogger_id", bloggerId);
            }
        };
    }

    public interface OnGetSocialsListener {
        void onChange(ArrayList<SocialsModel> socialsModels);
    }
}
