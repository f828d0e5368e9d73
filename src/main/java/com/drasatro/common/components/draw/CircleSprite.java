/*
 * Draws the superclass's filled rectangle with white, bold text over it, and saves and restores
 * that text through JSON. onLoaded picks a text size by binary search over measureHeight, which
 * wraps each newline-separated line to the padded rect width and sums the row heights.
 * clampTextSize then stores the result. draw uses measureHeight only to centre the text
 * vertically, then draws the whole string in one drawText call. lines must always follow text, so
 * both the constructor and fromJson split it.
 */
package com.drasatro.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.json.JSONException;
import org.json.JSONObject;

import com.drasatro.common.utils.JsonParseUtils;

public class CircleSprite extends RectFillSprit {

    /**
     * Written under "type" after super.toJson has run, so it replaces any value the superclass put
     * under that key.
     */
    public static final String TYPE2 = "RectFillWithTextSprit";

    private String text;
    protected String[] lines;
    private float textSize;
    private Paint paint;
    private float lineSpacing;
    /**
     * These factors are multiplied by scale in the constructor: with scale 2, line spacing is 4,
     * vertical padding 10 and horizontal padding 6.
     */
    protected final int lineFactor = 2;
    protected final int paddingFactor = 5;
    protected final int marginFactor = 3;
    protected float verticalPadding;
    protected float horizontalPadding;
    /**
     * The constructor overwrites both limits with scaled values; with scale 1.5 the search range
     * becomes 12 to 48.
     */
    protected float minTextSize = 8;
    protected float maxTextSize = 32;
    private static final int WHITE = 0xFFFFFFFF;
    /**
     * Scratch rect for getTextBounds. After measureHeight it holds the last row measured, and draw
     * reads it for its baseline offset.
     */
    private Rect bounds;

    public CircleSprite(int color, float strokeWidth, float scale, final String text, float textSize) {
        super(color, strokeWidth, scale);
        this.text = text;
        // String.split drops trailing empty strings, so "a\n\n" gives one line while "a\n\nb"
        // gives three with an empty middle one. A null text throws here.
        lines = this.text.split("\n");
        this.textSize = textSize;
        paint = new Paint();
        paint.setAntiAlias(true);
        // ORs in fake bold so the flag set by setAntiAlias stays on.
        paint.setFlags(paint.getFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        paint.setTextSize(textSize);
        paint.setStyle(android.graphics.Paint.Style.FILL);
        paint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
        paint.setStrokeCap(android.graphics.Paint.Cap.SQUARE);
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
            json.put("type", TYPE2);
            json.put("text", text);
            json.put("textSize", textSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns the total height of the wrapped text at textSize. It returns Float.MAX_VALUE when a
     * single character is wider than textWidth, which onLoaded treats as not fitting. It also
     * changes paint's text size and bounds as side effects.
     */
    protected float measureHeight(float textSize, float textWidth) {
        paint.setTextSize(textSize);
        float height = 0;
        for (int i = 0; i < lines.length; i++) {
            int start = 0;
            while (true) {
                int length = lines[i].length();
                if (length == 0) {
                    // An empty line counts as one font height, descent minus ascent each truncated
                    // to int, plus spacing.
                    height += (int) paint.descent() - (int) paint.ascent() + lineSpacing;
                    break;
                }
                boolean added = false;
                // Shrinks the end index one character at a time until the substring from start
                // fits. For "abcdef" where four characters fit, length stops at 4 and the next
                // pass measures "ef" from start 4.
                do {
                    paint.getTextBounds(lines[i], start, length, bounds);
                    if ((bounds.right - bounds.left) <= textWidth) {
                        height += (float) (bounds.bottom - bounds.top) + lineSpacing;
                        added = true;
                        break;
                    }
                } while (--length > start);

                // Reached when even the one character at start is too wide, so no split of this
                // line can fit.
                if (!added) {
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
        // subtract last vertical spacing
        return height - lineSpacing;
    }

    /**
     * Brings size into the min–max range and stores it; with range 8 to 32, 5 becomes 8 and 40
     * becomes 32.
     */
    protected void clampTextSize(float size) {
        if (size < minTextSize)
            size = minTextSize;
        textSize = (size > maxTextSize) ? maxTextSize : size;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        paint.setColor(WHITE);
        paint.setTextSize(textSize);
        // The typeface is set on every draw, because onLoaded sets it only on a paint it creates
        // itself.
        paint.setTypeface(ContentAutoLayer.getTypeface());

        // Must run before drawText, because it resets paint's text size and fills bounds, and both
        // are read below.
        float height = measureHeight(textSize, rect.right - rect.left - horizontalPadding * 2.0f);
        // textY is the top of a block of the measured height centred in rect.
        float textY = rect.top + (rect.bottom - rect.top - height) / 2.0f;
        // x centres the full string's width in rect. y adds half the last row's height (integer
        // division) and half the font height minus its bottom to textY.
        canvas.drawText(
                text,
                (rect.left + rect.right - paint.measureText(text)) / 2.0f,
                textY + bounds.height() / 2 + (paint.getFontMetrics().bottom - paint.getFontMetrics().top) / 2.0f - paint.getFontMetrics().bottom,
                paint);
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        try {
            // A missing "text" becomes "" and a missing "textSize" becomes 0. A non-numeric
            // textSize throws inside the try, leaving the new text and lines but the old size.
            text = JsonParseUtils.optString(json, "text", "");
            lines = text.split("\n");
            textSize = Float.valueOf(JsonParseUtils.optString(json, "textSize", "0"));
            paint.setTextSize(textSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoaded() {

        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            paint.setStyle(android.graphics.Paint.Style.FILL);
            paint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
            paint.setStrokeCap(android.graphics.Paint.Cap.SQUARE);
            paint.setTypeface(ContentAutoLayer.getTypeface());
        }

        // Width and target height are rect less the padding on each side, so rect must be set
        // before this runs.
        float textWidth = rect.right - rect.left - horizontalPadding * 2.0f;
        float targetHeight = rect.bottom - rect.top - verticalPadding * 2.0f;
        int min = (int) minTextSize;
        int max = (int) maxTextSize;
        int size = max;

        // Binary search over integer sizes: a height at or above targetHeight moves the top below
        // mid, otherwise the bottom moves above mid. With 8 to 32, a fit at 20 narrows to 21..32,
        // and a failure at 26 narrows to 21..25.
        while (min <= size) {
            int mid = (min + size) >> 1;
            float nextSize = mid;
            if (targetHeight <= measureHeight(nextSize, textWidth)) {
                    size = mid - 1;
            } else {
                min = mid + 1;
            }
        }

        // If no size fits, size ends one below min and clampTextSize raises it to minTextSize.
        clampTextSize(size);
    }
}
