/*
 * Feeds a RecyclerView with one post followed by its comments. setData rebuilds the flat item list
 * from a post, its attachments and its comment models. getItemType picks one of three holder kinds
 * for each item, and createHolder and bind build and fill those holders from the shared post and
 * attachment state. Holders on screen are tracked through the attach and detach callbacks, so
 * canScrollVertically can ask each visible comment holder whether it can still scroll. A
 * scroll-to-end request made with moveToEnd is held until the next setData call.
 */
package com.media.abrikos.comment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.media.abrikos.AppAdapter;
import com.media.abrikos.attach.AttachModel;
import com.media.abrikos.post.PostModel;
import com.media.abrikos.post.PostViewHolder;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;

public class CommentAdapter extends AppAdapter {

    /**
     * View type codes returned by getItemType and switched on in createHolder; POST_TYPE_EX is the
     * post layout chosen when there is more than one attachment.
     */
    private static final int POST_TYPE = 0;
    private static final int POST_TYPE_EX = 1;
    private static final int COMMENT_TYPE = 2;


    private PostModel mPostModel = null;
    private ArrayList<CommentModel> mModels = null;
    private ArrayList<AttachModel> mAttachModels;
    private int mInitialImageIndex;
    /**
     * Set by moveToEnd and cleared by the next setData right after it scrolls to the last item.
     */
    private boolean mIsToEnd = false;

    /**
     * Holders currently attached to the window, added and removed by the attach and detach
     * callbacks below and read by canScrollVertically.
     */
    protected HashSet<RecyclerView.ViewHolder> mViewHolders = new HashSet<RecyclerView.ViewHolder>();

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case POST_TYPE:
                holder = PostViewHolder.create(parent, false, true);
                break;
            case POST_TYPE_EX:
                holder = PostViewHolderEx.create(parent);
                break;
            case COMMENT_TYPE:
                holder = CommentViewHolder.create(parent);
                break;
        }
        return holder;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position) {
        // isLast is true only for the final entry of mDatas as it stands at bind time.
        boolean isLast = position == mDatas.size() - 1;
        // The extended post holder is tested before the plain one; if it were a subtype of
        // PostViewHolder, swapping these branches would send it to the plain bind.
        if (holder instanceof PostViewHolderEx) {
            PostViewHolderEx holder2 = (PostViewHolderEx) holder;
            holder2.bind(mPostModel, mAttachModels, isLast, mInitialImageIndex);
        } else if (holder instanceof PostViewHolder) {
            PostViewHolder holder2 = (PostViewHolder) holder;
            holder2.bind(mPostModel, true, isLast);
        } else if (holder instanceof CommentViewHolder) {
            CommentViewHolder holder2 = (CommentViewHolder) holder;
            CommentModel commentModel = (CommentModel) mDatas.get(position);
            holder2.bind(mPostModel, commentModel, isLast);
        }
    }

    @Override
    public int getItemType(int position) {
        int res = POST_TYPE;
        Object data = mDatas.get(position);
        if (data instanceof PostModel) {
            // A post with two or more attachments uses the extended holder, and zero or one uses
            // the plain post holder; items that are neither post nor comment fall back to
            // POST_TYPE.
            res = mAttachModels.size() > 1 ? POST_TYPE_EX : POST_TYPE;
        } else if (data instanceof CommentModel) {
            res = COMMENT_TYPE;
        }
        return res;
    }

    public ArrayList<CommentModel> getModels() {
        return mModels;
    }

    /**
     * Replaces all items: the post first when not null, then the comments in the given order.
     * Returns -1 when no cid matches commentId, otherwise the list size just after the last
     * matching comment was added, which is one past its index; a post plus comments a and b, with
     * commentId b, gives 3.
     */
    public int setData(RecyclerView rv, PostModel postModel, ArrayList<AttachModel> attachModels, ArrayList<CommentModel> models, int initialImageIndex, String commentId) {
        mPostModel = postModel;
        mModels = models;
        mAttachModels = attachModels;
        mInitialImageIndex = initialImageIndex;
        mDatas = new ArrayList<>();
        int pos = -1;
        if (postModel != null) {
            mDatas.add(postModel);
        }
        for (CommentModel model : models) {
            mDatas.add(model);
            if (Utils.isStringsEquals(commentId, model.getCid()))
                pos = mDatas.size();
        }
        addProgress();
        notifyDataSetChangedSafety();
        // The pending end scroll runs only after the data change has been notified, so the last
        // position already exists.
        if (mIsToEnd) {
            mIsToEnd = false;
            rv.scrollToPosition(mDatas.size() - 1);
        }
        return pos;
    }

    public int getCommentsCount() {
        return mModels == null ? 0 : mModels.size();
    }

    @Override
    public void saveToBundle(Bundle outStates) {

    }

    @Override
    public void loadFromBundle(Context context, Bundle savedInstanceState) {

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
     * Starting from isDown means an upward query always returns false. A downward query is true
     * only while every attached comment holder reports that it can scroll down, and the loop stops
     * at the first one that cannot.
     */
    public boolean canScrollVertically(boolean isDown) {
        boolean res = isDown;
        for (RecyclerView.ViewHolder viewHolder : mViewHolders) {
            if (viewHolder instanceof CommentViewHolder) {
                CommentViewHolder holder = (CommentViewHolder) viewHolder;
                res = res && holder.canScrollVertically(isDown);
                if (!res)
                    break;
            }
        }
        return res;
    }

    /**
     * Only records the request; the scroll happens on the next setData.
     */
    public void moveToEnd() {
        mIsToEnd = true;
    }

}
