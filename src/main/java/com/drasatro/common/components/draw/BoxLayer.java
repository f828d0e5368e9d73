package com.drasatro.common.components.draw;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.plw.biz.AppPrefs;

/**
 * 格子标记层：每个格子至多一个标记（实心或空心的圆、方块、三角、菱形），按格子序号存放。
 * 每次增加、替换、删除都记一条操作，undo 依次撤回。圆和方块的种类码与画板发出的工具码相同：
 * 1 实心方块、2 空心方块、3 实心圆、4 空心圆；三角、菱形为 5-8。实心标记所在格子的数字画成白色。
 */
public class BoxLayer extends Layer {

    private static final String LAYER_NAME = "BoxLayer";

    static final int FILLED_SQUARE = 1;
    static final int SQUARE = 2;
    static final int FILLED_CIRCLE = 3;
    static final int CIRCLE = 4;
    static final int FILLED_TRIANGLE = 5;
    static final int TRIANGLE = 6;
    static final int FILLED_DIAMOND = 7;
    static final int DIAMOND = 8;

    /**
     * One mark: its kind, colour and the sprite that draws it.
     */
    private static class Mark {
        final int kind;
        final int color;
        final SpriteBase sprite;

        Mark(int kind, int color, SpriteBase sprite) {
            this.kind = kind;
            this.color = color;
            this.sprite = sprite;
        }
    }

    /**
     * One change of one cell: the mark before and after it (null for an empty cell).
     */
    private static class Change {
        final int cell;
        final Mark before;
        final Mark after;

        Change(int cell, Mark before, Mark after) {
            this.cell = cell;
            this.before = before;
            this.after = after;
        }
    }

    private final HashMap<Integer, Mark> marks = new HashMap<>();
    private final ArrayList<Change> changes = new ArrayList<>();
    private final float strokeWidth;
    private final float scale;
    private ContentLayer contentLayer;
    private SegmentBarSprite backgroundLayer;

    public BoxLayer(int width, int height, float density) {
        this.scale = density;
        this.strokeWidth = 2.5f * density;
    }

    /**
     * Cells that get a mark are selected in this layer with the mark's kind, and cleared again
     * when the mark goes.
     */
    public void attachLabels(ContentLayer contentLayer) {
        this.contentLayer = contentLayer;
    }

    /**
     * Marks with a cell index take their fill colour from this bar (see SpriteBase.drawIn).
     */
    public void setBackgroundLayer(SegmentBarSprite backgroundLayer) {
        this.backgroundLayer = backgroundLayer;
    }

    public boolean hasShape(int cell) {
        return marks.containsKey(cell);
    }

    /**
     * A cell that already holds a mark takes the next one filled, so cells marked more than once
     * stand out.
     */
    public boolean isFilledStyle(int cell) {
        return marks.containsKey(cell);
    }

    public void drawFilledSquare(int color, float cx, float cy, float radius, int cell) {
        place(FILLED_SQUARE, color, cx, cy, radius, cell);
    }

    public void drawSquare(int color, float cx, float cy, float radius, int cell) {
        place(SQUARE, color, cx, cy, radius, cell);
    }

    public void drawFilledCircle(int color, float cx, float cy, float radius, int cell) {
        place(FILLED_CIRCLE, color, cx, cy, radius, cell);
    }

    public void drawCircle(int color, float cx, float cy, float radius, int cell) {
        place(CIRCLE, color, cx, cy, radius, cell);
    }

    public void drawFilledTriangle(int color, float cx, float cy, float radius, int cell) {
        place(FILLED_TRIANGLE, color, cx, cy, radius, cell);
    }

    public void drawTriangle(int color, float cx, float cy, float radius, int cell) {
        place(TRIANGLE, color, cx, cy, radius, cell);
    }

    public void drawFilledDiamond(int color, float cx, float cy, float radius, int cell) {
        place(FILLED_DIAMOND, color, cx, cy, radius, cell);
    }

    public void drawDiamond(int color, float cx, float cy, float radius, int cell) {
        place(DIAMOND, color, cx, cy, radius, cell);
    }

    /**
     * The update methods put the given mark on a cell that already has one. They return 1 when
     * the cell changed, and 0 when it already holds the same kind in the same colour.
     */
    public int updateFilledSquare(int color, float cx, float cy, float radius, int cell) {
        return replace(FILLED_SQUARE, color, cx, cy, radius, cell);
    }

    public int updateSquare(int color, float cx, float cy, float radius, int cell) {
        return replace(SQUARE, color, cx, cy, radius, cell);
    }

    public int updateFilledCircle(int color, float cx, float cy, float radius, int cell) {
        return replace(FILLED_CIRCLE, color, cx, cy, radius, cell);
    }

    public int updateCircle(int color, float cx, float cy, float radius, int cell) {
        return replace(CIRCLE, color, cx, cy, radius, cell);
    }

    /**
     * Removes the cell's mark when its centre lies within radius of (cx, cy). Returns 1 when a
     * mark was removed, else 0.
     */
    public int removeShape(float cx, float cy, float radius, int cell) {
        Mark old = marks.get(cell);
        if (old == null || old.sprite.rect == null) {
            return 0;
        }
        float dx = old.sprite.rect.centerX() - cx;
        float dy = old.sprite.rect.centerY() - cy;
        if (dx * dx + dy * dy > radius * radius) {
            return 0;
        }
        apply(new Change(cell, old, null));
        return 1;
    }

    /**
     * The last mark placed is now shown by the content layer, so it is taken back here.
     */
    public void onContentAdded() {
        undo();
    }

    private void place(int kind, int color, float cx, float cy, float radius, int cell) {
        apply(new Change(cell, marks.get(cell), createMark(kind, color, cx, cy, radius, cell)));
    }

    private int replace(int kind, int color, float cx, float cy, float radius, int cell) {
        Mark old = marks.get(cell);
        if (old != null && old.kind == kind && old.color == color) {
            return 0;
        }
        apply(new Change(cell, old, createMark(kind, color, cx, cy, radius, cell)));
        return 1;
    }

    private Mark createMark(int kind, int color, float cx, float cy, float radius, int cell) {
        SpriteBase sprite;
        switch (kind) {
            case FILLED_SQUARE:
                sprite = new RectFillSprit(color, strokeWidth, scale);
                break;
            case SQUARE:
                sprite = new RectStrokeSprit(color, strokeWidth, scale);
                break;
            case FILLED_CIRCLE:
                sprite = new CircleFillSprite(color, strokeWidth, scale);
                break;
            case FILLED_TRIANGLE:
            case TRIANGLE:
                sprite = new PolygonSprite(PolygonSprite.TRIANGLE, color, strokeWidth, kind == FILLED_TRIANGLE);
                break;
            case FILLED_DIAMOND:
            case DIAMOND:
                sprite = new PolygonSprite(PolygonSprite.DIAMOND, color, strokeWidth, kind == FILLED_DIAMOND);
                break;
            default:
                sprite = new CircleStrokeSprite(color, strokeWidth, scale);
                break;
        }
        sprite.setRect(cx - radius, cy - radius, cx + radius, cy + radius);
        sprite.setRefIndex(cell);
        return new Mark(kind, color, sprite);
    }

    private void apply(Change change) {
        changes.add(change);
        show(change.cell, change.after);
    }

    private void show(int cell, Mark mark) {
        if (mark == null) {
            marks.remove(cell);
            if (contentLayer != null) {
                contentLayer.clearSelection(cell);
            }
        } else {
            marks.put(cell, mark);
            if (contentLayer != null) {
                try {
                    contentLayer.select(cell, isFilled(mark.kind) ? FILLED_SQUARE : mark.kind);
                } catch (IndexOutOfBoundsException e) {
                    // a cell outside the current table has no text to highlight
                }
            }
        }
    }

    private static boolean isFilled(int kind) {
        return kind == FILLED_SQUARE || kind == FILLED_CIRCLE || kind == FILLED_TRIANGLE || kind == FILLED_DIAMOND;
    }

    private static int kindOf(SpriteBase sprite) {
        if (sprite instanceof PolygonSprite) {
            PolygonSprite polygon = (PolygonSprite) sprite;
            if (polygon.getCorners() == PolygonSprite.DIAMOND) {
                return polygon.isFilled() ? FILLED_DIAMOND : DIAMOND;
            }
            return polygon.isFilled() ? FILLED_TRIANGLE : TRIANGLE;
        } else if (sprite instanceof RectFillSprit) {
            return FILLED_SQUARE;
        } else if (sprite instanceof RectStrokeSprit) {
            return SQUARE;
        } else if (sprite instanceof CircleFillSprite) {
            return FILLED_CIRCLE;
        }
        return CIRCLE;
    }

    public void draw(Canvas canvas) {
        for (Change change : changes) {
            // each cell is drawn once, at the position of its latest change
            Mark mark = marks.get(change.cell);
            if (mark != null && mark == change.after) {
                mark.sprite.drawIn(backgroundLayer, canvas);
            }
        }
    }

    public void clear() {
        for (Integer cell : new ArrayList<>(marks.keySet())) {
            show(cell, null);
        }
        changes.clear();
    }

    @Override
    public String getName() {
        return LAYER_NAME;
    }

    @Override
    public boolean isEmpty() {
        return marks.isEmpty();
    }

    @Override
    public float getMinTop() {
        float top = Float.MAX_VALUE;
        for (Mark mark : marks.values()) {
            if (mark.sprite.rect != null && top > mark.sprite.rect.top) {
                top = mark.sprite.rect.top;
            }
        }
        return top;
    }

    /**
     * Returns 1 when a change was taken back, 0 when there was none.
     */
    @Override
    public int undo() {
        if (changes.isEmpty()) {
            return 0;
        }
        Change change = changes.remove(changes.size() - 1);
        show(change.cell, change.before);
        return 1;
    }

    /**
     * Saves the marks in the order they were last changed, so a load replays them in that order.
     */
    @Override
    public int save(String fileName) {
        JSONObject root = new JSONObject();
        JSONArray sprits = new JSONArray();
        try {
            for (Change change : changes) {
                Mark mark = marks.get(change.cell);
                if (mark != null && mark == change.after) {
                    sprits.put(mark.sprite.toJson());
                }
            }
            root.put("sprits", sprits);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppPrefs.cacheIssueData(fileName, LAYER_NAME, root.toString());
        return 0;
    }

    /**
     * Replaces the marks with the saved ones; each becomes one undo step. Data that does not
     * parse leaves the layer as it was.
     */
    @Override
    public void load(String fileName) {
        String content = AppPrefs.getCacheData(fileName, LAYER_NAME);
        try {
            JSONObject root = new JSONObject(content);
            clear();
            if (root.has("sprits")) {
                JSONArray sprits = root.getJSONArray("sprits");
                for (int i = 0; i < sprits.length(); i++) {
                    JSONObject obj = sprits.getJSONObject(i);
                    SpriteBase sprite = SpriteFactory.createSprite(obj);
                    int cell = JsonParseUtils.optInt(obj, "refIndex", -1);
                    if (sprite == null || cell < 0) {
                        continue;
                    }
                    int color = JsonParseUtils.optInt(obj, "color", 0);
                    apply(new Change(cell, marks.get(cell), new Mark(kindOf(sprite), color, sprite)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
