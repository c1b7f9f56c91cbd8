/*
 * Checks the post storage layer against the local backend server. Posts of a type are fetched,
 * written to the database and read back field by field, round-tripped through a Parcel, and
 * deleted by type. loadPosts starts a bare Activity, requests page 0 of a type, and polls until
 * that type has stored rows. Each test therefore runs only after the asynchronous load has
 * finished.
 */
package com.calvotor.common_lib.database;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Parcel;

import com.calvotor.common_lib.utils.Utils;
import com.media.abrikos.AppTestBase;
import com.media.abrikos.attach.AttachModel;
import com.media.abrikos.bloggers.BloggerModel;
import com.media.abrikos.post.PostModel;
import com.media.abrikos.post.PostType;
import com.media.abrikos.post.PostUtils;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ModelTest extends AppTestBase {
    private Activity loadPosts(final PostType type) throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PostUtils.getPosts(activity, type, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !PostModel.getModelsByType(activity, type).isEmpty();
            }
        });
        return activity;
    }

    @Test
    public void postsFromTheServerAreStoredAndReadBack() throws Exception {
        Activity activity = loadPosts(PostType.VIDEO_TOP);
        // The same video.get answer is fetched directly, so the expected count and fields come
        // from the server and are not written into the test.
        JSONArray answer = new JSONObject(Utils.requestGet(server.getUrl() + "video.get")).getJSONArray("response");
        assertEquals(answer.length(), PostModel.getModelsByType(activity, PostType.VIDEO_TOP).size());

        JSONObject json = answer.getJSONObject(0);
        PostModel post = Model.getModelById(activity, PostModel.class, json.getString("id"));
        assertEquals(json.getString("title"), post.getTitle());
        // The server gives the date in seconds and the model holds milliseconds; for example
        // 1500000000 must read back as 1500000000000.
        assertEquals(json.getLong("date") * 1000, post.getDate().getTime());
        assertEquals(json.getJSONObject("likes").getInt("count"), post.getLikes());
        assertEquals(json.getJSONObject("blogger").getString("name"), post.getBloggerName());
        assertTrue(post.isVideo());
        assertTrue(post.isHasType(PostType.VIDEO_TOP));
        assertFalse(post.isHasType(PostType.GLOBAL_NEWS));
        // The first attachment goes onto the post, the others into their own table.
        int attachments = json.getJSONArray("attachments").length();
        assertEquals(attachments, post.getAttachments());
        // For example, with 3 attachments in the JSON the post reports 3, and 2 AttachModel rows
        // carry its postId.
        assertEquals(attachments - 1, Model.countModelsByQuery(activity, AttachModel.class, "postId=?", new String[]{post.getId()}));

        Parcel parcel = Parcel.obtain();
        post.writeToParcel(parcel, 0);
        // The position is rewound to 0 so that createFromParcel reads what writeToParcel has just
        // written.
        parcel.setDataPosition(0);
        PostModel copy = PostModel.CREATOR.createFromParcel(parcel);
        assertEquals(post.getDate(), copy.getDate());
        assertEquals(post.isLiked(), copy.isLiked());
        assertEquals(post.getTitle(), copy.getTitle());
    }

    @Test
    public void aPostStaysWhileAnotherListHoldsIt() throws Exception {
        Activity activity = loadPosts(PostType.VIDEO_TOP);
        loadPosts(PostType.VIDEO_RECOMMENDED);
        ArrayList<PostModel> recommended = PostModel.getModelsByType(activity, PostType.VIDEO_RECOMMENDED);
        int all = Model.getAllModelsFromDB(activity, PostModel.class).size();

        // Afterwards exactly as many posts as the recommended list holds must remain, and fewer
        // than before, so posts only in VIDEO_TOP are removed and shared ones kept.
        PostModel.deleteModelsByType(activity, PostType.VIDEO_TOP);
        assertTrue(PostModel.getModelsByType(activity, PostType.VIDEO_TOP).isEmpty());
        ArrayList<PostModel> left = Model.getAllModelsFromDB(activity, PostModel.class);
        assertEquals(recommended.size(), left.size());
        assertTrue(left.size() < all);

        // Saving a model again replaces its row.
        Model.updateOrInsertModelInDb(left.get(0), activity);
        // An unchanged count shows that the second save added no duplicate row.
        assertEquals(left.size(), Model.getAllModelsFromDB(activity, PostModel.class).size());

        BloggerModel blogger = new BloggerModel();
        // Sets the first stored value, which the lookup by "b1" below uses as the id.
        blogger.values[0] = "b1";
        Model.updateOrInsertModelInDb(blogger, activity);
        // A single clear must empty both the post table and the blogger table.
        Model.clearAllModels(activity);
        assertTrue(Model.getAllModelsFromDB(activity, PostModel.class).isEmpty());
        assertNull(Model.getModelById(activity, BloggerModel.class, "b1"));
    }
}
