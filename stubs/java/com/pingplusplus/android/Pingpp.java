// Stand-in for the Ping++ SDK (com.pingplusplus.android), whose classes the tree lacks; written for this app.
// A plain billing stand-in: it never takes money. Every payment is answered at once as unpaid.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

/**
 * Entry point of the payment SDK: {@code Pingpp.createPayment(activity, chargeJson)}, then read the
 * outcome in the activity's onActivityResult under {@link #REQUEST_CODE_PAYMENT}: the result code is
 * RESULT_OK and the data carries "pay_result" ("success", "fail", "cancel" or "invalid") with
 * "error_msg" and "extra_msg".
 *
 * <p>This stand-in opens {@link PaymentActivity}, which closes at once with pay_result "fail". No
 * channel is contacted and nothing is paid.
 */
public class Pingpp {

    public static final int REQUEST_CODE_PAYMENT = 0x6570;

    /** Extra of the PaymentActivity intent holding the charge (or credential) JSON text. */
    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    /**
     * TEST HOOK ONLY. When a test sets this to true, PaymentActivity answers pay_result "success"
     * instead of "fail". No main code reads or writes it except PaymentActivity's answer.
     */
    static volatile boolean testOnlyAnswerPaid = false;

    private Pingpp() {
    }

    /**
     * Starts the payment of a charge for the given activity. The answer comes back to
     * onActivityResult(REQUEST_CODE_PAYMENT, RESULT_OK, data).
     */
    public static void createPayment(Activity activity, String data) {
        PingppLog.d("createPayment: billing stand-in, no payment is made");
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(EXTRA_CHARGE, data);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
