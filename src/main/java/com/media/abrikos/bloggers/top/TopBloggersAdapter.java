/*
 * Feeds a plain list of bloggers into TopBloggerViewHolder items, using one holder type for every
 * row.
 */
package com.media.abrikos.bloggers.top;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.media.abrikos.bloggers.BloggerModel;

import java.util.ArrayList;

public class TopBloggersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<BloggerModel> mModels;

    /**
     * Keeps the caller's list by reference and redraws every row. Any exception thrown by
     * notifyDataSetChanged is swallowed.
     */
    public void setData(ArrayList<BloggerModel> models) {
        mModels = models;
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return TopBloggerViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TopBloggerViewHolder) holder).bind(mModels.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter works before setData is called.
        return mModels == null ? 0 : mModels.size();
    }
}
