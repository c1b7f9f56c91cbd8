/*
 * Full-screen viewer for a post's attachments: photos open as zoomable images, and videos as a
 * preview with a play button that opens YoutubeActivity. onCreate picks one of two layouts, either
 * a swipeable ViewPager fed by ImagePagerAdapter or a single container that ImagePagerAdapter2
 * refills when the next and prev buttons are tapped. Later code tells the two modes apart by
 * whether mViewPager is null. The attachment list, post and current index come from the launch
 * Intent or, after recreation, from the saved state. System UI and the controls hide automatically
 * through one shared Handler, a tap on an image toggles them, and a vertical swipe closes the
 * viewer.
 */
package com.media.abrikos.attach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.media.abrikos.R;
import com.media.abrikos.post.PostModel;
import com.media.abrikos.utils.AppUtils;
import com.media.abrikos.youtube.YoutubeActivity;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.page_transformer.DepthPageTransformer;
import com.calvotor.common_lib.utils.SystemUiHider;
import com.calvotor.common_lib.utils.Utils;
import com.calvotor.common_lib.view.TouchImageView;
import com.calvotor.common_lib.view.ViewPagerIndicator;

import java.util.ArrayList;

public class AttachActivity extends Activity {

    /**
     * Passed unchanged to SystemUiHider.getInstance as its flags.
     */
    private static final int HIDER_FLAGS = 0;

    /**
     * Convenience entry for a single attachment: wraps it in a one-element list and opens at index
     * 0.
     */
    public static void show(Context context, AttachModel attachModel, PostModel postModel) {
        ArrayList<AttachModel> attachModels = new ArrayList<>(1);
        attachModels.add(attachModel);
        show(context, 0, attachModels, postModel);
    }

    /**
     * The extra keys written here must match the ones read back in onCreate and written in
     * onSaveInstanceState: initIndex, attachModels and postModel.
     */
    public static void show(Context context, int initIndex, ArrayList<AttachModel> attachModels, PostModel postModel) {
        Intent intent = new Intent(context, AttachActivity.class);
        intent.putExtra("initIndex", initIndex);
        intent.putParcelableArrayListExtra("attachModels", attachModels);
        intent.putExtra("postModel", postModel);
        context.startActivity(intent);
    }

    private SystemUiHider mSystemUiHider;
    private ViewPager mViewPager;
    private ArrayList<AttachModel> mAttachModels;
    private ViewPagerIndicator mViewPagerIndicator;
    private View mPrevButton;
    private View mNextButton;
    /**
     * Set only in the layout without a pager, where it owns the current index.
     */
    private ImagePagerAdapter2 mAdapter2;
    private PostModel mPostModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The swipeable ViewPager layout is used only on devices with enough RAM
        boolean viewPagerFlag = (Utils.getPhoneRam(this) > 700000000);
        // The chosen layout decides the mode. mViewPager is non-null only when the layout has
        // R.id.view_pager; otherwise image_block, container and the next and prev buttons are used
        // instead.
        setContentView(viewPagerFlag ? R.layout.activity_attach : R.layout.activity_attach2);
        final View controlsView = findViewById(R.id.content_controls);
        mViewPagerIndicator = (ViewPagerIndicator) findViewById(R.id.view_pager_indicator);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // The hider attaches to the pager or, in the single-image layout, to the image block.
        mSystemUiHider = SystemUiHider.getInstance(this, mViewPager != null ? mViewPager : findViewById(R.id.image_block), HIDER_FLAGS);
        mSystemUiHider.setup();
        mSystemUiHider
                .setOnVisibilityChangeListener(new SystemUiHider.OnVisibilityChangeListener() {
                    @Override
                    public void onVisibilityChange(boolean visible) {
                        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

                        // Hidden controls move up by their own height, off the top edge.
                        int controlsValue = visible ? 0 : -controlsView.getHeight();
                        controlsView.animate()
                                .translationY(controlsValue)
                                .setDuration(shortAnimTime);

                        // The indicator moves the other way, down by its height plus 8 dp, so it
                        // clears the bottom edge with some margin.
                        int indicatorValue = visible ? 0 : mViewPagerIndicator.getHeight() + Utils.DPtoPixels(AttachActivity.this, 8);
                        mViewPagerIndicator.animate()
                                .translationY(indicatorValue)
                                .setDuration(shortAnimTime);

                        // Each time the UI is shown, a hide is scheduled after
                        // AUTO_HIDE_DELAY_MILLIS, so controls vanish 3 seconds after the last
                        // reveal.
                        if (visible) {
                            delayedHide(AUTO_HIDE_DELAY_MILLIS);
                        }
                    }
                });
        int initIndex = 0;
        // A null bundle means a fresh launch, so values come from the Intent. After recreation,
        // the saved index replaces the launch index so the user stays on the same item.
        if (savedInstanceState == null) {
            initIndex = getIntent().getIntExtra("initIndex", 0);
            mAttachModels = getIntent().getParcelableArrayListExtra("attachModels");
            mPostModel = getIntent().getParcelableExtra("postModel");
        } else {
            initIndex = savedInstanceState.getInt("initIndex", 0);
            mAttachModels = savedInstanceState.getParcelableArrayList("attachModels");
            mPostModel = savedInstanceState.getParcelable("postModel");
        }
        findViewById(R.id.download_button).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Null when the index lookup fails, in which case the tap does nothing.
                AttachModel attachModel = getCurrentAttachModel();
                if (attachModel != null) {
                    String url = attachModel.getPhoto();
                    Utils.downloadFileWithDownloadManager(AttachActivity.this, url,
                            R.string.toast_download_success,
                            R.string.toast_download_error);
                }
            }
        });
        findViewById(R.id.wallpaper_button).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                AttachModel attachModel = getCurrentAttachModel();
                if (attachModel != null) {
                    String url = attachModel.getPhoto();
                    // The result callback only shows a success or an error toast.
                    Utils.setWallpaper(AttachActivity.this, url, new Utils.OnSetWallpaperResultListener() {

                        @Override
                        public void onResult(boolean isOk) {
                            Toast.makeText(AttachActivity.this, isOk ? R.string.toast_wallpaper_success : R.string.toast_wallpaper_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        // Single-container mode: items are changed with the buttons instead of by swiping.
        if (mViewPager == null) {
            // The constructor already displays the item at initIndex, clamped into range.
            mAdapter2 = new ImagePagerAdapter2(initIndex);
            mNextButton = findViewById(R.id.next_button);
            mNextButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    mAdapter2.next();
                    // The indicator reads mItemIndex after next or prev has clamped it, so it
                    // never points past either end.
                    mViewPagerIndicator.setItemIndex(mAdapter2.mItemIndex);
                    setNextPrevVisibility();
                }
            });
            mPrevButton = findViewById(R.id.prev_button);
            mPrevButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    mAdapter2.prev();
                    mViewPagerIndicator.setItemIndex(mAdapter2.mItemIndex);
                    setNextPrevVisibility();
                }
            });
            // There is no pager to bind to here, so the indicator's count and position are set by
            // hand.
            mViewPagerIndicator.setCount(mAttachModels.size());
            mViewPagerIndicator.setItemIndex(mAdapter2.mItemIndex);
            setNextPrevVisibility();
        } else {
            ImagePagerAdapter adapter = new ImagePagerAdapter();
            mViewPager.setAdapter(adapter);
            DepthPageTransformer.setToViewPager(mViewPager);
            // Index 0 is the pager's default, so only a later start item needs setting.
            if (initIndex > 0) {
                mViewPager.setCurrentItem(initIndex);
            }
            // In pager mode the indicator binds to the ViewPager and follows swipes by itself.
            mViewPagerIndicator.setViewPager(mViewPager);
        }
        // A single attachment gets no indicator at all.
        mViewPagerIndicator.setVisibility(mAttachModels.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows only the arrows that lead somewhere. With 3 items, index 0 shows only next, index 2
     * shows only prev, and index 1 shows both.
     */
    private void setNextPrevVisibility() {
        mNextButton.setVisibility(mAdapter2.mItemIndex < mAttachModels.size() - 1 ? View.VISIBLE : View.GONE);
        mPrevButton.setVisibility(mAdapter2.mItemIndex > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mAttachModels != null) {
            // Saves the position under the same key as the launch extra, so onCreate restores it
            // the same way in either mode.
            outState.putInt("initIndex", mViewPager == null ? mAdapter2.mItemIndex : mViewPager.getCurrentItem());
            outState.putParcelableArrayList("attachModels", mAttachModels);
        }
        if (mPostModel != null) {
            outState.putParcelable("postModel", mPostModel);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Reads the index from whichever mode is active. Any exception from the lookup, such as an
     * index outside the list, is swallowed and null is returned.
     */
    private AttachModel getCurrentAttachModel() {
        AttachModel attachModel = null;
        try {
            attachModel = mViewPager == null ? mAttachModels.get(mAdapter2.mItemIndex) : mAttachModels.get(mViewPager.getCurrentItem());
        } catch (Exception e) {
        }
        return attachModel;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Hides the UI shortly after the first layout, so the viewer opens full screen.
        delayedHide(100);
    }

    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

    /**
     * One handler and one runnable are shared by delayedHide and onDestroy, so at most one hide is
     * pending at a time.
     */
    Handler mHideHandler = new Handler();
    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            mSystemUiHider.hide();
        }
    };

    @Override
    protected void onDestroy() {
        // A hide still pending would run on the closed viewer's window
        mHideHandler.removeCallbacks(mHideRunnable);
        super.onDestroy();
    }

    private void delayedHide(int delayMillis) {
        // Removing the earlier post first restarts the countdown instead of stacking hides.
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    /**
     * Set on every image view, whichever mode created it.
     */
    private OnSingleClickListener mToggleClick = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            mSystemUiHider.toggle();
        }
    };

    /**
     * Mimics a pager with a single visible item: each index change rebuilds the container's only
     * child.
     */
    class ImagePagerAdapter2 {
        private ViewGroup mContainer;
        private int mItemIndex = 0;

        public ImagePagerAdapter2(int initValue) {
            setItemIndex(initValue);
        }

        public void next() {
            setItemIndex(mItemIndex + 1);
        }

        public void prev() {
            setItemIndex(mItemIndex - 1);
        }

        private void setItemIndex(int value) {
            // Clamps into 0..size-1. With 3 items, 3 becomes 2 and -1 becomes 0, so extra taps at
            // either end redisplay the same item.
            mItemIndex = value < 0 ? 0 : (value >= mAttachModels.size() ? mAttachModels.size() - 1 : value);
            if (mContainer == null) {
                // Looked up once on first use and reused for later index changes.
                mContainer = (ViewGroup) findViewById(R.id.container);
            }
            final AttachModel attachModel = mAttachModels.get(mItemIndex);
            View view;
            ImageView imageView;
            // Videos inflate the video item layout with its play button, while photos become a
            // TouchImageView that is itself the whole item.
            if (attachModel.isVideo()) {
                LayoutInflater inflater = LayoutInflater.from(AttachActivity.this);
                view = inflater.inflate(R.layout.item_video_attach, mContainer, false);
                imageView = (ImageView) view.findViewById(R.id.image_view);
                View playButton = view.findViewById(R.id.video_play_button);
                playButton.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        YoutubeActivity.show(v.getContext(), attachModel, mPostModel, true);
                    }
                });
            } else {
                imageView = new TouchImageView(mContainer.getContext());
                view = imageView;
            }
            // Old views are removed first, so the container holds only the current item.
            mContainer.removeAllViews();
            mContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            String url = mAttachModels.get(mItemIndex).getPhoto();
            // In both branches imageView is the view that shows the picture, so loading and click
            // handling are shared.
            AppUtils.loadImage(imageView, url);
            imageView.setOnClickListener(mToggleClick);
            if (imageView instanceof TouchImageView) {
                ((TouchImageView) imageView).setOnVerticalSwipeListener(mOnVerticalSwipe);
            }
        }
    }

    /**
     * Pager adapter whose page view is also the key object, which is why isViewFromObject compares
     * identity.
     */
    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Returns 0 while the list is missing, which leaves the pager empty.
            return mAttachModels == null ? 0 : mAttachModels.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            final AttachModel attachModel = mAttachModels.get(position);
            View view;
            ImageView imageView;
            if (attachModel.isVideo()) {
                LayoutInflater inflater = LayoutInflater.from(AttachActivity.this);
                view = inflater.inflate(R.layout.item_video_attach, container, false);
                imageView = (ImageView) view.findViewById(R.id.image_view);
                View playButton = view.findViewById(R.id.video_play_button);
                playButton.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        YoutubeActivity.show(v.getContext(), attachModel, mPostModel, true);
                    }
                });
            } else {
                imageView = new TouchImageView(container.getContext());
                view = imageView;
            }
            // The page must be added to the container here, because ViewPager only receives the
            // returned object.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            String url = mAttachModels.get(position).getPhoto();
            AppUtils.loadImage(imageView, url);
            imageView.setOnClickListener(mToggleClick);
            if (imageView instanceof TouchImageView) {
                ((TouchImageView) imageView).setOnVerticalSwipeListener(mOnVerticalSwipe);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Matches instantiateItem, which returned the page view itself as the key.
            container.removeView((View) object);
        }
    }

    /**
     * Closes the viewer on a vertical swipe in either direction; the direction value is not used.
     */
    private TouchImageView.OnVerticalSwipeListener mOnVerticalSwipe = new TouchImageView.OnVerticalSwipeListener() {
        @Override
        public void onSwipe(float direction) {
            finish();
        }
    };
}
