/*
 * Lists only the bloggers the user follows, reusing BloggersFragment's loading and adapter but
 * filtering each loaded result down to favourites.
 */
package com.media.abrikos.bloggers;

import com.media.abrikos.R;

import java.util.ArrayList;

public class FavoritesBloggersFragment extends BloggersFragment {

    public static FavoritesBloggersFragment newInstance() {
        return new FavoritesBloggersFragment();
    }

    @Override
    protected boolean isFavorites() { return true; }

    @Override
    public void bloggersChange(ArrayList<BloggerModel> bloggerModels, boolean isEnd) {
        // Only the answer to this fragment's own request, as in BloggersFragment
        if (!mIsLoading) return;
        mIsLoading = false;
        // Non-favourites are dropped, and even an empty list still goes to setData, so the adapter
        // is replaced rather than left stale.
        ArrayList<BloggerModel> favoriteBloggerModels = new ArrayList<>();
        for (BloggerModel m : bloggerModels) {
            if (m.isFavorite()) {
                // The adapter receives copies made by clone, not the incoming instances.
                favoriteBloggerModels.add(m.clone(BloggerModel.class));
            }
        }
        // isFavorites() is true here, so the adapter is told this is the favourites list.
        mAdapter.setData(favoriteBloggerModels, isFavorites());
        stopRefreshing();
    }

    @Override
    protected int getNonAuthText() {
        return R.string.non_auth_favorites_bloggers_summary;
    }

    @Override
    protected int getNonAuthImage() {
        return R.drawable.non_auth_bloggers;
    }
}
