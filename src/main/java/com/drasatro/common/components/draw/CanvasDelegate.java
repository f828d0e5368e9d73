/*
 * Keeps an ordered list of outline sprites built from a Paint's colour and stroke width, draws
 * them oldest first, and stores them as a JSON array through AppPrefs under this layer's name.
 * Each create call appends its sprite and marks it current, so the caller can keep shaping that
 * one sprite; undo drops the newest shape, and load rebuilds the list from the stored array.
 */
package com.drasatro.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.drasatro.plw.biz.AppPrefs;

/**
 * Layer of outline shapes (rectangle, circle, triangle, diamond) that are dragged out over the
 * board. A created shape joins the list at once and stays current until clearCurrent.
 */
public class CanvasDelegate extends Layer {

    private static final String LAYER_NAME = "CanvasDelegate";

    private final ArrayList<SpriteBase> sprites = new ArrayList<>();
    private SpriteBase current = null;
    /**
     * Density is passed only to the rectangle and circle sprites; polygons are built without it.
     */
    private final float scale;

    public CanvasDelegate(int width, int height, float density) {
        this.scale = density;
    }

    public SpriteBase createRect(Paint paint) {
        return add(new RectStrokeSprit(paint.getColor(), paint.getStrokeWidth(), scale));
    }

    public SpriteBase createCircle(Paint paint) {
        return add(new CircleStrokeSprite(paint.getColor(), paint.getStrokeWidth(), scale));
    }

    public SpriteBase createTriangle(Paint paint) {
        return add(new PolygonSprite(PolygonSprite.TRIANGLE, paint.getColor(), paint.getStrokeWidth()));
    }

    public SpriteBase createDiamond(Paint paint) {
        return add(new PolygonSprite(PolygonSprite.DIAMOND, paint.getColor(), paint.getStrokeWidth()));
    }

    /**
     * The sprite is returned as well as kept, so the caller can set its bounds while the list
     * already draws it.
     */
    private SpriteBase add(SpriteBase sprite) {
        sprites.add(sprite);
        current = sprite;
        return sprite;
    }

    public SpriteBase getCurrent() {
        return current;
    }

    public void clearCurrent() {
        current = null;
    }

    /**
     * An empty list is left alone; current is dropped only when it was the shape removed, so an
     * older current shape stays current.
     */
    public void removeLast() {
        if (sprites.size() > 0) {
            SpriteBase removed = sprites.remove(sprites.size() - 1);
            if (removed == current) {
                current = null;
            }
        }
    }

    public void clear() {
        sprites.clear();
        current = null;
    }

    /**
     * List order is drawing order, so newer shapes cover older ones.
     */
    public void draw(Canvas canvas) {
        for (SpriteBase sprite : sprites) {
            sprite.draw(canvas);
        }
    }

    @Override
    public String getName() {
        return LAYER_NAME;
    }

    @Override
    public boolean isEmpty() {
        return sprites.isEmpty();
    }

    @Override
    public float getMinTop() {
        // With no shapes, or none with a rect yet, this stays at Float.MAX_VALUE.
        float top = Float.MAX_VALUE;
        for (SpriteBase sprite : sprites) {
            if (sprite.rect != null && top > sprite.rect.top) {
                top = sprite.rect.top;
            }
        }
        return top;
    }

    /**
     * Reports 1 whether or not a shape was there to take off.
     */
    @Override
    public int undo() {
        removeLast();
        return 1;
    }

    /**
     * A sprite that fails to serialise stops the loop; the array built so far is still stored, and
     * the result is always 0.
     */
    @Override
    public int save(String fileName) {
        JSONObject root = new JSONObject();
        JSONArray sprits = new JSONArray();
        try {
            for (SpriteBase sprite : sprites) {
                sprits.put(sprite.toJson());
            }
            root.put("sprits", sprits);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppPrefs.cacheIssueData(fileName, LAYER_NAME, root.toString());
        return 0;
    }

    /**
     * Replaces the shapes with the saved ones; data that does not parse leaves them as they were.
     */
    @Override
    public void load(String fileName) {
        String content = AppPrefs.getCacheData(fileName, LAYER_NAME);
        try {
            // Parsing comes before clear(), so content that is not JSON throws here and the
            // existing shapes stay.
            JSONObject root = new JSONObject(content);
            clear();
            if (root.has("sprits")) {
                JSONArray sprits = root.getJSONArray("sprits");
                for (int i = 0; i < sprits.length(); i++) {
                    SpriteBase sprite = SpriteFactory.createSprite(sprits.getJSONObject(i));
                    // Entries SpriteFactory cannot build are skipped; no loaded shape becomes
                    // current, since clear() reset it.
                    if (sprite != null) {
                        sprites.add(sprite);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
