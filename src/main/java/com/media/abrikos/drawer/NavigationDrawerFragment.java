/*
 * Builds the navigation drawer panel and reports the user's choice to the host activity as a
 * DrawerItem enum value. One shared click listener serves the eight item views: it closes the
 * drawer, or hides the search field when there is no DrawerLayout, and then calls the host's
 * callback. The host must call setUp after the view is created. With a DrawerLayout, setUp
 * installs an ActionBarDrawerToggle and opens the drawer for first-time users; with null it
 * restyles the panel dark. Auth and counter listeners registered in onCreateView and removed in
 * onDestroyView keep the header, login/exit buttons, item badges and selection highlight current.
 */
package com.media.abrikos.drawer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.media.abrikos.MainActivity;
import com.media.abrikos.MainApplication;
import com.media.abrikos.R;
import com.media.abrikos.bloggers.BloggersFragment;
import com.media.abrikos.bloggers.FavoritesBloggersFragment;
import com.media.abrikos.exclusive.ExclusiveFragment;
import com.media.abrikos.favorite_content.FavoriteContentFragment;
import com.media.abrikos.feed.FeedFragment;
import com.media.abrikos.footer.Footer;
import com.media.abrikos.footer.GlobalCountersListener;
import com.media.abrikos.login.LoginActivity;
import com.media.abrikos.news.NewsFragment;
import com.media.abrikos.personal.PersonalFragment;
import com.media.abrikos.utils.ApiAsyncTask;
import com.media.abrikos.utils.AppUtils;
import com.media.abrikos.utils.AuthHelper;
import com.media.abrikos.utils.VkHelper;
import com.media.abrikos.video.VideoFragment;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;

import org.json.JSONObject;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment implements GlobalCountersListener {

    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Shared preference that tracks whether the user has opened the drawer manually.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Null when setUp was given no DrawerLayout, meaning the panel is shown permanently; most
     * methods branch on this and do nothing drawer-related in that case.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * The fragment's container in the activity layout, looked up in setUp. Every open, close and
     * isDrawerOpen call targets it.
     */
    private View mFragmentContainerView;

    private View mRoot;
    private View mAuthLayout;
    private TextView mNameTextView;
    private ImageView mAvatarImageView;
    private View mLoginButton;
    private View mExitButton;
    /**
     * Holds the view class com.media.abrikos.drawer.DrawerItem, not the nested enum of the same
     * simple name. Filled in onCreateView and used for click wiring and selection highlighting.
     */
    private com.media.abrikos.drawer.DrawerItem[] mDrawerItems;
    private OnDrawerShowListener mDrawerShowListener;
    private SearchDrawerItem mSearchDrawerItem;

    /**
     * Loaded from default SharedPreferences in onCreate and set to true, and persisted, the first
     * time the drawer finishes opening.
     */
    private boolean mUserLearnedDrawer;
    /**
     * True when the fragment is recreated from saved state, which suppresses the first-run
     * auto-open in setUp.
     */
    private boolean mFromSavedInstanceState;

    /**
     * One instance serves all eight item views and tells them apart by view id. The search item is
     * not in mDrawerItems, so it never reaches this listener.
     */
    private OnSingleClickListener mOnItemClick = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {

            // With no DrawerLayout the panel stays visible, so instead of closing anything the
            // click only dismisses the search field.
            if (mDrawerLayout == null) {
                mSearchDrawerItem.hideSearch();
            } else {
                mDrawerLayout.closeDrawer(mFragmentContainerView);
            }
            // mCallbacks is cleared in onDetach, so a click that arrives after detach is ignored
            // here rather than crashing.
            if (mCallbacks != null) {
                switch(v.getId()) {
                    case R.id.item_feed:
                        mCallbacks.onNavigationDrawerItemSelected(DrawerItem.FEED);
                        MainApplication.analyticsUserEvent("menuFeed", "");
                        break;

                    case R.id.item_video:
                        mCallbacks.onNavigationDrawerItemSelected(DrawerItem.VIDEO);
                        MainApplication.analyticsUserEvent("menuVideo", "");
                        break;

                    case R.id.item_news:
                        mCallbacks.onNavigationDrawerItemSelected(DrawerItem.NEWS);
                        MainApplication.analyticsUserEvent("menuNews", "");
                        break;

                    case R.id.item_bloggers:
                        mCallbacks.onNavigationDrawerItemSelected(DrawerItem.BLOGGERS);
                        MainApplication.analyticsUserEvent("menuBloggers", "");
                        break;

                    case R.id.item_favorite_bloggers:
                        mCallbacks.onNavigationDrawerItemSelected(DrawerItem.FAVORITE_BLOGGERS);
                        MainApplication.analyticsUserEvent("menuNotifies", "");
                        break;

                    case R.id.item_exclusive:
                        mCallbacks.onNavigationDrawerItemSelected(DrawerItem.EXCLUSIVE);
                        MainApplication.analyticsUserEvent("menuExclusive", "");
                        break;

                    // Premium is the only item that reports no analytics event.
                    case R.id.item_premium:
                        mCallbacks.onNavigationDrawerItemSelected(DrawerItem.PREMIUM);
                        break;

                    case R.id.item_favorite_content:
                        mCallbacks.onNavigationDrawerItemSelected(DrawerItem.FAVORITE_CONTENT);
                        MainApplication.analyticsUserEvent("menuFavorites", "");
                        break;
                }
            }
        }
    };

    private AuthHelper.OnAuthStatusChangeListener mAuthStatusChangeListener = new AuthHelper.OnAuthStatusChangeListener() {
        @Override
        public void onChange() {
            setAuthStatus();
        }
    };

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        // Any restored state counts, even if the drawer was never opened in the previous instance.
        if (savedInstanceState != null) {
            mFromSavedInstanceState = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected below are never called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRoot = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mSearchDrawerItem = (SearchDrawerItem) mRoot.findViewById(R.id.item_search);

        // The array order only affects iteration. Selection matches by view id, so reordering
        // these entries changes nothing visible.
        mDrawerItems = new com.media.abrikos.drawer.DrawerItem[8];
        mDrawerItems[0] = (com.media.abrikos.drawer.DrawerItem) mRoot.findViewById(R.id.item_feed);
        mDrawerItems[1] = (com.media.abrikos.drawer.DrawerItem) mRoot.findViewById(R.id.item_news);
        mDrawerItems[2] = (com.media.abrikos.drawer.DrawerItem) mRoot.findViewById(R.id.item_favorite_bloggers);
        mDrawerItems[3] = (com.media.abrikos.drawer.DrawerItem) mRoot.findViewById(R.id.item_video);
        mDrawerItems[4] = (com.media.abrikos.drawer.DrawerItem) mRoot.findViewById(R.id.item_bloggers);
        mDrawerItems[5] = (com.media.abrikos.drawer.DrawerItem) mRoot.findViewById(R.id.item_premium);
        mDrawerItems[6] = (com.media.abrikos.drawer.DrawerItem) mRoot.findViewById(R.id.item_favorite_content);
        mDrawerItems[7] = (com.media.abrikos.drawer.DrawerItem) mRoot.findViewById(R.id.item_exclusive);

        for (com.media.abrikos.drawer.DrawerItem drawerItem : mDrawerItems) {
            drawerItem.setOnClickListener(mOnItemClick);
        }

        mAuthLayout = mRoot.findViewById(R.id.auth_layout);
        mAuthLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Unlike mOnItemClick, this handler does not check mCallbacks for null.
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(mFragmentContainerView);
                }
                mCallbacks.onNavigationDrawerItemSelected(DrawerItem.PERSONAL);
            }
        });
        mAvatarImageView = (ImageView) mRoot.findViewById(R.id.avatar_image_view);
        mNameTextView = (TextView) mRoot.findViewById(R.id.user_name_text);
        mLoginButton = mRoot.findViewById(R.id.text_view_login);
        mLoginButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                LoginActivity.show(getActivity());
                MainApplication.analyticsUserEvent("menuLogin", "");
            }
        });
        mExitButton = mRoot.findViewById(R.id.text_view_exit);
        // Hidden until setAuthStatus below decides visibility from the current auth type.
        mExitButton.setVisibility(View.GONE);
        mExitButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // With an empty API token only the local logout runs. Otherwise an "auth.logout"
                // ApiAsyncTask is built, and its answer callback does the local logout whether ok
                // is true or false.
                if (Utils.isStringEmpty(AuthHelper.getToken(getActivity()))) {
                    VkHelper.logout(getActivity());
                } else {
                    new ApiAsyncTask(getActivity(), false, "auth.logout", new ApiAsyncTask.ApiAnswerListener() {
                        @Override
                        public void onAnswer(boolean ok, String error, JSONObject rootJson) {
                            VkHelper.logout(getActivity());
                        }
                    });
                }
                // Both events are logged in either branch, before the asynchronous logout has
                // answered.
                MainApplication.analyticsUserEvent("menuLogout", "");
                MainApplication.analyticsUserEvent("userLogout", "");
            }
        });

        // Applies the current auth state once, then subscribes so later changes re-run
        // setAuthStatus.
        setAuthStatus();
        AuthHelper.addOnAuthStatusChangeListener(mAuthStatusChangeListener);
        Footer.addContersListener(this);

        return mRoot;
    }

    @Override
    public void onDestroyView() {
        // Mirrors the two registrations in onCreateView, so later auth or counter changes are no
        // longer routed to this fragment once its views are gone.
        AuthHelper.removeOnAuthStatusChangeListener(mAuthStatusChangeListener);
        Footer.removeContersListener(this);
        super.onDestroyView();
    }

    public boolean isOpen () {
        // Always false when the panel runs without a DrawerLayout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void switchState () {

        // Does nothing without a DrawerLayout.
        if (mDrawerLayout != null) {
            if (mDrawerLayout.isDrawerOpen(mFragmentContainerView)) {
                mDrawerLayout.closeDrawer(mFragmentContainerView);
            } else {
                mDrawerLayout.openDrawer(mFragmentContainerView);
            }
        }
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Needs an attached activity. It must also run after onCreateView, because the null-layout
        // branch calls setDark, which uses mRoot and the views found there.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        if (drawerLayout != null) {

            // set a custom shadow that overlays the main content when the drawer opens
            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

            // getActionBar casts the activity to AppCompatActivity and assumes it has a support
            // action bar.
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            // ActionBarDrawerToggle ties together the the proper interactions
            // between the navigation drawer and the action bar app icon.
            mDrawerToggle = new ActionBarDrawerToggle(
                    getActivity(),                    /* host Activity */
                    mDrawerLayout,                    /* DrawerLayout object */
                    0,  /* "open drawer" description for accessibility */
                    0  /* "close drawer" description for accessibility */
            ) {
                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    // Drawer events can arrive after the fragment is detached, when getActivity()
                    // would return null.
                    if (!isAdded()) {
                        return;
                    }

                    getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                    if (mDrawerShowListener != null) {
                        mDrawerShowListener.onHide();
                    }
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    if (!isAdded()) {
                        return;
                    }

                    if (!mUserLearnedDrawer) {
                        // The user manually opened the drawer; store this flag to prevent auto-showing
                        // the navigation drawer automatically in the future.
                        mUserLearnedDrawer = true;
                        SharedPreferences sp = PreferenceManager
                                .getDefaultSharedPreferences(getActivity());
                        sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                    }

                    getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);
                    // Fires on every slide frame while any part of the drawer is visible, during
                    // both opening and closing. onHide fires only once the drawer is fully closed.
                    if (mDrawerShowListener != null && slideOffset > 0) {
                        mDrawerShowListener.onShowing();
                    }
                    // Any drag or animation of the drawer dismisses the search field.
                    mSearchDrawerItem.hideSearch();
                }
            };

            // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
            if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
                mDrawerLayout.openDrawer(mFragmentContainerView);
            }

            // Defer code dependent on restoration of previous instance state.
            mDrawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    mDrawerToggle.syncState();
                }
            });

            // Replaces whatever drawer listener the layout had. The toggle is now the only
            // receiver of drawer events.
            mDrawerLayout.setDrawerListener(mDrawerToggle);
        } else {
            // Without a drawer the panel gets the dark palette and icons.
            setDark();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the interface the host must implement.
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so clicks after detach skip the callback through the null check in mOnItemClick.
        mCallbacks = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the drawer is open, show the global app actions in the action bar. See also
        // showGlobalContextActionBar, which controls the top-left area of the action bar.
        if (mDrawerLayout != null && isOpen()) {
            showGlobalContextActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Let the drawer toggle handle the item first.
        return (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    /**
     * Shows the action bar title while the drawer is open.
     */
    private void showGlobalContextActionBar() {
        if (isAdded()) {
            getActionBar().setDisplayShowTitleEnabled(true);
          }
    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(DrawerItem item);
        void onDebug (View view);
    }

    /**
     * Returns 0 for PersonalFragment, null or any unlisted fragment, so no item matches and
     * setSelectedItem clears every highlight. Because FavoritesBloggersFragment is tested before
     * BloggersFragment, a fragment matching both maps to the favorites item.
     */
    private int getItemIdByFragment (Fragment fragment) {
        int id = 0;

        if (fragment instanceof FeedFragment) {
            id = R.id.item_feed;
        } else if (fragment instanceof NewsFragment) {
            id = R.id.item_news;
        } else if (fragment instanceof FavoritesBloggersFragment) {
            id = R.id.item_favorite_bloggers;
        } else if (fragment instanceof BloggersFragment) {
            id = R.id.item_bloggers;
        } else if (fragment instanceof VideoFragment) {
            id = R.id.item_video;
        } else if (fragment instanceof ExclusiveFragment) {
            id = R.id.item_exclusive;
        } else if (fragment instanceof FavoriteContentFragment) {
            id = R.id.item_favorite_content;
        }

        return id;
    }

    /**
     * Returns an empty string for PersonalFragment, null or unlisted fragments. For a listed
     * fragment it reads the string through fragment.getActivity(), which must be attached.
     */
    public static String getItemTitleByFragment(Fragment fragment) {
        int id = 0;

        if (fragment instanceof FeedFragment) {
            id = R.string.drawer_item_feed;
        } else if (fragment instanceof NewsFragment) {
            id = R.string.drawer_item_news;
        } else if (fragment instanceof FavoritesBloggersFragment) {
            id = R.string.drawer_item_favorite_bloggers;
        } else if (fragment instanceof BloggersFragment) {
            id = R.string.drawer_item_bloggers;
        } else if (fragment instanceof VideoFragment) {
            id = R.string.drawer_item_video;
        } else if (fragment instanceof ExclusiveFragment) {
            id = R.string.drawer_item_exclusive;
        } else if (fragment instanceof FavoriteContentFragment) {
            id = R.string.drawer_item_favorite_content;
        } else if (fragment instanceof PersonalFragment) {
            id = 0;
        }

        return id == 0 ? "" :  fragment.getActivity().getString(id);
    }

    /**
     * Does nothing unless the host is MainActivity. It needs mDrawerItems, so it must run after
     * onCreateView.
     */
    public void setSelectedItem() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            Fragment fragment = ((MainActivity) activity).getCurrentFragment();
            int id = getItemIdByFragment(fragment);
            for (com.media.abrikos.drawer.DrawerItem drawerItem : mDrawerItems) {
                // Example: if the current fragment is a VideoFragment, id is R.id.item_video, so
                // only the video item is selected and the other seven are cleared.
                drawerItem.setSelected(drawerItem.getId() == id);
            }
        }
    }
    
    public OnDrawerShowListener getOnDrawerShowListener() {
        return mDrawerShowListener;
    }

    public void setOnDrawerShowListener(OnDrawerShowListener drawerShowListener) {
        mDrawerShowListener = drawerShowListener;
    }

    /**
     * Notified from the drawer toggle's slide and close callbacks, so it only receives events when
     * setUp had a DrawerLayout.
     */
    public interface OnDrawerShowListener {
        void onShowing();
        void onHide();
    }

    private void setAuthStatus() {
        // The auth listener may fire while the fragment is detached, when getActivity() and the
        // views cannot be used.
        if (!isAdded()) {
            return;
        }
        // An auth type of NONE_AUTH means no user is signed in. The profile header and exit button are
        // shown only when signed in, the login button only when not.
        boolean isAuth = AuthHelper.getAuthType(getActivity()) != AuthHelper.NONE_AUTH;
        mAuthLayout.setVisibility(isAuth ? View.VISIBLE : View.GONE);
        mLoginButton.setVisibility(isAuth ? View.GONE : View.VISIBLE);
        mExitButton.setVisibility(isAuth ? View.VISIBLE : View.GONE);
        if (isAuth) {
            AppUtils.loadAvatar(mAvatarImageView, AuthHelper.getSelfAvatar(getActivity()));
            mNameTextView.setText(AuthHelper.getSelfName(getActivity()));
        }
        // Selection is refreshed too, so it also runs on every auth change.
        setSelectedItem();
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return mDrawerToggle;
    }

    /**
     * Reached only from setUp with a null DrawerLayout, after onCreateView has set the views it
     * recolors.
     */
    private void setDark () {
        int backColor = ContextCompat.getColor(getContext(), R.color.color_primary);
        mRoot.setBackgroundColor(backColor);
        mAuthLayout.setBackgroundColor(backColor);
        mNameTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_accent));

        setDrawerItemsDark((ViewGroup) mRoot);
        // Parallel arrays matched by index: item_ids[i] gets icon_ids[i], and both hold ten
        // entries. The login and exit views are cast to the DrawerItem view class, so the layout
        // must declare them as that type.
        int item_ids[] = {R.id.item_feed, R.id.item_favorite_content, R.id.item_video,
            R.id.item_news, R.id.item_bloggers, R.id.item_favorite_bloggers, R.id.item_exclusive,
            R.id.item_premium, R.id.text_view_login, R.id.text_view_exit};

        int icon_ids[] = {R.drawable.drawer_feed_dark, R.drawable.drawer_favorite_content_dark,
            R.drawable.drawer_video_dark, R.drawable.drawer_news_dark, R.drawable.drawer_bloggers_dark,
            R.drawable.drawer_favorites_bloggers_dark, R.drawable.drawer_exclusive_dark,
            R.drawable.drawer_premium_dark, R.drawable.drawer_login_dark, R.drawable.drawer_logout_dark};

        // Each id is looked up and cast, so every id listed must exist in mRoot as a DrawerItem
        // view.
        for (int i = 0; i < item_ids.length; i++) {
            com.media.abrikos.drawer.DrawerItem drawerItem = (com.media.abrikos.drawer.DrawerItem) mRoot.findViewById(item_ids[i]);
            drawerItem.setIconResource(icon_ids[i]);
        }

        // Both separators get the same fixed opaque dark gray.
        mRoot.findViewById(R.id.separator).setBackgroundColor(0xff404040);
        mRoot.findViewById(R.id.separator2).setBackgroundColor(0xff404040);
    }

    /**
     * Depth-first walk over the whole view tree. A DrawerItem or SearchDrawerItem is restyled but
     * not descended into; other ViewGroups are recursed.
     */
    private void setDrawerItemsDark (ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof com.media.abrikos.drawer.DrawerItem) {
                ((com.media.abrikos.drawer.DrawerItem) view).setDark();
            } else if (view instanceof SearchDrawerItem) {
                ((SearchDrawerItem) view).setDark();
            } else if (view instanceof ViewGroup) {
                setDrawerItemsDark((ViewGroup) view);
            }
        }
    }

    public void hideSearchKeybord() {
        // Guards callers that run before onCreateView has found the search item.
        if (mSearchDrawerItem != null) {
            mSearchDrawerItem.hideSearch();
        }
    }

    /**
     * Each of the four counters sets the badge of one item, looking the view up by id on every
     * call. The listener is registered only after mRoot is set.
     */
    @Override
    public void onCountersChange(int favoritesCount, int videoCount, int newsCount, int exclusiveCount) {
        ((com.media.abrikos.drawer.DrawerItem) mRoot.findViewById(R.id.item_favorite_content)).setCount(favoritesCount);
        ((com.media.abrikos.drawer.DrawerItem) mRoot.findViewById(R.id.item_video)).setCount(videoCount);
        ((com.media.abrikos.drawer.DrawerItem) mRoot.findViewById(R.id.item_news)).setCount(newsCount);
        ((com.media.abrikos.drawer.DrawerItem) mRoot.findViewById(R.id.item_exclusive)).setCount(exclusiveCount);
    }

    /**
     * Gives the vertical centre of the exclusive item in screen coordinates. Example: top y of 300
     * and height 100 give 300 + 50 = 350. It returns 0 if the view is not found.
     */
    public int getExclusiveTop() {
        View view =  mRoot.findViewById(R.id.item_exclusive);
        if (view != null) {
            int y[] = new int[2];
            // getLocationOnScreen fills index 0 with x and index 1 with y; only y is used.
            view.getLocationOnScreen(y);
            return y[1] + view.getHeight() / 2;
        }
        return 0;
    }

    /**
     * Selection values passed to NavigationDrawerCallbacks. PERSONAL comes from the auth header
     * click, and each other constant comes from one item click case.
     */
    public enum DrawerItem {
        PERSONAL, FEED, NEWS, FAVORITE_BLOGGERS, VIDEO, BLOGGERS, PREMIUM, FAVORITE_CONTENT, EXCLUSIVE
    }
}
