/*
 * Holds one tab's search results and turns them into mDatas, the list the base adapter renders.
 * mModels keeps the raw results, whose size drives loading more and which is saved to the bundle,
 * while mDatas is rebuilt on every setData. With no results it holds a single Integer 1
 * placeholder, otherwise the models followed by a progress entry. View types come from each
 * entry's class: 1 placeholder, 2 blogger, 3 post. Bundle keys carry the tab index so three
 * adapters can share one bundle.
 */
package com.media.abrikos.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.media.abrikos.AppAdapter;
import com.media.abrikos.R;
import com.media.abrikos.bloggers.BloggerModel;
import com.media.abrikos.bloggers.BloggerViewHolder;
import com.media.abrikos.post.PostModel;
import com.media.abrikos.post.PostViewHolder;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;

public class SearchAdapter extends AppAdapter {
    private ArrayList<Model> mModels;
    private String mSearchText;

    private int mTabIndex;

    public SearchAdapter(int tabIndex, String searchText) {
        mTabIndex = tabIndex;
        mSearchText = searchText;
    }

    /**
     * A null list keeps the previous mModels, but the placeholder is still shown because mDatas is
     * built from the argument.
     */
    public void setData(ArrayList<Model> models) {
        if (models != null)
            mModels = models;

        mDatas = new ArrayList<>();
        if (models == null || models.size() == 0){
            // placeholder item shown when there are no results
            mDatas.add(1);
        }else {
            for (Model model : models) {
                mDatas.add(model);
            }
            addProgress();
        }

        notifyDataSetChangedSafety();
    }

    /**
     * Appends into the existing mModels list itself, then rebuilds mDatas; when mModels is null
     * the incoming list is adopted as it is.
     */
    public void addModels(ArrayList<Model> modelList) {
        if (mModels == null) {
            mModels = modelList;
        } else if (modelList != null) {
            for (Model model : modelList) {
                mModels.add(model);
            }
        }
        setData(mModels);
    }

    @Override
    public int getItemType(int position) {
        Object item = mDatas.get(position);
        // An Integer entry is its own view type, which is how the placeholder 1 reaches
        // SearchDummyViewHolder.
        return (item instanceof Integer)
                ? (Integer) item
                : (item instanceof BloggerModel)
                ? 2
                : (item instanceof PostModel)
                ? 3
                : 0;
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup container, int viewType) {
        switch (viewType) {
            case 1:
                return SearchDummyViewHolder.create(container);
            case 2:
                return BloggerViewHolder.create(container);
            case 3:
                return PostViewHolder.create(container, true);
        }
        return null;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position) {
        // The placeholder holder needs no binding, so it falls through both checks.
        if (holder instanceof BloggerViewHolder) {
            ((BloggerViewHolder) holder).bind((BloggerModel) mDatas.get(position));
        } else if (holder instanceof PostViewHolder) {
            ((PostViewHolder) holder).bind((PostModel) mDatas.get(position), true);
        }
    }

    @Override
    public void saveToBundle(Bundle outState) {
        // Keys end with the tab index, e.g. "mModels1" and "searchText1" for the video tab.
        if (mModels != null)
            outState.putParcelableArrayList("mModels" + mTabIndex, mModels);
        outState.putString("searchText" + mTabIndex, mSearchText);
    }

    @Override
    public void loadFromBundle(Context context, Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("mModels" + mTabIndex)) {
            mModels = savedInstanceState.getParcelableArrayList("mModels" + mTabIndex);
        }
        // A missing search text comes back as "" rather than null.
        mSearchText = savedInstanceState.getString("searchText" + mTabIndex, "");
        setData(mModels);
    }

    public int getModelsCount() {
        return mModels == null ? 0 : mModels.size();
    }

    /**
     * Clears the models in place and resets the progress position so the next load starts from
     * count 0; the placeholder shows until results arrive.
     */
    public void setSearchText(String searchText) {
        mSearchText = searchText;
        if (mModels != null)
            mModels.clear();
        resetLastProgressPosition();
        setData(mModels);
    }

    public String getSearchText() {
        return mSearchText;
    }

    /**
     * Copies the changed post into the first post with the same id and redraws only if one
     * matched; mDatas holds the same objects, so no rebuild is needed.
     */
    public void postChange(PostModel postModel) {
        boolean needChange = false;
        if (mModels != null) {
            for (Model model : mModels) {
                if (!(model instanceof PostModel))
                    continue;
                PostModel p = (PostModel) model;
                if (Utils.isStringsEquals(p.getId(), postModel.getId())) {
                    postModel.copyTo(p);
                    needChange = true;
                    break;
                }
            }
        }
        if (needChange)
            notifyDataSetChangedSafety();
    }

    public int getTabIndex() {
        return mTabIndex;
    }

    @Override
    public float getHeaderHeight(Context context) {
        // The action bar's default height plus 50 dp.
        return context.getResources().getDimension(R.dimen.abc_action_bar_default_height_material) + Utils.DPtoPixels(context, 50);
    }
}
