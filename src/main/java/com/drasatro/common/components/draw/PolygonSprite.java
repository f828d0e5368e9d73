/*
 * Draws a triangle or a diamond inside the sprite's rect with one reusable Path and a paint built
 * from colour, pen size and the filled flag. toJson and fromJson carry the corner count, fill
 * flag, colour and pen size, and fromJson rebuilds the paint from them.
 */
package com.drasatro.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.json.JSONObject;

import com.drasatro.common.utils.JsonParseUtils;

/**
 * Triangle (apex up) or diamond drawn inside rect, as an outline or filled.
 */
public class PolygonSprite extends SpriteBase {
    /**
     * Written as the "type" entry of the JSON.
     */
    public static final String TYPE = "PolygonSprit";
    /**
     * Corner counts double as the shape selector; draw treats any value other than DIAMOND as a
     * triangle.
     */
    public static final int TRIANGLE = 3;
    public static final int DIAMOND = 4;

    private final Path path = new Path();
    private Paint paint;
    private int corners;
    private boolean filled;

    public PolygonSprite(int corners, int color, float penSize) {
        this(corners, color, penSize, false);
    }

    /**
     * filled must be set before createPaint, which reads it to choose the paint style.
     */
    public PolygonSprite(int corners, int color, float penSize, boolean filled) {
        this.corners = corners;
        this.filled = filled;
        this.paint = createPaint(color, penSize);
    }

    public int getCorners() {
        return corners;
    }

    public boolean isFilled() {
        return filled;
    }

    private Paint createPaint(int color, float penSize) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        // FILL_AND_STROKE makes a filled shape grow by the stroke width too, with rounded corners
        // from the round join.
        p.setStyle(filled ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setColor(color);
        p.setStrokeWidth(penSize);
        return p;
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn until a rect has been set.
        if (canvas == null || rect == null) {
            return;
        }
        // Example: rect (0,0,40,40) gives the triangle (20,0), (40,40), (0,40) and the diamond
        // (20,0), (40,20), (20,40), (0,20).
        float midX = (rect.left + rect.right) / 2;
        path.reset();
        path.moveTo(midX, rect.top);
        if (corners == DIAMOND) {
            float midY = (rect.top + rect.bottom) / 2;
            path.lineTo(rect.right, midY);
            path.lineTo(midX, rect.bottom);
            path.lineTo(rect.left, midY);
        } else {
            path.lineTo(rect.right, rect.bottom);
            path.lineTo(rect.left, rect.bottom);
        }
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("type", TYPE);
            // Numbers go out as strings and filled as a boolean; fromJson parses the strings back.
            json.put("corners", "" + corners);
            json.put("filled", filled);
            json.put("color", "" + paint.getColor());
            json.put("penSize", "" + paint.getStrokeWidth());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        try {
            // Missing entries give a triangle, unfilled, colour 0, pen size 0. If a value fails to
            // parse, the fields set before it keep their new values and the old paint stays.
            corners = Integer.valueOf(JsonParseUtils.optString(json, "corners", "" + TRIANGLE));
            filled = JsonParseUtils.optBoolean(json, "filled", false);
            int color = Integer.valueOf(JsonParseUtils.optString(json, "color", "0"));
            float penSize = Float.valueOf(JsonParseUtils.optString(json, "penSize", "0"));
            paint = createPaint(color, penSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
