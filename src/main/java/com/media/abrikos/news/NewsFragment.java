/*
 * Shows the global news feed by filling a NewsAdapter from posts that PostUtils loads. This
 * fragment is registered as a post listener between onCreateView and onDestroyView; it pushes
 * every result into the adapter and ends the refresh indicator. A fresh start requests the first
 * page with offset 0. Further pages are requested, with the current post count as offset, when the
 * adapter shows its progress row. A recreated screen restores the posts from the saved Bundle
 * instead of loading them again.
 */
package com.media.abrikos.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.media.abrikos.AppAdapter;
import com.media.abrikos.ScrollableFragment;
import com.media.abrikos.post.PostModel;
import com.media.abrikos.post.PostType;
import com.media.abrikos.post.PostUtils;

import java.util.ArrayList;

public class NewsFragment extends ScrollableFragment implements PostUtils.OnPostChangeListener {

    private NewsAdapter mAdapter;


    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = setRecyclerView(inflater, container);
        mAdapter  = new NewsAdapter();

        mAdapter.setOnProgressShowListener(new AppAdapter.OnProgressShowListener() {
            @Override
            public void onShow() {
                // The offset is the number of posts already held; for example, 20 loaded posts ask
                // for posts from index 20 on.
                PostUtils.getPosts(getActivity(), PostType.GLOBAL_NEWS, mAdapter.getModelsCount());
            }
        });

        mRecyclerView.setAdapter(mAdapter);

        PostUtils.addPostListener(this);

        if (savedInstanceState == null) {
            onRefresh();
        } else {
            // Restored data needs no network call, so the refresh indicator is stopped right away.
            mAdapter.loadFromBundle(getContext(), savedInstanceState);
            stopRefreshing();
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        PostUtils.removePostListener(this);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mAdapter.saveToBundle(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRefresh() {
        PostUtils.getPosts(getActivity(), PostType.GLOBAL_NEWS, 0);
    }



    @Override
    public void postsChange() {
        // Rereads the whole stored list of global news rather than appending, so setData replaces
        // every row.
        ArrayList<PostModel> postModels = PostModel.getModelsByType(getActivity(), PostType.GLOBAL_NEWS);
        mAdapter.setData(postModels);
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
}
