/*
 * Draws a vertically scrollable, pinch-zoomable chart of issue records as a stack of drawing
 * layers, and can render the same layers plus a watermark and a footer panel into a bitmap or a
 * saved JPEG. bindData stores the records and display metrics, computes the content height and
 * calls layoutContent, which builds the layers and finally sets ready. drawGroupItem and
 * drawPageRecord then add markers, connecting lines, enclosing shapes, comment text and a tick or
 * cross icon to those layers. Touches go through the inner GestureHandler: one finger scrolls via
 * scrollByDelta, two fingers zoom via zoomAt, and a release flings or springs back through the
 * Scroller that computeScroll advances. zoomScale, offsetX and maxScrollY are shared by drawing,
 * scrolling and zooming, and setScale keeps them consistent.
 */
package com.drasatro.common.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.drasatro.common.components.draw.BoxLayer;
import com.drasatro.common.components.draw.CanvasDelegate;
import com.drasatro.common.components.draw.ContentLayer;
import com.drasatro.common.components.draw.DrawableCollection;
import com.drasatro.common.components.draw.HandDrawLayer;
import com.drasatro.common.components.draw.LineAutoLayer;
import com.drasatro.common.components.draw.SegmentBarSprite;
import com.drasatro.common.components.draw.SpriteBase;
import com.drasatro.common.components.draw.TextLayer;
import com.drasatro.common.components.draw.TextSprite;
import com.drasatro.common.utils.DisplayUtils;
import com.drasatro.common.utils.FileUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.img.ImageSaver;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.BoardTheme;
import com.drasatro.lottery.bean.ChartSection;
import com.drasatro.lottery.bean.IssueRecord;
import com.drasatro.lottery.bean.OptionItem;
import com.drasatro.lottery.bean.ResultItem;
import com.drasatro.lottery.bean.SubGroup;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.biz.UserManager;

import palette.ColorPalette;
import com.drasatro.lottery.bean.ResultItem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The lint suppression covers onTouchEvent consuming every event itself without any performClick
 * call.
 */
@SuppressLint("ClickableViewAccessibility")
public class ViewingView extends View {

    /**
     * Turns raw touch events into scrolling, zooming and flinging. One tracked pointer id drives
     * single-finger drags. A second finger starts a pinch measured against the scale, scroll, span
     * and finger positions saved at that moment. pointerCount decides which branch ACTION_MOVE
     * takes.
     */
    class GestureHandler {

        /**
         * Incremented on each extra finger, so a third finger makes it 3, and ACTION_MOVE then
         * neither scrolls nor zooms until fingers are lifted back to one or two.
         */
        int pointerCount = 0;
        /**
         * Id of the finger whose y drives single-finger scrolling and whose velocity is read on
         * release.
         */
        private int pointerId;
        /**
         * Distance between the first two fingers when the pinch began; each move divides the
         * current distance by it to get the zoom ratio.
         */
        private float startSpan = 0;
        /**
         * Y of the tracked finger at the previous event; the difference to the new y is the scroll
         * step.
         */
        private float lastY;
        /**
         * Midpoint of the two fingers at pinch start, kept as the zoom focus for the whole pinch.
         */
        private PointF startFocus = new PointF();
        private float[] startXs = new float[2];
        /**
         * Y positions at pinch start, compared with the current ones to tell a pinch from a
         * two-finger drag.
         */
        private float[] startYs = new float[2];
        /**
         * Upper bound passed to computeCurrentVelocity, in pixels per second because the units
         * argument is 1000.
         */
        private float maxVelocity = 1000;
        /**
         * Release speeds below this, in pixels per second, end the gesture without a fling.
         */
        private float minVelocity = 1;
        /**
         * Obtained lazily on down or move and recycled when a second finger lands or the gesture
         * ends, so only single-finger motion feeds the fling velocity.
         */
        private VelocityTracker velocityTracker = null;

        //自动回弹和惯性滑动
        private void settleScroll(float velocityX, float velocityY) {

            // Out of range positions are sprung back to the nearest edge; in range positions are
            // flung, bounded to 0..max.
            int from = getScrollY();
            int max = (int) maxScrollY;

            if (from > max) //向下拉到了边界外的情况
            {
                // Example: scrollY 1200 with max 1000 animates by -200 to rest at 1000. invalidate
                // makes the framework call computeScroll, which steps the animation.
                scroller.startScroll(0, from, 0, max - from);
                ViewingView.this.invalidate();
            } else if (from < 0)//向上拉到了边界外的情况
            {
                scroller.startScroll(0, from, 0, -from);
                ViewingView.this.invalidate();
            } else {
                // A slow release leaves the content where it is.
                if (Math.abs(velocityY) < minVelocity)
                    return;
                //是否能滑动
                if (max <= 0)
                    return;
                // Only the y axis moves; the x range 0..0 pins horizontal position, and y is
                // bounded to 0..max.
                scroller.fling(0, from, 0, (int) velocityY, 0, 0, 0, max);
                ViewingView.this.invalidate();
            }

        }

        /**
         * Always returns true so the view keeps receiving the later events of the gesture.
         */
        public boolean onTouchGesture(MotionEvent event) {
            int action = event.getActionMasked();
            int pointerIdx;
            switch (action) {
                // A new touch stops any fling or spring-back so the content stays under the finger
                // at its current position.
                case MotionEvent.ACTION_DOWN: {
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    }
                    velocityTracker.addMovement(event);
                    pointerCount = 1;
                    pointerId = event.getPointerId(0);
                    lastY = event.getY();
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }
                }
                break;
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Snapshots taken here make every later move compute the zoom from the pinch
                    // start rather than compounding each small step.
                    savedScale = zoomScale;
                    savedScrollY = getScrollY();
                    pointerCount++;
                    startSpan = pointerSpacing(event);
                    midpoint(startFocus, event);
                    startXs[0] = event.getX(0);
                    startXs[1] = event.getX(1);
                    startYs[0] = event.getY(0);
                    startYs[1] = event.getY(1);
                    // Discarding the tracker keeps pinch motion from being read as fling velocity
                    // on release.
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    if (pointerCount == 1) {
                        // findPointerIndex gives -1 when the tracked finger is not in this event;
                        // the move is then ignored.
                        pointerIdx = event.findPointerIndex(pointerId);
                        if (-1 != pointerIdx) {
                            if (velocityTracker == null) {
                                velocityTracker = VelocityTracker.obtain();
                            }
                            velocityTracker.addMovement(event);
                            float y = event.getY(pointerIdx);
                            // Moving the finger up gives a positive delta, which raises scrollY
                            // and reveals content further down.
                            scrollByDelta(lastY - y);
                            lastY = y;
                        }
                    } else if (pointerCount == 2) {
                        float span = pointerSpacing(event);
                        float dy0 = event.getY(0) - startYs[0];
                        float dy1 = event.getY(1) - startYs[1];
                        // Zooms only when the fingers move in opposite vertical directions or one
                        // holds still. Example: dy0 = 30, dy1 = -20 gives -600 and zooms; dy0 =
                        // 30, dy1 = 25 gives 750 and is ignored as a two-finger drag.
                        if (dy0 * dy1 <= 0) {
                            // Example: start span 200 px, current span 300 px gives ratio 1.5, so
                            // zoomAt targets savedScale × 1.5.
                            float scale = (span / startSpan);
                            zoomAt(savedScale, scale, savedScrollY, startFocus);
                            ViewingView.this.invalidate();
                        }
                    }
                }
                break;
                case MotionEvent.ACTION_POINTER_UP: {
                    pointerCount--;
                    int pointer = event.getActionIndex();
                    int pid = event.getPointerId(pointer);
                    // If the lifted finger was the tracked one, tracking moves to the other of the
                    // first two indices and lastY is reset so the next move does not jump by the
                    // gap between the fingers.
                    if (pointerId == pid) {
                        pointerId = event.getPointerId(pointer == 0 ? 1 : 0);
                        lastY = event.getY(pointer == 0 ? 1 : 0);
                        if (velocityTracker != null) {
                            // Old samples belong to the lifted finger and would distort the fling
                            // velocity.
                            velocityTracker.clear();
                        }
                    } else {
                        // When another finger lifted, the tracked finger's index may have shifted,
                        // so its y is read again by id.
                        int idx = event.findPointerIndex(pointerId);
                        if (idx != -1) {
                            lastY = event.getY(idx);
                        }
                    }
                }
                break;
                case MotionEvent.ACTION_UP: {
                    pointerCount = 0;
                    if (velocityTracker != null) {
                        // Velocity comes out in pixels per second, capped at maxVelocity.
                        velocityTracker.computeCurrentVelocity(1000, maxVelocity);
                        float vy = velocityTracker.getYVelocity(pointerId);
                        // Negated because scrollY moves opposite to the finger; settleScroll also
                        // springs back any out-of-range position.
                        settleScroll(0, -vy);
                    }
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                }
                break;
            }
            return true;
        }
    }

    /**
     * Abstract callbacks taking touch coordinates, a draw flag and scroll deltas; the view holds
     * one instance in layoutHost.
     */
    abstract class LayoutHost {

        abstract int rowAt(float x, float y);

        abstract int indexAt(float x, float y);

        abstract int getHeightFor(boolean forDraw);

        abstract void onScrollDelta(float dx, float dy);
    }

    /**
     * Each record row is this fraction of the screen width tall; a 1080 px wide screen gives 167.4
     * px rows.
     */
    private static final float ITEM_HEIGHT_RATIO = 0.155f;
    LayoutHost layoutHost;
    private final int COLUMN_SMALL = 3;
    private final int COLUMN_LARGE = 6;
    private int measuredWidth;
    /**
     * Set by onMeasure; stays 0 until the first measure, and the code then falls back to
     * screenHeight for the visible height.
     */
    private int measuredHeight;
    private int screenHeight;
    private int contentWidth;
    /**
     * Unscaled chart size in pixels; the height comes from computeContentHeight through bindData.
     */
    private int contentHeight;
    private Typeface typeface = null;
    /**
     * Controls the watermark on screen; shareWatermark controls it in exported images and defaults
     * to on.
     */
    private boolean showWatermark = false;
    private boolean shareWatermark = true;
    /**
     * In dp: multiplied by density wherever the footer is drawn or its space is allocated.
     */
    private int footerHeight = 150;
    private float savedScale;
    /**
     * Scale and scroll captured when the second finger lands, the base of every pinch step.
     */
    private float savedScrollY;
    /**
     * Watermark tilt in degrees; the canvas is rotated by the negative of this value.
     */
    private float angle = 30;
    private String title;
    private String subtitle;
    /**
     * Copied from the display metrics in layoutContent; 1 until then.
     */
    private float density = 1;
    /**
     * Current zoom factor; setScale keeps it at least measuredHeight / contentHeight when below 1.
     */
    private float zoomScale = 1;
    /**
     * Horizontal inset that centres the content when zoomed out; 0 at scale 1 or above.
     */
    private float offsetX = 0;
    /**
     * Bitmap from the last renderToBitmap call, owned by the view and recycled by the next call or
     * recycleBitmap.
     */
    private Bitmap cachedBitmap;
    /**
     * The layers below are created together in layoutContent only when items is non-null, so every
     * use checks them for null.
     */
    private SegmentBarSprite gridLayer = null;
    private LineAutoLayer curveLayer = null;
    private CanvasDelegate shapeLayer = null;
    private BoxLayer boxLayer = null;
    private ContentLayer labelLayer = null;
    private DrawableCollection iconLayer = null;
    private HandDrawLayer handDrawLayer = null;
    private TextLayer shareTextLayer = null;
    //最大滚动距离
    private float maxScrollY = 0;
    /**
     * Set as the last step of layoutContent; drawing and scrolling do nothing before it.
     */
    private boolean ready = false;
    /**
     * Insets of 3 dp and 6 dp subtracted from a marker's radius so it sits inside its cell's
     * border.
     */
    private float strokeWidthSmall = 0;
    private float strokeWidthLarge = 0;
    /**
     * Set with the layers in layoutContent; until then touches are consumed without effect.
     */
    private boolean hasData = false;
    /**
     * Watermark colour, alpha and text size in dp; setSettings and layoutContent replace them with
     * configured values.
     */
    private int textColor = 3355443;
    private int textAlpha = 38;
    private int textSize = 16;
    Rect tempRect = new Rect();
    RectF tempRectF = new RectF();
    private DisplayMetrics displayMetrics;
    private int watermarkColor = 0xff5b5b5b;
    /**
     * Inner class instance, so it reads and writes this view's scroll and zoom fields directly.
     */
    private GestureHandler gestureHandler = new GestureHandler();
    /**
     * Must hold at least one record with a numeric issue before computeContentHeight or
     * layoutContent runs.
     */
    private ArrayList<IssueRecord> items;
    private String groupName;
    private String bookName = "";
    private int pageOffset;
    /**
     * Exported images are scaled so their width equals this many pixels.
     */
    private float designWidth = 1080;
    /**
     * Registration domain from the online config, with "/" and the user name appended when a user
     * is logged in.
     */
    private String watermarkDomain;
    /**
     * Base paint for lines, shapes and comment text; each use copies it and sets its own colour.
     */
    private Paint strokePaint;
    /**
     * Created by every constructor; drives flings and spring-backs through computeScroll.
     */
    Scroller scroller;

    /**
     * Height is the number of rows times the row height plus one separator gap per block of four
     * records. Records fill blocks of four by issue number, so the position of the first issue
     * decides whether a partial final block adds a gap. Example on a 1080 px screen with 10
     * records: first issue 13 gives start 1, two full blocks, remainder 2, 2 + 1 < 5 so no extra
     * gap: 10 × 167.4 + 2 × 10.125 = 1694. First issue 15 gives start 3, 2 + 3 = 5, one more gap:
     * 1704.
     */
    private int computeContentHeight() {
        // Without metrics from bindData, they are read from the window, which needs the context to
        // be an Activity.
        if (displayMetrics == null) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
            displayMetrics = dm;
        }

        // This local spacing is a separator gap proportional to screen width, not the display
        // density held in the field.
        float spacing = displayMetrics.widthPixels * 0.009375f;
        float itemHeight = displayMetrics.widthPixels * ITEM_HEIGHT_RATIO;
        int start = Integer.parseInt(items.get(0).issue) % 4;
        // Maps the remainder 0..3 to a block position 1..4, with remainder 0 being the fourth
        // slot.
        start = (0 == start ? 4 : start);
        int line0 = items.size() / 4;
        int line1 = items.size() % 4 > 0 ? (items.size() % 4 + start < 5) ? 0 : 1 : 0;
        return (int) (itemHeight * items.size() + (line0 + line1) * spacing);
    }

    /**
     * Straight-line distance between pointers 0 and 1; callers only use it while two fingers are
     * down.
     */
    private float pointerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Paints the share footer in content coordinates below contentHeight: a blue band, a lighter
     * trapezoid along its bottom edge, a white rounded panel, an icon with a drop shadow, the
     * group name, a row of four text pills, the share domain and a three-part download line. Each
     * text position is derived from the measured bounds of the text before it. groupName and the
     * configured share domain must be non-null because their lengths are read.
     */
    private void drawFooter(Canvas mycanvas, Bitmap iconRes) {
        Paint paint = new Paint();
        paint.setColor(0xff589dff);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // The footer band lies below contentHeight and is footerHeight × density tall, so the target
        // bitmap must add that much height, times the scale it is drawn at.
        mycanvas.drawRect(0, this.contentHeight, contentWidth, footerHeight * density + this.contentHeight, paint);

        // Spacings in dp: 7 vertical, 10 horizontal, 12 for the trapezoid rise.
        float vOffset = density * 7;
        float hOffset = density * 10;
        float curveOffset = density * 12;
        //底部梯形
        float barEnd = this.contentHeight + footerHeight * density;
        paint.setColor(0xfff5f6f8);
        Path path = new Path();
        // The trapezoid rises 12 dp from the band's bottom corners and is inset 10 dp at its top
        // edge.
        path.moveTo(0, barEnd);
        path.lineTo(hOffset, barEnd - curveOffset);
        path.lineTo(this.contentWidth - hOffset, barEnd - curveOffset);
        path.lineTo(this.contentWidth, barEnd);
        path.lineTo(0, barEnd);
        path.close();
        mycanvas.drawPath(path, paint);
        //中间白色圆角框
        paint.setColor(0xffffffff);
        RectF rect = new RectF();
        rect.left = hOffset;
        rect.right = this.contentWidth - hOffset;
        rect.top = this.contentHeight + hOffset;
        rect.bottom = this.contentHeight + footerHeight * density - hOffset;
        // Corner radius 5 is in raw pixels, not scaled by density.
        mycanvas.drawRoundRect(rect, 5, 5, paint);

        // Shadow offset 3 dp, icon 90 dp square placed 20 dp from the left and 30 dp below the
        // band top.
        final float radius = density * 3;
        float qrSpace = 20 * density;
        float bgMarginV = density * 30;
        float qrSize = density * 90;
        //二维码图标及其阴影
        RectF qrRect = new RectF();
        qrRect.left = qrSpace;
        qrRect.right = qrSpace + qrSize;
        qrRect.top = this.contentHeight + bgMarginV;
        qrRect.bottom = qrRect.top + qrSize;
        paint.setColor(0x1a000000);
        // The shadow is the icon square shifted 3 dp right and down and is drawn first, so only
        // its right and bottom edges show past the icon.
        mycanvas.drawRect(qrRect.left + radius, qrRect.top + radius, qrRect.right + radius, qrRect.bottom + radius,
                paint);
        // Without an icon bitmap only the shadow square is drawn.
        if (iconRes != null) {
            mycanvas.drawBitmap(iconRes, null, qrRect, null);
        }

        // Text column starts at 130 dp, clear of the icon, which ends at 110 dp.
        final float textLeft = 130 * density;
        float textGap = 15 * density;
        float textPadding = density * 5;
        Rect r = new Rect();

        //分组名称
        paint.setColor(0xfffd3d44);
        paint.setTextSize(density * 14);
        paint.getTextBounds(groupName, 0, groupName.length(), r);
        // Adding the measured text height to the panel top puts the name's top about 30 dp below
        // the band top.
        float nameBaseline = contentHeight + bgMarginV + r.bottom - r.top;
        mycanvas.drawText(groupName, textLeft, nameBaseline, paint);
        //规则提示
        final int bgColor = 0xfff6f6f6;
        final int txtColor = 0xff0b0b0b;
        float mTextLeft = textLeft;
        float mTextTop = nameBaseline + vOffset;

        paint.setTextSize(density * 12);
        paint.getTextBounds("对应规", 0, 3, r);
        paint.setColor(bgColor);
        rect.left = mTextLeft;
        // Each pill is its text width plus 15 dp wide and its text height plus 7 dp tall.
        rect.right = mTextLeft + r.right - r.left + textGap;
        rect.top = mTextTop;
        rect.bottom = mTextTop + r.bottom - r.top + vOffset;
        mycanvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(txtColor);

        // Centres the text in the pill; with 15 dp of padding the text starts 7.5 dp inside the
        // left edge.
        float left = rect.left + (rect.right - rect.left - (r.right - r.left)) / 2;

        mycanvas.drawText("对应规", left, mTextTop + r.bottom - r.top + radius, paint);
        // The next pill starts 5 dp to the right of this one.
        mTextLeft = rect.right + textPadding;

        paint.setTextSize(density * 12);
        paint.getTextBounds("合数规", 0, 3, r);
        paint.setColor(bgColor);
        rect.left = mTextLeft;
        rect.right = mTextLeft + r.right - r.left + textGap;
        rect.top = mTextTop;
        rect.bottom = mTextTop + r.bottom - r.top + vOffset;
        mycanvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(txtColor);

        left = rect.left + (rect.right - rect.left - (r.right - r.left)) / 2;
        mycanvas.drawText("合数规", left, mTextTop + r.bottom - r.top + radius, paint);
        mTextLeft = rect.right + textPadding;

        paint.setTextSize(density * 12);
        paint.getTextBounds("铁杀规", 0, 3, r);
        paint.setColor(bgColor);
        rect.left = mTextLeft;
        rect.right = mTextLeft + r.right - r.left + textGap;
        rect.top = mTextTop;
        rect.bottom = mTextTop + r.bottom - r.top + vOffset;
        mycanvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(txtColor);

        left = rect.left + (rect.right - rect.left - (r.right - r.left)) / 2;
        mycanvas.drawText("铁杀规", left, mTextTop + r.bottom - r.top + radius, paint);
        mTextLeft = rect.right + textPadding;

        paint.setTextSize(density * 12);
        paint.getTextBounds("更多规", 0, 3, r);
        paint.setColor(bgColor);
        rect.left = mTextLeft;
        rect.right = mTextLeft + r.right - r.left + textGap;
        rect.top = mTextTop;
        rect.bottom = mTextTop + r.bottom - r.top + vOffset;
        mycanvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(txtColor);

        left = rect.left + (rect.right - rect.left - (r.right - r.left)) / 2;
        mycanvas.drawText("更多规", left, mTextTop + r.bottom - r.top + radius, paint);

        //分享域名
        float mFooterTop = nameBaseline + rect.bottom - rect.top + hOffset;
        String shareDomain = OnlineConfig.getShareBottomDomain();
        paint.setColor(0xff159bff);
        paint.setTextSize(density * 14);
        paint.getTextBounds(shareDomain, 0, shareDomain.length(), r);
        mFooterTop = mFooterTop + hOffset + r.bottom - r.top;
        // Centres the domain in the width right of the icon. Example: contentWidth 1080, density 3
        // gives qrSize 270; text width 400 gives 270 + (1080 - 270 - 400) / 2 = 475.
        float mFooterLeft = qrSize + (contentWidth - qrSize - (r.right - r.left)) / 2;
        mycanvas.drawText(shareDomain, mFooterLeft, mFooterTop, paint);

        // Download line sits one text height plus 5 dp below the domain baseline.
        float mDownloadTop = mFooterTop + textPadding + r.bottom - r.top;
        float mShaiLeft;

        paint.setColor(0xff000000);
        paint.setTextSize(density * 14);
        paint.getTextBounds("下载", 0, 2, r);
        mycanvas.drawText("下载", textLeft, mDownloadTop, paint);

        // Each following word starts after the previous word's width plus 3 dp.
        mShaiLeft = textLeft + r.right - r.left + radius;
        paint.setColor(0xff159bff);
        paint.setTextSize(density * 14);
        paint.getTextBounds("示例彩票通", 0, 5, r);
        mycanvas.drawText("示例彩票通", mShaiLeft, mDownloadTop, paint);

        mShaiLeft = mShaiLeft + r.right - r.left + radius;
        paint.setColor(0xff000000);
        paint.setTextSize(density * 14);
        paint.getTextBounds("看更多精彩靓规", 0, 7, r);
        mycanvas.drawText("看更多精彩靓规", mShaiLeft, mDownloadTop, paint);
    }

    /**
     * content1 is drawn in both columns. content is drawn above it on the left and subContent above it
     * on the right. Rows alternate left and right and stop once a row passes contentHeight.
     */
    private void drawWatermark(Canvas canvas, String content1, String content, String subContent) {
        Paint paint = new Paint();
        paint.setColor(textColor);
        // Set after the colour, so this alpha replaces the alpha byte of textColor.
        paint.setAlpha(textAlpha);
        paint.setTextSize(DisplayUtils.dpToPx(getContext(), textSize));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setFakeBoldText(true);//加粗
        Rect rect1 = new Rect();
        Rect rect2 = new Rect();
        Rect rect3 = new Rect();
        paint.getTextBounds(content1, 0, content1.length(), rect1);
        paint.getTextBounds(subContent, 0, subContent.length(), rect2);
        paint.getTextBounds(content, 0, content.length(), rect3);
        // Height of one left group, content over content1, used as the row step.
        int top = rect1.bottom - rect1.top + rect3.bottom - rect3.top;

        // Left column starts 102 dp from the origin, measured in the rotated frame.
        float left = DisplayUtils.dpToPx(getContext(), 102);
        float lineHeight = top;
        float right = contentWidth;
        float bottom = contentHeight;
        float rowSpace = 120 * density;
        float rightOffset = density * 25;
        float space = 20 * density;
        // After rotating by -angle, shifting each row's x by -tan(angle) × y keeps a column at a
        // fixed screen x (x0 × cos angle) while rows spread down the screen.
        canvas.rotate(-angle, 0, 0);
        float y1;
        // i is the left group's baseline. Example with lineHeight 100 and density 3: left row at
        // 100, right row at 100 + 100 + 360 = 560, next left row at 560 + 100 + 60 = 720; the loop
        // ends once a baseline reaches contentHeight.
        for (float i = lineHeight; i < bottom; i = y1 + lineHeight + space) {
            //左侧一组
            canvas.drawText(content,
                    (int) (-Math.tan(Math.PI / 180d * angle) * i) + left
                            + (rect1.left + rect1.right - rect3.right + rect3.left) / 2,
                    i - (rect3.bottom - rect3.top), paint);
            canvas.drawText(content1, (int) (-Math.tan(Math.PI / 180d * angle) * i) + left, i, paint);

            // The right group sits lineHeight plus rowSpace below the left one. The next
            // left row follows space further down.
            y1 = i + lineHeight + rowSpace;
            if (y1 > bottom) {
                break;
            }
            //右侧一组
            canvas.drawText(subContent,
                    (int) (-Math.tan(Math.PI / 180d * angle) * y1) + right + rightOffset - (rect1.right - rect1.left)
                            + (rect1.left + rect1.right - rect2.right + rect2.left) / 2,
                    y1 - (rect2.bottom - rect2.top), paint);
            canvas.drawText(content1,
                    (int) (-Math.tan(Math.PI / 180d * angle) * y1) + right + rightOffset - (rect1.right - rect1.left),
                    y1, paint);
        }
        // Undoes the rotation so drawing after this method is unaffected.
        canvas.rotate(angle, 0, 0);
    }

    /**
     * Ignores non-positive scales. Below 1 the scale is clamped so the scaled content is never
     * shorter than the view, and the content is centred with offsetX. Example: measuredHeight
     * 1800, contentHeight 3600, contentWidth 1080: a request of 0.4 becomes 0.5, offsetX = 0.5 ×
     * 1080 / 2 = 270, and maxScrollY = 1800 - 1800 = 0. Scales of 1 and above have no upper limit
     * and remove the inset.
     */
    private void setScale(float scale) {
        float scale0 = scale;
        if (scale0 <= 0) {
            return;
        }
        if (scale0 < 1) {
            // While measuredHeight is still 0 the lower bound is 0, so any positive scale is
            // accepted.
            if (scale0 < measuredHeight * 1f / contentHeight) {
                scale0 = measuredHeight * 1f / contentHeight;
            }
            offsetX = (1 - scale0) * contentWidth / 2f;
            zoomScale = scale0;
        } else {
            offsetX = 0;
            zoomScale = scale0;
        }
        // Before the first measure the screen height stands in for the visible height.
        int height = (measuredHeight == 0) ? screenHeight : measuredHeight;
        maxScrollY = contentHeight * scale0 - height;
        if (maxScrollY < 0)
            maxScrollY = 0;
    }

    /**
     * Uses the spec size for AT_MOST and EXACTLY; an UNSPECIFIED spec gets 500 px.
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
            return specSize;
        } else
            return 500;
    }

    /**
     * Same rule as measureHeight, for the width.
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
            return specSize;
        } else
            return 500;
    }

    /**
     * Writes into the given point rather than allocating, averaging pointers 0 and 1.
     */
    private void midpoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Draws the layers under the current zoom, fills the side strips left by zooming out, then
     * draws the current text sprite again on top. Layer order decides overlap: grid, shapes,
     * lines, boxes, hand drawing, labels, text, icons, then the watermark. A content point (x, y)
     * lands at (offsetX + x × zoomScale, y × zoomScale) before the view's scroll.
     */
    private void drawContent(Canvas canvas) {
        canvas.save();
        canvas.translate(offsetX, 0);
        canvas.scale(zoomScale, zoomScale);
        if (gridLayer != null)
            gridLayer.draw(canvas);
        if (shapeLayer != null)
            shapeLayer.draw(canvas);
        if (curveLayer != null)
            curveLayer.drawAll(canvas);
        if (boxLayer != null)
            boxLayer.draw(canvas);
        if (handDrawLayer != null)
            handDrawLayer.draw(canvas);
        if (labelLayer != null)
            labelLayer.drawCells(canvas);
        if (shareTextLayer != null)
            shareTextLayer.drawAll(canvas);
        if (iconLayer != null)
            iconLayer.draw(canvas);
        if (showWatermark) {
            //绘制水印
            drawWatermark(canvas, watermarkDomain, title, subtitle);
        }
        // Restoring first makes the side strips use unscaled view coordinates.
        canvas.restore();
        //屏幕两边铺空
        RectF left = new RectF(0, 0, offsetX, contentHeight);
        RectF right = new RectF(contentWidth - offsetX, 0, contentWidth, contentHeight);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(watermarkColor);
        canvas.drawRect(left, paint);
        canvas.drawRect(right, paint);

        // Repeats the same transform so the current text sprite lines up with the layers while
        // sitting above the strips and watermark.
        canvas.save();
        canvas.translate(offsetX, 0);
        canvas.scale(zoomScale, zoomScale);
        if (shareTextLayer != null) {
            if (shareTextLayer.hasCurrent()) {
                shareTextLayer.drawCurrent(canvas);
            }
        }
        canvas.restore();
    }

    /**
     * baseScale receives the scale saved at the second touch, and baseScrollY receives the
     * scroll saved then. The new scale is that saved scale times the pinch ratio.
     */
    private void zoomAt(float baseScale, float ratio, float baseScrollY, PointF focus) {
        // The focus is converted to an unscaled content y with the scale in effect before setScale
        // changes it; reversing these steps would use the new scale.
        float focusYInContent = (getScrollY() + focus.y) / zoomScale;
        setScale(ratio * baseScale);
        // scrollToRatio keeps that content y at the same screen height using the base scale and
        // scroll.
        scrollToRatio(baseScale, zoomScale, baseScrollY, focusYInContent);
    }

    /**
     * Renders the content at export width with watermark and footer, writes it as a JPEG through
     * the media store and asks the gallery to rescan. Returns -1 when external storage is not
     * mounted, 1 when the stream cannot be opened, 2 on other I/O errors, and 0 otherwise,
     * including when no uri was returned.
     */
    public int saveImage(String title, Bitmap iconRes) {
        if (!FileUtils.isExternalStorageMounted())
            return -1;

        // Example: contentWidth 1440, contentHeight 4000, density 4 give scale 0.75 and a 1080 ×
        // (3000 + 600 × 0.75) = 1080 × 3450 bitmap.
        float scale = designWidth / contentWidth;
        Bitmap bitmap = Bitmap.createBitmap((int) (contentWidth * scale),
                (int) (contentHeight * scale + footerHeight * density * scale), Bitmap.Config.ARGB_8888);
        Canvas mycanvas = new Canvas(bitmap);
        // The canvas scale lets every layer draw in its own content coordinates.
        mycanvas.scale(scale, scale);

        if (gridLayer != null)
            gridLayer.draw(mycanvas);
        if (shapeLayer != null)
            shapeLayer.draw(mycanvas);
        if (curveLayer != null)
            curveLayer.drawAll(mycanvas);
        if (boxLayer != null)
            boxLayer.draw(mycanvas);
        if (handDrawLayer != null)
            handDrawLayer.draw(mycanvas);
        if (labelLayer != null)
            labelLayer.drawCells(mycanvas);
        if (shareTextLayer != null)
            shareTextLayer.drawTextSprites(mycanvas);
        if (shareWatermark) {
            drawWatermark(mycanvas, watermarkDomain, this.title, subtitle);
        }
        drawFooter(mycanvas, iconRes);

        try {
            android.net.Uri uri = ImageSaver.insertJpeg(getContext(), title, getResources().getString(R.string.save_img_dir_name));
            if (uri != null) {
                OutputStream oStream = getContext().getContentResolver().openOutputStream(uri);
                if (oStream != null) {
                    try {
                        // JPEG quality is 50 of 100.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, oStream);
                        oStream.flush();
                    } finally {
                        // Closed in finally so the stream is released even if compressing throws.
                        oStream.close();
                    }
                }
            }
            // Two scan requests: one for the media-store uri and one for the file path under the
            // public Pictures folder, the save folder name and the title.
            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            // 通知系统图库更新
            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" +
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()
                                    + "/" + getResources().getString(R.string.save_img_dir_name) + "/" + title)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            return 2;
        } finally {
            // Recycled on every path, so each call allocates a fresh bitmap.
            if (bitmap != null)
                bitmap.recycle();
        }
        return 0;
    }

    /**
     * Called by the framework while drawing; each step moves to the scroller's position and
     * requests another frame until the animation is finished.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * Moves so that content y focusY stays put when the scale changes from baseScale to newScale,
     * clamped to 0..maxScrollY. Example: base 1, baseScrollY 400, focusY 600, new scale 1.5 gives
     * 600 × 0.5 + 400 = 700; content y 600 sits at 900 scaled, 200 px from the top as before.
     * Returns false before layout.
     */
    public boolean scrollToRatio(float baseScale, float newScale, float baseScrollY, float focusY) {
        if (!ready)
            return false;
        float scrollY = focusY * (newScale - baseScale) + baseScrollY;
        if (scrollY < 0)
            scrollY = 0;
        scrollY = (maxScrollY < scrollY) ? maxScrollY : scrollY;
        scrollTo(0, (int) scrollY);
        return true;
    }

    /**
     * Stroke width is the theme's line width times the display density, or times 1 when metrics
     * are not known yet; the colour is the theme's first palette colour.
     */
    public void updateStrokePaint(BoardTheme settings) {
        float scale = 1.0f;
        if (displayMetrics != null)
            scale = displayMetrics.density;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(settings.lineWidth * scale);
        paint.setColor(settings.paletteColor0);
        strokePaint = paint;
    }

    /**
     * Any bitmap returned earlier by renderToBitmap is invalid after this call.
     */
    public void recycleBitmap() {
        if (cachedBitmap != null) {
            if (!cachedBitmap.isRecycled())
                cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

    /**
     * Every constructor creates the Scroller, because touch handling and computeScroll use it
     * without null checks.
     */
    public ViewingView(Context context) {
        super(context);
        scroller = new Scroller(context);
    }

    public ViewingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public ViewingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
    }

    /**
     * Order matters: records and metrics are stored first because computeContentHeight reads them,
     * layoutContent then builds the layers at that height, and setSettings applies the theme to
     * the new layers. The title argument becomes bookName, passed to the label layer, not the
     * watermark title. Returns the unscaled content height.
     */
    public int bindData(String title, ArrayList<IssueRecord> items,
                        BoardTheme settings, DisplayMetrics displayMetrics, int pageOffset) {
        this.pageOffset = pageOffset;
        this.items = items;
        this.displayMetrics = displayMetrics;
        this.bookName = title;
        int height = computeContentHeight();
        layoutContent(this.displayMetrics.widthPixels,
                height, settings);
        setSettings(settings);
        return height;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until layoutContent has finished.
        if (!ready)
            return;
        drawContent(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int prevMeasuredHeight = measuredHeight;
        measuredHeight = measureHeight(heightMeasureSpec);
        measuredWidth = measureWidth(widthMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
        // On the first non-zero height the scroll is recomputed, since maxScrollY was earlier
        // based on the screen height.
        if (prevMeasuredHeight == 0 && measuredHeight != 0) {
            resetScroll();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches before data is bound are still consumed so nothing under the view receives them.
        if (!hasData) {
            return true;
        }
        return gestureHandler.onTouchGesture(event);
    }

    /**
     * Draws one child of a group onto the layers: a marker per item, optional connecting lines and
     * an enclosing shape per section, the comment text, and a tick or cross icon. A locked
     * member-only child is skipped unless the user is VIP. mode picks the marker shape: "0"
     * circle, "1" square, "2" triangle, "3" diamond; other values draw no marker. max starts at
     * the group code and grows to the largest item id, and rows max + 1 and max + 2 hold the
     * comment and icon. Any exception ends the call with a printed trace.
     */
    public void drawGroupItem(SubGroup group, int idx, String mode) {

        try {

            if (!group.children.get(idx).unlocked) {
                if ("1".equals(group.children.get(idx).member) && !UserManager.isVip()) {
                    return;
                }
            }

            // Throws NumberFormatException for a non-numeric code, which the outer catch absorbs.
            int max = Integer.parseInt(group.code);
            if (group.children == null) {
                return;
            }
            ResultItem child = group.children.get(idx);
            if (child == null) {
                return;
            }
            if (child.regularList == null) {
                return;
            }

            try {
                for (ChartSection section : child.regularList) {
                    int color = section.count;
                    String type = section.subtitle;
                    final String shapeType = section.title;

                    ArrayList<RectF> list = new ArrayList<>();

                    if (labelLayer != null) {
                        for (OptionItem item : section.items) {

                            int issue = Integer.parseInt(item.id);
                            if (issue > max) {
                                max = issue;
                            }

                            RectF rf = new RectF();
                            // Fills rf with the cell rectangle for this issue and column; a
                            // negative result means no such cell, and the item is skipped.
                            int cellIndex = labelLayer.getCellIndex(item.id, Integer.parseInt(item.name), rf);
                            int j;
                            if (cellIndex >= 0) {
                                // Keeps list ordered by top descending, and by left ascending
                                // within equal tops; lines are drawn in this order. Example: tops
                                // [500, 300] with a new top of 400 insert at index 1.
                                for (j = 0; j < list.size(); j++) {
                                    RectF r = list.get(j);
                                    if (r.top < rf.top) {
                                        break;
                                    }
                                    if (r.top > rf.top) {
                                        continue;
                                    }
                                    if (r.left > rf.left) {
                                        break;
                                    }
                                }
                                list.add(j, rf);

                                float inset = strokeWidthSmall;
                                // Cells whose index modulo 7 is 2 to 6 use the larger inset.
                                // Example: index 9 gives 2, large; index 7 gives 0, small.
                                if (cellIndex % 7 >= 2 && cellIndex % 7 <= 6) {
                                    inset = strokeWidthLarge;
                                }
                                float x = (rf.left + rf.right) / 2f, y = (rf.top + rf.bottom) / 2f;
                                // Example: a 90 × 60 px cell with a 6 dp inset at density 3 gives
                                // radius 30 - 18 = 12.
                                float radius = Math.min(rf.right - rf.left, rf.bottom - rf.top) / 2f;
                                radius -= inset;
                                // boxLayer is not null-checked here; it is created in the same
                                // step as labelLayer.
                                if (boxLayer.isFilledStyle(cellIndex)) {
                                    if ("0".equals(mode)) {
                                        boxLayer.drawFilledCircle(color, x, y, radius, cellIndex);
                                    } else if ("1".equals(mode)) {
                                        boxLayer.drawFilledSquare(color, x, y, radius, cellIndex);
                                    } else if ("2".equals(mode)) {
                                        boxLayer.drawFilledTriangle(color, x, y, radius, cellIndex);
                                    } else if ("3".equals(mode)) {
                                        boxLayer.drawFilledDiamond(color, x, y, radius, cellIndex);
                                    }
                                } else {
                                    if ("0".equals(mode)) {
                                        boxLayer.drawCircle(color, x, y, radius, cellIndex);
                                    } else if ("1".equals(mode)) {
                                        boxLayer.drawSquare(color, x, y, radius, cellIndex);
                                    } else if ("2".equals(mode)) {
                                        boxLayer.drawTriangle(color, x, y, radius, cellIndex);
                                    } else if ("3".equals(mode)) {
                                        boxLayer.drawDiamond(color, x, y, radius, cellIndex);
                                    }
                                }
                            }
                        }
                        //如果能绘制，绘制连线
                        if ("1".equals(type) && curveLayer != null) {
                            Paint paint = new Paint(strokePaint);
                            paint.setColor(color);
                            for (int x = 0; x <= list.size() - 2; x++) {
                                SpriteBase sp = curveLayer.addLine(paint);
                                sp.setStartPoint((list.get(x).left + list.get(x).right) / 2f,
                                        (list.get(x).top + list.get(x).bottom) / 2f);
                                sp.setEndPoint((list.get(x + 1).left + list.get(x + 1).right) / 2f,
                                        (list.get(x + 1).top + list.get(x + 1).bottom) / 2f);
                                // Cleared after each add so no new line is left selected.
                                curveLayer.clearSelection();
                            }
                        }
                        // Title "1" to "4" draws a rectangle, circle, triangle or diamond around
                        // all the section's markers; other values draw no shape.
                        if (shapeType != null && !TextUtils.isEmpty(shapeType) && !"0".equals(shapeType)) {
                            if (shapeLayer != null) {
                                // Starts from inverted extremes so the first marker sets every
                                // edge.
                                float left = contentWidth, top = contentHeight, right = 0, bottom = 0;
                                for (int y = 0; y < list.size(); y++) {
                                    RectF rect = list.get(y);
                                    if (rect.left < left)
                                        left = rect.left;
                                    if (rect.top < top)
                                        top = rect.top;
                                    if (rect.right > right)
                                        right = rect.right;
                                    if (rect.bottom > bottom)
                                        bottom = rect.bottom;
                                }
                                // With no markers the inverted box would be meaningless, so no
                                // shape is made.
                                if (list.size() > 0) {
                                    SpriteBase sprite = null;
                                    Paint paintObj = new Paint(strokePaint);
                                    paintObj.setColor(color);
                                    if ("1".equals(shapeType)) {
                                        sprite = shapeLayer.createRect(paintObj);

                                    } else if ("2".equals(shapeType)) {
                                        sprite = shapeLayer.createCircle(paintObj);
                                    } else if ("3".equals(shapeType)) {
                                        sprite = shapeLayer.createTriangle(paintObj);
                                    } else if ("4".equals(shapeType)) {
                                        sprite = shapeLayer.createDiamond(paintObj);
                                    }
                                    if (sprite != null) {
                                        sprite.setRect(left, top, right, bottom);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The comment box starts 7 dp below the top of row max + 1 at column 2 and spans to 20
            // px short of contentWidth.
            int index = 2;
            RectF rectSlash = new RectF();
            labelLayer.getCellIndex((max + 1) + "", index, rectSlash);
            float x1 = rectSlash.left;
            float y1 = rectSlash.top + density * 7;
            //计算范围
            int w = (contentWidth - 20);

            labelLayer.getCellIndex((max + 2) + "", 0, rectSlash);
            float x2 = rectSlash.bottom;
            // The bottom edge of row max + 2, column 0 becomes the comment box's lower bound.
            float y2 = x2;

            if (!TextUtils.isEmpty(child.comment)) {
                if (shareTextLayer != null)
                {
                    TextSprite sprite = shareTextLayer.addTextNoBgSprite(child.comment, strokePaint, x1, y1, w - x1, y2 - y1);
                    // Palette colour 0 at 18 dp, fitted to the box width and wrapped.
                    sprite.setColor(ColorPalette.colors[0]);
                    sprite.setTextSize(18 * displayMetrics.density);
                    sprite.fitWidth();
                    sprite.setWrapEnabled(true);
                }
            }
            // Runs after all sections so every new line end can be aligned to the label and box
            // layers.
            if (curveLayer != null)
                curveLayer.snapPoints(labelLayer, boxLayer);

            // hit "1" adds a tick and "0" a cross in row max + 1; any other value adds no icon.
            if ("1".equals((group.children.get(idx)).hit)) {
                if (iconLayer != null) {
                    labelLayer.getCellIndex((max + 1) + "", 0, rectSlash);
                    int barLeft = (int) (10 * density);
                    int barTop = (int) (rectSlash.right - 5 * density);
                    // The int cast applies before the division, so this is integer division of the
                    // truncated sum.
                    int barMid = (int) (rectSlash.top + rectSlash.bottom) / 2;
                    // Passed values are 10 dp, the row middle, the cell's right edge less 5 dp,
                    // and the row middle plus that width.
                    iconLayer.add(getResources().getDrawable(R.drawable.icon_huagui_tick_v3), barLeft, barMid, barTop, barMid + barTop - barLeft);
                }
            } else if ("0".equals((group.children.get(idx)).hit)) {
                if (iconLayer != null) {
                    labelLayer.getCellIndex((max + 1) + "", 0, rectSlash);
                    int barLeft = (int) (10 * density);
                    int barTop = (int) (rectSlash.right - 5 * density);
                    int barMid = (int) (rectSlash.top + rectSlash.bottom) / 2;
                    iconLayer.add(getResources().getDrawable(R.drawable.icon_huagui_cross_v3), barLeft, barMid, barTop, barMid + barTop - barLeft);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same drawing steps as drawGroupItem for one record, where type picks the marker shape and
     * max starts at the record's issue. Member-only records are skipped for non-VIP users whatever
     * their unlock state. A null record does nothing, and exceptions are printed and end the call.
     */
    public void drawPageRecord(ResultItem record, String type) {
        if (record != null) {
            try {
                if (record.regularList == null)
                    return;
                if ("1".equals(record.member) && !UserManager.isVip())
                    return;

                int max = Integer.parseInt(record.issue);
                try {
                    for (ChartSection section : record.regularList) {
                        int color = section.count;
                        String type2 = section.subtitle;
                        final String shapeType = section.title;
                        ArrayList<RectF> list = new ArrayList<>();
                        if (labelLayer != null) {
                            for (OptionItem item : section.items) {
                                int issue = Integer.parseInt(item.id);
                                if (issue > max) {
                                    max = issue;
                                }
                                RectF rf = new RectF();
                                int cellIndex = labelLayer.getCellIndex(item.id, Integer.parseInt(item.name), rf);
                                if (cellIndex >= 0) {
                                    int j = 0;
                                    // Same ordering as drawGroupItem: top descending, then left
                                    // ascending; reaching the last element without a break appends
                                    // at the end.
                                    while (true) {
                                        if (j < list.size()) {
                                            RectF r = list.get(j);
                                            if (r.top >= rf.top) {
                                                if (!(r.top > rf.top) && r.left > rf.left) {
                                                    break;
                                                }
                                                if (j == list.size() - 1) {
                                                    j++;
                                                    break;
                                                }
                                            } else {
                                                break;
                                            }
                                            j++;
                                            continue;
                                        }
                                        break;
                                    }
                                    list.add(j, rf);

                                    float inset = strokeWidthSmall;
                                    if (cellIndex % 7 >= 2 && cellIndex % 7 <= 6) {
                                        inset = strokeWidthLarge;
                                    }
                                    float x = (rf.left + rf.right) / 2f, y = (rf.top + rf.bottom) / 2f;
                                    float radius = Math.min(rf.right - rf.left, rf.bottom - rf.top) / 2f;
                                    radius -= inset;
                                    if (boxLayer.isFilledStyle(cellIndex)) {
                                        if ("0".equals(type)) {
                                            boxLayer.drawFilledCircle(color, x, y, radius, cellIndex);
                                        } else if ("1".equals(type)) {
                                            boxLayer.drawFilledSquare(color, x, y, radius, cellIndex);
                                        } else if ("2".equals(type)) {
                                            boxLayer.drawFilledTriangle(color, x, y, radius, cellIndex);
                                        } else if ("3".equals(type)) {
                                            boxLayer.drawFilledDiamond(color, x, y, radius, cellIndex);
                                        }
                                    } else {
                                        if ("0".equals(type)) {
                                            boxLayer.drawCircle(color, x, y, radius, cellIndex);
                                        } else if ("1".equals(type)) {
                                            boxLayer.drawSquare(color, x, y, radius, cellIndex);
                                        } else if ("2".equals(type)) {
                                            boxLayer.drawTriangle(color, x, y, radius, cellIndex);
                                        } else if ("3".equals(type)) {
                                            boxLayer.drawDiamond(color, x, y, radius, cellIndex);
                                        }
                                    }
                                }
                            }
                            //如果能绘制，绘制连线
                            if ("1".equals(type2) && curveLayer != null) {
                                Paint paint = new Paint(strokePaint);
                                paint.setColor(color);
                                for (int x = 0; x <= list.size() - 2; x++) {
                                    SpriteBase sp = curveLayer.addLine(paint);
                                    sp.setStartPoint((list.get(x).left + list.get(x).right) / 2f,
                                            (list.get(x).top + list.get(x).bottom) / 2f);
                                    sp.setEndPoint((list.get(x + 1).left + list.get(x + 1).right) / 2f,
                                            (list.get(x + 1).top + list.get(x + 1).bottom) / 2f);
                                    curveLayer.clearSelection();
                                }
                            }

                            // Encloses the section's markers in the shape coded by its title, "1"
                            // to "4".
                            if (!TextUtils.isEmpty(shapeType) && !"0".equals(shapeType)) {
                                if (shapeLayer != null) {
                                    float left = contentWidth, top = contentHeight, right = 0, bottom = 0;
                                    for (int y = 0; y < list.size(); y++) {
                                        RectF rect = list.get(y);
                                        if (rect.left < left)
                                            left = rect.left;
                                        if (rect.top < top)
                                            top = rect.top;
                                        if (rect.right > right)
                                            right = rect.right;
                                        if (rect.bottom > bottom)
                                            bottom = rect.bottom;
                                    }
                                    if (list.size() > 0) {
                                        SpriteBase sprite = null;
                                        Paint paintObj = new Paint(strokePaint);
                                        paintObj.setColor(color);
                                        if ("1".equals(shapeType)) {
                                            sprite = shapeLayer.createRect(paintObj);

                                        } else if ("2".equals(shapeType)) {
                                            sprite = shapeLayer.createCircle(paintObj);
                                        } else if ("3".equals(shapeType)) {
                                            sprite = shapeLayer.createTriangle(paintObj);
                                        } else if ("4".equals(shapeType)) {
                                            sprite = shapeLayer.createDiamond(paintObj);
                                        }
                                        if (sprite != null) {
                                            sprite.setRect(left, top, right, bottom);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int index = 2;
                RectF rectSlash = new RectF();
                // Comment box geometry matches drawGroupItem, anchored on rows max + 1 and max +
                // 2.
                labelLayer.getCellIndex((max + 1) + "", index, rectSlash);
                float x1 = rectSlash.left;
                float y1 = rectSlash.top + density * 7;
                //计算范围
                int w = contentWidth - 20;

                labelLayer.getCellIndex((max + 2) + "", 0, rectSlash);
                float x2 = rectSlash.bottom;
                float y2 = x2;

                if (!TextUtils.isEmpty(record.comment)) {
                    if (shareTextLayer != null) {
                        TextSprite sprite = shareTextLayer.addTextNoBgSprite(record.comment, strokePaint,
                                x1, y1, w - x1, y2 - y1);
                        sprite.setColor(ColorPalette.colors[0]);
                        sprite.setTextSize(18 * displayMetrics.density);
                        sprite.fitWidth();
                        sprite.setWrapEnabled(true);
                    }
                }
                // Aligns line ends after all sections are added.
                if (curveLayer != null)
                    curveLayer.snapPoints(labelLayer, boxLayer);
                // Tick for hit "1", cross for hit "0", nothing otherwise.
                if ("1".equals(record.hit)) {
                    if (iconLayer != null) {
                        labelLayer.getCellIndex((max + 1) + "", 0, rectSlash);
                        int barLeft = (int) (10 * density);
                        int barTop = (int) (rectSlash.right - 5 * density);
                        int barMid = (int) (rectSlash.top + rectSlash.bottom) / 2;
                        iconLayer.add(getResources().getDrawable(R.drawable.icon_huagui_tick_v3), barLeft, barMid, barTop, barMid + barTop - barLeft);
                    }
                } else if ("0".equals(record.hit)) {
                    if (iconLayer != null) {
                        labelLayer.getCellIndex((max + 1) + "", 0, rectSlash);
                        int barLeft = (int) (10 * density);
                        int barTop = (int) (rectSlash.right - 5 * density);
                        int barMid = (int) (rectSlash.top + rectSlash.bottom) / 2;
                        iconLayer.add(getResources().getDrawable(R.drawable.icon_huagui_cross_v3), barLeft, barMid, barTop, barMid + barTop - barLeft);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Multiplies the finger delta by zoomScale, then clamps so scrollY stays in 0..maxScrollY.
     * Example: zoom 2, delta 30 gives 60; at scrollY 980 with max 1000 it is cut to 20. The int
     * cast drops the fraction. Returns false before layout.
     */
    public boolean scrollByDelta(float deltaY) {
        if (!ready)
            return false;
        float delta = deltaY;

        delta *= zoomScale;

        if (getScrollY() + delta < 0)
            delta = 0 - getScrollY();
        if (maxScrollY < getScrollY() + delta) {
            delta = maxScrollY - getScrollY();
        }
        scrollBy(0, (int) (delta));
        return true;
    }

    /**
     * Same content as saveImage, with the bitmap kept in cachedBitmap instead of written out. The
     * previous cached bitmap is recycled first, so an earlier returned bitmap is unusable after
     * the next call. RGB_565 has no alpha and uses two bytes per pixel.
     */
    public Bitmap renderToBitmap(Bitmap iconRes) {
        float scale = designWidth / contentWidth;
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        cachedBitmap = Bitmap.createBitmap((int) (contentWidth * scale),
                (int) (contentHeight * scale + (footerHeight) * density * scale), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(cachedBitmap);
        canvas.scale(scale, scale);
        if (gridLayer != null)
            gridLayer.draw(canvas);
        if (curveLayer != null)
            curveLayer.drawAll(canvas);
        if (shapeLayer != null)
            shapeLayer.draw(canvas);
        if (boxLayer != null)
            boxLayer.draw(canvas);
        if (handDrawLayer != null)
            handDrawLayer.draw(canvas);
        if (labelLayer != null)
            labelLayer.drawCells(canvas);
        if (shareTextLayer != null)
            shareTextLayer.drawTextSprites(canvas);
        if (shareWatermark) {
            drawWatermark(canvas, watermarkDomain, title, subtitle);
        }

        drawFooter(canvas, iconRes);
        return cachedBitmap;
    }

    public void setContentLayerTypeface(Typeface typeface) {
        // Kept so layoutContent can apply it to a label layer created later.
        this.typeface = typeface;
        if (labelLayer != null)
            labelLayer.setTypeface(typeface);
    }

    public void setGroupName(String groupName) {
        // Shown in the footer; layoutContent resets it to "", so set it after binding data.
        this.groupName = groupName;
    }

    /**
     * Applies colours to the grid and labels, rebuilds the stroke paint, and reloads watermark
     * styling from the online config. Theme index 2 reads the keys ending in "_black"; others read
     * the plain keys. Missing keys use the given defaults, and an exception keeps the earlier
     * values. A null theme changes nothing.
     */
    public void setSettings(BoardTheme settings) {
        if (settings == null)
            return;

        if (gridLayer != null)
            gridLayer.setColors(settings);
        if (labelLayer != null)
            labelLayer.applyStyle(settings);
        updateStrokePaint(settings);

        JSONObject jsonObject = OnlineConfig.getHgShowForeWaterConfig();
        try {
            if (settings.themeIndex == 2) {
                {
                    textColor = JsonParseUtils.optInt(jsonObject, "tc_black", 0x51666666);
                    textAlpha = JsonParseUtils.optInt(jsonObject, "alpha_black", 0x51);
                    textSize = JsonParseUtils.optInt(jsonObject, "ts", 0x0e);
                }
            } else {
                textColor = JsonParseUtils.optInt(jsonObject, "tc", 0x15333333);
                textAlpha = JsonParseUtils.optInt(jsonObject, "alpha", 0x15);
                textSize = JsonParseUtils.optInt(jsonObject, "ts", 0x0e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setShareWatermark(boolean showWatermark) {
        // Affects exported images only; setShowWatermark controls the screen.
        this.shareWatermark = showWatermark;
    }

    public void setShowWatermark(boolean showWatermark) {
        this.showWatermark = showWatermark;
    }

    /**
     * Sets the content size and scale 1, builds all layers when records are present, computes
     * maxScrollY, scrolls to the bottom, loads watermark text and styling, and sets ready last.
     * displayMetrics must already be set.
     */
    public void layoutContent(int width, int height, BoardTheme settings) {
        contentWidth = width;
        contentHeight = height;
        setScale(1.0f);
        // Edit-mode previews keep the previous screen height.
        if (!isInEditMode())
            screenHeight = displayMetrics.heightPixels;

        strokeWidthSmall = 3 * displayMetrics.density;
        strokeWidthLarge = 6 * displayMetrics.density;

        if (items != null) {
            int first = Integer.parseInt(items.get(0).issue);
            // Example: 30 records, pageOffset 2, record 27 with issue "120" gives 122. pageOffset
            // must be below the record count.
            int last = Integer.parseInt(items.get(items.size() - 1 - pageOffset).issue) + pageOffset;
            int rowCount = items.size();

            // The grid receives the first issue's position within its block of four.
            gridLayer = new SegmentBarSprite(contentWidth, contentHeight,
                    displayMetrics.density, first % 4, last, rowCount, settings);
            curveLayer = new LineAutoLayer(contentWidth, contentHeight, displayMetrics.density);
            shapeLayer = new CanvasDelegate(contentWidth, contentHeight, displayMetrics.density);
            labelLayer = new ContentLayer(contentWidth, contentHeight, displayMetrics.density,
                    items, settings, true, bookName, pageOffset);
            labelLayer.setTypeface(typeface);
            boxLayer = new BoxLayer(contentWidth, contentHeight, displayMetrics.density);
            // The box layer reads cell geometry from the label layer, so labels must exist first.
            boxLayer.attachLabels(labelLayer);
            iconLayer = new DrawableCollection();
            handDrawLayer = new HandDrawLayer();
            shareTextLayer = new TextLayer(width, height, displayMetrics.density);
            density = displayMetrics.density;
            hasData = true;
        }

        // Uses the unscaled height, valid because setScale(1) ran above.
        int aHeight = (measuredHeight == 0) ? screenHeight : measuredHeight;
        maxScrollY = height - aHeight;
        if (maxScrollY < 0)
            maxScrollY = 0;
        if (strokePaint == null)
            strokePaint = new Paint();
        // Starts scrolled to the bottom of the content.
        scrollTo(0, (int) maxScrollY);
        watermarkDomain = OnlineConfig.getWatermarkRegDomain();
        // Logged-in users get "/" and their name after the domain.
        if (UserManager.isLoggedIn()) {
            String userName = UserManager.getCurrentUser().name;
            watermarkDomain += "/" + userName;
        }
        // Title and subtitle, drawn in the watermark, both become the app name.
        title = getResources().getString(R.string.app_name);
        subtitle = getResources().getString(R.string.app_name);
        groupName = "";

        {
            JSONObject jsonObject = OnlineConfig.getHgShowForeWaterConfig();
            try {
                if (settings.themeIndex == 2) {
                    {
                        textColor = JsonParseUtils.optInt(jsonObject, "tc_black", 0x51666666);
                        textAlpha = JsonParseUtils.optInt(jsonObject, "alpha_black", 0x51);
                        textSize = JsonParseUtils.optInt(jsonObject, "ts", 0x0e);
                    }
                } else {
                    textColor = JsonParseUtils.optInt(jsonObject, "tc", 0x15333333);
                    textAlpha = JsonParseUtils.optInt(jsonObject, "alpha", 0x15);
                    textSize = JsonParseUtils.optInt(jsonObject, "ts", 0x0e);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Set last so drawing and scrolling never see partly built layers.
        ready = true;
    }

    /**
     * Returns to scale 1 and scrolls by the full maxScrollY, which scrollByDelta clamps, leaving
     * the view at the bottom.
     */
    public void resetScroll() {
        setScale(1f);
        scrollByDelta(maxScrollY);
    }
}
