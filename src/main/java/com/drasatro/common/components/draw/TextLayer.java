/*
 * Keeps text sprites in draw order, tracks the one being edited, and holds an undo stack that can
 * revert additions and moves. Adding a sprite makes it current and pushes an add record; callers
 * push a move record holding the rectangle from before a move; undo pops the newest record and
 * reverts it. save writes sprites and undo records as one JSON object into AppPrefs under the
 * storage key. load reads it back through SpriteFactory and reconnects undo records to loaded
 * sprites by equality.
 */
package com.drasatro.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.plw.biz.AppPrefs;

public class TextLayer extends Layer {
    private static final String LAYER_TYPE = "TextLayer";
    private int height;
    private int width;
    private float scale;
    private SpriteBase currentSprite = null;
    private float textSize = 14.0f;
    private ArrayList<SpriteBase> sprites = new ArrayList<>();
    private ArrayList<UndoRecord> undoList = new ArrayList<>();

    public TextLayer(int wd, int ht, float scale) {
        height = ht;
        width = wd;
        this.scale = scale;
        // Default text size scaled by the layer's scale, e.g. 14 x 2 = 28 at scale 2.
        textSize *= scale;
        clearAll();
    }

    private void removeLastSprite() {
        if (sprites.size() > 0) {
            sprites.remove(sprites.size() - 1);
        }
    }

    @Override
    public String getName() {
        return LAYER_TYPE;
    }

    @Override
    public float getMinTop() {
        // Float.MAX_VALUE comes back when there are no sprites.
        float min = Float.MAX_VALUE;
        for (SpriteBase sprite : sprites) {
            float t = sprite.rect.top;
            if (min > t) {
                min = t;
            }
        }
        return min;
    }

    @Override
    public boolean isEmpty() {
        return sprites == null || sprites.size() <= 0;
    }

    @Override
    public void load(String storageKey) {
        String json = AppPrefs.getCacheData(storageKey, TextLayer.LAYER_TYPE);

        try {
            JSONObject o = new JSONObject(json);
            // 加载 sprits
            if (o.has("sprits")) {
                JSONArray spritsArr = o.getJSONArray("sprits");
                // Loaded sprites are appended to the current list, which is not cleared here,
                // while undoList is; records SpriteFactory cannot build are skipped.
                for (int i = 0; i < spritsArr.length(); i++) {
                    JSONObject js = spritsArr.getJSONObject(i);
                    SpriteBase sb = SpriteFactory.createSprite(js);
                    if (sb != null) {
                        sprites.add(sb);
                    }
                }
            }
            // 加载 undoList
            undoList.clear();
            if (o.has("undoList")) {
                JSONArray undolist = o.getJSONArray("undoList");
                for (int i = 0; i < undolist.length(); i++) {
                    JSONObject js = undolist.getJSONObject(i);
                    UndoRecord ud = new UndoRecord();
                    // Numbers are stored as strings and parsed with valueOf; a missing logType
                    // becomes 10, which undo pops without changing anything, and a non-numeric
                    // value throws and stops the rest of loading.
                    ud.type = Integer.valueOf(JsonParseUtils.optString(js, "logType", "10"));
                    ud.content = JsonParseUtils.optString(js, "content", "");
                    ud.color = Integer.valueOf(JsonParseUtils.optString(js, "color", "0"));
                    ud.left = Float.valueOf(JsonParseUtils.optString(js, "left", "0"));
                    ud.right = Float.valueOf(JsonParseUtils.optString(js, "right", "0"));
                    ud.top = Float.valueOf(JsonParseUtils.optString(js, "top", "0"));
                    ud.bottom = Float.valueOf(JsonParseUtils.optString(js, "bottom", "0"));
                    if (js.has("ts")) {
                        // The stored copy is matched by equals against the loaded sprites so undo
                        // acts on the live object; with no match ud.sprite stays null.
                        SpriteBase sb = SpriteFactory.createSprite(js.getJSONObject("ts"));
                        if (sb != null && sb instanceof TextSprite) {
                            for (int j = 0; j < sprites.size(); j++) {
                                if (sprites.get(j).equals(sb)) {
                                    ud.sprite = (TextSprite) sprites.get(j);
                                    break;
                                }
                            }
                        }

                    }
                    undoList.add(ud);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 缓存 sprite 和 undoList
    @Override
    public int save(String storageKey) {
        JSONObject root = new JSONObject();
        JSONArray spritsArr = new JSONArray();
        try {
            for (int i = 0; i < sprites.size(); i++) {
                spritsArr.put(sprites.get(i).toJson());
            }
            root.put("sprits", spritsArr);
            JSONArray undolist = new JSONArray();
            for (int i = 0; i < undoList.size(); i++) {
                UndoRecord ur = undoList.get(i);
                JSONObject js = new JSONObject();
                // Each field is written as a string because load reads it back with optString and
                // parses it.
                js.put("logType", "" + ur.type);
                js.put("content", "" + ur.content);
                js.put("color", "" + ur.color);
                js.put("left", "" + ur.left);
                js.put("right", "" + ur.right);
                js.put("top", "" + ur.top);
                js.put("bottom", "" + ur.bottom);
                if (ur.sprite != null)
                    js.put("ts", ur.sprite.toJson());
                undolist.put(js);
            }
            root.put("undoList", undolist);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the catch, so whatever was built is cached; the method returns 0 in every
        // case.
        AppPrefs.cacheIssueData(storageKey, LAYER_TYPE, root.toString());
        return 0;
    }

    //取消最上的操作
    @Override
    public int undo() {
        // Returns 1 when a record was reverted or a record of another type was popped, and 0 when
        // the stack is empty or the sprite is no longer in the list.
        if (undoList == null || undoList.size() == 0)
            return 0;
        // The current sprite is released first, so a sprite removed by this undo does not stay
        // current.
        if (currentSprite != null) {
            currentSprite.stopEditing();
            currentSprite = null;
        }
        int i = undoList.size() - 1;
        UndoRecord ud = undoList.get(i);
        // The record is popped before it is checked, so one that can no longer apply is discarded,
        // not retried.
        undoList.remove(i);
        switch (ud.type) {
            case 0:
                if (sprites.contains(ud.sprite)) {
                    sprites.remove(ud.sprite);
                    return 1;
                }
                break;
            case 1:
                if (sprites.contains(ud.sprite)) {
                    // Example: add A (record 0), then move it from (10, 10, 110, 40) with
                    // pushMoveUndo; the first undo puts A back at that rectangle, the second
                    // removes A.
                    ud.sprite.setRect(ud.left, ud.top, ud.right, ud.bottom);
                    ud.sprite.fitWidth();
                    return 1;
                }
                break;
            default:
                return 1;
        }

        return 0;
    }

    public TextSprite addTextSprite(String content, Paint paint, float leftTopX, float leftTopY, float width, float height) {
        TextSprite sprite = new TextSprite(paint.getColor(), scale);
        sprite.setText(content);
        // Width and height become right and bottom: (20, 30) with size 100 x 40 gives (20, 30,
        // 120, 70).
        sprite.setRect(leftTopX, leftTopY, leftTopX + width, leftTopY + height);
        sprites.add(sprite);
        currentSprite = sprite;
        pushAddUndo(sprite);
        return sprite;
    }

    public TextSprite addTextNoBgSprite(String content, Paint paint, float leftTopX, float leftTopY, float width, float height) {
        TextSpriteNoBg sprite = new TextSpriteNoBg(paint.getColor(), scale);
        sprite.setText(content);
        sprite.setRect(leftTopX, leftTopY, leftTopX + width, leftTopY + height);
        sprites.add(sprite);
        currentSprite = sprite;
        pushAddUndo(sprite);
        return sprite;
    }

    public void drawAll(Canvas canvas) {
        for (SpriteBase s : sprites) {
            s.draw(canvas);
        }
    }

    public void drawCurrent(Canvas canvas) {
        // Draws the current sprite on its own, e.g. after drawAll so it ends up on top.
        if (currentSprite != null) {
            currentSprite.draw(canvas);
        }
    }

    public void drawTextSprites(Canvas canvas) {
        for (SpriteBase s : sprites) {
            ((TextSprite) s).drawContent(canvas);
        }
    }

    public void clearCurrent() {
        if (currentSprite != null) {
            currentSprite.stopEditing();
        }
        currentSprite = null;
    }

    public SpriteBase getCurrentSprite() {
        return currentSprite;
    }

    /**
     * Unlike clearCurrent, this does not call stopEditing on the sprite it replaces.
     */
    public void setCurrentSprite(SpriteBase sprite) {
        currentSprite = sprite;
    }

    public float getTextSize() {
        return textSize;
    }

    public TextSprite findSpriteAtPoint(float x, float y) {
        // Searches from the end, so where sprites overlap, the one added last, and drawn on top,
        // wins.
        for (int i = sprites.size() - 1; i >= 0; i--) {
            if (sprites.get(i).hitTest(x, y))
                return (TextSprite) sprites.get(i);
        }
        return null;
    }

    public TextSprite findSpriteInBounds(float x, float y) {
        for (int i = sprites.size() - 1; i >= 0; i--) {
            if (sprites.get(i).containsPoint(x, y))
                return (TextSprite) sprites.get(i);
        }
        return null;
    }

    public void clearAll() {
        sprites.clear();
        undoList.clear();
        currentSprite = null;
    }

    public boolean hasCurrent() {
        return currentSprite != null;
    }

    public void pushDeleteUndo(TextSprite sprite) {
        UndoRecord ud = new UndoRecord();
        ud.type = 2;
        ud.sprite = sprite;
        ud.content = sprite.getText();

    }

    /**
     * Callers pass the rectangle from before the move; undo restores it.
     */
    public void pushMoveUndo(TextSprite sprite, float left, float top, float right, float bottom) {
        UndoRecord ud = new UndoRecord();
        ud.type = 1;
        ud.sprite = sprite;
        ud.left = left;
        ud.right = right;
        ud.top = top;
        ud.bottom = bottom;
        undoList.add(ud);
    }

    public void pushAddUndo(TextSprite sprite) {
        UndoRecord ud = new UndoRecord();
        ud.type = 0;
        ud.sprite = sprite;
        undoList.add(ud);
    }

    /**
     * Records no undo entry; a later undo of this sprite's add record finds it absent and returns
     * 0.
     */
    public void removeSprite(TextSprite sprite) {
        sprites.remove(sprite);
    }




    private class UndoRecord {
        /**
         * 0 marks an add, 1 a move, and 2 is what pushDeleteUndo sets; undo treats every value
         * other than 0 and 1 alike.
         */
        int type;
        //        关联的标签对象
        TextSprite sprite;
        //        要恢复的字串(如删除时)
        String content;
        //        要恢复的颜色
        int color;
        //        要恢复的位置/大小(如移动时)
        float left, right, top, bottom;
    }

}
