/*
 * Lists one post type of a blogger in a tab. setData keeps the full post list, filters it by type
 * into mDatas and appends the progress row, while getPostCount counts the matching posts to give
 * the next paging offset. Bundle keys carry the tab index, so both post adapters can share one
 * bundle.
 */
package com.media.abrikos.bloggers.blogger_activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.media.abrikos.post.PostModel;
import com.media.abrikos.post.PostType;
import com.media.abrikos.post.PostViewHolder;

import java.util.ArrayList;

public class BloggerAdapter2 extends CustomBloggerAdapter {

    /**
     * Saved and restored per tab; a missing key restores as true.
     */
    private boolean mIsEnd = false;
    /**
     * Unfiltered posts of every type; the filtered list lives in mDatas.
     */
    private ArrayList<PostModel> mPostModels;
    private PostType mPostType;

    public BloggerAdapter2(int index, PostType postType) {
        super(index);
        mPostType = postType;
    }

    public void setData(ArrayList<PostModel> postModels) {
        // A null list keeps the previous posts, so the call only rebuilds mDatas from them.
        if (postModels != null)
            mPostModels = postModels;

        mDatas = new ArrayList<>();
        if (mPostModels != null) {
            for (PostModel model : mPostModels) {
                if (model.isHasType(mPostType))
                    mDatas.add(model);
            }
        }

        // The progress row goes after the posts; when it is shown, the progress listener set in
        // BloggerActivity requests the next page.
        addProgress();
    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        // Only type 0, a post, gets a holder from this method.
        switch (viewType) {
            case 0:
                return PostViewHolder.create(parent, true);
        }
        return null;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PostViewHolder) {
            ((PostViewHolder) holder).bind((PostModel) mDatas.get(position), true);
        }
    }

    @Override
    public int getItemType(int position) {
        // Integer entries carry their own view type, and anything else maps to -1.
        Object object = mDatas.get(position);
        if (object instanceof PostModel)
            return 0;

        if (object instanceof Integer)
            return (Integer) object;

        return -1;
    }

    /**
     * Counts from the full list rather than mDatas, so the progress row is never counted;
     * BloggerActivity uses the result as the offset of the next page.
     */
    public int getPostCount() {
        if (mPostModels == null)
            return 0;
        int count = 0;
        for (PostModel model : mPostModels) {
            if (model.isHasType(mPostType))
                count++;
        }
        return count;
    }

    public PostType getPostType() {
        return mPostType;
    }

    @Override
    public void saveToBundle(Bundle outState) {
        super.saveToBundle(outState);
        outState.putParcelableArrayList("postModels" + mIndex, mPostModels);
        outState.putBoolean("isEnd" + mIndex, mIsEnd);
    }

    @Override
    public void loadFromBundle(Context context, Bundle savedInstanceState) {
        super.loadFromBundle(context, savedInstanceState);
        ArrayList<PostModel> postModels = savedInstanceState.getParcelableArrayList("postModels" + mIndex);
        mIsEnd = savedInstanceState.getBoolean("isEnd" + mIndex, true);
        setData(postModels);
    }

}
