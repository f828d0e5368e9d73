package com.drasatro.common.components;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.EditText;
import android.widget.Scroller;

import com.drasatro.common.components.draw.ContentAutoLayer;
import com.drasatro.common.components.draw.ContentLayer;
import com.drasatro.common.components.draw.Layer;
import com.drasatro.common.components.draw.LineAutoLayer;
import com.drasatro.common.components.draw.SegmentBarSprite;
import com.drasatro.common.components.draw.TextController;
import com.drasatro.common.components.draw.TextLayer;
import com.drasatro.common.components.draw.TextSprite;
import com.drasatro.common.components.draw.WatermarkSprite;
import java.util.ArrayList;

public class DrawingView extends View {

    /**
     * This is the movement threshold in view pixels, measured from the press point. Below it, a
     * drag is treated as a tap.
     */
    private static float TOUCH_SLOP2 = 4.0f;

    private final int CARD_HEIGHT;

    private ArrayList<Layer> operations;

    private SegmentBarSprite backgroundLayer;

    private WatermarkSprite brushStyle;


    private LineAutoLayer imageLayer;


    private int colorIndex;

    private float scale;

    private float offsetX;

    private float offsetX2;

    private float offsetY;

    private float maxScrollY;

    private Typeface typeface;

    private ContentAutoLayer actionFilter;

    private ContentLayer hitTester;

    private Handler handler;

    private final int STATE_NONE;

    private int currentMode;

    private final int MODE_TWO;

    private final int MODE_ERASE;

    private final int MODE_CROP;

    DrawTool currentMode2;

    DrawTool currentTool2;

    private DrawTool currentTool;

    DrawTool activeTool;

    private DrawTool pendingTool;

    private TextLayer imageOperation;

    private TextController textController;

    private Paint paint;

    private boolean locked = false;

    private float defaultSize = 30.0f;

    private int viewWidth;

    private int viewHeight;

    private float offsetY2;

    private boolean dragging;

    private boolean editing;

    private final int pageCount;

    private float minGap;

    LineTool lineTool;

    EraserTool eraserTool;

    CircleTool circleTool;

    RectTool ovalTool;

    CircleTool2 circleTool2;

    EraseTool eraseTool;

    FreehandTool2 freehandTool;



    Scroller scroller;

    /**
     * These are the rules the touch handlers rely on. begin and move receive raw view coordinates.
     * onRelease returns 0 to stop being the active tool. reset(true) abandons the current action.
     */
    abstract class DrawTool {

        abstract void begin(float f2, float f3);

        abstract int move(float f2, float f3);

        abstract int onRelease(float f2, float f3);

        abstract int reset(boolean z2);

    }

    class FreehandTool2 extends DrawTool {
        private static final int MODE_IDLE = 0;
        private static final int MODE_MOVE = 1;
        private static final int MODE_RESIZE = 2;
        private static final int MODE_ROTATE = 3;


        // 0 未选中
        // 1 选中
        // 2 再次点中已选中的文字
        private int hitState = 0;

        private float downX;
        private float downY;
        private float dragOffsetX = 0f;
        private float dragOffsetY = 0f;

        private int moveCount = 0;

        private RectF bounds = new RectF();

        private TextSprite activeItem;
        private EditText editor;
        private boolean editing = false;

        private float pressX;
        private float pressY;


        private int state = MODE_IDLE;

        FreehandTool2() {
        }


        @Override
        int reset(boolean flag) {
            if (flag) {

                // A drag that is still in progress is rolled back. An undo entry is recorded with
                // the rect captured at press time and undone at once, which puts the sprite back
                // where it was.
                if (state == MODE_MOVE && moveCount > 0
                        && activeItem != null) {
                    imageOperation.pushMoveUndo(activeItem,
                            bounds.left, bounds.top,
                            bounds.right, bounds.bottom);
                    imageOperation.undo();
                }

                if (activeItem != null) {
                    activeItem.stopEditing();
                }
                editor = null;
                textController.removeAllViews();

                hitState = 0;
                moveCount = 0;
                imageOperation.setCurrentSprite(null);
                editing = true;
                state = MODE_IDLE;
            }
            return 0;
        }


        @Override
        void begin(float touchX, float touchY) {

            // Float.MIN_VALUE is the smallest positive float, not a negative one. The bounds keep
            // this value when the press hits no sprite. Otherwise they receive the sprite's rect
            // at press time, which later feeds the move undo entry.
            bounds.left = Float.MIN_VALUE;
            bounds.right = Float.MIN_VALUE;
            bounds.top = Float.MIN_VALUE;
            bounds.bottom = Float.MIN_VALUE;

            pressX = touchX;
            pressY = touchY;

            // Converts view coordinates to content coordinates: the horizontal offset is removed,
            // the vertical scroll is added, and both are divided by scale. With scale 2, offsetX2
            // 10 and touchX 110, originX is 50.
            float originX = (touchX - offsetX2) / scale;
            float originY = (getScrollY() + touchY) / scale;

            dragOffsetX = 0;
            dragOffsetY = 0;
            if (imageOperation == null) {
                return;
            }

            if (editing || activeItem != null) {
                // A press while the editor is open commits the text instead of selecting anything.
                // Non-empty text replaces the sprite's text after an undo entry is recorded, and
                // empty text deletes the sprite. In both cases nothing is selected afterwards.
                if (editing) {
                    if (activeItem != null && editor != null) {
                        String text = editor.getText().toString();
                        if (!TextUtils.isEmpty(text)) {
                            imageOperation.pushDeleteUndo(activeItem);
                            activeItem.setText(editor.getText().toString());
                            activeItem.fitWidth();
                        } else {
                            imageOperation.removeSprite(activeItem);
                        }
                    }

                    if (textController != null) {
                        textController.removeAllViews();
                    }
                    editing = false;
                    activeItem = null;
                    state = MODE_IDLE;
                } else {
                    if (activeItem.isOverRightButton(originX, originY)) {
                        bounds.left = activeItem.getLeft();
                        bounds.right = activeItem.getRight();
                        bounds.top = activeItem.getTop();
                        bounds.bottom = activeItem.getBottom();
                        state = MODE_RESIZE;
                    } else if (activeItem.isOverLeftButton(originX, originY)) {
                        state = MODE_ROTATE;
                    } else {
                        // A press inside the sprite that is already selected counts as a second
                        // hit. onRelease opens the editor if no move followed.
                        if (activeItem.containsPoint(originX, originY)) {
                            hitState = 2;
                            bounds.left = activeItem.getLeft();
                            bounds.right = activeItem.getRight();
                            bounds.top = activeItem.getTop();
                            bounds.bottom = activeItem.getBottom();
                        } else {
                            TextSprite textSprite = imageOperation.findSpriteAtPoint(originX, originY);
                            if (textSprite == null) {
                                activeItem.stopEditing();
                                imageOperation.setCurrentSprite(null);
                                activeItem = null;
                                state = MODE_IDLE;
                            } else if (activeItem == textSprite) {
                                hitState = 2;
                            } else {
                                activeItem.stopEditing();
                                textSprite.startEditing();
                                imageOperation.setCurrentSprite(textSprite);
                                activeItem = textSprite;
                                state = MODE_MOVE;
                                hitState = 1;

                                bounds.left = textSprite.getLeft();
                                bounds.right = activeItem.getRight();
                                bounds.top = activeItem.getTop();
                                bounds.bottom = activeItem.getBottom();
                            }
                        }
                    }
                }
            } else {
                TextSprite textObj = imageOperation.findSpriteAtPoint(originX, originY);
                if (textObj != null) {
                    textObj.startEditing();
                    imageOperation.setCurrentSprite(textObj);
                    activeItem = textObj;
                    state = MODE_MOVE;
                    hitState = 1;

                    bounds.left = textObj.getLeft();
                    bounds.right = activeItem.getRight();
                    bounds.top = activeItem.getTop();
                    bounds.bottom = activeItem.getBottom();

                } else {
                    state = MODE_IDLE;
                    hitState = 0;
                }
            }

            // downX and downY are in content coordinates. They stay the base for all deltas until
            // the next press.
            moveCount = 0;

            downX = originX;
            downY = originY;
        }


        @Override
        int move(float touchX, float touchY) {

            float originX = (touchX - offsetX2) / scale;
            float originY = (getScrollY() + touchY) / scale;


            // dx and dy are the step since the last applied move, because dragOffsetX/Y hold how
            // far the sprite has already been shifted since the press. A press at x 100 followed
            // by moves to 110 and then 115 gives dx 10, then 5.
            float dy = (originY - downY) - dragOffsetY;
            float dx = (originX - downX) - dragOffsetX;


            // With nothing selected, only motion beyond the slop is counted. onRelease checks
            // moveCount against 0.
            if (state == MODE_IDLE) {
                if (TOUCH_SLOP2 < Math.abs(pressX - touchX) || TOUCH_SLOP2 < Math.abs(pressY - touchY)) {
                    ++moveCount;
                }
            }

            //处理框选中拖动
            if (MODE_MOVE == state) {
                //按住文字，移动文字
                if (activeItem != null) {
                    if (TOUCH_SLOP2 < Math.abs(pressX - touchX) || TOUCH_SLOP2 < Math.abs(pressY - touchY)) {
                        float left = activeItem.getLeft() + dx;
                        float right = activeItem.getRight() + dx;
                        float top = activeItem.getTop() + dy;
                        float bottom = activeItem.getBottom() + dy;

                        // Keeps the sprite at least 12 units inside each edge while preserving its
                        // width and height. Left 50 and right 150 moved by -45 would give left 5,
                        // so the sprite is placed at left 12, right 112.
                        if (left < 12.0f) {
                            left = 12.0f;
                            right = activeItem.getRight() + 12.0f - activeItem.getLeft();
                        }

                        if (right > viewWidth - 12) {
                            right = viewWidth - 12;
                            left = right - activeItem.getRight() + activeItem.getLeft();
                        }

                        if (top < 12.0f) {
                            top = 12.0f;
                            bottom = activeItem.getBottom() + 12.0f - activeItem.getTop();
                        }

                        if (bottom > viewHeight - 12) {
                            bottom = viewHeight - 12;
                            top = bottom - activeItem.getBottom() + activeItem.getTop();
                        }

                        activeItem.setRect(left, top, right, bottom);
                        //记录移动之后，相对原位置的偏移
                        dragOffsetX = originX - downX;
                        dragOffsetY = originY - downY;
                        moveCount += 1;
                        return 1;
                    }
                }

            } else if (MODE_RESIZE == state) {
                if (activeItem != null) {
                    if (TOUCH_SLOP2 < Math.abs(pressX - touchX) || TOUCH_SLOP2 < Math.abs(pressY - touchY)) {

                        // Right and bottom follow the finger, but they never come closer than
                        // minGap to left and top. They also never go past 12 units short of the
                        // view edge.
                        if ((activeItem.getLeft() + minGap) > originX) {
                            originX = activeItem.getLeft() + minGap;
                        }

                        if ((activeItem.getTop() + minGap) > originY) {
                            originY = activeItem.getTop() + minGap;
                        }

                        float right = originX;
                        float bottom = originY;

                        if (originX > viewWidth - 12) {
                            right = viewWidth - 12;
                        }

                        if (originY > viewHeight - 12) {
                            bottom = viewHeight - 12;
                        }

                        activeItem.setRect(activeItem.getLeft(), activeItem.getTop(), right, bottom);
                        activeItem.onLoaded();
                        return 1;
                    }
                }

            } else if (MODE_ROTATE == state) {

                return 1;
            }
            return 0;
        }


        @Override
        int onRelease(float x, float y) {
            // The end of a resize refits the text and returns to move state, so the sprite stays
            // selected.
            if (state == MODE_RESIZE) {
                if (activeItem != null) {
                    activeItem.fitWidth();
                }
                state = MODE_MOVE;

                return 1;
            }

            // A tap on an already selected sprite that never passed the slop switches from
            // selection to text editing.
            if (hitState > 1 && moveCount == 0) { //不移动
                if (activeItem != null && imageOperation != null && textController != null) {
                    activeItem.stopEditing();
                    imageOperation.setCurrentSprite(null);
                    // The editor is placed with the inverse of the mapping in begin, taking
                    // content back to screen: left * scale + offsetX2 and top * scale - scrollY.
                    editor = textController.showEditor(activeItem.getText(),
                            activeItem.getLeft() * scale + offsetX2, activeItem.getTop() * scale
                                    - getScrollY(), imageOperation.getTextSize(), paint.getColor());
                    editing = true;
                    state = MODE_IDLE;
                    return 1;
                }

            }


            // An undo entry is recorded only when the sprite actually moved. Returning 1 keeps
            // this tool active (see ACTION_UP).
            if (state == MODE_MOVE) {
                if (moveCount > 0) {
                    imageOperation.pushMoveUndo(activeItem, bounds.left, bounds.top, bounds.right, bounds.bottom);
                    operations.add(imageOperation);
                }
                return 1;
            } else if (state == MODE_ROTATE) {
                // A release after pressing the left button toggles the sprite's background. move
                // does nothing in this state.
                activeItem.toggleBackground();
                state = MODE_MOVE;
                return 1;
            }

            return 0;
        }
    }


    class MultiTouchHandler {

        private int pointerCount = 0;
        private float startSpan = 0.0f;
        private PointF focus = new PointF();

        private float[] startXs = new float[2];
        private float[] startYs = new float[2];

        private float accumulated = 0.0f;
        private boolean inGesture = false;


        /**
         * 恢复手势开始前保存的状态
         **/
        private void saveState() {
            // Runs on ACTION_UP after a pinch. It copies colorIndex, currentTool and pendingTool
            // back into the fields the touch handlers read.
            inGesture = false;
            currentMode = colorIndex;
            currentMode2 = currentTool;
            currentTool2 = pendingTool;
        }


        /**
         * 保存当前状态
         **/
        private void restoreState() {
            // Runs once when a pinch starts. It copies currentMode, currentMode2 and currentTool2
            // into colorIndex, currentTool and pendingTool.
            inGesture = true;
            colorIndex = currentMode;
            currentTool = currentMode2;
            pendingTool = currentTool2;
        }


        public boolean onTouchEvent2(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:        //当屏幕检测到第一个触点按下之后就会触发到这个事件。
                    pointerCount = 1;
                    if (activeTool != null) {
                        activeTool.begin(x, y);
                    } else {
                        activeTool = findToolAt(x, y);

                        if (activeTool != null) {
                            activeTool.begin(x, y);
                        } else if (currentMode2 != null) {
                            currentMode2.begin(x, y);
                            if (currentTool2 != null) {
                                currentTool2.begin(x, y);
                            }
                        }
                    }
                    invalidate();

                    break;

                case MotionEvent.ACTION_POINTER_DOWN:    //当触屏上已经有一个触点被按住，此时再按下其他触点时触发这个事件。
                    // offsetX holds the scale at pinch start and offsetY holds the scroll. zoomAt
                    // applies the span ratio to these saved values, not to the current scale.
                    offsetX = scale;
                    offsetY = getScrollY();
                    pointerCount++;
                    startSpan = pointerDistance(event);
                    midpointOf(focus, event);
                    startXs[0] = event.getX(0);
                    startXs[1] = event.getX(1);
                    startYs[0] = event.getY(0);
                    startYs[1] = event.getY(1);
                    accumulated = 0.0f;
                    // When the second pointer lands, the tool that took the first pointer is reset
                    // and released, which discards the first finger's partial action. The mode
                    // fields are swapped only once per gesture, guarded by inGesture.
                    if (pointerCount == 2) {
                        if (currentMode2 != null) {

                            DrawTool drawTool = currentMode2;
                            if (drawTool != null) {
                                drawTool.reset(true);
                                currentMode2.onRelease(startXs[0], startYs[0]);
                            }
                        }
                        if (!inGesture) {
                            restoreState();
                        }
                    }

                    clearTool();

                    break;

                case MotionEvent.ACTION_MOVE:     //触点活动
                    if (pointerCount >= 2) {
                        float spanNew = pointerDistance(event);
                        float yNew1 = event.getY(0);
                        float yNew2 = event.getY(1);
                        // If the two fingers move vertically with opposite signs, or one stays
                        // still, the product is <= 0 and the gesture is handled as a pinch. If
                        // both move the same way, there is no zoom. Finger 0 moving down 20 and
                        // finger 1 moving up 15 gives -300.
                        float mult = (yNew1 - startYs[0]) * (yNew2 - startYs[1]);
                        if (mult <= 0) {
                            if (isNotDragging()) {
                                if (currentMode != 2) {
                                    setPreviewMode();
                                }
                                // The ratio is taken against the span at pinch start, so a span
                                // that grows from 200 px to 300 px gives 1.5 times the starting
                                // scale.
                                float scale = spanNew / startSpan;
                                zoomAt(offsetX, scale, offsetY, focus);
                                invalidate();

                            }
                        }
                    } else if (pointerCount == 1) {
                        if (activeTool != null) {
                            activeTool.move(x, y);
                        } else if (currentMode2 != null) {
                            currentMode2.move(x, y);
                        }
                        invalidate();
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    pointerCount--;
                    break;

                case MotionEvent.ACTION_UP:
                    pointerCount = 0;
                    // onRelease returning 0 ends the tool. Any other value keeps it, so the next
                    // ACTION_DOWN goes to it directly and skips findToolAt.
                    if (activeTool != null) {
                        int toolState = activeTool.onRelease(x, y);
                        //clear active tool
                        if (0 == toolState) {
                            activeTool = null;
                        }
                    } else if (currentMode2 != null) {
                        currentMode2.onRelease(x, y);
                        if (currentTool2 != null) {
                            currentTool2.onRelease(x, y);
                        }
                    }

                    invalidate();
                    if (inGesture) {
                        saveState();
                    }
                    break;

                default:
                    break;
            }

            return true;
        }

    }

    class FlingTouchHandler {
        private VelocityTracker velocityTracker = null;
        private float maxVelocity = 1000f;
        private float minVelocity = 1.0f;


        int pointerCount = 0;
        private float startSpan = 0.0f;
        private PointF focus = new PointF();
        private float[] startXs = new float[2];
        private float[] startYs = new float[2];
        private float lastY;
        private int activePointerId;
        private float lastX;


        private void settleScroll(float vx, float vy) {
            int startY = getScrollY();
            int maxValue = (int) maxScrollY;

            // Past either end, the content springs back to the nearest bound instead of flinging:
            // scrollY 1200 with a max of 1000 scrolls by -200. Inside 0..max, a fling starts only
            // if the speed reaches minVelocity and there is content to scroll.
            if (startY > maxValue) {
                scroller.startScroll(0, startY, 0, maxValue - startY);
                invalidate();

            } else if (startY < 0) {
                scroller.startScroll(0, startY, 0, -startY);
                invalidate();

            } else if (Math.abs(vy) >= minVelocity && (maxValue > 0)) {
                scroller.fling(0, startY, 0, (int) vy, 0, 0, 0, maxValue);
                invalidate();
            }
        }


        public boolean onTouchEvent3(MotionEvent event) {

            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    }
                    velocityTracker.addMovement(event);

                    pointerCount = 1;
                    activePointerId = event.getPointerId(0);
                    lastX = event.getX();
                    lastY = event.getY();

                    // A new press stops a running fling so the content halts under the finger.
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    offsetX = scale;
                    offsetY = getScrollY();
                    pointerCount++;
                    startSpan = pointerDistance(event);
                    midpointOf(focus, event);
                    startXs[0] = event.getX(0);
                    startXs[1] = event.getX(1);
                    startYs[0] = event.getY(0);
                    startYs[1] = event.getY(1);

                    // Dropping the tracker when a second finger lands keeps pinch motion out of
                    // the fling velocity. A new tracker is obtained on the next one-finger move.
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }

                    break;

                case MotionEvent.ACTION_MOVE:

                    if (pointerCount == 1) {
                        // findPointerIndex returns -1 when the tracked pointer is not in this
                        // event, and the move is then ignored.
                        int pointerIndex = event.findPointerIndex(activePointerId);
                        if (-1 != pointerIndex) {
                            if (velocityTracker == null) {
                                velocityTracker = VelocityTracker.obtain();
                            }
                            velocityTracker.addMovement(event);

                            float y = event.getY(pointerIndex);
                            float x = event.getX(pointerIndex);

                            // A finger moving up 30 px gives scrollDown(30).
                            scrollDown(lastY - y);

                            lastX = x;
                            lastY = y;
                        }
                    } else if (pointerCount == 2) {

                        float newSpan = pointerDistance(event);
                        float yNew1 = event.getY(0);
                        float yNew2 = event.getY(1);
                        float mult = (yNew1 - startYs[0]) * (yNew2 - startYs[1]);
                        if (mult <= 0) {
                            float newScale = newSpan / startSpan;
                            zoomAt(offsetX, newScale, offsetY, focus);
                            invalidate();
                        }
                    }

                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    pointerCount--;


                    int pointerIndex = event.getActionIndex();
                    int pointerId = event.getPointerId(pointerIndex);

                    if (activePointerId == pointerId) {
                        // 调整主触点pointer的位置
                        // 如果当前释放的是index为0的pointer
                        // 则取index为1的pointer作为新的主触点
                        // 如果释放的不是index为0的pointer
                        // 都将新的主触点设置为index为0的pointer
                        int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        activePointerId = event.getPointerId(newPointerIndex);
                        lastX = event.getX(newPointerIndex);
                        lastY = event.getY(newPointerIndex);

                        // The tracker is cleared so velocity from the released pointer does not
                        // mix with that of the new one.
                        if (velocityTracker != null) {
                            velocityTracker.clear();
                        }
                    }

                    break;

                case MotionEvent.ACTION_UP:
                    pointerCount = 0;

                    if (velocityTracker != null) {
                        velocityTracker.computeCurrentVelocity(1000, maxVelocity);
                        // Velocity is in pixels per second, capped at 1000 in either direction. It
                        // is negated because an upward swipe has negative velocity but must
                        // increase the scroll position.
                        float yVelocty = -velocityTracker.getYVelocity(activePointerId);
                        settleScroll(0, yVelocty);
                    }

                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;

                default:
                    break;
            }

            return true;
        }

    }

}
