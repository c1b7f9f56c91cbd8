/*
 * Lets a subclass attach a holder object to each row view it inflates: getView creates a holder
 * and inflates a view when no convertView is given, otherwise looks up the holder stored for the
 * recycled view, and always binds by type and position.
 */
package com.calvotor.common_lib.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;

public abstract class CustomAdapter<VH> extends BaseAdapter {
    protected HashMap<Integer, VH> mViewHolders= new HashMap<Integer, VH>();

    public View getView(int position, View convertView, ViewGroup parent) {
        int type= getItemViewType(position);
        VH viewHolder;
        if(convertView==null) {
            viewHolder= onCreateViewHolder();
            convertView = onInflate(viewHolder, parent, type);
            // The holder is keyed by the view's hashCode, so the lookup in the else branch finds a
            // holder only for views inflated here.
            mViewHolders.put(convertView.hashCode(), viewHolder);
        } else {
            viewHolder= mViewHolders.get(convertView.hashCode());
        }
        onBindViewHolder(viewHolder, type, position);
        return convertView;
    }

    protected abstract VH onCreateViewHolder();

    protected abstract View onInflate(VH holder, ViewGroup parent, int type);

    protected abstract void onBindViewHolder(VH holder, int type, int position);

    public long getItemId(int position) {
        return position;
    }
}
