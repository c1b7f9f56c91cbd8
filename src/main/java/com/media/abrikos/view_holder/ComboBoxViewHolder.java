/*
 * A RecyclerView row that lets the user pick a video or blogger category from a popup menu. The
 * constructor creates an ApiAsyncTask for "category.get", whose answer fills mJsonArray with the
 * category list. Tapping the block builds a PopupMenu with an "all" entry plus one entry per
 * category, and each menu item carries its category id in an Intent extra. Choosing an item
 * updates the label and reports the id and name to OnComboBoxChangeListener.
 */
package com.media.abrikos.view_holder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.media.abrikos.AppActivity;
import com.media.abrikos.MainApplication;
import com.media.abrikos.R;
import com.media.abrikos.utils.ApiAsyncTask;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComboBoxViewHolder extends RecyclerView.ViewHolder {
    private OnComboBoxChangeListener mListener;

    private ImageView mImageView;
    private TextView mTextView;
    private JSONArray mJsonArray;

    public static ComboBoxViewHolder create(ViewGroup viewGroup, Type type, OnComboBoxChangeListener listener) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.item_combo_box, viewGroup, false);
        return new ComboBoxViewHolder(view, type, listener);
    }
    /**
     * Shared by every menu item. It reads the id back from the item's Intent, because a MenuItem
     * has no other slot for it.
     */
    private MenuItem.OnMenuItemClickListener mOnMenuItemClick = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            mTextView.setText(item.getTitle());
            if (mListener != null) {
                // -1 is both the id of the "all" entry and the fallback when the extra is missing.
                int id = item.getIntent().getIntExtra("id", -1);
                mListener.onChange(id, item.getTitle().toString());
                // The analytics event is sent only when a listener is set, and its name is chosen
                // by mType.
                MainApplication.analyticsUserEvent(mType == Type.BLOGGER ? "bloggerCategory" : "videoCategory", "");
            }

            return true;
        }
    };
    private Type mType;

    public ComboBoxViewHolder(View itemView, Type type, OnComboBoxChangeListener listener) {
        super(itemView);
        mType = type;

        mListener = listener;

        mImageView = (ImageView)itemView.findViewById(R.id.image_view);
        mTextView = (TextView)itemView.findViewById(R.id.text_view);

        // The item view's context must be an AppActivity, or the cast throws.
        new ApiAsyncTask((AppActivity) Utils.getContext(itemView), false, "category.get", new ApiAsyncTask.ApiAnswerListener() {

            @Override
            public void onAnswer(boolean success, String message, JSONObject response) {
                try {
                    // If the answer has no "response" array, the exception is printed and
                    // mJsonArray keeps its previous value, which is null at first.
                    mJsonArray = response.getJSONArray("response");
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }
            }
        }) {
            @Override
            protected void fillParams(HashMap<String, String> params) {
                // The type parameter comes from mType, and the count is fixed at 1000 for both
                // types.
                switch (mType) {
                    case BLOGGER:
                        params.put("type", "blogger");
                        break;
                    case VIDEO:
                        params.put("type", "video");
                        break;
                }
                params.put("count", "1000");
            }
        };

        itemView.findViewById(R.id.combo_box_block).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Until the category list has arrived, taps do nothing.
                if (mJsonArray != null) {
                    View anchor = v.findViewById(R.id.combo_box_image_view);
                    // If the layout has no arrow image, the popup is anchored to the tapped block
                    // itself.
                    if (anchor == null) {
                        anchor = v;
                    }
                    Context context = v.getContext();
                    PopupMenu popupMenu = new PopupMenu(context, anchor);

                    MenuItem menuItem = popupMenu.getMenu().add(context.getString(R.string.category_popup_all));
                    Intent intent = new Intent();
                    intent.putExtra("id", -1);
                    menuItem.setIntent(intent);
                    menuItem.setOnMenuItemClickListener(mOnMenuItemClick);

                    // An entry whose fields throw while being read is skipped silently, so the
                    // menu may show fewer items than the array holds.
                    for (int i=0; i<mJsonArray.length(); i++) {
                        try {
                            JSONObject item = mJsonArray.getJSONObject(i);
                            menuItem = popupMenu.getMenu().add(Utils.json2string(item, "name"));
                            intent = new Intent();
                            intent.putExtra("id", Utils.json2int(item, "id"));
                            menuItem.setIntent(intent);
                            menuItem.setOnMenuItemClickListener(mOnMenuItemClick);
                        } catch (Exception ignored) {
                        }
                    }

                    popupMenu.show();
                }
            }
        });
    }

    /**
     * When Utils.isStringEmpty reports the text empty, the label falls back to the "all" string,
     * matching the popup's first entry.
     */
    public void bind(int imageResId, String text) {
        if (imageResId == 0) {
            mImageView.setVisibility(View.GONE);
        } else {
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setImageResource(imageResId);
        }

        Context context = mTextView.getContext();

        mTextView.setText(Utils.isStringEmpty(text) ? context.getString(R.string.category_popup_all) : text);
    }

    public interface OnComboBoxChangeListener {
        void onChange(int categoryId, String categoryName);
    }

    public enum Type {
        VIDEO, BLOGGER;
    }
}
