/*
 * Converts dp to pixels using display density, which is read once and cached in a static field; 0
 * means not yet read.
 */
package com.drasatro.plw.component.progress;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

class DpUtils {

    private static float density;

    public static int dpToPx(float dp, Context context){

        if(density == 0){

            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();

            density = metrics.density;
        }

        // Truncates, e.g. 3dp at density 2.75 gives 8.
        return (int) (dp * density);
    }

}
