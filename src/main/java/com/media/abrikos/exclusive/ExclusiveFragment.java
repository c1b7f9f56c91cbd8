/*
 * A tabbed favorites-style screen for exclusive content, built on FavoriteContentFragment. It
 * fills two adapter slots: page 0 holds exclusive videos and page 1 holds exclusive news. When it
 * is shown, it resets the footer's exclusive counter and logs analytics events for the pages.
 */
package com.media.abrikos.exclusive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.media.abrikos.MainApplication;
import com.media.abrikos.R;
import com.media.abrikos.favorite_content.FavoriteContentAdapter;
import com.media.abrikos.favorite_content.FavoriteContentFragment;
import com.media.abrikos.footer.Footer;
import com.media.abrikos.post.PostType;
import com.media.abrikos.utils.ApiAsyncTask;

public class ExclusiveFragment extends FavoriteContentFragment {

    public static ExclusiveFragment newInstance() {
        return new ExclusiveFragment();
    }

    public ExclusiveFragment() {
    }

    @Override
    protected View setRecyclerView(LayoutInflater inflater, ViewGroup container) {
        View result = super.setRecyclerView(inflater, container);
        // Logs the same event as selecting page 0, the video page.
        MainApplication.analyticsUserEvent("exclusive", "video");
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after the parent view is built, so the footer badge is cleared each time this view
        // is created.
        Footer.resetExclusiveCount();
        return result;
    }

    @Override
    protected void createAdapters() {
        // The slot indices match the cases in onPageSelected: 0 is video and 1 is news.
        mAdapters[0] = new FavoriteContentAdapter(PostType.EXCLUSIVE_VIDEO, 0);
        mAdapters[1] = new FavoriteContentAdapter(PostType.EXCLUSIVE_NEWS, 1);
    }

    @Override
    protected int getNonAuthImage() {
        return R.drawable.non_auth_exclusive;
    }

    @Override
    protected int getNonAuthText() {
        return R.string.non_auth_exclusive_summary;
    }

    @Override
    public void markAsViewed() {
        // Creates an API task for the "counters.cleanExclusive" call, with no parameters.
        new ApiAsyncTask(getContext(), false, "counters.cleanExclusive", null);
    }

    @Override
    protected void onPageSelected(int position) {
        switch (position) {
            case 0:
                MainApplication.analyticsUserEvent("exclusive", "video");
                break;
            case 1:
                MainApplication.analyticsUserEvent("exclusive", "news");
                break;
        }
    }
}
