/*
 * Variant of CommonDialog with the same layout, fields and factory pattern, differing only in how
 * the OK button is handled. Its factories build a SimpleDialog. The parent's initViews registers
 * this as the click listener, so this class's onClick receives both button taps.
 */
package com.drasatro.common.components;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.View;

import com.drasatro.plw.R;

public class SimpleDialog extends CommonDialog implements View.OnClickListener {
    public SimpleDialog(Context context) {
        // Uses the same transparent theme that the parent's one-argument constructor applies.
        super(context, R.style.DialogTransparent);
    }

    protected SimpleDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static SimpleDialog createContentOnly(Context context, String content){
        return createFull(context, "", content, "", "");
    }

    /**
     * The Spanned message replaces content as the body when initViews runs.
     */
    public static SimpleDialog createWithSpanned(Context context, String title, Spanned message, String confirmText, String cancelText) {
        SimpleDialog commonDialog = new SimpleDialog(context);
        commonDialog.setTitle(title);
        commonDialog.setMessage(message);
        commonDialog.setCancelText(cancelText);
        commonDialog.setConfirmText(confirmText);
        return commonDialog;
    }

    public static SimpleDialog createTitled(Context context, String title, String content){
        return createFull(context, title, content, "", "");
    }

    public static SimpleDialog createFull(Context context, String title, String content, String confirmText, String cancelText) {
        SimpleDialog simpleDialog = new SimpleDialog(context);
        simpleDialog.setTitle(title);
        simpleDialog.setContent(content);
        simpleDialog.setCancelText(cancelText);
        simpleDialog.setConfirmText(confirmText);
        return simpleDialog;
    }

    /**
     * Shows the dialog immediately and blocks back-key and outside-tap cancellation.
     */
    public static SimpleDialog createNotCancelable(Context context, String title, String content, String confirmText, String cancelText) {
        SimpleDialog simpleDialog = createFull(context, title, content, confirmText, cancelText);
        simpleDialog.setCancelable(false);
        simpleDialog.show();
        return simpleDialog;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                if(okCallback != null){
                    okCallback.onConfirm();
                } else {
                    if(positiveListener != null){
                        positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                    }
                }
                break;
            case R.id.btn_cancel:
                // cancelListener is called directly, so dismiss below does not fire it again.
                // cancelCallback runs whichever listener was used.
                if(cancelListener != null){
                    cancelListener.onCancel(this);
                } else if (negativeListener != null){
                    negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                }

                if(cancelCallback != null){
                    cancelCallback.onCancel();
                }
                dismiss();
                break;
            default:
                break;
        }
    }
}
