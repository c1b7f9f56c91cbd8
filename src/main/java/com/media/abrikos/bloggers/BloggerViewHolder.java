/*
 * Shows one blogger row in a RecyclerView. bind stores the model, loads the avatar, and fills in
 * the name, the new-post counter, the category and the rating. A tap on the row opens
 * BloggerActivity for the last bound model. The counter, rating and root views are null-checked,
 * so a layout without them still binds, and top bloggers get a yellow background and switched text
 * colours.
 */
package com.media.abrikos.bloggers;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.media.abrikos.AppActivity;
import com.media.abrikos.R;
import com.media.abrikos.bloggers.blogger_activity.BloggerActivity;
import com.media.abrikos.utils.AppUtils;
import com.media.abrikos.view.RatingView;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;

public class BloggerViewHolder extends RecyclerView.ViewHolder {
    private ImageView mAvatarImageView;
    private TextView mNameTextView;
    private TextView mCounterTextView;
    private TextView mCategoryTextView;
    private RatingView mRatingView;
    private View mRoot;

    /**
     * bind sets this field and the click listener reads it, so it is null until the first bind.
     */
    protected BloggerModel mModel;


    public static BloggerViewHolder create(ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        final View itemView = inflater.inflate(R.layout.item_blogger, viewGroup, false);
        return new BloggerViewHolder(itemView);
    }

    protected BloggerViewHolder(final View itemView) {
        super(itemView);

        mRoot = itemView.findViewById(R.id.root_layout);
        mAvatarImageView = (ImageView) itemView.findViewById(R.id.avatar_image_view);
        mNameTextView = (TextView) itemView.findViewById(R.id.name_text_view);
        mCounterTextView = (TextView) itemView.findViewById(R.id.counter_text_view);
        mCategoryTextView = (TextView) itemView.findViewById(R.id.category_text_view);
        mRatingView = (RatingView) itemView.findViewById(R.id.rating_view);

        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(final View v) {
                // The row's context must resolve to an AppActivity, otherwise this cast throws.
                BloggerActivity.show((AppActivity) Utils.getContext(v), mModel);
            }
        });
    }

    public void bind(final BloggerModel model) {
        mModel = model;
        AppUtils.loadAvatar(mAvatarImageView, model.getAvatar());
        mNameTextView.setText(model.getName());
        if (mCounterTextView != null) {
            // A count of 5 shows "+ 5"; zero or a negative count clears the text, so a recycled
            // row does not keep an old number.
            if (model.getCountNew() > 0) {
                mCounterTextView.setText("+ " + Integer.toString(model.getCountNew()));
            } else {
                mCounterTextView.setText("");
            }
        }
        mCategoryTextView.setText(model.getCategory());
        if (mRatingView != null) {
            mRatingView.setRating(model.getRating());
        }

        // Styling needs root_layout. Both colour branches are always set here, so a recycled row
        // switches cleanly between the top and normal looks.
        if (mRoot != null) {
            mRoot.setBackgroundResource(mModel.isTop() ? R.drawable.yellow_item_background : R.drawable.item_background);
            final Resources res = mNameTextView.getContext().getResources();
            mNameTextView.setTextColor(res.getColor(mModel.isTop() ? R.color.white : R.color.black));
            if (mCounterTextView != null) {
                mCounterTextView.setTextColor(res.getColor(!mModel.isTop() ? R.color.color_accent : R.color.white));
            }
            // Top rows use a fixed grey ARGB literal for the category instead of a colour
            // resource.
            mCategoryTextView.setTextColor(mModel.isTop() ? 0xff434343 : res.getColor(R.color.color_accent));
        }
    }
}
