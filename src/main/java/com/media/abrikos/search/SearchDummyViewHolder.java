/*
 * Inflates the placeholder row that SearchAdapter shows as view type 1 when a tab has no results;
 * it binds no data.
 */
package com.media.abrikos.search;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.media.abrikos.R;

public class SearchDummyViewHolder extends RecyclerView.ViewHolder {
    public static SearchDummyViewHolder create(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_search_dummy, parent, false);
        return new SearchDummyViewHolder(itemView);
    }

    private SearchDummyViewHolder(View itemView) {
        super(itemView);
    }
}
