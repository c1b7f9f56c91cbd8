/*
 * Pager adapter that shows attachments ordered by attachIndex, building one AttachViewHolder per
 * page and handing it the image load and click listeners. Live holders are kept by position, so
 * getImageHeight can ask an instantiated page for its image height. destroyItem tears a holder
 * down and drops it before removing its view.
 */
package com.media.abrikos.attach;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AttachPagerAdapter2 extends PagerAdapter {
    private ArrayList<AttachModel> mModels;
    private OnImageLoadListener mImageLoadListener;
    private OnImageClickListener mImageClickListener;
    /**
     * Holds only pages between instantiateItem and destroyItem, keyed by pager position.
     */
    private SparseArray<AttachViewHolder> mViewHolders = new SparseArray<>();


    public AttachPagerAdapter2(OnImageLoadListener imageListener, OnImageClickListener imageClickListener) {
        mImageLoadListener = imageListener;
        mImageClickListener = imageClickListener;
    }

    /**
     * Sorts the given list itself rather than a copy, so the caller's list is reordered too; for
     * example, indices 2, 0, 1 become 0, 1, 2.
     */
    public void setData(ArrayList<AttachModel> models) {
        mModels = models;
        Collections.sort(mModels, new Comparator<AttachModel>() {
            @Override
            public int compare(AttachModel lhs, AttachModel rhs) {
                return Utils.compareInt(lhs.getIndex(), rhs.getIndex());
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mModels == null ? 0 : mModels.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AttachViewHolder viewHolder = new AttachViewHolder(container, position, mModels.get(position),
                mImageLoadListener, mImageClickListener);
        mViewHolders.append(position, viewHolder);
        return viewHolder.getRootView();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The holder is destroyed and removed from the map before its view leaves the container,
        // so getImageHeight can no longer reach it.
        mViewHolders.get(position).destroy();
        mViewHolders.remove(position);
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * index must be a currently instantiated page; positions the pager has destroyed are no longer
     * in mViewHolders.
     */
    public int getImageHeight(int index) {
        AttachViewHolder viewHolder = mViewHolders.get(index);
        return viewHolder.getImageHeight();
    }

    public interface OnImageLoadListener {
        void onImageLoad(int index, int itemHeight);
    }

    public interface OnImageClickListener {
        void onImageClick(int pagePos);
    }
}
