package com.calvotor.common_lib.view.carousel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Empty spacer of a fixed width at either end of a carousel.
 */
public class PaddingViewHolder extends RecyclerView.ViewHolder {

    private PaddingViewHolder(View itemView) {
        super(itemView);
    }

    public static PaddingViewHolder create(ViewGroup parent, int width) {
        View view = new View(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        return new PaddingViewHolder(view);
    }
}
