/*
 * Fetches post lists and single posts from the server API, saves them through PostModel and
 * notifies registered listeners. Requests go through ApiAsyncTask: parsing and database writes are
 * done in onAnswerAsync, and listeners are notified in onAnswer. The static listener list is
 * shared by every caller, so a listener keeps receiving events until it is removed. Blogger
 * favorite and blocked states are written straight into all of that blogger's stored posts on a
 * background thread, followed by a postsChange broadcast.
 */
package com.media.abrikos.post;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.media.abrikos.utils.ApiAsyncTask;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostUtils
{
	// Лист объектов, которые прослушивают изменения в постах
	private static final ArrayList<OnPostChangeListener> mPostListeners = new ArrayList<>();
	/**
	 * Листенер получения информации о одном посте
	 */
	public interface OnGetPostListener
	{
		public void onGetPost(PostModel postModel);
	}

	/**
	 * Прослушиватель событий, связанных с постами
	 */
	public interface OnPostChangeListener
	{
		public void postsChange();
		public void postChange(PostModel post);
		public void error();
		/**
		 * Сигнал, что данные необходимо перезагрузить
		 */
		public void needReload();
	}

	/**
	 * Добавление листенера слушателей
	 * @param listener
	 */
	public static void addPostListener(OnPostChangeListener listener)
	{
		// Duplicates are not checked, so a listener added twice is notified twice;
		// removePostListener takes out one occurrence per call.
		mPostListeners.add(listener);
	}

	/**
	 * Удаление листенера слушателей
	 * @param listener
	 */
	public static void removePostListener(OnPostChangeListener listener)
	{
		mPostListeners.remove(listener);
	}



	/**
	 * Отсылаем запрос на получение постов. Посты автоматически заносятся в бд
	 */
	public static void getPosts(final Activity activity, PostType postType, final int offset)
	{
		// -1 means no category: VIDEO_TOP then uses video.get and fillParams sends no category_id.
		final int categoryId = -1;
		getPosts(activity, postType, offset, categoryId);
	}

	public static void getPosts(final Activity activity, final PostType postType, final int offset, final int categoryId)
	{
		String request = "";
		switch (postType)
		{
			case GLOBAL_NEWS:
				request = "news.get";
				break;
			case VIDEO_TOP:
				if(categoryId == -1)
				{
					request = "video.get";
				}
				else
				{
					request = "video.getByCategory";
				}
				break;
			case VIDEO_OF_DAY:
				request = "video.getVideoOfDay";
				break;
			case VIDEO_RECOMMENDED:
				request = "video.getRecommended";
				break;
			case FAVORITE_VIDEO:
				request = "video.getFavorites";
				break;
			case FAVORITE_NEWS:
				request = "news.getFavorites";
				break;
			case EXCLUSIVE_VIDEO:
				request = "video.getExclusive";
				break;
			case EXCLUSIVE_NEWS:
				request = "news.getExclusive";
				break;
			case LOCAL_VIDEO:
			case LOCAL_NEWS:
			default:
				// The local types have no feed request here; they are loaded per blogger through
				// getPostsByBlogger.
				return;
		}

		new ApiAsyncTask(activity, false, request, new ApiAsyncTask.ApiAnswerListenerAsync() {
			@Override
			public void onAnswerAsync(boolean isOk, String error, JSONObject answer) {
				if(isOk)
				{
					final ArrayList<PostModel> models = new ArrayList<>();
					JSONArray response = null;
					try
					{
						response = answer.getJSONArray("response");
						for (int i=0; i<response.length(); i++)
						{
							try
							{
								PostModel model = new PostModel(activity, response.getJSONObject(i));
								// Each post is tagged with the requested category, -1 when none
								// was asked for; entries that fail to parse are dropped without
								// logging.
								model.setCategory(categoryId);
								models.add(model);
							}
							catch (Exception ignored)
							{
							}
						}
					}
					catch (Exception e)
					{
						Utils.printStackTrace(e);
					}
					// Обновляем базу, если что-то получили или есть интернет
					if(models.size() > 0 || Utils.isInet(activity))
					{
						// Offset 0 replaces the feed by clearing this type's flag from stored
						// posts before flagging the new ones; later pages only add.
						if(offset == 0)
						{
							// Удаляем старые модели
							PostModel.deleteModelsByType(activity, postType);
						}

						// Устанавливаем новые модели по полученному типу
						PostModel.setModelsType(activity, models, postType);
					}
				}
			}

			@Override
			public void onAnswer(boolean isOk, String error, JSONObject answer) {
				// Listeners are told the list changed even when the request failed, so they can
				// reread the database.
				for (OnPostChangeListener listener : mPostListeners)
				{
					listener.postsChange();
				}
			}
		}) {
			@Override
			protected void fillParams(HashMap<String, String> map) {
				// Offset is sent only when positive, and category_id only when a category was
				// given.
				if(offset > 0)
				{
					map.put("offset", Integer.toString(offset));
				}
				if(categoryId != -1)
				{
					map.put("category_id", Integer.toString(categoryId));
				}
			}
		};
	}


	public static void getPostsByBlogger(PostType postType, Context context, String bloggerId, int offset)
	{
		// Offline, no request is made and listeners are notified at once so they can show what is
		// stored.
		if(!Utils.isInet(context))
		{
			for (OnPostChangeListener listener : mPostListeners)
			{
				listener.postsChange();
			}
			return;
		}

		// Если смещение нулевое, то необходимо сначала удалить старые данные
		if(offset == 0)
		{
			// Only the requested type's flag is cleared for this blogger, but the first page
			// reloads both the video and news lists of that blogger.
			PostModel.deleteModelsByTypeAndBlogger(context, postType, bloggerId);

			// Загружаем все типы, связанные с постами от выбранного автора (видео + новости)
			getPostsByBloggerEx(PostType.LOCAL_VIDEO, context, bloggerId, 0);
			getPostsByBloggerEx(PostType.LOCAL_NEWS, context, bloggerId, 0);
		}
		else
		{
			getPostsByBloggerEx(postType, context, bloggerId, offset);
		}
	}

	/**
	 * Получаем посты по автору
	 * @param postType
	 * @param context
	 * @param bloggerId
	 * @param offset
	 */
	private static void getPostsByBloggerEx(final PostType postType, final Context context, final String bloggerId, final int offset)
	{

		String action = "";

		// Only the two local types map to an action; the other types leave it empty.
		switch (postType)
		{
			case LOCAL_VIDEO:
				action = "video.getByBlogger";
				break;

			case LOCAL_NEWS:
				action = "news.getByBlogger";
				break;

			case GLOBAL_NEWS:
			case VIDEO_TOP:
			case VIDEO_OF_DAY:
			case VIDEO_RECOMMENDED:
			case FAVORITE_VIDEO:
			case FAVORITE_NEWS:
			case EXCLUSIVE_VIDEO:
			case EXCLUSIVE_NEWS:
			default:
				break;
		}

		new ApiAsyncTask(context, false, action, new ApiAsyncTask.ApiAnswerListenerAsync() {
			@Override
			public void onAnswerAsync(boolean isOk, String error, JSONObject answer) {
				if(isOk)
				{
					final ArrayList<PostModel> mModels = new ArrayList<>();
					JSONArray response = null;
					try
					{
						response = answer.getJSONArray("response");
						for (int i=0; i<response.length(); i++)
						{
							try
							{
								PostModel model = new PostModel(context, response.getJSONObject(i));
								mModels.add(model);
							}
							catch (Exception e)
							{
								Utils.printStackTrace(e);
							}
						}
					}
					catch (Exception e)
					{
						Utils.printStackTrace(e);
					}
					// Unlike getPosts, nothing is cleared here; flags are added only when at least
					// one post parsed.
					if(mModels.size() > 0)
					{
						// устанавливаем тип
						PostModel.setModelsType(context, mModels, postType);
					}
				}
			}

			@Override
			public void onAnswer(boolean isOk, String error, JSONObject answer) {
				for (OnPostChangeListener listener : mPostListeners)
				{
					listener.postsChange();
				}
			}
		}) {
			@Override
			protected void fillParams(HashMap<String, String> map) {
				// blogger_id is always sent, and offset only when positive.
				map.put("blogger_id", bloggerId);
				if(offset > 0)
				{
					map.put("offset", Integer.toString(offset));
				}
			}
		};
	}


	/**
	 * Updateting PostModel
	 *
	 * @param context
	 * @param post
	 */
	public static void updatePostModel(Context context, PostModel post)
	{
		// Saves the post first, then hands the same object to each listener's postChange on the
		// calling thread.
		Model.updateOrInsertModelInDb(post, context);
		for (OnPostChangeListener listener : mPostListeners)
		{
			listener.postChange(post);
		}
	}


	/**
	 * Получены сигнал, что данные необходимо вновь перезагрузить
	 */
	public static void needReloadPosts()
	{
		for (OnPostChangeListener listener : mPostListeners)
		{
			listener.needReload();
		}
	}

	/**
	 * Устанавливаем статус фаворита
	 *
	 * @param context
	 * @param bloggerId
	 * @param isFavorite
	 */
	public static void setBloggerFavorite(final Context context, final String bloggerId, final boolean isFavorite)
	{
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... voids)
			{
				// The update touches every stored post of this blogger through a bulk
				// ContentValues write instead of loading models; onPostExecute then notifies
				// listeners on the main thread.
				ContentValues values = new ContentValues();
				values.put("isBloggerFavorite", isFavorite);
				Model.executeQuery(context, PostModel.class, "bloggerId=?", new String[]{bloggerId}, values);
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid)
			{
				for(OnPostChangeListener listener : mPostListeners)
				{
					listener.postsChange();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Установка параметра блока блоггеру
	 * @param context
	 * @param bloggerId
	 * @param isBlocked
	 */
	public static void setBloggerBlocked(final Context context, final String bloggerId, final boolean isBlocked)
	{
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... voids)
			{
				ContentValues values = new ContentValues();
				// is_blogger_hide is the column read by isBloggerBlocked, so the blocked state
				// becomes visible on all of the blogger's stored posts.
				values.put("is_blogger_hide", isBlocked);
				Model.executeQuery(context, PostModel.class, "bloggerId=?", new String[]{bloggerId}, values);
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid)
			{
				for(OnPostChangeListener listener : mPostListeners)
				{
					listener.postsChange();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	/**
	 * Get PostModel from server and save changes into DB
	 *
	 * @param context
	 */
	public static void getPost(final Activity context, final String postId, final boolean isVideo, final OnGetPostListener listener)
	{
		// Uses video.get or news.get with an id parameter; the first response entry that parses is
		// stored with the LOCAL_VIDEO or LOCAL_NEWS flag merged into its existing flags, passed to
		// the listener, and the loop stops.
		new ApiAsyncTask(context, false, isVideo ? "video.get" : "news.get", new ApiAsyncTask.ApiAnswerListener()
		{
			@Override
			public void onAnswer(boolean isOk, String error, JSONObject answer)
			{
				JSONArray response= null;
				try
				{
					response = answer.getJSONArray("response");
					for(int i=0; i<response.length(); i++)
					{
						// Пробуем его распарсить
						PostModel post = null;
						try
						{
							// A failed parse leaves post null and the loop tries the next entry;
							// if none parses, the listener is never called.
							post = new PostModel(context, response.getJSONObject(i));
						}
						catch (Exception ignored)
						{
						}

						// Работаем?
						if(post != null)
						{
							ArrayList<PostModel> postModels = new ArrayList<>(1);
							postModels.add(post);

							// Устанавливаем новые модели по полученному типу
							PostModel.setModelsType(context, postModels, isVideo ? PostType.LOCAL_VIDEO : PostType.LOCAL_NEWS);

							if(listener != null)
							{
								listener.onGetPost(post);
							}

							// И выходим
							break;
						}
					}
				}
				catch (Exception e1)
				{
					Utils.printStackTrace(e1);
				}
			}
		}) {
			@Override
			protected void fillParams(HashMap<String, String> map) {
				map.put("id", postId);
			}
		};
	}
}
