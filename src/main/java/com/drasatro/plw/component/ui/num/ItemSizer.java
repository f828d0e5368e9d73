/*
 * Derives pixel widths for a number grid from the current display width. calculate must run before
 * the getters or scaleValue are read, because every field stays 0 until then. It takes the width
 * left after one 70dp item and splits it into unit, gap and line widths, using one of four fixed
 * ratio sets chosen by twice and paired. Paired layouts fill exactly the display width with a
 * width ratio of 1. Unpaired ones use a wider unit and record widthRatio, which scales the inner
 * width and dp values.
 */
package com.drasatro.plw.component.ui.num;

import com.drasatro.common.utils.ScreenUtils;

public class ItemSizer {

    private int itemSize;
    private int columnCount;
    private int screenWidth;
    private int lineWidth;
    private int unitWidth;
    private int totalWidth;
    private int gapWidth;
    private int innerWidth;
    private float widthRatio;
    private final float scale = 1.0f;

    private void computeLayout(boolean twice, boolean paired) {
        this.itemSize = ScreenUtils.dp2px(LayoutConstants.ITEM_SIZE_DP);
        this.columnCount = LayoutConstants.getColumnCount(twice);
        this.screenWidth = ScreenUtils.getScreenWidth();

        int displayWidth = ScreenUtils.getDisplayWidth();
        int itemSize = this.itemSize;
        int remaining = displayWidth - itemSize;
        // 按剩余宽度折算单元宽度；非成对模式下总宽按比例缩放
        if (twice) {
            if (paired) {
                int unit = (int) (remaining / 10.201f + 0.5f);
                float unitWeight = unit;
                this.widthRatio = 1.0f;
                this.unitWidth = unit;
                this.gapWidth = (int) (1.5f * unitWeight + 0.5f);
                this.lineWidth = (int) (unitWeight * 1.067f + 0.5f);
                this.innerWidth = ScreenUtils.dp2px(LayoutConstants.INNER_WIDTH_DP);
                this.totalWidth = displayWidth;
            } else {
                float available = remaining;
                int unit = (int) (available / 7.0f + 0.5f);
                float unitWeight = unit;
                int gap = (int) (1.5f * unitWeight + 0.5f);
                int line = (int) (1.067f * unitWeight + 0.5f);
                this.widthRatio = available / 10.201f / unitWeight;
                this.totalWidth = itemSize + (gap * 4 + unit + line * 3) * 2;
                this.unitWidth = unit;
                this.gapWidth = gap;
                this.lineWidth = line;
                // Dividing by a ratio below 1 enlarges the inner width, by about 1.46 in the
                // example above.
                this.innerWidth = (int) (ScreenUtils.dp2px(LayoutConstants.INNER_WIDTH_DP) * (1.0f / this.widthRatio) + 0.5f);
            }
        } else if (paired) {
            int unit = (int) (remaining / 9.7f + 0.5f);
            float unitWeight = unit;
            this.widthRatio = 1.0f;
            this.unitWidth = unit;
            this.gapWidth = (int) (1.8f * unitWeight + 0.5f);
            this.lineWidth = (int) (unitWeight * 1.5f + 0.5f);
            this.innerWidth = ScreenUtils.dp2px(LayoutConstants.INNER_WIDTH_DP);
            this.totalWidth = displayWidth;
        } else {
            float available = remaining;
            int unit = (int) (available / 8.2f + 0.5f);
            float unitWeight = unit;
            int gap = (int) (1.8f * unitWeight + 0.5f);
            int line = (int) (1.5f * unitWeight + 0.5f);
            // widthRatio is the paired-mode unit (remaining/9.7) over this larger unit
            // (remaining/8.2).
            this.widthRatio = available / 9.7f / unitWeight;
            this.totalWidth = itemSize + (gap * 4 + unit + line) * 2;
            this.unitWidth = unit;
            this.gapWidth = gap;
            this.lineWidth = line;
            this.innerWidth = (int) (ScreenUtils.dp2px(LayoutConstants.INNER_WIDTH_DP) * (1.0f / this.widthRatio) + 0.5f);
        }
    }

    public int dpToPx(float f) {
        return ScreenUtils.dp2px(f);
    }


    /**
     * Divides by widthRatio before converting. With ratio 1 this equals dpToPx(value); with 0.686,
     * a 10dp value becomes about 14.6dp.
     */
    public final int scaleValue(int value) {
        return dpToPx((value * 1.0f) / this.widthRatio);
    }

    public int getItemSize() {
        return itemSize;
    }

    public final int getScreenWidth() {
        return this.screenWidth;
    }

    public final int getColumns() {
        return this.columnCount;
    }

    public final int getUnitWidth() {
        return this.unitWidth;
    }

    public final int getTotalWidth() {
        return this.totalWidth;
    }

    public final int getInnerWidth() {
        return this.innerWidth;
    }

    public final int getLineWidth() {
        return this.lineWidth;
    }

    /**
     * The body is empty, so every computed value is kept.
     */
    public final void clear() {
    }

    /**
     * Each call recomputes every field, so call it again whenever the display width or mode
     * changes.
     */
    public final void calculate(boolean twice, boolean paired) {
        computeLayout(twice, paired);
    }

    public final int getGapWidth() {
        return this.gapWidth;
    }
}
