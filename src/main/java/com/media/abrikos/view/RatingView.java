/*
 * Five-icon rating bar in which setRating fills the icons below the rating and empties the rest,
 * using small or big drawables. Once a change listener is set, both onInterceptTouchEvent and
 * onTouchEvent route through touchEvent, so the whole gesture is taken from the child images. A
 * press remembers the current rating, moves preview the rating under the finger, release commits
 * it and notifies the listener, and cancel restores the remembered value. Without a listener every
 * touch goes to LinearLayout's default handling.
 */
package com.media.abrikos.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.media.abrikos.R;

public class RatingView extends LinearLayout {

    private ImageView mImages[];
    private OnChangeListener mListener;
    private int mRating;
    private boolean mIsBig = false;

    public RatingView(Context context) {
        super(context);
        init(context);
    }

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RatingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_category, this, true);
        // Both layouts must contain image_view0 to image_view4, which fill these five slots.
        mImages = new ImageView[5];
        mImages[0] = (ImageView)findViewById(R.id.image_view0);
        mImages[1] = (ImageView)findViewById(R.id.image_view1);
        mImages[2] = (ImageView)findViewById(R.id.image_view2);
        mImages[3] = (ImageView)findViewById(R.id.image_view3);
        mImages[4] = (ImageView)findViewById(R.id.image_view4);
    }

    public void setRating(int rating) {
        mRating = rating;
        for (int i = 0; i < mImages.length; i++) {
            // For a rating of 3, icons 0 to 2 are filled and 3 to 4 empty; 0 empties all, and 5 or
            // more fills all.
            if(mIsBig)
                mImages[i].setImageResource(i >= rating ? R.drawable.rating_empty_big : R.drawable.rating_fill_big);
            else
                mImages[i].setImageResource(i >= rating ? R.drawable.rating_empty : R.drawable.rating_fill);
        }
    }

    public int getRating() {
        return mRating;
    }

    /**
     * The rating is not redrawn here; the big layout's icons show whatever it defines until
     * setRating is called again, which then picks the big drawables.
     */
    public void setBigMode() {
        mIsBig = true;
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.view_category_big, this, true);
        mImages[0] = (ImageView)findViewById(R.id.image_view0);
        mImages[1] = (ImageView)findViewById(R.id.image_view1);
        mImages[2] = (ImageView)findViewById(R.id.image_view2);
        mImages[3] = (ImageView)findViewById(R.id.image_view3);
        mImages[4] = (ImageView)findViewById(R.id.image_view4);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(touchEvent(event))
            return true;
        else
            return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(touchEvent(ev))
            return true;
        else
            return super.onInterceptTouchEvent(ev);
    }

    /**
     * rating at touch start
     */
    private int mInitialIndex = 0;

    /**
     * detect swipe event (no scroolable)
     */
    public boolean touchEvent(MotionEvent event) {
        if(mListener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Kept so that ACTION_CANCEL can put the rating back.
                    mInitialIndex = getRating();
                    return true;
                case MotionEvent.ACTION_UP:
                    //store rating
                    int i = getRatingByX(event.getX());
                    setRating(i);
                    // The listener receives a value that is already shown.
                    mListener.onChange(this, i);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    // return old rating
                    setRating(mInitialIndex);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    setRating(getRatingByX(event.getX()));
                    return true;
            }
        }
        return false;
    }

    private int getRatingByX(float x) {
        int i = 0;
        // Scans from the last icon down and returns the index plus 1 of the first icon whose left
        // edge is passed. With lefts of 0, 40, 80, 120 and 160 and an adjusted x of 95, icon 2 is
        // the match, giving a rating of 3; an x at or before the first left edge gives 0.
        float x1 = x - getPaddingLeft();
        for (int j = mImages.length-1; j >= 0; j--) {
            if(x1 > mImages[j].getLeft()) {
                //touch past left edge of ImageView this mean more rating
                i = j+1;
                break;
            }
        }
        return i;
    }

    public OnChangeListener getOnChangeListener() {
        return mListener;
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        mListener = onChangeListener;
    }

    public interface OnChangeListener {
        void onChange(RatingView ratingView, int i);
    }
}
