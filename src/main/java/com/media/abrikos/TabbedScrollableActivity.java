/*
 * Base activity that pages between several feeds, each a FeedView built on demand by the pager
 * adapter. A TabSwitcher is kept in step with the pager in both directions. Subclasses call
 * setRecyclerView with a caption and tab title resources, fill each page's list in
 * instantiateRecyclerView, and handle pull-to-refresh per page in onRefresh(index). mFeeds holds
 * only the pages the pager currently keeps alive, keyed by position. The adapter saves a page's
 * state into a per-position Bundle when the page is destroyed, hands it back when the page is
 * rebuilt, and packs all those Bundles into its own saved state.
 */
package com.media.abrikos;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.media.abrikos.utils.AppUtils;
import com.media.abrikos.view.FeedView;
import com.media.abrikos.view.TabSwitcher;

import java.util.ArrayList;

public abstract class TabbedScrollableActivity extends ScrollableActivity {

    protected TabSwitcher mTabSwitcher;
    private ViewPager mPager;
    /**
     * Filled in instantiateItem and emptied in destroyItem, so it never holds a page the pager has
     * dropped.
     */
    private SparseArray<FeedView> mFeeds = new SparseArray<>();

    /**
     * The number of tabs is tabsIds.length, and tab indexes equal page positions. The layout from
     * getLayoutId must contain tab_switcher and pager.
     */
    protected void setRecyclerView(int captionResId, int... tabsIds) {
        super.setRecyclerView(getLayoutId(), captionResId);

        mTabSwitcher = (TabSwitcher) findViewById(R.id.tab_switcher);
        mTabSwitcher.setTitles(tabsIds);
        mTabSwitcher.setOnChangeListener(new TabSwitcher.OnChangeListener() {
            @Override
            public void onChange(int index) {
                // A tab tap only moves the pager; the switcher is then updated from the pager's
                // scroll callbacks.
                mPager.setCurrentItem(index);
            }
        });
        mTabSwitcher.setButtonsBackgroundResource(R.drawable.clickable_background);

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new TabPagerAdapter(tabsIds.length));
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Past the halfway point the next page counts as the current one
                int tabIndex = position;
                // Example: position 1 with offset 0.7 gives tab 2.
                if (positionOffset > 0.5) {
                    tabIndex++;
                }
                mTabSwitcher.setIndex(tabIndex, true);

                // During a swipe both visible pages, position and position + 1, get onScroll,
                // whichever of them is live. An unbuilt page returns null and is skipped.
                FeedView feedView = mFeeds.get(position);
                if (feedView != null) {
                    feedView.onScroll();
                }
                feedView = mFeeds.get(position + 1);
                if (feedView != null) {
                    feedView.onScroll();
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    protected int getLayoutId() {
        return R.layout.activity_tabbed_scrollable;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    protected void stopRefreshing() {
        FeedView feed;
        for (int i = 0; i < mFeeds.size(); i++) {
            feed = mFeeds.get(mFeeds.keyAt(i));
            feed.setRefreshing(false);
        }
        mProgressBar.setVisibility(View.GONE);
    }

    public int getCurrentIndex() {
        return mPager.getCurrentItem();
    }

    @Override
    protected void onFooterAnimation(float value) {
        super.onFooterAnimation(value);
        // The range passed to AppUtils.setAnimationValue runs from minus the sum of the switcher
        // height and the action-bar height up to 0. For example, 48px and 112px give -160 to 0.
        float minValue = 0 - mTabSwitcher.getHeight() - getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
        mTabSwitcher.setTranslationY(AppUtils.setAnimationValue(value, minValue, 0));
    }

    protected abstract void instantiateRecyclerView(int index, RecyclerView recyclerView);

    public int getTabIndex() {
        return mPager.getCurrentItem();
    }

    protected abstract void onRefresh(int index);

    protected void onScrollChange(int y) {
    }

    protected RecyclerView getCurrentRecycleView() {
        // Works only while the current page is in mFeeds, that is, after the pager has built it.
        return mFeeds.get(mPager.getCurrentItem()).getRecyclerView();
    }

    protected void switchToPage(int position) {
        // Sets the switcher directly as well as the pager, so the tab is set before any scroll
        // callback arrives.
        mTabSwitcher.setIndex(position, true);
        mPager.setCurrentItem(position);
    }

    public class TabPagerAdapter extends PagerAdapter {
        /**
         * Keeps page state per position across destroyItem and instantiateItem, and is written out
         * by saveState.
         */
        private SparseArray<Bundle> mBundles = new SparseArray<>();
        private int mCount;

        public TabPagerAdapter(int count) {
            mCount = count;
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            FeedView feedView = new FeedView(TabbedScrollableActivity.this);
            feedView.setHidingOffset(getHidingOffset(TabbedScrollableActivity.this));
            container.addView(feedView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            feedView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The final position is captured, so each page refreshes its own index.
                    TabbedScrollableActivity.this.onRefresh(position);
                }
            });
            feedView.setOnActionBarShowListener(new FeedView.OnActionBarShowListener() {
                @Override
                public void onShow() {
                    showActionBar();
                }

                @Override
                public void onHide() {
                    hideActionBar();
                }
            });
            // The subclass fills the list before the saved state is applied below. For a first
            // build mBundles has no entry and null is passed.
            instantiateRecyclerView(position, feedView.getRecyclerView());
            feedView.setOnScrollChangedListener(new FeedView.OnScrollChangedListener() {
                @Override
                public void onChange(int y) {
                    TabbedScrollableActivity.this.onScrollChange(y);
                }
            });
            mFeeds.put(position, feedView);
            feedView.onViewStateRestored(mBundles.get(position));
            return feedView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            FeedView feedView = (FeedView) object;
            // A position's Bundle is reused once created, so repeated destroys overwrite the same
            // object.
            Bundle bundle = mBundles.get(position);
            if (bundle == null) {
                bundle = new Bundle();
                mBundles.put(position, bundle);
            }
            feedView.onSaveInstanceState(bundle);
            // Clearing the listeners stops a detached page from driving the action bar or
            // onScrollChange.
            feedView.setOnScrollChangedListener(null);
            feedView.setOnActionBarShowListener(null);
            container.removeView(feedView);
            mFeeds.remove(position);
        }

        @Override
        public Parcelable saveState() {
            int index, key;
            Bundle bundle = new Bundle();
            for (index = 0; index < mFeeds.size(); index++) {
                key = mFeeds.keyAt(index);
                Bundle b = new Bundle();
                mFeeds.get(key).onSaveInstanceState(b);
                mBundles.put(key, b);
            }
            index = mBundles.size();
            if (index > 0) {
                ArrayList<Integer> keys = new ArrayList<>(index);
                for (int i = 0; i < index; i++) {
                    key = mBundles.keyAt(i);
                    keys.add(key);
                    bundle.putBundle("bundle_" + key, mBundles.get(key));
                }
                bundle.putIntegerArrayList("keys", keys);
            }
            return bundle;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // Replaced wholesale, so a state that is not a Bundle, or has no "keys", leaves no
            // saved pages.
            mBundles = new SparseArray<>();
            if (state instanceof Bundle) {
                Bundle bundle = (Bundle) state;
                if (bundle.containsKey("keys")) {
                    ArrayList<Integer> keys = bundle.getIntegerArrayList("keys");
                    for (Integer key : keys) {
                        mBundles.put(key, bundle.getBundle("bundle_" + key));
                    }
                }
            }
        }
    }
}
