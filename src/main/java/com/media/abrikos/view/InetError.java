/*
 * Dark overlay that reports a network error and slides in or out vertically over 200ms. Every
 * instance registers in a static SparseArray of weak references keyed by hashCode. Pressing close
 * on one hides it, sets every other live instance to GONE, and sets a static flag. While that flag
 * is set, show does nothing on any instance until some instance's hide clears it. Instances start
 * GONE except in the layout editor.
 */
package com.media.abrikos.view;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.media.abrikos.R;
import com.calvotor.common_lib.animation.FloatAnimation;
import com.calvotor.common_lib.listener.OnSingleClickListener;

import java.lang.ref.WeakReference;

public class InetError extends FrameLayout {

    private static boolean isCloseClick = false;
    private static SparseArray<WeakReference<InetError>> weakRefs = new SparseArray<>();

    public InetError(Context context) {
        super(context);
        init(context);
    }

    public InetError(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InetError(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InetError(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // for hide other instances
        weakRefs.put(hashCode(), new WeakReference<InetError>(this));

        LayoutInflater.from(context).inflate(R.layout.view_inet_error,  this, true);
        setBackgroundColor(0xdd000000);

        findViewById(R.id.close_button).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Walks backwards so that removeAt(i) does not shift the entries still to be
                // visited; cleared references are pruned only here.
                for (int i = weakRefs.size()-1; i >= 0 ; i--) {
                    WeakReference<InetError> weakReference = weakRefs.get(weakRefs.keyAt(i));
                    InetError error = weakReference.get();
                    if(error == null) {
                        // remove garbage
                        weakRefs.removeAt(i);
                    }else if(!error.equals(InetError.this)){
                        // close other instances
                        error.setVisibility(GONE);
                    }
                }
                hide();
                // This must come after hide(), because hide clears the flag; in the other order
                // the flag would end false and the next show would bring the overlay back.
                isCloseClick = true;
            }
        });

        if(!isInEditMode())
            setVisibility(View.GONE);
    }

    public void show() {
        // Animates progress from 1, shifted down by its full height, to 0, its resting place.
        if(!isCloseClick)
            mFloatAnimation.start(1, 0);
    }

    public void hide() {
        isCloseClick = false;
        // A view that is not visible skips the animation, so hide on a gone overlay only clears
        // the flag.
        if(getVisibility() == View.VISIBLE) {
            mFloatAnimation.start(0, 1);
        }
    }

    private FloatAnimation mFloatAnimation = new FloatAnimation(0,1) {
        @Override
        protected void animatorInit(ObjectAnimator objectAnimator) {
            objectAnimator.setDuration(200);
            objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        }

        @Override
        public void setAnimation(float progress) {
            super.setAnimation(progress);
            // The offset is progress times height; for a height of 120 and progress 0.5 the view
            // sits 60px down.
            setTranslationY(progress * getHeight());
        }

        @Override
        protected void onAnimationStart() {
            super.onAnimationStart();
            setVisibility(View.VISIBLE);
        }

        @Override
        protected void onAnimationEnd() {
            super.onAnimationEnd();
            // An end value above .5 means a hide run toward 1 has finished, so the view goes GONE;
            // a show run ends near 0 and stays visible.
            if(mValue > .5)
                setVisibility(View.GONE);
        }
    };
}
