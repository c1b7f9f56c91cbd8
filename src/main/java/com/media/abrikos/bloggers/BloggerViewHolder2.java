/*
 * Shows a blogger row with a more button that opens BloggerMenu for the bound blogger. bind fills
 * in the avatar, name, category and rating. It also switches the background, text colours and more
 * icon between a top style and a normal style. Callers can attach their own click handler to the
 * rating view.
 */
package com.media.abrikos.bloggers;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.media.abrikos.R;
import com.media.abrikos.utils.AppUtils;
import com.media.abrikos.view.RatingView;
import com.calvotor.common_lib.listener.OnSingleClickListener;

public class BloggerViewHolder2 extends RecyclerView.ViewHolder {

    private ImageView mAvatarImageView;
    private TextView mNameTextView;
    private TextView mCategoryTextView;
    private RatingView mRatingView;
    private ImageView mMoreButton;

    /**
     * bind sets this field and the more button passes it to BloggerMenu.show, so bind must run
     * before the button can be used.
     */
    private BloggerModel mModel;

    public static BloggerViewHolder2 create(ViewGroup viewGroup, OnFavoriteChangeListener onFavoriteChangeListener) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        final View itemView = inflater.inflate(R.layout.item_blogger2, viewGroup, false);
        return new BloggerViewHolder2(itemView, onFavoriteChangeListener);
    }

    public interface OnFavoriteChangeListener {
        void onChange(boolean isFavorite);
    }

    /**
     * Private so that instances come only from create, which inflates item_blogger2 first.
     */
    private BloggerViewHolder2(final View itemView, final OnFavoriteChangeListener onFavoriteChangeListener) {
        super(itemView);

        mAvatarImageView = (ImageView) itemView.findViewById(R.id.avatar_image_view);
        mNameTextView = (TextView) itemView.findViewById(R.id.name_text_view);
        mCategoryTextView = (TextView) itemView.findViewById(R.id.category_text_view);
        mRatingView = (RatingView) itemView.findViewById(R.id.rating_view);
        mMoreButton = (ImageView) itemView.findViewById(R.id.more_button);

        // The listener reads mModel when the button is clicked, not when the listener is set, so
        // it always acts on the most recently bound blogger.
        mMoreButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(final View v) {
                BloggerMenu.show(mModel, v);
            }
        });
    }

    /**
     * Replaces any handler set earlier on the rating view; passing null removes it.
     */
    public void setOnRatingClickListener(final View.OnClickListener onClickListener) {
        mRatingView.setOnClickListener(onClickListener);
    }

    public void bind(final BloggerModel model) {
        final Context context = itemView.getContext();

        mModel = model;
        AppUtils.loadAvatar(mAvatarImageView, model.getAvatar());
        mNameTextView.setText(model.getName());
        mCategoryTextView.setText(model.getCategory());
        mRatingView.setRating(model.getRating());

        // Both branches set all four properties, so a recycled row never keeps colours or the icon
        // from the other style.
        if (model.isTop()) {
            itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_accent));
            mNameTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
            mCategoryTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
            mMoreButton.setImageResource(R.drawable.blogger_more_light);
        } else {
            itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.background));
            mNameTextView.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
            mCategoryTextView.setTextColor(ContextCompat.getColor(context, R.color.color_accent));
            mMoreButton.setImageResource(R.drawable.blogger_more_dark);
        }
    }
}
