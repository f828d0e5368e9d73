/*
 * Phone verification dialog with a request-code button, which starts a 60-second countdown, and a
 * submit button for the typed code. The countdown is a Runnable posted on the request button once
 * a second. While it runs the button stays disabled and its text shows the remaining seconds
 * through the str_get_code2 format. onStop removes the pending tick and onStart reposts one while
 * the button is still disabled, so the count pauses while the dialog is stopped. Requesting and
 * checking the code are left to VerifyListener.
 */
package com.drasatro.common.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DisplayUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.plw.R;

@Deprecated
public class VerifyCodeDialog extends Dialog implements View.OnClickListener {
    private TextView phoneView;
    private TextView submitView;
    private EditText codeInput;
    private TextView getCodeView;
    private String phone;
    private VerifyListener verifyListener;
    /**
     * Seconds left in the countdown. It is reset to 60 on each accepted request tap.
     */
    private int countdownSeconds = 60;
    private String countdownFormat;

    public VerifyCodeDialog(@NonNull Context context) {
        super(context);
    }

    public VerifyCodeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected VerifyCodeDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Posts one tick one second ahead. Each tick posts the next, forming the countdown chain.
     */
    private void scheduleCountdown(){
        getCodeView.postDelayed(countdownTask, 1000);
    }

    private final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Traced from 60, ticks at 1s through 60s show 59 down to 0. The tick at 61s finds 0,
            // restores the label and re-enables the button.
            if(countdownSeconds <= 0){
                getCodeView.setEnabled(true);
                getCodeView.setText(R.string.str_get_code);
                return;
            }

            countdownSeconds--;

            // countdownFormat must accept one integer argument. It is loaded in initViews, which
            // has run before any tick, because ticks start only from clicks or onStart.
            getCodeView.setText(String.format(countdownFormat, countdownSeconds));
            scheduleCountdown();
        }
    };

    private void initViews(){
        View view = View.inflate(getContext(), R.layout.dialog_sign_hetong, null);
        phoneView = (TextView) view.findViewById(R.id.phone);
        getCodeView = (TextView) view.findViewById(R.id.tv_getCode);
        codeInput = (EditText) view.findViewById(R.id.et_msgCode);
        submitView = (TextView) view.findViewById(R.id.tv_action);
        getCodeView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        // A phone set before onCreate is applied here. Later setPhone calls update the view
        // directly.
        phoneView.setText(phone);
        setContentView(view);

        Window window = getWindow();
        if(window != null){
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = (int) (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(getContext(), 40));

            window.setAttributes(layoutParams);
            window.setBackgroundDrawable(null);
        }

        setCanceledOnTouchOutside(true);
        setCancelable(true);
        countdownFormat = getContext().getString(R.string.str_get_code2);
    }

    public void setVerifyListener(VerifyListener verifyListener) {
        this.verifyListener = verifyListener;
    }

    public void setPhone(String phone){
        this.phone = phone;
        if(this.phoneView != null){
            this.phoneView.setText(this.phone);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_getCode:
                // Without a phone, the request is refused with a toast and no countdown starts.
                if(TextUtils.isEmpty(phone)){
                    ToastUtils.showToast(ActivityHelper.getActivity(getContext()), "获取签约手机失败，请稍后再试！");
                    return;
                }
                if(verifyListener != null){
                    verifyListener.onRequestCode();
                }
                countdownSeconds = 60;
                // Disabling the view blocks further request taps until the countdown ends. onStart
                // also checks this state to decide whether to resume.
                getCodeView.setEnabled(false);
                scheduleCountdown();
                break;
            case R.id.tv_action:
                String code = codeInput.getText().toString();

                // An empty code is rejected with a toast, and the dialog stays open.
                if(TextUtils.isEmpty(code)){
                    ToastUtils.showToast(ActivityHelper.getActivity(getContext()), "请填写验证码");
                    return;
                }

                if(verifyListener != null){
                    verifyListener.onVerify(code);
                }

                // Dismisses as soon as onVerify returns.
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes a countdown that was paused when the dialog was stopped.
        if(!getCodeView.isEnabled()){
            scheduleCountdown();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the pending tick stops the countdown chain, while countdownSeconds keeps its
        // value for onStart to continue from.
        getCodeView.removeCallbacks(countdownTask);
    }

    public interface VerifyListener {
        void onRequestCode();
        void onVerify(String code);
    }
}
