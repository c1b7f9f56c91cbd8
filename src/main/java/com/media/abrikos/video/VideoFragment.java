/*
 * Shows the top video posts in a scrolling list backed by a NewsAdapter in video-top mode. Every
 * load goes through PostUtils.getPosts, and the results come back through the PostUtils listener
 * callbacks, which are registered in onCreateView and removed in onDestroyView. A refresh requests
 * from offset 0 with the adapter's combo box id, while the progress item pages on from the current
 * model count. postsChange replaces the whole list, postChange updates one post, and error only
 * stops the spinner.
 */
package com.media.abrikos.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.media.abrikos.AppAdapter;
import com.media.abrikos.ScrollableFragment;
import com.media.abrikos.news.NewsAdapter;
import com.media.abrikos.post.PostModel;
import com.media.abrikos.post.PostType;
import com.media.abrikos.post.PostUtils;
import com.media.abrikos.view_holder.ComboBoxViewHolder;

import java.util.ArrayList;

public class VideoFragment extends ScrollableFragment implements PostUtils.OnPostChangeListener {

    private NewsAdapter mAdapter;

    public static VideoFragment newInstance() {
        return new VideoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = setRecyclerView(inflater, container);

        mAdapter = new NewsAdapter();
        mAdapter.setIsVideoTop(true);
        mAdapter.setOnProgressShowListener(new AppAdapter.OnProgressShowListener() {

            @Override
            public void onShow() {
                // The offset is the number of models already held, so the request asks for the
                // page that follows them.
                PostUtils.getPosts(getActivity(), PostType.VIDEO_TOP, mAdapter.getModelsCount(), mAdapter.getComboBoxId());
            }
        });
        mAdapter.setOnComboBoxChangeListener(new ComboBoxViewHolder.OnComboBoxChangeListener() {
            @Override
            public void onChange(int id, String title) {
                // A new combo box choice reloads from offset 0 rather than paging, so the list
                // restarts under the new selection.
                onRefresh();
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        PostUtils.addPostListener(this);

        // Only a first creation fetches; a recreated view takes its data back from the bundle
        // written in onSaveInstanceState and just hides the spinner.
        if (savedInstanceState == null) {
            onRefresh();
        } else {
            mAdapter.loadFromBundle(getContext(), savedInstanceState);
            stopRefreshing();
        }

        return rootView;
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
        PostUtils.getPosts(getActivity(), PostType.VIDEO_TOP, 0, mAdapter.getComboBoxId());
    }

    @Override
    public void postsChange() {
        // Reads back every stored VIDEO_TOP model and replaces the adapter data, so paged results
        // show up as one full list rather than being appended.
        ArrayList<PostModel> list = PostModel.getModelsByType(getActivity(), PostType.VIDEO_TOP);
        mAdapter.setData(list);
        stopRefreshing();
    }

    @Override
    public void postChange(PostModel postModel) {
        mAdapter.postChange(postModel);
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
