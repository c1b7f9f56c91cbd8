/*
 * Shows a dropdown list of strings below a view and reports which index the user tapped. show puts
 * a vertical RecyclerView inside a PopupWindow and sizes the window from the widest item text and
 * the item count. The adapter gets the window so that a tap can notify the listener and dismiss
 * the popup. ViewHolder stores each row's position as the TextView's tag, and the adapter's click
 * handler reads it back.
 */
package com.media.abrikos.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.media.abrikos.R;
import com.calvotor.common_lib.utils.Utils;

public class PopupMenu {
    /**
     * Receives the zero-based index into the items array given to show.
     */
    public interface OnMenuClickListener {
        void onClick(int pos);
    }

    public static void show(View v, String[] items, final OnMenuClickListener listener) {
        Context context = v.getContext();
        RecyclerView recyclerView = new RecyclerView(context);
        PopupWindow popupWindow = new PopupWindow(recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new Adapter(popupWindow, items, listener));
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_menu_shadow));

        int textWidth = getTextWidth(context, items);
        // Width is the widest item measured at 18sp plus 50dp, capped by Utils.getDisplayMin. For
        // example, a 300px text on a screen where 50dp is 150px gives 450px unless the cap is
        // smaller.
        int width = Math.min(Utils.getDisplayMin(context), Utils.DPtoPixels(context, 50) + textWidth);
        popupWindow.setWidth(width);

        // The popup is between one and three rows tall. Five items give 3 rows and the list
        // scrolls; an empty array still gets 1 row. Another 7dp is added to the row heights.
        int visible = Math.min(3, Math.max(1, items.length));
        int height = (int)(visible * context.getResources().getDimension(R.dimen.popup_menu_height)) + Utils.DPtoPixels(context, 7);
        popupWindow.setHeight(height);

        // With the background drawable set, a tap outside the popup or the back key dismisses it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(v);
    }

    /**
     * Uses a Paint with the default typeface at 18sp and returns the largest width in whole
     * pixels, or 0 for an empty array.
     */
    private static int getTextWidth(Context context, String[] items) {
        Paint paint = new Paint();
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(Utils.SPtoPixels(context, 18));

        int res = 0;
        for (String item : items) {
            int w = (int) paint.measureText(item);
            if (w > res) {
                res = w;
            }
        }

        return res;
    }

    private static class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        private PopupWindow mPopupWindow;
        private String[] mItems;
        private OnMenuClickListener mListener;

        private Adapter(PopupWindow pw, String[] items, OnMenuClickListener listener) {
            mPopupWindow = pw;
            mItems = items;
            mListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return ViewHolder.create(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ViewHolder)holder).bind(mItems[position], position, this);
        }

        @Override
        public int getItemCount() {
            return mItems.length;
        }

        /**
         * The tag is the Integer position set in bind, unboxed here. The popup is dismissed after
         * every tap, even when no listener was given.
         */
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                int position = (int) v.getTag();
                mListener.onClick(position);
            }

            mPopupWindow.dismiss();
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextView;

        public static ViewHolder create(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_popup_menu, parent, false);
            return new ViewHolder(view);
        }

        private ViewHolder(View itemView) {
            super(itemView);
            mTextView = (TextView)itemView.findViewById(R.id.text_view);
        }

        private void bind(String text, int pos, View.OnClickListener listener) {
            mTextView.setText(text);
            // Rows are reused while scrolling, so every bind sets the tag and the listener again
            // to keep the position current.
            mTextView.setTag(pos);
            mTextView.setOnClickListener(listener);
        }
    }
}
