/*
 * Turns vertical drags over this layout into scroll increments posted to a callback, and reports
 * two quick releases as a double click. Each onMeasure resolves the size and calls initView, which
 * rebuilds the paint and a ScrollTracker based at the view's center. On touch down, unless the
 * attached DrawingView claims the hit, scrolling starts; each move stores the new Y and posts the
 * change in offset; touch up resets the tracker and checks for a double click. Callbacks are
 * posted to the view's Handler rather than called directly.
 */
package com.drasatro.common.components.draw;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.drasatro.common.components.ControlledIntTask;
import com.drasatro.common.components.DrawingView;
import com.drasatro.common.components.ViewActionRunnable;
import com.drasatro.common.components.ViewActionTask;
import com.drasatro.common.components.ViewRunnable;

public class DirectController extends LinearLayout {
    private int width;
    private int height;

    private boolean initialized = false;
    private Paint paint = null;
    private ScrollTracker scrollTracker = null;
    private boolean scrolling = false;
    private float lastTouchY = 0;
    private ControlledIntTask scrollCallback = null;
    private ViewActionTask singleClickCallback = null;
    private int scrollSpeed = 100;
    private int viewHeight = 0;
    private int viewWidth = 0;

    private DrawingView drawingView = null;

    private ViewActionRunnable longPressCallback = null;
    private ViewRunnable doubleClickCallback = null;
    /**
     * Minimum padding in pixels; initView raises it to the 4 dp equivalent when that is larger.
     */
    private int minPadding = 4;
    /**
     * Time of the last release that did not count as a double click; a double click leaves it
     * unchanged.
     */
    private long lastClickTime = 0;
    /**
     * Tracker offset at the last scroll post, so each move sends an increment rather than an
     * absolute position.
     */
    private int lastScrollPos = 0;
    private int measuredHeight;

    public DirectController(Context context) {
        super(context);
    }

    public DirectController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public DirectController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Because onMeasure calls this on every pass, a new measure replaces the tracker and puts
     * currentY back at the base point.
     */
    private void initView(int wd, int ht) {
        width = wd;
        height = ht;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xc0808080);
        DisplayMetrics dm = new DisplayMetrics();
        if (!isInEditMode()) {
            // Outside the layout editor the context must be an Activity, since it is cast directly
            // to read display metrics.
            Activity act = (Activity) getContext();
            act.getWindowManager().getDefaultDisplay().getMetrics(dm);
            viewHeight = height;
            int padding = (int) (4 * dm.density);
            // Keeps the larger of the two values: at density 2.5 that is max(4, 10) = 10 px; at
            // density 0.75, 3 px loses to 4.
            minPadding = padding < minPadding ? minPadding : padding;
        }

        // For a 600 x 800 view the base point is (300, 400), so getOffset is 0 until a touch moves
        // currentY.
        scrollTracker = new ScrollTracker(width / 2, height,
                width / 2, height / 2);
        initialized = true;
    }

    /**
     * Uses the parent's size for AT_MOST and EXACTLY, and falls back to 500 px when the height is
     * UNSPECIFIED, as inside a ScrollView.
     */
    private int resolveHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result = 500;
        if ((specMode == MeasureSpec.AT_MOST) ||
                (specMode == MeasureSpec.EXACTLY)) {
            result = specSize;
        } else {
            result = 500;
        }

        return result;
    }

    private int resolveWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result = 500;
        if ((specMode == MeasureSpec.AT_MOST) ||
                (specMode == MeasureSpec.EXACTLY)) {
            result = specSize;
        } else {
            result = 500;
        }

        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Only covers drawing that happens before any measure pass has set up the tracker and
        // paint.
        if (!initialized) {
            initView(viewWidth, measuredHeight);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredHeight = resolveHeight(heightMeasureSpec);
        viewWidth = resolveWidth(widthMeasureSpec);
        int measuredWidth = viewWidth;
        setMeasuredDimension(measuredWidth, measuredHeight);
        initView(measuredWidth, measuredHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //DrawingView 处理该触摸时不滚动
                if (drawingView != null && drawingView.hitTest(event)) {
                    // Declining the down event means Android sends no further events of this
                    // gesture to this view, so no scroll starts.
                    return false;
                } else {
                    lastTouchY = touchY;
                    long t = System.currentTimeMillis();
                    // canStart accepts any y, so every down not claimed by the DrawingView begins
                    // a scroll.
                    if (scrollTracker.canStart(touchY)) {
                        scrolling = true;
                        scrollTracker.setCurrentY((int) touchY);
                        invalidate();
                        if (scrollCallback != null) {
                            getHandler().removeCallbacks(scrollCallback);
                            // Sets the baseline for the first move and posts the callback with
                            // whatever value it already holds.
                            lastScrollPos = scrollTracker.getOffset();
                            getHandler().post(scrollCallback);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrolling) {
                    scrollTracker.setCurrentY((int) touchY);
                    invalidate();
                    if (scrollCallback != null) {
                        getHandler().removeCallbacks(scrollCallback);
                        // With base Y 400: down at 450 gives offset 50; a move to 430 gives offset
                        // 30, so 50 - 30 = 20 is posted, positive when the finger moves up.
                        scrollCallback.setValue(lastScrollPos - scrollTracker.getOffset());
                        lastScrollPos = scrollTracker.getOffset();
                        getHandler().post(scrollCallback);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                scrolling = false;

                View headView = getChildAt(0);
                headView.setPressed(false);
                scrollTracker.reset();
                invalidate();
                getHandler().removeCallbacks(scrollCallback);
                long t = System.currentTimeMillis();
                // Ups at 1000 and 1150 ms give 150 < 200 and post a double click; an up at 1250 is
                // 250 ms from 1000, so it becomes the new reference.
                if (t - lastClickTime < 200) {
                    getHandler().post(doubleClickCallback);
                } else {
                    lastClickTime = t;
                }
                break;
        }
        return true;
    }

    public void setDoubleClickCallback(ViewRunnable doubleClickCallback) {
        this.doubleClickCallback = doubleClickCallback;
    }

    public void setDrawingView(DrawingView drawingView) {
        this.drawingView = drawingView;
    }

    public void setLongPressCallback(ViewActionRunnable longPressCallback) {
        this.longPressCallback = longPressCallback;
    }

    public void setScrollCallback(ControlledIntTask scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    public void setSingleClickCallback(ViewActionTask singleClickCallback) {
        this.singleClickCallback = singleClickCallback;
    }

    class ScrollTracker {
        private int centerX;
        private int viewHeight;
        private int lastX;
        private int currentY;
        private int baseX;
        private int baseY;

        public ScrollTracker(int x, int height, int baseX, int baseY) {
            this.centerX = x;
            this.viewHeight = height;
            this.baseX = baseX;
            this.baseY = baseY;
            this.lastX = baseX;
            this.currentY = baseY;
            System.out.println(height);
        }

        /**
         * Signed distance of the touch from the base Y; positive below the center.
         */
        public int getOffset() {
            return currentY - baseY;
        }

        public boolean canStart(float y) {
            boolean b = true;
            return b;
        }

        public void reset() {
            lastX = baseX;
            currentY = baseY;
        }

        public void setCurrentY(int currentY) {
            this.currentY = currentY;
        }
    }
}
