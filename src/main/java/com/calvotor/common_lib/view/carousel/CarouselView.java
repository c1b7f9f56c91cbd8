/*
 * Horizontal RecyclerView that scrolls a CarouselAdapter so one item sits centered, with padding
 * cells letting the first and last items reach the center. onMeasure derives the padding from the
 * spare width and hands it to the adapter. getDxToPosition turns an item index into a scroll
 * distance from that padding and the item width, and both setCurrentPosition variants scroll by
 * it. A target asked for before layout is kept in mInitialPosition and applied on the next onDraw.
 * Taps center the tapped item or report a click, drags snap back to the middle, and flings jump
 * several items.
 */
package com.calvotor.common_lib.view.carousel;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.calvotor.common_lib.utils.Utils;

public class CarouselView extends RecyclerView {
	private OnItemClickListener mOnItemClickListener;
	private OnScrollListener mOnScrollListener;
	private float mInitialX;
	private float mInitialY;
	private float mTouchSlop;
	/**
	 * Starts at 0, so the first draw centers item 0; -1 means nothing is pending.
	 */
	private int mInitialPosition = 0;
	/**
	 * Set by fling so that the ACTION_UP handled afterwards does not also snap back.
	 */
	private boolean mIsFling = false;
	/**
	 * Space before item 0 and after the last item, set in onMeasure.
	 */
	private int mPaddingWidth;

	public interface OnItemClickListener {
		void onClick(int position);
	}
	
	public interface OnScrollListener {
		void onScroll(View view, float scrollOffset);
	}
	
	public CarouselView(Context context) {
		super(context);
		init(context);
	}

	public CarouselView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CarouselView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	protected void init(Context context) {
		// Without this, getChildDrawingOrder is not consulted.
		setChildrenDrawingOrderEnabled(true);

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        
        // Set horizontal orientation by default
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);

        if (!isInEditMode()) {
	        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					int itemWidth = getItemWidth();
					if (itemWidth > 0 ) {
						for (int i = 0; i < getChildCount() ; i++ ) {
							View view = getChildAt(i);
							// With itemWidth 200 and width 1000, a view with left 400 gets offset
							// 0 and one with left 600 gets 1.0.
							float viewCenter = view.getLeft() + itemWidth / 2.f;
							float carouselCenter = getWidth() / 2;
	
							float offset = (viewCenter -carouselCenter) / itemWidth;
							onScroll(view, offset);
							
							if (mOnScrollListener != null) {
								mOnScrollListener.onScroll(view, offset);
							}
						}
					}
				}
			};
			addOnScrollListener(onScrollListener);
        }
	}
	
	/**
	 * Hook for subclasses, called for each child with the same offset before the external
	 * listener.
	 */
	protected void onScroll(View view, float scrollOffset) {
		
	}

	/**
	 * Returns a child index, not an adapter position: the first child whose bounds contain the
	 * horizontal center, or 0 if none do.
	 */
	protected int getCurrentItemIndex() {
        int center = getWidth() / 2;
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);

            if ((child.getLeft() <= center) && (child.getRight() >= center)) {
                return i;
            }		
        }
		
		return 0;
	}

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int indexPosition = getCurrentItemIndex();
        
        if (i >= indexPosition) {
	        if (i == indexPosition) {
	            i = childCount - 1;
	        } else {
	            i = i - 1;
	        }
        }
        
        return i;
    }
    
    @Override
	public boolean fling(int velocityX, int velocityY) {
    	mIsFling = true;
    	// Velocity 3000 with itemWidth 200 gives 3000/200/3 = 5 items; negative velocity jumps
    	// backwards.
    	int jumps = velocityX / getItemWidth() / 3;
    	
    	setCurrentPositionSmooth(getCurrentPosition() + jumps);
    	// Returning true without calling super skips RecyclerView's own fling; the smooth scroll
    	// above replaces it.
    	return true;
    }
    
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);

		Adapter adapter = getAdapter();
		
		if (adapter == null || (!(adapter instanceof CarouselAdapter))) {
			return;
		}
		
		CarouselAdapter carouselAdapter = (CarouselAdapter) adapter;
		int itemWidth = (int) carouselAdapter.getItemWidth(getContext());
		// Width 1000 and item width 200 give 400 on each side, so item 0 is centered when scrolled
		// to the start.
		mPaddingWidth = (MeasureSpec.getSize(widthSpec) - itemWidth) / 2;

		carouselAdapter.setPaddingWidth(mPaddingWidth);
	}
    
	@Override
	public void onDraw(Canvas c) {
		super.onDraw(c);
		
		// Applies a position that was requested before layout was ready. -1 means nothing is
		// pending. It is cleared first, so a position stored again for a later draw stays.
		if (mInitialPosition >= 0) {
			int position = mInitialPosition;
			mInitialPosition = -1;
			setCurrentPosition(position);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!isEnabled()) {
			// A disabled carousel consumes touches and does nothing with them.
			return true;
		} else {
			boolean res = super.onTouchEvent(e);
			// Runs after super so that a fling started by this ACTION_UP has already set mIsFling.
			touchEvent(e);
			
			return res;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (!isEnabled()) {
			// Intercepting while disabled keeps children from getting touches.
			return true;
		} else {
			return super.onInterceptTouchEvent(e);
		}
	}

	public void touchEvent(MotionEvent e) {
		final int action = MotionEventCompat.getActionMasked(e);
        switch (action) {
	        case MotionEvent.ACTION_DOWN: {
	            mInitialX = e.getX();
	            mInitialY = e.getY();
	            
	            break;
	        }
	        
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL: {
	            final float x = e.getX();
	            final float y = e.getY();
	            
	            int currPostion = getCurrentPosition();
	            // Movement within the touch slop on both axes counts as a tap.
	            if (Math.abs(x - mInitialX) < mTouchSlop && Math.abs(y - mInitialY) < mTouchSlop) {
	            	// Click
	            	int newPostion = getClickPosition((int) x);
		            // -1 means the tap hit a padding cell or no view.
		            if (newPostion >= 0) {
		            	if (currPostion == newPostion) {
		            		if (mOnItemClickListener != null) {
		            			mOnItemClickListener.onClick(currPostion);
		            		}
		            	} else {
		            		setCurrentPositionSmooth(newPostion);
		            	}
		            }
	            } else {
	            	if (mIsFling) {
	            		mIsFling = false;
	            	} else {
	            		// A drag without a fling snaps to center the item now under the middle.
	            		setCurrentPositionSmooth(currPostion);
	            	}
	            }

	            break;
	        }
        }
	}
	
    /**
     * Walks visible adapter positions left to right and takes the first view containing x;
     * subtracting 1 turns the adapter position into an item index, so the leading padding becomes
     * -1 and the trailing one, equal to getItemsCount, is rejected.
     */
    private int getClickPosition(int x) {
    	int result = -1;
		LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
		
		int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
		int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
		for (int i = firstVisiblePosition; i <= lastVisiblePosition; i ++) {
			View view = layoutManager.findViewByPosition(i);
			
			if (view != null) {
				int left = view.getLeft();
				int right = view.getRight();
				
				if (x >= left && x <= right) {
					i--;

					CarouselAdapter adapter = (CarouselAdapter) getAdapter();
					
					if (i < adapter.getItemsCount()) {
						result = i;
					}

					break;
				}
			} else {
				// Stops at the first visible position that has no view.
				break;
			}
		}
		
	    return result;
    }

    /**
     * Item index under the horizontal center, or -1 when a padding cell or nothing is there.
     */
    public int getCurrentPosition() {
    	return getClickPosition(getWidth() / 2);
    }

    private int getDxToPosition(int position) {
    	return getDxToPosition(getWidth(), position);
    }
    
    private int getDxToPosition(int width, int position) {
		int dx = 0;
		
    	// Before layout the target is stored for onDraw and 0 is returned, so the caller's scroll
    	// does nothing.
    	if (width == 0) {
			mInitialPosition = position;
    	} else {
			LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
			
			int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
			View firstView = layoutManager.findViewByPosition(firstVisiblePosition);
			if (firstView == null) {
				mInitialPosition = position;
			} else {
				int itemWidth = getItemWidth();
				int scrollFrom;
				
				if (firstVisiblePosition >= 1) {
					// Current scroll offset: the width of the leading padding and items before the
					// first visible view, plus how far that view has moved left.
					scrollFrom = mPaddingWidth + (firstVisiblePosition - 1) * itemWidth - firstView.getLeft();
				} else {
					scrollFrom = -firstView.getLeft();
				}
				
				// Width 1000, item 200, padding 400: item 2 gives 400 + 400 - 400 = 400, so from
				// the start dx is 400 and item 2's left moves from 800 to 400.
				int scrollTo = mPaddingWidth + position * itemWidth - (width - itemWidth) / 2;
				dx = scrollTo - scrollFrom;
			}
    	}
		
    	return dx;		
    }

    public void setCurrentPosition(int value) {
    	int dx = getDxToPosition(value);

    	try {
    		scrollBy(dx, 0);
    	} catch(Exception e) {
    		// Exceptions from scrollBy are caught and logged instead of reaching the caller.
    		Utils.printStackTrace(e);
    	}
    }
   
    public void setCurrentPositionSmooth(int value) {
    	int dx = getDxToPosition(value);
		
		smoothScrollBy(dx, 0);
    }
    
    protected int getItemWidth() {
		// Requires the adapter to be a CarouselAdapter.
		CarouselAdapter carouselAdapter = (CarouselAdapter) getAdapter();
		return (int) carouselAdapter.getItemWidth(getContext());
    }
    
    public View getCurrentView() {
    	int position = getCurrentPosition();
		LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        
    	// Adds 1 to skip the leading padding cell.
    	return layoutManager.findViewByPosition(position + 1);
    }
    
	public OnItemClickListener getOnItemClickListener() {
		return mOnItemClickListener;
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public OnScrollListener getOnScrollListener() {
		return mOnScrollListener;
	}
	
	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}
}
