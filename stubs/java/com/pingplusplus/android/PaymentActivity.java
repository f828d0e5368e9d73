// Stand-in for the Ping++ SDK (com.pingplusplus.android), whose classes the tree lacks; written for this app.
// A plain billing stand-in: it never takes money. Every payment is answered at once as unpaid.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The SDK's payment screen. It closes as soon as it opens and hands the caller the SDK's result
 * intent: RESULT_OK with "pay_result", "error_msg" and "extra_msg". Here the answer is always
 * pay_result "fail" (error "payment_unavailable"): nothing is charged, so the caller stays unpaid.
 */
public class PaymentActivity extends Activity {

    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAIL = "fail";
    public static final String RESULT_CANCEL = "cancel";
    public static final String RESULT_INVALID = "invalid";

    /** The outcome recorded so far; the wap web views set it and finish with it. */
    private String payResult = RESULT_CANCEL;

    private boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String data = getIntent() == null ? null : getIntent().getStringExtra(Pingpp.EXTRA_CHARGE);
        if (TextUtils.isEmpty(data)) {
            finishWithError(RESULT_INVALID, "invalid_charge_no_data");
            return;
        }
        try {
            new JSONObject(data);
        } catch (Exception e) {
            PingppLog.a(e);
            finishWithError(RESULT_FAIL, "invalid_charge_json");
            return;
        }
        if (Pingpp.testOnlyAnswerPaid) {
            finishWithResult(RESULT_SUCCESS);
            return;
        }
        finishWithError(RESULT_FAIL, "payment_unavailable", "此版本不支持在线支付");
    }

    public String getPayResult() {
        return payResult;
    }

    public void setPayResult(String payResult) {
        this.payResult = payResult;
    }

    public void finishWithResult(String result) {
        finishWithError(result, null, null);
    }

    public void finishWithError(String result, String errorMsg) {
        finishWithError(result, errorMsg, null);
    }

    public void finishWithError(String result, String errorMsg, String extraMsg) {
        if (finished) {
            return;
        }
        finished = true;
        PingppLog.d("pay_result: " + result + (errorMsg == null ? "" : ", error_msg: " + errorMsg));
        Intent data = new Intent();
        data.putExtra("pay_result", result);
        data.putExtra("error_msg", errorMsg == null ? "" : errorMsg);
        data.putExtra("extra_msg", extraMsg == null ? "" : extraMsg);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult(RESULT_CANCEL);
    }
}
