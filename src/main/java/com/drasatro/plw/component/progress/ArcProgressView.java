/*
 * Draws a circular progress ring: a white arc for the finished share and a grey track arc for the
 * rest, which together close a full circle. Callers push values through the ProgressTarget
 * methods. Size is fixed in onMeasure, the drawing oval is set in onSizeChanged, and onDraw turns
 * progress and max into sweep angles.
 */
package com.drasatro.plw.component.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.drasatro.plw.R;

class ArcProgressView extends View implements ProgressTarget{


    private Paint progressPaint;
    private Paint trackPaint;
    private RectF bounds;
    private int max = 100;
    private int progress = 0;


    public ArcProgressView(Context context) {
        super(context);

        initPaints(context);
    }

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints(context);
    }

    public ArcProgressView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        initPaints(context);
    }

    private void initPaints(Context context){
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        // Both strokes are 3dp wide, so with the 4dp inset set in onSizeChanged half of each
        // stroke still fits inside the view.
        progressPaint.setStrokeWidth(DpUtils.dpToPx(3, getContext()));
        progressPaint.setColor(Color.WHITE);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(DpUtils.dpToPx(3, getContext()));
        trackPaint.setColor(context.getResources().getColor(R.color.progress_grey_color));

        bounds = new RectF();
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    public void setMax(int max) {
        this.max = max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: progress 25 of max 100 gives 25 * 360 / 100 = 90 degrees.
        float progressAngle = (float)this.progress * 360f / this.max;

        // Android measures angles clockwise from three o'clock, so 270 starts the ring at twelve
        // o'clock.
        float startAngle = 270f;

        canvas.drawArc(bounds, startAngle, progressAngle, false, progressPaint);

        float restAngle = 360f - progressAngle;

        // The track starts where the progress arc ends, so after a 90 degree arc it runs from 360
        // through a further 270 degrees.
        canvas.drawArc(bounds, (startAngle + progressAngle), restAngle, false, trackPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The view is always a 40dp square, whatever the parent's measure specs allow.
        int desiredSize = DpUtils.dpToPx(40, getContext());

        setMeasuredDimension(desiredSize, desiredSize);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int padding = DpUtils.dpToPx(4, getContext());

        bounds.set(padding, padding, w - padding, h - padding);
    }
}
