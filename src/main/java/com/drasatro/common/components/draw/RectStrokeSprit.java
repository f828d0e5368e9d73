/*
 * Draws a rectangle outline inset from rect. Inside a segment bar it also fills the rectangle with
 * a colour chosen by refIndex. paint holds the outline colour and width, which subclasses reuse
 * for their text; fillPaint holds the bar fill. toJson writes colour, pen size and scale as
 * strings, and fromJson parses them back and applies them through setColor and setStrokeWidth.
 */
package com.drasatro.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.json.JSONException;
import org.json.JSONObject;

import com.drasatro.common.utils.JsonParseUtils;

public class RectStrokeSprit extends SpriteBase {

    public static final String TYPE = "RectStrokeSprit";

    protected Paint paint = null;
    /**
     * Inset per side in pixels: 3 × scale, truncated, so scale 1.5 gives 4.
     */
    private int insetSize = 3;

    private Paint fillPaint = null;
    private float mScale;

    public RectStrokeSprit(int color, float penSize, float scale) {
        paint = createPaint();
        paint.setColor(color);
        paint.setStrokeWidth(penSize);
        // createPaint returns a stroke paint, so fillPaint is switched to FILL straight after.
        fillPaint = createPaint();
        fillPaint.setStyle(Paint.Style.FILL);
        mScale = scale;
        insetSize = (int) (insetSize * scale);
    }

    private Paint createPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(android.graphics.Paint.Style.STROKE);
        paint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
        paint.setStrokeCap(android.graphics.Paint.Cap.SQUARE);
        return paint;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("type", TYPE);
            json.put("color", "" + paint.getColor());
            json.put("penSize", "" + paint.getStrokeWidth());
            json.put("mScale", "" + mScale);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }


    public void setColor(int color) {
        if (paint == null) {
            paint = createPaint();
        }
        paint.setColor(color);
    }


    public void setStrokeWidth(float penSize) {
        if (paint == null) {
            paint = createPaint();
        }
        paint.setStrokeWidth(penSize);
    }

    @Override
    public void draw(Canvas canvas) {
        // Returns without drawing if any of these is missing.
        if (canvas == null || rect == null || paint == null) {
            return;
        }
        // For rect 0,0,100,50 with inset 3, the outline is drawn at 3,3,97,47.
        RectF p = new RectF(rect);
        p.left = p.left + insetSize;
        p.right = p.right - insetSize;
        p.top = p.top + insetSize;
        p.bottom = p.bottom - insetSize;
        canvas.drawRect(p, paint);
    }

    @Override
    public void drawIn(SegmentBarSprite segmentBar, Canvas canvas) {
        // With no bar or a negative refIndex it falls back to draw, which runs a subclass's
        // override when there is one.
        if (segmentBar == null || refIndex < 0) {
            draw(canvas);
            return;
        }
        if (canvas == null || rect == null || paint == null) {
            return;
        }
        RectF p = new RectF(rect);
        p.left = p.left + insetSize;
        p.right = p.right - insetSize;
        p.top = p.top + insetSize;
        p.bottom = p.bottom - insetSize;
        // Colour by refIndex mod 6: 0 gives the second colour, 5 the fourth, and 1–4 the third.
        // Index 12 uses the second and 11 the fourth.
        if (refIndex % 6 == 0) {
            fillPaint.setColor(segmentBar.getSecondColor());
        } else if (refIndex % 6 == 5) {
            fillPaint.setColor(segmentBar.getFourthColor());
        } else {
            fillPaint.setColor(segmentBar.getThirdColor());
        }
        // Fill before outline so the outline stays visible.
        canvas.drawRect(p, fillPaint);
        canvas.drawRect(p, paint);

    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        try {
            int color = Integer.valueOf(JsonParseUtils.optString(json, "color", "0"));
            float size = Float.valueOf(JsonParseUtils.optString(json, "penSize", "0"));
            // A missing mScale defaults to 1, leaving the inset unchanged.
            mScale = Float.valueOf(JsonParseUtils.optString(json, "mScale", "1"));
            // Scales the current inset value by the restored mScale.
            insetSize = (int) (insetSize * mScale);
            setColor(color);
            setStrokeWidth(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
