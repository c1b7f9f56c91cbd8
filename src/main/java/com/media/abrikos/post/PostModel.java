/*
 * Stores a feed post as one row of a database table whose columns are listed in holders, with each
 * getter and setter reading or writing the matching slot of the inherited values array by
 * position. A post is built from a server JSON object, which also turns its attachment entries
 * into AttachModel rows: the first attachment's media fields are copied onto the post and the rest
 * are stored separately under the post id. Ten boolean columns at the end act as membership flags,
 * one per PostType value, so one stored post can sit in several feeds at once. setModelsType
 * merges these flags with the stored row before writing, and the delete helpers clear one flag and
 * remove a row only when no flag is left set.
 */
package com.media.abrikos.post;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.media.abrikos.R;
import com.media.abrikos.attach.AttachModel;
import com.media.abrikos.youtube.YoutubeActivity;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Класс поста
 */
public class PostModel extends Model implements YoutubeActivity.VideoAttachInterface
{
	// Таблица
	private static final String TABLE = "posts_table";
	// Колонки
	public static final ModelField[] holders = {
			new ModelField("_id", Types.STRING),
			new ModelField("bloggerId", Types.STRING, true),
			new ModelField("date", Types.DATE),
			new ModelField("text", Types.STRING),
			new ModelField("photo", Types.STRING), // ссылка на фотку
			new ModelField("isPinned", Types.BOOLEAN),
			new ModelField("isBloggerFavorite", Types.BOOLEAN),
			new ModelField("comments", Types.INT),
			new ModelField("likes", Types.INT),
			new ModelField("title", Types.STRING),
			new ModelField("isLiked", Types.BOOLEAN),
			new ModelField("photoPreview", Types.STRING),
			new ModelField("isReposted", Types.BOOLEAN),
			new ModelField("videoUrl", Types.STRING),
			new ModelField("isVideo", Types.BOOLEAN, true),
			new ModelField("attachments", Types.INT),
			new ModelField("isCanComment", Types.BOOLEAN),
			new ModelField("bloggerName", Types.STRING),
			new ModelField("view_count", Types.INT),
			new ModelField("is_blogger_hide", Types.BOOLEAN),
			new ModelField("category", Types.INT),

			new ModelField("typeFlag0", Types.BOOLEAN),
			new ModelField("typeFlag1", Types.BOOLEAN),
			new ModelField("typeFlag2", Types.BOOLEAN),
			new ModelField("typeFlag3", Types.BOOLEAN),
			new ModelField("typeFlag4", Types.BOOLEAN),
			new ModelField("typeFlag5", Types.BOOLEAN),
			new ModelField("typeFlag6", Types.BOOLEAN),
			new ModelField("typeFlag7", Types.BOOLEAN),
			new ModelField("typeFlag8", Types.BOOLEAN),
			new ModelField("typeFlag9", Types.BOOLEAN),
	};

	/**
	 * Index of typeFlag0 in holders; the flag for a PostType sits at this index plus getValue(),
	 * e.g. VIDEO_TOP (3) maps to slot 24, the typeFlag3 column.
	 */
	private static final int FLAGS_FIRST_INDEX = 21;
	/**
	 * Number of flag columns; it matches the ten PostType constants, whose values 0 to 9 cover
	 * typeFlag0 to typeFlag9.
	 */
	private static final int FLAGS_COUNT = 10;


	@Override
	public void init() 
	{
		super.init();
		// Rows are keyed by the id string from setId, so autoincrement is switched off after the
		// base init.
		IS_AUTOINCREMENT = false;
	}
	

	@Override
	public String getTable() 
	{
		return TABLE;
	}
	
	
	@Override
	public ModelField[] getFields() 
	{
		return holders;
	}
	
	
	public String getId() 
	{
		return Utils.obj2string(values[0]);
	}
	
	
	public void setId(String val) 
	{
		values[0] = val;
	}
	
	
	public String getBloggerId() 
	{
		return Utils.obj2string(values[1]);
	}
	
	
	public void setBloggerId(String val) 
	{
		values[1] = val;
	}
	
	
	public Date getDate() 
	{
		// Direct cast of the stored slot, so the value must be a Date; getDatePrintable and the
		// comparator call methods on the result.
		return (Date) values[2];
	}
	
	
	public void setDate(Date val) 
	{
		values[2] = val;
	}
	
	
	/**
	 * Get date as a formated text. example "28 Jun 2015 - 04:20:10"
	 * @return
	 */
	public String getDatePrintable() {
		// Joda formats the millisecond timestamp with the formatter's default locale, so the month
		// abbreviation follows the device language; a date must be set, since getDate().getTime()
		// is called on it.
		DateTimeFormatter fmt = DateTimeFormat.forPattern("dd MMM yyyy - HH:mm:ss");
		return fmt.print(getDate().getTime());
	}

	public String getText() 
	{
		return Utils.obj2string(values[3]);
	}
	
	
	public void setText(String val) 
	{
		values[3] = val;
	}
	
	
	public String getPhoto() 
	{
		return Utils.obj2string(values[4]);
	}
	
	
	public void setPhoto(String val) 
	{
		values[4] = val;
	}
	
	
	public boolean isPinned() 
	{
		return Utils.obj2bool(values[5]);
	}
	
	
	public void setIsPinned(boolean val) 
	{
		values[5] = val;
	}
	
	
	public boolean isBloggerFavorite() 
	{
		return Utils.obj2bool(values[6]);
	}
	
	
	public void setIsBloggerFavorite(boolean val) 
	{
		values[6] = val;
	}
	
	
	public int getComments() 
	{
		return Utils.obj2int(values[7]);
	}
	
	
	public void setComments(int val) 
	{
		values[7] = val;
	}
	
	
	public int getLikes() 
	{
		return Utils.obj2int(values[8]);
	}
	
	
	public void setLikes(int val) 
	{
		values[8] = val;
	}
	
	
	public String getTitle() 
	{
		return Utils.obj2string(values[9]);
	}
	
	
	public void setTitle(String val) 
	{
		values[9] = val;
	}
	
	
	public boolean isLiked() 
	{
		return Utils.obj2bool(values[10]);
	}
	
	
	public void setIsLiked(boolean val) 
	{
		values[10] = val;
	}
	
	
	public String getPhotoPreview() 
	{
		return Utils.obj2string(values[11]);
	}
	
	
	public void setPhotoPreview(String val) 
	{
		values[11] = val;
	}

	public boolean isReposted()
	{
		return false;
	}

	public void setIsReposted(boolean val)
	{
		values[12] = val;
	}

	@Override
	public String getVideoUrl()
	{
		return Utils.obj2string(values[13]);
	}

	public void setVideoUrl(String val)
	{
		values[13] = val;
	}

	@Override
	public boolean isVideo()
	{
		return Utils.obj2bool(values[14]);
	}

	public void setIsVideo(boolean val)
	{
		values[14] = val;
	}

	public int getAttachments()
	{
		return Utils.obj2int(values[15]);
	}

	public void setAttachments(int val)
	{
		values[15] = val;
	}

	public boolean isCanComment()
	{
		return Utils.obj2bool(values[16]);
	}

	public void setIsCanComment(boolean val)
	{
		values[16] = val;
	}

	public String getBloggerName()
	{
		return Utils.obj2string(values[17]);
	}

	public void setBloggerName(String val)
	{
		values[17] = val;
	}

	public int getViewCount()
	{
		return Utils.obj2int(values[18]);
	}

	public void setViewCount(int val)
	{
		values[18] = val;
	}

	public boolean isBloggerBlocked()
	{
		return Utils.obj2bool(values[19]);
	}

	public void setIsBloggerBlocked(boolean val)
	{
		values[19] = val;
	}

	public int getCategory()
	{
		return Utils.obj2int(values[20]);
	}

	public void setCategory(int val)
	{
		values[20] = val;
	}


	/**
	 * Реклама ли это
	 *
	 * @return
	 */
	public boolean isAds()
	{
		return false;
	}

	
	/**
	 * Get comparator
	 * @return
	 */
	public static Comparator<PostModel> getComparator()
	{
		// Pinned posts come before unpinned ones; when both have the same pinned state, rhs is
		// compared to lhs so later dates sort first, e.g. a post dated the 5th precedes one dated
		// the 3rd. Both posts need non-null dates.
		return new Comparator<PostModel>() {
			@Override
			public int compare(PostModel lhs, PostModel rhs) 
			{
				if(lhs.isPinned() && !rhs.isPinned())
				{
					return -1;
				}
				else if(!lhs.isPinned() && rhs.isPinned())
				{
					return 1;
				}
				else
				{
					return rhs.getDate().compareTo(lhs.getDate());
				}
			}
		};
	}


	/**
	 * Получаем строку с количеством просмотров
	 * @param context
	 * @return
	 */
	public String getViewCountPrintable(Context context)
	{
		int count = getViewCount();
		// Below 1000 the exact count is printed with locale digit grouping; above that the count
		// is divided with integer truncation, e.g. 15999 passes 15 to post_views_kilo and 2500000
		// passes 2 to post_views_mega.
		if(count < 1000)
		{
			return String.format(Locale.getDefault(), "%,d", count);
		}
		else if(count < 1000000)
		{
			return context.getString(R.string.post_views_kilo, count/1000);
		}
		else
		{
			return context.getString(R.string.post_views_mega, count/1000000);
		}
	}


	/************ ТИПЫ ПОСТОВ **********************/
	private void setType(PostType type, boolean edit)
	{
		// Private so that flags change only through setModelsType and deleteTypeFromModels, which
		// also persist the change.
		values[type.getValue() + FLAGS_FIRST_INDEX] = edit;
	}


	public boolean isHasType(PostType type)
	{
		return Utils.obj2bool(values[type.getValue() + FLAGS_FIRST_INDEX]);
	}


	/**
	 * Overwrites all ten flag slots of the target with this post's flags, replacing the target's
	 * feed memberships rather than adding to them.
	 */
	public void copyFlags(PostModel to)
	{
		for(int i=0; i<FLAGS_COUNT; i++)
		{
			to.values[i + FLAGS_FIRST_INDEX] = values[i + FLAGS_FIRST_INDEX];
		}
	}

	/**
	 * True when none of the ten flag slots is set, meaning the post belongs to no feed;
	 * deleteTypeFromModels uses this to decide row removal.
	 */
	private boolean isEmpty()
	{
		boolean empty = true;
		for(int i=0; i<FLAGS_COUNT; i++)
		{
			if(Utils.obj2bool(values[i + FLAGS_FIRST_INDEX]))
			{
				empty = false;
				break;
			}
		}

		return empty;
	}


	/**
	 * Получаем список моделей опередленного вида
	 * @param context
	 * @param type
	 * @return
	 */
	public static ArrayList<PostModel> getModelsByType(Context context, PostType type)
	{
		// The column name is built from the enum value, e.g. FAVORITE_NEWS (7) gives
		// "typeFlag7=?", matched against "1", so it relies on a set flag being stored as 1.
		String query = "typeFlag" + type.getValue() + "=?";
		String args[] = new String[] {"1"};

		ArrayList<PostModel> models = getModelsByQuery(context, PostModel.class, query, args);
		// Sorting is done in memory with getComparator, pinned first and then newest first.
		Collections.sort(models, PostModel.getComparator());
		return models;
	}

	private static ArrayList<PostModel> getModelsByTypeAndBlogger(Context context, PostType type, String bloggerId)
	{
		// Same flag query narrowed to one blogger's posts.
		String query = "typeFlag" + type.getValue() + "=? AND bloggerId=?";
		String args[] = new String[] {"1", bloggerId};

		ArrayList<PostModel> models = getModelsByQuery(context, PostModel.class, query, args);
		Collections.sort(models, PostModel.getComparator());
		return models;
	}


	/**
	 * Удаление постов определённого типа
	 * @param context
	 * @param models
	 * @param type
	 */
	private static void deleteTypeFromModels(Context context, ArrayList<PostModel> models, PostType type)
	{
		// Убираем в них тип
		for(PostModel model : models)
		{
			model.setType(type, false);
		}
		// Flags are cleared and saved before the emptiness check, so a post that still belongs to
		// another feed keeps its row with only this feed's flag removed.
		updateOrInsertModelsInDb(models, context);

		// Теперь проверяем, может и удалить надо? А только тогда, когда они стали пустыми
		for(PostModel model : models)
		{
			// Only posts left with no flag at all are deleted from the table.
			if(model.isEmpty())
			{
				deleteModel(context, model);
			}
		}
	}

	/**
	 * Удаление постов определённого типа
	 * @param context
	 * @param type
	 */
	public static void deleteModelsByType(Context context, PostType type)
	{
		ArrayList<PostModel> models = getModelsByType(context, type);
		deleteTypeFromModels(context, models, type);
	}


	/**
	 * Удаляем посты определённого типа и от определённого блоггера
	 * @param context
	 * @param type
	 * @param bloggerId
	 */
	public static void deleteModelsByTypeAndBlogger(Context context, PostType type, String bloggerId)
	{
		ArrayList<PostModel> models = getModelsByTypeAndBlogger(context, type, bloggerId);
		deleteTypeFromModels(context, models, type);
	}


	/**
	 * Установка определённого типа моделям
	 * @param context
	 * @param models
	 * @param type
	 */
	public static void setModelsType(Context context, ArrayList<PostModel> models, PostType type)
	{
		// Проверяем уже существуюие
		for(PostModel model : models)
		{
			// A model freshly parsed from JSON has no flags set, so the stored row with the same
			// id is looked up to keep the feeds it already belongs to.
			PostModel oldModel = getModelById(context, PostModel.class, model.getId());

			// Если старая модель существует, то попытаемся скопировать флаги
			if(oldModel != null)
			{
				// Копируем флаги из старой модели
				for(int i=0; i<FLAGS_COUNT; i++)
				{
					model.values[i + FLAGS_FIRST_INDEX] = oldModel.values[i + FLAGS_FIRST_INDEX];
				}
			}

			// The requested type is added after the copy; adding it first would be overwritten by
			// the stored flags.
			model.setType(type, true);
		}

		// Writes every model, inserting new ids and updating existing ones, with the merged flags.
		updateOrInsertModelsInDb(models, context);
	}

	public PostModel(){}
	public PostModel(Parcel in)
	{
		super(in);
	}
	
	public PostModel(Context context, JSONObject json) throws JSONException
	{
		// Defaults for category and commenting are set first; getPosts replaces the category and
		// the comments block replaces the commenting flag.
		setCategory(-1);
		String serverId = json.getString("id");
		// The id is set early because saveAttachments queries and deletes attachment rows by
		// getId().
		setId(serverId);
		setIsCanComment(true);

		// TITLE
		setTitle(getStringValue(json, "title"));

		// DATE
		setDate(new Date(json.getLong("date") * 1000));

		// TEXT
		setText(json.getString("text"));

		// Этот пост можно на самый верх зафиксировать?
		setIsPinned(false);

		// Вложения
		JSONArray attachArray = json.getJSONArray("attachments");
		ArrayList<AttachModel> attachArrays = new ArrayList<>(attachArray.length());
		// Each attachment is parsed on its own; one that throws is logged and skipped, so the
		// remaining entries still load and the list can be shorter than the JSON array.
		for(int i=0; i<attachArray.length(); i++)
		{
			try
			{
				AttachModel attachModel = new AttachModel(context, this, i, attachArray.getJSONObject(i));
				attachArrays.add(attachModel);

				if(i == 0)
				{
					// The post's view count comes from the attachment at JSON index 0, and is set
					// only if that one parses.
					setViewCount(attachModel.getViewCount());
				}
			}
			catch (Exception e)
			{
				Utils.printStackTrace(e);
			}
		}
		// Сохраняем вложения и фотку + превьюху в том числе (и ещё много чего)
		saveAttachments(context, attachArrays);

		// BLOGGER
		JSONObject blogger = json.getJSONObject("blogger");
		if(blogger != null)
		{
			// org.json getString and getJSONObject throw JSONException on a missing key, and that
			// exception leaves the constructor, so callers drop the whole post.
			setBloggerId(blogger.getString("id"));
			setBloggerName(blogger.getString("name"));
			setIsBloggerFavorite(Utils.json2bool(blogger, "is_favorite"));
			setIsBloggerBlocked(Utils.json2bool(blogger, "is_blocked"));
		}

		// COMMENTS COUNT
		JSONObject comments = json.getJSONObject("comments");
		if(comments != null)
		{
			setComments(comments.getInt("count"));
			setIsCanComment(comments.getBoolean("canComment"));
		}

		// LIKES
		JSONObject likes = json.getJSONObject("likes");
		if(likes != null)
		{
			setLikes(likes.getInt("count"));
			setIsLiked(likes.getBoolean("isLiked"));
		}

		// REPOSTS
		JSONObject reposts = json.getJSONObject("reposts");
		if(reposts != null)
		{
			setIsReposted(reposts.getBoolean("isReposted"));
		}
	}


	private void saveAttachments(Context context, ArrayList<AttachModel> attachModels)
	{
		// The count is taken before the first attachment is removed below, so it includes the
		// attachment merged into the post itself.
		setAttachments(attachModels.size());
		if(attachModels.size() > 0)
		{
			// Получаем первую модель, её информацию для родительской модели
			AttachModel model = attachModels.get(0);
			setPhoto(model.getPhoto());
			setPhotoPreview(model.getPhotoPreview());
			setVideoUrl(model.getVideoUrl());
			setIsVideo(model.isVideo());

			// The first attachment is represented by the post's own photo and video columns, so it
			// is removed and only the others are stored as AttachModel rows; this also changes the
			// caller's list.
			attachModels.remove(0);
		}

		// Удаляем старые модели
		String query = "postId=?";
		String[] queryParams = new String[] {getId()};
		// Old attachment rows of this post id are removed before inserting, so reloading a post
		// replaces its attachments instead of adding duplicates.
		int count = Model.countModelsByQuery(context, AttachModel.class, query, queryParams);
		if(count > 0)
		{
			Model.deleteModelsByQuery(context, AttachModel.class, query, queryParams);
		}

		if(attachModels.size() > 0)
		{
			updateOrInsertModelsInDb(attachModels, context);
		}
	}


	public void debugPrintTypes()
	{
	}

	// Parcelable part
	public static final Parcelable.Creator<PostModel> CREATOR = new Parcelable.Creator<PostModel>()
	{
		@Override
		public PostModel createFromParcel(Parcel parcel) 
		{
			// Rebuilds the post through the Parcel constructor, which hands reading to the Model
			// base class.
			return new PostModel(parcel);
		}

		@Override
		public PostModel[] newArray(int size) 
		{
			return new PostModel[size];
		}
	};
}
