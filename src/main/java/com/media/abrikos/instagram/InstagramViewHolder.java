/*
 * Shows one Instagram item in a RecyclerView row: bind stores the model, sets the caption and the
 * low-resolution image, and shows the play button only when the item has a media URL. A tap opens
 * the standard-resolution photo in AttachActivity or, when a media URL exists, plays it in
 * VideoActivity.
 */
package com.media.abrikos.instagram;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.media.abrikos.R;
import com.media.abrikos.attach.AttachActivity;
import com.media.abrikos.attach.AttachModel;
import com.media.abrikos.utils.AppUtils;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;

public class InstagramViewHolder extends RecyclerView.ViewHolder {
    private ImageView mImageView;
    private TextView mTextView;
    private View mVideoButton;
    private InstagramModel mModel;
    public static InstagramViewHolder create(ViewGroup viewGroup) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_instagram, viewGroup, false);
        return new InstagramViewHolder(itemView);
    }

    private InstagramViewHolder(final View itemView) {
        super(itemView);

        mImageView = (ImageView) itemView.findViewById(R.id.image_view);
        mTextView = (TextView) itemView.findViewById(R.id.text_view);
        mVideoButton = itemView.findViewById(R.id.video_play_button);

        // The listener reads mModel at tap time, so after the holder is rebound it acts on the
        // newest item rather than the one present when the listener was set.
        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utils.log("INSTAGRAM CLICK: " + mModel.getImage());

                if(Utils.isStringEmpty(mModel.getMediaUrl())) {
                    AttachModel attachModel = new AttachModel();
                    attachModel.setPhoto(mModel.getImage());

                    AttachActivity.show(itemView.getContext(), attachModel, null);
                } else {
                    VideoActivity.show(itemView.getContext(), mModel.getMediaUrl());
                }
            }
        });
    }

    public void bind(InstagramModel model) {
        mModel = model;
        mTextView.setText(model.getTitle());

        // Uses the same empty-URL test as the tap handler, so the button shows exactly when a tap
        // will open the video player.
        mVideoButton.setVisibility(Utils.isStringEmpty(model.getMediaUrl())?View.GONE:View.VISIBLE);

        AppUtils.loadImage(mImageView, model.getLowImage());
    }
}
