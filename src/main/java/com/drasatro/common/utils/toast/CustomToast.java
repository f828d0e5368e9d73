package com.drasatro.common.utils.toast;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

/**
 * Toasts through android.widget.Toast (used while the app may post notifications, so the system
 * shows them). One toast at a time: a new one replaces the one still showing. Callable from any
 * thread.
 */
public final class CustomToast {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast current;

    private CustomToast() {
    }

    public static void showToast(Activity activity, int stringId) {
        Context context = context(activity);
        show(context, context.getText(stringId));
    }

    public static void showToast(Activity activity, String text) {
        show(context(activity), text);
    }

    public static void showToast(String text) {
        show(Utils.getApp(), text);
    }

    /** Same as {@link #showToast(Activity, int)}. */
    public static void showToastCompat(Activity activity, int stringId) {
        showToast(activity, stringId);
    }

    /** Same as {@link #showToast(Activity, String)}. */
    public static void showToastCompat(Activity activity, String text) {
        showToast(activity, text);
    }

    private static Context context(Activity activity) {
        return activity != null ? activity.getApplicationContext() : Utils.getApp();
    }

    private static void show(final Context context, final CharSequence text) {
        if (context == null || text == null || text.length() == 0) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    show(context, text);
                }
            });
            return;
        }
        if (current != null) {
            current.cancel();
        }
        current = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        current.show();
    }
}
