/*
 * Square crop picker over a zoomable image: the parent ScaleImageView pans and zooms, while this
 * class keeps a square box. It draws the box with a thirds grid and lets a one-finger drag move
 * it. onMeasure places the box and onTouchEvent keeps it inside the view. cropBitmap reads both
 * the box and the current image matrix, so the output matches the screen at call time.
 */
package com.drasatro.common.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.drasatro.common.utils.DisplayUtils;

public class CropImageView extends ScaleImageView {
    /**
     * Box origin in view pixels. These are ints, so each drag step adds a truncated float delta.
     */
    private int cropX, cropY;
    private int cropSize;
    float cornerSize;


    /**
     * Side in pixels of the square bitmap that cropBitmap returns.
     */
    private final int outputSize = 160;

    public CropImageView(Context context) {
        super(context);
        initPaints(context);
    }

    public CropImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public CropImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }
    Paint blackPaint, whitePaint;
    private void initPaints(Context context) {
        cornerSize = DisplayUtils.dpToPx(context, 2.0F);

        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);
        blackPaint.setAntiAlias(true);
        blackPaint.setStrokeWidth(DisplayUtils.dpToPx(context, 1.0F));

        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        whitePaint.setAntiAlias(true);
        whitePaint.setStrokeWidth(DisplayUtils.dpToPx(context, 1.0F));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        // Black strokes trace the box edges. The white strokes drawn after them cover the middle
        // third of each edge and add two vertical and two horizontal lines at the thirds.
        canvas.drawLine(cropX, cropY, cropX + cropSize / 3, cropY, blackPaint);
        canvas.drawLine(cropX + 2 * cropSize / 3, cropY, cropX + cropSize, cropY, blackPaint);
        canvas.drawLine(cropX, cropY + cropSize, cropX + cropSize / 3, cropY + cropSize, blackPaint);
        canvas.drawLine(cropX + 2 * cropSize / 3, cropY + cropSize, cropX + cropSize, cropY + cropSize, blackPaint);
        canvas.drawLine(cropX, cropY, cropX, cropY + cropSize / 3, blackPaint);
        canvas.drawLine(cropX, cropY + 2 * cropSize / 3, cropX, cropY + cropSize, blackPaint);
        canvas.drawLine(cropX + cropSize, cropY, cropX + cropSize, cropY + cropSize / 3, blackPaint);
        canvas.drawLine(cropX + cropSize, cropY, cropX + cropSize, cropY + cropSize, blackPaint);

        canvas.drawLine(cropX + cropSize / 3, cropY, cropX + cropSize / 3, cropY + cropSize, whitePaint);
        canvas.drawLine(cropX + 2 * cropSize / 3, cropY, cropX + 2 * cropSize / 3, cropY + cropSize, whitePaint);
        canvas.drawLine(cropX, cropY + cropSize / 3, cropX + cropSize, cropY + cropSize / 3, whitePaint);
        canvas.drawLine(cropX, cropY + 2 * cropSize / 3, cropX + cropSize, cropY + 2 * cropSize / 3, whitePaint);

        canvas.drawLine(cropX + cropSize / 3, cropY, cropX + 2 * cropSize / 3, cropY, whitePaint);
        canvas.drawLine(cropX + cropSize / 3, cropY + cropSize, cropX + 2 * cropSize / 3, cropY + cropSize, whitePaint);
        canvas.drawLine(cropX, cropY + cropSize / 3, cropX, cropY + 2 * cropSize / 3, whitePaint);
        canvas.drawLine(cropX + cropSize, cropY + cropSize / 3, cropX + cropSize, cropY + 2 * cropSize / 3, whitePaint);

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //initial crop box size
        cropSize = viewWidth;
        // Each measure pass resets the box to full view width, left edge 0, centered vertically,
        // so a 1080x1920 view gives cropY = (1920 - 1080) / 2 = 420.
        cropX = 0;
        cropY = (viewHeight - cropSize) / 2;

    }

    PointF lastTouch = new PointF();
    boolean dragging = false;

    @   Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                super.onTouchEvent(event);
                lastTouch.x = event.getX();
                lastTouch.y = event.getY();

                // A box drag starts only for a down point strictly inside the box. The event still
                // goes to super first, so the image logic sees the gesture start.
                if (cropX < lastTouch.x && lastTouch.x < cropX + cropSize && cropY < lastTouch.y && lastTouch.y < cropY + cropSize) {
                    dragging = true;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                super.onTouchEvent(event);
                // A second finger ends any box drag and leaves the gesture to super.
                dragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // Outside drag mode, or when the touch began outside the box, moves go to super
                // and pan or zoom the image instead.
                if (touchMode != MODE_DRAG || !dragging) {
                    super.onTouchEvent(event);
                } else {
                    float dx = event.getX() - lastTouch.x;
                    float dy = event.getY() - lastTouch.y;

                    cropX += dx;
                    cropY += dy;

                    // Clamps keep the box inside the view. With a box as wide as the view, cropX
                    // always ends at 0, so only vertical movement remains.
                    if (cropX < 0) {
                        cropX = 0;
                    }

                    if (cropX + cropSize > viewWidth) {
                        cropX = viewWidth - cropSize;
                    }

                    if (cropY < 0) {
                        cropY = 0;
                    }

                    if (cropY + cropSize > viewHeight) {
                        cropY = viewHeight - cropSize;
                    }
                    // Updating the last point after each step makes dx and dy incremental rather
                    // than measured from the down point.
                    lastTouch.x = event.getX();
                    lastTouch.y = event.getY();

                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
                super.onTouchEvent(event);
                dragging = false;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                super.onTouchEvent(event);
                break;
        }

        // Returns true for every event, so this view consumes the whole gesture.
        return true;
    }

    public Bitmap cropBitmap() {

        Drawable drawable = this.getDrawable();


        int bitmapWidth = outputSize;
        int bitmapHeight = outputSize;

        Bitmap output = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Matrix m = getImageMatrix();
        float[] values = new float[9];
        m.getValues(values);    //values[2],values[5] 是x y方向的平移量  values[0],values[4]是x y方向的缩放倍数
        // Maps the box side onto the output: a 1080 px box gives 160 / 1080, about 0.148.
        float scaleX = (float) bitmapWidth / (float) cropSize;
        float scaleY = (float) bitmapHeight / (float) cropSize;
        canvas.scale(scaleX, scaleY);
        // The canvas calls compose so that the drawable is first scaled and shifted by the image
        // matrix, then shifted by the box origin, then scaled to the output. Only the matrix's
        // scale and translate entries are applied.
        canvas.translate(-cropX, -cropY);
        canvas.translate(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
        canvas.scale(values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]);
        drawable.draw(canvas);

        return output;
    }

}
