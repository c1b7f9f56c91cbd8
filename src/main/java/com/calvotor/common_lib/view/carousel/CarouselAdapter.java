/*
 * Wraps the subclass's items with one padding cell at each end, so adapter positions 0 and count+1
 * are padding views of the width given through setPaddingWidth. Every other position p maps to
 * item p-1 in onCreateHolder, onBind and getViewType. View type -1 marks the padding cells.
 */
package com.calvotor.common_lib.view.carousel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class CarouselAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private int mPaddingWidth;
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return viewType == -1 ? PaddingViewHolder.create(parent, mPaddingWidth) : onCreateHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (!(holder instanceof  PaddingViewHolder)) {
			onBind(holder, position - 1);
		}
	}

	@Override
	public int getItemCount() {
		int result = getItemsCount();
		// An empty list gives 0, so no padding cells appear; 3 items give 5 positions.
		return result == 0 ? 0 : result + 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// With 3 items, positions 0 and 4 get -1 and position 2 asks getViewType(1); a subclass
		// type of -1 would also be built as padding.
		return (position == 0 || position + 1 == getItemCount()) ? -1 : getViewType(position - 1);
	}
	
	public void setPaddingWidth(int paddingWidth) {
		mPaddingWidth = paddingWidth;
	}
	
	// Must override this method
	protected abstract RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType);
	
	// Must override this method
	protected abstract void onBind(RecyclerView.ViewHolder holder, int position);
	
	protected int getViewType(int position) {
		return 0;
	}
		
	protected abstract int getItemsCount();
	protected abstract float getItemWidth(Context context);
}
