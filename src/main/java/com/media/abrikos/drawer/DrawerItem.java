/*
 * A drawer menu row that inflates an icon, a title and a count view into itself. XML attributes
 * can set its icon and text. The title colour depends on two states: setSelected uses the accent
 * colour when selected, and otherwise asks getTextColor. getTextColor returns light grey once
 * setDark has run, and the primary text colour before that. Because both paths go through
 * getTextColor, the dark palette holds whether setDark runs before or after selection changes.
 */
package com.media.abrikos.drawer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.media.abrikos.R;

/**
 * Custom layout. Used as item in drawer menu.
 */
public class DrawerItem extends RelativeLayout {

    private ImageView mIcon;
    private TextView mTextView;
    private TextView mCountTextView;

    /**
     * Set only by setDark and never cleared; getTextColor reads it.
     */
    private boolean mIsDark = false;

    public DrawerItem(Context context) {
        super(context);
        init(context, null);
    }

    public DrawerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DrawerItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DrawerItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // attachToRoot is true, so the layout's children are added under this RelativeLayout.
        View root = LayoutInflater.from(context).inflate(R.layout.view_drawer_item, this, true);
        mIcon = (ImageView) root.findViewById(R.id.icon_image_view);
        mTextView = (TextView) root.findViewById(R.id.text_view);
        mCountTextView = (TextView) root.findViewById(R.id.count_text_view);

        // This default background is replaced if setDark is called later.
        setBackgroundResource(R.drawable.item_background);

        if (attrs != null) {
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.DrawerItem);
            // The icon resource is 0 when absent.
            setIconResource(arr.getResourceId(R.styleable.DrawerItem_drawerIcon, 0));
            // A missing text attribute yields null here.
            setText(arr.getString(R.styleable.DrawerItem_drawerText));
            // The TypedArray is released after reading and must not be used again.
            arr.recycle();
        }

        setClickable(true);
    }

    public void setIconResource(int resId) {
        mIcon.setImageResource(resId);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    @Override
    public void setSelected(boolean value) {
        // This only recolours the title. The unselected colour follows the dark flag, not a fixed
        // value.
        mTextView.setTextColor(value ? getResources().getColor(R.color.color_accent) : getTextColor());
    }

    public String getTitle() {
        return mTextView.getText().toString();
    }

    public void setDark() {
        mIsDark = true;
        setBackgroundResource(R.drawable.menu_item_dark);

        mTextView.setTextColor(getTextColor());
    }

    private int getTextColor() {
        // A fixed opaque ARGB colour is used for dark rows instead of a colour resource.
        return mIsDark ? 0xffe7e7e7 : getResources().getColor(R.color.text_primary);
    }

    public void setCount(int value) {
        // Only positive counts are shown; for example, 3 shows "3", while 0 or a negative value
        // clears the label.
        mCountTextView.setText(value > 0 ? Integer.toString(value) : "");
    }
}
