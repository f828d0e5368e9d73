/*
 * Consent dialog that shows privacy text with two tappable link phrases and decline and agree
 * buttons. initViews builds the text from string resources and gives each phrase a LinkSpan plus a
 * blue color span. It also turns off cancellation by the back key and by outside taps. Agreeing
 * records a preference flag, notifies the agree callback and closes the dialog. Declining only
 * notifies the cancel callback.
 */
package com.drasatro.common.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drasatro.common.utils.DisplayUtils;
import com.drasatro.common.utils.PreferenceUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.component.LinkSpan;

public class PrivacyDialog extends Dialog implements View.OnClickListener {
    private CancelCallback cancelCallback;
    private AgreeCallback agreeCallback;

    public PrivacyDialog(@NonNull Context context) {
        super(context);
    }

    public PrivacyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PrivacyDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void initViews() {
        View view = View.inflate(getContext(), R.layout.dialog_privacy, null);

        TextView tv_text = view.findViewById(R.id.tv_text3);
        String tips = getContext().getString(R.string.privacy_text3);
        String fuwu = getContext().getString(R.string.privacy_text4);
        String secret = getContext().getString(R.string.privacy_text5);
        // Both phrases must occur inside tips, since indexOf returns -1 for a missing one and
        // setSpan rejects a negative start. Only the first occurrence of each phrase is marked.
        int fuwuIndex = tips.indexOf(fuwu);
        int secretIndex = tips.indexOf(secret);

        SpannableStringBuilder span = new SpannableStringBuilder(tips);
        // Each phrase gets two spans over the same range: this link span and a color span below.
        span.setSpan(new LinkSpan(fuwu, getContext().getString(R.string.url_fuwuxieyi)), fuwuIndex, fuwuIndex + fuwu.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new LinkSpan(getContext().getString(R.string.privacy_text5), getContext().getString(R.string.url_privacy)), secretIndex,secretIndex + secret.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.tips_text_blue)), fuwuIndex, fuwuIndex + fuwu.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.tips_text_blue)), secretIndex, secretIndex + secret.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_text.setText(span);
        // LinkMovementMethod makes the TextView route taps to clickable spans in its text. Without
        // it, span clicks are not dispatched.
        tv_text.setMovementMethod(LinkMovementMethod.getInstance());

        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        setContentView(view);
        Window window = getWindow();
        if(window != null){
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = (int) (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(getContext(), 40));
            window.setAttributes(layoutParams);
            window.setBackgroundDrawable(null);
        }
        // Neither the back key nor outside taps close the dialog, so the user can leave it only
        // through its buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void setAgreeCallback(AgreeCallback agreeCallback){
        this.agreeCallback = agreeCallback;
    }

    public void setCancelCallback(CancelCallback cancelCallback){
        this.cancelCallback = cancelCallback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancel:
                // Decline does not call dismiss, so the dialog stays showing after this callback
                // returns unless something else closes it.
                if(cancelCallback != null){
                    cancelCallback.onCancel();
                }
                break;
            case R.id.btn_ok:
                // The flag is written before the callback runs, so code run from onAgree already
                // sees privacy_first as false.
                PreferenceUtils.putSystemBoolean("privacy_first", false);
                if(agreeCallback != null){
                    agreeCallback.onAgree();
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    public interface CancelCallback {
        void onCancel();
    }

    public interface AgreeCallback {
        void onAgree();
    }
}
