/*
 * Holds one tab's favorite posts for a RecyclerView, copying them into the inherited mDatas list,
 * where each PostModel entry is drawn as a post row (type 0) and an Integer marker 1 is drawn as a
 * placeholder image. setData rebuilds mDatas on every call, and a null argument keeps the list
 * stored earlier. saveToBundle and loadFromBundle put the tab index into the key, so several
 * adapters can share one Bundle. postChange updates a matching post in place rather than
 * rebuilding the rows.
 */
package com.media.abrikos.favorite_content;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.media.abrikos.AppAdapter;
import com.media.abrikos.R;
import com.media.abrikos.post.PostModel;
import com.media.abrikos.post.PostType;
import com.media.abrikos.post.PostViewHolder;
import com.media.abrikos.view_holder.ImageViewHolder;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;

public class FavoriteContentAdapter extends AppAdapter {
    private ArrayList<PostModel> mPostModels;
    private PostType mPostType;
    private int mIndex;

    public FavoriteContentAdapter(PostType type, int index) {
        this.mPostType = type;
        mIndex = index;
    }

    public void setData(ArrayList<PostModel> models) {
        // A null argument keeps the previous mPostModels, so a null call only rebuilds the rows
        // from the stored list.
        if(models != null) mPostModels = models;
        // mDatas is rebuilt from scratch, so no stale rows or earlier progress or placeholder
        // entries survive the call.
        mDatas = new ArrayList<>();
        if(mPostModels != null) {
            // The same PostModel references are shared with mPostModels, which lets postChange
            // update rows without calling setData.
            for(PostModel postModel : mPostModels) mDatas.add(postModel);
        }
        // Empty favorites list shows a placeholder image (view type 1) instead of the progress item
        if((mPostType == PostType.FAVORITE_NEWS || mPostType == PostType.FAVORITE_VIDEO) && (mPostModels == null || mPostModels.size() == 0)) {
            mDatas.add(Integer.valueOf(1));
            notifyDataSetChanged();
        } else addProgress();
    }

    @Override
    public int getItemType(int position) {
        Object obj = mDatas.get(position);
        // PostModel entries map to 0, Integer entries map to their own value (1 for the
        // placeholder), and every other entry maps to -1.
        return obj instanceof PostModel ? 0 : obj instanceof Integer ? (int) obj : -1;
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = PostViewHolder.create(parent, true);
                break;
            case 1:
                holder = ImageViewHolder.create(parent);
                break;
        }
        return holder;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof PostViewHolder) {
            PostModel postModel = (PostModel) mDatas.get(position);
            ((PostViewHolder)holder).bind(postModel, true);
        } else if(holder instanceof ImageViewHolder) {
            ((ImageViewHolder)holder).bind(R.drawable.empty_favorites_content_dummy);
        }
    }

    public int getPostCount() {
        return mPostModels == null ? 0 : mPostModels.size();
    }

    public PostType getPostType() {
        return mPostType;
    }

    @Override
    public void saveToBundle(Bundle bundle) {
        // The tab index becomes part of the key, so index 1 writes "postModels1" and cannot
        // overwrite tab 0's "postModels0".
        bundle.putParcelableArrayList("postModels" + mIndex, mPostModels);
    }

    @Override
    public void loadFromBundle(Context context, Bundle bundle) {
        ArrayList<PostModel> postModels = bundle.getParcelableArrayList("postModels" + mIndex);
        // If the key is absent, the list read back is null, so setData keeps the current list. On
        // a new favorites adapter that list is null, which produces the placeholder.
        setData(postModels);
    }

    public void postChange(PostModel model) {
        boolean isChange = false;
        if(mPostModels != null) {
            for (PostModel post : mPostModels) {
                // Posts are matched by id. Only the first match is updated, and the incoming data
                // is copied into the stored instance that mDatas also holds.
                if (Utils.isStringsEquals(post.getId(), model.getId())) {
                    model.copyTo(post);
                    isChange = true;
                    break;
                }
            }
        }
        if(isChange) notifyDataSetChangedSafety();
    }

    @Override
    public float getHeaderHeight(Context context) {
        // The header height is the action bar's default height plus 50dp converted to pixels.
        return context.getResources().getDimension(R.dimen.abc_action_bar_default_height_material) + Utils.DPtoPixels(context, 50);
    }
}
