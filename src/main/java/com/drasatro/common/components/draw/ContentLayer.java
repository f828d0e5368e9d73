/*
 * Lays out and draws a grid of issue records as text cells, one row per record, and tracks which
 * cells the user has marked. The constructor stores the size, copies the records and calls
 * loadConfig, which fills colors and textSizes and then runs layoutCells. layoutCells builds three
 * parallel structures: cells, the drawable text; cellBounds, the tappable rectangles; and
 * selectableIndexes, which maps each cellBounds index to its cells index. hitTest and getCellIndex
 * return cellBounds indexes that select and clearSelection translate through that map, while load,
 * save and relayout address cells directly. TextCell.draw reads the outer colors, textSizes and
 * typeface on every draw, so applyStyle and setTypeface take effect without a new layout.
 */
package com.drasatro.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.drasatro.common.utils.DateUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.lottery.bean.BoardTheme;
import com.drasatro.lottery.bean.IssueRecord;
import com.drasatro.plw.biz.AppPrefs;

public class ContentLayer extends Layer {

    /**
     * Row height is this fraction of the layer width; a width of 1080 gives rows 167.4 tall.
     */
    private static final float ROW_HEIGHT_RATIO = 0.155f;
    /**
     * Own copy of the records, one per row in list order; setItems replaces its contents, but the
     * cells keep showing the old rows until relayout runs.
     */
    private ArrayList<IssueRecord> items;
    private float rowHeight;
    private int height;
    private float scale;
    private int width;
    /**
     * When true each row also makes its issue column selectable, giving seven bounds per row
     * instead of six.
     */
    private boolean hasNote = false;
    /**
     * Extra tolerance hitTest adds past the right and bottom edge of a bound; layoutCells sets it
     * to the column gap, 10.125 for a width of 1080.
     */
    private float hitSlop = 0;

    private static final int DEFAULT_MODE = 2;
    /**
     * Chooses which rows get an extra gap below them; loadConfig overwrites it with the theme's
     * styleType.
     */
    private int layoutMode = DEFAULT_MODE;
    /**
     * Bounds per row; hitTest and getCellIndex rely on cellBounds holding exactly this many per
     * row, in column order.
     */
    private final int cellsPerRowWithNote = 7;
    private final int cellsPerRow = 6;
    /**
     * Drawable cells in row order: one or two for the issue column (two when pubtime is set), then
     * six number columns, so a row holds seven or eight entries.
     */
    private ArrayList<TextCell> cells = null;
    /**
     * Date cells, each of which is also in cells.
     */
    private ArrayList<TextCell> extraCells = null;
    /**
     * One rectangle per selectable cell in row order; selectableIndexes at the same position gives
     * the matching cells index.
     */
    private ArrayList<RectF> cellBounds = null;
    private ArrayList<Integer> selectableIndexes = null;
    /**
     * Issue whose row is drawn with colors[4]; null highlights no row.
     */
    private String selectedKey = null;
    /**
     * How many rows from the end the reference row for mode 0 gaps sits; 0 means the last record.
     */
    private int rowOffset = 0;

    @Override
    public String getName() {
        return LAYER_NAME;
    }

    @Override
    public float getMinTop() {
        return Float.MAX_VALUE;
    }

    /**
     * Colors by index: 0 for the issue column, 1 for the sum column, 2 for the four middle number
     * columns, 3 for the last column, 4 for the row matching selectedKey; only applyStyle sets
     * index 4.
     */
    private int[] colors = new int[5];
    /**
     * These constants serve both as colors indexes and as textSizes indexes in TextCell.
     */
    final int textSizeIndex0 = 0;
    final int textSizeIndex1 = 1;
    final int textSizeIndex2 = 2;
    final int textSizeIndex3 = 3;
    final int textSizeIndex4 = 4;

    /**
     * Text sizes by index, already multiplied by scale: 0 date, 1 issue, 2 sum, 3 the four middle
     * numbers, 4 the last number.
     */
    float[] textSizes = new float[5];

    private static final String LAYER_NAME = "ContentLayer";

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void load(String drawId) {
        // Expects the format save writes: a "sprits" array of objects whose index and selectedType
        // are both strings.
        String data = AppPrefs.getCacheData(drawId, LAYER_NAME);
        try {
            JSONObject jsonObj = new JSONObject(data);
            if(jsonObj.has("sprits")){
                JSONArray jsonArray = jsonObj.getJSONArray("sprits");
                if(jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject tmp = jsonArray.getJSONObject(i);
                        // index is a position in cells, not in cellBounds; entries past the end of
                        // cells are skipped.
                        int index = Integer.valueOf(JsonParseUtils.optString(tmp, "index", "0"));
                        int selectedType = Integer.valueOf(JsonParseUtils.optString(tmp, "selectedType", "-1"));

                        if (this.cells != null && index < this.cells.size()) {
                            this.cells.get(index).selectedType = selectedType;
                            this.cells.get(index).selected = true;
                        }
                    }
                }
            }
        } catch (Exception e){
            // Any exception, such as a malformed string or a negative index, is logged and ends
            // the loop; entries already applied stay applied.
            e.printStackTrace();
        }
    }

    @Override
    public int save(String drawId) {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONArray jsonList = new JSONArray();
            // Writes only selected cells, by cells position, with both numbers as strings that
            // load parses back with Integer.valueOf.
            for(int i = 0; i< this.cells.size(); ++i){
                if(this.cells.get(i).selected) {
                    int selectedType = this.cells.get(i).selectedType;
                    JSONObject tmp = new JSONObject();
                    tmp.put("index", "" + i);
                    tmp.put("selectedType", "" + selectedType);
                    jsonList.put(tmp);
                }
            }
            jsonObj.put("sprits", jsonList);
        } catch (Exception e){
            e.printStackTrace();
        }
        AppPrefs.cacheIssueData(drawId, LAYER_NAME, jsonObj.toString());
        return 0;
    }


    @Override
    public int undo() {
        return 1;
    }

    /**
     * Changes only the record list; call relayout to rebuild cells from it.
     */
    public void setItems(ArrayList<IssueRecord> items){
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Unlike loadConfig this does not rebuild the layout; the new colors and sizes show on the
     * next draw because TextCell.draw reads them then. colors[4] becomes red even when config is
     * null.
     */
    public void applyStyle(BoardTheme config){
        if(config != null) {
            this.colors[0] = config.shadowColor;
            this.colors[1] = config.textColor;
            this.colors[2] = config.accentColor;
            this.colors[3] = config.backgroundColor;
            applyTextSizes(config);
        }
        this.colors[4] = Color.RED;
    }

    /**
     * Draws every cell, then every extra cell.
     */
    public void drawCells(Canvas canvas){
        if (cells != null) {
            for (TextCell cell : cells) {
                cell.draw(canvas);
            }
        }

        if(extraCells != null){
            for (TextCell cell : extraCells) {
                cell.draw(canvas);
            }
        }
    }

    /**
     * Copies the rectangle at a cellBounds index into outRect; an out-of-range index or a null
     * outRect leaves things unchanged.
     */
    public void getCellBounds(final int index, RectF outRect){
        if(index < 0 || index >= cellBounds.size() || outRect == null){
            return;
        }
        outRect.left = cellBounds.get(index).left;
        outRect.top = cellBounds.get(index).top;
        outRect.right = cellBounds.get(index).right;
        outRect.bottom = cellBounds.get(index).bottom;
    }

    /**
     * Maps an issue number and column to a cellBounds index, taking rows as consecutive issues
     * starting at the first record's issue. With a first issue of 100, key "103", no note column
     * and colOffset 2, position is 3 * 6 + 2 = 20. Both issue strings must parse as integers or
     * parseInt throws.
     */
    public int getCellIndex(String key, final int colOffset, RectF outRect){
        if(this.items == null || this.items.size() == 0) return -1;
        int firstIssue = Integer.parseInt(this.items.get(0).issue);
        int issue = Integer.parseInt(key);
        int cellcount = hasNote ? this.cellsPerRowWithNote : this.cellsPerRow;
        int position = (issue - firstIssue) * cellcount + colOffset;
        // Keys before the first issue or past the last row fall outside cellBounds, give -1 and
        // leave outRect untouched.
        if(position < 0 || position >= this.cellBounds.size()){
            return -1;
        }

        if(outRect != null){
            outRect.left = cellBounds.get(position).left;
            outRect.top = cellBounds.get(position).top;
            outRect.right = cellBounds.get(position).right;
            outRect.bottom = cellBounds.get(position).bottom;
        }
        return position;
    }


    /**
     * Scans rows by stepping cellcount through cellBounds and uses each row's last bound for the
     * vertical test. The top edge is exclusive and the bottom is widened by hitSlop. Only the
     * first row that matches vertically is searched, so a column miss there returns -1. The result
     * is a cellBounds index, as taken by select and clearSelection.
     */
    public int hitTest(float c_x, float c_y, RectF outBound){
        if(this.cellBounds == null || this.cellBounds.size() <= 0) return -1;
        int cellcount = hasNote ? this.cellsPerRowWithNote : this.cellsPerRow;
        int index = 0;
        int maxIndex = this.cellBounds.size();
        do{
            // The row's last bound spans the full row height, unlike a note-column issue bound
            // with pubtime, which stops at 0.7 of it.
            RectF tmpRectF = this.cellBounds.get(index + cellcount - 1);
            if (tmpRectF.top < c_y && (tmpRectF.bottom + this.hitSlop >= c_y)) {
                int i=0;
                do{
                    if ((this.cellBounds.get(index + i).left < c_x)
                            && (this.cellBounds.get(index + i).right + this.hitSlop >= c_x)) {
                        if(outBound != null) {
                            RectF target_rect = this.cellBounds.get(index + i);
                            // Only the row's first column gets a hit rectangle grown by 2 * scale
                            // on every side; the others are copied as they are.
                            float expand_ratio = (i == 0 ? 2.0f * this.scale : 0.0f);
                            outBound.left = target_rect.left - expand_ratio;
                            outBound.right = target_rect.right + expand_ratio;
                            outBound.top = target_rect.top - expand_ratio;
                            outBound.bottom = target_rect.bottom + expand_ratio;
                        }
                        return index + i;
                    }else{
                        ++i;
                    }
                }while(i < cellcount && index+i < maxIndex);
                break;
            }
            index += cellcount;
        }while (index < maxIndex);

        return -1;
    }

    /**
     * cellIndex is a cellBounds index, translated through selectableIndexes; out-of-range values
     * are ignored, and selectedType goes back to -1 as well.
     */
    public void clearSelection(int cellIndex){
        if(cellIndex < 0 || cellIndex >= this.selectableIndexes.size())
            return;
        int tmpIndex = this.selectableIndexes.get(cellIndex);
        this.cells.get(tmpIndex).selected = false;
        this.cells.get(tmpIndex).selectedType = -1;
    }

    /**
     * Clears only the selected flag; selectedType stays, but draw and save ignore it while
     * selected is false.
     */
    public void clearAllSelections(){
        if(this.cells == null) return;
        for (TextCell c : this.cells){
            c.selected = false;
        }
    }

    /**
     * Rebuilds the layout from items and copies selection state over by cells position, so each
     * flag returns to the same cell only if every row yields as many cells as before.
     */
    public void relayout(int round){

        // Holds on to the old list because layoutCells replaces this.cells with a new one.
        ArrayList<TextCell> cellsTmp = this.cells;
        layoutCells();
        for(int i = 0; i< cellsTmp.size(); ++i){
            if(cellsTmp.get(i).selected) {
                this.cells.get(i).selectedType = cellsTmp.get(i).selectedType;
                this.cells.get(i).selected = true;
            }
        }
    }

    /**
     * Sets sizes 2 to 4 for shapeStyle 0, 1 or 2 (16/30/30, 18/35/35 and 18/40/40 times scale);
     * any other value leaves them as they were.
     */
    private void applyTextSizes(BoardTheme config){
        if (0 == config.shapeStyle) {
            this.textSizes[2] = scale * 16;
            this.textSizes[3] = scale * 30;
            this.textSizes[4] = scale * 30;
        } else if (1 == config.shapeStyle) {
            this.textSizes[2] = scale * 18;
            this.textSizes[3] = scale * 35;
            this.textSizes[4] = scale * 35;
        }else if(2 == config.shapeStyle){
            this.textSizes[2] = scale * 18;
            this.textSizes[3] = scale * 40;
            this.textSizes[4] = scale * 40;
        }
    }
    /**
     * The rectangle holds its own float copies, taking left and top from startPoint and right and
     * bottom from endPoint.
     */
    private RectF buildBounds(PointF startPoint, PointF endPoint) {
        RectF tmpRectF = new RectF();
        tmpRectF.left = startPoint.x;
        tmpRectF.right = endPoint.x;
        tmpRectF.top = startPoint.y;
        tmpRectF.bottom = endPoint.y;
        return tmpRectF;
    }

    /**
     * Copies the caller's list into a new one; hasNote stays false and selectedKey null, so no
     * issue column is selectable and no row is highlighted.
     */
    public ContentLayer(int width, int height, float scale, ArrayList<IssueRecord> items, BoardTheme config, int rowOffset) {
        this.height = height;
        this.width = width;
        this.scale = scale;
        this.rowHeight = (width * ROW_HEIGHT_RATIO);
        this.items = new ArrayList<>();
        this.items.addAll(items);
        this.rowOffset = rowOffset;
        loadConfig(config);
    }

    /**
     * Same as the other constructor, with the note column flag and highlighted issue set before
     * layout runs.
     */
    public ContentLayer(int width, int height, float scale, ArrayList<IssueRecord> items, BoardTheme config, boolean hasNote, String selectedKey, int rowOffset) {
        this.height = height;
        this.width = width;
        this.scale = scale;
        this.rowHeight = (width * ROW_HEIGHT_RATIO);
        this.items = new ArrayList<>();
        this.items.addAll(items);
        this.hasNote = hasNote;
        this.selectedKey = selectedKey;
        this.rowOffset = rowOffset;
        loadConfig(config);
    }

    /**
     * layoutMode must be set before layoutCells, which uses it for row gaps; applyTextSizes then
     * overrides the default sizes 2 to 4.
     */
    private void loadConfig(BoardTheme config) {
        if(config != null) {
            this.colors[0] = config.shadowColor;
            this.colors[1] = config.textColor;
            this.colors[2] = config.accentColor;
            this.colors[3] = config.backgroundColor;
        }
        this.layoutMode = config.styleType;
        this.textSizes[0] = 12.0f * scale;
        this.textSizes[1] = 16.0f * scale;
        this.textSizes[2] = 16.0f * scale;
        this.textSizes[3] = 30.0f * scale;
        this.textSizes[4] = 30.0f * scale;

        applyTextSizes(config);
        this.layoutCells();
    }

    /**
     * Builds rows top to bottom from fractions of the width. With a width of 1080 the issue column
     * is about 204.5 wide, the sum column runs from about 214.6 to 296.64, the four middle columns
     * are 155.52 each starting at about 306.77, and the last column runs from about 928.85 to
     * 1080.
     */
    private void layoutCells(){

        float screenWidth = (float) this.width;

        final float issueColWidthRatio = 0.18933f;
        final float roundColWidthRatio = 0.08533333f;
        final float winNumberColWidthRatio = 0.144f;
        final float colGapRatio = 0.009375f;

        float colsGap = screenWidth * colGapRatio;
        this.hitSlop = colGapRatio * screenWidth;

        float colWidth1 = screenWidth * issueColWidthRatio;
        float colWidth2 = screenWidth * roundColWidthRatio;
        float colWidth3 = screenWidth * winNumberColWidthRatio;

        float startX = 0;
        float startY = 0;
        float endX1 = (startX + colWidth1);
        float endX2 = (endX1 + colWidth2);
        float endX4 = (endX2 + colsGap);
        float endX5 = (endX4 + colWidth3);
        float endX6 = (endX5 + colWidth3);
        float endX7 = (endX6 + colWidth3);
        float endX8 = (endX7 + colWidth3);
        float colGap2 = screenWidth * 0.009375f;

        // Reference row, counted rowOffset rows from the end. Its cissue and issue
        // must both parse as integers; they fix the numbering for mode 0 gaps.
        String tmpCurrentIssue = items.get(items.size() - 1 - this.rowOffset).cissue;
        int round = Integer.parseInt(tmpCurrentIssue);

        String tmpLastIssue= items.get(items.size() - this.rowOffset -1).issue;
        int lastRound = Integer.parseInt(tmpLastIssue);

        Paint dropShadowPainter = new Paint();
        dropShadowPainter.setAntiAlias(true);
        dropShadowPainter.setFlags(dropShadowPainter.getFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        dropShadowPainter.setDither(true);

        this.cells = new ArrayList<>();
        this.extraCells = new ArrayList<>();
        this.cellBounds = new ArrayList<>();
        this.selectableIndexes = new ArrayList<>();

        int rowRound = 0;
        // Each record yields one row: its issue column, then sum, one, two, three, four and five,
        // where every number column gets a bound and a selectable entry.
        for(IssueRecord item : items){
            TextCell cell = new TextCell();
            // With a publish time the issue column splits into the cissue text in the top 70% of
            // the row and the date in the lower 65%, so the two boxes overlap.
            if(!TextUtils.isEmpty(item.pubtime)){
                cell.colorIndex = textSizeIndex0;
                PointF start = new PointF(startX, startY);
                PointF end = new PointF(startX + colWidth1, startY + this.rowHeight * 0.7f);
                cell.paint = dropShadowPainter;
                cell.end = end;
                cell.start = start;
                cell.text = item.cissue;
                cell.sizeIndex = textSizeIndex1;
                this.cells.add(cell);

                if(hasNote) {
                    cellBounds.add(buildBounds(cell.start, cell.end));
                    // The issue cell, not the date cell, becomes the row's first selectable
                    // column.
                    this.selectableIndexes.add(this.cells.size() - 1);
                }

                cell = new TextCell();
                cell.colorIndex = textSizeIndex0;
                cell.paint = dropShadowPainter;
                PointF start2 = new PointF(startX, startY + this.rowHeight * 0.35f);
                PointF end2 = new PointF(startX + colWidth1, startY + this.rowHeight * 1.0f);
                cell.end = end2;
                cell.start = start2;
                // Drops the first five characters and turns dashes into slashes, so a value shaped
                // yyyy-MM-dd shows as MM/dd, followed by the short weekday.
                cell.text = item.pubtime.substring(5).replace("-", "/") + " " + DateUtils.getShortWeekdayOfDate(item.pubtime);
                cell.sizeIndex = textSizeIndex0;
                this.cells.add(cell);
                extraCells.add(cell);

            }else{
                cell.colorIndex = textSizeIndex0;
                cell.paint = dropShadowPainter;
                cell.end = new PointF(startX + colWidth1, startY + this.rowHeight * 1.0f);
                cell.start = new PointF(startX, startY);
                cell.text = item.cissue;
                cell.sizeIndex = textSizeIndex1;
                this.cells.add(cell);
                if(hasNote) {
                    cellBounds.add(buildBounds(cell.start, cell.end));
                    this.selectableIndexes.add(this.cells.size() - 1);
                }
            }

            TextCell cell3 = new TextCell();
            // Every cell of the row whose issue equals selectedKey uses colors[4].
            if(item.issue.equals(this.selectedKey)){
                cell3.colorIndex = textSizeIndex4;
            }else {
                cell3.colorIndex = textSizeIndex1;
            }
            cell3.paint = dropShadowPainter;
            cell3.end = new PointF(endX2, startY + this.rowHeight * 1.0f);
            cell3.start = new PointF(endX1 + colsGap, startY);
            cell3.text = item.sum;
            cell3.sizeIndex = textSizeIndex2;
            this.cells.add(cell3);

            // Without the note column this is the row's first bound.
            cellBounds.add(buildBounds(cell3.start, cell3.end));
            this.selectableIndexes.add(this.cells.size() - 1);

            cell3 = new TextCell();
            if(item.issue.equals(this.selectedKey)){
                cell3.colorIndex = textSizeIndex4;
            }else {
                cell3.colorIndex = textSizeIndex2;
            }
            cell3.paint = dropShadowPainter;
            cell3.end = new PointF(endX5, startY + this.rowHeight * 1.0f);
            cell3.start = new PointF(endX4, startY);
            cell3.text = item.one;
            cell3.sizeIndex = textSizeIndex3;
            this.cells.add(cell3);

            cellBounds.add(buildBounds(cell3.start, cell3.end));
            this.selectableIndexes.add(this.cells.size() - 1);

            cell3 = new TextCell();
            if(item.issue.equals(this.selectedKey)){
                cell3.colorIndex = textSizeIndex4;
            }else {
                cell3.colorIndex = textSizeIndex2;
            }
            cell3.paint = dropShadowPainter;
            cell3.end = new PointF(endX6, startY + this.rowHeight * 1.0f);
            cell3.start = new PointF(endX5, startY);
            cell3.text = item.two;
            cell3.sizeIndex = textSizeIndex3;
            this.cells.add(cell3);

            cellBounds.add(buildBounds(cell3.start, cell3.end));
            this.selectableIndexes.add(this.cells.size() - 1);

            cell3 = new TextCell();
            if(item.issue.equals(this.selectedKey)){
                cell3.colorIndex = textSizeIndex4;
            }else {
                cell3.colorIndex = textSizeIndex2;
            }
            cell3.paint = dropShadowPainter;
            cell3.end = new PointF(endX7, startY + this.rowHeight * 1.0f);
            cell3.start = new PointF(endX6, startY);
            cell3.text = item.three;
            cell3.sizeIndex = textSizeIndex3;
            this.cells.add(cell3);

            cellBounds.add(buildBounds(cell3.start, cell3.end));
            this.selectableIndexes.add(this.cells.size() - 1);

            cell3 = new TextCell();
            if(item.issue.equals(this.selectedKey)){
                cell3.colorIndex = textSizeIndex4;
            }else {
                cell3.colorIndex = textSizeIndex2;
            }
            cell3.paint = dropShadowPainter;
            cell3.end = new PointF(endX8, startY + this.rowHeight * 1.0f);
            cell3.start = new PointF(endX7, startY);
            cell3.text = item.four;
            cell3.sizeIndex = textSizeIndex3;
            this.cells.add(cell3);

            cellBounds.add(buildBounds(cell3.start, cell3.end));
            this.selectableIndexes.add(this.cells.size() - 1);

            cell3 = new TextCell();
            if(item.issue.equals(this.selectedKey)){
                cell3.colorIndex = textSizeIndex4;
            }else {
                cell3.colorIndex = textSizeIndex3;
            }
            cell3.paint = dropShadowPainter;
            // The last column takes whatever width the ratios leave, about 14% of it.
            cell3.end = new PointF(screenWidth, startY + this.rowHeight * 1.0f);
            cell3.start = new PointF(endX8, startY);
            cell3.text = item.five;
            cell3.sizeIndex = textSizeIndex4;
            this.cells.add(cell3);

            cellBounds.add(buildBounds(cell3.start, cell3.end));
            this.selectableIndexes.add(this.cells.size() - 1);

            startY += this.rowHeight;
            // A blank issue continues the count from the previous row (1 on a first blank row);
            // otherwise the issue must parse as an integer.
            if (StringUtils.isNullOrTrimmedEmpty(item.issue)) {
                rowRound++;
            } else {
                rowRound = Integer.parseInt(item.issue);
            }
            // extra gap after each group of four rows, aligned according to the layout mode
            if (2 == this.layoutMode && rowRound % 4 == 3) {
                startY += colGap2;
            } else if (1 == this.layoutMode && rowRound % 4 == 0) {
                startY += colGap2;
            } else if (0 == this.layoutMode && (round - (lastRound - rowRound)) % 4 == 0) {
                startY += colGap2;
            }

        }
    }

    /**
     * One piece of text centered in the box from start to end; layoutCells fills every field.
     */
    class TextCell {

        private static final int UNSELECTED = -1;
        boolean selected = false;
        /**
         * Stays -1 until select or load sets it; draw checks it only while selected is true.
         */
        int selectedType = -1;
        Rect textBounds = new Rect();


        int colorIndex;
        String text;
        int sizeIndex;
        PointF start;
        PointF end;
        Paint paint;

        protected void draw(Canvas canvas){
            if(selected){
                // Selection types 1 and 3 draw the text white; other types keep the cell's normal
                // color.
                if(3 == selectedType || 1 == selectedType) {
                    this.paint.setColor(Color.WHITE);
                }else{
                    this.paint.setColor(colors[colorIndex]);
                }
            }else {
                this.paint.setColor(colors[colorIndex]);
            }
            this.paint.setTextSize(textSizes[sizeIndex]);
            this.paint.getTextBounds(this.text, 0, this.text.length(), this.textBounds);
            this.paint.setTypeface(typeface);
            float txt_width = this.paint.measureText(this.text);

            // Centers by measured width, so a 40-wide text in a 155.52-wide box starts 57.76 right
            // of start.x.
            float x = this.start.x + (this.end.x - this.start.x - txt_width) / 2;
            // Baseline is the box's vertical middle plus half the text bound height by integer
            // division, so a bound 21 tall shifts it by 10.
            float y = (this.start.y + this.end.y) / 2 + (this.textBounds.bottom - this.textBounds.top) / 2;
            canvas.drawText(this.text, x, y, this.paint);
        }
    }
    private Typeface typeface;
    public void setTypeface(Typeface typeface){
        this.typeface = typeface;
    }

    /**
     * cellIndex is a cellBounds index as returned by hitTest; kind becomes selectedType.
     */
    public void select(int cellIndex, int kind){
        // Maps the cellBounds index to its cells index; unlike clearSelection there is no range
        // check, so a -1 from hitTest must not reach here.
        int tmpIndex = this.selectableIndexes.get(cellIndex);
        this.cells.get(tmpIndex).selected = true;
        this.cells.get(tmpIndex).selectedType = kind;
    }

}
