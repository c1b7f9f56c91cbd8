/*
 * Base class for list screens. A subclass calls setRecyclerView with its layout and search hint,
 * which wires the toolbar, a vertical RecyclerView, pull-to-refresh, the progress bar and the
 * footer. Scrolling hides the toolbar and footer when moving down past an offset, and shows them
 * when moving up or near the top. Subclasses must implement onRefresh and may override
 * getHidingOffset, canScrollVertically and the footer animation hooks.
 */
package com.media.abrikos;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.media.abrikos.animation.FooterAnimation;
import com.media.abrikos.footer.Footer;
import com.media.abrikos.search.SearchActivity;
import com.media.abrikos.view.SearchActionBar;
import com.calvotor.common_lib.utils.Utils;

public abstract class ScrollableActivity extends AppActivity
{

	/**
	 * Records the last requested state even when the toolbar was already in it; isActionBarVisible
	 * reports this flag.
	 */
	private boolean mIsActionBarVisible = true;
	protected ProgressBar mProgressBar;

	protected RecyclerView mRecyclerView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	protected SearchActionBar mSearchActionBar;
	private FooterAnimation mFooterAnimation;
	private Footer mFooter;

	/**
	 * Must run before stopRefreshing or any scrolling. The recycler, refresh layout and footer are
	 * each optional and skipped when the layout lacks them.
	 */
	protected void setRecyclerView(int layoutResId, int searchHintResId)
	{
		setContentView(layoutResId);

		Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setElevation(0);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);

			// Only SearchActivity gets the search field. Each finished text opens SearchActivity
			// with it, while text still being typed is ignored. A hint resource id of 0 leaves the
			// title unset.
			if (this instanceof SearchActivity) {
				mSearchActionBar = new SearchActionBar(this);
				mSearchActionBar.setOnTextChangeListener(new SearchActionBar.OnTextChangeListener() {

					@Override
					public void onChanging(String text)
					{
					}

					@Override
					public void onChange(String text)
					{
						SearchActivity.show(ScrollableActivity.this, text);
					}
				});

				actionBar.setCustomView(mSearchActionBar);

				actionBar.setDisplayShowTitleEnabled(false);
				actionBar.setDisplayShowCustomEnabled(true);

				if (searchHintResId != 0)
					mSearchActionBar.setTitle(getString(searchHintResId));
			}

		}

		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		if (mRecyclerView != null) {
			// Scroll permission goes through canScrollVertically on the activity, so a subclass
			// can lock the list without replacing the layout manager.
			LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
				@Override
				public boolean canScrollVertically()
				{
					return ScrollableActivity.this.canScrollVertically(super.canScrollVertically());
				}
			};
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			mRecyclerView.setLayoutManager(layoutManager);
			mRecyclerView.addOnScrollListener(mScrollListener);
		}

		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swype_refresh_layout);
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setColorSchemeResources(R.color.color_accent);
			// The refresh spinner starts at the action bar height and settles 50dp lower, in
			// pixels. For example, a 112px bar at density 2 gives a start of 112 and an end of
			// 212.
			int swypeTop = (int) getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
			mSwipeRefreshLayout.setProgressViewOffset(false, swypeTop, swypeTop + Utils.DPtoPixels(this, 50));
			mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh()
				{
					ScrollableActivity.this.onRefresh();
				}
			});
		}

		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

		mFooter = (Footer) findViewById(R.id.footer_layout);
	}

	@Override
	protected void onDestroy()
	{
		if (mFooter != null)
			mFooter.destroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (mSearchActionBar != null)
			mSearchActionBar.onActivityResult(requestCode, resultCode, data);
	}

	RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy)
		{
			super.onScrolled(recyclerView, dx, dy);

			Context context = ScrollableActivity.this;
			int height = getHidingOffset(context);

			// With the 90dp default at density 2, any offset under 180px shows the bars. Past
			// that, dy of 12 hides them, dy of -8 shows them, and dy between -5 and 5 leaves them
			// as they are.
			int visible = 0; // 0 - none, -1 - show, 1 - hide

			if (recyclerView.computeVerticalScrollOffset() < height)
				visible = -1;
			else if (dy > 5)
				visible = 1;
			else if (dy < -5)
				visible = -1;

			if (visible == -1)
				showActionBar();
			else if (visible == 1)
				hideActionBar();

			// Every scroll event also collapses an open search bar.
			if (mSearchActionBar != null)
				mSearchActionBar.onBackPressed();
		}
	};

	protected int getHidingOffset(Context context)
	{
		return Utils.DPtoPixels(context, 90);

	}

	/**
	 * The up button first closes an open search bar, and finishes the screen only if nothing was
	 * closed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean res = true;
		if (item.getItemId() == android.R.id.home) {
			if (mSearchActionBar == null || !mSearchActionBar.onBackPressed())
				finish();
		}
		else
			res = super.onOptionsItemSelected(item);

		return res;
	}

	/**
	 * Requires that setRecyclerView found both the refresh layout and the progress bar, since
	 * neither is null-checked here.
	 */
	protected void stopRefreshing()
	{
		mSwipeRefreshLayout.setRefreshing(false);
		mProgressBar.setVisibility(View.GONE);
	}

	public void showActionBar()
	{
		mIsActionBarVisible = true;

		if (!isToolbarVisible()) {
			showToolbar();
			setFooterVisible(true);
		}
	}

	public void hideActionBar()
	{
		mIsActionBarVisible = false;

		if (isToolbarVisible()) {
			hideToolbar();
			setFooterVisible(false);
		}
	}

	private void setFooterVisible(boolean value)
	{
		if (mFooter != null) {

			if (mFooterAnimation == null) {
				mFooterAnimation = new FooterAnimation(mFooter);

				mFooterAnimation.setOnAnimateListener(new FooterAnimation.OnAnimateListener() {
					@Override
					public void onAnimate(float value)
					{
						ScrollableActivity.this.onFooterAnimation(value);
					}
				});
			}

			// The hook runs on every footer visibility call, before the animation is told its
			// target.
			onAnimationStart();
			mFooterAnimation.setVisible(value);
		}
	}

	protected void onAnimationStart() {}
	
	protected void onFooterAnimation(float value) {}

	protected boolean isActionBarVisible()
	{
		return mIsActionBarVisible;
	}

	/**
	 * The default keeps the layout manager's own answer.
	 */
	protected boolean canScrollVertically(boolean value)
	{
		return value;
	}

	/**
	 * Called when the user pulls the list down to refresh.
	 */
	public abstract void onRefresh();
}
