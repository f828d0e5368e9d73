/*
 * Keeps at most one progress Dialog and the Activity it belongs to in static fields, changed only
 * on the main thread because showInternal and dismissProgressDialog re-post themselves there when
 * called from another thread. Each show entry point turns resource ids into texts on the calling
 * thread and passes them to showInternal, which reuses the dialog if it is still up on the same
 * activity and otherwise dismisses it and builds a new one. The dismiss and isShowing names are
 * aliases.
 */
package com.drasatro.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.drasatro.plw.R;

/**
 * The app's single progress dialog: a ProgressBar with a title and a message. Showing it again
 * while it is up on the same activity only changes its texts; dismissing closes it. Calls from
 * a background thread are carried out on the main thread.
 */
public final class LoadingDialogUtils {

    /**
     * Used to re-run show and dismiss calls on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * dialog and owner are set together in showInternal and cleared together in
     * dismissProgressDialog; owner decides whether a later show reuses the dialog.
     */
    private static Dialog dialog;
    private static Activity owner;

    private LoadingDialogUtils() {
    }

    // ---- show ----

    public static void showProgressDialogById(Context context, int titleRes, int messageRes) {
        showInternal(context, text(context, titleRes), text(context, messageRes));
    }

    public static void showProgressDialog(Context context, int titleRes, int messageRes) {
        showInternal(context, text(context, titleRes), text(context, messageRes));
    }

    public static void showProgressDialog(Context context, int titleRes, CharSequence message) {
        showInternal(context, text(context, titleRes), message);
    }

    public static void show(Context context, int titleRes, int messageRes) {
        showInternal(context, text(context, titleRes), text(context, messageRes));
    }

    public static void show(Context context, int titleRes, CharSequence message) {
        showInternal(context, text(context, titleRes), message);
    }

    public static void showLoading(Context context, int titleRes, int messageRes) {
        showInternal(context, text(context, titleRes), text(context, messageRes));
    }

    // ---- dismiss ----

    public static void dismissProgressDialog() {
        // From a background thread the dismiss is only queued and this returns at once, so the
        // dialog can still be showing right after the call.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                }
            });
            return;
        }
        // The fields are cleared before dismissing, so the state resets even when dismiss throws.
        Dialog current = dialog;
        dialog = null;
        owner = null;
        if (current != null) {
            try {
                if (current.isShowing()) {
                    current.dismiss();
                }
            } catch (RuntimeException e) {
                // the window of a destroyed activity is already gone
            }
        }
    }

    public static void dismiss() {
        dismissProgressDialog();
    }

    public static void dismissLoading() {
        dismissProgressDialog();
    }

    // ---- state ----

    public static boolean isProgressDialogShowing() {
        // The field is read once into a local so both checks see the same dialog.
        Dialog current = dialog;
        return current != null && current.isShowing();
    }

    public static boolean isShowing() {
        return isProgressDialogShowing();
    }

    // ---- implementation ----

    private static CharSequence text(Context context, int resId) {
        // Id 0 or a null context yields null text, which bindTexts turns into a hidden view.
        if (context == null || resId == 0) {
            return null;
        }
        return context.getText(resId);
    }

    static Activity findActivity(Context context) {
        // Unwraps wrapper chains such as a theme wrapper around an activity; an application
        // context never reaches an Activity, so the method returns null and no dialog is shown.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static void showInternal(final Context context, final CharSequence title, final CharSequence message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    showInternal(context, title, message);
                }
            });
            return;
        }
        Activity activity = findActivity(context);
        // A missing, finishing or destroyed activity means the call silently does nothing.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Same activity and still showing: e.g. a later show with new texts only updates the
        // visible dialog. A different activity, or a dialog closed by the back key, falls through
        // and rebuilds it.
        if (dialog != null && owner == activity && dialog.isShowing()) {
            bindTexts(dialog, title, message);
            return;
        }
        // Already on the main thread here, so this dismisses the old dialog immediately.
        dismissProgressDialog();

        Dialog created = new Dialog(activity);
        created.requestWindowFeature(Window.FEATURE_NO_TITLE);
        created.setContentView(R.layout.dialog_loading_helpers);
        // The back key can cancel the dialog without clearing the static fields;
        // isProgressDialogShowing then reports false and the next show builds a new dialog.
        created.setCancelable(true);
        created.setCanceledOnTouchOutside(false);
        bindTexts(created, title, message);
        // The fields are set before show so a dismiss issued during show finds this dialog.
        dialog = created;
        owner = activity;
        created.show();
    }

    private static void bindTexts(Dialog target, CharSequence title, CharSequence message) {
        // Both views are expected in the loading layout; bindTexts is called only on dialogs built
        // from it.
        TextView titleView = target.findViewById(R.id.loading_title_helpers);
        TextView messageView = target.findViewById(R.id.loading_message_helpers);
        titleView.setText(title);
        // Null or empty text hides its view, e.g. a title id of 0 leaves only the message visible.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
