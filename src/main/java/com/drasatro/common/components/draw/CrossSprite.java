/*
 * Draws the superclass's inset outline with bold text over it in the outline's colour, either on
 * its own or inside a segment bar. onLoaded fits the text by binary-searching integer sizes with
 * measureHeight against the padded rect, and clampTextSize stores the winner. draw and drawIn
 * share the same text step after their superclass calls. Both depend on measureHeight filling
 * bounds before drawText reads it. toJson and fromJson add text and size to the superclass fields
 * under type TYPE3.
 */
package com.drasatro.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.json.JSONException;
import org.json.JSONObject;

import com.drasatro.common.utils.JsonParseUtils;

public class CrossSprite extends RectStrokeSprit {

    /**
     * Written after super.toJson, so it replaces the superclass's "type" value.
     */
    public static final String TYPE3 = "RectStrokeWithTextSprit";

    private String text;
    protected String[] lines;
    private float textSize;
    private Paint textPaint;
    private float lineSpacing;
    /**
     * Multiplied by scale in the constructor; with scale 2, spacing is 4, vertical padding 10 and
     * horizontal padding 6.
     */
    protected final int lineFactor = 2;
    protected final int paddingFactor = 5;
    protected final int marginFactor = 3;
    protected float verticalPadding;
    protected float horizontalPadding;
    /**
     * Replaced by scaled values in the constructor; scale 2 gives a search range of 16 to 64.
     */
    protected float minTextSize = 8;
    protected float maxTextSize = 32;
    /**
     * Scratch rect shared by measureHeight and both drawing methods; after measuring it holds the
     * last row's bounds.
     */
    private Rect bounds;

    public CrossSprite(int color, float penSize, float scale, final String text, float textSize) {
        super(color, penSize, scale);
        this.text = text;
        // Trailing empty lines are dropped by split, and a null text throws here.
        lines = this.text.split("\n");
        this.textSize = textSize;
        // No text size is set here; measureHeight, draw and drawIn each set it before measuring or
        // drawing.
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setFlags(textPaint.getFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        textPaint.setStyle(android.graphics.Paint.Style.FILL);
        textPaint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
        textPaint.setStrokeCap(android.graphics.Paint.Cap.SQUARE);
        lineSpacing = lineFactor * scale;
        verticalPadding = paddingFactor * scale;
        horizontalPadding = marginFactor * scale;
        minTextSize = minTextSize * scale;
        maxTextSize = maxTextSize * scale;
        bounds = new Rect();
    }


    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("type", TYPE3);
            json.put("text", text);
            json.put("textSize", textSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * Wraps each line to textWidth the same way as a fitting loop and sums row heights. Returns
     * Float.MAX_VALUE when one character alone is too wide.
     */
    protected float measureHeight(float textSize, float textWidth) {
        textPaint.setTextSize(textSize);
        float height = 0;
        for (int i = 0; i < lines.length; i++) {
            int start = 0;
            while (true) {
                int length = lines[i].length();
                if (length == 0) {
                    height += (int) textPaint.descent() - (int) textPaint.ascent() + lineSpacing;
                    break;
                }
                boolean added = false;
                do {
                    // The third argument is an end index, so this measures lines[i] from start up
                    // to length, and the loop pulls the end back one character at a time.
                    textPaint.getTextBounds(lines[i], start, length, bounds);
                    if ((bounds.right - bounds.left) <= textWidth) {
                        height += (float) (bounds.bottom - bounds.top) + lineSpacing;
                        added = true;
                        break;
                    }
                } while (--length > start);

                if (!added) {
                    // Float.MAX_VALUE is never below targetHeight, so onLoaded rejects this size.
                    return Float.MAX_VALUE;
                }

                // the rest of the line is measured as another row
                if (length < lines[i].length()) {
                    start = length;
                    continue;
                }
                break;
            }
        }

        // For two rows of height 20 with spacing 4, this gives 20+4+20+4−4 = 44.
        return height - lineSpacing;
    }

    /**
     * Keeps textSize within the scaled limits: below min becomes min, above max becomes max.
     */
    protected void clampTextSize(float size) {
        if (size < minTextSize)
            size = minTextSize;
        textSize = (size > maxTextSize) ? maxTextSize : size;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // The text takes the outline colour, so setColor recolours both.
        textPaint.setColor(paint.getColor());
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(ContentAutoLayer.getTypeface());

        // Measuring first resets the text size and leaves the last row in bounds, and the baseline
        // below uses both.
        float height = measureHeight(textSize, rect.right - rect.left - horizontalPadding * 2.0f);
        float textY = rect.top + (rect.bottom - rect.top - height) / 2.0f;
        // Draws the whole string in one call, centred horizontally by its full measured width.
        canvas.drawText(
                text,
                (rect.left + rect.right - textPaint.measureText(text)) / 2.0f,
                textY + bounds.height() / 2 + (textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top) / 2.0f - textPaint.getFontMetrics().bottom,
                textPaint);
    }

    /**
     * super.drawIn fills the inset rect with a segment-bar colour and strokes it. The text is then
     * drawn on top so it stays visible over that fill.
     */
    @Override
    public void drawIn(SegmentBarSprite segmentBar, Canvas canvas) {
        super.drawIn(segmentBar, canvas);

        textPaint.setColor(paint.getColor());
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(ContentAutoLayer.getTypeface());

        // Same measuring and centring as draw, so text lands in the same place in either mode.
        float height = measureHeight(textSize, rect.right - rect.left - horizontalPadding * 2.0f);
        float textY = rect.top + (rect.bottom - rect.top - height) / 2.0f;
        canvas.drawText(
                text,
                (rect.left + rect.right - textPaint.measureText(text)) / 2.0f,
                textY + bounds.height() / 2 + (textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top) / 2.0f - textPaint.getFontMetrics().bottom,
                textPaint);
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        try {
            text = JsonParseUtils.optString(json, "text", "");
            lines = text.split("\n");
            // A missing "textSize" gives 0, and a non-numeric one throws inside the try, keeping
            // the old size but the new text.
            textSize = Float.valueOf(JsonParseUtils.optString(json, "textSize", "0"));
            textPaint.setTextSize(textSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoaded() {

        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            textPaint.setStyle(android.graphics.Paint.Style.FILL);
            textPaint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
            textPaint.setStrokeCap(android.graphics.Paint.Cap.SQUARE);
            // Sets the typeface only when one is available; otherwise the paint keeps its own.
            if (ContentAutoLayer.getTypeface() != null) {
                textPaint.setTypeface(ContentAutoLayer.getTypeface());
            }
        }

        // Text width and target height are rect less the padding on both sides.
        float textWidth = rect.right - rect.left - horizontalPadding * 2.0f;
        float targetHeight = rect.bottom - rect.top - verticalPadding * 2.0f;
        int min = (int) minTextSize;
        int max = (int) maxTextSize;
        int size = max;

        // 二分查找最佳的字体大小
        while (min <= size) {
            int mid = (min + size) >> 1;
            float nextSize = mid;
            // A measured height equal to or above the target counts as too big, Float.MAX_VALUE
            // included, and moves the upper bound below mid.
            if (targetHeight <= measureHeight(nextSize, textWidth)) {
                size = mid - 1;
            } else {
                min = mid + 1;
            }
        }
        // If nothing fits, size ends below min and is raised to minTextSize.
        clampTextSize(size);
    }
}
