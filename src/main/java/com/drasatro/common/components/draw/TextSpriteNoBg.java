/*
 * Renders a text annotation with no background. It paints the lines in paint's colour inside rect
 * using greedy wrapping. Each line is cut at the longest prefix whose measured width fits the rect
 * width less 6. That prefix is drawn and the remainder continues on the next row when wrapEnabled
 * is set. draw and drawContent share this loop; draw also adds the editing frame and corner handle
 * while editing. toJson and fromJson add the paint colour under its own key after the parent's
 * fields.
 */
package com.drasatro.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.drasatro.common.utils.JsonParseUtils;

import org.json.JSONObject;

/**
 * 无底色文字批注
 */
public class TextSpriteNoBg extends TextSprite {
    /**
     * Overwrites the parent's "type" value in toJson.
     */
    public static final String TYPE_NAME2 = "TextSpritNoBg";

    private final int color;

    private Paint outlinePaint = null;

    public TextSpriteNoBg(int sizeBase, float scale) {
        super(sizeBase, scale);
        color = android.graphics.Color.WHITE;
        // The text starts white whatever colour the parent set.
        paint.setColor(android.graphics.Color.WHITE);

        // Fake-bold outline paint whose bounds replace paint's bounds during measuring, so
        // wrapping follows the bold metrics.
        outlinePaint = createPaint();
        outlinePaint.setColor(android.graphics.Color.WHITE);
        outlinePaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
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
            objectJson.put("type", TextSpriteNoBg.TYPE_NAME2);
            objectJson.put("mPaint.color", paint.getColor() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objectJson;
    }

    @Override
    public void drawContent(Canvas c) {
        // Same wrapping as draw, but without the editing frame.
        if (c == null || rect == null || paint == null) {
            return;
        }

        // y starts at the top padding and moves down by each drawn piece's height plus
        // lineSpacing.
        float y = rect.top + topBottomPadding;
        paint.setTextSize(textSize);
        outlinePaint.setTextSize(textSize);
        for (int i = 0; i < lines.length; i++) {
            int start = 0;
            while (true) {
                int end = lines[i].length();

                if (end != 0) {
                    do {
                        paint.getTextBounds(lines[i], start, end, textBounds);
                        // This second call overwrites textBounds, so the width test and row height
                        // come from outlinePaint.
                        outlinePaint.getTextBounds(lines[i], start, end, textBounds);
                        // Width budget is the rect width minus 6: a rect 106 wide accepts pieces
                        // up to 100 px.
                        if (((textBounds.right - textBounds.left) <= (rect.right - rect.left - 6.0f))) {
                            // 文本长度在框里时绘制并停止减少字符
                            c.drawText(lines[i], start, end, rect.left, (textBounds.bottom - textBounds.top) / 2 + y +
                                    paint.getFontMetrics().bottom, paint);
                            // The baseline just drawn was y plus half the piece height plus the
                            // font's bottom metric; y now moves past that piece.
                            y += (textBounds.bottom - textBounds.top) + lineSpacing;
                            break;
                        }
                        end--;
                    } while (end > start);
                    // Ends the line when wrapping is off (only the first fitting prefix is drawn),
                    // when no character fits, or when the rest of the line fit. Example "abcdef"
                    // with 4 chars fitting: "abcd" is drawn, then "ef" from start 4.
                    if (!wrapEnabled || (end == start) || (end >= lines[i].length())) {
                        break;
                    }

                    // 调整开始
                    start = end;
                } else {
                    // An empty line advances by the font height, with descent and ascent each
                    // truncated to int.
                    y += (int) paint.descent() - (int) paint.ascent()+ lineSpacing;
                    break;
                }
            }
        }
    }

    /**
     * Creates missing paints, recolours the text, and recolours the frame and handle paints only
     * when they exist; outlinePaint stays white.
     */
    @Override
    public void setColor(int color) {
        if (paint == null) {
            paint = createPaint();
        }

        paint.setColor(color);

        if (outlinePaint == null) {
            outlinePaint = createPaint();
            outlinePaint.setColor(android.graphics.Color.WHITE);
            outlinePaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        }

        if (circlePaint != null) {
            circlePaint.setColor(color);
        }
        if (tipsPaint != null) {
            tipsPaint.setColor(color);
        }
    }

    @Override
    public void draw(Canvas c) {
        if (c == null || rect == null || paint == null) {
            return;
        }
        float y = rect.top + topBottomPadding;
        paint.setTextSize(textSize);
        outlinePaint.setTextSize(textSize);
        for (int i = 0; i < lines.length; i++) {
            int start = 0;
            while (true) {

                int end = lines[i].length();
                if (end != 0) {
                    do {
                        paint.getTextBounds(lines[i], start, end, textBounds);
                        outlinePaint.getTextBounds(lines[i], start, end, textBounds);
                        if (((textBounds.right - textBounds.left) <= (rect.right - rect.left - 6.0f))) {
                            // 文本长度在框里时绘制并停止减少字符
                            c.drawText(lines[i], start, end, rect.left, (textBounds.bottom - textBounds.top) / 2 + y +
                                    paint.getFontMetrics().bottom, paint);
                            y += (textBounds.bottom - textBounds.top) + lineSpacing;
                            break;
                        }
                        end--;
                    } while (end > start);
                    // Same exit rules as drawContent.
                    if (!wrapEnabled || (end == start) || (end >= lines[i].length())) {
                        break;
                    }
                    // 调整开始
                    start = end;
                } else {
                    y += (int) paint.descent() - (int) paint.ascent() + lineSpacing;
                    break;
                }
            }
        }

        // The frame sits padding outside rect, with the resize handle circle at its bottom-right
        // corner.
        if (isEditing()) {
            c.drawRect(rect.left - padding, rect.top - padding, rect.right + padding, rect.bottom + padding,
                    tipsPaint);
            c.drawCircle(rect.right + padding, rect.bottom + padding, radius, circlePaint);
        }
    }

    @Override
    public void fromJson(JSONObject draw) {
        super.fromJson(draw);
        try {
            // A missing key yields colour 0, applied through setColor.
            int color = Integer.valueOf(JsonParseUtils.optString(draw, "mPaint.color", "0"));
            this.setColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
