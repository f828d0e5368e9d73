package com.drasatro.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Device and package information: the app's device id (kept by {@link DeviceId}), version, a
 * short device summary sent with requests, screen size and installed packages.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * Hands the Application to the utility library, so that helpers without a Context
     * (ScreenUtils, PreferenceUtils) reach the app's resources and preferences. Reads no device
     * data, so it may run before the privacy consent.
     */
    public static void init(Application application) {
        if (application != null) {
            Utils.init(application);
        }
    }

    private static Context orApp(Context context) {
        return context != null ? context : Utils.getApp();
    }

    /** The app's stable device id (computed once, then kept in preferences by DeviceId). */
    public static String getDeviceId(Context context) {
        return new DeviceId(orApp(context)).getDeviceId2();
    }

    public static String getDeviceIdByActivity(Activity activity) {
        if (activity == null) {
            return getDeviceId(null);
        }
        return new DeviceId(activity).getDeviceId2();
    }

    /** The same device id, under the name the message poller uses. */
    public static String getDeviceUuid(Context context) {
        return getDeviceId(context);
    }

    /** The device id as a URL path segment. */
    public static String getPathSegment(Activity activity) {
        return Uri.encode(getDeviceIdByActivity(activity));
    }

    private static PackageInfo packageInfo(Context context) {
        Context ctx = orApp(context);
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        if (info == null) {
            return 0;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? (int) info.getLongVersionCode() : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * A one-line description of the device for the server, e.g.
     * "Xiaomi MI 8; Android 10 (API 29); 1080x2248; v3.2.3.4(62)".
     */
    public static String getDeviceSummary(Context context) {
        Context ctx = orApp(context);
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return Build.MANUFACTURER + " " + Build.MODEL
                + "; Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "; " + dm.widthPixels + "x" + dm.heightPixels
                + "; v" + getVersionName(ctx) + "(" + getVersionCode(ctx) + ")";
    }

    /** {width, height} of the activity's display in pixels. */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        if (activity != null && activity.getWindowManager() != null) {
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        } else {
            dm = orApp(activity).getResources().getDisplayMetrics();
        }
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** Package names of the installed applications visible to this app. */
    public static ArrayList<String> getInstalledPackages(Activity activity) {
        ArrayList<String> names = new ArrayList<>();
        PackageManager pm = orApp(activity).getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        if (packages != null) {
            for (PackageInfo info : packages) {
                names.add(info.packageName);
            }
        }
        return names;
    }
}
