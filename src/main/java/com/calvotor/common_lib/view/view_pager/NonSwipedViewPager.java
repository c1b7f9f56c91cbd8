/*
 * Pages change only from code such as nextPage: touch handlers return false, so the pager never
 * drags, and key-down of left, right and tab is dropped before dispatch. Construction swaps
 * ViewPager's private mScroller for a NonSwipedSpeedScroller with an accelerate-decelerate
 * interpolator through reflection; if that fails the exception is logged and the default scroller
 * stays.
 */
package com.calvotor.common_lib.view.view_pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

import com.calvotor.common_lib.utils.Utils;

import java.lang.reflect.Field;

// A ViewPager that ignores swipe gestures and arrow/tab key paging
public class NonSwipedViewPager extends ViewPager {
	public NonSwipedViewPager(Context context) {
		super(context);
		init(context);
	}
	
	public NonSwipedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		// Replace the internal scroller through reflection
		
		try {
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			
	        Scroller scroller = new NonSwipedSpeedScroller(context, new AccelerateDecelerateInterpolator());
	        mScroller.set(this, scroller);
		} catch (Exception e) {
			Utils.printStackTrace(e);
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
		  switch (event.getKeyCode()) {
		  	case KeyEvent.KEYCODE_DPAD_LEFT: 
		  	case KeyEvent.KEYCODE_DPAD_RIGHT:
		  	case KeyEvent.KEYCODE_TAB:
		  		return false;
		  }
		}

		// Other keys go through normal dispatch first, then ViewPager's own key paging if still
		// unhandled.
		return super.dispatchKeyEvent(event) || executeKeyEvent(event);
	}	
	
	public void nextPage() {
		setCurrentItem(getCurrentItem() + 1);
	}
}
