/*
 * ViewPager adapter whose pages are Frames. Live frames are kept in mFrames and saved frame state
 * in mBundles, both by position. instantiateItem creates a frame and hands it the bundle saved for
 * that position. destroyItem has the frame save into that bundle before removing its view.
 * saveState has every live frame save, then packs all bundles into one Bundle as "bundle_" plus
 * the position, with a "keys" list. restoreState rebuilds mBundles from that Bundle so frames
 * created later get their earlier state.
 */
package com.calvotor.common_lib.frame;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class FramePagerAdapter extends PagerAdapter {
    protected SparseArray<Frame> mFrames= new SparseArray<Frame>();
    private SparseArray<Bundle> mBundles = new SparseArray<Bundle>();

    @Override
    public Parcelable saveState() {
        Bundle bundle= new Bundle();
        // Each live frame writes into a fresh bundle, which replaces any older bundle for its
        // position.
        for (int i = 0; i< mFrames.size(); i++) {
            int key= mFrames.keyAt(i);
            Bundle frameBundle= new Bundle();
            mFrames.get(key).onSaveInstanceState(frameBundle);
            mBundles.put(key, frameBundle);
        }
        int size= mBundles.size();
        // With no bundles the "keys" entry is left out, and restoreState then leaves mBundles
        // empty.
        if(size>0) {
            ArrayList<Integer> keys= new ArrayList<Integer>(size);
            for (int i = 0; i< size; i++) {
                int key= mBundles.keyAt(i);
                keys.add(key);
                bundle.putBundle("bundle_"+ key, mBundles.get(key));
            }
            bundle.putIntegerArrayList("keys",keys);
        }
        return bundle;
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        // Bundles held so far are discarded even when the parcelable is not a Bundle.
        mBundles= new SparseArray<Bundle>();
        if(parcelable instanceof Bundle) {
            Bundle bundle= (Bundle)parcelable;
            if(bundle.containsKey("keys")) {
                ArrayList<Integer> keys = bundle.getIntegerArrayList("keys");
                for(Integer i:keys) {
                    mBundles.put(i,bundle.getBundle("bundle_"+i));
                }
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Frame frame = createFrame(container, position);
        mFrames.put(position, frame);
        // The bundle is null for a position that was never saved.
        frame.instantiate(container, mBundles.get(position));
        return frame;
    }

    protected abstract Frame createFrame(ViewGroup container, int position);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The position's existing bundle is reused, so the frame writes into the same object that
        // instantiateItem later hands back.
        Bundle bundle = mBundles.get(position);
        if (bundle == null) {
            bundle = new Bundle();
            mBundles.put(position, bundle);
        }
        Frame frame = (Frame) object;
        frame.onSaveInstanceState(bundle);
        frame.onDestroy();
        mFrames.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches only the root view this frame inflated, compared by identity.
        return ((Frame) object).getView() == view;
    }
}
