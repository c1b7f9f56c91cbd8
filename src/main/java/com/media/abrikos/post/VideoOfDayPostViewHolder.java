/*
 * Renders a post row for a dark background: own layout, transparent backgrounds, hidden frame and
 * white or grey text. Colours are set once in the constructor, and bind re-applies button styling
 * after the base bind, which would otherwise reset backgrounds and text colours.
 */
package com.media.abrikos.post;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.media.abrikos.R;

public class VideoOfDayPostViewHolder extends PostViewHolder {

    public static VideoOfDayPostViewHolder create(ViewGroup viewGroup, boolean isCommentsOpen) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View itemView = inflater.inflate(R.layout.item_post_video_of_day, viewGroup, false);
        return new VideoOfDayPostViewHolder(itemView, isCommentsOpen);
    }

    protected VideoOfDayPostViewHolder(View itemView, boolean isCommentsOpen) {
        // Detailed and landscape are forced false, so preview photos are used and no landscape
        // rules apply.
        super(itemView, isCommentsOpen, false, false);
        // These lookups are not null-checked, so item_post_video_of_day must contain every id used
        // here.
        itemView.findViewById(R.id.root_layout).setBackgroundColor(Color.TRANSPARENT);
        itemView.findViewById(R.id.content_layout).setBackgroundColor(Color.TRANSPARENT);
        itemView.findViewById(R.id.border_block).setVisibility(View.GONE);
        ((TextView)itemView.findViewById(R.id.title_text_view)).setTextColor(Color.WHITE);
        ((TextView)itemView.findViewById(R.id.hosted_by_text_view)).setTextColor(0xFF868686);
        ((TextView)itemView.findViewById(R.id.view_count_text_view)).setTextColor(0xFF868686);
        TextView dateTextView = (TextView)itemView.findViewById(R.id.date_text_view);
        if(dateTextView != null) {
            dateTextView.setTextColor(0xFF868686);
        }
        itemView.findViewById(R.id.content_separator).setBackgroundColor(0xFF868686);
        if(mMoreButton != null) {
            mMoreButton.setBackgroundResource(R.drawable.round_button_light);
        }
        mTextView.setTextColor(Color.WHITE);

    }

    /**
     * Always binds as a non-detail, bottom row: video text is blanked and the bottom border is
     * shown.
     */
    public void bind(PostModel post) {
        super.bind(post, false, true);

        // Must follow super.bind, which sets round_button backgrounds and primary or secondary
        // text colours on these views. The comment counter keeps its base look when not clickable.
        mCommentsText.setTextColor(Color.WHITE);
        if(mCommentsText.isClickable()) {
            mCommentsText.setBackgroundResource(R.drawable.round_button_light);
        }


        mShareText.setBackgroundResource(R.drawable.round_button_light);
        mShareText.setTextColor(Color.WHITE);

        mLikeText.setBackgroundResource(R.drawable.round_button_light);
        mLikeText.setTextColor(Color.WHITE);
    }
}
