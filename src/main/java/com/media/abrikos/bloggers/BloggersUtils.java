/*
 * Static helpers that call server actions through ApiAsyncTask, cache BloggerModel rows through
 * Model, and report results to one static list of OnBloggerChangeListener. A list request is
 * parsed in the background by onAnswerAsync, which keeps cached favorite flags, replaces or
 * extends the cache, and then onAnswer sends the result to every listener. Without network, the
 * cached rows are sent instead. Favorite and rating changes pass LoginActivity.check first.
 * Favorite and blocked changes also update the cached row, notify the listeners and tell
 * PostUtils.
 */
package com.media.abrikos.bloggers;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.media.abrikos.AppActivity;
import com.media.abrikos.login.LoginActivity;
import com.media.abrikos.post.PostUtils;
import com.media.abrikos.utils.ApiAsyncTask;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BloggersUtils {

  /**
   * Shared by all callers for the life of the process; a listener stays here until it removes
   * itself, and every broadcast below goes to all entries.
   */
  private static final ArrayList<BloggersUtils.OnBloggerChangeListener> mBloggerListeners = new ArrayList<BloggersUtils.OnBloggerChangeListener>();

  public static void addBloggerListener(BloggersUtils.OnBloggerChangeListener listener){
    mBloggerListeners.add(listener);
  }

  public static void removeBloggerListener(BloggersUtils.OnBloggerChangeListener listener){
    mBloggerListeners.remove(listener);
  }

  /**
   * Fetches one blogger by id. The first entry of the response array that parses is stored and
   * sent through bloggerChange, and the return skips the error broadcast. A failed request, a
   * missing array or entries that all fail to parse give error() to each listener instead.
   */
  public static void getBlogger(final AppActivity activity,
                                final String bloggerId){
    new ApiAsyncTask(activity, false, "blogger.get", new ApiAsyncTask.ApiAnswerListener() {
        @Override
        public void onAnswer(boolean isOk, String error, JSONObject answer) {
          if(isOk){
            try {
              JSONArray jsonArray = answer.getJSONArray("response");
              for(int i = 0; i < jsonArray.length(); i++){
                try {
                  JSONObject resultJson = jsonArray.getJSONObject(i);
                  BloggerModel bloggerModel = new BloggerModel(resultJson);
                  Model.updateOrInsertModelInDb(bloggerModel, activity);
                  for(BloggersUtils.OnBloggerChangeListener listener : mBloggerListeners){
                    listener.bloggerChange(bloggerModel);
                  }
                  return;
                }catch (Exception ex){}
              }
            }catch (Exception ex){

            }
          }
          for(BloggersUtils.OnBloggerChangeListener listener : mBloggerListeners){
            listener.error();
          }
        }
    }){
      @Override
      protected void fillParams(HashMap<String, String> params) {
        params.put("id", bloggerId);
      }
    };
  }

  /**
   * A categoryId of -1 means no category filter.
   */
  public static void getBloggers(final AppActivity activity,
                                 final int offset,
                                 final GetType getType){
    getBloggers(activity, offset, getType, -1);
  }

  public static void getBloggers(final AppActivity activity,
                                 final int offset,
                                 final GetType getType,
                                 final int categoryId){

    // With no network, the cached rows are served and no request is made.
    if(!Utils.isInet(activity)){
      getBloggersOffline(activity, offset);
    }else {

      // Category selects the action only for ALL, e.g. ALL with category 5 gives
      // "bloggers.getByCategory". fillParams still sends category_id for any type when it is not
      // -1.
      String action = "";
      switch (getType) {
        case ALL:
          if(categoryId == -1)action = "bloggers.get"; else action = "bloggers.getByCategory";
          break;
        case TOP:
          action = "bloggers.getTop";
          break;
        case FAVORITES:
          action = "favorites.get";
          break;
      }

      new ApiAsyncTask(activity, false, action, new ApiAsyncTask.ApiAnswerListenerAsync() {
          // Filled by onAnswerAsync and read by onAnswer. When the request fails, they keep their
          // defaults, and onAnswer then sends error() rather than reading them.
          private ArrayList<BloggerModel> mModels;

          private boolean mIsEnd;

          @Override
          public void onAnswerAsync(boolean isOk, String error, JSONObject answer) {
            if (isOk) {
              // Favorite flags known in the cache, keyed by id, are carried over to the freshly
              // parsed rows, because the cache is rewritten below.
              ArrayList<BloggerModel> dbModels = Model.getAllModelsFromDB(activity, BloggerModel.class);
              HashMap<String, Boolean> favoriteMap = new HashMap<String, Boolean>();
              for (BloggerModel bloggerModel: dbModels){
                favoriteMap.put(bloggerModel.getId(), bloggerModel.isFavorite());
              }

              mModels = new ArrayList<BloggerModel>();

              try {
                JSONArray jsonBloggers = answer.getJSONArray("response");
                for (int i = 0; i < jsonBloggers.length(); i++) {
                  try {
                    BloggerModel model = new BloggerModel(jsonBloggers.getJSONObject(i));
                    switch (getType) {
                      // Everything returned by the favorites action is marked favorite.
                      case FAVORITES:
                        model.setIsFavorite(true);
                        break;
                      default:
                        // An id not in the cache keeps the flag that BloggerModel read from the
                        // JSON.
                        if (favoriteMap.containsKey(model.getId())) {
                          model.setIsFavorite(favoriteMap.get(model.getId()));
                        }
                    }

                    mModels.add(model);
                  } catch (Exception ex) {
                  }
                }
              } catch (Exception ex) {
                Utils.printStackTrace(ex);
              }

              // An empty page ends paging, e.g. offset 40 returning no rows gives isEnd true.
              mIsEnd = mModels.size() == 0;

              // A first page replaces the cache. For favorites, only rows stored with isFavorite=1
              // are deleted, and other rows stay. For other types, the whole table is cleared.
              // mModels then holds just this page.
              if (offset == 0) {
                if(getType == GetType.FAVORITES)Model.deleteModelsByQuery(activity, BloggerModel.class, "isFavorite=?", new String[]{"1"});
                else Model.deleteAllModelsFromDB(activity, BloggerModel.class);

                Model.updateOrInsertModelsInDb(mModels, activity);
              } else {
                // Later pages are saved after the cached rows, and listeners get all cached rows in
                // the order they were stored, so the next offset counts every page shown.
                Model.updateOrInsertModelsInDb(mModels, activity);
                mModels = Model.getAllModelsFromDB(activity, BloggerModel.class);
              }
            }
          }

          @Override
          public void onAnswer(boolean isOk, String error, JSONObject answer) {
            // Each listener gets the same list instance and the same end flag.
            for (BloggersUtils.OnBloggerChangeListener listener : mBloggerListeners) {
              if (isOk) {
                listener.bloggersChange(mModels, mIsEnd);
              } else {
                listener.error();
              }
            }
          }
      }) {
        @Override
        protected void fillParams(HashMap<String, String> params) {
          // Offset 0 is sent as no offset parameter at all.
          if (offset > 0) params.put("offset", Integer.toString(offset));
          if(categoryId != -1)params.put("category_id", Integer.toString(categoryId));
        }
      };
    }
  }

  /**
   * Reads the whole cached table on a pool thread and sends it to every listener with isEnd true,
   * so no further page is requested.
   */
  public static void getBloggersOffline(final AppActivity activity, int offset){
    new AsyncTask<Void, Void, Void>() {
      ArrayList<BloggerModel> mModels;

      @Override
      protected Void doInBackground(Void... voids) {
        mModels = Model.getAllModelsFromDB(activity, BloggerModel.class);
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        for (BloggersUtils.OnBloggerChangeListener listener : mBloggerListeners) {
          listener.bloggersChange(mModels, true);
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Stores the model and notifies listeners on the caller's thread.
   */
  public static void updateBloggerModel(Context context, BloggerModel model){
    Model.updateOrInsertModelInDb(model, context);
    for(BloggersUtils.OnBloggerChangeListener listener : mBloggerListeners){
      listener.bloggerChange(model);
    }
  }

  /**
   * Any failure, including a missing response object, is reported as false, the same as "not
   * favorite".
   */
  public static void isBloggerFavorite(final AppActivity activity,
                                       final String blogerId,
                                       final OnIsFavoriteListener listener){
    new ApiAsyncTask(activity, false, "is.favorite", new ApiAsyncTask.ApiAnswerListener() {
      @Override
      public void onAnswer(boolean isOk, String error, JSONObject answer) {
        try {
          JSONObject resultJson = answer.getJSONObject("response");
          listener.result(resultJson.getBoolean("result"));
        }catch (Exception ex){
          listener.result(false);
        }
      }
    }){
      @Override
      protected void fillParams(HashMap<String, String> params) {
        params.put("blogger_id", blogerId);
      }
    };
  }

  /**
   * The server call runs only after LoginActivity.check succeeds; otherwise the listener gets
   * false.
   */
  public static void setBloggerFavorite(final Activity activity,
                                        final String bloggerId,
                                        final boolean value,
                                        final OnIsFavoriteListener listener){
    LoginActivity.check(activity, new LoginActivity.OnAuthListener() {
      @Override
      public void onSuccess() {
        setBloggerFavoriteInt(activity, bloggerId, value, listener);
      }

      @Override
      public void onError() {
        listener.result(false);
      }
    });
  }

  private static void setBloggerFavoriteInt(final Activity activity,
                                            final String bloggerId,
                                            final boolean value,
                                            final OnIsFavoriteListener listener){
    String action = value ? "favorite.add" : "favorite.delete";
    new ApiAsyncTask(activity, true, action, new ApiAsyncTask.ApiAnswerListener() {
      @Override
      public void onAnswer(boolean isOk, String error, JSONObject answer) {
        try {
          JSONObject resultJson = answer.getJSONObject("response");
          // Only a true result calls the listener with the requested value and updates the cache
          // and posts. A false result or a parse failure leaves the listener uncalled.
          if(resultJson.getBoolean("result")){
            listener.result(value);
            setBloggerFavoriteInDB(activity, bloggerId, value);
            PostUtils.setBloggerFavorite(activity, bloggerId, value);
          }
        }catch (Exception ex){
          Utils.printStackTrace(ex);
        }
      }
    }){
      @Override
      protected void fillParams(HashMap<String, String> params) {
        params.put("blogger_id", bloggerId);
      }
    };
  }

  /**
   * Only a cached row is changed and broadcast; an id that is not cached changes nothing here.
   */
  private static void setBloggerFavoriteInDB(Context context, String id, boolean value){
    BloggerModel model = Model.getModelById(context, BloggerModel.class, id);
    if(model != null){
      model.setIsFavorite(value);
      Model.updateOrInsertModelInDb(model, context);
      for(BloggersUtils.OnBloggerChangeListener listener : mBloggerListeners){
        listener.bloggerChange(model);
      }
    }
  }

  /**
   * The server decides the new blocked state and returns it in isBlocked; that value, not the
   * argument, drives the listener, the cache and PostUtils.
   */
  public static void setBloggerBlocked(final Activity activity,
                                       final String bloggerId,
                                       final boolean value,
                                       final OnIsFavoriteListener listener){
    new ApiAsyncTask(activity, true, "report.blogger", new ApiAsyncTask.ApiAnswerListener() {
      @Override
      public void onAnswer(boolean isOk, String error, JSONObject answer) {
        try {
          JSONObject resultJson = answer.getJSONObject("response");
          if(resultJson.getBoolean("result")){
            boolean isBlocked = Utils.json2bool(resultJson, "isBlocked");
            listener.result(isBlocked);
            setBloggerBlockedInDB(activity, bloggerId, isBlocked);
            PostUtils.setBloggerBlocked(activity, bloggerId, isBlocked);
          }
        }catch (Exception ex){
          Utils.printStackTrace(ex);
        }
      }
    }){
      @Override
      protected void fillParams(HashMap<String, String> params) {
        params.put("blogger_id", bloggerId);
      }
    };
  }

  private static void setBloggerBlockedInDB(Context context, String id, boolean value){
    BloggerModel model = Model.getModelById(context, BloggerModel.class, id);
    if(model != null){
      model.setIsBlocked(value);
      Model.updateOrInsertModelInDb(model, context);
      for(BloggersUtils.OnBloggerChangeListener listener : mBloggerListeners){
        listener.bloggerChange(model);
      }
    }
    // Posts are marked for reload even when the blogger is not cached.
    PostUtils.needReloadPosts();
  }

  /**
   * pushType 0 selects news pushes and 1 selects video pushes. Any other value returns with no
   * request and no callback. The listener is called only on a true result, with the requested
   * value.
   */
  public static void setBloggerPush(final Activity activity,
                                       final String bloggerId,
                                       final int pushType,
                                       final boolean value,
                                       final OnIsFavoriteListener listener){
    String action;

    switch (pushType){
      case 0:action = value ? "newsPush.on" : "newsPush.off";break;
      case 1:action = value ? "videoPush.on" : "videoPush.off";break;
      default: return;
    }
    new ApiAsyncTask(activity, true, action, new ApiAsyncTask.ApiAnswerListener() {
      @Override
      public void onAnswer(boolean isOk, String error, JSONObject answer) {
        try {
          JSONObject resultJson = answer.getJSONObject("response");
          if(resultJson.getBoolean("result")){
            listener.result(value);
          }
        }catch (Exception ex){
          Utils.printStackTrace(ex);
        }
      }
    }){
      @Override
      protected void fillParams(HashMap<String, String> params) {
        // An empty id is left out of the request.
        if(!Utils.isStringEmpty(bloggerId))params.put("blogger_id", bloggerId);
      }
    };
  }

  /**
   * Like setBloggerFavorite, the rating is sent only after the login check succeeds; a failed
   * check calls onError.
   */
  public static void setBloggerRating(final AppActivity activity,
                                 final String bloggerId,
                                 final int value,
                                 final OnSetRatingListener listener){
    LoginActivity.check(activity, new LoginActivity.OnAuthListener() {
      @Override
      public void onSuccess() {
        setBloggerRatingInt(activity, bloggerId, value, listener);
      }

      @Override
      public void onError() {
        listener.onError();
      }
    });
  }

  private static void setBloggerRatingInt(final AppActivity activity,
                                          final String bloggerId,
                                          final int value,
                                          final OnSetRatingListener listener){
    new ApiAsyncTask(activity, true, "rating.set", new ApiAsyncTask.ApiAnswerListener() {
      @Override
      public void onAnswer(boolean isOk, String error, JSONObject answer) {
        try {
          JSONObject resultJson = answer.getJSONObject("response");
          // The integer result is passed on; any missing or malformed response goes to onError.
          listener.onSuccess(resultJson.getInt("result"));
        }catch (Exception ex){
          Utils.printStackTrace(ex);
          listener.onError();
        }
      }
    }){
      @Override
      protected void fillParams(HashMap<String, String> params) {
        params.put("blogger_id", bloggerId);
        params.put("value", Integer.toString(value));
      }
    };
  }

  /**
   * On any failure the listener is not called at all.
   */
  public static void getBloggerMyRating(final AppActivity activity,
                                        final String bloggerId,
                                          final OnGetRatingListener listener){
    new ApiAsyncTask(activity, false, "rating.getMyScore", new ApiAsyncTask.ApiAnswerListener() {
      @Override
      public void onAnswer(boolean isOk, String error, JSONObject answer) {
        try {
          JSONObject resultJson = answer.getJSONObject("response");
          listener.onSuccess(resultJson.getInt("result"));
        }catch (Exception ex){
          Utils.printStackTrace(ex);
        }
      }
    }){
      @Override
      protected void fillParams(HashMap<String, String> params) {
        params.put("blogger_id", bloggerId);
      }
    };
  }


  public enum GetType {
    ALL,
    TOP,
    FAVORITES
  }

  /**
   * Callbacks of the shared listener list: bloggersChange for a list page with its end flag,
   * bloggerChange for one updated row, error for a failed list or single fetch.
   */
  public interface OnBloggerChangeListener{
    void bloggersChange(ArrayList<BloggerModel> bloggerModels, boolean isEnd);

    void bloggerChange(BloggerModel model);

    void error();
  }

  public interface OnIsFavoriteListener {
    void result(boolean value);
  }

  public interface OnSetRatingListener{
    void onSuccess(int value);

    void onError();
  }

  public interface OnGetRatingListener{
    void onSuccess(int value);
  }
}
