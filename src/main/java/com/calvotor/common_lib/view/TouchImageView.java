/*
 * Turns touch events into zoom, pan, tap and swipe for a single image. Each event goes to a scale
 * detector and a gesture detector before onTouchEvent does its own tracking. mScale is the shared
 * state that picks the branch: panning acts only while it is above 1, and swipes are reported only
 * at 1. Zoom switches the scale type to MATRIX from a copy of the fitted matrix, and going back to
 * FIT_CENTER undoes it.
 */
package com.calvotor.common_lib.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.calvotor.common_lib.utils.Utils;

/**
 * ImageView with pinch zoom and drag while zoomed. When not zoomed, a vertical fling or a long
 * vertical drag is reported to the OnVerticalSwipeListener; a tap is a click.
 */
public class TouchImageView extends ImageView {
    /**
     * mScale is held between 1 and this value, so the picture never shrinks below its fitted size.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix mMatrix = new Matrix();
    private float mScale = 1f;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    /**
     * Minimum vertical drag, 100 dp, that counts as a swipe when released.
     */
    private final int mSwipeDistance;
    private final int mMinFlingVelocity;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    /**
     * Set once a second finger comes down and cleared at the next first touch, so a pinch never
     * ends as a swipe.
     */
    private boolean mIsMultiTouch;
    /**
     * Allows one report per gesture, since the fling and the release check can both match the same
     * drag.
     */
    private boolean mIsSwipeFired;
    private OnVerticalSwipeListener mOnVerticalSwipeListener;

    public interface OnVerticalSwipeListener {
        /**
         * @param direction 1 for a swipe down, -1 for a swipe up
         */
        void onSwipe(float direction);
    }

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        mSwipeDistance = Utils.DPtoPixels(context, 100);
        mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 4;
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Only a pinch starting from FIT_CENTER copies the matrix; later pinches keep
                // scaling the current mMatrix.
                if (getScaleType() != ScaleType.MATRIX) {
                    // Zoom starts from the fitted picture.
                    mMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float newScale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
                // The factor is recomputed after the clamp: at mScale 3.5 a factor of 1.5 would
                // give 5.25, which is held at 4, and the matrix is scaled by 4 / 3.5, about 1.14.
                factor = newScale / mScale;
                mScale = newScale;
                if (mScale <= 1f) {
                    // Reaching 1 drops the matrix and any pan, and FIT_CENTER fits the picture
                    // again.
                    resetZoom();
                } else {
                    mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    setImageMatrix(mMatrix);
                }
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                performClick();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling must be mostly vertical: velocityY 3000 with velocityX 1200 passes;
                // with 1600 it does not.
                if (mScale <= 1f && !mIsMultiTouch && Math.abs(velocityY) > mMinFlingVelocity
                        && Math.abs(velocityY) > 2 * Math.abs(velocityX)) {
                    fireSwipe(velocityY);
                }
                return true;
            }
        });
    }

    public void setOnVerticalSwipeListener(OnVerticalSwipeListener listener) {
        mOnVerticalSwipeListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new picture is shown unzoomed. Also reached from the super constructor, before the
        // detectors exist.
        if (mScaleDetector != null) {
            resetZoom();
        }
    }

    private void resetZoom() {
        mScale = 1f;
        setScaleType(ScaleType.FIT_CENTER);
    }

    private void fireSwipe(float value) {
        if (!mIsSwipeFired && mOnVerticalSwipeListener != null) {
            mIsSwipeFired = true;
            // Y grows downward in view coordinates, so a positive velocity or distance gives 1, a
            // swipe down.
            mOnVerticalSwipeListener.onSwipe(Math.signum(value));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mIsMultiTouch = false;
                mIsSwipeFired = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mIsMultiTouch = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mScale > 1f && !mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    // While zoomed, a drag pans the picture and the parent pager keeps out.
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    setImageMatrix(mMatrix);
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                // Updated on every move, panning or not, so the next pan step is measured from the
                // latest point and does not jump.
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
                float dx = x - mDownX;
                float dy = y - mDownY;
                // At density 3 the swipe distance is 300 px; dy 400 with dx 150 fires, while dx
                // 250 does not because 400 is not above 500.
                if (mScale <= 1f && !mIsMultiTouch && Math.abs(dy) > mSwipeDistance && Math.abs(dy) > 2 * Math.abs(dx)) {
                    fireSwipe(dy);
                }
                break;
        }
        // Every event is consumed, so the view keeps getting the rest of each gesture.
        return true;
    }
}
