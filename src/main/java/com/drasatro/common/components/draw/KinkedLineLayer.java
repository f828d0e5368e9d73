/*
 * Keeps an ordered list of line sprites: straight, free-bend and curved. The newest sprite is the
 * only one that add, undo, hit-test and lock calls touch. Each add call first stops editing on the
 * previous sprite, then appends the new sprite, gives it the layer's handler and makes it current
 * until endEdit or endEditTimed hands it back. save and load keep the list as JSON in the AppPrefs
 * cache under this layer's name. Undo also rolls back the box and content-auto layers tied to each
 * stroke.
 */
package com.drasatro.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.drasatro.plw.biz.AppPrefs;

public class KinkedLineLayer extends Layer {
    private ArrayList<SpriteBase> sprites = new ArrayList<SpriteBase>();
    private float strokeScale = 2.5f;
    private SpriteBase currentSprite = null;
    private static final String TYPE = "KinkedLineLayer";
    private Handler handler;
    private BoxLayer boxLayer;
    private ContentAutoLayer contentAutoLayer;
    public KinkedLineLayer(int w, int h, float scale) {
        // Multiplies the base 2.5 by the given scale, so a scale of 2 gives 5.
        strokeScale *= scale;
        clear();
    }

    @Override
    public String getName() {
        return TYPE;
    }

    @Override
    public float getMinTop() {
        // With no sprites the result stays Float.MAX_VALUE.
        float top = Float.MAX_VALUE;
        for (SpriteBase set : this.sprites) {
            if (top > set.rect.top) {
                top = set.rect.top;
            }
        }
        return top;
    }

    @Override
    public boolean isEmpty() {
        return sprites == null || sprites.size() <= 0;
    }

    @Override
    public void load(String payload) {
        // Sprites are appended to the current list without clearing it first.
        String cacheData = AppPrefs.getCacheData(payload, TYPE);
        try {
            JSONObject root = new JSONObject(cacheData);
            if (root.has("sprits")) {
                JSONArray sprits = root.getJSONArray("sprits");
                for (int i = 0; i < sprits.length(); i++) {
                    JSONObject sprit = sprits.getJSONObject(i);
                    // Entries the factory returns null for are skipped. A parse error stops the
                    // loop but keeps the entries already added.
                    SpriteBase temp = SpriteFactory.createSprite(sprit);
                    if (temp != null) {
                        this.sprites.add(temp);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int save(String payload) {
        JSONObject root = new JSONObject();
        JSONArray sprits = new JSONArray();
        try {
            for (int i = 0; i < this.sprites.size(); i++) {
                sprits.put(this.sprites.get(i).toJson());
            }
            // If a sprite's toJson throws before this line, the cached object has no "sprits" key,
            // and load then adds nothing.
            root.put("sprits", sprits);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppPrefs.cacheIssueData(payload, TYPE, root.toString());
        return 0;
    }

    @Override
    public int undo() {
        this.removeLastStroke();
        // Returns 1 even when the list was already empty.
        return 1;
    }

    public void remapPoints(ContentLayer cl, BoxLayer bl) {
        if (cl == null || bl == null) {
            return;
        }
        RectF temp = new RectF();
        for (SpriteBase set : this.sprites) {
            if (set.startPoint != null) {
                // hitTest returns -1 on a miss. On a hit it fills temp with the cell bounds, and
                // the endpoint snaps to the cell's centre. temp is reused for every lookup.
                int index = cl.hitTest(set.startPoint.x, set.startPoint.y, temp);
                if (index != -1) {
                    set.setStartPoint((temp.right + temp.left) / 2, (temp.top + temp.bottom) / 2);
                }
            }
            if (set.endPoint != null) {
                int index = cl.hitTest(set.endPoint.x, set.endPoint.y, temp);
                if (index != -1) {
                    set.setEndPoint((temp.right + temp.left) / 2, (temp.top + temp.bottom) / 2);
                }
            }
        }
    }

    public void draw(Canvas canvas) {
        for (SpriteBase set : this.sprites) {
            set.draw(canvas);
        }
    }

    public void finishLast() {
        if (sprites != null && sprites.size() > 0) {
            try {
                // Ends the previous sprite's editing so that only the newest line can show its
                // handle.
                sprites.get(sprites.size() - 1).stopEditing();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void endEdit() {
        if (currentSprite != null) {
            // reset re-centres the handle on the line and may start editing, depending on
            // AppPrefs.
            currentSprite.reset();
        }
        currentSprite = null;
    }

    public void endEditTimed(boolean isHasContent) {
        if (currentSprite != null) {
            // Passing false re-centres the handle without starting editing.
            currentSprite.onSelectChanged(isHasContent);
        }
        currentSprite = null;
    }

    public SpriteBase getCurrentSprite() {
        return currentSprite;
    }

    public SpriteBase findSpriteAt(float x, float y) {
        // Only the newest sprite is tested, so older lines are never returned.
        int index = sprites.size() - 1;
        if (index >= 0) {
            SpriteBase set = sprites.get(index);
            if (set.hitTest(x, y)) {
                return set;
            }
        }
        return null;
    }

    public void clear() {
        this.sprites.clear();
        this.currentSprite = null;
    }

    public void removeLastStroke() {
        if (sprites.size() > 0) {
            // Of the removed stroke's rel count, one step goes to contentAutoLayer when the stroke is
            // locked and contentAutoLayer is set. The rest go to boxLayer, so boxLayer must be set
            // whenever the count is positive. A locked stroke with count 3 undoes contentAutoLayer
            // once and boxLayer twice.
            SpriteBase removed = sprites.remove(sprites.size() - 1);
            long k = removed.getRelCount();
            if (contentAutoLayer != null) {
                if (removed.isLocked()) {
                    if (k > 0) {
                        contentAutoLayer.undo();
                        k--;
                    }
                }
            }
            for (int i = 0; i < k; i++) {
                boxLayer.undo();
            }
            // A set hasNext flag means the stroke was chained to the one before it, so that stroke
            // is removed as well, with its own rel count, and the whole chain goes in one undo.
            if (removed.hasNext) {
                removeLastStroke();
            }
        }
    }

    public void setBoxLayer(BoxLayer boxLayer) {
        this.boxLayer = boxLayer;
    }

    public void setContentAutoLayer(ContentAutoLayer contentAutoLayer) {
        this.contentAutoLayer = contentAutoLayer;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setLastEndWithContent(boolean endWithContent) {
        if (sprites.size() > 0) {
            // This lock later decides in removeLastStroke whether contentAutoLayer is undone for
            // this stroke.
            sprites.get(sprites.size() - 1).setLocked(endWithContent);
        }
    }

    public boolean isLastAnimating() {
        int index = sprites.size() - 1;
        if (index >= 0) {
            // For a FreeKinkedLineSprite this is true only within 3000 ms of its last touch.
            return sprites.get(index).isEditing();
        }
        return false;
    }

    public SpriteBase addStraightLine(Paint paint, int extraSpace) {
        finishLast();
        // Each add method follows the same steps and differs only in the sprite class. The pen
        // colour and width are copied from the Paint, so later changes to that Paint do not affect
        // the sprite.
        KinkedLineSprite temp = new KinkedLineSprite(paint.getColor(),
                paint.getStrokeWidth(), extraSpace);
        sprites.add(temp);
        temp.setHandler(handler);
        currentSprite = temp;
        return temp;
    }


    public SpriteBase addFreeKinkedLine(Paint paint, int extraSpace) {
        finishLast();
        FreeKinkedLineSprite temp = new FreeKinkedLineSprite(paint.getColor(),
                paint.getStrokeWidth(), extraSpace);
        sprites.add(temp);
        temp.setHandler(handler);
        currentSprite = temp;
        return temp;
    }

    public SpriteBase addCurvedLine(Paint paint, int extraSpace) {
        finishLast();
        KinkedLineUpSprit temp = new KinkedLineUpSprit(paint.getColor(),
                paint.getStrokeWidth(), extraSpace);
        sprites.add(temp);
        temp.setHandler(handler);
        currentSprite = temp;
        return temp;
    }

}
