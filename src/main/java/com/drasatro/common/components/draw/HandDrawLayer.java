/*
 * Keeps the hand-drawn DrawPath strokes of one layer in drawing order and stores them per issue.
 * beginSprite appends a new path and makes it the current one for the caller to extend, and draw
 * paints every path in list order. undo drops the newest path. save and load round-trip the list
 * as a "sprits" JSON array through AppPrefs, keyed by the issue name and LAYER_NAME.
 */
package com.drasatro.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

import com.drasatro.plw.biz.AppPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

public class HandDrawLayer extends Layer {

    private final static String LAYER_NAME = "HandDrawLayer";

    private ArrayList<DrawPath> sprites = new ArrayList<DrawPath>();
    private DrawPath currentSprite = null;

    public HandDrawLayer() {
        this.reset();
    }

    @Override
    public String getName() {
        return LAYER_NAME;
    }

    /**
     * Scans the control and end y values of every path for the smallest; with no paths or no
     * points it returns Float.MAX_VALUE.
     */
    @Override
    public float getMinTop() {
        float top = Float.MAX_VALUE;
        for (DrawPath s : sprites) {
            for (float y : s.controlYs) {
                if (top > y) {
                    top = y;
                }
            }
            for (float y : s.endYs) {
                if (top > y) {
                    top = y;
                }
            }
        }
        return top;
    }

    @Override
    public boolean isEmpty() {
        return sprites == null || sprites.size() <= 0;
    }

    @Override
    public void load(String issueName) {

        // reset runs only after the cached text parses as JSON, so a parse failure leaves the
        // current strokes in place; a missing "sprits" key yields an empty layer.
        String content = AppPrefs.getCacheData(issueName, LAYER_NAME);
        try {
            JSONObject rootObj = new JSONObject(content);
            this.reset();
            if (rootObj.has("sprits")) {
                JSONArray sprits = rootObj.getJSONArray("sprits");
                for (int i = 0; i < sprits.length(); i++) {
                    JSONObject obj = sprits.getJSONObject(i);
                    // A sprite that is not a DrawPath throws on the cast, which the catch absorbs,
                    // keeping the paths added before it.
                    DrawPath sprite = (DrawPath) SpriteFactory.createSprite(obj);
                    if (sprite != null) {
                        this.sprites.add(sprite);
                    }
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }


    @Override
    public int save(String issueName) {
        JSONObject ret = new JSONObject();
        JSONArray sprits = new JSONArray();
        try {

            for (int i = 0; i < sprites.size(); i++) {
                DrawPath sprite = sprites.get(i);
                JSONObject obj = sprite.toJson();
                sprits.put(obj);
            }
            // An exception from any toJson skips this put, so an object without "sprits" is cached
            // and loads back as an empty layer.
            ret.put("sprits", sprits);


        } catch (Exception err) {
            err.printStackTrace();
        }

        AppPrefs.cacheIssueData(issueName, LAYER_NAME, ret.toString());
        return 0;
    }




    @Override
    public int undo() {
        removeLast();
        // Returns 1 even when there was nothing to remove.
        return 1;
    }

    public void draw(Canvas canvas) {
        for (DrawPath sprite : sprites) {
            sprite.draw(canvas);
        }
    }

    public void clearCurrent() {
        currentSprite = null;
    }

    public DrawPath getCurrent() {
        return currentSprite;
    }

    public void reset() {
        sprites.clear();
        currentSprite = null;
    }

    public void removeLast() {
        if (sprites.size() > 0) {
            sprites.remove(sprites.size() - 1);
        }
    }

    /**
     * The paint is stored on the path as given, and the new path is both appended to the list and
     * returned as the current one.
     */
    public DrawPath beginSprite(Paint paint) {
        DrawPath sprite = new DrawPath();
        sprite.paint = paint;
        if (this.sprites == null) {
            this.sprites = new ArrayList<DrawPath>();
        }
        this.sprites.add(sprite);
        this.currentSprite = sprite;

        return sprite;
    }

}
