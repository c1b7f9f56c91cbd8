/*
 * Shows a blogger's social links followed by their Instagram posts in one list, by flattening two
 * separately supplied lists into the inherited mDatas. Every setter and loadFromBundle ends in the
 * private setData, which rebuilds mDatas from scratch so links come first, then posts, then a
 * progress entry when there is at least one post. getItemType maps each entry to a view type,
 * createHolder builds the matching holder, and bind fills it, with link holders also receiving the
 * delegate. Both source lists are saved to a Bundle and restored from it, after which the merged
 * list is rebuilt.
 */
package com.media.abrikos.bloggers.blogger_activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.media.abrikos.instagram.InstagramModel;
import com.media.abrikos.instagram.InstagramViewHolder;

import java.util.ArrayList;

public class SocialsAdapter extends CustomBloggerAdapter {

    private ArrayList<SocialsModel> mModels;
    private ArrayList<InstagramModel> mInstagramModels;
    private SocialsAdapterDelegate mDelegate;

    public SocialsAdapter(int index, SocialsAdapterDelegate delegate) {
        super(index);
        mDelegate = delegate;
    }

    public void setData(ArrayList<SocialsModel> models) {
        mModels = models;
        setData();
    }

    public void setInstagramData(ArrayList<InstagramModel> models) {
        mInstagramModels = models;
        setData();
    }

    /**
     * Appends to the existing post list, so setInstagramData, clearInstagramData or loadFromBundle
     * must have supplied a list first.
     */
    public void addInstagramData(ArrayList<InstagramModel> models) {
        mInstagramModels.addAll(models);
        setData();
    }

    public void clearInstagramData() {
        mInstagramModels = new ArrayList<>();
        setData();
    }

    /**
     * Rebuilds rather than edits mDatas, so the order stays the same whichever list changed. For
     * example, 2 links and 3 posts put the links at 0–1 and the posts at 2–4, followed by what
     * addProgress adds. With 0 posts, addProgress is not called.
     */
    private void setData() {
        mDatas = new ArrayList<>();
        if (mModels != null) {
            for (SocialsModel model : mModels) {
                mDatas.add(model);
            }
        }
        if (mInstagramModels != null) {
            for (InstagramModel model : mInstagramModels) {
                mDatas.add(model);
            }
            if (mInstagramModels.size() > 0) {
                addProgress();
            }
        }
        notifyDataSetChangedSafety();
    }
    
    /**
     * Links get 0 and posts get 1, and these numbers must match the cases in createHolder. Any
     * other entry gets -1.
     */
    @Override
    public int getItemType(int position) {
        Object obj = mDatas.get(position);
        if (obj instanceof SocialsModel) {
            return 0;
        } else if (obj instanceof InstagramModel) {
            return 1;
        }
        return -1;
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = SocialsViewHolder.create(parent);
                break;
            case 1:
                holder = InstagramViewHolder.create(parent);
                break;
        }

        return holder;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SocialsViewHolder) {
            ((SocialsViewHolder) holder).bind((SocialsModel) mDatas.get(position), mDelegate);
        } else if (holder instanceof InstagramViewHolder) {
            ((InstagramViewHolder) holder).bind((InstagramModel) mDatas.get(position));
        }
    }

    @Override
    public void saveToBundle(Bundle bundle) {
        super.saveToBundle(bundle);
        bundle.putParcelableArrayList("socialsModel", mModels);
        bundle.putParcelableArrayList("instagramModels", mInstagramModels);
    }

    @Override
    public void loadFromBundle(Context context, Bundle bundle) {
        super.loadFromBundle(context, bundle);
        mModels = bundle.getParcelableArrayList("socialsModel");
        mInstagramModels = bundle.getParcelableArrayList("instagramModels");
        setData();
    }

    public int getSocialsCount() {
        return mModels == null ? 0 : mModels.size();
    }

    /**
     * Gives the id of the last post in the list, or an empty string when there are no posts.
     */
    public String getLastInstagramId() {
        return mInstagramModels != null && mInstagramModels.size() > 0 ? mInstagramModels.get(mInstagramModels.size()-1).getId() : "";
    }

    public interface SocialsAdapterDelegate {
        void onInstagramClick(String url);
    }
}
