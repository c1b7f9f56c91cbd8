/*
 * Single-line comment field that reports two events to optional listeners: confirm and keyboard
 * close. Confirm fires when the keyboard's Done action reaches the editor action listener, and
 * also when an Enter key is released before the input method handles it. A released Back key fires
 * the close listener. Either listener may be null, and the matching event is then dropped.
 */
package com.media.abrikos.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class AddCommentView extends EditText {

    private OnOkClickListener mOnOkClickListener;
    private OnCloseKeyboardListener mOnCloseKeyboardListener;

    public AddCommentView(Context context) {
        super(context);
        init();
    }

    public AddCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AddCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AddCommentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setSingleLine(true);
        setInputType(InputType.TYPE_CLASS_TEXT);
        // NO_FULLSCREEN keeps the keyboard from taking over the whole screen, and ACTION_DONE
        // makes the action key report the Done id checked below.
        setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if(mOnOkClickListener != null) {
                        mOnOkClickListener.click();
                    }
                    // Done is marked as consumed even when no listener is set, so the framework's
                    // default handling of that action is skipped.
                    handled = true;
                }
                return handled;
            }
        });
    }

    public void setOnOkClickListener(OnOkClickListener onOkClickListener) {
        mOnOkClickListener = onOkClickListener;
    }

    public void setOnCloseKeyboardListener(OnCloseKeyboardListener onCloseKeyboardListener) {
        mOnCloseKeyboardListener = onCloseKeyboardListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The superclass result is returned unchanged, so these key callbacks only observe Back
        // and Enter and never consume them.
        boolean res = super.onKeyPreIme(keyCode, event);
        // Only the ACTION_UP half of a press is acted on, so one press fires a listener once.
        if(event.getAction() == KeyEvent.ACTION_UP) {
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                if (mOnCloseKeyboardListener != null)
                    mOnCloseKeyboardListener.close();
            } else if(keyCode == KeyEvent.KEYCODE_ENTER) {
                if (mOnOkClickListener != null)
                    mOnOkClickListener.click();
            }
        }
        return res;
    }

    public interface OnCloseKeyboardListener {
        void close();
    }

    public interface OnOkClickListener {
        void click();
    }

}
