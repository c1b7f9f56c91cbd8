/*
 * Base for a piece of screen whose layout from getLayout is inflated into a container and added by
 * instantiate, then removed again by onDestroy. onSaveInstanceState is an empty hook for
 * subclasses.
 */
package com.calvotor.common_lib.frame;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class Frame {
    protected abstract int getLayout();
    protected View mRoot;
    protected ViewGroup mContainer;

    public void instantiate(ViewGroup container, Bundle bundle) {
        Context context= container.getContext();
        // Passing false gives the view the container's layout params without attaching it; addView
        // attaches it.
        mRoot= LayoutInflater.from(context).inflate(getLayout(), container, false);
        container.addView(mRoot);
        mContainer= container;
    }

    public void onSaveInstanceState(Bundle outState) {

    }

    public void onDestroy() {
        if(mContainer!=null) {
            mContainer.removeView(mRoot);
        }
    }

    public View getView() {
        return mRoot;
    }

    public Context getContext() {
        return mRoot.getContext();
    }
}
