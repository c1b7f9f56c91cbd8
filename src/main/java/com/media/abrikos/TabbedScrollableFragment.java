/*
 * Fragment form of the tabbed feed, layered on ScrollableFragment's setup. setRecyclerView first
 * runs the base setup on fragment_tabbed_scrollable. It then binds a TabSwitcher titled from
 * getTabs() and a ViewPager with one FeedView page per title. Built pages stay in mFeeds by
 * position until destroyed. Each page's pull-to-refresh goes to onRefresh(index), and its show and
 * hide requests go to the action bar when the host is MainActivity. Unlike the activity version,
 * this adapter keeps no page state between builds.
 */
package com.media.abrikos;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.media.abrikos.utils.AppUtils;
import com.media.abrikos.view.FeedView;
import com.media.abrikos.view.TabSwitcher;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class TabbedScrollableFragment extends ScrollableFragment {
    protected ViewPager mPager;

    private TabSwitcher mTabSwitcher;
    private HashMap<Integer, FeedView> mFeeds = new HashMap<>();


    @Override
    protected View setRecyclerView(LayoutInflater inflater, ViewGroup container) {
        View view = super.setRecyclerView(inflater, container);
        // The tab count is fixed here; the adapter is built with this list's size.
        final ArrayList<String> tabs = getTabs();

        mTabSwitcher = (TabSwitcher) view.findViewById(R.id.tab_switcher);
        mTabSwitcher.setTitles(tabs);
        mTabSwitcher.setOnChangeListener(new TabSwitcher.OnChangeListener() {
            @Override
            public void onChange(int index) {
                // A tab tap moves the pager, whose scroll callbacks then bring the switcher's
                // index into line.
                mPager.setCurrentItem(index);
            }
        });
        mTabSwitcher.setButtonsBackgroundResource(R.drawable.clickable_background);

        mPager = (ViewPager) view.findViewById(R.id.pager);
        mPager.setAdapter(new TabPagerAdapter(tabs.size()));
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Past the halfway point the next page counts as the current one
                if (positionOffset > 0.5) {
                    position++;
                }
                // Acts only when the rounded page differs from the switcher's index, so most
                // scroll callbacks do nothing. The pages notified are the rounded position and the
                // one after it.
                if (mTabSwitcher.getIndex() != position) {
                    mTabSwitcher.setIndex(position, false);
                    FeedView feedView = mFeeds.get(position);
                    if (feedView != null) {
                        feedView.onScroll();
                    }
                    feedView = mFeeds.get(position + 1);
                    if (feedView != null) {
                        feedView.onScroll();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Forwarded to an overridable hook that does nothing by default.
                TabbedScrollableFragment.this.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return view;
    }

    protected void onPageSelected(int position) {
    }

    public abstract ArrayList<String> getTabs();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tabbed_scrollable;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    protected void stopRefreshing() {
        // Every live page is stopped, not just the one shown.
        for (Integer key : mFeeds.keySet()) {
            mFeeds.get(key).setRefreshing(false);
        }
        mProgressBar.setVisibility(View.GONE);
    }

    public void setAnimation(float value) {
        // The null check covers calls made before setRecyclerView. The range matches the activity
        // version: minus the switcher and action-bar heights, up to 0.
        if (mTabSwitcher != null) {
            float minValue = 0 - mTabSwitcher.getHeight() - getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
            mTabSwitcher.setTranslationY(AppUtils.setAnimationValue(value, minValue, 0));
        }
    }

    protected abstract void instantiateRecyclerView(int index, RecyclerView recyclerView);

    public int getTabIndex() {
        return mPager.getCurrentItem();
    }

    protected abstract void onRefresh(int index);

    public class TabPagerAdapter extends PagerAdapter {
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
        public Object instantiateItem(ViewGroup container, final int position) {
            // Unlike the activity version, no hiding offset or scroll-change listener is set on
            // the page.
            FeedView feedView = new FeedView(getActivity());
            container.addView(feedView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            feedView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    TabbedScrollableFragment.this.onRefresh(position);
                }
            });
            feedView.setOnActionBarShowListener(new FeedView.OnActionBarShowListener() {
                @Override
                public void onShow() {
                    // getActivity() is checked on each call, so nothing happens when the host is
                    // not MainActivity.
                    Activity activity = getActivity();
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).showActionBar();
                    }
                }

                @Override
                public void onHide() {
                    Activity activity = getActivity();
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).hideActionBar();
                    }
                }
            });
            instantiateRecyclerView(position, feedView.getRecyclerView());
            mFeeds.put(position, feedView);
            return feedView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Nothing of the page is kept; a later instantiateItem builds a new FeedView with no
            // restored state.
            container.removeView((FeedView) object);
            mFeeds.remove(position);
        }
    }
}
