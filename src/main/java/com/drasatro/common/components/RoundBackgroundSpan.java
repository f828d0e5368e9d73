/*
 * Span that draws its text in textColor over a rounded rectangle of backgroundColor, occupying
 * exactly the text's measured width.
 */
package com.drasatro.common.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RoundBackgroundSpan extends ReplacementSpan {
    private int backgroundColor;
    private int textColor;

    public RoundBackgroundSpan(int backgroundColor, int textColor){
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        int preColor = paint.getColor();
        paint.setColor(backgroundColor);
        // The rectangle runs from 3px below the line top to 1px above its bottom, so a line
        // spanning 0 to 40 gets 3 to 39. The corner radius is 15px.
        RectF rectF = new RectF(x, top + 3, x + (int) paint.measureText(text, start, end), bottom - 1);
        canvas.drawRoundRect(rectF, 15, 15, paint);

        paint.setColor(textColor);
        canvas.drawText(text, start, end, x, y, paint);
        // Restores the paint's previous color, since the same Paint draws the rest of the line.
        paint.setColor(preColor);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        // The width is the text width truncated to an int. fm is left unchanged, so the line
        // height follows the font.
        return (int) paint.measureText(text, start, end);
    }
}
