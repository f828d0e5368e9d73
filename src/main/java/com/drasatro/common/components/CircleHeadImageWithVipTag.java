/*
 * Round avatar image that draws a badge in its bottom-right corner when the view's tag is the
 * string "vip". The badge drawable can be chosen with setVipDrawableRes.
 */
package com.drasatro.common.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.drasatro.plw.R;

public class CircleHeadImageWithVipTag extends MaskImageView {
    /**
     * Zero means unset, and onDraw then falls back to vip_0.
     */
    private int vipDrawableRes ;

    public CircleHeadImageWithVipTag(Context context) {
        super(context);

    }

    public CircleHeadImageWithVipTag(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleHeadImageWithVipTag(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    public Bitmap createMaskBitmap() {
        // Mask is a view-sized transparent bitmap with an opaque black oval inset by two dip on
        // each side, built from the current width and height.
        int width = getWidth();
        int height = getHeight();
        float offset = dipToPx(getContext(), 1) ;

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff000000);
        canvas.drawOval(new RectF(offset * 2, offset * 2, getWidth() - offset * 2, getHeight() - offset * 2), paint);
        return output;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (isInEditMode()) {
            return;
        }
        Object object = getTag();
        // Only the exact string tag "vip" draws the badge; any other tag, or null, stops here.
        if (!"vip".equals(object)) {
            return;
        }
        Drawable badge;
        if(vipDrawableRes!=0){
            badge = getResources().getDrawable(vipDrawableRes);
        }else{
            badge = getResources().getDrawable(R.drawable.vip_0);
        }
        // Anchors the badge at its intrinsic size to the bottom-right corner: on a 100x100 view, a
        // 30x30 badge gets bounds 70,70 to 100,100.
        badge.setBounds(width - badge.getIntrinsicWidth(),
        height - badge.getIntrinsicHeight(), width,height);
        badge.draw(canvas);
    }

    public void setVipDrawableRes(int resId){
        vipDrawableRes=resId;
    }
}
