/*
 * Draws a user-drawn line as a quadratic Bézier curve from startPoint to endPoint that passes
 * through the centre of a small square drag handle, and draws a shared handle icon while the line
 * is being edited. reset or onSelectChanged places the square at the line's midpoint and may start
 * editing. setRect then moves the handle and refreshes the touch time, and draw rebuilds the three
 * points and paints the curve on every call. Editing lasts 3000 ms after the last touch. A
 * one-shot timer at 3500 ms posts message 28 to the handler once that window has passed. toJson
 * and fromJson carry the paint and angle settings.
 */
package com.drasatro.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.plw.biz.AppPrefs;

public class FreeKinkedLineSprite extends SpriteBase {
    public static final String TYPE = "KinkedLineFreeSprit";
    /**
     * Declared but not read by any shown method; draw always builds exactly three points.
     */
    private final int pointCount = 2;
    private Paint paint = null;
    /**
     * Scratch list refilled on every draw call with start, middle and end point, in that order.
     */
    ArrayList<PointF> points;
    Path path;
    private float startAngle = 0;
    private float sweepAngle = 0;
    private float extraSpace = 0;
    private Handler handler;
    private long lastTouchTime = 0;

    public FreeKinkedLineSprite(int color, float penSize, int extraSpace) {
        paint = createPaint(color, penSize);
        path = new Path();
        // Scales the given value by 1/16, so an argument of 16 stores 1.0 and 8 stores 0.5.
        this.extraSpace = 1.0f * extraSpace * 0.0625f;
        // A left of -1 makes draw's handle centre non-positive, so a new sprite is drawn straight
        // through the start/end midpoint until setRect places the handle.
        rect = new RectF();
        rect.left = -1;
        rect.top = -1;
        rect.right = -1;
        rect.bottom = -1;
        startAngle = 0;
        sweepAngle = 0;
        points = new ArrayList<PointF>();
    }

    private Paint createPaint(int color, float penSize) {
        Paint res = new Paint();
        res.setAntiAlias(true);
        res.setStyle(Paint.Style.STROKE);
        res.setStrokeJoin(Paint.Join.ROUND);
        res.setStrokeCap(Paint.Cap.ROUND);
        res.setStrokeWidth(penSize);
        res.setColor(color);
        return res;
    }

    public static Drawable sharedDrawable;

    @Override
    public void startEditing() {
        super.startEditing();
        // Restarts the 3000 ms isEditing window from now.
        lastTouchTime = System.currentTimeMillis();
        // Cancelling the previous timer keeps at most one delayed check pending, so the message is
        // not posted once per call.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        final Timer t = new Timer();
        timer = t;
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Runs 500 ms after the editing window closes, so isEditing is normally false here
                // unless editing was restarted and this timer was not cancelled.
                if (!isEditing() && handler != null) {
                    handler.sendEmptyMessage(28);
                }
                // Stops the timer's own background thread after this single run.
                t.cancel();
            }

        }, 3500);
    }

    /**
     * 设置全局图标，所有图标同一资源
     */
    public static void setSharedDrawable(Drawable drawable) {
        sharedDrawable = drawable;
    }

    @Override
    public JSONObject toJson() {
        JSONObject r = super.toJson();
        try {
            r.put("type", TYPE);
            // Colour, pen size and start angle are written as strings, matching fromJson, which
            // reads every field through optString.
            r.put("color", "" + paint.getColor());
            r.put("penSize", "" + paint.getStrokeWidth());
            r.put("startAngle", "" + startAngle);
            r.put("sweepAngle", sweepAngle);
            r.put("extraSpace", extraSpace);
            // Always stored as not editing, so a reloaded line does not start with its handle
            // shown.
            r.put("isEditing", false);
            r.put("endWithContent", locked);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    class CurvePainter {

        private double distance(PointF a, PointF b) {
            return Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y));
        }

        /**
         * 两点间的插值：n 为 0 时得到 p1，n 为 1 时得到 p0，结果取整
         */
        private PointF lerpPoint(PointF p0, PointF p1, double n) {
            PointF result = new PointF();
            result.x = (int) ((p0.x - p1.x) * n + p1.x);
            result.y = (int) (n * (p0.y - p1.y) + p1.y);
            return result;
        }

        /**
         * 平滑的绘制多点之间的曲线
         */
        public void drawSmoothCurve(Canvas canvas, List<PointF> points, double param, Paint brush) {
            int p = points.size();
            // 计算相邻两点的中点
            PointF[] mid = new PointF[p];
            for (int i = 0; i < p; i++) {
                PointF cur = points.get(i);
                PointF next = points.get((i + 1) % p);
                // The modulo treats the points as a closed loop, so the last point's midpoint is
                // taken with the first point.
                mid[i] = new PointF((cur.x + next.x) / 2.0F, (cur.y + next.y) / 2.0F);
            }
            // 按相邻线段长度比例求切点
            PointF[] fixed = new PointF[p];
            for (int i = 0; i < p; i++) {
                PointF cur = points.get(i);
                PointF next = points.get((i + 1) % p);
                PointF next2 = points.get((i + 2) % p);

                // 迁移度
                double tra = distance(cur, next) / (distance(next, next2) + distance(cur, next));

                // 切点向控点迁移
                PointF fix = lerpPoint(mid[(i + 1) % p], mid[i], tra);
                // 迁移计算完成
                fixed[i] = fix;
            }
            // 绘制参数
            int n = p * 2;
            PointF[] list = new PointF[n];
            {
                int l = 0;
                for (int i = 0; i < p; i++) {
                    PointF fix = fixed[i];
                    PointF timesPoint = points.get((i + 1) % p);
                    // 计算控点位移量
                    float deltaX = (fix.x - timesPoint.x);
                    float deltaY = (fix.y - timesPoint.y);
                    // 计算控点坐标
                    PointF c1 = new PointF(mid[i].x - deltaX, mid[i].y - deltaY);
                    PointF c2 = new PointF(mid[(i + 1) % p].x - deltaX, mid[(i + 1) % p].y - deltaY);
                    // 控点按参数向顶点收缩
                    list[l++] = lerpPoint(c1, timesPoint, param);
                    list[l++] = lerpPoint(c2, timesPoint, param);
                }
            }
            // 贝塞尔曲线处理
            Path _paintPath = new Path();
            // Draws p-1 segments, so the closing segment from the last point back to the first is
            // not drawn, although the control points were computed as a closed loop.
            for (int i = 0; i < p - 1; i++) {
                PointF cur = points.get(i);
                PointF next = points.get((i + 1) % p);
                // c0 is the outgoing control of vertex i, stored by loop pass i-1 (wrapping to n-1
                // for i=0). c1 is the incoming control of vertex i+1.
                PointF c0 = list[(i * 2 + n - 1) % n];
                PointF c1 = list[(i * 2) % n];
                // 绘制曲线
                _paintPath.reset();
                _paintPath.moveTo(cur.x, cur.y);
                _paintPath.cubicTo(c0.x, c0.y, c1.x, c1.y, next.x, next.y);
                canvas.drawPath(_paintPath, brush);
            }
        }

        public void drawQuadCurve(Canvas canvas, List<PointF> points, float param, Paint brush) {
            PointF p0 = points.get(0);
            PointF p1 = points.get(1);
            PointF p2 = points.get(2);
            PointF p3 = new PointF();
            float t = param;
            // 求控制点，使曲线在 t 处经过 p1
            p3.x = (p1.x - (1 - t) * (1 - t) * p0.x - t * t * p2.x) / 2.0F / t / (1 - t);
            p3.y = (p1.y - (1 - t) * (1 - t) * p0.y - t * t * p2.y) / 2.0F / t / (1 - t);
            //二次贝塞尔曲线
            Path _paintPath = new Path();
            _paintPath.moveTo(p0.x, p0.y);
            _paintPath.quadTo(p3.x, p3.y, p2.x, p2.y);
            canvas.drawPath(_paintPath, brush);
        }

    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null || rect == null || paint == null) {
            return;
        }
        // Centre of the handle square. It stays non-positive (-1) until setRect has placed the
        // square.
        float x = (rect.left + rect.right) / 2;
        float y = (rect.top + rect.bottom) / 2;

        CurvePainter curvePainter = new CurvePainter();
        points.clear();
        points.add(this.startPoint);
        // When the handle is unset, the midpoint gives a control point equal to that midpoint, so
        // the curve is a straight line.
        if (x > 0) {
            points.add(new PointF(x, y));
        } else {
            points.add(new PointF((this.startPoint.x + this.endPoint.x) / 2, (this.startPoint.y + this.endPoint.y) / 2));
        }
        points.add(this.endPoint);
        curvePainter.drawQuadCurve(canvas, points, 0.5f, paint);
        // Once the 3000 ms window lapses, the next draw calls stopEditing, so the icon disappears
        // without another touch.
        if (x > 0) {
            if (isEditing()) {
                sharedDrawable.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
                sharedDrawable.draw(canvas);
            } else {
                stopEditing();
            }
        }
    }

    @Override
    public boolean isEditing() {
        if (editing) {
            // Both conditions are required: the inherited editing flag and a touch less than 3000
            // ms ago.
            if (System.currentTimeMillis() - lastTouchTime < 3000) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void reset() {
        float x = this.startPoint.x;
        float x2 = this.endPoint.x;
        float y = this.startPoint.y;
        float y2 = this.endPoint.y;
        // Centres a 60 by 60 square on the line's midpoint, so the curve returns to straight until
        // the handle is dragged.
        setRect((x + x2) / 2 - 30, (y + y2) / 2 - 30, (x + x2) / 2 + 30,
                (y + y2) / 2 + 30);
        if (AppPrefs.isZhinengxianShowDrag())
        {
            startEditing();
        }
    }

    @Override
    public void onSelectChanged(boolean isSelected) {
        float x = this.startPoint.x;
        float x2 = this.endPoint.x;
        float y = this.startPoint.y;
        float y2 = this.endPoint.y;
        setRect((x + x2) / 2 - 30, (y + y2) / 2 - 30, (x + x2) / 2 + 30,
                (y + y2) / 2 + 30);
        // Unlike reset, the handle is re-shown only when isSelected is true, although the square
        // is re-centred either way.
        if (isSelected && AppPrefs.isZhinengxianShowDrag())
        {
            startEditing();
        }
    }

    @Override
    public void fromJson(JSONObject sprit) {
        super.fromJson(sprit);
        try {
            // Every value is parsed before any field is assigned, so a bad number leaves all
            // fields, including locked, unchanged.
            int curColor = Integer.valueOf(JsonParseUtils.optString(sprit, "color", "0"));
            float curPen = Float.valueOf(JsonParseUtils.optString(sprit, "penSize", "0"));
            float curStartAngle = Float.valueOf(JsonParseUtils.optString(sprit, "startAngle", "0"));
            float curSweepAngle = Float.valueOf(JsonParseUtils.optString(sprit, "sweepAngle", "0"));
            float curExtraSpace = Float.valueOf(JsonParseUtils.optString(sprit, "extraSpace", "0"));
            locked = JsonParseUtils.optBoolean(sprit, "endWithContent", Boolean.FALSE);
            paint = createPaint(curColor, curPen);
            startAngle = curStartAngle;
            sweepAngle = curSweepAngle;
            extraSpace = curExtraSpace;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setEndPoint(float x, float y) {
        if (endPoint == null) {
            // Created on first use so that later calls update the same PointF in place.
            endPoint = new PointF();
        }
        endPoint.x = x;
        endPoint.y = y;
    }

    /**
     * 设置该位置的绘制操作是否触发了内容绘制
     */
    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    Timer timer;

    @Override
    public void setRect(float left, float top, float right, float bottom) {
        super.setRect(left, top, right, bottom);
        // Each handle move counts as a touch, so dragging keeps the editing window open.
        lastTouchTime = System.currentTimeMillis();
        // The timer is restarted only while editing, so moving the handle of an inactive line does
        // not schedule a message.
        if (isEditing()) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            final Timer t = new Timer();
            timer = t;
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (!isEditing() && handler != null) {
                        handler.sendEmptyMessage(28);
                    }
                    t.cancel();
                }

            }, 3500);
        }
    }
}
