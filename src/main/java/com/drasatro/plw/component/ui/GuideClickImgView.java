/*
 * Draws a full-view mask and, for one highlight item at a time, cuts a transparent rectangle out
 * of it and draws that item's bitmap on top. Each tap moves to the next item. setData supplies the
 * list and restarts at the first item, and each click calls advance until no item is left. After
 * the last item, an optional ImageView set through setNextImage is shown for one more tap. The
 * view then hides itself, hides that image and fires the finish callback, and on detach each
 * item's bitmap is handed to FormatUtils.recycleBitmap.
 */
package com.drasatro.plw.component.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.component.FormatUtils;
import com.drasatro.plw.component.share.ResultCallback;

import java.util.List;

public class GuideClickImgView extends View  {
    private int maskColor;

    /**
     * Holds one guide step in view pixels: left, top, right and bottom bound the rectangle cut out
     * of the mask, and drawLeft and drawTop place the bitmap's top-left corner.
     */
    public static class HighlightItem {
        public Bitmap bitmap;

        public int left;
        public int top;
        public int right;
        public int bottom;

        public int drawLeft;
        public int drawTop;
        public int drawRight;
        public int drawBottom;
    }

    private final Paint paint = new Paint(); // Paint 对象用于绘制
    private final Rect rect = new Rect(); // 重用 Rect 对象
    /**
     * DST_OUT removes the destination pixels wherever the source is drawn, so it erases the mask
     * inside the rectangle; init puts the view on a software layer, so the erasing acts on this
     * view's own layer.
     */
    private final Xfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT); // 创建混合模式对象


    private List<HighlightItem> items;
    /**
     * Index of the step being drawn; while nextImage is shown it sits one past the last item, and
     * onDraw then draws only the mask.
     */
    private int currentIndex = 0;

    private ImageView nextImage;

    private ResultCallback<Object> onFinishCallback = null;


    public GuideClickImgView(Context context) {
        super(context);
        init();
    }

    public GuideClickImgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GuideClickImgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        // 设置 Paint 对象属性
        paint.setStrokeWidth(1f); // 设置画笔宽度
        paint.setStyle(Paint.Style.FILL); // 设置填充样式
        paint.setDither(true); // 启用抖动
        paint.setAntiAlias(true); // 启用抗锯齿
        paint.setStrokeJoin(Paint.Join.ROUND); // 设置线条转角处的样式
        paint.setStrokeCap(Paint.Cap.ROUND); // 设置线条两端的帽样式

        paint.setXfermode(null); // 初始化混合模式
        paint.setAlpha(0x78);
        paint.setTextSize(ScreenUtils.dpToPx(16));
        paint.setFakeBoldText(true);
        paint.setColor(Color.WHITE);

        // 设置渲染层次，通常用于绘图效果
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        maskColor = getResources().getColor(R.color.guide_transparent);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trace with three items and a hidden nextImage: taps one and two move the index
                // from 0 to 1 to 2 through advance. Tap three shows nextImage and sets the index
                // to 3, so only the mask is drawn. Tap four hides everything and calls the finish
                // callback; without nextImage, tap three finishes.
                if (advance()) return;

                if (nextImage != null && nextImage.getVisibility() != View.VISIBLE) {
                    nextImage.setVisibility(View.VISIBLE);
                    ++currentIndex;
                    invalidate();
                    return;
                }

                setVisibility(View.GONE);
                if (nextImage != null) {
                    nextImage.setVisibility(View.GONE);
                    nextImage = null;
                }
                if (onFinishCallback != null) onFinishCallback.onResult(null);
            }
        });
    }

    /**
     * Moves on only while an item remains: with three items and index 1, 2 > 1 holds and the index
     * becomes 2; at index 2, or with a null or empty list (size - 1 is -1), it returns false and
     * changes nothing.
     */
    public final boolean advance() {
        if (items != null && items.size()-1 > currentIndex) {
            ++currentIndex;
            invalidate();
            return true;
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (items == null || items.isEmpty()) return;

        for (HighlightItem item : items) {
            // Each item's bitmap goes to FormatUtils.recycleBitmap here; onDraw skips any bitmap
            // that reports isRecycled, so a view attached again draws only the holes.
            FormatUtils.recycleBitmap(item.bitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        paint.setXfermode(null);
        paint.setColor(maskColor);
        paint.setStyle(Paint.Style.FILL);

        rect.set(0, 0, getWidth(), getHeight());
        // The whole view is filled with maskColor first, so the hole drawn next has something to
        // cut out of.
        canvas.drawRect(rect, paint);

        // The do-while(false) runs once and lets break jump straight to restore when the list is
        // null, the index is past the end or the item is null.
        do {
            if (items == null || items.size() <= currentIndex) break;

            HighlightItem item = items.get(currentIndex);
            if (item == null) break;

            // clear background mask
            paint.setXfermode(clearMode);
            // Under DST_OUT only the source alpha counts, so the green never shows; the
            // rectangle's pixels are just cleared from the mask.
            paint.setColor(Color.GREEN);
            rect.set(item.left, item.top, item.right, item.bottom);
            canvas.drawRect(rect, paint);

            // draw image
            paint.setXfermode(null);
            paint.setColor(Color.WHITE);
            rect.set(item.drawLeft, item.drawTop, item.drawRight, item.drawBottom);
            if (item.bitmap != null && !item.bitmap.isRecycled()) {
                // The bitmap is drawn at its own size with a null Paint, and only if present and
                // not recycled.
                canvas.drawBitmap(item.bitmap, item.drawLeft, item.drawTop, null);
            }
        } while (false);

        canvas.restore();
    }

    /**
     * A new list restarts the sequence at the first item and redraws.
     */
    public void setData(List<HighlightItem> items) {
        this.items = items;
        currentIndex = 0;
        invalidate();
    }

    public void setNextImage(ImageView nextImage) {
        this.nextImage = nextImage;
    }

    public void setOnFinishCallback(ResultCallback<Object> onFinishCallback) {
        this.onFinishCallback = onFinishCallback;
    }
}
