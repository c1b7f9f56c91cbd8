/*
 * Turns a list of news posts into rows for a RecyclerView built on AppAdapter. setData sorts the
 * posts and fills the inherited mDatas list, where a PostModel entry is a post row and an Integer
 * entry is itself the view type; getItemType, createHolder and bind read that list back. When
 * setIsVideoTop was called beforehand, a combo box row leads the list. The combo box's last chosen
 * id and title are kept here, saved to and restored from a Bundle with the posts, and passed on to
 * an outside listener. postChange merges one updated post into the stored list and rebuilds the
 * rows.
 */
package com.media.abrikos.news;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.media.abrikos.AppAdapter;
import com.media.abrikos.R;
import com.media.abrikos.post.PostModel;
import com.media.abrikos.post.PostViewHolder;
import com.media.abrikos.view_holder.CaptionViewHolder;
import com.media.abrikos.view_holder.ComboBoxViewHolder;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class NewsAdapter extends AppAdapter {

    /**
     * The sorted list last passed to setData, held as the same instance and not a copy; null until
     * the first call.
     */
    private ArrayList<PostModel> mModels;
    private ComboBoxViewHolder.OnComboBoxChangeListener mOnComboBoxChangeListener;
    /**
     * Read by setData and bind, so it must be set before data arrives for the combo box row and
     * the video caption to appear.
     */
    private boolean mIsVideoTop = false;
    /**
     * -1 means no choice has been made or restored yet.
     */
    private int mComboBoxId = -1;
    private String mComboBoxTitle = "";

    @SuppressWarnings("unchecked")
    public void setData(ArrayList<PostModel> models) {
        // Sorts the caller's list in place, so the caller sees the new order too.
        Collections.sort(models, PostModel.getComparator());

        mModels = models;

        // Rebuilt from scratch on every call, so repeated calls never stack rows.
        mDatas = new ArrayList<>();
        if (mIsVideoTop) {
            // view type 2: combo box
            mDatas.add(2);
        }
        for (PostModel model : models) {
            mDatas.add(model);
        }

        // Called after the rows are added, so whatever it adds comes after every post.
        addProgress();
    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The cases match getItemType: 0 for posts, otherwise the Integer stored in mDatas; any
        // other value leaves holder null.
        switch (viewType) {
            // post
            case 0:
                holder = PostViewHolder.create(parent, true);
                break;
            // caption
            case 1:
                holder = CaptionViewHolder.create(parent);
                break;
            // combo box
            case 2:
                holder = ComboBoxViewHolder.create(parent, ComboBoxViewHolder.Type.VIDEO, new ComboBoxViewHolder.OnComboBoxChangeListener() {
                    @Override
                    public void onChange(int id, String title) {
                        // Stored before forwarding, so saveToBundle and later binds see the user's
                        // last choice even when no outside listener is set.
                        mComboBoxId = id;
                        mComboBoxTitle = title;
                        if (mOnComboBoxChangeListener != null) {
                            mOnComboBoxChangeListener.onChange(id, title);
                        }
                    }
                });
                break;

        }

        return holder;
    }
    @Override
    public void bind(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PostViewHolder) {
            PostModel model = (PostModel) mDatas.get(position);
            ((PostViewHolder)holder).bind(model, true);
        } else if (holder instanceof CaptionViewHolder) {
            if (mIsVideoTop) {
                ((CaptionViewHolder)holder).bind(R.drawable.caption_video_top, R.string.drawer_item_video);
            } else {
                ((CaptionViewHolder)holder).bind(R.drawable.caption_news, R.string.drawer_item_news);
            }
        } else if (holder instanceof ComboBoxViewHolder) {
            ((ComboBoxViewHolder)holder).bind(0, mComboBoxTitle);
        }
    }
    @Override
    public int getItemType(int position) {
        Object obj = mDatas.get(position);
        // Every non-post entry in mDatas has to be an Integer, or this cast throws
        // ClassCastException.
        return obj instanceof PostModel ? 0 : (Integer)obj;
    }

    public int getModelsCount() {
        // Counts only posts, not the marker or progress rows; NewsFragment uses it as the offset
        // for the next page.
        return mModels == null ? 0 : mModels.size();
    }

    @Override
    public void saveToBundle(Bundle bundle) {
        bundle.putParcelableArrayList("models", mModels);
        bundle.putInt("comboBoxId", mComboBoxId);
        bundle.putString("comboBoxTitle", mComboBoxTitle);
    }

    @Override
    public void loadFromBundle(Context context, Bundle bundle) {
        ArrayList<PostModel> models = bundle.getParcelableArrayList("models");
        // These defaults match the field initial values, so a bundle without these keys leaves the
        // state as it is for a new adapter.
        mComboBoxId = bundle.getInt("comboBoxId", -1);
        mComboBoxTitle = bundle.getString("comboBoxTitle", "");

        // No models were saved when the screen was recreated before its first answer
        if (models != null) {
            setData(models);
        }
    }

    public void setIsVideoTop(boolean value) {
        mIsVideoTop = value;
    }

    public void setOnComboBoxChangeListener(ComboBoxViewHolder.OnComboBoxChangeListener listener) {
        mOnComboBoxChangeListener = listener;
    }

    public int getComboBoxId() {
        return mComboBoxId;
    }

    /**
     * Copies the incoming data into the stored model whose getId matches, so the stored instance
     * stays the one in the list. Only the first match is updated. With no match, nothing is
     * rebuilt.
     */
    public void postChange(PostModel model) {
        if (mModels == null) {
            return;
        }
        boolean isChange = false;
        for (PostModel postModel : mModels) {
            if (Utils.isStringsEquals(postModel.getId(), model.getId())) {
                model.copyTo(postModel);
                isChange = true;
                break;
            }
        }
        if (isChange) {
            // Re-running setData re-sorts the list and rebuilds mDatas around the updated
            // instance.
            setData(mModels);
        }
    }
}
