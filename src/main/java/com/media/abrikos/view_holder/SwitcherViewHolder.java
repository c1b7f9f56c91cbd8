/*
 * A RecyclerView row whose root view is itself a TabSwitcher. The tab titles and the switch
 * listener are fixed when the holder is created, and bind only selects the index.
 */
package com.media.abrikos.view_holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.media.abrikos.R;
import com.media.abrikos.view.TabSwitcher;

public class SwitcherViewHolder extends RecyclerView.ViewHolder {
    private TabSwitcher mTabSwitcher;

    public static SwitcherViewHolder create(ViewGroup viewGroup, OnSwitchListener listener, int... resIds) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.item_switcher, viewGroup, false);
        return new SwitcherViewHolder(view, listener, resIds);
    }

    private SwitcherViewHolder(View itemView, final OnSwitchListener listener, int... resIds) {
        super(itemView);
        // The layout's root element must be a TabSwitcher, or this cast throws.
        mTabSwitcher = (TabSwitcher) itemView;

        mTabSwitcher.setTitles(resIds);
        mTabSwitcher.setButtonsBackgroundResource(R.drawable.clickable_background);
        mTabSwitcher.setOnChangeListener(new TabSwitcher.OnChangeListener() {
            @Override
            public void onChange(int index) {
                // A null listener is allowed, and then tab changes go unreported.
                if (listener != null) {
                    listener.onSwitch(index);
                }
            }
        });
    }

    public void bind(int index) {
        // Passes true to setIndex whenever a recycled row is rebound.
        mTabSwitcher.setIndex(index, true);
    }

    public interface OnSwitchListener {
        void onSwitch(int index);
    }
}
