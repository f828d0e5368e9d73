package com.drasatro.common.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that shows its image only where the mask from {@link #createMaskBitmap()} is opaque
 * (e.g. a circle for head images). The mask is made again when the view's size changes.
 */
public abstract class MaskImageView extends AppCompatImageView {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap maskBitmap;

    public MaskImageView(Context context) {
        this(context, null);
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /** A bitmap of the view's size whose alpha says where the image shows. */
    public abstract Bitmap createMaskBitmap();

    public static float dipToPx(Context context, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0 || isInEditMode()) {
            super.onDraw(canvas);
            return;
        }
        if (maskBitmap == null || maskBitmap.isRecycled()) {
            maskBitmap = createMaskBitmap();
        }
        int layer = canvas.saveLayer(0, 0, width, height, null);
        super.onDraw(canvas);
        if (maskBitmap != null) {
            canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
        }
        canvas.restoreToCount(layer);
    }
}
