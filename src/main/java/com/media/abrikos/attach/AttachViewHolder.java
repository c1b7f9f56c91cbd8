/*
 * Builds one page of an attachment pager. It inflates item_attach into the given container, loads
 * the attachment's photo into a resizable image, shows a play button only for video attachments,
 * and adds the page to the container itself. Height changes of the image are reported with the
 * page position, and taps on the image are forwarded by position. destroy detaches the three
 * listeners, and getImageHeight reports a height of at least 40 dp.
 */
package com.media.abrikos.attach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.media.abrikos.R;
import com.media.abrikos.utils.AppUtils;
import com.media.abrikos.youtube.YoutubeActivity;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;
import com.calvotor.common_lib.view.ResizableImageView;

public class AttachViewHolder {
    private ResizableImageView mImageView;
    private View mVideoPlayButton;

    private View mRootView;

    public AttachViewHolder(final ViewGroup container, final int position, final AttachModel attachModel,
                            final AttachPagerAdapter2.OnImageLoadListener imageLoadListener,
                            final AttachPagerAdapter2.OnImageClickListener imageClickListener) {
        final Context context = container.getContext();
        mRootView = LayoutInflater.from(context).inflate(R.layout.item_attach, container, false);
        mImageView = (ResizableImageView) mRootView.findViewById(R.id.image_view);
        mVideoPlayButton = mRootView.findViewById(R.id.video_play_button);

        mImageView.setOnSizeChangeListener(new ResizableImageView.OnSizeChangeListener() {
            // Starts at -1, so the first real height always differs and is reported; later calls
            // with an unchanged height are dropped, which keeps the load listener from firing on
            // every layout pass.
            private int mImageHeight = -1;

            @Override
            public void onSizeChange(int width, int height) {
                if (imageLoadListener != null && mImageHeight != height) {
                    mImageHeight = height;
                    imageLoadListener.onImageLoad(position, height);
                }
            }
        });

        mImageView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(final View v) {
                if (imageClickListener != null) {
                    imageClickListener.onImageClick(position);
                }
            }
        });

        // The photo is loaded after both listeners are set, so a size change caused by the loaded
        // image reaches the load listener.
        AppUtils.loadImage(mImageView, attachModel.getPhoto());

        // Uses GONE rather than INVISIBLE, so a photo attachment gives no space to the button.
        mVideoPlayButton.setVisibility(attachModel.isVideo() ? View.VISIBLE : View.GONE);
        mVideoPlayButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(final View v) {
                // Opens the player only for a video attachment, even though the button is already
                // hidden for other attachments.
                if (attachModel.isVideo()) {
                    YoutubeActivity.show(v.getContext(), attachModel, null, true);
                }
            }
        });

        // The view was inflated with attachToRoot false, so this call is what puts the page into
        // the container; the same root is returned by getRootView.
        container.addView(mRootView);
    }

    public void destroy() {
        mImageView.setOnSizeChangeListener(null);
        mImageView.setOnClickListener(null);
        mVideoPlayButton.setOnClickListener(null);
    }

    public View getRootView() {
        return mRootView;
    }

    public int getImageHeight() {
        // Before layout the image height is 0, so the result is 40 dp converted to pixels by
        // Utils.DPtoPixels; a laid-out image taller than that returns its own height.
        return Math.max(Utils.DPtoPixels(mImageView.getContext(), 40), mImageView.getHeight());
    }
}
