/*
 * Builds a RecyclerView row from item_add_comment whose click_layout and image_view both send taps
 * to the callback of the DataHolder last passed to bind. Rows are made through create, and bind
 * may run again each time the row is reused for another item. A tap that arrives before any bind
 * does nothing because the holder field is still null.
 */
package com.media.abrikos.youtube;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.media.abrikos.R;
import com.calvotor.common_lib.listener.OnSingleClickListener;

public class AddCommentViewHolder extends RecyclerView.ViewHolder {

    private DataHolder mDataHolder;

    public static AddCommentViewHolder create(ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Passing false for attachToRoot lets the parent supply layout params while leaving the
        // actual attaching to RecyclerView.
        View itemView = inflater.inflate(R.layout.item_add_comment, viewGroup, false);
        return new AddCommentViewHolder(itemView);
    }

    private AddCommentViewHolder(View itemView) {
        super(itemView);

        // Both views run the same callback, so a tap on either the row area or the image has the
        // same effect.
        itemView.findViewById(R.id.click_layout)
                .setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (mDataHolder != null) {
                            mDataHolder.mOnClickListener.onClick();
                        }
                    }
                });
        itemView.findViewById(R.id.image_view)
                .setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (mDataHolder != null) {
                            mDataHolder.mOnClickListener.onClick();
                        }
                    }
                });
    }

    public void bind(DataHolder dataHolder) {
        // Replaces the previous holder, so a reused row fires only the callback of the item it now
        // shows.
        mDataHolder = dataHolder;
    }

    public static class DataHolder {
        private OnClickListener mOnClickListener;

        public DataHolder(OnClickListener onClickListener) {
            mOnClickListener = onClickListener;
        }
    }

    public interface OnClickListener {
        void onClick();
    }
}
