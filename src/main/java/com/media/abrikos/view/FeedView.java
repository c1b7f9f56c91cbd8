/*
 * Pull-to-refresh container that owns a vertical RecyclerView and turns its scrolling into two
 * kinds of callback: the raw vertical scroll offset, and show or hide requests for an action bar.
 * Every scroll passes through scrolledHandler, which reports the offset first and then chooses:
 * near the top the bar is shown, otherwise a move of more than 5 pixels down hides it and more
 * than 5 up shows it. The hiding offset also places the refresh spinner, so setHidingOffset moves
 * both. The host saves and restores the scroll position through onSaveInstanceState and
 * onViewStateRestored.
 */
package com.media.abrikos.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.media.abrikos.R;
import com.calvotor.common_lib.utils.Utils;

public class FeedView extends SwipeRefreshLayout {

    private RecyclerView mRecyclerView;
    private OnActionBarShowListener mOnActionBarShowListener;
    private OnScrollChangedListener mOnScrollChangedListener;
    private int mHidingOffset;

    public FeedView(Context context) {
        super(context);
        init(context);
    }

    public FeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mRecyclerView = new RecyclerView(context);
        addView(mRecyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);

        mRecyclerView.addOnScrollListener(mScrollListener);

        setColorSchemeResources(R.color.color_accent);
        // The spinner travels from the action bar height to 50dp below it, so it appears beneath a
        // bar that overlays the list.
        int swypeTop = (int)getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
        setProgressViewOffset(false, swypeTop, swypeTop + Utils.DPtoPixels(context,50));
        // Default threshold: within the first 90dp of scroll the bar is always shown.
        mHidingOffset = Utils.DPtoPixels(context,90);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void onScroll() {
        // With dy 0, the handler can only request show, when near the top, or do nothing, so this
        // call never forces a hide.
        scrolledHandler(mRecyclerView, 0, 0);
    }

    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrolledHandler(recyclerView, dx, dy);
        }
    };

    private void scrolledHandler(RecyclerView recyclerView, int dx, int dy) {
        int vsOffset = recyclerView.computeVerticalScrollOffset();

        if(mOnScrollChangedListener != null)
            mOnScrollChangedListener.onChange(vsOffset);

        // -1 means show, 1 means hide and 0 means leave as is. With a threshold of 270px, an
        // offset of 200 shows whatever dy is, an offset of 500 with dy 12 hides, and dy -3 does
        // nothing, so jitter of 5px or less is ignored.
        int isShow = 0;
        if(vsOffset < mHidingOffset) {
            //show at start list
            isShow = -1;
        }else if(dy > 5) {
            // hide action bar
            isShow = 1;
        } else if(dy < -5) {
            // show action bar
            isShow = -1;
        }

        if(mOnActionBarShowListener != null) {
            if(isShow == -1)
                mOnActionBarShowListener.onShow();
            else if(isShow == 1)
                mOnActionBarShowListener.onHide();
        }
    }

    public void setHidingOffset(int value) {
        mHidingOffset = value;
        // The spinner ends at value and starts 50dp above it; with 50dp equal to 150px and a value
        // of 300, it runs from 150 to 300.
        setProgressViewOffset(false, value - Utils.DPtoPixels(getContext(),50), value);
    }

    private final static String KEY_LAYOUT_MANAGER = "KeyForLayoutManagerState";

    public void onViewStateRestored(Bundle savedInstanceState) {
        // Any exception, such as a missing layout manager or bad saved state, is printed and
        // ignored, so a failed restore only loses the scroll position.
        if(savedInstanceState != null) {
            try {
                Parcelable p = savedInstanceState.getParcelable(KEY_LAYOUT_MANAGER);
                mRecyclerView.getLayoutManager().onRestoreInstanceState(p);
            } catch (Exception e) {Utils.printStackTrace(e);}
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        try {
            // Stored under the same key that onViewStateRestored reads.
            outState.putParcelable(KEY_LAYOUT_MANAGER, mRecyclerView.getLayoutManager().onSaveInstanceState());
        } catch (Exception e) {Utils.printStackTrace(e);}
    }

    public void setOnActionBarShowListener(OnActionBarShowListener onActionBarShowListener) {
        mOnActionBarShowListener = onActionBarShowListener;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        mOnScrollChangedListener = onScrollChangedListener;
    }

    public interface OnActionBarShowListener {
        void onShow();
        void onHide();
    }

    public interface OnScrollChangedListener {
        void onChange(int offset);
    }

}
