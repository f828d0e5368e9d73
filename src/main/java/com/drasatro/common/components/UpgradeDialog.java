/*
 * Dialog with a title, a message and up to two buttons, filled from values stored before it is
 * shown. The setters only store values. bindViews, called from onCreate, inflates the layout,
 * sizes the window to the screen width minus 40 dp, and hides any part whose text is empty. A
 * button click runs the matching listener and then dismisses the dialog.
 */
package com.drasatro.common.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import binder.OnCancelCallback;
import binder.OnConfirmListener;

import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.plw.R;

public class UpgradeDialog extends Dialog implements View.OnClickListener {
    private String message;
    private Spanned spannedMessage;
    private Button okButton, cancelButton;
    private TextView titleView, subtitleView;
    private String okText, cancelText;
    private OnConfirmListener okListener;
    private OnCancelCallback cancelCallback;
    private String title;
    private DialogInterface.OnClickListener negativeListener, positiveListener;
    private DialogInterface.OnCancelListener cancelListener;

    public UpgradeDialog(Context context) {
        super(context, R.style.DialogTransparent);
    }

    public UpgradeDialog(Context context, int style) {
        super(context, style);
    }

    protected UpgradeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * The setters only store values that onCreate reads, so this must be called before show for
     * them to appear.
     */
    public static UpgradeDialog create(Context context, String title,
                                       String message, String positiveText, String negativeText) {
        UpgradeDialog dialog = new UpgradeDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelText( negativeText);
        dialog.setOkText(positiveText);
        return dialog;
    }



    private void bindViews() {
        View root = View.inflate(getContext(), R.layout.dialog_upgrade, null);
        titleView = (TextView) root.findViewById(R.id.tv_title);
        subtitleView = (TextView) root.findViewById(R.id.tv_subtitle);
        okButton = (Button) root.findViewById(R.id.btn_ok);
        cancelButton = (Button) root.findViewById(R.id.btn_cancel);
        okButton.setOnClickListener( this);
        cancelButton.setOnClickListener( this);
        setContentView(root);

        // The window width is the screen width less 40 dp, with tablet and phone widths from
        // ScreenUtils; the null background drawable leaves only the layout's own background.
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            if(ScreenUtils.isTablet()){
                lp.width = ScreenUtils.getTabletWidth() - ScreenUtils.dpToPx(40F);
            }else {
                lp.width = ScreenUtils.getPhoneWidth() - ScreenUtils.dpToPx(40F);
            }
            dialogWindow.setAttributes(lp);
            dialogWindow.setBackgroundDrawable(null);
        }

        // A null or empty title hides the title view.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE  : View.VISIBLE);
        titleView.setText( title );
        // The message view is hidden only when both the spanned and plain messages are missing; a
        // spanned message takes precedence over the plain one.
        subtitleView.setVisibility(spannedMessage == null && TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        if(spannedMessage != null)
            subtitleView.setText(spannedMessage);
        else
            subtitleView.setText(message);

        cancelButton.setVisibility(TextUtils.isEmpty(cancelText) ?
                View.GONE : View.VISIBLE);
        cancelButton.setText(cancelText);
        okButton.setVisibility(TextUtils.isEmpty(okText) ?
                View.GONE : View.VISIBLE);
        okButton.setText(okText);
        // When exactly one button is visible it gets the btn_dialog background; with both or
        // neither visible, the layout's backgrounds stay.
        if (cancelButton.getVisibility() == View.VISIBLE
                && okButton.getVisibility() == View.GONE) {
            cancelButton.setBackgroundResource(R.drawable.btn_dialog);
        } else if (cancelButton.getVisibility() == View.GONE
                && okButton.getVisibility() == View.VISIBLE) {
            okButton.setBackgroundResource(R.drawable.btn_dialog);
        }
    }

    public UpgradeDialog setNegativeButton(DialogInterface.OnClickListener listener) {
        negativeListener = listener;
        return this;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public UpgradeDialog setPositiveButton(DialogInterface.OnClickListener listener) {
        positiveListener = listener;
        return this;
    }

    /**
     * Takes effect only after onCreate has created the views; earlier calls are ignored and are
     * not reapplied.
     */
    public void setSubtitleGravity(int gravity) {
        if (subtitleView != null) {
            subtitleView.setGravity(gravity);
        }
    }

    public void setOkText(String okText) {
        this.okText = okText;
    }

    public UpgradeDialog setOnOkListener(OnConfirmListener listener) {
        okListener = listener;
        return this;
    }

    public void setOnCancelCallback(OnCancelCallback callback) {
        cancelCallback = callback;
    }

    public void setSpannedMessage(Spanned spannedMessage) {
        this.spannedMessage = spannedMessage;
    }

    @Override
    public void setTitle(int resId) {
        // Titles are stored for bindViews to show in the layout rather than passed to the window
        // title.
        title = getContext().getString(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title.toString();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        // On cancel, the listener from setOnCancelListener wins over the negative-button listener,
        // and cancelCallback runs in addition to whichever of them is called.
        switch (view.getId()) {
            case R.id.btn_cancel:
                if (cancelListener != null) {
                    cancelListener.onCancel(this);
                } else if (negativeListener != null) {
                    negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                }
                if (cancelCallback != null) {
                    cancelCallback.onCancel();
                }
                // Dismiss does not trigger the Dialog's cancel listener, so it is called directly
                // above.
                dismiss();
                break;
            case R.id.btn_ok:
                // The OnConfirmListener takes precedence over the positive-button listener; only
                // one of them runs.
                if (okListener != null) {
                    okListener.onConfirm();
                } else if (positiveListener != null) {
                    positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // Keeps a copy so the cancel button can call it; Dialog still calls it itself for a back
        // press or outside touch.
        super.setOnCancelListener(listener);
        this.cancelListener = listener;
    }
}
