/*
 * Builds and shows android.app.AlertDialog message and confirm dialogs for the screens. Public
 * methods turn any resource ids into text through text() on the caller's thread. They then pass
 * everything to one of two private builders, showOneButton or showTwoButtons, so a change in
 * behaviour belongs in those two and not in the wrappers. Each builder first makes sure it runs on
 * the main thread, reposting itself through the shared MAIN handler if not. It then asks builder()
 * for an AlertDialog.Builder tied to a live activity. Which ways of closing the dialog work
 * depends only on the listeners passed in, and touches outside the dialog never close it.
 */
package com.drasatro.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Message and confirm dialogs (android.app.AlertDialog). Two shapes under the many names the
 * screens call:
 * <ul>
 * <li>one button: (context, title, message, button, listener). The listener is either an
 * OnClickListener run when the button is pressed, or an OnDismissListener run however the dialog
 * closes;</li>
 * <li>two buttons: (context, title, message, positive, positiveListener, negative,
 * negativeListener).</li>
 * </ul>
 * Texts are string resources or CharSequences (Spanned text keeps its styling). A dialog with a
 * listener can only be closed through its buttons. Each method returns the dialog shown, or null
 * when there was no live activity to show it on. A call from a background thread shows the dialog
 * on the main thread and returns null.
 */
public final class DialogUtils {

    /**
     * Built from the main looper whichever thread loads the class first, so posts from worker
     * threads always run on the UI thread. One shared instance serves every call and holds no
     * per-dialog state.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private DialogUtils() {
    }

    /**
     * The one-button OnClickListener overloads from here down to showTwoChoiceDialog differ only
     * by name. Each resolves the title, message and button resources and passes the listener as
     * the button's click action, with no dismiss listener. A null listener gives a dialog the back
     * key can close.
     */
    public static AlertDialog showAlert(Context context, int titleRes, int messageRes, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), text(context, messageRes), text(context, buttonRes), listener, null);
    }

    /**
     * Same as the int form, except the message is passed through untouched, so a caller can hand
     * over formatted or Spanned text built at runtime.
     */
    public static AlertDialog showAlert(Context context, int titleRes, CharSequence message, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), message, text(context, buttonRes), listener, null);
    }

    public static AlertDialog showAlertDialog(Context context, int titleRes, int messageRes, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), text(context, messageRes), text(context, buttonRes), listener, null);
    }

    public static AlertDialog showAlertDialog(Context context, int titleRes, CharSequence message, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), message, text(context, buttonRes), listener, null);
    }

    public static AlertDialog showAlertMessage(Context context, int titleRes, int messageRes, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), text(context, messageRes), text(context, buttonRes), listener, null);
    }

    public static AlertDialog showAlertMessage(Context context, int titleRes, CharSequence message, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), message, text(context, buttonRes), listener, null);
    }

    /**
     * Five arguments select this one-button form. The seven-argument showChoiceDialog further down
     * is the two-button one, so the argument count decides how many buttons appear.
     */
    public static AlertDialog showChoiceDialog(Context context, int titleRes, int messageRes, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), text(context, messageRes), text(context, buttonRes), listener, null);
    }

    public static AlertDialog showChoiceDialog(Context context, int titleRes, CharSequence message, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), message, text(context, buttonRes), listener, null);
    }

    public static AlertDialog showConfirmDialog(Context context, int titleRes, int messageRes, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), text(context, messageRes), text(context, buttonRes), listener, null);
    }

    public static AlertDialog showConfirmDialog(Context context, int titleRes, CharSequence message, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), message, text(context, buttonRes), listener, null);
    }

    public static AlertDialog showDialog(Context context, int titleRes, int messageRes, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), text(context, messageRes), text(context, buttonRes), listener, null);
    }

    public static AlertDialog showDialog(Context context, int titleRes, CharSequence message, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), message, text(context, buttonRes), listener, null);
    }

    public static AlertDialog showDialogWithCallback(Context context, int titleRes, int messageRes, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), text(context, messageRes), text(context, buttonRes), listener, null);
    }

    public static AlertDialog showDialogWithCallback(Context context, int titleRes, CharSequence message, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), message, text(context, buttonRes), listener, null);
    }

    /**
     * The five-argument showMessageDialog shows one button. The seven-argument overload lower
     * down, with the same name, shows two.
     */
    public static AlertDialog showMessageDialog(Context context, int titleRes, int messageRes, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), text(context, messageRes), text(context, buttonRes), listener, null);
    }

    public static AlertDialog showMessageDialog(Context context, int titleRes, CharSequence message, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), message, text(context, buttonRes), listener, null);
    }

    public static AlertDialog showMessageDialogById(Context context, int titleRes, int messageRes, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), text(context, messageRes), text(context, buttonRes), listener, null);
    }

    public static AlertDialog showMessageDialogById(Context context, int titleRes, CharSequence message, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), message, text(context, buttonRes), listener, null);
    }

    public static AlertDialog showSingleButtonDialog(Context context, int titleRes, int messageRes, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), text(context, messageRes), text(context, buttonRes), listener, null);
    }

    public static AlertDialog showSingleButtonDialog(Context context, int titleRes, CharSequence message, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), message, text(context, buttonRes), listener, null);
    }

    public static AlertDialog showSuccessDialog(Context context, int titleRes, int messageRes, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), text(context, messageRes), text(context, buttonRes), listener, null);
    }

    public static AlertDialog showSuccessDialog(Context context, int titleRes, CharSequence message, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), message, text(context, buttonRes), listener, null);
    }

    public static AlertDialog showTextAlert(Context context, int titleRes, int messageRes, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), text(context, messageRes), text(context, buttonRes), listener, null);
    }

    public static AlertDialog showTextAlert(Context context, int titleRes, CharSequence message, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), message, text(context, buttonRes), listener, null);
    }

    public static AlertDialog showTextAlertDialog(Context context, int titleRes, int messageRes, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), text(context, messageRes), text(context, buttonRes), listener, null);
    }

    public static AlertDialog showTextAlertDialog(Context context, int titleRes, CharSequence message, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), message, text(context, buttonRes), listener, null);
    }

    public static AlertDialog showTextDialog(Context context, int titleRes, int messageRes, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), text(context, messageRes), text(context, buttonRes), listener, null);
    }

    public static AlertDialog showTextDialog(Context context, int titleRes, CharSequence message, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), message, text(context, buttonRes), listener, null);
    }

    public static AlertDialog showTextTipDialog(Context context, int titleRes, int messageRes, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), text(context, messageRes), text(context, buttonRes), listener, null);
    }

    public static AlertDialog showTextTipDialog(Context context, int titleRes, CharSequence message, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), message, text(context, buttonRes), listener, null);
    }

    public static AlertDialog showTipDialog(Context context, int titleRes, int messageRes, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), text(context, messageRes), text(context, buttonRes), listener, null);
    }

    public static AlertDialog showTipDialog(Context context, int titleRes, CharSequence message, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), message, text(context, buttonRes), listener, null);
    }

    public static AlertDialog showTipsDialog(Context context, int titleRes, int messageRes, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), text(context, messageRes), text(context, buttonRes), listener, null);
    }

    public static AlertDialog showTipsDialog(Context context, int titleRes, CharSequence message, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), message, text(context, buttonRes), listener, null);
    }

    public static AlertDialog showTipsMessageDialog(Context context, int titleRes, int messageRes, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), text(context, messageRes), text(context, buttonRes), listener, null);
    }

    public static AlertDialog showTipsMessageDialog(Context context, int titleRes, CharSequence message, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), message, text(context, buttonRes), listener, null);
    }

    /**
     * Although named for two buttons, this five-argument form goes to showOneButton and shows a
     * single button. Only the seven-argument overload lower down adds a negative button.
     */
    public static AlertDialog showTwoButtonDialog(Context context, int titleRes, int messageRes, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), text(context, messageRes), text(context, buttonRes), listener, null);
    }

    public static AlertDialog showTwoButtonDialog(Context context, int titleRes, CharSequence message, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), message, text(context, buttonRes), listener, null);
    }

    /**
     * Like showTwoButtonDialog above, this builds a single button, and this name has no
     * seven-argument overload.
     */
    public static AlertDialog showTwoChoiceDialog(Context context, int titleRes, int messageRes, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), text(context, messageRes), text(context, buttonRes), listener, null);
    }

    public static AlertDialog showTwoChoiceDialog(Context context, int titleRes, CharSequence message, int buttonRes, DialogInterface.OnClickListener listener) {
        return showOneButton(context, text(context, titleRes), message, text(context, buttonRes), listener, null);
    }

    /**
     * From here the one-button overloads take an OnDismissListener. It becomes the dialog's
     * dismiss listener and the button gets no click action, so pressing the button just closes the
     * dialog and the listener fires then. With a non-null listener the back key is ignored. With a
     * null listener the dialog behaves like the click variant given null.
     */
    public static AlertDialog showAlertOnDismiss(Context context, int titleRes, int messageRes, int buttonRes, DialogInterface.OnDismissListener listener) {
        return showOneButton(context, text(context, titleRes), text(context, messageRes), text(context, buttonRes), null, listener);
    }

    public static AlertDialog showAlertOnDismiss(Context context, int titleRes, CharSequence message, int buttonRes, DialogInterface.OnDismissListener listener) {
        return showOneButton(context, text(context, titleRes), message, text(context, buttonRes), null, listener);
    }

    public static AlertDialog showDialogWithDismiss(Context context, int titleRes, int messageRes, int buttonRes, DialogInterface.OnDismissListener listener) {
        return showOneButton(context, text(context, titleRes), text(context, messageRes), text(context, buttonRes), null, listener);
    }

    public static AlertDialog showDialogWithDismiss(Context context, int titleRes, CharSequence message, int buttonRes, DialogInterface.OnDismissListener listener) {
        return showOneButton(context, text(context, titleRes), message, text(context, buttonRes), null, listener);
    }

    public static AlertDialog showDismissDialog(Context context, int titleRes, int messageRes, int buttonRes, DialogInterface.OnDismissListener listener) {
        return showOneButton(context, text(context, titleRes), text(context, messageRes), text(context, buttonRes), null, listener);
    }

    public static AlertDialog showDismissDialog(Context context, int titleRes, CharSequence message, int buttonRes, DialogInterface.OnDismissListener listener) {
        return showOneButton(context, text(context, titleRes), message, text(context, buttonRes), null, listener);
    }

    public static AlertDialog showInfoDialog(Context context, int titleRes, int messageRes, int buttonRes, DialogInterface.OnDismissListener listener) {
        return showOneButton(context, text(context, titleRes), text(context, messageRes), text(context, buttonRes), null, listener);
    }

    public static AlertDialog showInfoDialog(Context context, int titleRes, CharSequence message, int buttonRes, DialogInterface.OnDismissListener listener) {
        return showOneButton(context, text(context, titleRes), message, text(context, buttonRes), null, listener);
    }

    public static AlertDialog showInfoDialogWithText(Context context, int titleRes, int messageRes, int buttonRes, DialogInterface.OnDismissListener listener) {
        return showOneButton(context, text(context, titleRes), text(context, messageRes), text(context, buttonRes), null, listener);
    }

    public static AlertDialog showInfoDialogWithText(Context context, int titleRes, CharSequence message, int buttonRes, DialogInterface.OnDismissListener listener) {
        return showOneButton(context, text(context, titleRes), message, text(context, buttonRes), null, listener);
    }

    /**
     * showSuccessDialog also has an OnClickListener overload with the same other parameters. A
     * call passing a bare null for the listener matches both and needs a cast to compile. A
     * two-parameter lambda selects the click form and a one-parameter lambda selects this dismiss
     * form.
     */
    public static AlertDialog showSuccessDialog(Context context, int titleRes, int messageRes, int buttonRes, DialogInterface.OnDismissListener listener) {
        return showOneButton(context, text(context, titleRes), text(context, messageRes), text(context, buttonRes), null, listener);
    }

    public static AlertDialog showSuccessDialog(Context context, int titleRes, CharSequence message, int buttonRes, DialogInterface.OnDismissListener listener) {
        return showOneButton(context, text(context, titleRes), message, text(context, buttonRes), null, listener);
    }

    public static AlertDialog showSuccessDialogWithText(Context context, int titleRes, int messageRes, int buttonRes, DialogInterface.OnDismissListener listener) {
        return showOneButton(context, text(context, titleRes), text(context, messageRes), text(context, buttonRes), null, listener);
    }

    public static AlertDialog showSuccessDialogWithText(Context context, int titleRes, CharSequence message, int buttonRes, DialogInterface.OnDismissListener listener) {
        return showOneButton(context, text(context, titleRes), message, text(context, buttonRes), null, listener);
    }

    /**
     * The seven-argument forms from here down to show() build two buttons through showTwoButtons:
     * positive with the first listener, negative with the second. A negativeRes of 0 resolves to
     * null text, and then no negative button is added even if a negative listener is given.
     */
    public static AlertDialog showChoiceDialog(Context context, int titleRes, int messageRes, int positiveRes, DialogInterface.OnClickListener positive,
            int negativeRes, DialogInterface.OnClickListener negative) {
        return showTwoButtons(context, text(context, titleRes), text(context, messageRes), text(context, positiveRes), positive,
                text(context, negativeRes), negative);
    }

    public static AlertDialog showChoiceDialog(Context context, int titleRes, CharSequence message, int positiveRes, DialogInterface.OnClickListener positive,
            int negativeRes, DialogInterface.OnClickListener negative) {
        return showTwoButtons(context, text(context, titleRes), message, text(context, positiveRes), positive,
                text(context, negativeRes), negative);
    }

    public static AlertDialog showConfirm(Context context, int titleRes, int messageRes, int positiveRes, DialogInterface.OnClickListener positive,
            int negativeRes, DialogInterface.OnClickListener negative) {
        return showTwoButtons(context, text(context, titleRes), text(context, messageRes), text(context, positiveRes), positive,
                text(context, negativeRes), negative);
    }

    public static AlertDialog showConfirm(Context context, int titleRes, CharSequence message, int positiveRes, DialogInterface.OnClickListener positive,
            int negativeRes, DialogInterface.OnClickListener negative) {
        return showTwoButtons(context, text(context, titleRes), message, text(context, positiveRes), positive,
                text(context, negativeRes), negative);
    }

    /**
     * The five-argument showConfirmDialog above takes a single listener and shows one button. Only
     * this longer form offers a choice.
     */
    public static AlertDialog showConfirmDialog(Context context, int titleRes, int messageRes, int positiveRes, DialogInterface.OnClickListener positive,
            int negativeRes, DialogInterface.OnClickListener negative) {
        return showTwoButtons(context, text(context, titleRes), text(context, messageRes), text(context, positiveRes), positive,
                text(context, negativeRes), negative);
    }

    public static AlertDialog showConfirmDialog(Context context, int titleRes, CharSequence message, int positiveRes, DialogInterface.OnClickListener positive,
            int negativeRes, DialogInterface.OnClickListener negative) {
        return showTwoButtons(context, text(context, titleRes), message, text(context, positiveRes), positive,
                text(context, negativeRes), negative);
    }

    public static AlertDialog showConfirmDialogWithText(Context context, int titleRes, int messageRes, int positiveRes, DialogInterface.OnClickListener positive,
            int negativeRes, DialogInterface.OnClickListener negative) {
        return showTwoButtons(context, text(context, titleRes), text(context, messageRes), text(context, positiveRes), positive,
                text(context, negativeRes), negative);
    }

    public static AlertDialog showConfirmDialogWithText(Context context, int titleRes, CharSequence message, int positiveRes, DialogInterface.OnClickListener positive,
            int negativeRes, DialogInterface.OnClickListener negative) {
        return showTwoButtons(context, text(context, titleRes), message, text(context, positiveRes), positive,
                text(context, negativeRes), negative);
    }

    public static AlertDialog showDialog(Context context, int titleRes, int messageRes, int positiveRes, DialogInterface.OnClickListener positive,
            int negativeRes, DialogInterface.OnClickListener negative) {
        return showTwoButtons(context, text(context, titleRes), text(context, messageRes), text(context, positiveRes), positive,
                text(context, negativeRes), negative);
    }

    public static AlertDialog showDialog(Context context, int titleRes, CharSequence message, int positiveRes, DialogInterface.OnClickListener positive,
            int negativeRes, DialogInterface.OnClickListener negative) {
        return showTwoButtons(context, text(context, titleRes), message, text(context, positiveRes), positive,
                text(context, negativeRes), negative);
    }

    /**
     * This int form and the CharSequence-only form at the bottom share a name. Java picks between
     * them by the parameter types: a resource id title here, a CharSequence title there.
     */
    public static AlertDialog showItemDeleteDialog(Context context, int titleRes, int messageRes, int positiveRes, DialogInterface.OnClickListener positive,
            int negativeRes, DialogInterface.OnClickListener negative) {
        return showTwoButtons(context, text(context, titleRes), text(context, messageRes), text(context, positiveRes), positive,
                text(context, negativeRes), negative);
    }

    public static AlertDialog showItemDeleteDialog(Context context, int titleRes, CharSequence message, int positiveRes, DialogInterface.OnClickListener positive,
            int negativeRes, DialogInterface.OnClickListener negative) {
        return showTwoButtons(context, text(context, titleRes), message, text(context, positiveRes), positive,
                text(context, negativeRes), negative);
    }

    public static AlertDialog showMessageConfirmDialog(Context context, int titleRes, int messageRes, int positiveRes, DialogInterface.OnClickListener positive,
            int negativeRes, DialogInterface.OnClickListener negative) {
        return showTwoButtons(context, text(context, titleRes), text(context, messageRes), text(context, positiveRes), positive,
                text(context, negativeRes), negative);
    }

    public static AlertDialog showMessageConfirmDialog(Context context, int titleRes, CharSequence message, int positiveRes, DialogInterface.OnClickListener positive,
            int negativeRes, DialogInterface.OnClickListener negative) {
        return showTwoButtons(context, text(context, titleRes), message, text(context, positiveRes), positive,
                text(context, negativeRes), negative);
    }

    public static AlertDialog showMessageDialog(Context context, int titleRes, int messageRes, int positiveRes, DialogInterface.OnClickListener positive,
            int negativeRes, DialogInterface.OnClickListener negative) {
        return showTwoButtons(context, text(context, titleRes), text(context, messageRes), text(context, positiveRes), positive,
                text(context, negativeRes), negative);
    }

    public static AlertDialog showMessageDialog(Context context, int titleRes, CharSequence message, int positiveRes, DialogInterface.OnClickListener positive,
            int negativeRes, DialogInterface.OnClickListener negative) {
        return showTwoButtons(context, text(context, titleRes), message, text(context, positiveRes), positive,
                text(context, negativeRes), negative);
    }

    /**
     * The int message is still a resource id. Styling comes from a styled string resource read
     * through getText, while the CharSequence overload below takes ready-made Spanned text.
     */
    public static AlertDialog showSpannedConfirmDialog(Context context, int titleRes, int messageRes, int positiveRes, DialogInterface.OnClickListener positive,
            int negativeRes, DialogInterface.OnClickListener negative) {
        return showTwoButtons(context, text(context, titleRes), text(context, messageRes), text(context, positiveRes), positive,
                text(context, negativeRes), negative);
    }

    public static AlertDialog showSpannedConfirmDialog(Context context, int titleRes, CharSequence message, int positiveRes, DialogInterface.OnClickListener positive,
            int negativeRes, DialogInterface.OnClickListener negative) {
        return showTwoButtons(context, text(context, titleRes), message, text(context, positiveRes), positive,
                text(context, negativeRes), negative);
    }

    public static AlertDialog showTwoButtonDialog(Context context, int titleRes, int messageRes, int positiveRes, DialogInterface.OnClickListener positive,
            int negativeRes, DialogInterface.OnClickListener negative) {
        return showTwoButtons(context, text(context, titleRes), text(context, messageRes), text(context, positiveRes), positive,
                text(context, negativeRes), negative);
    }

    public static AlertDialog showTwoButtonDialog(Context context, int titleRes, CharSequence message, int positiveRes, DialogInterface.OnClickListener positive,
            int negativeRes, DialogInterface.OnClickListener negative) {
        return showTwoButtons(context, text(context, titleRes), message, text(context, positiveRes), positive,
                text(context, negativeRes), negative);
    }

    /**
     * The shortest name for the two-button form. It behaves exactly like showConfirm and the other
     * seven-argument wrappers.
     */
    public static AlertDialog show(Context context, int titleRes, int messageRes, int positiveRes, DialogInterface.OnClickListener positive,
            int negativeRes, DialogInterface.OnClickListener negative) {
        return showTwoButtons(context, text(context, titleRes), text(context, messageRes), text(context, positiveRes), positive,
                text(context, negativeRes), negative);
    }

    public static AlertDialog show(Context context, int titleRes, CharSequence message, int positiveRes, DialogInterface.OnClickListener positive,
            int negativeRes, DialogInterface.OnClickListener negative) {
        return showTwoButtons(context, text(context, titleRes), message, text(context, positiveRes), positive,
                text(context, negativeRes), negative);
    }

    /**
     * The only overload that takes every text as a CharSequence and skips resource lookup, so
     * title, message and both button labels may be built at runtime or styled. A null or empty
     * negativeText drops the negative button, and a null or empty title leaves the title unset.
     */
    public static AlertDialog showItemDeleteDialog(Context context, CharSequence title, CharSequence message, CharSequence positiveText,
            DialogInterface.OnClickListener positive, CharSequence negativeText, DialogInterface.OnClickListener negative) {
        return showTwoButtons(context, title, message, positiveText, positive, negativeText, negative);
    }

    // ---- implementation ----

    private static CharSequence text(Context context, int resId) {
        // Runs on the caller's thread, before any repost to the main thread. An id of 0 or a null
        // context gives null, which builder() treats as no title and showTwoButtons treats as no
        // negative button. An id that does not exist makes getText throw instead of returning
        // null. getText, unlike getString, keeps the spans of styled resources.
        return context == null || resId == 0 ? null : context.getText(resId);
    }

    private static boolean onMainThread() {
        // Compares loopers rather than threads. A thread without a looper gets null from
        // myLooper(), which never equals the main looper, so it counts as a background thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static AlertDialog.Builder builder(Context context, CharSequence title, CharSequence message) {
        // A dialog needs an activity window, so the context is resolved to an Activity through
        // LoadingDialogUtils.findActivity. The builder is created from that activity, not from the
        // context passed in.
        Activity activity = LoadingDialogUtils.findActivity(context);
        // Adding a window for a finishing or destroyed activity risks a window token error. In
        // these cases the method returns null, and callers then get no dialog and no listener
        // call. Activity.isDestroyed needs API 17.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // A null or zero-length title is skipped, so a titleRes of 0 never sets an empty title.
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        // Set even when the message is null, for example when messageRes is 0.
        builder.setMessage(message);
        return builder;
    }

    private static AlertDialog showOneButton(final Context context, final CharSequence title, final CharSequence message,
                                             final CharSequence buttonText,
                                             final DialogInterface.OnClickListener onClick, final DialogInterface.OnDismissListener onDismiss) {
        // The retry captures the already-resolved texts and listeners, which is why the parameters
        // are final. The activity check in builder() runs only when the posted Runnable executes,
        // so an activity that finishes in between gets no dialog.
        if (!onMainThread()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    // The dialog returned by this nested call is discarded, so a background caller
                    // never receives it and cannot dismiss it through a return value.
                    showOneButton(context, title, message, buttonText, onClick, onDismiss);
                }
            });
            return null;
        }
        // A null builder means there was no live activity. The method returns without showing
        // anything, so a caller waiting for the click or dismiss callback never gets it.
        AlertDialog.Builder builder = builder(context, title, message);
        if (builder == null) {
            return null;
        }
        // The button is added even when onClick is null, and pressing it still closes the dialog.
        // For the dismiss variants, which make the dialog non-cancelable, this button is the
        // user's only way to close it.
        builder.setPositiveButton(buttonText, onClick);
        if (onDismiss != null) {
            // The dismiss listener runs on every dismissal, including the button press and a later
            // dismiss() call on the returned dialog.
            builder.setOnDismissListener(onDismiss);
        }
        AlertDialog dialog = builder.create();
        // Worked cases: a click listener with no dismiss listener gives false, so the back key is
        // ignored; no listeners at all gives true, so back closes it; a dismiss listener alone
        // also gives false.
        boolean plainInfo = onClick == null && onDismiss == null;
        dialog.setCancelable(plainInfo);
        // Always false, so a stray tap outside never closes even the plain dialog. Passing false
        // here leaves the cancelable flag set on the line above unchanged.
        dialog.setCanceledOnTouchOutside(false);
        // The dialog returned is already on screen. A caller that keeps it is responsible for
        // dismissing it while its activity is still alive.
        dialog.show();
        return dialog;
    }

    private static AlertDialog showTwoButtons(final Context context, final CharSequence title, final CharSequence message,
                                              final CharSequence positiveText, final DialogInterface.OnClickListener positive,
                                              final CharSequence negativeText, final DialogInterface.OnClickListener negative) {
        // The same main-thread hand-off as showOneButton, with the same null return to background
        // callers.
        if (!onMainThread()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    showTwoButtons(context, title, message, positiveText, positive, negativeText, negative);
                }
            });
            return null;
        }
        AlertDialog.Builder builder = builder(context, title, message);
        if (builder == null) {
            return null;
        }
        // The positive button is always added, even when positiveText is null because positiveRes
        // was 0.
        builder.setPositiveButton(positiveText, positive);
        // Example: showConfirm(ctx, t, m, okRes, ok, 0, cancel) resolves negativeText to null, so
        // only the positive button appears and the cancel listener can never run. Because that
        // listener is non-null, the back key still stays disabled.
        if (negativeText != null && negativeText.length() > 0) {
            builder.setNegativeButton(negativeText, negative);
        }
        AlertDialog dialog = builder.create();
        // Cancelable only when neither listener is set. Example: positive null and negative set
        // gives false, so the back key does nothing and the user has to press a button; both null
        // gives true.
        dialog.setCancelable(positive == null && negative == null);
        // As in showOneButton, taps outside the dialog never dismiss it, whatever the cancelable
        // flag says.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
