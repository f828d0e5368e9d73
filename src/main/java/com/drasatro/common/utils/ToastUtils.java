/*
 * Routes every toast request to one of two implementations: each call asks
 * NotificationManagerCompat, for the app from Utils.getApp(), whether notifications are enabled,
 * and uses CustomToast when they are and SystemToast when they are not. The check runs again on
 * every call, so a change of the setting applies to the next toast.
 */
package com.drasatro.common.utils;

import android.app.Activity;

import androidx.core.app.NotificationManagerCompat;

import com.blankj.utilcode.util.Utils;
import com.drasatro.common.utils.toast.CustomToast;
import com.drasatro.common.utils.toast.SystemToast;

/**
 * 根据通知开关选择Toast的实现
 */
public class ToastUtils {

    private static boolean areNotificationsEnabled(){
        boolean enabled = NotificationManagerCompat.from(Utils.getApp()).areNotificationsEnabled();
        if (enabled) {
            return true;
        } else {
            return false;
        }
    }

    public static void showToast(Activity activity, int stringId) {
        if (areNotificationsEnabled()) {
            CustomToast.showToast(activity, stringId);
        } else {
            SystemToast.showToast(activity, stringId);
        }
    }

    public static void showToast(Activity activity, String string) {
        if (areNotificationsEnabled()) {
            CustomToast.showToast(activity, string);
        } else {
            SystemToast.showToast(activity, string);
        }
    }

    public static void showToast(String string) {
        if (areNotificationsEnabled()) {
            CustomToast.showToast(string);
        } else {
            SystemToast.showToast(string);
        }
    }

    /**
     * The Compat variants forward to the matching showToastCompat of the chosen implementation
     * under the same routing rule.
     */
    public static void showToastCompat(Activity activity, int stringId) {
        if (areNotificationsEnabled()) {
            CustomToast.showToastCompat(activity,stringId);
        } else {
            SystemToast.showToastCompat(activity, stringId);
        }
    }

    public static void showToastCompat(Activity activity, String string) {
        if (areNotificationsEnabled()) {
            CustomToast.showToastCompat(activity, string);
        } else {
            SystemToast.showToastCompat(activity, string);
        }
    }
}
