/*
 * Routes RecyclerView's view-type, create and bind callbacks to the subclass's abstract methods
 * and reports the size of mDatas as the item count. It also keeps a set of the holders currently
 * attached to the window. Subclasses define how their state is written to and read from a Bundle.
 */
package com.calvotor.common_lib.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected ArrayList<Object> mDatas;
    /**
     * Holds only holders attached to the window at the moment: added in onViewAttachedToWindow and
     * removed in onViewDetachedFromWindow.
     */
    protected HashSet<RecyclerView.ViewHolder> mViewHolders= new HashSet<RecyclerView.ViewHolder>();

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving zero items.
        return mDatas==null ? 0 : mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    public abstract int getItemType(int position);

    protected abstract RecyclerView.ViewHolder createHolder(ViewGroup parent, int type);

    public abstract void bind(RecyclerView.ViewHolder holder, int position);

    public abstract void saveToBundle(Context context, Bundle bundle);

    public abstract void loadFromBundle(Context context, Bundle bundle);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind(holder, position);
    }

    /**
     * Any exception thrown by notifyDataSetChanged is passed to Utils.printStackTrace and not
     * rethrown, so the caller carries on.
     */
    public void notifyDataSetChangedSafety() {
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        mViewHolders.add(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        mViewHolders.remove(holder);
    }
}
