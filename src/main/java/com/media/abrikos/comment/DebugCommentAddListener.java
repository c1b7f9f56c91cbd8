/*
 * Callback for a run of debug comment additions, where each success either finishes the run or
 * asks the activity to add the next one. With count 0 and maxCount 11, the alert appears after the
 * success at count 10, the eleventh. Any error stops the run and shows an error alert.
 */
package com.media.abrikos.comment;

import com.calvotor.common_lib.utils.Utils;

class DebugCommentAddListener implements CommentUtils.OnAddCommentListener {
    final CommentActivity activity;
    final int count, maxCount;

    DebugCommentAddListener(CommentActivity activity, int count, int maxCount){
        this.activity = activity;
        this.count = count;
        this.maxCount = maxCount;
    }

    @Override
    public void onSuccess() {
        if(count == maxCount - 1){
            Utils.showAlert(activity, "COMMENTS ADDED");
        }
        else{
            activity.addDebugComment(count + 1, maxCount);
        }
    }

    @Override
    public void onError() {
        Utils.showAlert(activity, "ERROR WHILE COMMENTS ADDED");
    }
}
