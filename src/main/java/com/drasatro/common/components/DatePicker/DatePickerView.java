/*
 * Vertical wheel picker that draws a list of strings around a centre row, with size and alpha
 * fading by distance from the centre, and snaps back after a drag. Finger movement accumulates
 * into offset. Once offset passes half a row spacing, either the list rotates (loop mode) or
 * selectedIndex moves (non-loop mode), and offset is reduced by one full spacing. On release, a
 * TimerTask posts to the handler every 10 ms, which steps offset toward zero until it is under the
 * threshold and then reports the centred string to the listener. Drawing waits for onMeasure,
 * which sets the text sizes.
 */
package com.drasatro.common.components.DatePicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.drasatro.plw.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DatePickerView extends View {
    /**
     * Distance in px below which the snap stops; it equals the 10 px step, so a step never carries
     * offset past zero.
     */
    public static final float SCROLL_STOP_THRESHOLD = 10f;
    /**
     * Row spacing as a multiple of minTextSize; a drag of half this spacing moves the selection by
     * one item.
     */
    public static final float ITEM_SPACE_FACTOR = 2.8F;

    public interface OnSelectListener {
        void onSelect(String text);
    }

    private Paint centerPaint, otherPaint;
    /**
     * Defaults only until onMeasure derives both sizes from the view height.
     */
    private float maxTextSize = 80, minTextSize = 40;
    private float maxAlpha = 255, minAlpha = 120;
    /**
     * Pixel shift of all rows from their resting place, positive meaning downward; onTouchEvent
     * keeps it near half a row spacing or less except at the ends of a non-loop list.
     */
    private float offset = 0;
    private float lastTouchY;
    /**
     * Index of the centre row in items; in loop mode it stays at the middle and the list rotates
     * instead.
     */
    private int selectedIndex, viewHeight, viewWidth;
    private boolean loop = true;
    private boolean measured = false;
    private boolean canScroll = true;
    private Context context;
    private List<String> items;
    private Timer timer;
    private ScrollTask scrollTask;
    private OnSelectListener listener;

    /**
     * 滚动到指定Item,Index从0开始
     *
     * @param selected Item的index
     */
    public void setSelected(int selected) {
        selectedIndex = selected;

        if (loop) {
            // 把要选中的Item旋转到索引为length/2的位置(只适用于loop模式)
            int distance = items.size() / 2 - selectedIndex;
            if (distance < 0) {
                for (int i = 0; i < -distance; i++) {
                    rotateUp();
                    selectedIndex--;
                }
            } else if (distance > 0) {
                for (int i = 0; i < distance; i++) {// 需要下滚
                    rotateDown();
                    selectedIndex++;
                }
            }
        }
        invalidate();
    }

    /**
     * 滚动到指定Item
     *
     * @param selected Item文本内容
     */
    public void setSelected(String selected) {
        // Uses the first equal entry; if none matches, the selection is left unchanged.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(selected)) {
                setSelected(i);
                break;
            }
        }
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    /**
     * Stops any snap in progress so the finger controls offset, and records the y that later move
     * deltas are measured from.
     */
    private void onDragStart(MotionEvent event) {
        if (null != scrollTask) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = event.getY();
    }

    /**
     * 平滑滚动的实现
     */
    private void startSmoothScroll() {

        // Already centred, so no task is scheduled and the listener is not called.
        if (Math.abs(offset) < 0.0001) {
            offset = 0;
            return;
        }

        if (null != scrollTask) {
            scrollTask.cancel();
            scrollTask = null;
        }

        // Fires at once and then every 10 ms on the Timer thread; the task only posts a message,
        // so offset is changed on the handler's thread.
        scrollTask = new ScrollTask(handler);
        timer.schedule(scrollTask, 0, 10);
    }

    // 滑行结束的处理
    private android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick moves offset 10 px toward zero: offset 35 becomes 25, 15, 5, then the next
            // tick sees 5 < 10, sets it to 0 and notifies.
            if (Math.abs(offset) < SCROLL_STOP_THRESHOLD) {
                // 已经非常接近了，直接停下来
                offset = 0;
                // A message still queued after the task was cancelled finds scrollTask null, so
                // the listener is called once per snap.
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    notifySelected();
                }
            } else {
                // 降低速度，不断逼近
                offset -= offset / Math.abs(offset) * 10;
            }
            invalidate();
        }

    };

    /**
     * item字体颜色应该随着偏移量改变
     */
    private void drawCenterItem(Canvas canvas) {
        // 画中间的
        float scale = computeScale(viewHeight / 4f, offset);
        // Size and alpha interpolate linearly between min and max by scale; at offset 0 the centre
        // row gets maxTextSize and alpha 255.
        centerPaint.setTextSize((maxTextSize - minTextSize) * scale + minTextSize);
        centerPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));
        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + offset);
        Paint.FontMetricsInt fmi = centerPaint.getFontMetricsInt();
        // FontMetrics top is negative and bottom positive, so subtracting their average lowers the
        // baseline until the glyphs are vertically centred on y.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        String currentText = items.get(selectedIndex);
        canvas.drawText(currentText, x, baseline, centerPaint);
        // 画上边的
        for (int i = 1; (selectedIndex - i) >= 0; i++) {
            // Every row above the centre is drawn down to index 0; far rows get scale 0, so they
            // use the minimum size and alpha.
            drawItem(canvas, i, -1);
        }
        // 画下边的
        for (int i = 1; (selectedIndex + i) < items.size(); i++) {
            drawItem(canvas, i, 1);
        }
    }

    /**
     * @param canvas
     * @param position 距离当前项的偏移量
     */
    private void drawItem(Canvas canvas, int position, int direction) {
        // Rows sit ITEM_SPACE_FACTOR*minTextSize apart. Offset adds for rows below (direction 1)
        // and subtracts for rows above (-1). For example, with minTextSize 20, position 1 and
        // offset 10, the row below is 56 + 10 = 66 px away and the row above is 56 - 10 = 46 px
        // away.
        float currentDistance = minTextSize * ITEM_SPACE_FACTOR * position + offset * direction;
        float scale = computeScale(viewHeight / 4f, currentDistance);
        otherPaint.setTextSize((maxTextSize - minTextSize) * scale + minTextSize);
        otherPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));
        // 控制未选中的年或者日字体渐变颜色范围
        float x = (float) (viewWidth / 2.0);
        // Multiplying by direction places rows above the centre at smaller y.
        float y = (float) (viewHeight / 2.0 + currentDistance * direction);

        Paint.FontMetricsInt fmi = otherPaint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        // Direction -1 reads toward index 0 and direction 1 toward the end of the list.
        String otherText = items.get(selectedIndex + direction * position);
        canvas.drawText(otherText, x, baseline, otherPaint);
    }

    /**
     * compute a scale according to offset.
     */
    private float computeScale(float maxVal, float offset) {
        // y = 1-(x/r)^2, clamped at 0
        float scale = (float) (1 - Math.pow(offset / maxVal, 2));
        // Example: maxVal 100 and offset 50 give 1 - 0.25 = 0.75; at |offset| >= maxVal the result
        // is clamped to 0, and the sign of offset has no effect because it is squared.
        return scale < 0 ? 0 : scale;
    }

    private void initPaints() {
        // The Timer and an empty list exist from construction; setData replaces the list.
        timer = new Timer();
        items = new ArrayList<>();
        // 中间文字特效
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(ContextCompat.getColor(context,R.color.text_color_level_1));

        // 其它文字特效
        otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        otherPaint.setStyle(Paint.Style.FILL);
        otherPaint.setTextAlign(Paint.Align.CENTER);
        otherPaint.setColor(ContextCompat.getColor(context,R.color.text_color_level_2));

    }

    private void rotateUp() {
        if (!loop) {
            return;
        }
        // Moves the first item to the end, shifting every other index down by one, so the visible
        // centre moves one row toward the end of the list.
        String first = items.get(0);
        items.remove(0);
        items.add(first);
    }

    private void rotateDown() {
        if (!loop) {
            return;
        }
        // Moves the last item to the front, shifting every other index up by one.
        String last = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, last);
    }

    private void notifySelected() {
        if (null != listener) {
            listener.onSelect( items.get(selectedIndex));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When scrolling is disabled, every touch is reported as unhandled and never reaches
        // onTouchEvent.
        return canScroll && super.dispatchTouchEvent(event);
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only true after onDetachedFromWindow has nulled the timer; the first attach keeps the
        // Timer made in initPaints.
        if (timer == null) {
            timer = new Timer();
            // Resume a snap that was stopped when the view was detached.
            startSmoothScroll();
        }
    }

    @Override protected void onDetachedFromWindow() {
        // Cancelling the Timer ends its thread; both fields are nulled so onAttachedToWindow
        // recreates them.
        if (null != scrollTask) {
            scrollTask.cancel();
            scrollTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    /*draw*/
    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (measured) {
            drawCenterItem(canvas);
        }
    }
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // Example: a height of 700 gives a max text size of 100 px, a min of about 45.5 px and a
        // row spacing of about 127 px.
        maxTextSize = viewHeight / 7f; // 根据控件高度设置大小
        minTextSize = maxTextSize / 2.2F;
        measured = true;
        invalidate();
    }
    /*触摸*/
    @Override public boolean onTouchEvent(MotionEvent event) {
        int eventStatus = event.getActionMasked();
        switch (eventStatus) {
            case MotionEvent.ACTION_DOWN:
                onDragStart(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Adds the finger movement since the previous event; lastTouchY is refreshed at
                // the end of each move.
                offset += (event.getY() - lastTouchY);
                // 超过一个item的高度，item变为下一个
                if (offset > ITEM_SPACE_FACTOR * minTextSize / 2) {
                    // Dragged down past half a spacing, so the row above becomes the centre: loop
                    // mode rotates the list, non-loop mode decrements the index. Subtracting a
                    // full spacing keeps the picture in place; with a spacing of 127, offset 70
                    // becomes -57.
                    if(loop || (!loop && selectedIndex !=0 )){
                        if(!loop) {
                            selectedIndex --;
                        }
                        rotateDown();
                        offset -= ITEM_SPACE_FACTOR * minTextSize;
                    }else if(!loop && selectedIndex == 0){
                        // At the first item in non-loop mode, offset keeps growing without
                        // changing the selection; the snap on release pulls it back.
                        lastTouchY = event.getY();
                        invalidate();
                        return true;
                    }
                } else if (offset < -ITEM_SPACE_FACTOR * minTextSize / 2) {// 超过一个item的高度，item变为下一个
                    // At the last index the drag stops changing the selection, whichever mode is
                    // set.
                    if(selectedIndex == items.size() - 1){
                        lastTouchY = event.getY();
                        invalidate();
                        return true ;
                    }
                    if(!loop) {
                        selectedIndex ++;
                    }
                    rotateUp();
                    offset += ITEM_SPACE_FACTOR * minTextSize;
                }
                lastTouchY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Release starts the snap back to zero, which ends by notifying the listener.
                startSmoothScroll();
                break;
            default:
                break;
        }
        return true;
    }
    /*set*/
    public void setCanScroll(boolean scroll) {
        this.canScroll = scroll;
    }

    public void setData(List<String> data) {
        this.items = data;
        // Starts a quarter of the way into the list. The caller's list is kept as given, so
        // rotations reorder it in place.
        selectedIndex = data.size() / 4;
        invalidate();
    }

    public void setIsLoop(boolean isLoop) {
        this.loop = isLoop;
    }
    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 执行平滑过渡的线程
     */
    class ScrollTask extends TimerTask {
        Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override public void run() {
            // Runs on the Timer thread and only posts an empty message, leaving all view changes
            // to the handler.
            handler.sendMessage(handler.obtainMessage());
        }

    }
}
