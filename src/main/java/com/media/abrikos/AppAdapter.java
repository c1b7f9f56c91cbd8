package com.media.abrikos;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.media.abrikos.view_holder.ProgressViewHolder;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;

/**
 * Adapter over mDatas with three rows of its own: a spacer of getHeaderHeight at position 0, the
 * progress row that addProgress appends, and, while mIsFooter is set, a spacer of the footer's
 * height at the end. Subclasses see only mDatas indexes, so adapter position = index + 1.
 */
public abstract class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER_TYPE = Integer.MIN_VALUE;
    private static final int FOOTER_TYPE = Integer.MIN_VALUE + 1;
    private static final int PROGRESS_TYPE = ProgressViewHolder.DataHolder.class.getName().hashCode();

    protected ArrayList<Object> mDatas;
    protected boolean mIsFooter = true;
    private int mLastProgressPosition = -1;
    private OnProgressShowListener mOnProgressShowListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public abstract int getItemType(int position);

    protected abstract RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType);

    public abstract void bind(RecyclerView.ViewHolder holder, int position);

    public abstract void saveToBundle(Bundle bundle);

    public abstract void loadFromBundle(Context context, Bundle bundle);

    public float getHeaderHeight(Context context) {
        return 0;
    }

    /**
     * Appends the progress row and announces the change.
     */
    protected void addProgress() {
        mDatas.add(new ProgressViewHolder.DataHolder());
        notifyDataSetChangedSafety();
    }

    /**
     * Lets the progress row ask for the next page again at a position where it already did.
     */
    public void resetLastProgressPosition() {
        mLastProgressPosition = -1;
    }

    /**
     * Any exception from notifyDataSetChanged, such as RecyclerView refusing it during layout or
     * scroll, is logged and dropped.
     */
    public void notifyDataSetChangedSafety() {
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }

    public void setOnProgressShowListener(OnProgressShowListener listener) {
        mOnProgressShowListener = listener;
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size() + (mIsFooter ? 2 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER_TYPE;
        }
        if (position > mDatas.size()) {
            return FOOTER_TYPE;
        }
        if (mDatas.get(position - 1) instanceof ProgressViewHolder.DataHolder) {
            return PROGRESS_TYPE;
        }
        return getItemType(position - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_TYPE || viewType == FOOTER_TYPE) {
            return new SpaceViewHolder(parent.getContext());
        }
        if (viewType == PROGRESS_TYPE) {
            return ProgressViewHolder.create(parent);
        }
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == HEADER_TYPE) {
            // Bound again on every change, so a new header height shows after notify. At least 1px:
            // a header of no height is not counted as shown, so a list at its top would count as
            // scrolled down, which blocks pull to refresh.
            ((SpaceViewHolder) holder).setHeight(Math.max(1, (int) getHeaderHeight(holder.itemView.getContext())));
        } else if (viewType == FOOTER_TYPE) {
            ((SpaceViewHolder) holder).setHeight(holder.itemView.getResources().getDimensionPixelSize(R.dimen.footer_height));
        } else if (viewType == PROGRESS_TYPE) {
            onProgressShow(position - 1);
        } else {
            bind(holder, position - 1);
        }
    }

    /**
     * Fires once per position, so a list that did not grow asks no more. The listener runs after
     * the current layout pass, because it may change the data.
     */
    private void onProgressShow(int position) {
        if (mLastProgressPosition != position) {
            mLastProgressPosition = position;
            final OnProgressShowListener listener = mOnProgressShowListener;
            if (listener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onShow();
                    }
                });
            }
        }
    }

    public interface OnProgressShowListener {
        void onShow();
    }

    private static class SpaceViewHolder extends RecyclerView.ViewHolder {
        public SpaceViewHolder(Context context) {
            super(new View(context));
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }

        public void setHeight(int height) {
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            if (lp.height != height) {
                lp.height = height;
                itemView.setLayoutParams(lp);
            }
        }
    }
}
