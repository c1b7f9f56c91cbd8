/*
 * Fetches one page of Instagram media on a background thread and hands the parsed items to a
 * listener on the main thread. request builds the feed URL from the base url and an optional
 * lastId page cursor, parses each element of the items array into an InstagramModel and delivers
 * the list from onPostExecute. When the request or parsing fails, the list passed on is empty
 * rather than null.
 */
package com.media.abrikos.instagram;

import android.content.Context;
import android.os.AsyncTask;

import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstagramUtils {
    public static void request(final Context context, final String url, final String lastId, final OnInstagramResponseListener listener) {
        new AsyncTask<Void,Void,Void>(){
            private ArrayList<InstagramModel> models;

            private String concat(String a, String b) {
                if(a.endsWith("/"))
                    a = a.substring(0, a.length() - 1);
                if(b.startsWith("/"))
                    b = b.substring(1);
                return a + "/" + b;
            }

            @Override
            protected Void doInBackground(Void... params) {
                models = new ArrayList<>();
                try {
                    final String fullUrl;

                    if(Utils.isStringEmpty(lastId)) {
                        fullUrl = concat(url, "media/");
                    } else {
                        fullUrl = concat(url, "media/?max_id=" + lastId);
                    }

                    Utils.log("INSTAGRAM REQUEST: " + fullUrl);
                    String response = Utils.requestGet(fullUrl);

                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("items");
                    for(int i=0;i<jsonArray.length();i++) {

                        try {
                            InstagramModel model = new InstagramModel(jsonArray.getJSONObject(i));
                            // Leaves out the item whose id equals the cursor, so a page fetched
                            // with max_id=lastId does not add that item again when the response
                            // includes it.
                            if(!Utils.isStringsEquals(lastId, model.getId()))
                                models.add(model);
                        } catch (Exception ignored) { }
                    }
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                listener.onResponse(models);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface OnInstagramResponseListener {
        void onResponse(ArrayList<InstagramModel> resultModels);
    }
}
