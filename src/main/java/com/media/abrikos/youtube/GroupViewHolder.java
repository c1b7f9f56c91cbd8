/*
 * Builds a RecyclerView header row from item_group and shows, in its text_view, the string
 * resource id carried by the DataHolder given to bind.
 */
package com.media.abrikos.youtube;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.media.abrikos.R;

public class GroupViewHolder extends RecyclerView.ViewHolder {

    private TextView mTextView;

    public static GroupViewHolder create(ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View itemView = inflater.inflate(R.layout.item_group, viewGroup, false);
        return new GroupViewHolder(itemView);
    }

    private GroupViewHolder(View itemView) {
        super(itemView);

        // The TextView is looked up once here and kept, so each rebind only sets the text.
        mTextView = (TextView) itemView.findViewById(R.id.text_view);
    }

    public void bind(DataHolder dataHolder) {
        // setText with an int reads it as a string resource id, so mStringId must name an existing
        // string resource.
        mTextView.setText(dataHolder.mStringId);
    }

    public static class DataHolder {
        int mStringId;

        public DataHolder(int stringId) {
            mStringId = stringId;
        }
    }
}
