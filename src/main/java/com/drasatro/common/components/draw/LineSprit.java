/*
 * A straight-line sprite: draw strokes one segment from startPoint to endPoint with its paint, and
 * toJson and fromJson add only colour and pen size to the base fields.
 */
package com.drasatro.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import org.json.JSONException;
import org.json.JSONObject;

import com.drasatro.common.utils.JsonParseUtils;

public class LineSprit extends SpriteBase{
    public static final String TYPE = "LineSprit";
    public Paint paint;
    public Path path;

    public LineSprit(Paint paint) {
        // The paint is stored by reference, so later changes to the caller's Paint show in this
        // line.
        this.paint = paint;
        path = new Path();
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

    @Override
    public JSONObject toJson() {
        JSONObject object = super.toJson();
        try {
            object.put("type", TYPE);
            object.put("color", paint.getColor()+"");
            object.put("penSize", paint.getStrokeWidth()+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public void fromJson(JSONObject object) {
        super.fromJson(object);
        // If either value fails to parse, the paint from the constructor is kept.
        try {
            int color = Integer.valueOf(JsonParseUtils.optString(object,"color","0"));
            float strokeWidth = Float.valueOf(JsonParseUtils.optString(object,"penSize","0"));
            paint = createPaint(color, strokeWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void draw(Canvas canvas) {
        if (canvas != null && endPoint!=null && startPoint!=null && paint!=null) {

            // The one Path is reset and refilled on each draw instead of being allocated anew.
            path.reset();
            path.moveTo(startPoint.x,startPoint.y);
            path.lineTo(endPoint.x,endPoint.y);
            canvas.drawPath(path,paint);

        }
    }


}
