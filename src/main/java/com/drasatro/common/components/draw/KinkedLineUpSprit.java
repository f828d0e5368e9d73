/*
 * Draws a guide line from startPoint to endPoint that bends through a point on a circular arc
 * between them. computeArcBounds finds a circle through the two ends, sets startAngle and
 * sweepAngle, and returns a 60 by 60 box centred on the arc's midpoint. reset and onSelectChanged
 * pass that box to setRect, and draw bends a quadratic curve through the box centre, showing
 * arrowDrawable there while editing. Editing lapses 3 s after the last startEditing or setRect,
 * and a one-shot 3.5 s timer then sends message 28 to the handler. toJson and fromJson persist
 * colour, pen size, both angles, extraSpace and locked.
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

public class KinkedLineUpSprit extends SpriteBase{

    public static final String TYPE = "KinkedLineUpSprit";

    private Paint paint = null;
    private float startAngle = 0.0f;
    private float sweepAngle = 0.0f;
    private float extraSpace = 0.0f;


    public KinkedLineUpSprit(int color, float strokeWidth, int extraSpace) {

        paint = createPaint(color, strokeWidth);


        // The argument is scaled by 1/16, so 16 gives an offset of 1.0; toJson and fromJson store
        // this scaled value, not the argument.
        this.extraSpace = 0.0625f*extraSpace;
        startAngle = 0.0f;
        sweepAngle = 0.0f;


        // The -1 sentinel gives a rect centre x of -1, so draw takes its straight-line branch
        // until computeArcBounds sets a real rect.
        rect = new RectF();
        rect.left = -1f;
        rect.top = -1f;
        rect.right = -1f;
        rect.bottom = -1f;

        points = new ArrayList<PointF>();
    }
    private final int sampleCount = 2;
    /**
     * Reused by draw, which clears it and refills it with start, middle and end on every call, so
     * it holds references to startPoint and endPoint themselves.
     */
    ArrayList<PointF> points;

    // 求经过起点和终点的圆弧，返回以弧线中点为中心、边长 60 的区域
    private RectF computeArcBounds() {
        RectF rectf = new RectF();
        float startX = startPoint.x;
        float endX = endPoint.x;
        float dx;
        if(startX>endX){
            dx = startX-endX;
        }else{
            dx = endX-startX;
        }

        float startY = startPoint.y;
        float endY = endPoint.y;
        float dy;
        if(startY>endY){
            dy = startY-endY;
        }else{
            dy = endY-startY;
        }

        //求圆心
        float centerX;
        float centerY;
        // The centre is placed on the perpendicular of the wider axis. Worked case: start (0,0)
        // and end (100,50) give dx 100 and dy 50, so centreX is 0, the x of the point with the
        // smaller y, and equating squared distances to both ends gives centreY = (100² + 50²) / 2
        // / 50 = 125.
        if(dx>=dy){
            if(dy>2.0f){
                if(startY>endY){
                    centerX = endX;
                }else{
                    centerX = startX;
                }
                // This is (endX−cx)² + (endY−cy)² = (startX−cx)² + (startY−cy)² solved for cy; it
                // divides by endY−startY, which is why this branch needs dy above 2.
                centerY = ((endX-centerX)*(endX-centerX)-(startX-centerX)*(startX-centerX)+endY*endY-startY*startY)/2.0f/(endY-startY);
            }else{
                // 起终点近乎水平时，用偏移 extraSpace 的辅助点代替起点
                centerX = (startX+endX)/2.0f;
                float auxX = centerX;
                // The helper point sits extraSpace above startY at the chord's middle x, which
                // moves the divisor endY−auxY away from the near-zero endY−startY.
                float auxY = startY-extraSpace;
                centerY = ((endX-centerX)*(endX-centerX)-(auxX-centerX)*(auxX-centerX)+endY*endY-auxY*auxY)/2.0f/(endY-auxY);
            }
        }else if(dx>2.0f){
            if(startY>endY){
                centerY = startY;
            }else{
                centerY = endY;
            }
            centerX = ((endY-centerY)*(endY-centerY)-(startY-centerY)*(startY-centerY)+endX*endX-startX*startX)/2.0f/(endX-startX);
        }else{
            // 起终点近乎竖直时，用偏移 extraSpace 的辅助点代替起点
            centerY = (startY+endY)/2.0f;
            float auxX;
            // The helper is pushed extraSpace away from whichever end has the smaller x: leftward
            // when start has the larger y, rightward otherwise.
            if(startX<=endX){
                if(startY>endY){
                    auxX = startX-extraSpace;
                }else{
                    auxX = extraSpace+startX;
                }
            }else if(startY>endY){
                auxX = endX-extraSpace;
            }else{
                auxX = extraSpace+endX;
            }
            float auxY = centerY;
            centerX = ((endY-centerY)*(endY-centerY)-(auxY-centerY)*(auxY-centerY)+endX*endX-auxX*auxX)/2.0f/(endX-auxX);
        }

        // The radius is measured to the start point; in the worked case it is √(0² + 125²) = 125.
        double radius = Math.sqrt((startX-centerX)*(startX-centerX)+(startY-centerY)*(startY-centerY));//计算半径

        // 起点、终点相对圆心的余弦和正弦，限制在 [-1, 1]
        double cosStart = (startPoint.x-centerX)/radius;
        double sinStart = (startPoint.y-centerY)/radius;
        double cosEnd = (endPoint.x-centerX)/radius;
        double sinEnd = (endPoint.y-centerY)/radius;
        // Rounding can push a ratio just past ±1, where acos and asin return NaN; these clamps
        // keep the angles finite.
        if(cosStart>1.0){
            cosStart = 1.0;
        }
        if(cosStart<-1.0){
            cosStart = -1.0;
        }
        if(sinStart>1.0){
            sinStart = 1.0;
        }
        if(sinStart<-1.0){
            sinStart = -1.0;
        }
        if(cosEnd>1.0){
            cosEnd = 1.0;
        }
        if(cosEnd<-1.0){
            cosEnd = -1.0;
        }
        if(sinEnd>1.0){
            sinEnd = 1.0;
        }
        if(sinEnd<-1.0){
            sinEnd = -1.0;
        }

        // acos only yields 0 to 180°, and both results are negated. Worked case: cos 0 gives 90°
        // and cos 0.8 gives 36.87°, so startAngle is −90 and sweepAngle is 53.13.
        double startDegrees = Math.toDegrees(Math.acos(cosStart));
        double endDegrees = Math.toDegrees(Math.acos(cosEnd));
        startAngle = (float)-startDegrees;
        sweepAngle = (float)-(endDegrees-startDegrees);
        // Ends mirrored about the horizontal through the centre have equal cosines and so a zero
        // sweep from acos; the sines then decide the sweep instead.
        if(sweepAngle==0.0f){
            double startSinDegrees = Math.toDegrees(Math.asin(sinStart));
            sweepAngle = (float)(Math.toDegrees(Math.asin(sinEnd))-startSinDegrees);
        }

        // 弧线中点
        double midRadians = Math.toRadians(startAngle+sweepAngle/2.0f);
        float midX = (float)(Math.cos(midRadians)*radius+centerX);
        float midY = (float)(Math.sin(midRadians)*radius+centerY);
        rectf.left = midX-30.0f;
        rectf.right = midX+30.0f;
        rectf.top = midY-30.0f;
        rectf.bottom = midY+30.0f;
        return rectf;
    }

    private Paint createPaint(int color, float strokeWidth) {
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);

        return paint;
    }

    /**
     * Shared by every instance. It must be set before draw runs while editing, because draw
     * calls it directly.
     */
    public static Drawable arrowDrawable;
    public static void setArrowDrawable(Drawable drawable){
        arrowDrawable = drawable;
    }

    @Override
    public void reset() {
        // The box is recomputed from the current end points; startEditing runs only when the drag
        // preference in AppPrefs is on.
        RectF rect = computeArcBounds();
        setRect(rect.left, rect.top, rect.right, rect.bottom);
        if(AppPrefs.isZhinengxianShowDrag()) {
            startEditing();
        }
    }

    @Override
    public void onSelectChanged(boolean selected) {
        // The box is recomputed on both select and deselect, but editing starts only when selected
        // and the same preference is on.
        RectF rect = computeArcBounds();
        setRect(rect.left, rect.top, rect.right, rect.bottom);
        if(selected&&AppPrefs.isZhinengxianShowDrag()) {
            startEditing();
        }

    }

    @Override
    public void startEditing() {
        super.startEditing();
        // This opens a fresh 3000 ms window for isEditing.
        lastTouchTime = System.currentTimeMillis();
        // Only one pending timer is kept, so the previous one is cancelled before a new one is
        // scheduled.
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
        final Timer taskTimer = new Timer();
        timer = taskTimer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling its own Timer ends that Timer's thread after this single run. No
                // message is sent if setRect restamped lastTouchTime within the last 3 s.
                taskTimer.cancel();
                if(!isEditing()){
                    if(handler!=null)
                        handler.sendEmptyMessage(28);
                }
            }
        }, 3500);
    }

    /**
     * Stateless curve maths used by draw, which makes a new instance on each call.
     */
    class CurveHelper{

        // 两点距离
        private double distance(PointF p1, PointF p2) {
            return Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + ((p1.y - p2.y) * (p1.y - p2.y)));
        }

        /**
         * Returns p2 + t·(p1 − p2), so t 0 gives p2 and t 1 gives p1; the int cast truncates each
         * coordinate to a whole number.
         */
        private PointF lerpPoint(PointF p1, PointF p2, double t) {
            PointF point = new PointF();
            point.x = (int) ((p1.x - p2.x) * t + p2.x);
            point.y = (int) ((p1.y - p2.y) * t + p2.y);
            return point;
        }

        /**
         * 二次方贝塞尔曲线
         *
         * @param points 起点、曲线经过的点、终点
         * @param t      曲线经过第二个点时的参数值
         */
        public void drawQuad(Canvas canvas, List<PointF> points, float t, Paint paint) {
            PointF mStart = points.get(0);
            PointF mOne = points.get(1);
            PointF mEnd = points.get(2);

            PointF mFinal = new PointF();
            // The control point is solved from (1−t)²·start + 2t(1−t)·control + t²·end = middle,
            // so the curve passes through the middle point at t; t must lie strictly between 0 and
            // 1. With t 0.5, start (0,0), middle (50,10) and end (100,0), the control is (50,20).
            mFinal.x = (((mOne.x - mStart.x * ((1 - t) * (1 - t))) - t * t * mEnd.x) / 2 / t / (1 - t));
            mFinal.y = (((mOne.y - (1 - t) * (1 - t) * mStart.y) - t * t * mEnd.y) / 2 / t / (1 - t));

            Path path = new Path();
            path.moveTo(mStart.x, mStart.y);
            path.quadTo(mFinal.x, mFinal.y, mEnd.x, mEnd.y);
            canvas.drawPath(path, paint);
        }


        /**
         * 平滑曲线
         *
         * @param points 曲线经过的点
         * @param t      控制点向所经过点收缩的比例
         *
         */
        public void drawSmoothCurve(Canvas canvas, List<PointF> points, double t, Paint paint) {
            // Indices wrap modulo n, so the last point counts as the neighbour of the first when
            // the controls are built.
            int n = points.size();
            // 中点
            PointF[] mids = new PointF[n];
            for (int i = 0; i < n; i++) {
                PointF pStart = points.get(i);
                PointF pEnd = points.get((i + 1) % n);
                mids[i] = new PointF((pStart.x + pEnd.x) / 2, (pStart.y + pEnd.y) / 2);
            }


            PointF[] mNewPoints = new PointF[n];
            for (int i = 0; i < n; i++) {
                PointF p0 = points.get(i);
                PointF p1 = points.get((i + 1) % n);
                PointF p2 = points.get((i + 2) % n);

                double length1 = distance(p0, p1);
                double length2 = distance(p1, p2);
                // The line between the two midpoints around vertex i+1 is split in the ratio of
                // the neighbouring segment lengths; two equal consecutive points make both lengths
                // 0 and the ratio NaN.
                double ratio = length1 / (length1 + length2);

                // 顶点
                PointF point = lerpPoint(mids[(i + 1) % n], mids[i], ratio);
                mNewPoints[i] = point;
            }

            // 将顶点移动到控制点
            PointF[] mControls = new PointF[2 * n];
            for (int i = 0; i < n; i++) {
                // 计算位移向量
                PointF newPoint = mNewPoints[i];
                PointF point = points.get((i + 1) % n);
                float vx = newPoint.x - point.x;
                float vy = newPoint.y - point.y;

                // 将中点按位移向量移动到新位置
                PointF newStart = new PointF(mids[i].x - vx, mids[i].y - vy);
                PointF newEnd = new PointF(mids[(i + 1) % n].x - vx, mids[(i + 1) % n].y - vy);

                // 将新的起终点作为新的控制点
                mControls[2 * i] = lerpPoint(newStart, point, t);
                mControls[2 * i + 1] = lerpPoint(newEnd, point, t);
            }

            Path path = new Path();
            // Only n−1 segments are drawn, so the wrap-around segment from the last point back to
            // the first is left out.
            for (int i = 0; i < n - 1; i++) {
                // 计算基准线
                PointF start1 = points.get(i % n);
                PointF start2 = points.get((i + 1) % n);
                // 计算控制点
                PointF control1 = mControls[(2 * i + 2 * n - 1) % (2 * n)];
                PointF control2 = mControls[2 * i % (2 * n)];

                // 绘制
                path.reset();
                path.moveTo(start1.x, start1.y);
                path.cubicTo(control1.x, control1.y, control2.x, control2.y, start2.x, start2.y);
                canvas.drawPath(path, paint);
            }
        }
    }

    @Override
    public void fromJson(JSONObject object) {
        super.fromJson(object);

        // Every value is parsed before any field is assigned, so one bad number leaves paint, both
        // angles, extraSpace and locked unchanged. Colour is read as a signed decimal int.
        try {
            int color = Integer.valueOf(JsonParseUtils.optString(object,"color","0"));
            float strokeWidth = Float.valueOf(JsonParseUtils.optString(object,"penSize","0"));
            float startAngle1 = Float.valueOf(JsonParseUtils.optString(object,"startAngle","0"));
            float sweepAngle1 = Float.valueOf(JsonParseUtils.optString(object,"sweepAngle","0"));
            float extraSpace1 = Float.valueOf(JsonParseUtils.optString(object,"extraSpace","0"));
            locked = JsonParseUtils.optBoolean(object,"endWithContent",Boolean.FALSE);

            paint = createPaint(color, strokeWidth);
            startAngle = startAngle1;
            sweepAngle = sweepAngle1;
            extraSpace = extraSpace1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null && rect != null) {

            if (paint != null && canvas != null && rect != null && paint != null) {


                // The centre of the box from computeArcBounds becomes the curve's middle point.
                float sweepCentreX = (rect.left+rect.right)/2.0f;
                float sweepCentreY = (rect.top+rect.bottom)/2.0f;
                CurveHelper curveHelper = new CurveHelper();
                points.clear();
                points.add(startPoint);
                // The −1 sentinel fails this test, and so does any real box whose centre x is at
                // or below 0.
                if(sweepCentreX > 0){
                    points.add(new PointF(sweepCentreX,sweepCentreY));
                    points.add(endPoint);
                    // With t 0.5 the curve passes through the box centre halfway along its length.
                    curveHelper.drawQuad(canvas, points, 0.5f, paint);
                    //draw the arrow
                    if (isEditing()) {
                        // This needs arrowDrawable to be set. Once the 3 s window lapses, the else
                        // branch calls stopEditing on every draw.
                        arrowDrawable.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
                        arrowDrawable.draw(canvas);
                    } else {
                        stopEditing();
                    }
                }else{
                    // With the chord midpoint as the middle point, the control that drawQuad
                    // computes equals that midpoint, so the line comes out straight.
                    points.add(new PointF((startPoint.x+endPoint.x)/2.0f,(startPoint.y+endPoint.y)/2.0f));
                    points.add(endPoint);
                    curveHelper.drawQuad(canvas, points, 0.5f, paint);
                }
            }
        }
    }

    private Handler handler;
    public void setHandler(Handler handler){
        this.handler = handler;
    }
    private long lastTouchTime = 0;
    @Override
    public boolean isEditing() {
        // True only while the editing flag is set and fewer than 3000 ms have passed since
        // startEditing or setRect stamped lastTouchTime; the timers wait 3500 ms so that this is
        // false when they check.
        return editing&&(System.currentTimeMillis() - lastTouchTime) < 3000;
    }

    Timer timer;

    @Override
    public JSONObject toJson() {
        JSONObject object = super.toJson();

        try {
            object.put("type", TYPE);
            object.put("color", paint.getColor()+"");
            object.put("penSize", paint.getStrokeWidth()+"");
            object.put("startAngle",startAngle+"");
            object.put("sweepAngle",sweepAngle);
            object.put("extraSpace",extraSpace);
            // isEditing is always saved as false. locked is written under endWithContent, the same
            // key fromJson reads it from.
            object.put("isEditing",false);
            object.put("endWithContent",locked);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

    @Override
    public void setRect(float left, float top, float right, float bottom) {
        super.setRect(left, top, right, bottom);

        // Every rect change restamps lastTouchTime and, while editing, restarts the 3.5 s timer,
        // so dragging keeps the arrow shown.
        lastTouchTime = System.currentTimeMillis();
        if(isEditing()) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            final Timer taskTimer = new Timer();
            timer = taskTimer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    taskTimer.cancel();
                    if(!isEditing()){
                        if(handler!=null)
                            handler.sendEmptyMessage(28);
                    }
                }
            }, 3500);
        }
    }

    @Override
    public void setEndPoint(float x, float y) {
        // endPoint is created on first use and updated in place after that.
        if(endPoint==null){
            endPoint = new PointF();
        }
        endPoint.x = x;
        endPoint.y = y;
    }

    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
