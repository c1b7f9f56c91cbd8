/*
 * A row with a text field plus clear and OK buttons that reports the typed query through
 * OnSearchListener. The OK button and the keyboard's search action both end in the OK button's
 * click handler, so they behave the same. The clear button only empties the field and reports
 * nothing. bind puts a given query into the field.
 */
package com.media.abrikos.search;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.media.abrikos.R;
import com.calvotor.common_lib.listener.OnSingleClickListener;

public class SearchViewHolder extends RecyclerView.ViewHolder {
    public static SearchViewHolder create(ViewGroup parent, OnSearchListener listener) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_search, parent, false);
        return new SearchViewHolder(itemView, listener);
    }

    private EditText mEditText;

    public interface OnSearchListener {
        void onSearch(String searchText);
    }

    private SearchViewHolder(View itemView, final OnSearchListener listener) {
        super(itemView);

        mEditText = (EditText) itemView.findViewById(R.id.edit_text);
        View clearButton = itemView.findViewById(R.id.clear_button);
        final View okButton = itemView.findViewById(R.id.ok_button);

        clearButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                mEditText.setText("");
            }
        });

        okButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The listener may be null; the text is passed exactly as typed, without trimming.
                if (listener != null)
                    listener.onSearch(mEditText.getText().toString());
            }
        });

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for others leaves them to
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Clicking the OK button runs the same handler as a tap, so both ways of
                    // searching share one path.
                    okButton.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    public void bind(String searchText) {
        mEditText.setText(searchText);
    }
}
