/*
 * Base fragment for screens built around a vertical RecyclerView. Subclasses call setRecyclerView
 * to inflate the layout, wire up the list, the pull-to-refresh layout and the progress bar, and
 * get back the root view. Scrolling the list shows or hides the host MainActivity's action bar.
 * When a subclass returns a non-zero image resource, the fragment also follows sign-in state and
 * lays a signed-out overlay with a login link over the root layout. That listener is registered in
 * setRecyclerView and removed in onDestroyView, so the two calls must stay paired.
 */
package com.media.abrikos;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.media.abrikos.login.LoginActivity;
import com.media.abrikos.utils.AppUtils;
import com.media.abrikos.utils.AuthHelper;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;

public abstract class ScrollableFragment extends Fragment {
    protected RecyclerView mRecyclerView;
    protected ProgressBar mProgressBar;

    private ViewGroup mRootLayout;
    private com.calvotor.common_lib.view.SwipeRefreshLayout mSwipeRefreshLayout;

    private View mNonAuthRoot;

    /**
     * Runs on every scroll and on onShow, and acts only when the host is MainActivity. Near the
     * top the bar is always shown. Further down, a step of more than 5px changes it, so jitter
     * within ±5px does nothing. Example: offset 400px with dy 8 hides the bar, dy -8 shows it, and
     * dy 3 leaves it.
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            Context context = getActivity();
            if (context instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) context;
                // -1 shows the action bar, 1 hides it, 0 leaves it as it is
                int isShow = 0;
                // The scroll offset is in pixels, so the 90dp threshold goes through
                // Utils.DPtoPixels before the comparison.
                if (recyclerView.computeVerticalScrollOffset() < Utils.DPtoPixels(context, 90)) {
                    isShow = -1;
                } else if (dy > 5) {
                    isShow =  1;
                } else if (dy < -5) {
                    isShow = -1;
                }
                if (isShow == -1) {
                    mainActivity.showActionBar();
                } else if (isShow == 1) {
                    mainActivity.hideActionBar();
                }
                // MainActivity is notified on every scroll, whether or not the bar changed.
                mainActivity.onRecyclerViewScroll();
            }
        }
    };

    /**
     * A swipe-to-refresh is forwarded to the subclass's abstract onRefresh.
     */
    protected SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            ScrollableFragment.this.onRefresh();
        }
    };

    private AuthHelper.OnAuthStatusChangeListener mOnAuthStatusChangeListener = new AuthHelper.OnAuthStatusChangeListener() {

        @Override
        public void onChange() {
            // An auth type of NONE_AUTH counts as signed out. The null check keeps the overlay from being
            // added twice, and it is only built when both the image and the text resource are
            // non-zero.
            if (AuthHelper.getAuthType(getActivity()) == AuthHelper.NONE_AUTH) {
                int imageResId = getNonAuthImage();
                int textResId = getNonAuthText();
                if (imageResId != 0 && textResId != 0 && mNonAuthRoot == null) {
                    // Inflating with attachToRoot false only borrows mRootLayout's layout params;
                    // the view is attached by addView below.
                    mNonAuthRoot = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_non_auth_dummy, mRootLayout, false);

                    ((ImageView) mNonAuthRoot.findViewById(R.id.image_view)).setImageResource(imageResId);
                    ((TextView) mNonAuthRoot.findViewById(R.id.text_view)).setText(textResId);

                    mNonAuthRoot.findViewById(R.id.login_text_view).setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            LoginActivity.show(getActivity());
                        }
                    });
                    // Added as the last child, so by default it is drawn above the children added
                    // before it.
                    mRootLayout.addView(mNonAuthRoot);
                }
            } else if (mNonAuthRoot != null) {
                // Clearing the field after removal lets a later sign-out build a fresh overlay.
                mRootLayout.removeView(mNonAuthRoot);
                mNonAuthRoot = null;
            }
        }
    };

    /**
     * Each view is looked up by id in the layout from getLayoutId(). The list and refresh layout
     * may be absent, but a subclass that enables the overlay needs root_layout in its layout. This
     * must run before onShow or stopRefreshing, which use the fields it sets.
     */
    protected View setRecyclerView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(getLayoutId(), container, false);
        mRootLayout = (ViewGroup) root.findViewById(R.id.root_layout);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        if (mRecyclerView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.addOnScrollListener(mScrollListener);
        }
        mSwipeRefreshLayout = (com.calvotor.common_lib.view.SwipeRefreshLayout) root.findViewById(R.id.swype_refresh_layout);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setColorSchemeResources(R.color.color_accent);
            // The refresh spinner travels from just below the action bar to 50dp lower. For
            // example, a 56px bar on a density-2 screen gives 56px to 156px.
            int swypeTop = (int) getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
            mSwipeRefreshLayout.setProgressViewOffset(false, swypeTop, Utils.DPtoPixels(getActivity(), 50) + swypeTop);
            mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
            // The refresh layout defers its scroll-up check to canChildScrollUp. The base version
            // returns the given default unchanged, and subclasses may override it.
            mSwipeRefreshLayout.setCanChildScrollUpDelegate(new com.calvotor.common_lib.view.SwipeRefreshLayout.CanChildScrollUpDelegate() {
                @Override
                public boolean canChildScrollUp(boolean defaultValue) {
                    return ScrollableFragment.this.canChildScrollUp(defaultValue);
                }
            });
        }
        mProgressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
        AppUtils.setProgressBarColor(mProgressBar);

        // Only the image resource is tested here, while onChange also needs the text. The listener
        // runs once right away so the overlay matches the current state, and is then registered
        // for later changes. onDestroyView repeats this test, so getNonAuthImage must give the
        // same answer both times.
        if (getNonAuthImage() != 0) {
            mOnAuthStatusChangeListener.onChange();
            AuthHelper.addOnAuthStatusChangeListener(mOnAuthStatusChangeListener);
        }
        return root;
    }

    protected boolean canChildScrollUp(boolean defaultValue) {
        return defaultValue;
    }

    protected int getLayoutId() {
        return R.layout.fragment_recycler_view;
    }

    public abstract void onRefresh();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getNonAuthImage() != 0) {
            AuthHelper.removeOnAuthStatusChangeListener(mOnAuthStatusChangeListener);
        }
        // The overlay went with the old view, so a new view gets its own
        mNonAuthRoot = null;
    }

    /**
     * With dy 0 only the near-top rule can act. The bar is shown if the list is within 90dp of the
     * top, otherwise left as it is, and MainActivity is notified either way.
     */
    public void onShow() {
        mScrollListener.onScrolled(mRecyclerView, 0, 0);
    }

    /**
     * Both fields are used without checks, so this suits only layouts that contain a refresh
     * layout and a progress bar.
     */
    protected void stopRefreshing(){
        mSwipeRefreshLayout.setRefreshing(false);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Zero turns off the signed-out overlay and the auth listener.
     */
    protected int getNonAuthImage() {
        return 0;
    }

    protected int getNonAuthText() {
        return 0;
    }
}
