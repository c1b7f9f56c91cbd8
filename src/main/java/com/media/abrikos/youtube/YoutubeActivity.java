/*
 * Plays a YouTube video in an embedded player and lists the post's comments and more videos
 * beneath it, with a footer that slides away while scrolling. The static show methods pull a video
 * id out of a URL and either open this screen or hand the URL to an outside viewer. onCreate
 * restores its fields from the intent or the saved bundle, starts the player, wires the adapter
 * and registers post and comment listeners. It then shows cached rows from the database and
 * requests fresh ones, and the listeners reload from the database when those requests report
 * changes. Footer clicks return result codes offset by 10000, which nested player screens pass
 * back to the first caller.
 */
package com.media.abrikos.youtube;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.appsee.Appsee;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.media.abrikos.AppAdapter;
import com.media.abrikos.AppSessionTracker;
import com.media.abrikos.MainApplication;
import com.media.abrikos.R;
import com.media.abrikos.comment.AddCommentActivity;
import com.media.abrikos.comment.CommentModel;
import com.media.abrikos.comment.CommentUtils;
import com.media.abrikos.footer.Footer;
import com.media.abrikos.post.PostModel;
import com.media.abrikos.post.PostType;
import com.media.abrikos.post.PostUtils;
import com.media.abrikos.utils.RateUtils;
import com.media.abrikos.utils.ShareUtils;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.runnable.DeferredRunnable;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoutubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

	private static final String DEVELOPER_KEY = "YOUR_YOUTUBE_DEVELOPER_KEY";
	/**
	 * Request code for the player's recovery dialog; onActivityResult initializes the player again
	 * when a result with this code arrives.
	 */
	private static final int RECOVERY_DIALOG_REQUEST = 2;
	/**
	 * Static, so it is shared by every instance of the screen; checkOrientation logs an analytics
	 * event only when the new orientation differs from this stored one.
	 */
	private static int mScreenOrientation = Configuration.ORIENTATION_PORTRAIT;
	private PostModel mPostModel;
	private String mVideoId;
	/**
	 * Either a comment id to scroll to once comments load, or the SHOW_COMMENTS marker; it is
	 * emptied after its first use.
	 */
	private String mScrollToCommentId;
	/**
	 * False means the first playback is paused as soon as it starts; the player listener then sets
	 * it true so later plays are left alone.
	 */
	private boolean mIsVideoStart;
	private YouTubePlayerView mPlayerView;
	private RecyclerView mRecyclerView;
	private Footer mFooter;
	private YoutubeAdapter mAdapter;
	/**
	 * Cap on how many related videos loadPostsFromDB keeps; it starts at 10, grows by 10 per
	 * more-videos click and is kept in the saved state.
	 */
	private int mMoreVideosCount;
	/**
	 * Set in onStart; finish reports an aborted video when the screen never got that far.
	 */
	private boolean mIsStarted = false;
	/**
	 * Adapter post count taken just before the last page request, so the next database load can
	 * tell whether the list grew.
	 */
	private int mOldMorePostsCount = 0;
	/**
	 * A change to the shown post replaces it in place, while a change to any other post only
	 * rebuilds the related list.
	 */
	private PostUtils.OnPostChangeListener mOnPostChange = new PostUtils.OnPostChangeListener() {
		@Override public void postChange(PostModel postModel) {
			if (mPostModel != null) {
				if (Utils.isStringsEquals(mPostModel.getId(), postModel.getId())) {
					// The incoming model takes the old one's category, and copyFlags runs between
					// the two before mPostModel is swapped for the new instance.
					postModel.setCategory(mPostModel.getCategory());
					mPostModel.copyFlags(postModel);
					mPostModel = postModel;
					mAdapter.setPostModel(mRecyclerView, mPostModel);
				} else {
					loadPostsFromDB();
				}
			}
		}

		@Override public void postsChange() {
			if (mPostModel != null) {
				// The current post is read again by id; a match goes through postChange, whose
				// same-id branch does not reload the list, hence the explicit reload after it.
				PostModel postModel = Model.getModelById(YoutubeActivity.this, PostModel.class, mPostModel.getId());
				if (postModel != null) {
					postChange(postModel);
				}
				loadPostsFromDB();
			}
		}

		@Override public void error() {

		}

		@Override public void needReload() {

		}
	};
	/**
	 * Every comment change, at the end of the list or not, rebuilds the comment rows from the
	 * database.
	 */
	private CommentUtils.OnCommentChangeListener mGetCommentListener = new CommentUtils.OnCommentChangeListener() {
		@Override public void commentsChange(boolean isEnd) {
			loadCommentsFromDB();
		}

		@Override public void error() {

		}

	};
	public static final String SHOW_COMMENTS = "SHOW_COMMENTS";
	/**
	 * Handles push messages while the screen is in the foreground: a non-empty id with type video
	 * or news requests that id's posts from offset 0, and the results come back through the post
	 * listener.
	 */
	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getExtras() != null){
				Bundle extras = intent.getExtras();
				handleGcmData(extras);
			}
		}

		private void handleGcmData(Bundle bundle) {
			if (bundle != null) {
				String type  = bundle.getString("type");
				String postId  = bundle.getString("id");
				if (!Utils.isStringEmpty(postId)){
					if (Utils.isStringsEquals(type, "video")) {
						PostUtils.getPostsByBlogger(PostType.LOCAL_VIDEO, YoutubeActivity.this, postId, 0);
					} else if (Utils.isStringsEquals(type, "news")) {
						PostUtils.getPostsByBlogger(PostType.LOCAL_NEWS, YoutubeActivity.this, postId, 0);
					}
				}
			}
		}

	};

	/**
	 * Same as the full overload with no comment to scroll to.
	 */
	public static void show(Context context, VideoAttachInterface videoAttach, PostModel postModel, boolean isVideoStart) {
		show(context, videoAttach, postModel, isVideoStart,"");
	}

	public static void show(Context context, VideoAttachInterface videoAttach, PostModel postModel, boolean isVideoStart, String scrollToCommentId) {
		MainApplication.analyticsUserEvent("Video", "Play");
		Context baseContext = Utils.getBaseContext(context);
		// Only one player screen stays open: a call from inside a player screen finishes it before
		// opening the next.
		if (baseContext instanceof YoutubeActivity) {
			((YoutubeActivity) baseContext).finish();
		}
		String videoUrl = videoAttach.getVideoUrl();
		String videoId = getYouTubeId(videoUrl);
		// A URL with no recognizable YouTube id goes to any app that can view it; a failure to
		// start one is only logged.
		if (Utils.isStringEmpty(videoId)) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
				baseContext.startActivity(intent);
			} catch (Exception e) {
				Utils.printStackTrace(e);
			}
		} else {
			// Launched from an ordinary activity, request code 7654 is used, which
			// onActivityResult matches to pass footer codes further up.
			Intent intent = new Intent(baseContext, YoutubeActivity.class);
			intent.putExtra("videoId", videoId);
			intent.putExtra("postModel", postModel);
			intent.putExtra("scrollToCommentId", scrollToCommentId);
			intent.putExtra("isVideoStart", isVideoStart);
			Utils.log("isVideoStart " + isVideoStart);
			if (baseContext instanceof YoutubeActivity) {
				// The finished player screen passes its caller on, so the new screen's footer
				// result reaches that caller.
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				baseContext.startActivity(intent);
			} else if (baseContext instanceof Activity) {
				((Activity) baseContext).
						startActivityForResult(intent, 7654);
			} else {
				baseContext.startActivity(intent);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Appsee.start("YOUR_APPSEE_API_KEY");
		RateUtils.showVideo(this);
		// A fresh start reads the intent extras, while recreation reads the bundle written by
		// onSaveInstanceState.
		if (savedInstanceState == null) {
			if (getIntent() != null) {
				mVideoId = getIntent().getStringExtra("videoId");
				mPostModel = getIntent().getParcelableExtra("postModel");
				mScrollToCommentId = getIntent().getStringExtra("scrollToCommentId");
				mIsVideoStart = getIntent().getBooleanExtra("isVideoStart", false);
			}
			mMoreVideosCount = 10;
		} else {
			mVideoId = savedInstanceState.getString("videoId");
			mPostModel = savedInstanceState.getParcelable("postModel");
			mScrollToCommentId = savedInstanceState.getString("scrollToCommentId");
			mMoreVideosCount = savedInstanceState.getInt("moreVideosCount");
		}
		if (mPostModel != null) {
			mPostModel.debugPrintTypes();
		}
		setContentView(R.layout.activity_youtube);
		mPlayerView = (YouTubePlayerView) findViewById(R.id.player);
		// The player reports back through onInitializationSuccess or onInitializationFailure.
		mPlayerView.initialize(DEVELOPER_KEY, this);

		mFooter = (Footer) findViewById(R.id.footer_layout);
		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		// Vertical scrolling is allowed only when the adapter agrees, through canScrollVertically.
		LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
			@Override
			public boolean canScrollVertically() {
				return YoutubeActivity.this.canScrollVertically(super.canScrollVertically());
			}
		};
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mAdapter = new YoutubeAdapter(new YoutubeAdapter.Delegate() {
			@Override public void onMoreVideosClick() {
				// Each click raises the cap by 10, for example from 10 to 20, and requests the
				// next page starting at the current post count.
				mMoreVideosCount += 10;
				loadPosts();
			}
		});
		mAdapter.setOnProgressShowListener(new AppAdapter.OnProgressShowListener() {
			@Override
			public void onShow() {
				if (mPostModel != null) {
					// Reaching the progress row requests the next page of comments, offset by the
					// count already shown.
					CommentUtils.getComments(YoutubeActivity.this, mPostModel, mAdapter.getCommentsCount());
				}
			}
		});
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Near the top, when the offset is less than the footer height, the footer always
				// shows; within 60dp of the bottom it always hides; elsewhere a move of more than
				// 5 pixels down hides it and more than 5 up shows it. For example, with a 150px
				// footer and offset 100 it shows whatever the direction, and a 3px move in the
				// middle changes nothing.
				int isShow = 0;
				int offset = recyclerView.computeVerticalScrollOffset();
				if (offset < getHidingOffset()) {
					isShow = -1;
				} else
				if (offset > recyclerView.computeVerticalScrollRange() - recyclerView.getHeight() - Utils.DPtoPixels(YoutubeActivity.this, 60)) {
					isShow = 1;
				} else if (dy > 5) {
					isShow = 1;
				} else if (dy < -5) {
					isShow = -1;
				}
				if (isShow == -1) {
					showFooter();
				} else if (isShow == 1) {
					hideFooter();
				}
			}
		});
		// Listeners go in before the requests below, so the change callbacks from those requests
		// reach this screen.
		PostUtils.addPostListener(mOnPostChange);
		CommentUtils.addCommentListener(mGetCommentListener);
		mAdapter.setPostModel(mRecyclerView, mPostModel);
		// Cached posts and comments are shown first; the network requests after them bring fresh
		// data that the listeners load in turn.
		loadPostsFromDB();
		loadCommentsFromDB();
		if (mPostModel != null) {
			CommentUtils.getComments(this, mPostModel, 0);
		}
		loadPosts();
		checkOrientation(Utils.isLandscape(this) ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onDestroy() {
		// Removing the listeners stops the utilities from calling back into this destroyed screen.
		PostUtils.removePostListener(mOnPostChange);
		CommentUtils.removeCommentListener(mGetCommentListener);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppSessionTracker.setState(this, true);
		Appsee.startScreen(getClass().getName());
		MainApplication.analyticsScreenEvent(getClass().getName());
		// The receiver is registered only between onResume and onPause, so push messages are
		// handled only while the screen is visible.
		IntentFilter intentFilter = new IntentFilter("com.google.android.c2dm.intent.RECEIVE");
		intentFilter.setPriority(2);
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		unregisterReceiver(mBroadcastReceiver);
		AppSessionTracker.setState(this, false);
		super.onPause();
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored) {
		// Landscape always goes fullscreen, and the custom-layout flag leaves the surrounding
		// layout to this screen, which checkOrientation adjusts.
		player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE | YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
		// A restored player already has its video, so loading and the state listener are only set
		// up on a fresh start.
		if (!wasRestored) {
			player.loadVideo(mVideoId);
			player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
				@Override public void onLoading() {

				}

				@Override public void onLoaded(String s) {

				}

				@Override public void onAdStarted() {

				}

				@Override
				public void onVideoStarted() {
					// Without autostart the first playback is paused right away
					if (!mIsVideoStart) {
						player.pause();
						mIsVideoStart = true;
					}
				}

				@Override public void onVideoEnded() {

				}

				@Override public void onError(YouTubePlayer.ErrorReason errorReason) {

				}
			});
		}
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
		// Recoverable problems show the library's dialog, whose result comes back with
		// RECOVERY_DIALOG_REQUEST; anything else shows a toast built from youtube_error_player and
		// the reason.
		if (errorReason.isUserRecoverableError()) {
			errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
		} else {
			String errorMessage = String.format(getString(R.string.youtube_error_player), errorReason.toString());
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("videoId", mVideoId);
		outState.putString("scrollToCommentId", mScrollToCommentId);
		outState.putInt("moreVideosCount", mMoreVideosCount);
		// The post is written only when present, matching onCreate, which copes with a null post.
		if (mPostModel != null) {
			outState.putParcelable("postModel", mPostModel);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		mIsStarted = true;
		MainApplication.analyticsUserEvent("Video", "Success");
		MainApplication.analyticsUserEvent("Video_started", mVideoId);
		if (mPostModel != null) {
			MainApplication.analyticsUserEvent("Video_started_blogger", mPostModel.getBloggerName());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RECOVERY_DIALOG_REQUEST) {
			getYouTubePlayerProvider().initialize(DEVELOPER_KEY, this);
		}
		super.onActivityResult(requestCode, resultCode, data);
		// Footer result codes from a nested video screen are passed on to the caller
		if (requestCode == 7654 && resultCode >= 10000 && resultCode < 10000+4) {
			setResult(resultCode);
			finish();
		}
		// Request code 3 returning OK resets the adapter's progress position and moves the list to
		// its end.
		if (requestCode == 3 && resultCode == RESULT_OK) {
			mAdapter.resetLastProgressPosition();
			mAdapter.moveToEnd(mRecyclerView);
		}

	}

	@Override
	public void finish() {
		// Finishing before onStart ever ran is counted as an aborted video.
		if (!mIsStarted) {
			MainApplication.analyticsUserEvent("Video", "Abort");
		}
		super.finish();
	}

	protected YouTubePlayer.Provider getYouTubePlayerProvider() {
		return mPlayerView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		checkOrientation(newConfig.orientation);
	}

	/**
	 * Analytics fire only on a real orientation change, but the layout is applied on every call.
	 * Portrait with a post shows the footer and list and lets the player wrap its content;
	 * landscape, or no post, hides both and lets the player fill the screen.
	 */
	private void checkOrientation(int orientation) {
		if (mScreenOrientation != orientation) {
			mScreenOrientation = orientation;
			switch (mScreenOrientation) {
				case Configuration.ORIENTATION_PORTRAIT:
					MainApplication.analyticsUserEvent("screenPortrait", "");
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					MainApplication.analyticsUserEvent("screenLandscape", "");
					break;
			}
		}
		boolean isPortrait = mScreenOrientation == Configuration.ORIENTATION_PORTRAIT && mPostModel != null;
		mFooter.setVisibility(isPortrait?View.VISIBLE:View.GONE);
		mRecyclerView.setVisibility(isPortrait?View.VISIBLE:View.GONE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				isPortrait?ViewGroup.LayoutParams.WRAP_CONTENT:ViewGroup.LayoutParams.MATCH_PARENT);
		mPlayerView.setLayoutParams(lp);
	}

	/**
	 * Runs the query on the thread pool and applies the result on the main thread, where
	 * setComments returns the row index of mScrollToCommentId, or a negative value when there is
	 * none.
	 */
	private void loadCommentsFromDB() {
		if (mPostModel != null) {
			AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
				private ArrayList<CommentModel> mCommentModels = null;

				@Override protected Void doInBackground(Void... params) {
					mCommentModels =
							Model.getModelsByQuery(YoutubeActivity.this, CommentModel.class, "postId=?",
									new String[] { mPostModel.getId() });
					Collections.sort(mCommentModels, new Comparator<CommentModel>() {
						@Override public int compare(CommentModel lhs, CommentModel rhs) {
							// Comments are ordered by date ascending, so the oldest comes first.
							return lhs.getDate().compareTo(rhs.getDate());
						}
					});
					return null;
				}

				@Override protected void onPostExecute(Void aVoid) {
					final int scrollIndex = mAdapter.setComments(mRecyclerView, mCommentModels, mScrollToCommentId);
					// SHOW_COMMENTS is a marker rather than a comment id. It jumps to the
					// add-comment row once and is cleared, so later reloads leave the list where
					// the user has scrolled it.
					if (Utils.isStringsEquals(mScrollToCommentId, SHOW_COMMENTS)) {
						mScrollToCommentId = "";
						// The jump is deferred instead of immediate, so the adapter's new rows are
						// in place before scrolling.
						new DeferredRunnable(300) {
							@Override public void run() {
								onCommentClick();
							}
						};
					} else if (scrollIndex >= 0) {
						// Clearing the target keeps later reloads from jumping back to this
						// comment.
						mScrollToCommentId = "";
						new DeferredRunnable(300) {
							@Override public void run() {
								Utils.log("scrollToPosition: " + scrollIndex);
								mRecyclerView.scrollToPosition(scrollIndex);
							}
						};
					}
				}
			};
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}

	}

	public void share(PostModel postModel) {
		ShareUtils.share(this, postModel);
	}

	/**
	 * Saves the current post count, then requests the next page at that offset: LOCAL_VIDEO asks
	 * by the post's blogger id, the other types ask by type and category.
	 */
	private void loadPosts() {
		if (mPostModel != null) {
			mOldMorePostsCount = mAdapter.getPostsCount();
			PostType postType = getPostType();
			if (postType == PostType.LOCAL_VIDEO) {
				PostUtils.getPostsByBlogger(postType, this, mPostModel.getBloggerId(), mAdapter.getPostsCount());
			} else {
				PostUtils.getPosts(this, postType, mAdapter.getPostsCount(), mPostModel.getCategory());
			}
		}
	}

	private void loadPostsFromDB() {
		if (mPostModel != null) {
			AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
				private String mPostId;
				private String mBloggerId;
				private PostType mPostType;
				private ArrayList<PostModel> mPostModels = null;

				// Runs on the main thread and copies the type and ids, so the background query
				// does not read mPostModel while postChange may replace it.
				@Override protected void onPreExecute() {
					super.onPreExecute();
					mPostType = getPostType();
					if (mPostModel != null) {
						mPostId = mPostModel.getId();
						mBloggerId = mPostModel.getBloggerId();
					}
				}

				@Override protected Void doInBackground(Void... params) {
					ArrayList<PostModel> postModels;

					if (mPostType == PostType.LOCAL_VIDEO) {
						// LOCAL_VIDEO selects the blogger's rows with isVideo 1 and sorts them
						// with the PostModel comparator; other types read all models of that type.
						postModels = Model.getModelsByQuery(YoutubeActivity.this, PostModel.class, "bloggerId=? AND isVideo=?", new String[] { mBloggerId, "1" });
						Collections.sort(postModels, PostModel.getComparator());
					} else {
						postModels = PostModel.getModelsByType(YoutubeActivity.this, mPostType);
					}
					mPostModels = new ArrayList<>();

					// Skips the current post and non-video posts and stops at the cap; with a cap
					// of 10 and 15 rows including the current post, the first 10 others are kept.
					for (PostModel postModel : postModels) {
						if (!Utils.isStringsEquals(postModel.getId(), mPostId) && postModel.isVideo()) {
							mPostModels.add(postModel);
						}
						if (mPostModels.size() >= mMoreVideosCount) {
							break;
						}
					}

					return null;
				}

				@Override protected void onPostExecute(Void aVoid) {
					// The last argument is true when the list grew past the count saved before the
					// request; for example an old count of 10 and 20 now gives true, and 10 now
					// gives false.
					mAdapter.setPosts(mRecyclerView, mPostModels, mPostModels.size()>mOldMorePostsCount);

				}
			};
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
	}

	public void deleteComment(CommentModel commentModel) {
		if (mPostModel != null) {
			// The progress position is reset before the delete request; success is only recorded
			// in analytics.
			mAdapter.resetLastProgressPosition();
			CommentUtils.deleteComment(this, mPostModel, commentModel, new CommentUtils.OnAddCommentListener() {
				@Override public void onSuccess() {
					MainApplication.analyticsUserEvent("commentDelete", "");
				}

				@Override public void onError() {

				}
			});
		}
	}

	/**
	 * Takes the first match in the fixed order exclusive, favorite, recommended, top; a post with
	 * both the favorite and top types gives FAVORITE_VIDEO. No match, or no post, gives
	 * LOCAL_VIDEO.
	 */
	private PostType getPostType() {
		if (mPostModel != null) {
			PostType[] types = new PostType[] { PostType.EXCLUSIVE_VIDEO, PostType.FAVORITE_VIDEO, PostType.VIDEO_RECOMMENDED, PostType.VIDEO_TOP };
			for (PostType type : types) {
				if (mPostModel.isHasType(type)) {
					return type;
				}
			}
		}
		return PostType.LOCAL_VIDEO;
	}

	private static String getYouTubeId(String youTubeUrl) {
		String[] regexp = {"(http:\\/\\/|https:\\/\\/)(\\S{1,40})(watch\\?v=)(\\S{1,40})",
				"(http:\\/\\/|https:\\/\\/)(\\S{1,40})(youtube.com\\/embed\\/)(\\S{1,40})"};
		for (String regexString : regexp) {
			Pattern pattern = Pattern.compile(regexString);
			Matcher matcher = pattern.matcher(youTubeUrl);
			if (matcher.find() && matcher.groupCount() == 4) {
				return matcher.group(4);
			}
		}
		return "";
	}

	public void onReplyClick(String userName) {
		if (mPostModel != null) {
			// The reply box is prefilled with the name followed by a comma and space, for example
			// "Anna, ".
			String text = String.format(Locale.getDefault(), "%s, ", userName);
			AddCommentActivity.show(this, mPostModel, mAdapter.getCommentsCount(), text);
		}
	}

	public void onCommentClick() {
		// A negative index means the adapter has no add-comment row, so nothing scrolls; otherwise
		// that row is placed at the top.
		int index = mAdapter.getAddCommentIndex();
		if (index >= 0) {
			((LinearLayoutManager)mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(index, 0);
		}
	}

	public void footerClick(int code) {
		// Code 2 becomes result 10002, which a parent player screen's onActivityResult accepts in
		// its 10000 to 10003 range and passes on.
		setResult(code + 10000);
		finish();
	}

	/**
	 * Anything carrying a video URL that show can open.
	 */
	public interface VideoAttachInterface {
		boolean isVideo();

		String getVideoUrl();
	}

	/**
	 * Translating the footer down by its own height moves it fully off its place.
	 */
	private int getHidingOffset(){
		return mFooter.getHeight();
	}
	private void showFooter() {
		// Animations start only when the footer is not already at its target, so repeated scroll
		// events do not restart them.
		if (mFooter.getTranslationY() != 0) {
			mFooter.animate().translationY(0).start();
		}
	}
	private void hideFooter() {
		if (mFooter.getTranslationY() != getHidingOffset()) {
			mFooter.animate().translationY(getHidingOffset()).start();
		}
	}

	protected boolean canScrollVertically(final boolean canScroll) {
		return mAdapter.canScrollVertically(canScroll);
	}

}
