/*
 * Shows images cut to the shape of a mask bitmap. onDraw renders the normal ImageView drawing into
 * an offscreen bitmap the size of the view and keeps only the pixels where the mask is opaque. It
 * reuses that result until the view size changes or a new image is set. createRoundedBitmap
 * applies the same mask to a centred square crop of a given bitmap. The mask is decoded on first
 * use and shared by all instances through static fields.
 */
package com.calvotor.common_lib.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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
 * Картинка с закругленными углами
 */
@SuppressWarnings({"unused"})
public class RoundedImageView extends ImageView {
    // Decoded from R.drawable.round_mask and shared across instances; it stays null after a failed
    // decode, so the next use tries again.
    private static Bitmap mMask;
    // The whole mask as a source rect, set together with mMask.
    private static Rect   mMaskRect;
    // Cached masked rendering of this view; null forces a rebuild on the next draw.
    private Bitmap mBufBitmap;


    public RoundedImageView(final Context context) {
        super(context);
        init();
    }


    public RoundedImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public RoundedImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoundedImageView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    private void init() {
        // CENTER_CROP makes the image fill the whole view, so the mask's shape covers all of it.
        setScaleType(ScaleType.CENTER_CROP);
    }


    @Override
    protected void onDraw(@NonNull final Canvas canvas) {
        try {
            // Rebuilding only when the buffer is missing or its size differs avoids redrawing and
            // masking every frame; a width of 0 makes createBitmap throw, and the outer catch then
            // skips drawing.
            if (mBufBitmap == null || mBufBitmap.getWidth() != getWidth() || mBufBitmap.getHeight() != getHeight()) {
                mBufBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                final Canvas bufCanvas = new Canvas(mBufBitmap);
                super.onDraw(bufCanvas);

                final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                maskPaint.setFilterBitmap(true);
                // DST_IN keeps the image scaled by the mask's alpha, so pixels under transparent
                // parts of the mask are erased.
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                if (mMask == null) {
                    try {
                        mMask     = BitmapFactory.decodeResource(getResources(), R.drawable.round_mask);
                        mMaskRect = new Rect(0, 0, mMask.getWidth(), mMask.getHeight());
                    } catch (Exception | OutOfMemoryError t) {
                        Utils.printStackTrace(t);
                    }
                }
                if (mMask != null) {
                    // The mask is stretched over the full view size, whatever its own dimensions.
                    bufCanvas.drawBitmap(mMask, mMaskRect, new Rect(0, 0, getWidth(), getHeight()), maskPaint);
                }
            }
            // The cached bitmap is drawn on every call, including calls that did not rebuild it.
            canvas.drawBitmap(mBufBitmap, 0, 0, null);
        } catch (Exception ignored) {}
    }


    @Override
    public void setImageBitmap(final Bitmap bm) {
        // Dropping the cache makes the next onDraw render and mask the new image.
        mBufBitmap = null;
        super.setImageBitmap(bm);
    }


    @Override
    public void setImageResource(final int resId) {
        mBufBitmap = null;
        super.setImageResource(resId);
    }


    @Override
    public void setImageDrawable(final Drawable drawable) {
        mBufBitmap = null;
        super.setImageDrawable(drawable);
    }


    /**
     * Получить закругленный Bitmap, не забывайте вызывать bitmap.recycle(), если не будет нужен
     * @param context контекст
     * @param    src  исходный Bitmap
     * @return  краглый Bmp
     */
    public static Bitmap createRoundedBitmap(final Context context, final Bitmap src) {
        // Same lazy, shared decode as in onDraw.
        if (mMask == null) {
            try {
                mMask = BitmapFactory.decodeResource(context.getResources(), R.drawable.round_mask);
                mMaskRect = new Rect(0, 0, mMask.getWidth(), mMask.getHeight());
            } catch (Exception | OutOfMemoryError t) {
                Utils.printStackTrace(t);
            }
        }
        if (mMask != null) {
            try {
                // The square side is the shorter edge. For a 300x200 source, size is 200, x =
                // (300-200)/2 = 50 and y = 0, so columns 50 to 250 are kept.
                int size = Math.min(src.getWidth(), src.getHeight());
                final Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(bmp);
                final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                // Вырезать квадрат из изображения
                final int x = (src.getWidth() - size) / 2;
                final int y = (src.getHeight() - size) / 2;
                canvas.drawBitmap(src, new Rect(x, y, x + size, y + size), new Rect(0, 0, size, size), paint);

                // Маска
                paint.setFilterBitmap(true);
                // Set after the crop is drawn, so that DST_IN only masks what is already on the
                // canvas.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawBitmap(mMask, mMaskRect, new Rect(0, 0, size, size), paint);
                return bmp;
            } catch (Exception | OutOfMemoryError t) {
                Utils.printStackTrace(t);
            }
        }
        // The source itself comes back when the mask is missing or masking failed, so the result
        // is not always a new bitmap.
        return src;
    }
}
