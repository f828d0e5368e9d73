/*
 * Paging is suppressed for a move whenever the registered image view reports it cannot drag
 * horizontally, so the image keeps the gesture. With no view registered, the pager behaves as
 * usual.
 */
package com.drasatro.common.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that asks the current ScaleImageView whether a move may page.
 */
public class GalleryViewPager extends ViewPager {

    private ScaleImageView borderCheckView = null;

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean interceptEvent = true;

        if (event.getAction() == MotionEvent.ACTION_MOVE && borderCheckView != null) {
            interceptEvent = borderCheckView.canDragHorizontally(event);
        }
        // Only a false answer on ACTION_MOVE returns false directly; every other case defers to
        // the ViewPager's own decision.
        if (true == interceptEvent) {
            return super.onInterceptTouchEvent(event);
        } else {
            return interceptEvent;
        }

    }

    public void setBorderToCheckView(ScaleImageView view) {
        this.borderCheckView = view;
    }

}
