/*
 * Feeds a RecyclerView for one video post. The rows are the post itself, a group of related videos
 * with an optional "more videos" row, and a comments section made of an add-comment row, the
 * comment rows and a progress row. Each setter stores one part and calls setData, which rebuilds
 * the whole row list from all stored parts in that fixed order and then notifies the view. A row's
 * view type is the hash of its data holder's class name, and createHolder maps that hash back to a
 * holder. Attached holders are tracked so that canScrollVertically can ask each visible comment
 * row.
 */
package com.media.abrikos.youtube;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.media.abrikos.AppAdapter;
import com.media.abrikos.R;
import com.media.abrikos.comment.AddCommentActivity;
import com.media.abrikos.comment.CommentModel;
import com.media.abrikos.comment.CommentViewHolder;
import com.media.abrikos.post.PostModel;
import com.media.abrikos.post.PostViewHolder;
import com.media.abrikos.view_holder.ProgressViewHolder;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;

public class YoutubeAdapter extends AppAdapter{
    private PostModel mPostModel;
    private ArrayList<CommentModel> mComments;
    private ArrayList<PostModel> mPostModels;
    private boolean mIsShowMore = true;
    private boolean mIsToEnd = false;
    private Delegate mDelegate;
    /**
     * Holders currently attached to the window, kept current by onViewAttachedToWindow and
     * onViewDetachedFromWindow.
     */
    protected HashSet<RecyclerView.ViewHolder> mViewHolders = new HashSet<>();


    public YoutubeAdapter(Delegate delegate) {
        mDelegate = delegate;
        mIsFooter = false;
    }

    public void setPostModel(RecyclerView recyclerView, PostModel postModel) {
        mPostModel = postModel;
        setData(recyclerView, "");
    }

    /**
     * Returns setData's result: the position just past the row of the comment whose id equals
     * findCommentId, or -1 if none matches.
     */
    public int setComments(RecyclerView recyclerView, ArrayList<CommentModel> comments, String findCommentId) {
        mComments = comments;
        return setData(recyclerView, findCommentId);
    }

    public void setPosts(RecyclerView mRecyclerView, ArrayList<PostModel> mPostModels, boolean isShowMore) {
        this.mPostModels = mPostModels;
        this.mIsShowMore = isShowMore;
        setData(mRecyclerView, "");
    }

    /**
     * Builds a fresh mDatas on every call from all stored parts, so calling any setter keeps the
     * parts set earlier. For the result, take no videos and two comments where the second matches:
     * the rows are post, group, add-comment, c0, c1, so the size is 5 and 5 is returned, while
     * c1's index is 4. If several comments match, the last one wins.
     */
    private int setData(final RecyclerView recyclerView, String findCommentId) {
        int result = -1;
        mDatas = new ArrayList<>();
        if (mPostModel != null) {
            mDatas.add(new PostViewHolder.DataHolder(mPostModel, false,false,false));
        }
        if (mPostModels != null && mPostModels.size() > 0) {
            mDatas.add(new GroupViewHolder.DataHolder(R.string.comment_videos));
            for (int i = 0; i < mPostModels.size(); i++) {
                PostModel postModel = mPostModels.get(i);
                // The last argument is true for every video except the last one; the last one also
                // gets true when a "more videos" row follows. With 3 videos and no more row, the
                // values are true, true, false.
                mDatas.add(new PostViewHolder.DataHolderPortrait(postModel, false, true, i < mPostModels.size()-1 || mIsShowMore));
            }
            if (mIsShowMore) {
                mDatas.add(new MoreVideosViewHolder.DataHolder(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        mDelegate.onMoreVideosClick();
                    }
                }));
            }
        }
        // A non-null but empty list still shows the comments group header and the add-comment row.
        if (mComments != null) {
            mDatas.add(new GroupViewHolder.DataHolder(R.string.comment_comments));
            mDatas.add(new AddCommentViewHolder.DataHolder(new AddCommentViewHolder.OnClickListener() {
                @Override
                public void onClick() {
                    Context context = Utils.getContext(recyclerView);
                    if (context instanceof Activity) {
                        // The comment count is read when the row is clicked, not when the rows are
                        // built.
                        AddCommentActivity.show((Activity) context, mPostModel, getCommentsCount(), "");
                    }
                }
            }));


            for (int i = 0; i < mComments.size(); i++) {
                CommentModel commentModel = mComments.get(i);
                // The third argument is true only for the last comment.
                mDatas.add(new CommentViewHolder.DataHolder(mPostModel, commentModel, i == mComments.size() - 1, false));
                if (Utils.isStringsEquals(findCommentId, commentModel.getCid())) {
                    result = mDatas.size();
                }
            }
            addProgress();
        }
        notifyDataSetChangedSafety();
        // One-shot flag set by moveToEnd; it is cleared before scrolling, so the next rebuild does
        // not scroll.
        if (mIsToEnd) {
            mIsToEnd = false;
            recyclerView.scrollToPosition(mDatas.size());
        }

        return result;
    }

    @Override
    public int getItemType(int position) {
        // Rows of the same data holder class always get the same type, because the type is the
        // hash code of the class's full name.
        Object d = mDatas.get(position);
        Class<?> cl = d.getClass();
        return cl.getName().hashCode();
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        // Compares the type against each known holder class's name hash and returns null when none
        // matches.
        return PostViewHolder.DataHolder.class.getName().hashCode() == viewType ? PostViewHolder.create(parent, false, true) :
                PostViewHolder.DataHolderPortrait.class.getName().hashCode() == viewType ? PostViewHolder.create(parent, true, false,true) :
                        CommentViewHolder.DataHolder.class.getName().hashCode() == viewType ? CommentViewHolder.create(parent) :
                                GroupViewHolder.DataHolder.class.getName().hashCode() == viewType ? GroupViewHolder.create(parent) :
                                        AddCommentViewHolder.DataHolder.class.getName().hashCode() == viewType ? AddCommentViewHolder.create(parent) :
                        MoreVideosViewHolder.DataHolder.class.getName().hashCode() == viewType ? MoreVideosViewHolder.create(parent) :

                                                ProgressViewHolder.DataHolder.class.getName().hashCode() == viewType ? ProgressViewHolder.create(parent) :
                                                null;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position) {
        Object obj = mDatas.get(position);
        // The data object is cast according to the holder's class; holders not listed here, such
        // as the progress holder, are given no data.
        if (holder instanceof PostViewHolder) {
            ((PostViewHolder) holder).bind(((PostViewHolder.DataHolder) obj));
        } else if (holder instanceof CommentViewHolder) {
            ((CommentViewHolder) holder).bind(((CommentViewHolder.DataHolder) obj));
        } else if (holder instanceof GroupViewHolder) {
            ((GroupViewHolder) holder).bind(((GroupViewHolder.DataHolder) obj));
        } else {
            if (holder instanceof AddCommentViewHolder) {
                ((AddCommentViewHolder) holder).bind(((AddCommentViewHolder.DataHolder) obj));
            }
            if (holder instanceof MoreVideosViewHolder) {
                ((MoreVideosViewHolder) holder).bind(((MoreVideosViewHolder.DataHolder) obj));
            }
        }
    }

    /**
     * No adapter state is saved or restored; the data comes back only through the setters.
     */
    @Override
    public void saveToBundle(Bundle bundle) {
    }

    @Override
    public void loadFromBundle(Context context, Bundle bundle) {
    }

    @Override
    public float getHeaderHeight(Context context) {
        return 0;
    }

    public int getPostsCount() {
        return (mPostModels == null) ? 0 : mPostModels.size();
    }

    public int getCommentsCount() {
        return (mComments == null) ? 0 : mComments.size();
    }

    /**
     * Sets the flag before rebuilding so that this rebuild scrolls to the end of the list.
     */
    public void moveToEnd(RecyclerView recyclerView) {
        mIsToEnd = true;
        setData(recyclerView,"");
    }

    /**
     * Index of the first add-comment row, or -1 when there is none, which is the case while
     * mComments is null.
     */
    public int getAddCommentIndex() {
        int result = -1;
        for(int i=0; i<mDatas.size(); i++) {
            Object obj = mDatas.get(i);
            if (obj instanceof AddCommentViewHolder.DataHolder) {
                result = i;
                break;
            }
        }
        return result;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        mViewHolders.add(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        mViewHolders.remove(holder);
    }

    /**
     * Starts from defValue and returns false as soon as any attached comment holder returns false.
     * With no comment holders attached, defValue is returned unchanged.
     */
    public boolean canScrollVertically(boolean defValue) {
        boolean result = defValue;
        for(RecyclerView.ViewHolder holder : mViewHolders) {
            if (holder instanceof CommentViewHolder) {
                if (!((CommentViewHolder) holder).canScrollVertically(defValue)) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }


    /**
     * Called from the "more videos" row's click handler.
     */
    public interface Delegate {
        void onMoreVideosClick();
    }
}
