/*
 * Reserves the same pixel offsets around every RecyclerView item and, once a nonzero color is set,
 * paints a filled band below each visible child. getItemOffsets passes through applyOffsets, which
 * subclasses can override, while onDraw reads the same four fields, so a setter call changes both
 * spacing and drawing on the next layout and draw pass. The no-argument constructor leaves only a
 * bottom gap.
 */
package com.drasatro.plw.component.ui.recycler;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.drasatro.common.utils.ScreenUtils;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    private int bottom;
    private int color;
    private int left;
    private Paint paint;
    private int right;
    private int top;

    public DividerDecoration() {
        // No left, top or right inset, and a bottom gap of ScreenUtils.dp2px(10.0F) pixels.
        this(0, 0, 0, ScreenUtils.dp2px(10.0F));
    }

    public DividerDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.paint = new Paint();
        this.paint.setStrokeWidth(1.0f);
        // FILL is the style drawRect uses here, so the stroke width, join and cap settings do not
        // shape the band.
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setDither(true);
        this.paint.setAntiAlias(true);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setXfermode(null);
        this.paint.setPathEffect(null);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The base call clears outRect before applyOffsets fills in the four fixed values.
        applyOffsets(outRect, view, parent);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // A color of 0, the field's value until setColor runs, skips drawing entirely, but the
        // offsets are still reserved.
        if (this.color != 0) {
            c.save();
            int width = parent.getWidth();
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                // For top 0, bottom 30 and a child ending at y 200, the band runs from 200 to 230,
                // the gap applyOffsets leaves under that item; if top is not below bottom the
                // rectangle is empty.
                c.drawRect(this.left, child.getBottom() + this.top, width - this.right, child.getBottom() + this.bottom,

                    this.paint);
            }
            c.restore();
        }
    }

    public int getBottom() {
        return this.bottom;
    }

    public int getColor() {
        return this.color;
    }

    public int getLeft() {
        return this.left;
    }

    public Paint getPaint() {
        return this.paint;
    }

    public int getRight() {
        return this.right;
    }

    public int getTop() {
        return this.top;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public void setColor(int color) {
        // The paint and the field are both updated: the paint sets the fill and the field gates
        // onDraw.
        this.paint.setColor(color);
        this.color = color;
    }

    protected void applyOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent) {
        // Every item gets the same offsets, the last one included.
        outRect.set(this.left, this.top, this.right, this.bottom);
    }
}
