/*
 * Draws a curve from startPoint to endPoint that bends through the midpoint of a circular arc,
 * with a handle icon drawn around that point while the curve is being edited. computeArcBounds
 * finds a circle through the two ends and returns a 60-pixel square at the arc's middle. reset and
 * onSelectChanged store that square through setRect, and draw passes start, square centre and end
 * to CurvePainter.drawQuad. Editing lasts 3 seconds after the last startEditing or setRect, and
 * each of these (setRect only while editing) schedules a one-shot timer that sends the handler
 * message 28 if editing has lapsed by then. toJson and fromJson carry the paint, the angles,
 * extraSpace and the lock flag.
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

/**
 * 画内切弧线
 */
public class KinkedLineSprite extends SpriteBase {
    public static final String TYPE_NAME = "KinkedLineDownSprit";
    private Paint paint = null;
    private float startAngle = 0;
    private float sweepAngle = 0;
    /**
     * Holds the constructor's extraSpace already scaled by 0.0625, so 32 becomes 2.0.
     * computeArcBounds uses it to offset the third point that fixes the circle when the two ends
     * are almost level or almost vertical.
     */
    private float extraSpace = 0;
    private final int segmentCount = 2;

    /**
     * Reused by draw, which clears it and refills it with start, middle and end on every call.
     */
    ArrayList<PointF> points;

    /**
     * Shared by every instance and drawn over the handle square while editing, so it must be set
     * before any sprite draws in that state.
     */
    public static Drawable expiredDrawable = null;

    /**
     * Time stamp that isEditing compares against to keep editing alive for 3000 ms after
     * startEditing or setRect.
     */
    private long lastTouchTime = 0;
    Timer timer;
    private Handler handler;

    public KinkedLineSprite(int color, float penSize, int extraSpace) {
        paint = createPaint(color, penSize);
        this.extraSpace = extraSpace * 0.0625f;
        this.startAngle = 0;
        this.sweepAngle = 0;

        this.rect = new RectF();
        // The -1 corners act as a marker. draw sees a centre x below 0 and draws the straight
        // chord until reset or onSelectChanged computes real bounds.
        this.rect.left = -1;
        this.rect.top = -1;
        this.rect.right = -1;
        this.rect.bottom = -1;

        points = new ArrayList<PointF>();
    }


    /**
     * Finds a circle through startPoint and endPoint and returns a 60 by 60 square centred on the
     * arc's midpoint; as a side effect it sets startAngle and sweepAngle. Both points must be set
     * before the call.
     */
    private RectF computeArcBounds() {
        float aX, aY;
        aX = this.startPoint.x;
        aY = this.startPoint.y;

        float bX, bY;
        bX = this.endPoint.x;
        bY = this.endPoint.y;

        float dlx, dly;
        if (bX > aX) {
            dlx = bX - aX;
        } else {
            dlx = aX - bX;
        }
        if (bY > aY) {
            dly = bY - aY;
        } else {
            dly = aY - bY;
        }
        float centerX, centerY;

        //计算圆心
        if (dlx >= dly) {
            // When the ends differ by more than 2 in the shorter direction, the centre is fixed on
            // the vertical through one end and centerY is solved so both ends are equidistant. For
            // a=(0,0), b=(10,5) it takes centerX=10 and centerY=(0-100+25-0)/2/5=-7.5, giving
            // radius 12.5 to both ends.
            if (dly > 2) {
                centerX = bX;
                if (aY > bY) {
                    centerX = aX;
                }
                centerY = (((bX - centerX) * (bX - centerX) - (aX - centerX) * (aX - centerX)
                        + bY * bY - aY * aY) / 2) / (bY - aY);
            } else {
                // For nearly level ends the circle passes through b and through a point extraSpace
                // past aY at the chord's middle x. With a=(0,0), b=(10,0) and extraSpace 2 this
                // gives centre (5,-5.25) and radius 7.25 to both (10,0) and (5,2).
                centerX = (aX + bX) / 2;
                centerY = aY + this.extraSpace;
                centerY = (((bX - centerX) * (bX - centerX) - (centerX - centerX) * (centerX - centerX)
                        + bY * bY - centerY * centerY) / 2) / (bY - centerY);
            }
        } else {
            // The same solve with the axes swapped: centerY is held at the smaller of the two y
            // values and centerX is solved so both ends are equidistant.
            if (dlx > 2) {
                centerY = aY;
                if (aY > bY) {
                    centerY = bY;
                }
                centerX = (((bY - centerY) * (bY - centerY) - (aY - centerY) * (aY - centerY)
                        + bX * bX - aX * aX) / 2) / (bX - aX);
            } else {
                // For nearly vertical ends the third point sits extraSpace to one side of the
                // smaller end x: to the right when aY > bY and to the left otherwise. centerX is
                // then solved through b and that point.
                centerY = (aY + bY) / 2;
                if (aX <= bX) {
                    if (aY > bY) {
                        centerX = aX + this.extraSpace;
                    } else {
                        centerX = aX - this.extraSpace;
                    }
                } else {
                    if (aY > bY) {
                        centerX = bX + this.extraSpace;
                    } else {
                        centerX = bX - this.extraSpace;
                    }
                }

                centerX = (((bY - centerY) * (bY - centerY) - (centerY - centerY) * (centerY - centerY)
                        + bX * bX - centerX * centerX) / 2) / (bX - centerX);
            }
        }


        RectF bounds = new RectF();

        double radius = Math.sqrt((aX - centerX) * (aX - centerX) + (aY - centerY) * (aY - centerY));
        float p1x = this.startPoint.x;
        float p1y = this.startPoint.y;
        float p2x = this.endPoint.x;
        float p2y = this.endPoint.y;
        double cosAlpha1 = (p1x - centerX) / radius;
        double cosAlpha2 = (p2x - centerX) / radius;
        double cosBeta1 = (p1y - centerY) / radius;
        double cosBeta2 = (p2y - centerY) / radius;
        // Rounding can push these ratios slightly past ±1, where Math.acos returns NaN, so each is
        // clamped.
        if (cosAlpha1 > 1) {
            cosAlpha1 = 1;
        }
        if (cosAlpha1 < -1) {
            cosAlpha1 = -1;
        }
        if (cosBeta1 > 1) {
            cosBeta1 = 1;
        }
        if (cosBeta1 < -1) {
            cosBeta1 = -1;
        }
        if (cosAlpha2 > 1) {
            cosAlpha2 = 1;
        }
        if (cosAlpha2 < -1) {
            cosAlpha2 = -1;
        }
        if (cosBeta2 > 1) {
            cosBeta2 = 1;
        }
        if (cosBeta2 < -1) {
            cosBeta2 = -1;
        }

        // Angles come from acos of the x ratios only, which gives 0 to 180 degrees. In the running
        // example start is about 143.13 and end is 90, so sweepAngle is about -53.13.
        double start = Math.toDegrees(Math.acos(cosAlpha1));
        double end = Math.toDegrees(Math.acos(cosAlpha2));

        this.startAngle = (float) start;
        this.sweepAngle = (float) (end - start);
        // When both ends have the same x offset from the centre the x angles match, so the sweep
        // is taken from the asin of the y ratios instead, while startAngle keeps its acos value.
        if (this.sweepAngle == 0) {
            start = Math.toDegrees(Math.asin(cosBeta1));
            end = Math.toDegrees(Math.asin(cosBeta2));
            this.sweepAngle = (float) (end - start);
        }
        // The arc midpoint lies half the sweep past the start. In the example that is 116.57
        // degrees, giving roughly (4.41, 3.68), which is 12.5 from the centre.
        double m1 = this.startAngle + this.sweepAngle / 2;
        double m2 = Math.toRadians(m1);
        double m3 = Math.cos(m2);
        float mx = (float) (m3 * radius + centerX);
        float my = (float) (Math.sin(Math.toRadians(m1)) * radius + centerY);

        // draw uses the centre of this square as the curve's middle point and draws
        // expiredDrawable over it.
        bounds.left = mx - 30;
        bounds.right = mx + 30;
        bounds.top = my - 30;
        bounds.bottom = my + 30;

        return bounds;

    }

    /**
     * Stroke paint with round joins and caps, so the ends of the open curve are rounded.
     */
    private Paint createPaint(int color, float penSize) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(penSize);
        paint.setColor(color);
        return paint;
    }

    public static void setExpiredDrawable(Drawable drawable) {
        expiredDrawable = drawable;
    }

    @Override
    public void startEditing() {
        super.startEditing();
        // Restarts the 3000 ms editing window, and the earlier timer is cancelled so that only one
        // check is pending.
        this.lastTouchTime = System.currentTimeMillis();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        final Timer t = new Timer();
        timer = t;
        // The check runs 3.5 s later on the timer's own thread, after the 3 s window would have
        // closed. It sends message 28 only if editing has lapsed and a handler is set, and
        // t.cancel ends that timer's thread after its single run.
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

    @Override
    public JSONObject toJson() {
        JSONObject spriteObj = super.toJson();
        try {
            spriteObj.put("type", TYPE_NAME);
            // color, penSize and startAngle are written as strings, while sweepAngle and
            // extraSpace go in as numbers. isEditing is always saved as false, and the lock flag
            // is saved under "endWithContent".
            spriteObj.put("color", paint.getColor() + "");
            spriteObj.put("penSize", "" + paint.getStrokeWidth());
            spriteObj.put("startAngle", this.startAngle + "");
            spriteObj.put("sweepAngle", this.sweepAngle);
            spriteObj.put("extraSpace", this.extraSpace);
            spriteObj.put("isEditing", false);
            spriteObj.put("endWithContent", this.locked);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return spriteObj;
    }



    public void setHandler(Handler h) {
        this.handler = h;
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null || this.rect == null || paint == null) {
            return;
        }
        // The rect centre is the curve's middle point. A centre x of 0 or below, as with the
        // constructor's -1 corners, selects the straight-chord branch.
        float midX = (this.rect.left + this.rect.right) / 2;
        float midY = (this.rect.top + this.rect.bottom) / 2;

        //内切线
        CurvePainter cp = new CurvePainter();
        points.clear();

        points.add(this.startPoint);

        if (midX > 0) {
            points.add(new PointF(midX, midY));
            points.add(this.endPoint);
            // drawQuad bends the curve so it passes through the middle point rather than only
            // toward it.
            cp.drawQuad(canvas, points, 0.5f, paint);
            // Once the editing window has lapsed, the next draw calls stopEditing instead of
            // showing the handle icon.
            if (isEditing()) {
                expiredDrawable.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
                expiredDrawable.draw(canvas);
            } else {
                this.stopEditing();
            }
        } else {
            // Using the chord midpoint as the middle point makes drawQuad's control point equal
            // that midpoint, so the result is a straight line.
            points.add(new PointF((this.startPoint.x + this.endPoint.x) /
                    2, (this.startPoint.y + this.endPoint.y) / 2));
            points.add(this.endPoint);
            cp.drawQuad(canvas, points, 0.5f, paint);

        }
    }

    @Override
    public void reset() {
        // reset and onSelectChanged both rebuild the handle square from the current end points.
        // reset opens an editing window whenever AppPrefs.isZhinengxianShowDrag is true, while
        // onSelectChanged does so only on selection.
        RectF rect = this.computeArcBounds();
        this.setRect(rect.left, rect.top, rect.right, rect.bottom);
        if (AppPrefs.isZhinengxianShowDrag()) {
            this.startEditing();
        }

    }

    @Override
    public void onSelectChanged(boolean selected) {
        RectF rect = this.computeArcBounds();
        this.setRect(rect.left, rect.top, rect.right, rect.bottom);
        if (selected) {
            if (AppPrefs.isZhinengxianShowDrag()) {
                this.startEditing();
            }
        }
    }


    @Override
    public boolean isEditing() {
        // Editing needs both the base flag and less than 3000 ms since the last startEditing or
        // setRect.
        return super.isEditing() && (System.currentTimeMillis() - this.lastTouchTime) < 3000;

    }

    @Override
    public void fromJson(JSONObject obj) {
        // Every value is read with optString and parsed, and the fields are assigned only after
        // all parses succeed, so a bad value leaves the paint, angles, extraSpace and lock flag
        // unchanged. extraSpace is restored as saved, already scaled, so it is not multiplied
        // again.
        super.fromJson(obj);
        try {
            String str = "";
            str = JsonParseUtils.optString(obj, "color", "0");
            int color = Integer.valueOf(str);
            str = JsonParseUtils.optString(obj, "penSize", "0");
            float penSize = Float.valueOf(str);
            str = JsonParseUtils.optString(obj, "startAngle", "0");
            float startAngle = Float.valueOf(str);
            str = JsonParseUtils.optString(obj, "sweepAngle", "0");
            float sweepAngle = Float.valueOf(str);
            str = JsonParseUtils.optString(obj, "extraSpace", "0");
            float extraSpace = Float.valueOf(str);
            this.locked = JsonParseUtils.optBoolean(obj, "endWithContent", Boolean.FALSE);

            paint = createPaint(color, penSize);
            this.startAngle = startAngle;
            this.sweepAngle = sweepAngle;
            this.extraSpace = extraSpace;
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    public void setEndPoint(float x, float y) {
        // Updates the existing PointF in place and creates it only on first use, so every holder
        // of the endPoint reference sees the new position.
        if (this.endPoint == null) {
            this.endPoint = new PointF();
        }
        this.endPoint.x = x;
        this.endPoint.y = y;
    }


    @Override
    public void setRect(float left, float top, float right, float bottom) {
        super.setRect(left, top, right, bottom);
        // Every bounds change refreshes the editing stamp. While editing, it also replaces the
        // pending timer with a fresh 3.5 s check, as startEditing does.
        this.lastTouchTime = System.currentTimeMillis();
        if (this.isEditing()) {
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

    //绘制内切弧线
    class CurvePainter {

        private double distance(PointF p1, PointF p2) {
            return Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
        }

        /**
         * Returns p1 at t=1 and p2 at t=0, and truncates both coordinates to whole numbers.
         */
        private PointF interpolate(PointF p1, PointF p2, double t) {
            PointF pointF = new PointF();
            pointF.x = (int) ((p1.x - p2.x) * t + p2.x);
            pointF.y = (int) ((p1.y - p2.y) * t + p2.y);
            return pointF;
        }

        /**
         * Solves the control point so that the quadratic curve passes through points.get(1) at
         * parameter t. With t=0.5 it is 2*p1-(p0+p2)/2, so p0=(0,0), p1=(4.41,3.68), p2=(10,5)
         * gives (3.82, 4.86). Needs at least three points, and t of 0 or 1 would divide by zero.
         */
        public void drawQuad(Canvas canvas, List<PointF> points, float t, Paint paint) {
            PointF p0 = points.get(0);
            PointF p1 = points.get(1);
            PointF p2 = points.get(2);

            //计算控制点
            PointF p3 = new PointF();
            p3.x = (p1.x - (1 - t) * (1 - t) * p0.x - t * t * p2.x) / 2 / t / (1 - t);
            p3.y = (p1.y - (1 - t) * (1 - t) * p0.y - t * t * p2.y) / 2 / t / (1 - t);

            Path path = new Path();
            path.moveTo(p0.x, p0.y);
            path.quadTo(p3.x, p3.y, p2.x, p2.y);
            canvas.drawPath(path, paint);
        }

        /**
         * Smooths a polyline with cubic segments. The points are treated as a closed loop for the
         * control-point maths, with indices wrapping modulo size, but only the size-1 open
         * segments from each point to the next are drawn.
         */
        public void drawSmoothCurve(Canvas canvas, List<PointF> points, double interpolation, Paint paint) {
            int size = points.size();
            PointF l = null, r = null, c = null, n = null;


            PointF[] rr = new PointF[size];

            for (int i = 0; i < size; i++) {
                c = points.get(i);
                n = points.get((i + 1) % size);
                // rr[i] is the midpoint of the edge from point i to point i+1, including the
                // closing edge back to point 0.
                rr[i] = new PointF((c.x + n.x) / 2, (c.y + n.y) / 2);
            }

            PointF[] ncc = new PointF[size];//新的控制点数组

            for (int i = 0; i < size; i++) {
                l = points.get(i);
                c = points.get((i + 1) % size);
                r = points.get((i + 2) % size);

                double r1 = distance(l, c);
                double r2 = distance(c, r);
                double ratio = r1 / (r1 + r2);//分割比值

                double t = ratio;

                // The split point lies r1/(r1+r2) of the way from rr[i] to rr[i+1], so edge
                // lengths 3 and 1 place it three quarters of the way along.
                ncc[i] = interpolate(rr[(i + 1) % size], rr[i], t);
            }

            PointF[] newControlPoint = new PointF[2 * size];//总的新控制点数组
            for (int i = 0, j = 0; i < size; i++) {
                c = ncc[i];
                n = points.get((i + 1) % size);

                //计算增量
                float dx = c.x - n.x;
                float dy = c.y - n.y;

                // Both edge midpoints are shifted by the offset from ncc[i] to vertex n so the
                // pair straddles the vertex. They are then pulled toward it by interpolation: 1
                // keeps the shifted midpoints and 0 collapses both controls onto the vertex.
                // Vertex i+1 gets its left control at index 2i and its right control at 2i+1.
                PointF lc = new PointF(rr[i].x - dx, rr[i].y - dy);
                PointF rc = new PointF(rr[(i + 1) % size].x - dx, rr[(i + 1) % size].y - dy);

                newControlPoint[j++] = interpolate(lc, n, interpolation);
                newControlPoint[j++] = interpolate(rc, n, interpolation);
            }

            PointF prevRight = null;
            PointF nextLeft = null;
            Path path = new Path();
            for (int i = 0; i < size - 1; i++) {
                c = points.get(i);
                n = points.get((i + 1) % size);

                int index = i * 2;
                // For the segment from point i to i+1, prevRight is the right control of point i,
                // stored one slot earlier and wrapping to the last slot when i is 0. nextLeft is
                // the left control of point i+1.
                prevRight = newControlPoint[(index + size * 2 - 1) % (size * 2)];
                nextLeft = newControlPoint[index % (size * 2)];

                // Each segment is drawn as its own path, so the path is cleared before the next
                // one starts.
                path.reset();
                path.moveTo(c.x, c.y);
                //　　控制点1，控制点2，终点
                path.cubicTo(prevRight.x, prevRight.y, nextLeft.x, nextLeft.y, n.x, n.y);
                canvas.drawPath(path, paint);

            }

        }
    }

}
