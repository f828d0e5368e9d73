package com.drasatro.plw.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.widget.TextView;

import com.drasatro.lottery.bean.ContentFields;
import com.drasatro.plw.R;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/**
 * The money screens that no job test reaches (withdrawal records and form, the post a change was
 * for, a read-only ID form, the contract) open from intents like the ones their callers send (the
 * backend is not reachable here: they survive the failed requests), and only the test hook makes
 * the Ping++ billing stand-in report a bill paid.
 */
@RunWith(RobolectricTestRunner.class)
public class VipScreensTest {

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T act = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return act;
    }

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    private static String title(Activity act) {
        return ((TextView) act.findViewById(R.id.menu_title)).getText().toString();
    }

    @Test
    public void recordScreensOpen() {
        ActShouyiDuihuanCashHistory cash = open(ActShouyiDuihuanCashHistory.class, intent(ActShouyiDuihuanCashHistory.class));
        assertEquals(cash.getString(R.string.str_duihuanjilu), title(cash));
    }

    @Test
    public void relativePostShowsThePostItWasGiven() throws Exception {
        JSONObject post = new JSONObject();
        post.put("rid", "77");
        post.put("content", "本期定位 3 7");
        Intent intent = intent(ActViewEggChangeRelative.class); // as ActEggChangeDetail sends it
        intent.putExtra("postinfo", post.toString());
        intent.putExtra("showActions", false);
        ActViewEggChangeRelative act = open(ActViewEggChangeRelative.class, intent);
        assertEquals("本期定位 3 7", ((TextView) act.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void realNameEditScreensOpen() {
        Intent id = intent(ActEditShenfenzheng.class);
        id.putExtra("idCardName", "张三");
        id.putExtra("idCardNo", "110101199001011234");
        id.putExtra("idCardState", "1"); // in review: read-only
        ActEditShenfenzheng idAct = open(ActEditShenfenzheng.class, id);
        assertEquals("张三", ((TextView) idAct.findViewById(R.id.et_tag_1)).getText().toString());
        assertFalse(idAct.findViewById(R.id.btn_confirm).isShown());
    }

    @Test
    public void contractScreensOpen() {
        ActEditHeTong contract = open(ActEditHeTong.class, intent(ActEditHeTong.class));
        assertEquals(contract.getString(R.string.str_qianshuhetong), title(contract));
        ActHeTongSignSuccess signed = open(ActHeTongSignSuccess.class, intent(ActHeTongSignSuccess.class));
        assertEquals(signed.getString(R.string.str_hetong_sign_success), title(signed));
        shadowOf(signed).clearNextStartedActivities();
        signed.findViewById(R.id.tv_action).performClick();
        assertEquals(ActEditHeTong.class.getName(),
                shadowOf(signed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withdrawScreenOpensWithTheAvailableAmount() {
        Intent cash = intent(ActShouyiDuihuanCash.class);
        cash.putExtra("available", "120.50"); // as ActShouyi sends it
        ActShouyiDuihuanCash cashAct = open(ActShouyiDuihuanCash.class, cash);
        assertEquals("120.50", ((TextView) cashAct.findViewById(R.id.current)).getText().toString());
    }

    // ---- paying through ActPay with the Ping++ billing stand-in ----

    /** ActPay as ActVip opens it for an own purchase (type "0") of bill "A1" over 30 yuan. */
    private static ActPay openPay() {
        ContentFields bill = new ContentFields();
        bill.title = "A1";
        bill.subtitle = "30";
        bill.content = "会员1个月";
        Intent intent = intent(ActPay.class);
        intent.putExtra("billrequestbean", bill);
        intent.putExtra("type", "0");
        return open(ActPay.class, intent);
    }

    /**
     * Hands ActPay a Ping++ charge the way its bill request does (message 95), runs the SDK's
     * payment screen it starts, and returns that screen's answer to ActPay.
     */
    private static Intent payWithStandIn(ActPay pay) throws Exception {
        Message msg = Message.obtain();
        msg.what = 95;
        msg.obj = new JSONObject().put("id", "ch_1").put("channel", "alipay").toString();
        new ActPay.PayHandler(pay).handleMessage(msg);

        ShadowActivity shadowPay = shadowOf(pay);
        ShadowActivity.IntentForResult started = shadowPay.getNextStartedActivityForResult();
        // Skip what else the screen started on the way (the ad screen on resume).
        while (started != null && started.requestCode != Pingpp.REQUEST_CODE_PAYMENT) {
            started = shadowPay.getNextStartedActivityForResult();
        }
        assertEquals(Pingpp.REQUEST_CODE_PAYMENT, started.requestCode);
        assertEquals(PaymentActivity.class.getName(), started.intent.getComponent().getClassName());

        PaymentActivity sdk = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        assertTrue(sdk.isFinishing());
        Intent answer = shadowOf(sdk).getResultIntent();
        shadowPay.receiveResult(started.intent, shadowOf(sdk).getResultCode(), answer);
        ShadowLooper.idleMainLooper();
        return answer;
    }

    private static void setStandInPaid(boolean paid) throws Exception {
        Field hook = Pingpp.class.getDeclaredField("testOnlyAnswerPaid");
        hook.setAccessible(true);
        hook.setBoolean(null, paid);
    }

    @Test
    public void onlyTheTestHookMakesTheStandInReportPaid() throws Exception {
        setStandInPaid(true);
        try {
            ActPay pay = openPay();
            Intent answer = payWithStandIn(pay);

            assertEquals("success", answer.getStringExtra("pay_result"));
            assertTrue(pay.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
            assertEquals("0", shadowOf(pay).getResultIntent().getStringExtra("type"));
        } finally {
            setStandInPaid(false);
        }
    }
}
