package com.drasatro.common.components;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.Scroller;
import com.drasatro.common.components.draw.BoxLayer;
import com.drasatro.common.components.draw.CanvasDelegate;
import com.drasatro.common.components.draw.ContentLayer;
import com.drasatro.common.components.draw.KinkedLineLayer;
import com.drasatro.common.components.draw.Layer;
import com.drasatro.common.components.draw.SegmentBarSprite;
import com.drasatro.common.components.draw.Stroke;
import com.drasatro.common.components.draw.TextLayer;
import com.drasatro.common.components.draw.WatermarkSprite;
import java.util.ArrayList;

/**
 * Canvas view for drawn strokes. A line gesture can draw a stack of strokes, one per layer, each
 * offset vertically from the touched one.
 */
public class DrawingView extends View {

    /**
     * Slop in pixels, compared against each axis separately, not against a squared distance. A
     * move must exceed it strictly in x or y.
     */
    private static float TOUCH_SLOP2 = 4.0F;

    /**
     * Compared by identity against circleTool, ovalTool, circleTool2 and arrowTool to pick which
     * kind of mark goes in a snapped cell.
     */
    DrawTool currentTool2;

    /**
     * 1 takes the single-stroke path. Any other value takes the stacked path, which builds at most
     * five strokes; 0 or less builds none.
     */
    private int layerCount;
    private int cellWidth;
    /**
     * 1 gives each stacked layer its own paint; any other value uses paint for every layer.
     */
    private int colorMode;

    private Handler handler;

    private float offsetX2;
    private float density;

    private Paint paint;
    private Paint secondPaint;
    private Paint thirdPaint;
    private Paint fourthPaint;
    private Paint fifthPaint;

    private int viewWidth;

    private float defaultSize = 30.0F;

    private boolean locked = false;

    private final int pageCount;

    private Typeface typeface;

    private float offsetY;
    private float scale;
    private float offsetX;

    private boolean brushUnlocked;

    private SegmentBarSprite backgroundLayer;
    private WatermarkSprite brushStyle;
    private CanvasDelegate textTool;
    private KinkedLineLayer strokeFactory;
    private BoxLayer shapeDrawer;
    private ContentLayer hitTester;
    private TextLayer imageOperation;

    private final int cardHeight;
    private final int modeIdle;
    private final int modeOne;
    private final int modeMulti;

    EraserMode eraserMode;
    ArcTool arcTool;
    SelectTool eraserTool;
    PenTool circleTool;
    RectTool ovalTool;
    CircleTool circleTool2;
    TextTool arrowTool;
    EraseTool eraseTool;
    FreehandTool2 freehandTool;

    private ArrayList<Layer> operations;

    /**
     * Margin for cells in column 0; smallRadius is used for columns 1 to 5.
     */
    private float baseRadius;
    private float smallRadius;

    Scroller scroller;

    abstract class DrawTool {
        abstract int reset(boolean clear);

        abstract void onDown(float x, float y);

        abstract int onMove(float x, float y);

        abstract int onUp(float x, float y);
    }

    /**
     * Starts strokes once the touch passes the slop, snapping each start to its cell centre and
     * placing a mark there when a cell is hit.
     */
    class LineTool extends DrawTool {
        private float startX;
        private float startY;
        private float currentX;
        private float currentY;
        private float downX;
        private float downY;
        Stroke stroke;
        /**
         * Parallel to strokePaints. Index 0 is the topmost layer and the last index is the touched
         * one.
         */
        ArrayList<Stroke> strokes = new ArrayList<>();
        ArrayList<Paint> strokePaints = new ArrayList<>();
        /**
         * Set once the slop is crossed, so strokes and marks are created only on the first
         * qualifying move.
         */
        boolean started = false;
        /**
         * cellRect keeps the touched cell, while layerRect is moved upward layer by layer.
         */
        RectF cellRect = new RectF();
        RectF layerRect = new RectF();
        boolean squareMode = false;

        @Override
        int onMove(float x, float y) {
            // Without a factory nothing is drawn and 0 is returned.
            if (DrawingView.this.strokeFactory == null) {
                return 0;
            }
            if (DrawingView.this.layerCount == 1) {
                // Square mode never creates a stroke here, so stroke must already be set before
                // its first move.
                if (!squareMode && !started && (DrawingView.TOUCH_SLOP2 < Math.abs(downX - x) || DrawingView.TOUCH_SLOP2 < Math.abs(downY - y))) {
                    stroke = DrawingView.this.strokeFactory.newStroke(DrawingView.this.paint, DrawingView.this.viewWidth);
                    // Returns -1 when the start point lies in no cell; otherwise cellRect is
                    // filled with that cell's bounds.
                    int cell = DrawingView.this.hitTester.findCell(startX, startY, cellRect);
                    snap: {
                        if (cell != -1 && DrawingView.this.shapeDrawer != null) {
                            // 起点吸附到所在格子的中心
                            Stroke first = stroke;
                            RectF rect = cellRect;
                            first.setStart((rect.right + rect.left) / 2.0F, (rect.top + rect.bottom) / 2.0F);
                            RectF bounds = cellRect;
                            float centerX = (bounds.left + bounds.right) / 2.0F;
                            float centerY = (bounds.top + bounds.bottom) / 2.0F;
                            float inset = DrawingView.this.baseRadius;
                            // With 6 cells per row, cell 12 is column 0 and uses baseRadius; cell
                            // 13 is column 1 and uses smallRadius.
                            int column = cell % 6;
                            float margin = column >= 1 && column <= 5 ? DrawingView.this.smallRadius : inset;
                            RectF box = cellRect;
                            // Half the shorter side minus the margin. A 100×80 cell with margin 10
                            // gives 40 − 10 = 30.
                            float radius = Math.min(box.right - box.left, box.bottom - box.top) / 2.0F - margin;
                            // A free cell gets a new mark; an occupied one is replaced, and the
                            // stroke counts as snapped only if the replace returns more than 0.
                            if (!DrawingView.this.shapeDrawer.hasMark(cell)) {
                                DrawingView view = DrawingView.this;
                                DrawTool tool = view.currentTool2;
                                if (tool == view.circleTool) {
                                    view.shapeDrawer.addPenMark(DrawingView.this.paint.getColor(), centerX, centerY, radius, cell);
                                } else if (tool == view.ovalTool) {
                                    view.shapeDrawer.addRectMark(DrawingView.this.paint.getColor(), centerX, centerY, radius, cell);
                                } else if (tool == view.circleTool2) {
                                    view.shapeDrawer.addCircleMark(DrawingView.this.paint.getColor(), centerX, centerY, radius, cell);
                                } else if (tool == view.arrowTool) {
                                    view.shapeDrawer.addTextMark(DrawingView.this.paint.getColor(), centerX, centerY, radius, cell);
                                }
                                stroke.markSnapped();
                            } else {
                                DrawingView view = DrawingView.this;
                                DrawTool tool = view.currentTool2;
                                int result;
                                if (tool == view.circleTool) {
                                    result = view.shapeDrawer.replacePenMark(DrawingView.this.paint.getColor(), centerX, centerY, radius, cell);
                                } else if (tool == view.ovalTool) {
                                    result = view.shapeDrawer.replaceRectMark(DrawingView.this.paint.getColor(), centerX, centerY, radius, cell);
                                } else if (tool == view.circleTool2) {
                                    result = view.shapeDrawer.replaceCircleMark(DrawingView.this.paint.getColor(), centerX, centerY, radius, cell);
                                } else {
                                    if (tool != view.arrowTool) {
                                        // For other tools the stroke is not marked snapped, but
                                        // started is still set below.
                                        break snap;
                                    }
                                    result = view.shapeDrawer.replaceTextMark(DrawingView.this.paint.getColor(), centerX, centerY, radius, cell);
                                }
                                if (result > 0) {
                                    stroke.markSnapped();
                                }
                            }
                        } else {
                            // No cell or no shape drawer: the stroke starts at the raw start
                            // point.
                            stroke.setStart(startX, startY);
                        }
                    }
                    started = true;
                }
                // Screen to content coordinates. X removes offsetX and Y adds the scroll, then
                // both divide by scale; x = 200, offsetX = 20, scale = 2 gives 90.
                currentX = (x - DrawingView.this.offsetX) / DrawingView.this.scale;
                float scaledY = (DrawingView.this.getScrollY() + y) / DrawingView.this.scale;
                currentY = scaledY;
                if (squareMode) {
                    Stroke current = stroke;
                    float pointX = currentX;
                    // A fixed 60×60 box centred on the finger.
                    current.setBounds(pointX - 30.0F, scaledY - 30.0F, pointX + 30.0F, scaledY + 30.0F);
                } else {
                    // Extends the factory's latest stroke rather than the field. Returns 0 if
                    // there is none.
                    Stroke latest = DrawingView.this.strokeFactory.lastStroke();
                    stroke = latest;
                    if (latest == null) {
                        return 0;
                    }
                    latest.lineTo(currentX, currentY);
                }
            } else {
                if (!squareMode && !started && (DrawingView.TOUCH_SLOP2 < Math.abs(downX - x) || DrawingView.TOUCH_SLOP2 < Math.abs(downY - y))) {
                    // 按层数为每一层各建一条笔画，最上层先加入
                    if (DrawingView.this.layerCount >= 5) {
                        // Only the bottom layer, added last, always uses paint.
                        if (DrawingView.this.colorMode == 1) {
                            strokes.add(DrawingView.this.strokeFactory.newStroke(DrawingView.this.fifthPaint, DrawingView.this.viewWidth));
                            strokePaints.add(DrawingView.this.fifthPaint);
                        } else {
                            strokes.add(DrawingView.this.strokeFactory.newStroke(DrawingView.this.paint, DrawingView.this.viewWidth));
                            strokePaints.add(DrawingView.this.paint);
                        }
                    }
                    if (DrawingView.this.layerCount >= 4) {
                        if (DrawingView.this.colorMode == 1) {
                            strokes.add(DrawingView.this.strokeFactory.newStroke(DrawingView.this.fourthPaint, DrawingView.this.viewWidth));
                            strokePaints.add(DrawingView.this.fourthPaint);
                        } else {
                            strokes.add(DrawingView.this.strokeFactory.newStroke(DrawingView.this.paint, DrawingView.this.viewWidth));
                            strokePaints.add(DrawingView.this.paint);
                        }
                    }
                    if (DrawingView.this.layerCount >= 3) {
                        if (DrawingView.this.colorMode == 1) {
                            strokes.add(DrawingView.this.strokeFactory.newStroke(DrawingView.this.thirdPaint, DrawingView.this.viewWidth));
                            strokePaints.add(DrawingView.this.thirdPaint);
                        } else {
                            strokes.add(DrawingView.this.strokeFactory.newStroke(DrawingView.this.paint, DrawingView.this.viewWidth));
                            strokePaints.add(DrawingView.this.paint);
                        }
                    }
                    if (DrawingView.this.layerCount >= 2) {
                        if (DrawingView.this.colorMode == 1) {
                            strokes.add(DrawingView.this.strokeFactory.newStroke(DrawingView.this.secondPaint, DrawingView.this.viewWidth));
                            strokePaints.add(DrawingView.this.secondPaint);
                        } else {
                            strokes.add(DrawingView.this.strokeFactory.newStroke(DrawingView.this.paint, DrawingView.this.viewWidth));
                            strokePaints.add(DrawingView.this.paint);
                        }
                    }
                    if (DrawingView.this.layerCount >= 1) {
                        strokes.add(DrawingView.this.strokeFactory.newStroke(DrawingView.this.paint, DrawingView.this.viewWidth));
                        strokePaints.add(DrawingView.this.paint);
                    }
                    int last = strokes.size() - 1;
                    // Every stroke except index 0 is linked.
                    for (int index = last; index > 0; index--) {
                        strokes.get(index).setLinked(true);
                    }
                    int cell = DrawingView.this.hitTester.findCell(startX, startY, cellRect);
                    if (cell >= 0 && DrawingView.this.shapeDrawer != null) {
                        // Copying keeps cellRect intact while layerRect is walked upward.
                        RectF target = layerRect;
                        RectF source = cellRect;
                        target.left = source.left;
                        target.right = source.right;
                        target.top = source.top;
                        target.bottom = source.bottom;
                        // (cellWidth + 1) * 6 is a multiple of 6, so every layer shares the
                        // touched cell's column, and this margin holds for all of them.
                        float margin = DrawingView.this.baseRadius;
                        int column = cell % 6;
                        if (column >= 1 && column <= 5) {
                            margin = DrawingView.this.smallRadius;
                        }
                        // Goes from the touched layer (last) up to the top (index 0), moving
                        // layerRect one layer up per pass.
                        for (; last >= 0; last--) {
                            Stroke current = strokes.get(last);
                            RectF rect = layerRect;
                            current.setStart((rect.right + rect.left) / 2.0F, (rect.top + rect.bottom) / 2.0F);
                            RectF bounds = layerRect;
                            float left = bounds.left;
                            float right = bounds.right;
                            float centerX = (left + right) / 2.0F;
                            float top = bounds.top;
                            float bottom = bounds.bottom;
                            float centerY = (top + bottom) / 2.0F;
                            float radius = Math.min(right - left, bottom - top) / 2.0F - margin;
                            layer: {
                                // Once cell goes negative it stays negative, so layers above the
                                // grid get a start point but no mark.
                                if (cell >= 0 && DrawingView.this.shapeDrawer != null) {
                                    if (!DrawingView.this.shapeDrawer.hasMark(cell)) {
                                        DrawingView view = DrawingView.this;
                                        DrawTool tool = view.currentTool2;
                                        if (tool == view.circleTool) {
                                            view.shapeDrawer.addPenMark(strokePaints.get(last).getColor(), centerX, centerY, radius, cell);
                                        } else if (tool == view.ovalTool) {
                                            view.shapeDrawer.addRectMark(strokePaints.get(last).getColor(), centerX, centerY, radius, cell);
                                        } else if (tool == view.circleTool2) {
                                            view.shapeDrawer.addCircleMark(strokePaints.get(last).getColor(), centerX, centerY, radius, cell);
                                        } else if (tool == view.arrowTool) {
                                            view.shapeDrawer.addTextMark(strokePaints.get(last).getColor(), centerX, centerY, radius, cell);
                                        }
                                        strokes.get(last).markSnapped();
                                    } else {
                                        DrawingView view = DrawingView.this;
                                        DrawTool tool = view.currentTool2;
                                        int result;
                                        if (tool == view.circleTool) {
                                            result = view.shapeDrawer.replacePenMark(strokePaints.get(last).getColor(), centerX, centerY, radius, cell);
                                        } else if (tool == view.ovalTool) {
                                            result = view.shapeDrawer.replaceRectMark(strokePaints.get(last).getColor(), centerX, centerY, radius, cell);
                                        } else if (tool == view.circleTool2) {
                                            result = view.shapeDrawer.replaceCircleMark(strokePaints.get(last).getColor(), centerX, centerY, radius, cell);
                                        } else {
                                            if (tool != view.arrowTool) {
                                                break layer;
                                            }
                                            result = view.shapeDrawer.replaceTextMark(strokePaints.get(last).getColor(), centerX, centerY, radius, cell);
                                        }
                                        if (result > 0) {
                                            strokes.get(last).markSnapped();
                                        }
                                    }
                                }
                            }
                            // 每行 6 格，上一层相隔 cellWidth + 1 行
                            cell -= (DrawingView.this.cellWidth + 1) * 6;
                            // While the shifted index is still on the grid, the real cell bounds
                            // are used. Past it, the rect shifts by a fixed pitch of (cellWidth +
                            // 1) * viewWidth * 0.155; cellWidth 2 and viewWidth 1000 give 3 * 155
                            // = 465.
                            if (cell >= 0) {
                                DrawingView.this.hitTester.getCellRect(cell, layerRect);
                            } else {
                                layerRect.top -= (DrawingView.this.cellWidth + 1) * (DrawingView.this.viewWidth * 0.155F);
                                layerRect.bottom -= (DrawingView.this.cellWidth + 1) * (DrawingView.this.viewWidth * 0.155F);
                            }
                        }
                    } else {
                        // With no cell, the starts are stacked from the raw start point, one pitch
                        // higher per layer.
                        float pointX = startX;
                        float pointY = startY;
                        for (; last >= 0; last--) {
                            strokes.get(last).setStart(pointX, pointY);
                            pointY -= (DrawingView.this.cellWidth + 1) * (DrawingView.this.viewWidth * 0.155F);
                        }
                    }
                    started = true;
                }
                currentX = (x - DrawingView.this.offsetX) / DrawingView.this.scale;
                float scaledY = (DrawingView.this.getScrollY() + y) / DrawingView.this.scale;
                currentY = scaledY;
                float pointX = currentX;
                // All strokes share x. With 3 layers, pitch 465 and y 1000, they reach y = 1000,
                // 535 and 70, bottom first.
                for (int index = strokes.size() - 1; index >= 0; index--) {
                    strokes.get(index).lineTo(pointX, scaledY);
                    scaledY -= (DrawingView.this.cellWidth + 1) * (DrawingView.this.viewWidth * 0.155F);
                }
            }
            // Also reached before the slop is crossed in stacked mode, when the strokes list may
            // be empty and nothing is extended.
            return 1;
        }
    }
}
