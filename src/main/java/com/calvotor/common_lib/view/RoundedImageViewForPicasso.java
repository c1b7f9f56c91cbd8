/*
 * Draws a masked image like RoundedImageView, but it keeps the offscreen bitmap and its canvas and
 * redraws into them on every onDraw instead of caching the result. Drawable content that changes
 * without a new setImageDrawable call therefore still shows. A new drawable sets a flag that
 * clears the buffer before the next draw. The mask and its paint are static and shared by all
 * instances.
 */
package com.calvotor.common_lib.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calvotor.common_lib.R;
import com.calvotor.common_lib.utils.Utils;

/**
 * Картинка с закругленными углами для Picasso
 */
@SuppressWarnings({"unused"})
public class RoundedImageViewForPicasso extends ImageView {
    // Decoded lazily and retried on the next draw if decoding failed.
    private static Bitmap mMask;
    // Built once with DST_IN, so the image keeps only pixels where the mask is opaque.
    private static Paint  mMaskPaint;
    private        Bitmap mBufBitmap;
    private        Canvas mCanvas;

    // Reused on each draw instead of allocating new rects every frame.
    private Rect    mDstRect = new Rect();
    private Rect    mSrcRect = new Rect();
    // Set by setImageDrawable; asks the next draw to erase the previous image first.
    private boolean mIsNeedClear = false;


    public RoundedImageViewForPicasso(final Context context) {
        super(context);
        init();
    }


    public RoundedImageViewForPicasso(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public RoundedImageViewForPicasso(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoundedImageViewForPicasso(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    private void init() {
        setScaleType(ScaleType.CENTER_CROP);
    }


    @Override
    protected void onDraw(@NonNull final Canvas canvas) {
        // Any failure, including running out of memory, is swallowed, and that frame draws
        // nothing.
        try {
            if (mBufBitmap == null || mBufBitmap.getWidth() != getWidth() || mBufBitmap.getHeight() != getHeight()) {
                mBufBitmap  = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                mCanvas     = new Canvas(mBufBitmap);
                // A freshly created bitmap is already transparent, so a pending clear is not
                // needed.
                mIsNeedClear = false;
            }

            if (mCanvas != null) {
                if (mIsNeedClear) {
                    mIsNeedClear = false;
                    // CLEAR wipes the buffer, so the old image can't show through transparent
                    // parts of the new one.
                    mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                }

                // The ImageView draws into the buffer rather than onto the screen, so the mask can
                // be applied first.
                super.onDraw(mCanvas);

                if (mMaskPaint == null) {
                    mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    mMaskPaint.setFilterBitmap(true);
                    mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                }

                if (mMask == null) {
                    try {
                        mMask = BitmapFactory.decodeResource(getResources(), R.drawable.round_mask);
                    } catch (final Exception | OutOfMemoryError t) {
                        Utils.printStackTrace(t);
                    }
                }
                if (mMask != null) {
                    mSrcRect.set(0, 0, mMask.getWidth(), mMask.getHeight());
                    // The mask is stretched to the current view size.
                    mDstRect.set(0, 0, getWidth(), getHeight());
                    mCanvas.drawBitmap(mMask, mSrcRect, mDstRect, mMaskPaint);
                }
                // The masked buffer is then drawn onto the view's real canvas.
                canvas.drawBitmap(mBufBitmap, 0, 0, null);
            }
        } catch (Throwable ignored) {}
    }


    @Override
    public void setImageDrawable(final Drawable drawable) {
        // Marks the buffer for clearing before the new drawable is first drawn.
        mIsNeedClear = true;
        super.setImageDrawable(drawable);
    }
}
