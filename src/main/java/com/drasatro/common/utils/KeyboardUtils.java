/*
 * Shows or hides the soft keyboard through an InputMethodManager fetched from a context on each
 * call. The show path makes the view focusable and focused before asking for the keyboard,
 * retrying once after layout if the request is not accepted. The hide paths use a view's window
 * token, falling back to the activity's focused view or its decor view; hideKeyboard then also
 * clears focus, while hideSoftInput(View) leaves it. The remaining names forward to these.
 */
package com.drasatro.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard through InputMethodManager.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    private static InputMethodManager imm(Context context) {
        // Returns null for a null context, and every caller skips the manager call in that case.
        return context == null ? null : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Lets the window show the keyboard for its focused view. */
    public static void showKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // The soft input mode is set even when nothing has focus yet, so the window asks for the
        // keyboard once a view gains focus later.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = imm(activity);
            if (manager != null) {
                manager.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /** Focuses the input view (an EditText) and opens the keyboard for it. */
    public static void showKeyboard(Activity activity, final View editText) {
        if (activity == null || editText == null) {
            return;
        }
        final InputMethodManager manager = imm(activity);
        // In touch mode requestFocus fails unless the view is focusable in touch mode, so both
        // flags are set first.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Focus has already been taken, so the view stays focused even when no manager is
        // available.
        if (manager == null) {
            return;
        }
        // showSoftInput returns false when the request is not accepted; the posted retry runs once
        // and its result is ignored.
        if (!manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)) {
            // The view may not be attached yet: retry once it is laid out.
            editText.post(new Runnable() {
                @Override
                public void run() {
                    manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

    public static void showSoftInput(Activity activity, View editText) {
        showKeyboard(activity, editText);
    }

    /** Closes the keyboard of the activity's focused view (or of its window). */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // Without a focused view the decor view's window token still lets the window's keyboard be
        // closed.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(activity, view);
    }

    public static void hideKeyboard(Activity activity, View view) {
        // The activity form always passes back a non-null view or returns early when the activity
        // is null, so this delegation does not loop.
        if (view == null) {
            hideKeyboard(activity);
            return;
        }
        // A null activity falls back to the view's own context for the manager.
        InputMethodManager manager = imm(activity != null ? activity : view.getContext());
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Focus is dropped even when no manager was found.
        view.clearFocus();
    }

    /**
     * Unlike hideKeyboard, this leaves the view's focus unchanged.
     */
    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager manager = imm(view.getContext());
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Activity activity) {
        hideKeyboard(activity);
    }
}
