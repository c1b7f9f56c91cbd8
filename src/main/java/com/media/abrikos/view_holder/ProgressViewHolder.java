/*
 * A RecyclerView holder for a loading-progress row. It inflates the layout and keeps no view
 * references; DataHolder is an empty nested class.
 */
package com.media.abrikos.view_holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.media.abrikos.R;

public class ProgressViewHolder extends RecyclerView.ViewHolder {

    public static ProgressViewHolder create(ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.item_progress, viewGroup, false);
        return new ProgressViewHolder(view);
    }

    private ProgressViewHolder(View itemView) {
        super(itemView);
    }

    public static class DataHolder {

    }

}
