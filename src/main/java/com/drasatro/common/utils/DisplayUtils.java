package com.drasatro.common.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Helper class for displaying application
 */
public class DisplayUtils {

    /**
     * Converts Density Pixel value (dp) to pixel value (px).
     */
    public static float dpToPx(Context context, float dp) {
        // Not rounded, e.g. 16 dp at density 2.75 gives 44.0 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Converts pixel value (px) to Density Pixel value (dp).
     */
    public static float pxToDp(Context context, int px) {
        try {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Any failure falls back to a density of 1 and returns px unchanged.
            return px / scale;
        } catch (Exception e) {
            e.printStackTrace();
            return (float) px;
        }
    }


    /**
     * returns the height of the screen in pixels.
     */
    public static int getScreenHeight() {
        // Depends on App.getInstance() and returns -1 when no WindowManager is available.
        WindowManager wm = (WindowManager) App.getInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        if (wm == null)
            return -1;
        Point size = new Point();
        // getRealSize covers the whole display including system bars, in the current orientation.
        wm.getDefaultDisplay().getRealSize(size);
        return size.y;
    }

    /**
     * returns the width of the screen in pixels.
     */
    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) App.getInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        if (wm == null)
            return -1;
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        return size.x;
    }
}
