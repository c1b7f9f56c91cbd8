/*
 * Image view that sets its height from its width and the picture's aspect ratio while measuring,
 * and passes each resulting size to an optional listener.
 */
package com.calvotor.common_lib.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width at the aspect ratio of the picture, and which reports
 * every size change (for example when a picture arrives).
 */
public class ResizableImageView extends ImageView {
    private OnSizeChangeListener mOnSizeChangeListener;

    public interface OnSizeChangeListener {
        void onSizeChange(int width, int height);
    }

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        mOnSizeChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // Pictures with no intrinsic size, such as ones reporting -1, and an empty view fall back
        // to normal ImageView measuring.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // The width spec's size is used whatever its mode, and the height spec is ignored;
            // integer math truncates, so width 300 and a 400 by 200 picture give 300 * 200 / 400 =
            // 150.
            int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mOnSizeChangeListener != null) {
            mOnSizeChangeListener.onSizeChange(w, h);
        }
    }
}
