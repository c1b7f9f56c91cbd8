/*
 * Shows one social link as a title and an icon, and decides what a tap on it does.
 */
package com.media.abrikos.bloggers.blogger_activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.media.abrikos.R;
import com.media.abrikos.utils.AppUtils;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;

public class SocialsViewHolder extends RecyclerView.ViewHolder {

    private TextView mTextView;
    private ImageView mImageView;
    private SocialsModel mSocialsModel;
    private SocialsAdapter.SocialsAdapterDelegate mDelegate;

    public static SocialsViewHolder create(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_socials, viewGroup, false);
        return new SocialsViewHolder(view);
    }

    private SocialsViewHolder(View itemView) {
        super(itemView);
        mImageView = (ImageView) itemView.findViewById(R.id.image_view);
        mTextView = (TextView) itemView.findViewById(R.id.text_view);

        // The listener reads mSocialsModel and mDelegate when the tap happens, so it acts on
        // whatever bind last set.
        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Links whose type is "mm" go to the delegate's onInstagramClick with their URL.
                // Every other type opens the URL with an ACTION_VIEW intent. Any exception from
                // parsing the URL or starting the activity is ignored, so the tap then does
                // nothing.
                if (Utils.isStringsEquals(mSocialsModel.getType(), "mm")) {
                    mDelegate.onInstagramClick(mSocialsModel.getUrl());
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(mSocialsModel.getUrl()));
                        v.getContext().startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Stores the model and delegate for the click listener, then sets the title and loads the icon
     * through AppUtils.
     */
    public void bind(SocialsModel socialsModel, SocialsAdapter.SocialsAdapterDelegate delegate) {
        mSocialsModel = socialsModel;
        mDelegate = delegate;
        mTextView.setText(mSocialsModel.getTitle());
        AppUtils.loadImage(mImageView, mSocialsModel.getImageUrl());
    }
}
