/*
 * Wraps the item_image layout as a RecyclerView row with one ImageView. create inflates the layout
 * against the parent, the private constructor looks up the image view once, and bind sets a
 * drawable resource each time the row is reused.
 */
package com.media.abrikos.view_holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.media.abrikos.R;

/**
 * Row that shows one drawable, such as the picture of an empty list.
 */
public class ImageViewHolder extends RecyclerView.ViewHolder {
    private ImageView mImageView;

    public static ImageViewHolder create(ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // so the layout's parameters resolve against it.
        View view = inflater.inflate(R.layout.item_image, viewGroup, false);
        return new ImageViewHolder(view);
    }

    private ImageViewHolder(View itemView) {
        super(itemView);
        mImageView = (ImageView) itemView.findViewById(R.id.image_view);
    }

    public void bind(int imageResId) {
        mImageView.setImageResource(imageResId);
    }
}
