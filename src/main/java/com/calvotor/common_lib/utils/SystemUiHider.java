/*
 * Switches a full-screen activity between shown and hidden system bars by writing system UI flags
 * on the anchor view and the window's FLAG_FULLSCREEN together. hide(), show() and toggle() change
 * the flags and then pass through setVisible, which keeps mVisible and tells the listener. setup()
 * routes the system's own visibility callbacks through the same setVisible, so bars revealed by
 * the user also update the state.
 */
package com.calvotor.common_lib.utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Shows and hides the system bars of a full-screen activity through the anchor view's system UI
 * flags, and reports each change to the OnVisibilityChangeListener.
 */
public class SystemUiHider {
    private final Activity mActivity;
    private final View mAnchorView;
    private final int mHideFlags;
    /**
     * Starts true, so the first toggle() hides; it assumes the bars are showing when the object is
     * made.
     */
    private boolean mVisible = true;
    private OnVisibilityChangeListener mOnVisibilityChangeListener;

    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean visible);
    }

    /**
     * @param flags extra View.SYSTEM_UI_FLAG_* bits set while hidden
     */
    public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
        return new SystemUiHider(activity, anchorView, flags);
    }

    private SystemUiHider(Activity activity, View anchorView, int flags) {
        mActivity = activity;
        mAnchorView = anchorView;
        // Low profile and fullscreen are always part of the hidden state; the caller's flags are
        // only added to them.
        mHideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | flags;
    }

    public void setup() {
        // Bars brought back by the user (a swipe from the edge) count as shown.
        mAnchorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Only the fullscreen bit is read; the other hide flags do not decide visibility.
                setVisible((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0);
            }
        });
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        mOnVisibilityChangeListener = listener;
    }

    public void hide() {
        mAnchorView.setSystemUiVisibility(mHideFlags);
        setVisible(false);
    }

    public void show() {
        mAnchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        setVisible(true);
    }

    public void toggle() {
        if (mVisible) {
            hide();
        } else {
            show();
        }
    }

    private void setVisible(boolean visible) {
        // The early return also absorbs the system callback that follows hide() or show(), so the
        // listener hears each change once.
        if (mVisible == visible) {
            return;
        }
        mVisible = visible;
        if (visible) {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (mOnVisibilityChangeListener != null) {
            mOnVisibilityChangeListener.onVisibilityChange(visible);
        }
    }
}
