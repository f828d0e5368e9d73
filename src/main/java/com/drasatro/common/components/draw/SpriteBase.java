/*
 * Holds the state that drawable sprites share: a normalised bounding rect, start and end points,
 * editing and lock flags, and linkage fields (prior id, reference index, relation count, hasNext).
 * Subclasses implement draw. The subclasses shown extend toJson and fromJson by calling super
 * first, so the keys written here are the common part of each serialised sprite. onLoaded is the
 * hook after loading for recomputing layout and does nothing here.
 */
package com.drasatro.common.components.draw;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.drasatro.common.utils.JsonParseUtils;

import org.json.JSONObject;

public abstract class SpriteBase {
    public static final int MODE_NONE = 0;
    public static final int MODE_MOVE = 1;
    public static final int MODE_RESIZE = 2;
    public static final int MODE_ROTATE = 3;
    public static final int MODE_SCALE = 4;
    public static final int STEP_LARGE = 20;
    public static final int STEP_SMALL = 10;
    protected boolean editing = false;
    protected boolean hasNext;
    protected int index;
    protected boolean locked;
    protected PointF endPoint;
    /**
     * setRect keeps left ≤ right and top ≤ bottom; the edge getters return 0 while this is null,
     * but hitTest and containsPoint need it set.
     */
    protected RectF rect;
    /**
     * -1 means no reference; toJson writes the key only when it is 0 or more, and fromJson
     * restores -1 when it is absent.
     */
    protected int refIndex = -1;
    protected long priorId = 0;
    /**
     * Grows by one per incrementRelCount call and is serialised only when above 0.
     */
    protected long relCount = 0;// 绘图对象的关联数量
    protected PointF startPoint;

    public SpriteBase() {
        locked = false;
    }

    public abstract void draw(Canvas canvas);

    /**
     * Ignores the segment bar argument and draws straight onto the canvas unless a subclass
     * overrides it.
     */
    public void drawIn(SegmentBarSprite segmentBarSprite, Canvas c) {
        draw(c);
    }

    public void startEditing() {
        editing = true;
    }

    public void stopEditing() {
        editing = false;
    }

    public void reset() {
    }

    public void onSelectChanged(boolean selected) {}

    public float getBottom() {
        return rect != null ? rect.bottom : 0;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public float getLeft() {
        return rect != null ? rect.left : 0;
    }

    public long getPriorId() {
        return priorId;
    }

    public long getRelCount() {
        return relCount;
    }

    public float getRight() {
        return rect != null ? rect.right : 0;
    }

    public float getTop() {
        return rect != null ? rect.top : 0;
    }

    /**
     * RectF.contains includes the left and top edges but excludes right and bottom: with rect
     * 0..10, x 0 hits and x 10 misses.
     */
    public boolean hitTest(float x, float y) {
        return rect.contains(x, y);
    }

    public boolean containsPoint(float x, float y) {
        return rect.contains(x, y);
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * Coordinates are stored as strings, flags as JSON booleans, and the linkage fields as
     * numbers. The linkage keys are omitted at their defaults so fromJson falls back to those
     * defaults.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            if (rect != null) {
                obj.put("rectf.left", rect.left + "");
                obj.put("rectf.top", rect.top + "");
                obj.put("rectf.bottom", rect.bottom + "");
                obj.put("rectf.right", rect.right + "");
            }
            if (startPoint != null) {
                obj.put("ptStart.x", startPoint.x + "");
                obj.put("ptStart.y", startPoint.y + "");
            }
            if (endPoint != null) {
                obj.put("ptEnd.x", endPoint.x + "");
                obj.put("ptEnd.y", endPoint.y + "");
            }
            obj.put("isEditing", editing);
            obj.put("hasNext", hasNext);

            if (relCount > 0) obj.put("relCount", relCount);
            if (priorId > 0) obj.put("prior", priorId);
            if (refIndex >= 0) obj.put("refIndex", refIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public void incrementRelCount() {
        relCount = relCount + 1;
    }

    /**
     * Missing keys give 0, false or -1. The point and rect setters create their objects, so after
     * a clean load rect is non-null even when every rect key is absent. A bad value jumps to the
     * catch: an unparsable rectf.left keeps the earlier rect, points, flags and relCount, though
     * priorId is already updated.
     */
    public void fromJson(JSONObject draw) {
        try {
            priorId = JsonParseUtils.optLong(draw, "prior", 0L);
            float left = Float.valueOf(JsonParseUtils.optString(draw, "rectf.left", "0"));
            float top = Float.valueOf(JsonParseUtils.optString(draw, "rectf.top", "0"));
            float bottom = Float.valueOf(JsonParseUtils.optString(draw, "rectf.bottom", "0"));
            float right = Float.valueOf(JsonParseUtils.optString(draw, "rectf.right", "0"));

            float sx = Float.valueOf(JsonParseUtils.optString(draw, "ptStart.x", "0"));
            float sy = Float.valueOf(JsonParseUtils.optString(draw, "ptStart.y", "0"));
            float ex = Float.valueOf(JsonParseUtils.optString(draw, "ptEnd.x", "0"));
            float ey = Float.valueOf(JsonParseUtils.optString(draw, "ptEnd.y", "0"));
            this.editing = JsonParseUtils.optBoolean(draw, "isEditing", false);
            relCount = JsonParseUtils.optLong(draw, "relCount", 0L);
            hasNext = JsonParseUtils.optBoolean(draw, "hasNext", false);
            this.setStartPoint(sx, sy);
            this.setEndPoint(ex, ey);
            // setRect reorders the values, so swapped edges in the JSON come back ordered.
            this.setRect(left, top, right, bottom);

            this.refIndex = Integer.valueOf(JsonParseUtils.optString(draw, "refIndex", "-1"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onLoaded() {}

    public void setEndPoint(float x, float y) {
        if (this.endPoint == null) {
            this.endPoint = new PointF();
        }
        this.endPoint.x = x;
        this.endPoint.y = y;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    /**
     * Example: setRect(50, 10, 20, 40) gives left 20, right 50, top 10, bottom 40; the existing
     * RectF is reused, so holders of it see the change.
     */
    public void setRect(float l, float t, float r, float b) {
        if (rect == null) {
            rect = new RectF();
        }
        rect.left = Math.min(l, r);
        rect.right = Math.max(l, r);
        rect.top = Math.min(t, b);
        rect.bottom = Math.max(t, b);
    }

    public void setPriorId(long priorSprite) {
        this.priorId = priorSprite;
    }

    public void setRefIndex(int refIndex) {
        this.refIndex = refIndex;
    }

    public void setStartPoint(float x, float y) {
        if (this.startPoint == null) {
            this.startPoint = new PointF();
        }
        this.startPoint.x = x;
        this.startPoint.y = y;
    }
}
