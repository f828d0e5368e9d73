/*
 * Shows a message as a TextView added to the activity's content view and removed by a delayed
 * runnable on the main handler. Every public method ends in show, which moves to the main thread,
 * removes the previous toast through removeCurrent, then adds the new view and schedules its
 * removal. current and pendingRemoval are static state shared by show and removeCurrent and
 * touched only on the main thread.
 */
package com.drasatro.common.utils.toast;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;

/**
 * Toasts drawn inside the activity's own window, for when the app may not post notifications
 * (some systems then drop android.widget.Toast). The message shows at the bottom of the activity
 * for two seconds; a new one replaces the one still showing. Callable from any thread.
 */
public final class SystemToast {

    private static final long DURATION_MS = 2000L;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The toast view now attached, or null; it may belong to an activity other than the next
     * caller's.
     */
    private static View current;
    /**
     * The scheduled removal of current; it is cancelled when a newer toast replaces it, otherwise
     * the old timer would remove the new view early.
     */
    private static Runnable pendingRemoval;

    private SystemToast() {
    }

    public static void showToast(Activity activity, int stringId) {
        if (activity != null) {
            show(activity, activity.getText(stringId));
        }
    }

    public static void showToast(Activity activity, String text) {
        show(activity, text);
    }

    /** Shown on the activity at the top of the app's stack. */
    public static void showToast(String text) {
        // With no activity here, show gets null and shows nothing.
        show(ActivityUtils.getTopActivity(), text);
    }

    /** Same as {@link #showToast(Activity, int)}. */
    public static void showToastCompat(Activity activity, int stringId) {
        showToast(activity, stringId);
    }

    /** Same as {@link #showToast(Activity, String)}. */
    public static void showToastCompat(Activity activity, String text) {
        showToast(activity, text);
    }

    private static void show(final Activity activity, final CharSequence text) {
        if (activity == null || text == null || text.length() == 0) {
            return;
        }
        // Views may only be changed on the main thread, so other threads re-post this same call
        // there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    show(activity, text);
                }
            });
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Runs before the content lookup, so the old toast goes even when this one cannot be
        // shown.
        removeCurrent();
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Padding in dp scaled to pixels: at density 2 that is 32px on the sides and 20px above
        // and below.
        int padH = (int) (16 * density);
        int padV = (int) (10 * density);
        view.setPadding(padH, padV, padH, padV);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC333333);
        background.setCornerRadius(8 * density);
        view.setBackground(background);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // Places the toast 64dp above the bottom edge of the content view, centred horizontally.
        params.bottomMargin = (int) (64 * density);
        content.addView(view, params);
        current = view;
        pendingRemoval = new Runnable() {
            @Override
            public void run() {
                removeCurrent();
            }
        };
        MAIN.postDelayed(pendingRemoval, DURATION_MS);
    }

    private static void removeCurrent() {
        if (pendingRemoval != null) {
            MAIN.removeCallbacks(pendingRemoval);
            pendingRemoval = null;
        }
        // current is cleared first, so a later call sees no toast even when the view has already
        // left its parent.
        View view = current;
        current = null;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
