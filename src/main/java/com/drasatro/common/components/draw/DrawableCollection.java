/*
 * Collects drawables with their bounds and paints them in the order they were added, so later
 * entries cover earlier ones. The list is created only on the first add, and draw does nothing
 * before that.
 */
package com.drasatro.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class DrawableCollection {
    private ArrayList<BoundedDrawable> drawables;

    public void add(Drawable drawable, int left, int top, int right, int bottom) {
        if (this.drawables == null) {
            this.drawables = new ArrayList<BoundedDrawable>();
        }
        BoundedDrawable boundedDrawable = new BoundedDrawable();
        boundedDrawable.drawable = drawable;
        boundedDrawable.left = left;
        boundedDrawable.right = right;
        boundedDrawable.top = top;
        boundedDrawable.bottom = bottom;

        this.drawables.add(boundedDrawable);
    }

    public void draw(Canvas canvas) {
        if (this.drawables != null) {
            for (BoundedDrawable d : drawables) {
                d.draw(canvas);
            }
        }
    }

    class BoundedDrawable {
        Drawable drawable;
        int left;
        int right;
        int top;
        int bottom;

        /**
         * Bounds are reapplied just before each draw, so one Drawable added twice with different
         * rectangles paints at each rectangle in turn.
         */
        protected void draw(Canvas canvas) {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            drawable.setBounds(left, top, right, bottom);
            drawable.draw(canvas);
        }
    }
}
