/*
 * Shows one blogger in the top-bloggers strip with name, category and avatar, and opens that
 * blogger's page on tap.
 */
package com.media.abrikos.bloggers.top;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.media.abrikos.AppActivity;
import com.media.abrikos.MainApplication;
import com.media.abrikos.R;
import com.media.abrikos.bloggers.BloggerModel;
import com.media.abrikos.bloggers.blogger_activity.BloggerActivity;
import com.media.abrikos.utils.AppUtils;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;

public class TopBloggerViewHolder extends RecyclerView.ViewHolder {

    private TextView mNameTextView;
    private TextView mCategoryTextView;
    private ImageView mImageView;
    private BloggerModel mBloggerModel;

    private TopBloggerViewHolder(View itemView) {
        super(itemView);
        mNameTextView = (TextView) itemView.findViewById(R.id.name_text_view);
        mCategoryTextView = (TextView) itemView.findViewById(R.id.category_text_view);
        mImageView = (ImageView) itemView.findViewById(R.id.image_view);

        // The cast requires the view's context to be an AppActivity. It opens BloggerActivity for
        // the model from the latest bind, then sends an analytics event named topBloggers with
        // that blogger's id.
        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                BloggerActivity.show((AppActivity) Utils.getContext(v), mBloggerModel);
                MainApplication.analyticsUserEvent("topBloggers", mBloggerModel.getId());
            }
        });
    }

    public static TopBloggerViewHolder create(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_top_blogger, viewGroup, false);
        return new TopBloggerViewHolder(view);
    }

    /**
     * Only the model reference is kept, and the click handler reads it later, so rebinding a
     * recycled holder changes which blogger a tap opens.
     */
    public void bind(BloggerModel bloggerModel) {
        mBloggerModel = bloggerModel;
        mNameTextView.setText(bloggerModel.getName());
        mCategoryTextView.setText(bloggerModel.getCategory());
        AppUtils.loadImage(mImageView, bloggerModel.getAvatar());
    }
}
