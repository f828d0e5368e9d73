package com.drasatro.common.components;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Scroller;

import com.drasatro.common.components.draw.BoxLayer;
import com.drasatro.common.components.draw.ContentAutoLayer;
import com.drasatro.common.components.draw.ContentLayer;
import com.drasatro.common.components.draw.HandDrawLayer;
import com.drasatro.common.components.draw.KinkedLineLayer;
import com.drasatro.common.components.draw.Layer;
import com.drasatro.common.components.draw.LineAutoLayer;
import com.drasatro.common.components.draw.OverlayLayer;
import com.drasatro.common.components.draw.SegmentBarSprite;
import com.drasatro.common.components.draw.SpriteParams;
import com.drasatro.common.components.draw.TextController;
import com.drasatro.common.components.draw.TextLayer;
import com.drasatro.common.components.draw.TextSprite;
import com.drasatro.common.components.draw.WatermarkSprite;
import com.drasatro.plw.act.ActHuagui;
import com.drasatro.lottery.bean.IssueRecord;
import java.util.ArrayList;

public class DrawingView extends View {

    private Paint secondPaint, thirdPaint;

    private TextController textController;

    private float defaultSize = 30.0F;

    /**
     * Screen-pixel threshold. Movement must exceed it on either axis to count as a drag rather
     * than a tap.
     */
    private static float TOUCH_SLOP2 = 4.0F;

    private boolean dragging = false;

    private HandDrawLayer frameLayer;
    // 文字图层
    private TextLayer imageOperation;

    private ContentLayer hitTester;
    private BoxLayer shapeDrawer;
    private SegmentBarSprite backgroundLayer;
    private WatermarkSprite brushStyle;
    private LineAutoLayer imageLayer;
    private KinkedLineLayer strokeFactory;
    private ContentAutoLayer actionFilter;
    private OverlayLayer overlayLayer;
    private final int STATE_NONE;
    private final int MODE_ERASE;
    private final int MODE_TWO;
    private final int CARD_HEIGHT;
    EraseTool eraseTool;
    FreehandTool freehandTool;
    SelectTool selectTool;
    CircleTool circleTool;
    RectTool rectTool;
    ArcTool arcTool;
    PenTool penTool;
    LineTool lineTool;
    private boolean editing;

    private float offsetX;
    private float scale;

    private float offsetX2;
    private boolean locked;

    private float baseRadius;
    private float smallRadius;
    private float minGap;
    Scroller scroller;
    private int viewWidth;//可视宽度
    private int viewHeight;//可视高度

    private float density;

    private Paint paint;

    private Handler handler;
    private final int pageCount;
    private ArrayList<IssueRecord> pageList;

    private ArrayList<Layer> operations;

    private SpriteParams shapeMessage;
    private Typeface typeface;

    /**
     * Each gesture calls begin once, move for each pointer step, then onRelease. reset(true)
     * cancels the gesture in progress.
     */
    abstract class DrawTool {
        abstract int reset(boolean ignoreTouch);

        abstract void begin(float touchX, float touchY);

        abstract int move(float touchX, float touchY);

        abstract int onRelease(float touchX, float touchY);
    }

    // ====================选择工具=======================
    class SelectTool extends DrawTool {
        private static final int STATE_IDLE = 0;
        private static final int STATE_MOVE = 1;
        private static final int STATE_RESIZE = 2;
        private static final int STATE_ROTATE = 3;

        // 按下点的画布坐标
        private float downX;
        private float downY;

        private EditText editText;
        private TextSprite selectedItem;

        private float startX;
        private float startY;
        private boolean editingText = false;

        private int state = STATE_IDLE;

        private float dragDy = 0, dragDx = 0;

        private int tapCount = 0;
        private int moveCount = 0;
        private boolean pendingTextEdit = false;

        private RectF selectionBounds = new RectF();

        @Override
        int reset(boolean ignoreTouch) {
            if (ignoreTouch) {// 取消
                if (state == STATE_MOVE && moveCount > 0) {
                    if (selectedItem != null) {
                        // Cancelling mid-drag pushes the bounds saved at press time and undoes at
                        // once, which snaps the sprite back to where it started. The push must
                        // come before the undo.
                        imageOperation.pushMoveUndo(selectedItem,selectionBounds.left,selectionBounds.top,selectionBounds.right,selectionBounds.bottom);
                        imageOperation.undo();
                    }
                }
                moveCount = 0;
                state = STATE_IDLE;
                pendingTextEdit = false;
                editingText = false;

                tapCount = 0;

                if(null != selectedItem) {
                    selectedItem.stopEditing();
                }
                imageOperation.setCurrentSprite(null);

                editText = null;
                textController.removeAllViews();
            }
            return 0;
        }

        @Override
        void begin(float touchX, float touchY) {
            // Placeholders until a sprite is hit. Float.MIN_VALUE is the smallest positive float,
            // not a negative one.
            selectionBounds.left = Float.MIN_VALUE;
            selectionBounds.right =  Float.MIN_VALUE;
            selectionBounds.top =  Float.MIN_VALUE;
            selectionBounds.bottom =  Float.MIN_VALUE;
            pendingTextEdit = false;
            startX = touchX;
            startY = touchY;

            // Screen to canvas conversion: remove the horizontal offset, add the vertical scroll,
            // then divide by scale. With touchX 130, offsetX2 10 and scale 2, px is 60.
            float px = (touchX - offsetX2) / scale;
            float py = (getScrollY() + touchY) / scale;

            dragDx = 0;
            dragDy = 0;
            if (imageOperation == null) {
                return;
            }
            TextSprite sprite;
            if (!editingText && selectedItem == null) {
                sprite = imageOperation.findSpriteAtPoint(px, py);
                if (null != sprite) {
                    // 点中已有文字
                    sprite.startEditing();
                    imageOperation.setCurrentSprite(sprite);
                    selectedItem = sprite;

                    selectionBounds.left = sprite.getLeft();
                    selectionBounds.right = selectedItem.getRight();
                    selectionBounds.top = selectedItem.getTop();
                    selectionBounds.bottom = selectedItem.getBottom();

                    state = STATE_MOVE;
                } else {
                    // 空白处 → 新建文本
                    // 如果点在 View 宽度范围内，则准备拉出文本框
                    if (px < 0 || px > viewWidth) {
                        return;
                    }
                    pendingTextEdit = true;

                    state = STATE_IDLE;
                }
                tapCount = 1;
            } else if (editingText) {

                if (selectedItem == null && null != editText && !TextUtils
                        .isEmpty(editText.getText().toString().trim())) {
                    // These locals shadow the startX/startY fields. downX/downY still hold the
                    // canvas point of the press that opened the editor, because lines 301-303
                    // overwrite them only after this branch runs, so keep that order.
                    float startX = downX;
                    float startY = downY;
                    float width = editText.getWidth();
                    float height = editText.getHeight();
                    // An x of 0 or less moves to 12, but a y of exactly 0 is kept.
                    if (startX > 0) {
                        startX = startX;
                    } else {
                        startX = 12;
                    }
                    if (startY >= 0) {
                        startY = startY;
                    } else {
                        startY = 12;
                    }
                    // Pull the box up so its bottom stays 12 px above the view. With viewHeight
                    // 800, height 100 and startY 750, startY becomes 688.
                    if ((startY + height) > viewHeight) {
                        startY = viewHeight - 12 - height;
                    }
                    // 新建文字
                    sprite = imageOperation
                            .addTextSprite(editText.getText().toString(), paint, startX, startY, width,
                                    height);
                    sprite.fitWidth();
                    // Shift a box that overflows the right margin left by the overflow, keeping
                    // its width. With viewWidth 720 and right 750, it moves 42 left so right
                    // becomes 708.
                    if (sprite.getRight() > (viewWidth - 12)) {
                        sprite.setRect(sprite.getLeft() - (sprite.getRight() - viewWidth + 12),sprite.getTop(),
                                sprite.getRight() - (sprite.getRight() - viewWidth + 12),sprite.getBottom());
                    }
                    operations.add(imageOperation);
                } else if (selectedItem != null) {
                    // 编辑已有文字
                    if (null != editText) {
                        // Text that is empty removes the sprite. Whitespace-only text leaves the
                        // sprite unchanged. Other text replaces it after the old state is pushed
                        // for undo.
                        if (!TextUtils.isEmpty(editText.getText().toString())) {
                            if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                                imageOperation.pushDeleteUndo(selectedItem);
                                selectedItem.setText(editText.getText().toString());
                                selectedItem.fitWidth();
                            }
                        } else {
                            imageOperation.removeSprite(selectedItem);
                        }
                    }
                }

                if (null != textController) {
                    textController.removeAllViews();
                }
                // Any press while the editor is open only commits or discards the edit. That press
                // never selects or creates anything else.
                editingText = false;
                selectedItem = null;
                state = STATE_IDLE;
            } else {
                // 检查右下角控制按钮（缩放）
                if (selectedItem.isOverRightButton(px, py)) {
                    state = STATE_RESIZE;
                } else if (selectedItem.isOverLeftButton(px, py)) {
                    state = STATE_ROTATE;
                } else if (selectedItem.containsPoint(px, py)) {
                    // 点中文字
                    tapCount = 2;
                    selectionBounds.left = selectedItem.getLeft();
                    selectionBounds.right = selectedItem.getRight();
                    selectionBounds.top = selectedItem.getTop();
                    selectionBounds.bottom = selectedItem.getBottom();
                } else {

                    sprite = imageOperation.findSpriteAtPoint(px, py);
                    // 点在空白处，取消选中
                    if (null == sprite) {
                        selectedItem.stopEditing();
                        imageOperation.setCurrentSprite(null);
                        selectedItem = null;
                        state = STATE_IDLE;
                    } else {
                        if (selectedItem != sprite) {

                            selectedItem.stopEditing();
                            // 选中新对象
                            sprite.startEditing();
                            imageOperation.setCurrentSprite(sprite);

                            selectedItem = sprite;
                            state = STATE_MOVE;
                            tapCount = 1;
                        } else {
                            tapCount = 2;
                        }
                        selectionBounds.left = selectedItem.getLeft();
                        selectionBounds.right = selectedItem.getRight();
                        selectionBounds.top = selectedItem.getTop();
                        selectionBounds.bottom = selectedItem.getBottom();
                    }
                }


            }
            moveCount = 0;
            downX = px;
            downY = py;
        }


        @Override
        int move(float touchX, float touchY) {
            float px = (touchX - offsetX2) / scale;
            float py = (getScrollY() + touchY) / scale;
            // dx/dy are only the change since the last applied step, because dragDx/dragDy store
            // the total already applied. A drag cut short by the slop check is applied in full on
            // the next accepted move.
            float totalDy = py - downY;
            float dy = totalDy - dragDy;
            float totalDx = px - downX;
            float dx = totalDx - dragDx;
            if (state == STATE_IDLE) {
                // In idle state, movement only counts as a drag so that release does not open the
                // text editor. The canvas itself is not moved here.
                if (TOUCH_SLOP2 < Math.abs(startX - touchX) || TOUCH_SLOP2 < Math.abs(startY - touchY)) {
                    moveCount++;
                    return 1;
                }
                return 0;
            }
            if (STATE_MOVE == state && null != selectedItem) {
                if (TOUCH_SLOP2 < Math.abs(startX - touchX) || TOUCH_SLOP2 < Math.abs(startY - touchY)) {
                    float itemLeft = selectedItem.getLeft();
                    float itemTop = selectedItem.getTop();
                    float itemRight = selectedItem.getRight();
                    float itemBottom = selectedItem.getBottom();
                    itemLeft += dx;
                    itemRight += dx;
                    itemTop += dy;
                    itemBottom += dy;
                    // Each clamp keeps the sprite's width or height and holds it 12 px inside the
                    // view on that side. Right and bottom are checked last, so they win if the
                    // sprite is larger than the view minus 24.
                    if (itemLeft < 12) {
                        itemLeft = 12;
                        itemRight = selectedItem.getRight() + 12 - selectedItem.getLeft();
                    }
                    if (itemRight > (viewWidth - 12)) {
                        itemRight = (viewWidth - 12);
                        itemLeft = itemRight - selectedItem.getRight() + selectedItem.getLeft();
                    }
                    if (itemTop < 12) {
                        itemTop = 12;
                        itemBottom = selectedItem.getBottom() + 12 - selectedItem.getTop();
                    }
                    if (itemBottom > viewHeight - 12) {
                        itemBottom = (viewHeight - 12);
                        itemTop = itemBottom - selectedItem.getBottom() + selectedItem.getTop();
                    }
                    selectedItem.setRect(itemLeft, itemTop, itemRight, itemBottom);
                    dragDx = totalDx;
                    dragDy = totalDy;
                    moveCount++;
                    return 1;
                }
                return 0;
            } else if (STATE_RESIZE == state && null != selectedItem) {
                if (TOUCH_SLOP2 < Math.abs(startX - touchX) || TOUCH_SLOP2 < Math.abs(startY - touchY)) {
                    // The bottom-right corner follows the finger. The box is kept at least minGap
                    // in each dimension and 12 px inside the right and bottom edges.
                    if ((selectedItem.getLeft() + minGap) > px) {
                        px = selectedItem.getLeft() + minGap;
                    }
                    if ((selectedItem.getTop() + minGap) > py) {
                        py = selectedItem.getTop() + minGap;
                    }
                    if (px > (viewWidth - 12)) {
                        px = (viewWidth - 12);
                    }
                    if (py > (viewHeight - 12)) {
                        py = (viewHeight - 12);
                    }
                    selectedItem.setRect(selectedItem.getLeft(), selectedItem.getTop(), px, py);
                    selectedItem.onLoaded();
                    return 1;
                }
                return 0;
            } else if (STATE_ROTATE == state) {
                return 1;
            }
            return 0;
        }


        @Override
        int onRelease(float touchX, float touchY) {

            // A tap on empty space with no drag opens the editor at the screen point. The sprite
            // is created on the next press, at line 208.
            if (state == STATE_IDLE && pendingTextEdit && moveCount == 0) {
                editText = textController.showEditor(null, touchX, touchY,imageOperation.getTextSize(),
                        paint.getColor());
                editingText = true;
                return 0;
            } else if (STATE_RESIZE == state) {
                if (null != selectedItem) {
                    selectedItem.fitWidth();
                }
                // After a resize, the sprite stays selected and further drags move it.
                state = STATE_MOVE;

                return 1;
            } else if (STATE_MOVE == state && moveCount > 0) {
                // 移动操作
                if (null != selectedItem) {
                    // The move is recorded only once, on release, using the bounds captured at
                    // press. It is not recorded for every move event.
                    imageOperation.pushMoveUndo(selectedItem,selectionBounds.left,selectionBounds.top,selectionBounds.right,selectionBounds.bottom);
                    operations.add(imageOperation);
                }
                return 1;

            } else if (STATE_ROTATE == state) {
                // selectedItem is not null-checked here. ROTATE is entered only while a sprite is
                // selected.
                selectedItem.toggleBackground();
                state = STATE_MOVE;
                return 1;
            } else if (tapCount > 1 && moveCount == 0 && null != selectedItem && null != imageOperation && null != textController) {
                // 双击编辑现有文字
                selectedItem.stopEditing();
                imageOperation.setCurrentSprite(null);

                // Inverse of the canvas conversion, so the editor opens over the sprite on screen.
                // With left 60, scale 2 and offsetX2 10, x is 130.
                editText = textController.showEditor(selectedItem.getText(),
                        selectedItem.getLeft() * scale + offsetX2, selectedItem.getTop() * scale - getScrollY(),
                        imageOperation.getTextSize(), paint.getColor());
                editingText = true;
                state = STATE_IDLE;
                return 1;
            }
            return 0;
        }
    }

    // ================= 圆工具=============

    class CircleTool extends DrawTool {

        private float downCanvasX, downCanvasY;
        private float downScreenX, downScreenY;

        private boolean ignoreTouch;

        @Override
        int reset(boolean ignoreTouch) {
            this.ignoreTouch = ignoreTouch;
            return 0;
        }

        @Override
        void begin(float touchX, float touchY) {
            // begin clears any earlier cancel. A reset(true) arriving after the press suppresses
            // only this gesture's release.
            ignoreTouch = false;
            // 记录工具点击点
            downScreenX = touchX;
            downScreenY = touchY;

            // 转换成画布坐标，用于查找被点击的卡片
            downCanvasX = (touchX - offsetX2) / scale;
            downCanvasY = (getScrollY() + touchY) / scale;
        }

        @Override
        int move(float touchX, float touchY) {
            return 0;
        }

        @Override
        int onRelease(float touchX, float touchY) {
            if (null == shapeDrawer) {
                return 0;
            }
            // 如果移动距离太大，视为拖动画布，不做点击处理
            if (TOUCH_SLOP2 < Math.abs(downScreenX - touchX) || TOUCH_SLOP2 < Math.abs(downScreenY - touchY)) {
                return 0;
            }
            if (ignoreTouch) {
                return 0;
            }
            float px = (touchX - offsetX2) / scale;
            float py = (getScrollY() + touchY) / scale;
            if (hitTester != null) {
                RectF rect = new RectF();

                int index = hitTester.hitTest(px, py, rect);
                // If the release point misses every cell, the press point is tried. This lets a
                // tap that slid slightly still land on a cell.
                if (index == -1) {
                    // 再试一次用按下点（容错）
                    index = hitTester.hitTest(downCanvasX, downCanvasY, rect);
                }
                if (index == -1) {
                    // 用户点击不在任何卡片上
                    return 0;
                }
                float radius = baseRadius;
                // Cells come six to a row. Column 0 uses the baseRadius inset and columns 1-5 use
                // smallRadius.
                int k = index % 6;
                if (k >= 1 && k <= 5) {
                    radius = smallRadius;
                }
                float cx = (rect.left + rect.right) / 2f;
                float cy = (rect.top + rect.bottom) / 2f;
                // The final radius is half the cell's shorter side minus that inset. A 100x80 cell
                // with smallRadius 10 gives 30.
                radius = Math.min(rect.right - rect.left, rect.bottom - rect.top) / 2f
                        - radius;
                // The last extraRows rows go through actionFilter first. With 30 pages and
                // extraRows 2, rows 28 and 29 qualify.
                if ((index / 6) >= pageList.size() - ActHuagui.extraRows) {
                    if (actionFilter.canPlace(index)) {
                        if (actionFilter.tryMerge(index)) {
                            operations.add(actionFilter);
                        }
                    } else {
                        // Tapping a cell that already has a shape removes it. The layer is logged
                        // only if something was removed.
                        if (shapeDrawer.hasShape(index)) {
                            int i = shapeDrawer.removeShape(cx, cy, radius, index);
                            if (i > 0) {
                                operations.add(shapeDrawer);
                            }
                        } else {
                            shapeDrawer.add(paint.getColor(), cx, cy, radius, index);
                            operations.add(shapeDrawer);
                            if (null != imageLayer) {
                                // The line layers are rebuilt from the hit tester and shapes after
                                // every addition.
                                imageLayer.update(hitTester, shapeDrawer);
                            }
                            if (null != strokeFactory) {
                                strokeFactory.update(hitTester, shapeDrawer);
                            }
                            // 通知处理器新增的标记
                            shapeMessage.startX = 3;
                            shapeMessage.startY = index;
                            shapeMessage.endX = k;
                            shapeMessage.endY = paint.getColor();
                            shapeMessage.scaleY = rect.bottom;
                            shapeMessage.scaleX = rect.top;
                            Message message = Message.obtain();
                            // The same shapeMessage object is filled and sent for every addition.
                            message.what = 72;
                            message.obj = shapeMessage;
                            handler.sendMessage(message);
                        }
                    }
                } else {
                    if (shapeDrawer.hasShape(index)) {
                        int i = shapeDrawer.removeShape(cx, cy, radius, index);
                        if (i > 0) {
                            operations.add(shapeDrawer);
                        }
                    } else {
                        shapeDrawer.add(paint.getColor(), cx, cy, radius, index);
                        operations.add(shapeDrawer);
                        if (null != imageLayer) {
                            imageLayer.update(hitTester, shapeDrawer);
                        }
                        if (null != strokeFactory) {
                            strokeFactory.update(hitTester, shapeDrawer);
                        }
                    }
                }
            }
            return 0;
        }
    }

    // =====================椭圆工具======================

    class RectTool extends DrawTool {

        private float downCanvasX, downCanvasY;
        private float downScreenX, downScreenY;

        private boolean ignoreTouch = false;

        @Override
        int reset(boolean ignoreTouch) {
            this.ignoreTouch = ignoreTouch;
            return 0;
        }

        @Override
        void begin(float touchX, float touchY) {
            ignoreTouch = false;
            // 记录工具点击点
            downScreenX = touchX;
            downScreenY = touchY;

            // 转换成画布坐标，用于查找被点击的卡片
            downCanvasX = (touchX - offsetX2) / scale;
            downCanvasY = (getScrollY() + touchY) / scale;
        }

        @Override
        int move(float touchX, float touchY) {
            return 0;
        }

        @Override
        int onRelease(float touchX, float touchY) {
            if (null == shapeDrawer) {
                return 0;
            }
            // 如果移动距离太大，视为拖动画布，不做点击处理
            if (TOUCH_SLOP2 < Math.abs(downScreenX - touchX) || TOUCH_SLOP2 < Math.abs(downScreenY - touchY)) {
                return 0;
            }
            if (ignoreTouch) {
                return 0;
            }
            float px = (touchX - offsetX2) / scale;
            float py = (getScrollY() + touchY) / scale;
            if (hitTester != null) {
                RectF rect = new RectF();
                int index = hitTester.hitTest(px, py, rect);
                if (index == -1) {
                    // 再试一次用按下点（容错）
                    index = hitTester.hitTest(downCanvasX, downCanvasY, rect);
                }
                if (index == -1) {
                    // 用户点击不在任何卡片上
                    return 0;
                }
                float radius = baseRadius;
                int k = index % 6;
                if (k >= 1 && k <= 5) {
                    radius = smallRadius;
                }
                float cx = (rect.left + rect.right) / 2f;
                float cy = (rect.top + rect.bottom) / 2f;
                radius = Math.min(rect.right - rect.left, rect.bottom - rect.top) / 2f
                        - radius;
                if ((index / 6) >= pageList.size() - ActHuagui.extraRows) {
                    if (actionFilter.canPlace(index)) {
                        if (actionFilter.tryMerge(index)) {
                            operations.add(actionFilter);
                        }
                    } else {
                        if (shapeDrawer.hasShape(index)) {
                            int i = shapeDrawer.removeShape(cx, cy, radius, index);
                            if (i > 0) {
                                operations.add(shapeDrawer);
                            }
                        } else {
                            // Same flow as CircleTool, but adds a rectangle and tags the message
                            // with 4.
                            shapeDrawer.addRect(paint.getColor(), cx, cy, radius, index);
                            operations.add(shapeDrawer);
                            if (null != imageLayer) {
                                imageLayer.update(hitTester, shapeDrawer);
                            }
                            if (null != strokeFactory) {
                                strokeFactory.update(hitTester, shapeDrawer);
                            }
                            // 通知处理器新增的标记
                            shapeMessage.startX = 4;
                            shapeMessage.startY = index;
                            shapeMessage.endX = k;
                            shapeMessage.endY = paint.getColor();
                            shapeMessage.scaleY = rect.bottom;
                            shapeMessage.scaleX = rect.top;
                            Message message = Message.obtain();
                            message.what = 72;
                            message.obj = shapeMessage;
                            handler.sendMessage(message);
                        }
                    }
                } else {
                    if (shapeDrawer.hasShape(index)) {
                        int i = shapeDrawer.removeShape(cx, cy, radius, index);
                        if (i > 0) {
                            operations.add(shapeDrawer);
                        }
                    } else {
                        shapeDrawer.addRect(paint.getColor(), cx, cy, radius, index);
                        operations.add(shapeDrawer);
                        if (null != imageLayer) {
                            imageLayer.update(hitTester, shapeDrawer);
                        }
                        if (null != strokeFactory) {
                            strokeFactory.update(hitTester, shapeDrawer);
                        }
                    }
                }
            }
            return 0;
        }
    }

}
