/*
 * Shows a consent dialog that cannot be cancelled, with two phrases of its body text turned into
 * blue links, and reports the OK button to a listener the caller supplies. onCreate calls initView
 * to build the view on first show, so setConfirmListener can be called any time before OK is
 * tapped. Both buttons close the dialog, but only OK calls the listener, passing BUTTON_POSITIVE.
 */
package com.drasatro.common.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasatro.common.utils.DisplayUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.component.LinkSpan;

public class AuthDialog extends Dialog implements View.OnClickListener {

    public AuthDialog(@NonNull Context context) {
        super(context);
    }

    private void initView() {
        View contentView = View.inflate(getContext(), R.layout.dialog_auth, null);
        TextView contentTextView = contentView.findViewById(R.id.tv_text3);
        String beforeAgreement = getContext().getString(R.string.privacy_text3);
        String agreement = getContext().getString(R.string.privacy_text4);
        String privacy = getContext().getString(R.string.privacy_text5);
        // Both link phrases must appear inside privacy_text3, because indexOf returns -1 otherwise
        // and the span ranges would start below zero. Only the first occurrence of each phrase is
        // linked.
        int agreementStart = beforeAgreement.indexOf(agreement);
        int privacyStart = beforeAgreement.indexOf(privacy);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(beforeAgreement);
        // LinkSpan receives the phrase and its URL resource, and the two ForegroundColorSpans
        // below color exactly the same ranges.
        spannableStringBuilder.setSpan(new LinkSpan(agreement, getContext().getString(R.string.url_fuwuxieyi)), agreementStart, agreementStart + agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new LinkSpan(getContext().getString(R.string.privacy_text5), getContext().getString(R.string.url_privacy)), privacyStart, privacyStart + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(
                new ForegroundColorSpan(getContext().getResources().getColor(R.color.tips_text_blue)),
                agreementStart, agreementStart + agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(
                new ForegroundColorSpan(getContext().getResources().getColor(R.color.tips_text_blue)),
                privacyStart, privacyStart + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTextView.setText(spannableStringBuilder);
        // Without LinkMovementMethod the TextView does not pass taps on to the link spans.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.btn_ok).setOnClickListener(this);
        setContentView(contentView);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Width is the screen width minus 40 dp in pixels, so a 1080 px screen at 3x density
            // gives 1080 - 120 = 960 px.
            layoutParams.width = (int) (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(getContext(), 40));
            window.setAttributes(layoutParams);
            // Removing the default window background leaves the inflated layout as the only thing
            // drawn.
            window.setBackgroundDrawable(null);
        }
        // Neither an outside tap nor the back key closes the dialog, so the user has to press one
        // of the two buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * Stays null until it is set, and in that case OK only dismisses.
     */
    private DialogInterface.OnClickListener confirmListener;

    public void setConfirmListener(DialogInterface.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.btn_ok) {
            if (confirmListener != null) {
                // The listener runs before dismiss, while the dialog is still showing.
                confirmListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is built here on first show, not in the constructor.
        initView();
    }
}
