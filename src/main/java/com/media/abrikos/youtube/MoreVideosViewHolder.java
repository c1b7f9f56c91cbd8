/*
 * Builds a RecyclerView row from item_more_videos whose button sends its clicks to the
 * View.OnClickListener held by the DataHolder last given to bind. Unlike the add-comment row,
 * whose callback takes no arguments, this listener receives the clicked button view itself.
 */
package com.media.abrikos.youtube;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.media.abrikos.R;
import com.calvotor.common_lib.listener.OnSingleClickListener;

public class MoreVideosViewHolder extends RecyclerView.ViewHolder {

    private DataHolder mDataHolder;

    public static MoreVideosViewHolder create(ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View itemView = inflater.inflate(R.layout.item_more_videos, viewGroup, false);
        return new MoreVideosViewHolder(itemView);
    }

    private MoreVideosViewHolder(View itemView) {
        super(itemView);

        itemView.findViewById(R.id.button).setOnClickListener(
                new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Both the holder and its listener are checked, so a tap before bind, or
                        // on a row bound with a null listener, does nothing.
                        if (mDataHolder != null && mDataHolder.mListener != null) {
                            mDataHolder.mListener.onClick(v);
                        }
                    }
                });
    }

    public void bind(DataHolder dataHolder) {
        // Later binds replace the earlier holder, so a reused row calls only its current listener.
        mDataHolder = dataHolder;
    }

    public static class DataHolder {
        View.OnClickListener mListener;

        public DataHolder(View.OnClickListener listener) {
            mListener = listener;
        }
    }
}
