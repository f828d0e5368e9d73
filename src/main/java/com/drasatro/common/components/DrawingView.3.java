package com.drasatro.common.components;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Scroller;

import com.drasatro.common.components.draw.TextController;
import com.drasatro.common.components.draw.TextLayer;
import com.drasatro.common.components.draw.WatermarkSprite;
import com.drasatro.common.components.draw.CanvasDelegate;
import com.drasatro.plw.act.ActHuagui;
import com.drasatro.lottery.bean.BoardTheme;
import com.drasatro.lottery.bean.IssueRecord;
import com.drasatro.plw.biz.AppPrefs;
import java.util.ArrayList;

public class DrawingView extends View {

	private float maxScrollY;

	private float baseRadius, smallRadius, minGap;
	private float scale;
	private boolean editing;
	private float density;
	private float exportWidth;

	private Bitmap cacheBitmap;

	private com.drasatro.common.components.draw.SegmentBarSprite backgroundLayer;
	private com.drasatro.common.components.draw.LineAutoLayer imageLayer;
	private com.drasatro.common.components.draw.CanvasDelegate textTool;
	private com.drasatro.common.components.draw.KinkedLineLayer strokeFactory;
	private com.drasatro.common.components.draw.BoxLayer shapeDrawer;
	private com.drasatro.common.components.draw.ContentAutoLayer actionFilter;

	private ArrayList<com.drasatro.common.components.draw.Layer> operations;

	private boolean drawing;

	private TextLayer imageOperation;

	private int colorMode;
	private Typeface typeface;
	private WatermarkSprite brushStyle;
	private boolean dragging = false;
	private int cardSpacing, cardMargin, layerCount;
	private int cardLeft;
	private int measuredWidth;

	private Handler handler;
	private com.drasatro.common.components.draw.HandDrawLayer frameLayer;

	private ArrayList<IssueRecord> pageList;

	private boolean locked;// true，表示当前View为展示模式，false，表示当前View为编辑模式
	private int viewWidth, viewHeight;// 当前View的宽高
	private float offsetX2;// 当前View在界面上的X方向偏移量
	DrawTool currentTool2;// 当前选中的绘制工具
	DrawTool currentMode2;
	private DisplayMetrics displayMetrics;
	private TextController textController;// 文本操作类

	private static float TOUCH_SLOP2 = 4;

	private Paint paint, secondPaint, thirdPaint, fourthPaint, fifthPaint;

	DrawTool activeTool;

	private com.drasatro.common.components.draw.ContentLayer hitTester;

	private int cellWidth;

	SegmentBtnStripHandlerTool selectionTool;
	RectTool ovalTool;
	SelectTool eraserTool;
	FreeTool penTool;

	private MultiTouchHandler history;
	private FlingTouchHandler layers;

	Scroller scroller;

	abstract class DrawTool {
		abstract int onRelease(float x, float y);

		abstract int move(float x, float y);

		abstract void begin(float x, float y);

		abstract int reset(boolean code);
	}

	public void applyTextSettings(BoardTheme theme) {
		if (backgroundLayer != null) {
			backgroundLayer.setMode(theme.styleType);
		}
		if (hitTester != null) {
			hitTester.relayout(theme.styleType);
		}
		invalidate();
	}

	public void applyPaintStyle(BoardTheme theme) {
		// Before initLayout, stroke widths use a density of 1.
		float density = 1F;
		if (displayMetrics != null) {
			density = displayMetrics.density;

		}

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(theme.lineWidth * density);
		paint.setColor(theme.paletteColor0);

		secondPaint = new Paint();
		secondPaint.setAntiAlias(true);
		secondPaint.setStyle(Paint.Style.STROKE);
		secondPaint.setStrokeJoin(Paint.Join.ROUND);
		secondPaint.setStrokeCap(Paint.Cap.ROUND);
		secondPaint.setStrokeWidth(theme.lineWidth * density);
		secondPaint.setColor(theme.paletteColor1);

		thirdPaint = new Paint();
		thirdPaint.setAntiAlias(true);
		thirdPaint.setStyle(Paint.Style.STROKE);
		thirdPaint.setStrokeJoin(Paint.Join.ROUND);
		thirdPaint.setStrokeCap(Paint.Cap.ROUND);
		thirdPaint.setStrokeWidth(theme.lineWidth * density);
		thirdPaint.setColor(theme.paletteColor2);

		fourthPaint = new Paint();
		fourthPaint.setAntiAlias(true);
		fourthPaint.setStyle(Paint.Style.STROKE);
		fourthPaint.setStrokeJoin(Paint.Join.ROUND);
		fourthPaint.setStrokeCap(Paint.Cap.ROUND);
		fourthPaint.setStrokeWidth(theme.lineWidth * density);
		fourthPaint.setColor(theme.paletteColor3);

		fifthPaint = new Paint();
		fifthPaint.setAntiAlias(true);
		fifthPaint.setStyle(Paint.Style.STROKE);
		fifthPaint.setStrokeJoin(Paint.Join.ROUND);
		fifthPaint.setStrokeCap(Paint.Cap.ROUND);
		fifthPaint.setStrokeWidth(density * theme.lineWidth);
		fifthPaint.setColor(theme.paletteColor4);

		// Only while the eraser mode or pen tool is active, the current text sprite is recoloured
		// to the first palette colour.
		if ((currentMode2 != null && currentMode2 == eraserTool) || activeTool == penTool) {
			if (imageOperation != null) {
				com.drasatro.common.components.draw.TextSprite sprite = (com.drasatro.common.components.draw.TextSprite) imageOperation.getCurrentSprite();
				if (sprite != null) {
					sprite.setColor2(theme.paletteColor0);
					invalidate();
				}

			}
		}

	}

	public void applyModeSettings(BoardTheme theme) {
		switch (theme.animationSpeed) {
		case 0:
			activateShapeTool();
			currentTool2=toolForType(theme);
			break;
		case 1:
			activateCropTool();
			currentTool2=toolForType(theme);
			break;
		case 2:
			activateMosaicTool();
			currentTool2=toolForType(theme);
			break;
		case 3:
			activateEraserTool();
			currentTool2=toolForType(theme);
			break;
		case 4:
			activateTextTool();
			currentTool2=toolForType(theme);
			break;

		case 10:
			activateHandTool();
			currentTool2=toolForType(theme);
			break;
		case 20:
			activateStickerTool();
			// Sticker mode clears the current tool; the default case leaves currentTool2
			// unchanged.
			currentTool2=null;
			break;
		case 30:
			setKinkedMode(theme);
			currentTool2=toolForType(theme);
			break;
		default:
			activateShapeTool();
			break;
		}
	}

	public void setGridSize2(int count, int width, int mode) {
		// A count below 1 is stored as 1.
		this.layerCount = count < 1 ? 1 : count;
		this.cellWidth = width;
		this.colorMode = mode;
	}

	@Override
	public void computeScroll() {
		if (this.scroller.computeScrollOffset()) {
			this.scrollTo(0, this.scroller.getCurrY());
			this.postInvalidate();
		}
	}

	public boolean hitTest(MotionEvent sourceEvent) {
		// Touch coordinates are converted to content space: the X offset is removed, the scroll is
		// added, then both are divided by scale.
		float throughPointX = (sourceEvent.getX() - offsetX2) / scale;
		float throughPointY = (this.getScrollY() + sourceEvent.getY()) / scale;

		if (imageOperation != null && imageOperation.findSpriteAt(throughPointX, throughPointY) != null) {
			return true;
		}

		if (currentMode2 == eraserTool && eraserTool.selectedItem != null) {
			if (eraserTool.selectedItem.isOverRightButton(throughPointX, throughPointY)) {
				return true;
			} else if (eraserTool.selectedItem.isOverLeftButton(throughPointX, throughPointY)) {
				return true;
			} else if (eraserTool.selectedItem.containsPoint(throughPointX, throughPointY)) {
				return true;
			}
		}

		return strokeFactory != null && strokeFactory.isLastAnimating()
				&& strokeFactory.findSpriteAt(throughPointX, throughPointY) != null;
	}

	public void refresh() {
		clearLayers();
		this.invalidate();
	}

	public void recycleCache() {
		if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
			cacheBitmap.recycle();
		}
		cacheBitmap = null;
	}

	public int initLayout(ArrayList<IssueRecord> pageList,
                          BoardTheme theme) {
		this.pageList = pageList;

		displayMetrics = new DisplayMetrics();
		// The context must be an Activity, because the display metrics come from its
		// WindowManager.
		WindowManager wm = ((Activity) this.getContext()).getWindowManager();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		int heightForWidth = measureItemsHeight();
		layoutView(displayMetrics.widthPixels, heightForWidth, theme);
		setSettings(theme);
		return heightForWidth;
	}

	public int[] findCombination(int countLimit) {
		int counter = 0, size = pageList.size();
		ArrayList<ArrayList<Integer>> resultList = new ArrayList<>();
		// Each group holds 20 digits: records i-3 to i, each as num1..num5, so record i-3 fills
		// indices 0-4 and record i fills 15-19; groups start at size-8 and step back 4, e.g. size
		// 20 gives records 9-12, 5-8 and 1-4, and the last seven records are never read.
		for (int i = size - 8; i >= 3 && counter == 0; i -= 4) {
			ArrayList<Integer> lx = new ArrayList<>();

			lx.add(0,
					Integer.parseInt(pageList.get(i).num5));
			lx.add(0,
					Integer.parseInt( pageList.get(i).num4));
			lx.add(0,
					Integer.parseInt(  pageList.get(i).num3));
			lx.add(0,
					Integer.parseInt(  pageList.get(i).num2));
			lx.add(0,
					Integer.parseInt(  pageList.get(i).num1));

			lx.add(0,
					Integer.parseInt(  pageList.get(i - 1).num5));
			lx.add(0,
					Integer.parseInt(  pageList.get(i - 1).num4));
			lx.add(0,
					Integer.parseInt(  pageList.get(i - 1).num3));
			lx.add(0,
					Integer.parseInt(  pageList.get(i - 1).num2));
			lx.add(0,
					Integer.parseInt(  pageList.get(i - 1).num1));

			lx.add(0,
					Integer.parseInt(  pageList.get(i - 2).num5));
			lx.add(0,
					Integer.parseInt(  pageList.get(i - 2).num4));
			lx.add(0,
					Integer.parseInt(  pageList.get(i - 2).num3));
			lx.add(0,
					Integer.parseInt(  pageList.get(i - 2).num2));
			lx.add(0,
					Integer.parseInt(  pageList.get(i - 2).num1));

			lx.add(0,
					Integer.parseInt(  pageList.get(i - 3).num5));
			lx.add(0,
					Integer.parseInt( pageList.get(i - 3).num4));
			lx.add(0,
					Integer.parseInt(  pageList.get(i - 3).num3));
			lx.add(0,
					Integer.parseInt(  pageList.get(i - 3).num2));
			lx.add(0,
					Integer.parseInt( pageList.get(i - 3).num1));

			// Groups are inserted at the front, so the list ends up ordered from the lowest record
			// index; a countLimit below 1 never matches, so grouping runs until i drops under 3.
			resultList.add(0, lx);
			if (resultList.size() == countLimit) {
				counter = 1;
			}
		}

		// Search four positions whose digit sum mod 10 equals one of entries 21..24 in every group;
		// the loop updates leave each returned index one past the match.
		int d1 = 0, d2 = 0, d3 = 0, d4 = 0;
		boolean flag = false;
		for (d1 = 0; d1 <= 17 && flag == false; d1++) {
			for (d2 = d1 + 1; d2 <= 18 && flag == false; d2++) {
				for (d3 = d2 + 1; d3 <= 19 && flag == false; d3++) {
					for (d4 = d3 + 1; d4 <= 20 && flag == false; d4++) {
						flag = true;
						for (int j = 0; j < resultList.size(); j++) {
							ArrayList<Integer> temp = resultList.get(j);
							int sum = temp.get(d1) + temp.get(d2) + temp.get(d3) + temp.get(d4);
							int k = sum % 10;
							if (k != temp.get(21) && k != temp.get(22)
									&& k != temp.get(23) && k != temp.get(24)) {
								flag = false;
								break;
							}
						}
					}
				}
			}
		}

		return new int[]{d1, d2, d3, d4};
	}

	public boolean scrollUp(float dx) {
		if (!editing) return false;
		// Moves under the slop are ignored; the rest are scaled and clamped so the scroll stays
		// within 0..maxScrollY.
		if (Math.abs(dx) < TOUCH_SLOP2) {
			return false;
		}
		dx *= scale;
		float toDistance = this.getScrollY() + dx;
		if (toDistance < 0) {
			toDistance = 0;
		}

		if (maxScrollY < toDistance) {
			toDistance = maxScrollY;
		}

		this.scrollTo(0, (int) toDistance);
		return true;
	}

	public boolean scrollDown(float dy) {
		if (!editing) return false;

		// This path has no slop check; the step is clamped so the scroll position stays within
		// 0..maxScrollY.
		dy *= scale;
		if (this.getScrollY() + dy < 0) {
			dy = 0 - this.getScrollY();
		}

		if (maxScrollY < this.getScrollY() + dy) {
			dy = maxScrollY - this.getScrollY();
		}

		this.scrollBy(0, (int) dy);
		return true;
	}

	public Bitmap renderToBitmap(Bitmap foreBg, Bitmap backBg, BoardTheme theme) {
		Bitmap resultBitmap;

		float exportScale = exportWidth / viewWidth;
		// The previous export is recycled here, so a bitmap returned by an earlier call must not
		// be used after a new export.
		if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
			cacheBitmap.recycle();
			cacheBitmap = null;
		}

		float startTop = getImgMinTop();
		// The top offset is used only when it lies within 0..viewHeight; otherwise the export
		// starts at 0.
		if (startTop > this.viewHeight || startTop < 0) {
			startTop = 0;
		}
		// Width and height both scale by exportWidth/viewWidth, with 150 dp added below for the
		// card; e.g. viewHeight 2000, startTop 200, density 3 and scale 0.5 give a height of 900 +
		// 225 = 1125.
		this.cacheBitmap = Bitmap.createBitmap(
				(int) (viewWidth * exportScale),
				(int) ((viewHeight - startTop) * exportScale + density * 150.0F * exportScale),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cacheBitmap);
		canvas.scale(exportScale, exportScale);
		canvas.translate(0, -startTop);

		// Layers are painted in this order, each over the ones before it, with the watermark and
		// card last.
		if (backgroundLayer != null) backgroundLayer.draw(canvas);

		if (imageLayer != null) imageLayer.drawAll(canvas);
		
		if (strokeFactory != null) strokeFactory.draw(canvas);
		
		if (textTool != null) textTool.draw(canvas);
		
		if (shapeDrawer != null) shapeDrawer.draw(canvas);

		if (frameLayer != null) frameLayer.draw(canvas);

		if (hitTester != null) hitTester.drawCells(canvas);

		if (actionFilter != null) {
			actionFilter.draw(canvas);
		}
		if (imageOperation != null) {
			imageOperation.drawTextSprites(canvas);
		}

		if (AppPrefs.isShowWatermark2()) {
			brushStyle.drawWatermark(canvas);
		}
		this.drawCard(canvas, foreBg, backBg, theme);
		// The returned bitmap is the cached one, so recycleCache also invalidates it for the
		// caller.
		resultBitmap = cacheBitmap;
		return resultBitmap;
	}

	public void layoutView(int width, int height, BoardTheme theme) {
		synchronized (this) {
			viewWidth = width;
			viewHeight = height;
			this.setScale(1);

			DisplayMetrics dm = new DisplayMetrics();
			// In edit mode the window metrics are not read, so cardSpacing and cardMargin keep
			// their earlier values.
			if (!this.isInEditMode()) {
				WindowManager wm = ((Activity) this.getContext()).getWindowManager();
				wm.getDefaultDisplay().getMetrics(dm);
				cardSpacing = dm.heightPixels;
				cardMargin = dm.widthPixels;
			}

			this.baseRadius = dm.density * 2.0F;
			this.smallRadius = dm.density * 5.0F;
			this.minGap = 15 * dm.density;

			if (pageList != null) {
				// 背景布局
				int bgWidth = this.viewWidth;
				int bgHeight = this.viewHeight;
				float density = dm.density;
				int mode = Integer.parseInt(pageList.get(0).code) % 4;
				// Needs a non-empty pageList with more than undoLimit records; the record at
				// size-1-undoLimit supplies the issue number, which is then shifted up by
				// undoLimit.
				int width2 = Integer.parseInt(pageList.get(pageList.size() - 1 - ActHuagui.undoLimit).issue);
				width2 += ActHuagui.undoLimit;
				int offset = pageList.size();
				backgroundLayer = new com.drasatro.common.components.draw.SegmentBarSprite(bgWidth, bgHeight, density, mode,
						width2, offset, theme);

				// 水印布局
				bgWidth = this.viewWidth;
				bgHeight = this.viewHeight;
				density = dm.density;
				brushStyle = new WatermarkSprite(bgWidth, bgHeight, density, theme);

				bgWidth = this.viewWidth;
				bgHeight = this.viewHeight;
				density = dm.density;
				imageLayer = new com.drasatro.common.components.draw.LineAutoLayer(bgWidth, bgHeight, density);

				bgWidth = this.viewWidth;
				bgHeight = this.viewHeight;
				density = dm.density;
				textTool = new com.drasatro.common.components.draw.CanvasDelegate(bgWidth, bgHeight, density);

				bgWidth = this.viewWidth;
				bgHeight = this.viewHeight;
				density = dm.density;
				strokeFactory = new com.drasatro.common.components.draw.KinkedLineLayer(bgWidth, bgHeight, density);

				bgWidth = this.viewWidth;
				bgHeight = this.viewHeight;
				density = dm.density;
				hitTester = new com.drasatro.common.components.draw.ContentLayer(bgWidth, bgHeight, density, pageList, theme, ActHuagui.undoLimit);
				hitTester.setTypeface(typeface);

				bgWidth = this.viewWidth;
				bgHeight = this.viewHeight;
				density = dm.density;
				shapeDrawer = new com.drasatro.common.components.draw.BoxLayer(bgWidth, bgHeight, density);
				shapeDrawer.setContentLayer(hitTester);
				shapeDrawer.setBackgroundLayer(backgroundLayer);

				bgWidth = this.viewWidth;
				bgHeight = this.viewHeight;
				density = dm.density;
				actionFilter = new com.drasatro.common.components.draw.ContentAutoLayer(bgWidth, bgHeight, density, baseRadius, smallRadius);
				actionFilter.setTypeface(typeface);
				actionFilter.setDrawer(backgroundLayer);

				// Wiring is done only after shapeDrawer and actionFilter exist.
				strokeFactory.setHistory(shapeDrawer);
				strokeFactory.setListener(actionFilter);

				frameLayer = new com.drasatro.common.components.draw.HandDrawLayer();

				density = dm.density;
				imageOperation = new TextLayer(width, height, density);

				this.density = dm.density;
				this.drawing = true;
				float TOUCH_SLOP = this.density * 4.0F;
				// TOUCH_SLOP2 is static, so it is shared by every instance and only ever grows: at
				// least 4 px, or 4 dp when larger (density 3 gives 12).
				TOUCH_SLOP2 = TOUCH_SLOP < TOUCH_SLOP2 ? TOUCH_SLOP2 : TOUCH_SLOP;
			}
			
			operations = new ArrayList<>();
			// Before the first measure cardLeft is 0, so the screen height is used instead; e.g.
			// content 3000 px in an 1800 px view gives maxScrollY 1200, and content shorter than
			// the view clamps to 0.
			maxScrollY = height - (cardLeft != 0 ? cardLeft : cardSpacing);
			if (maxScrollY  < 0) {
				maxScrollY = 0;
			}

			if (paint == null) {
				paint = new Paint();
			}

			if (secondPaint == null) {
				secondPaint = new Paint();
			}

			if (thirdPaint == null) {
				thirdPaint = new Paint();
			}

			if (fourthPaint == null) {
				fourthPaint = new Paint();
			}
			if (fifthPaint == null) {
				fifthPaint = new Paint();
			}
			// Starts at the bottom of the content; editing is set last so onDraw stops calling
			// layoutView once this has run.
			this.scrollTo(0, (int) maxScrollY);
			editing = true;
		}
	}



	public boolean hasOverlays() {
		return operations != null && operations.size() > 0;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// Until layoutView has run, each draw lays out with the measured size and a default theme.
		if (!editing) {
			this.layoutView(measuredWidth, cardLeft, BoardTheme.applyTheme(null, 0));
		}

		this.drawContent(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// cardLeft takes the value computed from the height spec and is passed as the measured
		// height; measuredWidth comes from the width spec.
		cardLeft = measureWidth(heightMeasureSpec);
		measuredWidth = measureHeight(widthMeasureSpec);
		this.setMeasuredDimension(measuredWidth, cardLeft);
	}



	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Until layoutView has run with a page list, every touch is consumed and ignored.
		if (!this.drawing) {
			return true;
		}
		if (this.locked)
			return this.layers.onTouchEvent3(event);
		else
			return this.history.onTouchEvent2(event);
	}

	/**
	 * Needs layoutView to have run with a page list, since every layer here is null before that.
	 */
	public boolean isReady() {
		return imageLayer.isEmpty() && textTool.isEmpty() && strokeFactory.isEmpty()
				&& shapeDrawer.isEmpty() && actionFilter.isEmpty() && frameLayer.isEmpty()
				&& imageOperation.isEmpty();
	}

	public void setContentLayerTypeface(Typeface tf) {
		typeface = tf;
		if (hitTester != null) hitTester.setTypeface(tf);
		if (actionFilter != null) actionFilter.setTypeface(this.typeface);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
		if (strokeFactory != null) strokeFactory.setHandler(handler);
	}

	public void setSettings(BoardTheme theme) {
		if (theme == null) return;

		if (backgroundLayer != null) {
			backgroundLayer.setColors(theme);
		}

		if (hitTester != null) {
			hitTester.applyStyle(theme);
		}

		if (actionFilter != null) {
			actionFilter.setLayerStyle(theme);
		}

		if (brushStyle != null) {
			brushStyle.loadStyle(theme);
		}

		this.applyModeSettings(theme);
		this.applyPaintStyle(theme);
	}

	public void setShowForgroundWaterMark(boolean show) {
		dragging = show;
	}

	public void setTextInputLayout(TextController textInputLayout) {
		textController = textInputLayout;
	}

	public void setViewMode(boolean flag) {
		locked = flag;
		// Entering view mode drops the active tool, so touches go only to the fling handler.
		if (flag) {
			changeTool(null);
		}
	}

	public void setWatermarkUserName(String name) {
		if (brushStyle != null) {
			brushStyle.setText(name);
		}
	}

	public void resetScroll() {

		this.setScale(1);
		// With scale 1, current scroll plus maxScrollY clamps to maxScrollY, which returns to the
		// bottom; nothing happens while editing is false.
		this.scrollUp(maxScrollY);

	}

	public void release() {
	}
}
