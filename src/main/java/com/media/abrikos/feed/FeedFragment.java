/*
 * Runs the home feed screen with one FeedAdapter fed by three asynchronous sources: top bloggers
 * through BloggersUtils and two post types through PostUtils. Each callback passes only its own
 * data to setData, with null for the other sources, so the adapter keeps the sections loaded
 * earlier. RateUtils can also ask for a rebuild so the rate-app row is re-evaluated. All three
 * listeners are registered in onCreateView and removed in onDestroyView. mIsTopBloggersScrolled,
 * set from the top-bloggers row's touch callback, makes canChildScrollUp return true while it is
 * set.
 */
package com.media.abrikos.feed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.media.abrikos.AppActivity;
import com.media.abrikos.AppAdapter;
import com.media.abrikos.ScrollableFragment;
import com.media.abrikos.bloggers.BloggerModel;
import com.media.abrikos.bloggers.BloggersUtils;
import com.media.abrikos.bloggers.top.TopBloggersViewHolder;
import com.media.abrikos.post.PostModel;
import com.media.abrikos.post.PostType;
import com.media.abrikos.post.PostUtils;
import com.media.abrikos.utils.RateUtils;

import java.util.ArrayList;

public class FeedFragment extends ScrollableFragment implements PostUtils.OnPostChangeListener, RateUtils.OnShowRateListener {
    private FeedAdapter mAdapter;
    /**
     * While true, canChildScrollUp returns true whatever the default value is.
     */
    private boolean mIsTopBloggersScrolled = false;

    public static FeedFragment newInstance() {
        return new FeedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = setRecyclerView(inflater, container);
        mAdapter = new FeedAdapter();
        mAdapter.setOnProgressShowListener(new AppAdapter.OnProgressShowListener() {
            @Override
            public void onShow() {
                // Only recommended posts page. The offset is the number already held.
                PostUtils.getPosts(getActivity(), PostType.VIDEO_RECOMMENDED, mAdapter.getRecommendedCount());
            }
        });

        mAdapter.setOnTouchListner(new TopBloggersViewHolder.OnTouchListener() {
            @Override
            public void onTouch(boolean enable) {
                mIsTopBloggersScrolled = enable;
            }
        });

        // The adapter is attached before the listeners are registered, so any callback finds
        // mAdapter ready.
        mRecyclerView.setAdapter(mAdapter);
        BloggersUtils.addBloggerListener(mOnBloggerChangeListener);
        PostUtils.addPostListener(this);
        RateUtils.addOnShowRateListener(this);

        // A fresh start fetches all three sources. A restored state rebuilds from the Bundle
        // without requests.
        if(savedInstanceState == null)
            onRefresh();
        else {
            mAdapter.loadFromBundle(getContext(), savedInstanceState);
            stopRefreshing();
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The adapter's lists are written before the superclass saves its state.
        mAdapter.saveToBundle(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        BloggersUtils.removeBloggerListener(mOnBloggerChangeListener);
        PostUtils.removePostListener(this);
        RateUtils.removeOnShowRateListener(this);
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Each of the three requests finishes through its own listener, so sections can appear in
        // any order.
        BloggersUtils.getBloggers((AppActivity) getActivity(), 0, BloggersUtils.GetType.TOP);
        PostUtils.getPosts(getActivity(), PostType.VIDEO_OF_DAY, 0);
        PostUtils.getPosts(getActivity(), PostType.VIDEO_RECOMMENDED, 0);
    }

    @Override
    protected boolean canChildScrollUp(boolean defaultValue) {
        if(mIsTopBloggersScrolled) return true;
        else return defaultValue;
    }

    @Override
    public void postsChange() {
        // Both post types are read in one pass, so one postsChange refreshes the video-of-day and
        // recommended sections together.
        ArrayList<PostModel> videoOfDayPosts = PostModel.getModelsByType(getActivity(), PostType.VIDEO_OF_DAY);
        ArrayList<PostModel> recommendedPosts = PostModel.getModelsByType(getActivity(), PostType.VIDEO_RECOMMENDED);
        mAdapter.setData(getContext(), null, videoOfDayPosts, recommendedPosts);
        stopRefreshing();
    }

    @Override
    public void postChange(PostModel model) {
        mAdapter.postChange(model);
        stopRefreshing();
    }

    @Override
    public void needReload() {
        onRefresh();
    }

    @Override
    public void error() {
        stopRefreshing();
    }

    @Override
    public void show(int step) {
        // Passing nulls keeps all current data and only rebuilds the rows, which re-reads
        // RateUtils.getStep to add or drop the rate row.
        mAdapter.setData(getContext(), null, null, null);
    }

    private BloggersUtils.OnBloggerChangeListener mOnBloggerChangeListener = new BloggersUtils.OnBloggerChangeListener() {
        @Override
        public void bloggersChange(ArrayList<BloggerModel> bloggerModels, boolean isUp) {
            ArrayList<BloggerModel> topBloggerModels = new ArrayList<>();
            // Only models flagged as top are kept.
            for(BloggerModel model : bloggerModels) {
                if(model.isTop()) topBloggerModels.add(model);
            }
            // A filtered list with no top bloggers is non-null, so it replaces the old list and
            // removes the top bloggers row.
            mAdapter.setData(getContext(), topBloggerModels, null, null);
            stopRefreshing();
        }

        @Override
        public void bloggerChange(BloggerModel bloggerModel) {
            // A single blogger change does not touch the feed rows. It only ends the refresh
            // indicator.
            stopRefreshing();
        }

        @Override
        public void error() {
            stopRefreshing();
        }
    };
}
