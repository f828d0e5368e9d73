/*
 * RecyclerView that, once given a positive height, replaces its measured height with that value
 * while keeping the normally measured width; zero or less keeps normal measuring.
 */
package com.drasatro.common.components.search;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 设置了大于0的高度时，{@link #onMeasure(int, int)}中固定使用该高度<br/>
 */
public class FixHeightRecyclerView extends RecyclerView {
    /**
     * Fixed height in pixels used by onMeasure; the default 0 means no override.
     */
    private int maxHeight;

    public FixHeightRecyclerView(@NonNull Context context) {
        super(context);
    }

    public FixHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FixHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // The superclass measures first, then only the height is replaced, e.g. maxHeight 400
        // gives a measured height of 400 whatever the content needs.
        if (maxHeight > 0) {
            // 高度固定为 maxHeight
            setMeasuredDimension(getMeasuredWidth(), maxHeight);
        }
    }

    public void setMaxHeight(int max) {
        // Setting the same value returns early and skips the re-measure.
        if (maxHeight == max) {
            return;
        }
        maxHeight = max;
        requestLayout();
    }
}
