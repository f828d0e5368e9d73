/*
 * ViewPager that hands upward drags to its children while an AppbarScrollListener reports the app
 * bar is not at the top. onInterceptTouchEvent records the down point and checks each move for
 * upward travel beyond the touch slop with sideways travel within it. Only then, and only when the
 * listener reports the bar is not at the top, it asks the parent not to intercept and returns
 * false so the page content keeps the gesture. Up and cancel release that request. Exceptions from
 * the pager's own touch handling are caught and reported as not handled.
 */
package com.drasatro.plw.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FixedViewPager extends ViewPager {

    /**
     * Set on ACTION_DOWN from the first pointer. If a coordinate lookup with it throws, the
     * event's default coordinates are used instead.
     */
    private int activePointerId;
    // 初始触摸点的位置
    private float initialX;
    private float initialY;
    // 最小滑动距离
    public int touchSlop;
    // 进行拦截
    private boolean intercepting = false;

    private AppbarScrollListener scrollListener;

    public FixedViewPager(@NonNull Context context) {
        super(context);
        initTouchSlop();
    }

    public FixedViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    private void initTouchSlop() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = event.getPointerId(0);
                    try {
                        initialX = event.getX(activePointerId);
                        initialY = event.getY(activePointerId);
                    } catch (Exception exception) {
                        initialX = event.getX();
                        initialY = event.getY();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x;
                    float y;
                    try {
                        x = event.getX(activePointerId);
                        y = event.getY(activePointerId);
                    } catch (Exception exception) {
                        x = event.getX();
                        y = event.getY();
                    }
                    // Example with touchSlop 8: down at (100, 500) and a move to (103, 480) give
                    // xDiff 3 and an upward move of 20, so the app bar check runs. A move to (120,
                    // 480) gives xDiff 20 and is left to ViewPager.
                    if (!intercepting) {
                        float xDiff = Math.abs(initialX - x);
                        //仅当横向位移不超过阈值且向上滑动超过阈值时，才继续处理
                        if (!(xDiff <= touchSlop && initialY - y > touchSlop)) {
                            return super.onInterceptTouchEvent(event);
                        }
                    }
                    if (scrollListener != null && !scrollListener.isAtTop()) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        intercepting = true;
                        // Moves the horizontal reference to the latest point, so once the bar
                        // reaches the top, the next sideways check measures from here.
                        initialX = x;
                        return false;
                    }
                    intercepting = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    intercepting = false;
                    break;
                default:
                    break;
            }

            return super.onInterceptTouchEvent(event);
        } catch (Exception exception) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (Exception exception) {
            return false;
        }
    }

    public void setOnAppbarScrollListener(AppbarScrollListener l) {
        scrollListener = l;
    }

    public interface AppbarScrollListener {
        boolean isAtTop();
    }
}
