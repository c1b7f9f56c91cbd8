/*
 * Text view styled as a link: blue text by default, the whole text underlined while pressed, and a
 * click fired on release inside its bounds. Touch handling rebuilds the text each time. A press
 * wraps the current string in a SpannableString carrying one reused UnderlineSpan, and release or
 * cancel puts the plain string back. setClickable turns the link behaviour on or off and switches
 * between the stored color and black.
 */
package com.media.abrikos.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calvotor.common_lib.utils.Utils;

public class LinkedTextView extends TextView implements View.OnTouchListener {

    private UnderlineSpan mUnderlineSpan;
    private boolean mIsClickable = true;
    private int mTextColor = 0xff5687bb;

    public LinkedTextView(Context context) {
        super(context);
        init(context);
    }

    public LinkedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LinkedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LinkedTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {

        super.setTextColor(mTextColor);
        setOnTouchListener(this);
    }

    @Override
    public void setTextColor(int color) {
        mTextColor = color;
        super.setTextColor(color);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN returns true, which is what lets the view keep receiving the UP or
        // CANCEL of the same gesture.
        boolean res = false;
        String s = getText().toString();
        // Empty text or a non-clickable state leaves every event unhandled.
        if(!Utils.isStringEmpty(s) && mIsClickable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    SpannableString spannableString = new SpannableString(s);
                    if (mUnderlineSpan == null)
                        mUnderlineSpan = new UnderlineSpan();
                    // The span covers the whole string, from 0 to its length.
                    spannableString.setSpan(mUnderlineSpan, 0, s.length(), 0);
                    setText(spannableString);
                    res = true;
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                    // s was taken from getText before this event, so setting it back drops the
                    // underline span.
                    setText(s);
                    break;
                case MotionEvent.ACTION_UP:
                    setText(s);
                    // A finger lifted outside the view cancels the press
                    if (event.getX() >= 0 && event.getX() < getWidth() && event.getY() >= 0 && event.getY() < getHeight()) {
                        performClick();
                    }
                    break;
            }
        }
        return res;
    }

    @Override
    public void setClickable(boolean clickable) {
        mIsClickable = clickable;
        // mTextColor is kept while disabled, so enabling again restores it; a later setTextColor
        // still changes the shown color in either state.
        super.setTextColor(mIsClickable ? mTextColor : Color.BLACK);
    }

}
