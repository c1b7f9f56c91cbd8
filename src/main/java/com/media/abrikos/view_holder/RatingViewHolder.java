/*
 * A RecyclerView row that wraps a RatingView. Big mode and the change listener are set once when
 * the holder is created, and bind only updates the shown rating.
 */
package com.media.abrikos.view_holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.media.abrikos.R;
import com.media.abrikos.view.RatingView;

public class RatingViewHolder extends RecyclerView.ViewHolder {
    private RatingView mRatingView;

    public static RatingViewHolder create(ViewGroup viewGroup, RatingView.OnChangeListener listener) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.item_rating, viewGroup, false);
        return new RatingViewHolder(view, listener);
    }

    private RatingViewHolder(View itemView, RatingView.OnChangeListener listener) {
        super(itemView);
        mRatingView = (RatingView) itemView.findViewById(R.id.rating_view);
        mRatingView.setBigMode();
        mRatingView.setOnChangeListener(listener);
    }

    public void bind(int rating) {
        mRatingView.setRating(rating);
    }
}
