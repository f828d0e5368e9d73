package com.drasatro.plw.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.drasatro.common.utils.DateUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.fragment.FragPasswordStep1Forget;
import com.drasatro.plw.fragment.FragPasswordStep1Register;
import com.drasatro.plw.fragment.FragPasswordStep2Forget;
import com.drasatro.plw.fragment.FragPasswordStep2Register;
import com.drasatro.plw.fragment.FragPasswordStep3Forget;

import java.lang.ref.WeakReference;

/**
 * Hosts the register (phone, SMS code, then set the password) and forgotten-password (phone, SMS
 * code, new password) steps. The steps report through the result handler: 73 = phone accepted
 * (obj is the phone; without obj, back to step 2), 74 = SMS code verified (obj is the code),
 * 72 = back to step 1.
 */
public class ActPasswordWizard extends BaseActivity {

    /** Intent extra: MODE_REGISTER or MODE_FORGET. */
    public static final String EXTRA_MODE = "mode";
    public static final int MODE_REGISTER = 0;
    public static final int MODE_FORGET = 1;

    private static final int REQUEST_SET_PASSWORD = 1000;

    private int mode;
    private int step;
    private String phone = "";
    private String smsCode = "";
    /** When step 1 had the SMS sent; the step 2 resend countdown runs from here. */
    private long sendTime;
    private StepHandler handler;

    private static class StepHandler extends Handler {
        WeakReference<ActPasswordWizard> activityRef;

        StepHandler(ActPasswordWizard activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActPasswordWizard activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 72:
                    activity.showStep(1);
                    break;
                case 73:
                    if (msg.obj != null) {
                        activity.phone = msg.obj.toString();
                        activity.sendTime = DateUtils.currentTimeMillis();
                    }
                    activity.showStep(2);
                    break;
                case 74:
                    activity.smsCode = msg.obj != null ? msg.obj.toString() : "";
                    activity.showStep(3);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_password_wizard);
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_FORGET);
        handler = new StepHandler(this);
        showStep(1);
    }

    private void showStep(int next) {
        Fragment fragment;
        if (mode == MODE_REGISTER) {
            if (next == 1) {
                FragPasswordStep1Register f = new FragPasswordStep1Register();
                f.setResultHandler(handler);
                fragment = f;
            } else if (next == 2) {
                FragPasswordStep2Register f = new FragPasswordStep2Register();
                f.phone = phone;
                f.sendTime = sendTime;
                f.setParentHandler(handler);
                fragment = f;
            } else {
                // As after the SMS check for registering in ActValidSmsCode: set the password with the code.
                Intent intent = new Intent(this, ActLoginSetPassword.class);
                intent.putExtra("code", smsCode);
                intent.putExtra("phone", phone);
                startActivityForResult(intent, REQUEST_SET_PASSWORD);
                return;
            }
        } else {
            if (next == 1) {
                FragPasswordStep1Forget f = new FragPasswordStep1Forget();
                f.setResultHandler(handler);
                fragment = f;
            } else if (next == 2) {
                FragPasswordStep2Forget f = new FragPasswordStep2Forget();
                f.phone = phone;
                f.nextSendTime = sendTime;
                f.setResultHandler(handler);
                fragment = f;
            } else {
                FragPasswordStep3Forget f = new FragPasswordStep3Forget();
                f.phone = phone;
                f.smsCode = smsCode;
                f.setParentHandler(handler);
                fragment = f;
            }
        }
        step = next;
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        if (step > 1) {
            handler.sendEmptyMessage(step == 3 ? 73 : 72);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SET_PASSWORD && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
