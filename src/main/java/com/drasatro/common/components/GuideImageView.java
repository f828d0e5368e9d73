package com.drasatro.common.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A full-screen guide overlay: dims the screen and draws the guide picture on top, leaving the
 * highlight area (if any) undimmed so the control it points at stays visible.
 */
public class GuideImageView extends AppCompatImageView {

    private static final int DIM_COLOR = 0xB3000000;

    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF highlight = new RectF();
    private final Path dimPath = new Path();

    public GuideImageView(Context context) {
        this(context, null);
    }

    public GuideImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dimPaint.setColor(DIM_COLOR);
        dimPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * The area, in this view's pixels, that is left undimmed. An empty area (e.g. all zeros) dims
     * the whole view.
     */
    public void setHighlightArea(int left, int top, int right, int bottom) {
        highlight.set(left, top, right, bottom);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        dimPath.reset();
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (!highlight.isEmpty()) {
            dimPath.addRect(highlight, Path.Direction.CW);
        }
        canvas.drawPath(dimPath, dimPaint);
        super.onDraw(canvas);
    }
}
