/*
 * Static helpers that work on an Activity's Window and decor view: they color the status bar,
 * switch its icons dark or light, show, hide, color and measure the navigation bar, and push views
 * down by the status bar height. Status bar coloring goes through applyTranslucentStatusBar, which
 * also lets content draw under the bar, so content then needs the padding, height or margin
 * helpers here to clear it. Icon changes pick a path with isFlymeRom and isMiuiRom: reflection on
 * those ROMs, the standard light-status-bar flag otherwise. The Default methods read the shared
 * statics defaultColor and defaultAlpha.
 */
package com.drasatro.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

/**
 * Android Bar相关操作
 */
public class BarUtils {

    /**
     * Bitwise OR of the three center gravity flags, usable as one gravity value.
     */
    public static final int CENTER_GRAVITY = Gravity.CENTER | Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
    /**
     * Color and alpha proportion read by applyDefaultStatusBarColor and both
     * setTranslucentStatusBarDefault overloads; they are process-wide statics, zero until a caller
     * assigns them.
     */
    public static int defaultColor;
    public static float defaultAlpha;

    /**
     * 设置底部虚拟键盘是否可见
     */
    public static void setNavigationBarVisible(@NonNull final Activity activity, final boolean isVisible) {
        setNavigationBarVisible(activity.getWindow(), isVisible);
    }

    /**
     * 设置底部虚拟键盘是否可见
     */
    public static void setNavigationBarVisible(@NonNull final Window window, final boolean isVisible) {
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        int childCount = decorView.getChildCount();
        int resourceId;
        // Only direct children of the decor view are checked, and the one whose resource entry
        // name is navigationBarBackground is toggled; INVISIBLE keeps its layout space rather than
        // removing it.
        for (int i = 0; i < childCount; ++i) {
            View child = decorView.getChildAt(i);
            resourceId = child.getId();
            // Children without an id are skipped so getResourceEntryName is never asked about
            // NO_ID, which is not a real resource.
            if (resourceId != View.NO_ID) {
                if ("navigationBarBackground".equals(App.getInstance().getResources().getResourceEntryName(resourceId))) {
                    child.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
        // Read-modify-write of the system UI flags: showing clears exactly the three hiding flags
        // and hiding sets them, and every other flag stays as it was. IMMERSIVE_STICKY makes a
        // swipe reveal the bar only temporarily.
        if (isVisible) {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    & ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
        } else {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    // 为View顶部增加状态栏高度的内边距
    public static void addStatusBarPadding(Context context, View content) {
        // Adds the status bar height on top of the existing top padding, so each further call
        // shifts the content down again; call it once per view.
        content.setPadding(content.getPaddingLeft(),
                getStatusBarHeight(context) + content.getPaddingTop(),
                content.getPaddingRight(), content.getPaddingBottom());
    }

    /**
     * 增加View的高度（固定高度时）和顶部内边距以适配状态栏
     */
    public static void adjustViewForStatusBar(Context activity, View view) {
        // Only a fixed pixel height grows; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are not
        // positive and stay as they are, and the height is changed in place on the existing
        // params. The top padding grows by the same amount either way, so a 56px bar with a 72px
        // status bar becomes 128px tall with its content starting 72px lower.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += getStatusBarHeight(activity);
        }
        view.setPadding(view.getPaddingLeft(),
                view.getPaddingTop() + getStatusBarHeight(activity),
                view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * Keeps one status-bar-high strip in the decor view, tagged with android.R.id.custom, and
     * paints it with the color after applyAlphaToColor. A strip is created only when none exists
     * and the resulting color is not 0, so repeat calls recolor the same view, and a fully
     * transparent color on the first call adds nothing.
     */
    public static void setStatusBarPlaceholderColor(ViewGroup decorViewGroup, int color, @FloatRange(from = 0.0, to = 1.0) float alpha) {
        int statusBarColor = applyAlphaToColor(color, alpha);
        View placeholder = decorViewGroup.findViewById(android.R.id.custom);
        // 防止重复的View
        if (placeholder == null && statusBarColor != 0) {
            placeholder = new View(decorViewGroup.getContext());
            placeholder.setId(android.R.id.custom);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(decorViewGroup.getContext()));
            decorViewGroup.addView(placeholder, lp);
        }
        if (placeholder != null) {
            placeholder.setBackgroundColor(statusBarColor);
        }
    }

    /**
     * Uses the shared defaultColor and defaultAlpha, so those should be assigned first.
     */
    public static void applyDefaultStatusBarColor(Activity activity) {
        setStatusBarColorCompat(activity.getWindow(), defaultColor, defaultAlpha);
    }

    public static void setStatusBarColor(Activity activity, int color, @FloatRange(from = 0.0, to = 1.0) float alpha) {
        setStatusBarColorCompat(activity.getWindow(), color, alpha);
    }

    /**
     * Passes isDarkMode straight through as the dark-icon flag on Flyme and MIUI and as the
     * light-status-bar flag elsewhere; in each path true requests dark icons.
     */
    public static void setStatusBarLightMode(Activity activity, boolean isDarkMode) {
        if (isFlymeRom()) {
            setMeizuStatusBarDarkIcon(activity.getWindow(), isDarkMode);
        } else if (isMiuiRom()) {
            setMiuiStatusBarDarkIcon(activity.getWindow(), isDarkMode);
        } else {
            BarUtils.setLightStatusBarIcon(activity.getWindow(), isDarkMode);
        }
    }

    /**
     * Requests dark status bar icons before applying the color, whatever the ROM;
     * applyTranslucentStatusBar runs in all three branches.
     */
    public static void setStatusBarColorCompat(Window window, int color, @FloatRange(from = 0.0, to = 1.0) float alpha) {
        if (isFlymeRom()) {
            setMeizuStatusBarDarkIcon(window, true);
            applyTranslucentStatusBar(window, color, alpha);
        } else if (isMiuiRom()) {// 小米
            setMiuiStatusBarDarkIcon(window, true);
            applyTranslucentStatusBar(window, color, alpha);

        } else {
            setLightStatusBarIcon(window, true);
            applyTranslucentStatusBar(window, color, alpha);
        }
    }

    /**
     * Sets or clears the dark-icon bit in the window attributes through reflection on fields that
     * exist only on some builds. The bit comes from a static field, hence getInt(null), while the
     * flags live in this window's attributes, which must be written back with setAttributes for
     * the window to apply them. Returns false for a null window or when any reflective step
     * throws, for example when a field is absent.
     */
    public static boolean setMeizuStatusBarDarkIcon(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class

                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                Log.e("StatusBar", "darkIcon: failed");
            }
        }
        return result;
    }

    /**
     * 设置的沉浸模式的状态栏字体颜色
     *
     * @param isLight True 状态栏字体为黑色
     *                False 状态栏字体为白色
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private static void setLightStatusBarIcon(Window window, boolean isLight) {
        View view = window.getDecorView();
        int systemUi = view.getSystemUiVisibility();
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR asks the system for dark icons suited to a light
        // background; isLight true sets it, false clears it, and other flags are kept.
        if (isLight) {
            systemUi |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;// 改为深色
        } else {
            systemUi &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;// 改为浅色
        }
        window.getDecorView().setSystemUiVisibility(systemUi);
    }

    /**
     * Calls the window's setExtraFlags(value, mask) with the MIUI dark-mode flag as the mask, so
     * only that bit is set (darkIcon true) or cleared (value 0). Any reflection failure is printed
     * and ignored, the standard light-status-bar flag is then applied in every case, and the
     * method returns true whatever happened.
     */
    public static boolean setMiuiStatusBarDarkIcon(Window window, boolean darkIcon) {
        Class<? extends Window> clazz = window.getClass();
        try {
            int darkModeFlag = 0;
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
            setExtraFlags.invoke(window, darkIcon ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setLightStatusBarIcon(window, darkIcon);
        return true;
    }

    /**
     * 获取虚拟导航栏的高度  注：无导航栏=0
     */
    public static int getNavigationBarHeight() {
        // Reads the framework's navigation_bar_height dimension from the system resources; 0 only
        // means the resource is missing, because a defined height is returned without checking
        // whether a bar is shown.
        Resources res = Resources.getSystem();
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        //检查导航栏高度资源是否存在
        if (resourceId != 0) {
            return res.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    // 获取Status Bar的High
    public static int getStatusBarHeight(Context context) {
        // Prefers the framework's status_bar_height dimension and falls back to 24dp converted
        // with the system display density, e.g. 72px at density 3.0.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        } else {
            result = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, Resources.getSystem().getDisplayMetrics());
        }
        return result;
    }

    public static void setTranslucentStatusBarDefault(Activity activity) {
        setTranslucentStatusBar(activity, defaultColor, defaultAlpha);
    }

    public static void setTranslucentStatusBar(Activity activity, int color) {
        applyTranslucentStatusBar(activity.getWindow(), color, 1.0f);
    }

    public static void setTranslucentStatusBar(Activity activity, int color, @FloatRange(from = 0.0, to = 1.0) float alpha) {
        applyTranslucentStatusBar(activity.getWindow(), color, alpha);
    }

    public static void setTranslucentStatusBarDefault(Window window) {
        applyTranslucentStatusBar(window, defaultColor, defaultAlpha);
    }

    public static void setTranslucentStatusBar(Window window, int color) {
        applyTranslucentStatusBar(window, color, 1.0f);
    }

    /**
     * Clearing FLAG_TRANSLUCENT_STATUS and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are both
     * needed for setStatusBarColor to paint the bar. The proportion scales the color's alpha, so
     * 1.0 keeps it and 0.0 makes the bar transparent. LAYOUT_FULLSCREEN and LAYOUT_STABLE are
     * OR-ed onto the current flags, so content is laid out from the top of the screen under the
     * status bar, and nothing here removes them.
     */
    public static void applyTranslucentStatusBar(Window window, int color, @FloatRange(from = 0.0, to = 1.0) float alpha) {
        // 清除Flags标志，声明 fullSreen(全屏无框)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 这就允许我们使用setStatusBarColor()方法
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 设置颜色
        window.setStatusBarColor(applyAlphaToColor(color, alpha));

        // 设置标志
        int systemUiVisibility = window.getDecorView().getSystemUiVisibility() | (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.getDecorView().setSystemUiVisibility(systemUiVisibility);
    }

    /**
     * 判断是否Flyme rom
     */
    public static boolean isFlymeRom() {
        // Any one hit is enough: Flyme in the build fingerprint, in the incremental version, or in
        // the display id through a case-insensitive regex.
        return (Build.FINGERPRINT.contains("Flyme_OS_4") || Build.VERSION.INCREMENTAL.contains("Flyme_OS_4") || Pattern.compile("Flyme OS [4|5]", Pattern.CASE_INSENSITIVE).matcher(Build.DISPLAY).find());
    }

    /**
     * 判断是否为MIUI6以上
     */
    public static boolean isMiuiRom() {
        // Reads ro.miui.ui.version.name through the hidden SystemProperties.get by reflection,
        // strips every v or V, and needs the rest to parse as an integer of at least 6: V12 gives
        // 12 and true, V5 gives false. A value that does not parse, such as an empty one, throws
        // and is swallowed, so the result stays false.
        boolean isMiuiRom = false;
        String version = "";
        try {
            final Class<?> systemProperties
                    = Class.forName("android.os.SystemProperties");
            final Method getProperty = systemProperties.getMethod("get"
                    , new Class<?>[]{String.class});
            version = (String) getProperty.invoke(null
                    , new Object[]{"ro.miui.ui.version.name"});
            if (Integer.parseInt(version.replaceAll("[vV]", "")) >= 6) {
                isMiuiRom = true;
            }
        } catch (Exception ignore) {
        }
        return isMiuiRom;
    }

    /**
     * 底部虚拟键盘是否可见
     */
    public static boolean isNavigationBarVisible(@NonNull final Activity activity) {
        return isNavigationBarVisible(activity.getWindow());
    }

    /**
     * 底部虚拟键盘是否可见
     */
    public static boolean isNavigationBarVisible(@NonNull final Window window) {
        // Visible only when both checks pass: a navigationBarBackground child of the decor view is
        // VISIBLE, and the decor view's HIDE_NAVIGATION flag is clear. The loop stops at the first
        // visible background child.
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        boolean isVisible = false;
        for (int i = 0, count = decorView.getChildCount(); i < count; i++) {
            View child = decorView.getChildAt(i);
            final int id = child.getId();
            if (id != View.NO_ID) {
                if ("navigationBarBackground".equals(App.getInstance().getResources().getResourceEntryName(id))
                        && child.getVisibility() == View.VISIBLE) {
                    isVisible = true;
                    break;
                }
            }
        }
        if (isVisible) {
            int visibility = decorView.getSystemUiVisibility();
            isVisible = (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
        }
        return isVisible;
    }

    /**
     * 判断当前手机是否有底部虚拟键盘
     */
    public static boolean hasNavigationBar() {
        // Compares the display size available to apps with its real full size; any difference in
        // width or height counts as a navigation bar, e.g. 1080x2400 real against 1080x2280 usable
        // gives true. Without a window service the answer is false.
        WindowManager wm = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return false;
        }
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        Point realSize = new Point();
        display.getSize(size);
        display.getRealSize(realSize);
        return realSize.y != size.y || realSize.x != size.x;
    }

    /**
     * 设置底部虚拟键盘的颜色
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void setNavigationBarColor(@NonNull final Activity activity,
                                             @ColorInt final int color) {
        setNavigationBarColor(activity.getWindow(), color);
    }

    /**
     * 设置底部虚拟键盘的颜色
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void setNavigationBarColor(@NonNull final Window window,
                                             @ColorInt final int color) {
        window.setNavigationBarColor(color);
    }

    /**
     * Return the color by applying alpha to a base color.
     *
     * @param color           The base color.
     * @param alphaProportion The proportion of alpha.
     * @return the color by applying alpha to a base color
     */
    public static int applyAlphaToColor(int color, @FloatRange(from = 0.0, to = 1.0) float alphaProportion) {
        // A color whose top byte is 0 is treated as opaque (0xFF), so plain RGB such as 0x336699
        // works; otherwise its own alpha is kept. That alpha is multiplied by the proportion and
        // truncated: 0x336699 at 0.5 gives 255 * 0.5 = 127.5, so 0x7F and the result 0x7F336699.
        int alpha = (color & 0xFF000000) == 0x00000000 ? 0xFF : color >>> 24;
        return (color & 0x00FFFFFF) | (((int) (alpha * alphaProportion)) << 24);
    }

    /**
     * Increase the height of view by statusBarHeight.
     *
     * @param view The view.
     */
    public static void increaseHeightByStatusBar(Context context, View view) {
        // Adds the status bar height with no sign check, so the view must have layout params
        // holding a fixed pixel height; the params object is changed without calling
        // setLayoutParams.
        view.getLayoutParams().height += getStatusBarHeight(context);
    }

    /**
     * Increase the height and the top padding of view by statusBarHeight.
     *
     * @param view The view.
     */
    public static void addStatusBarHeightAndPadding(Context context, View view) {
        // Expects non-null layout params: a fixed positive height grows and the top padding always
        // grows by the status bar height.
        if (view.getLayoutParams().height > 0) {
            view.getLayoutParams().height += getStatusBarHeight(context);
        }
        view.setPadding(view.getPaddingLeft(),
                view.getPaddingTop() + getStatusBarHeight(context),
                view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * Add the top margin of view by statusBarHeight.
     *
     * @param view The view.
     */
    public static void addStatusBarTopMargin(Context context, View view) {
        // Only MarginLayoutParams have a top margin, so other params are left as they are;
        // setLayoutParams is still called so the view lays itself out again.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin += getStatusBarHeight(context);
        }
        view.setLayoutParams(layoutParams);
    }

}
