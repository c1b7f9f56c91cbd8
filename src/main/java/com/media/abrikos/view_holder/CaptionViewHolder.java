/*
 * A RecyclerView row holder for a caption made of an optional icon and a string resource, with an
 * optional dark style.
 */
package com.media.abrikos.view_holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.media.abrikos.R;

public class CaptionViewHolder extends RecyclerView.ViewHolder {
    private View mRoot;
    private View mSeparator;
    private ImageView mImageView;
    private TextView mTextView;

    public static CaptionViewHolder create(ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.item_caption, viewGroup, false);
        return new CaptionViewHolder(view);
    }

    private CaptionViewHolder(View itemView) {
        super(itemView);
        mRoot = itemView.findViewById(R.id.root_layout);
        mSeparator = itemView.findViewById(R.id.separator);
        mImageView = (ImageView) itemView.findViewById(R.id.image_view);
        mTextView = (TextView) itemView.findViewById(R.id.text_view);
    }

    public void bind(int imageResId, int textResId) {
        // An image id of 0 means no icon. The other branch sets VISIBLE again, because a recycled
        // holder may have been hidden before.
        if (imageResId == 0) {
            mImageView.setVisibility(View.GONE);
        } else {
            mImageView.setImageResource(imageResId);
            mImageView.setVisibility(View.VISIBLE);
        }
        mTextView.setText(textResId);
    }

    /**
     * Switches to the dark background and accent text, and hides the separator; nothing in bind
     * undoes these changes.
     */
    public void setDark() {
        mRoot.setBackgroundColor(mRoot.getResources().getColor(R.color.content_background_dark));
        mTextView.setTextColor(mRoot.getResources().getColor(R.color.color_accent));
        mSeparator.setVisibility(View.GONE);
    }
}
