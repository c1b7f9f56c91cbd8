/*
 * An ImageView that, on each measure pass, builds an image matrix showing its drawable at 1.1
 * times its intrinsic size, centred in the measured view. mDstRect holds the drawable's own bounds
 * and is the source of the mapping, and mSrcRect is the enlarged, centred target. Both rects are
 * reused between passes. The matrix is applied by the ImageView when its scale type is MATRIX.
 */
package com.media.abrikos.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SplashImageView extends ImageView {
    private RectF mDstRect;
    private RectF mSrcRect;

    public SplashImageView(Context context) {
        super(context);
    }

    public SplashImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SplashImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A drawable must already be set before measuring, since its intrinsic size is read here.
        float w = getDrawable().getIntrinsicWidth();
        float h = getDrawable().getIntrinsicHeight();
        if (mDstRect == null) {
            mDstRect = new RectF(0, 0, w, h);
        } else {
            mDstRect.set(0, 0, w, h);
        }

        // A fixed 10 percent enlargement, so the image edges can fall outside the view.
        float k = 1.1f;
        w *= k;
        h *= k;

        // Centred on the size this pass has just measured. Example: a 100x50 drawable becomes
        // 110x55, so in a 200x100 view left = 45 and top = 22.5.
        float left = (getMeasuredWidth() - w) / 2;
        float top = (getMeasuredHeight() - h) / 2;
        if (mSrcRect == null) {
            mSrcRect = new RectF(left, top, left + w, top + h);
        } else {
            mSrcRect.set(left, top, left + w, top + h);
        }

        Matrix matrix = new Matrix();
        // Both rects have the same aspect ratio, so CENTER gives a uniform 1.1 scale plus a shift
        // to left and top.
        matrix.setRectToRect(mDstRect, mSrcRect, Matrix.ScaleToFit.CENTER);

        setImageMatrix(matrix);
    }
}
