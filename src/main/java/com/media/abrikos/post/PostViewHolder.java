/*
 * Binds a post model to a RecyclerView row and wires the row's clicks to the comments screen,
 * video player, attachment viewer, blogger page, like and share actions. create picks a layout and
 * passes the mode flags to the constructor. The constructor looks up views, null-checking most
 * because not every layout contains every view, and attaches listeners once. Each bind call stores
 * the model in mModel, which every listener reads at click time, so rebinding a recycled holder
 * changes what a click does without reattaching listeners. DataHolder bundles a model with frame,
 * preview and bottom flags for the bind overload that takes it.
 */
package com.media.abrikos.post;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.media.abrikos.AppActivity;
import com.media.abrikos.MainActivity;
import com.media.abrikos.MainApplication;
import com.media.abrikos.R;
import com.media.abrikos.attach.AttachActivity;
import com.media.abrikos.attach.AttachModel;
import com.media.abrikos.bloggers.BloggerMenu;
import com.media.abrikos.bloggers.blogger_activity.BloggerActivity;
import com.media.abrikos.comment.CommentActivity;
import com.media.abrikos.exclusive.ExclusiveFragment;
import com.media.abrikos.favorite_content.FavoriteContentFragment;
import com.media.abrikos.feed.FeedFragment;
import com.media.abrikos.news.NewsFragment;
import com.media.abrikos.utils.AppUtils;
import com.media.abrikos.utils.LikeUtils;
import com.media.abrikos.video.VideoFragment;
import com.media.abrikos.view.LinkedTextView;
import com.media.abrikos.youtube.YoutubeActivity;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.listener.SimpleAnimatorListener;
import com.calvotor.common_lib.utils.Utils;
import com.calvotor.common_lib.view.WebTextView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PostViewHolder extends RecyclerView.ViewHolder {

    protected WebTextView mTextView;
    protected View mImageBlock;
    protected TextView mCommentsText;
    protected TextView mShareText;
    protected TextView mLikeText;
    protected ImageView mMoreButton;

    private View mRoot;
    private ImageView mImageView;
    private View mBottomBorder;
    private View mSeparator;
    private View mViewPlayButton;
    private TextView mTitleTextView;
    private LinkedTextView mBloggerTextView;
    private TextView mViewCountTextView;
    private TextView mShowHideTextView;
    private PostModel mModel;
    private boolean mIsShowVideoText = false;
    private View mContentBlockLand;
    private View mEmptySpaceView;
    private TextView mDateTextView;
    private View mBorderBlock;
    private boolean mIsOpenComments;
    private boolean mIsDetailed;
    private boolean mIsLandscape;

    /**
     * Delegates with isDetailed and isYoutube both false.
     */
    public static PostViewHolder create(ViewGroup viewGroup, boolean isOpenComments) {
        return create(viewGroup, isOpenComments, false);
    }

    public static PostViewHolder create(ViewGroup viewGroup, boolean isOpenComments, boolean isDetailed) {
        return create(viewGroup, isOpenComments, isDetailed, false);
    }

    /**
     * Layout precedence is detailed, then landscape, then YouTube, then the plain post layout. For
     * example, isDetailed=false on a landscape screen with isYoutube=true gives item_post_land, so
     * isYoutube only matters in portrait. The landscape flag is passed on even when the detailed
     * layout wins, so bind's landscape rules still apply to item_post_portrait.
     */
    public static PostViewHolder create(ViewGroup viewGroup, boolean isOpenComments, boolean isDetailed, boolean isYoutube) {
        final Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        boolean isLandscape = Utils.isLandscape(context);
        int layoutId = R.layout.item_post;
        if (isDetailed) {
            layoutId = R.layout.item_post_portrait;
        } else if (isLandscape) {
            layoutId = R.layout.item_post_land;
        } else if (isYoutube) {
            layoutId = R.layout.item_youtube_post;
        }
        // attachToRoot is false because the RecyclerView adds the item view itself; the parent
        // only supplies layout params.
        View itemView = inflater.inflate(layoutId, viewGroup, false);
        return new PostViewHolder(itemView, isOpenComments, isDetailed, isLandscape);
    }

    /**
     * Protected so subclasses can supply their own inflated layout, as VideoOfDayPostViewHolder
     * does.
     */
    protected PostViewHolder(View itemView, boolean isOpenComments, boolean isDetailed, boolean isLandscape) {
        super(itemView);

        Context context = itemView.getContext();

        mIsOpenComments = isOpenComments;
        mIsDetailed = isDetailed;
        mIsLandscape = isLandscape;
        mRoot = itemView.findViewById(R.id.root_layout);
        mTextView = (WebTextView) itemView.findViewById(R.id.text_view);
        mImageView = (ImageView) itemView.findViewById(R.id.image_view);
        mImageBlock = itemView.findViewById(R.id.image_block);
        mCommentsText = (TextView) itemView.findViewById(R.id.comments_text);
        mShareText = (TextView) itemView.findViewById(R.id.share_text);
        mLikeText = (TextView) itemView.findViewById(R.id.like_text);
        mBottomBorder = itemView.findViewById(R.id.bottom_border);
        mSeparator = itemView.findViewById(R.id.separator);
        mViewPlayButton = itemView.findViewById(R.id.video_play_button);
        mTitleTextView = (TextView) itemView.findViewById(R.id.title_text_view);
        mBloggerTextView = (LinkedTextView) itemView.findViewById(R.id.blogger_text_view);
        mViewCountTextView = (TextView) itemView.findViewById(R.id.view_count_text_view);
        mShowHideTextView = (TextView) itemView.findViewById(R.id.show_hide_text_view);
        mMoreButton = (ImageView) itemView.findViewById(R.id.more_button);
        mDateTextView = (TextView) itemView.findViewById(R.id.date_text_view);
        mContentBlockLand = itemView.findViewById(R.id.content_block_land);
        mEmptySpaceView = itemView.findViewById(R.id.empty_space_view);
        mBorderBlock = itemView.findViewById(R.id.border_block);

        if (mImageView != null) {
            mImageView.setOnClickListener(mOnImageClick);
        }
        if (mViewPlayButton != null) {
            mViewPlayButton.setOnClickListener(mOnVideoClick);
        }

        // In open-comments mode the whole row, body text, title and comment counter open the post
        // through mOnItemClick. Otherwise only the show/hide toggle gets a listener, and text and
        // title are just marked clickable. bind(DataHolder) later replaces the comment counter's
        // listener either way.
        if (isOpenComments) {
            if (mCommentsText != null) {
                mCommentsText.setClickable(true);
                mCommentsText.setBackgroundResource(R.drawable.round_button);
                mCommentsText.setOnClickListener(mOnItemClick);
            }
            if (mTextView != null) {
                mTextView.setOnClickListener(mOnItemClick);
            }
            itemView.setOnClickListener(mOnItemClick);
            if(mTitleTextView != null) {
                mTitleTextView.setOnClickListener(mOnItemClick);
            }
        } else {
            if (mCommentsText != null) {
                mCommentsText.setClickable(false);
                mCommentsText.setBackgroundColor(Color.TRANSPARENT);
            }
            if(mShowHideTextView != null) {
                mShowHideTextView.setOnClickListener(mOnShowHideTextClick);
            }
            if (mTextView != null) {
                mTextView.setClickable(true);
            }
            if(mTitleTextView != null) {
                mTitleTextView.setClickable(true);
            }
        }

        if (mTextView != null) {
            mTextView.setOnLinkClickListener(new WebTextView.OnLinkClickListener() {
                @Override
                public void onLinkClick(WebTextView textView, String url) {
                    // Runs the base listener's link handling first, then logs a video or news
                    // event tagged with the blogger name.
                    super.onLinkClick(textView, url);
                    String event = mModel.isVideo() ? "goURL_video" : "goURL_news";
                    MainApplication.analyticsUserEvent(event, mModel.getBloggerName());
                }
            });
        }

        if(mBloggerTextView != null) {
            mBloggerTextView.setTextColor(ContextCompat.getColor(context, R.color.color_accent));
            mBloggerTextView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Context context = Utils.getContext(v);
                    // Tapping the blogger name on that same blogger's page does nothing instead of
                    // opening the page again.
                    if(context instanceof BloggerActivity && ((BloggerActivity) context).isBoggerIdEquals(mModel.getBloggerId())) {
                        return;
                    }
                    BloggerActivity.show((Activity)context, mModel.getBloggerId(), mModel.isVideo());
                }
            });
        }

        if(mMoreButton != null) {
            mMoreButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    BloggerMenu.show(mModel, v);
                }
            });
        }
        // Non-detailed rows on landscape screens narrower than 400dp get a fixed 178dp image
        // block. mImageBlock is not null-checked here, so the landscape layout must contain
        // image_block.
        if(!isDetailed && mIsLandscape && Utils.getDisplayWidthInDp(context) < 400) {
            mImageBlock.getLayoutParams().width = Utils.DPtoPixels(context, 178);
            // Reassigning the mutated params is what requests a new layout; changing the width
            // field alone does not.
            mImageBlock.setLayoutParams(mImageBlock.getLayoutParams());
        }
    }


    /**
     * Passes true as isDetail, so video text is kept and max lines are lifted for every row bound
     * this way. The frame, padding and preview flags are then applied on top of the base bind.
     */
    public void bind(DataHolder dataHolder) {
        bind(dataHolder.mPostModel, true, dataHolder.mIsBottom);
        if(mBorderBlock != null) {
            mBorderBlock.setVisibility(dataHolder.mIsShowFrame ? View.VISIBLE : View.GONE);
        }
        if(mRoot != null) {
            // With the frame shown, both sides get post_side_padding; without it they get 0. Top
            // and bottom padding are kept.
            final int padding = dataHolder.mIsShowFrame ? (int)itemView.getContext().getResources().getDimension(R.dimen.post_side_padding) : 0;
            mRoot.setPadding(padding, mRoot.getPaddingTop(), padding, mRoot.getPaddingBottom());
        }
        if(mImageBlock != null) {
            // Runs after bindImage, so the preview flag overrides photo-based visibility: a post
            // with a photo URL still hides the image when mIsShowPreiview is false.
            mImageBlock.setVisibility(dataHolder.mIsShowPreiview ? View.VISIBLE : View.GONE);
        }

        if (mCommentsText != null) {
            mCommentsText.setClickable(true);
            mCommentsText.setBackgroundResource(R.drawable.round_button);
            // Replaces any constructor listener on the counter. The click only acts inside
            // YoutubeActivity and does nothing in other hosts.
            mCommentsText.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Context context = Utils.getContext(v);
                    if(context instanceof YoutubeActivity) {
                        ((YoutubeActivity) context).onCommentClick();
                    }
                }
            });
        }
    }
    public void bind(PostModel postModel, boolean isBottom) {
        bind(postModel, false, isBottom);
    }

    /**
     * isDetail here controls text handling only. Which photo URL is used depends on mIsDetailed
     * from the constructor, not on this flag.
     */
    public void bind(PostModel postModel, boolean isDetail, boolean isBottom) {
        // Must be assigned first, since bindImage, getPhotoUrl and every listener read mModel.
        mModel = postModel;

        Context context = Utils.getContext(itemView);

        String text = postModel.getText();
        // Video posts show no body text outside detail mode. Blanking the text makes the
        // visibility check below hide the view.
        if (postModel.isVideo() && !isDetail) {
            text = "";
        }

        if (isDetail && mTextView != null) {
            // Max lines are only ever raised here and not reset for non-detail binds.
            mTextView.setMaxLines(Integer.MAX_VALUE);
        }

        if (mTextView != null) {
            mTextView.setHtml(text);
            mTextView.setVisibility(Utils.isStringEmpty(text) ? View.GONE : View.VISIBLE);
        }
        if (mCommentsText != null) {
            mCommentsText.setText(Integer.toString(postModel.getComments()));
            mCommentsText.setVisibility(postModel.isCanComment() ? View.VISIBLE : View.GONE);
        }
        if (mLikeText != null) {
            mLikeText.setText(Integer.toString(postModel.getLikes()));
        }
        if (mShareText != null) {
            mShareText.setText("");
        }
        // mTitleTextView is used without a null check, so every layout this holder inflates must
        // contain title_text_view.
        mTitleTextView.setText(mModel.getTitle());
        if (mBloggerTextView != null) {
            mBloggerTextView.setText(mModel.getBloggerName());
        }
        if (mViewCountTextView != null) {
            // The view count is shown only when positive; zero or a negative count hides it.
            if (postModel.getViewCount() > 0) {
                mViewCountTextView.setVisibility(View.VISIBLE);
                mViewCountTextView.setText(postModel.getViewCountPrintable(context));
            } else {
                mViewCountTextView.setVisibility(View.GONE);
            }
        }

        // Both branches attach mOnShareClick and the round button. They differ only in icon and
        // text colour: the "hot" icon with primary colour for reposted posts, secondary colour
        // otherwise.
        if (mShareText != null) {
            if (postModel.isReposted()) {
                mShareText.setClickable(true);
                mShareText.setBackgroundResource(R.drawable.round_button);
                mShareText.setOnClickListener(mOnShareClick);
                mShareText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_hot, 0, 0, 0);
                mShareText.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
            } else {
                mShareText.setClickable(true);
                mShareText.setBackgroundResource(R.drawable.round_button);
                mShareText.setOnClickListener(mOnShareClick);
                mShareText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share, 0, 0, 0);
                mShareText.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
            }
        }

        if (mLikeText != null) {
            // Same pattern as share: liked posts get likes_hot and primary colour; both states
            // stay clickable so the like action can be repeated.
            if (postModel.isLiked()) {
                mLikeText.setClickable(true);
                mLikeText.setBackgroundResource(R.drawable.round_button);
                mLikeText.setOnClickListener(mOnLikeClick);
                mLikeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.likes_hot, 0, 0, 0);
                mLikeText.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
            } else {
                mLikeText.setClickable(true);
                mLikeText.setBackgroundResource(R.drawable.round_button);
                mLikeText.setOnClickListener(mOnLikeClick);
                mLikeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.likes, 0, 0, 0);
                mLikeText.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
            }
        }

        mTitleTextView.setVisibility(Utils.isStringEmpty(postModel.getTitle()) ? View.GONE : View.VISIBLE);

        // Runs after the title and text visibility were set so it can override them. In landscape,
        // video posts hide the body text and photo posts hide the title. mTextView is not
        // null-checked here, so landscape layouts need text_view.
        if(mIsLandscape) {
            if(postModel.isVideo()) {
                mTextView.setVisibility(View.GONE);
            } else {
                boolean hasPhoto = !Utils.isStringEmpty(getPhotoUrl());
                if(hasPhoto) {
                    mTitleTextView.setVisibility(View.GONE);
                }
            }
        }

        boolean isSameBlogger = false;
        // Disables the blogger link when the host is that blogger's own page. This matches the
        // guard in the click listener.
        if(context instanceof BloggerActivity) {
            isSameBlogger = ((BloggerActivity) context).isBoggerIdEquals(postModel.getBloggerId());
        }
        if(mBloggerTextView != null) {
            mBloggerTextView.setClickable(isSameBlogger ? false : true);
        }

        // isBottom swaps the bottom border for the separator, so exactly one of the two is visible
        // when both exist.
        if(mBottomBorder != null) {
            mBottomBorder.setVisibility(isBottom ? View.VISIBLE : View.GONE);
        }
        if(mSeparator != null) {
            mSeparator.setVisibility(isBottom ? View.GONE : View.VISIBLE);
        }

        bindImage(context);

        if (mShowHideTextView != null) {
            // The toggle appears only for detailed video posts with non-empty text.
            // mIsShowVideoText is not reset per bind, so the holder keeps the last expanded state
            // when reused.
            mShowHideTextView.setVisibility(postModel.isVideo() && isDetail && !Utils.isStringEmpty(text) ? View.VISIBLE : View.GONE);
            if (postModel.isVideo() && isDetail) {
                // Applies the current state without animation so a freshly bound row does not
                // fade.
                bindShowHideTextView(false);
            }
        }
        if(mDateTextView != null) {
            String time = AppUtils.formatTime(context, postModel.getDate());
            mDateTextView.setText(time.trim());
        }
    }

    /**
     * With no photo URL the image block is hidden, and the landscape content block shrinks to wrap
     * content with the spacer hidden. With a photo, the content block is fixed at 170dp and the
     * spacer is shown. mImageBlock and mViewPlayButton are not null-checked, so every layout must
     * contain both.
     */
    protected void bindImage(Context context) {
        String url = getPhotoUrl();

        if (Utils.isStringEmpty(url)) {
            mImageBlock.setVisibility(View.GONE);
            if(mContentBlockLand != null) {
                ViewGroup.LayoutParams lp = mContentBlockLand.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mContentBlockLand.setLayoutParams(lp);
                if(mEmptySpaceView != null) {
                    mEmptySpaceView.setVisibility(View.GONE);
                }
            }
        } else {
            mImageBlock.setVisibility(View.VISIBLE);

            if(mContentBlockLand != null) {
                ViewGroup.LayoutParams lp = mContentBlockLand.getLayoutParams();
                lp.height = Utils.DPtoPixels(context, 170);
                mContentBlockLand.setLayoutParams(lp);
                if(mEmptySpaceView != null) {
                    mEmptySpaceView.setVisibility(View.VISIBLE);
                }
            }

            try {
                // Picasso shows image_not_loaded while loading and image_error on failure; the
                // callback only logs failures.
                Picasso.with(context)
                        .load(url)
                        .placeholder(R.drawable.image_not_loaded)
                        .error(R.drawable.image_error)
                        .into(mImageView, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                Utils.log("IMAGE ERROR", url);
                            }
                        });
            } catch (Exception e) {
                Utils.log("IMAGE EXCEPTION", url);
                Utils.printStackTrace(e);
                // If the request throws synchronously, the error drawable is set directly because
                // Picasso's error handling never ran.
                mImageView.setImageResource(R.drawable.image_error);
            }
        }

        // Shows the play overlay for video posts and hides it otherwise.
        mViewPlayButton.setVisibility(mModel.isVideo() ? View.VISIBLE : View.GONE);
    }

    private String getPhotoUrl() {
        // Detailed holders load the full photo; list rows load the preview.
        return mIsDetailed ? mModel.getPhoto() : mModel.getPhotoPreview();
    }

    /**
     * Fading in clears the animator's listener first. A ViewPropertyAnimator keeps its listener
     * between animations, so a previous fade-out's end callback would otherwise hide the text
     * again once the fade-in finishes. Fading out sets GONE only at the animation's end so the
     * fade stays visible. The label always reflects the new state.
     */
    private void bindShowHideTextView(boolean isAnimate) {
        if (mShowHideTextView != null) {
            if (isAnimate) {
                if (mIsShowVideoText) {
                    mTextView.setAlpha(0f);
                    mTextView.setVisibility(View.VISIBLE);
                    mTextView.animate().setListener(null).alpha(1f).start();
                } else {
                    mTextView.setAlpha(1f);
                    mTextView.animate().setListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mTextView.setVisibility(View.GONE);
                        }
                    }).alpha(0f).start();
                }
            } else {
                mTextView.setAlpha(1f);
                mTextView.setVisibility(mIsShowVideoText ? View.VISIBLE : View.GONE);
            }

            mShowHideTextView.setText(mIsShowVideoText ? R.string.post_hide_text : R.string.post_show_text);
        }
    }

    /**
     * Maps the fragment currently shown in MainActivity to an analytics label. Exclusive and
     * favourite fragments split into video and news by post type. Any host other than MainActivity
     * gives "Bloggers", and an unrecognised fragment gives an empty string. If an exception
     * occurs, it is logged and the label set so far is returned.
     */
    private String getSourceName() {
        String source = "";
        try {
            Context context = Utils.getContext(itemView);
            if (context instanceof MainActivity) {
                Fragment fragment = ((MainActivity) context).getCurrentFragment();
                if (fragment instanceof FeedFragment) {
                    source = "feed";
                } else if (fragment instanceof ExclusiveFragment) {
                    if (mModel.isVideo()) {
                        source = "ExclusiveVideo";
                    } else {
                        source = "ExclusiveNews";
                    }
                } else if (fragment instanceof FavoriteContentFragment) {
                    if (mModel.isVideo()) {
                        source = "FavoriteVideo";
                    } else {
                        source = "FavoriteNews";
                    }
                } else if (fragment instanceof VideoFragment) {
                    source = "Videos";
                } else if (fragment instanceof NewsFragment) {
                    source = "News";
                }
            } else {
                source = "Bloggers";
            }
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
        return source;
    }

    private OnSingleClickListener mOnItemClick = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            Context context = Utils.getContext(v);
            if (context instanceof Activity) {
                if (mModel.isVideo()) {
                    // Video posts open the player, passing "SHOW_COMMENTS" only when the tap came
                    // from the comment counter. Other posts open the comments screen. Non-Activity
                    // contexts are ignored.
                    YoutubeActivity.show(context, mModel, mModel, false, v.equals(mCommentsText) ? "SHOW_COMMENTS" : "");
                } else {
                    CommentActivity.show((Activity) context, mModel);
                }
            }
        }
    };

    private OnSingleClickListener mOnShowHideTextClick = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Acts only while the toggle is visible, flipping the shared state, animating, and
            // logging spoilerOn or spoilerOff.
            if (mShowHideTextView != null && mShowHideTextView.getVisibility() == View.VISIBLE) {
                mIsShowVideoText = !mIsShowVideoText;
                bindShowHideTextView(true);
                if (mIsShowVideoText) {
                    MainApplication.analyticsUserEvent("spoilerOn", mModel.isVideo() ? "video" : "news");
                } else {
                    MainApplication.analyticsUserEvent("spoilerOff", mModel.isVideo() ? "video" : "news");
                }
            }
        }
    };

    private OnSingleClickListener mOnImageClick = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            Context context = Utils.getContext(view);
            // Video posts open the player with true. In open-comments mode, other posts open the
            // comments screen through an unchecked Activity cast; otherwise they open the
            // attachment viewer at index 0.
            if (mModel.isVideo()) {
                YoutubeActivity.show(context, mModel, mModel, true);
            } else {
                if (mIsOpenComments) {
                    CommentActivity.show((Activity) context, mModel);
                } else {
                    AttachModel attach = new AttachModel(mModel, 0);
                    AttachActivity.show(context, attach, mModel);
                }
            }
        }
    };

    private OnSingleClickListener mOnLikeClick = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            Context context = Utils.getContext(v);
            if (context instanceof Activity) {
                // Like and analytics run only when the context is an Activity.
                LikeUtils.like((Activity) context, mModel);
                MainApplication.analyticsUserEvent("actionLike", "");
            }
        }
    };

    private OnSingleClickListener mOnShareClick = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            Context context = Utils.getContext(view);
            // AppActivity is checked before YoutubeActivity. The share event is logged only when
            // one of them handled the share; other hosts do nothing.
            if (context instanceof AppActivity) {
                ((AppActivity) context).share(mModel);
                MainApplication.analyticsUserEvent("actionShare", "");
            } else if(context instanceof YoutubeActivity) {
                ((YoutubeActivity) context).share(mModel);
                MainApplication.analyticsUserEvent("actionShare", "");
            }
        }
    };

    private OnSingleClickListener mOnVideoClick = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            // The play button reacts only for video posts, so a stale overlay on a non-video post
            // does nothing.
            if (mModel.isVideo()) {
                YoutubeActivity.show(Utils.getContext(view), mModel, mModel, true);
            }
        }
    };

    /**
     * Adds no fields or behaviour over DataHolder; only its type differs.
     */
    public static class DataHolderPortrait extends DataHolder {
        public DataHolderPortrait(PostModel postModel, boolean isShowFrame, boolean isShowPreiview, boolean isBottom) {
            super(postModel, isShowFrame, isShowPreiview, isBottom);
        }
    }

    /**
     * Fields are read directly by bind(DataHolder) from the enclosing class; mPostModel is private
     * yet still accessible there because this is a nested class.
     */
    public static class DataHolder {
        private PostModel mPostModel;
        boolean mIsShowFrame;
        boolean mIsShowPreiview;
        boolean mIsBottom;

        public DataHolder(PostModel item, boolean isShowFrame, boolean isShowPreiview, boolean isBottom) {
            mPostModel = item;
            mIsShowFrame = isShowFrame;
            mIsShowPreiview = isShowPreiview;
            mIsBottom = isBottom;
        }
    }
}
