/*
 * Draws a labelled box: a filled and outlined rectangle with centred lines of bold text, then an
 * optional nested PairSprite drawn over it. fillMode chooses the colour scheme. onLoaded fits the
 * text size by binary search over measureTextHeight and measureMaxWidth, measuring each line whole
 * with no wrapping. Measuring and drawing both stop at the first empty line. toJson stores
 * spacing, padding and size limits with the text; fromJson restores them, refits the size through
 * onLoaded and rebuilds the child recursively from a nested JSON string.
 */
package com.drasatro.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.drasatro.common.utils.JsonParseUtils;

public class PairSprite extends SpriteBase {

    public static final String TYPE = "RegionWithTextSprit";

    protected String[] lines;
    /**
     * Drawn after this sprite and serialised inside this sprite's JSON, so chains of any depth
     * round-trip.
     */
    protected PairSprite child = null;
    protected final int lineFactor = 2;
    protected final int paddingFactor = 2;
    /**
     * Used unscaled as a pixel amount taken off the rect width in both draw and onLoaded.
     */
    protected final int marginFactor = 6;
    protected float verticalPadding;
    protected float minTextSize = 8;
    protected float maxTextSize = 32;

    private Paint fillPaint = null;
    private Paint strokePaint = null;
    private Paint textPaint = null;
    private String text;
    private float textSize;
    /**
     * 0 gives a layer-style fill with the outline and text in selectedColor; any other value gives
     * a solid selectedColor fill with white text.
     */
    private int fillMode;
    private float lineSpacing;
    private static final int WHITE = 0xFFFFFFFF;
    protected int selectedColor;

    /**
     * textBounds is first the box that draw paints, then scratch for each line's bounds.
     * lineBounds serves only measureMaxWidth.
     */
    private Rect textBounds;
    private Rect lineBounds;

    public PairSprite(int color, float mScale, final String text, float textSize, int fillMode) {
        this.text = text;
        this.textSize = textSize;
        this.fillMode = fillMode;
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setFlags(textPaint.getFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        textPaint.setTextSize(textSize);

        textPaint.setStyle(android.graphics.Paint.Style.FILL);
        textPaint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
        textPaint.setStrokeCap(android.graphics.Paint.Cap.SQUARE);

        textBounds = new Rect();
        lineBounds = new Rect();

        lineSpacing = lineFactor * mScale;
        // Vertical padding equals line spacing, 2 × mScale.
        verticalPadding = lineSpacing;

        minTextSize = minTextSize * mScale;
        maxTextSize = maxTextSize * mScale;

        // setText fills lines, which every measuring and drawing step reads.
        this.setText(text);

        selectedColor = color;
    }

    /**
     * Returns the widest line's ink width at textSize, measuring each line whole; it also leaves
     * textPaint at that size.
     */
    private float measureMaxWidth(float textSize, float textWidth) {
        textPaint.setTextSize(textSize);
        float maxWidth = 0;
        float width;
        for (int i = 0; i < lines.length; i++) {
            textPaint.getTextBounds(lines[i], 0, lines[i].length(), lineBounds);
            width = lineBounds.right - lineBounds.left;
            if (width > maxWidth) {
                maxWidth = width;
            }
        }
        return maxWidth;
    }


    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("type", TYPE);
            json.put("text", text);
            json.put("textSize", textSize);
            json.put("isFill", fillMode);
            json.put("selectedColor", selectedColor);
            json.put("lineSpacing", lineSpacing);
            json.put("topBottomPadding", verticalPadding);
            // Sizes are stored as strings, and fromJson parses every number back from optString
            // text.
            json.put("MIN_SIZE", "" + minTextSize);
            json.put("MAX_SIZE", "" + maxTextSize);
            if (child != null) {
                JSONObject childJson = child.toJson();
                // The child is stored as its JSON text, so fromJson has to parse it again with new
                // JSONObject.
                json.put("child", childJson.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Sums the row heights of lines up to and including the first empty one, matching what draw
     * draws.
     */
    protected float measureTextHeight(float textSize, float textWidth) {
        textPaint.setTextSize(textSize);
        float height = 0;
        for (int i = 0; i < lines.length; i++) {
            int length = lines[i].length();
            // an empty line ends the measured text
            if (length == 0) {
                height += (int) textPaint.descent() - (int) textPaint.ascent() + lineSpacing;
                break;
            }
            textPaint.getTextBounds(lines[i], 0, length, textBounds);
            height += (float) (textBounds.bottom - textBounds.top) + lineSpacing;

        }
        // For lines of height 20 and 18 with spacing 2, this gives 20+2+18+2−2 = 40.
        return height - lineSpacing;
    }

    public PairSprite getChild() {
        return child;
    }

    /**
     * Stores size limited to the range; with limits 0 and 0 from an empty JSON, the result is
     * always 0.
     */
    protected void clampTextSize(float size) {
        if (size < minTextSize)
            size = minTextSize;
        textSize = (size > maxTextSize) ? maxTextSize : size;
    }

    public void setChild(PairSprite child) {
        this.child = child;
    }

    /**
     * Creates the fill paint once; later calls only change its colour.
     */
    protected void setFillColor(int color) {
        if (fillPaint == null) {
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(android.graphics.Paint.Style.FILL);
            fillPaint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
            fillPaint.setStrokeCap(Paint.Cap.SQUARE);
        }
        fillPaint.setColor(color);
    }

    protected void setStrokeColor(int color) {
        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(android.graphics.Paint.Style.STROKE);
            strokePaint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
            strokePaint.setStrokeCap(android.graphics.Paint.Cap.SQUARE);
            // The outline width is fixed at 3 and does not follow mScale.
            strokePaint.setStrokeWidth(3f);
        }
        strokePaint.setColor(color);
    }

    /**
     * Splitting drops trailing empty lines, and a null text throws.
     */
    public void setText(String text) {
        this.text = text;
        lines = text.split("\n");
    }

    protected void setTextColor(int color) {
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setStyle(android.graphics.Paint.Style.FILL);
            textPaint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
            textPaint.setStrokeCap(Paint.Cap.SQUARE);
        }
        textPaint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        // Copies rect into textBounds, truncated to int, for the two drawRect calls. textBounds is
        // overwritten per line below, so the box must be drawn first.
        textBounds.left = (int) rect.left;
        textBounds.right = (int) rect.right;
        textBounds.top = (int) rect.top;
        textBounds.bottom = (int) rect.bottom;

        if (fillMode == 0) {
            setFillColor(ContentAutoLayer.layerStyle);
            setStrokeColor(selectedColor);
            setTextColor(selectedColor);
        } else {
            setFillColor(selectedColor);
            setStrokeColor(selectedColor);
            setTextColor(WHITE);
        }
        // Fill first, then the outline over it.
        canvas.drawRect(textBounds, fillPaint);
        canvas.drawRect(textBounds, strokePaint);
        //draw text
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(ContentAutoLayer.getTypeface());
        // The measured block height centres the text; textY starts at the block's top.
        float height = measureTextHeight(textSize, rect.right - rect.left - marginFactor);
        float textY = rect.top + (rect.bottom - rect.top - height) / 2.0f;

        for (int i = 0; i < lines.length; i++) {
            float textX;
            int length = lines[i].length();
            // An empty line first advances textY by a font height; the loop stops after drawing
            // it.
            if (length == 0) {
                textY += (int) textPaint.descent() - (int) textPaint.ascent() + lineSpacing;
            }
            textPaint.getTextBounds(lines[i], 0, length, textBounds);
            textX = (rect.left + rect.right - marginFactor - textBounds.right + textBounds.left) / 2.0f;
            // The baseline is textY plus half this line's ink height, plus half the font height,
            // minus the font's bottom.
            canvas.drawText(lines[i], 0, length, textX, textY + textBounds.height() / 2 + (textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top) / 2.0f - textPaint.getFontMetrics().bottom, textPaint);
            // Advances by the line's ink height plus spacing, the same amount measureTextHeight
            // adds.
            textY += (float) (textBounds.bottom - textBounds.top) + lineSpacing;

            if (length == 0) {
                break;
            }
        }

        // The child is drawn last, so it sits on top of this box.
        if (child != null) {
            child.draw(canvas);
        }
    }


    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        try {
            text = JsonParseUtils.optString(json, "text", "");
            // Missing values fall back to 0: text size, fill mode, colour, spacing, padding and
            // both limits.
            textSize = Float.valueOf(JsonParseUtils.optString(json, "textSize", "0"));
            fillMode = Integer.valueOf(JsonParseUtils.optString(json, "isFill", "0"));
            textPaint.setTextSize(textSize);
            setText(text);
            selectedColor = Integer.valueOf(JsonParseUtils.optString(json, "selectedColor", "0"));
            lineSpacing = Float.valueOf(JsonParseUtils.optString(json, "lineSpacing", "0"));
            verticalPadding = Float.valueOf(JsonParseUtils.optString(json, "topBottomPadding", "0"));
            // With MIN_SIZE and MAX_SIZE missing, the search range is 0..0 and onLoaded ends with
            // textSize 0.
            minTextSize = Float.valueOf(JsonParseUtils.optString(json, "MIN_SIZE", "0"));
            maxTextSize = Float.valueOf(JsonParseUtils.optString(json, "MAX_SIZE", "0"));
            // onLoaded recomputes textSize from rect and the restored limits, replacing the
            // textSize just read.
            onLoaded();
            String childJson = JsonParseUtils.optString(json, "child", "");
            // A missing or empty "child" key leaves any existing child in place.
            if (!TextUtils.isEmpty(childJson)) {
                // The child's own fromJson then overwrites its text, sizes, spacing and limits
                // from the nested JSON.
                child = new PairSprite(0, 1f, "", 1f, 0);
                child.fromJson(new JSONObject(childJson));
            }
        } catch (JSONException e) {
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
            textPaint.setTypeface(ContentAutoLayer.getTypeface());
        }

        // Uses the same fixed 6 px margin as draw, so fitting and drawing work from the same
        // width.
        float textWidth = rect.right - rect.left - marginFactor;
        // Target height is rect less vertical padding at top and bottom.
        float targetHeight = rect.bottom - rect.top - verticalPadding * 2.0f;
        int min = (int) minTextSize;
        int max = (int) maxTextSize;
        int size = max;
        int nextSize;
        // largest size whose text fits both the height and the width
        while (min <= size) {
            int mid = (min + size) >> 1;
            nextSize = mid;
            // Both checks are strict. With range 8 to 32, a fit at 20 searches 21..32 next; a
            // failure searches 8..19.
            if (targetHeight > measureTextHeight(nextSize, textWidth)
                    && textWidth > measureMaxWidth(nextSize, textWidth)) {
                min = mid + 1;
            } else {
                size = mid - 1;
            }
        }
        // When no size fits, size ends at min − 1 and is raised to minTextSize.
        clampTextSize(size);
    }
}
