/*
 * Builds the home feed from three independently loaded sources: top bloggers, video-of-day posts
 * and recommended posts. setData takes null for any source that did not change and keeps the
 * stored one. Every call rebuilds mDatas in a fixed order: top bloggers row, first video of the
 * day, rate-app row, recommended caption with its posts, then the progress item. Row types come
 * from each entry's class: Integer markers keep their value, a VideoOfDayModel wrapper gives -2,
 * and every other entry gives -1. postChange updates posts in place, and the Bundle methods store
 * and restore the three lists.
 */
package com.media.abrikos.feed;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.media.abrikos.AppAdapter;
import com.media.abrikos.R;
import com.media.abrikos.bloggers.BloggerModel;
import com.media.abrikos.bloggers.top.TopBloggersViewHolder;
import com.media.abrikos.post.PostModel;
import com.media.abrikos.post.PostViewHolder;
import com.media.abrikos.post.VideoOfDayPostViewHolder;
import com.media.abrikos.utils.RateUtils;
import com.media.abrikos.view_holder.CaptionViewHolder;
import com.media.abrikos.view_holder.RateAppViewHolder;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class FeedAdapter extends AppAdapter {
    /**
     * Shared by reference with TopBloggersViewHolder on every bind.
     */
    private ArrayList<BloggerModel> mTopBloggerModels;
    private ArrayList<PostModel> mVideoOfDayPosts;
    private ArrayList<PostModel> mRecommendedPosts;

    private TopBloggersViewHolder.OnTouchListener mOnTouchListener;

    public void setData(Context context, ArrayList<BloggerModel> topBloggerModels, ArrayList<PostModel> videoOfDayPosts, ArrayList<PostModel> recommendedPosts) {
        if(topBloggerModels != null) mTopBloggerModels = topBloggerModels;
        if(videoOfDayPosts != null) {
            // Sorting happens in place, so the caller's list is reordered too.
            Collections.sort(videoOfDayPosts, PostModel.getComparator());
            mVideoOfDayPosts = videoOfDayPosts;
        }
        if(recommendedPosts != null) {
            Collections.sort(recommendedPosts, PostModel.getComparator());
            mRecommendedPosts = recommendedPosts;
        }

        // View types: 0 top bloggers, 1 video of day caption, 2 recommended caption, 3 rate app,
        // -1 post, -2 video of day post
        mDatas = new ArrayList<>();
        // A non-null empty list is stored but adds no row, so an empty update hides the top
        // bloggers section.
        if(mTopBloggerModels != null && mTopBloggerModels.size() > 0) mDatas.add(Integer.valueOf(0));
        if(mVideoOfDayPosts != null && mVideoOfDayPosts.size() > 0) {
            // Only the first video of the day is shown
            for (PostModel post : mVideoOfDayPosts) {
                mDatas.add(new VideoOfDayModel(post));
                break;
            }
        }
        // A negative step means no rate row. Otherwise RateUtils.show is called on every rebuild
        // while the step stays at 0 or above.
        int rateStep = RateUtils.getStep(context);
        if(rateStep >= 0) {
            mDatas.add(Integer.valueOf(3));
            RateUtils.show(context);
        }

        if(mRecommendedPosts != null && mRecommendedPosts.size() > 0) {
            mDatas.add(Integer.valueOf(2));
            // Recommended posts go in as raw PostModel entries, which getItemType reports as -1.
            for (PostModel post : mRecommendedPosts) mDatas.add(post);
        }
        addProgress();
    }

    public void postChange(PostModel model) {
        boolean isChange = false;
        if(mVideoOfDayPosts != null) {
            for (PostModel post : mVideoOfDayPosts) {
                if (Utils.isStringsEquals(post.getId(), model.getId()) ) {
                    model.copyTo(post);
                    isChange = true;
                    break;
                }
            }
        }
        // Both lists are searched because the same id may appear in each. Every loop updates at
        // most one entry.
        if(mRecommendedPosts != null) {
            for (PostModel post : mRecommendedPosts) {
                if (Utils.isStringsEquals(post.getId(), model.getId()) ) {
                    model.copyTo(post);
                    isChange = true;
                    break;
                }
            }
        }
        if (isChange) notifyDataSetChangedSafety();
    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0:
                holder = TopBloggersViewHolder.create(parent);
                break;
            case 1:
                holder = CaptionViewHolder.create(parent);
                ((CaptionViewHolder) holder).setDark();
                break;
            case 2:
                holder = CaptionViewHolder.create(parent);
                break;
            case -1:
                holder = PostViewHolder.create(parent, true);
                break;
            case -2:
                holder = VideoOfDayPostViewHolder.create(parent, true);
                break;
            case 3:
                holder = RateAppViewHolder.create(parent);
                break;
            default:
                // Any unexpected type falls back to a plain caption holder rather than a null
                // holder.
                holder = CaptionViewHolder.create(parent);
                break;
        }

        return holder;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TopBloggersViewHolder) {
            ((TopBloggersViewHolder) holder).bind(mTopBloggerModels);
            ((TopBloggersViewHolder) holder).setOnTouchListener(mOnTouchListener);
        } else if (holder instanceof CaptionViewHolder) {
            // Caption rows hold marker 1 or 2. Any value other than 1 is drawn as the recommended
            // caption.
            int type = (int) mDatas.get(position);
            if (type == 1) ((CaptionViewHolder) holder).bind(R.drawable.video_of_day_image, R.string.post_video_of_day);
            else ((CaptionViewHolder) holder).bind(R.drawable.caption_recommended, R.string.post_recommended);
        } else if (holder instanceof VideoOfDayPostViewHolder) {
            // The wrapper is unwrapped here. Without it, this post would be an ordinary PostModel
            // and get type -1.
            VideoOfDayModel videoOfDayModel = (VideoOfDayModel) mDatas.get(position);
            ((VideoOfDayPostViewHolder)holder).bind(videoOfDayModel.model);
        } else if(holder instanceof PostViewHolder) {
            ((PostViewHolder)holder).bind((PostModel) mDatas.get(position), true);
        } else if(holder instanceof RateAppViewHolder) {
            ((RateAppViewHolder)holder).bind();
        }
    }

    @Override
    public int getItemType(int position) {
        Object obj = mDatas.get(position);
        // The Integer check comes first. For example, marker 3 gives 3, a VideoOfDayModel gives
        // -2, and a PostModel gives -1.
        return obj instanceof Integer ? (int) obj : obj instanceof VideoOfDayModel ? -2 : -1;
    }

    @Override
    public void loadFromBundle(Context context, Bundle bundle) {
        ArrayList<BloggerModel> topBloggerModels = null;
        // The keys are checked because saveToBundle skips null lists. A missing list stays null,
        // so setData keeps whatever the adapter already has.
        if(bundle.containsKey("topBloggerModels")) topBloggerModels = bundle.getParcelableArrayList("topBloggerModels");
        ArrayList<PostModel> videoOfDayPosts = null;
        if(bundle.containsKey("videoOfDayPosts")) videoOfDayPosts = bundle.getParcelableArrayList("videoOfDayPosts");
        ArrayList<PostModel> recommendedPosts = null;
        if(bundle.containsKey("recommendedPosts")) recommendedPosts = bundle.getParcelableArrayList("recommendedPosts");
        setData(context, topBloggerModels, videoOfDayPosts, recommendedPosts);
    }

    @Override
    public void saveToBundle(Bundle bundle) {
        if(mTopBloggerModels != null) bundle.putParcelableArrayList("topBloggerModels", mTopBloggerModels);
        if(mVideoOfDayPosts != null) bundle.putParcelableArrayList("videoOfDayPosts", mVideoOfDayPosts);
        if(mRecommendedPosts != null) bundle.putParcelableArrayList("recommendedPosts", mRecommendedPosts);
    }

    /**
     * FeedFragment passes this count when the progress item asks for more recommended posts.
     * Video-of-day posts are not counted.
     */
    public int getRecommendedCount() {
        return mRecommendedPosts == null ? 0 : mRecommendedPosts.size();
    }

    public void setOnTouchListner(TopBloggersViewHolder.OnTouchListener listener) {
        mOnTouchListener = listener;
    }

    /**
     * This wrapper exists only to give the video-of-day post its own row type (-2) and holder.
     */
    private class VideoOfDayModel {
        private PostModel model;

        private VideoOfDayModel(PostModel model) {
            this.model = model;
        }
    }
}
