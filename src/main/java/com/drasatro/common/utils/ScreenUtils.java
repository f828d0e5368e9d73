package com.drasatro.common.utils;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.blankj.utilcode.util.Utils;

/**
 * Screen size and dp conversion from the application's display metrics (the system metrics when
 * no application is available). The width getters return the current width in pixels.
 */
public final class ScreenUtils {

    /** Smallest screen width, in dp, from which a device counts as a tablet. */
    private static final int TABLET_MIN_DP = 600;
    /** Widest a dialog gets on a tablet or wide screen, in dp. */
    private static final int MAX_DIALOG_DP = 560;

    private ScreenUtils() {
    }

    private static Resources resources() {
        try {
            Application app = Utils.getApp();
            if (app != null && app.getResources() != null) {
                return app.getResources();
            }
        } catch (RuntimeException ignored) {
            // no application yet
        }
        return Resources.getSystem();
    }

    private static DisplayMetrics metrics() {
        return resources().getDisplayMetrics();
    }

    // ---- dp to px ----

    public static int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics()));
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static float getDensity() {
        return metrics().density;
    }

    // ---- sizes ----

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int screenWidth() {
        return getScreenWidth();
    }

    public static int screenHeight() {
        return getScreenHeight();
    }

    public static int getWidth() {
        return getScreenWidth();
    }

    public static int getHeight() {
        return getScreenHeight();
    }

    public static int getWidthPx() {
        return getScreenWidth();
    }

    public static int getHeightPx() {
        return getScreenHeight();
    }

    public static int getDisplayWidth() {
        return getScreenWidth();
    }

    /** The screen width when held upright: the short side. */
    public static int getPortraitWidth() {
        DisplayMetrics dm = metrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    /** The screen width when turned sideways: the long side. */
    public static int getLandscapeWidth() {
        DisplayMetrics dm = metrics();
        return Math.max(dm.widthPixels, dm.heightPixels);
    }

    /** Width available to a dialog on a phone: the short side. */
    public static int getPhoneWidth() {
        return getPortraitWidth();
    }

    /** Width of a dialog on a tablet: the short side, at most {@value #MAX_DIALOG_DP}dp. */
    public static int getTabletWidth() {
        return Math.min(getPortraitWidth(), dpToPx(MAX_DIALOG_DP));
    }

    /** Width of a dialog on a wide screen: the current width, at most {@value #MAX_DIALOG_DP}dp. */
    public static int getDialogWidth() {
        return Math.min(getScreenWidth(), dpToPx(MAX_DIALOG_DP));
    }

    // ---- flags ----

    public static boolean isLandscape() {
        Configuration configuration = resources().getConfiguration();
        if (configuration != null && configuration.orientation != Configuration.ORIENTATION_UNDEFINED) {
            return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        DisplayMetrics dm = metrics();
        return dm.widthPixels > dm.heightPixels;
    }

    public static boolean isTablet() {
        Configuration configuration = resources().getConfiguration();
        if (configuration != null && configuration.smallestScreenWidthDp != Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED) {
            return configuration.smallestScreenWidthDp >= TABLET_MIN_DP;
        }
        return getPortraitWidth() / getDensity() >= TABLET_MIN_DP;
    }

    /** True when the current width is at least the tablet width ({@value #TABLET_MIN_DP}dp). */
    public static boolean isWideScreen() {
        return getScreenWidth() / getDensity() >= TABLET_MIN_DP;
    }
}
