package com.drasatro.common.components;

import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Scroller;
import com.drasatro.common.components.draw.BoxLayer;
import com.drasatro.common.components.draw.CanvasDelegate;
import com.drasatro.common.components.draw.ContentAutoLayer;
import com.drasatro.common.components.draw.ContentLayer;
import com.drasatro.common.components.draw.KinkedLineLayer;
import com.drasatro.common.components.draw.Layer;
import com.drasatro.common.components.draw.SegmentBarSprite;
import com.drasatro.common.components.draw.SpriteBase;
import com.drasatro.common.components.draw.SpriteParams;
import com.drasatro.common.components.draw.WatermarkSprite;
import com.drasatro.plw.act.ActHuagui;
import com.drasatro.lottery.bean.IssueRecord;
import java.util.ArrayList;

public class DrawingView extends View {
    private ArrayList<IssueRecord> pageList;
    DrawTool currentTool2;
    private int layerCount;
    private int cellWidth;
    private Handler handler;
    private float offsetX;
    private float offsetY;
    private Paint paint;
    private Paint thirdPaint;
    private int viewWidth;

    private float defaultSize = 30.0f;
    private boolean dragging = false;
    private final int CARD_HEIGHT;
    private Typeface typeface;

    private float scale;
    private float smScale;
    private float removeScale;
    private boolean locked;

    private CanvasDelegate textTool;
    private SegmentBarSprite backgroundLayer;
    private WatermarkSprite brushStyle;
    private KinkedLineLayer strokeFactory;
    private BoxLayer shapeDrawer;
    private ContentAutoLayer actionFilter;
    private ContentLayer hitTester;

    private final int pageCount;
    private final int STATE_NONE;
    private final int MODE_IDLE;
    private final int MODE_ONE;

    SelectTool eraserTool;
    PenTool circleTool;
    RectTool ovalTool;
    CircleTool circleTool2;
    TextTool arrowTool;
    EraseTool eraseTool;
    FreehandTool2 freehandTool;

    private ArrayList<Layer> operations;

    private float baseRadius;
    private float smallRadius;

    private SpriteParams shapeMessage;

    Scroller scroller;

    abstract class DrawTool {
        abstract int reset(boolean value);
        abstract void begin(float x, float y);
        abstract int move(float x, float y);
        abstract int onRelease(float x, float y);
    }

    class ArrowTool extends DrawTool {
        private float startX, startY;

        private float anchorX, anchorY;
        private float lastX, lastY;
        SpriteBase current;
        ArrayList<SpriteBase> items = new ArrayList<>();
        ArrayList<Paint> colors = new ArrayList<>();
        boolean moved = false;
        RectF bounds = new RectF();
        RectF scratch = new RectF();
        boolean busy = false;

        /**
         * Places the finished stroke on the grid cell under the anchor point, adds or toggles a
         * mark in that cell, and records the stroke. It always returns 0.
         */
        @Override
        int onRelease(float x, float y) {

            // With a single layer, one sprite from strokeFactory is placed. Otherwise every sprite
            // in items is placed.
            if (layerCount == 1) {
                // While busy, a release changes nothing and still returns 0.
                if (!busy) {
                    current = strokeFactory.getCurrentSprite();

                    if (current != null) {
                        int cellIndex = hitTester.hitTest(anchorX, anchorY, bounds);
                        if (cellIndex != -1 && shapeDrawer != null) {//如果是某个容器中,且shapeDrawer存在

                            // The end point snaps to the centre of the hit cell.
                            anchorX = (bounds.right + bounds.left) / 2.0f;
                            anchorY = (bounds.top + bounds.bottom) / 2.0f;
                            current.setEndPoint(anchorX, anchorY);

                            float radius = baseRadius;
                            int row = cellIndex / 6;
                            int column = cellIndex % 6;
                            // Cells run six per row. Column 0 keeps baseRadius and columns 1 to 5
                            // use smallRadius.
                            if (column >= 1 && column <= 5) {
                                radius = smallRadius;
                            }

                            // This is half the shorter side of the cell less the per-column
                            // margin. A 60 by 40 cell with radius 4 gives 16.
                            float rad2 = Math.min(bounds.right - bounds.left, bounds.bottom - bounds.top) / 2.0f - radius;

                            //最后几排还需发送消息
                            if (row >= pageList.size() - ActHuagui.undoLimit) {

                                // This branch runs only for the last undoLimit rows. With 50
                                // records and undoLimit 3 that is row 47 and up.
                                int state = 0;
                                // A new cell always counts as a change (state 1). An occupied cell
                                // is toggled instead, and counts only when the toggle returns a
                                // positive state.
                                if (!shapeDrawer.containsCell(cellIndex)) {
                                    if (currentTool2 == circleTool) {
                                        shapeDrawer.addCircle(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    } else if (currentTool2 == ovalTool) {
                                        shapeDrawer.addOval(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    } else if (currentTool2 == circleTool2) {
                                        shapeDrawer.addCross(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    } else if (currentTool2 == arrowTool) {
                                        shapeDrawer.addText(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    }

                                    current.incrementRelCount();
                                    state = 1;
                                } else {
                                    if (currentTool2 == circleTool) {
                                        state = shapeDrawer.toggleCircle(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    } else if (currentTool2 == ovalTool) {
                                        state = shapeDrawer.toggleOval(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    } else if (currentTool2 == circleTool2) {
                                        state = shapeDrawer.toggleCross(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    } else if (currentTool2 == arrowTool) {
                                        state = shapeDrawer.toggleText(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    }

                                    if (state > 0) {
                                        current.incrementRelCount();
                                    }
                                }

                                //通知
                                if (currentTool2 == circleTool) {
                                    shapeMessage.startX = 3;
                                } else if (currentTool2 == ovalTool) {
                                    shapeMessage.startX = 4;
                                } else if (currentTool2 == circleTool2) {
                                    shapeMessage.startX = 1;
                                } else if (currentTool2 == arrowTool) {
                                    shapeMessage.startX = 2;
                                }

                                // startX carries the tool code set above: 3, 4, 1 and 2 for
                                // circleTool, ovalTool, circleTool2 and arrowTool. The other
                                // fields carry the cell, its column, the pen color, the cell's
                                // bottom and top, and the add or toggle state.
                                shapeMessage.startY = cellIndex;
                                shapeMessage.endX = column;
                                shapeMessage.endY = paint.getColor();
                                shapeMessage.scaleX = bounds.bottom;
                                shapeMessage.scaleY = bounds.top;
                                shapeMessage.flags = state;
                                // The message with what 72 is posted only when
                                // actionFilter.canPlace rejects the cell.
                                if (!actionFilter.canPlace(shapeMessage.startY)) {
                                    //发送消息
                                    Message m = Message.obtain();
                                    m.what = 72;
                                    m.obj = shapeMessage;
                                    handler.sendMessage(m);
                                }
                            } else {

                                if (!shapeDrawer.containsCell(cellIndex)) {
                                    if (currentTool2 == circleTool) {
                                        shapeDrawer.addCircle(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    } else if (currentTool2 == ovalTool) {
                                        shapeDrawer.addOval(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    } else if (currentTool2 == circleTool2) {
                                        shapeDrawer.addCross(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    } else if (currentTool2 == arrowTool) {
                                        shapeDrawer.addText(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    }

                                    current.incrementRelCount();
                                } else {
                                    int state = 0;
                                    if (currentTool2 == circleTool) {
                                        state = shapeDrawer.toggleCircle(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    } else if (currentTool2 == ovalTool) {
                                        state = shapeDrawer.toggleOval(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    } else if (currentTool2 == circleTool2) {
                                        state = shapeDrawer.toggleCross(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    } else if (currentTool2 == arrowTool) {
                                        state = shapeDrawer.toggleText(paint.getColor(), anchorX, anchorY, rad2, cellIndex);
                                    }

                                    if (state > 0) {
                                        current.incrementRelCount();
                                    }
                                }

                            }
                        } else {
                            // Outside any cell, the sprite ends at the raw release point.
                            current.setEndPoint(anchorX, anchorY);
                        }
                        // The stroke is recorded only when a sprite existed, but endEdit runs
                        // either way.
                        operations.add(strokeFactory);
                    }
                    strokeFactory.endEdit();
                }
            } else {
                if(items.size()>0) {
                    int cellIndex = hitTester.hitTest(anchorX, anchorY, bounds);

                    int last = items.size()-1;
                    float pointX = anchorX;
                    float pointY = anchorY;
                    if(cellIndex>=0 && shapeDrawer!=null) {
                        // These copies give left and right to any item whose cell falls above the
                        // grid. Cell grows with i, so those items come first, before getCellBounds
                        // overwrites scratch.
                        scratch.left=bounds.left;
                        scratch.top=bounds.top;
                        scratch.right=bounds.right;
                        scratch.bottom=bounds.bottom;

                        float radius = baseRadius;
                        int row = cellIndex / 6;
                        int column = cellIndex % 6;
                        if (column >= 1 && column <= 5) {
                            radius = smallRadius;
                        }

                        for (int i = 0; i <= last; i++) {
                            int index = last - i;
                            //前面的元素依次上移 (cellWidth + 1) 行
                            int cell = cellIndex - index * 6 * (cellWidth + 1);
                            if(cell>=0) {
                                hitTester.getCellBounds(cell, scratch);
                            }else{
                                // A cell above the grid has no bounds, so its box is moved up by
                                // one row height of viewWidth * 0.155 per row. With viewWidth
                                // 1000, cellWidth 1 and index 2 that is 620 px.
                                scratch.top = bounds.top - (cellWidth + 1) * index * (viewWidth * 0.155f);
                                scratch.bottom = bounds.bottom - index * (cellWidth + 1) * (viewWidth * 0.155f);
                            }
                            float centerX = (scratch.right + scratch.left) / 2.0f;
                            float centerY = (scratch.top + scratch.bottom) / 2.0f;

                            items.get(i).setEndPoint(centerX, centerY);

                            float rad2 = Math.min(scratch.right - scratch.left, scratch.bottom - scratch.top) / 2.0f - radius;
                            if (cell >= 0 && shapeDrawer!=null) {
                                // Only the item on the touched cell takes the notify path, and
                                // only in the last undoLimit rows. For i == last the index is 0,
                                // so cell equals cellIndex here.
                                if (i==last && row >= pageList.size() - ActHuagui.undoLimit) {
                                    int state = 0;
                                    if (!shapeDrawer.containsCell(cellIndex)) {
                                        if (currentTool2 == circleTool) {
                                            // Each item uses its own Paint, so colors must hold at
                                            // least as many entries as items. The message below
                                            // still carries the color of paint.
                                            shapeDrawer.addCircle(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        } else if (currentTool2 == ovalTool) {
                                            shapeDrawer.addOval(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        } else if (currentTool2 == circleTool2) {
                                            shapeDrawer.addCross(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        } else if (currentTool2 == arrowTool) {
                                            shapeDrawer.addText(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        }

                                        items.get(i).incrementRelCount();
                                        state = 1;
                                    } else {

                                        if (currentTool2 == circleTool) {
                                            state = shapeDrawer.toggleCircle(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        } else if (currentTool2 == ovalTool) {
                                            state = shapeDrawer.toggleOval(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        } else if (currentTool2 == circleTool2) {
                                            state = shapeDrawer.toggleCross(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        } else if (currentTool2 == arrowTool) {
                                            state = shapeDrawer.toggleText(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        }

                                        if (state > 0) {
                                            items.get(i).incrementRelCount();
                                        }
                                    }

                                    //通知
                                    if (currentTool2 == circleTool) {
                                        shapeMessage.startX = 3;
                                    } else if (currentTool2 == ovalTool) {
                                        shapeMessage.startX = 4;
                                    } else if (currentTool2 == circleTool2) {
                                        shapeMessage.startX = 1;
                                    } else if (currentTool2 == arrowTool) {
                                        shapeMessage.startX = 2;
                                    }

                                    shapeMessage.startY = cellIndex;
                                    shapeMessage.endX = column;
                                    shapeMessage.endY = paint.getColor();
                                    shapeMessage.scaleX = bounds.bottom;
                                    shapeMessage.scaleY = bounds.top;
                                    shapeMessage.flags = state;
                                    if (!actionFilter.canPlace(shapeMessage.startY)) {
                                        //发送消息
                                        Message m = Message.obtain();
                                        m.what = 72;
                                        m.obj = shapeMessage;
                                        handler.sendMessage(m);
                                    }
                                } else {

                                    if (!shapeDrawer.containsCell(cell)) {
                                        if (currentTool2 == circleTool) {
                                            shapeDrawer.addCircle(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        } else if (currentTool2 == ovalTool) {
                                            shapeDrawer.addOval(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        } else if (currentTool2 == circleTool2) {
                                            shapeDrawer.addCross(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        } else if (currentTool2 == arrowTool) {
                                            shapeDrawer.addText(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        }

                                        items.get(i).incrementRelCount();
                                    } else {
                                        int state = 0;
                                        if (currentTool2 == circleTool) {
                                            state = shapeDrawer.toggleCircle(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        } else if (currentTool2 == ovalTool) {
                                            state = shapeDrawer.toggleOval(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        } else if (currentTool2 == circleTool2) {
                                            state = shapeDrawer.toggleCross(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        } else if (currentTool2 == arrowTool) {
                                            state = shapeDrawer.toggleText(colors.get(i).getColor(), centerX, centerY, rad2, cell);
                                        }

                                        if (state > 0) {
                                            items.get(i).incrementRelCount();
                                        }
                                    }

                                }
                            }
                        }
                    }else {
                        // With no cell hit, items stack upward from the release point. The last
                        // item sits at that point and each earlier one is (cellWidth + 1) row
                        // heights higher.
                        for (int i = last; i >= 0; i--) {
                            items.get(i).setEndPoint(pointX, pointY);
                            pointY -= (cellWidth + 1) * (viewWidth * 0.155f);
                        }
                    }
                    // In this mode the stroke is recorded whenever items is not empty. With no
                    // items nothing is recorded and endEditTimed is not called.
                    operations.add(strokeFactory);

                    // Every item is deselected before the edit ends. last is reused as the counter
                    // because it is not needed after this.
                    for (; last >= 0; last--) {

                        items.get(last).onSelectChanged(false);
                    }
                    strokeFactory.endEditTimed(false);
                }
            }
            return 0;
        }
    }
}
