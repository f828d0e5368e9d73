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
import com.drasatro.common.components.draw.GridLayer;
import com.drasatro.common.components.draw.KinkedLineLayer;
import com.drasatro.common.components.draw.Layer;
import com.drasatro.common.components.draw.SegmentBarSprite;
import com.drasatro.common.components.draw.SpriteBase;
import com.drasatro.common.components.draw.TextLayer;
import com.drasatro.common.components.draw.WatermarkSprite;
import java.util.ArrayList;

public class DrawingView extends View
{
	private final int pageCount;
	private final int CARD_HEIGHT;
	private final int gridColumns;
	private final int gridRows;
	private final int gridSpacing;

	private ContentLayer hitTester;
	private BoxLayer shapeDrawer;
	private TextLayer imageOperation;
	private WatermarkSprite brushStyle;
	private KinkedLineLayer strokeFactory;
	private SegmentBarSprite backgroundLayer;
	private GridLayer gridLayer;
	private CanvasDelegate canvasDelegate;

	private static float TOUCH_SLOP2 = 4;

	private float defaultSize = 30;

	private Paint paint;
	private Paint secondPaint; // layer 2 color
	private Paint thirdPaint; // layer 3 color
	private Paint fourthPaint; // layer 4 color
	private Paint fifthPaint; // layer 5 color

	private int layerCount;//图层数量
	private int colorMode;//颜色模式

	private Handler handler;

	private int cellWidth;
	private int viewWidth;

	private float baseRadius;
	private float smallRadius;

	private boolean dragging = false;

	private float scale;// 缩放系数
	private float offsetX;
	private float offsetY;
	private float offsetX2;//绘制图形偏移
	private float density;
	private boolean locked;
	private Typeface typeface;

	ArcTool arcTool;
	EraserMode eraserMode;
	SelectTool eraserTool;
	PenTool circleTool;
	RectTool ovalTool;
	CircleTool circleTool2;
	TextTool arrowTool;
	EraseTool eraseTool;
	FreehandTool2 freehandTool;
	DrawTool currentTool2;

	private ArrayList<Layer> operations;
	Scroller scroller;
	/**
	 * Gesture handler: begin on touch down, move while dragging, onRelease on lift, and reset to
	 * clear its state.
	 */
	abstract class DrawTool
	{
		abstract void begin(float x, float y);

		abstract int move(float x, float y);

		abstract int onRelease(float x, float y);

		abstract int reset(boolean refresh);
	}
	/**
	 * Draws straight lines, one per layer, stacked vertically, and places a shape in the cell
	 * where the line starts.
	 */
	class AdvanceTool extends DrawTool
	{
		private float startX;
		private float startY;
		private float anchorX;
		private float anchorY;
		private float lastTouchX;
		private float lastTouchY;
		SpriteBase current;
		ArrayList<SpriteBase> items = new ArrayList<SpriteBase>();
		ArrayList<Paint> colors = new ArrayList<Paint>();
		boolean moved = false;
		RectF bounds = new RectF();
		RectF scratch = new RectF();
		boolean busy = false;

		/**
		 * Returns 0 when there is no stroke factory or no current sprite, and 1 once the stroke
		 * has been updated.
		 */
		@Override
		int move(float x, float y)
		{
			if (strokeFactory == null)
			{
				return 0;
			}
			if (layerCount==1) {
				// A stroke is created only once per gesture, and only after the finger has moved
				// more than TOUCH_SLOP2 px on either axis since the last touch point.
				if (!busy&&!moved)
				{
					if (TOUCH_SLOP2 < Math.abs(lastTouchX - x)
							|| TOUCH_SLOP2 < Math.abs(lastTouchY - y)) {
						current = strokeFactory.addStraightLine(paint,viewWidth);
						int occupied=hitTester.hitTest(startX, startY, bounds);
						if(occupied!=-1&&shapeDrawer!=null){//画图形
							current.setStartPoint((bounds.right+bounds.left)/2,(bounds.top+bounds.bottom)/2);
							float centerX = (bounds.left+bounds.right)/2;
							float centerY = (bounds.top+bounds.bottom)/2;
							float shapeRadius=baseRadius;
							// A cell index whose remainder mod 6 is 1..5 gets smallRadius, and a
							// remainder of 0 gets baseRadius. The radius is half the shorter side
							// minus that margin: a 100x80 cell with margin 10 gives 40-10 = 30.
							int m=occupied%6;
							if(m>=1&&m<=5){shapeRadius=smallRadius;}
							float radius=Math.min(bounds.right-bounds.left, bounds.bottom-bounds.top)/2-shapeRadius;
							// A free cell gets a new shape and always counts a relation. An
							// occupied cell is filled, and a relation is counted only when the
							// fill reports more than zero.
							if(!shapeDrawer.isOccupied(occupied)){
								if(currentTool2==circleTool){
									shapeDrawer.drawCircle(paint.getColor(),centerX,centerY,radius,occupied);
								}else if(currentTool2==ovalTool){
									shapeDrawer.drawOval(paint.getColor(),centerX,centerY,radius,occupied);
								}else if(currentTool2==circleTool2){
									shapeDrawer.drawRing(paint.getColor(),centerX,centerY,radius,occupied);
								}else if(currentTool2==arrowTool){
									shapeDrawer.drawArrow(paint.getColor(),centerX,centerY,radius,occupied);
								}
								current.incrementRelCount();
							}else{
								int filterCount=0;
								if(currentTool2==circleTool){
									filterCount=shapeDrawer.fillCircle(paint.getColor(),centerX,centerY,radius,occupied);
								}else if(currentTool2==ovalTool){
									filterCount=shapeDrawer.fillOval(paint.getColor(),centerX,centerY,radius,occupied);
								}else if(currentTool2==circleTool2){
									filterCount=shapeDrawer.fillRing(paint.getColor(),centerX,centerY,radius,occupied);
								}else if(currentTool2==arrowTool){
									filterCount=shapeDrawer.fillArrow(paint.getColor(),centerX,centerY,radius,occupied);
								}
								if(filterCount>0){
									current.incrementRelCount();
								}
							}

						}else{
							current.setStartPoint(startX,startY);
						}
						moved = true;
					}
				}
				// Converts screen coordinates to content coordinates: x loses the drawing offset,
				// y gains the scroll, and both are divided by the zoom factor.
				anchorX = (x - offsetX2)/scale;
				anchorY = (getScrollY()+y)/scale;
				if (busy)
				{
					// While busy, the sprite is a 60x60 box centred on the finger instead of a
					// line end point.
					current.setRect(anchorX - 30, anchorY - 30, anchorX + 30, anchorY + 30);
				}
				else
				{
					current = strokeFactory.getCurrentSprite();
					if (current == null)
					{
						return 0;
					}
					current.setEndPoint(anchorX, anchorY);
				}
			}else{
				if (!busy&&!moved)
				{
					if (TOUCH_SLOP2 < Math.abs(lastTouchX - x)
							|| TOUCH_SLOP2 < Math.abs(lastTouchY - y)) {
						// Layers are added from the highest down to layer 1, so the last item is
						// always the base layer drawn with paint at the touch point. With
						// colorMode 1 each layer takes its own paint, otherwise all use paint.
						if(layerCount>=5) {
							if(colorMode==1){
								items.add(strokeFactory.addStraightLine(fifthPaint, viewWidth));
								colors.add(fifthPaint);

							}else{
								items.add(strokeFactory.addStraightLine(paint, viewWidth));
								colors.add(paint);
							}

						}
						if(layerCount>=4) {
							if(colorMode==1){
								items.add(strokeFactory.addStraightLine(fourthPaint, viewWidth));
								colors.add(fourthPaint);
							}else{
								items.add(strokeFactory.addStraightLine(paint, viewWidth));
								colors.add(paint);
							}
						}
						if(layerCount>=3) {
							if(colorMode==1){
								items.add(strokeFactory.addStraightLine(thirdPaint, viewWidth));
								colors.add(thirdPaint);
							}else{
								items.add(strokeFactory.addStraightLine(paint, viewWidth));
								colors.add(paint);
							}
						}
						if(layerCount>=2) {
							if(colorMode==1){
								items.add(strokeFactory.addStraightLine(secondPaint, viewWidth));
								colors.add(secondPaint);
							}else{
								items.add(strokeFactory.addStraightLine(paint, viewWidth));
								colors.add(paint);
							}
						}
						if(layerCount>=1){
							items.add(strokeFactory.addStraightLine(paint,viewWidth));
							colors.add(paint);
						}
						// Every item except index 0, the topmost layer, is marked as having a next
						// item.
						int i=items.size()-1;
						for(;i>0;i--){
							items.get(i).setHasNext(true);
						}
						int occupied=hitTester.hitTest(startX, startY, bounds);
						if(occupied>=0&&shapeDrawer!=null){//画图形
							scratch.left=bounds.left;
							scratch.right=bounds.right;
							scratch.top=bounds.top;
							scratch.bottom=bounds.bottom;
							float shapeRadius=baseRadius;
							int m=occupied%6;
							if(m>=1&&m<=5){shapeRadius=smallRadius;}
							for(i=items.size()-1;i>=0;i--) {
								items.get(i).setStartPoint((scratch.right + scratch.left) / 2, (scratch.top + scratch.bottom) / 2);
								float centerX = (scratch.left + scratch.right)/2;
								float centerY = (scratch.top + scratch.bottom)/2;
								float radius=Math.min(scratch.right-scratch.left,scratch.bottom-scratch.top)/2-shapeRadius;
								// This is checked again on every pass because occupied changes per
								// layer; once it is negative, the remaining layers get only a
								// start point and no shape.
								if(occupied>=0&&shapeDrawer!=null){
									if(!shapeDrawer.isOccupied(occupied)){
										if(currentTool2==circleTool){
											shapeDrawer.drawCircle(colors.get(i).getColor(),centerX,centerY,radius,occupied);
										}else if(currentTool2==ovalTool){
											shapeDrawer.drawOval(colors.get(i).getColor(),centerX,centerY,radius,occupied);
										}else if(currentTool2==circleTool2){
											shapeDrawer.drawRing(colors.get(i).getColor(),centerX,centerY,radius,occupied);
										}else if(currentTool2==arrowTool){
											shapeDrawer.drawArrow(colors.get(i).getColor(),centerX,centerY,radius,occupied);
										}
										items.get(i).incrementRelCount();
									}else{
										int filterCount=0;
										if(currentTool2==circleTool){
											filterCount=shapeDrawer.fillCircle(colors.get(i).getColor(),centerX,centerY,radius,occupied);
										}else if(currentTool2==ovalTool){
											filterCount=shapeDrawer.fillOval(colors.get(i).getColor(),centerX,centerY,radius,occupied);
										}else if(currentTool2==circleTool2){
											filterCount=shapeDrawer.fillRing(colors.get(i).getColor(),centerX,centerY,radius,occupied);
										}else if(currentTool2==arrowTool){
											filterCount=shapeDrawer.fillArrow(colors.get(i).getColor(),centerX,centerY,radius,occupied);
										}
										if(filterCount>0){
											items.get(i).incrementRelCount();
										}
									}
								}
								// 下一层向上移一个区块
								occupied-=((cellWidth+1)*6);
								if(occupied>=0){
									hitTester.getCellBounds(occupied,scratch);
								}else{
									// The shift is (cellWidth+1)*viewWidth*0.155; with cellWidth 2
									// and viewWidth 1000 it is 3*155 = 465 px. The line branch and
									// the end points use the same step, so every layer stays
									// aligned.
									scratch.top-=(cellWidth+1)*(viewWidth*0.155f);
									scratch.bottom-=(cellWidth+1)*(viewWidth*0.155f);
								}
							}
						}else{//画线条
							float tempStartX=startX;
							float tempStartY=startY;
							for(i=items.size()-1;i>=0;i--){
								items.get(i).setStartPoint(tempStartX, tempStartY);
								tempStartY-=(cellWidth + 1)*(viewWidth*0.155f);
							}
						}
						moved = true;
					}
				}
				anchorX = (x - offsetX2)/scale;
				float tempEndY=(getScrollY()+y)/scale;
				anchorY = tempEndY;
				for(int i=items.size()-1;i>=0;i--) {
					items.get(i).setEndPoint(anchorX, tempEndY);
					tempEndY-=(cellWidth + 1)*(viewWidth*0.155f);
				}
			}

			return 1;
		}
	}

}
