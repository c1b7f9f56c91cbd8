package com.media.abrikos.search;

import android.app.Activity;

import com.media.abrikos.bloggers.BloggerModel;
import com.media.abrikos.post.PostModel;
import com.media.abrikos.post.PostType;
import com.media.abrikos.utils.ApiAsyncTask;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search requests, one action per tab of SearchActivity: bloggers, video and news.
 */
public class SearchUtils {
    private static final String[] ACTIONS = {"search.bloggers", "search.video", "search.news"};
    /**
     * Page size.
     */
    private static final int COUNT = 20;

    /**
     * Answers on the UI thread with BloggerModels for the bloggers tab and PostModels for the
     * others, or with null when the request failed. Found posts are stored like an opened post,
     * as LOCAL_VIDEO or LOCAL_NEWS.
     */
    public static void search(final Activity activity, final int tabIndex, final String text, final int offset, final OnGetSearchListener listener) {
        new ApiAsyncTask(activity, false, ACTIONS[tabIndex], new ApiAsyncTask.ApiAnswerListenerAsync() {
            private ArrayList<Model> mModels;

            @Override
            public void onAnswerAsync(boolean isOk, String error, JSONObject answer) {
                if (isOk) {
                    mModels = new ArrayList<>();
                    ArrayList<PostModel> postModels = new ArrayList<>();
                    try {
                        JSONArray response = answer.getJSONArray("response");
                        for (int i = 0; i < response.length(); i++) {
                            // An entry that fails to parse is skipped.
                            try {
                                if (tabIndex == SearchActivity.BLOGGER_INDEX) {
                                    mModels.add(new BloggerModel(response.getJSONObject(i)));
                                } else {
                                    PostModel postModel = new PostModel(activity, response.getJSONObject(i));
                                    postModels.add(postModel);
                                    mModels.add(postModel);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    } catch (Exception e) {
                        Utils.printStackTrace(e);
                    }
                    if (postModels.size() > 0) {
                        PostModel.setModelsType(activity, postModels,
                                tabIndex == SearchActivity.VIDEO_INDEX ? PostType.LOCAL_VIDEO : PostType.LOCAL_NEWS);
                    }
                }
            }

            @Override
            public void onAnswer(boolean isOk, String error, JSONObject answer) {
                listener.onResult(isOk ? mModels : null);
            }
        }) {
            @Override
            protected void fillParams(HashMap<String, String> params) {
                params.put("query", text);
                params.put("offset", Integer.toString(offset));
                params.put("count", Integer.toString(COUNT));
            }
        };
    }

    /**
     * Searches every tab from the start. Each tab's answer is passed on as it comes; once all have
     * answered, switchTo gets the first tab with results, or -1 when none has any.
     */
    public static void searchAll(final Activity activity, final String text, final OnGetSearchAllListener listener) {
        final boolean[] isFound = new boolean[ACTIONS.length];
        final int[] answerCount = new int[1];
        for (int i = 0; i < ACTIONS.length; i++) {
            final int tabIndex = i;
            search(activity, tabIndex, text, 0, new OnGetSearchListener() {
                @Override
                public void onResult(ArrayList<Model> models) {
                    isFound[tabIndex] = models != null && models.size() > 0;
                    listener.onResult(tabIndex, models);
                    answerCount[0]++;
                    if (answerCount[0] == ACTIONS.length) {
                        int index = -1;
                        for (int j = 0; j < isFound.length; j++) {
                            if (isFound[j]) {
                                index = j;
                                break;
                            }
                        }
                        listener.switchTo(index);
                    }
                }
            });
        }
    }

    public interface OnGetSearchListener {
        void onResult(ArrayList<Model> models);
    }

    public interface OnGetSearchAllListener {
        void onResult(int tabIndex, ArrayList<Model> models);

        void switchTo(int tabIndex);
    }
}
