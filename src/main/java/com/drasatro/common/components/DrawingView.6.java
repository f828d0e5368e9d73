package com.drasatro.common.components;

import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Scroller;
import com.drasatro.common.components.draw.TextLayer;
import com.drasatro.common.components.draw.WatermarkSprite;
import com.drasatro.common.components.draw.SpriteParams;
import com.drasatro.common.components.draw.CanvasDelegate;
import com.drasatro.plw.act.ActHuagui;
import com.drasatro.lottery.bean.IssueRecord;
import java.util.ArrayList;

public class DrawingView extends View {
    /**
     * Compared with raw touch deltas before scaling, so it is in screen pixels.
     */
    private static float TOUCH_SLOP2 = 4.0F;
    private ArrayList<IssueRecord> pageList;
    DrawTool currentTool2;
    private int colorMode;
    private int cellWidth;
    private int rampMode;
    private Handler handler;
    private float offsetX;
    private float offsetY;
    private Paint paint,secondPaint,thirdPaint,fourthPaint,fifthPaint;
    private int viewWidth;
    private float defaultSize=30.0F;
    private boolean dragging=false;
    private final int pageCount;
    private Typeface typeface;
    private float density;
    private float scale;
    private float offsetX2;
    private boolean locked;
    private com.drasatro.common.components.draw.SegmentBarSprite backgroundLayer;
    private WatermarkSprite brushStyle;
    private com.drasatro.common.components.draw.LineAutoLayer imageLayer;
    private CanvasDelegate canvasDelegate;
    private com.drasatro.common.components.draw.KinkedLineLayer strokeFactory;
    private com.drasatro.common.components.draw.ShapeLayer shapeDrawer;
    private com.drasatro.common.components.draw.ContentAutoLayer actionFilter;
    private com.drasatro.common.components.draw.ContentLayer hitTester;
    private com.drasatro.common.components.draw.ExtendLayer extendFactory;
    private TextLayer imageOperation;
    private final int cardHeight;
    private final int cardLineCount;
    private final int rowCount;
    private final int columnCount;
    PenTool penTool;
    SelectTool selectTool;
    ArcTool arcTool;
    RoundTool circleTool;
    OvalTool ovalTool;
    CircleTool circleTool2;
    TextTool arrowTool;
    EraserMode eraserMode;
    EraseTool eraseTool;
    /**
     * Receives each layer that changed, in order of change.
     */
    private ArrayList<com.drasatro.common.components.draw.Layer> operations;
    private float baseRadius;
    private float smallRadius;
    private SpriteParams shapeMessage;
    Scroller scroller;

    abstract class DrawTool {
        abstract int move(float x, float y);
        abstract void begin(float x, float y);
        abstract int onRelease(float x, float y);
        abstract int reset(boolean force);

    }

    /**画圆圈*/
    class CircleTool extends DrawTool {
        private float worldStartX;
        private float worldStartY;
        private float downX;
        private float downY;
        private boolean locked;

        CircleTool() {
            super();
        }

        @Override
        int reset(boolean clear) {
            locked=clear;
            return 0;
        }

        @Override
        void begin(float x, float y) {
            locked=false;
            downX=x;
            downY=y;
            // The horizontal offset is subtracted and the vertical scroll added before dividing by
            // scale. This is the same screen-to-world mapping used by every tool.
            worldStartX = (x - offsetX2) / scale;
            worldStartY = (y + getScrollY()) / scale;
        }

        @Override
        int move(float x, float y) {
            return 0;
        }

        @Override
        int onRelease(float x, float y) {//画圈

            if(shapeDrawer==null)
                return 0;

            // only a tap (no drag) places a shape
            if (!(TOUCH_SLOP2 < Math.abs(downX - x)) && !(TOUCH_SLOP2 < Math.abs(downY - y))) {
                // Set by reset(true) and cleared by the next begin, so a reset during a gesture
                // cancels that gesture's placement.
                if (locked)
                    return 0;

                float tx = (x - offsetX2) / scale;
                float ty = (y + getScrollY()) / scale;
                if (hitTester != null) {
                    RectF hitrct=new RectF();
                    int cellIndex =hitTester.hitTest(tx,ty,hitrct);
                    if(cellIndex==-1){
                        // If the release point misses every cell, the cell under the touch-down
                        // point is used instead.
                        cellIndex =hitTester.hitTest(worldStartX,worldStartY,hitrct);
                    }
                    if(cellIndex==-1)
                        return 0;

                    float rad = baseRadius;

                    // Cells come in rows of 6. Column 0 uses baseRadius and columns 1 to 5 use
                    // smallRadius. For example, cell 14 is row 2, column 2.
                    int num=cellIndex %6;
                    if(num>=1 &&num<=5)
                        rad = smallRadius;

                    float cx2 = (hitrct.left+hitrct.right)/2;
                    float cy2 = (hitrct.top+hitrct.bottom)/2;
                    float minDim = Math.min(hitrct.right-hitrct.left, hitrct.bottom-hitrct.top);
                    // The shape is inset from the half of the cell's shorter side. A 40 by 30 cell
                    // with rad 3 gives radius 12.
                    float radius = minDim/2-rad;

                    int rowIndex=cellIndex/6;
                    // Rows from pageList.size() - ActHuagui.undoLimit onward first go through
                    // actionFilter. Only those rows can report a new shape to the handler.
                    if (rowIndex>= pageList.size()-ActHuagui.undoLimit) {
                            if(actionFilter.canPlace(cellIndex)){
                                if(actionFilter.tryMerge(cellIndex)){
                                    // The layer is appended to operations each time it changes, so
                                    // the same layer can appear many times.
                                    operations.add(actionFilter);
                                }
                            }else {

                                if(shapeDrawer.hasItem(cellIndex)){//判断有，则数据更新
                                    int rtn=shapeDrawer.updateItem(cx2,cy2,radius,cellIndex);
                                    if(rtn>0)
                                        operations.add(shapeDrawer);
                                }else {//判断无绘制

                                    // A new shape is followed by snapping and remapping the
                                    // dependent layers against the hit tester, in this order.
                                    shapeDrawer.drawRing(paint.getColor(), cx2, cy2, radius, cellIndex);
                                    operations.add(shapeDrawer);
                                    if(imageLayer!=null)
                                        imageLayer.snapPoints(hitTester,shapeDrawer);
                                    if(strokeFactory!=null)
                                        strokeFactory.remapPoints(hitTester,shapeDrawer);

                                    // report the placed shape to the handler
                                    shapeMessage.startX=1;
                                    shapeMessage.startY=cellIndex;
                                    shapeMessage.endX=num;
                                    shapeMessage.endY=paint.getColor();
                                    shapeMessage.scaleY=hitrct.bottom;
                                    shapeMessage.scaleX=hitrct.top;
                                    Message msg=Message.obtain();
                                    msg.what=72;
                                    msg.obj=shapeMessage;
                                    handler.sendMessage(msg);

                                }
                            }
                    } else{
                        // Rows before that range skip actionFilter and never notify the handler.
                        if(shapeDrawer.hasItem(cellIndex)){//判断有，则数据更新
                            int rtn=shapeDrawer.updateItem(cx2,cy2,radius,cellIndex);
                            if(rtn>0)
                                operations.add(shapeDrawer);
                        }else {//判断无绘制

                            shapeDrawer.drawRing(paint.getColor(), cx2, cy2, radius, cellIndex);
                            operations.add(shapeDrawer);
                            if(imageLayer!=null)
                                imageLayer.snapPoints(hitTester,shapeDrawer);
                            if(strokeFactory!=null)
                                strokeFactory.remapPoints(hitTester,shapeDrawer);

                        }
                    }

                }
            }
            return 0;
        }
    }

    class TextTool extends DrawTool {
        private float worldStartX;
        private float worldStartY;
        private float downX;
        private float downY;
        private boolean locked;

        TextTool() {
            super();
        }

        @Override
        int reset(boolean clear) {
            locked=clear;
            return 0;
        }

        @Override
        void begin(float x, float y) {
            locked=false;
            downX=x;
            downY=y;
            worldStartX = (x - offsetX2) / scale;
            worldStartY = (y + getScrollY()) / scale;
        }

        @Override
        int move(float x, float y) {
            return 0;
        }

        @Override
        int onRelease(float x, float y) {

            if(shapeDrawer==null)
                return 0;

            // only a tap (no drag) places a shape
            if (!(TOUCH_SLOP2 < Math.abs(downX - x)) && !(TOUCH_SLOP2 < Math.abs(downY - y))) {

                if (locked)
                    return 0;
                float tx = (x - offsetX2) / scale;
                float ty = (y + getScrollY()) / scale;
                if (hitTester != null) {
                    RectF hitrct=new RectF();
                    int cellIndex =hitTester.hitTest(tx,ty,hitrct);
                    if(cellIndex==-1){
                        cellIndex =hitTester.hitTest(worldStartX,worldStartY,hitrct);
                    }
                    if(cellIndex==-1)
                        return 0;

                    float rad = baseRadius;
                    int num=cellIndex %6;
                    if(num>=1 &&num<=5)
                        rad = smallRadius;
                    float cx2 = (hitrct.left+hitrct.right)/2;
                    float cy2 = (hitrct.top+hitrct.bottom)/2;
                    float minDim = Math.min(hitrct.right-hitrct.left, hitrct.bottom-hitrct.top);
                    float radius = minDim/2-rad;

                    int rowIndex=cellIndex/6;
                    // Same row rule as the circle tool. Only new shapes in the last rows are
                    // reported.
                    if (rowIndex>= pageList.size()-ActHuagui.undoLimit) {
                            if(actionFilter.canPlace(cellIndex)){
                                if(actionFilter.tryMerge(cellIndex)){
                                    operations.add(actionFilter);
                                }
                            }else {

                                if(shapeDrawer.hasItem(cellIndex)){//判断有，则数据更新
                                    int rtn=shapeDrawer.updateItem(cx2,cy2,radius,cellIndex);
                                    if(rtn>0)
                                        operations.add(shapeDrawer);
                                }else {//判断无绘制

                                    shapeDrawer.drawArrow(paint.getColor(), cx2, cy2, radius, cellIndex);
                                    operations.add(shapeDrawer);
                                    if(imageLayer!=null)
                                        imageLayer.snapPoints(hitTester,shapeDrawer);
                                    if(strokeFactory!=null)
                                        strokeFactory.remapPoints(hitTester,shapeDrawer);

                                    // report the placed shape to the handler
                                    shapeMessage.startX=2;
                                    shapeMessage.startY=cellIndex;
                                    shapeMessage.endX=num;
                                    shapeMessage.endY=paint.getColor();
                                    shapeMessage.scaleY=hitrct.bottom;
                                    shapeMessage.scaleX=hitrct.top;
                                    Message msg=Message.obtain();
                                    msg.what=72;
                                    msg.obj=shapeMessage;
                                    handler.sendMessage(msg);

                                }

                            }

                    } else{
                        if(shapeDrawer.hasItem(cellIndex)){//判断有，则数据更新
                            int rtn=shapeDrawer.updateItem(cx2,cy2,radius,cellIndex);
                            if(rtn>0)
                                operations.add(shapeDrawer);
                        }else {//判断无绘制

                            shapeDrawer.drawArrow(paint.getColor(), cx2, cy2, radius, cellIndex);
                            operations.add(shapeDrawer);
                            if(imageLayer!=null)
                                imageLayer.snapPoints(hitTester,shapeDrawer);
                            if(strokeFactory!=null)
                                strokeFactory.remapPoints(hitTester,shapeDrawer);

                        }
                    }


                }
            }

            return 0;
        }


    }

    class EraserMode extends DrawTool {
        private float startX;
        private float startY;
        private float currentX;
        private float currentY;
        private float downX;
        private float downY;
        com.drasatro.common.components.draw.SpriteBase activeStroke;
        ArrayList<com.drasatro.common.components.draw.SpriteBase> strokes = new ArrayList<com.drasatro.common.components.draw.SpriteBase>();
        ArrayList<Paint> color = new ArrayList<Paint>();
        boolean done = false;
        RectF hitrct = new RectF();
        RectF tempRect = new RectF();
        boolean hitSelected = false;

        EraserMode() {
            super();
        }

        @Override
        void begin(float x, float y) {
            downX = x;
            downY = y;

            startX = (x - offsetX2) / scale;
            startY = (y + getScrollY()) / scale;
            currentX = startX;
            currentY = startY;

            done = false;
            hitSelected = false;
            // colorMode 1 draws a single stroke and may pick up the last animating sprite at the
            // start point. Other modes start from empty stroke and colour lists.
            if(colorMode==1){
                if(strokeFactory.isLastAnimating()){
                    activeStroke=strokeFactory.findSpriteAt(startX,startY);

                    if(activeStroke!=null)
                        hitSelected=true;
                }
            }else{
                strokes.clear();
                color.clear();
            }
        }

        @Override
        int move(float x, float y) {
            if(strokeFactory==null)return 0;
            if(colorMode==1){
                // Unlike the tap test in the other tools, moving past the slop on either axis
                // starts a stroke. `done` limits this to one stroke per gesture, and a drag that
                // began on an animating sprite never creates one.
                if(!hitSelected&&!done&&(TOUCH_SLOP2 < Math.abs(downX - x) || TOUCH_SLOP2 < Math.abs(downY - y))) {
                    activeStroke=strokeFactory.addFreeKinkedLine(paint,viewWidth);

                    int cellIndex =hitTester.hitTest(startX,startY,hitrct);
                    if(cellIndex!=-1 && shapeDrawer!=null){
                        // The stroke starts at the centre of the hit cell rather than at the raw
                        // touch point, so it lines up with the shape drawn in that cell.
                        activeStroke.setStartPoint((hitrct.right+hitrct.left)/2,(hitrct.top+hitrct.bottom)/2);
                        float cx2 = (hitrct.left+hitrct.right)/2;
                        float cy2 = (hitrct.top+hitrct.bottom)/2;
                        float rad = baseRadius;

                        int num=cellIndex %6;

                        if(num>=1 &&num<=5)
                        {
                            rad = smallRadius;
                        }

                        float minDim = Math.min(hitrct.right-hitrct.left, hitrct.bottom-hitrct.top);
                        float radius = minDim/2-rad;

                        if(!shapeDrawer.hasItem(cellIndex)) {
                            if (currentTool2 == circleTool)
                                shapeDrawer.drawCircle(paint.getColor(), cx2, cy2, radius, cellIndex);
                            else if (currentTool2 == ovalTool)
                                shapeDrawer.drawOval(paint.getColor(), cx2, cy2, radius, cellIndex);
                            else if (currentTool2 == circleTool2)
                                shapeDrawer.drawRing(paint.getColor(), cx2, cy2, radius, cellIndex);
                            else if (currentTool2 == arrowTool)
                                shapeDrawer.drawArrow(paint.getColor(), cx2, cy2, radius, cellIndex);

                            // The stroke counts one more related shape when a shape is newly
                            // drawn, and also when an update reports a change (rtn > 0).
                            activeStroke.incrementRelCount();
                        }else {
                            int rtn=0;
                            if (currentTool2 == circleTool)
                                rtn = shapeDrawer.updateCircle(paint.getColor(), cx2, cy2, radius, cellIndex);
                            else if (currentTool2 == ovalTool)
                                rtn = shapeDrawer.updateOval(paint.getColor(), cx2, cy2, radius, cellIndex);
                            else if (currentTool2 == circleTool2)
                                rtn = shapeDrawer.updateRing(paint.getColor(), cx2, cy2, radius, cellIndex);
                            else if (currentTool2 == arrowTool)
                                rtn = shapeDrawer.updateArrow(paint.getColor(), cx2, cy2, radius, cellIndex);
                            if(rtn>0)
                                activeStroke.incrementRelCount();
                        }
                    }else{
                        activeStroke.setStartPoint(startX,startY);
                    }

                    done = true;
                }

                currentX = (x - offsetX2) / scale;
                currentY = (y + getScrollY()) / scale;
                if (hitSelected)
                    activeStroke.setRect(currentX - 30, currentY - 30, currentX + 30, currentY + 30);
                else{
                    // Re-read on every move because the factory's current sprite is the one being
                    // extended. If there is none, the move returns 0.
                    activeStroke=strokeFactory.getCurrentSprite();
                    if(activeStroke==null)return 0;
                    activeStroke.setEndPoint(currentX,currentY);
                }


            }else {

                if (!hitSelected && !done && (TOUCH_SLOP2 < Math.abs(downX - x) || TOUCH_SLOP2 < Math.abs(downY - y))) {
                    // The checks run from highest to lowest, so strokes[0] gets the fifth colour
                    // and the last stroke always gets paint. colorMode 3 with rampMode 1 yields
                    // [thirdPaint, secondPaint, paint]. A colorMode above 5 acts as 5, and one
                    // below 1 creates no strokes.
                    if (colorMode >= 5){
                        if(rampMode==1) {strokes.add(strokeFactory.addFreeKinkedLine(fifthPaint, viewWidth));color.add(fifthPaint);}
                        else{strokes.add(strokeFactory.addFreeKinkedLine(paint, viewWidth));color.add(paint);}
                    }
                    if (colorMode >= 4){
                        if(rampMode==1) {strokes.add(strokeFactory.addFreeKinkedLine(fourthPaint, viewWidth)); color.add(fourthPaint);}
                        else {strokes.add(strokeFactory.addFreeKinkedLine(paint, viewWidth));color.add(paint);}
                    }
                    if (colorMode >= 3) {
                        if(rampMode==1) {strokes.add(strokeFactory.addFreeKinkedLine(thirdPaint, viewWidth)); color.add(thirdPaint);}
                        else{ strokes.add(strokeFactory.addFreeKinkedLine(paint, viewWidth));color.add(paint);}
                    }
                    if (colorMode >= 2) {
                        if(rampMode==1){strokes.add(strokeFactory.addFreeKinkedLine(secondPaint, viewWidth));color.add(secondPaint);}
                        else {strokes.add(strokeFactory.addFreeKinkedLine(paint, viewWidth));color.add(paint);}
                    }
                    if (colorMode >= 1) {
                        strokes.add(strokeFactory.addFreeKinkedLine(paint, viewWidth));color.add(paint);
                    }

                    // Every stroke except strokes[0] is marked as having a next stroke.
                    int len2=strokes.size()-1;
                    for(int i= len2;i>0;i--)
                        strokes.get(i).setHasNext(true);

                    int cellIndex =hitTester.hitTest(startX,startY,hitrct);
                    int cellIndexTemp=cellIndex;
                    if(cellIndex>=0 && shapeDrawer!=null){
                        tempRect.left=hitrct.left;
                        tempRect.right=hitrct.right;
                        tempRect.top=hitrct.top;
                        tempRect.bottom=hitrct.bottom;

                            float rad = baseRadius;
                            int num= cellIndexTemp%6;
                            if(num>=1 &&num<=5)
                                rad = smallRadius;

                        // one stroke per row, each placed on the cell one block above the previous
                        for(int i= len2;i>=0;i--) {
                            strokes.get(i).setStartPoint((tempRect.right + tempRect.left) / 2, (tempRect.top + tempRect.bottom) / 2);
                            float cx2 = (tempRect.left + tempRect.right) / 2;
                            float cy2 = (tempRect.top + tempRect.bottom) / 2;
                            float minDim = Math.min(tempRect.right - tempRect.left, tempRect.bottom - tempRect.top);
                            float radius = minDim / 2 - rad;

                            if (cellIndexTemp >= 0 && shapeDrawer != null) {
                                if(!shapeDrawer.hasItem(cellIndexTemp)) {
                                    if (currentTool2 == circleTool)
                                        shapeDrawer.drawCircle(color.get(i).getColor(), cx2, cy2, radius, cellIndexTemp);
                                    else if (currentTool2 == ovalTool)
                                        shapeDrawer.drawOval(color.get(i).getColor(), cx2, cy2, radius, cellIndexTemp);
                                    else if (currentTool2 == circleTool2)
                                        shapeDrawer.drawRing(color.get(i).getColor(), cx2, cy2, radius, cellIndexTemp);
                                    else if (currentTool2 == arrowTool)
                                        shapeDrawer.drawArrow(color.get(i).getColor(), cx2, cy2, radius, cellIndexTemp);

                                    strokes.get(i).incrementRelCount();
                                }else {
                                    int rtn=0;
                                    if (currentTool2 == circleTool)
                                        rtn = shapeDrawer.updateCircle(color.get(i).getColor(), cx2, cy2, radius, cellIndexTemp);
                                    else if (currentTool2 == ovalTool)
                                        rtn = shapeDrawer.updateOval(color.get(i).getColor(), cx2, cy2, radius, cellIndexTemp);
                                    else if (currentTool2 == circleTool2)
                                        rtn = shapeDrawer.updateRing(color.get(i).getColor(), cx2, cy2, radius, cellIndexTemp);
                                    else if (currentTool2 == arrowTool)
                                        rtn = shapeDrawer.updateArrow(color.get(i).getColor(), cx2, cy2, radius, cellIndexTemp);
                                    if(rtn>0)
                                        strokes.get(i).incrementRelCount();
                                }
                            }

                            // Subtracting 6 * (cellWidth + 1) moves the same column cellWidth + 1
                            // rows up, so cellIndex % 6 and the radius chosen before the loop stay
                            // valid for every stroke. For example, with cellWidth 1, cell 20 goes
                            // to 8 and then to -4.
                            cellIndexTemp-=  6* (cellWidth + 1);

                            if(cellIndexTemp>=0)
                                hitTester.getCellBounds(cellIndexTemp, tempRect);
                            else {
                                // Once the index goes negative it stays negative. From then on the
                                // rect is only shifted up by cellWidth + 1 row heights of
                                // viewWidth * 0.155 each, and no shape is drawn for these strokes.
                                // For example, with viewWidth 1000 and cellWidth 1 the shift is
                                // 310.
                                tempRect.top -= (cellWidth + 1) * (viewWidth * 0.155f);
                                tempRect.bottom -= (cellWidth + 1) * (viewWidth * 0.155f);
                            }

                        }

                    }else{
                        // No cell was hit, so the starts are stacked from the touch point with the
                        // same row spacing as the shifted-rect case.
                        float ty=startY;
                        float tx=startX;
                        for(int i= len2;i>=0;i--) {
                            strokes.get(i).setStartPoint(tx, ty);
                            ty-=(cellWidth+1)*(viewWidth*0.155f);
                        }
                    }


                    done=true;
                }

                currentX = (x - offsetX2) / scale;
                currentY = (y + getScrollY()) / scale;
                // End points are spread with the same spacing as the starts, so each stroke keeps
                // its own row offset while dragging.
                float tx=currentX;
                float ty=currentY;
                int len=strokes.size()-1;
                for(int i=len;i>=0;i--) {
                    strokes.get(i).setEndPoint(tx, ty);
                    ty-=(cellWidth+1)*(viewWidth*0.155f);
                }
            }
            return 1;
        }

        /**
         * Release needs no work here because strokes are built during move.
         */
        @Override
        int onRelease(float x, float y) {
            return 0;
        }

        @Override
        int reset(boolean force) {
            // Only a forced reset removes anything. It drops the factory's last stroke and ends
            // editing only when a current sprite exists, and always empties the per-gesture lists.
            if(force) {
                if(strokeFactory.getCurrentSprite()!=null){
                    activeStroke=null;
                    strokeFactory.removeLastStroke();
                    strokeFactory.endEdit();
                }
                strokes.clear();
                color.clear();
            }
            return 0;
        }
    }

}
