/*
 * Draws a horizontal pill-shaped progress bar: a 2dp white outline as the track, and inside it a
 * white filled pill whose right edge follows progress over max. Callers set values through
 * ProgressTarget. The fill rectangle is rebuilt in setProgress and onSizeChanged, the track only
 * in onSizeChanged, and onDraw paints both with a radius of half their height.
 */
package com.drasatro.plw.component.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

class BarProgressView extends View implements ProgressTarget{

    private Paint trackPaint;
    private Paint fillPaint;
    private RectF trackBounds;
    private RectF progressBounds;
    private int max = 100;
    private int progress = 0;
    /**
     * Inset of the fill rectangle, 5dp in pixels; the track uses its own 2dp inset.
     */
    private float padding;

    public BarProgressView (Context context) {
        super(context);

        initPaints();
    }

    public BarProgressView (Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    public BarProgressView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        initPaints();
    }


    private void initPaints(){
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(DpUtils.dpToPx(2, getContext()));
        trackPaint.setColor(Color.WHITE);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);

        padding = DpUtils.dpToPx(5, getContext());
        // At construction the width and height are 0, so this rectangle is only a placeholder
        // until onSizeChanged sets real bounds.
        progressBounds = new RectF(padding, padding, (getWidth() - padding) * progress / max, getHeight() - padding);
        trackBounds = new RectF();
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
        // Bounds are recomputed here and on size change, so the bar's fill reflects max only as of
        // the last setProgress call or size change.
        progressBounds.set(padding, padding, padding + (getWidth() - 2 * padding) * progress / max, getHeight() - padding);
        invalidate();
    }

    @Override
    public void setMax(int max) {
        this.max = max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A radius of half the height rounds each short side into a full semicircle.
        canvas.drawRoundRect(trackBounds, trackBounds.height() / 2, trackBounds.height() / 2, trackPaint);
        canvas.drawRoundRect(progressBounds, progressBounds.height() / 2, progressBounds.height() / 2, fillPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int desiredWidth = DpUtils.dpToPx(100, getContext());
        int desiredHeight = DpUtils.dpToPx(20, getContext());

        // Always 100dp by 20dp, ignoring the parent's measure specs.
        setMeasuredDimension(desiredWidth, desiredHeight);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int padding = DpUtils.dpToPx(2, getContext());

        trackBounds.set(padding, padding, w - padding, h - padding);
        // Example at density 1: width 100, inset 5 and progress 40 of 100 give a right edge of 5 +
        // 90 * 40 / 100 = 41. The sum is done in float because the inset is a float.
        progressBounds.set(this.padding, this.padding, this.padding + (w - 2 * this.padding) * progress / max, h - this.padding);
    }
}
