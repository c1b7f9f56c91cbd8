/*
 * A single footer tab: an inflated layout with an icon, a count text and a selection overlay. The
 * parent bar stores its position in it and shows selection through the overlay's visibility.
 */
package com.media.abrikos.footer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.media.abrikos.R;

public class FooterButton extends RelativeLayout {
    /**
     * Position in the parent bar, set once after construction and reported back on click.
     */
    private int mIndex;
    private TextView mTextView;
    private View mSelectedLayout;

    public FooterButton(Context context) {
        super(context);
        init(context);
    }

    public FooterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FooterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FooterButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Attaches the inflated views to this layout, so the findViewById calls below can resolve
        // them.
        LayoutInflater.from(context).inflate(R.layout.view_footer_button, this, true);
        setBackgroundResource(R.drawable.button_background);
        mSelectedLayout = findViewById(R.id.selected_layout);
        mTextView = (TextView)findViewById(R.id.text_view);
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int value) {
        mIndex = value;
    }

    public void setImageRes(int resId) {
        ImageView image = (ImageView)findViewById(R.id.image_view);
        image.setImageResource(resId);
    }

    /**
     * Selection state comes from the overlay's visibility, not from View's own selected flag, so
     * it only follows setIsSelected.
     */
    @Override
    public boolean isSelected() {
        return mSelectedLayout.getVisibility() == View.VISIBLE;
    }

    public void setIsSelected(boolean value) {
        mSelectedLayout.setVisibility(value ? VISIBLE : GONE);
    }

    /**
     * A count above zero is shown as digits (3 becomes "3"), while zero or a negative value clears
     * the text and hides the badge.
     */
    public void setCounter(int value) {
        mTextView.setText(value > 0 ? Integer.toString(value) : "");
    }
}
