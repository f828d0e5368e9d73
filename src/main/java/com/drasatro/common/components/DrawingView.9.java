package com.drasatro.common.components;

import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Scroller;
import com.drasatro.common.components.draw.BackgroundLayer;
import com.drasatro.common.components.draw.BoxLayer;
import com.drasatro.common.components.draw.ContentAutoLayer;
import com.drasatro.common.components.draw.ContentLayer;
import com.drasatro.common.components.draw.KinkedLineLayer;
import com.drasatro.common.components.draw.Layer;
import com.drasatro.common.components.draw.LineAutoLayer;
import com.drasatro.common.components.draw.MarkLayer;
import com.drasatro.common.components.draw.SpriteBase;
import com.drasatro.common.components.draw.SpriteParams;
import com.drasatro.common.components.draw.TrendLayer;
import com.drasatro.plw.act.ActHuagui;
import com.drasatro.lottery.bean.IssueRecord;
import java.util.ArrayList;

public class DrawingView extends View {
    private ArrayList<IssueRecord> pageList;

    private Paint paint;
    private Paint thirdPaint;
    private ContentAutoLayer actionFilter;
    private ContentLayer hitTester;

    private BackgroundLayer backgroundLayer;
    private LineAutoLayer imageLayer;
    private MarkLayer markLayer;
    private TrendLayer trendLayer;
    private BoxLayer shapeDrawer;
    private KinkedLineLayer strokeFactory;

    DrawTool currentTool2;
    SelectTool eraserTool;
    PenTool circleTool;
    RectTool ovalTool;
    CircleTool circleTool2;
    TextTool arrowTool;
    EraseTool eraseTool;
    FreehandTool2 freehandTool;
    private float defaultSize = 30.0F;
    private float density;
    private float scale;
    private float offsetX;
    private float offsetY;
    private float offsetX2;
    private ArrayList<Layer> operations;
    private int viewWidth;
    private int cellWidth;

    private int layerCount;
    private Handler handler;
    private boolean initialized = false;
    private final int touchSlop;
    private Typeface typeface;
    private boolean scaling;
    private final int firstColor;
    private final int secondColor;
    private final int thirdColor;
    private final int fourthColor;
    private float normalRadius;
    private float smallRadius;
    private SpriteParams shapeMessage;
    Scroller scroller;

    /**
     * Contract shared by the drawing tools: begin on press, move while dragging, onRelease on
     * lift, and reset to abandon work. reset(true) also discards the unfinished stroke.
     */
    abstract class DrawTool {
        abstract void begin(float x, float y);

        abstract int onRelease(float x, float y);

        abstract int move(float x, float y);

        abstract int reset(boolean full);
    }

    /**
     * On release, snaps stroke ends to grid cell centres and places or updates a shape in each
     * cell that was hit. It then records the edit and closes it.
     */
    class HighlighterTool extends DrawTool {
        SpriteBase activeStroke;

        ArrayList<SpriteBase> strokes = new ArrayList<>();
        ArrayList<Paint> itemPaints = new ArrayList<>();
        boolean moved = false;
        private float centerX, centerY, anchorX, anchorY;
        private float rawX, rawY;

        RectF bounds = new RectF();
        RectF tempBounds = new RectF();
        boolean handled = false;

        @Override
        int onRelease(float x, float y) {
            // With a single layer, one stroke is snapped. Otherwise, every stacked copy in strokes
            // is placed.
            if (layerCount == 1) {
                if (!handled) {
                    activeStroke = strokeFactory.getCurrentSprite();
                    if (activeStroke != null) {
                        int cell = hitTester.hitTest(centerX, centerY, bounds);
                        // Snapping needs both a hit cell and a shape drawer. Without either, the
                        // stroke simply ends at the touch point.
                        if (cell != -1 && shapeDrawer != null) {
                            // Snaps the stroke end to the centre of the hit cell.
                            centerX = (bounds.right + bounds.left) / 2;
                            centerY = (bounds.top + bounds.bottom) / 2;
                            activeStroke.setEndPoint(centerX, centerY);

                            // six cells per row; columns 1 to 5 use the smaller inset
                            float markRadius = normalRadius;

                            int col = cell % 6;
                            if (col >= 1 && col <= 5) {
                                markRadius = smallRadius;
                            }

                            // The mark radius is half the shorter side of the cell minus the
                            // inset. A 60 by 50 cell with an inset of 5 gives 25 - 5 = 20.
                            float radius = Math.min(bounds.right - bounds.left, bounds.bottom - bounds.top) / 2 - markRadius;
                            // cell / 6 is the grid row of the released cell.
                            if (cell / 6 >= pageList.size() - ActHuagui.undoLimit) {
                                int r = 0;
                                if (!shapeDrawer.hasShape(cell)) {
                                    if (currentTool2 == circleTool) {
                                        shapeDrawer.addCircle(paint.getColor(), centerX, centerY, radius, cell);
                                    } else if (currentTool2 == ovalTool) {
                                        shapeDrawer.addOval(paint.getColor(), centerX, centerY, radius, cell);
                                    } else if (currentTool2 == circleTool2) {
                                        shapeDrawer.addRing(paint.getColor(), centerX, centerY, radius, cell);
                                    }else if (currentTool2 == arrowTool) {
                                        shapeDrawer.addArrow(paint.getColor(), centerX, centerY, radius, cell);
                                    }
                                    r = 1;
                                    activeStroke.incrementRelCount();
                                } else {
                                    if (currentTool2 == circleTool) {
                                        r = shapeDrawer.updateCircle(paint.getColor(), centerX, centerY, radius, cell);
                                    } else if (currentTool2 == ovalTool) {
                                        r = shapeDrawer.updateOval(paint.getColor(), centerX, centerY, radius, cell);
                                    } else if (currentTool2 == circleTool2) {
                                        r = shapeDrawer.updateRing(paint.getColor(), centerX, centerY, radius, cell);
                                    }else if (currentTool2 == arrowTool) {
                                        r = shapeDrawer.updateArrow(paint.getColor(), centerX, centerY, radius, cell);
                                    }
                                    if (r > 0) {
                                        // The stroke's relation count grows only when the update
                                        // reports a change.
                                        activeStroke.incrementRelCount();
                                    }
                                }

                                if (currentTool2 == circleTool) {
                                    // startX carries a tool code: 3 for circleTool, 4 for
                                    // ovalTool, 1 for circleTool2 and 2 for arrowTool. Any other
                                    // tool leaves the previous code in place.
                                    shapeMessage.startX = 3;
                                } else if (currentTool2 == ovalTool) {
                                    shapeMessage.startX = 4;
                                } else if (currentTool2 == circleTool2) {
                                    shapeMessage.startX = 1;
                                }else if (currentTool2 == arrowTool) {
                                    shapeMessage.startX = 2;
                                }
                                shapeMessage.startY = cell;
                                shapeMessage.endX = col;
                                shapeMessage.endY = paint.getColor();
                                shapeMessage.scaleY = bounds.bottom;
                                shapeMessage.scaleX = bounds.top;
                                // flags is 1 when a new shape was added, otherwise whatever the
                                // update call returned.
                                shapeMessage.flags = r;

                                // The same shapeMessage object is sent every time, so the handler
                                // has to read it before the next release refills its fields.
                                // Message 72 goes out only when actionFilter.canPlace rejects the
                                // cell.
                                if (!actionFilter.canPlace(shapeMessage.startY)) {
                                    Message msg = Message.obtain();
                                    msg.what = 72;
                                    msg.obj = shapeMessage;
                                    handler.sendMessage(msg);
                                }
                            } else {
                                if (!shapeDrawer.hasShape(cell)) {
                                    if (currentTool2 == circleTool) {
                                        shapeDrawer.addCircle(paint.getColor(), centerX, centerY, radius, cell);
                                    } else if (currentTool2 == ovalTool) {
                                        shapeDrawer.addOval(paint.getColor(), centerX, centerY, radius, cell);
                                    } else if (currentTool2 == circleTool2) {
                                        shapeDrawer.addRing(paint.getColor(), centerX, centerY, radius, cell);
                                    }else if (currentTool2 == arrowTool) {
                                        shapeDrawer.addArrow(paint.getColor(), centerX, centerY, radius, cell);
                                    }
                                    activeStroke.incrementRelCount();
                                } else {
                                    int r = 0;
                                    if (currentTool2 == circleTool) {
                                        r = shapeDrawer.updateCircle(paint.getColor(), centerX, centerY, radius, cell);
                                    } else if (currentTool2 == ovalTool) {
                                        r = shapeDrawer.updateOval(paint.getColor(), centerX, centerY, radius, cell);
                                    } else if (currentTool2 == circleTool2) {
                                        r = shapeDrawer.updateRing(paint.getColor(), centerX, centerY, radius, cell);
                                    }else if (currentTool2 == arrowTool) {
                                        r = shapeDrawer.updateArrow(paint.getColor(), centerX, centerY, radius, cell);
                                    }
                                    if (r > 0) {
                                        activeStroke.incrementRelCount();
                                    }
                                }
                            }
                        } else {
                            activeStroke.setEndPoint(centerX, centerY);
                        }
                        // The stroke layer is recorded in operations once for each release that
                        // had a current sprite.
                        operations.add(strokeFactory);
                    }

                    // The edit is closed even when there was no current sprite.
                    strokeFactory.endEdit();
                }


            } else {
                // A release with no copies does nothing.
                if (strokes.size() > 0) {
                    int cell = hitTester.hitTest(centerX, centerY, bounds);

                    int lastIndex = strokes.size() - 1;
                    float endX = centerX;
                    float endY = centerY;

                    if (cell >= 0 && shapeDrawer != null) {
                        tempBounds.left = bounds.left;
                        tempBounds.top = bounds.top;
                        tempBounds.right = bounds.right;
                        tempBounds.bottom = bounds.bottom;

                        float markRadius = normalRadius;

                        int col = cell % 6;
                        if (col >= 1 && col <= 5) {
                            markRadius = smallRadius;
                        }

                        // Runs from the top copy down to the released cell. itemPaints must hold
                        // at least as many entries as strokes, since it is indexed with i.
                        for (int i = 0; i <= lastIndex; i++) {
                            // copies are stacked (cellWidth + 1) rows apart, the last one at the released cell
                            int j = lastIndex - i;
                            // Each copy sits (cellWidth + 1) grid rows above the next, six cells
                            // per row, so the column never changes. With cellWidth = 2, cell = 40
                            // and three strokes, the copies land on cells 4, 22 and 40.
                            int cellIndex = cell - j * 6 * (cellWidth + 1);
                            if (cellIndex >= 0) {
                                hitTester.getCellBounds(cellIndex, tempBounds);
                            } else {
                                // A negative index means this copy lies above the first row, so
                                // its box is shifted up by whole rows of height viewWidth *
                                // 0.155f. Left and right still come from the released cell,
                                // because negative indices only occur for the first iterations,
                                // before getCellBounds has written tempBounds.
                                tempBounds.top = bounds.top - (cellWidth + 1) * j * (viewWidth * 0.155f);
                                tempBounds.bottom = bounds.bottom - j * (cellWidth + 1) * (viewWidth * 0.155f);
                            }
                            float cx = (tempBounds.right + tempBounds.left) / 2;
                            float cy = (tempBounds.top + tempBounds.bottom) / 2;
                            strokes.get(i).setEndPoint(cx, cy);

                            float radius = Math.min(tempBounds.right - tempBounds.left, tempBounds.bottom - tempBounds.top) / 2 - markRadius;
                            // Copies above the grid only move their stroke end and never get a
                            // shape.
                            if (cellIndex >= 0 && shapeDrawer != null) {
                                // Only the last copy, which always sits on the released cell since
                                // j is 0, can report a placement. It does so only when its row,
                                // cell / 6, is within the last ActHuagui.undoLimit rows of
                                // pageList. If undoLimit is at least pageList.size(), every row
                                // qualifies.
                                if (i == lastIndex && cell / 6 >= pageList.size() - ActHuagui.undoLimit) {
                                    int r = 0;
                                    if (!shapeDrawer.hasShape(cell)) {
                                        if (currentTool2 == circleTool) {
                                            shapeDrawer.addCircle(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        } else if (currentTool2 == ovalTool) {
                                            shapeDrawer.addOval(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        } else if (currentTool2 == circleTool2) {
                                            shapeDrawer.addRing(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        }else if (currentTool2 == arrowTool) {
                                            shapeDrawer.addArrow(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        }
                                        r = 1;
                                        strokes.get(i).incrementRelCount();
                                    } else {
                                        if (currentTool2 == circleTool) {
                                            r = shapeDrawer.updateCircle(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        } else if (currentTool2 == ovalTool) {
                                            r = shapeDrawer.updateOval(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        } else if (currentTool2 == circleTool2) {
                                            r = shapeDrawer.updateRing(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        }else if (currentTool2 == arrowTool) {
                                            r = shapeDrawer.updateArrow(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        }
                                        if (r > 0) {
                                            strokes.get(i).incrementRelCount();
                                        }
                                    }

                                    if (currentTool2 == circleTool) {
                                        shapeMessage.startX = 3;
                                    } else if (currentTool2 == ovalTool) {
                                        shapeMessage.startX = 4;
                                    } else if (currentTool2 == circleTool2) {
                                        shapeMessage.startX = 1;
                                    }else if (currentTool2 == arrowTool) {
                                        shapeMessage.startX = 2;
                                    }
                                    shapeMessage.startY = cell;
                                    shapeMessage.endX = col;
                                    shapeMessage.endY = paint.getColor();
                                    shapeMessage.scaleY = bounds.bottom;
                                    shapeMessage.scaleX = bounds.top;
                                    shapeMessage.flags = r;

                                    if (!actionFilter.canPlace(shapeMessage.startY)) {
                                        Message msg = Message.obtain();
                                        msg.what = 72;
                                        msg.obj = shapeMessage;
                                        handler.sendMessage(msg);
                                    }
                                } else {
                                    if (!shapeDrawer.hasShape(cellIndex)) {
                                        if (currentTool2 == circleTool) {
                                            shapeDrawer.addCircle(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        } else if (currentTool2 == ovalTool) {
                                            shapeDrawer.addOval(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        } else if (currentTool2 == circleTool2) {
                                            shapeDrawer.addRing(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        }else if (currentTool2 == arrowTool) {
                                            shapeDrawer.addArrow(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        }
                                        strokes.get(i).incrementRelCount();
                                    } else {
                                        int r = 0;
                                        if (currentTool2 == circleTool) {
                                            r = shapeDrawer.updateCircle(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        } else if (currentTool2 == ovalTool) {
                                            r = shapeDrawer.updateOval(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        } else if (currentTool2 == circleTool2) {
                                            r = shapeDrawer.updateRing(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        }else if (currentTool2 == arrowTool) {
                                            r = shapeDrawer.updateArrow(itemPaints.get(i).getColor(), cx, cy, radius, cellIndex);
                                        }
                                        if (r > 0) {
                                            strokes.get(i).incrementRelCount();
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Off the grid, copies keep the release x and stack upward from the
                        // release point. With viewWidth = 1000 and cellWidth = 2, each copy is 3 *
                        // 155 = 465 px above the one below it.
                        for (int i = lastIndex; i >= 0; i--) {
                            strokes.get(i).setEndPoint(endX, endY);
                            endY -= (cellWidth + 1) * (viewWidth * 0.155f);
                        }
                    }

                    operations.add(strokeFactory);

                    // Every copy is deselected before the timed edit ends.
                    for (int i = lastIndex; i >= 0; i--) {
                        strokes.get(i).onSelectChanged(false);
                    }
                    strokeFactory.endEditTimed(false);
                }

            }

            return 0;
        }
    }

    /**
     * Tracks the press that starts a stroke. In single-layer mode it remembers the sprite under
     * the touch, and in multi-layer mode it starts each gesture with empty copy lists.
     */
    class ArrowTool extends DrawTool {
        SpriteBase current;
        ArrayList<SpriteBase> items = new ArrayList<>();
        ArrayList<Paint> colors = new ArrayList<>();
        boolean moved = false;
        private float startX, startY, anchorX, anchorY;
        private float lastTouchX, lastTouchY;

        RectF bounds = new RectF();
        RectF scratch = new RectF();
        boolean busy = false;

        ArrowTool() {
            super();
        }

        @Override
        int reset(boolean full) {
            // A full reset drops the unfinished last stroke, if one exists, and always empties the
            // copy and colour lists. Any other reset leaves everything as it is.
            if (full) {
                if (DrawingView.this.strokeFactory.getCurrentSprite() != null) {
                    current = null;
                    DrawingView.this.strokeFactory.removeLastStroke();
                    DrawingView.this.strokeFactory.endEdit();
                }
                items.clear();
                colors.clear();
            }
            return 0;
        }

        @Override
        void begin(float x, float y) {
            lastTouchX = x;
            lastTouchY = y;
            // Converts screen coordinates to content coordinates by removing the horizontal
            // offset, adding the vertical scroll, and dividing by scale. With x = 250, offsetX2 =
            // 50 and scale = 2 this gives 100; with y = 100 and scrollY = 300 it gives 200.
            startX = (x - offsetX2) / scale;
            startY = (y + getScrollY()) / scale;
            // The anchor starts at the press point, so a drag is measured from it.
            anchorX = startX;
            anchorY = startY;
            // Per-press flags are cleared here so nothing carries over from the previous gesture.
            moved = false;
            busy = false;

            if (layerCount == 1) {
                // A sprite is picked up only while the last one is animating. busy then marks that
                // this press started on an existing sprite.
                if (DrawingView.this.strokeFactory.isLastAnimating()) {
                    current = DrawingView.this.strokeFactory.findSpriteAt(startX, startY);
                    if (current != null) {
                        busy = true;
                    }
                }
            } else {
                // In multi-layer mode the copy lists are emptied at each press, so stale copies
                // from an earlier gesture are never placed.
                items.clear();
                colors.clear();
            }
        }
    }
}
