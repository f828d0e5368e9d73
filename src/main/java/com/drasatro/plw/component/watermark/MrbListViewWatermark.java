package com.drasatro.plw.component.watermark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Watermark laid over a list (leaderboard and strip-chart screens): the given lines (app name,
 * site domain...) repeated in faint, slanted rows over the whole view. It draws only and never takes
 * touches, so the list below stays usable.
 */
public class MrbListViewWatermark extends View {

    private static final float ANGLE = -25f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> lines = new ArrayList<>();

    public MrbListViewWatermark(Context context) {
        this(context, null);
    }

    public MrbListViewWatermark(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MrbListViewWatermark(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(0x14000000);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        setClickable(false);
        setFocusable(false);
    }

    /** Sets the watermark lines; empty ones are skipped. */
    public void setWatermark(String title, String domain, String footer) {
        lines.clear();
        for (String line : new String[]{title, domain, footer}) {
            if (!TextUtils.isEmpty(line)) {
                lines.add(line);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (lines.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float lineHeight = paint.getFontSpacing();
        float maxWidth = 0;
        for (String line : lines) {
            maxWidth = Math.max(maxWidth, paint.measureText(line));
        }
        float cellWidth = maxWidth + lineHeight * 4;
        float cellHeight = lineHeight * (lines.size() + 3);
        // The rotated grid has to cover the corners too, so it spans the diagonal.
        float diagonal = (float) Math.hypot(getWidth(), getHeight());
        canvas.save();
        canvas.rotate(ANGLE, getWidth() / 2f, getHeight() / 2f);
        float startX = (getWidth() - diagonal) / 2f;
        float startY = (getHeight() - diagonal) / 2f;
        int row = 0;
        for (float y = startY; y < startY + diagonal; y += cellHeight, row++) {
            // Every other row is shifted by half a cell.
            float offset = (row % 2) * cellWidth / 2f;
            for (float x = startX - offset; x < startX + diagonal; x += cellWidth) {
                for (int i = 0; i < lines.size(); i++) {
                    canvas.drawText(lines.get(i), x, y + lineHeight * (i + 1), paint);
                }
            }
        }
        canvas.restore();
    }
}
