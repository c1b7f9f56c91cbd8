/*
 * Draws a centred row of circles, one per page, with the dot at mItemIndex opaque white and the
 * rest half-transparent white. The count and index come from setViewPager, which registers this
 * view as the pager's page-change listener and reads the adapter count and current item, or are
 * set directly through setCount and setItemIndex. Each page selection updates the highlighted dot
 * and re-reads the adapter count if it has changed. All three pager callbacks are then forwarded
 * to the listener from setOnPageChangeListener, when one is set. The measured size fits the row
 * plus padding.
 */
package com.calvotor.common_lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.calvotor.common_lib.utils.Utils;

/**
 * Row of dots, one per page, with the current page's dot opaque. Follows a ViewPager, or is driven
 * by setCount and setItemIndex.
 */
public class ViewPagerIndicator extends View implements ViewPager.OnPageChangeListener {
    private static final int COLOR_SELECTED = 0xFFFFFFFF;
    private static final int COLOR_NORMAL = 0x80FFFFFF;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mRadius;
    private final int mSpacing;
    private int mCount;
    private int mItemIndex;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = Utils.DPtoPixels(context, 3);
        mSpacing = Utils.DPtoPixels(context, 6);
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaching from the previous pager stops it from moving the dots of this view once
        // another pager drives it.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        // A pager with no adapter yet shows no dots; onPageSelected picks up the count later, once
        // the adapter reports one.
        mCount = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        mItemIndex = viewPager.getCurrentItem();
        // Layout is requested as well as a redraw because the measured width depends on mCount.
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public void setCount(int count) {
        mCount = count;
        requestLayout();
        invalidate();
    }

    public void setItemIndex(int index) {
        mItemIndex = index;
        // Only a redraw is needed, since the index never changes the size; an index outside
        // 0..mCount-1 highlights no dot.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example with no padding: 4 dots of radius 3dp and spacing 6dp give 4*6 + 3*6 = 42dp wide
        // and 6dp high.
        int width = getPaddingLeft() + getPaddingRight() + (mCount > 0 ? mCount * 2 * mRadius + (mCount - 1) * mSpacing : 0);
        int height = getPaddingTop() + getPaddingBottom() + 2 * mRadius;
        // resolveSize lets an exact spec override the wanted size and an at-most spec cap it.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCount <= 0) {
            return;
        }
        // The row is centred in the view.
        int rowWidth = mCount * 2 * mRadius + (mCount - 1) * mSpacing;
        // x starts at the centre of the first dot, which is half the leftover width plus one
        // radius in from the left padding.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f + mRadius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mItemIndex ? COLOR_SELECTED : COLOR_NORMAL);
            canvas.drawCircle(x, y, mRadius, mPaint);
            // Each step is one diameter plus the gap, matching the row width used in onMeasure.
            x += 2 * mRadius + mSpacing;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The adapter count can change after setViewPager, so it is checked on every selection to
        // keep the dot count in step.
        if (mViewPager != null && mViewPager.getAdapter() != null && mViewPager.getAdapter().getCount() != mCount) {
            setCount(mViewPager.getAdapter().getCount());
        }
        setItemIndex(position);
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
