/*
 * Displays a bitmap through a matrix that the user can pan, pinch-zoom and fling, keeping the
 * image edges inside the view bounds. onMeasure records the view size, and 300 ms later fitToView
 * rebuilds imageMatrix so the bitmap fits. On each move, onTouchEvent rebuilds imageMatrix from
 * savedMatrix (the matrix at gesture start), limitScale clamps the zoom and setImageMatrix applies
 * the result. On lift, the tracked velocity drives a Scroller, and computeScroll turns its
 * positions into matrix translations. The drawable must be a BitmapDrawable.
 */
package com.drasatro.common.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.ImageView;
import android.widget.Scroller;

@SuppressLint("FloatMath")
public class ScaleImageView extends ImageView {

	// 支持双击缩放
	private long lastClickTime;
	// 手势模式状态常量：没手势、拖动图片手势、缩放图片手势
	final static int MODE_NONE = 0;
	final static int MODE_DRAG = 1;
	final static int MODE_ZOOM = 2;
	// 保存一个实例对象的变换时所需要的各项参数
	protected Matrix imageMatrix = new Matrix(); // 存放即时的变换参数
	private Matrix savedMatrix = new Matrix(); // 存放已经发生的变换参数
	/**
	 * Becomes MODE_DRAG on first finger down, MODE_ZOOM when a second finger lands more than 10 px
	 * away, and MODE_NONE when a second finger lifts.
	 */
	int touchMode = MODE_NONE;
	/**
	 * Cap in pixels per second for computeCurrentVelocity. An axis whose velocity is below
	 * minVelocity is not flung.
	 */
	private float maxVelocity = 2000;
	private float minVelocity = 1;

	// 触摸控制参数
	PointF startPoint = new PointF(); // 开始触摸时的点
	PointF midPoint = new PointF(); // 两点之间的中点
	float oldDistance = 1f; // 开始触摸时 两点的距离
	// 是否从底部显示, true 底部对齐, false 顶部对齐
	private boolean showFromBottom = false;
	private int clickCount = 0;
	/**
	 * Holds the scale chosen by fitToView, and is -1 until the first fit. Horizontal dragging
	 * needs the current scale to be above it.
	 */
	private float fitScale = -1;
	private int imageWidth = 0;
	private int imageHeight = 0;
	private VelocityTracker velocityTracker = null;
	private boolean horizontalFill = false;
	/**
	 * A value of 0 means not computed yet, and getMinScale fills it once.
	 */
	private float cachedMinScale = 0;
	private float maxScale = 10;
	// 辅助变量
	protected int viewWidth, viewHeight;
	private int measuredHeight, measuredWidth;
	private GalleryViewPager viewPager;

	/**
	 * Drives flings. Its X and Y are absolute matrix translations, not view scroll offsets.
	 */
	Scroller scroller;
	
	public ScaleImageView(Context context) {
		super(context);
		scroller = new Scroller(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	/**
	 * Builds a new matrix that scales first and then translates on each requested axis. Example: a
	 * 1080x1920 view with a 540x1920 bitmap gives widthScale 2 and heightScale 1, so the fit scale
	 * is 1 and dx centers the image at 270. With horizontalFill the scale is 2 and the image
	 * becomes 3840 px tall. It then keeps dy 0 at the top, or with showFromBottom gets dy -1920 so
	 * its bottom aligns with the view.
	 */
	private void fitToView(boolean horizontally, boolean vertically) {
		
		Matrix m = new Matrix();
		BitmapDrawable drawable = (BitmapDrawable)getDrawable();
		Bitmap bitmap = drawable.getBitmap();
		this.imageWidth = bitmap.getWidth();
		this.imageHeight = bitmap.getHeight();
		float heightScale = this.viewHeight * 1F / bitmap.getHeight();
		float widthScale = this.viewWidth * 1F / bitmap.getWidth();
		float scale = heightScale;
		if (!horizontalFill)
			scale = widthScale < heightScale ? widthScale : heightScale;
		else
			scale = widthScale;
		
		this.fitScale = scale;
		m.postScale(scale, scale);
		
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		float dx = 0;
		float dy = 0;

		RectF rect = new RectF(0, 0, w, h);
		m.mapRect(rect);
		float height = rect.height();
		float width = rect.width();

		if (vertically) {
			
			if (!this.showFromBottom) {
				if (height < this.viewHeight)
					dy = (this.viewHeight - height) / 2 - rect.top;
				else if (rect.top > 0)
					dy = -rect.top;
				else if (rect.bottom < this.viewHeight)
					dy = this.getHeight() - rect.bottom;
				else
					dy = 0;
			} else {
				if (height < this.viewHeight)
					dy = (this.viewHeight - height) / 2 - rect.top;
				else if (rect.bottom < this.viewHeight)
					dy = this.getHeight() - rect.bottom;
				else if (rect.bottom > this.viewHeight)
					dy = this.viewHeight - rect.bottom;
				else
					dy = 0;
			}
		}
		if (horizontally) {
			if (width < this.viewWidth)
				dx = (this.viewWidth - width) / 2 - rect.left;
			else if (rect.left > 0)
				dx = -rect.left;
			else if (rect.right < this.viewWidth)
				dx = this.viewWidth - rect.right;
		}
		// The translation comes after the scale, so dx and dy are in view pixels.
		m.postTranslate(dx, dy);
		this.imageMatrix.set(m);
	}

	/**
	 * Counts taps that no movement interrupted. A second tap within 250 ms of the first returns
	 * true and resets the count, while a slower one becomes the new first tap. Passing true clears
	 * the count, so that call always returns false.
	 */
	private boolean handleDoubleTap(boolean exceedSlop) {
		
		if (exceedSlop) {
			this.clickCount = 0;
		} else {
			this.clickCount++;
		}
		if (this.clickCount == 1) {
			this.lastClickTime = System.currentTimeMillis();
		} else if (this.clickCount == 2) {
			long currentTime = System.currentTimeMillis();
			long lastTime = this.lastClickTime;
			if (currentTime - lastTime < 250) {
				this.clickCount = 0;
				this.lastClickTime = 0;
				return true;
			} else {
				this.clickCount = 1;
				this.lastClickTime = currentTime;
			}
		}
		return false;
	}

	/**
	 * Acts only while pinching. Below the minimum scale, the matrix is reset to that scale and
	 * centered: a 1000x1000 view with a 2000x4000 bitmap gives a minimum of 0.25 and offsets 250
	 * and 0. Above maxScale, the matrix goes back to savedMatrix, which undoes the current pinch.
	 */
	private void limitScale() {
		
		float[] values = new float[9];
		imageMatrix.getValues(values);
		// Only uniform scales are applied in this view, so MSCALE_X is the zoom factor.
		float scale = values[Matrix.MSCALE_X];
		if (touchMode == MODE_ZOOM) {
			float minScale = getMinScale();
			if (scale < minScale) {
				float dx = (viewWidth - imageWidth * minScale) / 2;
				float dy = (viewHeight - imageHeight * minScale) / 2;
				imageMatrix.setScale(minScale, minScale);
				imageMatrix.postTranslate(dx, dy);
			}
			float maxScale = getMaxScale();
			if (scale > maxScale) {
				imageMatrix.set(savedMatrix);
			}
		}
	}

	private void fling(float vX, float vY) {
		
		// Translations are the image's top-left corner in view pixels, so minY and minX are the
		// most negative offsets that still keep the bottom and right edges on the view.
		int startY = (int) getMatrixTransY(imageMatrix);
		float scale = getMatrixScale(imageMatrix);
		int minY = (int) (viewHeight - imageHeight * scale);
		
		// True only when the image fills the view vertically, with its top at or above 0 and its
		// bottom at or below viewHeight.
		boolean canScrollY = startY >= minY && startY <= 0;
		int startX = (int) getMatrixTransX(imageMatrix);
		int minX = (int) (viewWidth - scale * imageWidth);
		if (canScrollY) {
			if (startX >= 0) { // 达到左边界
				if (Math.abs(vY) >= minVelocity && minY < 0) {
					// When the left edge is at or right of the view's left edge, X is pinned (its
					// minimum and maximum are both startX). In that case only Y flings, and only
					// when the image is taller than the view.
					scroller.fling(startX, startY, 0, (int) vY, startX, startX, minY,
							0);
					invalidate();
				}
			} else { // 没到达左边界
				if ((Math.abs(vY) >= minVelocity && minY < 0)
						|| (Math.abs(vX) >= minVelocity && minX < 0)) {
					scroller.fling(startX, startY, (int) vX, (int) vY, minX,
							0, minY, 0);
					invalidate();
				}
			}
		} else {
			// A zero-distance scroll makes computeScroll translate by zero, so the matrix stays
			// where it is.
			scroller.startScroll(startX, startY, 0, 0);
			invalidate();
		}
	}

	/**
	 * Returns the pivot on one axis for postScale so the zoomed image stays anchored. Edges A and
	 * B are in bitmap space; they are mapped through the start scale and offset, then scaled about
	 * px. If the result covers the view, px is returned. Otherwise the pivot p solves
	 * (startScale*A + startOffset - p)*scale + p = target, where target puts A at 0, puts B at
	 * limit, or centers the image. Example: limit 1000, A 0, B 300, startScale 1, offset 0 and
	 * scale 2 give sizeDst 600, target 200 and p = 200/(1-2) = -200.
	 */
	private float computeZoomOffset(float vertexScrA, float vertexScrB,
			float startScale, float startOffset, float px, float scale,
			float limit) {
		
		// 计算缩放后 顶点A的坐标
		float vertexA = (startScale * vertexScrA + startOffset - px) * scale
				+ px;
		// 计算缩放后 顶点B的坐标
		float vertexB = (startScale * vertexScrB + startOffset - px) * scale
				+ px;
		if (vertexA <= 0 && vertexB >= limit) { // 图片覆盖整个view则以中点缩放
			return px;
		}
		float sizeSrc = startScale * (vertexScrB - vertexScrA); // 缩放前AB两点间的距离
		// 缩放后 图片当前view中的大小
		float sizeDst = sizeSrc * scale;
		if (sizeDst >= limit) { // 放大后view大于屏幕宽度
			if (vertexA > 0) { // 顶点A在view内
				return (0 - startScale * vertexScrA * scale - startOffset * scale)
						/ (1 - scale);
			} else { // 顶点B在view内
				return (limit - startScale * vertexScrB * scale - startOffset * scale)
						/ (1 - scale);
			}
		}
		return ((limit - sizeDst) / 2 - startScale * vertexScrA * scale - startOffset
				* scale)
				/ (1 - scale);
	}

	private float getMaxScale() {
		return this.maxScale;
	}

	/**
	 * Uses the fit-inside scale capped at 1, so pinching cannot shrink a small bitmap below its
	 * natural size or a large one below its fit. The value is cached from the view size and bitmap
	 * at the first call.
	 */
	private float getMinScale() {
		
		if (this.cachedMinScale == 0) {
			BitmapDrawable drawable = (BitmapDrawable)getDrawable();
			Bitmap bitmap = drawable.getBitmap();
			float heightScale = this.viewHeight * 1F / bitmap.getHeight();
			float widthScale = this.viewWidth * 1F / bitmap.getWidth();
			float scale = widthScale < heightScale ? widthScale : heightScale;
			if (scale > 1)
				scale = 1; 
			this.cachedMinScale = scale;
		}
		return this.cachedMinScale;
	}

	private float getMatrixScale(Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}
	
	private float getMatrixTransX(Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MTRANS_X];
	}
	
	private float getMatrixTransY(Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MTRANS_Y];
	}

	/**
	 * EXACTLY and AT_MOST both take the full spec size, while UNSPECIFIED falls back to 500 px.
	 */
	private int measureHeight(int heightMeasureSpec) {
		int specMode = MeasureSpec.getMode(heightMeasureSpec);
		int specSize = MeasureSpec.getSize(heightMeasureSpec);
		if (specMode != MeasureSpec.EXACTLY
				&& specMode != MeasureSpec.AT_MOST) {
			return 500;
		}
		return specSize;
	}
	
	/**
	 * Follows the same rule as measureHeight, applied to width.
	 */
	private int measureWidth(int widthMeasureSpec) {
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		if (specMode != MeasureSpec.EXACTLY
				&& specMode != MeasureSpec.AT_MOST) {
			return 500;
		}
		return specSize;
	}
 
	// 求两个点的中点
	private void midPointOf(PointF point, MotionEvent event) {
		// Reads pointer indexes 0 and 1, so the event must carry at least two pointers.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	// 计算两个触点间的距离
	private float spacing(MotionEvent event) {
		// Like midPointOf, this needs at least two pointers in the event.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		float result = (float) Math.sqrt(x * x + y * y);
		return result;
	}

	public void resetImage() {
		fitToView(true, true);
	}

	/**
	 * Returns true when the image can move no further in the drag direction from startPoint. That
	 * means dragging right with the left edge already at or inside 0, or dragging left with the
	 * right edge at or inside viewWidth. A zero horizontal offset gives false.
	 */
	public boolean canDragHorizontally(MotionEvent event) {
		float x = getMatrixTransX(imageMatrix);
		float offsetX = event.getX() - startPoint.x;
		float scale = getMatrixScale(imageMatrix);
		if (offsetX > 0) { 
			if (x >= 0) 
				return true;
		} else if (offsetX < 0) { 
			if (x <= (int) (viewWidth - scale * imageWidth)) 
				return true;
		}
		return false;
	}

	@Override
	public void computeScroll() {
		
		// Scroller positions are absolute, so subtracting the current translation gives the delta
		// that postTranslate needs. postInvalidate keeps frames coming until the scroller
		// finishes.
		if (this.scroller.computeScrollOffset()) {
			int scrollerY = this.scroller.getCurrY();
			int scrollerX = this.scroller.getCurrX();
			float offsetX = scrollerX - this.getMatrixTransX(imageMatrix);
			float offsetY = scrollerY - this.getMatrixTransY(imageMatrix);
			imageMatrix.postTranslate(offsetX, offsetY);
			this.setImageMatrix(imageMatrix);
			postInvalidate();
		}
	}

	public boolean isHorizontalFill() {
		return this.horizontalFill;
	}

	public boolean isShowFromBottom() {
		return showFromBottom;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	
		// A zero measured size leaves the previous viewWidth or viewHeight in place.
		this.measuredHeight = measureHeight(heightMeasureSpec);
		this.measuredWidth = measureWidth(widthMeasureSpec);
		this.setMeasuredDimension(this.measuredWidth, this.measuredHeight);
		if (this.measuredHeight > 0) {
			this.viewHeight = this.measuredHeight;
		}
		if (this.measuredWidth > 0) {
			this.viewWidth = this.measuredWidth;
		}
		if (this.viewWidth > 0 && this.viewHeight > 0) {
			// Every measure pass with a known size schedules a fit 300 ms later, which resets any
			// pan or zoom to the fitted matrix.
			this.postDelayed(new Runnable() {
				@Override
				public void run() {
					ScaleImageView.this.resetImage();
					ScaleImageView.this.setImageMatrix(imageMatrix);
				}
			}, 300);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		int action = event.getActionMasked();
		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				// A new touch stops any running fling so the fling does not fight the drag.
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				if(velocityTracker == null){
					velocityTracker = VelocityTracker.obtain();
				}
				// Starts from the matrix actually shown. savedMatrix becomes the base that every
				// following move rebuilds from.
				imageMatrix.set(this.getImageMatrix());
				savedMatrix.set(imageMatrix);
				startPoint.set(event.getX(), event.getY());
				notifyViewPager();
				touchMode = MODE_DRAG;
				break;
			}
			case MotionEvent.ACTION_MOVE:
				if(touchMode == MODE_DRAG){
					if(velocityTracker == null){
						velocityTracker = VelocityTracker.obtain();
					}
					velocityTracker.addMovement(event);
					// 处理拖动的过程
					imageMatrix.set(savedMatrix);

					// Each move starts again from savedMatrix and applies the whole offset from
					// startPoint, clamped so no edge passes its bound.
					float dX = 0;
					float dY = 0;
					float scale = ScaleImageView.this.getMatrixScale(imageMatrix);
					// 只有放大超过适配比例时才允许水平拖动
					if (scale > fitScale) {
						float currentX = ScaleImageView.this.getMatrixTransX(imageMatrix);
						float offsetX = event.getX() - startPoint.x;
						if (currentX <= 0) { // 已缩放 未到达左边界
							if (offsetX > 0) {
								// A right drag is capped at -currentX so the left edge stops at 0.
								// For example, currentX -100 with offsetX 150 gives dX 100.
								dX = 0 - currentX;
								if (offsetX < dX)
									dX = offsetX;
							} else {
								// A left drag is capped so the right edge stops at viewWidth.
								dX = viewWidth - (scale * imageWidth) - currentX;
								if (offsetX > dX)
									dX = offsetX;
							}
						}
					}
					float currentY = ScaleImageView.this.getMatrixTransY(imageMatrix);
					float offsetY = event.getY() - startPoint.y;
					// A positive Y translation means the image is shorter than the view and
					// centered, so dY stays 0.
					if (currentY > 0)
						offsetY = 0;
					else {
						if (offsetY > 0) {
							dY = 0 - currentY;
							if (offsetY < dY)
								dY = offsetY;
						} else {
							dY = viewHeight - (scale * imageHeight) - currentY;
							if (offsetY > dY)
								dY = offsetY;
						}
					}
					// 平移
					imageMatrix.postTranslate(dX, dY);
				} else if(touchMode == MODE_ZOOM){
					// 处理缩放过程
					float newDistance = spacing(event);
					// The scale is the current finger distance divided by the distance at
					// POINTER_DOWN, applied to savedMatrix. Fingers 300 px apart after starting
					// 150 px apart double the starting scale.
					if(newDistance > 10) {
						imageMatrix.set(savedMatrix);
						float scale = newDistance / oldDistance;
						float x = computeZoomOffset(0, imageWidth, getMatrixScale(savedMatrix), getMatrixTransX(savedMatrix), midPoint.x, scale, viewWidth);
						float y = computeZoomOffset(0, imageHeight, getMatrixScale(savedMatrix), getMatrixTransY(savedMatrix), midPoint.y, scale, viewHeight);
						// 缩放
						imageMatrix.postScale(scale, scale, x, y);
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger is never part of a tap, so the tap count is cleared.
				handleDoubleTap(true);
				oldDistance = spacing(event);
				// 判断两点的距离是否足够大
				if (oldDistance > 10.0f) {
					// Saves the matrix, including any drag so far, as the base for the pinch.
					savedMatrix.set(imageMatrix);
					midPointOf(midPoint, event);
					touchMode = MODE_ZOOM;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting one of two fingers ends the gesture, and the remaining finger does
				// nothing until the next ACTION_DOWN.
				touchMode = MODE_NONE;
				break;
			case MotionEvent.ACTION_UP:
				if(velocityTracker != null) {
					// Velocity is in pixels per second, capped at 2000, taken for pointer index 0.
					velocityTracker.computeCurrentVelocity(1000, maxVelocity);
					float vX = velocityTracker.getXVelocity(0);
					float vY = velocityTracker.getYVelocity(0);
					fling(vX, vY);
				}
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;
		}
		// limitScale only changes the matrix in MODE_ZOOM. Returning true consumes every event.
		this.limitScale();
		this.setImageMatrix(imageMatrix);
		return true;
	}

	public void notifyViewPager() {
		if (viewPager != null)
			viewPager.setBorderToCheckView(this);
	}

	public void setHorizontalFill(boolean horizontalFill) {
		this.horizontalFill = horizontalFill;
	}

	@Override
	public void setImageBitmap(Bitmap bmp) {
		super.setImageBitmap(bmp);
		// The MATRIX scale type lets setImageMatrix control how the bitmap is drawn.
		this.setScaleType(ImageView.ScaleType.MATRIX);
	}

	public void setShowFromBottom(boolean showFromBottom) {
		this.showFromBottom = showFromBottom;
	}

	public void setViewPager(GalleryViewPager viewPager) {
		this.viewPager = viewPager;
	}
}
