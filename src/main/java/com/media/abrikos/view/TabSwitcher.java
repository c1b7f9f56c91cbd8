/*
 * A horizontal LinearLayout of TextView buttons, one per title and all inflated from the same
 * layout, with the selected button marked through setSelected and an accent bar drawn under it.
 * The bar's place, mIndicatorPosition, counts in button widths and either slides by ValueAnimator
 * or jumps. A tap selects with animation and then calls the OnChangeListener. Drawing assumes the
 * buttons share the width equally.
 */
package com.media.abrikos.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.media.abrikos.R;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;

/**
 * Row of equal tab buttons with a line under the selected one. Only a tap reports a change;
 * setIndex just moves the selection.
 */
public class TabSwitcher extends LinearLayout {
    private ArrayList<TextView> mButtons = new ArrayList<>();
    private int mIndex = 0;
    /**
     * Where the line is, in buttons from the left; fractional while it slides.
     */
    private float mIndicatorPosition = 0;
    /**
     * A value of 0 keeps the background from the inflated layout; the stored id lets setTitles
     * apply it to buttons created later.
     */
    private int mButtonsBackgroundResId = 0;
    private Paint mIndicatorPaint;
    private int mIndicatorHeight;
    private ValueAnimator mAnimator;
    private OnChangeListener mOnChangeListener;

    private OnSingleClickListener mOnButtonClick = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // The tapped view is found by identity among the current buttons.
            int index = mButtons.indexOf(v);
            // setIndex returns early for the same index, but the listener below is still called,
            // so tapping the selected tab reports it again.
            setIndex(index, true);
            if (mOnChangeListener != null) {
                mOnChangeListener.onChange(index);
            }
        }
    };

    public TabSwitcher(Context context) {
        super(context);
        init(context);
    }

    public TabSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        mIndicatorPaint = new Paint();
        mIndicatorPaint.setColor(ContextCompat.getColor(context, R.color.color_accent));
        // The bar is 3dp high and runs along the bottom edge.
        mIndicatorHeight = Utils.DPtoPixels(context, 3);
    }

    public void setTitles(int... resIds) {
        ArrayList<String> titles = new ArrayList<>(resIds.length);
        for (int resId : resIds) {
            titles.add(getContext().getString(resId));
        }
        setTitles(titles);
    }

    public void setTitles(ArrayList<String> titles) {
        // Old buttons are dropped, but mIndex and the bar position are kept across the rebuild.
        removeAllViews();
        mButtons.clear();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (String title : titles) {
            TextView button = (TextView) inflater.inflate(R.layout.view_tab_switcher_button, this, false);
            button.setText(title);
            if (mButtonsBackgroundResId != 0) {
                button.setBackgroundResource(mButtonsBackgroundResId);
            }
            button.setOnClickListener(mOnButtonClick);
            mButtons.add(button);
            addView(button);
        }
        // This re-applies the selected state to the new buttons.
        updateButtons();
    }

    public void setButtonsBackgroundResource(int resId) {
        mButtonsBackgroundResId = resId;
        for (TextView button : mButtons) {
            button.setBackgroundResource(resId);
        }
    }

    public void setOnChangeListener(OnChangeListener listener) {
        mOnChangeListener = listener;
    }

    /**
     * Does not call the listener. The same index again changes nothing.
     */
    public void setIndex(int index, boolean isAnimate) {
        if (index == mIndex) {
            return;
        }
        mIndex = index;
        updateButtons();
        // Cancelling stops a running slide, so the new one starts from wherever the bar is now
        // rather than fighting the old animator.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (isAnimate) {
            // Example: switching from 0 to 2 animates mIndicatorPosition from 0 to 2 over 200 ms,
            // redrawing on each frame.
            mAnimator = ValueAnimator.ofFloat(mIndicatorPosition, index);
            mAnimator.setDuration(200);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mIndicatorPosition = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mAnimator.start();
        } else {
            // Without animation the bar jumps at once.
            mIndicatorPosition = index;
            invalidate();
        }
    }

    public int getIndex() {
        return mIndex;
    }

    private void updateButtons() {
        for (int i = 0; i < mButtons.size(); i++) {
            mButtons.get(i).setSelected(i == mIndex);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The bar is drawn after the children so it lies on top of the button backgrounds.
        super.dispatchDraw(canvas);
        if (mButtons.size() > 0) {
            // Example: 300px wide with 3 buttons gives 100px each, so position 1.5 draws the bar
            // from 150 to 250 along the bottom 3dp.
            float width = (float) getWidth() / mButtons.size();
            float left = mIndicatorPosition * width;
            canvas.drawRect(left, getHeight() - mIndicatorHeight, left + width, getHeight(), mIndicatorPaint);
        }
    }

    public interface OnChangeListener {
        void onChange(int index);
    }
}
