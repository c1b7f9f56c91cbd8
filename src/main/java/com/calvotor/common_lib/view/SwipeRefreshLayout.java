package com.calvotor.common_lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Свайп для табливьюшек
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {
    private float mBeginX;
    private float mBeginY;
    private float mCurrentX;
    private float mCurrentY;
    // 0 - неопределено, 1 = можно кручцить, 2 - нельзя крутить
    private int mTouchFlag;
    private CanChildScrollUpDelegate mCanChildScrollUpDelegate;


    public SwipeRefreshLayout(final Context context) {
        super(context);
    }


    public SwipeRefreshLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Определить куда будет идти скрол: Низ или Верх
     * @return true Vверх, false Низ
     */
    @Override
    public boolean canChildScrollUp() {
        // Зафиксировано горизонтальное движение, отменяем вертикальное
        if (mTouchFlag == 2) return true;

        // The direction is decided once per gesture, at the first query after it moves. A mostly
        // horizontal gesture reports that the child can scroll up, which blocks refresh until UP,
        // CANCEL or the next DOWN resets the flag.
        if (mTouchFlag == 0 && (mCurrentX != mBeginX || mCurrentY != mBeginY)) {
            // This compares the total displacement since ACTION_DOWN using the last MOVE
            // coordinates, once the gesture has moved. Equal distances count as vertical.
            if (Math.abs(mCurrentX - mBeginX) > Math.abs(mCurrentY - mBeginY)) {
                mTouchFlag = 2;
                return true;
            } else mTouchFlag = 1;
        }

        // The delegate gets the default answer and may override it. It is consulted only for
        // vertical gestures.
        return mCanChildScrollUpDelegate == null
                ? super.canChildScrollUp()
                : mCanChildScrollUpDelegate.canChildScrollUp(super.canChildScrollUp());
    }


    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Nested scroll is passed on only when refresh is allowed, so a horizontal swipe never
        // starts the pull.
        if (!canChildScrollUp()) {
            super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        }
    }


    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (!canChildScrollUp()) {
            super.onNestedPreScroll(target, dx, dy, consumed);
        }
    }


    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final boolean res = super.onTouchEvent(event);
        touchEvent(event);
        return res;
    }


    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Coordinates are recorded on both the intercept and touch paths, since either one alone
        // may miss events; here before super, which asks canChildScrollUp about this event.
        touchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }


    private void touchEvent(final MotionEvent event) {
        // getAction() is unmasked, so pointer down and up events carry index bits, match no case
        // and are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture: the last one's direction and moves no longer count (its UP may
                // not have come here once a child took the gesture).
                mBeginX   = mCurrentX = event.getX();
                mBeginY   = mCurrentY = event.getY();
                mTouchFlag = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                mCurrentX = event.getX();
                mCurrentY = event.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mTouchFlag = 0;
                break;
        }
    }


    /**
     * Задать делегат для работы скрола
     * @param h делегат
     */
    public void setCanChildScrollUpDelegate(CanChildScrollUpDelegate h) {
        mCanChildScrollUpDelegate = h;
    }


    public interface CanChildScrollUpDelegate {
        /**
         * Определить куда будет идти скрол: Низ или Верх
         * @param defaultCanScrollUp true - если стандартный обработчик скрола определил, что нужно Vверх скролить
         * @return true Vверх, false Низ
         */
        boolean canChildScrollUp(boolean defaultCanScrollUp);
    }
}
