/*
 * Gives a LinearLayout a solid rounded-rectangle background whose fill color and corner radius can
 * change at run time. Each change builds a new GradientDrawable from both stored values and
 * installs it.
 */
package com.drasatro.plw.component.progress;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.drasatro.plw.R;

public class BackgroundLayout extends LinearLayout{

    private int baseColor;
    /**
     * Held in pixels and starts at 0, so the first background has square corners.
     */
    private float cornerRadius;

    public BackgroundLayout (Context context) {
        super(context);

        initDefaults();
    }

    public BackgroundLayout (Context context, AttributeSet attrs) {
        super(context, attrs);

        initDefaults();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BackgroundLayout (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initDefaults();
    }

    private void initDefaults(){
        baseColor = getContext().getResources().getColor(R.color.progress_default_color);
        applyBackground(baseColor, cornerRadius);

    }

    private void applyBackground(int color, float cornerRadius){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(cornerRadius);

        setBackgroundDrawable(gradientDrawable);
    }

    /**
     * Expects a resolved color value, not a resource id.
     */
    public void setBaseColor(int baseColor) {
        this.baseColor = baseColor;
        applyBackground(this.baseColor, this.cornerRadius);
    }

    public void setCornerRadius(float cornerRadius) {
        // Takes dp and stores pixels truncated to an int, e.g. 8dp at density 1.5 gives 12.
        this.cornerRadius = DpUtils.dpToPx(cornerRadius, getContext());
        applyBackground(this.baseColor, this.cornerRadius);
    }
}
