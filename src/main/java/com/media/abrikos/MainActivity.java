/*
 * Runs the app's main screen. It picks a phone or tablet layout, sets up the toolbar and
 * navigation drawer, and shows one content fragment at a time in the container under the tag
 * "FRAGMENT_TAG". Drawer picks and footer taps both go through createFragment. Each attach then
 * reaches onAttachFragment, which refreshes the menu, the action bar logo or title, the footer
 * highlight and the drawer selection. The splash view is hidden on a timer, on restore, on some
 * activity results, or when Branch reports no referral data. Branch links and push-notification
 * extras open CommentActivity for a post.
 */
package com.media.abrikos;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.media.abrikos.animation.FooterAnimation;
import com.media.abrikos.bloggers.BloggersFragment;
import com.media.abrikos.bloggers.FavoritesBloggersFragment;
import com.media.abrikos.comment.CommentActivity;
import com.media.abrikos.drawer.NavigationDrawerFragment;
import com.media.abrikos.exclusive.ExclusiveFragment;
import com.media.abrikos.exclusive.ExclusiveTourActivity;
import com.media.abrikos.favorite_content.FavoriteContentFragment;
import com.media.abrikos.feed.FeedFragment;
import com.media.abrikos.footer.Footer;
import com.media.abrikos.gcm.GcmRegistrationService;
import com.media.abrikos.news.NewsFragment;
import com.media.abrikos.personal.PersonalFragment;
import com.media.abrikos.post.PostModel;
import com.media.abrikos.post.PostUtils;
import com.media.abrikos.utils.DebugMenu;
import com.media.abrikos.utils.LoggerUtils;
import com.media.abrikos.video.VideoFragment;
import com.media.abrikos.view.SearchActionBar;
import com.media.abrikos.welcome_page.WelcomeBloggerActivity;
import com.media.abrikos.welcome_page.WelcomePageActivity;
import com.calvotor.common_lib.runnable.DeferredRunnable;
import com.calvotor.common_lib.utils.Utils;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

public class MainActivity extends AppActivity
		implements NavigationDrawerFragment.NavigationDrawerCallbacks
{

	/**
	 * Found under navigation_drawer or navigation_drawer2, depending on which layout was inflated,
	 * and used by the menu, home-button and attach callbacks that follow.
	 */
	public NavigationDrawerFragment mNavigationDrawerFragment;
	private SearchActionBar          mSearchActionBar;

	/**
	 * Footer tabs use indexes 0 to 3 for favorites, video, news and exclusive, the same mapping in
	 * footerClick and onFragmentChange; destroyed in onDestroy.
	 */
	private Footer			 mFooter;
	/**
	 * Created lazily on the first setFooterVisible call and reused afterwards.
	 */
	private FooterAnimation mFooterAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		int layoutResId = R.layout.activity_main;
		// A big tablet gets the tablet layout in any orientation, but a smaller tablet gets it
		// only in landscape, so a smaller tablet held in portrait uses the phone layout.
		if (Utils.isTabletBig(this) || (Utils.isTablet(this) && Utils.isLandscape(this)))
			layoutResId = R.layout.activity_main_tablet;
		setContentView(layoutResId);

		Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setElevation(0);

		// Set up the drawer; the tablet layout uses the alternative ids.
		View drawerLayout = findViewById(R.id.drawer_layout);
		// If the found root is not a DrawerLayout, setUp receives null. Only this branch marks the
		// current drawer item right after setup.
		if (drawerLayout == null) {
			drawerLayout = findViewById(R.id.drawer_layout2);
			mNavigationDrawerFragment = (NavigationDrawerFragment)
					getSupportFragmentManager().findFragmentById(R.id.navigation_drawer2);
			mNavigationDrawerFragment.setUp(R.id.navigation_drawer2,
					drawerLayout instanceof DrawerLayout ? (DrawerLayout) drawerLayout : null);
			if (mNavigationDrawerFragment != null)
				mNavigationDrawerFragment.setSelectedItem();
		}
		else {
			mNavigationDrawerFragment = (NavigationDrawerFragment)
					getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
			mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
					drawerLayout instanceof DrawerLayout ? (DrawerLayout) drawerLayout : null);
		}

		// Opening the drawer brings back the toolbar and footer if scrolling had hidden them;
		// closing it changes nothing.
		mNavigationDrawerFragment.setOnDrawerShowListener(new NavigationDrawerFragment.OnDrawerShowListener()
		{
			@Override
			public void onShowing()
			{
				showActionBar();
			}

			@Override
			public void onHide()
			{
			}
		});

		mFooter = (Footer) findViewById(R.id.footer_layout);

		// On first creation the feed is shown and the splash is closed by timer at the latest.
		// After recreation the FragmentManager restores the content fragment itself, so only the
		// action bar and footer are re-synced and the splash is hidden at once.
		if (savedInstanceState == null) {
			createFragment(NavigationDrawerFragment.DrawerItem.FEED);

			closeSplashDelayed(6000);

		}
		else {
			onFragmentChange();
			closeSplash();
		}

		// Push registration starts only on first creation, not after a rotation or other
		// recreation.
		if (savedInstanceState == null)
			GcmRegistrationService.start(this);

		// Notification taps arrive with their data in a "gcm_data" bundle. handleGcmData ignores a
		// missing bundle.
		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle gcm_bundle = getIntent().getExtras().getBundle("gcm_data");
			handleGcmData(gcm_bundle);
		}

	}

	/**
	 * Hands closeSplash to a DeferredRunnable built with the given delay, so the splash goes away
	 * even if nothing else closes it first.
	 */
	private void closeSplashDelayed(int delay)
	{
		new DeferredRunnable(delay) {
			@Override
			public void run()
			{
				closeSplash();
			}
		};
	}
	
	/**
	 * Needs a splash_screen view in whichever layout was inflated. Setting GONE again when already
	 * hidden has no further effect.
	 */
	private void closeSplash()
	{
		View splashScreen = findViewById(R.id.splash_screen);
		splashScreen.setVisibility(View.GONE);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		Branch branch = Branch.getInstance();
		// A Branch session starts on every onStart with the current intent's data URI. Null
		// referral params simply close the splash. With a post_id, the post is fetched as a video
		// when type is "video". On the first start only, WelcomeBloggerActivity may take over and
		// skip the comments screen. For example, a link with post_id and comment_id on a later
		// start opens CommentActivity at that comment. Without a post_id, only the first start
		// shows WelcomePageActivity.
		branch.initSession(new Branch.BranchReferralInitListener() {
			@Override
			public void onInitFinished(JSONObject referringParams, BranchError error)
			{
				Utils.log("[BRANCH] onInitFinished");

				if (referringParams != null) {
					final String postId = Utils.json2string(referringParams, "post_id");
					final String commentId = Utils.json2string(referringParams, "comment_id");
					final String type = Utils.json2string(referringParams, "type");

					if (!Utils.isStringEmpty(postId)) {
						PostUtils.getPost(MainActivity.this, postId, Utils.isStringsEquals(type, "video"), new PostUtils.OnGetPostListener() {
							@Override
							public void onGetPost(PostModel post)
							{
								SharedPreferences prefs = Utils.getNonsyncPrefs(MainActivity.this);
								boolean isFirstStart = prefs.getBoolean("isFirstStart", true);
								if (isFirstStart) {
									// The flag is cleared before any welcome screen opens, so a
									// welcome screen appears at most once per install, even if the
									// user backs out.
									prefs.edit().putBoolean("isFirstStart", false).apply();

									if (WelcomeBloggerActivity.show(MainActivity.this, post))
										return;
								}

								Utils.log("BRANCH URL, postId [" + postId+ "]  commentId [" + commentId + "]");
								CommentActivity.show(MainActivity.this, post, commentId);
							}
						});
					}
					else {
						SharedPreferences prefs = Utils.getNonsyncPrefs(MainActivity.this);
						boolean isFirstStart = prefs.getBoolean("isFirstStart", true);
						if (isFirstStart) {
							prefs.edit().putBoolean("isFirstStart", false).apply();
							WelcomePageActivity.show(MainActivity.this);
						}
					}
				}
				else
					closeSplash();
			}
		}, this.getIntent().getData(), this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Either of these two request codes hides the splash before the result goes to the base
		// class.
		if (requestCode == 1)
			closeSplash();
		if (requestCode == 7654)
			closeSplash();

		super.onActivityResult(requestCode, resultCode, data);

		// The result is passed on only when a search bar exists.
		if (mSearchActionBar != null)
			mSearchActionBar.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy()
	{
		// The footer is released before the base class tears the activity down.
		mFooter.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// While the drawer is open, the base class builds the menu. Otherwise only the exclusive
		// and favorite-content screens get the counters menu, and the title is re-enabled.
		if (!mNavigationDrawerFragment.isOpen()) {
			Fragment fragment = getCurrentFragment();
			if (fragment != null) {
				if (fragment instanceof ExclusiveFragment
					|| fragment instanceof FavoriteContentFragment) {
					getMenuInflater().inflate(R.menu.counters_fragment_menu, menu);
				}
			}

			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null)
				actionBar.setDisplayShowTitleEnabled(true);

			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// "Mark as viewed" goes to whichever of the two counter screens is current. Other items go
		// to DebugMenu first. The home button closes an open search bar if there is one, else
		// toggles the drawer. The method returns true in every case, so each item counts as
		// handled.
		if (id == R.id.counters_mark_as_viewed) {
			Fragment fragment = getCurrentFragment();
			if (fragment != null) {
				if (fragment instanceof ExclusiveFragment)
					((ExclusiveFragment) fragment).markAsViewed();
				else if (fragment instanceof FavoriteContentFragment)
					((FavoriteContentFragment) fragment).markAsViewed();
			}
		}
		else if (!DebugMenu.menuClick(this, item)) {
			switch (id) {
				case android.R.id.home:
					if (mSearchActionBar != null && mSearchActionBar.onBackPressed())
						break;

					mNavigationDrawerFragment.switchState();
					break;
			}
		}

		return true;
	}

	/**
	 * Acts only on a real change, so the footer animation always moves in step with the toolbar;
	 * hideActionBar mirrors this.
	 */
	public void showActionBar()
	{
		if (!isToolbarVisible()) {
			showToolbar();
			setFooterVisible(true);
		}
	}

	public void hideActionBar()
	{
		if (isToolbarVisible()) {
			hideToolbar();
			setFooterVisible(false);
		}
	}

	private void setFooterVisible(boolean value)
	{
		if (mFooter != null) {

			// Each value the footer animation reports is forwarded to the current fragment when it
			// is a TabbedScrollableFragment, so its tabs can move with the footer.
			if (mFooterAnimation == null) {
				mFooterAnimation = new FooterAnimation(mFooter);

				mFooterAnimation.setOnAnimateListener(new FooterAnimation.OnAnimateListener() {
					@Override
					public void onAnimate(float value)
					{
						Fragment fragment = getCurrentFragment();
						if (fragment != null && fragment instanceof TabbedScrollableFragment) {
							((TabbedScrollableFragment) fragment).setAnimation(value);
						}
					}
				});
			}

			mFooterAnimation.setVisible(value);
		}
	}

	@Override
	public void onNavigationDrawerItemSelected(NavigationDrawerFragment.DrawerItem drawerItem)
	{
		createFragment(drawerItem);
	}

	@Override
	public void onDebug(View anchor)
	{
		DebugMenu.show(anchor);
	}

	/**
	 * Drawer items not listed below fall back to DebugFragment.
	 */
	private void createFragment(NavigationDrawerFragment.DrawerItem drawerItem)
	{
		// update the main content by replacing fragments
		Class<? extends Fragment> fragmentClazz;
		switch (drawerItem) {
			case FEED:
				fragmentClazz = FeedFragment.class;
				break;

			case FAVORITE_CONTENT:
				fragmentClazz = FavoriteContentFragment.class;
				break;

			case NEWS:
				fragmentClazz = NewsFragment.class;
				break;

			case BLOGGERS:
				fragmentClazz = BloggersFragment.class;
				break;

			case FAVORITE_BLOGGERS:
				fragmentClazz = FavoritesBloggersFragment.class;
				break;

			case VIDEO:
				fragmentClazz = VideoFragment.class;
				break;

			case EXCLUSIVE:
				fragmentClazz = ExclusiveFragment.class;
				break;

			case PERSONAL:
				fragmentClazz = PersonalFragment.class;
				break;

			default:
				fragmentClazz = DebugFragment.class;
				break;
		}

		if (fragmentClazz != null) {
			Fragment fragment = getCurrentFragment();
			// Choosing the screen already shown does nothing. For example, tapping the feed while
			// FeedFragment is current keeps its state instead of rebuilding it.
			if (fragment == null || fragment.getClass() != fragmentClazz) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				try {
					// Needs a public no-argument constructor. If creation or commit fails, the
					// error is logged and the old content stays. Reordering lets the new fragment
					// attach after the old one is gone, so onAttachFragment finds it by the tag.
					fragment = fragmentClazz.newInstance();
					fragmentManager
							.beginTransaction()
							.setReorderingAllowed(true)
							.replace(R.id.container, fragment, "FRAGMENT_TAG")
							.commit();
				}
				catch (Exception exc) {
					Utils.printStackTrace(exc);
				}

			}
		}
	}

	/**
	 * Fires for every attached fragment, including the drawer. The menu is invalidated each time,
	 * but footer, title and drawer selection update only for content fragments.
	 */
	@Override
	public void onAttachFragment(Fragment fragment)
	{
		super.onAttachFragment(fragment);

		invalidateOptionsMenu();

		if (!(fragment instanceof NavigationDrawerFragment)) {
			onFragmentChange();

			if (mNavigationDrawerFragment != null)
				mNavigationDrawerFragment.setSelectedItem();
		}
	}

	/**
	 * Syncs the action bar and footer to the current fragment. Screens without a footer tab, such
	 * as the feed, get index -1. Each time the exclusive screen becomes current, including after
	 * recreation, ExclusiveTourActivity.show is also called.
	 */
	private void onFragmentChange()
	{
		Fragment fragment = getCurrentFragment();
		tuneActionBar();

		int index = -1;
		if (fragment != null && mFooter != null) {
			if (fragment instanceof ExclusiveFragment) {
				index = 3;
				ExclusiveTourActivity.show(this);
			}
			else if (fragment instanceof FavoriteContentFragment)
				index = 0;
			else if (fragment instanceof VideoFragment)
				index = 1;
			else if (fragment instanceof NewsFragment)
				index = 2;

			mFooter.setItemIndex(index);
		}
	}

	/**
	 * Returns null until the first replace transaction has run.
	 */
	public Fragment getCurrentFragment()
	{
		return getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");
	}

	/**
	 * The feed, the personal screen, or no fragment at all get a new logo ImageView as the custom
	 * view with an empty title. Every other screen shows the title the drawer reports for that
	 * fragment.
	 */
	private void tuneActionBar()
	{
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			Fragment fragment = getCurrentFragment();
			if (fragment == null || fragment instanceof FeedFragment || fragment instanceof PersonalFragment) {
				ImageView logo = new ImageView(this);
				logo.setImageResource(R.drawable.actionbar_logo);
				actionBar.setCustomView(logo);

				actionBar.setDisplayShowTitleEnabled(false);
				actionBar.setDisplayShowCustomEnabled(true);
				actionBar.setTitle("");
			}
			else {
				actionBar.setDisplayShowTitleEnabled(true);
				actionBar.setDisplayShowCustomEnabled(false);
				String title = NavigationDrawerFragment.getItemTitleByFragment(fragment);
				actionBar.setTitle(title);
			}
		}
	}

	/**
	 * Footer index to screen follows the same mapping as onFragmentChange, and indexes outside 0
	 * to 3 are ignored. The analytics event is sent even when that screen is already shown and
	 * createFragment changes nothing.
	 */
	@Override
	public void footerClick(int index)
	{
		switch (index) {
			case 0:
				onNavigationDrawerItemSelected(NavigationDrawerFragment.DrawerItem.FAVORITE_CONTENT);
				MainApplication.analyticsUserEvent("footerFavorites", "");
				break;

			case 1:
				onNavigationDrawerItemSelected(NavigationDrawerFragment.DrawerItem.VIDEO);
				MainApplication.analyticsUserEvent("footerVideo", "");
				break;

			case 2:
				onNavigationDrawerItemSelected(NavigationDrawerFragment.DrawerItem.NEWS);
				MainApplication.analyticsUserEvent("footerNews", "");
				break;

			case 3:
				onNavigationDrawerItemSelected(NavigationDrawerFragment.DrawerItem.EXCLUSIVE);
				MainApplication.analyticsUserEvent("footerExclusive", "");
				break;
		}
	}

	/**
	 * A scroll in any list hides the drawer's search keyboard and collapses an open search bar.
	 */
	public void onRecyclerViewScroll()
	{
		if (mNavigationDrawerFragment != null)
			mNavigationDrawerFragment.hideSearchKeybord();

		if (mSearchActionBar != null)
			mSearchActionBar.onBackPressed();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// onStart hands getIntent().getData() to Branch, so a link that reaches the running app
		// must replace the old intent.
		setIntent(intent);

		// The same notification handling as in onCreate applies when the running activity receives
		// a new intent.
		if (intent != null && intent.getExtras() != null) {
			Bundle gcm_bundle = intent.getExtras().getBundle("gcm_data");
			handleGcmData(gcm_bundle);
		}
	}

	/**
	 * Needs a non-empty id. Type "video" opens comments for a video post and "news" for a
	 * non-video post. Any other type is only logged and returns false.
	 */
	private boolean handleGcmData(Bundle gcm_bundle)
	{
		boolean res = false;

		if (gcm_bundle != null) {
			String type = gcm_bundle.getString("type");
			String id = gcm_bundle.getString("id");

			if (!Utils.isStringEmpty(id)) {
				Utils.log("CLICK ON GCM NOTIFICATION type:" + type + " / id:" + id);
				LoggerUtils.log(this, "click_on_gcm_notification", "type: " + type + " / id:" + id);

				if (Utils.isStringsEquals(type, "video")) {
					CommentActivity.show(this, id, true);
					res = true;
				}
				else if (Utils.isStringsEquals(type, "news")) {
					CommentActivity.show(this, id, false);
					res = true;
				}
			}
		}

		return res;
	}

}
