/*
 * Draws an oval inside the sprite's rect, pulled in on every side by a scale-dependent inset and
 * outlined with the stroke paint. Inside a segment bar with a non-negative refIndex, the oval is
 * first filled with one of the bar's colors picked from refIndex modulo 6. Color, stroke width and
 * scale are saved to JSON as strings and read back in fromJson, which also rescales the inset.
 */
package com.drasatro.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.drasatro.common.utils.JsonParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleStrokeSprite extends SpriteBase {
    final static public String TYPE_NAME = "CircleStrokeSprit";

    protected Paint strokePaint = null;
    // Inset applied to the oval bounds, multiplied by the scale
    private int strokeInset = 3;
    private Paint fillPaint =null;
    private float scale;

    public CircleStrokeSprite(int color, float strokeWidth,float scale) {
        strokePaint = createPaint();
        strokePaint.setColor(color);

        fillPaint = createPaint();
        // Shares the stroke setup but switches to FILL; its color is set only in drawIn, just
        // before use.
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint.setStrokeWidth(strokeWidth);

        this.scale = scale;
        // The cast truncates, so a scale of 1.5 turns the default 3 into 4, not 4.5.
        strokeInset = (int) (strokeInset * scale);
    }

    private Paint createPaint() {
        // Anti-aliased stroke paint with round joins
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        return paint;
    }

    @Override
    public JSONObject toJson() {

        JSONObject jsonObject = super.toJson();

        try {
            jsonObject.put("type", TYPE_NAME);
            // An opaque color has its alpha high bit set, so it is saved as a negative number,
            // which Integer.valueOf reads back.
            jsonObject.put("color", strokePaint.getColor()+"");
            jsonObject.put("penSize", strokePaint.getStrokeWidth()+"");
            jsonObject.put("mScale", this.scale +"");
        } catch (Exception e){
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void setColor(int color) {
        if(strokePaint==null){
            strokePaint = createPaint();
        }
        strokePaint.setColor(color);
    }

    public void setPenSize(float penSize) {
        if(strokePaint==null){
            strokePaint = createPaint();
        }
        strokePaint.setStrokeWidth(penSize);
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null || rect == null || strokePaint == null) {
            return;
        }

        // A copy keeps rect unchanged; rect 0,0,100,100 with an inset of 3 gives an oval from 3,3
        // to 97,97.
        RectF inset = new RectF(rect);

        inset.left+=strokeInset;
        inset.right-=strokeInset;
        inset.top+=strokeInset;
        inset.bottom-=strokeInset;

        canvas.drawOval(inset, strokePaint);
    }

    // Fills the oval with a color of the segment bar picked by refIndex, then strokes it
    @Override
    public void drawIn(SegmentBarSprite sprite, Canvas canvas) {
        if(this.refIndex < 0 || sprite == null ) {
            draw(canvas);
            return;
        }
        if (canvas == null || rect == null || strokePaint == null) {
            return;
        }

        RectF inset = new RectF(rect);

        inset.left+=strokeInset;
        inset.right-=strokeInset;
        inset.top+=strokeInset;
        inset.bottom-=strokeInset;

        // Remainder 0 (refIndex 0, 6, 12) takes the second color, remainder 5 the fourth, and any
        // other the third; refIndex 7 leaves 1 and gets the third.
        if(this.refIndex % 6 ==0 ){
            fillPaint.setColor(sprite.getSecondColor());
        }else if(this.refIndex % 6 ==5 ){
            fillPaint.setColor(sprite.getFourthColor());
        }else{
            fillPaint.setColor(sprite.getThirdColor());
        }
        // Filling first lets the outline paint over the fill's edge.
        canvas.drawOval(inset, fillPaint);
        canvas.drawOval(inset, strokePaint);
    }

    @Override
    public void fromJson(JSONObject obj) {
        super.fromJson(obj);
        try {
            // Missing keys fall back to "0"; text that fails to parse jumps to the catch, so
            // scale, inset, color and pen size are all left unchanged.
            int color = Integer.valueOf(JsonParseUtils.optString(obj,"color","0"));
            float penSize = Float.valueOf(JsonParseUtils.optString(obj,"penSize","0"));
            scale = Float.valueOf(JsonParseUtils.optString(obj,"mScale","0"));
            // Scales whatever inset the sprite holds now: from the default 3 with mScale 2 it
            // becomes 6, and mScale 0 makes it 0.
            strokeInset = (int) (strokeInset * scale);
            setColor(color);
            setPenSize(penSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
