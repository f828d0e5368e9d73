/*
 * Draws and tracks marks on rows laid out in six columns: POS_SUM, the four single columns
 * POS_QIAN to POS_GE, and POS_WEI, plus marks that span two single columns or all four. Each mark
 * is a sprite in sprites, with its ActionRecord in records, under the key (row << 4) + position,
 * and each onHit also pushes that record onto undoList. Before a single or spanning mark is
 * placed, isOccupied reports a covered column and tryMerge evicts one mark, pushing a copy that
 * undoLastRecord later rebuilds through placeItem. The constructor runs layoutRects, which sets
 * the column bounds; save and load move all three collections through the app cache as JSON.
 */
package com.drasatro.common.components.draw;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;

import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.lottery.bean.BoardTheme;
import com.drasatro.plw.biz.AppPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 内容标注层，记录各位置上的标记并支持撤销
 */
public class ContentAutoLayer extends Layer {
    /**
     * Used both as the getName result and as the second key that load and save pass to AppPrefs,
     * so changing it cuts off data already cached under the old value.
     */
    private static final String TAG = "ContentAutoLayer";
    /**
     * Static, so a setTypeface call on any instance changes what getTypeface returns for every
     * instance.
     */
    static Typeface typeface = null;
    /**
     * Static and shared by all instances; setLayerStyle overwrites it with the theme's
     * highlightColor.
     */
    public static int layerStyle;
    /**
     * Only left and right are set, by layoutRects; top and bottom stay 0 because each mark takes
     * its vertical extent from the top and bottom passed to onHit or placeItem.
     */
    private RectF sumRect, qianRect, baiRect, shiRect, geRect, weiRect;
    /**
     * strokeWidth starts at 2.5 and is scaled once in the constructor; margin, qianSize, weiSize
     * and textSize are recomputed from scale on every layoutRects call.
     */
    private float margin, strokeWidth = 2.5f, gap = 0.f, textSize, qianSize, weiSize;// paint属性要乘以scale
    /**
     * sumMargin is subtracted from the radius of circles in the POS_SUM column, itemMargin from
     * the radius of circles in the single columns and POS_WEI.
     */
    private float sumMargin, itemMargin;
    /**
     * Multiplier for every pixel size set in layoutRects, and also handed to each sprite
     * constructor.
     */
    private float scale;

    /**
     * The value is the low four bits of a key; all thirteen codes, 0 to 12, fit in that nibble.
     * Codes 6 to 11 each name two single columns and 12 covers all four.
     */
    public enum PosType {
        // 总和(0),千(1),百(2),拾(3),个(4),尾(5),千百(6),千拾(7),千个(8),百拾(9),百个(10),拾个(11)属于组合位置
        POS_SUM(0), POS_QIAN(1), POS_BAI(2), POS_SHI(3), POS_GE(4), POS_WEI(5),
        POS_QIANBAI(6), POS_QIANSHI(7), POS_QIANGE(8), POS_BAISHI(9), POS_BAIGE(10),
        POS_SHIGE(11), POS_WEN(12);
        private int value = 0;
        PosType(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }
    /**
     * One drawn mark per key. For row 3 and POS_QIANBAI (6) the key is (3 << 4) + 6 = 54. Putting
     * a second mark at the same key replaces the first.
     */
    private HashMap<Integer, SpriteBase> sprites = new HashMap<>();
    /**
     * Under the same key as sprites; tryMerge reads the entry here to copy the parameters of the
     * mark it evicts.
     */
    private HashMap<Integer, ActionRecord> records = new HashMap<>();// 通过上述的PosType可以获得这个map中对应的元素
    /**
     * A stack with the newest record last. A logType 2 entry always sits directly below the
     * logType 1 entry whose hit evicted it, because tryMerge pushes before onHit pushes its own
     * record.
     */
    private ArrayList<ActionRecord> undoList = new ArrayList<>();
    /**
     * width sets every column bound in layoutRects.
     */
    private int height, width;

    /**
     * Silences the Android lint hint that suggests SparseArray for the Integer-keyed HashMap
     * fields.
     */
    @SuppressLint("UseSparseArrays")
    public ContentAutoLayer(int width, int height, float scale, float sumMargin, float itemMargin) {
        this.height = height;
        this.width = width;
        // scale has to be stored before layoutRects runs, since layoutRects multiplies margin and
        // the text sizes by it.
        this.scale = scale;
        // Scaled here only, so later layoutRects calls do not compound it; with scale 2 the stroke
        // is 5.0.
        strokeWidth *= scale;
        this.sumMargin = sumMargin;
        this.itemMargin = itemMargin;

        // Besides the column bounds, this clears sprites, records and undoList, which are still
        // empty here.
        layoutRects();
    }
    // logType: 0 普通放置，1 放置时替换了已有元素，2 被替换元素的记录
    private class ActionRecord {
        /**
         * One step that can be replayed: everything placeItem needs to rebuild a mark, plus the
         * logType that tells undoLastRecord how to reverse it.
         */
        int logType;
        /**
         * Shape selector for createSprite. In a single column a value of 10 or more picks the
         * circle-type sprite clickType % 10, and a lower value picks a PairSprite.
         */
        int clickType;
        /**
         * The sprites and records key this record belongs to, (row << 4) + position.
         */
        int posRowAndType;
        int color;
        /**
         * top and bottom give the vertical pixel extent of the row; the column supplies the
         * horizontal one.
         */
        float top;
        float bottom;
        String text;
        /**
         * Saved and loaded with the record, but placeItem and onHit build sprites from the current
         * size fields, not from this value.
         */
        float textSize;
        int fillMode;
    }
    /**
     * Rebuilds a mark from stored values for undo. It does not call isOccupied or tryMerge and never
     * touches undoList. The record it writes into records always has logType 0.
     */
    private void placeItem(int clickType, int posRowAndType, int color, float top, float bottom, String text, int fillMode) {
        // The low nibble chooses the branch; the full value, row bits included, is reused
        // unchanged as the key.
        int pos = posRowAndType & 0x0F;
        // A POS_SUM circle is centred in the column and the row. For a column 57 pixels wide and a
        // row from 100 to 160, the radius is min(57, 60) / 2 - sumMargin = 28.5 - sumMargin.
        if(pos == PosType.POS_SUM.getValue()) {
            float l = sumRect.left;
            float r = sumRect.right;
            SpriteBase sprite = createSprite(clickType, color, (l + r) / 2, (top + bottom) / 2,
                    (Math.min(r - l, bottom - top) / 2) - sumMargin, text, textSize);
            sprite.setRefIndex(posRowAndType);
            sprites.put(posRowAndType, sprite);
            ActionRecord record = createRecord(0, clickType, posRowAndType, color, top, bottom, text, textSize, fillMode);
            records.put(posRowAndType, record);
        } else {
            if(pos == PosType.POS_QIAN.getValue()) {
                // Mirrors onHit for this column. A stored clickType of 14 becomes shape 4,
                // CircleStrokeWithTextSprite, so undo rebuilds the same circle.
                if(clickType >= 10) {
                    float l = qianRect.left;
                    float r = qianRect.right;
                    float radius = (Math.min(r - l, bottom - top) / 2) - itemMargin;
                    SpriteBase sprite = createSprite(clickType % 10, color, (l + r) / 2, (top + bottom) / 2, radius, text, qianSize);
                    sprite.setRefIndex(posRowAndType);
                    sprites.put(posRowAndType, sprite);
                }
                else {
                    // Below 10 the mark is a PairSprite filling the column inset by margin on all
                    // four sides; this branch sets no refIndex.
                    PairSprite sprite = createSubItem(color, qianRect.left + margin, top + margin, qianRect.right - margin, bottom - margin, text, textSize, fillMode);
                    sprites.put(posRowAndType, sprite);
                }
                // Records from single columns store qianSize whichever sprite branch ran, matching
                // what onHit stores.
                ActionRecord record = createRecord(0, clickType, posRowAndType, color, top, bottom, text, qianSize, fillMode);
                records.put(posRowAndType, record);
            } else if(pos == PosType.POS_BAI.getValue()) {
                // Same steps as the POS_QIAN branch, using the bounds of baiRect.
                if(clickType >= 10) {
                    float l = baiRect.left;
                    float r = baiRect.right;
                    float radius = (Math.min(r - l, bottom - top) / 2) - itemMargin;
                    SpriteBase sprite = createSprite(clickType % 10, color, (l + r) / 2, (top + bottom) / 2, radius, text, qianSize);
                    sprite.setRefIndex(posRowAndType);
                    sprites.put(posRowAndType, sprite);
                } else {
                    PairSprite sprite = createSubItem(color, baiRect.left + margin, top + margin, baiRect.right - margin, bottom - margin, text, textSize, fillMode);
                    sprites.put(posRowAndType, sprite);
                }
                ActionRecord record = createRecord(0, clickType, posRowAndType, color, top, bottom, text, qianSize, fillMode);
                records.put(posRowAndType, record);
            } else if(pos == PosType.POS_SHI.getValue()) {
                // Same steps as the POS_QIAN branch, using the bounds of shiRect.
                if(clickType >= 10) {
                    float l = shiRect.left;
                    float r = shiRect.right;
                    float radius = (Math.min(r - l, bottom - top) / 2) - itemMargin;
                    SpriteBase sprite = createSprite(clickType % 10, color, (l + r) / 2, (top + bottom) / 2, radius, text, qianSize);
                    sprite.setRefIndex(posRowAndType);
                    sprites.put(posRowAndType, sprite);
                } else {
                    PairSprite sprite = createSubItem(color, shiRect.left + margin, top + margin, shiRect.right - margin, bottom - margin, text, textSize, fillMode);
                    sprites.put(posRowAndType, sprite);
                }
                ActionRecord record = createRecord(0, clickType, posRowAndType, color, top, bottom, text, qianSize, fillMode);
                records.put(posRowAndType, record);
            } else if(pos == PosType.POS_GE.getValue()) {
                // Same steps as the POS_QIAN branch, using the bounds of geRect.
                if(clickType >= 10) {
                    float l = geRect.left;
                    float r = geRect.right;
                    float radius = (Math.min(r - l, bottom - top) / 2) - itemMargin;
                    SpriteBase sprite = createSprite(clickType % 10, color, (l + r) / 2, (top + bottom) / 2, radius, text, qianSize);
                    sprite.setRefIndex(posRowAndType);
                    sprites.put(posRowAndType, sprite);
                } else {
                    PairSprite sprite = createSubItem(color, geRect.left + margin, top + margin, geRect.right - margin, bottom - margin, text, textSize, fillMode);
                    sprites.put(posRowAndType, sprite);
                }
                ActionRecord record = createRecord(0, clickType, posRowAndType, color, top, bottom, text, qianSize, fillMode);
                records.put(posRowAndType, record);
            } else if(pos == PosType.POS_WEI.getValue()) {
                // POS_WEI has no % 10 step; clickType goes to createSprite as stored, and the
                // circle is inset by itemMargin.
                float l = weiRect.left;
                float r = weiRect.right;
                SpriteBase sprite = createSprite(clickType, color, (l + r) / 2, (top + bottom) / 2,
                        (Math.min(r - l, bottom - top) / 2) - itemMargin, text, qianSize);
                sprite.setRefIndex(posRowAndType);
                sprites.put(posRowAndType, sprite);
                // The sprite is drawn with qianSize while its record stores weiSize, as in onHit.
                ActionRecord record = createRecord(0, clickType, posRowAndType, color, top, bottom, text, weiSize, fillMode);
                records.put(posRowAndType, record);
            } else if(pos == PosType.POS_QIANBAI.getValue()) {
                // The parent covers the first named column and setChild adds a second PairSprite
                // over the other one; both share colour, text, text size and fill mode.
                PairSprite sprite = createSubItem(color, qianRect.left + margin, top + margin, qianRect.right - margin, bottom - margin, text, textSize, fillMode);
                sprite.setChild(createSubItem(color, baiRect.left + margin, top + margin, baiRect.right - margin, bottom - margin, text, textSize, fillMode));
                sprites.put(posRowAndType, sprite);
                ActionRecord record = createRecord(0, clickType, posRowAndType, color, top, bottom, text, textSize, fillMode);
                records.put(posRowAndType, record);
            } else if(pos == PosType.POS_QIANSHI.getValue()) {
                PairSprite sprite = createSubItem(color, qianRect.left + margin, top + margin, qianRect.right - margin, bottom - margin, text, textSize, fillMode);
                sprite.setChild(createSubItem(color, shiRect.left + margin, top + margin, shiRect.right - margin, bottom - margin, text, textSize, fillMode));
                sprites.put(posRowAndType, sprite);
                ActionRecord record = createRecord(0, clickType, posRowAndType, color, top, bottom, text, textSize, fillMode);
                records.put(posRowAndType, record);
            } else if(pos == PosType.POS_QIANGE.getValue()) {
                PairSprite sprite = createSubItem(color,qianRect.left + margin, top + margin,
                        qianRect.right - margin, bottom - margin, text, textSize, fillMode);
                sprite.setChild(createSubItem(color, geRect.left + margin, top + margin,
                        geRect.right - margin, bottom - margin, text, textSize, fillMode));
                sprites.put(posRowAndType, sprite);
                ActionRecord record = createRecord(0, clickType, posRowAndType, color, top, bottom, text, textSize, fillMode);
                records.put(posRowAndType, record);
            } else if(pos == PosType.POS_BAISHI.getValue()) {
                PairSprite sprite = createSubItem(color,baiRect.left + margin, top + margin,
                        baiRect.right - margin, bottom - margin, text, textSize, fillMode);
                sprite.setChild(createSubItem(color, shiRect.left + margin, top + margin,
                        shiRect.right - margin, bottom - margin, text, textSize, fillMode));
                sprites.put(posRowAndType, sprite);
                ActionRecord record = createRecord(0, clickType, posRowAndType, color, top, bottom, text, textSize, fillMode);
                records.put(posRowAndType, record);
            } else if(pos == PosType.POS_BAIGE.getValue()) {
                PairSprite sprite = createSubItem(color,baiRect.left + margin, top + margin,
                        baiRect.right - margin, bottom - margin, text, textSize, fillMode);
                sprite.setChild(createSubItem(color, geRect.left + margin, top + margin,
                        geRect.right - margin, bottom - margin, text, textSize, fillMode));
                sprites.put(posRowAndType, sprite);
                ActionRecord record = createRecord(0, clickType, posRowAndType, color, top, bottom, text, textSize, fillMode);
                records.put(posRowAndType, record);
            } else if(pos == PosType.POS_SHIGE.getValue()) {
                PairSprite sprite = createSubItem(color,shiRect.left + margin, top + margin,
                        shiRect.right - margin, bottom - margin, text, textSize, fillMode);
                sprite.setChild(createSubItem(color, geRect.left + margin, top + margin,
                        geRect.right - margin, bottom - margin, text, textSize, fillMode));
                sprites.put(posRowAndType, sprite);
                ActionRecord record = createRecord(0, clickType, posRowAndType, color, top, bottom, text, textSize, fillMode);
                records.put(posRowAndType, record);
            } else if(pos == PosType.POS_WEN.getValue()) {
                // 将它视为跨越若干区域的元素
                SpriteBase sprite = createSubItem(color,qianRect.left + margin, top + margin,
                        geRect.right - margin, bottom - margin, text, textSize, fillMode);
                // A single PairSprite runs from the left of qianRect to the right of geRect;
                // setPriorId(4) repeats what onHit applies, so a restored POS_WEN mark matches the
                // one first placed.
                sprite.setPriorId(4);
                sprites.put(posRowAndType, sprite);
                ActionRecord record = createRecord(0, clickType, posRowAndType, color, top, bottom, text, textSize, fillMode);
                records.put(posRowAndType, record);
            }
        }
    }

    /**
     * The rectangle is set before onLoaded runs; callers that need a second column attach it with
     * setChild after this returns.
     */
    private PairSprite createSubItem(int color, float l, float t, float r, float b, String text, float textSize, int fillMode) {
        PairSprite sprite = new PairSprite(color, scale, text, textSize,fillMode);
        sprite.setRect(l, t, r, b);
        sprite.onLoaded();
        return sprite;
    }

    /**
     * Shapes 1 to 4 map to the four sprite classes below. The sprite gets a square whose half-side
     * is radiusScale around (cx, cy); cx 100, cy 130 and radius 20 give the bounds 80, 110, 120,
     * 150.
     */
    private SpriteBase createSprite(int clickType, int color, float cx, float cy, float radiusScale,  String text, float textSize) {
        SpriteBase sprite = null;
        switch (clickType) {
            case 0: break;
            case 1:
                sprite = new CircleSprite(color, strokeWidth, scale, text, textSize);
                break;
            case 2:
                sprite = new CrossSprite(color, strokeWidth, scale, text, textSize);
                break;
            case 3:
                sprite = new CircleFillWithTextSprite(color,strokeWidth,scale, text, textSize);
                break;
            case 4:
                sprite = new CircleStrokeWithTextSprite(color,strokeWidth,scale,text, textSize);
                break;
        }
        sprite.setRect(cx - radiusScale, cy - radiusScale, cx + radiusScale, cy + radiusScale);
        sprite.onLoaded();
        return sprite;
    }

    /**
     * Copies the arguments as given. The caller chooses logType: 0 for a plain placement, 1 when
     * the hit evicted a mark, 2 for the evicted copy.
     */
    private ActionRecord createRecord(int logType, int clickType, int posRowAndType, int color, float top, float bottom, String text, float textSize, int fillMode) {
        ActionRecord record = new ActionRecord();
        record.logType = logType;
        record.clickType = clickType;
        record.posRowAndType = posRowAndType;
        record.color = color;
        record.top = top;
        record.bottom = bottom;
        record.text = text;
        record.textSize = textSize;
        record.fillMode = fillMode;
        return  record;
    }
    /**
     * Static accessor for the value setTypeface last stored on any instance.
     */
    public static Typeface getTypeface() {
        return typeface;
    }

    /**
     * Reverses the newest record and recurses when that step belongs with the one below it.
     * Example: row 2 holds a QIANBAI mark and a hit lands at POS_QIAN in row 2. undoList then ends
     * with the QIANBAI copy (logType 2) followed by the QIAN record (logType 1). One undo removes
     * the QIAN sprite, recurses, and placeItem puts the QIANBAI mark back at its old key.
     */
    private void undoLastRecord() {
        // With an empty stack nothing happens, so extra undo calls are harmless no-ops.
        if (undoList != null && undoList.size() != 0) {
            int index = undoList.size() - 1;
            ActionRecord record = undoList.get(index);
            // 找到该元素，看他有没有子元素，如果有子元素看子元素有没有子元素
            if (record.logType == 0) {
                // A plain placement is reversed by dropping its sprite from the key it was placed
                // under.
                SpriteBase sprite = sprites.remove(record.posRowAndType);

                undoList.remove(index);
                // When the removed sprite reports a positive getRelCount, the next older record is
                // undone in the same call.
                if (sprite != null && sprite.getRelCount() > 0) {
                    undoLastRecord();
                }
            }
            // Tested after the logType 0 branch; record is a local copy, so a record handled above
            // does not match here.
            if (record.logType == 1) {
                // The new mark goes first so that, in the recursive call below, the logType 2 copy
                // becomes the top of the stack.
                SpriteBase sprite = sprites.remove(record.posRowAndType);
                undoList.remove(index);// 删除了合并记录
                undoLastRecord();// 一定要在下面将新元素添加进去才能去撤回
            } else if (record.logType == 2) {
                // The copy goes back under its original key through placeItem, which neither
                // checks occupancy nor touches undoList.
                placeItem(record.clickType, record.posRowAndType, record.color, record.top, record.bottom, record.text, record.fillMode);
                undoList.remove(index);// 先添加进去，再删除这片记录
            }
        }
    }
    /**
     * Returns TAG, the same string used as the cache key in load and save.
     */
    @Override
    public String getName() {
        return TAG;
    }

    /**
     * Always returns Float.MAX_VALUE, whatever marks are placed.
     */
    @Override
    public float getMinTop() {
        return Float.MAX_VALUE;
    }

    /**
     * Judged by sprites alone; records and undoList are not consulted.
     */
    @Override
    public boolean isEmpty() {
        return sprites == null || sprites.size() <= 0;
    }

    /**
     * Rebuilds the three collections from the JSON that save writes. Any exception ends the load
     * at that point, and entries already added stay in place.
     */
    @Override
    public void load(String fileName) {
        try {
            // Content that does not parse as a JSON object throws here, so nothing is loaded.
            String content = AppPrefs.getCacheData(fileName, TAG);
            JSONObject jsonObject = new JSONObject(content);
            // The key is spelled exactly as save writes it; both sides must use the same string.
            if (jsonObject.has("sprits")) {

                JSONArray arr = jsonObject.getJSONArray("sprits");
                // sprites is not cleared first, so marks already present stay unless a loaded
                // index replaces them.
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject json = arr.getJSONObject(i);
                    // The cast requires the parsed value to be an Integer; anything else throws
                    // ClassCastException, and the catch below ends the load.
                    Integer index = (Integer) json.get("index");
                    JSONObject spriteJson = json.getJSONObject("value");
                    SpriteBase spriteBase = SpriteFactory.createSprite(spriteJson);
                    // A null sprite is skipped; the matching records and undoList entries still
                    // load.
                    if (spriteBase != null) {//生产失败就无法显示了
                        sprites.put(index, spriteBase);
                    }
                }
            }
            // Cleared and refilled in saved order, so the newest record ends up last again and
            // undo order is kept.
            undoList.clear();
            if (jsonObject.has("undoList")) {
                JSONArray undoArr = jsonObject.getJSONArray("undoList");
                for (int i = 0; i < undoArr.length(); i++) {
                    JSONObject json = undoArr.getJSONObject(i);
                    // save writes every number as a string, so each field is read as text with a
                    // default of "0" and parsed; non-numeric text throws NumberFormatException and
                    // stops the load.
                    int logType = Integer.valueOf(JsonParseUtils.optString(json, "logType", "0").toString());
                    int clickType = Integer.valueOf(JsonParseUtils.optString(json, "clickType", "0").toString());
                    int posRowAndType = Integer.valueOf(JsonParseUtils.optString(json, "posRowAndType", "0").toString());
                    int color = Integer.valueOf(JsonParseUtils.optString(json, "color", "0").toString());
                    float top = Float.valueOf(JsonParseUtils.optString(json, "top", "0").toString());
                    float bottom = Float.valueOf(JsonParseUtils.optString(json, "bottom", "0").toString());
                    // save writes a null text as the string "null", which comes back here as those
                    // four letters rather than null.
                    String text = JsonParseUtils.optString(json, "text", "").toString();
                    float textSize = Float.valueOf(JsonParseUtils.optString(json, "textSize", "0").toString());
                    int fillMode = Integer.valueOf(JsonParseUtils.optString(json, "fillMode", "0").toString());
                    ActionRecord record = createRecord(logType, clickType, posRowAndType, color, top, bottom, text, textSize, fillMode);
                    undoList.add(record);
                }
            }
            // records is cleared, unlike sprites, before its entries are read.
            records.clear();
            if (jsonObject.has("hitItemRecord")) {
                JSONArray hitArr = jsonObject.getJSONArray("hitItemRecord");
                for (int i = 0; i < hitArr.length(); i++) {
                    JSONObject json = hitArr.getJSONObject(i);
                    // The map key is stored separately from posRowAndType and falls back to -1
                    // when absent.
                    Integer key = Integer.valueOf(JsonParseUtils.optString(json, "key", "-1").toString());
                    int logType = Integer.valueOf(JsonParseUtils.optString(json, "logType", "0").toString());
                    int clickType = Integer.valueOf(JsonParseUtils.optString(json, "clickType", "0").toString());
                    int posRowAndType = Integer.valueOf(JsonParseUtils.optString(json, "posRowAndType", "0").toString());
                    int color = Integer.valueOf(JsonParseUtils.optString(json, "color", "0").toString());
                    float top = Float.valueOf(JsonParseUtils.optString(json, "top", "0").toString());
                    float bottom = Float.valueOf(JsonParseUtils.optString(json, "bottom", "0").toString());
                    String text = JsonParseUtils.optString(json, "text", "").toString();
                    float textSize = Float.valueOf(JsonParseUtils.optString(json, "textSize", "0").toString());
                    int fillMode = Integer.valueOf(JsonParseUtils.optString(json, "fillMode", "0").toString());
                    ActionRecord record = createRecord(logType, clickType, posRowAndType, color, top, bottom, text, textSize, fillMode);
                    records.put(key, record);
                }
            }
        } catch (Exception ex) {
            // Errors are only printed; load has no return value, so callers cannot tell a failed
            // load from an empty one.
            ex.printStackTrace();
        }
    }

    @Override
    public int save(String fileName) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray arr = new JSONArray();
            // One entry per key, holding the key and the sprite's own toJson output, which load
            // hands to SpriteFactory.
            for (Integer index : sprites.keySet()) {
                JSONObject json = new JSONObject();
                json.put("index", index);
                JSONObject value = sprites.get(index).toJson();
                json.put("value", value);
                arr.put(json);
            }
            jsonObject.put("sprits", arr);
            arr = new JSONArray();
            for (int index = 0; index < undoList.size(); ++index) {
                JSONObject json = new JSONObject();
                ActionRecord record = undoList.get(index);
                // Numbers are written as strings through "" + value; load parses them back with
                // Integer.valueOf and Float.valueOf.
                json.put("logType", "" + record.logType);
                json.put("clickType", "" + record.clickType);
                json.put("posRowAndType", "" + record.posRowAndType);
                json.put("color", "" + record.color);
                json.put("top", "" + record.top);
                json.put("bottom", "" + record.bottom);
                // "" + record.text turns a null text into the string "null".
                json.put("text", "" + record.text);
                json.put("textSize", "" + record.textSize);
                json.put("fillMode", "" + record.fillMode);
                arr.put(json);
            }
            jsonObject.put("undoList", arr);
            arr = new JSONArray();
            // The map key is written as its own field, so records whose posRowAndType differs from
            // their key load back under the same key.
            for (Integer index : records.keySet()) {
                JSONObject json = new JSONObject();
                ActionRecord record = records.get(index);
                json.put("key", "" + index);
                json.put("logType", "" + record.logType);
                json.put("clickType", "" + record.clickType);
                json.put("posRowAndType", "" + record.posRowAndType);
                json.put("color", "" + record.color);
                json.put("top", "" + record.top);
                json.put("bottom", "" + record.bottom);
                json.put("text", "" + record.text);
                json.put("textSize", "" + record.textSize);
                json.put("fillMode", "" + record.fillMode);
                arr.put(json);
            }
            jsonObject.put("hitItemRecord", arr);
            String value = jsonObject.toString();
            // Nothing is written when any step above throws; the catch only prints the error.
            AppPrefs.cacheIssueData(fileName, TAG, value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Returns 0 after success and after failure alike.
        return 0;
    }

    @Override
    public int undo() {
        undoLastRecord();
        return 1;
    }

    /**
     * posRowAndType packs the row above the low four bits and the position in them; top and bottom
     * are the row's pixel bounds. Every branch pushes exactly one new record onto undoList.
     */
    public void onHit(int clickType, int posRowAndType, int color, float top, float bottom, String text, int fillMode) {
        // 54 (0x36) gives row 3 and pos 6, POS_QIANBAI.
        int row = posRowAndType >> 4;
        int pos = posRowAndType & 0x0F;
        // The sum and tail positions skip isOccupied and tryMerge. A mark already at the same key is
        // dropped by put with no logType 2 record, so undo cannot bring it back.
        if(pos == PosType.POS_SUM.getValue()) {
            // 总和(0),千(1),百(2),拾(3),个(4),尾(5),千百(6),千拾(7),千个(8),百拾(9),百个(10),拾个(11)属于组合位置
            float l = sumRect.left;
            // Same geometry as the POS_SUM branch of placeItem, inset by sumMargin.
            float r = sumRect.right;
            SpriteBase sprite = createSprite(clickType, color, (l + r) / 2, (top + bottom) / 2,
                    (Math.min(r - l, bottom - top) / 2) - sumMargin, text, textSize);
            // (row << 4) + pos rebuilds posRowAndType for any non-negative input, so the key
            // matches the value the caller passed in.
            int offset = (row << 4) + pos;
            sprite.setRefIndex(offset);
            sprites.put(offset, sprite);
            if (undoList == null) {
                undoList = new ArrayList<ActionRecord>();
            }
            // Always logType 0 here, since this branch never evicts a mark.
            ActionRecord record = createRecord(0, clickType, offset, color, top, bottom, text, textSize, fillMode);
            records.put(offset, record);
            undoList.add(record);
        } else {
            if(pos == PosType.POS_QIAN.getValue()) {
                // isOccupied and tryMerge take a different index, row * 6 + position, which they
                // split again with / 6 and % 6. Row 3 at POS_QIAN gives 19, and 19 / 6 = 3, 19 % 6
                // = 1. Only the six single positions 0 to 5 survive this encoding.
                int index = row * 6 + PosType.POS_QIAN.getValue();
                // Stays 0 when the column is free, so undo removes only the new mark.
                int logType = 0;
                // isOccupied is true when this column of the row is already covered. tryMerge then
                // removes one covering mark and pushes a logType 2 copy of it on undoList. The
                // record pushed below therefore carries logType 1, so that undo restores the
                // removed mark after removing the new one.
                if (isOccupied(index)) {
                    tryMerge(index);
                    logType = 1;
                }
                // A clickType of 13 at POS_QIAN draws shape 3, a CircleFillWithTextSprite, centred
                // in the column with radius half the smaller of column width and row height, minus
                // itemMargin.
                if(clickType >= 10) {
                    float l = qianRect.left;
                    float r = qianRect.right;
                    float radius = (Math.min(r - l, bottom - top) / 2) - itemMargin;
                    SpriteBase sprite = createSprite(clickType % 10, color, (l + r) / 2, (top + bottom) / 2, radius, text, qianSize);
                    int offset = (row << 4) + pos;
                    sprite.setRefIndex(offset);
                    sprites.put(offset, sprite);
                }
                else {
                    // Below 10 the mark is a PairSprite filling the column inset by margin; no
                    // refIndex is set on this branch.
                    PairSprite sprite = createSubItem(color, qianRect.left + margin, top + margin, qianRect.right - margin, bottom - margin, text, textSize, fillMode);
                    int offset = (row << 4) + pos;
                    sprites.put(offset, sprite);
                }
                if (undoList == null) {
                    undoList = new ArrayList<ActionRecord>();
                }
                int offset = (row << 4) + pos;
                // The record keeps the original clickType, 13 in the example above, so placeItem
                // repeats the same % 10 choice when it rebuilds.
                ActionRecord record = createRecord(logType, clickType, offset, color, top, bottom, text, qianSize, fillMode);
                records.put(offset, record);
                undoList.add(record);
            } else if(pos == PosType.POS_BAI.getValue()) {
                // Row 1 at POS_BAI gives index 8, which isOccupied and tryMerge split back into
                // row 1 and position 2.
                int index = row * 6 + PosType.POS_BAI.getValue();
                int logType = 0;
                if (isOccupied(index)) {
                    tryMerge(index);
                    logType = 1;
                }
                if(clickType >= 10) {
                    float l = baiRect.left;
                    float r = baiRect.right;
                    float radius = (Math.min(r - l, bottom - top) / 2) - itemMargin;
                    SpriteBase sprite = createSprite(clickType % 10, color, (l + r) / 2, (top + bottom) / 2, radius, text, qianSize);
                    int offset = (row << 4) + pos;
                    sprite.setRefIndex(offset);
                    sprites.put(offset, sprite);
                } else {
                    PairSprite sprite = createSubItem(color, baiRect.left + margin, top + margin, baiRect.right - margin, bottom - margin, text, textSize, fillMode);
                    int offset = (row << 4) + pos;
                    sprites.put(offset, sprite);
                }
                if (undoList == null) {
                    undoList = new ArrayList<ActionRecord>();
                }
                int offset = (row << 4) + pos;
                ActionRecord record = createRecord(logType, clickType, offset, color, top, bottom, text, qianSize, fillMode);
                records.put(offset, record);
                undoList.add(record);
            } else if(pos == PosType.POS_SHI.getValue()) {
                // Row 1 at POS_SHI gives index 9.
                int index = row * 6 + PosType.POS_SHI.getValue();
                int logType = 0;
                if (isOccupied(index)) {
                    tryMerge(index);
                    logType = 1;
                }
                if(clickType >= 10) {
                    float l = shiRect.left;
                    float r = shiRect.right;
                    float radius = (Math.min(r - l, bottom - top) / 2) - itemMargin;
                    SpriteBase sprite = createSprite(clickType % 10, color, (l + r) / 2, (top + bottom) / 2, radius, text, qianSize);
                    int offset = (row << 4) + pos;
                    sprite.setRefIndex(offset);
                    sprites.put(offset, sprite);
                } else {
                    PairSprite sprite = createSubItem(color, shiRect.left + margin, top + margin, shiRect.right - margin, bottom - margin, text, textSize, fillMode);
                    int offset = (row << 4) + pos;
                    sprites.put(offset, sprite);
                }
                if (undoList == null) {
                    undoList = new ArrayList<ActionRecord>();
                }
                int offset = (row << 4) + pos;
                ActionRecord record = createRecord(logType, clickType, offset, color, top, bottom, text, qianSize, fillMode);
                records.put(offset, record);
                undoList.add(record);
            } else if(pos == PosType.POS_GE.getValue()) {
                // Row 1 at POS_GE gives index 10.
                int index = row * 6 + PosType.POS_GE.getValue();
                int logType = 0;
                if (isOccupied(index)) {
                    tryMerge(index);
                    logType = 1;
                }
                if(clickType >= 10) {
                    float l = geRect.left;
                    float r = geRect.right;
                    float radius = (Math.min(r - l, bottom - top) / 2) - itemMargin;
                    SpriteBase sprite = createSprite(clickType % 10, color, (l + r) / 2, (top + bottom) / 2, radius, text, qianSize);
                    int offset = (row << 4) + pos;
                    sprite.setRefIndex(offset);
                    sprites.put(offset, sprite);
                } else {
                    PairSprite sprite = createSubItem(color, geRect.left + margin, top + margin, geRect.right - margin, bottom - margin, text, textSize, fillMode);
                    int offset = (row << 4) + pos;
                    sprites.put(offset, sprite);
                }
                if (undoList == null) {
                    undoList = new ArrayList<ActionRecord>();
                }
                int offset = (row << 4) + pos;
                ActionRecord record = createRecord(logType, clickType, offset, color, top, bottom, text, qianSize, fillMode);
                records.put(offset, record);
                undoList.add(record);
            } else if(pos == PosType.POS_WEI.getValue()) {
                // POS_WEI skips isOccupied and tryMerge; clickType goes to createSprite with no %
                // 10 step.
                float l = weiRect.left;
                float r = weiRect.right;
                SpriteBase sprite = createSprite(clickType, color, (l + r) / 2, (top + bottom) / 2,
                        (Math.min(r - l, bottom - top) / 2) - itemMargin, text, qianSize);
                int offset = (row << 4) + pos;
                sprite.setRefIndex(offset);
                sprites.put(offset, sprite);
                if (undoList == null) {
                    undoList = new ArrayList<ActionRecord>();
                }
                int offset2 = (row << 4) + pos;
                // The record stores weiSize, though the sprite above was drawn with qianSize.
                ActionRecord record = createRecord(0, clickType, offset2, color, top, bottom, text, weiSize, fillMode);
                records.put(offset2, record);
                undoList.add(record);
            } else if(pos == PosType.POS_QIANBAI.getValue()) {
                // 合并千和百位
                int indexQian = row * 6 + PosType.POS_QIAN.getValue();
                // For a spanning mark each covered column gets its own index in the row * 6
                // encoding.
                int indexBai = row * 6 + PosType.POS_BAI.getValue();
                int logType = 0;// 默认没有成功合并
                if (isOccupied(indexQian)) {
                    tryMerge(indexQian);
                    logType = 1;// 千位合并成功最优先
                } else if (isOccupied(indexBai)) {
                    tryMerge(indexBai);
                    logType = 1;// 百位合并成功
                }
                // At most one mark is evicted per hit. If row 0 holds one mark at POS_QIAN and
                // another at POS_BAI, only the POS_QIAN one is removed; the POS_BAI mark stays and
                // the new pair is drawn over it.
                PairSprite sprite = createSubItem(color, qianRect.left + margin, top + margin, qianRect.right - margin, bottom - margin, text, textSize, fillMode);
                sprite.setChild(createSubItem(color, baiRect.left + margin, top + margin, baiRect.right - margin, bottom - margin, text, textSize, fillMode));
                int offset = (row << 4) + pos;
                sprites.put(offset, sprite);
                if (undoList == null) {
                    undoList = new ArrayList<ActionRecord>();
                }
                int offset2 = (row << 4) + pos;
                ActionRecord record = createRecord(logType, clickType, offset2, color, top, bottom, text, textSize, fillMode);
                records.put(offset2, record);
                undoList.add(record);
            } else if(pos == PosType.POS_QIANSHI.getValue()) {
                // POS_QIAN is checked before POS_SHI, so a mark covering POS_QIAN is the one
                // evicted when both are covered.
                int indexQian = row * 6 + PosType.POS_QIAN.getValue();
                int indexShi = row * 6 + PosType.POS_SHI.getValue();
                int logType = 0;
                if (isOccupied(indexQian)) {
                    tryMerge(indexQian);
                    logType = 1;
                } else if (isOccupied(indexShi)) {
                    tryMerge(indexShi);
                    logType = 1;
                }
                // The parent sprite spans qianRect and the child spans shiRect; the column between
                // them gets no part of this mark.
                PairSprite sprite = createSubItem(color, qianRect.left + margin, top + margin, qianRect.right - margin, bottom - margin, text, textSize, fillMode);
                sprite.setChild(createSubItem(color, shiRect.left + margin, top + margin, shiRect.right - margin, bottom - margin, text, textSize, fillMode));
                int offset = (row << 4) + pos;
                sprites.put(offset, sprite);
                if (undoList == null) {
                    undoList = new ArrayList<ActionRecord>();
                }
                int offset2 = (row << 4) + pos;
                ActionRecord record = createRecord(logType, clickType, offset2, color, top, bottom, text, textSize, fillMode);
                records.put(offset2, record);
                undoList.add(record);
            } else if(pos == PosType.POS_QIANGE.getValue()) {
                // POS_QIAN takes priority over POS_GE, in the same way as the other pairs.
                int indexQian = row * 6 + PosType.POS_QIAN.getValue();
                int indexGe = row * 6 + PosType.POS_GE.getValue();
                int logType = 0;
                if (isOccupied(indexQian)) {
                    tryMerge(indexQian);
                    logType = 1;
                } else if (isOccupied(indexGe)) {
                    tryMerge(indexGe);
                    logType = 1;
                }
                // The parent spans qianRect and the child spans geRect, leaving the two middle
                // columns uncovered by this mark.
                PairSprite sprite = createSubItem(color,qianRect.left + margin, top + margin,
                        qianRect.right - margin, bottom - margin, text, textSize, fillMode);
                sprite.setChild(createSubItem(color, geRect.left + margin, top + margin,
                        geRect.right - margin, bottom - margin, text, textSize, fillMode));
                int offset = (row << 4) + pos;
                sprites.put(offset, sprite);
                if (undoList == null) {
                    undoList = new ArrayList<ActionRecord>();
                }
                int offset2 = (row << 4) + pos;
                ActionRecord record = createRecord(logType, clickType, offset2, color, top, bottom, text, textSize, fillMode);
                records.put(offset2, record);
                undoList.add(record);
            } else if(pos == PosType.POS_BAISHI.getValue()) {
                // POS_BAI takes priority over POS_SHI.
                int indexBai = row * 6 + PosType.POS_BAI.getValue();
                int indexShi = row * 6 + PosType.POS_SHI.getValue();
                int logType = 0;
                if (isOccupied(indexBai)) {
                    tryMerge(indexBai);
                    logType = 1;
                } else if (isOccupied(indexShi)) {
                    tryMerge(indexShi);
                    logType = 1;
                }
                // The parent spans baiRect and the child spans shiRect, two neighbouring columns.
                PairSprite sprite = createSubItem(color,baiRect.left + margin, top + margin,
                        baiRect.right - margin, bottom - margin, text, textSize, fillMode);
                sprite.setChild(createSubItem(color, shiRect.left + margin, top + margin,
                        shiRect.right - margin, bottom - margin, text, textSize, fillMode));
                int offset = (row << 4) + pos;
                sprites.put(offset, sprite);
                if (undoList == null) {
                    undoList = new ArrayList<ActionRecord>();
                }
                int offset2 = (row << 4) + pos;
                ActionRecord record = createRecord(logType, clickType, offset2, color, top, bottom, text, textSize, fillMode);
                records.put(offset2, record);
                undoList.add(record);
            } else if(pos == PosType.POS_BAIGE.getValue()) {
                // POS_BAI takes priority over POS_GE.
                int indexBai = row * 6 + PosType.POS_BAI.getValue();
                int indexGe = row * 6 + PosType.POS_GE.getValue();
                int logType = 0;
                if (isOccupied(indexBai)) {
                    tryMerge(indexBai);
                    logType = 1;
                } else if (isOccupied(indexGe)) {
                    tryMerge(indexGe);
                    logType = 1;
                }
                PairSprite sprite = createSubItem(color,baiRect.left + margin, top + margin,
                        baiRect.right - margin, bottom - margin, text, textSize, fillMode);
                sprite.setChild(createSubItem(color, geRect.left + margin, top + margin,
                        geRect.right - margin, bottom - margin, text, textSize, fillMode));
                int offset = (row << 4) + pos;
                sprites.put(offset, sprite);
                if (undoList == null) {
                    undoList = new ArrayList<ActionRecord>();
                }
                int offset2 = (row << 4) + pos;
                ActionRecord record = createRecord(logType, clickType, offset2, color, top, bottom, text, textSize, fillMode);
                records.put(offset2, record);
                undoList.add(record);
            } else if(pos == PosType.POS_SHIGE.getValue()) {
                // POS_SHI takes priority over POS_GE.
                int indexShi = row * 6 + PosType.POS_SHI.getValue();
                int indexGe = row * 6 + PosType.POS_GE.getValue();
                int logType = 0;
                if (isOccupied(indexShi)) {
                    tryMerge(indexShi);
                    logType = 1;
                } else if (isOccupied(indexGe)) {
                    tryMerge(indexGe);
                    logType = 1;
                }
                PairSprite sprite = createSubItem(color,shiRect.left + margin, top + margin,
                        shiRect.right - margin, bottom - margin, text, textSize, fillMode);
                sprite.setChild(createSubItem(color, geRect.left + margin, top + margin,
                        geRect.right - margin, bottom - margin, text, textSize, fillMode));
                int offset = (row << 4) + pos;
                sprites.put(offset, sprite);
                if (undoList == null) {
                    undoList = new ArrayList<ActionRecord>();
                }
                int offset2 = (row << 4) + pos;
                ActionRecord record = createRecord(logType, clickType, offset2, color, top, bottom, text, textSize, fillMode);
                records.put(offset2, record);
                undoList.add(record);
            } else if(pos == PosType.POS_WEN.getValue()) {
                // The four columns are checked left to right and only the first covered one
                // triggers an eviction. If row 0 holds a POS_QIAN mark and a POS_GE mark, the
                // POS_QIAN mark is removed and the POS_GE mark stays beneath the new span.
                int indexQian = row * 6 + PosType.POS_QIAN.getValue();
                int indexBai = row * 6 + PosType.POS_BAI.getValue();
                int indexShi = row * 6 + PosType.POS_SHI.getValue();
                int indexGe = row * 6 + PosType.POS_GE.getValue();
                int logType = 0;
                if (isOccupied(indexQian)) {
                    tryMerge(indexQian);
                    logType = 1;
                } else if (isOccupied(indexBai)) {
                    tryMerge(indexBai);
                    logType = 1;
                } else if (isOccupied(indexShi)) {
                    tryMerge(indexShi);
                    logType = 1;
                } else if (isOccupied(indexGe)) {
                    tryMerge(indexGe);
                    logType = 1;
                }
                // 将它视为跨越若干区域的元素
                SpriteBase sprite = createSubItem(color,qianRect.left + margin, top + margin,
                        geRect.right - margin, bottom - margin, text, textSize, fillMode);
                // The same setPriorId(4) call appears in placeItem, so a rebuilt POS_WEN mark gets
                // the same setting.
                sprite.setPriorId(4);
                int offset = (row << 4) + pos;
                sprites.put(offset, sprite);
                if (undoList == null) {
                    undoList = new ArrayList<ActionRecord>();
                }
                int offset2 = (row << 4) + pos;
                ActionRecord record = createRecord(logType, clickType, offset2, color, top, bottom, text, textSize, fillMode);
                records.put(offset2, record);
                undoList.add(record);
            }
        }
    }

    /**
     * Writes the static field, so the new colour is seen by every instance.
     */
    public void setLayerStyle(BoardTheme bean) {
        layerStyle = bean.highlightColor;
    }

    /**
     * sprites is a HashMap, so where marks overlap the order they are drawn in is not defined.
     */
    public void draw(Canvas canvas) {
        for (SpriteBase sprite : sprites.values()) {
            if(sprite != null) {
                // With no drawer set each sprite draws itself; otherwise the drawer goes to
                // drawIn.
                if (drawer == null) {
                    sprite.draw(canvas);
                } else {
                    sprite.drawIn(drawer, canvas);
                }
            }
        }
    }

    /**
     * Recomputes sizes and column bounds from width and scale and empties sprites, records and
     * undoList, so every placed mark and every undo step is lost on each call.
     */
    public void layoutRects() {
        // Pair rectangles are inset by 2 * scale from each column edge.
        margin = (2 * scale);
        sprites.clear();
        records.clear();
        if(undoList != null) {
            undoList.clear();
        }
        // With scale 1.5 these give 42, 30 and 18 pixels.
        qianSize = (28 * scale);
        weiSize = (20 * scale);
        textSize = (12 * scale);

        gap = width * 0.009375f;

        // The first 18.933% of the width gets no rect; no position maps there.
        float l = 0;
        float r = l + width * 0.18933f;
        l = r;
        r = l + width * 0.08533333f;
        // With width 750 the first region ends at 142.00, and POS_SUM then runs from 149.03 to
        // 206.00 after a 7.03 inset on its left.
        sumRect = new RectF(l + width * 0.009375f, 0, r, 0);
        // After another 7.03 inset each single column is 14.4% wide: 108 pixels at width 750, so
        // POS_QIAN spans 213.03 to 321.03 and POS_GE ends at 645.03.
        l = r + width * 0.009375f;
        r = l + width * 0.144f;
        qianRect = new RectF(l, 0, r, 0);
        l = r;
        r = l + width * 0.144f;
        baiRect = new RectF(l, 0, r, 0);
        l = r;
        r = l + width * 0.144f;
        shiRect = new RectF(l, 0, r, 0);
        l = r;
        r = l + width * 0.144f;
        geRect = new RectF(l, 0, r, 0);
        l = r;
        // POS_WEI takes whatever width remains, 105 pixels in the same example.
        r = width;
        weiRect = new RectF(l, 0, r, 0);
    }

    /**
     * Takes index = row * 6 + position, not a sprites key. Row 3 at POS_QIAN is 19, giving row 3
     * and position 1. For POS_SUM and POS_WEI only that column's own key counts as taken.
     */
    public boolean isOccupied(int index) {
        int row = index / 6;
        int pos = index % 6;
        // 总和(0),千(1),百(2),拾(3),个(4),尾(5),千百(6),千拾(7),千个(8),百拾(9),百个(10),拾个(11)属于组合位置
        // 行号 * 16 + 列号
        // 总和和尾位置不能放组合位置
        if(pos == PosType.POS_SUM.getValue() && sprites.containsKey((row << 4) + pos)) {
            return true;
        }
        if(pos == PosType.POS_WEI.getValue() && sprites.containsKey((row << 4) + pos)) {
            return true;
        }
        // A single column is taken by its own mark, by any of the three pairs that include it, or
        // by a POS_WEN span.
        if(pos == PosType.POS_QIAN.getValue()) {
            return (sprites.containsKey((row << 4) + PosType.POS_QIAN.getValue()) ||
                    sprites.containsKey((row << 4) + PosType.POS_QIANBAI.getValue()) ||
                    sprites.containsKey((row << 4) + PosType.POS_QIANSHI.getValue()) ||
                    sprites.containsKey((row << 4) + PosType.POS_QIANGE.getValue()) ||
                    sprites.containsKey((row << 4) + PosType.POS_WEN.getValue()));
        } else if(pos == PosType.POS_BAI.getValue()) {
            return (sprites.containsKey((row << 4) + PosType.POS_BAI.getValue()) ||
                    sprites.containsKey((row << 4) + PosType.POS_QIANBAI.getValue()) ||
                    sprites.containsKey((row << 4) + PosType.POS_BAISHI.getValue()) ||
                    sprites.containsKey((row << 4) + PosType.POS_BAIGE.getValue()) ||
                    sprites.containsKey((row << 4) + PosType.POS_WEN.getValue()));
        } else if(pos == PosType.POS_SHI.getValue()) {
            return (sprites.containsKey((row << 4) + PosType.POS_SHI.getValue()) ||
                    sprites.containsKey((row << 4) + PosType.POS_QIANSHI.getValue()) ||
                    sprites.containsKey((row << 4) + PosType.POS_BAISHI.getValue()) ||
                    sprites.containsKey((row << 4) + PosType.POS_SHIGE.getValue()) ||
                    sprites.containsKey((row << 4) + PosType.POS_WEN.getValue()));
        } else if(pos == PosType.POS_GE.getValue()) {
            return (sprites.containsKey((row << 4) + PosType.POS_GE.getValue()) ||
                    sprites.containsKey((row << 4) + PosType.POS_QIANGE.getValue()) ||
                    sprites.containsKey((row << 4) + PosType.POS_BAIGE.getValue()) ||
                    sprites.containsKey((row << 4) + PosType.POS_SHIGE.getValue()) ||
                    sprites.containsKey((row << 4) + PosType.POS_WEN.getValue()));
        }
        // Reached only for POS_SUM or POS_WEI with no mark at that key.
        return false;
    }

    /**
     * Removes at most one mark covering the indexed column and pushes a logType 2 copy of its
     * record, returning true when something was removed. The POS_WEN span is checked first, then
     * the single mark, then the pairs in code order.
     */
    public boolean tryMerge(int index) {
        int row = index / 6;
        int pos = index % 6;
        // 总和(0),千(1),百(2),拾(3),个(4),尾(5),千百(6),千拾(7),千个(8),百拾(9),百个(10),拾个(11)属于组合位置
        if(pos == PosType.POS_SUM.getValue() && sprites.containsKey((row << 4) + pos)) {
            // Relies on records having an entry for every key in sprites.
            ActionRecord record = records.get((row << 4) + pos);
            // The copy keeps the evicted mark's own key, so placeItem rebuilds it exactly where it
            // was.
            ActionRecord record2 = createRecord(2, record.clickType, record.posRowAndType, record.color,
                    record.top, record.bottom, record.text, record.textSize, record.fillMode);
            // Pushed before the caller pushes its logType 1 record, so the copy ends up directly
            // below it.
            undoList.add(record2);

            // The sprite and its record are both removed so isOccupied no longer sees the column
            // as taken.
            sprites.remove(record.posRowAndType);
            records.remove(record.posRowAndType);
            return true;
        }
        if(pos == PosType.POS_WEI.getValue() && sprites.containsKey((row << 4) + pos)) {
            ActionRecord record = records.get((row << 4) + pos);
            ActionRecord record2 = createRecord(2, record.clickType, record.posRowAndType, record.color,
                    record.top, record.bottom, record.text, record.textSize, record.fillMode);
            undoList.add(record2);

            sprites.remove(record.posRowAndType);
            records.remove(record.posRowAndType);
            return true;
        }
        if(pos == PosType.POS_QIAN.getValue()) {
            // A span over all four columns is checked before this column's own mark.
            if(sprites.containsKey((row << 4) + PosType.POS_WEN.getValue())) {
                ActionRecord record = records.get((row << 4) + PosType.POS_WEN.getValue());
                ActionRecord record2 = createRecord(2, record.clickType, record.posRowAndType, record.color,
                        record.top, record.bottom, record.text, record.textSize, record.fillMode);
                undoList.add(record2);

                sprites.remove(record.posRowAndType);
                records.remove(record.posRowAndType);
                return true;
            } else if(sprites.containsKey((row << 4) + PosType.POS_QIAN.getValue())) {
                ActionRecord record = records.get((row << 4) + PosType.POS_QIAN.getValue());
                ActionRecord record2 = createRecord(2, record.clickType, record.posRowAndType, record.color,
                        record.top, record.bottom, record.text, record.textSize, record.fillMode);
                undoList.add(record2);

                sprites.remove(record.posRowAndType);
                records.remove(record.posRowAndType);
                return true;
            } else if(sprites.containsKey((row << 4) + PosType.POS_QIANBAI.getValue())) {
                ActionRecord record = records.get((row << 4) + PosType.POS_QIANBAI.getValue());
                ActionRecord record2 = createRecord(2, record.clickType, record.posRowAndType, record.color,
                        record.top, record.bottom, record.text, record.textSize, record.fillMode);
                undoList.add(record2);

                sprites.remove(record.posRowAndType);
                records.remove(record.posRowAndType);
                return true;
            } else if(sprites.containsKey((row << 4) + PosType.POS_QIANSHI.getValue())) {
                ActionRecord record = records.get((row << 4) + PosType.POS_QIANSHI.getValue());
                ActionRecord record2 = createRecord(2, record.clickType, record.posRowAndType, record.color,
                        record.top, record.bottom, record.text, record.textSize, record.fillMode);
                undoList.add(record2);

                sprites.remove(record.posRowAndType);
                records.remove(record.posRowAndType);
                return true;
            } else if(sprites.containsKey((row << 4) + PosType.POS_QIANGE.getValue())) {
                ActionRecord record = records.get((row << 4) + PosType.POS_QIANGE.getValue());
                ActionRecord record2 = createRecord(2, record.clickType, record.posRowAndType, record.color,
                        record.top, record.bottom, record.text, record.textSize, record.fillMode);
                undoList.add(record2);

                sprites.remove(record.posRowAndType);
                records.remove(record.posRowAndType);
                return true;
            } else {
                // No mark covers POS_QIAN in this row, so nothing is pushed onto undoList.
                return false;
            }
        } else if(pos == PosType.POS_BAI.getValue()) {
            // For POS_BAI the order is the POS_WEN span, the single mark, then QIANBAI, BAISHI and
            // BAIGE.
            if(sprites.containsKey((row << 4) + PosType.POS_WEN.getValue())) {
                ActionRecord record = records.get((row << 4) + PosType.POS_WEN.getValue());
                ActionRecord record2 = createRecord(2, record.clickType, record.posRowAndType, record.color,
                        record.top, record.bottom, record.text, record.textSize, record.fillMode);
                undoList.add(record2);

                sprites.remove(record.posRowAndType);
                records.remove(record.posRowAndType);
                return true;
            } else if(sprites.containsKey((row << 4) + PosType.POS_BAI.getValue())) {
                ActionRecord record = records.get((row << 4) + PosType.POS_BAI.getValue());
                ActionRecord record2 = createRecord(2, record.clickType, record.posRowAndType, record.color,
                        record.top, record.bottom, record.text, record.textSize, record.fillMode);
                undoList.add(record2);

                sprites.remove(record.posRowAndType);
                records.remove(record.posRowAndType);
                return true;
            } else if(sprites.containsKey((row << 4) + PosType.POS_QIANBAI.getValue())) {
                ActionRecord record = records.get((row << 4) + PosType.POS_QIANBAI.getValue());
                ActionRecord record2 = createRecord(2, record.clickType, record.posRowAndType, record.color,
                        record.top, record.bottom, record.text, record.textSize, record.fillMode);
                undoList.add(record2);

                sprites.remove(record.posRowAndType);
                records.remove(record.posRowAndType);
                return true;
            } else if(sprites.containsKey((row << 4) + PosType.POS_BAISHI.getValue())) {
                ActionRecord record = records.get((row << 4) + PosType.POS_BAISHI.getValue());
                ActionRecord record2 = createRecord(2, record.clickType, record.posRowAndType, record.color,
                        record.top, record.bottom, record.text, record.textSize, record.fillMode);
                undoList.add(record2);

                sprites.remove(record.posRowAndType);
                records.remove(record.posRowAndType);
                return true;
            } else if(sprites.containsKey((row << 4) + PosType.POS_BAIGE.getValue())) {
                ActionRecord record = records.get((row << 4) + PosType.POS_BAIGE.getValue());
                ActionRecord record2 = createRecord(2, record.clickType, record.posRowAndType, record.color,
                        record.top, record.bottom, record.text, record.textSize, record.fillMode);
                undoList.add(record2);

                sprites.remove(record.posRowAndType);
                records.remove(record.posRowAndType);
                return true;
            } else {
                return false;
            }
        } else if(pos == PosType.POS_SHI.getValue()) {
            // For POS_SHI the order is the POS_WEN span, the single mark, then QIANSHI, BAISHI and
            // SHIGE.
            if(sprites.containsKey((row << 4) + PosType.POS_WEN.getValue())) {
                ActionRecord record = records.get((row << 4) + PosType.POS_WEN.getValue());
                ActionRecord record2 = createRecord(2, record.clickType, record.posRowAndType, record.color,
                        record.top, record.bottom, record.text, record.textSize, record.fillMode);
                undoList.add(record2);

                sprites.remove(record.posRowAndType);
                records.remove(record.posRowAndType);
                return true;
            } else if(sprites.containsKey((row << 4) + PosType.POS_SHI.getValue())) {
                ActionRecord record = records.get((row << 4) + PosType.POS_SHI.getValue());
                ActionRecord record2 = createRecord(2, record.clickType, record.posRowAndType, record.color,
                        record.top, record.bottom, record.text, record.textSize, record.fillMode);
                undoList.add(record2);

                sprites.remove(record.posRowAndType);
                records.remove(record.posRowAndType);
                return true;
            } else if(sprites.containsKey((row << 4) + PosType.POS_QIANSHI.getValue())) {
                ActionRecord record = records.get((row << 4) + PosType.POS_QIANSHI.getValue());
                ActionRecord record2 = createRecord(2, record.clickType, record.posRowAndType, record.color,
                        record.top, record.bottom, record.text, record.textSize, record.fillMode);
                undoList.add(record2);

                sprites.remove(record.posRowAndType);
                records.remove(record.posRowAndType);
                return true;
            } else if(sprites.containsKey((row << 4) + PosType.POS_BAISHI.getValue())) {
                ActionRecord record = records.get((row << 4) + PosType.POS_BAISHI.getValue());
                ActionRecord record2 = createRecord(2, record.clickType, record.posRowAndType, record.color,
                        record.top, record.bottom, record.text, record.textSize, record.fillMode);
                undoList.add(record2);

                sprites.remove(record.posRowAndType);
                records.remove(record.posRowAndType);
                return true;
            } else if(sprites.containsKey((row << 4) + PosType.POS_SHIGE.getValue())) {
                ActionRecord record = records.get((row << 4) + PosType.POS_SHIGE.getValue());
                ActionRecord record2 = createRecord(2, record.clickType, record.posRowAndType, record.color,
                        record.top, record.bottom, record.text, record.textSize, record.fillMode);
                undoList.add(record2);

                sprites.remove(record.posRowAndType);
                records.remove(record.posRowAndType);
                return true;
            } else {
                return false;
            }
        } else if(pos == PosType.POS_GE.getValue()) {
            // For POS_GE the order is the POS_WEN span, the single mark, then QIANGE, BAIGE and
            // SHIGE.
            if(sprites.containsKey((row << 4) + PosType.POS_WEN.getValue())) {
                ActionRecord record = records.get((row << 4) + PosType.POS_WEN.getValue());
                ActionRecord record2 = createRecord(2, record.clickType, record.posRowAndType, record.color,
                        record.top, record.bottom, record.text, record.textSize, record.fillMode);
                undoList.add(record2);

                sprites.remove(record.posRowAndType);
                records.remove(record.posRowAndType);
                return true;
            }else if(sprites.containsKey((row << 4) + PosType.POS_GE.getValue())) {
                ActionRecord record = records.get((row << 4) + PosType.POS_GE.getValue());
                ActionRecord record2 = createRecord(2, record.clickType, record.posRowAndType, record.color,
                        record.top, record.bottom, record.text, record.textSize, record.fillMode);
                undoList.add(record2);

                sprites.remove(record.posRowAndType);
                records.remove(record.posRowAndType);
                return true;
            }else if(sprites.containsKey((row << 4) + PosType.POS_QIANGE.getValue())) {
                ActionRecord record = records.get((row << 4) + PosType.POS_QIANGE.getValue());
                ActionRecord record2 = createRecord(2, record.clickType, record.posRowAndType, record.color,
                        record.top, record.bottom, record.text, record.textSize, record.fillMode);
                undoList.add(record2);

                sprites.remove(record.posRowAndType);
                records.remove(record.posRowAndType);
                return true;
            }else if(sprites.containsKey((row << 4) + PosType.POS_BAIGE.getValue())) {
                ActionRecord record = records.get((row << 4) + PosType.POS_BAIGE.getValue());
                ActionRecord record2 = createRecord(2, record.clickType, record.posRowAndType, record.color,
                        record.top, record.bottom, record.text, record.textSize, record.fillMode);
                undoList.add(record2);

                sprites.remove(record.posRowAndType);
                records.remove(record.posRowAndType);
                return true;
            }else if(sprites.containsKey((row << 4) + PosType.POS_SHIGE.getValue())) {
                ActionRecord record = records.get((row << 4) + PosType.POS_SHIGE.getValue());
                ActionRecord record2 = createRecord(2, record.clickType, record.posRowAndType, record.color,
                        record.top, record.bottom, record.text, record.textSize, record.fillMode);
                undoList.add(record2);

                sprites.remove(record.posRowAndType);
                records.remove(record.posRowAndType);
                return true;
            } else {
                return false;
            }
        }
        // Reached for POS_SUM or POS_WEI when nothing sits at that key.
        return false;
    }

    public void setTypeface(Typeface font) {
        // Assigns the static field through an instance, so every instance sees the new font.
        this.typeface = font;
    }

    /**
     * When set, draw routes every sprite through drawIn with this drawer instead of plain draw.
     */
    private SegmentBarSprite drawer;
    public void setDrawer(SegmentBarSprite drawer) {
        this.drawer = drawer;
    }
}
