/*
 * Spinner that draws an accent-colored arc whose sweep grows and then shrinks as its start
 * advances. It draws on an offscreen bitmap and rotates with the clock. onDraw calls invalidate,
 * so a new frame is always requested.
 */
package com.media.abrikos.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.media.abrikos.R;
import com.calvotor.common_lib.utils.Utils;

public class ProgressView extends View{

    private Canvas mTempCanvas;
    private Bitmap mBitmap;
    private Paint mPaint;
    private Paint mTransparentPaint;

    private int arcD = 1;
    private int arcO = 0;
    private int limit = 0;

    int arcColor = ContextCompat.getColor(getContext(), R.color.color_accent);

    public ProgressView(Context context, AttributeSet attrs){
        super(context,attrs);
        setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawAnimation(canvas);
        invalidate();
    }

    //Function to make the loading animation of the progress Circle
    private void drawAnimation(Canvas canvas) {
        // Sweep grows by 6 per frame from 1 to 295 over 49 frames. It then shrinks by 6 while the
        // start moves by 6, until the start is 294 past limit and the sweep is back to 1. The
        // cycle then restarts from that new start.
        if (arcO == limit)
            arcD += 6;

        if (arcD >= 290 || arcO > limit){
            arcO += 6;
            arcD -= 6;
        }

        if (arcO > limit + 290){
            limit = arcO;
            arcO = limit;
            arcD = 1;
        }

        // Dividing milliseconds by 4 gives one full turn every 1440ms.
        float rotateAngle = (System.currentTimeMillis() / 4) % 360;

        canvas.rotate(rotateAngle, getWidth() / 2, getHeight() / 2);

        // The bitmap is made again only when the size changes; otherwise it is cleared to
        // transparent and reused.
        if(mBitmap == null || mTempCanvas == null || mBitmap.getWidth() != getWidth() || mBitmap.getHeight() != getHeight()) {
            mBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            mTempCanvas = new Canvas(mBitmap);
        }
        else {
            mBitmap.eraseColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        }

        if(mPaint == null) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(arcColor);
        }
        mTempCanvas.drawArc(new RectF(0,0, getWidth(), getHeight()), arcO , arcD , true, mPaint);

        if(mTransparentPaint == null) {
            mTransparentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mTransparentPaint.setColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            mTransparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        // CLEAR mode erases everything inside a circle 5dp smaller than the view, leaving only a
        // ring of the arc. The radius comes from the width alone.
        mTempCanvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/2 - Utils.DPtoPixels(getContext(), 5), mTransparentPaint);

        canvas.drawBitmap(mBitmap, 0, 0, new Paint());
    }
}
