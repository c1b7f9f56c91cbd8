/*
 * Describes one social link of a blogger as a database row whose six columns are listed in holders
 * and stored in the base Model's positional values array. A model can be built from an API JSON
 * object, restored from a Parcel through CREATOR, or created empty. Each getter and setter reads
 * or writes one fixed slot of values.
 */
package com.media.abrikos.bloggers.blogger_activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialsModel extends Model {

    private static final String TABLE = "socials_table";
    /**
     * The order here fixes the slot indexes used by the accessors below: _id is 0, bloggerId 1,
     * title 2, url 3, imageUrl 4 and type 5.
     */
    public static final ModelField holders[] = new ModelField[]{
            new ModelField("_id", Types.STRING),
            new ModelField("bloggerId", Types.STRING),
            new ModelField("title", Types.STRING),
            new ModelField("url", Types.STRING),
            new ModelField("imageUrl", Types.STRING),
            new ModelField("type", Types.STRING),
    };

    public static final Parcelable.Creator<SocialsModel> CREATOR = new Parcelable.Creator<SocialsModel>() {
        public SocialsModel createFromParcel(Parcel in) {
            return new SocialsModel(in);
        }

        public SocialsModel[] newArray(int size) {
            return new SocialsModel[size];
        }
    };

    /**
     * The id joins the blogger id and the item's position, so blogger "42" at index 3 gives
     * "42_3". The JSON keys link and icon fill url and imageUrl. getString throws JSONException if
     * any of the four keys is absent.
     */
    public SocialsModel(String bloggerId, int id, JSONObject jsonObject) throws JSONException {
        setId(bloggerId + "_" + id);
        setUrl(jsonObject.getString("link"));
        setTitle(jsonObject.getString("title"));
        setImageUrl(jsonObject.getString("icon"));
        setBloggerId(bloggerId);
        setType(jsonObject.getString("type"));
    }

    public SocialsModel() {
    }

    public SocialsModel(Parcel parcel) {
        super(parcel);
    }

    @Override
    public void init() {
        super.init();
        // Turned off because the id is assigned here as a string rather than generated by the
        // table.
        IS_AUTOINCREMENT = false;
    }

    @Override
    public String getTable() {
        return TABLE;
    }

    @Override
    public ModelField[] getFields() {
        return holders;
    }

    public String getId() {
        return Utils.obj2string(values[0]);
    }

    public void setId(String value) {
        values[0] = value;
    }

    public String getBloggerId() {
        return Utils.obj2string(values[1]);
    }

    public void setBloggerId(String value) {
        values[1] = value;
    }

    public String getTitle() {
        return Utils.obj2string(values[2]);
    }

    public void setTitle(String value) {
        values[2] = value;
    }

    public String getUrl() {
        return Utils.obj2string(values[3]);
    }

    public void setUrl(String value) {
        values[3] = value;
    }

    public String getImageUrl() {
        return Utils.obj2string(values[4]);
    }

    public void setImageUrl(String value) {
        values[4] = value;
    }

    public String getType() {
        return Utils.obj2string(values[5]);
    }

    public void setType(String value) {
        values[5] = value;
    }
}
