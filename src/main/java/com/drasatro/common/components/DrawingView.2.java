package com.drasatro.common.components;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.drasatro.common.components.draw.BoxLayer;
import com.drasatro.common.components.draw.CanvasDelegate;
import com.drasatro.common.components.draw.ContentAutoLayer;
import com.drasatro.common.components.draw.ContentLayer;
import com.drasatro.common.components.draw.HandDrawLayer;
import com.drasatro.common.components.draw.KinkedLineLayer;
import com.drasatro.common.components.draw.Layer;
import com.drasatro.common.components.draw.LineAutoLayer;
import com.drasatro.common.components.draw.SegmentBarSprite;
import com.drasatro.common.components.draw.SpriteParams;
import com.drasatro.common.components.draw.TextController;
import com.drasatro.common.components.draw.TextLayer;
import com.drasatro.common.components.draw.WatermarkSprite;
import com.drasatro.common.utils.DisplayUtils;
import com.drasatro.common.utils.FileUtils;
import com.drasatro.common.utils.img.ImageSaver;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.lottery.bean.BoardTheme;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 最基础的画板View控件，包括单指绘制、手势移动、双指缩放等
 */
public class DrawingView extends View {

    private float defaultSize = 30.0f;
    private boolean dragging = false;


    private float density;//定义像素比例


    private Handler handler;// 工具消息通知
    //工具

    ArcTool arcTool;
    PenTool circleTool;
    RectTool ovalTool;
    CircleTool circleTool2;
    TextTool arrowTool;
    EraseTool eraseTool;
    FreehandShapeTool freehandShape;
    ArrowShapeTool arrowTool2;
    SpriteDragTool freehandTool;


    //自定义的图层
    private CanvasDelegate textTool;
    private BoxLayer shapeDrawer;


    private final int toolMode;


    //容器
    private ArrayList<Layer> operations;
    private boolean editing;

    private int cardLeft;

    private int cardSpacing;


    private float scale;//缩放倍数


    private float maxScrollY;//最大滚动距离

    private float offsetX2; //定义偏移量

    private int currentMode; //当前模式
    //
    private int viewWidth; //定义控件高宽
    private int viewHeight;

    private float designWidth; //导出图片的宽度

    private int hintColor;//提示背景色


    //自定义的画笔
    private Paint secondPaint;
    private Paint thirdPaint;

    private TextController textController;


    DrawTool activeTool;

    abstract class DrawTool {
        abstract void begin(float downX, float downY);

        abstract int move(float x, float y);

        abstract int onRelease(float x, float y);

        abstract int reset(boolean keepScaleInfo);
    }


    DrawTool currentTool2;

    private WatermarkSprite brushStyle;
    private LineAutoLayer imageLayer;


    FreehandTool handTool;

    LineTool brushTool;
    DrawTool currentMode2;
    private SegmentBarSprite backgroundLayer;
    private KinkedLineLayer strokeFactory;

    EraserTool eraserBrush;


    private Paint fourthPaint;
    private Paint fifthPaint;

    PanTool lineTool;
    EraserMode eraserMode;
    private HandDrawLayer frameLayer;
    private TextLayer imageOperation;

    SelectTool eraserTool;
    /// 内容层
    private ContentLayer hitTester;

    private ContentAutoLayer actionFilter;

    private void drawWatermark(Canvas canvas, String type, String implementation, String bundle, BoardTheme boardType) {
        Paint paint = new Paint();
        paint.setColor(boardType.dimAlpha);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setFakeBoldText(true);
        paint.setTextSize(DisplayUtils.dpToPx(getContext(), 16));
        Rect rect = new Rect();
        Rect rect2 = new Rect();
        Rect rect3 = new Rect();
        paint.getTextBounds(type, 0, type.length(), rect);
        paint.getTextBounds(bundle, 0, bundle.length(), rect2);
        paint.getTextBounds(implementation, 0, implementation.length(), rect3);
        int i = (rect.bottom - rect.top) + (rect3.bottom - rect3.top);
        float dpToPx = DisplayUtils.dpToPx(getContext(), 102);
        float f = i;
        float f2 = f;
        // The canvas is turned by -defaultSize degrees about the origin. It is turned back at the
        // end, so the caller's canvas must not be left rotated.
        canvas.rotate(-defaultSize, 0.0f, 0.0f);
        // 沿倾斜方向左右交错平铺水印文字
        while (f2 < ((float) this.viewHeight)) {
            double d = f2;
            // The tan term moves each row left by its height times tan(angle) (degrees times
            // pi/180), which keeps the tilted rows inside the view. The second line is centred
            // against the first line's bounds.
            canvas.drawText(implementation, (int) (-Math.tan(defaultSize * 0.017453292519943295d) * d) + dpToPx + ((rect.left + rect.right) - rect3.right + rect3.left) / 2, f2 - (rect3.bottom - rect3.top), paint);
            canvas.drawText(type, (int) (-Math.tan(defaultSize * 0.017453292519943295d) * d) + dpToPx, f2, paint);
            // Rows alternate between a left pair and a right pair. The gap is one text height plus
            // 120dp after a left pair and plus 20dp after a right pair.
            f2 = f2 + f + 120.0f * this.density;
            if (f2 > viewHeight) {
                break;
            }
            double d2 = f2;
            canvas.drawText(bundle, (int) (-Math.tan(defaultSize * 0.017453292519943295d) * d2) + ((float) viewWidth) + (25 * this.density) - (rect.right - rect.left) + ((rect.left + rect.right) - rect2.right + rect2.left) / 2, f2 - (rect2.bottom - rect2.top), paint);
            canvas.drawText(type, (int) (-Math.tan(defaultSize * 0.017453292519943295d) * d2) + ((float) viewWidth) + (25 * this.density) - (rect.right - rect.left), f2, paint);
            f2 = f2 + f + 20.0f * this.density;
        }
        canvas.rotate(defaultSize, 0.0f, 0.0f);

    }

    private DrawTool findToolAt(float x, float y) {
        // Screen to content coordinates: subtract the horizontal offset, add the scroll, then
        // divide by the zoom.
        float f = (x - this.offsetX2) / this.scale;
        float scrollY = (((float) getScrollY()) + y) / this.scale;
        if (this.imageOperation != null) {
            TextLayer start = imageOperation;
            if (start.findSpriteAtPoint(f, scrollY) != null) {
                // A sprite hit starts dragging unless the select tool is active.
                if (this.currentMode2 != this.eraserTool) {
                    return this.freehandTool;
                }
            }
        }
        if (this.strokeFactory != null) {
            KinkedLineLayer start2 = strokeFactory;
            // Strokes are hit-tested only while the last one is still animating. Otherwise null
            // means no tool claims the touch.
            if (start2.isLastAnimating() && strokeFactory.findSpriteAt(f, scrollY) != null) {
                return this.eraseTool;
            }
        }
        return null;
    }

    private float getImgMinTop() {
        float top = this.imageLayer.getMinTop();
        // This also catches NaN and MAX_VALUE from the image layer, so the minimum over all layers
        // starts from a valid value.
        if (!(Float.MAX_VALUE > top)) {
            top = Float.MAX_VALUE;
        }
        float minTop = strokeFactory.getMinTop();
        if (top > minTop) {
            top = minTop;
        }
        minTop = textTool.getMinTop();
        if (top > minTop) {
            top = minTop;
        }
        minTop = shapeDrawer.getMinTop();
        if (top > minTop) {
            top = minTop;
        }
        minTop = frameLayer.getMinTop();
        if (top > minTop) {
            top = minTop;
        }
        minTop = imageOperation.getMinTop();
        if (top > minTop) {
            top = minTop;
        }
        float result = 0.0f;
        // A top outside 0..viewHeight, or a negative cell index, leaves the crop at 0.
        if (!(top > ((float) this.viewHeight)) && !(top < 0.0f)) {
            int index = this.hitTester.hitTest(this.viewWidth / 2, top, null) - 18;
            if (index >= 0) {
                RectF bounds = new RectF();
                bounds.top = 0.0f;
                this.hitTester.getCellBounds(index, bounds);
                result = bounds.top;
            }
        }
        return result;
    }

    private DrawTool toolForType(BoardTheme boardType) {
        // Unknown column values fall back to the same tool as 0.
        switch (boardType.boardColumns) {
            case 0:
                return this.circleTool;
            case 1:
                return this.ovalTool;
            case 2:
                return this.circleTool2;
            case 3:
                return this.arrowTool;
            default:
                return this.circleTool;
        }
    }

    private int measureWidth(int i) {
        int mode = MeasureSpec.getMode(i);
        int size = MeasureSpec.getSize(i);
        // AT_MOST and EXACTLY take the given size. UNSPECIFIED falls back to 500 px.
        if (mode == Integer.MIN_VALUE || mode == 1073741824) {
            return size;
        }
        return 500;
    }

    private int measureHeight(int i) {
        int mode = MeasureSpec.getMode(i);
        int size = MeasureSpec.getSize(i);
        if (mode == Integer.MIN_VALUE || mode == 1073741824) {
            return size;
        }
        return 500;
    }

    private void midpointOf(PointF pointF, MotionEvent motionEvent) {
        // This needs at least two pointers in the event.
        pointF.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
    }


    private void setKinkedMode(BoardTheme boardType) {
        // An unknown pieceCount leaves the mode and tool unchanged.
        switch (boardType.pieceCount) {
            case 0:
                changeTool(this.eraseTool);
                this.currentMode = 16;
                this.currentMode2 = this.eraseTool;
                return;
            case 1:
                changeTool(this.freehandShape);
                this.currentMode = 17;
                this.currentMode2 = this.freehandShape;
                return;
            case 2:
                changeTool(this.arrowTool2);
                this.currentMode = 18;
                this.currentMode2 = this.arrowTool2;
                return;
            default:
                return;
        }
    }


    /**
     * Zoom never goes above 1. Below 1 it is clamped to cardLeft / viewHeight and the content is
     * centred horizontally. Example: viewWidth 1080, f 0.5 gives offsetX2 (1 - 0.5) * 1080 / 2 =
     * 270. Values of zero or less are ignored.
     */
    private void setScale(float f) {
        if (f <= 0.0f) {
            return;
        }
        if (f < 1.0f) {
            if (f < (((float) this.cardLeft) * 1.0f) / ((float) this.viewHeight)) {
                f = (this.cardLeft * 1.0f) / this.viewHeight;
            }
            this.offsetX2 = ((1.0f - f) * this.viewWidth) / 2.0f;
            this.scale = f;
        } else {
            this.offsetX2 = 0.0f;
            if (f > 1.0f) {
                f = 1.0f;
            }
            this.scale = f;
        }
        int visibleHeight = this.cardLeft == 0 ? this.cardSpacing : this.cardLeft;
        // This is the scroll limit for the scaled content, never negative. When cardLeft is 0,
        // cardSpacing is used as the visible height.
        this.maxScrollY = (this.viewHeight * f) - visibleHeight;
        if (this.maxScrollY < 0.0f) {
            this.maxScrollY = 0.0f;
        }
        if (this.handler != null) {
            Message obtain = Message.obtain();
            obtain.what = 28;
            obtain.arg1 = 2;
            // arg2 is 1 plus offsetX2 plus 18.933% of the scaled width. Example: viewWidth 1000,
            // scale 0.5, offset 250 gives 1 + (int)(94.665 + 250) = 345. obj carries a boxed
            // Integer, 1 plus the whole offset.
            obtain.arg2 = 1 + ((int) ((viewWidth * 0.18933f * scale) + offsetX2));
            obtain.obj = 1 + ((int) offsetX2);
            this.handler.sendMessage(obtain);
        }
    }

    /**
     * Draw order sets the z-order, with the background first and imageOperation last among the
     * layers.
     */
    private void drawContent(Canvas canvas) {
        canvas.save();
        canvas.translate(this.offsetX2, 0.0f);
        canvas.scale(this.scale, this.scale);
        if (this.backgroundLayer != null) {
            this.backgroundLayer.draw(canvas);
        }
        if (this.textTool != null) {
            textTool.draw(canvas);
        }
        if (this.imageLayer != null) {
            imageLayer.drawAll(canvas);
        }
        if (this.strokeFactory != null) {
            strokeFactory.draw(canvas);
        }
        if (this.shapeDrawer != null) {
            shapeDrawer.draw(canvas);
        }
        if (this.frameLayer != null) {
            frameLayer.draw(canvas);
        }
        if (this.hitTester != null) {
            hitTester.drawCells(canvas);
        }
        if (this.actionFilter != null) {
            actionFilter.draw(canvas);
        }
        if (this.imageOperation != null) {
            imageOperation.drawAll(canvas);
        }
        if (this.brushStyle != null) {
            WatermarkSprite brushStyle = this.brushStyle;
            // On screen the watermark appears only while dragging.
            if (this.dragging) {
                brushStyle.drawWatermark(canvas);
            }
        }
        canvas.restore();
        // The side bars are drawn in screen coordinates after restore. They fill the margins left
        // when zoom is below 1.
        RectF rect = new RectF(0.0f, 0.0f, this.offsetX2, (float) this.viewHeight);
        RectF rect2 = new RectF(((float) this.viewWidth) - this.offsetX2, 0.0f, (float) this.viewWidth, (float) this.viewHeight);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(this.hintColor);
        canvas.drawRect(rect, paint);
        canvas.drawRect(rect2, paint);
        canvas.save();
        canvas.translate(this.offsetX2, 0.0f);
        canvas.scale(this.scale, this.scale);
        // The selected sprite is drawn again after the bars so it stays visible above them.
        if (this.imageOperation != null && this.imageOperation.hasCurrent()) {
            this.imageOperation.drawCurrent(canvas);
        }
        canvas.restore();
    }


    /**
     * 以焦点为中心缩放画板
     */
    private void zoomAt(float factorChange, float targetScale, float animationProgress,
                        PointF pointF) {
        // The focus is turned into unscaled content Y before setScale runs, because setScale
        // replaces scale. Computing it afterwards would measure the focus with the new zoom, and
        // the content would jump.
        float target = (getScrollY() + pointF.y) / scale; //获取缩放的焦点
        setScale(targetScale * factorChange);
        scrollToRatio(factorChange, scale, animationProgress, target);
    }


    /**
     * 改变画笔
     *
     */
    private void changeTool(final DrawTool drawTool) {
        // This does nothing when no tool is active or the tool is unchanged, so nothing is
        // finished from the idle state. Callers must call this before replacing currentMode2,
        // because it inspects the outgoing tool.
        if (currentMode2 == null || currentMode2 == drawTool) return;
        // Leaving a stroke mode ends the unfinished stroke.
        if (currentMode2 == eraseTool ||
                currentMode2 == freehandShape || currentMode2 == arrowTool2) {
            if (strokeFactory != null)
                strokeFactory.finishLast();
        }
        // Leaving select mode ends text editing, drops the selection and the text overlays, and
        // resets the tap count.
        if (currentMode2 == eraserTool) {
            if (eraserTool.selectedItem != null)
                eraserTool.selectedItem.finishEdit();
            if (imageOperation != null)
                imageOperation.setCurrentSprite(null);
            if (textController != null) textController.removeAllViews();
            eraserTool.editingText = false;
            eraserTool.tapCount = 0;
        }
        // activeTool is checked on its own, so a drag in progress is also closed.
        if (activeTool == freehandTool) {
            if (freehandTool.activeItem != null)
                freehandTool.activeItem.finishEdit();
            if (imageOperation != null)
                imageOperation.setCurrentSprite(null);
            if (textController != null) textController.removeAllViews();
            freehandTool.editing = false;
            freehandTool.moveCount = 0;
        }
    }

    /**
     * 清空各图层及操作记录
     */
    private void clearLayers() {
        if (imageLayer != null)
            imageLayer.clear();
        if (strokeFactory != null)
            strokeFactory.clear();
        if (textTool != null)
            textTool.clear();
        if (shapeDrawer != null)
            shapeDrawer.clear();
        // Cells lose only their selection, and actionFilter is re-laid out rather than emptied.
        if (hitTester != null)
            hitTester.clearAllSelections();
        if (frameLayer != null)
            frameLayer.reset();
        if (actionFilter != null)
            actionFilter.layoutRects();
        if (imageOperation != null)
            imageOperation.clearAll();
        if (textController != null) textController.removeAllViews();
        if (operations != null)
            operations.clear();
    }

    /**
     * 将画板导出为JPEG图片：0成功，-1存储不可用，1/2写入失败，3未取得Uri
     */
    public int saveImage(String str, Bitmap bitmap, Bitmap bitmap2, BoardTheme boardType) {
        if (FileUtils.isExternalStorageMounted() == false)
            return -1;
        int result;
        synchronized (this) {
            float minTop = getImgMinTop();
            if (minTop > viewHeight || minTop < 0)
                minTop = 0.0f;
            float height = 0.0f;
            // The export width becomes designWidth. Example: designWidth 1080, viewWidth 540,
            // viewHeight 900, minTop 100 gives ratio 2 and a 1080x1600 bitmap. The translate cuts
            // off everything above minTop.
            float ratio = designWidth / viewWidth;
            height += (viewHeight - minTop) * ratio;
            Bitmap output = Bitmap.createBitmap((int) (viewWidth * ratio),
                    (int) height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output); //获取画布
            canvas.scale(ratio, ratio);
            canvas.translate(0, -minTop);

            // The layers use the on-screen z-order, but without offset, zoom or side bars. Only
            // text sprites are drawn from imageOperation, not its current selection.
            if (this.backgroundLayer != null)
                this.backgroundLayer.draw(canvas);
            if (this.textTool != null)
                this.textTool.draw(canvas);
            if (this.imageLayer != null)
                this.imageLayer.drawAll(canvas);
            if (this.strokeFactory != null)
                this.strokeFactory.draw(canvas);
            if (this.shapeDrawer != null)
                this.shapeDrawer.draw(canvas);
            if (this.frameLayer != null)
                this.frameLayer.draw(canvas);
            if (this.hitTester != null)
                this.hitTester.drawCells(canvas);
            if (this.actionFilter != null)
                this.actionFilter.draw(canvas);
            if (this.imageOperation != null)
                this.imageOperation.drawTextSprites(canvas);
            // The export watermark follows the preference, not the dragging flag used on screen.
            if (AppPrefs.isShowWatermark2()) {
                brushStyle.drawWatermark(canvas);
            }
            try {
                Uri uri = ImageSaver.createImageUri(getContext(), str,
                        getResources().getString(R.string.save_img_dir_name));
                if (uri != null) {
                    OutputStream stream = getContext().getContentResolver().openOutputStream(uri);
                    if (stream != null) {
                        output.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                        stream.flush();
                        stream.close();
                    }
                    // Both the content Uri and the matching file path are broadcast to the media
                    // scanner.
                    getContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                    getContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                            Uri.parse("file://" + Environment.getExternalStoragePublicDirectory
                                    (Environment.DIRECTORY_PICTURES).getPath() +
                                    "/" + getResources().getString(R.string.save_img_dir_name) +
                                    "/" + str)));
                    result = 0;
                } else {
                    result = 3;
                }
            } catch (FileNotFoundException fe) {
                result = 1;
                fe.printStackTrace();
            } catch (IOException ioe) {
                result = 2;
                ioe.printStackTrace();
            } finally {
                // The bitmap is recycled on every path, including failures.
                if (output != null) output.recycle();
            }
        }
        return result;
    }

    /**
     * 保存各图层及操作列表
     */
    public void saveLayers(String str) {
        // Every layer is written under the same key before the operation list. Only the list's
        // JSON errors are caught, and they are just logged.
        imageLayer.save(str);
        strokeFactory.save(str);
        textTool.save(str);
        hitTester.save(str);
        shapeDrawer.save(str);
        actionFilter.save(str);
        frameLayer.save(str);
        imageOperation.save(str);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < operations.size(); i++) {
                // Operations are stored by name, in order, under "operList".
                jsonArray.put(operations.get(i).getName());
            }
            jsonObject.put("operList", jsonArray);
            AppPrefs.cacheIssueData(str, "operList", jsonObject.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 切换到橡皮工具
     */
    public void useEraserBrush() {
        changeTool(eraserBrush);
        currentMode = 11;
        currentMode2 = eraserBrush;
    }


    /**
     * 切换到画笔工具
     */
    public void useBrushTool() {
        changeTool(brushTool);
        currentMode = 10;
        currentMode2 = brushTool;
    }

    /// <summary>
    /// 停止所有工具
    /// </summary>
    public void stopAllTools() {
        changeTool(null);

        // Unlike enterIdleMode, this also clears currentTool2 and activeTool.
        currentMode = -1;
        currentMode2 = null;
        currentTool2 = null;
        activeTool = null;
    }

    /**
     * 切换到手绘工具
     */
    public void useHandTool() {
        changeTool(handTool);
        currentMode = 0;
        currentMode2 = handTool;
    }

    /**
     * 切換到直线工具
     */
    public void useLineTool() {
        changeTool(lineTool);
        currentMode = 12;
        currentMode2 = lineTool;
    }

    /**
     * 切換到弧线工具
     */
    public void useArcTool() {
        changeTool(arcTool);
        currentMode = 14;
        currentMode2 = arcTool;
    }

    /**
     * 切换到画笔橡皮擦工具
     */
    public void useEraserMode() {
        changeTool(eraserMode);
        currentMode = 15;
        currentMode2 = eraserMode;
    }


    /**
     * 切换到空闲的模式
     * */
    public void enterIdleMode() {
        changeTool(null);
        currentMode = 1;
        currentMode2 = null;
    }
    /**
     * 切换到选择的模式
     */
    public void useSelectTool() {
        changeTool(eraserTool);
        currentMode = 13;
        currentMode2 = eraserTool;
    }

   /**
     * 切换到编辑模式
     */
    public void enterEditMode() {
        changeTool(null);
        currentMode = 2;
        currentMode2 = null;
    }


    /**
     * 撤销最近的操作
     */
    public void undo() {
        if (operations != null && operations.size() > 0) {
            int removeIndex;
            int undone;
            // Operations are popped from the end until one reports a positive undo count or the
            // first entry has been removed. Every entry that is visited is removed. Example: with
            // [a, b, c], c returns 0 and b returns 1, so b and c go and a stays.
            do {

                removeIndex = operations.size() - 1;
                undone = operations.get(removeIndex).undo();
                operations.remove(removeIndex);
            } while (undone <= 0 && removeIndex > 0);
            invalidate();
        }
    }

    public void addOperation(SpriteParams params, String docId, int itemType) {
        if (actionFilter != null) {
            // startY is divided as an integer and packed above the low four bits. Example: startY
            // 20 gives index 3, and with endX 5 the packed value is (3 << 4) + 5 = 53.
            int index = params.startY / 6;
            int lastIndex = operations.size() - 1;
            // When the last entry is a BoxLayer, undo() pops it first and actionFilter takes its
            // place in the list. The KinkedLineLayer branch below updates actionFilter without
            // adding it to the list.
            if (lastIndex >= 0 && (operations.get(lastIndex) instanceof BoxLayer)) {
                DisplayMetrics dm = new DisplayMetrics();
                // In the layout editor the metrics stay unfilled, so density adds 0. Outside it,
                // the context must be an Activity or the cast throws.
                if (!isInEditMode())
                    ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
                undo();
                actionFilter.onHit(params.startX, (index << 4) + params.endX, params.endY, params.scaleX + dm.density,
                        params.scaleY, docId, itemType);
                operations.add(actionFilter);
                invalidate();
            } else if (lastIndex >= 0 && (operations.get(lastIndex) instanceof KinkedLineLayer)) {
                if (params.flags > 0) {
                    shapeDrawer.onContentAdded();
                }
                strokeFactory.setLastEndWithContent(true);
                DisplayMetrics dm = new DisplayMetrics();
                if (!isInEditMode())
                    ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
                actionFilter.onHit(params.startX, (index << 4) + params.endX, params.endY, params.scaleX + dm.density,
                        params.scaleY, docId, itemType);
                invalidate();
            }
        }
    }


    public boolean scrollToRatio(float startY, float endY, float offSetY, float ratio) {
        // Scrolling happens only in editing mode. The offset is clamped to 0..maxScrollY. Example:
        // ratio 200, startY 1, endY 1.5, offSetY 0 scrolls to 100.
        if (!editing) {
            return false;
        }
        offSetY = ratio * (endY - startY) + offSetY;
        if (offSetY < 0) {
            offSetY = 0;
        }
        scrollTo(0, (int) (maxScrollY < offSetY ? maxScrollY : offSetY));
        return true;
    }

}
