/*
 * Shows a confirm dialog with a title, a subtitle and up to two buttons. The static factories and
 * setters only store these strings; they reach an inflated layout in onCreate, that is on the
 * first show. Text left null or empty hides its view, so each factory picks which parts appear by
 * passing empty strings. A button click runs the matching listener and then dismisses the dialog.
 * setOnCancelListener is overridden to keep a copy of the listener, so the cancel button can call
 * it too.
 */
package com.drasatro.plw.component.ui.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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

public class CommonDialog extends Dialog implements View.OnClickListener {
    private DialogInterface.OnCancelListener onCancelListener;
    private OnConfirmListener okListener;
    private OnCancelCallback cancelListener;

    private String title;
    private String subtitle;
    private String okText;
    private String cancelText;

    private TextView titleView;
    private TextView subtitleView;
    private Button okButton;
    private Button cancelButton;

    public CommonDialog(Context context) {
        super(context, R.style.DialogTransparent);
    }

    /**
     * Unlike Dialog.setTitle, this stores the resolved string for initView instead of setting a
     * window title, so it only takes effect if called before the first show.
     */
    @Override
    public void setTitle(int titleId) {
        this.title = getContext().getString(titleId);
    }

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * title must not be null, since toString is called on it directly.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title.toString();
    }

    protected CommonDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static CommonDialog createWithMessage(Context context, String message) {
        return createDialog(context, "", message, "", "");
    }

    public static CommonDialog createWithTitle(Context context, String title, String message) {
        return createDialog(context, title, message, "", "");
    }

    /**
     * Text set here reaches the views only when onCreate runs, so every setter has to be called
     * before the first show; a null or empty ok or cancel label leaves that button hidden.
     */
    public static CommonDialog createDialog(Context context, String title, String subtitle, String ok, String cancel) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setTitle(title);
        dialog.setSubtitle(subtitle);
        dialog.setCancelText(cancel);
        dialog.setOkText(ok);
        return dialog;
    }

    public static CommonDialog createWithMessageAndCancel(Context context,String subtitle, String cancel) {
        return createDialog(context, "", subtitle, "", cancel);
    }
    public static CommonDialog createWithCancel(Context context, String title, String subtitle, String cancel) {
        return createDialog(context, title, subtitle, "", cancel);
    }

    public static CommonDialog createWithSubtitleAndOk(Context context, String subtitle, String ok) {
        return createDialog(context, "", subtitle, ok, "");
    }

    public static CommonDialog createWithOk(Context context, String title, String subtitle, String ok) {
        return createDialog(context, title, subtitle, ok, "");
    }

    /**
     * Runs once from onCreate; both buttons send their clicks to this class's onClick, which tells
     * them apart by view id.
     */
    private void initView() {
        View root = View.inflate(getContext(), R.layout.dialog_common, null);
        this.titleView = root.findViewById(R.id.tv_title);
        this.subtitleView = root.findViewById(R.id.tv_subtitle);
        this.okButton = root.findViewById(R.id.btn_ok);
        this.cancelButton = root.findViewById(R.id.btn_cancel);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        setContentView(root);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // In portrait the dialog is 40dp narrower than ScreenUtils.getScreenWidth; in
            // landscape ScreenUtils.getScreenHeight is the base instead.
            if (ScreenUtils.isLandscape()) {
                lp.width = ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(40);
            } else {
                lp.width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(40);
            }
            window.setAttributes(lp);
            // With the window background cleared, only the layout's own background is visible.
            window.setBackgroundDrawable(null);
        }

        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        subtitleView.setText(subtitle);
        cancelButton.setVisibility(TextUtils.isEmpty(cancelText) ? View.GONE : View.VISIBLE);
        cancelButton.setText(cancelText);
        okButton.setVisibility(TextUtils.isEmpty(okText) ? View.GONE : View.VISIBLE);
        okButton.setText(okText);

        // When exactly one button is visible it gets the btn_dialog background; with both or
        // neither visible, the layout's backgrounds stay as they are.
        if (cancelButton.getVisibility() == View.VISIBLE && okButton.getVisibility() == View.GONE) {
            cancelButton.setBackgroundResource(R.drawable.btn_dialog);
        } else if (cancelButton.getVisibility() == View.GONE && okButton.getVisibility() == View.VISIBLE) {
            okButton.setBackgroundResource(R.drawable.btn_dialog);
        }
    }

    /**
     * setCancelable(false) blocks back-press and outside-touch cancellation, so only the buttons
     * close it; show also triggers onCreate, which builds the views.
     */
    public static CommonDialog showNotCancelable(Context context, String title, String subtitle, String ok, String cancel) {
        CommonDialog dialog = CommonDialog.createDialog(context, title, subtitle, ok, cancel);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setOkText(String okText) {
        this.okText = okText;
    }

    /**
     * Returns this so the call can be chained after a factory; the other setters return nothing.
     */
    public CommonDialog setOkListener(OnConfirmListener okListener) {
        this.okListener = okListener;
        return this;
    }

    public void setCancelListener(OnCancelCallback cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * dismiss does not fire Dialog's cancel listener, so the cancel button calls the saved
     * onCancelListener itself before cancelListener. A back press goes through Dialog's cancel
     * path, which reaches only the listener registered with Dialog, not cancelListener.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_ok) {
            if (okListener != null) okListener.onConfirm();
            dismiss();
        } else if (id == R.id.btn_cancel) {
            if (onCancelListener != null) onCancelListener.onCancel(this);
            if (cancelListener != null) cancelListener.onCancel();
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
        // Dialog still gets the listener for its own cancel path; the copy kept here is what
        // onClick calls for the cancel button.
        onCancelListener = listener;
    }
}
