/*
 * Renders one followed-blogger row in a RecyclerView and turns taps on it into favourite and
 * push-notification requests. create inflates the row, the constructor caches its views and wires
 * the listeners once, and bind fills the views from a DataHolder that pairs the blogger model with
 * whether the row is expanded. Every listener reads mDataHolder, so bind must run before any tap
 * is handled. Server callbacks write the returned flags into the model and pass it to
 * BloggersUtils.updateBloggerModel. The expand button flips the holder's flag and rebinds, fading
 * the extra block in or out.
 */
package com.media.abrikos.bloggers;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.media.abrikos.AppActivity;
import com.media.abrikos.MainApplication;
import com.media.abrikos.R;
import com.media.abrikos.bloggers.blogger_activity.BloggerActivity;
import com.media.abrikos.utils.AppUtils;
import com.media.abrikos.view.RatingView;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.listener.SimpleAnimatorListener;
import com.calvotor.common_lib.utils.Utils;

public class FavoriteBloggerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Set by bind and read by every click and switch listener, so it stays null until the first
     * bind.
     */
    private DataHolder mDataHolder;

    private View mRoot;
    private View mTopLayout;
    private View mExpandedBlock;
    private View mNewsLayout;
    private View mVideoLayout;
    private View mDeleteItemLayout;

    private ImageView mAvatarImageView;
    private TextView  mNameTextView;
    private TextView  mCategoryTextView;
    private RatingView mRatingView;
    private ImageView mFavoriteImageView;
    private SwitchCompat mSwitchCompat;
    private SwitchCompat mVideoSwitchCompat;
    private View mDeleteLayout;
    private ImageView mExpandButton;

    public static FavoriteBloggerViewHolder create(ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View itemView = inflater.inflate(R.layout.item_favorite_blogger, viewGroup, false);
        return new FavoriteBloggerViewHolder(itemView);
    }

    public FavoriteBloggerViewHolder(View itemView) {
        super(itemView);
        mRoot = itemView.findViewById(R.id.root_layout);
        mTopLayout = itemView.findViewById(R.id.top_layout);
        mExpandedBlock = itemView.findViewById(R.id.expanded_block);
        // Tapping one of these three rows acts like tapping its control: layout0 flips the news
        // switch, layout1 flips the video switch, and layout2 runs the favourite toggle.
        mNewsLayout = itemView.findViewById(R.id.layout0);
        mVideoLayout = itemView.findViewById(R.id.layout1);
        mDeleteItemLayout = itemView.findViewById(R.id.layout2);

        mAvatarImageView = (ImageView) itemView.findViewById(R.id.avatar_image_view);
        mNameTextView = (TextView) itemView.findViewById(R.id.name_text_view);
        mCategoryTextView = (TextView) itemView.findViewById(R.id.category_text_view);
        mRatingView = (RatingView) itemView.findViewById(R.id.rating_view);
        // The view's context is cast to AppActivity, so the row must be shown inside one.
        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                BloggerActivity.show((AppActivity) Utils.getContext(v), mDataHolder.mModel);
            }
        });
        mFavoriteImageView = (ImageView) itemView.findViewById(R.id.favorite_image_view);
        // mOnDeleteClick is declared below the constructor, but as a field initialiser it is
        // already assigned when this body runs, so the reference is not null here.
        mFavoriteImageView.setOnClickListener(mOnDeleteClick);
        itemView.findViewById(R.id.cancel_button).setOnClickListener(mOnDeleteClick);
        mSwitchCompat = (SwitchCompat) itemView.findViewById(R.id.switch_compat);
        mVideoSwitchCompat = (SwitchCompat) itemView.findViewById(R.id.switch_compat2);
        mDeleteLayout = itemView.findViewById(R.id.delete_layout);
        mExpandButton = (ImageView) itemView.findViewById(R.id.expand_button);
        mExpandButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The expanded flag is kept in the DataHolder rather than in the view, so it
                // travels with the data item when views are recycled.
                mDataHolder.mIsExpand = !mDataHolder.mIsExpand;
                if (mDataHolder.mIsExpand) {
                    // Expanding rebinds first, which makes the block visible, and then fades it
                    // from alpha 0 to 1 over 350 ms.
                    bind(mDataHolder);
                    mExpandedBlock.setAlpha(0.0f);
                    mExpandedBlock.animate().setDuration(350).alpha(1.0f).start();
                } else {
                    // Collapsing fades out first and rebinds only in onAnimationEnd, so the block
                    // stays visible during the fade. Alpha is then reset to 1 so that a later bind
                    // that shows the block does not leave it transparent.
                    mExpandedBlock.animate().setDuration(350).alpha(0.0f).setListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            bind(mDataHolder);
                            mExpandedBlock.setAlpha(1.0f);
                        }
                    }).start();

                }
            }
        });

        mNewsLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                mSwitchCompat.setChecked(!mSwitchCompat.isChecked());
            }
        });
        mVideoLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                mVideoSwitchCompat.setChecked(!mVideoSwitchCompat.isChecked());
            }
        });
        mDeleteItemLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                mOnDeleteClick.onSingleClick(v);
            }
        });
    }

    /**
     * Per-row state handed to bind; the expand button changes mIsExpand in place.
     */
    public static class DataHolder {
        BloggerModel mModel;
        boolean mIsExpand = false;

        public DataHolder(BloggerModel model, boolean isExpand) {
            mModel = model;
            mIsExpand = isExpand;
        }
    }

    /**
     * Runs only on user toggles, because bind detaches it while setting the state from the model.
     * It ignores isChecked and requests the opposite of the model's stored news flag with push
     * type 0; the value in the answer becomes the new flag. For example, if the model holds false,
     * true is sent, and a result of true is stored and passed on.
     */
    private CompoundButton.OnCheckedChangeListener mOnNewsCheckClick = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            final BloggerModel model = mDataHolder.mModel;
            BloggersUtils.setBloggerPush((Activity) Utils.getContext(buttonView), model.getId(), 0, !model.isPushNews(), new BloggersUtils.OnIsFavoriteListener() {
                @Override
                public void result(boolean isPushNews) {
                    model.setIsPushNews(isPushNews);
                    BloggersUtils.updateBloggerModel(buttonView.getContext(), model);
                }
            });
        }
    };

    /**
     * Same flow as the news listener, but with push type 1 and the model's video flag.
     */
    private CompoundButton.OnCheckedChangeListener mOnVideoCheckClick = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            final BloggerModel model = mDataHolder.mModel;
            BloggersUtils.setBloggerPush((Activity) Utils.getContext(buttonView), model.getId(), 1, !model.isPushVideo(), new BloggersUtils.OnIsFavoriteListener() {
                @Override
                public void result(boolean isPushVideo) {
                    model.setIsPushVideo(isPushVideo);
                    BloggersUtils.updateBloggerModel(buttonView.getContext(), model);
                }
            });
        }
    };

    /**
     * Requests the opposite of the model's favourite flag and stores the returned value. For
     * example, a favourite blogger is sent as false. The same listener serves the favourite icon,
     * the cancel button and layout2.
     */
    private OnSingleClickListener mOnDeleteClick = new OnSingleClickListener() {
        @Override
        public void onSingleClick(final View v) {
            final BloggerModel model = mDataHolder.mModel;
            BloggersUtils.setBloggerFavorite((AppActivity) Utils.getContext(v), model.getId(), !model.isFavorite(), new BloggersUtils.OnIsFavoriteListener() {
                @Override
                public void result(boolean isFavorite) {
                    model.setIsFavorite(isFavorite);
                    BloggersUtils.updateBloggerModel(v.getContext(), model);
                }
            });
            // Logged on every click, whichever way the flag goes, and without waiting for the
            // server result.
            MainApplication.analyticsUserEvent("unfollow", "Notifies");
        }
    };

    /**
     * Expand and collapse also redraw the row through bind, so every step here must give the same
     * result when repeated on the same holder.
     */
    public void bind(DataHolder dataHolder) {
        Context context = itemView.getContext();
        mDataHolder = dataHolder;
        BloggerModel model = dataHolder.mModel;

        AppUtils.loadAvatar(mAvatarImageView, model.getAvatar());
        mNameTextView.setText(model.getName());
        mCategoryTextView.setText(model.getCategory());
        // The rating view and the root layout are null-checked, so these steps apply only when the
        // inflated layout contains those views.
        if (mRatingView != null)
            mRatingView.setRating(model.getRating());

        if (mRoot != null) {
            // Top bloggers get the yellow background, a white name and dark category text; the
            // others get the default background, a black name and the accent colour for the
            // category.
            mRoot.setBackgroundResource(model.isTop() ? R.drawable.yellow_item_background : R.drawable.item_background);
            mNameTextView.setTextColor(ContextCompat.getColor(context, model.isTop() ? R.color.white : R.color.black));
            mCategoryTextView.setTextColor(model.isTop() ? 0xFF434343 : ContextCompat.getColor(context, R.color.color_accent));
        }

        // A favourite row shows the icon and hides the delete layout. Once the blogger is removed,
        // the delete layout appears and the icon becomes INVISIBLE, which keeps its space so the
        // row does not shift.
        if (model.isFavorite()) {
            mDeleteLayout.setVisibility(View.GONE);
            mFavoriteImageView.setVisibility(View.VISIBLE);
        } else {
            mDeleteLayout.setVisibility(View.VISIBLE);
            mFavoriteImageView.setVisibility(View.INVISIBLE);
        }
        // The listeners are removed before the model's values are applied. Otherwise a recycled
        // row whose switch state differs would send a push request just from being bound.
        mSwitchCompat.setOnCheckedChangeListener(null);
        mVideoSwitchCompat.setOnCheckedChangeListener(null);
        mSwitchCompat.setChecked(model.isPushNews());
        mVideoSwitchCompat.setChecked(model.isPushVideo());
        mSwitchCompat.setOnCheckedChangeListener(mOnNewsCheckClick);
        mVideoSwitchCompat.setOnCheckedChangeListener(mOnVideoCheckClick);

        // This runs after the top-blogger colouring. An expanded row sets its own name and category
        // colours; a collapsed one keeps the top-blogger colours.
        if (dataHolder.mIsExpand) {
            mTopLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_accent));
            mExpandedBlock.setVisibility(View.VISIBLE);
            mExpandButton.setImageResource(R.drawable.blogger_more_light);
            mCategoryTextView.setTextColor(0xFF46493E);
            mNameTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            mTopLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            mExpandedBlock.setVisibility(View.GONE);
            mExpandButton.setImageResource(R.drawable.blogger_more_dark);
            // These colours repeat the top-blogger colours set above, because an earlier expanded
            // bind of this recycled view may have overwritten them; they also apply when no root
            // layout was found.
            mCategoryTextView.setTextColor(model.isTop() ? 0xFF434343 : ContextCompat.getColor(context, R.color.color_accent));
            mNameTextView.setTextColor(ContextCompat.getColor(context, model.isTop() ? R.color.white : R.color.black));
        }
    }
}
