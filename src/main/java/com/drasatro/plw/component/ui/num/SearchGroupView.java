/*
 * Draws a table of number rows as a custom View and maps taps back to the cell that was hit.
 * setData supplies a NumberPanel, applyStyle supplies colours and column sizes, and setColorTable
 * supplies per-column display modes. onDraw calls drawBoard, which walks the non-null rows, and
 * drawRow lays out each row's cells left to right. drawCell paints each cell, and drawGrid then
 * draws the outer frames on top. While drawing, each cell's x offset, y offset, width and height
 * are written back into the cell, and onTouchEvent reads those widths to find the tapped column.
 * The shared Paint and Rect are reused by every drawing step, so each step sets the paint state it
 * needs.
 */
package com.drasatro.plw.component.ui.num;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.component.FormatUtils;
import com.drasatro.plw.component.share.ResultCallback;

public class SearchGroupView extends View {
    /**
     * Scratch rectangle reused for every text band and background in drawCell; each use calls set
     * first, so no value carries over between cells.
     */
    private final Rect bounds = new Rect();
    /**
     * Single paint shared by every draw step; style, colour, size, alignment and bold are left as
     * the previous step set them, which is why each step sets them again.
     */
    private final Paint paint = new Paint();
    /**
     * Panel being drawn; assigned only through setData, and onDraw reads it without a null check,
     * so setData has to run before the first draw.
     */
    private NumberPanel data;
    private int rowHeight;
    private int leftPadding;
    // 私有成员变量
    private int xOffset;    // 行内X轴累积偏移
    /**
     * Grows by rowHeight after each non-null row and is reset in onDraw, so during a draw it holds
     * the top of the current row; stored in each cell with setRank.
     */
    private int yOffset;    // 行间Y轴累积偏移
    // 颜色配置
    private int gridColor;
    private int defaultColor;
    private int highlightColor;
    private int findBackgroundColor;
    /**
     * Issue number compared with cell.getIssue(); matching type 3 and type 4 cells get
     * highlightColor text.
     */
    private int selectedId;
    /**
     * A row whose first cell has this issue gets a full-width findBackgroundColor band in
     * drawBoard, and every cell with this issue gets highlightColor text in drawCell.
     */
    private int findIssueId;
    /**
     * Together with findColumn and findMode, set by setFindTarget; with the default mode 0 no find
     * highlight is drawn, because drawCell acts only on mode 1 or 2.
     */
    private int findValue = -1;
    private int findColumn = -1;
    private int findMode = 0;
    /**
     * Per-column display mode for type 3 cells, indexed by slot minus 2; drawCell uses it only
     * when it has exactly four entries, and 0 means plain digits.
     */
    private int[] colorIndexes;
    /**
     * Colour rows indexed by column (or by mode when colorByCol is false); entries 0 to 2 are
     * background colours and entry 3 is the text colour.
     */
    private int[][] colorTable;
    /**
     * Index among non-null rows of the last row whose first cell is checked, or -1 when none is;
     * recomputed on every draw.
     */
    private int newIssueIndex = -1;

    // 宽度
    private int typeOneWidth;
    private int typeTwoWidth;
    private int typeThreeWidth;
    private int typeFourWidth;
    /**
     * Multiplier of typeFourWidth giving the width of the last framed block in drawGrid.
     */
    private int columnGap;
    /**
     * 是否双行显示
     */
    private boolean twoLineMode;
    /**
     * In two-line mode, chooses whether an issue cell shows getValue or getNote; showSumDefault
     * makes the same choice for sum cells.
     */
    private boolean showIssueDefault = true;
    private boolean showSumDefault = true;
    // 是否显示号码
    private boolean showNum;
    // 是否按列着色
    private boolean colorByCol = true;

    /**
     * Every constructor calls initPaint, so the paint flags and touchSlop are ready whichever
     * inflation path is used.
     */
    public SearchGroupView(Context context) {
        super(context);
        initPaint();
    }

    public SearchGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SearchGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Draws one row by translating the canvas cell by cell and records each cell's geometry. When
     * not in two-line mode, it appends a synthetic cell built from the row's index, count and
     * first cell. The row sums are computed only when showNum is false, because only that mode
     * draws them.
     */
    private void drawRow(Canvas canvas, NumberRow row, int rowHeight) {
        NumberCell[] cells = row.getCells();
        String issueText = StringUtils.isEmpty(row.getLabel()) ? "" : row.getLabel();
        String rowNoteText = StringUtils.isEmpty(row.getText()) ? "" : row.getText();
        String sum1 = "";
        String sum2 = "";
        if (!showNum) {
            sum1 = row.pairSumDigits();
            sum2 = row.tripleSumDigits();
        }
        // 每个单元格相对上一个单元格平移上一个单元格的宽度
        int cellWidth = 0;
        // The translate uses the previous cell's width, so the first cell is drawn at the row
        // origin; the row's canvas save in drawBoard undoes this drift afterwards.
        for (NumberCell cell : cells) {
            canvas.translate(cellWidth, 0);
            cellWidth = cellWidth(cell);
            drawCell(canvas, cell, cellWidth, rowHeight, issueText, rowNoteText, sum1, sum2);
            // 更新矩形坐标
            cell.setTotal(xOffset);
            cell.setRank(yOffset);
            cell.setWeight(cellWidth);
            cell.setBonus(rowHeight);
            // After the loop, xOffset equals the sum of the drawn widths; for example, widths 80,
            // 60 and 40 leave it at 180.
            xOffset += cellWidth;
        }
        // The extra cell uses the last cell's issue and checked state, so the row's selection and
        // find highlight cover it too.
        if (!twoLineMode) {
            // With typeFourWidth 40, the extra cell is 80 wide when showNum is true and 60 when it
            // is false.
            int groupWidth = showNum ? typeFourWidth * 2 : (int) (typeFourWidth * 1.5F);
            // Offset is measured from the last drawn cell's origin, not from its right edge.
            canvas.translate(showNum ? typeFourWidth : groupWidth, 0);
            NumberCell emptyCell = new NumberCell();
            emptyCell.setColumn(row.getIndex());
            emptyCell.setRow(row.getCount());
            // Slot 7 with type 4 gives slot minus 6 = 1 in drawCell, which selects the triple-sum
            // label or, when showNum is true, the note and label text.
            emptyCell.setSlot(7);
            emptyCell.setType(4);
            emptyCell.setIssue(cells[0].getIssue());
            emptyCell.setValue(" ");
            emptyCell.setChecked(cells[0].isChecked());
            drawCell(canvas, emptyCell, groupWidth, rowHeight, issueText, rowNoteText, sum1, sum2);
        }
    }

    /**
     * Draws every non-null row one rowHeight below the previous one, inside an outer save so the
     * vertical translations do not leak to drawGrid.
     */
    private void drawBoard(Canvas canvas, NumberPanel panel, int rowHeight) {
        NumberRow[] rows = panel.getRows();
        canvas.save();
        int validRowIndex = 0; // 有效行计数（自增）
        newIssueIndex = -1;     // 重置新期标记
        int offsetY = 0;
        for (NumberRow currentRow : rows) {
            // Null rows take no height and do not advance validRowIndex.
            if (currentRow == null) continue;
            xOffset = 0; // 重置X轴偏移
            // The offset is 0 for the first drawn row and rowHeight afterwards; because the outer
            // save is still open, the translations accumulate into row tops at 0, h, 2h and so on.
            canvas.translate(0, offsetY); // 移动到当前绘制行
            canvas.save();
            NumberCell initCell = currentRow.getCell(0);

            // The band is drawn before the cells, so cell borders and text appear over it.
            if (initCell != null && findIssueId == initCell.getIssue()) {
                // 设置背景颜色
                paint.setColor(findBackgroundColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(0, 0, getWidth(), rowHeight, paint);
            }
            // 记录首个单元格被选中的行
            if (initCell != null && initCell.isChecked()) {
                // A later checked row overwrites an earlier one, so the last such row wins.
                newIssueIndex = validRowIndex;
            }
            validRowIndex++; // 有效行计数自增
            drawRow(canvas, currentRow, rowHeight);
            canvas.restore();
            // 更新Y轴偏移（每行递增）
            yOffset += rowHeight;
            offsetY = rowHeight;
        }
        canvas.restore();
    }

    /**
     * 绘制网格线（边框）
     */
    private void drawGrid(Canvas canvas, int rowHeight, int filledCount) {
        // Frames three column blocks with a 2dp stroke over the height of the filled rows. The
        // first frame spans from 0 to leftPadding plus half the stroke. The second is typeTwoWidth
        // wide and starts at typeOneWidth. The third starts after four type 3 columns and is
        // typeFourWidth times columnGap wide.
        canvas.save();
        int w = ScreenUtils.dpToPx(2.0F);
        int startX = leftPadding + w / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(w);
        paint.setColor(gridColor);
        canvas.drawRect(0, 0, startX, rowHeight * filledCount, paint);
        canvas.translate(typeOneWidth, 0);
        canvas.drawRect(0, 0, typeTwoWidth, rowHeight * filledCount, paint);
        // Moves past the sum column and four type 3 columns, so the last frame starts where the
        // combination cells begin.
        canvas.translate(typeTwoWidth + (typeThreeWidth * 4), 0);
        canvas.drawRect(0, 0, typeFourWidth * columnGap + w * 0.5f, rowHeight * filledCount, paint);
        canvas.restore();
    }

    /**
     * Paints one cell at the current canvas origin, cellWidth by rowHeight. It chooses a text size
     * and colour from the cell type, the selected issue and the find issue, then takes one branch:
     * issue cells, sum cells with a row note, or everything else. The last branch handles the
     * column colour modes, the combination cells and the find-value highlight.
     */
    private void drawCell(Canvas canvas, NumberCell cell, int cellWidth, int rowHeight, String title, String rowNoteText, String pairSum, String tripleSum) {
        int textColor = defaultColor;
        int textSize = 0;
        // An unknown type leaves the text size at 0.
        switch (cell.getType()) {
            case 1://期号
                textSize = scaleDp(16);
                break;
            case 2://和值
                textSize = scaleDp(12);
                break;
            case 3://数字
                textSize = scaleDp(30);
                if (cell.getIssue() == selectedId) {
                    textColor = highlightColor;
                }
                break;
            case 4://组合
                // A one-character combination value is drawn at 20dp and anything longer at 16dp.
                textSize = scaleDp(cell.getValue().length() <= 1 ? 20 : 16);
                if (cell.getIssue() == selectedId) {
                    textColor = highlightColor;
                }
                break;
        }
        // Each cell draws its own 1px border before its text, so later backgrounds inside the cell
        // can cover it.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(gridColor);
        paint.setStrokeWidth(1);
        canvas.drawRect(0, 0, cellWidth, rowHeight, paint); // 单元格边框
        // 查找的期号使用高亮文字颜色
        if (cell.getIssue() == findIssueId) {
            textColor = highlightColor;
        }
        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        // 文本处理
        if (cell.getType() == 1) {
            // In two-line mode with a non-empty row label, the cell shows the value or note in the
            // upper two-thirds band and the label at 10dp in the lower band; otherwise one centred
            // line is drawn.
            if (twoLineMode) {
                String text = showIssueDefault ? cell.getValue() : cell.getNote();
                if (!StringUtils.isEmpty(title)) {
                    bounds.set(0, 0, cellWidth, rowHeight * 2 / 3);
                    Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
                    // Baseline that centres text vertically: with a band from 0 to 90 and metrics
                    // top -30 and bottom 8, it gives (90 - 8 + 30) / 2 = 56.
                    float top = (bounds.bottom + bounds.top - fontMetrics.bottom - fontMetrics.top) / 2f;
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(text, bounds.centerX(), top, paint);
                    // The lower band from one third to the bottom overlaps the upper one, and its
                    // baseline reuses the metrics measured at the larger size.
                    bounds.set(0, rowHeight / 3, cellWidth, rowHeight);
                    paint.setTextSize(scaleDp(10));
                    paint.setFakeBoldText(false);
                    float bottom = (bounds.bottom + bounds.top - fontMetrics.bottom - fontMetrics.top) / 2f;
                    canvas.drawText(title, bounds.centerX(), bottom, paint);
                } else {
                    bounds.set(0, 0, cellWidth, rowHeight);
                    FormatUtils.drawCenteredText(canvas, paint, bounds, text);
                }
            } else {
                bounds.set(0, 0, cellWidth, rowHeight);
                FormatUtils.drawCenteredText(canvas, paint, bounds, cell.getValue());
            }
        } else if (cell.getType() == 2 && !StringUtils.isEmpty(rowNoteText)) {
            // A sum cell takes this branch only when the row has note text; otherwise it falls
            // through to the generic branch and shows getValue centred.
            String note = showSumDefault ? cell.getValue() : cell.getNote();
            if (twoLineMode) {
                bounds.set(0, 0, cellWidth, rowHeight * 2 / 3);
                Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
                float top = (bounds.bottom + bounds.top - fontMetrics.bottom - fontMetrics.top) / 2f;
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(note, bounds.centerX(), top, paint);
                bounds.set(0, rowHeight / 3, cellWidth, rowHeight);
                paint.setTextSize(scaleDp(10));
                paint.setFakeBoldText(false);
                float bottom = (bounds.bottom + bounds.top - fontMetrics.bottom - fontMetrics.top) / 2f;
                canvas.drawText(rowNoteText, bounds.centerX(), bottom, paint);
            } else {
                bounds.set(0, 0, cellWidth, rowHeight);
                FormatUtils.drawCenteredText(canvas, paint, bounds, note);
            }
        } else {
            // Generic branch: the baseline is computed once for the whole cell and used by the
            // final drawText, unless a branch below returns early.
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            bounds.set(0, 0, cellWidth, rowHeight);
            float top = (bounds.bottom + bounds.top - fontMetrics.bottom - fontMetrics.top) / 2f;
            paint.setTextAlign(Paint.Align.CENTER);
            String text = cell.getValue();
            // Colour modes apply only to type 3 cells and only when exactly four modes were given.
            if (colorIndexes != null && colorIndexes.length == 4 && cell.getType() == 3) {
                // Slots 2 to 5 map to column indexes 0 to 3; any other slot leaves the digit
                // plain.
                int colorIndex = cell.getSlot() - 2;
                // The do-while(false) serves as a block that break can leave early, here for an
                // out-of-range column or blank text.
                do {
                    if (colorIndex < 0 || colorIndex >= 4) break;
                    if (StringUtils.isNullOrTrimmedEmpty(text)) break;
                    int mode = colorIndexes[colorIndex];
                    // The text has to be a decimal integer here, because mode values are derived
                    // from it.
                    int value = Integer.parseInt(text);
                    switch (mode) {
                        case 1: {
                            // Mode 1: values above 4 become 大 with background entry 0, and values
                            // up to 4 become 小 with entry 2; for example, 6 gives 大.
                            text = value > 4 ? "大" : "小";
                            if (colorByCol) {
                                this.paint.setColor(colorTable[colorIndex][value > 4 ? 0 : 2]);
                            } else {
                                this.paint.setColor(colorTable[0][value > 4 ? 0 : 2]);
                                // Moving colorIndex to the fixed mode row makes the text colour
                                // after the switch come from that same row.
                                colorIndex = 0;
                            }
                            canvas.drawRect(bounds, paint);
                            break;
                        }
                        case 2: {
                            // Mode 2: even values become 双 with background entry 2, and odd values
                            // become 单 with entry 0.
                            text = value % 2 == 0 ? "双" : "单";
                            if (colorByCol) {
                                this.paint.setColor(colorTable[colorIndex][text.equals("单") ? 0 : 2]);
                            } else {
                                this.paint.setColor(colorTable[1][text.equals("单") ? 0 : 2]);
                                colorIndex = 1;
                            }
                            canvas.drawRect(bounds, paint);
                            paint.setColor(textColor);
                            break;
                        }
                        case 3: {
                            // Mode 3: values 1, 2, 3, 5 and 7 become 质 with entry 0, and all
                            // others become 合 with entry 2.
                            text = value == 2 || value == 1 || value == 3 || value == 5 || value == 7 ? "质" : "合";
                            if (colorByCol) {
                                this.paint.setColor(colorTable[colorIndex][text.equals("质") ? 0 : 2]);
                            } else {
                                this.paint.setColor(colorTable[2][text.equals("质") ? 0 : 2]);
                                colorIndex = 2;
                            }
                            canvas.drawRect(bounds, paint);
                            break;
                        }
                        case 4: {
                            // Mode 4 has three bands: 7 and above is 大 (entry 0), 2 and below is 小
                            // (entry 2), and 3 to 6 is 中 (entry 1); without colorByCol it uses row
                            // 0.
                            if (value >= 7) {
                                this.paint.setColor(colorByCol ? colorTable[colorIndex][0] : colorTable[0][0]);
                                text = "大";
                            } else if (value <= 2) {
                                this.paint.setColor(colorByCol ? colorTable[colorIndex][2] : colorTable[0][2]);
                                text = "小";
                            } else {
                                this.paint.setColor(colorByCol ? colorTable[colorIndex][1] : colorTable[0][1]);
                                text = "中";
                            }
                            canvas.drawRect(bounds, paint);
                            if (!colorByCol) {
                                colorIndex = 0;
                            }
                            break;
                        }
                        case 5: {
                            paint.setTextAlign(Paint.Align.LEFT);
                            // Mode 5: the value modulo 3 picks background entry 0, 1 or 2; for
                            // example, 8 gives remainder 2.
                            int remainder = value % 3;
                            if (colorByCol) {
                                this.paint.setColor(colorTable[colorIndex][remainder]);
                            } else {
                                this.paint.setColor(colorTable[3][remainder]);
                            }
                            canvas.drawRect(bounds, paint);
                            // Highlighted text keeps the highlight colour; otherwise entry 3 of
                            // the chosen row is used.
                            if (textColor == highlightColor) {
                                this.paint.setColor(textColor);
                            } else {
                                this.paint.setColor(colorByCol ? colorTable[colorIndex][3] : colorTable[3][3]);
                            }
                            // The remainder digit is drawn left-aligned 10px from the cell edge,
                            // followed by 路 at 60% size placed after the digit's measured width;
                            // the return skips the generic text draw.
                            if (remainder == 0) {
                                canvas.drawText(String.valueOf(remainder), bounds.left + 10, top, paint);
                                float m = paint.measureText(String.valueOf(remainder));
                                paint.setTextSize(textSize * 0.6f);
                                canvas.drawText("路", bounds.left + 10 + m, top, paint);
                            } else if (remainder == 1) {
                                canvas.drawText(String.valueOf(remainder), bounds.left + 10, top, paint);
                                float m = paint.measureText(String.valueOf(remainder));
                                paint.setTextSize(textSize * 0.6f);
                                canvas.drawText("路", bounds.left + 10 + m, top, paint);
                            } else {
                                canvas.drawText(String.valueOf(remainder), bounds.left + 10, top, paint);
                                float m = paint.measureText(String.valueOf(remainder));
                                paint.setTextSize(textSize * 0.6f);
                                canvas.drawText("路", bounds.left + 10 + m, top, paint);
                            }
                            return;
                        }
                    }
                    // 非高亮文字使用配色表中的文字颜色
                    if ((textColor != highlightColor) && (mode != 0)) {
                        this.paint.setColor(colorTable[colorIndex][3]);
                    } else {
                        this.paint.setColor(textColor);
                    }
                } while (false);
            } else if (cell.getType() == 4) {
                int num1;
                int type;
                // Combination cells are told apart by slot: slot 6 gives 0 and slot 7 gives 1.
                type = cell.getSlot() - 6;
                if (!showNum) {
                    num1 = type;
                    // When showNum is false, slots 6 and 7 show the pair or triple digit sum under
                    // a caption at 12dp, and only when both sums are non-blank; otherwise the cell
                    // stays empty.
                    if (num1 < 2 && !StringUtils.isNullOrTrimmedEmpty(pairSum) && !StringUtils.isNullOrTrimmedEmpty(tripleSum)) {
                        paint.setTextSize(scaleDp(12));
                        bounds.set(0, 0, cellWidth, rowHeight * 2 / 3);
                        Paint.FontMetricsInt fontMetrics1 = paint.getFontMetricsInt();
                        float top1 = (bounds.bottom + bounds.top - fontMetrics1.bottom - fontMetrics1.top) / 2f;
                        paint.setTextAlign(Paint.Align.CENTER);
                        if (num1 == 0) {
                            canvas.drawText("二数合", bounds.centerX(), top1, paint);
                        } else {
                            canvas.drawText("三数合", bounds.centerX(), top1, paint);
                        }
                        bounds.set(0, rowHeight / 3, cellWidth, rowHeight);
                        paint.setFakeBoldText(false);
                        float top2 = (bounds.bottom + bounds.top - fontMetrics1.bottom - fontMetrics1.top) / 2f;
                        if (num1 == 0) {
                            canvas.drawText(pairSum, bounds.centerX(), top2, paint);
                        } else {
                            canvas.drawText(tripleSum, bounds.centerX(), top2, paint);
                        }
                    }
                    // Returning here means a combination cell never draws its own value while
                    // showNum is false.
                    return;
                } else {
                    // In single-line mode with showNum, slot 7 shows the row note above the row
                    // label; slot 6 falls through and draws its value.
                    if (!twoLineMode) {
                        // 单行模式下该组合格显示行注释和期号文字
                        if (type == 1) {
                            paint.setTextSize(scaleDp(12));
                            bounds.set(0, 0, cellWidth, rowHeight * 2 / 3);
                            Paint.FontMetricsInt fontMetrics1 = paint.getFontMetricsInt();
                            float top1 = (bounds.bottom + bounds.top - fontMetrics1.bottom - fontMetrics1.top) / 2f;
                            paint.setTextAlign(Paint.Align.CENTER);
                            canvas.drawText(rowNoteText, bounds.centerX(), top1, paint);
                            bounds.set(0, rowHeight / 3, cellWidth, rowHeight);
                            paint.setFakeBoldText(false);
                            float top2 = (bounds.bottom + bounds.top - fontMetrics1.bottom - fontMetrics1.top) / 2f;
                            canvas.drawText(title, bounds.centerX(), top2, paint);
                            return;
                        }
                    }
                }
            }
            // The find highlight is skipped for checked cells and for blank text.
            if (!StringUtils.isNullOrTrimmedEmpty(text)) {
                if (!cell.isChecked()) {
                    int colorIndex = cell.getSlot() - 2;
                    do {
                        // A column with a non-zero colour mode already has a background, so the
                        // find highlight is not drawn there.
                        if (colorIndexes != null && colorIndex >= 0 && colorIndex < colorIndexes.length) {
                            if (colorIndexes[colorIndex] != 0) {
                                break;
                            }
                        }
                        try {
                            int value = Integer.parseInt(text);
                            // Find mode 2 matches the value in any column, and mode 1 matches it
                            // only in the slot equal to findColumn.
                            if ((findValue == value) && (findMode == 2 || (findMode == 1 && findColumn == cell.getSlot()))) {
                                paint.setColor(findBackgroundColor);
                                canvas.drawRect(bounds, paint);
                                paint.setColor(highlightColor);
                            }
                        } catch (Exception e) {
                            // Non-numeric text, such as the single space in the synthetic cell,
                            // ends up here and is drawn without a highlight.
                            e.printStackTrace();
                        }
                    } while (false);
                }
            }
            // Draws the text, which a colour mode may have replaced, using whatever colour the
            // branches above left on the paint.
            canvas.drawText(text, bounds.centerX(), top, paint);
        }
    }

    /**
     * Returns 0 for an unknown type, which makes drawRow place the next cell on top of it.
     */
    private int cellWidth(NumberCell cell) {
        int width = 0;
        switch (cell.getType()) {
            case 1://期号
                width = typeOneWidth;
                break;
            case 2://和值
                width = typeTwoWidth;
                break;
            case 3://数字
                width = typeThreeWidth;
                break;
            case 4://组合
                // This must match groupWidth in drawRow when showNum is false, so both use 1.5
                // times typeFourWidth.
                width = showNum ? typeFourWidth : (int) (typeFourWidth * 1.5f);
                break;
        }
        return width;
    }

    /**
     * Converts dp to pixels through ScreenUtils, so every text size follows screen density.
     */
    private int scaleDp(int dp) {
        return ScreenUtils.dpToPx(dp);
    }

    private void initPaint() {
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setXfermode(null);
        paint.setAlpha(0xff);
        // Reads the system touch slop here, so onTouchEvent has it before the first touch arrives.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Valid only after a draw; before that, and when no first cell is checked, it returns -1.
     */
    public int getNewIssueIndex() {
        return newIssueIndex;
    }

    /**
     * Stores colours and sizes but does not invalidate or request a layout, so the changes show on
     * the next layout and draw. A null spec keeps the previous sizes, which start at 0.
     */
    public final void applyStyle(boolean twoLine, int defaultColor, int highlightColor, int gridColor, int findBackgroundColor, int selectedId, ItemSizer headSizeSpec) {
        this.twoLineMode = twoLine;
        this.defaultColor = defaultColor;// 默认文字颜色
        this.gridColor = gridColor;// 网格颜色
        this.highlightColor = highlightColor;// 高亮文字颜色
        this.selectedId = selectedId;// 需高亮显示的期号
        this.findBackgroundColor = findBackgroundColor;// 查找命中时的背景色
        if (headSizeSpec != null) {
            // The ItemSizer getters are taken as they stand: getInnerWidth sets the row height and
            // getTotalWidth the left frame edge.
            this.rowHeight = headSizeSpec.getInnerWidth();
            this.typeOneWidth = headSizeSpec.getItemSize();
            this.typeTwoWidth = headSizeSpec.getUnitWidth();
            this.typeThreeWidth = headSizeSpec.getLineWidth();
            this.typeFourWidth = headSizeSpec.getGapWidth();
            this.leftPadding = headSizeSpec.getTotalWidth();
            this.columnGap = headSizeSpec.getColumns();
        }
    }

    /**
     * Keeps both arrays as given; drawCell applies the modes only when mode has four entries, and
     * then colors needs four rows of at least four entries each.
     */
    public void setColorTable(int[] mode, int[][] colors) {
        this.colorIndexes = mode;
        this.colorTable = colors;
    }

    /**
     * Position of the last ACTION_DOWN, compared with later events to tell a tap from a drag.
     */
    private int lastDownX, lastDownY; // 记录按下坐标
    private boolean touchMoved; // 标记是否有滑动
    private int touchSlop; // 系统滑动阈值

    /**
     * Takes effect on the next draw, since it does not invalidate.
     */
    public final void setFindTarget(int value, int column, int mode) {
        this.findValue = value;
        this.findColumn = column;
        this.findMode = mode;
    }

    /**
     * Receives the tapped cell from onTouchEvent; may be null, in which case taps are ignored.
     */
    private ResultCallback<NumberCell> confirmCallback;

    @Override
    protected void onDraw(Canvas canvas) {
        // Resets the running offsets so the coordinates stored in the cells are relative to this
        // view's top-left corner.
        yOffset = 0;
        xOffset = 0;
        drawBoard(canvas, data, rowHeight);
        // The grid is drawn after the board so the frames sit on top of cell backgrounds.
        drawGrid(canvas, rowHeight, data.getFilledCount());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (data != null) {
            int width = getMeasuredWidth();
            // Height is rowHeight times the filled row count, so the view grows to show every row;
            // for example, 12 rows of 90px give 1080.
            int height = rowHeight * data.getFilledCount();
            setMeasuredDimension(width, height);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Parent interception is blocked on down so a small jitter does not hand the
                // gesture to a scrolling parent.
                lastDownX = (int) event.getX();
                lastDownY = (int) event.getY();
                touchMoved = false;
                // 禁止父容器拦截事件
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // 如果还没检测到滑动，检查是否超出阈值
                if (!touchMoved) {
                    int currentX = (int) event.getX();
                    int currentY = (int) event.getY();
                    // Once the finger moves past touchSlop on either axis, touchMoved stays true
                    // for the rest of the gesture and the parent may take over.
                    touchMoved = Math.abs(currentX - lastDownX) > touchSlop || Math.abs(currentY - lastDownY) > touchSlop;
                    // 如果识别为滑动，放行给父容器
                    if (touchMoved) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // 仅当非滑动时处理点击
                if (!touchMoved) {
                    int curX = (int) event.getX();
                    int curY = (int) event.getY();
                    // Even without a recorded move, the up point itself has to stay within
                    // touchSlop of the down point to count as a tap.
                    if (Math.abs(curX - lastDownX) <= touchSlop && Math.abs(curY - lastDownY) <= touchSlop) {
                        // Row index comes straight from y over rowHeight and indexes the raw rows
                        // array; an index out of range throws and is caught below.
                        int rowIndex = curY / rowHeight; // 计算点击行索引
                        if (data != null) {
                            NumberRow[] rows = data.getRows();
                            try {
                                NumberRow currentRow = rows[rowIndex];
                                NumberCell[] cellRows = currentRow.getCells();
                                int rightEdge = 0;
                                int column = 0;
                                // Walks the row adding the widths stored during the last draw
                                // until the right edge reaches x; for example, widths 60, 50 and
                                // 40 with x = 100 give edges 60 and 110, so column 1.
                                for (NumberCell item : cellRows) {
                                    rightEdge += item.getWeight();
                                    if (rightEdge >= curX) {
                                        NumberCell clickCell = currentRow.getCell(column);
                                        if (clickCell != null && confirmCallback != null) {
                                            confirmCallback.onResult(clickCell);
                                        }
                                        break;
                                    }
                                    column++;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Interception is released again on up, whether or not a tap was reported.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Returning true while no drag is detected keeps the move and up events coming to this
        // view; after a drag, handling goes to the default View behaviour.
        return touchMoved ? super.onTouchEvent(event) : true;
    }

    public void setColorByCol(boolean colorByCol) {
        this.colorByCol = colorByCol;
    }

    /**
     * Unlike the other setters, this requests a new layout and redraw, because the row count sets
     * the measured height.
     */
    public final void setData(NumberPanel data) {
        this.data = data;
        requestLayout();
        invalidate();
    }

    /**
     * Used by both drawBoard and drawCell, but only on the next draw.
     */
    public void setFindIssueId(int issueId) {
        this.findIssueId = issueId;
    }

    public void setOnConfirmValueCallback(ResultCallback<NumberCell> callBack) {
        this.confirmCallback = callBack;
    }

    /**
     * Affects only issue cells in two-line mode.
     */
    public void setShowIssueDefault(boolean showIssueDefault) {
        this.showIssueDefault = showIssueDefault;
    }

    /**
     * Changes combination widths and the row sums, so a layout and redraw are needed before it
     * shows.
     */
    public void setShowNum(boolean showNum) {
        this.showNum = showNum;
    }

    /**
     * Affects only sum cells whose row has note text.
     */
    public void setShowSumDefault(boolean showSumDefault) {
        this.showSumDefault = showSumDefault;
    }
}
