/*
 * Database-backed record of one post attachment, stored through Model in attach_table with its
 * values held in an array whose slots follow the holders order. Instances are built from a
 * PostModel's own media, from one attachment JSON object of a post, from a Parcel, or empty. As a
 * VideoAttachInterface it supplies isVideo and getVideoUrl to YoutubeActivity.
 */
package com.media.abrikos.attach;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.media.abrikos.post.PostModel;
import com.media.abrikos.youtube.YoutubeActivity;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachModel extends Model implements YoutubeActivity.VideoAttachInterface {
    private static final String TABLE = "attach_table";

    /**
     * This order fixes the values slots used by every getter and setter below: _id 0, postId 1,
     * attachIndex 2, isVideo 3, photo 4, photoPreview 5, videoUrl 6, viewCount 7. Inserting a
     * field shifts all later slots.
     */
    public static final ModelField[] holders = {
            new ModelField("_id", Types.STRING),
            new ModelField("postId", Types.STRING, true),
            new ModelField("attachIndex", Types.INT),
            new ModelField("isVideo", Types.BOOLEAN),
            new ModelField("photo", Types.STRING),
            new ModelField("photoPreview", Types.STRING),
            new ModelField("videoUrl", Types.STRING),
            new ModelField("viewCount", Types.INT)
    };

    public static final Parcelable.Creator<AttachModel> CREATOR = new Parcelable.Creator<AttachModel>() {
        public AttachModel createFromParcel(Parcel in) {
            return new AttachModel(in);
        }

        public AttachModel[] newArray(int size) {
            return new AttachModel[size];
        }
    };

    /**
     * Copies a post's own photo and video data into an attachment record, with no preview image or
     * view count set.
     */
    public AttachModel(PostModel postModel, int index) {
        // The id joins post id and position, so post "p1" at index 2 gives "p1_2" and each
        // attachment of a post gets its own key.
        setId(postModel.getId() + "_" + index);
        setPostId(postModel.getId());
        setIndex(index);
        setPhoto(postModel.getPhoto());
        setVideoUrl(postModel.getVideoUrl());
        setIsVideo(postModel.isVideo());
    }

    public AttachModel(
            Context context,
            PostModel postModel,
            int index,
            JSONObject json)
            throws JSONException {
        setId(postModel.getId() + "_" + index);
        setPostId(postModel.getId());
        setIndex(index);
        // Only "photo", "video" and "video_news" fill in media fields; any other type leaves just
        // the id, post id and index set.
        String type = json.getString("type");
        if (Utils.isStringsEquals(type, "photo")) {
            JSONObject photoJson = json.getJSONObject("photo");
            if (photoJson != null) {
                setPhoto(photoJson.getString("image_src"));
                setPhotoPreview(getPreviewName(context, photoJson));
            }
        } else if (Utils.isStringsEquals(type, "video")) {
            setIsVideo(true);
            JSONObject videoJson = json.getJSONObject("video");
            setPhoto(videoJson.getString("image_src"));
            setPhotoPreview(getPreviewName(context, videoJson));
            // Plain videos take their link from "url", while video news take it from "player" and
            // store a view count of 0.
            setVideoUrl(videoJson.getString("url"));
            setViewCount(Utils.json2int(videoJson, "view_count"));
        } else if (Utils.isStringsEquals(type, "video_news")) {
            setIsVideo(true);
            JSONObject videoNewsJson = json.getJSONObject("video_news");
            setPhoto(videoNewsJson.getString("image_src"));
            setPhotoPreview(getPreviewName(context, videoNewsJson));
            setVideoUrl(videoNewsJson.getString("player"));
            setViewCount(0);
        }
    }

    /**
     * Picks the preview size from screen density: below 1.1 uses image_200, below 2.1 uses
     * image_400, and anything higher uses image_800. For example, density 1.5 gives image_400 and
     * 3.0 gives image_800. If that key is absent, image_src is returned instead.
     */
    private String getPreviewName(Context context, JSONObject json) throws JSONException {
        float scale = context.getResources().getDisplayMetrics().density;
        String key;
        if (scale < 1.1f) {
            key = "image_200";
        } else if (scale < 2.1f) {
            key = "image_400";
        } else {
            key = "image_800";
        }
        if (json.has(key)) {
            return json.getString(key);
        } else {
            return json.getString("image_src");
        }
    }

    public AttachModel() {
    }

    public AttachModel(Parcel parcel) {
        super(parcel);
    }

    public void init() {
        super.init();
        // Turned off because the id is built from the post id and index rather than generated.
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

    /**
     * Each getter converts the raw slot object through a Utils helper, because values holds plain
     * Objects.
     */
    public String getId() {
        return Utils.obj2string(values[0]);
    }

    public void setId(String value) {
        values[0] = value;
    }

    public String getPostId() {
        return Utils.obj2string(values[1]);
    }

    public void setPostId(String value) {
        values[1] = value;
    }

    public int getIndex() {
        return Utils.obj2int(values[2]);
    }

    public void setIndex(int value) {
        values[2] = value;
    }

    @Override
    public boolean isVideo() {
        return Utils.obj2bool(values[3]);
    }

    public void setIsVideo(boolean value) {
        values[3] = value;
    }

    public String getPhoto() {
        return Utils.obj2string(values[4]);
    }

    public void setPhoto(String value) {
        values[4] = value;
    }

    public String getPhotoPreview() {
        return Utils.obj2string(values[5]);
    }

    public void setPhotoPreview(String value) {
        values[5] = value;
    }

    @Override
    public String getVideoUrl() {
        return Utils.obj2string(values[6]);
    }

    public void setVideoUrl(String value) {
        values[6] = value;
    }

    public int getViewCount() {
        return Utils.obj2int(values[7]);
    }

    public void setViewCount(int value) {
        values[7] = value;
    }

}
