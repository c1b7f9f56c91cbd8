/*
 * Draws a string along an arc that is inset from the view's bounds. The paint and path are built
 * lazily in onDraw, when the view's size is known. setAngle discards the paint so the next draw
 * rebuilds the arc with the new angle, and setText only stores the string and requests a redraw.
 */
package com.media.abrikos.welcome_page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calvotor.common_lib.utils.Utils;

public class RoundTextView extends View {

    private Paint mPaint;
    private Path mPath;
    private String mText;
    private float mAngle = 0;

    public RoundTextView(Context context) {
        super(context);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The arc is built from getWidth and getHeight only when mPaint is null, so a size change
        // after the first draw does not move the text unless setAngle runs again.
        if (mPaint == null) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(Utils.SPtoPixels(getContext(), 12));
            mPaint.setTextAlign(Paint.Align.CENTER);

            mPath = new Path();

            // Text follows an arc inset from the view bounds, rotated by the angle
            float margin = getWidth() * 0.1f;
            RectF rectF = new RectF(margin, margin,
                    getWidth() - margin,
                    getHeight() - margin);
            // With angle 0 the arc starts at -180 and sweeps 180, tracing the top half from left
            // to right. With angle 120 it starts at -120 and sweeps 240.
            mPath.addArc(rectF, mAngle / 2 - 180, mAngle / 2 + 180);
        }

        // In the layout editor a translucent rectangle marks the view's area instead of the text.
        if (isInEditMode()) {
            mPaint.setColor(0x40FFFF00);
            canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), mPaint);
        } else if (!Utils.isStringEmpty(mText)) {
            canvas.drawTextOnPath(mText, mPath, 0, 0, mPaint);
        }
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    public void setAngle(float angle) {
        mAngle = angle;
        // Nulling the paint is what forces onDraw to rebuild the path with the new angle.
        mPaint = null;
        invalidate();
    }

}
