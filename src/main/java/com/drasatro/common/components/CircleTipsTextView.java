/*
 * Tip text with a solid red rounded background, six dip horizontal padding, and centered
 * wrap-content frame layout params, all applied once in the constructors.
 */
package com.drasatro.common.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 圆角背景的提示文字
 */
public class CircleTipsTextView extends android.widget.TextView {

    // 圆角半径
    private final int cornerRadiusDp = 10;

    private final int horizontalPaddingDp = 6;

    public CircleTipsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CircleTipsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleTipsTextView(Context context) {
        super(context);
        init(context);
    }

    private int dpToPx(int dp) {
        // The cast truncates: 10 dip at density 2.625 is 26.25 px and becomes 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,getResources().getDisplayMetrics());
    }

    private void init(Context context) {
        int cornerRadiusPx = dpToPx(cornerRadiusDp);
        float r = cornerRadiusPx;
        // The eight values are the x and y radii of the four corners. All are equal, so each
        // corner is a circular arc, and the null inset and inner radii give a filled shape.
        float cornerArray[] = {r, r, r, r, r, r, r, r};
        RoundRectShape shape = new RoundRectShape(cornerArray, null, null);
        ShapeDrawable sd = new ShapeDrawable(shape);
        sd.getPaint().setColor(Color.argb(255, 255, 0, 0));
        setBackgroundDrawable(sd);

        // Set from the constructor, so these params hold only until a parent assigns its own, for
        // example when the view is added with explicit params.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        int leftPx = 0;
        int topPx = 0;
        int rightPx = 0;
        int bottomPx = 0;
        params.setMargins(leftPx, topPx, rightPx, bottomPx);
        setLayoutParams(params);

        int horizontalPaddingPx = dpToPx(horizontalPaddingDp);
        setPadding(horizontalPaddingPx, 0, horizontalPaddingPx, 0);
    }
}
