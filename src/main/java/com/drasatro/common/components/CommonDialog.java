/*
 * Modal message dialog with an optional title, a body that is either plain text or styled Spanned
 * text, and up to two buttons. Factories and setters only store strings and listeners in fields.
 * onCreate runs initViews, which inflates the layout and copies those fields into the views, so
 * values must be set before the first show to take effect. An empty or null string hides its view.
 * Button taps go through onClick, which notifies the registered listeners and then dismisses the
 * dialog.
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

public class CommonDialog extends Dialog implements View.OnClickListener {
    protected String content;
    protected String title;
    /**
     * Styled body text. When it is non-null it is shown in place of content.
     */
    protected Spanned message;
    protected String cancelText;
    protected String confirmText;
    protected TextView titleView;
    protected TextView subtitleView;
    protected Button okButton;
    protected Button cancelButton;

    /**
     * Holds the same listener given to setOnCancelListener, so the cancel button can call it
     * directly as well as through the system cancel path.
     */
    protected DialogInterface.OnCancelListener cancelListener;
    protected DialogInterface.OnClickListener positiveListener;
    protected DialogInterface.OnClickListener negativeListener;

    /**
     * When set, this takes priority over positiveListener for the OK button. The two are never
     * both called.
     */
    protected OnConfirmListener okCallback;
    protected OnCancelCallback cancelCallback;

    public CommonDialog(Context context) {
        // Every factory method below builds its dialog through this constructor, so all of them
        // get this transparent theme.
        super(context, R.style.DialogTransparent);
    }

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CommonDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static CommonDialog createWithContent(Context context, String content){
        // Empty title and button texts make initViews hide the title and both buttons, so this
        // dialog shows only the body.
        return createWithTitleAndContentAndCancelAndConfirmText(context, "", content, "", "");
    }

    /**
     * Same as the full factory, except the Spanned message is stored. initViews shows it instead
     * of content.
     */
    public static CommonDialog createWithSpannedMessage(Context context, String title, Spanned message, String confirmText, String cancelText) {
        CommonDialog commonDialog = new CommonDialog(context);
        commonDialog.setTitle(title);
        commonDialog.setMessage(message);
        commonDialog.setCancelText(cancelText);
        commonDialog.setConfirmText(confirmText);
        return commonDialog;
    }

    public static CommonDialog createWithTitleAndContent(Context context, String title, String content){
        return createWithTitleAndContentAndCancelAndConfirmText(context, title, content, "", "");
    }

    public static CommonDialog createWithTitleAndContentAndCancelAndConfirmText(Context context, String title, String content, String confirmText, String cancelText) {
        CommonDialog simpleDialog = new CommonDialog(context);
        simpleDialog.setTitle(title);
        simpleDialog.setContent(content);
        simpleDialog.setCancelText(cancelText);
        simpleDialog.setConfirmText(confirmText);
        return simpleDialog;
    }

    public static CommonDialog createWithCancelText(Context context, String content, String cancelText){
        return createWithTitleAndContentAndCancelAndConfirmText(context, "", content, "", cancelText);
    }

    public static CommonDialog createWithCancelButton(Context context, String title, String content, String cancelText){
        return createWithTitleAndContentAndCancelAndConfirmText(context, title, content,"", cancelText);
    }

    public static CommonDialog createWithConfirmText(Context context, String content, String confirmText){
        return createWithTitleAndContentAndCancelAndConfirmText(context, "", content, confirmText, "");
    }

    public static CommonDialog createWithConfirmButton(Context context, String title, String content, String confirmText){
        return createWithTitleAndContentAndCancelAndConfirmText(context, title, content, confirmText, "");
    }

    /**
     * Called from onCreate. It reads the fields filled by the factories and setters, so setter
     * calls made after this point do not refresh the views.
     */
    private void initViews() {
        View view = View.inflate(getContext(), R.layout.dialog_common, null);
        titleView = view.findViewById(R.id.tv_title);
        subtitleView = view.findViewById(R.id.tv_subtitle);
        okButton = view.findViewById(R.id.btn_ok);
        cancelButton = view.findViewById(R.id.btn_cancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        setContentView(view);
        Window window = getWindow();
        if(window != null){
            WindowManager.LayoutParams layoutParams = window.getAttributes();

            // The width is the screen width for the current orientation minus 40dp. For example,
            // if dpToPx(40) is 120, a 1080px width gives 960px.
            if(ScreenUtils.isLandscape()){
                layoutParams.width = ScreenUtils.getLandscapeWidth() - ScreenUtils.dpToPx(40);
            } else {
                layoutParams.width = ScreenUtils.getPortraitWidth() - ScreenUtils.dpToPx(40);
            }
            window.setAttributes(layoutParams);
            // With the window background removed, only the inflated layout's own background is
            // visible.
            window.setBackgroundDrawable(null);
        }

        titleView.setVisibility(TextUtils.isEmpty(title)?View.GONE : View.VISIBLE);
        titleView.setText(title);
        // The body view shows if either message or content has text. When both are set, message
        // wins.
        subtitleView.setVisibility(message == null && TextUtils.isEmpty(content) ? View.GONE: View.VISIBLE);

        if (message != null) {
            subtitleView.setText(message);
        } else {
            subtitleView.setText(content);
        }
        cancelButton.setVisibility(TextUtils.isEmpty(cancelText)?View.GONE : View.VISIBLE);
        cancelButton.setText(cancelText);
        okButton.setVisibility(TextUtils.isEmpty(confirmText)?View.GONE : View.VISIBLE);
        okButton.setText(confirmText);

        // When exactly one button is visible, it gets the btn_dialog background. When both or
        // neither are visible, the layout's own backgrounds stay.
        if(cancelButton.getVisibility() == View.VISIBLE && okButton.getVisibility() == View.GONE){
            cancelButton.setBackgroundResource(R.drawable.btn_dialog);
        } else if(cancelButton.getVisibility() == View.GONE && okButton.getVisibility() == View.VISIBLE) {
            okButton.setBackgroundResource(R.drawable.btn_dialog);
        }
    }

    /**
     * Unlike the create methods, this one also shows the dialog. setCancelable(false) stops the
     * back key and outside touches from closing it.
     */
    public static CommonDialog showNotCancelable(Context context, String title, String content, String confirmText, String cancelText) {
        CommonDialog simpleDialog = createWithTitleAndContentAndCancelAndConfirmText(context, title, content, confirmText, cancelText);
        simpleDialog.setCancelable(false);
        simpleDialog.show();
        return simpleDialog;
    }

    public CommonDialog setNegativeListener(DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
        return this;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public CommonDialog setPositiveListener(DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
        return this;
    }

    /**
     * This works only once the views exist, after onCreate. An earlier call is ignored, and
     * initViews does not reapply it.
     */
    public void setSubtitleGravity(int gravity) {
        if(subtitleView != null) subtitleView.setGravity(gravity);
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public CommonDialog setOkCallback(OnConfirmListener okCallback) {
        this.okCallback = okCallback;
        return this;
    }

    @Override
    public void onClick(View v) {
        // OK calls okCallback if set, otherwise positiveListener with BUTTON_POSITIVE. Cancel
        // calls cancelListener if set, otherwise negativeListener, and cancelCallback runs in
        // either case. Both branches dismiss afterwards, so the callbacks run while the dialog is
        // still showing.
        switch (v.getId()) {
            case R.id.btn_ok:
                if(okCallback != null){
                    okCallback.onConfirm();
                } else {
                    if(positiveListener != null){
                        positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                    }
                }
                dismiss();
                break;
            case R.id.btn_cancel:
                if(cancelListener != null){
                    // The listener is called directly rather than via cancel(), and dismiss alone
                    // does not invoke cancel listeners, so it runs once.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are built here from the already-filled fields. onCreate runs only on the first
        // show.
        initViews();
    }

    public void setCancelCallback(OnCancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stores the text for the custom title view instead of setting the window title. The title
        // must be non-null, because toString is called on it, and any span styling is dropped.
        this.title = title.toString();
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the string resource immediately using the dialog's context.
        title = getContext().getString(titleId);
    }

    public void setMessage(Spanned message) {
        this.message = message;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // super keeps the listener for system cancels such as the back key. The field lets the
        // cancel button call it too.
        super.setOnCancelListener(listener);

        cancelListener = listener;
    }
}
