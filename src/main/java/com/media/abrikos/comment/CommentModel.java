/*
 * Holds one comment as a database-backed model. The holders array defines the columns, and each
 * getter and setter reads or writes the matching slot of the inherited values array by index, so
 * the array order and these indices must stay in step. Instances are built from a server JSON
 * comment, from a Parcel through CREATOR, or empty.
 */
package com.media.abrikos.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.Utils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentModel extends Model {

    private static final String TABLE = "comments_table";

    /**
     * Recreates parcelled comments through the Parcel constructor, which hands reading to the
     * model base class.
     */
    public final static Parcelable.Creator<CommentModel> CREATOR = new Parcelable.Creator<CommentModel>() {
        @Override
        public CommentModel createFromParcel(Parcel in) {
            return new CommentModel(in);
        }

        @Override
        public CommentModel[] newArray(int size) {
            return new CommentModel[size];
        }
    };

    /**
     * Column order defines the indices the accessors below use; for example "likes" is slot 8 and
     * "cid" is slot 10.
     */
    public static final ModelField[] holders = {
            new ModelField("_id", Types.STRING), // _id groupId+"_"+postId+"_"+cid
            new ModelField("text", Types.STRING),
            new ModelField("postId", Types.STRING, true),
            new ModelField("date", Types.DATE),
            new ModelField("fromId", Types.LONG),
            new ModelField("userName", Types.STRING),
            new ModelField("userPhoto", Types.STRING),
            new ModelField("groupId", Types.STRING, true),
            new ModelField("likes", Types.INT),
            new ModelField("isLiked", Types.BOOLEAN),
            new ModelField("cid", Types.STRING)
    };

    /**
     * The org.json getters throw JSONException when a key is missing, so cid, text, date and
     * from_id must be present, while owner and likes are optional.
     */
    public CommentModel(String gid, String postId, JSONObject data) throws JSONException {
        // The row id joins group, post and comment ids with underscores; with the empty gid
        // CommentUtils passes, post "p1" and cid "7" give "_p1_7".
        setId(gid + "_" + postId + "_" + data.getString("cid"));
        setCid(data.getString("cid"));
        setPostId(postId);
        setGroupId(gid);
        setText(data.getString("text"));
        // The server date is in seconds and Date takes milliseconds, so 1500 becomes 1500000.
        setDate(new Date(data.getLong("date") * 1000));
        setFromId(data.getLong("from_id"));
        // Without an owner object, the user name and photo stay unset.
        if (data.has("owner")) {
            JSONObject owner = data.getJSONObject("owner");
            setUserName(owner.getString("name"));
            setUserPhoto(owner.getString("avatar"));
        }
        if (data.has("likes")) {
            JSONObject likes = data.getJSONObject("likes");
            setLikes(likes.getInt("count"));
            setIsLiked(likes.getBoolean("isLiked"));
        } else {
            setLikes(0);
            setIsLiked(false);
        }
    }

    public CommentModel() {
        super();
    }

    public CommentModel(Parcel in) {
        super(in);
    }

    @Override
    public void init() {
        super.init();
        // The id is a composite string set by the JSON constructor, so the table must not generate
        // one.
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

    public void setId(String id) {
        values[0] = id;
    }

    public String getText() {
        return Utils.obj2string(values[1]);
    }

    public void setText(String text) {
        values[1] = text;
    }

    public String getPostId() {
        return Utils.obj2string(values[2]);
    }

    public void setPostId(String postId) {
        values[2] = postId;
    }

    public Date getDate() {
        // Cast directly, so a value in slot 3 that is not a Date throws ClassCastException.
        return (Date) values[3];
    }

    public void setDate(Date date) {
        values[3] = date;
    }


    public long getFromId() {
        return Utils.obj2long(values[4]);
    }

    public void setFromId(long fromId) {
        values[4] = fromId;
    }

    public String getUserName() {
        return Utils.obj2string(values[5]);
    }

    public void setUserName(String userName) {
        values[5] = userName;
    }

    public String getUserPhoto() {
        return Utils.obj2string(values[6]);
    }

    public void setUserPhoto(String photoUrl) {
        values[6] = photoUrl;
    }

    public String getGroupId() {
        return Utils.obj2string(values[7]);
    }

    public void setGroupId(String groupId) {
        values[7] = groupId;
    }

    public int getLikes() {
        return Utils.obj2int(values[8]);
    }

    public void setLikes(int likes) {
        values[8] = likes;
    }

    public boolean isLiked() {
        return Utils.obj2bool(values[9]);
    }

    public void setIsLiked(boolean isLiked) {
        values[9] = isLiked;
    }

    public String getCid() {
        return Utils.obj2string(values[10]);
    }

    public void setCid(String cid) {
        values[10] = cid;
    }
}
