/*
 * Base for the blogger screen's tab adapters: it reports a header height that depends on device
 * class, orientation and whether the rating bar is shown, and keeps the tab index that keys bundle
 * entries.
 */
package com.media.abrikos.bloggers.blogger_activity;

import android.content.Context;
import android.os.Bundle;

import com.media.abrikos.AppAdapter;
import com.calvotor.common_lib.utils.Utils;

public abstract class CustomBloggerAdapter extends AppAdapter {

    protected int mIndex;
    private boolean mIsShowRating = false;

    public CustomBloggerAdapter(int index) {
        mIndex = index;
    }

    @Override
    public float getHeaderHeight(Context context) {
        int value;
        if (Utils.isTablet(context)) {
            if (Utils.isLandscape(context))
                value = Utils.DPtoPixels(context, 250);
            else
                value = Utils.DPtoPixels(context, 290);
        } else {
            if (Utils.isLandscape(context))
                value = Utils.DPtoPixels(context, 236);
            else
                value = Utils.DPtoPixels(context, 286);
        }

        if (mIsShowRating == false)
            value -= Utils.DPtoPixels(context, 53);

        return value;
    }

    public void setIsRating(boolean isShow) {
        // The flag changes getHeaderHeight, so the whole list is redrawn.
        mIsShowRating = isShow;
        notifyDataSetChangedSafety();
    }

    @Override
    public void saveToBundle(Bundle outState) {
        // Stored under a key suffixed with the tab index.
        outState.putBoolean("isShowRating" + mIndex, mIsShowRating);
    }

    @Override
    public void loadFromBundle(Context context, Bundle savedInstanceState) {

    }
}
