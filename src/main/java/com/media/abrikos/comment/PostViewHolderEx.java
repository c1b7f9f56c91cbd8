/*
 * Shows a post row whose image area is a ViewPager of attachments, and animates the pager's height
 * to fit the image on the current page. bind fills the base post views, builds a fresh pager
 * adapter whose load and click callbacks report back here, and listens for page changes.
 * resizeToImage drives an ObjectAnimator on the "Animation" property, which reflection maps to
 * getAnimation and setAnimation, so each frame rewrites the pager's layout height.
 */
package com.media.abrikos.comment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.media.abrikos.R;
import com.media.abrikos.attach.AttachActivity;
import com.media.abrikos.attach.AttachModel;
import com.media.abrikos.attach.AttachPagerAdapter2;
import com.media.abrikos.post.PostModel;
import com.media.abrikos.post.PostViewHolder;
import com.calvotor.common_lib.utils.Utils;
import com.calvotor.common_lib.view.ViewPagerIndicator;

import java.util.ArrayList;

public class PostViewHolderEx extends PostViewHolder {

    /**
     * Kept so that a new resize can cancel one still running.
     */
    private ObjectAnimator mAnimator;
    /**
     * False until the first resize, which runs in 10ms; every later resize takes 100ms.
     */
    private boolean isResized = false;

    private ArrayList<AttachModel> mAttachModels;

    private ViewPager mViewPager;
    private ViewPagerIndicator mViewPagerIndicator;

    public static PostViewHolderEx create(ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.item_post_ex, viewGroup, false);
        return new PostViewHolderEx(view);
    }

    protected PostViewHolderEx(View itemView) {
        super(itemView, false, true, false);

        // The image block from the base class is reused here, so this layout must put a ViewPager
        // there.
        mViewPager = (ViewPager) mImageBlock;
        mViewPagerIndicator = (ViewPagerIndicator) itemView.findViewById(R.id.view_pager_indicator);
    }

    /**
     * Left empty so the base bind does not load a single image into the block that now holds the
     * pager.
     */
    @Override
    protected void bindImage(Context context) {
        //do nothing
    }

    public void bind(final PostModel post, final ArrayList<AttachModel> attachModels, boolean isLast, int imageIndex) {

        super.bind(post, true, isLast);

        mAttachModels = attachModels;

        final FragmentActivity activity = (FragmentActivity) Utils.getContext(mViewPager);
        AttachPagerAdapter2 adapter = new AttachPagerAdapter2(new AttachPagerAdapter2.OnImageLoadListener() {

            @Override
            public void onImageLoad(int index, int height) {
                // Loads for pages other than the current one are ignored; the page-change listener
                // sizes those pages when they are shown.
                if (index == mViewPager.getCurrentItem()) {
                    resizeToImage(index, height);
                }
            }

        }, new AttachPagerAdapter2.OnImageClickListener() {

            @Override
            public void onImageClick(int index) {
                AttachActivity.show(activity, index, attachModels, post);
            }

        });
        adapter.setData(mAttachModels);
        mViewPager.setAdapter(adapter);
        // Restores the page the caller asks for, such as an index saved earlier from
        // getViewPagerIndex.
        mViewPager.setCurrentItem(imageIndex);
        mViewPagerIndicator.setViewPager(mViewPager);
        mViewPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // -1 tells resizeToImage to take the height the adapter already holds for that
                // page.
                resizeToImage(position, -1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

    }

    private void resizeToImage(int index, int height) {
        try {

            if (height < 0) {
                AttachPagerAdapter2 adapter = (AttachPagerAdapter2) mViewPager.getAdapter();
                height = adapter.getImageHeight(index);
            }

            if (mAnimator != null) {
                mAnimator.cancel();
            }

            // With a single target value the animator reads its start from getAnimation, so the
            // height glides from the pager's current height.
            mAnimator = ObjectAnimator.ofInt(PostViewHolderEx.this, "Animation", height);
            mAnimator.setDuration(isResized ? 100 : 10);
            isResized = true;
            mAnimator.setInterpolator(new DecelerateInterpolator());
            mAnimator.start();
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }

    public int getAnimation() {
        return mViewPager.getLayoutParams().height;
    }

    public void setAnimation(int value) {
        ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
        params.height = value;
        // Setting the params back is what makes the pager lay out again at the new height.
        mViewPager.setLayoutParams(params);
    }

    public int getViewPagerIndex(){
        return mViewPager.getCurrentItem();
    }



}
