/*
 * Shows one comment as a recycled list row and turns touches on it into either a tap popup or a
 * horizontal swipe that uncovers a delete button. The row's touch listener records the down
 * position, snaps the swipe layout open or closed on release, and then passes every event to a
 * GestureDetector whose callbacks in this class drag, open or close the layout. Swipe state lives
 * in mTranslationX, which runs from mDeleteWidth (fully open, negative) to 0 (closed), and
 * setTranslationX keeps the delete button's clickability in step with it. bind must run before any
 * click, since every listener reads the models it stores.
 */
package com.media.abrikos.comment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.media.abrikos.R;
import com.media.abrikos.post.PostModel;
import com.media.abrikos.utils.AppUtils;
import com.media.abrikos.utils.AuthHelper;
import com.media.abrikos.utils.LikeUtils;
import com.media.abrikos.utils.PopupMenu;
import com.media.abrikos.utils.ShareUtils;
import com.media.abrikos.youtube.YoutubeActivity;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;
import com.squareup.picasso.Picasso;

public class CommentViewHolder extends RecyclerView.ViewHolder implements
        GestureDetector.OnGestureListener {

    /**
     * Carries one row's inputs for bind(DataHolder), which reads these package-private fields
     * directly.
     */
    public static class DataHolder {

        PostModel mPostModel;
        CommentModel mCommentModel;
        boolean mIsLast;
        boolean mIsShowFrame;

        public DataHolder(PostModel postModel, CommentModel commentModel, boolean isLast, boolean isShowFrame) {
            mPostModel = postModel;
            mCommentModel = commentModel;
            mIsLast = isLast;
            mIsShowFrame = isShowFrame;
        }
    }

    private View mRoot;
    private View mBorderBlock;

    private ImageView mAvatarImageView;
    private TextView mUserTextView;
    private TextView mTextView;
    private TextView mTimeTextView;
    private TextView mLikeTextView;

    private View mBottomBorder;
    private View mSeparator;
    private View mReplyButton;

    private View mSwypeLayout;
    private View mDeleteButton;
    /**
     * True when the comment's avatar file name matches the user's own avatar from AuthHelper; set
     * by checkIsSelf.
     */
    private boolean mIsSelf;

    private int mTouchSlop;
    /**
     * Stored negative, as minus the delete button width in pixels, so it is the offset at which
     * the row is fully open.
     */
    private int mDeleteWidth;
    /**
     * Current horizontal offset of the swipe layout, kept between mDeleteWidth and 0 by onScroll
     * and the snap logic.
     */
    private double mTranslationX = 0;
    /**
     * Whether swiping is allowed at all; each bind replaces it with mIsSelf, so only own comments
     * swipe.
     */
    private boolean mIsSwype = true;
    /**
     * Reported by canScrollVertically; it turns false while the row is dragged more than the touch
     * slop open, so a caller can hold back vertical list scrolling during a horizontal swipe.
     */
    private boolean mIsCanScroll = true;

    private PostModel mPostModel;
    private CommentModel mCommentModel;


    //constructor
    private CommentViewHolder(View itemView) {
        super(itemView);

        // Movement below this many pixels counts as a tap, both for the popup and for
        // mIsCanScroll.
        mTouchSlop = ViewConfiguration.get(itemView.getContext()).getScaledTouchSlop();
        mDeleteWidth = -itemView.getResources().getDimensionPixelOffset(R.dimen.delete_button_width);

        mRoot = itemView.findViewById(R.id.root_layout);
        mSwypeLayout = itemView.findViewById(R.id.swype_layout);
        mDeleteButton = itemView.findViewById(R.id.delete_button);
        mAvatarImageView = (ImageView) itemView.findViewById(R.id.avatar_image_view);
        mUserTextView = (TextView) itemView.findViewById(R.id.user_name_text);
        mTextView = (TextView) itemView.findViewById(R.id.text_view);
        mTimeTextView = (TextView) itemView.findViewById(R.id.time_text_view);
        mBottomBorder = itemView.findViewById(R.id.bottom_border);
        mSeparator = itemView.findViewById(R.id.separator);
        mReplyButton = itemView.findViewById(R.id.reply_text_view);
        mLikeTextView = (TextView) itemView.findViewById(R.id.like_text_view);
        mBorderBlock = itemView.findViewById(R.id.border_block);

        // The touch listener below hands every event to this detector after its own handling, so
        // onScroll, onFling and onLongPress here drive the dragging.
        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(itemView.getContext(), this);

        itemView.setOnTouchListener(new View.OnTouchListener() {

            private float mInitX;
            private float mInitY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // Start point kept so the release can measure whether the finger moved
                        // past the touch slop.
                        mInitX = event.getX();
                        mInitY = event.getY();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:

                        // A tap is an UP with the row closed and under touch-slop movement on both
                        // axes; a CANCEL never opens the popup.
                        if (event.getAction() == MotionEvent.ACTION_UP
                                && mTranslationX == 0
                                && Math.abs(event.getX() - mInitX) < mTouchSlop
                                && Math.abs(event.getY() - mInitY) < mTouchSlop) {

                            //do popup
                            showPopup(v.getContext());

                            break;

                        } else if (mIsSwype) {

                            mIsCanScroll = true;

                            // Snaps to the nearer end: with an 80px button mDeleteWidth is -80 and
                            // the midpoint -40, so -30 closes to 0 and -50 opens to -80.
                            setTranslationX(mTranslationX > mDeleteWidth / 2 ? 0 : mDeleteWidth);

                            mSwypeLayout.animate()
                                    .translationX((int) mTranslationX)
                                    .setDuration(100)
                                    .start();

                        }
                        break;

                }

                // Runs after the snap, so when the detector reports this UP as a fling, onFling
                // sets the final position and starts the later animation. Returning the detector's
                // result, true for DOWN through onDown, keeps this row receiving the rest of the
                // gesture.
                return gestureDetector.onTouchEvent(event);
            }
        });

        mReplyButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Context context = Utils.getContext(v);
                // The two activity checks are independent; any other host ignores the tap.
                if (context instanceof CommentActivity) {
                    ((CommentActivity) context).onReplyClick(mCommentModel.getUserName());
                }
                if (context instanceof YoutubeActivity) {
                    ((YoutubeActivity) context).onReplyClick(mCommentModel.getUserName());
                }

            }
        });

        mLikeTextView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Context context = Utils.getContext(v);
                // Liking works in any Activity host, unlike reply and delete, which need one of
                // the two comment screens.
                if (context instanceof Activity) {
                    LikeUtils.likeComment((Activity) context, mCommentModel);
                }
            }
        });

    }

    public static CommentViewHolder create(ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Inflated against the parent for layout params but not attached, as RecyclerView adds the
        // row itself.
        View view = inflater.inflate(R.layout.item_comment, viewGroup, false);
        return new CommentViewHolder(view);
    }

    public void bind(DataHolder dataHolder) {
        // Content is bound first, then framing; the null checks let layouts without a root or
        // border block skip these steps.
        bind(dataHolder.mPostModel, dataHolder.mCommentModel, dataHolder.mIsLast);

        if(mBorderBlock != null)
            mBorderBlock.setVisibility(dataHolder.mIsShowFrame ? View.VISIBLE : View.GONE);

        if(mRoot != null){
            Context context = itemView.getContext();

            // Framed rows get post_side_padding on both sides; unframed rows get 0 on the left and
            // 8dp on the right.
            int padLeft = dataHolder.mIsShowFrame ? (int) context.getResources().getDimension(R.dimen.post_side_padding) : 0;
            int padRight = dataHolder.mIsShowFrame ? (int) context.getResources().getDimension(R.dimen.post_side_padding) : Utils.DPtoPixels(context, 8);

            mRoot.setPadding(padLeft, mRoot.getPaddingTop(), padRight, mRoot.getPaddingBottom());
        }
    }


    public void bind(PostModel postModel, CommentModel commentModel, boolean isLast) {

        Context context = itemView.getContext();
        // Resets per-row state, because a recycled holder may still carry the previous comment's
        // swipe state; the stored models are what the reply, like, delete and popup listeners
        // read.
        mIsCanScroll = true;
        mPostModel = postModel;
        mCommentModel = commentModel;

        mUserTextView.setText(commentModel.getUserName());
        mTextView.setText(commentModel.getText());

        String time = AppUtils.formatTime(context, commentModel.getDate());
        mTimeTextView.setText(time);

        String avatarUrl = commentModel.getUserPhoto();
        // An empty avatar URL shows the dummy picture directly; otherwise Picasso loads it with
        // the same dummy as placeholder, and any exception while setting up the load is only
        // logged.
        if (Utils.isStringEmpty(avatarUrl)) {
            mAvatarImageView.setImageResource(R.drawable.user_dummy);
        } else {
            try {
                Picasso.with(context)
                        .load(avatarUrl)
                        .placeholder(R.drawable.user_dummy)
                        .into(mAvatarImageView);
            } catch (Exception e) {
                Utils.log("IMAGE EXCEPTION", avatarUrl);
                Utils.printStackTrace(e);
            }

        }

        // The last row swaps the separator for a bottom border and gets 12dp of bottom padding.
        mBottomBorder.setVisibility(isLast ? View.VISIBLE : View.GONE);
        mSeparator.setVisibility(isLast ? View.GONE : View.VISIBLE);
        mSwypeLayout.setPadding(mSwypeLayout.getPaddingLeft(), mSwypeLayout.getPaddingTop(), mSwypeLayout.getPaddingRight(), isLast ? Utils.DPtoPixels(context, 12) : 0);

        // Closes the row without animation, updating both the stored offset and the view so a
        // reused row never shows up open.
        setTranslationX(0);
        mSwypeLayout.setTranslationX(0);

        // Comes after the reset above and decides whether this row may swipe at all.
        checkIsSelf(context, avatarUrl);

        mLikeTextView.setText(Integer.toString(commentModel.getLikes()));
        mLikeTextView.setCompoundDrawablesWithIntrinsicBounds(commentModel.isLiked() ? R.drawable.comment_like_liked : R.drawable.comment_like, 0, 0, 0);
        // Liked comments use a fixed color instead of text_secondary.
        mLikeTextView.setTextColor(commentModel.isLiked() ? 0xFF5687BB : ContextCompat.getColor(context, R.color.text_secondary));
    }

    /**
     * Own comments are detected by comparing only the file names of the two avatar URLs.
     * Swipe-to-delete is enabled only on a match, and two missing avatars are no match.
     */
    private void checkIsSelf(Context context, String avatarUrl) {
        String fileName1 = Utils.getFileNameFromUrl(avatarUrl, "");
        String fileName2 = Utils.getFileNameFromUrl(AuthHelper.getSelfAvatar(context), "");
        mIsSelf = !Utils.isStringEmpty(fileName1) && Utils.isStringsEquals(fileName1, fileName2);
        mIsSwype = mIsSelf;
    }

    private void setTranslationX(double translationX) {
        mTranslationX = translationX;

        // The button accepts clicks only once the row is over 95% open: with mDeleteWidth at -80
        // the limit is -76, so offsets from -77 to -80 enable it.
        boolean isClicable = translationX < mDeleteWidth * .95;
        mDeleteButton.setOnClickListener(isClicable ? mOnDeleteClick : null);
        mDeleteButton.setClickable(isClicable);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        if (mIsSwype) {

            // distanceX is the previous x minus the current x, so dragging left makes it positive
            // and moves the offset toward mDeleteWidth.
            setTranslationX(mTranslationX - distanceX);
            // Clamps to the range from mDeleteWidth to 0, so the row neither slides right of its
            // rest position nor further left than the button width.
            if (mTranslationX > 0) {
                mTranslationX = 0;
            }
            if (mTranslationX < mDeleteWidth) {
                mTranslationX = mDeleteWidth;
            }

            mSwypeLayout.setTranslationX((int) mTranslationX);
            // Vertical scrolling is reported as allowed only while the row stays within touch slop
            // of closed.
            mIsCanScroll = mTranslationX > -mTouchSlop;
        }

        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (mIsSwype) {
            // A long press opens the row fully, the same as a completed swipe.
            setTranslationX(mDeleteWidth);

            mSwypeLayout.animate()
                    .translationX(mDeleteWidth)
                    .setDuration(100)
                    .start();
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (mIsSwype) {
            mIsCanScroll = true;
            // Only a mainly horizontal fling decides: rightward closes, leftward opens; a mainly
            // vertical fling leaves the touch listener's snap in place.
            if (Math.abs(velocityX) > Math.abs(velocityY)) {

                setTranslationX(velocityX > 0 ? 0 : mDeleteWidth);

                mSwypeLayout.animate()
                        .translationX((int) mTranslationX)
                        .setDuration(100)
                        .start();
            }

        }

        return true;
    }

    public boolean canScrollVertically(boolean defValue) {
        return mIsCanScroll;
    }

    /**
     * Attached to the delete button only while setTranslationX sees the row nearly fully open; it
     * hands the bound comment to the hosting activity.
     */
    private OnSingleClickListener mOnDeleteClick = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            Context context = Utils.getContext(v);
            if (context instanceof CommentActivity) {
                ((CommentActivity) context).deleteComment(mCommentModel);
            } else if (context instanceof YoutubeActivity) {
                ((YoutubeActivity) context).deleteComment(mCommentModel);
            }
        }
    };

    private void showPopup(Context context) {

        Resources res = context.getResources();

        // Item order must match the indexes in onClick below: 0 copies the text, 1 shares the
        // comment.
        String[] items = new String[]{
                res.getString(R.string.comment_popup_copy),
                res.getString(R.string.comment_popup_share),
        };

        // The popup is anchored on the user name view.
        PopupMenu.show(mUserTextView, items, new PopupMenu.OnMenuClickListener() {
            @Override
            public void onClick(int index) {
                switch (index) {
                    case 0:
                        Utils.copyTextToClipboard(context, "", mCommentModel.getText());
                        Toast.makeText(context, R.string.comment_text_copied, Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        ShareUtils.shareComment(context, mPostModel, mCommentModel);
                        break;
                }
            }
        });

    }
}
