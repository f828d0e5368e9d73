/*
 * Round image view with a two-dip inset oval mask, finished by two concentric white rings drawn
 * over the image.
 */
package com.drasatro.common.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircleImageSmallView extends MaskImageView {

    public CircleImageSmallView(Context context) {
        super(context);

    }

    public CircleImageSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageSmallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    public Bitmap createMaskBitmap() {
        int width = getWidth();
        int height = getHeight();
        float offset = dipToPx(getContext(), 1) ;

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff000000);
        canvas.drawOval(new RectF(offset * 2, offset * 2, getWidth() - offset * 2, getHeight() - offset * 2), paint);
        return output;
    }

    /**
     * Created on the first draw and reused afterwards; color and width are reset before each ring.
     */
    private Paint strokePaint;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Ring radii come from centerX alone, so the rings fit a square view.
        float centerX = getWidth() / 2.0f;
        float centerY = getHeight() / 2.0f;
        float offset = dipToPx(getContext(), 1) ;
        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
        }
        strokePaint.setARGB(96, 255, 255, 255);
        strokePaint.setStrokeWidth(offset);
        // Outer ring is translucent white (alpha 96). With one dip at 3 px and a 96 px width, its
        // radius is 48 - 0.75 - 1 = 46.25.
        canvas.drawCircle(centerX, centerY, centerX - offset / 4 - 1, strokePaint);

        strokePaint.setARGB(255, 255, 255, 255);
        strokePaint.setStrokeWidth(offset);
        // Inner ring is opaque white, drawn inside the outer one. In the same example its radius
        // is 48 - 3 - 1 = 44.
        canvas.drawCircle(centerX, centerY, centerX - offset - 1, strokePaint);
    }
}
