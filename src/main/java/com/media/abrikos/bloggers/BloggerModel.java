/*
 * Holds one blogger as a Model row of "bloggers_table", with each value kept at a fixed index of
 * the values array. The holders list defines that layout. A model can be built from a server JSON
 * object, from a Parcel through CREATOR, or empty. The getters convert the stored objects through
 * Utils, and each accessor's index must match the position of its field in holders.
 */
package com.media.abrikos.bloggers;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class BloggerModel extends Model {
    /**
     * Column order here fixes the values index used by every accessor, from "_id" at 0 to
     * "isBlocked" at 12; moving or inserting a field means renumbering the accessors.
     */
    public static final Model.ModelField[] holders = {
            new Model.ModelField("_id", Model.Types.STRING),
            new Model.ModelField("name", Model.Types.STRING),
            new Model.ModelField("gender", Model.Types.INT),
            new Model.ModelField("rating", Model.Types.INT),
            new Model.ModelField("avatar", Model.Types.STRING),
            new Model.ModelField("category", Model.Types.STRING),
            new Model.ModelField("isTop", Model.Types.BOOLEAN, true),
            new Model.ModelField("isFavorite", Model.Types.BOOLEAN, true),
            new Model.ModelField("isPush", Model.Types.BOOLEAN, true),
            new Model.ModelField("countNew", Model.Types.INT),
            new Model.ModelField("isPushNews", Model.Types.BOOLEAN, true),
            new Model.ModelField("isPushVideo", Model.Types.BOOLEAN, true),
            new Model.ModelField("isBlocked", Model.Types.BOOLEAN),
    };


    /**
     * Parcel support hands the parcel to the Parcel constructor, which leaves the reading to
     * Model.
     */
    public static final Parcelable.Creator<BloggerModel> CREATOR = new Parcelable.Creator<BloggerModel>() {
        public BloggerModel createFromParcel(Parcel in) {
            return new BloggerModel(in);
        }

        public BloggerModel[] newArray(int size) {
            return new BloggerModel[size];
        }
    };

    private static final String TABLE = "bloggers_table";

    /**
     * The JSON keys differ from the column names, for example "top" and "news_push". "id" and
     * "category" use getString and getJSONObject, so a missing key throws JSONException. Integer
     * flags count as true only when they equal 1, so "top": 2 gives false.
     */
    public BloggerModel(final JSONObject jsonObject) throws JSONException {
        setId(jsonObject.getString("id"));
        setName(getStringValue(jsonObject, "name"));
        setGender(getIntValue(jsonObject, "gender"));
        setRating(getIntValue(jsonObject, "rating"));
        setAvatar(getStringValue(jsonObject, "avatar"));
        setIsTop(getIntValue(jsonObject, "top") == 1);
        setIsFavorite(getIntValue(jsonObject, "isFavorite") == 1);

        setIsPush(getIntValue(jsonObject, "push") == 1);
        setIsPushNews(getIntValue(jsonObject, "news_push") == 1);
        setIsPushVideo(getIntValue(jsonObject, "video_push") == 1);
        setCountNew(getIntValue(jsonObject, "count_new"));

        // The category arrives as a nested object, and only its name is kept as a plain string.
        JSONObject categoryObject = jsonObject.getJSONObject("category");
        setCategory(Utils.json2string(categoryObject, "name"));
        // Unlike the other flags, is_blocked is read with Utils.json2bool rather than compared to
        // 1.
        setIsBlocked(Utils.json2bool(jsonObject, "is_blocked"));
    }

    public BloggerModel() {
    }

    public BloggerModel(final Parcel parcel) {
        super(parcel);
    }

    @Override
    public void init() {
        super.init();
        // Set after super.init so it replaces whatever the base class set there; the row id is the
        // string taken from JSON or the parcel.
        IS_AUTOINCREMENT = false;
    }

    @Override
    public String getTable() {
        return TABLE;
    }

    @Override
    public Model.ModelField[] getFields() {
        return holders;
    }

    public String getId() {
        return Utils.obj2string(values[0]);
    }

    public void setId(final String id) {
        values[0] = id;
    }

    public String getName() {
        return Utils.obj2string(values[1]);
    }

    public void setName(final String name) {
        values[1] = name;
    }

    public int getGender() {
        return Utils.obj2int(values[2]);
    }

    public void setGender(final int gender) {
        values[2] = gender;
    }

    public int getRating() {
        return Utils.obj2int(values[3]);
    }

    public void setRating(final int rating) {
        values[3] = rating;
    }

    public String getAvatar() {
        return Utils.obj2string(values[4]);
    }

    public void setAvatar(final String avatar) {
        values[4] = avatar;
    }

    public String getCategory() {
        return Utils.obj2string(values[5]);
    }

    public void setCategory(final String category) {
        values[5] = category;
    }

    public boolean isTop() {
        return Utils.obj2bool(values[6]);
    }

    /**
     * The boolean setters take Boolean objects; a null is stored as is and read back through
     * Utils.obj2bool.
     */
    public void setIsTop(final Boolean isTop) {
        values[6] = isTop;
    }

    public boolean isFavorite() {
        return Utils.obj2bool(values[7]);
    }

    public void setIsFavorite(final Boolean isFavorite) {
        values[7] = isFavorite;
    }

    public boolean isPush() {
        return Utils.obj2bool(values[8]);
    }

    public void setIsPush(final Boolean isPush) {
        values[8] = isPush;
    }

    public int getCountNew() {
        return Utils.obj2int(values[9]);
    }

    public void setCountNew(final int countNew) {
        values[9] = countNew;
    }

    public boolean isPushNews() {
        return Utils.obj2bool(values[10]);
    }

    public void setIsPushNews(final Boolean isPushNews) {
        values[10] = isPushNews;
    }

    public boolean isPushVideo() {
        return Utils.obj2bool(values[11]);
    }

    public void setIsPushVideo(final Boolean isPushVideo) {
        values[11] = isPushVideo;
    }

    public boolean isBlocked() {
        return Utils.obj2bool(values[12]);
    }

    public void setIsBlocked(final Boolean isBlocked) {
        values[12] = isBlocked;
    }

}
