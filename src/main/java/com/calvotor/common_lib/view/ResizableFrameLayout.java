/*
 * Frame layout that passes each new size, with the previous one, to an optional listener once the
 * frame layout has handled the change.
 */
package com.calvotor.common_lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that reports its size changes, e.g. when the soft keyboard shrinks the window.
 */
public class ResizableFrameLayout extends FrameLayout {
    private OnSizeChangeListener mOnSizeChangeListener;

    public interface OnSizeChangeListener {
        void onChange(int w, int h, int oldw, int oldh);
    }

    public ResizableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        mOnSizeChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Called on every size change, including the first layout, when oldw and oldh are 0.
        if (mOnSizeChangeListener != null) {
            mOnSizeChangeListener.onChange(w, h, oldw, oldh);
        }
    }
}
