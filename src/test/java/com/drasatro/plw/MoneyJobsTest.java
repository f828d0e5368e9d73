/*
 * Walks the app's paid flows under Robolectric through a LauncherDriver: fresh accounts sign in,
 * then each purchase, recharge, tip and real-name screen is driven to the pay step, and the user's
 * server record is read back to check that nothing was granted. A lifecycle callback registered in
 * start parses the charge handed to every PaymentActivity into the charges list, so tests compare
 * amounts in fen and order numbers by index. The helpers below wait for a screen with no dialog,
 * re-tap throttled buttons, pay and check the screen stays put, pick gift receivers, and read list
 * rows and dialog text. start builds a new driver for each test and stop shuts it down.
 */
package com.drasatro.plw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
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
import com.drasatro.plw.act.ActEditShenfenzheng;
import com.drasatro.plw.act.ActEditShenfenzhengImg;
import com.drasatro.plw.act.ActEditZhifubao;
import com.drasatro.plw.act.ActPay;
import com.drasatro.plw.act.ActShimingRenzheng;
import com.drasatro.plw.act.ActShouyi;
import com.drasatro.plw.act.ActShouyiDuihuanEgg;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The money jobs from the launcher: VIP, the master pass and cards, recharge, pay, tips, earnings and real-name. The billing
 * stand-in never pays, so every bill stays unpaid on the pay screen, without a message, and nothing bought is granted.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {
    /**
     * Built in start and stopped in stop, so each test has its own driver; every helper reads the
     * top screen through it.
     */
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
                        // If the charge extra cannot be parsed, the IllegalStateException surfaces
                        // at the launch itself, not later as a failed count in runUntil.
                        charges.add(new JSONObject(a.getIntent().getStringExtra(Pingpp.EXTRA_CHARGE)));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }

            // The other callbacks are required by the interface and do nothing.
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
    public void vipPlansMakeBillsThatStayUnpaidAlsoAsGifts() throws Exception {
        app.toMain();
        // friend is the same id-and-token pair that self() builds for the signed-in user, so
        // app.call can later read this second account's info.
        String[] friend = app.otherUser("13800002802", "彩友乙");
        app.signIn("13800002801", "彩友甲");
        app.tap(R.id.wo_vip);
        // the rights are shown on the first visit
        assertTrue(app.runUntil(10000, () -> app.top() instanceof ActVip && app.topDialog() instanceof VipDialog));
        // The rights dialog has to be closed before await can pass, because await also requires
        // that no dialog is open.
        app.topDialog().findViewById(R.id.tv_action).performClick();
        await(ActVip.class, () -> app.top().findViewById(R.id.item_5).getVisibility() == View.VISIBLE);

        // Five plans fill item_1 to item_5; the sixth slot stays INVISIBLE, so it still takes its
        // space in the layout.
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
        // reached holds the names of screens opened so far, so an index below zero means ActPay
        // was never shown.
        assertTrue(app.reached.indexOf("ActPay") < 0);

        app.tap(R.id.protocol_tick_part);
        app.tap(R.id.item_2);
        assertEquals("确定支付 ￥18元", text(R.id.btn_sure));
        // btn_sure was tapped just before, at the refused attempt, so tapAgain waits out its tap
        // window before tapping again.
        tapAgain(R.id.btn_sure);
        // 18元 is billed as 1800 fen, that is 18 × 100, and the pay screen shows it with two
        // decimals.
        payAndFail("18.00元", 1800);
        app.tap(R.id.btnMenuLeft);
        await(ActVip.class, () -> true);
        assertEquals("您还不是会员", text(R.id.vip_state));
        // The server record still says non-VIP after the unpaid bill, matching the state text on
        // the screen.
        assertEquals("0", self().getString("isVIP"));

        // a gift: the receiver found by nickname; the 7-day plan may not be given
        pickReceiver(ActVip.class, "彩友乙");
        app.tap(R.id.item_1);
        tapAgain(R.id.btn_sure);
        assertEquals("7天会员不支持赠送，请选择其他套餐", ShadowToast.getTextOfLatestToast());
        app.tap(R.id.item_3);
        tapAgain(R.id.btn_sure);
        // The 3-month gift bills 48元, which is 4800 fen; the order line names the receiver in
        // parentheses.
        payAndFail("48.00元", 4800);
        assertEquals("VIP3个月（赠送彩友乙）", text(R.id.desc));
        app.tap(R.id.btnMenuLeft);
        await(ActVip.class, () -> true);
        // The receiver's own record is checked too, so a gift bill cannot have granted VIP to the
        // other account either.
        JSONObject seen = app.call(ApiUrls.getUserInfoUrl(), friend, new JSONObject()).getJSONObject("result");
        assertEquals("0", seen.getString("isVIP"));

        // the receiver is cleared: buying for oneself again
        app.tap(R.id.delete_selected_user);
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.select_user).getVisibility());
        assertEquals(View.GONE, app.top().findViewById(R.id.selected_user_part).getVisibility());
    }

    @Test
    public void passAndCardsMakeBillsForSelfAndOthersAndTheRecordsListThem() throws Exception {
        app.toMain();
        app.otherUser("13800002902", "彩友丙");
        app.signIn("13800002901", "彩友丁");
        app.tap(R.id.layout_user);
        app.tap(R.id.item_dashi);
        // The monthly pass screen has loaded once the baoyue slot is visible; its price and the
        // pay button must agree at 30元.
        await(ActDashibaoshi.class, () -> app.top().findViewById(R.id.baoyue).getVisibility() == View.VISIBLE);
        assertEquals("30元", ((TextView) app.top().findViewById(R.id.baoyue).findViewById(R.id.price)).getText().toString());
        assertEquals("确定支付 ￥30元", text(R.id.btn_sure));
        app.tap(R.id.protocol_tick_part);
        app.tap(R.id.btn_sure);
        // 30元 becomes 3000 fen; the same amount is billed again below for the gift.
        payAndFail("30.00元", 3000);
        assertEquals("大师包月", text(R.id.desc));
        app.tap(R.id.btnMenuLeft);
        pickReceiver(ActDashibaoshi.class, "彩友丙");
        tapAgain(R.id.btn_sure);
        payAndFail("30.00元", 3000);
        assertEquals("大师包月（赠送彩友丙）", text(R.id.desc));
        app.tap(R.id.btnMenuLeft);
        await(ActDashibaoshi.class, () -> true);
        // baoshiExpireTime stays "0" on the server, so neither pass bill granted a pass.
        assertEquals("0", self().getString("baoshiExpireTime"));
        // The second back leaves the pass screen for the page holding item_cika.
        app.tap(R.id.btnMenuLeft);

        app.tap(R.id.item_cika);
        await(ActDashiCikaInfo.class, () -> app.top().findViewById(R.id.item_3).getVisibility() == View.VISIBLE);
        // Each card shows its count, price and crossed-out original price, for example 10次 at 20
        // against an original 25元.
        String[][] cards = {{"10次", "20", "原价25元"}, {"30次", "50", "原价75元"}, {"100次", "150", "原价250元"}};
        int[] slots = {R.id.item_1, R.id.item_2, R.id.item_3};
        for (int i = 0; i < cards.length; i++) {
            View slot = app.top().findViewById(slots[i]);
            assertEquals(cards[i][0], ((TextView) slot.findViewById(R.id.ci_count)).getText().toString());
            assertEquals(cards[i][1], ((TextView) slot.findViewById(R.id.price)).getText().toString());
            assertEquals(cards[i][2], ((TextView) slot.findViewById(R.id.oldPriceDesc)).getText().toString());
        }
        // The agreement is still unticked on this screen, so the same refusal toast as on the VIP
        // screen is expected.
        app.tap(R.id.btn_sure);   // the agreement is not ticked yet
        assertEquals("请先阅读并勾选同意协议", ShadowToast.getTextOfLatestToast());
        app.tap(R.id.protocol_tick_part);
        app.tap(R.id.item_2);
        assertEquals("确定支付 ￥50元", text(R.id.btn_sure));
        tapAgain(R.id.btn_sure);
        // item_2 is the 30-use card at 50元, billed as 5000 fen.
        payAndFail("50.00元", 5000);
        app.tap(R.id.btnMenuLeft);
        pickReceiver(ActDashiCikaInfo.class, "彩友丙");
        app.tap(R.id.item_3);
        tapAgain(R.id.btn_sure);
        // The 100-use card, gifted, bills 150元, which is 15000 fen.
        payAndFail("150.00元", 15000);
        assertEquals("大师100次卡（赠送彩友丙）", text(R.id.desc));
        app.tap(R.id.btnMenuLeft);
        await(ActDashiCikaInfo.class, () -> true);
        // An empty card list on the server means neither card bill granted uses.
        assertEquals(0, self().getJSONArray("dashiCardList").length());

        app.tap(R.id.tv_detail);
        // The record list has loaded once it has two rows; the pass orders from earlier do not
        // appear here.
        await(ActDashiCikaCostDetail.class, () -> rows(R.id.desc).size() == 2);
        List<String> what = rows(R.id.desc);
        // Newest first: the gifted 100-use card comes before the 30-use card bought for oneself,
        // both still awaiting payment.
        assertTrue(what.get(0), what.get(0).startsWith("下单大师100次卡（赠送彩友丙），待支付"));
        assertTrue(what.get(1), what.get(1).startsWith("下单大师30次卡，待支付"));
        // The count column of both records stays "0", since no uses were credited.
        assertEquals(List.of("0", "0"), rows(R.id.count));
    }

    @Test
    public void rechargeAPackageMakesABillAndTheBalanceStaysAtZero() throws Exception {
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
        // Four packages fill four slots; the fifth stays INVISIBLE.
        assertEquals(View.INVISIBLE, app.top().findViewById(R.id.recharge_item_5).getVisibility());
        assertEquals("0", text(R.id.tv_egg_count));

        app.tap(R.id.recharge_item_2);
        assertEquals("充值 ￥300元", text(R.id.btn_sure));
        // This screen's agreement is the recharge agreement, ticked through R.id.checkbox, not
        // protocol_tick_part.
        app.tap(R.id.btn_sure);   // the agreement is not ticked yet
        assertEquals("请先阅读并勾选同意充值协议", ShadowToast.getTextOfLatestToast());
        app.tap(R.id.checkbox);
        tapAgain(R.id.btn_sure);
        // 300元 becomes 30000 fen.
        payAndFail("300.00元", 30000);
        assertEquals("300火柴", text(R.id.desc));
        app.tap(R.id.btnMenuLeft);
        await(ActAsset.class, () -> true);
        assertEquals("0", text(R.id.tv_egg_count));
        assertEquals("0", self().getString("egg"));

        app.tap(R.id.item_detail);
        // The detail screen is ready only after the server has seen the egg-detail request; the
        // runFor that follows gives the list time to fill before it is checked for emptiness.
        await(ActEggChangeDetail.class, () -> app.server.requests().contains("user/v2/get/egg/detail"));
        app.runFor(300);
        assertTrue(rows(R.id.desc).isEmpty());
    }

    @Test
    public void payingACustomRechargeIsRefusedOnEachChannel() throws Exception {
        app.toMain();
        app.signIn("13800003101", "彩友己");
        app.tap(R.id.wo_asset);
        await(ActAsset.class, () -> app.top().findViewById(R.id.recharge_item_1).getVisibility() == View.VISIBLE);
        app.tap(R.id.checkbox);
        EditText custom = app.top().findViewById(R.id.recharge_item_custom);
        // 650 goes over the single-recharge limit: a toast warns and the field text is replaced
        // with 499.
        custom.setText("650");   // above a single recharge's limit
        assertEquals("单次充值不能超过500", ShadowToast.getTextOfLatestToast());
        assertEquals("499", custom.getText().toString());
        custom.setText("120");
        assertEquals("充值 ￥120元", text(R.id.btn_sure));
        // Both the pay button and the description follow the custom amount: 120 means 120元 and 120
        // matches.
        assertEquals("自定义充值120根火柴", text(R.id.recharge_custom_desc));
        app.tap(R.id.btn_sure);

        await(ActPay.class, () -> true);
        assertEquals("120.00元", text(R.id.needamout));
        // The first attempt goes through a different channel, so this test can compare two charges
        // for one bill.
        app.tap(R.id.item_paybyweixin_pingpp);
        app.tap(R.id.btn_sure);
        assertTrue(app.runUntil(10000, () -> charges.size() == 1 && app.top() instanceof ActPay));
        // Waits out the tap window on btn_sure before payAndFail taps it again with the second
        // channel.
        app.runFor(1100);
        payAndFail("120.00元", 12000);
        assertEquals("1", charges.get(0).getString("channel"));   // WeChat through Ping++
        assertEquals("2", charges.get(1).getString("channel"));   // Alipay
        // Both charges carry the same order_no, so switching channels reuses the bill instead of
        // opening a new one.
        assertEquals(charges.get(0).getString("order_no"), charges.get(1).getString("order_no"));   // one bill
        app.tap(R.id.btnMenuLeft);
        await(ActAsset.class, () -> true);
        assertEquals("0", text(R.id.tv_egg_count));
    }

    @Test
    public void tipsOfTwoAmountsFromAnotherUsersPageMakeBillsAndNothingIsCredited() throws Exception {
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
        // Needs one child that has been laid out, not just an adapter count of one, because
        // getChildAt(0) is clicked next.
        assertTrue(app.runUntil(5000, () -> found.getAdapter().getItemCount() == 1 && found.getChildCount() == 1));
        found.getChildAt(0).findViewById(R.id.imgHead).performClick();
        await(ActViewUser.class, () -> "彩友庚".equals(text(R.id.name)));

        // Two amount rows are tried: item_2 for 200 fen and item_18 for 1800 fen.
        int[] rows = {R.id.item_2, R.id.item_18};
        long[] fen = {200, 1800};
        for (int i = 0; i < rows.length; i++) {
            app.tap(R.id.tv_dashang);
            await(ActDashangAmountSelect.class, () -> true);
            app.tap(rows[i]);
            // Integer division turns fen into yuan for the label: 200 / 100 = 2 gives "打赏 ¥2元",
            // and 1800 / 100 = 18.
            assertEquals("打赏 ¥" + fen[i] / 100 + "元", text(R.id.btn_sure));
            app.top().findViewById(R.id.btn_sure).performClick();
            // Choosing an amount asks for confirmation before the tip screen opens.
            dialogButton("确定打赏");
            await(ActDashang.class, () -> true);
            assertEquals("彩友庚", text(R.id.sendto));
            app.tap(R.id.item_paybyalipay);
            app.top().findViewById(R.id.btn_sure).performClick();
            // The count is taken before the final confirmation, so the wait below matches exactly
            // the charge this round makes.
            int before = charges.size();
            dialogButton("确定");
            // The tip screen stays on top after the charge, with no dialog, just as ActPay does
            // for an unpaid bill.
            assertTrue(app.runUntil(10000, () -> charges.size() == before + 1 && app.top() instanceof ActDashang && LauncherDriver.noDialog()));
            assertEquals(fen[i], charges.get(before).getLong("amount"));
            app.tap(R.id.btnMenuLeft);
            // Two backs, from the tip screen and then from the amount screen, return to the user
            // page for the next round.
            app.tap(R.id.btnMenuLeft);
        }
        assertTrue(app.top() instanceof ActViewUser);
        assertEquals(2, charges.size());
        // Unlike the channel switch, each tip gets its own order number.
        assertTrue(!charges.get(0).getString("order_no").equals(charges.get(1).getString("order_no")));   // a bill each
        // The receiver's current earnings stay at 0.00, so an unpaid tip is not credited.
        JSONObject earnings = app.call(ApiUrls.getShouyiInfoUrl(), friend, new JSONObject());
        assertEquals("0.00", earnings.getString("current"));
        assertEquals("0", self().getString("egg"));
    }

    @Test
    public void newAccountEarnsNothingAndRealNameDetailsAreSavedAndSubmitted() throws Exception {
        app.toMain();
        app.signIn("13800003301", "彩友壬");
        app.tap(R.id.wo_shouyi);
        // The right menu offers the real-name step until verification passes; the three totals all
        // start at 0.00.
        await(ActShouyi.class, () -> "去实名认证".equals(text(R.id.menu_right3)));
        assertEquals("0.00", text(R.id.tv_zongshouyi));
        assertEquals("0.00", text(R.id.tv_dongjiezhong));
        assertEquals("0.00", text(R.id.tv_leijiduihuan));
        // nothing to withdraw
        app.top().findViewById(R.id.btn_duihuan_shouyi).performClick();
        // With nothing to withdraw, a dialog explains it instead of a withdrawal screen opening.
        assertTrue(dialogText().contains("暂无可提现的收益"));
        dialogButton("确定");
        app.tap(R.id.btnMenuLeft);

        // nothing to exchange for matches
        app.tap(R.id.wo_asset);
        await(ActAsset.class, () -> true);
        app.tap(R.id.btn_duihuan_egg);
        await(ActShouyiDuihuanEgg.class, () -> "0.00".equals(text(R.id.current)));
        ((EditText) app.top().findViewById(R.id.et_jidan)).setText("5");
        app.tap(R.id.btn_confirm);
        assertEquals("兑换数量不能超过可兑换收益0.00", ShadowToast.getTextOfLatestToast());
        app.tap(R.id.btnMenuLeft);
        // Two backs leave the exchange screen and then the asset screen.
        app.tap(R.id.btnMenuLeft);

        app.tap(R.id.wo_shouyi);
        await(ActShouyi.class, () -> true);
        app.tap(R.id.menu_right3);
        await(ActShimingRenzheng.class, () -> "未提交认证".equals(text(R.id.tv_shiming_state)));
        app.tap(R.id.item_shenfenzheng);
        await(ActEditShenfenzheng.class, () -> true);
        ((EditText) app.top().findViewById(R.id.et_tag_1)).setText("张三");
        ((EditText) app.top().findViewById(R.id.et_tag_2)).setText("11010519491231002");   // a digit short
        app.top().findViewById(R.id.btn_confirm).performClick();
        assertTrue(dialogText().contains("请填写真实的身份证号"));
        dialogButton("确定");
        // weights 7 9 10 5 8 4 2 1 6 3 7 9 10 5 8 4 2 over 11010519491231002 give 167, 167 mod 11 = 2: check character X
        ((EditText) app.top().findViewById(R.id.et_tag_2)).setText("110105194912310021");
        // This time the length passes, so a confirmation dialog appears; the wrong check digit is
        // only reported after it, as a toast.
        tapAgain(R.id.btn_confirm);
        dialogButton("确定");
        assertTrue(app.runUntil(5000, () -> "请填写真实的身份证号".equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) app.top().findViewById(R.id.et_tag_2)).setText("11010519491231002X");
        tapAgain(R.id.btn_confirm);
        dialogButton("确定");
        // With the correct X check digit the save goes through and the overview row reads 已填写.
        await(ActShimingRenzheng.class, () -> "已填写".equals(text(R.id.tv_shenfenzheng_state)));

        app.tap(R.id.item_zhifubao);
        await(ActEditZhifubao.class, () -> true);
        ((EditText) app.top().findViewById(R.id.et_tag_1)).setText("张三");
        ((EditText) app.top().findViewById(R.id.et_tag_2)).setText("zhangsan@example.com");
        app.top().findViewById(R.id.btn_confirm).performClick();
        dialogButton("确定");
        await(ActShimingRenzheng.class, () -> "已填写".equals(text(R.id.tv_zhifubao_state)));

        // shown again
        app.runFor(1100);
        app.tap(R.id.item_shenfenzheng);
        await(ActEditShenfenzheng.class, () -> true);
        assertEquals("张三", text(R.id.et_tag_1));
        assertEquals("11010519491231002X", text(R.id.et_tag_2));
        app.tap(R.id.btnMenuLeft);
        app.runFor(1100);
        app.tap(R.id.item_zhifubao);
        await(ActEditZhifubao.class, () -> true);
        assertEquals("zhangsan@example.com", text(R.id.et_tag_2));
        app.tap(R.id.btnMenuLeft);

        // the three ID photos, each picked in the system picker
        app.tap(R.id.item_shenfenzheng_img);
        await(ActEditShenfenzhengImg.class, () -> true);
        // no read permission yet: the handheld slot asks for it; allowed, its picker opens (the user backs out)
        app.top().findViewById(R.id.tag_3).performClick();
        assertTrue(app.runUntil(3000, () -> app.topDialog() != null));
        app.topDialog().findViewById(R.id.btn_select).performClick();
        // A confirmation dialog comes before the request.
        dialogButton("确定");
        // outside holds the intents the app launches toward the system; the first one is the
        // permission request.
        assertTrue(app.runUntil(3000, () -> app.outside.size() == 1));
        LauncherDriver.Entry ask = app.outside.get(0);
        String[] asked = ask.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(List.of(Manifest.permission.READ_EXTERNAL_STORAGE), List.of(asked));
        // The permission is granted in the shadow application before the answer, so the app's
        // check after the result sees it granted.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        app.answer(ask, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_GRANTED}));
        assertTrue("picker opened once allowed", app.runUntil(3000, () -> app.outside.size() == 1));
        // Once allowed, the next outside intent is a GET_CONTENT picker; cancelling it leaves the
        // slot empty.
        assertEquals(Intent.ACTION_GET_CONTENT, app.outside.get(0).intent.getAction());
        app.answer(app.outside.get(0), Activity.RESULT_CANCELED, null);
        app.runFor(1100);   // a slot drops taps within 800 ms of its last one
        int[] slots = {R.id.tag_1, R.id.tag_2, R.id.tag_3};
        for (int i = 0; i < slots.length; i++) {
            app.top().findViewById(slots[i]).performClick();
            assertTrue(app.runUntil(3000, () -> app.topDialog() != null));
            app.topDialog().findViewById(R.id.btn_select).performClick();
            assertTrue(app.runUntil(3000, () -> app.outside.size() == 1));
            // Each slot gets its own picture, ids 21, 22 and 23, so the three uploads differ.
            app.answer(app.outside.get(0), Activity.RESULT_OK, new Intent().setData(photo(21 + i)));
            // The result is not asserted; it only lets the picker's dialog close before the next
            // slot.
            app.runUntil(3000, LauncherDriver::noDialog);
        }
        app.top().findViewById(R.id.btn_confirm).performClick();
        // Uploading all three photos ends in a dialog that reports success.
        assertTrue(app.runUntil(10000, () -> dialogText().contains("身份证照片上传成功")));
        dialogButton("确定");
        await(ActShimingRenzheng.class, () -> "已上传".equals(text(R.id.tv_shenfenzheng_img_state)));

        app.runFor(1100);
        app.tap(R.id.btn_submit);
        // Submitting asks for confirmation; afterwards the state is 审核中 and the submit button is
        // GONE.
        dialogButton("确定");
        await(ActShimingRenzheng.class, () -> "审核中".equals(text(R.id.tv_shiming_state)));
        assertEquals(View.GONE, app.top().findViewById(R.id.btn_submit).getVisibility());
        // in review: 我的收益 still offers the real-name step, no contract yet
        int shown = app.server.requests().size();
        app.tap(R.id.btnMenuLeft);
        await(ActShouyi.class, () -> app.server.requests().subList(shown, app.server.requests().size()).contains("user/v2/get/shouyi/info"));
        assertEquals("去实名认证", text(R.id.menu_right3));
    }

    // ---- helpers ----

    private void await(Class<? extends Activity> screen, java.util.function.BooleanSupplier ready) {
        // The screen type is checked first and ready last, so ready's findViewById calls and casts
        // only run on the expected screen. The failure message lists the screens reached so far.
        assertTrue("waiting for " + screen.getSimpleName() + ", reached " + app.reached,
                app.runUntil(10000, () -> screen.isInstance(app.top()) && LauncherDriver.noDialog() && ready.getAsBoolean()));
    }

    private String text(int id) {
        // EditText extends TextView, so this reads input fields too.
        return ((TextView) app.top().findViewById(id)).getText().toString();
    }

    /** A second tap on a button that drops taps within a second of the last one. */
    private void tapAgain(int id) {
        // 1100 ms is more than the one-second window in which the button drops taps.
        app.runFor(1100);
        app.tap(id);
    }

    /** On ActPay: the bill's amount, Alipay, pay; the billing stand-in refuses a charge of that many fen. */
    private void payAndFail(String shown, long fen) throws Exception {
        // The toast count is recorded before paying, so any message shown during the payment shows
        // up as a change in the final assert.
        await(ActPay.class, () -> true);
        assertEquals(shown, text(R.id.needamout));
        int before = charges.size(), toasts = ShadowToast.shownToastCount();
        app.tap(R.id.item_paybyalipay);
        app.tap(R.id.btn_sure);
        // Success means a new charge was captured and ActPay is still on top, i.e. the bill was
        // left unpaid.
        assertTrue(app.runUntil(10000, () -> charges.size() == before + 1 && app.top() instanceof ActPay));
        assertEquals(fen, charges.get(before).getLong("amount"));
        assertEquals(toasts, ShadowToast.shownToastCount());   // unpaid: the pay screen stays, as it was
    }

    /** Picks a gift receiver on a purchase screen through the search by nickname. */
    private void pickReceiver(Class<? extends Activity> screen, String nickname) {
        await(screen, () -> true);
        app.tap(R.id.select_user);
        await(ActUserSearchForVip.class, () -> true);
        ((EditText) app.top().findViewById(R.id.et_search)).setText(nickname);
        app.tap(R.id.btn_search);
        ListView found = app.top().findViewById(R.id.lv);
        // The search must find exactly one account; performItemClick then selects row 0 with no
        // view and id 0.
        assertTrue(app.runUntil(5000, () -> found.getAdapter().getCount() == 1));
        found.performItemClick(null, 0, 0);
        await(screen, () -> true);
        // Back on the purchase screen, the chosen receiver is shown by nickname.
        assertEquals("赠送给：" + nickname, text(R.id.selected_user));
    }

    /** The text of the view with that id in each row of the top screen's list. */
    private List<String> rows(int id) {
        // The pull-to-refresh wrapper is unwrapped to reach the ListView that holds the adapter.
        ListView list = ((PullToRefreshListView) app.top().findViewById(R.id.lv)).getRefreshableView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no convertView builds every row fresh, so rows scrolled out of sight
            // are read as well.
            View row = list.getAdapter().getView(i, null, list);
            TextView v = row == null ? null : row.findViewById(id);
            // Rows without that id are skipped, so the result can be shorter than the adapter's
            // count.
            if (v != null) out.add(v.getText().toString());
        }
        return out;
    }

    /** Taps the button with that text on the dialog the top screen shows. */
    private void dialogButton(String label) {
        // Waits until a dialog is up that contains a view with exactly that label.
        assertTrue(app.runUntil(3000, () -> app.topDialog() != null
                && LauncherDriver.findByText(app.topDialog().getWindow().getDecorView(), label) != null));
        LauncherDriver.findByText(app.topDialog().getWindow().getDecorView(), label).performClick();
        // The wait for the dialog to close is not asserted, so a button that leaves a dialog open
        // does not fail here.
        app.runUntil(3000, LauncherDriver::noDialog);
    }

    /** All the text the dialog on the top screen shows. */
    private String dialogText() {
        // Returns an empty string when no dialog appears within 3 s, so callers' contains checks
        // fail instead of throwing.
        if (!app.runUntil(3000, () -> app.topDialog() != null)) return "";
        StringBuilder all = new StringBuilder();
        // Breadth-first walk of the dialog's view tree; each TextView, buttons included, adds its
        // text on its own line.
        List<View> views = new ArrayList<>(List.of(app.topDialog().getWindow().getDecorView()));
        while (!views.isEmpty()) {
            View v = views.remove(0);
            if (v instanceof TextView) all.append(((TextView) v).getText()).append('\n');
            if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
        }
        return all.toString();
    }

    /** A photo in the media store (a small PNG), as the system picker hands it back. */
    private Uri photo(int id) throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "id" + id + ".png");
        // Width grows with id, so id 21 gives an 85 × 40 image.
        Bitmap bitmap = Bitmap.createBitmap(64 + id, 40, Bitmap.Config.ARGB_8888);
        // The id goes into the red, green and blue bytes alike, over an opaque alpha: id 21 is
        // 0x15, giving 0xFF151515.
        bitmap.eraseColor(0xFF000000 | id * 0x10101);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The media-store URI ends in the id, as a picker result would.
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        // Each open of the URI gets a new stream on the saved file, so the app can read it more
        // than once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(png);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    private JSONObject self() throws Exception {
        // Reads the signed-in user's own record from the server with the id and token held by
        // UserManager, and returns its result object.
        return app.call(ApiUrls.getUserInfoUrl(), new String[] {UserManager.getUserId(), UserManager.getUserToken()},
                new JSONObject()).getJSONObject("result");
    }
}
