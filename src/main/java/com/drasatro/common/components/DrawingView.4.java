package com.drasatro.common.components;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;
import com.drasatro.common.components.draw.BoxLayer;
import com.drasatro.common.components.draw.CanvasDelegate;
import com.drasatro.common.components.draw.ContentAutoLayer;
import com.drasatro.common.components.draw.ContentLayer;
import com.drasatro.common.components.draw.DrawPath;
import com.drasatro.common.components.draw.HandDrawLayer;
import com.drasatro.common.components.draw.KinkedLineLayer;
import com.drasatro.common.components.draw.Layer;
import com.drasatro.common.components.draw.LineAutoLayer;
import com.drasatro.common.components.draw.SegmentBarSprite;
import com.drasatro.common.components.draw.SpriteBase;
import com.drasatro.common.components.draw.TextLayer;
import com.drasatro.common.components.draw.WatermarkSprite;
import com.drasatro.plw.biz.AppPrefs;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * View that keeps several drawing layers plus an ordered list of which layer each finished shape
 * was committed to.
 */
public class DrawingView extends View {
    /**
     * Used both as the cache field name and as the key of the array inside the cached JSON.
     */
    private static final String JSON_LAYERS = "operList";

    // touch threshold
    private static float TOUCH_SLOP2 = 4;

    private Handler handler;
    private float offsetX;
    private float offsetY;
    private Paint paint;

    // drawing state
    private float defaultSize = 30.f;
    private boolean dragging = false;
    private final int pageCount;
    private float scale;
    private float offsetX2;
    private boolean editing;

    private SegmentBarSprite backgroundLayer;
    private WatermarkSprite brushStyle;
    private LineAutoLayer imageLayer;
    private CanvasDelegate textTool;
    private KinkedLineLayer strokeFactory;
    private BoxLayer shapeDrawer;
    private ContentAutoLayer actionFilter;
    private ContentLayer hitTester;
    private HandDrawLayer frameLayer;
    private TextLayer imageOperation;

    private final int cardHeight;
    private final int modeOne;
    private final int modeDraw;
    private final int modeText;
    private final int modeShape;

    // tool instances
    EraserMode eraserMode;
    ArcTool arcTool;
    SelectTool eraserTool;
    PenTool circleTool;
    RectTool ovalTool;
    TextTool arrowTool;
    EraseTool eraseTool;
    HighlighterTool freehandShape;

    /**
     * One entry per committed shape, in commit order. The same layer can appear many times, once
     * for each shape it received.
     */
    private ArrayList<Layer> operations;
    private boolean stateFlag;

    /**
     * 从缓存加载各图层及操作顺序
     */
    public void loadOperations(String pageId) {
        // clear layers
        clearLayers();
        // load each layer from config
        imageLayer.load(pageId);
        strokeFactory.load(pageId);
        textTool.load(pageId);
        hitTester.load(pageId);
        actionFilter.load(pageId);
        shapeDrawer.load(pageId);
        frameLayer.load(pageId);
        imageOperation.load(pageId);

        // self: parse layer list, rebuild operations order
        try{
            // A missing or unparsable entry is printed and swallowed. The per-layer loads above
            // still take effect.
            String data = AppPrefs.getCacheData(pageId, JSON_LAYERS);
            JSONObject jsonObject = new JSONObject(data);
            // Cleared only after the JSON parses, so a parse failure leaves the earlier entries in
            // place.
            operations.clear();
            if (jsonObject.has(JSON_LAYERS)) {
                JSONArray array = jsonObject.getJSONArray(JSON_LAYERS);
                // Ids that match no layer name are skipped. Repeated ids are appended each time,
                // keeping the saved order.
                for (int i = 0; i < array.length(); ++i) {
                    String id = array.getString(i);
                    // If two layers report the same name, the first branch that matches wins.
                    if (imageLayer.getName().equals(id)) {
                        operations.add(imageLayer);
                    } else if (strokeFactory.getName().equals(id)) {
                        operations.add(strokeFactory);
                    } else if (textTool.getName().equals(id)) {
                        operations.add(textTool);
                    } else if (hitTester.getName().equals(id)) {
                        operations.add(hitTester);
                    } else if (actionFilter.getName().equals(id)) {
                        operations.add(actionFilter);
                    } else if (shapeDrawer.getName().equals(id)) {
                        operations.add(shapeDrawer);
                    } else if (frameLayer.getName().equals(id)) {
                        operations.add(frameLayer);
                    } else if (imageOperation.getName().equals(id)) {
                        operations.add(imageOperation);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // ==================== 画笔工具 ====================
    // move 返回 1 表示图形有变化
    abstract class DrawTool {
        /**
         * begin runs on touch down. move returns 1 when the shape changed and a redraw is needed.
         * onRelease commits. reset(true) drops an uncommitted shape.
         */
        abstract void begin(float x, float y);
        abstract int move(float x, float y);
        abstract int onRelease(float x, float y);
        abstract int reset(boolean flg);
    }

    /**
     * 手绘
     */
    class FreehandTool extends DrawTool {
        private float startX, startY;
        private float downX, downY;
        private boolean moved = false;
        
        @Override
        int reset(boolean flg) {
            if(flg == true){
                if(frameLayer.getCurrent() != null){
                    frameLayer.removeLast();
                    frameLayer.clearCurrent();
                }
            }
            return 0;
        }
        
        @Override
        void begin(float x, float y) {
            downX = x;
            downY = y;
            // Screen to content coordinates: x minus the horizontal offset, y plus the scroll,
            // both divided by scale. With x=230, offsetX2=30 and scale=2, x becomes 100. With y=50
            // and scrollY=150, y becomes 100.
            startX = (x - offsetX2) / scale;
            startY = (getScrollY() + y) / scale;
            moved = false;
        }
        
        @Override
        int move(float x, float y) {
            if (frameLayer == null) {
                return 0;
            }
            // Slop is measured in screen pixels from the down point and must be strictly greater
            // than 4. The box tools below use >=, so a 4px drag starts a box but not a freehand
            // path.
            boolean distanceEnough = TOUCH_SLOP2 < Math.abs(downX - x) || TOUCH_SLOP2 < Math.abs(downY - y);
            if(!moved && distanceEnough) {
                // The path is created once per gesture and starts at the content-space down point.
                frameLayer.beginSprite(paint).moveTo(startX, startY);
                moved = true;
            }
            float curX = (x - offsetX2) / scale;
            float curY = (getScrollY() + y) / scale;
            float dx = Math.abs(curX - startX);
            float dy = Math.abs(startY - curY);

            DrawPath mCurPath = frameLayer.getCurrent();
            // Before the slop is passed there is no current path, so small moves change nothing.
            if(mCurPath == null) { // 此时未选中
                return 0;
            }
            // This threshold is in content units from the last anchor, so at scale 2 it takes 8
            // screen pixels. The quad uses the last anchor as control point and the midpoint as
            // end, which smooths the curve.
            if (dx >= TOUCH_SLOP2 || dy >= TOUCH_SLOP2) {
                // beziers
                mCurPath.quadTo(startX, startY, (curX + startX) / 2, (curY + startY) / 2);
                startX = curX;
                startY = curY;
                return 1;
            }
            return 0;
        }
        
        @Override
        int onRelease(float x, float y) {
            DrawPath mCurPath = frameLayer.getCurrent();
            if(mCurPath == null) {
                return 0;
            }
            // Closes the gap between the last midpoint and the last anchor.
            mCurPath.lineTo(startX, startY);
            frameLayer.clearCurrent();
            // A tap that never passed the slop adds no entry.
            operations.add(frameLayer);
            return 0;
        }
    }

    /**
     * Draws into textTool. The tools below differ only in which begin* call creates the sprite.
     */
    class LineTool extends DrawTool {
        private float startX, startY;
        private float downX, downY;
        SpriteBase shape;
        
        @Override
        int reset(boolean flg) {
            if(flg == true){
                if(textTool.getCurrent() != null){
                    shape = null;
                    textTool.removeLast();
                    textTool.clearCurrent();
                }
            }
            return 0;
        }
        
        @Override
        void begin(float x, float y) {
            downX = x;
            downY = y;
            startX = (x - offsetX2) / scale;
            startY = (getScrollY() + y) / scale;
        }
        
        @Override
        int move(float x, float y) {
            if (textTool == null) {
                return 0;
            }
            float curX = (x - offsetX2) / scale;
            float curY = (getScrollY() + y) / scale;
            float dx = Math.abs(downX - x);
            float dy = Math.abs(downY - y);
            boolean distanceEnough = TOUCH_SLOP2 <= dx || TOUCH_SLOP2 <= dy;
            if(distanceEnough) {
                // Reuses the current sprite so a whole gesture produces one shape. The corners are
                // passed unsorted, so the rect may be inverted.
                shape = textTool.getCurrent();
                if(shape == null){
                    shape = textTool.beginLine(paint);
                }
                shape.setRect(startX, startY, curX, curY);
                return 1;
            }
            return 0;
        }
        
        @Override
        int onRelease(float x, float y) {
            if(shape != null){
                operations.add(textTool);
            }
            textTool.clearCurrent();
            return 0;
        }
    }

    class EraserTool extends DrawTool {
        private float startX, startY;
        private float downX, downY;
        SpriteBase shape;
        
        @Override
        int reset(boolean flg) {
            if(flg == true){
                if(textTool.getCurrent() != null){
                    shape = null;
                    textTool.removeLast();
                    textTool.clearCurrent();
                }
            }
            return 0;
        }
        
        @Override
        void begin(float x, float y) {
            downX = x;
            downY = y;
            startX = (x - offsetX2) / scale;
            startY = (getScrollY() + y) / scale;
        }
        
        @Override
        int move(float x, float y) {
            if (textTool == null) {
                return 0;
            }
            float curX = (x - offsetX2) / scale;
            float curY = (getScrollY() + y) / scale;
            float dx = Math.abs(downX - x);
            float dy = Math.abs(downY - y);
            boolean distanceEnough = TOUCH_SLOP2 <= dx || TOUCH_SLOP2 <= dy;
            if(distanceEnough) {
                shape = textTool.getCurrent();
                if(shape == null){
                    shape = textTool.beginEraser(paint);
                }
                shape.setRect(startX, startY, curX, curY);
                return 1;
            }
            return 0;
        }
        
        @Override
        int onRelease(float x, float y) {
            if(shape != null){
                operations.add(textTool);
            }
            textTool.clearCurrent();
            return 0;
        }
    }
    
    /**
     * Draws a connector into imageLayer. Each end snaps to the centre of the box found by
     * hitTester.
     */
    class PanTool extends DrawTool {
        private float startX, startY;
        private float downX, downY;

        boolean started = false;

        private float currentX, currentY;
        SpriteBase shape;
        
        /**
         * Reused as the out-parameter of hitTest, so it is not allocated per touch.
         */
        RectF bounds = new RectF();
        
        @Override
        int reset(boolean flg) {
            if(flg == true){
                if(imageLayer.getSelected() != null){
                    shape = null;
                    imageLayer.removeLast();
                    imageLayer.clearSelection();
                }
            }
            return 0;
        }
        
        @Override
        void begin(float x, float y) {
            downX = x;
            downY = y;
            startX = (x - offsetX2) / scale;
            startY = (getScrollY() + y) / scale;
            // Lets a release without any move use the start point as the end.
            currentX = startX;
            currentY = startY;
            started = false;
        }
        
        @Override
        int move(float x, float y) {
            if (imageLayer == null) {
                return 0;
            }
            boolean distanceEnough = TOUCH_SLOP2 < Math.abs(downX - x) || TOUCH_SLOP2 < Math.abs(downY - y);
            if(!started && distanceEnough) {
                shape = imageLayer.addLine(paint);
                // A return of -1 means no box was hit. Otherwise the box is written into bounds.
                int pos = hitTester.hitTest(startX, startY, bounds);
                // Snapping also requires shapeDrawer to be non-null.
                if(pos == -1 || shapeDrawer == null) {
                    shape.setStartPoint(startX, startY);
                } else {
                    // Centre of the hit box. With left 10 and right 50, midX is 30.
                    float midX = (bounds.right + bounds.left) / 2;
                    float midY = (bounds.top + bounds.bottom) / 2;
                    shape.setStartPoint(midX, midY);
                }
                started = true;
            }
            currentX = (x - offsetX2) / scale;
            currentY = (getScrollY() + y) / scale;
            // The selection is read again on every move. If it is gone, the move reports no
            // change.
            shape = imageLayer.getSelected();
            if(shape == null){
                return 0;
            }
            shape.setEndPoint(currentX, currentY);
            return 1;
        }
        
        @Override
        int onRelease(float x, float y) {
            shape = imageLayer.getSelected();
            if(shape != null){
                // Snaps using the last move position, not the release coordinates.
                int pos = hitTester.hitTest(currentX, currentY, bounds);
                if(pos == -1 || shapeDrawer == null) {
                } else {
                    float midX = (bounds.right + bounds.left) / 2;
                    float midY = (bounds.top + bounds.bottom) / 2;
                    shape.setEndPoint(midX, midY);
                }
                operations.add(imageLayer);
            }
            imageLayer.clearSelection();
            return 0;
        }
    }

    class EraserMode extends DrawTool {
        private float startX, startY;
        private float downX, downY;
        SpriteBase shape;
        
        @Override
        int reset(boolean flg) {
            if(flg == true){
                if(textTool.getCurrent() != null){
                    shape = null;
                    textTool.removeLast();
                    textTool.clearCurrent();
                }
            }
            return 0;
        }
        
        @Override
        void begin(float x, float y) {
            downX = x;
            downY = y;
            startX = (x - offsetX2) / scale;
            startY = (getScrollY() + y) / scale;
        }
        
        @Override
        int move(float x, float y) {
            if (textTool == null) {
                return 0;
            }
            float curX = (x - offsetX2) / scale;
            float curY = (getScrollY() + y) / scale;
            float dx = Math.abs(downX - x);
            float dy = Math.abs(downY - y);
            boolean distanceEnough = TOUCH_SLOP2 <= dx || TOUCH_SLOP2 <= dy;
            if(distanceEnough) {
                shape = textTool.getCurrent();
                if(shape == null){
                    shape = textTool.beginEraserMode(paint);
                }
                shape.setRect(startX, startY, curX, curY);
                return 1;
            }
            return 0;
        }
        
        @Override
        int onRelease(float x, float y) {
            if(shape != null){
                operations.add(textTool);
            }
            textTool.clearCurrent();
            return 0;
        }
    }
    
    class ArcTool extends DrawTool {
        private float startX, startY;
        private float downX, downY;
        SpriteBase shape;
        
        @Override
        int reset(boolean flg) {
            if(flg == true){
                if(textTool.getCurrent() != null){
                    shape = null;
                    textTool.removeLast();
                    textTool.clearCurrent();
                }
            }
            return 0;
        }
        
        @Override
        void begin(float x, float y) {
            downX = x;
            downY = y;
            startX = (x - offsetX2) / scale;
            startY = (getScrollY() + y) / scale;
        }
        
        @Override
        int move(float x, float y) {
            if (textTool == null) {
                return 0;
            }
            float curX = (x - offsetX2) / scale;
            float curY = (getScrollY() + y) / scale;
            float dx = Math.abs(downX - x);
            float dy = Math.abs(downY - y);
            boolean distanceEnough = TOUCH_SLOP2 <= dx || TOUCH_SLOP2 <= dy;
            if(distanceEnough) {
                shape = textTool.getCurrent();
                if(shape == null){
                    shape = textTool.beginArc(paint);
                }
                shape.setRect(startX, startY, curX, curY);
                return 1;
            }
            return 0;
        }

        @Override
        int onRelease(float x, float y) {
            if(shape != null){
                operations.add(textTool);
            }
            textTool.clearCurrent();
            return 0;
        }
    }

}
