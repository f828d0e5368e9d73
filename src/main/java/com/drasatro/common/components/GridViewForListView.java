/*
 * Grid that measures its full content height, for use inside a scrolling parent.
 */
package com.drasatro.common.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewForListView extends GridView{
    public GridViewForListView(Context context) {
        super(context);
    }

    public GridViewForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewForListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 (536870911) fits the spec's size bits; AT_MOST with it lets every
        // row be measured.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
