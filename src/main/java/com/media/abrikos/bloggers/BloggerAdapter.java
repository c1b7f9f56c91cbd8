/*
 * Feeds a RecyclerView list of bloggers through AppAdapter's mDatas, which mixes row objects with
 * Integer markers that double as view types. setData rebuilds that list: a header marker comes
 * first (1 in favorites mode, 3 otherwise), then one entry per blogger, then either the
 * empty-favorites marker 2 or a call to addProgress. getItemType maps each entry to a type,
 * createHolder makes the matching holder, and bind fills it from the entry. The models, the mode
 * and the combo-box selection go into a Bundle, and loadFromBundle rebuilds the list from them
 * through setData.
 */
package com.media.abrikos.bloggers;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.media.abrikos.AppAdapter;
import com.media.abrikos.R;
import com.media.abrikos.view_holder.CaptionViewHolder;
import com.media.abrikos.view_holder.ComboBoxViewHolder;
import com.media.abrikos.view_holder.ImageViewHolder;

import java.util.ArrayList;
import java.util.HashSet;

public class BloggerAdapter extends AppAdapter {
    /**
     * Chooses between favorites mode (entries wrapped with an expand flag, marker 1 header) and
     * the plain list (raw models, marker 3 combo-box header).
     */
    private boolean mIsFavorite = false;
    private ArrayList<BloggerModel> mModels;
    /**
     * -1 means nothing has been picked in the combo box yet; the combo-box callback and
     * loadFromBundle set it.
     */
    private int mComboBoxId = -1;
    private String mComboBoxTitle = "";
    private ComboBoxViewHolder.OnComboBoxChangeListener mOnComboBoxChangeListener;

    public void setData(ArrayList<BloggerModel> bloggerModels, boolean isFavorite) {
        // Collects the ids of expanded favorite rows from the previous list so that a refresh
        // keeps them expanded; on the first call mModels is null and the set stays empty.
        HashSet<String> expandedBloggers = new HashSet<>();
        if (mModels != null) {
            for (Object o : mDatas) {
                if (o instanceof FavoriteBloggerViewHolder.DataHolder) {
                    FavoriteBloggerViewHolder.DataHolder model = (FavoriteBloggerViewHolder.DataHolder) o;
                    if (model.mIsExpand) {
                        expandedBloggers.add(model.mModel.getId());
                    }
                }
            }
        }

        mModels = bloggerModels;
        mIsFavorite = isFavorite;
        // Starts a new list, and the header marker always goes in first, so position 0 is always
        // the header.
        mDatas = new ArrayList<>();
        if (mIsFavorite) {
            mDatas.add(1);
        }else{
            mDatas.add(3);
        }


        if (bloggerModels != null) {
            if (mIsFavorite) {

                // A blogger whose id was expanded before is wrapped with the expand flag set
                // again.
                for (BloggerModel model : bloggerModels) {
                    mDatas.add(new FavoriteBloggerViewHolder.DataHolder(model, expandedBloggers.contains(model.getId())));
                }

            } else {
                for (BloggerModel model : bloggerModels) {
                    mDatas.add(model);
                }
            }
            // An empty favorites list gets the image marker 2 and returns early, so no progress
            // row follows it. A null list skips this block and still reaches addProgress.
            if (isFavorite && bloggerModels.size() == 0) {
                mDatas.add(2);
                notifyDataSetChangedSafety();
                return;
            }
        }

        addProgress();
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type that has no case below.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = BloggerViewHolder.create(parent);
                break;
            case 1:
                holder = PushViewHolder.create(parent);
                break;
            case 2:
                holder = ImageViewHolder.create(parent);
                break;
            case 3:
                // Stores the chosen id and title before forwarding them, so bind and saveToBundle
                // see the latest choice even when no external listener is set.
                holder = ComboBoxViewHolder.create(parent, ComboBoxViewHolder.Type.BLOGGER, new ComboBoxViewHolder.OnComboBoxChangeListener() {
                    @Override
                    public void onChange(int id, String title) {
                        mComboBoxId = id;
                        mComboBoxTitle = title;
                        if (mOnComboBoxChangeListener != null) {
                            mOnComboBoxChangeListener.onChange(id, title);
                        }
                    }
                });
                break;
            case 100:
                holder = FavoriteBloggerViewHolder.create(parent);
                break;
        }
        return holder;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position) {
        // Each branch casts the entry at this position to the type that getItemType paired with
        // this holder, so the two methods must change together.
        if (holder instanceof FavoriteBloggerViewHolder) {
            FavoriteBloggerViewHolder viewHolder = (FavoriteBloggerViewHolder) holder;
            viewHolder.bind((FavoriteBloggerViewHolder.DataHolder) mDatas.get(position));
        } else if (holder instanceof BloggerViewHolder) {
            BloggerViewHolder viewHolder = (BloggerViewHolder) holder;
            viewHolder.bind((BloggerModel) mDatas.get(position));
        } else if (holder instanceof CaptionViewHolder) {
            CaptionViewHolder viewHolder = (CaptionViewHolder) holder;
            if (mIsFavorite) {
                viewHolder.bind(R.drawable.caption_favorites, R.string.drawer_item_favorite_bloggers);
            } else {
                viewHolder.bind(R.drawable.caption_bloggers, R.string.drawer_item_bloggers);
            }
        } else if (holder instanceof ImageViewHolder) {
            ImageViewHolder viewHolder = (ImageViewHolder) holder;
            viewHolder.bind(R.drawable.empty_favorites_dummy);
        } else if (holder instanceof ComboBoxViewHolder) {
            ComboBoxViewHolder viewHolder = (ComboBoxViewHolder) holder;
            viewHolder.bind(R.drawable.caption_bloggers, mComboBoxTitle);
        }
    }

    public ArrayList<BloggerModel> getBloggers() {
        return mModels;
    }

    @Override
    public int getItemType(int position) {
        // Integer markers are returned as is, so their values must match the cases in
        // createHolder. For a favorites list with two bloggers, [1, holder, holder] gives the
        // types 1, 100 and 100. Any other object falls back to 2.
        Object item = mDatas.get(position);
        if (item instanceof BloggerModel) {
            return 0;
        } else if (item instanceof Integer) {
            return (Integer) item;
        } else if (item instanceof FavoriteBloggerViewHolder.DataHolder) {
            return 100;
        }
        return 2;
    }

    public int getModelsCount() {
        return mModels == null ? 0 : mModels.size();
    }

    @Override
    public void saveToBundle(Bundle bundle) {
        // Only the models and the mode are saved, not mDatas, so the expand flags of favorite rows
        // are not kept.
        bundle.putParcelableArrayList("models", mModels);
        bundle.putBoolean("isFavorite", mIsFavorite);
        bundle.putInt("comboBoxId", mComboBoxId);
        bundle.putString("comboBoxTitle", mComboBoxTitle);
    }

    @Override
    public void loadFromBundle(final Context context, final Bundle bundle) {
        ArrayList<BloggerModel> models = bundle.getParcelableArrayList("models");
        mIsFavorite = bundle.getBoolean("isFavorite", false);
        mComboBoxId = bundle.getInt("comboBoxId", -1);
        mComboBoxTitle = bundle.getString("comboBoxTitle", "");
        // The adapter that restores from the bundle has no earlier models, so setData finds no
        // expanded rows and every favorite comes back collapsed.
        setData(models, mIsFavorite);
    }

    public void setOnComboBoxChangeListener(final ComboBoxViewHolder.OnComboBoxChangeListener onComboBoxChangeListener) {
        mOnComboBoxChangeListener = onComboBoxChangeListener;
    }

    public int getComboBoxId() {
        return mComboBoxId;
    }
}
