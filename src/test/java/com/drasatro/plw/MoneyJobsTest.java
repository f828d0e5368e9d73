package com.drasatro.plw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatro.common.components.VipDialog;
import com.drasatro.common.components.stay.pull.lib.PullToRefreshListView;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.plw.act.ActAsset;
import com.drasatro.plw.act.ActDashang;
import com.drasatro.plw.act.ActDashangAmountSelect;
import com.drasatro.plw.act.ActDashiCikaCostDetail;
import com.drasatro.plw.act.ActDashiCikaInfo;
import com.drasatro.plw.act.ActDashibaoshi;
import com.drasatro.plw.act.ActEggChangeDetail;
import com.drasatro.plw.act.ActPay;
import com.drasatro.plw.act.ActSearchCircle;
import com.drasatro.plw.act.ActUserSearchForVip;
import com.drasatro.plw.act.ActViewUser;
import com.drasatro.plw.act.ActVip;
import com.drasatro.plw.biz.UserManager;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * J28–J33 from the launcher: VIP, the master pass and cards, recharge, pay, tips, earnings and real-name. The billing
 * stand-in never pays, so every bill ends in "支付失败" and nothing bought is granted.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {
    private static final String PAY_FAILED = "支付失败，请重试或更换支付方式";

    private LauncherDriver app;
    /** The charges handed to the billing stand-in, in order. */
    private final List<JSONObject> charges = new ArrayList<>();

    @Before
    public void start() throws Exception {
        app = new LauncherDriver(null);
        ((Application) RuntimeEnvironment.getApplication()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle b) {
                if (a instanceof PaymentActivity) {
                    try {
                        charges.add(new JSONObject(a.getIntent().getStringExtra(Pingpp.EXTRA_CHARGE)));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }

            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void j28VipPlansMakeBillsThatStayUnpaidAlsoAsGifts() throws Exception {
        app.toMain();
        String[] friend = app.otherUser("13800002802", "彩友乙");
        app.signIn("13800002801", "彩友甲");
        app.tap(R.id.wo_vip);
        // the rights are shown on the first visit
        assertTrue(app.runUntil(10000, () -> app.top() instanceof ActVip && app.topDialog() instanceof VipDialog));
        app.topDialog().findViewById(R.id.tv_action).performClick();
        await(ActVip.class, () -> app.top().findViewById(R.id.item_5).getVisibility() == View.VISIBLE);

        String[][] plans = {{"7天体验", "6元"}, {"1个月", "18元"}, {"3个月", "48元"}, {"6个月", "88元"}, {"12个月", "168元"}};
        int[] slots = {R.id.item_1, R.id.item_2, R.id.item_3, R.id.item_4, R.id.item_5};
        for (int i = 0; i < plans.length; i++) {
            View slot = app.top().findViewById(slots[i]);
            assertEquals(plans[i][0], ((TextView) slot.findViewById(R.id.title)).getText().toString());
            assertEquals(plans[i][1], ((TextView) slot.findViewById(R.id.price)).getText().toString());
        }
        assertEquals(View.INVISIBLE, app.top().findViewById(R.id.item_6).getVisibility());
        assertEquals("确定支付 ￥6元", text(R.id.btn_sure));   // the first plan is chosen

        // paying before ticking the agreement is refused
        app.tap(R.id.btn_sure);
        assertEquals("请先阅读并勾选同意协议", ShadowToast.getTextOfLatestToast());
        assertTrue(app.reached.indexOf("ActPay") < 0);

        app.tap(R.id.protocol_tick_part);
        app.tap(R.id.item_2);
        assertEquals("确定支付 ￥18元", text(R.id.btn_sure));
        tapAgain(R.id.btn_sure);
        payAndFail("18.00元", 1800);
        app.tap(R.id.btnMenuLeft);
        await(ActVip.class, () -> true);
        assertEquals("您还不是会员", text(R.id.vip_state));
        assertEquals("0", self().getString("isVIP"));

        // a gift: the receiver found by nickname; the 7-day plan may not be given
        pickReceiver(ActVip.class, "彩友乙");
        app.tap(R.id.item_1);
        tapAgain(R.id.btn_sure);
        assertEquals("7天会员不支持赠送，请选择其他套餐", ShadowToast.getTextOfLatestToast());
        app.tap(R.id.item_3);
        tapAgain(R.id.btn_sure);
        payAndFail("48.00元", 4800);
        assertEquals("VIP3个月（赠送彩友乙）", text(R.id.desc));
        app.tap(R.id.btnMenuLeft);
        await(ActVip.class, () -> true);
        JSONObject seen = app.call(ApiUrls.getUserInfoUrl(), friend, new JSONObject()).getJSONObject("result");
        assertEquals("0", seen.getString("isVIP"));

        // the receiver is cleared: buying for oneself again
        app.tap(R.id.delete_selected_user);
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.select_user).getVisibility());
        assertEquals(View.GONE, app.top().findViewById(R.id.selected_user_part).getVisibility());
    }

    @Test
    public void j29PassAndCardsMakeBillsForSelfAndOthersAndTheRecordsListThem() throws Exception {
        app.toMain();
        app.otherUser("13800002902", "彩友丙");
        app.signIn("13800002901", "彩友丁");
        app.tap(R.id.layout_user);
        app.tap(R.id.item_dashi);
        await(ActDashibaoshi.class, () -> app.top().findViewById(R.id.baoyue).getVisibility() == View.VISIBLE);
        assertEquals("30元", ((TextView) app.top().findViewById(R.id.baoyue).findViewById(R.id.price)).getText().toString());
        assertEquals("确定支付 ￥30元", text(R.id.btn_sure));
        app.tap(R.id.protocol_tick_part);
        app.tap(R.id.btn_sure);
        payAndFail("30.00元", 3000);
        assertEquals("大师包月", text(R.id.desc));
        app.tap(R.id.btnMenuLeft);
        pickReceiver(ActDashibaoshi.class, "彩友丙");
        tapAgain(R.id.btn_sure);
        payAndFail("30.00元", 3000);
        assertEquals("大师包月（赠送彩友丙）", text(R.id.desc));
        app.tap(R.id.btnMenuLeft);
        await(ActDashibaoshi.class, () -> true);
        assertEquals("0", self().getString("baoshiExpireTime"));
        app.tap(R.id.btnMenuLeft);

        app.tap(R.id.item_cika);
        await(ActDashiCikaInfo.class, () -> app.top().findViewById(R.id.item_3).getVisibility() == View.VISIBLE);
        String[][] cards = {{"10次", "20", "原价25元"}, {"30次", "50", "原价75元"}, {"100次", "150", "原价250元"}};
        int[] slots = {R.id.item_1, R.id.item_2, R.id.item_3};
        for (int i = 0; i < cards.length; i++) {
            View slot = app.top().findViewById(slots[i]);
            assertEquals(cards[i][0], ((TextView) slot.findViewById(R.id.ci_count)).getText().toString());
            assertEquals(cards[i][1], ((TextView) slot.findViewById(R.id.price)).getText().toString());
            assertEquals(cards[i][2], ((TextView) slot.findViewById(R.id.oldPriceDesc)).getText().toString());
        }
        app.tap(R.id.btn_sure);   // the agreement is not ticked yet
        assertEquals("请先阅读并勾选同意协议", ShadowToast.getTextOfLatestToast());
        app.tap(R.id.protocol_tick_part);
        app.tap(R.id.item_2);
        assertEquals("确定支付 ￥50元", text(R.id.btn_sure));
        tapAgain(R.id.btn_sure);
        payAndFail("50.00元", 5000);
        app.tap(R.id.btnMenuLeft);
        pickReceiver(ActDashiCikaInfo.class, "彩友丙");
        app.tap(R.id.item_3);
        tapAgain(R.id.btn_sure);
        payAndFail("150.00元", 15000);
        assertEquals("大师100次卡（赠送彩友丙）", text(R.id.desc));
        app.tap(R.id.btnMenuLeft);
        await(ActDashiCikaInfo.class, () -> true);
        assertEquals(0, self().getJSONArray("dashiCardList").length());

        app.tap(R.id.tv_detail);
        await(ActDashiCikaCostDetail.class, () -> rows(R.id.desc).size() == 2);
        List<String> what = rows(R.id.desc);
        assertTrue(what.get(0), what.get(0).startsWith("下单大师100次卡（赠送彩友丙），待支付"));
        assertTrue(what.get(1), what.get(1).startsWith("下单大师30次卡，待支付"));
        assertEquals(List.of("0", "0"), rows(R.id.count));
    }

    @Test
    public void j30RechargeAPackageMakesABillAndTheBalanceStaysAtZero() throws Exception {
        app.toMain();
        app.signIn("13800003001", "彩友戊");
        app.tap(R.id.wo_asset);
        await(ActAsset.class, () -> app.top().findViewById(R.id.recharge_item_4).getVisibility() == View.VISIBLE);
        String[][] packages = {{"60火柴", "60元"}, {"300火柴", "300元"}, {"680火柴", "680元"}, {"1280火柴", "1280元"}};
        int[] slots = {R.id.recharge_item_1, R.id.recharge_item_2, R.id.recharge_item_3, R.id.recharge_item_4};
        for (int i = 0; i < packages.length; i++) {
            View slot = app.top().findViewById(slots[i]);
            assertEquals(packages[i][0], ((TextView) slot.findViewById(R.id.recharge_item_title)).getText().toString());
            assertEquals(packages[i][1], ((TextView) slot.findViewById(R.id.recharge_item_desc)).getText().toString());
        }
        assertEquals(View.INVISIBLE, app.top().findViewById(R.id.recharge_item_5).getVisibility());
        assertEquals("0", text(R.id.tv_egg_count));

        app.tap(R.id.recharge_item_2);
        assertEquals("充值 ￥300元", text(R.id.btn_sure));
        app.tap(R.id.btn_sure);   // the agreement is not ticked yet
        assertEquals("请先阅读并勾选同意充值协议", ShadowToast.getTextOfLatestToast());
        app.tap(R.id.checkbox);
        tapAgain(R.id.btn_sure);
        payAndFail("300.00元", 30000);
        assertEquals("300火柴", text(R.id.desc));
        app.tap(R.id.btnMenuLeft);
        await(ActAsset.class, () -> true);
        assertEquals("0", text(R.id.tv_egg_count));
        assertEquals("0", self().getString("egg"));

        app.tap(R.id.item_detail);
        await(ActEggChangeDetail.class, () -> app.server.requests().contains("user/v2/get/egg/detail"));
        app.runFor(300);
        assertTrue(rows(R.id.desc).isEmpty());
    }

    @Test
    public void j31PayingACustomRechargeIsRefusedOnEachChannel() throws Exception {
        app.toMain();
        app.signIn("13800003101", "彩友己");
        app.tap(R.id.wo_asset);
        await(ActAsset.class, () -> app.top().findViewById(R.id.recharge_item_1).getVisibility() == View.VISIBLE);
        app.tap(R.id.checkbox);
        EditText custom = app.top().findViewById(R.id.recharge_item_custom);
        custom.setText("650");   // above a single recharge's limit
        assertEquals("单次充值不能超过500", ShadowToast.getTextOfLatestToast());
        assertEquals("499", custom.getText().toString());
        custom.setText("120");
        assertEquals("充值 ￥120元", text(R.id.btn_sure));
        assertEquals("自定义充值120根火柴", text(R.id.recharge_custom_desc));
        app.tap(R.id.btn_sure);

        await(ActPay.class, () -> true);
        assertEquals("120.00元", text(R.id.needamout));
        app.tap(R.id.item_paybyweixin_pingpp);
        app.tap(R.id.btn_sure);
        assertTrue(app.runUntil(10000, () -> charges.size() == 1 && PAY_FAILED.equals(ShadowToast.getTextOfLatestToast())));
        app.runFor(1100);
        payAndFail("120.00元", 12000);
        assertEquals("1", charges.get(0).getString("channel"));   // WeChat through Ping++
        assertEquals("2", charges.get(1).getString("channel"));   // Alipay
        assertEquals(charges.get(0).getString("order_no"), charges.get(1).getString("order_no"));   // one bill
        app.tap(R.id.btnMenuLeft);
        await(ActAsset.class, () -> true);
        assertEquals("0", text(R.id.tv_egg_count));
    }

    @Test
    public void j32TipsOfTwoAmountsFromAnotherUsersPageMakeBillsAndNothingIsCredited() throws Exception {
        app.toMain();
        String[] friend = app.otherUser("13800003202", "彩友庚");
        app.signIn("13800003201", "彩友辛");
        app.tap(R.id.region_shouye);
        app.tap(R.id.btn_more_tool);
        app.tap(R.id.layout_search);
        await(ActSearchCircle.class, () -> true);
        ((EditText) app.top().findViewById(R.id.et_search)).setText("彩友庚");
        app.tap(R.id.btn_search);
        RecyclerView found = app.top().findViewById(R.id.rv_users);
        assertTrue(app.runUntil(5000, () -> found.getAdapter().getItemCount() == 1 && found.getChildCount() == 1));
        found.getChildAt(0).findViewById(R.id.imgHead).performClick();
        await(ActViewUser.class, () -> "彩友庚".equals(text(R.id.name)));

        int[] rows = {R.id.item_2, R.id.item_18};
        long[] fen = {200, 1800};
        for (int i = 0; i < rows.length; i++) {
            app.tap(R.id.tv_dashang);
            await(ActDashangAmountSelect.class, () -> true);
            app.tap(rows[i]);
            assertEquals("打赏 ¥" + fen[i] / 100 + "元", text(R.id.btn_sure));
            app.top().findViewById(R.id.btn_sure).performClick();
            dialogButton("确定打赏");
            await(ActDashang.class, () -> true);
            assertEquals("彩友庚", text(R.id.sendto));
            app.tap(R.id.item_paybyalipay);
            app.top().findViewById(R.id.btn_sure).performClick();
            int before = charges.size();
            dialogButton("确定");
            assertTrue(app.runUntil(10000, () -> charges.size() == before + 1 && app.top() instanceof ActDashang && LauncherDriver.noDialog()));
            assertEquals(fen[i], charges.get(before).getLong("amount"));
            app.tap(R.id.btnMenuLeft);
            app.tap(R.id.btnMenuLeft);
        }
        assertTrue(app.top() instanceof ActViewUser);
        assertEquals(2, charges.size());
        assertTrue(!charges.get(0).getString("order_no").equals(charges.get(1).getString("order_no")));   // a bill each
        JSONObject earnings = app.call(ApiUrls.getShouyiInfoUrl(), friend, new JSONObject());
        assertEquals("0.00", earnings.getString("current"));
        assertEquals("0", self().getString("egg"));
    }

    // ---- helpers ----

    private void await(Class<? extends Activity> screen, java.util.function.BooleanSupplier ready) {
        assertTrue("waiting for " + screen.getSimpleName() + ", reached " + app.reached,
                app.runUntil(10000, () -> screen.isInstance(app.top()) && LauncherDriver.noDialog() && ready.getAsBoolean()));
    }

    private String text(int id) {
        return ((TextView) app.top().findViewById(id)).getText().toString();
    }

    /** A second tap on a button that drops taps within a second of the last one. */
    private void tapAgain(int id) {
        app.runFor(1100);
        app.tap(id);
    }

    /** On ActPay: the bill's amount, Alipay, pay; the billing stand-in refuses a charge of that many fen. */
    private void payAndFail(String shown, long fen) throws Exception {
        await(ActPay.class, () -> true);
        assertEquals(shown, text(R.id.needamout));
        int before = charges.size(), toasts = ShadowToast.shownToastCount();
        app.tap(R.id.item_paybyalipay);
        app.tap(R.id.btn_sure);
        assertTrue(app.runUntil(10000, () -> ShadowToast.shownToastCount() > toasts && PAY_FAILED.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(before + 1, charges.size());
        assertEquals(fen, charges.get(before).getLong("amount"));
        assertTrue(app.top() instanceof ActPay);
    }

    /** Picks a gift receiver on a purchase screen through the search by nickname. */
    private void pickReceiver(Class<? extends Activity> screen, String nickname) {
        await(screen, () -> true);
        app.tap(R.id.select_user);
        await(ActUserSearchForVip.class, () -> true);
        ((EditText) app.top().findViewById(R.id.et_search)).setText(nickname);
        app.tap(R.id.btn_search);
        ListView found = app.top().findViewById(R.id.lv);
        assertTrue(app.runUntil(5000, () -> found.getAdapter().getCount() == 1));
        found.performItemClick(null, 0, 0);
        await(screen, () -> true);
        assertEquals("赠送给：" + nickname, text(R.id.selected_user));
    }

    /** The text of the view with that id in each row of the top screen's list. */
    private List<String> rows(int id) {
        ListView list = ((PullToRefreshListView) app.top().findViewById(R.id.lv)).getRefreshableView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView v = row == null ? null : row.findViewById(id);
            if (v != null) out.add(v.getText().toString());
        }
        return out;
    }

    /** Taps the button with that text on the dialog the top screen shows. */
    private void dialogButton(String label) {
        assertTrue(app.runUntil(3000, () -> app.topDialog() != null
                && LauncherDriver.findByText(app.topDialog().getWindow().getDecorView(), label) != null));
        LauncherDriver.findByText(app.topDialog().getWindow().getDecorView(), label).performClick();
        app.runUntil(3000, LauncherDriver::noDialog);
    }

    private JSONObject self() throws Exception {
        return app.call(ApiUrls.getUserInfoUrl(), new String[] {UserManager.getUserId(), UserManager.getUserToken()},
                new JSONObject()).getJSONObject("result");
    }
}
