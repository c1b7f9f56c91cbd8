/*
 * Shows favorite videos and favorite news as two tabs, each with its own FavoriteContentAdapter
 * whose index equals its tab position. Results do not come back from PostUtils.getPosts. Instead,
 * the fragment registers as a PostUtils listener, and when postsChange fires it rebuilds both
 * adapters from PostModel.getModelsByType. When an adapter reports that its progress item is
 * showing, the next page is requested. The listener is added in onCreateView and removed in
 * onDestroyView, so callbacks only reach a live view.
 */
package com.media.abrikos.favorite_content;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.media.abrikos.AppAdapter;
import com.media.abrikos.R;
import com.media.abrikos.TabbedScrollableFragment;
import com.media.abrikos.footer.Footer;
import com.media.abrikos.post.PostModel;
import com.media.abrikos.post.PostType;
import com.media.abrikos.post.PostUtils;
import com.media.abrikos.utils.ApiAsyncTask;

import java.util.ArrayList;

public class FavoriteContentFragment extends TabbedScrollableFragment implements PostUtils.OnPostChangeListener {
    /**
     * Slot 0 holds the video tab and slot 1 the news tab, matching the order in getTabs and the
     * indexes used for Bundle keys.
     */
    protected FavoriteContentAdapter[] mAdapters = new FavoriteContentAdapter[2];
    public static FavoriteContentFragment newInstance() {
        return new FavoriteContentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = setRecyclerView(inflater, container);
        // This must run before the listener loop, which iterates mAdapters and would hit null
        // slots otherwise.
        createAdapters();
        for (final FavoriteContentAdapter adapter : mAdapters) {
            adapter.setOnProgressShowListener(new AppAdapter.OnProgressShowListener() {
                @Override
                public void onShow() {
                    // The request passes the number of posts the adapter already holds, while a
                    // refresh passes 0.
                    PostUtils.getPosts(getActivity(), adapter.getPostType(), adapter.getPostCount());
                }
            });
        }

        PostUtils.addPostListener(this);
        // A fresh start fetches from the server. A restored state rebuilds both tabs from the
        // Bundle without a request and just stops the refresh indicator.
        if(savedInstanceState == null)
            onRefresh();
        else {
            for (FavoriteContentAdapter adapter : mAdapters) adapter.loadFromBundle(getContext(), savedInstanceState);
            stopRefreshing();
        }

        Footer.resetFavoritesCount();
        return root;
    }

    protected void createAdapters() {
        mAdapters[0] = new FavoriteContentAdapter(PostType.FAVORITE_VIDEO, 0);
        mAdapters[1] = new FavoriteContentAdapter(PostType.FAVORITE_NEWS, 1);
    }

    @Override
    public void onDestroyView() {
        PostUtils.removePostListener(this);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each adapter writes under its own index-suffixed key, so the two lists coexist in
        // outState.
        for (FavoriteContentAdapter adapter : mAdapters) adapter.saveToBundle(outState);
    }

    @Override
    public ArrayList<String> getTabs() {
        // Tab titles must stay in the same order as mAdapters: video first, news second.
        ArrayList<String> list = new ArrayList<>(2);
        list.add(getString(R.string.blogger_video));
        list.add(getString(R.string.blogger_news));
        return list;
    }

    @Override
    protected void onRefresh(int position) {
        FavoriteContentAdapter adapter = mAdapters[position];
        PostUtils.getPosts(getActivity(), adapter.getPostType(), 0);
    }

    @Override
    protected void instantiateRecyclerView(int position, RecyclerView recyclerView) {
        FavoriteContentAdapter adapter = mAdapters[position];
        recyclerView.setAdapter(adapter);
        // getPostCount is also 0 while the placeholder shows, so an empty favorites tab requests
        // data again every time its RecyclerView is attached.
        if(adapter.getPostCount() == 0) onRefresh(position);
    }

    @Override
    protected int getNonAuthImage() {
        return R.drawable.non_auth_content;
    }

    @Override
    protected int getNonAuthText() {
        return R.string.non_auth_favorites_content_summary;
    }

    @Override
    public void postsChange() {
        for (FavoriteContentAdapter adapter : mAdapters) {
            // Both adapters are rebuilt on any post change, whichever type actually changed.
            ArrayList<PostModel> postModels = PostModel.getModelsByType(getActivity(), adapter.getPostType());
            adapter.setData(postModels);
        }
        stopRefreshing();
    }

    @Override
    public void postChange(PostModel model) {
        // Each adapter updates the model only if it holds a post with the same id.
        for (FavoriteContentAdapter adapter : mAdapters) adapter.postChange(model);
        stopRefreshing();
    }

    @Override
    public void needReload() {
        // A reload request refreshes both tabs from offset 0.
        onRefresh(0);
        onRefresh(1);
    }

    @Override
    public void error() {
        stopRefreshing();
    }

    public void markAsViewed() {
        // Builds an ApiAsyncTask for "counters.cleanFavorites" with no parameters and no result
        // handling here.
        new ApiAsyncTask(getContext(), false, "counters.cleanFavorites", null);
    }
}
