/*
 * Draws a filled box inside rect, with a white outline band and a faint shadow band around it, as
 * three nested rectangles painted from the outside in. inset and outlineWidth are base sizes
 * multiplied by scale, and draw derives all three rectangles from rect with them. Fill colour, pen
 * size and scale are saved as strings; fromJson reads them back and rebuilds the paints through
 * setFillColor and setStrokeWidth.
 */
package com.drasatro.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.json.JSONException;
import org.json.JSONObject;

import com.drasatro.common.utils.JsonParseUtils;

public class RectFillSprit extends SpriteBase{

    public static final String TYPE = "RectFillSprit";

    private Paint fillPaint = null;
    private Paint strokePaint = null;
    private Paint shadowPaint = null;

    private final int whiteColor = 0xFFFFFFFF;
    private final int shadowColor = 0x16505050;
    private float scale;
    /**
     * These are base pixel sizes; the constructor and fromJson multiply them by scale and truncate
     * to int, so scale 1.5 turns 2 and 4 into 3 and 6.
     */
    private int inset = 2;
    private int outlineWidth = 4;

    private Paint createPaint(){
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.SQUARE);

        return paint;
    }

    public RectFillSprit(int color, float strokeWidth, float scale) {

        fillPaint = createPaint();
        fillPaint.setColor(color);
        fillPaint.setStrokeWidth(strokeWidth);

        strokePaint = createPaint();
        strokePaint.setColor(whiteColor);
        strokePaint.setStrokeWidth(strokeWidth);

        this.scale = scale;
        inset = (int)(inset*scale);
        outlineWidth = (int)(outlineWidth*scale);
        shadowPaint = createPaint();
        shadowPaint.setColor(shadowColor);
        shadowPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = super.toJson();

        try {
            object.put("type", RectFillSprit.TYPE);
            // Colour is written as the signed int in decimal, the form fromJson parses with
            // Integer.valueOf.
            object.put("color", fillPaint.getColor()+"");
            object.put("penSize", fillPaint.getStrokeWidth()+"");
            object.put("mScale",scale+"");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }


    public void setFillColor(int color){
        // All three paints are created together, so draw never meets a null strokePaint once
        // fillPaint exists.
        if(fillPaint==null){
            fillPaint = createPaint();
            strokePaint = createPaint();
            strokePaint.setColor(whiteColor);
            shadowPaint = createPaint();
            shadowPaint.setColor(shadowColor);
        }
        fillPaint.setColor(color);
    }

    public void setStrokeWidth(float strokeWidth){
        // When fillPaint already exists, only its width changes; the outline and shadow paints
        // keep theirs.
        if(fillPaint==null){
            fillPaint = createPaint();
            strokePaint = createPaint();
            strokePaint.setColor(whiteColor);
            strokePaint.setStrokeWidth(strokeWidth);
            shadowPaint = createPaint();
            shadowPaint.setColor(shadowColor);
            shadowPaint.setStrokeWidth(strokeWidth);
        }
        fillPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null && rect != null && fillPaint != null) {

            // Worked case with rect (0,0,100,100) and scale 1: this ring is (2,2,98,98), the
            // shadow is (0,0,100,100) and the fill is (4,4,96,96).
            RectF rectF = new RectF(rect);
            rectF.left+=inset;
            rectF.right-=inset;
            rectF.top+=inset;
            rectF.bottom-=inset;

            RectF shadowRectF = new RectF();
            shadowRectF.left = rectF.left-outlineWidth/2.0f;
            shadowRectF.right = rectF.right+outlineWidth/2.0f;
            shadowRectF.top = rectF.top-outlineWidth/2.0f;
            shadowRectF.bottom = rectF.bottom+outlineWidth/2.0f;

            RectF fillRectF = new RectF(rectF);
            fillRectF.left+=inset;
            fillRectF.right-=inset;
            fillRectF.top+=inset;
            fillRectF.bottom-=inset;
            //draw the shadow
            Paint paint = createPaint();
            paint.setColor(shadowColor);
            canvas.drawRect(shadowRectF,paint);
            //draw the outline
            canvas.drawRect(rectF,strokePaint);
            //draw the rect
            canvas.drawRect(fillRectF,fillPaint);
        }
    }

    @Override
    public void fromJson(JSONObject object) {
        super.fromJson(object);

        try {
            int color = Integer.valueOf(JsonParseUtils.optString(object,"color","0"));
            float strokeWidth = Float.valueOf(JsonParseUtils.optString(object,"penSize","0"));
            // A missing mScale falls back to 1.
            scale = Float.valueOf(JsonParseUtils.optString(object,"mScale","1"));

            // The current values are multiplied, so the result depends on what inset and
            // outlineWidth hold at the time of the call: an instance built with scale 1 and loaded
            // with mScale 2 ends with 4 and 8.
            inset = (int)(inset*scale);
            outlineWidth = (int)(outlineWidth*scale);
            // A parse failure skips these calls, so the paints keep their earlier colour and
            // width.
            setFillColor(color);
            setStrokeWidth(strokeWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
