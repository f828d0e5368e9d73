/*
 * Draws the current progress as a number centred above the thumb's place on the track. The
 * constructor sets up the text paint and raises the top padding to leave room for the label;
 * onDraw draws the bar first and the label over it.
 */
package com.drasatro.common.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A SeekBar that writes its current value above the thumb.
 */
public class NumSeekBar extends AppCompatSeekBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();

    public NumSeekBar(Context context) {
        this(context, null);
    }

    public NumSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.seekBarStyle);
    }

    public NumSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(0xFF333333);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        // The label band is 1.5 times the text size: at a scaled density of 2, 12sp gives 24px
        // text and a top padding of at least 36px.
        int textRoom = (int) (textPaint.getTextSize() * 1.5f);
        setPadding(getPaddingLeft(), Math.max(getPaddingTop(), textRoom), getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int max = getMax();
        int track = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example: width 300, paddings 20, track 260, progress 50 of 100 gives x = 150; a max of 0
        // puts the label at the left padding.
        float x = getPaddingLeft() + (max > 0 ? track * (float) getProgress() / max : 0);
        String text = String.valueOf(getProgress());
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Taking off the glyphs' part below the baseline puts the bottom of the drawn text 2px
        // above the padded top.
        canvas.drawText(text, x, getPaddingTop() - textBounds.bottom - 2, textPaint);
    }
}
