/*
 * Shows one blogger's profile: a header holding the blogger card and a rating bar, above three
 * tabs for video posts, news posts and social links with an optional Instagram feed. The blogger
 * id, and a cached model when one exists, arrive through the intent or the saved state. onCreate
 * builds the header and the three adapters, registers post and blogger listeners (removed again in
 * onDestroy), then either refreshes everything or restores adapter contents from the bundle. Post
 * updates from PostUtils go through getData, which rereads this blogger's posts from the local
 * database and gives them to both post adapters. The header moves with scrolling and animations by
 * translation, and the rating bar fades through an ObjectAnimator property.
 */
package com.media.abrikos.bloggers.blogger_activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.media.abrikos.AppAdapter;
import com.media.abrikos.MainActivity;
import com.media.abrikos.MainApplication;
import com.media.abrikos.R;
import com.media.abrikos.TabbedScrollableActivity;
import com.media.abrikos.bloggers.BloggerModel;
import com.media.abrikos.bloggers.BloggerViewHolder2;
import com.media.abrikos.bloggers.BloggersFragment;
import com.media.abrikos.bloggers.BloggersUtils;
import com.media.abrikos.bloggers.FavoritesBloggersFragment;
import com.media.abrikos.comment.CommentActivity;
import com.media.abrikos.exclusive.ExclusiveFragment;
import com.media.abrikos.favorite_content.FavoriteContentFragment;
import com.media.abrikos.feed.FeedFragment;
import com.media.abrikos.instagram.InstagramModel;
import com.media.abrikos.instagram.InstagramUtils;
import com.media.abrikos.news.NewsFragment;
import com.media.abrikos.post.PostModel;
import com.media.abrikos.post.PostType;
import com.media.abrikos.post.PostUtils;
import com.media.abrikos.search.SearchActivity;
import com.media.abrikos.utils.AppUtils;
import com.media.abrikos.video.VideoFragment;
import com.media.abrikos.view.RatingView;
import com.media.abrikos.view_holder.RatingViewHolder;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class BloggerActivity extends TabbedScrollableActivity implements PostUtils.OnPostChangeListener {

    /**
     * Local copy of the blogger shown in the header, null until it comes from the intent, the
     * saved state or a blogger update; later updates are copied into this object rather than
     * replacing it.
     */
    private BloggerModel mBloggerModel;
    private String mBloggerId;
    private ViewGroup mHeader;
    private BloggerViewHolder2 mBloggerViewHolder;
    private RatingViewHolder mRatingViewHolder;
    /**
     * The current user's own rating of this blogger, -1 until fetched or restored; any value of 0
     * or less is treated as not rated yet.
     */
    private int mSelfRating = -1;
    /**
     * Post adapters for tab 0 (video) and tab 1 (news); any tab index equal to or past this
     * array's length means the socials tab.
     */
    private BloggerAdapter2 mAdapters[] = new BloggerAdapter2[2];
    /**
     * Header translation captured when an animation starts, used as the start point in
     * onHeaderAnimation.
     */
    private float mHeaderTranslationY;
    private SocialsAdapter mSocialsAdapter;
    /**
     * Instagram name whose feed is shown in the socials tab, empty when no feed is shown; clicking
     * the same name again toggles the feed off.
     */
    private String mInstagramUrl = "";

    private BloggersUtils.OnBloggerChangeListener mOnBloggerChangeListener = new BloggersUtils.OnBloggerChangeListener() {
        @Override
        public void bloggersChange(ArrayList<BloggerModel> models, boolean isEnd) {
            if (mBloggerModel != null) {
                for (BloggerModel bloggerModel : models) {
                    if (Utils.isStringsEquals(bloggerModel.getId(), mBloggerId)) {
                        bloggerModel.copyTo(mBloggerModel);
                        mBloggerViewHolder.bind(mBloggerModel);
                        break;
                    }
                }
            }
        }

        @Override
        public void bloggerChange(BloggerModel model) {
            // Refreshing stops on any single-blogger update, even one for another blogger.
            stopRefreshing();
            // With no model yet, the incoming one is taken as a clone if it is this screen's
            // blogger. After that, only a model with the same id is copied in, and updates for
            // other bloggers are ignored.
            if (mBloggerModel == null) {
                if (!Utils.isStringsEquals(model.getId(), mBloggerId))
                    return;
                mBloggerModel = model.clone(BloggerModel.class);
            } else {
                if (Utils.isStringsEquals(model.getId(), mBloggerModel.getId()))
                    model.copyTo(mBloggerModel);
            }

            mBloggerViewHolder.bind(mBloggerModel);
        }

        @Override
        public void error() {

        }
    };

    /**
     * Opens the screen for a blogger id, attaching the locally stored model when one exists so the
     * header can be filled before any network reply. The id extra is always set, and the result
     * comes back to the caller under request code 7654. Analytics are sent only when getSourceName
     * recognises the calling screen.
     */
    public static void show(Activity activity, String bloggerId, boolean isVideo) {
        BloggerModel model = Model.getModelById(activity, BloggerModel.class, bloggerId);
        Intent intent = new Intent(activity, BloggerActivity.class);
        if (model == null)
            intent.putExtra("bloggerId", bloggerId);
        else {
            intent.putExtra("bloggerModel", model);
            intent.putExtra("bloggerId", model.getId());
        }

        activity.startActivityForResult(intent, 7654);
        // isPostViewHolder is true here, so when opened from the feed the source is reported as
        // Feed rather than TopBloggers.
        String sourceName = getSourceName(activity, true, isVideo);
        if (Utils.isStringEmpty(sourceName) == false)
            MainApplication.analyticsUserEvent("goBlogger", sourceName);
    }

    /**
     * Opens the screen with an already loaded model, whose id is read, so model must not be null.
     * The source is computed as a non-post click, so from the feed it is reported as TopBloggers.
     */
    public static void show(Activity activity, BloggerModel model) {
        Intent intent = new Intent(activity, BloggerActivity.class);
        intent.putExtra("bloggerModel", model);
        intent.putExtra("bloggerId", model.getId());
        activity.startActivityForResult(intent, 7654);
        String sourceName = getSourceName(activity, false, false);
        if (Utils.isStringEmpty(sourceName) == false)
            MainApplication.analyticsUserEvent("goBlogger", sourceName);
    }

    /**
     * Maps the calling screen, and for MainActivity its current fragment, to an analytics label.
     * Unknown screens and search tabs other than the three listed give an empty string, as does
     * any exception, which is only logged. Example: MainActivity showing ExclusiveFragment with
     * isVideo false gives ExclusiveNews.
     */
    private static String getSourceName(Activity activity, boolean isPostViewHolder, boolean isVideo) {
        String result = "";

        try {
            if (activity instanceof MainActivity) {
                Fragment fragment = ((MainActivity) activity).getCurrentFragment();
                if (fragment instanceof FeedFragment) {
                    if (isPostViewHolder)
                        result = "Feed";
                    else
                        result = "TopBloggers";
                } else if (fragment instanceof FavoritesBloggersFragment) {
                    result = "Notifies";
                } else if (fragment instanceof BloggersFragment) {
                    result = "Bloggers";
                } else if (fragment instanceof VideoFragment) {
                    result = "Videos";
                } else if (fragment instanceof NewsFragment) {
                    result = "News";
                } else if (fragment instanceof ExclusiveFragment) {
                    if (isVideo)
                        result = "ExclusiveVideo";
                    else
                        result = "ExclusiveNews";
                } else if (fragment instanceof FavoriteContentFragment) {
                    if (isVideo)
                        result = "FavoriteVideo";
                    else
                        result = "FavoriteNews";
                }
            } else if (activity instanceof SearchActivity) {
                SearchActivity searchActivity = (SearchActivity) activity;
                switch (searchActivity.getCurrentIndex()) {
                    case SearchActivity.BLOGGER_INDEX:
                        result = "SearchBloggers";
                        break;
                    case SearchActivity.VIDEO_INDEX:
                        result = "SearchVideo";
                        break;
                    case SearchActivity.NEWS_INDEX:
                        result = "SearchNews";
                        break;
                }
            } else if (activity instanceof CommentActivity) {
                result = "comment";
            }
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tab titles after the screen title run video, news, socials, matching adapter indexes 0,
        // 1 and 2.
        setRecyclerView(R.string.blogger_title, R.string.blogger_video, R.string.blogger_news, R.string.blogger_socials);

        mHeader = (ViewGroup) findViewById(R.id.header);
        // Toggling favorite writes the flag into the held model and persists it through
        // BloggersUtils.
        mBloggerViewHolder = BloggerViewHolder2.create(mHeader,
                new BloggerViewHolder2.OnFavoriteChangeListener() {
                    @Override
                    public void onChange(boolean isFavorite) {
                        mBloggerModel.setIsFavorite(isFavorite);
                        BloggersUtils.updateBloggerModel(BloggerActivity.this, mBloggerModel);
                    }
                });
        mBloggerViewHolder.setOnRatingClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setRatingVisible(true);
            }
        });
        // The card is inserted at index 1, after the header's first existing child, and the rating
        // bar then at index 2, directly below the card.
        mHeader.addView(mBloggerViewHolder.itemView, 1);

        mRatingViewHolder = RatingViewHolder.create(mHeader, new RatingView.OnChangeListener() {
            @Override
            public void onChange(final RatingView ratingView, final int rating) {
                // The chosen rating is sent through BloggersUtils; on success the reply carries
                // the blogger's new overall rating.
                BloggersUtils.setBloggerRating(BloggerActivity.this, mBloggerId,
                        rating, new BloggersUtils.OnSetRatingListener() {
                            @Override
                            public void onSuccess(int newRating) {

                                // An mSelfRating of 0 or less means there was no earlier rating,
                                // so the event is logged as a first rating rather than a change.
                                if (mSelfRating <= 0) {
                                    MainApplication.analyticsUserEvent("rateBlogger",
                                            mBloggerModel.getName(), Long.valueOf(rating));
                                } else {
                                    MainApplication.analyticsUserEvent("rateBloggerChange",
                                            mBloggerModel.getName(), Long.valueOf(rating));
                                }
                                // Stored only after the event is logged, so the check above still
                                // sees the previous rating.
                                mSelfRating = rating;

                                // The model is written back only when the overall rating actually
                                // changed.
                                if (mBloggerModel.getRating() != newRating) {
                                    mBloggerModel.setRating(newRating);
                                    BloggersUtils.updateBloggerModel(BloggerActivity.this, mBloggerModel);
                                }
                                setRatingVisible(false);
                            }

                            @Override
                            public void onError() {
                                // On failure the view goes back to the last confirmed rating.
                                ratingView.setRating(mSelfRating);
                            }
                        });
            }
        });
        mHeader.addView(mRatingViewHolder.itemView, 2);

        // Hides the rating bar without animation; this runs before the adapters are created, which
        // is why that method checks them for null.
        setRatingUnvisibleFast();

        mAdapters[0] = new BloggerAdapter2(0, PostType.LOCAL_VIDEO);
        mAdapters[1] = new BloggerAdapter2(1, PostType.LOCAL_NEWS);
        mSocialsAdapter = new SocialsAdapter(2, new SocialsAdapter.SocialsAdapterDelegate() {
            @Override
            public void onInstagramClick(String instagramName) {
                // Clicking the name whose feed is already shown clears the feed; any other name
                // becomes the feed source and the socials tab reloads.
                if (!Utils.isStringEmpty(mInstagramUrl) &&
                        Utils.isStringsEquals(mInstagramUrl, instagramName)) {
                    mInstagramUrl = "";
                    mSocialsAdapter.clearInstagramData();
                } else {
                    mInstagramUrl = instagramName;
                    onRefresh(2);
                }
            }
        });
        // When the socials list shows its progress row, the next Instagram page is requested after
        // the last loaded item id and appended to the list.
        mSocialsAdapter.setOnProgressShowListener(new AppAdapter.OnProgressShowListener() {
            @Override
            public void onShow() {
                InstagramUtils.request(BloggerActivity.this, mInstagramUrl,
                        mSocialsAdapter.getLastInstagramId(), new InstagramUtils.OnInstagramResponseListener() {
                            @Override
                            public void onResponse(ArrayList<InstagramModel> data) {
                                mSocialsAdapter.addInstagramData(data);
                            }
                        });
            }
        });

        // Each post adapter pages by asking for posts starting at the count it already holds; the
        // results arrive through the PostUtils listener callbacks, not here.
        for (final BloggerAdapter2 adapter : mAdapters) {
            adapter.setOnProgressShowListener(new AppAdapter.OnProgressShowListener() {
                @Override
                public void onShow() {
                    PostUtils.getPostsByBlogger(adapter.getPostType(), BloggerActivity.this, mBloggerId,
                            adapter.getPostCount());
                }
            });
        }

        // A fresh launch reads the intent; a recreated activity reads the bundle written by
        // onSaveInstanceState, including the Instagram name.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                mBloggerId = intent.getStringExtra("bloggerId");
                if (intent.hasExtra("bloggerModel"))
                    mBloggerModel = intent.getParcelableExtra("bloggerModel");
            }
        } else {
            mBloggerId = savedInstanceState.getString("bloggerId", "");
            if (savedInstanceState.containsKey("bloggerModel"))
                mBloggerModel = savedInstanceState.getParcelable("bloggerModel");
            mInstagramUrl = savedInstanceState.getString("instagramUrl", "");
        }

        if (mBloggerModel != null)
            mBloggerViewHolder.bind(mBloggerModel);

        // Listeners are registered before the first refresh so that its replies are received.
        PostUtils.addPostListener(this);
        BloggersUtils.addBloggerListener(mOnBloggerChangeListener);

        if (savedInstanceState == null)
            onRefresh();
        else {
            // After recreation nothing is fetched again: the rating and the adapter contents come
            // from the bundle.
            stopRefreshing();

            // getInt yields 0 when the key is missing, which counts as not rated.
            mSelfRating = savedInstanceState.getInt("selfRating");
            mRatingViewHolder.bind(mSelfRating);

            for (BloggerAdapter2 adapter : mAdapters)
                adapter.loadFromBundle(this, savedInstanceState);
            mSocialsAdapter.loadFromBundle(this, savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("bloggerId", mBloggerId);
        if (mBloggerModel != null)
            outState.putParcelable("bloggerModel", mBloggerModel);

        for (BloggerAdapter2 adapter : mAdapters)
            adapter.saveToBundle(outState);
        mSocialsAdapter.saveToBundle(outState);

        outState.putInt("selfRating", mSelfRating);
        outState.putString("instagramUrl", mInstagramUrl);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        PostUtils.removePostListener(this);
        BloggersUtils.removeBloggerListener(mOnBloggerChangeListener);

        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blogger;
    }

    @Override
    protected void onRefresh(int index) {
        if (index < mAdapters.length) {
            BloggerAdapter2 adapter = mAdapters[index];

            // Offset 0 asks for the first page; the posts arrive later through postsChange or
            // postChange.
            PostUtils.getPostsByBlogger(adapter.getPostType(), this, mBloggerId, 0);
        } else {
            SocialsUtils.getSocials(this, mBloggerId, new SocialsUtils.OnGetSocialsListener() {
                @Override
                public void onChange(ArrayList<SocialsModel> data) {
                    mSocialsAdapter.setData(data);
                    stopRefreshing();
                }
            });
            if (!Utils.isStringEmpty(mInstagramUrl))
                InstagramUtils.request(BloggerActivity.this, mInstagramUrl, "",
                        new InstagramUtils.OnInstagramResponseListener() {
                            @Override
                            public void onResponse(ArrayList<InstagramModel> models) {
                                mSocialsAdapter.setInstagramData(models);
                                stopRefreshing();
                            }
                        });
        }

        if (mBloggerModel == null)
            BloggersUtils.getBlogger(this, mBloggerId);
        BloggersUtils.isBloggerFavorite(this, mBloggerId, new BloggersUtils.OnIsFavoriteListener() {
            @Override
            public void result(boolean isFavorite) {
                if (mBloggerModel != null) {
                    mBloggerModel.setIsFavorite(isFavorite);
                    mBloggerViewHolder.bind(mBloggerModel);
                }
            }
        });

        BloggersUtils.getBloggerMyRating(this, mBloggerId, new BloggersUtils.OnGetRatingListener() {
            @Override
            public void onSuccess(int rating) {
                mSelfRating = rating;
                mRatingViewHolder.bind(rating);
                // Shows the rating bar by itself when the user has not rated yet, except on phones
                // in landscape. Example: a phone in portrait with rating 0 shows it, while the
                // same phone in landscape does not.
                if (rating <= 0 && (Utils.isTablet(BloggerActivity.this) ||
                        Utils.isLandscape(BloggerActivity.this) == false))
                    setRatingVisible(true);
            }
        });
    }

    @Override
    protected void instantiateRecyclerView(int index, RecyclerView recyclerView) {
        // Attaches the tab's adapter and loads it only when it is empty, so tabs restored from the
        // bundle are not fetched again.
        if (index < mAdapters.length) {
            BloggerAdapter2 adapter = mAdapters[index];
            recyclerView.setAdapter(adapter);
            if (adapter.getPostCount() == 0)
                onRefresh(index);
        } else {
            recyclerView.setAdapter(mSocialsAdapter);
            if (mSocialsAdapter.getSocialsCount() == 0)
                onRefresh(index);
        }
    }

    @Override
    public void postsChange() {
        getData();
    }

    @Override
    public void postChange(PostModel model) {
        getData();
    }

    @Override
    public void needReload() {
        // Reloads all three tabs in tab order.
        onRefresh(0);
        onRefresh(1);
        onRefresh(2);
    }

    @Override
    public void error() {
        // On a post error the stored posts are still shown and the refresh indicator is stopped.
        getData();
    }

    /**
     * Reads every stored post of this blogger, sorts them with the post comparator and gives the
     * same list to both post adapters, each of which keeps only posts of its own type.
     */
    private void getData() {
        ArrayList<PostModel> models = Model.getModelsByQuery(this,
                PostModel.class, "bloggerId=?", new String[]{mBloggerId});
        Collections.sort(models, PostModel.getComparator());
        for (BloggerAdapter2 adapter : mAdapters)
            adapter.setData(models);
        stopRefreshing();
    }

    @Override
    protected int getHidingOffset(Context context) {
        // Scroll offset, 290 dp, beyond which onHeaderAnimation stops following the list scroll.
        return Utils.DPtoPixels(context, 290);
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        // Remembered as the starting point for onHeaderAnimation.
        mHeaderTranslationY = mHeader.getTranslationY();
    }

    @Override
    protected void onHeaderAnimation(float animation) {
        // Moves the header from the translation captured at animation start toward a target. With
        // the action bar visible the target follows the list scroll, but past the hiding offset it
        // stops where the tab switcher's top meets the bottom of the action bar; with the action
        // bar hidden the whole header moves off screen.
        float maxValue;
        if (isActionBarVisible()) {
            int top = getCurrentRecycleView().computeVerticalScrollOffset();
            if (top > getHidingOffset(this))
                maxValue = -(mTabSwitcher.getTop() - getResources().getDimension(R.dimen.abc_action_bar_default_height_material));
            else
                maxValue = -top;
        } else {
            maxValue = -mHeader.getHeight();
        }
        float value = AppUtils.setAnimationValue(animation, mHeaderTranslationY, maxValue);
        mHeader.setTranslationY(value);
    }

    @Override
    protected void onScrollChange(int shiftY) {
        if (isActionBarVisible()) {
            if (mTabSwitcher.getTop() != 0) {
                // Moves the header up with the list, but never farther than the tab switcher's
                // distance to the action bar, so the tabs stay below it. Example: a tab switcher
                // top of 400 px and a 56 px bar cap a 500 px shift at 344 px.
                int value = (int) Math.min(shiftY, mTabSwitcher.getTop() -
                        getResources().getDimension(R.dimen.abc_action_bar_default_height_material));
                mHeader.setTranslationY(-value);
            }
        } else {
            mHeader.setTranslationY(-mHeader.getHeight());
        }
    }

    private void setRatingUnvisibleFast() {
        mRatingViewHolder.itemView.setAlpha(0);
        mRatingViewHolder.itemView.setVisibility(View.GONE);
        for (BloggerAdapter2 adapter : mAdapters) {
            if (adapter != null)
                adapter.setIsRating(false);
        }
        if (mSocialsAdapter != null)
            mSocialsAdapter.setIsRating(false);
    }

    /**
     * The running show or hide animation, kept so that a new request cancels it first.
     */
    private ObjectAnimator mRatingAnimation = null;

    /**
     * Fades the rating bar to alpha 1 or 0 over 600 ms through the RatingAnimation property.
     * Showing makes the bar visible and tells the adapters to reserve its height at the start,
     * while hiding does both only at the end, so the bar is never cut off mid-fade. Cancelling the
     * old animation runs its end callback before the new one's start callback.
     */
    private void setRatingVisible(final boolean value) {
        if (mRatingAnimation != null)
            mRatingAnimation.cancel();

        // With a single value, ObjectAnimator starts from the current alpha, read through
        // getRatingAnimation.
        mRatingAnimation = ObjectAnimator.ofFloat(this, "RatingAnimation", value ? 1 : 0);
        mRatingAnimation.setDuration(600);
        mRatingAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (value) {
                    mRatingViewHolder.itemView.setVisibility(View.VISIBLE);
                    for (BloggerAdapter2 adapter : mAdapters)
                        adapter.setIsRating(true);
                    mSocialsAdapter.setIsRating(true);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (value == false) {
                    mRatingViewHolder.itemView.setVisibility(View.GONE);
                    for (BloggerAdapter2 adapter : mAdapters)
                        adapter.setIsRating(false);
                    mSocialsAdapter.setIsRating(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mRatingAnimation.start();
    }

    // Accessed by ObjectAnimator through the "RatingAnimation" property.
    @SuppressWarnings("unused")
    public float getRatingAnimation() {
        return mRatingViewHolder.itemView.getAlpha();
    }

    /**
     * Called by ObjectAnimator on each frame of the RatingAnimation property.
     */
    @SuppressWarnings("unused")
    public void setRatingAnimation(float value) {
        mRatingViewHolder.itemView.setAlpha(value);
    }

    /**
     * Lets other code check which blogger this screen shows, comparing through
     * Utils.isStringsEquals.
     */
    public boolean isBoggerIdEquals(String id) {
        return Utils.isStringsEquals(mBloggerId, id);
    }
}
