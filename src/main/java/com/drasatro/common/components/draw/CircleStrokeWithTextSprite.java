/*
 * Adds text, in the stroke color, inside the circle sprite's oval. The text is split on newlines,
 * and measureTextHeight wraps each line to a width and sums the segment heights. onLoaded
 * binary-searches integer sizes between the scaled limits for the largest whose wrapped height
 * fits the padded rect, then clamps it. draw and drawIn paint the oval through the parent, measure
 * at the chosen size, and draw the whole string in one centred drawText call.
 */
package com.drasatro.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.drasatro.common.utils.JsonParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleStrokeWithTextSprite extends CircleStrokeSprite {
    final static public String TYPE_NAME4= "CircleStrokeWithTextSprit";

    protected final int outerMargin = 2;
    protected final int innerMargin = 5;
    protected String []lines;

    protected final int textPadding = 3;

    protected float minTextSize=8;
    protected float maxTextSize = 32;

    private String text;
    private float textSize;
    private Paint textPaint;
    private Rect textBounds;

    private float lineSpacing = 2;

    protected float horizontalPadding = 3;
    protected float verticalPadding = 5;

    public CircleStrokeWithTextSprite(int color, float strokeWidth,float scale, String text, float textSize) {
        super(color, strokeWidth,scale);

        this.text = text;
        // text must be non-null; a limit of 0 drops trailing empty strings, so "a\n\nb" gives
        // three lines but "a\n" only one.
        this.lines = text.split("\n", 0);

        this.textSize = textSize;

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setFlags(textPaint.getFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.FILL);

        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setStrokeCap(Paint.Cap.SQUARE);

        // Spacing, padding and size limits are scaled once here; at scale 2 the size range becomes
        // 16 to 64.
        lineSpacing *= scale;
        verticalPadding *= scale;
        horizontalPadding *= scale;

        minTextSize *=scale;
        maxTextSize *=scale;
        textBounds = new Rect();
    }

    @Override
    public JSONObject toJson() {

        JSONObject jsonObject = super.toJson();

        try {
            jsonObject.put("type", TYPE_NAME4);
            jsonObject.put("text", text);
            jsonObject.put("textSize", textSize );
        } catch (Exception e){
            e.printStackTrace();
        }
        return jsonObject;
    }

    // Height of all lines wrapped to maxWidth, or Float.MAX_VALUE if a single character does not fit
    protected float measureTextHeight(float textSize, float maxWidth) {

        // Leaves textPaint at this size and textBounds holding the last measured segment, which
        // draw reads afterwards.
        textPaint.setTextSize(textSize);

        float h = 0.0f;

        for(int j=0;j<lines.length;j++){
            // s marks where the current segment starts; each pass either ends the line or moves s
            // to where the last fitting segment stopped.
            int s = 0;
            while (true) {
                int e = lines[j].length();
                if (e != 0) {
                    // Drops one character from the end until the bounds of s..e are no wider than
                    // maxWidth; "abcdef" that fits only four characters yields "abcd" then "ef",
                    // two heights plus one spacing.
                    do {
                        textPaint.getTextBounds(lines[j], s, e, textBounds);
                        if (textBounds.right - textBounds.left <= maxWidth) {
                            h += (textBounds.bottom - textBounds.top) + lineSpacing;
                            break;
                        }
                    } while (--e > s);
                    // Even the single character at s is too wide, so the result exceeds any
                    // available height.
                    if (e == s) {
                        return Float.MAX_VALUE;
                    }
                    if (e < lines[j].length()) {
                        s = e;
                        continue;
                    }
                } else {
                    h+=(int) textPaint.descent() - (int) textPaint.ascent() + lineSpacing;
                }
                break;
            }
        }
        // Removes the spacing added after the last segment; with no lines at all the result is
        // -lineSpacing.
        return h-lineSpacing;
    }

    protected void clampTextSize(float v) {
        v = (v < minTextSize) ? minTextSize : v;
        textSize = (v > maxTextSize) ? maxTextSize : v;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        textPaint.setColor(strokePaint.getColor());
        textPaint.setTextSize(textSize);

        textPaint.setTypeface(ContentAutoLayer.getTypeface());

        // Wraps to the rect width less horizontal padding on both sides.
        float th = measureTextHeight(textSize, (rect.right - rect.left) - (horizontalPadding * 2));

        // Top of the text block centred vertically: a rect 100 tall with th 40 gives rect.top +
        // 30.
        float tt = rect.top + ((rect.bottom - rect.top) - th) / 2;

        // x centres the full string's width; the baseline is tt plus half the last segment's
        // bounds height plus half the font's top-to-bottom height, less its bottom metric.
        canvas.drawText(text, (rect.left+rect.right-textPaint.measureText(text))/2, tt + (textBounds.bottom - textBounds.top)/2+(textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top)/2-textPaint.getFontMetrics().bottom, textPaint);

    }

    @Override
    public void drawIn(SegmentBarSprite sprite, Canvas canvas) {
        super.drawIn(sprite, canvas);
        textPaint.setColor(strokePaint.getColor());
        textPaint.setTextSize(textSize);

        textPaint.setTypeface(ContentAutoLayer.getTypeface());

        float th = measureTextHeight(textSize, (rect.right - rect.left) - (horizontalPadding * 2));

        float tt = rect.top + ((rect.bottom - rect.top) - th) / 2;

        canvas.drawText(text, (rect.left+rect.right-textPaint.measureText(text))/2, tt + (textBounds.bottom - textBounds.top)/2+(textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top)/2-textPaint.getFontMetrics().bottom, textPaint);
    }


    @Override
    public  void  fromJson(JSONObject obj) {
        super.fromJson(obj);
        try {
            text = JsonParseUtils.optString(obj,"text","");
            lines = text.split("\n", 0);
            // A missing textSize falls back to "0"; onLoaded later replaces it from the rect.
            textSize = Float.valueOf(JsonParseUtils.optString(obj,"textSize","0"));
            textPaint.setTextSize(textSize);

        } catch (Exception e) {
          e.printStackTrace();
        }
    }


    @Override
    public void onLoaded() {
        if(textPaint ==null){
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setStrokeJoin(Paint.Join.ROUND);
            textPaint.setStrokeCap(Paint.Cap.SQUARE);

            if(ContentAutoLayer.getTypeface()!=null) {
                textPaint.setTypeface(ContentAutoLayer.getTypeface());
            }

        }


        // The box the wrapped text must fit: rect less padding on each side.
        float w=(rect.right - rect.left) - (horizontalPadding * 2);
        float h=(rect.bottom - rect.top) - (verticalPadding * 2);

        // Binary search for the largest text size whose wrapped height fits
        int th = (int)maxTextSize;
        int tl = (int)minTextSize;
        while (th >= tl) {
            int m = (tl + th) >> 1;

            // A height strictly below h counts as fitting; when every size up to 20 fits and none
            // above, th ends at 20.
            if (h > measureTextHeight(m, w)) {
                tl = m + 1;
            } else {
                th = m - 1;
            }
        }

        // If no size fits, th ends one below the minimum and the clamp lifts it back.
        clampTextSize(th);
    }

}
