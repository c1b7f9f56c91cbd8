/*
 * Shows search results in three tabs (bloggers, video, news), each backed by its own SearchAdapter
 * at the index given by the tab constants. A search starts either from the intent extra passed by
 * show or from the action bar's text listener. Both paths call firstSearch, which asks
 * SearchUtils.searchAll for every tab and switches to the page it reports. Each adapter loads more
 * results through its progress callback, passing its current model count, so a count of zero
 * replaces the data and any other count appends. Adapter state goes into and comes back from the
 * instance bundle, and a post listener kept between onCreate and onDestroy keeps shown posts up to
 * date.
 */
package com.media.abrikos.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.media.abrikos.AppAdapter;
import com.media.abrikos.MainApplication;
import com.media.abrikos.R;
import com.media.abrikos.TabbedScrollableActivity;
import com.media.abrikos.post.PostModel;
import com.media.abrikos.post.PostUtils;
import com.media.abrikos.view.SearchActionBar;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;

public class SearchActivity extends TabbedScrollableActivity {
    /**
     * Tab indices; they index mAdapters and are also passed to SearchUtils as the tab to search.
     */
    public static final int BLOGGER_INDEX = 0;
    public static final int VIDEO_INDEX = 1;
    public static final int NEWS_INDEX = 2;

    /**
     * One adapter per tab, filled in onCreate; the length 3 matches the three tab titles given to
     * setRecyclerView, because instantiateRecyclerView indexes this array by page position.
     */
    private SearchAdapter[] mAdapters = new SearchAdapter[3];

    /**
     * Trims the query and starts the activity only when something is left, so a null or blank
     * query starts nothing; 7654 is the request code the caller's onActivityResult receives.
     */
    public static void show(Activity activity, String searchText) {
        if (searchText != null) {
            searchText = searchText.trim();
        }
        if (!Utils.isStringEmpty(searchText)) {
            Intent intent = new Intent(activity, SearchActivity.class);
            intent.putExtra("searchText", searchText);
            activity.startActivityForResult(intent, 7654);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRecyclerView(R.string.drawer_search,
                R.string.search_blogger,
                R.string.search_video,
                R.string.search_news);

        // The bar opens in search mode and stays open after a search so the query can be edited in
        // place.
        mSearchActionBar.showSearchFast(true);
        mSearchActionBar.setIsCloseAfterSearch(false);
        mSearchActionBar.setOnTextChangeListener(new SearchActionBar.OnTextChangeListener() {
            @Override
            public void onChange(String text) {
                // Empty text is ignored and text shorter than three characters only shows a
                // warning, e.g. "ab" warns while "abc" searches.
                if (!Utils.isStringEmpty(text)) {
                    if (text.length() < 3) {
                        Toast.makeText(SearchActivity.this, R.string.search_warning_toast, Toast.LENGTH_SHORT).show();
                    } else {
                        mProgressBar.setVisibility(View.VISIBLE);
                        // setSearchText clears each adapter's old models, so their load-more
                        // counts restart at zero before firstSearch fills the tabs again.
                        for (SearchAdapter adapter : mAdapters) {
                            adapter.setSearchText(text);
                        }
                        firstSearch(text);
                        Utils.hideKeyboard(SearchActivity.this);
                    }
                }
            }

            @Override
            public void onChanging(String text) {
            }
        });

        // On a fresh start the query comes from the intent; after a restore it stays empty here
        // and each adapter reads its query from the bundle below.
        String searchText = "";
        if (savedInstanceState == null && getIntent() != null)
            searchText = getIntent().getStringExtra("searchText");

        for (int i = 0; i < mAdapters.length; i++) {
            if (mAdapters[i] == null) {
                final SearchAdapter adapter = new SearchAdapter(i, searchText);
                adapter.setOnProgressShowListener(new AppAdapter.OnProgressShowListener() {
                    @Override
                    public void onShow() {
                        // The count is read before the request so the callback knows which case it
                        // is in, e.g. with 20 models loaded it passes 20 to SearchUtils.search and
                        // appends the answer, while 0 replaces the list.
                        final int modelsCount = adapter.getModelsCount();
                        SearchUtils.search(SearchActivity.this, adapter.getTabIndex(), adapter.getSearchText(), modelsCount, new SearchUtils.OnGetSearchListener() {
                            @Override
                            public void onResult(ArrayList<Model> models) {
                                if (modelsCount == 0)
                                    adapter.setData(models);
                                else
                                    adapter.addModels(models);
                                stopRefreshing();
                            }
                        });
                    }
                });
                mAdapters[i] = adapter;
            }
        }

        if (savedInstanceState != null) {
            for (SearchAdapter adapter : mAdapters)
                adapter.loadFromBundle(SearchActivity.this, savedInstanceState);
            stopRefreshing();
        }

        mSearchActionBar.setSearchText(mAdapters[0].getSearchText());

        // Registered here and removed in onDestroy, so the listener does not outlive the activity.
        PostUtils.addPostListener(mOnPostChangeListener);

        // Only a fresh start runs a search; a restored activity shows the saved models instead.
        if (savedInstanceState == null) {
            firstSearch(searchText);
        }
    }

    @Override
    protected void onDestroy() {
        PostUtils.removePostListener(mOnPostChangeListener);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (SearchAdapter adapter : mAdapters)
            adapter.saveToBundle(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Only Home is handled here, by closing the screen; any other item goes to the superclass.
        switch (item.getItemId()){
            case android.R.id.home:
                result = true;
                finish();
                break;
        }
        if (result)
            return true;
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pull-to-refresh reloads a single tab from count 0 and replaces its data.
     */
    @Override
    protected void onRefresh(int position) {
        final SearchAdapter adapter = mAdapters[position];
        SearchUtils.search(SearchActivity.this, position, adapter.getSearchText(), 0, new SearchUtils.OnGetSearchListener() {
            @Override
            public void onResult(ArrayList<Model> models) {
                adapter.setData(models);
                stopRefreshing();
            }
        });
    }

    @Override
    protected void instantiateRecyclerView(int position, RecyclerView recyclerView) {
        SearchAdapter adapter = mAdapters[position];
        recyclerView.setAdapter(adapter);
    }

    /**
     * Logs the query as an analytics event, then requests all tabs; each result replaces that
     * tab's data, and a switchTo index of -1 falls back to the first tab.
     */
    private void firstSearch(String searchText) {
        MainApplication.analyticsUserEvent("userSearch", searchText);

        SearchUtils.searchAll(SearchActivity.this, searchText, new SearchUtils.OnGetSearchAllListener() {
            @Override
            public void onResult(int tabIndex, ArrayList<Model> models) {
                stopRefreshing();
                mAdapters[tabIndex].setData(models);
            }

            @Override
            public void switchTo(int tabIndex) {
                switchToPage(tabIndex == -1 ? 0 : tabIndex);
            }
        });
    }

    /**
     * Edited posts are copied into matching posts in every tab, and needReload refreshes all three
     * tabs; postsChange and error do nothing.
     */
    private PostUtils.OnPostChangeListener mOnPostChangeListener = new PostUtils.OnPostChangeListener() {
        @Override
        public void postChange(PostModel postModel) {
            for (SearchAdapter adapter : mAdapters)
                adapter.postChange(postModel);
        }

        @Override
        public void postsChange() {
        }

        @Override
        public void needReload() {
            onRefresh(BLOGGER_INDEX);
            onRefresh(VIDEO_INDEX);
            onRefresh(NEWS_INDEX);
        }

        @Override
        public void error() {
        }
    };
}
