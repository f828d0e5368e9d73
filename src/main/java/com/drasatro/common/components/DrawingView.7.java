package com.drasatro.common.components;

import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Scroller;
import com.drasatro.common.components.draw.BoxLayer;
import com.drasatro.common.components.draw.CellFilter;
import com.drasatro.common.components.draw.CellGrid;
import com.drasatro.common.components.draw.ContentLayer;
import com.drasatro.common.components.draw.KinkedLineLayer;
import com.drasatro.common.components.draw.Layer;
import com.drasatro.common.components.draw.LineAutoLayer;
import com.drasatro.common.components.draw.MarkLayer;
import com.drasatro.common.components.draw.SpriteBase;
import com.drasatro.common.components.draw.SpriteParams;
import com.drasatro.common.components.draw.StrokeLayer;
import com.drasatro.plw.act.ActHuagui;
import com.drasatro.lottery.bean.IssueRecord;
import java.util.ArrayList;

/**
 * Touch-driven drawing view over a grid of cells. It keeps one tool per drawing mode, and
 * currentTool2 selects which shape a released stroke becomes. The cell-indexing code assumes rows
 * of 6 cells.
 */
public class DrawingView extends View {
    private ArrayList<IssueRecord> pageList;
    DrawTool currentTool2;
    private int layerCount;
    private int cellWidth;
    private Handler handler;
    private float lastX;
    private float lastY;
    private Paint paint;
    private Paint linePaint;
    private int viewWidth;
    private float textSize = 30.0F;
    private boolean initialized = false;
    private final int touchSlop;
    private Typeface typeface;
    private float offsetX;
    private float scale;
    private float offsetX2;
    private boolean scrolling;
    private BoxLayer boxLayer;
    private ContentLayer contentLayer;
    private KinkedLineLayer kinkedLineLayer;
    private LineAutoLayer lineAutoLayer;
    private StrokeLayer strokeFactory;
    private MarkLayer shapeDrawer;
    private CellFilter actionFilter;
    private CellGrid hitTester;
    private final int gridColor;
    private final int frameColor;
    private final int highlightColor;
    private final int selectionColor;
    PenTool penTool;
    CircleTool circleTool;
    OvalTool ovalTool;
    SecondCircleTool circleTool2;
    ArrowTool arrowTool;
    EraseTool eraseTool;
    SelectTool selectTool;
    private ArrayList<Layer> operations;
    private float baseRadius;
    private float smallRadius;
    private SpriteParams shapeMessage;
    Scroller scroller;

    /**
     * Gesture contract: begin on press, move while dragging, onRelease on lift, and reset to
     * abandon the tool's state. The shown implementations always return 0.
     */
    abstract class DrawTool{
        abstract int reset(boolean clearResource);
        abstract void begin(float x, float y);
        abstract int onRelease(float x, float y);
        abstract int move(float x, float y);
    }

    class HighlighterTool extends DrawTool {
        SpriteBase activeStroke;
        ArrayList<SpriteBase> strokes = new ArrayList<>();
        ArrayList<Paint> itemPaints = new ArrayList<>();

        private float anchorX;
        private float anchorY;

        boolean moved = false;
        RectF bounds = new RectF();
        boolean handled = false;
        RectF tempBounds = new RectF();
        private float centerY;
        private float centerX;
        private float rawX;
        private float rawY;

        HighlighterTool() {
            super();
        }

        @Override
        int reset(boolean clearResource) {
            if (clearResource) {
                SpriteBase current = strokeFactory.getCurrentSprite();
                if (current != null) {
                    activeStroke = null;
                    strokeFactory.discardCurrentSprite();
                    strokeFactory.endEdit();
                }
                strokes.clear();
                itemPaints.clear();
            }
            return 0;
        }

        @Override
        void begin(float x, float y) {
            rawX = x;
            rawY = y;
            // Screen to content coordinates: horizontal offset removed, vertical scroll added,
            // then divided by scale. Example: x=300, offsetX2=100, scale=2 gives anchorX=100;
            // y=50, scrollY=150 gives anchorY=100.
            anchorX = (x - offsetX2) / scale;
            anchorY = (getScrollY() + y) / scale;
            centerX = anchorX;
            centerY = anchorY;

            // Both flags start false on every press, so nothing carries over from the previous
            // gesture.
            moved = false;
            handled = false;
            // With a single layer, the press only picks up an existing sprite, and only while
            // strokeFactory is editable. handled becomes true only when a sprite was found. With
            // more layers, the stroke lists start empty for each gesture.
            if (layerCount == 1) {
                if (strokeFactory.isEditable()) {
                    activeStroke = strokeFactory.spriteAt(anchorX, anchorY);
                    if (activeStroke != null) handled = true;
                }
            } else {
                strokes.clear();
                itemPaints.clear();
            }
        }
    }

    class EraseTool extends DrawTool {
        private float worldX;
        private float worldY;
        private float centerX;
        private float centerY;
        private float rawDownX;
        private float rawDownY;
        SpriteBase activeStroke;
        ArrayList<SpriteBase> strokes = new ArrayList<>();
        ArrayList<Paint> strokePaints = new ArrayList<>();
        boolean done = false;
        RectF hitRect = new RectF();
        RectF tempRect = new RectF();
        boolean hitSelected = false;

        @Override
        int onRelease(float x, float y) {
            if (layerCount == 1) {
                // When hitSelected is set, no snapping or mark happens, but endEdit still runs.
                if(!hitSelected){
                    activeStroke = strokeFactory.getCurrentSprite();
                    if (activeStroke != null) {
                        // hitTest fills hitRect with the cell's bounds and returns -1 when the
                        // point is outside every cell.
                        int hit = hitTester.hitTest(centerX, centerY, hitRect);
                        // Without a cell hit or without shapeDrawer, the stroke only moves to the
                        // release point and no mark is recorded.
                        if (hit != -1 && shapeDrawer != null) {
                            // snap the stroke to the centre of the hit cell
                            centerX = (hitRect.right + hitRect.left) / 2f;
                            centerY = (hitRect.top + hitRect.bottom) / 2f;
                            activeStroke.moveTo(centerX, centerY);
                            float rCenter = baseRadius;
                            // a row holds 6 cells; columns 1..5 use the smaller radius
                            int col = hit % 6;
                            if (col >= 1 && col <= 5) {
                                rCenter = smallRadius;
                            }
                            // Mark radius is half the shorter cell side minus the column's inset.
                            // Example: a 60x40 cell with rCenter 4 gives 20-4=16. It goes negative
                            // when the inset exceeds half the side.
                            float r = Math.min(hitRect.right - hitRect.left, hitRect.bottom - hitRect.top) / 2 - rCenter;
                            int idxBase = hit;
                            // Row is idxBase/6. Only rows in the last undoLimit rows of pageList
                            // post a message. Example: 50 records and undoLimit 10 means rows 40
                            // and above.
                            if (idxBase / 6 >= (pageList.size() - ActHuagui.undoLimit)) {
                                int dtStart = 0;
                                // A new mark always confirms the stroke and reports flags=1. An
                                // update confirms only when it returns a positive count, and that
                                // count becomes flags.
                                if (!shapeDrawer.hasMark(idxBase)) {
                                    if (currentTool2 == circleTool) {
                                        shapeDrawer.addCircleMark(paint.getColor(), centerX, centerY, r, idxBase);
                                    } else if (currentTool2 == ovalTool) {
                                        shapeDrawer.addOvalMark(paint.getColor(), centerX, centerY, r, idxBase);
                                    } else if (currentTool2 == circleTool2) {
                                        shapeDrawer.addSecondCircleMark(paint.getColor(), centerX, centerY, r, idxBase);
                                    } else if (currentTool2 == arrowTool) {
                                        shapeDrawer.addArrowMark(paint.getColor(), centerX, centerY, r, idxBase);
                                    }
                                    activeStroke.confirm();
                                    dtStart = 1;
                                } else {
                                    int dt = 0;
                                    if (currentTool2 == circleTool) {
                                        dt = shapeDrawer.updateCircleMark(paint.getColor(), centerX, centerY, r, idxBase);
                                    } else if (currentTool2 == ovalTool) {
                                        dt = shapeDrawer.updateOvalMark(paint.getColor(), centerX, centerY, r, idxBase);
                                    } else if (currentTool2 == circleTool2) {
                                        dt = shapeDrawer.updateSecondCircleMark(paint.getColor(), centerX, centerY, r, idxBase);
                                    } else if (currentTool2 == arrowTool) {
                                        dt = shapeDrawer.updateArrowMark(paint.getColor(), centerX, centerY, r, idxBase);
                                    }
                                    dtStart = dt;
                                    if (dt > 0) activeStroke.confirm();
                                }
                                // The same shapeMessage instance is refilled and posted on every
                                // release. A tool outside the four listed leaves startX at its
                                // previous value.
                                SpriteParams m = shapeMessage;
                                if (currentTool2 == circleTool) {
                                    m.startX = 3;
                                } else if (currentTool2 == ovalTool) {
                                    m.startX = 4;
                                } else if (currentTool2 == circleTool2) {
                                    m.startX = 1;
                                } else if (currentTool2 == arrowTool) {
                                    m.startX = 2;
                                }
                                m.startY = idxBase;
                                m.endX = col;
                                m.endY = paint.getColor();
                                // scaleY and scaleX carry the hit cell's bottom and top edges, not
                                // scale factors.
                                m.scaleY = hitRect.bottom;
                                m.scaleX = hitRect.top;
                                m.flags = dtStart;
                                // Nothing is posted when actionFilter reports this cell index as
                                // already handled.
                                if (!actionFilter.isHandled(shapeMessage.startY)) {
                                    Message msg = Message.obtain();
                                    msg.what = 0x48;
                                    msg.obj = shapeMessage;
                                    handler.sendMessage(msg);
                                }
                            } else {
                                if (!shapeDrawer.hasMark(idxBase)) {
                                    if (currentTool2 == circleTool) {
                                        shapeDrawer.addCircleMark(paint.getColor(), centerX, centerY, r, idxBase);
                                    } else if (currentTool2 == ovalTool) {
                                        shapeDrawer.addOvalMark(paint.getColor(), centerX, centerY, r, idxBase);
                                    } else if (currentTool2 == circleTool2) {
                                        shapeDrawer.addSecondCircleMark(paint.getColor(), centerX, centerY, r, idxBase);
                                    } else if (currentTool2 == arrowTool) {
                                        shapeDrawer.addArrowMark(paint.getColor(), centerX, centerY, r, idxBase);
                                    }
                                    activeStroke.confirm();
                                } else {
                                    int dt = 0;
                                    if (currentTool2 == circleTool) {
                                        dt = shapeDrawer.updateCircleMark(paint.getColor(), centerX, centerY, r, idxBase);
                                    } else if (currentTool2 == ovalTool) {
                                        dt = shapeDrawer.updateOvalMark(paint.getColor(), centerX, centerY, r, idxBase);
                                    } else if (currentTool2 == circleTool2) {
                                        dt = shapeDrawer.updateSecondCircleMark(paint.getColor(), centerX, centerY, r, idxBase);
                                    } else if (currentTool2 == arrowTool) {
                                        dt = shapeDrawer.updateArrowMark(paint.getColor(), centerX, centerY, r, idxBase);
                                    }
                                    if (dt > 0) activeStroke.confirm();
                                }
                            }
                        } else {
                            activeStroke.moveTo(centerX, centerY);
                        }
                        // strokeFactory is appended on every release that had a current sprite, so
                        // the same layer can appear in operations many times.
                        operations.add(strokeFactory);
                    }
                    strokeFactory.endEdit();
                }
            } else {
                // With no strokes, nothing happens, including the editing reset below.
                if (strokes.size() > 0) {
                    int hit = hitTester.hitTest(centerX, centerY, hitRect);
                    float markedX = centerX;
                    float markedY = centerY;
                    int dtStart = 0;
                    // last is the stroke anchored on the hit cell. Earlier strokes sit above it.
                    int last = strokes.size() - 1;
                    if (hit >= 0 && shapeDrawer != null) {
                        // Copying hitRect means a stroke whose index falls above the grid keeps
                        // the hit cell's left and right edges. Negative indices come only for the
                        // lowest i, so this copy is still intact when they are used.
                        tempRect.left = hitRect.left;
                        tempRect.top = hitRect.top;
                        tempRect.right = hitRect.right;
                        tempRect.bottom = hitRect.bottom;

                        float rCenter = baseRadius;
                        int col = hit % 6;
                        if (col >= 1 && col <= 5) {
                            rCenter = smallRadius;
                        }

                        // strokes are stacked upwards, one block of rows per stroke, ending at the hit cell
                        for (int i = 0; i <= last; i++) {
                            // Each earlier stroke sits (cellWidth+1) rows higher, in the same
                            // column. Example: hit=40, last=2, cellWidth=1 gives indices 16, 28
                            // and 40.
                            int idx = hit - (last - i) * 6 * (cellWidth + 1);
                            if(idx>=0) {
                                hitTester.getCellRect(idx, tempRect);
                            }
                            else{
                                // Above the grid, the rect is shifted up by whole blocks, with
                                // each row taken as viewWidth*0.155. Example: viewWidth 1000 with
                                // cellWidth 1 moves one block up by 310.
                                tempRect.top = hitRect.top - (cellWidth + 1)*(last-i)*(viewWidth * 0.155f);
                                tempRect.bottom = hitRect.bottom - (cellWidth+ 1)*(last-i)*(viewWidth * 0.155f);
                            }
                            float cellX = (tempRect.right + tempRect.left) / 2f;
                            float cellY = (tempRect.top + tempRect.bottom) / 2f;
                            strokes.get(i).moveTo(cellX, cellY);

                            // Every stroke uses the inset of the hit cell's column. All strokes
                            // share that column.
                            float r = Math.min(tempRect.right - tempRect.left, tempRect.bottom - tempRect.top) / 2 - rCenter;

                            int idxBase = idx;
                            // Strokes placed above the grid are moved but get no mark.
                            if(idxBase >= 0) {
                                if (shapeDrawer != null) {
                                    // Only the bottom stroke in a recent row can post a message.
                                    // Other strokes only add or update marks. strokePaints must
                                    // stay index-aligned with strokes.
                                    if(i == last && idxBase / 6 >= (pageList.size() - ActHuagui.undoLimit)) {

                                        if (!shapeDrawer.hasMark(idxBase)) {
                                            if (currentTool2 == circleTool) {
                                                shapeDrawer.addCircleMark(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            } else if (currentTool2 == ovalTool) {
                                                shapeDrawer.addOvalMark(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            } else if (currentTool2 == circleTool2) {
                                                shapeDrawer.addSecondCircleMark(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            } else if (currentTool2 == arrowTool) {
                                                shapeDrawer.addArrowMark(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            }
                                            strokes.get(i).confirm();
                                            dtStart = 1;
                                        } else {
                                            int dt = 0;
                                            if (currentTool2 == circleTool) {
                                                dt = shapeDrawer.updateCircleMark(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            } else if (currentTool2 == ovalTool) {
                                                dt = shapeDrawer.updateOvalMark(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            } else if (currentTool2 == circleTool2) {
                                                dt = shapeDrawer.updateSecondCircleMark(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            } else if (currentTool2 == arrowTool) {
                                                dt = shapeDrawer.updateArrowMark(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            }
                                            dtStart = dt;
                                            if (dt > 0) strokes.get(i).confirm();
                                        }
                                        SpriteParams m = shapeMessage;
                                        if (currentTool2 == circleTool) {
                                            m.startX = 3;
                                        } else if (currentTool2 == ovalTool) {
                                            m.startX = 4;
                                        } else if (currentTool2 == circleTool2) {
                                            m.startX = 1;
                                        } else if (currentTool2 == arrowTool) {
                                            m.startX = 2;
                                        }
                                        m.startY = idxBase;
                                        m.endX = col;
                                        m.endY = paint.getColor();
                                        m.scaleY = hitRect.bottom;
                                        m.scaleX = hitRect.top;
                                        m.flags = dtStart;
                                        if (!actionFilter.isHandled(shapeMessage.startY)) {
                                            Message msg = Message.obtain();
                                            msg.what = 0x48;
                                            msg.obj = shapeMessage;
                                            handler.sendMessage(msg);
                                        }
                                    } else {
                                        if (!shapeDrawer.hasMark(idxBase)) {
                                            if (currentTool2 == circleTool) {
                                                shapeDrawer.addCircleMark(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            } else if (currentTool2 == ovalTool) {
                                                shapeDrawer.addOvalMark(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            } else if (currentTool2 == circleTool2) {
                                                shapeDrawer.addSecondCircleMark(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            } else if (currentTool2 == arrowTool) {
                                                shapeDrawer.addArrowMark(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            }
                                            strokes.get(i).confirm();
                                        } else {
                                            int dt = 0;
                                            if (currentTool2 == circleTool) {
                                                dt = shapeDrawer.updateCircleMark(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            } else if (currentTool2 == ovalTool) {
                                                dt = shapeDrawer.updateOvalMark(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            } else if (currentTool2 == circleTool2) {
                                                dt = shapeDrawer.updateSecondCircleMark(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            } else if (currentTool2 == arrowTool) {
                                                dt = shapeDrawer.updateArrowMark(strokePaints.get(i).getColor(), cellX, cellY, r, idxBase);
                                            }
                                            if (dt > 0) strokes.get(i).confirm();
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Without a cell hit, strokes stack upward from the release point with the
                        // same block spacing, and the last stroke sits exactly at that point.
                        for (int i = last; i >= 0; i--) {
                            strokes.get(i).moveTo(markedX, markedY);
                            markedY -= (cellWidth + 1) * (viewWidth * 0.155f);
                        }
                    }
                    // After placement, every stroke is deselected and the layer leaves editing
                    // mode, whether or not a cell was hit.
                    operations.add(strokeFactory);
                    for(int i = last; i>=0; i--) {
                        strokes.get(i).setSelected(false);
                    }
                    strokeFactory.setEditing(false);
                }
            }
            return 0;
        }
    }
}
