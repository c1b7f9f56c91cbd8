/*
 * Holds one Instagram media item as a database-backed Model row and rebuilds it from a JSON feed
 * item or from a Parcel. Each field lives in the inherited values array at the slot matching its
 * position in holders, and each getter and setter reads or writes that fixed slot. The JSON
 * constructor fills all six slots from nested objects, so a feed item lacking user, caption or
 * images fails with JSONException; InstagramUtils catches that for each item and skips it.
 */
package com.media.abrikos.instagram;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class InstagramModel extends Model {
    private static final String TABLE = "instagram_table";

    /**
     * Column order here fixes the values index each accessor uses: 0 _id, 1 userName, 2 title, 3
     * image, 4 mediaUrl, 5 lowImage; reordering or inserting entries shifts stored data out of
     * step with the getters and setters.
     */
    public static final ModelField[] holders = {
            new ModelField("_id", Types.STRING),
            new ModelField("userName", Types.STRING),
            new ModelField("title", Types.STRING),
            new ModelField("image", Types.STRING),
            new ModelField("mediaUrl", Types.STRING),
            new ModelField("lowImage", Types.STRING)
    };

    /**
     * getString and getJSONObject throw when a key is absent or, for the nested objects, when its
     * value is not a JSON object, such as a null caption; the full image comes from
     * standard_resolution and the thumbnail from low_resolution.
     */
    public InstagramModel(JSONObject jsonObject) throws JSONException {
        setId(jsonObject.getString("id"));
        setUserName(Utils.json2string(jsonObject.getJSONObject("user"), "username"));
        setTitle(Utils.json2string(jsonObject.getJSONObject("caption"), "text"));
        setImage(Utils.json2string(jsonObject.getJSONObject("images").getJSONObject("standard_resolution"), "url"));
        setLowImage(Utils.json2string(jsonObject.getJSONObject("images").getJSONObject("low_resolution"), "url"));
        setMediaUrl(Utils.json2string(jsonObject, "alt_media_url"));
    }

    public InstagramModel() { }

    @Override
    public String getTable() {
        return TABLE;
    }

    @Override
    public ModelField[] getFields() {
        return holders;
    }

    //<editor-fold defaultstate="collapsed" desc="Get">

    public String getId() {
        return Utils.obj2string(values[0]);
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Set">

    public void setId(String variable) {
        values[0] = variable;
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Get">

    public String getUserName() {
        return Utils.obj2string(values[1]);
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Set">

    public void setUserName(String variable) {
        values[1] = variable;
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Get">

    public String getTitle() {
        return Utils.obj2string(values[2]);
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Set">

    public void setTitle(String variable) {
        values[2] = variable;
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Get">
    public String getImage() {
        return Utils.obj2string(values[3]);
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Set">
    public void setImage(String variable) {
        values[3] = variable;
    }


    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Get">
    public String getMediaUrl() {
        return Utils.obj2string(values[4]);
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Set">
    public void setMediaUrl(String variable) {
        values[4] = variable;
    }

    //</editor-fold>

    public static final Parcelable.Creator<InstagramModel> CREATOR = new Parcelable.Creator<InstagramModel>() {
        public InstagramModel createFromParcel(Parcel in) {
            return new InstagramModel(in);
        }

        public InstagramModel[] newArray(int size) {
            return new InstagramModel[size];
        }
    };

    /**
     * Restores the values through the Model base from a Parcel; CREATOR calls this constructor
     * when Android unparcels an item.
     */
    public InstagramModel(Parcel in) {
        super(in);
    }

    //<editor-fold defaultstate="collapsed" desc="Image Low">
    public String getLowImage() {
        return Utils.obj2string(values[5]);
    }

    public void setLowImage(String variable) {
        values[5] = variable;
    }
    //</editor-fold>
}
