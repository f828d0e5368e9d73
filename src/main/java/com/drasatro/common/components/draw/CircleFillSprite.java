/*
 * Draws a filled circle inside the sprite's rect as three stacked ovals: a translucent shadow, a
 * background-coloured disc on a slightly inset box, and a smaller disc in the chosen colour inset
 * once more. The constructor scales the fixed inset and shadow sizes by the given scale. toJson
 * and fromJson add colour, pen size and scale as strings on top of the base rect fields. setColor
 * and setStrokeWidth rebuild all three paints when fillPaint is null.
 */
package com.drasatro.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.drasatro.common.utils.JsonParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有半透明填充的实心圆
 */
public class CircleFillSprite extends SpriteBase {
    /**
     * Written under "type" by toJson; the text subclass overwrites this key after calling super.
     */
    public static final String TYPE_NAME = "CircleFillSprit";

    protected Paint fillPaint = null;
    /**
     * Starts at 4 and is scaled and truncated like strokeOffset; draw spreads it half on each side
     * of the background disc, so scale 1.5 gives 6 and the shadow extends 3 past each edge.
     */
    private int shadowSize;// 阴影半径范围
    /**
     * Inset applied twice in draw, once from rect to the background disc and again to the fill
     * disc.
     */
    private int strokeOffset;
    private float scale;
    private Paint outerPaint = null;
    private Paint shadowPaint = null;
    private final int bgColor;
    private final int shadowColor;

    public CircleFillSprite(int color, float strokeWidth, float scale) {
        super();
        bgColor = Color.WHITE;
        shadowColor = 0x16505050;
        strokeOffset = 2;
        shadowSize = 4;

        fillPaint = createPaint();
        fillPaint.setColor(color);
        fillPaint.setStrokeWidth(strokeWidth);

        outerPaint = createPaint();
        outerPaint.setColor(bgColor);
        outerPaint.setStrokeWidth(strokeWidth);
        this.scale = scale;
        // The int cast truncates: scale 0.9 turns 2 into 1, and any scale below 0.5 yields 0,
        // which leaves no visible ring.
        strokeOffset = (int) (strokeOffset * scale);
        shadowSize = (int) (shadowSize * scale);
        shadowPaint = createPaint();
        shadowPaint.setColor(shadowColor);
        shadowPaint.setStrokeWidth(strokeWidth);
    }

    private Paint createPaint() {
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.SQUARE);
        return mPaint;
    }

    @Override
    public JSONObject toJson() {
        JSONObject objectJson = super.toJson();
        try {
            objectJson.put("type", TYPE_NAME);
            // Values are stored as strings and parsed back with Integer.valueOf and Float.valueOf;
            // a colour with the top alpha bit set is stored as a negative number, which still
            // parses.
            objectJson.put("color", fillPaint.getColor() + "");
            objectJson.put("penSize", fillPaint.getStrokeWidth() + "");
            objectJson.put("mScale", scale + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objectJson;
    }

    /**
     * Only the fill colour changes; the background and shadow paints keep their fixed colours.
     */
    public void setColor(int color) {
        if (fillPaint == null) {
            fillPaint = createPaint();

            outerPaint = createPaint();
            outerPaint.setColor(bgColor);
            shadowPaint = createPaint();
            shadowPaint.setColor(shadowColor);
        }

        fillPaint.setColor(color);
    }

    public void setStrokeWidth(float width) {
        if (fillPaint == null) {
            fillPaint = createPaint();

            outerPaint = createPaint();
            outerPaint.setColor(bgColor);
            outerPaint.setStrokeWidth(width);
            shadowPaint = createPaint();
            shadowPaint.setColor(shadowColor);
            shadowPaint.setStrokeWidth(width);
        }

        fillPaint.setStrokeWidth(width);
    }

    @Override
    public void draw(Canvas c) {
        // Nothing is drawn until a rect has been set.
        if (c == null || rect == null || fillPaint == null) {
            return;
        }
        // Example with rect 0..100, strokeOffset 2, shadowSize 4: background disc 2..98, shadow
        // 0..100, fill disc 4..96 on each axis.
        RectF newRect = new RectF(rect);
        newRect.left += strokeOffset;
        newRect.right -= strokeOffset;
        newRect.top += strokeOffset;
        newRect.bottom -= strokeOffset;

        RectF rectShadow = new RectF();
        rectShadow.left = newRect.left - shadowSize / 2.0f;
        rectShadow.right = newRect.right + shadowSize / 2.0f;
        rectShadow.top = newRect.top - shadowSize / 2.0f;
        rectShadow.bottom = newRect.bottom + shadowSize / 2.0f;

        RectF r = new RectF(newRect);
        r.left += strokeOffset;
        r.right -= strokeOffset;
        r.top += strokeOffset;
        r.bottom -= strokeOffset;

        // Order matters: the shadow is painted first and the later ovals cover its centre, so only
        // its outer ring stays visible.
        Paint tempShadowPaint = createPaint();
        tempShadowPaint.setColor(shadowColor);
        //绘制画笔的阴影
        c.drawOval(rectShadow, tempShadowPaint);
        c.drawOval(newRect, outerPaint);
        c.drawOval(r, fillPaint);
    }

    @Override
    public void fromJson(JSONObject draw) {
        super.fromJson(draw);
        try {
            // Missing keys fall back to "0", so colour, pen size and scale become 0; a zero scale
            // then zeroes strokeOffset and shadowSize.
            int color = Integer.valueOf(JsonParseUtils.optString(draw, "color", "0"));
            float penSize = Float.valueOf(JsonParseUtils.optString(draw, "penSize", "0"));
            scale = Float.valueOf(JsonParseUtils.optString(draw, "mScale", "0"));
            // Multiplies the value the instance already holds, so the result depends on what the
            // constructor left there.
            strokeOffset = (int) (strokeOffset * scale);
            shadowSize = (int) (shadowSize * scale);
            this.setColor(color);
            this.setStrokeWidth(penSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
