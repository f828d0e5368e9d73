/*
 * Lets the user compose one number plan per plan type and returns the saved plans to the calling
 * screen. On start it loads the caller's plans from the "data" extra. It then fetches the plans
 * already posted to the server on a pool thread, and MessageHandler passes the reply to the main
 * thread. applyPlanData stores those plans in basePlans, drops saved plans of the same types and
 * lowers maxPlanCount. setupPlanView binds the digit pads for the chosen type and returns the bean
 * that becomes currentPlan; every pad tap and every main or focus picker dialog edits currentPlan,
 * and showResult redraws it. Saving passes through validateRuleByType, which checks the plan
 * against posted and saved plans of related types and shows ConflictDialog on a clash. The back
 * button, the back key and confirm all end in collectSelections, which puts the saved and the
 * posted plans into the result.
 */
package com.drasatro.plw.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.BetSlipJson;
import com.drasatro.lottery.bean.DashiType;
import com.drasatro.lottery.bean.DigitCodeBean;
import com.drasatro.plw.biz.UserManager;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import org.json.JSONArray;
import org.json.JSONObject;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.ToastUtils;
import java.util.List;
import java.util.Set;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import com.drasatro.common.utils.ThreadPoolUtils;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.ScreenUtils;
import java.io.Serializable;


/**
 * 发布预测方案界面
 * 编辑预测方案
 * 每次只能编辑一个选号方案
 * 切换时，如果当前方案已修改，则需要提示是否保存
 * <p>
 * Screen for composing and saving number plans. At most one plan is kept per type code, and the
 * number of distinct saved types is capped by maxPlanCount.
 * Lets the user pick main-attack digits (qianSecondNumbers) and key-point digits (qianThirdNumbers) for each
 * plan, then returns the chosen plans to the caller.
 */
public class ActPostYuceFangan extends BaseActivity {
    /**
     * Saved plans keyed by DigitCodeBean.typeCode. Adding a plan for a type that is already
     * present replaces it rather than adding a second entry, so its size is the number of distinct
     * saved types.
     * The confirm button is enabled only
     * while it is non-empty.
     */
    HashMap<String, DigitCodeBean> savedPlans;

    /**
     * Plans already posted on the server, keyed by typeCode and refilled by applyPlanData after
     * each fetch. onTypeClicked refuses to open a type found here, applyPlanData removes a saved
     * plan of the same type, and each entry lowers maxPlanCount by one. Every call of
     * validateRuleByType passes this map first, so posted plans take part in every conflict rule
     * alongside the saved ones.
     */
    HashMap<String, DigitCodeBean> basePlans;//post方式获取的公式数据

    /**
     * Created in onCreate on the main thread, so messages that requestPlanData sends from the pool
     * thread are handled on the main thread, where views may be changed.
     */
    MessageHandler handler;

    /**
     * One field per picker dialog. Each show…Dialog method puts a new dialog into its field, and
     * that dialog's sure or ok button closes whatever dialog the field holds when it is pressed.
     */
    AlertDialog thousandsAttackDialog, unitsAttackDialog, thousandsFocusDialog, hundredsFocusDialog, tensFocusDialog, unitsFocusDialog, hundredsAttackDialog, tensAttackDialog;

    ListView planListView;

    /**
     * Holds the plan types in the order that collectSelections, updateCountAndScroll and the list
     * rows use. It is created in onCreate before loadTypeList fills it, and row colours read
     * savedPlans and basePlans directly.
     */
    FanganTypeAdapter adapter;

    /**
     * Total number of plans allowed, posted and saved together; updateCountAndScroll sets
     * maxPlanCount to this value minus the number of posted plans.
     */
    private final int maxCount = 5;

    /**
     * 可保存的方案数上限
     * Starts at the full limit and is lowered once server plans are known.
     * Also used as the denominator of the tvConfirmNum counter, e.g. three saved plans with a cap
     * of five reads "3/5".
     */
    private int maxPlanCount = maxCount;

    /**
     * The plan being edited on screen. It is replaced by the bean that setupPlanView returns each
     * time the view is rebuilt, so every digit listener always writes into whichever bean this
     * field holds at tap time.
     * Replaced whenever a list item is loaded and after a save on exit.
     */
    private DigitCodeBean currentPlan = null;

    /**
     * Click handler for the digit slots in every main picker. Each slot carries three tags: the
     * plain tag is the position's full candidate set, tag_data_first is the dialog's working copy
     * of the main set, and tag_data_second is the slot's own digit. Only the working copy and the
     * slot's colours change here; the bean itself changes when the dialog's sure button copies the
     * working set back.
     */
    private View.OnClickListener attackNumberListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            HashSet<Integer> alls = (HashSet<Integer>) v.getTag();
            HashSet<Integer> temp = (HashSet<Integer>) v.getTag(R.id.tag_data_first);
            Integer currCode = (Integer) v.getTag(R.id.tag_data_second);
            if (currCode != null) {
                // A chosen digit is removed whenever it is tapped, so the size limit below never
                // blocks deselecting.
                if (temp.contains(currCode)) {//已被选择
                    tv.setTextColor(getResources().getColor(R.color.text_color_level_3));
                    tv.setBackgroundResource(R.drawable.bg_num_normal_selector);
                    temp.remove(currCode);
                } else {//未选
                    // A main set may not take every candidate. With candidates {2, 5, 8} and {2,
                    // 5} already chosen, tapping 8 gives 2 + 1 >= 3, so the tip is shown and 8
                    // stays unselected; at most two of the three digits can be main. With a single
                    // candidate, 0 + 1 >= 1 refuses even the first tap.
                    if ((temp.size() + 1) >= alls.size()) {
                        showMainRoleScopeTips();
                    } else {
                        //选中
                        tv.setTextColor(getResources().getColor(R.color.text_color_reverse));
                        tv.setBackgroundResource(R.drawable.bg_num_selected);
                        temp.add(currCode);
                    }
                }
            }
        }
    };

    /**
     * Same tag layout as attackNumberListener, but the plain tag holds the position's main set and
     * tag_data_first the working copy of the focus set, so the number of focus digits is limited
     * by the number of main digits.
     */
    private View.OnClickListener focusDigitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            HashSet<Integer> alls = (HashSet<Integer>) v.getTag();
            HashSet<Integer> temp = (HashSet<Integer>) v.getTag(R.id.tag_data_first);
            Integer currCode = (Integer) v.getTag(R.id.tag_data_second);
            if (currCode != null) {
                if (temp.contains(currCode)) {//已被选择
                    tv.setTextColor(getResources().getColor(R.color.text_color_level_3));
                    tv.setBackgroundResource(R.drawable.bg_num_normal_selector);
                    temp.remove(currCode);
                } else {//未选
                    // Focus must stay smaller than main. With main {1, 4, 6} and focus {1, 4},
                    // tapping 6 gives 2 + 1 >= 3 and only the tip appears.
                    if ((temp.size() + 1) >= alls.size()) {
                        showCenterScopeTips();
                    } else {
                        //选中
                        tv.setTextColor(getResources().getColor(R.color.text_color_reverse));
                        tv.setBackgroundResource(R.drawable.bg_num_selected);
                        temp.add(currCode);
                    }
                }
            }
        }
    };

    //求数据冲突
    private boolean checkConflict(HashMap<String, DigitCodeBean> basePlans, HashMap<String, DigitCodeBean> savedPlans, DigitCodeBean cs, boolean show) {
        // Used only for type 25 plans. It finds the type 24 plan, the server copy first, and
        // reports a clash when any of its qianNumbers digits is also in the current plan's
        // qianNumbers. It returns true when there is no clash and false otherwise. With show set,
        // a ConflictDialog lists the type 24 plan and then the current one, both rendered with
        // thousandsMask, using tip 4.
        DigitCodeBean temp = findPlan24(basePlans, savedPlans, cs);
        if (temp != null) {
            boolean bad = false;
            // Stops at the first shared digit; one is enough to refuse the plan.
            for (Integer sxth : temp.qianNumbers) {
                if (cs.qianNumbers.contains(sxth)) {//冲突
                    bad = true;
                    break;
                }
            }
            if (bad) {
                if (show) {
                    // The dialog text is the other plan, a blank line, the current plan, and
                    // another blank line, matching the layout every other conflict message uses.
                    StringBuilder builder = new StringBuilder();
                    builder.append(temp.buildDisplayText(DigitCodeBean.thousandsMask)).append("\n\n");
                    builder.append(cs.buildDisplayText(DigitCodeBean.thousandsMask)).append("\n\n");
                    showConflictDialog(builder.toString(), 4);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the edit button's label in step with the pads. The plain label is used when the
     * current type has no saved plan or the current digits match the saved ones, and the second
     * label once they differ. Both sides are compared through toDisplayText(false), so only what
     * that text shows counts as a change.
     */
    private void updateSubmitText() {
        DigitCodeBean saved = savedPlans.get(currentPlan.typeCode);
        // A null saved plan takes the first branch, so a type that was never saved also shows the
        // plain label.
        if ((saved == null) || (saved.toDisplayText(false).equals(currentPlan.toDisplayText(false)))) {
            ((TextView) findViewById(R.id.edit)).setText(R.string.str_gengxinfangan);
        } else {
            ((TextView) findViewById(R.id.edit)).setText(R.string.str_gengxinfangan_2);
        }
    }

    //按类别顺序收集两组数据中的公式，排除当前公式的类别
    private ArrayList<DigitCodeBean> collectLinkedPlans14(HashMap<String, DigitCodeBean> basePlans, HashMap<String, DigitCodeBean> savedPlans, DigitCodeBean cs) {
        // The keys are exactly the types among 1 to 11 and 14 whose thousands pad setupPlanView
        // shows, so the result is every other plan that also picks thousands digits. For each key
        // the server copy is added before the saved one. Example: server {3}, saved {1, 14} and
        // current type 1 give [saved 1, server 3, saved 14], and the clean-up below leaves [server
        // 3, saved 14].
        ArrayList<DigitCodeBean> list = new ArrayList<>();
        for (String key : new String[]{"1", "3", "4", "7", "8", "9", "11", "14"}) {
            DigitCodeBean plan = basePlans.get(key);
            if (plan != null) {
                list.add(plan);
            }
            plan = savedPlans.get(key);
            if (plan != null) {
                list.add(plan);
            }
        }
        // Runs backwards so that removing an entry does not shift the next one to be checked.
        // Every entry of the current plan's type is dropped, whether it came from the server or
        // the saved map, so a plan being edited is never compared with its own saved copy.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).typeCode.equals(cs.typeCode)) {
                list.remove(i);
            }
        }
        return list;
    }

    /**
     * Hundreds counterpart: the listed keys are the types among 1 to 11 and 15 whose hundreds pad
     * is shown, collected server-first and cleaned of the current type in the same backwards pass.
     */
    private ArrayList<DigitCodeBean> collectLinkedPlans15(HashMap<String, DigitCodeBean> basePlans, HashMap<String, DigitCodeBean> savedPlans, DigitCodeBean cs) {
        ArrayList<DigitCodeBean> list = new ArrayList<>();
        for (String key : new String[]{"2", "3", "5", "7", "8", "10", "11", "15"}) {
            DigitCodeBean plan = basePlans.get(key);
            if (plan != null) {
                list.add(plan);
            }
            plan = savedPlans.get(key);
            if (plan != null) {
                list.add(plan);
            }
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).typeCode.equals(cs.typeCode)) {
                list.remove(i);
            }
        }
        return list;
    }

    /**
     * Tens counterpart: the keys are the types among 1 to 11 and 16 that show the tens pad.
     */
    private ArrayList<DigitCodeBean> collectLinkedPlans16(HashMap<String, DigitCodeBean> basePlans, HashMap<String, DigitCodeBean> savedPlans, DigitCodeBean cs) {
        ArrayList<DigitCodeBean> list = new ArrayList<>();
        for (String key : new String[]{"2", "4", "6", "7", "9", "10", "11", "16"}) {
            DigitCodeBean plan = basePlans.get(key);
            if (plan != null) {
                list.add(plan);
            }
            plan = savedPlans.get(key);
            if (plan != null) {
                list.add(plan);
            }
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).typeCode.equals(cs.typeCode)) {
                list.remove(i);
            }
        }
        return list;
    }

    /**
     * Units counterpart: the keys are the types among 1 to 11 and 17 that show the units pad.
     */
    private ArrayList<DigitCodeBean> collectLinkedPlans17(HashMap<String, DigitCodeBean> basePlans, HashMap<String, DigitCodeBean> savedPlans, DigitCodeBean cs) {
        ArrayList<DigitCodeBean> list = new ArrayList<>();
        for (String key : new String[]{"1", "5", "6", "8", "9", "10", "11", "17"}) {
            DigitCodeBean plan = basePlans.get(key);
            if (plan != null) {
                list.add(plan);
            }
            plan = savedPlans.get(key);
            if (plan != null) {
                list.add(plan);
            }
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).typeCode.equals(cs.typeCode)) {
                list.remove(i);
            }
        }
        return list;
    }

    //先查第一组；第一组没有且当前公式不是该类别时，再查第二组
    private DigitCodeBean findPlan18(HashMap<String, DigitCodeBean> basePlans, HashMap<String, DigitCodeBean> savedPlans, DigitCodeBean cs) {
        // A posted plan of type 18 is returned whenever the server has one. Otherwise the saved
        // one is used, unless the plan being checked is itself type 18, so an edited plan is not
        // compared with its own saved version. Example: nothing posted and a saved 18 present;
        // current type 18 gives null, current type 1 gives the saved 18.
        DigitCodeBean plan = basePlans.get("18");
        if (plan != null) {
            return plan;
        }
        return !cs.typeCode.equals("18") ? savedPlans.get("18") : plan;
    }

    /**
     * Same lookup for type 19, which isFreeAgainstGroupCPlan compares on the hundreds position.
     */
    private DigitCodeBean findPlan19(HashMap<String, DigitCodeBean> basePlans, HashMap<String, DigitCodeBean> savedPlans, DigitCodeBean cs) {
        DigitCodeBean plan = basePlans.get("19");
        if (plan != null) {
            return plan;
        }
        return !cs.typeCode.equals("19") ? savedPlans.get("19") : plan;
    }

    /**
     * Same lookup for type 20, which isFreeAgainstGroupDPlan compares on the tens position.
     */
    private DigitCodeBean findPlan20(HashMap<String, DigitCodeBean> basePlans, HashMap<String, DigitCodeBean> savedPlans, DigitCodeBean cs) {
        DigitCodeBean plan = basePlans.get("20");
        if (plan != null) {
            return plan;
        }
        return !cs.typeCode.equals("20") ? savedPlans.get("20") : plan;
    }

    /**
     * Same lookup for type 21, which isFreeAgainstGroupEPlan compares on the units position.
     */
    private DigitCodeBean findPlan21(HashMap<String, DigitCodeBean> basePlans, HashMap<String, DigitCodeBean> savedPlans, DigitCodeBean cs) {
        DigitCodeBean plan = basePlans.get("21");
        if (plan != null) {
            return plan;
        }
        return !cs.typeCode.equals("21") ? savedPlans.get("21") : plan;
    }

    /**
     * Same lookup for type 25; findConflictB to findConflictE and isFreeOfOppositePlan all read
     * its qianNumbers.
     */
    private DigitCodeBean findPlan25(HashMap<String, DigitCodeBean> basePlans, HashMap<String, DigitCodeBean> savedPlans, DigitCodeBean cs) {
        DigitCodeBean plan = basePlans.get("25");
        if (plan != null) {
            return plan;
        }
        return !cs.typeCode.equals("25") ? savedPlans.get("25") : plan;
    }

    /**
     * Same lookup for type 24, whose qianNumbers checkConflict compares with a type 25 plan.
     */
    private DigitCodeBean findPlan24(HashMap<String, DigitCodeBean> basePlans, HashMap<String, DigitCodeBean> savedPlans, DigitCodeBean cs) {
        DigitCodeBean plan = basePlans.get("24");
        if (plan != null) {
            return plan;
        }
        return !cs.typeCode.equals("24") ? savedPlans.get("24") : plan;
    }

    //没有已存的类别时，默认填入1到25
    private void loadTypeList() {
        // Copies DashiType.getAll() into a new list so the fallback below can add to it without
        // touching that source; the adapter copies the list once more in setItems.
        ArrayList<DashiType> types = new ArrayList<>(DashiType.getAll());
        // When no types are known, codes 1 to 25 are looked up in ascending order, so list
        // position n holds code n + 1.
        if (types.size() == 0) {
            for (int i = 1; i <= 25; i++) {
                types.add(DashiType.findByCode("" + i));
            }
        }
        adapter.setItems(types);
    }

    /**
     * Static and holding the screen only through a WeakReference, so a queued message does not
     * keep a closed screen alive; a message that arrives after the screen has been collected is
     * dropped.
     */
    static class MessageHandler extends Handler {
        WeakReference<ActPostYuceFangan> activity;

        MessageHandler(ActPostYuceFangan activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            ActPostYuceFangan act = activity.get();
            if (act == null) {
                return;
            }
            // Message codes: 4 starts the fetch and is sent once from onCreate, 5 carries the
            // parsed server plans, 6 and 118 are failures, and 119 means the server answered with
            // state -1. Codes 5, 6, 118 and 119 first close the progress dialog that
            // startComputeTask opened.
            switch (msg.what) {
                case 4:
                    act.startComputeTask();
                    break;
                case 118:
                case 6:
                    LoadingDialogUtils.dismissProgressDialog();
                    // A failure is treated like an empty reply: applyPlanData(null) clears
                    // basePlans and still runs updateCountAndScroll, so the counter, the cap and
                    // the first opened type are set up in both cases.
                    act.applyPlanData(null);
                    break;
                case 5:
                    LoadingDialogUtils.dismissProgressDialog();
                    // msg.obj is the BetSlipJson built on the pool thread; from here on it is only
                    // read on the main thread.
                    act.applyPlanData((BetSlipJson) msg.obj);
                    break;
                case 119:
                    LoadingDialogUtils.dismissProgressDialog();
                    // The listener closes the screen once the user answers the dialog that
                    // UserManager shows for this message.
                    UserManager.logoutWithListener(act, msg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            act.finish();
                        }
                    });
                    break;
            }
        }
    }

    //POST请求方案数据
    private void requestPlanData() {
        // Runs on a pool thread started by startComputeTask and must not touch views. Every
        // outcome is reported through handler, and each branch sends exactly one message before it
        // returns.
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("upk", UserManager.getUserId());
            requestJson.put("deviceType", "1");
            requestJson.put("deviceId", DeviceUtils.getDeviceId(ActPostYuceFangan.this));
            requestJson.put("token", UserManager.getUserToken());
            requestJson.put("queryDataJson", "1");

            // Blocking network call made on the pool thread with the request body built above.
            JSONObject json = HttpClient.request(ApiUrls.getUnopenIssueUrl(), "POST", requestJson);
            // Only code "200" counts as a reply; a missing code reads as "-1" and leads to message
            // 118. The "ret" field holds a JSON string that is parsed here into an object; a
            // missing state reads as "0" and ends in message 6.
            if ("200".equals(JsonParseUtils.optString(json, "code", "-1"))) {
                JSONObject result = new JSONObject(JsonParseUtils.optString(json, "ret", "{}"));
                String state = JsonParseUtils.optString(result, "state", "0");
                // State -1 sends 119 with the server's rspMsg, or the login error string when
                // rspMsg is missing.
                if ("-1".equals(state)) {
                    Message msg = Message.obtain();
                    msg.what = 119;
                    msg.obj = JsonParseUtils.optString(result, "rspMsg", getString(R.string.login_code_error));
                    handler.sendMessage(msg);
                    return;
                } else if ("1".equals(state)) {
                    JSONObject result2 = result.getJSONObject("result");
                    String dataJson = JsonParseUtils.optString(result2, "dataJson", "[]");
                    JSONArray array = new JSONArray(dataJson);

                    BetSlipJson beans = new BetSlipJson();
                    beans.entries = new ArrayList<>();
                    // Each array element becomes one DigitCodeBean through parseJson, in array
                    // order; applyPlanData later keys them by typeCode.
                    for (int i = 0; i < array.length(); i++) {
                        DigitCodeBean element = new DigitCodeBean();
                        element.parseJson(array.getJSONObject(i));
                        beans.entries.add(element);
                    }

                    Message msg = Message.obtain();
                    msg.what = 5;
                    msg.obj = beans;
                    handler.sendMessage(msg);
                    return;
                } else {
                    // Any state other than -1 and 1 is reported as a failure.
                    handler.sendEmptyMessage(6);
                    return;
                }
            } else {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * Refreshes the "saved/cap" counter and the confirm button, then opens a type. maxPlanCount is
     * recomputed here from the number of posted plans: with two posted plans it becomes 5 - 2 = 3,
     * and one saved plan reads "1/3".
     */
    private void updateCountAndScroll() {
        TextView tvNum = (TextView) findViewById(R.id.tvConfirmNum);
        int count = savedPlans.size();
        maxPlanCount = maxCount - basePlans.size();
        tvNum.setText(count + "/" + maxPlanCount);

        refreshConfirmButton();

        //定位到第一个可选的类别
        int first = 0;
        // Chooses the type to open. With nothing saved it is the first type in list order that the
        // server has not posted; otherwise it is the first saved type that the server has not
        // posted. If no row matches, position 0 is used.
        for (int i = 0; i < adapter.getCount(); i++) {
            String typeCode = adapter.getItem(i).code;
            if (savedPlans.size() == 0) {
                if (basePlans.get(typeCode) == null) {
                    first = i;
                    break;
                }
            } else {
                if (savedPlans.get(typeCode) != null) {
                    if (basePlans.get(typeCode) == null) {
                        first = i;
                        break;
                    }
                }
            }
        }
        // Goes through onTypeClicked, so a type posted by the server shows the "already posted"
        // tip instead of opening.
        onTypeClicked(first);
    }

    /**
     * Merges the fetched server plans into the screen state; beans is null after a failed fetch.
     */
    private void applyPlanData(BetSlipJson beans) {
        // Cleared first so that a null or empty reply leaves no earlier server plans behind.
        basePlans.clear();

        if (beans != null) {

            //新公式如有重复，删掉本地的。
            for (DigitCodeBean element : beans.entries) {
                // Keyed by typeCode, so if the server returns two plans of one type the later one
                // is kept.
                basePlans.put(element.typeCode, element);
            }
            boolean changed = false;
            // A type the server already has cannot stay in savedPlans. Example: the caller passed
            // saved {1, 3} and the server returns type 3; saved becomes {1}, basePlans {3}, and
            // after updateCountAndScroll the counter reads "1/4".
            for (DigitCodeBean value : beans.entries) {
                DigitCodeBean tt = savedPlans.remove(value.typeCode);
                if (tt != null) {
                    changed = true;
                }
            }

            // The list is redrawn here only when a saved plan was removed, since saved types are
            // drawn in the accent colour.
            if (changed) {//有删除项
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // Runs whether or not beans is null, so maxPlanCount and the opened type are refreshed
        // after messages 5, 6 and 118 alike.
        updateCountAndScroll();
    }

    /**
     * Redraws the result area for resultBean. A null bean or an empty typeCode leaves the area as
     * it was; otherwise the edit button label is refreshed first.
     */
    private void showResult(DigitCodeBean resultBean) {
        if (resultBean != null) {
            if (TextUtils.isEmpty(resultBean.typeCode)) {
                return;
            } else {
                updateSubmitText();
            }
        } else {
            return;
        }

        // typeCode must be numeric here. The number picks the layout: 1 to 11 a four-position grid
        // with a title, 14 to 17 one position, 22 and 23 one combined row, and any other number
        // the plain text of toDisplayText(true).
        int number = Integer.parseInt(resultBean.typeCode);
        if (number >= 1 && number <= 11) {
            // The grid and the plain result view are alternatives; each branch shows one and hides
            // the other.
            TextView resultText = (TextView) findViewById(R.id.result);
            resultText.setVisibility(View.GONE);
            findViewById(R.id.result2).setVisibility(View.VISIBLE);
            TextView tv_type_title = (TextView) findViewById(R.id.line1);
            // The title is the type's label in brackets, for example "[label]"; this is the only
            // branch that shows it, the single-position branches hide it.
            String line1 = "[" + DashiType.findByCode("" + number).label + "]";
            tv_type_title.setText(line1);
            TextView tv_qian = (TextView) findViewById(R.id.tv_qian);
            TextView tv_bai = (TextView) findViewById(R.id.tv_bai);
            TextView tv_shi = (TextView) findViewById(R.id.tv_shi);
            TextView tv_ge = (TextView) findViewById(R.id.tv_ge);
            TextView qian_btn1 = (TextView) findViewById(R.id.qian_btn1);
            TextView bai_btn1 = (TextView) findViewById(R.id.bai_btn1);
            TextView shi_btn1 = (TextView) findViewById(R.id.shi_btn1);
            TextView ge_btn1 = (TextView) findViewById(R.id.ge_btn1);
            TextView qian_btn2 = (TextView) findViewById(R.id.qian_btn2);
            TextView bai_btn2 = (TextView) findViewById(R.id.bai_btn2);
            TextView shi_btn2 = (TextView) findViewById(R.id.shi_btn2);
            TextView ge_btn2 = (TextView) findViewById(R.id.ge_btn2);
            // Each position's line is built by scanning 0–9 in ascending order. The output order
            // therefore does not depend on the collection's order, and each digit appears at most
            // once. For example, qianNumbers holding 7, 2, 7 gives "千位：27". Only elements equal to a
            // boxed Integer from 0 to 9 are listed. An empty set leaves just the header, "千位：".
            String qstring = "千位：";
            //千位
            for (int i = 0; i < 10; i++) {
                if (resultBean.qianNumbers.contains(i)) {
                    qstring += i;
                }
            }

            String bstring = "百位：";

            for (int i = 0; i < 10; i++) {
                if (resultBean.baiNumbers.contains(i)) {
                    bstring += i;
                }
            }

            String sstring = "十位：";

            for (int i = 0; i < 10; i++) {
                if (resultBean.shiNumbers.contains(i)) {
                    sstring += i;
                }
            }

            String gstring = "个位：";

            for (int i = 0; i < 10; i++) {
                if (resultBean.geNumbers.contains(i)) {
                    gstring += i;
                }
            }
            // The four digit lines are always written, even for positions whose row is hidden
            // below, so each row holds current text when a later type shows it.
            tv_qian.setText(qstring);
            tv_bai.setText(bstring);
            tv_shi.setText(sstring);
            tv_ge.setText(gstring);

            // Main-button text: "主" followed by the main digits in ascending order. With
            // qianSecondNumbers {8, 3} it reads "主38".
            String qs = "主";
            for (int i = 0; i < 10; i++) {
                if (resultBean.qianSecondNumbers.contains(i)) {
                    qs += i;
                }
            }

            String bs = "主";
            for (int i = 0; i < 10; i++) {
                if (resultBean.baiSecondNumbers.contains(i)) {
                    bs += i;
                }
            }

            String ss = "主";
            for (int i = 0; i < 10; i++) {
                if (resultBean.shiSecondNumbers.contains(i)) {
                    ss += i;
                }
            }

            String gs = "主";
            for (int i = 0; i < 10; i++) {
                if (resultBean.geSecondNumbers.contains(i)) {
                    gs += i;
                }
            }
            // A string still one character long means no main digit was added, so the button reads
            // "主攻？" as a prompt instead.
            if (qs.length() == 1) {
                qs += "攻？";
            }
            if (bs.length() == 1) {
                bs += "攻？";
            }
            if (ss.length() == 1) {
                ss += "攻？";
            }
            if (gs.length() == 1) {
                gs += "攻？";
            }
            // Each position's main button opens that position's main picker through the listeners
            // set below.
            qian_btn1.setText(qs);
            bai_btn1.setText(bs);
            shi_btn1.setText(ss);
            ge_btn1.setText(gs);

            // The 重 buttons take their digits from qianThirdNumbers, baiThirdNumbers, shiThirdNumbers and geThirdNumbers. Their empty check
            // works the same way because 重 is also a single character.
            String q1s = "重";
            for (int i = 0; i < 10; i++) {
                if (resultBean.qianThirdNumbers.contains(i)) {
                    q1s += i;
                }
            }

            String b1s = "重";
            for (int i = 0; i < 10; i++) {
                if (resultBean.baiThirdNumbers.contains(i)) {
                    b1s += i;
                }
            }

            String s1s = "重";
            for (int i = 0; i < 10; i++) {
                if (resultBean.shiThirdNumbers.contains(i)) {
                    s1s += i;
                }
            }

            String g1s = "重";
            for (int i = 0; i < 10; i++) {
                if (resultBean.geThirdNumbers.contains(i)) {
                    g1s += i;
                }
            }
            if (q1s.length() == 1) {
                q1s += "点？";
            }
            if (b1s.length() == 1) {
                b1s += "点？";
            }
            if (s1s.length() == 1) {
                s1s += "点？";
            }
            if (g1s.length() == 1) {
                g1s += "点？";
            }
            // The focus buttons show "重" followed by the focus digits, or "重点？" when there are
            // none.
            qian_btn2.setText(q1s);
            bai_btn2.setText(b1s);
            shi_btn2.setText(s1s);
            ge_btn2.setText(g1s);
            // Each listener reads the bean from the view's tag under R.id.tag_data_first rather
            // than using resultBean. Every call re-tags the button and replaces its listener, so a
            // click always acts on the bean from the latest showResult call. The thousands and
            // tens buttons open showThousandsAttackDialog and showTensAttackDialog (row 1) and
            // showThousandsFocusDialog and showTensFocusDialog (row 2). The hundreds and units buttons
            // open their own Attack and Focus dialogs.
            qian_btn1.setTag(R.id.tag_data_first, resultBean);
            // The listener takes the bean from the tag set just above, so each redraw points the
            // button at the latest bean.
            qian_btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showThousandsAttackDialog(mBean);
                }
            });
            bai_btn1.setTag(R.id.tag_data_first, resultBean);
            bai_btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showHundredsAttackDialog(mBean);
                }
            });
            shi_btn1.setTag(R.id.tag_data_first, resultBean);
            shi_btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showTensAttackDialog(mBean);
                }
            });
            ge_btn1.setTag(R.id.tag_data_first, resultBean);
            ge_btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showUnitsAttackDialog(mBean);
                }
            });
            qian_btn2.setTag(R.id.tag_data_first, resultBean);
            qian_btn2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showThousandsFocusDialog(mBean);
                }
            });
            bai_btn2.setTag(R.id.tag_data_first, resultBean);
            bai_btn2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showHundredsFocusDialog(mBean);
                }
            });
            shi_btn2.setTag(R.id.tag_data_first, resultBean);
            shi_btn2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showTensFocusDialog(mBean);
                }
            });
            ge_btn2.setTag(R.id.tag_data_first, resultBean);
            ge_btn2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showUnitsFocusDialog(mBean);
                }
            });
            // A main button is shown only when the position has at least two digits, because
            // attackNumberListener lets the main set hold at most one fewer digit than the
            // candidates; with a single digit nothing could be chosen.
            if (resultBean.qianNumbers.size() > 1) {
                qian_btn1.setVisibility(View.VISIBLE);
            } else {
                qian_btn1.setVisibility(View.GONE);
            }
            if (resultBean.baiNumbers.size() > 1) {
                bai_btn1.setVisibility(View.VISIBLE);
            } else {
                bai_btn1.setVisibility(View.GONE);
            }
            if (resultBean.shiNumbers.size() > 1) {
                shi_btn1.setVisibility(View.VISIBLE);
            } else {
                shi_btn1.setVisibility(View.GONE);
            }
            if (resultBean.geNumbers.size() > 1) {
                ge_btn1.setVisibility(View.VISIBLE);
            } else {
                ge_btn1.setVisibility(View.GONE);
            }
            // A 重 button is shown only when that position's z set holds two or more digits. Its
            // visibility does not depend on qianThirdNumbers, baiThirdNumbers, shiThirdNumbers or geThirdNumbers, which supply its text.
            if (resultBean.qianSecondNumbers.size() > 1) {
                qian_btn2.setVisibility(View.VISIBLE);
            } else {
                qian_btn2.setVisibility(View.GONE);
            }
            if (resultBean.baiSecondNumbers.size() > 1) {
                bai_btn2.setVisibility(View.VISIBLE);
            } else {
                bai_btn2.setVisibility(View.GONE);
            }
            if (resultBean.shiSecondNumbers.size() > 1) {
                shi_btn2.setVisibility(View.VISIBLE);
            } else {
                shi_btn2.setVisibility(View.GONE);
            }
            if (resultBean.geSecondNumbers.size() > 1) {
                ge_btn2.setVisibility(View.VISIBLE);
            } else {
                ge_btn2.setVisibility(View.GONE);
            }
            // The four row containers are hidden first and then only those of the plan's type are
            // shown, so rows left visible by an earlier type disappear.
            View qBtn = findViewById(R.id.qian);
            View bBtn = findViewById(R.id.bai);
            View sBtn = findViewById(R.id.shi);
            View gBtn = findViewById(R.id.ge);

            qBtn.setVisibility(View.GONE);
            bBtn.setVisibility(View.GONE);
            sBtn.setVisibility(View.GONE);
            gBtn.setVisibility(View.GONE);
            // Rows per type, matching the pads setupPlanView shows: 1 thousands and units, 2
            // hundreds and tens, 3 thousands and hundreds, 4 thousands and tens, 5 hundreds and
            // units, 6 tens and units, 7 thousands to tens, 8 all but tens, 9 all but hundreds, 10
            // hundreds to units, 11 all four.
            if (number == 1) {
                qBtn.setVisibility(View.VISIBLE);
                gBtn.setVisibility(View.VISIBLE);
            } else if (number == 2) {
                bBtn.setVisibility(View.VISIBLE);
                sBtn.setVisibility(View.VISIBLE);
            } else if (number == 3) {
                qBtn.setVisibility(View.VISIBLE);
                bBtn.setVisibility(View.VISIBLE);
            } else if (number == 4) {
                qBtn.setVisibility(View.VISIBLE);
                sBtn.setVisibility(View.VISIBLE);
            } else if (number == 5) {
                bBtn.setVisibility(View.VISIBLE);
                gBtn.setVisibility(View.VISIBLE);
            } else if (number == 6) {
                sBtn.setVisibility(View.VISIBLE);
                gBtn.setVisibility(View.VISIBLE);
            } else if (number == 7) {
                qBtn.setVisibility(View.VISIBLE);
                bBtn.setVisibility(View.VISIBLE);
                sBtn.setVisibility(View.VISIBLE);
            } else if (number == 8) {
                qBtn.setVisibility(View.VISIBLE);
                bBtn.setVisibility(View.VISIBLE);
                gBtn.setVisibility(View.VISIBLE);
            } else if (number == 9) {
                qBtn.setVisibility(View.VISIBLE);
                sBtn.setVisibility(View.VISIBLE);
                gBtn.setVisibility(View.VISIBLE);
            } else if (number == 10) {
                bBtn.setVisibility(View.VISIBLE);
                sBtn.setVisibility(View.VISIBLE);
                gBtn.setVisibility(View.VISIBLE);
            } else if (number == 11) {
                qBtn.setVisibility(View.VISIBLE);
                bBtn.setVisibility(View.VISIBLE);
                sBtn.setVisibility(View.VISIBLE);
                gBtn.setVisibility(View.VISIBLE);
            }
            tv_type_title.setVisibility(View.VISIBLE);
        } else if (number >= 14 && number <= 17) {
            TextView resultText = (TextView) findViewById(R.id.result);
            resultText.setVisibility(View.GONE);
            findViewById(R.id.result2).setVisibility(View.VISIBLE);
            TextView tv_type_title = (TextView) findViewById(R.id.line1);
            tv_type_title.setText(DashiType.findByCode("" + number).label);
            tv_type_title.setVisibility(View.GONE);
            TextView tv_qian = (TextView) findViewById(R.id.tv_qian);
            TextView tv_bai = (TextView) findViewById(R.id.tv_bai);
            TextView tv_shi = (TextView) findViewById(R.id.tv_shi);
            TextView tv_ge = (TextView) findViewById(R.id.tv_ge);
            TextView qian_btn1 = (TextView) findViewById(R.id.qian_btn1);
            TextView bai_btn1 = (TextView) findViewById(R.id.bai_btn1);
            TextView shi_btn1 = (TextView) findViewById(R.id.shi_btn1);
            TextView ge_btn1 = (TextView) findViewById(R.id.ge_btn1);
            TextView qian_btn2 = (TextView) findViewById(R.id.qian_btn2);
            TextView bai_btn2 = (TextView) findViewById(R.id.bai_btn2);
            TextView shi_btn2 = (TextView) findViewById(R.id.shi_btn2);
            TextView ge_btn2 = (TextView) findViewById(R.id.ge_btn2);
            // The same ascending 0 to 9 scan as the grid branch, only under the 定 headers.
            String qstring = "定头：";
            //千位
            for (int i = 0; i < 10; i++) {
                if (resultBean.qianNumbers.contains(i)) {
                    qstring += i;
                }
            }

            String bstring = "定百：";

            for (int i = 0; i < 10; i++) {
                if (resultBean.baiNumbers.contains(i)) {
                    bstring += i;
                }
            }

            String sstring = "定十：";

            for (int i = 0; i < 10; i++) {
                if (resultBean.shiNumbers.contains(i)) {
                    sstring += i;
                }
            }

            String gstring = "定尾：";

            for (int i = 0; i < 10; i++) {
                if (resultBean.geNumbers.contains(i)) {
                    gstring += i;
                }
            }
            tv_qian.setText(qstring);
            tv_bai.setText(bstring);
            tv_shi.setText(sstring);
            tv_ge.setText(gstring);

            String qs = "主";
            for (int i = 0; i < 10; i++) {
                if (resultBean.qianSecondNumbers.contains(i)) {
                    qs += i;
                }
            }

            String bs = "主";
            for (int i = 0; i < 10; i++) {
                if (resultBean.baiSecondNumbers.contains(i)) {
                    bs += i;
                }
            }

            String ss = "主";
            for (int i = 0; i < 10; i++) {
                if (resultBean.shiSecondNumbers.contains(i)) {
                    ss += i;
                }
            }

            String gs = "主";
            for (int i = 0; i < 10; i++) {
                if (resultBean.geSecondNumbers.contains(i)) {
                    gs += i;
                }
            }
            if (qs.length() == 1) {
                qs += "攻？";
            }
            if (bs.length() == 1) {
                bs += "攻？";
            }
            if (ss.length() == 1) {
                ss += "攻？";
            }
            if (gs.length() == 1) {
                gs += "攻？";
            }
            qian_btn1.setText(qs);
            bai_btn1.setText(bs);
            shi_btn1.setText(ss);
            ge_btn1.setText(gs);

            String q1s = "重";
            for (int i = 0; i < 10; i++) {
                if (resultBean.qianThirdNumbers.contains(i)) {
                    q1s += i;
                }
            }

            String b1s = "重";
            for (int i = 0; i < 10; i++) {
                if (resultBean.baiThirdNumbers.contains(i)) {
                    b1s += i;
                }
            }

            String s1s = "重";
            for (int i = 0; i < 10; i++) {
                if (resultBean.shiThirdNumbers.contains(i)) {
                    s1s += i;
                }
            }

            String g1s = "重";
            for (int i = 0; i < 10; i++) {
                if (resultBean.geThirdNumbers.contains(i)) {
                    g1s += i;
                }
            }
            if (q1s.length() == 1) {
                q1s += "点？";
            }
            if (b1s.length() == 1) {
                b1s += "点？";
            }
            if (s1s.length() == 1) {
                s1s += "点？";
            }
            if (g1s.length() == 1) {
                g1s += "点？";
            }
            qian_btn2.setText(q1s);
            bai_btn2.setText(b1s);
            shi_btn2.setText(s1s);
            ge_btn2.setText(g1s);
            // The buttons are tagged and wired exactly as in the grid branch, so a click always
            // reaches the latest bean and its position's picker.
            qian_btn1.setTag(R.id.tag_data_first, resultBean);
            qian_btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showThousandsAttackDialog(mBean);
                }
            });
            bai_btn1.setTag(R.id.tag_data_first, resultBean);
            bai_btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showHundredsAttackDialog(mBean);
                }
            });
            shi_btn1.setTag(R.id.tag_data_first, resultBean);
            shi_btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showTensAttackDialog(mBean);
                }
            });
            ge_btn1.setTag(R.id.tag_data_first, resultBean);
            ge_btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showUnitsAttackDialog(mBean);
                }
            });
            qian_btn2.setTag(R.id.tag_data_first, resultBean);
            qian_btn2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showThousandsFocusDialog(mBean);
                }
            });
            bai_btn2.setTag(R.id.tag_data_first, resultBean);
            bai_btn2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showHundredsFocusDialog(mBean);
                }
            });
            shi_btn2.setTag(R.id.tag_data_first, resultBean);
            shi_btn2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showTensFocusDialog(mBean);
                }
            });
            ge_btn2.setTag(R.id.tag_data_first, resultBean);
            ge_btn2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showUnitsFocusDialog(mBean);
                }
            });
            // Same thresholds as the grid branch: two digits for a main button, two main digits
            // for a focus button.
            if (resultBean.qianNumbers.size() > 1) {
                qian_btn1.setVisibility(View.VISIBLE);
            } else {
                qian_btn1.setVisibility(View.GONE);
            }
            if (resultBean.baiNumbers.size() > 1) {
                bai_btn1.setVisibility(View.VISIBLE);
            } else {
                bai_btn1.setVisibility(View.GONE);
            }
            if (resultBean.shiNumbers.size() > 1) {
                shi_btn1.setVisibility(View.VISIBLE);
            } else {
                shi_btn1.setVisibility(View.GONE);
            }
            if (resultBean.geNumbers.size() > 1) {
                ge_btn1.setVisibility(View.VISIBLE);
            } else {
                ge_btn1.setVisibility(View.GONE);
            }
            if (resultBean.qianSecondNumbers.size() > 1) {
                qian_btn2.setVisibility(View.VISIBLE);
            } else {
                qian_btn2.setVisibility(View.GONE);
            }
            if (resultBean.baiSecondNumbers.size() > 1) {
                bai_btn2.setVisibility(View.VISIBLE);
            } else {
                bai_btn2.setVisibility(View.GONE);
            }
            if (resultBean.shiSecondNumbers.size() > 1) {
                shi_btn2.setVisibility(View.VISIBLE);
            } else {
                shi_btn2.setVisibility(View.GONE);
            }
            if (resultBean.geSecondNumbers.size() > 1) {
                ge_btn2.setVisibility(View.VISIBLE);
            } else {
                ge_btn2.setVisibility(View.GONE);
            }
            View qBtn = findViewById(R.id.qian);
            View bBtn = findViewById(R.id.bai);
            View sBtn = findViewById(R.id.shi);
            View gBtn = findViewById(R.id.ge);

            qBtn.setVisibility(View.GONE);
            bBtn.setVisibility(View.GONE);
            sBtn.setVisibility(View.GONE);
            gBtn.setVisibility(View.GONE);
            // Exactly one row stays visible for each of these four types.
            if (number == 14) {
                qBtn.setVisibility(View.VISIBLE);
            } else if (number == 15) {
                bBtn.setVisibility(View.VISIBLE);
            } else if (number == 16) {
                sBtn.setVisibility(View.VISIBLE);
            } else if (number == 17) {
                gBtn.setVisibility(View.VISIBLE);
            }
        } else if (number == 22) {
            TextView resultText = (TextView) findViewById(R.id.result);
            resultText.setVisibility(View.GONE);
            findViewById(R.id.result2).setVisibility(View.VISIBLE);
            TextView tv_type_title = (TextView) findViewById(R.id.line1);
            tv_type_title.setText(DashiType.findByCode("" + number).label);
            tv_type_title.setVisibility(View.GONE);
            TextView tv_qian = (TextView) findViewById(R.id.tv_qian);
            TextView qian_btn1 = (TextView) findViewById(R.id.qian_btn1);
            TextView qian_btn2 = (TextView) findViewById(R.id.qian_btn2);
            // The digits come from qianNumbers, qianSecondNumbers and qianThirdNumbers even though this row is not the
            // thousands position.
            String qstring = "头尾合：";
            //头尾
            for (int i = 0; i < 10; i++) {
                if (resultBean.qianNumbers.contains(i)) {
                    qstring += i;
                }
            }
            // Only the thousands line is written; this type keeps all its digits in qianNumbers.
            tv_qian.setText(qstring);
            String qs = "主";
            for (int i = 0; i < 10; i++) {
                if (resultBean.qianSecondNumbers.contains(i)) {
                    qs += i;
                }
            }
            if (qs.length() == 1) {
                qs += "攻？";
            }
            qian_btn1.setText(qs);
            String q1s = "重";
            for (int i = 0; i < 10; i++) {
                if (resultBean.qianThirdNumbers.contains(i)) {
                    q1s += i;
                }
            }
            if (q1s.length() == 1) {
                q1s += "点？";
            }
            qian_btn2.setText(q1s);
            // Both buttons open the thousands pickers, because the type's main and focus digits
            // live in the qian sets.
            qian_btn1.setTag(R.id.tag_data_first, resultBean);
            qian_btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showThousandsAttackDialog(mBean);
                }
            });
            qian_btn2.setTag(R.id.tag_data_first, resultBean);
            qian_btn2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showThousandsFocusDialog(mBean);
                }
            });
            // In this branch one digit is enough to show a button, unlike the two-digit threshold
            // in the four-position branches. The 重 button again depends on the size of qianSecondNumbers, not
            // qianThirdNumbers.
            if (resultBean.qianNumbers.size() > 0) {
                qian_btn1.setVisibility(View.VISIBLE);
            } else {
                qian_btn1.setVisibility(View.GONE);
            }
            if (resultBean.qianSecondNumbers.size() > 0) {
                qian_btn2.setVisibility(View.VISIBLE);
            } else {
                qian_btn2.setVisibility(View.GONE);
            }
            View qBtn = findViewById(R.id.qian);
            View bBtn = findViewById(R.id.bai);
            View sBtn = findViewById(R.id.shi);
            View gBtn = findViewById(R.id.ge);
            // The thousands row container is the only one shown for type 22.
            qBtn.setVisibility(View.VISIBLE);
            bBtn.setVisibility(View.GONE);
            sBtn.setVisibility(View.GONE);
            gBtn.setVisibility(View.GONE);
        } else if (number == 23) {
            TextView resultText = (TextView) findViewById(R.id.result);
            resultText.setVisibility(View.GONE);
            findViewById(R.id.result2).setVisibility(View.VISIBLE);
            TextView tv_type_title = (TextView) findViewById(R.id.line1);
            tv_type_title.setText(DashiType.findByCode("" + number).label);
            tv_type_title.setVisibility(View.GONE);
            TextView tv_qian = (TextView) findViewById(R.id.tv_qian);
            TextView qian_btn1 = (TextView) findViewById(R.id.qian_btn1);
            TextView qian_btn2 = (TextView) findViewById(R.id.qian_btn2);
            String qstring = "中肚合：";
            //中肚
            for (int i = 0; i < 10; i++) {
                if (resultBean.qianNumbers.contains(i)) {
                    qstring += i;
                }
            }
            // As in type 22, the one-digit threshold below decides the button visibility.
            tv_qian.setText(qstring);
            String qs = "主";
            for (int i = 0; i < 10; i++) {
                if (resultBean.qianSecondNumbers.contains(i)) {
                    qs += i;
                }
            }
            if (qs.length() == 1) {
                qs += "攻？";
            }
            qian_btn1.setText(qs);
            String q1s = "重";
            for (int i = 0; i < 10; i++) {
                if (resultBean.qianThirdNumbers.contains(i)) {
                    q1s += i;
                }
            }
            if (q1s.length() == 1) {
                q1s += "点？";
            }
            qian_btn2.setText(q1s);
            qian_btn1.setTag(R.id.tag_data_first, resultBean);
            qian_btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showThousandsAttackDialog(mBean);
                }
            });
            qian_btn2.setTag(R.id.tag_data_first, resultBean);
            qian_btn2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DigitCodeBean mBean = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                    showThousandsFocusDialog(mBean);
                }
            });
            if (resultBean.qianNumbers.size() > 0) {
                qian_btn1.setVisibility(View.VISIBLE);
            } else {
                qian_btn1.setVisibility(View.GONE);
            }
            if (resultBean.qianSecondNumbers.size() > 0) {
                qian_btn2.setVisibility(View.VISIBLE);
            } else {
                qian_btn2.setVisibility(View.GONE);
            }
            View qBtn = findViewById(R.id.qian);
            View bBtn = findViewById(R.id.bai);
            View sBtn = findViewById(R.id.shi);
            View gBtn = findViewById(R.id.ge);
            qBtn.setVisibility(View.VISIBLE);
            bBtn.setVisibility(View.GONE);
            sBtn.setVisibility(View.GONE);
            gBtn.setVisibility(View.GONE);
        } else {
            String mText = resultBean.toDisplayText(true);
            TextView resultText = (TextView) findViewById(R.id.result);
            resultText.setVisibility(View.VISIBLE);
            resultText.setText(mText);
            findViewById(R.id.result2).setVisibility(View.GONE);
        }
    }

	/**
	 * Declared after focusDigitListener, so field initialisation order gives it that listener
	 * rather than null; the hundreds and units focus pickers attach this name.
	 */
	private View.OnClickListener focusNumberListener = focusDigitListener;

	/**
	 * Hundreds focus picker. It offers only digits already in baiSecondNumbers and keeps edits in a copy
	 * until sure writes it into baiThirdNumbers.
	 */
	private void showHundredsFocusDialog(DigitCodeBean digitCodeBean) {
		// The dialog is shown before its view is built, and window.setContentView runs last.
		// Showing first lets AlertDialog install its own layout, which the later call then
		// replaces with the picker view.
		hundredsFocusDialog = new AlertDialog.Builder(this).create();
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.fabiao_dlg_zhu_zhong, null);
		hundredsFocusDialog.show();
		TextView tvTitle = (TextView) dialogView.findViewById(R.id.title);
		final TextView num_1 = (TextView) dialogView.findViewById(R.id.num1);
		final TextView num_2 = (TextView) dialogView.findViewById(R.id.num2);
		final TextView num_3 = (TextView) dialogView.findViewById(R.id.num3);
		final TextView num_4 = (TextView) dialogView.findViewById(R.id.num4);
		final TextView num_5 = (TextView) dialogView.findViewById(R.id.num5);
		// Five slots; at most five main digits can be offered as focus candidates.
		final ArrayList<TextView> list = new ArrayList<TextView>();
		list.add(num_1);
		list.add(num_2);
		list.add(num_3);
		list.add(num_4);
		list.add(num_5);
		// Work on a copy so taps on digit slots can change it without touching baiThirdNumbers. The
		// bean changes only when sure copies it back or clear empties it.
		HashSet<Integer> backupSet = (HashSet<Integer>) digitCodeBean.baiThirdNumbers
				.clone();
		// btn_clear is the clear button and btn_sure the confirm button in the shared picker
		// layout.
		Button cancel = (Button) dialogView.findViewById(R.id.btn_clear);
		Button sure = (Button) dialogView.findViewById(R.id.btn_sure);
		int k = 0;
		// Reset every slot first: hidden, no listener, normal colours. Slots not filled below stay
		// hidden, so an empty baiSecondNumbers shows no digits at all.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setOnClickListener(null);
			list.get(i).setText("");
			list.get(i).setTextColor(
					getResources().getColor(R.color.text_color_level_3));
			list.get(i).setBackgroundResource(
					R.drawable.bg_num_normal_selector);
			list.get(i).setVisibility(View.GONE);
		}
		// Walks digits 0 to 9 in order and gives each main digit the next free slot, so the slots
		// show main digits in ascending order.
		for (int j = 0; j <= 9; j++) {
			if (digitCodeBean.baiSecondNumbers.contains(j)) {
				TextView item = list.get(k);
				list.get(k).setVisibility(View.VISIBLE);
				item.setText("" + j);
				// These tags form the contract focusNumberListener reads: the working copy, the
				// digit, and the main set that bounds how many focus digits may be chosen.
				item.setOnClickListener(focusNumberListener);
				item.setTag(R.id.tag_data_first, backupSet);// 将其设置到备份Set
				item.setTag(R.id.tag_data_second, j);// 将其数字本身设置进去
				item.setTag(digitCodeBean.baiSecondNumbers);// 将主攻集合设置进去
				// The first highlight comes from the bean's focus set, which equals the working
				// copy at this point.
				if (digitCodeBean.baiThirdNumbers.contains(j)) {
					item.setTextColor(getResources().getColor(R.color.text_color_reverse));
					item.setBackgroundResource(R.drawable.bg_num_selected);
				} else {
					item.setTextColor(getResources().getColor(R.color.text_color_level_3));
					item.setBackgroundResource(R.drawable.bg_num_normal_selector);

				}
				// k counts used slots; reaching the last one stops the scan so no slot index runs
				// past the list.
				k++;
				if (k >= list.size())
					break;
			}
		}
		tvTitle.setText("百位：选择重点");
		// Clear reads the working copy, the slot list and the bean back from these tags.
		cancel.setTag(R.id.tag_data_third, backupSet);
		cancel.setTag(R.id.tag_data_second, list);
		cancel.setTag(R.id.tag_data_first, digitCodeBean);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashSet<Integer> hashSet = (HashSet<Integer>) v
						.getTag(R.id.tag_data_third);
				// Clear takes effect at once. It empties the copy and baiThirdNumbers and refreshes
				// the result, but leaves the dialog open, so a later sure keeps the empty set.
				hashSet.clear();
				ArrayList<TextView> list = (ArrayList<TextView>) v
						.getTag(R.id.tag_data_second);
				DigitCodeBean digitCodeBean = (DigitCodeBean) v
						.getTag(R.id.tag_data_first);
				digitCodeBean.baiThirdNumbers.clear();
				// Redraws at once so the 重 button loses its digits while the dialog is still open.
				showResult(digitCodeBean);
				for (TextView item : list) {
					item.setTextColor(getResources().getColor(
							R.color.text_color_level_3));
					item.setBackgroundResource(R.drawable.bg_num_normal_selector);
				}
			}
		});
		// Sure reads the bean and the working copy from its tags.
		sure.setTag(R.id.tag_data_first, digitCodeBean);
		sure.setTag(R.id.tag_data_second, backupSet);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DigitCodeBean digitCodeBean = (DigitCodeBean) v
						.getTag(R.id.tag_data_first);
				HashSet<Integer> hashSet = (HashSet<Integer>) v
						.getTag(R.id.tag_data_second);
				// Replace rather than merge, so digits deselected in the copy also drop out of
				// baiThirdNumbers.
				digitCodeBean.baiThirdNumbers.clear();
				digitCodeBean.baiThirdNumbers.addAll(hashSet);
				// The result is redrawn before the dialog closes, so the 重 button shows the new
				// digits.
				showResult(digitCodeBean);
				// Closes through the field, which holds this dialog unless another hundreds focus
				// picker was opened since.
				hundredsFocusDialog.cancel();

			}
		});
		// The width is set to the full screen width reported by DeviceUtils, then the picker view
		// replaces the dialog content.
		Window window = hundredsFocusDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.width = DeviceUtils.getScreenSize(this)[0]; // 设置宽度
		window.setAttributes(wlp);
		window.setContentView(dialogView);

	}

	/**
	 * Hundreds main picker. Candidates come from baiNumbers and the selection is kept in
	 * baiSecondNumbers, with up to six slots.
	 */
	private void showHundredsAttackDialog(DigitCodeBean digitCodeBean) {
		// Opens the hundreds main picker, using the same show-then-setContentView order as the
		// focus picker above.
		hundredsAttackDialog = new AlertDialog.Builder(this).create();
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.fabiao_dlg_zhu_zhong, null);
		hundredsAttackDialog.show();
		TextView tvTitle = (TextView) dialogView.findViewById(R.id.title); // 百位：选择主攻标题
		final TextView num_1 = (TextView) dialogView.findViewById(R.id.num1);
		final TextView num_2 = (TextView) dialogView.findViewById(R.id.num2);
		final TextView num_3 = (TextView) dialogView.findViewById(R.id.num3);
		final TextView num_4 = (TextView) dialogView.findViewById(R.id.num4);
		final TextView num_5 = (TextView) dialogView.findViewById(R.id.num5);
		final TextView num_6 = (TextView) dialogView.findViewById(R.id.num6);
		// Six slots; candidates beyond the sixth digit of baiNumbers get none.
		final ArrayList<TextView> list = new ArrayList<TextView>();
		list.add(num_1);
		list.add(num_2);
		list.add(num_3);
		list.add(num_4);
		list.add(num_5);
		list.add(num_6);
		// A copy of the main set. Sure writes it back and then trims baiThirdNumbers to fit inside it.
		HashSet<Integer> backupSet = (HashSet<Integer>) digitCodeBean.baiSecondNumbers
				.clone();
		Button cancel = (Button) dialogView.findViewById(R.id.btn_clear); // 清除
		Button sure = (Button) dialogView.findViewById(R.id.btn_sure); // 确定
		int k = 0;
		// Every slot is reset and hidden first, so only candidate digits are visible and tappable.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setOnClickListener(null);
			list.get(i).setText("");
			list.get(i).setTextColor(
					getResources().getColor(R.color.text_color_level_3));
			list.get(i).setBackgroundResource(
					R.drawable.bg_num_normal_selector);
			list.get(i).setVisibility(View.GONE);
		}
		// Candidate digits are baiNumbers in ascending order.
		for (int j = 0; j <= 9; j++) {
			if (digitCodeBean.baiNumbers.contains(j)) {
				TextView item = list.get(k);
				item.setVisibility(View.VISIBLE);
				item.setText("" + j);
				// The plain tag set below is the whole baiNumbers, so the limit in
				// attackNumberListener counts every candidate, including any that got no slot.
				item.setOnClickListener(attackNumberListener);
				item.setTag(R.id.tag_data_first, backupSet);// 将其设置到备份Set
				item.setTag(R.id.tag_data_second, j);// 将其数字本身设置进去
				item.setTag(digitCodeBean.baiNumbers);// 将当前号码集合设置进去
				// 显示主攻背景
				if (digitCodeBean.baiSecondNumbers.contains(j)) {
					// 显示为选中背景
					item.setTextColor(getResources().getColor(R.color.text_color_reverse));
					item.setBackgroundResource(R.drawable.bg_num_selected);
				} else {
					// 显示为常规背景
					item.setTextColor(getResources().getColor(R.color.text_color_level_3));
					item.setBackgroundResource(R.drawable.bg_num_normal_selector);
				}
				k++;
				if (k >= 6)
					break;
			}
		}
		// Titles are fixed strings; the same layout serves all eight pickers.
		tvTitle.setText("百位：选择主攻");
		cancel.setTag(R.id.tag_data_third, backupSet);
		cancel.setTag(R.id.tag_data_second, list);
		cancel.setTag(R.id.tag_data_first, digitCodeBean);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashSet<Integer> hashSet = (HashSet<Integer>) v
						.getTag(R.id.tag_data_third);
				// The working copy is emptied as well, so taps made after clear build a new main
				// set from nothing and a later sure writes that set back.
				hashSet.clear();
				ArrayList<TextView> list = (ArrayList<TextView>) v
						.getTag(R.id.tag_data_second);
				DigitCodeBean digitCodeBean = (DigitCodeBean) v
						.getTag(R.id.tag_data_first);
				digitCodeBean.baiThirdNumbers.clear(); // 百位：重点数集合Set清除
				digitCodeBean.baiSecondNumbers.clear(); // 百位：主攻数集合Set清除
				// Redraws at once; both 主 and 重 buttons fall back to their prompts.
				showResult(digitCodeBean);
				for (TextView item : list) {
					item.setTextColor(getResources().getColor(
							R.color.text_color_level_3));
					item.setBackgroundResource(R.drawable.bg_num_normal_selector);
				}
			}
		});
		// Sure reads the bean and the working copy back from its tags.
		sure.setTag(R.id.tag_data_first, digitCodeBean);
		sure.setTag(R.id.tag_data_second, backupSet);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DigitCodeBean digitCodeBean = (DigitCodeBean) v
						.getTag(R.id.tag_data_first);
				HashSet<Integer> hashSet = (HashSet<Integer>) v
						.getTag(R.id.tag_data_second);
				// Writes the working copy back in place of the old main set.
				digitCodeBean.baiSecondNumbers.clear();
				digitCodeBean.baiSecondNumbers.addAll(hashSet);// 百位：主攻号码集合Set清除，然后添加选中的号码到此
				// 排除重点内不在主攻内的号码（此逻辑：重点的范围只限于主攻内部，主攻可以更改，则重点会进行相应的限制）
				for (int i = 0; i <= 9; i++) {
					// Example: main {1, 5} and focus {5, 7} leave focus {5} after this loop.
					if (digitCodeBean.baiThirdNumbers.contains(i)
							&& !digitCodeBean.baiSecondNumbers.contains(i)) { // 百位：重点数集合Set包含的数字 且 百位：主攻数集合Set不包含的数字
						digitCodeBean.baiThirdNumbers.remove(i); // 那么百位：重点数集合Set去除此数字
					}
				}
				// Redrawn after the trim so the 重 button shows the reduced focus set.
				showResult(digitCodeBean);
				hundredsAttackDialog.cancel();
			}
		});
		// Same full-width window and content replacement as the other pickers.
		Window window = hundredsAttackDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.width = DeviceUtils.getScreenSize(this)[0]; // 设置宽度
		window.setAttributes(wlp);
		window.setContentView(dialogView);

	}

	/**
	 * Uses conflictWanfa as the body of a ConflictDialog and picks the extra tip by type: 0
	 * ding_ding, 1 ding_sha, 2 ding_si, 3 wen_sha, 4 wen_si. Callers that pass 0x02 get tip 2. Any
	 * other value leaves the tip unset.
	 */
	private void showConflictDialog(String conflictWanfa, int type) {
		ConflictDialog dialog = new ConflictDialog(this);
		dialog.setContent(conflictWanfa);

		if (type == 0)
			dialog.setExtraTips(getString(R.string.tips_fangan_conflict_type_ding_ding));
		else if (type == 1)
			dialog.setExtraTips(getString(R.string.tips_fangan_conflict_type_ding_sha));
		else if (type == 2)
			dialog.setExtraTips(getString(R.string.tips_fangan_conflict_type_ding_si));
		else if (type == 3)
			dialog.setExtraTips(getString(R.string.tips_fangan_conflict_type_wen_sha));
		else if (type == 4)
			dialog.setExtraTips(getString(R.string.tips_fangan_conflict_type_wen_si));

		// show() comes after both setters, because ConflictDialog reads content and extraTips in
		// its onCreate, which runs on the first show.
		dialog.show();
	}

	/**
	 * Units focus picker. It offers digits from geSecondNumbers and keeps the selection in
	 * geThirdNumbers, with up to five slots.
	 */
	private void showUnitsFocusDialog(DigitCodeBean digitCodeBean) {
		// Units focus picker, built like the hundreds one: a working copy of geThirdNumbers, slots
		// taken from geSecondNumbers, clear applied at once, and sure replacing the set.
		unitsFocusDialog = new AlertDialog.Builder(this).create();
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.fabiao_dlg_zhu_zhong, null);
		unitsFocusDialog.show();
		TextView tvTitle = (TextView) dialogView.findViewById(R.id.title); // 个位：选择重点标题
		final TextView num_1 = (TextView) dialogView.findViewById(R.id.num1);
		final TextView num_2 = (TextView) dialogView.findViewById(R.id.num2);
		final TextView num_3 = (TextView) dialogView.findViewById(R.id.num3);
		final TextView num_4 = (TextView) dialogView.findViewById(R.id.num4);
		final TextView num_5 = (TextView) dialogView.findViewById(R.id.num5);
		// Five slots, as in every focus picker.
		final ArrayList<TextView> list = new ArrayList<TextView>();
		list.add(num_1);
		list.add(num_2);
		list.add(num_3);
		list.add(num_4);
		list.add(num_5);
		// Sure copies this set back. Closing the dialog any other way leaves geThirdNumbers as it
		// was, unless clear already emptied it.
		HashSet<Integer> backupSet = (HashSet<Integer>) digitCodeBean.geThirdNumbers
				.clone();
		Button cancel = (Button) dialogView.findViewById(R.id.btn_clear); // 清除
		Button sure = (Button) dialogView.findViewById(R.id.btn_sure); // 确定
		int k = 0;
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setOnClickListener(null);
			list.get(i).setText("");
			list.get(i).setTextColor(
					getResources().getColor(R.color.text_color_level_3));
			list.get(i).setBackgroundResource(
					R.drawable.bg_num_normal_selector);
			list.get(i).setVisibility(View.GONE);
		}
		// Slots are filled in ascending digit order from geSecondNumbers.
		for (int j = 0; j <= 9; j++) {
			if (digitCodeBean.geSecondNumbers.contains(j)) {
				TextView item = list.get(k);
				item.setVisibility(View.VISIBLE);
				item.setText("" + j);
				// focusNumberListener limits the working copy to fewer digits than geSecondNumbers
				// holds.
				item.setOnClickListener(focusNumberListener);
				item.setTag(R.id.tag_data_first, backupSet); // 个位：重点数集合Set
				item.setTag(R.id.tag_data_second, j);
				item.setTag(digitCodeBean.geSecondNumbers); // 个位：主攻数集合Set
				// 显示重点背景（个位：重点数集合Set）
				if (digitCodeBean.geThirdNumbers.contains(j)) {
					item.setTextColor(getResources().getColor(R.color.text_color_reverse));
					item.setBackgroundResource(R.drawable.bg_num_selected);
				} else {
					item.setTextColor(getResources().getColor(R.color.text_color_level_3));
					item.setBackgroundResource(R.drawable.bg_num_normal_selector);
				}
				k++;
				// Digits in geSecondNumbers past the fifth get no slot.
				if (k >= list.size())
					break;
			}
		}
		// The title names the position and the kind of choice.
		tvTitle.setText("个位：选择重点");
		cancel.setTag(R.id.tag_data_third, backupSet); // 个位：重点数集合Set
		cancel.setTag(R.id.tag_data_second, list);
		cancel.setTag(R.id.tag_data_first, digitCodeBean);
		cancel.setOnClickListener(new View.OnClickListener() { // 清除
			@Override
			public void onClick(View v) {
				// Clear empties the copy and geThirdNumbers together, so the screen and any later
				// sure both see an empty focus set.
				HashSet<Integer> hashSet = (HashSet<Integer>) v
						.getTag(R.id.tag_data_third);
				hashSet.clear();
				ArrayList<TextView> list = (ArrayList<TextView>) v
						.getTag(R.id.tag_data_second);
				DigitCodeBean digitCodeBean = (DigitCodeBean) v
						.getTag(R.id.tag_data_first);
				digitCodeBean.geThirdNumbers.clear();// 个位：重点数集合Set
				// Redrawn before the slots are recoloured; the dialog stays open.
				showResult(digitCodeBean);
				for (TextView item : list) {
					item.setTextColor(getResources().getColor(
							R.color.text_color_level_3));
					item.setBackgroundResource(R.drawable.bg_num_normal_selector);
				}
			}
		});
		sure.setTag(R.id.tag_data_first, digitCodeBean);
		sure.setTag(R.id.tag_data_second, backupSet); // 个位：重点数集合Set
		sure.setOnClickListener(new View.OnClickListener() { // 确定
			@Override
			public void onClick(View v) {
				DigitCodeBean digitCodeBean = (DigitCodeBean) v
						.getTag(R.id.tag_data_first);
				HashSet<Integer> hashSet = (HashSet<Integer>) v
						.getTag(R.id.tag_data_second); // 个位：重点数集合Set
				// Replace, not merge: digits deselected in the copy also leave geThirdNumbers.
				digitCodeBean.geThirdNumbers.clear();
				digitCodeBean.geThirdNumbers.addAll(hashSet);// 个位：重点数集合Set
				showResult(digitCodeBean);
				// Closes the dialog held by unitsFocusDialog after the redraw.
				unitsFocusDialog.cancel();
			}
		});
		Window window = unitsFocusDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.width = DeviceUtils.getScreenSize(this)[0]; // 设置宽度
		window.setAttributes(wlp);
		window.setContentView(dialogView);
	}

	/**
	 * Units main picker. Candidates come from geNumbers and the selection is kept in
	 * geSecondNumbers; sure also trims geThirdNumbers so it stays within geSecondNumbers.
	 */
	private void showUnitsAttackDialog(DigitCodeBean digitCodeBean) {
		// Units main picker: candidates are geNumbers, edits go to a copy of geSecondNumbers, and
		// sure writes it back and then trims geThirdNumbers.
		unitsAttackDialog = new AlertDialog.Builder(this).create();
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.fabiao_dlg_zhu_zhong, null);
		unitsAttackDialog.show();
		TextView tvTitle = (TextView) dialogView.findViewById(R.id.title);
		final TextView num_1 = (TextView) dialogView.findViewById(R.id.num1);
		final TextView num_2 = (TextView) dialogView.findViewById(R.id.num2);
		final TextView num_3 = (TextView) dialogView.findViewById(R.id.num3);
		final TextView num_4 = (TextView) dialogView.findViewById(R.id.num4);
		final TextView num_5 = (TextView) dialogView.findViewById(R.id.num5);
		final TextView num_6 = (TextView) dialogView.findViewById(R.id.num6);
		final ArrayList<TextView> list = new ArrayList<TextView>();
		list.add(num_1);
		list.add(num_2);
		list.add(num_3);
		list.add(num_4);
		list.add(num_5);
		list.add(num_6);
		// Taps change only this copy until sure is pressed.
		HashSet<Integer> backupSet = (HashSet<Integer>) digitCodeBean.geSecondNumbers
				.clone(); // 个位：主攻数集合Set
		Button cancel = (Button) dialogView.findViewById(R.id.btn_clear); // 清除
		Button sure = (Button) dialogView.findViewById(R.id.btn_sure); // 确定
		int k = 0;
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setOnClickListener(null);
			list.get(i).setText("");
			list.get(i).setTextColor(
					getResources().getColor(R.color.text_color_level_3));
			list.get(i).setBackgroundResource(
					R.drawable.bg_num_normal_selector);
			list.get(i).setVisibility(View.GONE);
		}
		// attackNumberListener keeps the main set at least one digit smaller than geNumbers.
		for (int j = 0; j <= 9; j++) {
			if (digitCodeBean.geNumbers.contains(j)) {
				TextView item = list.get(k);
				item.setVisibility(View.VISIBLE);
				item.setText("" + j);
				item.setOnClickListener(attackNumberListener);
				item.setTag(R.id.tag_data_first, backupSet);// 将其设置到备份Set
				item.setTag(R.id.tag_data_second, j);// 将其数字本身设置进去
				item.setTag(digitCodeBean.geNumbers);// 将当前号码集合设置进去
				// 显示主攻背景
				if (digitCodeBean.geSecondNumbers.contains(j)) {
					item.setTextColor(getResources().getColor(R.color.text_color_reverse));
					item.setBackgroundResource(R.drawable.bg_num_selected);
				} else {
					item.setTextColor(getResources().getColor(R.color.text_color_level_3));
					item.setBackgroundResource(R.drawable.bg_num_normal_selector);
				}
				k++;
				// At most six digits from geNumbers are shown; higher ones are skipped.
				if (k >= 6)
					break;
			}
		}
		tvTitle.setText("个位：选择主攻");
		cancel.setTag(R.id.tag_data_third, backupSet);
		cancel.setTag(R.id.tag_data_second, list);
		cancel.setTag(R.id.tag_data_first, digitCodeBean);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashSet<Integer> hashSet = (HashSet<Integer>) v
						.getTag(R.id.tag_data_third);
				// Emptying the copy first means a sure after clear keeps the main set empty.
				hashSet.clear();
				ArrayList<TextView> list = (ArrayList<TextView>) v
						.getTag(R.id.tag_data_second);
				DigitCodeBean digitCodeBean = (DigitCodeBean) v
						.getTag(R.id.tag_data_first);
				digitCodeBean.geThirdNumbers.clear(); // 个位：重点数集合Set
				// Focus must stay inside main, so clearing main also clears geThirdNumbers.
				digitCodeBean.geSecondNumbers.clear();// 个位：主攻数集合Set
				// The 主 and 重 buttons both revert to their prompts in this redraw.
				showResult(digitCodeBean);	
				for (TextView item : list) {
					item.setTextColor(getResources().getColor(R.color.text_color_level_3));
					item.setBackgroundResource(R.drawable.bg_num_normal_selector);
				}
			}
		});
		// Sure reads the bean and the working copy back from its tags.
		sure.setTag(R.id.tag_data_first, digitCodeBean);
		sure.setTag(R.id.tag_data_second, backupSet);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DigitCodeBean digitCodeBean = (DigitCodeBean) v
						.getTag(R.id.tag_data_first);
				HashSet<Integer> hashSet = (HashSet<Integer>) v
						.getTag(R.id.tag_data_second); // 个位：主攻数集合Set
				digitCodeBean.geSecondNumbers.clear(); // 个位：主攻数集合Set
				digitCodeBean.geSecondNumbers.addAll(hashSet);// 个位：主攻数集合Set
				// 排除重点内不在主攻内的号码（此逻辑：重点的范围只限于主攻内部，主攻可以更改，则重点会进行相应的限制）
				for (int i = 0; i <= 9; i++) {
					// Example: geSecondNumbers {2,4} and geThirdNumbers {4,9} leave geThirdNumbers {4}.
					if (digitCodeBean.geThirdNumbers.contains(i)
							&& !digitCodeBean.geSecondNumbers.contains(i)) { // 个位：重点数集合Set包含的数字
																			// 且
																			// 个位：主攻数集合Set不包含的数字
						digitCodeBean.geThirdNumbers.remove(i); // 那么个位：重点数集合Set去除此数字
					}
				}
				// Redrawn after the trim so both buttons show the new sets; then the dialog
				// closes.
				showResult(digitCodeBean);
				unitsAttackDialog.cancel();
			}
		});
		Window window = unitsAttackDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.width = DeviceUtils.getScreenSize(this)[0]; // 设置宽度
		window.setAttributes(wlp);
		window.setContentView(dialogView);
	}

    /**
     * 确定新投注
     */
    private void collectSelections() {
        // Saved plans are gathered in list order, not map order, so the result follows the
        // adapter's type order; a saved type that has no row in the list is left out.
        ArrayList<DigitCodeBean> newPlans = new ArrayList<DigitCodeBean>();
        for (int pos = 0; pos < adapter.getCount(); pos++) {
            DashiType type = adapter.getItem(pos);
            if (savedPlans.containsKey(type.code)) {
                DigitCodeBean plan = savedPlans.get(type.code);
                newPlans.add(plan);
            }
        }

        // Posted plans are gathered the same way and returned under "posteddata".
        ArrayList<DigitCodeBean> basePlans_ = new ArrayList<DigitCodeBean>();
        for (int pos = 0; pos < adapter.getCount(); pos++) {
            DashiType type = adapter.getItem(pos);
            if (basePlans.containsKey(type.code)) {
                DigitCodeBean plan = basePlans.get(type.code);
                basePlans_.add(plan);
            }
        }

        // With no saved plan the caller gets RESULT_CANCELED and no data.
        if (newPlans.size() == 0) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            // "data" is the key onCreate reads, so the list returned here can be passed back in to
            // reopen the screen with these plans.
            Intent data = new Intent();
            Bundle b = new Bundle();
            b.putSerializable("data", newPlans);
            b.putSerializable("posteddata", basePlans_);
            data.putExtras(b);
            setResult(Activity.RESULT_OK, data);

            finish();
            finish();
        }
    }

    /**
     * 重点
     */
    private void showThousandsFocusDialog(final DigitCodeBean data) {
        // Thousands focus picker: offers the main digits in qianSecondNumbers in up to five slots
        // and edits a copy of qianThirdNumbers.
        thousandsFocusDialog = new AlertDialog.Builder(this).create();

        // As in the other pickers, the view is built after show() and set as window content at the
        // end.
        View view = LayoutInflater.from(this).inflate(R.layout.fabiao_dlg_zhu_zhong, null);
        thousandsFocusDialog.show();
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView num1 = (TextView) view.findViewById(R.id.num1);
        TextView num2 = (TextView) view.findViewById(R.id.num2);
        TextView num3 = (TextView) view.findViewById(R.id.num3);
        TextView num4 = (TextView) view.findViewById(R.id.num4);
        TextView num5 = (TextView) view.findViewById(R.id.num5);
        // Five slots; a sixth main digit onward gets no slot.
        final ArrayList<TextView> textViews = new ArrayList<TextView>();
        textViews.add(num1);
        textViews.add(num2);
        textViews.add(num3);
        textViews.add(num4);
        textViews.add(num5);

        // Taps edit only this copy, and data.qianThirdNumbers is replaced from it only when the sure
        // button is pressed, so dismissing the dialog any other way keeps the old key points.
        final HashSet<Integer> tmps = (HashSet<Integer>) data.qianThirdNumbers.clone();

        Button btnClear = (Button) view.findViewById(R.id.btn_clear);
        Button btnSure = (Button) view.findViewById(R.id.btn_sure);

        // 初始化
        for (int i = 0; i < textViews.size(); i++) {
            // Reset before filling, so slots of digits that are not main stay hidden and have no
            // listener.
            textViews.get(i).setOnClickListener(null);
            textViews.get(i).setText("");
            textViews.get(i).setTextColor(getResources().getColor(R.color.text_color_level_3));
            textViews.get(i).setBackgroundResource(R.drawable.bg_num_normal_selector);
            textViews.get(i).setVisibility(View.GONE);
        }
        int k = 0;
        // Slots take the main digits in ascending order.
        for (int i = 0; i <= 9; i++) {
            if (data.qianSecondNumbers.contains(i)) {
                TextView textView = textViews.get(k);
                textView.setVisibility(View.VISIBLE);
                textView.setText(i + "");
                // focusDigitListener keeps the copy smaller than qianSecondNumbers.
                textView.setOnClickListener(focusDigitListener);
                textView.setTag(R.id.tag_data_first, tmps);
                textView.setTag(R.id.tag_data_second, i);
                textView.setTag(data.qianSecondNumbers);
                // Initial highlight from the bean's focus set, which equals the copy here.
                if (data.qianThirdNumbers.contains(i)) {
                    textView.setTextColor(getResources().getColor(R.color.text_color_reverse));
                    textView.setBackgroundResource(R.drawable.bg_num_selected);
                } else {
                    textView.setTextColor(getResources().getColor(R.color.text_color_level_3));
                    textView.setBackgroundResource(R.drawable.bg_num_normal_selector);
                }
                k++;
                // Stops once all five slots are used.
                if (k >= textViews.size()) {
                    break;
                }
            }
        }

        // Fixed title for the thousands focus picker.
        title.setText("千位：选择重点");
        btnClear.setTag(R.id.tag_data_third, tmps);
        btnClear.setTag(R.id.tag_data_second, textViews);
        btnClear.setTag(R.id.tag_data_first, data);
        // Clear takes effect on the bean at once and redraws, while the dialog stays open for new
        // taps.
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashSet<Integer> saves = (HashSet<Integer>) v.getTag(R.id.tag_data_third);
                saves.clear();
                ArrayList<TextView> textViews = (ArrayList<TextView>) v.getTag(R.id.tag_data_second);
                DigitCodeBean data = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                data.qianThirdNumbers.clear();

                // The redraw shows "重点？" on the thousands focus button.
                showResult(data);

                for (TextView textView : textViews) {
                    textView.setTextColor(getResources().getColor(R.color.text_color_level_3));
                    textView.setBackgroundResource(R.drawable.bg_num_normal_selector);
                }
            }
        });

        btnSure.setTag(R.id.tag_data_first, data);
        btnSure.setTag(R.id.tag_data_second, tmps);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DigitCodeBean data = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                HashSet<Integer> saves = (HashSet<Integer>) v.getTag(R.id.tag_data_second);
                // The copy replaces the old focus set; the main set is not changed here.
                data.qianThirdNumbers.clear();
                data.qianThirdNumbers.addAll(saves);
                showResult(data);
                // Closes the dialog that thousandsFocusDialog holds at that moment.
                thousandsFocusDialog.cancel();
            }
        });

        Window window = thousandsFocusDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // 对话框宽度占满屏幕
        wl.width = DeviceUtils.getScreenSize(this)[0];
        window.setAttributes(wl);
        window.setContentView(view);
    }

    /**
     * 主攻
     */
    private void showThousandsAttackDialog(final DigitCodeBean data) {
        // Thousands main picker: candidates come from qianNumbers in up to six slots, and edits go
        // to a copy of qianSecondNumbers.
        thousandsAttackDialog = new AlertDialog.Builder(this).create();

        View view = LayoutInflater.from(this).inflate(R.layout.fabiao_dlg_zhu_zhong, null);
        thousandsAttackDialog.show();
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView num1 = (TextView) view.findViewById(R.id.num1);
        TextView num2 = (TextView) view.findViewById(R.id.num2);
        TextView num3 = (TextView) view.findViewById(R.id.num3);
        TextView num4 = (TextView) view.findViewById(R.id.num4);
        TextView num5 = (TextView) view.findViewById(R.id.num5);
        TextView num6 = (TextView) view.findViewById(R.id.num6);
        // Six slots; digits of qianNumbers past the sixth get none.
        final ArrayList<TextView> textViews = new ArrayList<TextView>();
        textViews.add(num1);
        textViews.add(num2);
        textViews.add(num3);
        textViews.add(num4);
        textViews.add(num5);
        textViews.add(num6);

        // Taps edit only this copy, and data.qianSecondNumbers is replaced from it only when the sure
        // button is pressed.
        final HashSet<Integer> tmps = (HashSet<Integer>) data.qianSecondNumbers.clone();

        Button btnClear = (Button) view.findViewById(R.id.btn_clear);
        Button btnSure = (Button) view.findViewById(R.id.btn_sure);

        // 初始化
        for (int i = 0; i < textViews.size(); i++) {
            textViews.get(i).setOnClickListener(null);
            textViews.get(i).setText("");
            textViews.get(i).setTextColor(getResources().getColor(R.color.text_color_level_3));
            textViews.get(i).setBackgroundResource(R.drawable.bg_num_normal_selector);
            textViews.get(i).setVisibility(View.GONE);
        }
        int k = 0;
        for (int i = 0; i <= 9; i++) {
            if (data.qianNumbers.contains(i)) {
                TextView textView = textViews.get(k);
                textView.setVisibility(View.VISIBLE);
                textView.setText(String.valueOf(i));
                // With attackNumberListener at most qianNumbers.size() − 1 digits can be main.
                textView.setOnClickListener(attackNumberListener);
                textView.setTag(R.id.tag_data_first, tmps);
                textView.setTag(R.id.tag_data_second, i);
                textView.setTag(data.qianNumbers);
                // Highlighted from the bean's main set, which equals the copy here.
                if (data.qianSecondNumbers.contains(i)) {
                    textView.setTextColor(getResources().getColor(R.color.text_color_reverse));
                    textView.setBackgroundResource(R.drawable.bg_num_selected);
                } else {
                    textView.setTextColor(getResources().getColor(R.color.text_color_level_3));
                    textView.setBackgroundResource(R.drawable.bg_num_normal_selector);
                }
                k++;
                if (k >= textViews.size()) {
                    break;
                }
            }
        }

        title.setText("千位：选择主攻");
        btnClear.setTag(R.id.tag_data_third, tmps);
        btnClear.setTag(R.id.tag_data_second, textViews);
        btnClear.setTag(R.id.tag_data_first, data);
        // Clear empties the copy and the bean's focus and main sets, redraws, and leaves the
        // dialog open.
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashSet<Integer> saves = (HashSet<Integer>) v.getTag(R.id.tag_data_third);
                saves.clear();
                final DigitCodeBean data = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                ArrayList<TextView> textViews = (ArrayList<TextView>) v.getTag(R.id.tag_data_second);

                // Focus is emptied with main, since focus may only hold main digits.
                data.qianThirdNumbers.clear();
                data.qianSecondNumbers.clear();

                showResult(data);

                for (TextView textView : textViews) {
                    textView.setTextColor(getResources().getColor(R.color.text_color_level_3));
                    textView.setBackgroundResource(R.drawable.bg_num_normal_selector);
                }
            }
        });

        btnSure.setTag(R.id.tag_data_first, data);
        btnSure.setTag(R.id.tag_data_second, tmps);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DigitCodeBean data = (DigitCodeBean) v.getTag(R.id.tag_data_first);
                HashSet<Integer> saves = (HashSet<Integer>) v.getTag(R.id.tag_data_second);
                // The copy replaces the old main set before focus is trimmed against it.
                data.qianSecondNumbers.clear();
                data.qianSecondNumbers.addAll(saves);

                // 重点只能从主攻中选，去掉已不在主攻里的重点
                for (int k = 0; k <= 9; k++) {
                    // Example: main becomes {2, 6} while focus was {6, 9}; 9 is removed and focus
                    // is {6}.
                    if (data.qianThirdNumbers.contains(k)
                            && !data.qianSecondNumbers.contains(k)) {
                        data.qianThirdNumbers.remove(k);
                    }
                }

                // Redrawn after the trim so both thousands buttons match the bean.
                showResult(data);
                thousandsAttackDialog.cancel();
            }
        });

        Window window = thousandsAttackDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // 对话框宽度占满屏幕
        wl.width = DeviceUtils.getScreenSize(this)[0];
        window.setAttributes(wl);
        window.setContentView(view);
    }

    /**
     * Rebuilds the editing area for dashiType and returns the bean that every caller stores in
     * currentPlan. Pads are highlighted from the saved plan of that type, or from a new empty
     * bean, but every listener installed here writes to currentPlan at tap time. The steps run in
     * order: buttons, generic binding of all four pads, per-type visibility and labels, then
     * type-specific rebinding for codes 12 to 25.
     */
    private DigitCodeBean setupPlanView(final DashiType dashiType) {
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll);
        // Each rebuild scrolls back to the top.
        scrollView.smoothScrollTo(0,0);
        final View qianTick = findViewById(R.id.qian_2_tick);
        final View baiTick = findViewById(R.id.bai_2_tick);
        final View shiTick = findViewById(R.id.shi_2_tick);
        final View geTick = findViewById(R.id.ge_2_tick);
        View add = findViewById(R.id.add);
        View editPart = findViewById(R.id.edit_part);
        View clearfangan = findViewById(R.id.clear);
        View edit = findViewById(R.id.edit);
        // A saved plan shows the edit area with update and clear; an unsaved type shows only the
        // add button. A new bean gets the type code, so later checks know which type it belongs
        // to.
        DigitCodeBean planBean = savedPlans.get(dashiType.code);
        if (planBean == null) {
            planBean = new DigitCodeBean();
	        planBean.typeCode = dashiType.code;
            add.setVisibility(View.VISIBLE);
            editPart.setVisibility(View.GONE);
        } else {
            add.setVisibility(View.GONE);
            editPart.setVisibility(View.VISIBLE);
        }
        //添加方按钮处理
        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Taps within 1000 ms of the last accepted tap are ignored, and an ignored tap
                // does not move the timestamp: with a tap accepted at 5000 ms, one at 5800 is
                // ignored and one at 6001 is accepted.
                Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                if(lastClickTime != null && System.currentTimeMillis() - lastClickTime <=1000){
                    return;
                }
                v.setTag(R.id.tag_data_last_time,System.currentTimeMillis());

                // keySet is a live view of savedPlans, so the size check sees the current count.
                Set<String> keys = savedPlans.keySet();
                //新方案先检查可保存的方案数
                if(!keys.contains(currentPlan.typeCode)){
                    // The cap applies only to a type that is not yet saved.
                    if(maxPlanCount == 0){
                        DialogUtils.showTipDialog(ActPostYuceFangan.this,R.string.dialog_tips,R.string.str_fangan_already_count_5_tips, R.string.sure,null);
                    } else if(keys.size()>=maxPlanCount){
                        // With as many saved types as maxPlanCount, the tip is shown and the add
                        // stops here.
                        DialogUtils.showTipDialog(ActPostYuceFangan.this,R.string.dialog_tips,R.string.str_fangan_count_5_tips,R.string.sure,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        return;
                    }
                }

                // An incomplete plan, as judged by isValid, gets a tip and is not saved.
                if(!currentPlan.isValid()) {
                    DialogUtils.showTipDialog(ActPostYuceFangan.this ,R.string.dialog_tips,R.string.str_add_fangan_not_valid,R.string.sure,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    return;
                }
                // validateRuleByType shows its own conflict dialog on a clash and returns false,
                // so nothing else is done here.
                if(!validateRuleByType(basePlans,savedPlans,currentPlan,true)){
                    return;
                }
                // Stores the currentPlan object itself. The rebuild next gives currentPlan a new
                // bean built from it, and the view switches to the edit area because the type is
                // now saved.
                savedPlans.put(currentPlan.typeCode,currentPlan);

                currentPlan = setupPlanView(DashiType.findByCode(currentPlan.typeCode));

                // Redraws the result; the counter is then rewritten with the current maxPlanCount,
                // and the confirm button is enabled because savedPlans is no longer empty.
                showResult(currentPlan);
                ((TextView)findViewById(R.id.tvConfirmNum)).setText(savedPlans.size()+"/"+maxPlanCount);
                refreshConfirmButton();

                // The list redraw recolours the row of the type just saved.
                adapter.notifyDataSetChanged();

                //展示动画
                int[] startLocation = new int[2];
                // Start and end are screen coordinates of the add button and the confirm button;
                // the end is moved 30 px right and 30 px up.
                v.getLocationOnScreen(startLocation);

                FrameLayout rootViewGroup =  findViewById(R.id.content_framelayout);
                int[] endLocation = new int[2];
                findViewById(R.id.btnConfirm).getLocationOnScreen(endLocation);
                AnimationSet animationSet = new AnimationSet(false);
                // Deltas are given in absolute pixels, so the ball travels from the add button's
                // screen position toward the confirm button in 500 ms.
                Animation translateAnim = new TranslateAnimation(Animation.ABSOLUTE, startLocation[0],
                        Animation.ABSOLUTE, endLocation[0]+30, Animation.ABSOLUTE, startLocation[1], Animation.ABSOLUTE, endLocation[1]-30);

                translateAnim.setDuration(500);
                animationSet.addAnimation(translateAnim);
                final View animView = LayoutInflater.from(ActPostYuceFangan.this).inflate(R.layout.anim_layout_red_ball,rootViewGroup,false);
                // A full-screen popup without focus hosts the ball, so it can fly over the whole
                // layout without taking input; it is dismissed when the animation ends.
                final PopupWindow popupWindow = new PopupWindow(animView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,false);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if(popupWindow!=null && popupWindow.isShowing()!= false){
                            popupWindow.dismiss();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The popup is shown at 0,0 of the root frame before the animation starts on its
                // view.
                popupWindow.setAnimationStyle(android.R.style.Animation);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(false);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.showAtLocation(rootViewGroup, Gravity.NO_GRAVITY, 0, 0);
                popupWindow.update();
                animView.startAnimation(animationSet);
            }
        });

        // Clear removes the saved plan of the current type after the user confirms; it uses the
        // same 1000 ms debounce as add.
        clearfangan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                if(lastClickTime != null && System.currentTimeMillis() - lastClickTime <=1000){
                    return;
                }
                v.setTag(R.id.tag_data_last_time,System.currentTimeMillis());

                DialogUtils.showConfirmDialog(ActPostYuceFangan.this ,R.string.dialog_tips ,R.string.str_clear_fangan_tips ,R.string.str_clear_fangan_sure
						,new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which){
                		// After removal the rebuild finds no saved plan, so currentPlan becomes a
                		// new empty bean of the same type and the add button comes back.
                		savedPlans.remove(currentPlan.typeCode);
                		currentPlan = setupPlanView(DashiType.findByCode(currentPlan.typeCode));
			            // The redraw, counter, confirm button and list are refreshed in the same
			            // order as after an add.
			            showResult(currentPlan);
                        ((TextView)findViewById(R.id.tvConfirmNum)).setText(savedPlans.size()+"/"+maxPlanCount);
                        refreshConfirmButton();
                        adapter.notifyDataSetChanged();
                        ToastUtils.showToast(ActPostYuceFangan.this,
                                R.string.str_clear_success);
                    }
                }, R.string.str_clear_fangan_no,null);
            }
        });

        // Update is reachable only from the edit area, which is shown only for saved types, so the
        // type is already counted and the cap is not checked.
        edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                if(lastClickTime != null && System.currentTimeMillis() - lastClickTime <=1000){
                    return;
                }
                v.setTag(R.id.tag_data_last_time,System.currentTimeMillis());


                Set<String> keys = savedPlans.keySet();

                // An incomplete plan cannot replace the saved one.
                if(!currentPlan.isValid()) {
                    DialogUtils.showTipDialog(ActPostYuceFangan.this ,R.string.dialog_tips,R.string.str_update_fangan_not_valid,R.string.sure,new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {

				        }
				    });
                    return;
                }
                // The same rules as for a new plan; the saved copy of this type is excluded from
                // the comparison by the lookups.
                if(!validateRuleByType(basePlans,savedPlans,currentPlan,true)){
                    return;
                }

                // Replaces the saved plan of this type; the count stays the same.
                savedPlans.put(currentPlan.typeCode,currentPlan);

                currentPlan = setupPlanView(DashiType.findByCode(currentPlan.typeCode));

                showResult(currentPlan);

                ((TextView)findViewById(R.id.tvConfirmNum)).setText(savedPlans.size()+"/"+maxPlanCount);
                refreshConfirmButton();
                
                adapter.notifyDataSetChanged();
                // After the toast the edit label returns to the unchanged wording, since current
                // and saved now match.
                ToastUtils.showToast(ActPostYuceFangan.this,
                        R.string.str_edit_success);
                ((TextView)findViewById(R.id.edit)).setText(R.string.str_gengxinfangan);
            }
        });
        
        // code picks the per-type layout further down.
        String code = dashiType.code;
        final List<View> queItemViewList = new ArrayList<View>();
		final List<TextView> numViewList = new ArrayList<TextView>();

        // Every pad shows the type's tip text.
        TextView tipsView = (TextView) qianTick.findViewById(R.id.tips);
        int tipResId = dashiType.tipResId;
        tipsView.setText(tipResId);

        	// Collects the ten digit cells of the thousands pad in order 0 to 9, so list index
        	// equals digit.
        	View t = qianTick.findViewById(R.id.q_0);
        	TextView numView = (TextView) t.findViewById(R.id.num);
			queItemViewList.add(t);
			numViewList.add(numView);

        	t = qianTick.findViewById(R.id.q_1);
        	numView = (TextView) t.findViewById(R.id.num);
			queItemViewList.add(t);
			numViewList.add(numView);

	        t = qianTick.findViewById(R.id.q_2);
	        numView = (TextView) t.findViewById(R.id.num);
			queItemViewList.add(t);
			numViewList.add(numView);

	        t = qianTick.findViewById(R.id.q_3);
	        numView = (TextView) t.findViewById(R.id.num);
			queItemViewList.add(t);
			numViewList.add(numView);

	        t = qianTick.findViewById(R.id.q_4);
	        numView = (TextView) t.findViewById(R.id.num);
			queItemViewList.add(t);
			numViewList.add(numView);

	        t = qianTick.findViewById(R.id.q_5);
	        numView = (TextView) t.findViewById(R.id.num);
			queItemViewList.add(t);
			numViewList.add(numView);

	        t = qianTick.findViewById(R.id.q_6);
	        numView = (TextView) t.findViewById(R.id.num);
			queItemViewList.add(t);
			numViewList.add(numView);

	        t = qianTick.findViewById(R.id.q_7);
	        numView = (TextView) t.findViewById(R.id.num);
			queItemViewList.add(t);
			numViewList.add(numView);

	        t = qianTick.findViewById(R.id.q_8);
	        numView = (TextView) t.findViewById(R.id.num);
			queItemViewList.add(t);
			numViewList.add(numView);

	        t = qianTick.findViewById(R.id.q_9);
	        numView = (TextView) t.findViewById(R.id.num);
			queItemViewList.add(t);
			numViewList.add(numView);

        	// Generic binding for the thousands pad. Each cell's plain tag is its selection flag
        	// (1 when the digit is in the plan's qianNumbers), tag_data_first its digit, and
        	// tag_data_second the pad view.
        	for (int i = 0; i < 10; i++) {
        		queItemViewList.get(i).setTag(R.id.tag_data_second,qianTick);
				TextView textView = numViewList.get(i);
				queItemViewList.get(i).setTag(0);
				queItemViewList.get(i).setTag(R.id.tag_data_first, i);
				textView.setText(i + "");
				if (planBean.qianNumbers.contains(i)) {
					textView.setSelected(true);
					queItemViewList.get(i).setTag(1);
				} else {
					textView.setSelected(false);
				}
				// This listener serves the four-position types. Codes 12, 13, 14, 18 and 22 to 25
				// replace it further down with their own, since a view keeps only its last click
				// listener.
				queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// canAddPost blocks editing an unsaved type once the saved count has
						// reached maxPlanCount.
						if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
							return;
						}

						// The type's maxLength is looked up again at each tap, from the type of
						// currentPlan.
						int item = (Integer) v.getTag(R.id.tag_data_first);
						// The cap blocks only new digits. A digit already chosen can still be
						// tapped to deselect it even when the list is full. For example, with
						// maxLength 3 and {1, 4, 7} chosen, tapping 2 shows the hint, but
						// tapping 4 removes it.
						if( currentPlan.qianNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxLength && !currentPlan.qianNumbers.contains(item)){
							ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
							return;
						}
						// The flag flips between 0 and 1 on each accepted tap.
						int tag = ((Integer) v.getTag()).intValue();
						tag++;
						tag %= 2;
						v.setTag(tag);
						TextView textView = (TextView) v.findViewById(R.id.num);
						// Deselecting removes the digit from all three qian sets, so main and
						// focus drop a digit that is no longer picked.
						if (tag == 0) {
							textView.setSelected(false);
							currentPlan.qianNumbers.remove((Integer)item);
							currentPlan.qianSecondNumbers.remove((Integer)item);
							currentPlan.qianThirdNumbers.remove((Integer)item);
						}
						// Selecting adds the digit and makes sure it is in neither main nor focus;
						// those are chosen later in the pickers.
						if (tag == 1) {
							textView.setSelected(true);
							currentPlan.qianNumbers.add((Integer)item);
							currentPlan.qianSecondNumbers.remove((Integer)item);
							currentPlan.qianThirdNumbers.remove((Integer)item);
						}
						if (tag == 2) {
							textView.setSelected(true);
							currentPlan.qianNumbers.add((Integer)item);
							currentPlan.qianSecondNumbers.add((Integer)item);
							currentPlan.qianThirdNumbers.remove((Integer)item);
						}
						if (tag == 3) {
							textView.setSelected(true);
							currentPlan.qianNumbers.add((Integer)item);
							currentPlan.qianSecondNumbers.add((Integer)item);
							currentPlan.qianThirdNumbers.add((Integer)item);
						}
						// Refreshes the edit label and then the result after each change on this
						// pad.
						updateSubmitText();
						showResult(currentPlan);
					}
				});
			}
        	// The two lists are emptied and refilled for the next pad, so each pad's loop sees
        	// only its own cells.
        	queItemViewList.clear();
        	numViewList.clear();

			// Hundreds pad, bound the same way from baiNumbers; codes 15 and 19 replace these
			// listeners.
			tipsView = (TextView) baiTick.findViewById(R.id.tips);
	        tipResId = dashiType.tipResId;
	        tipsView.setText(tipResId);

        	t = baiTick.findViewById(R.id.q_0);
	        numView = (TextView) t.findViewById(R.id.num);
			queItemViewList.add(t);
			numViewList.add(numView);

	        t = baiTick.findViewById(R.id.q_1);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = baiTick.findViewById(R.id.q_2);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = baiTick.findViewById(R.id.q_3);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = baiTick.findViewById(R.id.q_4);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = baiTick.findViewById(R.id.q_5);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = baiTick.findViewById(R.id.q_6);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = baiTick.findViewById(R.id.q_7);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = baiTick.findViewById(R.id.q_8);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = baiTick.findViewById(R.id.q_9);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

        	for (int i = 0; i < 10; i++) {
	        	queItemViewList.get(i).setTag(R.id.tag_data_second,baiTick);
				TextView textView = numViewList.get(i);
				queItemViewList.get(i).setTag(0);
				queItemViewList.get(i).setTag(R.id.tag_data_first, i);
				textView.setText(i + "");
				if (planBean.baiNumbers.contains(i)) {
					textView.setSelected(true);
					queItemViewList.get(i).setTag(1);
				} else {
					textView.setSelected(false);
				}
				queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
							return;
						}

						int item = (Integer) v.getTag(R.id.tag_data_first);
						// Same cap rule: a new digit past maxLength shows the type's tip, and
						// removing a digit is always allowed.
						if( currentPlan.baiNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxLength && !currentPlan.baiNumbers.contains(item)){
							ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
							return;
						}
						int tag = ((Integer) v.getTag()).intValue();
						tag++;
						tag %= 2;
						v.setTag(tag);
						TextView textView = (TextView) v.findViewById(R.id.num);
						// Deselecting removes the digit from all three bai sets.
						if (tag == 0) {
							textView.setSelected(false);
							currentPlan.baiNumbers.remove((Integer)item);
							currentPlan.baiSecondNumbers.remove((Integer)item);
							currentPlan.baiThirdNumbers.remove((Integer)item);
						}
						if (tag == 1) {
							textView.setSelected(true);
							currentPlan.baiNumbers.add((Integer)item);
							currentPlan.baiSecondNumbers.remove((Integer)item);
							currentPlan.baiThirdNumbers.remove((Integer)item);
						}
						if (tag == 2) {
							textView.setSelected(true);
							currentPlan.baiNumbers.add((Integer)item);
							currentPlan.baiSecondNumbers.add((Integer)item);
							currentPlan.baiThirdNumbers.remove((Integer)item);
						}
						if (tag == 3) {
							textView.setSelected(true);
							currentPlan.baiNumbers.add((Integer)item);
							currentPlan.baiSecondNumbers.add((Integer)item);
							currentPlan.baiThirdNumbers.add((Integer)item);
						}
						// Redraws the result after every change.
						showResult(currentPlan);
					}
				});
			}

        queItemViewList.clear();
        	numViewList.clear();

			// Tens pad, bound from shiNumbers; codes 16 and 20 replace these listeners.
			tipsView = (TextView) shiTick.findViewById(R.id.tips);
	        tipResId = dashiType.tipResId;
	        tipsView.setText(tipResId);

        	t = shiTick.findViewById(R.id.q_0);
	        numView = (TextView) t.findViewById(R.id.num);
			queItemViewList.add(t);
			numViewList.add(numView);

	        t = shiTick.findViewById(R.id.q_1);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = shiTick.findViewById(R.id.q_2);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = shiTick.findViewById(R.id.q_3);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = shiTick.findViewById(R.id.q_4);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = shiTick.findViewById(R.id.q_5);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = shiTick.findViewById(R.id.q_6);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = shiTick.findViewById(R.id.q_7);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = shiTick.findViewById(R.id.q_8);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = shiTick.findViewById(R.id.q_9);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

        	for (int i = 0; i < 10; i++) {
	        	queItemViewList.get(i).setTag(R.id.tag_data_second,shiTick);
				TextView textView = numViewList.get(i);
				queItemViewList.get(i).setTag(0);
				queItemViewList.get(i).setTag(R.id.tag_data_first, i);
				textView.setText(i + "");
				if (planBean.shiNumbers.contains(i)) {
					textView.setSelected(true);
					queItemViewList.get(i).setTag(1);
				} else {
					textView.setSelected(false);
				}
				queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
							return;
						}

						int item = (Integer) v.getTag(R.id.tag_data_first);
						// Same cap and toggle rules on the shi sets.
						if( currentPlan.shiNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxLength && !currentPlan.shiNumbers.contains(item)){
							ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
							return;
						}
						int tag = ((Integer) v.getTag()).intValue();
						tag++;
						tag %= 2;
						v.setTag(tag);
						TextView textView = (TextView) v.findViewById(R.id.num);
						if (tag == 0) {
							textView.setSelected(false);
							currentPlan.shiNumbers.remove((Integer)item);
							currentPlan.shiSecondNumbers.remove((Integer)item);
							currentPlan.shiThirdNumbers.remove((Integer)item);
						}
						if (tag == 1) {
							textView.setSelected(true);
							currentPlan.shiNumbers.add((Integer)item);
							currentPlan.shiSecondNumbers.remove((Integer)item);
							currentPlan.shiThirdNumbers.remove((Integer)item);
						}
						if (tag == 2) {
							textView.setSelected(true);
							currentPlan.shiNumbers.add((Integer)item);
							currentPlan.shiSecondNumbers.add((Integer)item);
							currentPlan.shiThirdNumbers.remove((Integer)item);
						}
						if (tag == 3) {
							textView.setSelected(true);
							currentPlan.shiNumbers.add((Integer)item);
							currentPlan.shiSecondNumbers.add((Integer)item);
							currentPlan.shiThirdNumbers.add((Integer)item);
						}
						showResult(currentPlan);
					}
				});
			}
        queItemViewList.clear();
        	numViewList.clear();

			// Units pad, bound from geNumbers; codes 17 and 21 replace these listeners.
			tipsView = (TextView) geTick.findViewById(R.id.tips);
	        tipResId = dashiType.tipResId;
	        tipsView.setText(tipResId);

        	t = geTick.findViewById(R.id.q_0);
	        numView = (TextView) t.findViewById(R.id.num);
			queItemViewList.add(t);
			numViewList.add(numView);

	        t = geTick.findViewById(R.id.q_1);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = geTick.findViewById(R.id.q_2);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = geTick.findViewById(R.id.q_3);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = geTick.findViewById(R.id.q_4);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = geTick.findViewById(R.id.q_5);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = geTick.findViewById(R.id.q_6);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = geTick.findViewById(R.id.q_7);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = geTick.findViewById(R.id.q_8);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = geTick.findViewById(R.id.q_9);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

        	for (int i = 0; i < 10; i++) {
	        	queItemViewList.get(i).setTag(R.id.tag_data_second,geTick);
				TextView textView = numViewList.get(i);
				queItemViewList.get(i).setTag(0);
				queItemViewList.get(i).setTag(R.id.tag_data_first, i);
				textView.setText(i + "");
				if (planBean.geNumbers.contains(i)) {
					textView.setSelected(true);
					queItemViewList.get(i).setTag(1);
				} else {
					textView.setSelected(false);
				}
				queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
							return;
						}

						int item = (Integer) v.getTag(R.id.tag_data_first);
						// Same cap and toggle rules on the ge sets.
						if( currentPlan.geNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxLength && !currentPlan.geNumbers.contains(item)){
							ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
							return;
						}
						int tag = ((Integer) v.getTag()).intValue();
						tag++;
						tag %= 2;
						v.setTag(tag);
						TextView textView = (TextView) v.findViewById(R.id.num);
						if (tag == 0) {
							textView.setSelected(false);
							currentPlan.geNumbers.remove((Integer)item);
							currentPlan.geSecondNumbers.remove((Integer)item);
							currentPlan.geThirdNumbers.remove((Integer)item);
						}
						if (tag == 1) {
							textView.setSelected(true);
							currentPlan.geNumbers.add((Integer)item);
							currentPlan.geSecondNumbers.remove((Integer)item);
							currentPlan.geThirdNumbers.remove((Integer)item);
						}
						if (tag == 2) {
							textView.setSelected(true);
							currentPlan.geNumbers.add((Integer)item);
							currentPlan.geSecondNumbers.add((Integer)item);
							currentPlan.geThirdNumbers.remove((Integer)item);
						}
						if (tag == 3) {
							textView.setSelected(true);
							currentPlan.geNumbers.add((Integer)item);
							currentPlan.geSecondNumbers.add((Integer)item);
							currentPlan.geThirdNumbers.add((Integer)item);
						}
						showResult(currentPlan);
					}
				});
			}
        // Types 1 to 10 each show two or three pads and give every visible pad its position label;
        // the pad set matches the rows showResult draws for the same type.
        if (code.equals("1")) {
            qianTick.setVisibility(View.VISIBLE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.VISIBLE);
            TextView qianDescView = (TextView ) qianTick.findViewById(R.id.desc);
            qianDescView.setText(R.string.suoshui_num_pos_A);
            TextView geDescView = (TextView ) geTick.findViewById(R.id.desc);
            geDescView.setText(R.string.suoshui_num_pos_D);
        } else if ("2".equals(code)) {
            qianTick.setVisibility(View.GONE);
            baiTick.setVisibility(View.VISIBLE);
            shiTick.setVisibility(View.VISIBLE);
            geTick.setVisibility(View.GONE);
            TextView baiDescView = (TextView ) baiTick.findViewById(R.id.desc);
            baiDescView.setText(R.string.suoshui_num_pos_B);
            TextView shiDescView = (TextView ) shiTick.findViewById(R.id.desc);
            shiDescView.setText(R.string.suoshui_num_pos_C);
        } else if ("3".equals(code)) {
            qianTick.setVisibility(View.VISIBLE);
            baiTick.setVisibility(View.VISIBLE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.GONE);
            TextView qianDescView = (TextView ) qianTick.findViewById(R.id.desc);
            qianDescView.setText(R.string.suoshui_num_pos_A);
            TextView baiDescView = (TextView ) baiTick.findViewById(R.id.desc);
            baiDescView.setText(R.string.suoshui_num_pos_B);
        } else if ("4".equals(code)) {
            qianTick.setVisibility(View.VISIBLE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.VISIBLE);
            geTick.setVisibility(View.GONE);
            TextView qianDescView = (TextView ) qianTick.findViewById(R.id.desc);
            qianDescView.setText(R.string.suoshui_num_pos_A);
            TextView shiDescView = (TextView ) shiTick.findViewById(R.id.desc);
            shiDescView.setText(R.string.suoshui_num_pos_C);
        } else if ("5".equals(code)) {
            qianTick.setVisibility(View.GONE);
            baiTick.setVisibility(View.VISIBLE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.VISIBLE);
            TextView baiDescView = (TextView ) baiTick.findViewById(R.id.desc);
            baiDescView.setText(R.string.suoshui_num_pos_B);
            TextView geDescView = (TextView ) geTick.findViewById(R.id.desc);
            geDescView.setText(R.string.suoshui_num_pos_D);
        } else if ("6".equals(code)) {
            qianTick.setVisibility(View.GONE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.VISIBLE);
            geTick.setVisibility(View.VISIBLE);
            TextView shiDescView = (TextView ) shiTick.findViewById(R.id.desc);
            shiDescView.setText(R.string.suoshui_num_pos_C);
            TextView geDescView = (TextView ) geTick.findViewById(R.id.desc);
            geDescView.setText(R.string.suoshui_num_pos_D);
        } else if ("7".equals(code)) {
            qianTick.setVisibility(View.VISIBLE);
            baiTick.setVisibility(View.VISIBLE);
            shiTick.setVisibility(View.VISIBLE);
            geTick.setVisibility(View.GONE);
            TextView qianDescView = (TextView ) qianTick.findViewById(R.id.desc);
            qianDescView.setText(R.string.suoshui_num_pos_A);
            TextView baiDescView = (TextView ) baiTick.findViewById(R.id.desc);
            baiDescView.setText(R.string.suoshui_num_pos_B);
            TextView shiDescView = (TextView ) shiTick.findViewById(R.id.desc);
            shiDescView.setText(R.string.suoshui_num_pos_C);
        } else if ("8".equals(code)) {
            qianTick.setVisibility(View.VISIBLE);
            baiTick.setVisibility(View.VISIBLE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.VISIBLE);
            TextView qianDescView = (TextView ) qianTick.findViewById(R.id.desc);
            qianDescView.setText(R.string.suoshui_num_pos_A);
            TextView baiDescView = (TextView ) baiTick.findViewById(R.id.desc);
            baiDescView.setText(R.string.suoshui_num_pos_B);
            TextView geDescView = (TextView ) geTick.findViewById(R.id.desc);
            geDescView.setText(R.string.suoshui_num_pos_D);
        } else if ("9".equals(code)) {
            qianTick.setVisibility(View.VISIBLE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.VISIBLE);
            geTick.setVisibility(View.VISIBLE);
            TextView qianDescView = (TextView ) qianTick.findViewById(R.id.desc);
            qianDescView.setText(R.string.suoshui_num_pos_A);
            TextView shiDescView = (TextView ) shiTick.findViewById(R.id.desc);
            shiDescView.setText(R.string.suoshui_num_pos_C);
            TextView geDescView = (TextView ) geTick.findViewById(R.id.desc);
            geDescView.setText(R.string.suoshui_num_pos_D);
        } else if ("10".equals(code)) {
            qianTick.setVisibility(View.GONE);
            baiTick.setVisibility(View.VISIBLE);
            shiTick.setVisibility(View.VISIBLE);
            geTick.setVisibility(View.VISIBLE);
            TextView baiDescView = (TextView ) baiTick.findViewById(R.id.desc);
            baiDescView.setText(R.string.suoshui_num_pos_B);
            TextView shiDescView = (TextView ) shiTick.findViewById(R.id.desc);
            shiDescView.setText(R.string.suoshui_num_pos_C);
            TextView geDescView = (TextView ) geTick.findViewById(R.id.desc);
            geDescView.setText(R.string.suoshui_num_pos_D);
        }

		// Type 11 shows all four pads with their labels.
		if ("11".equals(code)) {
			qianTick.setVisibility(View.VISIBLE);
			baiTick.setVisibility(View.VISIBLE);
			shiTick.setVisibility(View.VISIBLE);
			geTick.setVisibility(View.VISIBLE);
			TextView qianDescView = (TextView ) qianTick.findViewById(R.id.desc);
			qianDescView.setText(R.string.suoshui_num_pos_A);
			TextView baiDescView = (TextView ) baiTick.findViewById(R.id.desc);
			baiDescView.setText(R.string.suoshui_num_pos_B);
			TextView shiDescView = (TextView ) shiTick.findViewById(R.id.desc);
			shiDescView.setText(R.string.suoshui_num_pos_C);
			TextView geDescView = (TextView ) geTick.findViewById(R.id.desc);
			geDescView.setText(R.string.suoshui_num_pos_D);
		}

        // Type 12 reuses the thousands pad for a list of two-digit groups kept in renxuan2Codes
        // and rebinds every cell with a listener that appends to that string.
        if ("12".equals(code)) {
            qianTick.setVisibility(View.VISIBLE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.GONE);
            TextView qianDescView = (TextView ) qianTick.findViewById(R.id.desc);
            qianDescView.setText(R.string.str_renxuan2);
            queItemViewList.clear();
            numViewList.clear();
            View t0 = qianTick.findViewById(R.id.q_0);
            TextView numView0 = (TextView) t0.findViewById(R.id.num);
            queItemViewList.add(t0);
            numViewList.add(numView0);

            View t1 = qianTick.findViewById(R.id.q_1);
            TextView numView1 = (TextView) t1.findViewById(R.id.num);
            queItemViewList.add(t1);
            numViewList.add(numView1);

            View t2 = qianTick.findViewById(R.id.q_2);
            TextView numView2 = (TextView) t2.findViewById(R.id.num);
            queItemViewList.add(t2);
            numViewList.add(numView2);

            View t3 = qianTick.findViewById(R.id.q_3);
            TextView numView3 = (TextView) t3.findViewById(R.id.num);
            queItemViewList.add(t3);
            numViewList.add(numView3);

            View t4 = qianTick.findViewById(R.id.q_4);
            TextView numView4 = (TextView) t4.findViewById(R.id.num);
            queItemViewList.add(t4);
            numViewList.add(numView4);

            View t5 = qianTick.findViewById(R.id.q_5);
            TextView numView5 = (TextView) t5.findViewById(R.id.num);
            queItemViewList.add(t5);
            numViewList.add(numView5);

            View t6 = qianTick.findViewById(R.id.q_6);
            TextView numView6 = (TextView) t6.findViewById(R.id.num);
            queItemViewList.add(t6);
            numViewList.add(numView6);

            View t7 = qianTick.findViewById(R.id.q_7);
            TextView numView7 = (TextView) t7.findViewById(R.id.num);
            queItemViewList.add(t7);
            numViewList.add(numView7);

            View t8 = qianTick.findViewById(R.id.q_8);
            TextView numView8 = (TextView) t8.findViewById(R.id.num);
            queItemViewList.add(t8);
            numViewList.add(numView8);

            View t9 = qianTick.findViewById(R.id.q_9);
            TextView numView9 = (TextView) t9.findViewById(R.id.num);
            queItemViewList.add(t9);
            numViewList.add(numView9);

            // Cells get fresh flags and digits; the listener below does not read the flag.
            for (int i = 0; i < 10; i++) {
                TextView textView = numViewList.get(i);
                queItemViewList.get(i).setTag(0);
                queItemViewList.get(i).setTag(R.id.tag_data_first, i);
                textView.setText(i+"");
                queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The same saved-count guard as the other pads.
                        if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
                            return;
                        }

                        int item = (Integer) v.getTag(R.id.tag_data_first);
                        // old is the whole code string; each accepted tap adds one digit to it.
                        String old = currentPlan.renxuan2Codes;
                        // Length cap for maxLength full groups: each group is 2 digits plus a
                        // comma, minus the last comma. With maxLength 3 the cap is (3−1)×3+2
                        // = 8, e.g. "07,35,19". Once reached, every further tap only shows the
                        // hint.
                        if(old.length()>=((DashiType.findByCode(currentPlan.typeCode).maxLength-1)*3+2)){
                            ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
                            return;
                        }
                        // 每组两位，组间以逗号分隔，组内数字按升序排列
                        int r = old.length() % 3;
                        // r is the length modulo 3, and a group with its comma takes 3 characters:
                        // r 0 or 1 means the last group has at most one digit, so the tap joins
                        // it; r 2 means the group is full, so a comma starts a new one. Example:
                        // "" → "3" → "35" → "35,7", then tapping 2 makes "35,27".
                        if(r==0 || r==1){
                            if(!TextUtils.isEmpty(old)){
                                String[] keys = old.split(",");
                                String last = keys[keys.length-1];
                                String newKey = "";
                                if(last.length()>0){
                                    // Keeps each pair ascending: when the group's digit is not
                                    // smaller than the tap, the tap goes in front. Group "7" plus
                                    // 2 gives "27"; group "2" plus 5 gives "25".
                                    if(Integer.parseInt(last.charAt(0)+"")>=item){
                                        newKey = item+last;
                                    }else{
                                        newKey = last+item;
                                    }
                                }else{
                                    newKey = item+"";
                                }
                                // A finished group equal to an earlier one is refused with a toast
                                // and the string is left unchanged: "35,3" plus 5 would make a
                                // second "35".
                                for(int i=0;i<keys.length-1;i++){
                                    String key = keys[i];
                                    if(newKey.equals(key)){
                                        ToastUtils.showToast(ActPostYuceFangan.this,R.string.str_fangan_repeated);
                                        return;
                                    }
                                }
                                // Rebuilds the string from the earlier groups followed by the new
                                // last group.
                                old = "";
                                for(int i=0;i<keys.length-1;i++){
                                    String key = keys[i];
                                    old += key+",";
                                }
                                old += newKey;
                            }else{
                                // The first digit of an empty string is added as it is.
                                old += item;
                            }
                        }else{
                            old += ","+item;
                        }
                        // The string is written back only after every check passed.
                        currentPlan.renxuan2Codes = old;
                        showResult(currentPlan);
                    }
                });
            }
        }
        // Type 13 works the same way with three-digit groups in renxuan3Codes; every cell starts
        // unselected.
        if ("13".equals(code)) {
            qianTick.setVisibility(View.VISIBLE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.GONE);
            TextView qianDescView = (TextView ) qianTick.findViewById(R.id.desc);
            qianDescView.setText(R.string.str_renxuan3);
            queItemViewList.clear();
            numViewList.clear();
            View t0 = qianTick.findViewById(R.id.q_0);
            TextView numView0 = (TextView) t0.findViewById(R.id.num);
            queItemViewList.add(t0);
            numViewList.add(numView0);

            View t1 = qianTick.findViewById(R.id.q_1);
            TextView numView1 = (TextView) t1.findViewById(R.id.num);
            queItemViewList.add(t1);
            numViewList.add(numView1);

            View t2 = qianTick.findViewById(R.id.q_2);
            TextView numView2 = (TextView) t2.findViewById(R.id.num);
            queItemViewList.add(t2);
            numViewList.add(numView2);

            View t3 = qianTick.findViewById(R.id.q_3);
            TextView numView3 = (TextView) t3.findViewById(R.id.num);
            queItemViewList.add(t3);
            numViewList.add(numView3);

            View t4 = qianTick.findViewById(R.id.q_4);
            TextView numView4 = (TextView) t4.findViewById(R.id.num);
            queItemViewList.add(t4);
            numViewList.add(numView4);

            View t5 = qianTick.findViewById(R.id.q_5);
            TextView numView5 = (TextView) t5.findViewById(R.id.num);
            queItemViewList.add(t5);
            numViewList.add(numView5);

            View t6 = qianTick.findViewById(R.id.q_6);
            TextView numView6 = (TextView) t6.findViewById(R.id.num);
            queItemViewList.add(t6);
            numViewList.add(numView6);

            View t7 = qianTick.findViewById(R.id.q_7);
            TextView numView7 = (TextView) t7.findViewById(R.id.num);
            queItemViewList.add(t7);
            numViewList.add(numView7);

            View t8 = qianTick.findViewById(R.id.q_8);
            TextView numView8 = (TextView) t8.findViewById(R.id.num);
            queItemViewList.add(t8);
            numViewList.add(numView8);

            View t9 = qianTick.findViewById(R.id.q_9);
            TextView numView9 = (TextView) t9.findViewById(R.id.num);
            queItemViewList.add(t9);
            numViewList.add(numView9);

            for (int i = 0; i < 10; i++) {
                TextView textView = numViewList.get(i);
                queItemViewList.get(i).setTag(0);
                queItemViewList.get(i).setTag(R.id.tag_data_first, i);
                textView.setText(i+"");
                textView.setSelected(false);
                queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
                            return;
                        }
                        int item = (Integer) v.getTag(R.id.tag_data_first);
                        String old = currentPlan.renxuan3Codes;
                        // Each group is 3 digits plus a comma. With maxLength 2 the cap is
                        // (2−1)×4+3 = 7, e.g. "012,345".
                        if(old.length()>=((DashiType.findByCode(currentPlan.typeCode).maxLength-1)*4+3)){
                            ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
                            return;
                        }
                        // 每组三位，组间以逗号分隔，组内数字按升序插入
                        int r = old.length()%4;
                        // r is the length modulo 4, since a group with its comma takes 4
                        // characters: r 0, 1 or 2 adds to the last group, r 3 starts a new one.
                        // Example: "" → "4" → "14"; tapping 9 gives "149", tapping 2 instead gives
                        // "124"; from "149" the next digit begins ",x".
                        if(r==0||r==1||r==2){
                            if(!TextUtils.isEmpty(old)){
                                String[] keys = old.split(",");
                                String last = keys[keys.length-1];
                                String newKey = "";
                                if(last.length()>0){
                                    // Inserts in sorted place: before the first digit, between the
                                    // two, or at the end. "14" plus 0 gives "014".
                                    if(Integer.parseInt(last.charAt(0)+"")>=item){
                                        newKey = item+last;
                                    }else if(last.length()>1){
                                        if(Integer.parseInt(last.charAt(1)+"")>=item){
                                            newKey = last.charAt(0)+""+item+last.charAt(1);
                                        }else{
                                            newKey = last+item;
                                        }
                                    }else{
                                        newKey = last+item;
                                    }
                                }else{
                                    newKey = item+"";
                                }
                                // The same duplicate-group refusal as type 12.
                                for(int i=0;i<keys.length-1;i++){
                                    String key = keys[i];
                                    if(newKey.equals(key)){
                                        ToastUtils.showToast(ActPostYuceFangan.this,R.string.str_fangan_repeated);
                                        return;
                                    }
                                }
                                old = "";
                                for(int i=0;i<keys.length-1;i++){
                                    String key = keys[i];
                                    old += key+",";
                                }
                                old += newKey;
                            }else{
                                old += item;
                            }
                        }else{
                            old += ","+item;
                        }
                        // Written back only when the tap passed every check.
                        currentPlan.renxuan3Codes = old;
                        showResult(currentPlan);
                    }
                });
            }
        }
        // Type 14 shows only the thousands pad and rebinds it; selecting adds to qianNumbers
        // alone, and deselecting removes the digit from all three qian sets.
        if ("14".equals(code)) {
            qianTick.setVisibility(View.VISIBLE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.GONE);
            TextView qianDescView = (TextView ) qianTick.findViewById(R.id.desc);
            qianDescView.setText(R.string.suoshui_num_pos_A);
            queItemViewList.clear();
            numViewList.clear();
            View t0 = qianTick.findViewById(R.id.q_0);
            TextView numView0 = (TextView) t0.findViewById(R.id.num);
            queItemViewList.add(t0);
            numViewList.add(numView0);

            View t1 = qianTick.findViewById(R.id.q_1);
            TextView numView1 = (TextView) t1.findViewById(R.id.num);
            queItemViewList.add(t1);
            numViewList.add(numView1);

            View t2 = qianTick.findViewById(R.id.q_2);
            TextView numView2 = (TextView) t2.findViewById(R.id.num);
            queItemViewList.add(t2);
            numViewList.add(numView2);

            View t3 = qianTick.findViewById(R.id.q_3);
            TextView numView3 = (TextView) t3.findViewById(R.id.num);
            queItemViewList.add(t3);
            numViewList.add(numView3);

            View t4 = qianTick.findViewById(R.id.q_4);
            TextView numView4 = (TextView) t4.findViewById(R.id.num);
            queItemViewList.add(t4);
            numViewList.add(numView4);

            View t5 = qianTick.findViewById(R.id.q_5);
            TextView numView5 = (TextView) t5.findViewById(R.id.num);
            queItemViewList.add(t5);
            numViewList.add(numView5);

            View t6 = qianTick.findViewById(R.id.q_6);
            TextView numView6 = (TextView) t6.findViewById(R.id.num);
            queItemViewList.add(t6);
            numViewList.add(numView6);

            View t7 = qianTick.findViewById(R.id.q_7);
            TextView numView7 = (TextView) t7.findViewById(R.id.num);
            queItemViewList.add(t7);
            numViewList.add(numView7);

            View t8 = qianTick.findViewById(R.id.q_8);
            TextView numView8 = (TextView) t8.findViewById(R.id.num);
            queItemViewList.add(t8);
            numViewList.add(numView8);

            View t9 = qianTick.findViewById(R.id.q_9);
            TextView numView9 = (TextView) t9.findViewById(R.id.num);
            queItemViewList.add(t9);
            numViewList.add(numView9);

            for (int i = 0; i < 10; i++) {
                TextView textView = numViewList.get(i);
                queItemViewList.get(i).setTag(0);
                queItemViewList.get(i).setTag(R.id.tag_data_first, i);
                textView.setText(i + "");
                // The flag starts at 1 for digits already in the plan.
                if (planBean.qianNumbers.contains(i)) {
                    textView.setSelected(true);
                    queItemViewList.get(i).setTag(1);
                } else {
                    textView.setSelected(false);
                }
                queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
                            return;
                        }

                        // Same cap rule as the generic pads: new digits are blocked once
                        // maxLength is reached, and deselecting is always allowed.
                        int item = (Integer) v.getTag(R.id.tag_data_first);
                        if( currentPlan.qianNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxLength && !currentPlan.qianNumbers.contains(item)){
                            ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
                            return;
                        }
                        // The flag flips between 0 and 1 as in the generic pads.
                        int tag = ((Integer) v.getTag()).intValue();
                        tag++;
                        tag %= 2;
                        v.setTag(tag);
                        TextView textView = (TextView) v.findViewById(R.id.num);
                        if (tag == 0) {
                            textView.setSelected(false);
                            currentPlan.qianNumbers.remove((Integer)item);
                            currentPlan.qianSecondNumbers.remove((Integer)item);
                            currentPlan.qianThirdNumbers.remove((Integer)item);
                        }
                        if (tag == 1) {
                            textView.setSelected(true);
                            currentPlan.qianNumbers.add((Integer)item);
                        }

                        showResult(currentPlan);
                    }
                });
            }
        }
        //15----------------------------------------------------------------------
        if ("15".equals(code)) {
            // Type 15: hundreds pad only, with the same listener shape on the bai sets.
            qianTick.setVisibility(View.GONE);
            baiTick.setVisibility(View.VISIBLE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.GONE);
            TextView baiDescView = (TextView ) baiTick.findViewById(R.id.desc);
            baiDescView.setText(R.string.suoshui_num_pos_B);
            queItemViewList.clear();
            numViewList.clear();
            View t0 = baiTick.findViewById(R.id.q_0);
            TextView numView0 = (TextView) t0.findViewById(R.id.num);
            queItemViewList.add(t0);
            numViewList.add(numView0);

            View t1 = baiTick.findViewById(R.id.q_1);
            TextView numView1 = (TextView) t1.findViewById(R.id.num);
            queItemViewList.add(t1);
            numViewList.add(numView1);

            View t2 = baiTick.findViewById(R.id.q_2);
            TextView numView2 = (TextView) t2.findViewById(R.id.num);
            queItemViewList.add(t2);
            numViewList.add(numView2);

            View t3 = baiTick.findViewById(R.id.q_3);
            TextView numView3 = (TextView) t3.findViewById(R.id.num);
            queItemViewList.add(t3);
            numViewList.add(numView3);

            View t4 = baiTick.findViewById(R.id.q_4);
            TextView numView4 = (TextView) t4.findViewById(R.id.num);
            queItemViewList.add(t4);
            numViewList.add(numView4);

            View t5 = baiTick.findViewById(R.id.q_5);
            TextView numView5 = (TextView) t5.findViewById(R.id.num);
            queItemViewList.add(t5);
            numViewList.add(numView5);

            View t6 = baiTick.findViewById(R.id.q_6);
            TextView numView6 = (TextView) t6.findViewById(R.id.num);
            queItemViewList.add(t6);
            numViewList.add(numView6);

            View t7 = baiTick.findViewById(R.id.q_7);
            TextView numView7 = (TextView) t7.findViewById(R.id.num);
            queItemViewList.add(t7);
            numViewList.add(numView7);

            View t8 = baiTick.findViewById(R.id.q_8);
            TextView numView8 = (TextView) t8.findViewById(R.id.num);
            queItemViewList.add(t8);
            numViewList.add(numView8);

            View t9 = baiTick.findViewById(R.id.q_9);
            TextView numView9 = (TextView) t9.findViewById(R.id.num);
            queItemViewList.add(t9);
            numViewList.add(numView9);


            for (int i = 0; i < 10; i++) {
                TextView textView = numViewList.get(i);
                queItemViewList.get(i).setTag(0);
                queItemViewList.get(i).setTag(R.id.tag_data_first, i);
                textView.setText(i + "");
                if (planBean.baiNumbers.contains(i)) {
                    textView.setSelected(true);
                    queItemViewList.get(i).setTag(1);
                } else {
                    textView.setSelected(false);
                }
                queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
                            return;
                        }

                        int item = (Integer) v.getTag(R.id.tag_data_first);
                        if( currentPlan.baiNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxLength && !currentPlan.baiNumbers.contains(item)){
                            ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
                            return;
                        }
                        int tag = ((Integer) v.getTag()).intValue();
                        tag++;
                        tag %= 2;
                        v.setTag(tag);
                        TextView textView = (TextView) v.findViewById(R.id.num);
                        if (tag == 0) {
                            textView.setSelected(false);
                            currentPlan.baiNumbers.remove((Integer)item);
                            currentPlan.baiSecondNumbers.remove((Integer)item);
                            currentPlan.baiThirdNumbers.remove((Integer)item);
                        }
                        if (tag == 1) {
                            textView.setSelected(true);
                            currentPlan.baiNumbers.add((Integer)item);
                        }
                        showResult(currentPlan);
                    }
                });
            }

        }
        //16---------------------------------------------------------------------------
        if ("16".equals(code)) {
            // Type 16: tens pad only, with the same listener shape on the shi sets.
            qianTick.setVisibility(View.GONE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.VISIBLE);
            geTick.setVisibility(View.GONE);
            TextView shiDescView = (TextView ) shiTick.findViewById(R.id.desc);
            shiDescView.setText(R.string.suoshui_num_pos_C);
            queItemViewList.clear();
            numViewList.clear();
            View t0 = shiTick.findViewById(R.id.q_0);
            TextView numView0 = (TextView) t0.findViewById(R.id.num);
            queItemViewList.add(t0);
            numViewList.add(numView0);

            View t1 = shiTick.findViewById(R.id.q_1);
            TextView numView1 = (TextView) t1.findViewById(R.id.num);
            queItemViewList.add(t1);
            numViewList.add(numView1);

            View t2 = shiTick.findViewById(R.id.q_2);
            TextView numView2 = (TextView) t2.findViewById(R.id.num);
            queItemViewList.add(t2);
            numViewList.add(numView2);

            View t3 = shiTick.findViewById(R.id.q_3);
            TextView numView3 = (TextView) t3.findViewById(R.id.num);
            queItemViewList.add(t3);
            numViewList.add(numView3);

            View t4 = shiTick.findViewById(R.id.q_4);
            TextView numView4 = (TextView) t4.findViewById(R.id.num);
            queItemViewList.add(t4);
            numViewList.add(numView4);

            View t5 = shiTick.findViewById(R.id.q_5);
            TextView numView5 = (TextView) t5.findViewById(R.id.num);
            queItemViewList.add(t5);
            numViewList.add(numView5);

            View t6 = shiTick.findViewById(R.id.q_6);
            TextView numView6 = (TextView) t6.findViewById(R.id.num);
            queItemViewList.add(t6);
            numViewList.add(numView6);

            View t7 = shiTick.findViewById(R.id.q_7);
            TextView numView7 = (TextView) t7.findViewById(R.id.num);
            queItemViewList.add(t7);
            numViewList.add(numView7);

            View t8 = shiTick.findViewById(R.id.q_8);
            TextView numView8 = (TextView) t8.findViewById(R.id.num);
            queItemViewList.add(t8);
            numViewList.add(numView8);

            View t9 = shiTick.findViewById(R.id.q_9);
            TextView numView9 = (TextView) t9.findViewById(R.id.num);
            queItemViewList.add(t9);
            numViewList.add(numView9);


            for (int i = 0; i < 10; i++) {
                TextView textView = numViewList.get(i);
                queItemViewList.get(i).setTag(0);
                queItemViewList.get(i).setTag(R.id.tag_data_first, i);
                textView.setText(i + "");
                if (planBean.shiNumbers.contains(i)) {
                    textView.setSelected(true);
                    queItemViewList.get(i).setTag(1);
                } else {
                    textView.setSelected(false);
                }
                queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
                            return;
                        }

                        int item = (Integer) v.getTag(R.id.tag_data_first);
                        if( currentPlan.shiNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxLength && !currentPlan.shiNumbers.contains(item)){
                            ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
                            return;
                        }
                        int tag = ((Integer) v.getTag()).intValue();
                        tag++;
                        tag %= 2;
                        v.setTag(tag);
                        TextView textView = (TextView) v.findViewById(R.id.num);
                        if (tag == 0) {
                            textView.setSelected(false);
                            currentPlan.shiNumbers.remove((Integer)item);
                            currentPlan.shiSecondNumbers.remove((Integer)item);
                            currentPlan.shiThirdNumbers.remove((Integer)item);
                        }
                        if (tag == 1) {
                            textView.setSelected(true);
                            currentPlan.shiNumbers.add((Integer)item);
                        }
                        showResult(currentPlan);
                    }
                });
            }

        }
        //17------------------------------------------------------------------
        if ("17".equals(code)) {
            // Type 17: units pad only, with the same listener shape on the ge sets.
            qianTick.setVisibility(View.GONE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.VISIBLE);
            TextView geDescView = (TextView ) geTick.findViewById(R.id.desc);
            geDescView.setText(R.string.suoshui_num_pos_D);
            queItemViewList.clear();
            numViewList.clear();
            queItemViewList.clear();
            numViewList.clear();
            View t0 = geTick.findViewById(R.id.q_0);
            TextView numView0 = (TextView) t0.findViewById(R.id.num);
            queItemViewList.add(t0);
            numViewList.add(numView0);

            View t1 = geTick.findViewById(R.id.q_1);
            TextView numView1 = (TextView) t1.findViewById(R.id.num);
            queItemViewList.add(t1);
            numViewList.add(numView1);

            View t2 = geTick.findViewById(R.id.q_2);
            TextView numView2 = (TextView) t2.findViewById(R.id.num);
            queItemViewList.add(t2);
            numViewList.add(numView2);

            View t3 = geTick.findViewById(R.id.q_3);
            TextView numView3 = (TextView) t3.findViewById(R.id.num);
            queItemViewList.add(t3);
            numViewList.add(numView3);

            View t4 = geTick.findViewById(R.id.q_4);
            TextView numView4 = (TextView) t4.findViewById(R.id.num);
            queItemViewList.add(t4);
            numViewList.add(numView4);

            View t5 = geTick.findViewById(R.id.q_5);
            TextView numView5 = (TextView) t5.findViewById(R.id.num);
            queItemViewList.add(t5);
            numViewList.add(numView5);

            View t6 = geTick.findViewById(R.id.q_6);
            TextView numView6 = (TextView) t6.findViewById(R.id.num);
            queItemViewList.add(t6);
            numViewList.add(numView6);

            View t7 = geTick.findViewById(R.id.q_7);
            TextView numView7 = (TextView) t7.findViewById(R.id.num);
            queItemViewList.add(t7);
            numViewList.add(numView7);

            View t8 = geTick.findViewById(R.id.q_8);
            TextView numView8 = (TextView) t8.findViewById(R.id.num);
            queItemViewList.add(t8);
            numViewList.add(numView8);

            View t9 = geTick.findViewById(R.id.q_9);
            TextView numView9 = (TextView) t9.findViewById(R.id.num);
            queItemViewList.add(t9);
            numViewList.add(numView9);


            for (int i = 0; i < 10; i++) {
                TextView textView = numViewList.get(i);
                queItemViewList.get(i).setTag(0);
                queItemViewList.get(i).setTag(R.id.tag_data_first, i);
                textView.setText(i + "");
                if (planBean.geNumbers.contains(i)) {
                    textView.setSelected(true);
                    queItemViewList.get(i).setTag(1);
                } else {
                    textView.setSelected(false);
                }
                queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
                            return;
                        }

                        int item = (Integer) v.getTag(R.id.tag_data_first);
                        if( currentPlan.geNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxLength && !currentPlan.geNumbers.contains(item)){
                            ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
                            return;
                        }
                        int tag = ((Integer) v.getTag()).intValue();
                        tag++;
                        tag %= 2;
                        v.setTag(tag);
                        TextView textView = (TextView) v.findViewById(R.id.num);
                        if (tag == 0) {
                            textView.setSelected(false);
                            currentPlan.geNumbers.remove((Integer)item);
                            currentPlan.geSecondNumbers.remove((Integer)item);
                            currentPlan.geThirdNumbers.remove((Integer)item);
                        }
                        if (tag == 1) {
                            textView.setSelected(true);
                            currentPlan.geNumbers.add((Integer)item);
                        }
                        showResult(currentPlan);
                    }
                });
            }

        }
        //18---------------------------------------------------------------------------------------------
        if ("18".equals(code)) {
            // Type 18 shows only the thousands pad, and taps change qianNumbers alone; showResult
            // draws this type as plain text with no main or focus buttons.
            qianTick.setVisibility(View.VISIBLE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.GONE);
            TextView qianDescView = (TextView ) qianTick.findViewById(R.id.desc);
            qianDescView.setText(R.string.suoshui_num_pos_A);
            queItemViewList.clear();
            numViewList.clear();
            View t0 = qianTick.findViewById(R.id.q_0);
            TextView numView0 = (TextView) t0.findViewById(R.id.num);
            queItemViewList.add(t0);
            numViewList.add(numView0);

            View t1 = qianTick.findViewById(R.id.q_1);
            TextView numView1 = (TextView) t1.findViewById(R.id.num);
            queItemViewList.add(t1);
            numViewList.add(numView1);

            View t2 = qianTick.findViewById(R.id.q_2);
            TextView numView2 = (TextView) t2.findViewById(R.id.num);
            queItemViewList.add(t2);
            numViewList.add(numView2);

            View t3 = qianTick.findViewById(R.id.q_3);
            TextView numView3 = (TextView) t3.findViewById(R.id.num);
            queItemViewList.add(t3);
            numViewList.add(numView3);

            View t4 = qianTick.findViewById(R.id.q_4);
            TextView numView4 = (TextView) t4.findViewById(R.id.num);
            queItemViewList.add(t4);
            numViewList.add(numView4);

            View t5 = qianTick.findViewById(R.id.q_5);
            TextView numView5 = (TextView) t5.findViewById(R.id.num);
            queItemViewList.add(t5);
            numViewList.add(numView5);

            View t6 = qianTick.findViewById(R.id.q_6);
            TextView numView6 = (TextView) t6.findViewById(R.id.num);
            queItemViewList.add(t6);
            numViewList.add(numView6);

            View t7 = qianTick.findViewById(R.id.q_7);
            TextView numView7 = (TextView) t7.findViewById(R.id.num);
            queItemViewList.add(t7);
            numViewList.add(numView7);

            View t8 = qianTick.findViewById(R.id.q_8);
            TextView numView8 = (TextView) t8.findViewById(R.id.num);
            queItemViewList.add(t8);
            numViewList.add(numView8);

            View t9 = qianTick.findViewById(R.id.q_9);
            TextView numView9 = (TextView) t9.findViewById(R.id.num);
            queItemViewList.add(t9);
            numViewList.add(numView9);


            for (int i = 0; i < 10; i++) {
                TextView textView = numViewList.get(i);
                queItemViewList.get(i).setTag(0);
                queItemViewList.get(i).setTag(R.id.tag_data_first, i);
                textView.setText(i + "");
                if (planBean.qianNumbers.contains(i)) {
                    textView.setSelected(true);
                    queItemViewList.get(i).setTag(1);
                } else {
                    textView.setSelected(false);
                }
                queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
                            return;
                        }

                        int item = (Integer) v.getTag(R.id.tag_data_first);
                        if( currentPlan.qianNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxLength && !currentPlan.qianNumbers.contains(item)){
                            ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
                            return;
                        }
                        int tag = ((Integer) v.getTag()).intValue();
                        tag++;
                        tag %= 2;
                        v.setTag(tag);
                        TextView textView = (TextView) v.findViewById(R.id.num);
                        if (tag == 0) {
                            textView.setSelected(false);
                            currentPlan.qianNumbers.remove((Integer)item);
                        }
                        if (tag == 1) {
                            textView.setSelected(true);
                            currentPlan.qianNumbers.add((Integer)item);
                        }
                        showResult(currentPlan);
                    }
                });
            }

        }
        //19----------------------------------------------------------------------------------------
        if ("19".equals(code)) {
            // Type 19: hundreds pad only, changing baiNumbers alone.
            qianTick.setVisibility(View.GONE);
            baiTick.setVisibility(View.VISIBLE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.GONE);
            TextView baiDescView = (TextView ) baiTick.findViewById(R.id.desc);
            baiDescView.setText(R.string.suoshui_num_pos_B);
            queItemViewList.clear();
            numViewList.clear();
            View t0 = baiTick.findViewById(R.id.q_0);
            TextView numView0 = (TextView) t0.findViewById(R.id.num);
            queItemViewList.add(t0);
            numViewList.add(numView0);

            View t1 = baiTick.findViewById(R.id.q_1);
            TextView numView1 = (TextView) t1.findViewById(R.id.num);
            queItemViewList.add(t1);
            numViewList.add(numView1);

            View t2 = baiTick.findViewById(R.id.q_2);
            TextView numView2 = (TextView) t2.findViewById(R.id.num);
            queItemViewList.add(t2);
            numViewList.add(numView2);

            View t3 = baiTick.findViewById(R.id.q_3);
            TextView numView3 = (TextView) t3.findViewById(R.id.num);
            queItemViewList.add(t3);
            numViewList.add(numView3);

            View t4 = baiTick.findViewById(R.id.q_4);
            TextView numView4 = (TextView) t4.findViewById(R.id.num);
            queItemViewList.add(t4);
            numViewList.add(numView4);

            View t5 = baiTick.findViewById(R.id.q_5);
            TextView numView5 = (TextView) t5.findViewById(R.id.num);
            queItemViewList.add(t5);
            numViewList.add(numView5);

            View t6 = baiTick.findViewById(R.id.q_6);
            TextView numView6 = (TextView) t6.findViewById(R.id.num);
            queItemViewList.add(t6);
            numViewList.add(numView6);

            View t7 = baiTick.findViewById(R.id.q_7);
            TextView numView7 = (TextView) t7.findViewById(R.id.num);
            queItemViewList.add(t7);
            numViewList.add(numView7);

            View t8 = baiTick.findViewById(R.id.q_8);
            TextView numView8 = (TextView) t8.findViewById(R.id.num);
            queItemViewList.add(t8);
            numViewList.add(numView8);

            View t9 = baiTick.findViewById(R.id.q_9);
            TextView numView9 = (TextView) t9.findViewById(R.id.num);
            queItemViewList.add(t9);
            numViewList.add(numView9);


            for (int i = 0; i < 10; i++) {
                TextView textView = numViewList.get(i);
                queItemViewList.get(i).setTag(0);
                queItemViewList.get(i).setTag(R.id.tag_data_first, i);
                textView.setText(i + "");
                if (planBean.baiNumbers.contains(i)) {
                    textView.setSelected(true);
                    queItemViewList.get(i).setTag(1);
                } else {
                    textView.setSelected(false);
                }
                queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
                            return;
                        }

                        int item = (Integer) v.getTag(R.id.tag_data_first);
                        if( currentPlan.baiNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxLength && !currentPlan.baiNumbers.contains(item)){
                            ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
                            return;
                        }
                        int tag = ((Integer) v.getTag()).intValue();
                        tag++;
                        tag %= 2;
                        v.setTag(tag);
                        TextView textView = (TextView) v.findViewById(R.id.num);
                        if (tag == 0) {
                            textView.setSelected(false);
                            currentPlan.baiNumbers.remove((Integer)item);
                        }
                        if (tag == 1) {
                            textView.setSelected(true);
                            currentPlan.baiNumbers.add((Integer)item);
                        }
                        showResult(currentPlan);
                    }
                });
            }

        }
        //20---------------------------------------------------------------------------------------
        if ("20".equals(code)) {
            // Type 20: tens pad only, changing shiNumbers alone. The branches for 21 to 25 hang
            // off this check as else-ifs.
            qianTick.setVisibility(View.GONE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.VISIBLE);
            geTick.setVisibility(View.GONE);
            TextView shiDescView = (TextView ) shiTick.findViewById(R.id.desc);
            shiDescView.setText(R.string.suoshui_num_pos_C);
            queItemViewList.clear();
            numViewList.clear();
            View t0 = shiTick.findViewById(R.id.q_0);
            TextView numView0 = (TextView) t0.findViewById(R.id.num);
            queItemViewList.add(t0);
            numViewList.add(numView0);

            View t1 = shiTick.findViewById(R.id.q_1);
            TextView numView1 = (TextView) t1.findViewById(R.id.num);
            queItemViewList.add(t1);
            numViewList.add(numView1);

            View t2 = shiTick.findViewById(R.id.q_2);
            TextView numView2 = (TextView) t2.findViewById(R.id.num);
            queItemViewList.add(t2);
            numViewList.add(numView2);

            View t3 = shiTick.findViewById(R.id.q_3);
            TextView numView3 = (TextView) t3.findViewById(R.id.num);
            queItemViewList.add(t3);
            numViewList.add(numView3);

            View t4 = shiTick.findViewById(R.id.q_4);
            TextView numView4 = (TextView) t4.findViewById(R.id.num);
            queItemViewList.add(t4);
            numViewList.add(numView4);

            View t5 = shiTick.findViewById(R.id.q_5);
            TextView numView5 = (TextView) t5.findViewById(R.id.num);
            queItemViewList.add(t5);
            numViewList.add(numView5);

            View t6 = shiTick.findViewById(R.id.q_6);
            TextView numView6 = (TextView) t6.findViewById(R.id.num);
            queItemViewList.add(t6);
            numViewList.add(numView6);

            View t7 = shiTick.findViewById(R.id.q_7);
            TextView numView7 = (TextView) t7.findViewById(R.id.num);
            queItemViewList.add(t7);
            numViewList.add(numView7);

            View t8 = shiTick.findViewById(R.id.q_8);
            TextView numView8 = (TextView) t8.findViewById(R.id.num);
            queItemViewList.add(t8);
            numViewList.add(numView8);

            View t9 = shiTick.findViewById(R.id.q_9);
            TextView numView9 = (TextView) t9.findViewById(R.id.num);
            queItemViewList.add(t9);
            numViewList.add(numView9);


            for (int i = 0; i < 10; i++) {
                TextView textView = numViewList.get(i);
                queItemViewList.get(i).setTag(0);
                queItemViewList.get(i).setTag(R.id.tag_data_first, i);
                textView.setText(i + "");
                if (planBean.shiNumbers.contains(i)) {
                    textView.setSelected(true);
                    queItemViewList.get(i).setTag(1);
                } else {
                    textView.setSelected(false);
                }
                queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
                            return;
                        }

                        int item = (Integer) v.getTag(R.id.tag_data_first);
                        if( currentPlan.shiNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxLength && !currentPlan.shiNumbers.contains(item)){
                            ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
                            return;
                        }
                        int tag = ((Integer) v.getTag()).intValue();
                        tag++;
                        tag %= 2;
                        v.setTag(tag);
                        TextView textView = (TextView) v.findViewById(R.id.num);
                        if (tag == 0) {
                            textView.setSelected(false);
                            currentPlan.shiNumbers.remove((Integer)item);
                        }
                        if (tag == 1) {
                            textView.setSelected(true);
                            currentPlan.shiNumbers.add((Integer)item);
                        }
                        showResult(currentPlan);
                    }
                });
            }
        }
        //21---------------------------------------------------------------------------------------
        else if ("21".equals(code)) {
            // Type 21: units pad only, changing geNumbers alone.
            qianTick.setVisibility(View.GONE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.VISIBLE);
            TextView geDescView = (TextView ) geTick.findViewById(R.id.desc);
            geDescView.setText(R.string.suoshui_num_pos_D);
            queItemViewList.clear();
            numViewList.clear();
            queItemViewList.clear();
            numViewList.clear();
            View t0 = geTick.findViewById(R.id.q_0);
            TextView numView0 = (TextView) t0.findViewById(R.id.num);
            queItemViewList.add(t0);
            numViewList.add(numView0);

            View t1 = geTick.findViewById(R.id.q_1);
            TextView numView1 = (TextView) t1.findViewById(R.id.num);
            queItemViewList.add(t1);
            numViewList.add(numView1);

            View t2 = geTick.findViewById(R.id.q_2);
            TextView numView2 = (TextView) t2.findViewById(R.id.num);
            queItemViewList.add(t2);
            numViewList.add(numView2);

            View t3 = geTick.findViewById(R.id.q_3);
            TextView numView3 = (TextView) t3.findViewById(R.id.num);
            queItemViewList.add(t3);
            numViewList.add(numView3);

            View t4 = geTick.findViewById(R.id.q_4);
            TextView numView4 = (TextView) t4.findViewById(R.id.num);
            queItemViewList.add(t4);
            numViewList.add(numView4);

            View t5 = geTick.findViewById(R.id.q_5);
            TextView numView5 = (TextView) t5.findViewById(R.id.num);
            queItemViewList.add(t5);
            numViewList.add(numView5);

            View t6 = geTick.findViewById(R.id.q_6);
            TextView numView6 = (TextView) t6.findViewById(R.id.num);
            queItemViewList.add(t6);
            numViewList.add(numView6);

            View t7 = geTick.findViewById(R.id.q_7);
            TextView numView7 = (TextView) t7.findViewById(R.id.num);
            queItemViewList.add(t7);
            numViewList.add(numView7);

            View t8 = geTick.findViewById(R.id.q_8);
            TextView numView8 = (TextView) t8.findViewById(R.id.num);
            queItemViewList.add(t8);
            numViewList.add(numView8);

            View t9 = geTick.findViewById(R.id.q_9);
            TextView numView9 = (TextView) t9.findViewById(R.id.num);
            queItemViewList.add(t9);
            numViewList.add(numView9);


            for (int i = 0; i < 10; i++) {
                TextView textView = numViewList.get(i);
                queItemViewList.get(i).setTag(0);
                queItemViewList.get(i).setTag(R.id.tag_data_first, i);
                textView.setText(i + "");
                if (planBean.geNumbers.contains(i)) {
                    textView.setSelected(true);
                    queItemViewList.get(i).setTag(1);
                } else {
                    textView.setSelected(false);
                }
                queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
                            return;
                        }

                        int item = (Integer) v.getTag(R.id.tag_data_first);
                        if( currentPlan.geNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxLength && !currentPlan.geNumbers.contains(item)){
                            ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
                            return;
                        }
                        int tag = ((Integer) v.getTag()).intValue();
                        tag++;
                        tag %= 2;
                        v.setTag(tag);
                        TextView textView = (TextView) v.findViewById(R.id.num);
                        if (tag == 0) {
                            textView.setSelected(false);
                            currentPlan.geNumbers.remove((Integer)item);
                        }
                        if (tag == 1) {
                            textView.setSelected(true);
                            currentPlan.geNumbers.add((Integer)item);
                        }
                        showResult(currentPlan);
                    }
                });
            }

        }
        else if ("22".equals(code)) {
            // Type 22 uses the thousands pad under the 头尾合 label; digits go into qianNumbers, and
            // deselecting also removes the digit from the qian main and focus sets that the type
            // 22 row of showResult edits.
            qianTick.setVisibility(View.VISIBLE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.GONE);
            TextView qianDescView = (TextView ) qianTick.findViewById(R.id.desc);
            qianDescView.setText(R.string.str_touweihe);
            queItemViewList.clear();
            numViewList.clear();
            View t0 = qianTick.findViewById(R.id.q_0);
            TextView numView0 = (TextView) t0.findViewById(R.id.num);
            queItemViewList.add(t0);
            numViewList.add(numView0);

            View t1 = qianTick.findViewById(R.id.q_1);
            TextView numView1 = (TextView) t1.findViewById(R.id.num);
            queItemViewList.add(t1);
            numViewList.add(numView1);

            View t2 = qianTick.findViewById(R.id.q_2);
            TextView numView2 = (TextView) t2.findViewById(R.id.num);
            queItemViewList.add(t2);
            numViewList.add(numView2);

            View t3 = qianTick.findViewById(R.id.q_3);
            TextView numView3 = (TextView) t3.findViewById(R.id.num);
            queItemViewList.add(t3);
            numViewList.add(numView3);

            View t4 = qianTick.findViewById(R.id.q_4);
            TextView numView4 = (TextView) t4.findViewById(R.id.num);
            queItemViewList.add(t4);
            numViewList.add(numView4);

            View t5 = qianTick.findViewById(R.id.q_5);
            TextView numView5 = (TextView) t5.findViewById(R.id.num);
            queItemViewList.add(t5);
            numViewList.add(numView5);

            View t6 = qianTick.findViewById(R.id.q_6);
            TextView numView6 = (TextView) t6.findViewById(R.id.num);
            queItemViewList.add(t6);
            numViewList.add(numView6);

            View t7 = qianTick.findViewById(R.id.q_7);
            TextView numView7 = (TextView) t7.findViewById(R.id.num);
            queItemViewList.add(t7);
            numViewList.add(numView7);

            View t8 = qianTick.findViewById(R.id.q_8);
            TextView numView8 = (TextView) t8.findViewById(R.id.num);
            queItemViewList.add(t8);
            numViewList.add(numView8);

            View t9 = qianTick.findViewById(R.id.q_9);
            TextView numView9 = (TextView) t9.findViewById(R.id.num);
            queItemViewList.add(t9);
            numViewList.add(numView9);


            for (int i = 0; i < 10; i++) {
                TextView textView = numViewList.get(i);
                queItemViewList.get(i).setTag(0);
                queItemViewList.get(i).setTag(R.id.tag_data_first, i);
                textView.setText(i + "");
                if (planBean.qianNumbers.contains(i)) {
                    textView.setSelected(true);
                    queItemViewList.get(i).setTag(1);
                } else {
                    textView.setSelected(false);
                }
                queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
                            return;
                        }

                        int item = (Integer) v.getTag(R.id.tag_data_first);
                        if( currentPlan.qianNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxLength && !currentPlan.qianNumbers.contains(item)){
                            ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
                            return;
                        }
                        int tag = ((Integer) v.getTag()).intValue();
                        tag++;
                        tag %= 2;
                        v.setTag(tag);
                        TextView textView = (TextView) v.findViewById(R.id.num);
                        if (tag == 0) {
                            textView.setSelected(false);
                            currentPlan.qianNumbers.remove((Integer)item);
                            currentPlan.qianSecondNumbers.remove((Integer)item);
                            currentPlan.qianThirdNumbers.remove((Integer)item);
                        }
                        if (tag == 1) {
                            textView.setSelected(true);
                            currentPlan.qianNumbers.add((Integer)item);
                        }
                        showResult(currentPlan);
                    }
                });
            }
        } else if ("23".equals(code)) {
            // Type 23 is the same as 22 under the 中肚合 label.
            qianTick.setVisibility(View.VISIBLE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.GONE);
            TextView qianDescView = (TextView ) qianTick.findViewById(R.id.desc);
            qianDescView.setText(R.string.str_zhongduhe);
            queItemViewList.clear();
            numViewList.clear();
            View t0 = qianTick.findViewById(R.id.q_0);
            TextView numView0 = (TextView) t0.findViewById(R.id.num);
            queItemViewList.add(t0);
            numViewList.add(numView0);

            View t1 = qianTick.findViewById(R.id.q_1);
            TextView numView1 = (TextView) t1.findViewById(R.id.num);
            queItemViewList.add(t1);
            numViewList.add(numView1);

            View t2 = qianTick.findViewById(R.id.q_2);
            TextView numView2 = (TextView) t2.findViewById(R.id.num);
            queItemViewList.add(t2);
            numViewList.add(numView2);

            View t3 = qianTick.findViewById(R.id.q_3);
            TextView numView3 = (TextView) t3.findViewById(R.id.num);
            queItemViewList.add(t3);
            numViewList.add(numView3);

            View t4 = qianTick.findViewById(R.id.q_4);
            TextView numView4 = (TextView) t4.findViewById(R.id.num);
            queItemViewList.add(t4);
            numViewList.add(numView4);

            View t5 = qianTick.findViewById(R.id.q_5);
            TextView numView5 = (TextView) t5.findViewById(R.id.num);
            queItemViewList.add(t5);
            numViewList.add(numView5);

            View t6 = qianTick.findViewById(R.id.q_6);
            TextView numView6 = (TextView) t6.findViewById(R.id.num);
            queItemViewList.add(t6);
            numViewList.add(numView6);

            View t7 = qianTick.findViewById(R.id.q_7);
            TextView numView7 = (TextView) t7.findViewById(R.id.num);
            queItemViewList.add(t7);
            numViewList.add(numView7);

            View t8 = qianTick.findViewById(R.id.q_8);
            TextView numView8 = (TextView) t8.findViewById(R.id.num);
            queItemViewList.add(t8);
            numViewList.add(numView8);

            View t9 = qianTick.findViewById(R.id.q_9);
            TextView numView9 = (TextView) t9.findViewById(R.id.num);
            queItemViewList.add(t9);
            numViewList.add(numView9);


            for (int i = 0; i < 10; i++) {
                TextView textView = numViewList.get(i);
                queItemViewList.get(i).setTag(0);
                queItemViewList.get(i).setTag(R.id.tag_data_first, i);
                textView.setText(i + "");
                if (planBean.qianNumbers.contains(i)) {
                    textView.setSelected(true);
                    queItemViewList.get(i).setTag(1);
                } else {
                    textView.setSelected(false);
                }
                queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
                            return;
                        }

                        int item = (Integer) v.getTag(R.id.tag_data_first);
                        if( currentPlan.qianNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxLength && !currentPlan.qianNumbers.contains(item)){
                            ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
                            return;
                        }
                        int tag = ((Integer) v.getTag()).intValue();
                        tag++;
                        tag %= 2;
                        v.setTag(tag);
                        TextView textView = (TextView) v.findViewById(R.id.num);
                        if (tag == 0) {
                            textView.setSelected(false);
                            currentPlan.qianNumbers.remove((Integer)item);
                            currentPlan.qianSecondNumbers.remove((Integer)item);
                            currentPlan.qianThirdNumbers.remove((Integer)item);
                        }
                        if (tag == 1) {
                            textView.setSelected(true);
                            currentPlan.qianNumbers.add((Integer)item);
                        }
                        showResult(currentPlan);
                    }
                });
            }
        } else if ("24".equals(code)) {
            // Type 24 uses the thousands pad under its own label and changes qianNumbers alone;
            // checkConflict and isFreeOfOppositePlan compare these digits with type 25.
            qianTick.setVisibility(View.VISIBLE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.GONE);
            TextView qianDescView = (TextView ) qianTick.findViewById(R.id.desc);
            qianDescView.setText(R.string.str_wenma);
            queItemViewList.clear();
            numViewList.clear();
            View t0 = qianTick.findViewById(R.id.q_0);
            TextView numView0 = (TextView) t0.findViewById(R.id.num);
            queItemViewList.add(t0);
            numViewList.add(numView0);

            View t1 = qianTick.findViewById(R.id.q_1);
            TextView numView1 = (TextView) t1.findViewById(R.id.num);
            queItemViewList.add(t1);
            numViewList.add(numView1);

            View t2 = qianTick.findViewById(R.id.q_2);
            TextView numView2 = (TextView) t2.findViewById(R.id.num);
            queItemViewList.add(t2);
            numViewList.add(numView2);

            View t3 = qianTick.findViewById(R.id.q_3);
            TextView numView3 = (TextView) t3.findViewById(R.id.num);
            queItemViewList.add(t3);
            numViewList.add(numView3);

            View t4 = qianTick.findViewById(R.id.q_4);
            TextView numView4 = (TextView) t4.findViewById(R.id.num);
            queItemViewList.add(t4);
            numViewList.add(numView4);

            View t5 = qianTick.findViewById(R.id.q_5);
            TextView numView5 = (TextView) t5.findViewById(R.id.num);
            queItemViewList.add(t5);
            numViewList.add(numView5);

            View t6 = qianTick.findViewById(R.id.q_6);
            TextView numView6 = (TextView) t6.findViewById(R.id.num);
            queItemViewList.add(t6);
            numViewList.add(numView6);

            View t7 = qianTick.findViewById(R.id.q_7);
            TextView numView7 = (TextView) t7.findViewById(R.id.num);
            queItemViewList.add(t7);
            numViewList.add(numView7);

            View t8 = qianTick.findViewById(R.id.q_8);
            TextView numView8 = (TextView) t8.findViewById(R.id.num);
            queItemViewList.add(t8);
            numViewList.add(numView8);

            View t9 = qianTick.findViewById(R.id.q_9);
            TextView numView9 = (TextView) t9.findViewById(R.id.num);
            queItemViewList.add(t9);
            numViewList.add(numView9);


            for (int i = 0; i < 10; i++) {
                TextView textView = numViewList.get(i);
                queItemViewList.get(i).setTag(0);
                queItemViewList.get(i).setTag(R.id.tag_data_first, i);
                textView.setText(i + "");
                if (planBean.qianNumbers.contains(i)) {
                    textView.setSelected(true);
                    queItemViewList.get(i).setTag(1);
                } else {
                    textView.setSelected(false);
                }
                queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
                            return;
                        }

                        int item = (Integer) v.getTag(R.id.tag_data_first);
                        if( currentPlan.qianNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxLength && !currentPlan.qianNumbers.contains(item)){
                            ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
                            return;
                        }
                        int tag = ((Integer) v.getTag()).intValue();
                        tag++;
                        tag %= 2;
                        v.setTag(tag);
                        TextView textView = (TextView) v.findViewById(R.id.num);
                        if (tag == 0) {
                            textView.setSelected(false);
                            currentPlan.qianNumbers.remove((Integer)item);
                        }
                        if (tag == 1) {
                            textView.setSelected(true);
                            currentPlan.qianNumbers.add((Integer)item);
                        }
                        showResult(currentPlan);
                    }
                });
            }
        } else if ("25".equals(code)) {
            // Type 25 has the same shape as 24; its qianNumbers are the digits every findConflict
            // check reads.
            qianTick.setVisibility(View.VISIBLE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.GONE);
            TextView qianDescView = (TextView ) qianTick.findViewById(R.id.desc);
            qianDescView.setText(R.string.str_sishu);
            queItemViewList.clear();
            numViewList.clear();
            View t0 = qianTick.findViewById(R.id.q_0);
            TextView numView0 = (TextView) t0.findViewById(R.id.num);
            queItemViewList.add(t0);
            numViewList.add(numView0);

            View t1 = qianTick.findViewById(R.id.q_1);
            TextView numView1 = (TextView) t1.findViewById(R.id.num);
            queItemViewList.add(t1);
            numViewList.add(numView1);

            View t2 = qianTick.findViewById(R.id.q_2);
            TextView numView2 = (TextView) t2.findViewById(R.id.num);
            queItemViewList.add(t2);
            numViewList.add(numView2);

            View t3 = qianTick.findViewById(R.id.q_3);
            TextView numView3 = (TextView) t3.findViewById(R.id.num);
            queItemViewList.add(t3);
            numViewList.add(numView3);

            View t4 = qianTick.findViewById(R.id.q_4);
            TextView numView4 = (TextView) t4.findViewById(R.id.num);
            queItemViewList.add(t4);
            numViewList.add(numView4);

            View t5 = qianTick.findViewById(R.id.q_5);
            TextView numView5 = (TextView) t5.findViewById(R.id.num);
            queItemViewList.add(t5);
            numViewList.add(numView5);

            View t6 = qianTick.findViewById(R.id.q_6);
            TextView numView6 = (TextView) t6.findViewById(R.id.num);
            queItemViewList.add(t6);
            numViewList.add(numView6);

            View t7 = qianTick.findViewById(R.id.q_7);
            TextView numView7 = (TextView) t7.findViewById(R.id.num);
            queItemViewList.add(t7);
            numViewList.add(numView7);

            View t8 = qianTick.findViewById(R.id.q_8);
            TextView numView8 = (TextView) t8.findViewById(R.id.num);
            queItemViewList.add(t8);
            numViewList.add(numView8);

            View t9 = qianTick.findViewById(R.id.q_9);
            TextView numView9 = (TextView) t9.findViewById(R.id.num);
            queItemViewList.add(t9);
            numViewList.add(numView9);


            for (int i = 0; i < 10; i++) {
                TextView textView = numViewList.get(i);
                queItemViewList.get(i).setTag(0);
                queItemViewList.get(i).setTag(R.id.tag_data_first, i);
                textView.setText(i + "");
                if (planBean.qianNumbers.contains(i)) {
                    textView.setSelected(true);
                    queItemViewList.get(i).setTag(1);
                } else {
                    textView.setSelected(false);
                }
                queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
                            return;
                        }

                        int item = (Integer) v.getTag(R.id.tag_data_first);
                        if( currentPlan.qianNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxLength && !currentPlan.qianNumbers.contains(item)){
                            ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
                            return;
                        }
                        int tag = ((Integer) v.getTag()).intValue();
                        tag++;
                        tag %= 2;
                        v.setTag(tag);
                        TextView textView = (TextView) v.findViewById(R.id.num);
                        if (tag == 0) {
                            textView.setSelected(false);
                            currentPlan.qianNumbers.remove((Integer)item);
                        }
                        if (tag == 1) {
                            textView.setSelected(true);
                            currentPlan.qianNumbers.add((Integer)item);
                        }
                        showResult(currentPlan);
                    }
                });
            }
        }
        // The return value, not planBean, becomes currentPlan in every caller, so it is the bean
        // the listeners above change.
        return new DigitCodeBean(planBean);
    }

	/**
	 * Alias of focusDigitListener for the tens focus picker; declared after it, so it holds the
	 * listener rather than null.
	 */
	private OnClickListener keyPointNumberListener = focusDigitListener;

	/**
	 * Tens focus picker: slots from shiSecondNumbers, up to five, editing a copy of
	 * shiThirdNumbers. It follows the other focus pickers: clear applies at once, and ok replaces
	 * the set and closes.
	 */
	private void showTensFocusDialog(DigitCodeBean digitCode){
		//思路为先找出主攻
		final AlertDialog dialog = tensFocusDialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(R.layout.fabiao_dlg_zhu_zhong, null);
		dialog.show();

		//找出那五个数字
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView num1 = (TextView) view.findViewById(R.id.num1);
		TextView num2 = (TextView) view.findViewById(R.id.num2);
		TextView num3 = (TextView) view.findViewById(R.id.num3);
		TextView num4 = (TextView) view.findViewById(R.id.num4);
		TextView num5 = (TextView) view.findViewById(R.id.num5);

		final ArrayList<TextView> listTextView = new ArrayList<TextView>();	//显示数字的textview
		listTextView.add(num1);
		listTextView.add(num2);
		listTextView.add(num3);
		listTextView.add(num4);
		listTextView.add(num5);

		// Work on a copy so that closing the dialog without ok leaves the bean's key points as
		// they were; ok copies this set back into shiThirdNumbers.
		final HashSet<Integer> dummy = (HashSet<Integer>) digitCode.shiThirdNumbers.clone();
		Button clear = (Button) view.findViewById(R.id.btn_clear);
		Button ok = (Button) view.findViewById(R.id.btn_sure);

		// Every slot is reset and hidden, so only main digits appear.
		for(int i=0; i<listTextView.size(); ++i){
			listTextView.get(i).setOnClickListener(null);
			listTextView.get(i).setText("");
			listTextView.get(i).setTextColor(getResources().getColor(R.color.text_color_level_3));
			listTextView.get(i).setBackgroundResource(R.drawable.bg_num_normal_selector);
			listTextView.get(i).setVisibility(View.GONE);
		}

		int idx = 0;
		// Only digits in shiSecondNumbers get a slot, in ascending order. There are five slots, so any
		// digit after the fifth is not shown.
		for(int i=0; i<=9; ++i){
			if(digitCode.shiSecondNumbers.contains(i)){

				TextView tv = listTextView.get(idx);
				tv.setVisibility(View.VISIBLE);
				tv.setText(i + "");
				tv.setOnClickListener(keyPointNumberListener);
				tv.setTag(R.id.tag_data_first, dummy);
				tv.setTag(R.id.tag_data_second, i);
				tv.setTag(digitCode.shiSecondNumbers);
				if(digitCode.shiThirdNumbers.contains(i)){
					tv.setTextColor(getResources().getColor(R.color.text_color_reverse));
					tv.setBackgroundResource(R.drawable.bg_num_selected);
				}else{
					tv.setTextColor(getResources().getColor(R.color.text_color_level_3));
					tv.setBackgroundResource(R.drawable.bg_num_normal_selector);
				}

				++idx;

				if(idx >= listTextView.size())
					break;
			}
		}

		title.setText("十位：选择重点");
		//设置监听事件
		clear.setTag(R.id.tag_data_third, dummy);
		// Clear reads the copy, the slot list and the bean back from its tags.
		clear.setTag(R.id.tag_data_second, listTextView);
		clear.setTag(R.id.tag_data_first, digitCode);
		clear.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				//清楚一下
				HashSet<Integer> data = (HashSet<Integer>) v.getTag(R.id.tag_data_third);
				// Emptying the copy first means a later ok keeps the cleared state.
				data.clear();

				ArrayList<TextView> list = (ArrayList<TextView>) v.getTag(R.id.tag_data_second);

				DigitCodeBean dummy = (DigitCodeBean) v.getTag(R.id.tag_data_first);
				dummy.shiThirdNumbers.clear();
				showResult(dummy);

				//清除数字选择
				for(TextView tv : list){
					tv.setTextColor(getResources().getColor(R.color.text_color_level_3));
					tv.setBackgroundResource(R.drawable.bg_num_normal_selector);
				}
			}
		});

		ok.setTag(R.id.tag_data_first,  digitCode);
		ok.setTag(R.id.tag_data_second, dummy);
		ok.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v){
				DigitCodeBean bean = (DigitCodeBean)v.getTag(R.id.tag_data_first);
				HashSet<Integer> data = (HashSet<Integer>) v.getTag(R.id.tag_data_second);

				// Replaces rather than merges the focus set.
				bean.shiThirdNumbers.clear();
				bean.shiThirdNumbers.addAll(data);
				//设置完毕，更新数据
				showResult(bean);
				// Closes the dialog that tensFocusDialog holds at that moment.
				tensFocusDialog.cancel();
			}
		});

		// Full screen width, then the picker view replaces the content of the dialog shown above.
		Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		lp.width = DeviceUtils.getScreenSize(this)[0]; // 设置宽度
		window.setAttributes(lp);
		window.setContentView(view);
	}

	/**
	 * Tens main picker: candidates from shiNumbers in up to six slots, edits to a copy of
	 * shiSecondNumbers; ok writes it back and trims shiThirdNumbers.
	 */
	private void showTensAttackDialog(DigitCodeBean digitCode){
		//思路为先找出主攻
		final AlertDialog dialog = tensAttackDialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(R.layout.fabiao_dlg_zhu_zhong, null);

		dialog.show();

		//找出那六个数字
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView num1 = (TextView) view.findViewById(R.id.num1);
		TextView num2 = (TextView) view.findViewById(R.id.num2);
		TextView num3 = (TextView) view.findViewById(R.id.num3);
		TextView num4 = (TextView) view.findViewById(R.id.num4);
		TextView num5 = (TextView) view.findViewById(R.id.num5);
		TextView num6 = (TextView) view.findViewById(R.id.num6);

		final ArrayList<TextView> listTextView = new ArrayList<TextView>();	//显示数字的textview
		listTextView.add(num1);
		listTextView.add(num2);
		listTextView.add(num3);
		listTextView.add(num4);
		listTextView.add(num5);
		listTextView.add(num6);

		// Work on a copy of shiSecondNumbers; it is written back only when ok is pressed.
		final HashSet<Integer> dummy = (HashSet<Integer>) digitCode.shiSecondNumbers.clone();
		Button clear = (Button) view.findViewById(R.id.btn_clear);
		Button ok = (Button) view.findViewById(R.id.btn_sure);

		for(int i=0; i<listTextView.size(); ++i){
			listTextView.get(i).setOnClickListener(null);
			listTextView.get(i).setText("");
			listTextView.get(i).setTextColor(getResources().getColor(R.color.text_color_level_3));
			listTextView.get(i).setBackgroundResource(R.drawable.bg_num_normal_selector);
			listTextView.get(i).setVisibility(View.GONE);
		}

		int idx = 0;
		for(int i=0; i<=9; ++i){
			// The candidates come from shiNumbers, and at most six of them are shown.
			if(digitCode.shiNumbers.contains(i)){

				TextView tv = listTextView.get(idx);
				tv.setVisibility(View.VISIBLE);
				tv.setText(i + "");
				tv.setOnClickListener(attackNumberListener);
				tv.setTag(R.id.tag_data_first, dummy);
				tv.setTag(R.id.tag_data_second, i);
				tv.setTag(digitCode.shiNumbers);
				if(digitCode.shiSecondNumbers.contains(i)){
					tv.setTextColor(getResources().getColor(R.color.text_color_reverse));
					tv.setBackgroundResource(R.drawable.bg_num_selected);
				}else{
					tv.setTextColor(getResources().getColor(R.color.text_color_level_3));
					tv.setBackgroundResource(R.drawable.bg_num_normal_selector);
				}

				++idx;

				if(idx >= listTextView.size())
					break;
			}
		}

		title.setText("十位：选择主攻");

		//设置监听事件
		clear.setTag(R.id.tag_data_third, dummy);
		clear.setTag(R.id.tag_data_second, listTextView);
		clear.setTag(R.id.tag_data_first, digitCode);
		clear.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				//清楚一下
				HashSet<Integer> data = (HashSet<Integer>) v.getTag(R.id.tag_data_third);
				// Clear empties the copy and both bean sets; focus goes too because it must stay
				// inside main.
				data.clear();

				ArrayList<TextView> list = (ArrayList<TextView>) v.getTag(R.id.tag_data_second);

				DigitCodeBean dummy = (DigitCodeBean) v.getTag(R.id.tag_data_first);
				dummy.shiThirdNumbers.clear();
				dummy.shiSecondNumbers.clear();
				showResult(dummy);

				//清除数字选择
				for(TextView tv : list){
					tv.setTextColor(getResources().getColor(R.color.text_color_level_3));
					tv.setBackgroundResource(R.drawable.bg_num_normal_selector);
				}


			}
		});

		ok.setTag(R.id.tag_data_first,  digitCode);
		ok.setTag(R.id.tag_data_second, dummy);
		ok.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v){
				DigitCodeBean bean = (DigitCodeBean)v.getTag(R.id.tag_data_first);
				HashSet<Integer> data = (HashSet<Integer>) v.getTag(R.id.tag_data_second);

				// The copy replaces the old main set.
				bean.shiSecondNumbers.clear();
				bean.shiSecondNumbers.addAll(data);

				//由于主攻变动后，可支持的重点不止，所以需要清理其中的不应该存在的数字
				for(int i=0; i<=9; ++i){
					// Example: new main {0, 3} with focus {3, 5} leaves focus {3}.
					if(bean.shiThirdNumbers.contains(i) && !bean.shiSecondNumbers.contains(i)){
						bean.shiThirdNumbers.remove(i);
					}
				}

				//设置完毕，更新数据
				showResult(bean);

				tensAttackDialog.cancel();
			}
		});

		Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		lp.width = DeviceUtils.getScreenSize(this)[0]; // 设置宽度
		window.setAttributes(lp);
		window.setContentView(view);
	}

    /**
     * 根据 type_code 分发对应的校验规则。
     */
    private boolean validateRuleByType(
            HashMap<String, DigitCodeBean> primaryMap,
            HashMap<String, DigitCodeBean> secondaryMap,
            DigitCodeBean current,
            boolean showVisibleDialog
    ) {
        // Runs the save-time rules for the plan's type. Every call site passes basePlans as
        // primaryMap and savedPlans as secondaryMap. It returns true when the plan may be saved;
        // with showVisibleDialog set, a failing rule shows one ConflictDialog before false is
        // returned. Codes without a branch, such as 12, 13, 22 and 23, pass.
        String typeCode = current.typeCode;
        String dialogMessage = "";

        // Types 1 to 11 run three stages, each covering all positions of the type before failing,
        // so one dialog can list every clash of that stage. Stage 1 limits the union of digits per
        // position, stage 2 checks the single-position types 18 to 21, and stage 3 checks against
        // type 25.
        if ("1".equals(typeCode)) {
            HashSet<DigitCodeBean> conflictList = new HashSet<>();
            DigitCodeBean conflictValue;

            int showMask = 0;
            // Stage 1 runs silently for each position; every non-null list adds its plans and its
            // position bit to showMask.
            ArrayList<DigitCodeBean> listBConflict = collectGroupBConflicts(primaryMap, secondaryMap, current, false);
            if (listBConflict != null) {
                showMask = DigitCodeBean.thousandsMask;
                conflictList.addAll(listBConflict);
            }
            ArrayList<DigitCodeBean> listEConflict = collectGroupEConflicts(primaryMap, secondaryMap, current, false);
            if (listEConflict != null) {
                showMask |= DigitCodeBean.unitsMask;
                conflictList.addAll(listEConflict);
            }

            // conflictList is a HashSet, so a plan that clashes at two positions is listed once,
            // but the order of the listed plans is not fixed. All of them, then the current plan,
            // are rendered with the combined mask under tip 0.
            if (conflictList.size() > 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0);
                }
                return false;
            }

            // Stage 2 stops at the first position that clashes; that helper shows its own dialog
            // when showVisibleDialog is set.
            if (!isFreeAgainstGroupBPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstGroupEPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }

            // Stage 3 reuses the list and the mask. Each findConflict returns the same type 25
            // plan, so the set holds it once while the mask gathers every clashing position.
            conflictList.clear();
            showMask = 0;
            conflictValue = findConflictB(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask = DigitCodeBean.thousandsMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictE(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.unitsMask;
                conflictList.add(conflictValue);
            }

            if (showMask != 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    // 0x02 selects the same tip as 2, the one the type 25 checks use.
                    showConflictDialog(dialogMessage, 0x02);
                }
                return false;
            }

            return true;
        }

        // Type 2 covers hundreds and tens, with the same three stages on groups C and D.
        if ("2".equals(typeCode)) {
            HashSet<DigitCodeBean> conflictList = new HashSet<>();
            DigitCodeBean conflictValue;

            int showMask = 0;
            ArrayList<DigitCodeBean> listCConflict = collectGroupCConflicts(primaryMap, secondaryMap, current, false);
            if (listCConflict != null) {
                showMask = DigitCodeBean.hundredsMask;
                conflictList.addAll(listCConflict);
            }
            ArrayList<DigitCodeBean> listDConflict = collectGroupDConflicts(primaryMap, secondaryMap, current, false);
            if (listDConflict != null) {
                showMask |= DigitCodeBean.tensMask;
                conflictList.addAll(listDConflict);
            }

            if (conflictList.size() > 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0);
                }
                return false;
            }

            if (!isFreeAgainstGroupCPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstGroupDPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }

            conflictList.clear();
            showMask = 0;
            conflictValue = findConflictC(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask = DigitCodeBean.hundredsMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictD(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.tensMask;
                conflictList.add(conflictValue);
            }

            if (showMask != 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0x02);
                }
                return false;
            }

            return true;
        }

        // Type 3 covers thousands and hundreds, groups B and C.
        if ("3".equals(typeCode)) {
            HashSet<DigitCodeBean> conflictList = new HashSet<>();
            DigitCodeBean conflictValue;

            int showMask = 0;
            ArrayList<DigitCodeBean> listBConflict = collectGroupBConflicts(primaryMap, secondaryMap, current, false);
            if (listBConflict != null) {
                showMask = DigitCodeBean.thousandsMask;
                conflictList.addAll(listBConflict);
            }
            ArrayList<DigitCodeBean> listCConflict = collectGroupCConflicts(primaryMap, secondaryMap, current, false);
            if (listCConflict != null) {
                showMask |= DigitCodeBean.hundredsMask;
                conflictList.addAll(listCConflict);
            }

            if (conflictList.size() > 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0);
                }
                return false;
            }

            if (!isFreeAgainstGroupBPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstGroupCPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }

            conflictList.clear();
            showMask = 0;
            conflictValue = findConflictB(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask = DigitCodeBean.thousandsMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictC(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.hundredsMask;
                conflictList.add(conflictValue);
            }

            if (showMask != 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0x02);
                }
                return false;
            }

            return true;
        }

        // Type 4 covers thousands and tens, groups B and D.
        if ("4".equals(typeCode)) {
            HashSet<DigitCodeBean> conflictList = new HashSet<>();
            DigitCodeBean conflictValue;

            int showMask = 0;
            ArrayList<DigitCodeBean> listBConflict = collectGroupBConflicts(primaryMap, secondaryMap, current, false);
            if (listBConflict != null) {
                showMask = DigitCodeBean.thousandsMask;
                conflictList.addAll(listBConflict);
            }
            ArrayList<DigitCodeBean> listDConflict = collectGroupDConflicts(primaryMap, secondaryMap, current, false);
            if (listDConflict != null) {
                showMask |= DigitCodeBean.tensMask;
                conflictList.addAll(listDConflict);
            }

            if (conflictList.size() > 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0);
                }
                return false;
            }

            if (!isFreeAgainstGroupBPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstGroupDPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }

            conflictList.clear();
            showMask = 0;
            conflictValue = findConflictB(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask = DigitCodeBean.thousandsMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictD(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.tensMask;
                conflictList.add(conflictValue);
            }

            if (showMask != 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0x02);
                }
                return false;
            }

            return true;
        }

        // Type 5 covers hundreds and units, groups C and E.
        if ("5".equals(typeCode)) {
            HashSet<DigitCodeBean> conflictList = new HashSet<>();
            DigitCodeBean conflictValue;

            int showMask = 0;
            ArrayList<DigitCodeBean> listCConflict = collectGroupCConflicts(primaryMap, secondaryMap, current, false);
            if (listCConflict != null) {
                showMask = DigitCodeBean.hundredsMask;
                conflictList.addAll(listCConflict);
            }
            ArrayList<DigitCodeBean> listEConflict = collectGroupEConflicts(primaryMap, secondaryMap, current, false);
            if (listEConflict != null) {
                showMask |= DigitCodeBean.unitsMask;
                conflictList.addAll(listEConflict);
            }

            if (conflictList.size() > 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0);
                }
                return false;
            }

            if (!isFreeAgainstGroupCPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstGroupEPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }

            conflictList.clear();
            showMask = 0;
            conflictValue = findConflictC(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask = DigitCodeBean.hundredsMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictE(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.unitsMask;
                conflictList.add(conflictValue);
            }

            if (showMask != 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0x02);
                }
                return false;
            }

            return true;
        }

        // Type 6 covers tens and units, groups D and E.
        if ("6".equals(typeCode)) {
            HashSet<DigitCodeBean> conflictList = new HashSet<>();
            DigitCodeBean conflictValue;

            int showMask = 0;
            ArrayList<DigitCodeBean> listDConflict = collectGroupDConflicts(primaryMap, secondaryMap, current, false);
            if (listDConflict != null) {
                showMask = DigitCodeBean.tensMask;
                conflictList.addAll(listDConflict);
            }
            ArrayList<DigitCodeBean> listEConflict = collectGroupEConflicts(primaryMap, secondaryMap, current, false);
            if (listEConflict != null) {
                showMask |= DigitCodeBean.unitsMask;
                conflictList.addAll(listEConflict);
            }

            if (conflictList.size() > 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0);
                }
                return false;
            }

            if (!isFreeAgainstGroupDPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstGroupEPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }

            conflictList.clear();
            showMask = 0;
            conflictValue = findConflictD(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask = DigitCodeBean.tensMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictE(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.unitsMask;
                conflictList.add(conflictValue);
            }

            if (showMask != 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0x02);
                }
                return false;
            }

            return true;
        }

        // Type 7 covers thousands, hundreds and tens, groups B, C and D.
        if ("7".equals(typeCode)) {
            HashSet<DigitCodeBean> conflictList = new HashSet<>();
            DigitCodeBean conflictValue;

            int showMask = 0;
            ArrayList<DigitCodeBean> listBConflict = collectGroupBConflicts(primaryMap, secondaryMap, current, false);
            if (listBConflict != null) {
                showMask = DigitCodeBean.thousandsMask;
                conflictList.addAll(listBConflict);
            }
            ArrayList<DigitCodeBean> listCConflict = collectGroupCConflicts(primaryMap, secondaryMap, current, false);
            if (listCConflict != null) {
                showMask |= DigitCodeBean.hundredsMask;
                conflictList.addAll(listCConflict);
            }
            ArrayList<DigitCodeBean> listDConflict = collectGroupDConflicts(primaryMap, secondaryMap, current, false);
            if (listDConflict != null) {
                showMask |= DigitCodeBean.tensMask;
                conflictList.addAll(listDConflict);
            }

            if (conflictList.size() > 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0);
                }
                return false;
            }

            if (!isFreeAgainstGroupBPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstGroupCPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstGroupDPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }

            conflictList.clear();
            showMask = 0;
            conflictValue = findConflictB(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask = DigitCodeBean.thousandsMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictC(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.hundredsMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictD(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.tensMask;
                conflictList.add(conflictValue);
            }

            if (showMask != 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0x02);
                }
                return false;
            }

            return true;
        }

        // Type 8 covers thousands, hundreds and units, groups B, C and E.
        if ("8".equals(typeCode)) {
            HashSet<DigitCodeBean> conflictList = new HashSet<>();
            DigitCodeBean conflictValue;

            int showMask = 0;
            ArrayList<DigitCodeBean> listBConflict = collectGroupBConflicts(primaryMap, secondaryMap, current, false);
            if (listBConflict != null) {
                showMask = DigitCodeBean.thousandsMask;
                conflictList.addAll(listBConflict);
            }
            ArrayList<DigitCodeBean> listCConflict = collectGroupCConflicts(primaryMap, secondaryMap, current, false);
            if (listCConflict != null) {
                showMask |= DigitCodeBean.hundredsMask;
                conflictList.addAll(listCConflict);
            }
            ArrayList<DigitCodeBean> listEConflict = collectGroupEConflicts(primaryMap, secondaryMap, current, false);
            if (listEConflict != null) {
                showMask |= DigitCodeBean.unitsMask;
                conflictList.addAll(listEConflict);
            }

            if (conflictList.size() > 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0);
                }
                return false;
            }

            if (!isFreeAgainstGroupBPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstGroupCPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstGroupEPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }

            conflictList.clear();
            showMask = 0;
            conflictValue = findConflictB(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask = DigitCodeBean.thousandsMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictC(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.hundredsMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictE(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.unitsMask;
                conflictList.add(conflictValue);
            }

            if (showMask != 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0x02);
                }
                return false;
            }

            return true;
        }

        // Type 9 covers thousands, tens and units, groups B, D and E.
        if ("9".equals(typeCode)) {
            HashSet<DigitCodeBean> conflictList = new HashSet<>();
            DigitCodeBean conflictValue;

            int showMask = 0;
            ArrayList<DigitCodeBean> listBConflict = collectGroupBConflicts(primaryMap, secondaryMap, current, false);
            if (listBConflict != null) {
                showMask = DigitCodeBean.thousandsMask;
                conflictList.addAll(listBConflict);
            }
            ArrayList<DigitCodeBean> listDConflict = collectGroupDConflicts(primaryMap, secondaryMap, current, false);
            if (listDConflict != null) {
                showMask |= DigitCodeBean.tensMask;
                conflictList.addAll(listDConflict);
            }
            ArrayList<DigitCodeBean> listEConflict = collectGroupEConflicts(primaryMap, secondaryMap, current, false);
            if (listEConflict != null) {
                showMask |= DigitCodeBean.unitsMask;
                conflictList.addAll(listEConflict);
            }

            if (conflictList.size() > 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0);
                }
                return false;
            }

            if (!isFreeAgainstGroupBPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstGroupDPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstGroupEPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }

            conflictList.clear();
            showMask = 0;
            conflictValue = findConflictB(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask = DigitCodeBean.thousandsMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictD(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.tensMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictE(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.unitsMask;
                conflictList.add(conflictValue);
            }

            if (showMask != 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0x02);
                }
                return false;
            }

            return true;
        }

        // Type 10 covers hundreds, tens and units, groups C, D and E.
        if ("10".equals(typeCode)) {
            HashSet<DigitCodeBean> conflictList = new HashSet<>();
            DigitCodeBean conflictValue;

            int showMask = 0;
            ArrayList<DigitCodeBean> listCConflict = collectGroupCConflicts(primaryMap, secondaryMap, current, false);
            if (listCConflict != null) {
                showMask = DigitCodeBean.hundredsMask;
                conflictList.addAll(listCConflict);
            }
            ArrayList<DigitCodeBean> listDConflict = collectGroupDConflicts(primaryMap, secondaryMap, current, false);
            if (listDConflict != null) {
                showMask |= DigitCodeBean.tensMask;
                conflictList.addAll(listDConflict);
            }
            ArrayList<DigitCodeBean> listEConflict = collectGroupEConflicts(primaryMap, secondaryMap, current, false);
            if (listEConflict != null) {
                showMask |= DigitCodeBean.unitsMask;
                conflictList.addAll(listEConflict);
            }

            if (conflictList.size() > 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0);
                }
                return false;
            }

            if (!isFreeAgainstGroupCPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstGroupDPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstGroupEPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }

            conflictList.clear();
            showMask = 0;
            conflictValue = findConflictC(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask = DigitCodeBean.hundredsMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictD(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.tensMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictE(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.unitsMask;
                conflictList.add(conflictValue);
            }

            if (showMask != 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0x02);
                }
                return false;
            }

            return true;
        }

        // Type 11 covers all four positions, so all four helpers run in each stage.
        if ("11".equals(typeCode)) {
            HashSet<DigitCodeBean> conflictList = new HashSet<>();
            DigitCodeBean conflictValue;

            int showMask = 0;
            ArrayList<DigitCodeBean> listBConflict = collectGroupBConflicts(primaryMap, secondaryMap, current, false);
            if (listBConflict != null) {
                showMask = DigitCodeBean.thousandsMask;
                conflictList.addAll(listBConflict);
            }
            ArrayList<DigitCodeBean> listCConflict = collectGroupCConflicts(primaryMap, secondaryMap, current, false);
            if (listCConflict != null) {
                showMask |= DigitCodeBean.hundredsMask;
                conflictList.addAll(listCConflict);
            }
            ArrayList<DigitCodeBean> listDConflict = collectGroupDConflicts(primaryMap, secondaryMap, current, false);
            if (listDConflict != null) {
                showMask |= DigitCodeBean.tensMask;
                conflictList.addAll(listDConflict);
            }
            ArrayList<DigitCodeBean> listEConflict = collectGroupEConflicts(primaryMap, secondaryMap, current, false);
            if (listEConflict != null) {
                showMask |= DigitCodeBean.unitsMask;
                conflictList.addAll(listEConflict);
            }

            if (conflictList.size() > 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0);
                }
                return false;
            }

            if (!isFreeAgainstGroupBPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstGroupCPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstGroupDPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstGroupEPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }

            conflictList.clear();
            showMask = 0;
            conflictValue = findConflictB(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask = DigitCodeBean.thousandsMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictC(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.hundredsMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictD(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.tensMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictE(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.unitsMask;
                conflictList.add(conflictValue);
            }

            if (showMask != 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0x02);
                }
                return false;
            }

            return true;
        }

        // Types 14 to 17 cover one position each, so each helper may show its own dialog directly,
        // and the first failing stage ends the check.
        if ("14".equals(typeCode)) {
            if (collectGroupBConflicts(primaryMap, secondaryMap, current, showVisibleDialog) != null) {
                return false;
            }
            if (!isFreeAgainstGroupBPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            return findConflictB(primaryMap, secondaryMap, current, showVisibleDialog) == null;
        }

        if ("15".equals(typeCode)) {
            if (collectGroupCConflicts(primaryMap, secondaryMap, current, showVisibleDialog) != null) {
                return false;
            }
            if (!isFreeAgainstGroupCPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            return findConflictC(primaryMap, secondaryMap, current, showVisibleDialog) == null;
        }

        if ("16".equals(typeCode)) {
            if (collectGroupDConflicts(primaryMap, secondaryMap, current, showVisibleDialog) != null) {
                return false;
            }
            if (!isFreeAgainstGroupDPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            return findConflictD(primaryMap, secondaryMap, current, showVisibleDialog) == null;
        }

        if ("17".equals(typeCode)) {
            if (collectGroupEConflicts(primaryMap, secondaryMap, current, showVisibleDialog) != null) {
                return false;
            }
            if (!isFreeAgainstGroupEPlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            return findConflictE(primaryMap, secondaryMap, current, showVisibleDialog) == null;
        }

        // Types 18 to 21 require their digits to stay clear of every related plan's digits at the
        // same position.
        if ("18".equals(typeCode)) {
            if (!isGroupBFree(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            return true;
        }

        if ("19".equals(typeCode)) {
            if (!isGroupCFree(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            return true;
        }

        if ("20".equals(typeCode)) {
            if (!isGroupDFree(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            return true;
        }

        if ("21".equals(typeCode)) {
            if (!isGroupEFree(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            return true;
        }

        // Type 25 digits must not appear at any position of the related plans, and then not in the
        // type 24 plan.
        if ("25".equals(typeCode)) {
            if (!isAllGroupsFree(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!checkConflict(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            return true;
        }

        // Type 24 must not share a digit with the type 25 plan.
        if ("24".equals(typeCode)) {
            if (!isFreeOfOppositePlan(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            return true;
        }

        // The remaining codes have no rule.
        return true;
    }

	/**
	 * Toast for a focus tap that would make focus as large as main.
	 */
	private void showCenterScopeTips() {
		ToastUtils.showToast(this, R.string.str_fangan_zhongdian_fanwei_tips);
	}

	/***
	 * 相关方案与当前方案的千位号码合计超过6个时视为冲突
	 * 
	 * @return Not Null-> Occurred Failure
	 */
	private ArrayList<DigitCodeBean> collectGroupBConflicts(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		// Stage-1 limit for thousands: the union of the current plan's qianNumbers and those of
		// every related plan (types 1, 3, 4, 7, 8, 9, 11 and 14, current type excluded) may hold
		// at most 6 digits. The first map is basePlans at every call site despite its parameter
		// name. Returns the related plans on failure and null within the limit.
		ArrayList<DigitCodeBean> post = collectLinkedPlans14(savedPlans, otherPlans, currentPlan);

		Set<Integer> set = new HashSet<Integer>();
		for (DigitCodeBean plan : post) {
			set.addAll(plan.qianNumbers);
		}
		set.addAll(currentPlan.qianNumbers);
		// Example: related thousands {0, 1, 2} and {2, 3} with current {4, 5, 6, 7} give the union
		// 0 to 7, 8 digits, more than 6, so the related list is returned.
		if (set.size() > 6) {
			if (isToast) {
				String ret = "";
				for (DigitCodeBean plan : post) {
					ret += plan.buildDisplayText(DigitCodeBean.thousandsMask) + "\n\n";
				}
				ret += currentPlan.buildDisplayText(DigitCodeBean.thousandsMask) + "\n\n";
				showConflictDialog(ret, 0);
			}
			// The whole related list is returned, including plans that add no digit to the
			// overflow.
			return post;
		}
		return null;
	}

	/**
	 * Toast for a main tap that would make main as large as the candidate set.
	 */
	private void showMainRoleScopeTips() {
		ToastUtils.showToast(this, R.string.str_fangan_zhugong_fanwei_tips);
	}

	/***
	 * 相关方案与当前方案的百位号码合计超过6个时视为冲突
	 * 
	 * @return Not Null-> Occurred Failure
	 */
	private ArrayList<DigitCodeBean> collectGroupCConflicts(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		// Hundreds version: related types 2, 3, 5, 7, 8, 10, 11 and 15 with baiNumbers, same limit
		// of 6.
		ArrayList<DigitCodeBean> post = collectLinkedPlans15(savedPlans, otherPlans, currentPlan);

		Set<Integer> set = new HashSet<Integer>();
		for (DigitCodeBean plan : post) {
			set.addAll(plan.baiNumbers);
		}
		set.addAll(currentPlan.baiNumbers);
		if (set.size() > 6) {
			if (isToast) {
				String ret = "";
				for (DigitCodeBean plan : post) {
					ret += plan.buildDisplayText(DigitCodeBean.hundredsMask) + "\n\n";
				}
				ret += currentPlan.buildDisplayText(DigitCodeBean.hundredsMask) + "\n\n";
				showConflictDialog(ret, 0);
			}
			return post;
		}
		return null;
	}

	/**
	 * Shows a progress dialog, then runs requestPlanData on a pool thread; MessageHandler closes
	 * the dialog on codes 5, 6, 118 and 119.
	 */
	private void startComputeTask() {
		LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message);

		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				requestPlanData();
			}
		});
	}

	/***
	 * 相关方案与当前方案的十位号码合计超过6个时视为冲突
	 * 
	 * @return Not Null-> Occurred Failure
	 */
	private ArrayList<DigitCodeBean> collectGroupDConflicts(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		// Tens version: related types 2, 4, 6, 7, 9, 10, 11 and 16 with shiNumbers.
		ArrayList<DigitCodeBean> post = collectLinkedPlans16(savedPlans, otherPlans, currentPlan);

		Set<Integer> set = new HashSet<Integer>();
		for (DigitCodeBean plan : post) {
			set.addAll(plan.shiNumbers);
		}
		set.addAll(currentPlan.shiNumbers);
		if (set.size() > 6) {
			if (isToast) {
				String ret = "";
				for (DigitCodeBean plan : post) {
					ret += plan.buildDisplayText(DigitCodeBean.tensMask) + "\n\n";
				}
				ret += currentPlan.buildDisplayText(DigitCodeBean.tensMask) + "\n\n";
				showConflictDialog(ret, 0);
			}
			return post;
		}
		return null;
	}

	/***
	 * 相关方案与当前方案的个位号码合计超过6个时视为冲突
	 * 
	 * @return Not Null-> Occurred Failure
	 */
	private ArrayList<DigitCodeBean> collectGroupEConflicts(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		// Units version: related types 1, 5, 6, 8, 9, 10, 11 and 17 with geNumbers.
		ArrayList<DigitCodeBean> post = collectLinkedPlans17(savedPlans, otherPlans, currentPlan);

		Set<Integer> set = new HashSet<Integer>();
		for (DigitCodeBean plan : post) {
			set.addAll(plan.geNumbers);
		}
		set.addAll(currentPlan.geNumbers);
		if (set.size() > 6) {
			if (isToast) {
				String ret = "";
				for (DigitCodeBean plan : post) {
					ret += plan.buildDisplayText(DigitCodeBean.unitsMask) + "\n\n";
				}
				ret += currentPlan.buildDisplayText(DigitCodeBean.unitsMask) + "\n\n";
				showConflictDialog(ret, 0);
			}
			return post;
		}
		return null;
	}

	/***
	 * 当前方案的千位号码不能与相关方案的千位号码重复
	 * 
	 * @return Not true-> Occurred Failure
	 */
	private boolean isGroupBFree(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		// Used for type 18: no digit of the current qianNumbers may appear in any related plan's
		// qianNumbers. Related plans are gathered as in collectGroupBConflicts. On a hit the
		// dialog lists every related plan, not only the clashing one, with tip 1.
		ArrayList<DigitCodeBean> post = collectLinkedPlans14(savedPlans, otherPlans, currentPlan);

		Set<Integer> set = new HashSet<Integer>();
		for (DigitCodeBean plan : post) {
			set.addAll(plan.qianNumbers);
		}
		// Example: related thousands {1, 4} and {7} with current {2, 7} fail at 7.
		for (Integer integer : currentPlan.qianNumbers) {
			if (set.contains(integer)) {
				if (isToast) {
					String ret = "";
					for (DigitCodeBean plan : post) {
						ret += plan.buildDisplayText(DigitCodeBean.thousandsMask) + "\n\n";
					}
					ret += currentPlan.buildDisplayText(DigitCodeBean.thousandsMask) + "\n\n";
					showConflictDialog(ret, 1);
				}
				return false;
			}
		}
		return true;
	}

	/***
	 * 当前方案的百位号码不能与相关方案的百位号码重复
	 * 
	 * @return Not true-> Occurred Failure
	 */
	private boolean isGroupCFree(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		// Type 19 counterpart on baiNumbers against the hundreds-related plans.
		ArrayList<DigitCodeBean> post = collectLinkedPlans15(savedPlans, otherPlans, currentPlan);

		Set<Integer> set = new HashSet<Integer>();
		for (DigitCodeBean plan : post) {
			set.addAll(plan.baiNumbers);
		}
		for (Integer integer : currentPlan.baiNumbers) {
			if (set.contains(integer)) {
				if (isToast) {
					String ret = "";
					for (DigitCodeBean plan : post) {
						ret += plan.buildDisplayText(DigitCodeBean.hundredsMask) + "\n\n";
					}
					ret += currentPlan.buildDisplayText(DigitCodeBean.hundredsMask) + "\n\n";
					showConflictDialog(ret, 1);
				}
				return false;
			}
		}
		return true;
	}

	/***
	 * 当前方案的十位号码不能与相关方案的十位号码重复
	 * 
	 * @return Not true-> Occurred Failure
	 */
	private boolean isGroupDFree(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		// Type 20 counterpart on shiNumbers against the tens-related plans.
		ArrayList<DigitCodeBean> post = collectLinkedPlans16(savedPlans, otherPlans, currentPlan);

		Set<Integer> set = new HashSet<Integer>();
		for (DigitCodeBean plan : post) {
			set.addAll(plan.shiNumbers);
		}
		for (Integer integer : currentPlan.shiNumbers) {
			if (set.contains(integer)) {
				if (isToast) {
					String ret = "";
					for (DigitCodeBean plan : post) {
						ret += plan.buildDisplayText(DigitCodeBean.tensMask) + "\n\n";
					}
					ret += currentPlan.buildDisplayText(DigitCodeBean.tensMask) + "\n\n";
					showConflictDialog(ret, 1);
				}
				return false;
			}
		}
		return true;
	}

	/***
	 * 当前方案的个位号码不能与相关方案的个位号码重复
	 * 
	 * @return Not true-> Occurred Failure
	 */
	private boolean isGroupEFree(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		// Type 21 counterpart on geNumbers against the units-related plans.
		ArrayList<DigitCodeBean> post = collectLinkedPlans17(savedPlans, otherPlans, currentPlan);

		Set<Integer> set = new HashSet<Integer>();
		for (DigitCodeBean plan : post) {
			set.addAll(plan.geNumbers);
		}
		for (Integer integer : currentPlan.geNumbers) {
			if (set.contains(integer)) {
				if (isToast) {
					String ret = "";
					for (DigitCodeBean plan : post) {
						ret += plan.buildDisplayText(DigitCodeBean.unitsMask) + "\n\n";
					}
					ret += currentPlan.buildDisplayText(DigitCodeBean.unitsMask) + "\n\n";
					showConflictDialog(ret, 1);
				}
				return false;
			}
		}
		return true;
	}

	/***
	 * 当前方案的千位号码不能出现在四组相关方案的任一位上
	 * 
	 * @return Not true-> Occurred Failure
	 */
	private boolean isAllGroupsFree(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		// Used for type 25, whose digits are in qianNumbers. Each related plan of any group is
		// checked at all four of its positions against those digits. Returns false if any plan has
		// a hit; the dialog lists each clashing plan with a mask of only the positions that hit,
		// then the current plan, under tip 2.
		Set<DigitCodeBean> failPlans = new HashSet<DigitCodeBean>();
		ArrayList<DigitCodeBean> groupBPlans = collectLinkedPlans14(savedPlans, otherPlans, currentPlan);
		ArrayList<DigitCodeBean> groupCPlans = collectLinkedPlans15(savedPlans, otherPlans, currentPlan);
		ArrayList<DigitCodeBean> groupDPlans = collectLinkedPlans16(savedPlans, otherPlans, currentPlan);
		ArrayList<DigitCodeBean> groupEPlans = collectLinkedPlans17(savedPlans, otherPlans, currentPlan);
		// A Set, because one plan can belong to several groups (type 11 is in all four) and must
		// be checked and listed once; its iteration order, and so the dialog order, is not fixed.
		failPlans.addAll(groupBPlans);
		failPlans.addAll(groupCPlans);
		failPlans.addAll(groupDPlans);
		failPlans.addAll(groupEPlans);

		boolean okFree = true;
		String str = "";
		int mask;
		// Example: current type 25 {3, 8} against a type 2 plan with hundreds {1, 3} and tens {5}
		// gives only hundredsMask, since 3 is among its hundreds digits.
		for (DigitCodeBean digitCodeBean : failPlans) {
			// 记录发生重复的位
			mask = 0;
			for (Integer in : digitCodeBean.qianNumbers) {
				if (currentPlan.qianNumbers.contains(in)) {
					mask |= DigitCodeBean.thousandsMask;
				}
			}
			for (Integer in : digitCodeBean.baiNumbers) {
				if (currentPlan.qianNumbers.contains(in)) {
					mask |= DigitCodeBean.hundredsMask;
				}
			}
			for (Integer in : digitCodeBean.shiNumbers) {
				if (currentPlan.qianNumbers.contains(in)) {
					mask |= DigitCodeBean.tensMask;
				}
			}
			for (Integer in : digitCodeBean.geNumbers) {
				if (currentPlan.qianNumbers.contains(in)) {
					mask |= DigitCodeBean.unitsMask;
				}
			}
			if (mask != 0) {
				if (isToast) {
					str += digitCodeBean.buildDisplayText(mask) + "\n\n";
				}
				okFree = false;
			}
		}

		// The dialog appears once, after every plan was checked.
		if (!okFree && isToast) {
			showConflictDialog(str + currentPlan.buildDisplayText(DigitCodeBean.thousandsMask) + "\n\n", 2);
		}
		return okFree;
	}

	/***
	 * 千位号码不能与对应方案的千位号码相同
	 * 
	 * @return Not true-> Occurred Failure
	 */
	private boolean isFreeAgainstGroupBPlan(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		// Stage-2 check for thousands: fails when the type 18 plan, server copy first, shares a
		// thousands digit with the current plan; tip 1.
		DigitCodeBean plan = findPlan18(savedPlans, otherPlans, currentPlan);
		if (plan != null) {
			for (Integer integer : plan.qianNumbers) {
				if (currentPlan.qianNumbers.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += plan.buildDisplayText(DigitCodeBean.thousandsMask) + "\n\n";
						ret += currentPlan.buildDisplayText(DigitCodeBean.thousandsMask) + "\n\n";
						showConflictDialog(ret, 1);
					}
					return false;
				}
			}
		}
		return true;
	}

	/***
	 * 百位号码不能与对应方案的百位号码相同
	 * 
	 * @return Not true-> Occurred Failure
	 */
	private boolean isFreeAgainstGroupCPlan(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		// Hundreds version against the type 19 plan's baiNumbers.
		DigitCodeBean plan = findPlan19(savedPlans, otherPlans, currentPlan);
		if (plan != null) {
			for (Integer integer : plan.baiNumbers) {
				if (currentPlan.baiNumbers.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += plan.buildDisplayText(DigitCodeBean.hundredsMask) + "\n\n";
						ret += currentPlan.buildDisplayText(DigitCodeBean.hundredsMask) + "\n\n";
						showConflictDialog(ret, 1);
					}
					return false;
				}
			}
		}
		return true;
	}

	/***
	 * 十位号码不能与对应方案的十位号码相同
	 * 
	 * @return Not true-> Occurred Failure
	 */
	private boolean isFreeAgainstGroupDPlan(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		// Tens version against the type 20 plan's shiNumbers.
		DigitCodeBean plan = findPlan20(savedPlans, otherPlans, currentPlan);
		if (plan != null) {
			for (Integer integer : plan.shiNumbers) {
				if (currentPlan.shiNumbers.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += plan.buildDisplayText(DigitCodeBean.tensMask) + "\n\n";
						ret += currentPlan.buildDisplayText(DigitCodeBean.tensMask) + "\n\n";
						showConflictDialog(ret, 1);
					}
					return false;
				}
			}
		}
		return true;
	}

	/***
	 * 个位号码不能与对应方案的个位号码相同
	 * 
	 * @return Not true-> Occurred Failure
	 */
	private boolean isFreeAgainstGroupEPlan(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		// Units version against the type 21 plan's geNumbers.
		DigitCodeBean plan = findPlan21(savedPlans, otherPlans, currentPlan);
		if (plan != null) {
			for (Integer integer : plan.geNumbers) {
				if (currentPlan.geNumbers.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += plan.buildDisplayText(DigitCodeBean.unitsMask) + "\n\n";
						ret += currentPlan.buildDisplayText(DigitCodeBean.unitsMask) + "\n\n";
						showConflictDialog(ret, 1);
					}
					return false;
				}
			}
		}
		return true;
	}

	private boolean isFreeAgainstAllHeads(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		DigitCodeBean plan = findPlan18(savedPlans, otherPlans, currentPlan);
		if (plan != null) {
			for (Integer integer : plan.qianNumbers) {
				if (currentPlan.qianNumbers.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += plan.buildDisplayText(DigitCodeBean.thousandsMask) + "\n\n";
						ret += currentPlan.buildDisplayText(DigitCodeBean.thousandsMask) + "\n\n";
						showConflictDialog(ret, 3);
					}
					return false;
				}
			}
		}
		plan = findPlan19(savedPlans, otherPlans, currentPlan);
		if (plan != null) {
			for (Integer integer : plan.baiNumbers) {
				if (currentPlan.qianNumbers.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += plan.buildDisplayText(DigitCodeBean.hundredsMask) + "\n\n";
						ret += currentPlan.buildDisplayText(DigitCodeBean.hundredsMask) + "\n\n";
						showConflictDialog(ret, 3);
					}
					return false;
				}
			}
		}
		plan = findPlan20(savedPlans, otherPlans, currentPlan);
		if (plan != null) {
			for (Integer integer : plan.shiNumbers) {
				if (currentPlan.qianNumbers.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += plan.buildDisplayText(DigitCodeBean.tensMask) + "\n\n";
						ret += currentPlan.buildDisplayText(DigitCodeBean.tensMask) + "\n\n";
						showConflictDialog(ret, 3);
					}
					return false;
				}
			}
		}
		plan = findPlan19(savedPlans, otherPlans, currentPlan);
		if (plan != null) {
			for (Integer integer : plan.geNumbers) {
				if (currentPlan.qianNumbers.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += plan.buildDisplayText(DigitCodeBean.unitsMask) + "\n\n";
						ret += currentPlan.buildDisplayText(DigitCodeBean.unitsMask) + "\n\n";
						showConflictDialog(ret, 3);
					}
					return false;
				}
			}
		}

		return true;
	}

	/***
	 * 对应方案的千位号码与当前方案的千位号码重复时返回该方案
	 * 
	 * @return Not Null-> Occurred Failure
	 */
	private DigitCodeBean findConflictB(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		// Compares the type 25 plan's qianNumbers with the current plan's thousands digits and
		// returns that plan on the first shared digit, null otherwise; tip 2 when shown.
		DigitCodeBean oppositePlan = findPlan25(savedPlans, otherPlans, currentPlan);
		if (oppositePlan != null) {
			for (Integer integer : oppositePlan.qianNumbers) {
				if (currentPlan.qianNumbers.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += oppositePlan.buildDisplayText(DigitCodeBean.thousandsMask) + "\n\n";
						ret += currentPlan.buildDisplayText(DigitCodeBean.thousandsMask) + "\n\n";
						showConflictDialog(ret, 2);
					}
					return oppositePlan;
				}
			}
		}
		return null;
	}

	/***
	 * 对应方案的千位号码与当前方案的百位号码重复时返回该方案
	 * 
	 * @return Not Null-> Occurred Failure
	 */
	private DigitCodeBean findConflictC(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		// Type 25 digits against the current plan's hundreds digits.
		DigitCodeBean oppositePlan = findPlan25(savedPlans, otherPlans, currentPlan);
		if (oppositePlan != null) {
			for (Integer integer : oppositePlan.qianNumbers) {
				if (currentPlan.baiNumbers.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += oppositePlan.buildDisplayText(DigitCodeBean.hundredsMask) + "\n\n";
						ret += currentPlan.buildDisplayText(DigitCodeBean.hundredsMask) + "\n\n";
						showConflictDialog(ret, 2);
					}
					return oppositePlan;
				}
			}
		}
		return null;
	}

	/***
	 * 对应方案的千位号码与当前方案的十位号码重复时返回该方案
	 * 
	 * @return Not Null-> Occurred Failure
	 */
	private DigitCodeBean findConflictD(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		// Type 25 digits against the current plan's tens digits.
		DigitCodeBean oppositePlan = findPlan25(savedPlans, otherPlans, currentPlan);
		if (oppositePlan != null) {
			for (Integer integer : oppositePlan.qianNumbers) {
				if (currentPlan.shiNumbers.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += oppositePlan.buildDisplayText(DigitCodeBean.tensMask) + "\n\n";
						ret += currentPlan.buildDisplayText(DigitCodeBean.tensMask) + "\n\n";
						showConflictDialog(ret, 2);
					}
					return oppositePlan;
				}
			}
		}
		return null;
	}

	/***
	 * 对应方案的千位号码与当前方案的个位号码重复时返回该方案
	 * 
	 * @return Not Null-> Occurred Failure
	 */
	private DigitCodeBean findConflictE(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		// Type 25 digits against the current plan's units digits.
		DigitCodeBean oppositePlan = findPlan25(savedPlans, otherPlans, currentPlan);
		if (oppositePlan != null) {
			for (Integer integer : oppositePlan.qianNumbers) {
				if (currentPlan.geNumbers.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += oppositePlan.buildDisplayText(DigitCodeBean.unitsMask) + "\n\n";
						ret += currentPlan.buildDisplayText(DigitCodeBean.unitsMask) + "\n\n";
						showConflictDialog(ret, 2);
					}
					return oppositePlan;
				}
			}
		}
		return null;
	}

	/**
	 * Used for type 24: the type 25 plan's qianNumbers must not overlap the current qianNumbers;
	 * tip 4. checkConflict runs the same comparison from the type 25 side.
	 */
	private boolean isFreeOfOppositePlan(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		DigitCodeBean oppositePlan = findPlan25(savedPlans, otherPlans, currentPlan);
		if (oppositePlan != null) {
			for (Integer integer : oppositePlan.qianNumbers) {
				if (currentPlan.qianNumbers.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += oppositePlan.buildDisplayText(DigitCodeBean.thousandsMask) + "\n\n";
						ret += currentPlan.buildDisplayText(DigitCodeBean.thousandsMask) + "\n\n";
						showConflictDialog(ret, 4);
					}
					return false;
				}
			}
		}
		return true;
	}

	private boolean isGroupBFreeOfPairedPlan(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		DigitCodeBean oppositePlan = findPlan24(savedPlans, otherPlans, currentPlan);
		if (oppositePlan != null) {
			for (Integer integer : oppositePlan.qianNumbers) {
				if (currentPlan.qianNumbers.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += oppositePlan.buildDisplayText(DigitCodeBean.thousandsMask) + "\n\n";
						ret += currentPlan.buildDisplayText(DigitCodeBean.thousandsMask) + "\n\n";
						showConflictDialog(ret, 3);
					}
					return false;
				}
			}
		}
		return true;
	}

	private boolean isGroupCFreeOfPairedPlan(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		DigitCodeBean oppositePlan = findPlan24(savedPlans, otherPlans, currentPlan);
		if (oppositePlan != null) {
			for (Integer integer : oppositePlan.qianNumbers) {
				if (currentPlan.baiNumbers.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += oppositePlan.buildDisplayText(DigitCodeBean.hundredsMask) + "\n\n";
						ret += currentPlan.buildDisplayText(DigitCodeBean.hundredsMask) + "\n\n";
						showConflictDialog(ret, 3);
					}
					return false;
				}
			}
		}
		return true;
	}

	private boolean isGroupDFreeOfPairedPlan(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		DigitCodeBean oppositePlan = findPlan24(savedPlans, otherPlans, currentPlan);
		if (oppositePlan != null) {
			for (Integer integer : oppositePlan.qianNumbers) {
				if (currentPlan.shiNumbers.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += oppositePlan.buildDisplayText(DigitCodeBean.tensMask) + "\n\n";
						ret += currentPlan.buildDisplayText(DigitCodeBean.tensMask) + "\n\n";
						showConflictDialog(ret, 3);
					}
					return false;
				}
			}
		}
		return true;
	}

	private boolean isGroupEFreeOfPairedPlan(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		DigitCodeBean oppositePlan = findPlan24(savedPlans, otherPlans, currentPlan);
		if (oppositePlan != null) {
			for (Integer integer : oppositePlan.qianNumbers) {
				if (currentPlan.geNumbers.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += oppositePlan.buildDisplayText(DigitCodeBean.unitsMask) + "\n\n";
						ret += currentPlan.buildDisplayText(DigitCodeBean.unitsMask) + "\n\n";
						showConflictDialog(ret, 3);
					}
					return false;
				}
			}
		}
		return true;
	}

	/***
	 * 已保存的类型或未达到上限时可以添加
	 * 
	 * @param type
	 * @return
	 */
	protected boolean canAddPost(DashiType type) {
		// 检测类型
		Set<String> usedTypes = savedPlans.keySet();
		// Called before each pad tap. An already saved type may always be edited. Example: cap 3
		// with saved {1, 2, 3}; taps on type 2 go through, while taps on type 5 show the limit
		// dialog and change nothing. With a cap of 0 and nothing saved, every tap on an unsaved
		// type is refused.
		if (usedTypes.contains(type.code)) {// 可替换
			return true;
		}
		
		if (usedTypes.size() >= maxPlanCount) {
			DialogUtils.showMessageDialog(this, R.string.dialog_tips, R.string.str_post_total_limits, R.string.sure, null);
			return false;
		}
		return true;
	}

	/**
	 * The confirm button is usable only while at least one plan is saved.
	 */
	public void refreshConfirmButton() {
		View view = findViewById(R.id.btnConfirm);
		if (savedPlans.size() == 0) {
			view.setEnabled(false);
		} else {
			view.setEnabled(true);
		}
	}

	/***
	 * 加载列表中选中类型的方案并显示
	 */
	protected void loadItemAt(int position) {
		// Rebuilds the pads for the list row at position and makes the result currentPlan, wrapped
		// in one more new DigitCodeBean. Unsaved edits to the previous type are discarded;
		// onTypeClicked offers to save them before calling this.
		DashiType dashiType = adapter.getItem(position);

		if (dashiType != null) {
			DigitCodeBean plan = setupPlanView(dashiType);
			currentPlan = new DigitCodeBean(plan);
		}
		// The result area is redrawn for the new current plan.
		showResult(currentPlan);

	}

	/**
	 * Handles the back key. Returns true when the caller should finish now, and false when a save
	 * prompt is open whose buttons finish through collectSelections.
	 */
	public boolean checkBeforeExit() {
		int savedPostNumber = savedPlans.size();

		if (currentPlan.hasAnyCodes()) {
			// At or over the cap with nothing saved, the screen leaves with RESULT_CANCELED. At
			// the cap with plans saved, the current edits are not offered for saving and the saved
			// plans are returned below.
			if (savedPostNumber >= maxPlanCount) {
				if (savedPostNumber == 0) {
					setResult(RESULT_CANCELED);
					return true;
				}
			} else {
				// A complete plan under the cap is offered for saving; the prompt names its type.
				if (currentPlan.isValid()) {
					// 询问是否保存当前方案，稍后再退出
					DialogUtils.showConfirmDialog(this, R.string.dialog_tips, getString(R.string.str_fangan_can_be_save_tips, DashiType.findByCode(currentPlan.typeCode).label), R.string.save, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// On a rule clash the conflict dialog shows and the screen stays open;
							// otherwise the plan is saved and the result returned.
							if (!validateRuleByType(basePlans, savedPlans, currentPlan, true)) {
								return;
							}
							
							savedPlans.put(currentPlan.typeCode, currentPlan);
							currentPlan = setupPlanView(DashiType.findByCode(currentPlan.typeCode));
							collectSelections();
						}
					}, R.string.not_save, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							collectSelections();
						}
					});
					return false;
				} else if (savedPostNumber == 0) {
					// An incomplete plan with nothing saved leaves with RESULT_CANCELED.
					setResult(RESULT_CANCELED);
					return true;
				}
			}
		}

		// No codes in the current plan, or an incomplete one with plans saved: the saved plans are
		// returned as they are.
		collectSelections();
		return true;
	}

    // 点击玩法类型
    protected void onTypeClicked(final int position) {
        // Switches the editing area to the list row at position, first dealing with unsaved
        // changes of the current plan.
        final DashiType selectedItem = adapter.getItem(position);
        // A type already posted to the server cannot be edited; the tip names it and nothing
        // changes.
        if (basePlans.get(selectedItem.code) != null) {
            DialogUtils.showTextTipDialog(this, R.string.dialog_tips, getString(
                    R.string.str_fangan_already_posted_tips, selectedItem.label), R.string.sure, null);
            return;
        }
        // savedPlan is the stored version of the type being left; it tells a new plan from an
        // edited one.
        DigitCodeBean savedPlan = savedPlans.get(currentPlan.typeCode);
        // Case 1: an unsaved plan with digits. A complete one may be saved or dropped before the
        // switch; an incomplete one is dropped without asking.
        if (savedPlan == null && currentPlan.hasAnyCodes()) {  // 当前需要保存
            String msg = getString(R.string.str_fangan_not_saved_yet_tips_2,
                    DashiType.findByCode(currentPlan.typeCode).label);
            if (currentPlan.isValid()) { // 当前方案合法
                DialogUtils.showConfirmDialog(this, R.string.dialog_tips,
                        msg, R.string.save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The rules run first; on a clash the conflict dialog shows and
                                // neither the save nor the switch happens.
                                if (! validateRuleByType(basePlans, savedPlans, currentPlan, true)) {
                                    return;
                                }
                                Set<String> keys = savedPlans.keySet();
                                if (! keys.contains(currentPlan.typeCode)) {  // keys里面没有才算多
                                    if (maxPlanCount == 0) {
                                        DialogUtils.showTipDialog(ActPostYuceFangan.this, R.string.dialog_tips,
                                                R.string.str_fangan_already_count_5_tips, R.string.sure, null);
                                    } else if (keys.size() >= maxPlanCount) {
                                        // A full list shows the count tip and abandons both the
                                        // save and the switch.
                                        DialogUtils.showTipDialog(ActPostYuceFangan.this, R.string.dialog_tips,
                                            R.string.str_fangan_count_5_tips, R.string.sure, null);
                                        return;
                                    }
                                }
                                // Saves, rebuilds the current type's view, and refreshes the
                                // counter and list before switching.
                                savedPlans.put(currentPlan.typeCode, currentPlan);  // 保存当前
                                currentPlan = setupPlanView(DashiType.findByCode(currentPlan.typeCode));  // 重新加载
                                showResult(currentPlan);
                                TextView tvConfirmNum = (TextView)findViewById(R.id.tvConfirmNum);
                                tvConfirmNum.setText(savedPlans.size() + "/" + maxPlanCount);
                                refreshConfirmButton();
                                // 切换到选择号码
                                adapter.notifyDataSetChanged();
                                // Then the requested row is loaded and marked selected in the
                                // list.
                                loadItemAt(position);
                                adapter.setSelectedPosition(position);
                                adapter.getSelectedItem();
                                ToastUtils.showToast(ActPostYuceFangan.this, R.string.str_edit_success);
                            }
                },  R.string.not_save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {  // 不保存，切换
                                // Not saving drops the current digits, because loadItemAt rebuilds
                                // from the stored state.
                                loadItemAt(position);
                                adapter.setSelectedPosition(position);
                                adapter.getSelectedItem();
                            }
                        });
            }else { // 当前方案不合法
                // An incomplete new plan is dropped and the switch happens at once.
                loadItemAt(position);
                adapter.setSelectedPosition(position);
                adapter.getSelectedItem();
            }
        }else if (savedPlan != null && ! savedPlan.toDisplayText(false).equals(currentPlan.toDisplayText(false))) {
            // Case 2: a saved type whose digits differ from the stored plan. A complete edit may
            // be saved or dropped; an incomplete one blocks the switch.
            if (currentPlan.isValid()) {
                DialogUtils.showConfirmDialog(this, R.string.dialog_tips,
                        getString(R.string.str_fangan_not_saved_yet_tips_2,
                                DashiType.findByCode(currentPlan.typeCode).label), R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (! validateRuleByType(basePlans, savedPlans, currentPlan, true)) {
                            return;
                        }
                        Set<String> keys = savedPlans.keySet();
                        if (! keys.contains(currentPlan.typeCode)) { // keys里面没有才算多
                            if (maxPlanCount == 0) {
                                DialogUtils.showTipDialog(ActPostYuceFangan.this, R.string.dialog_tips,
                                        R.string.str_fangan_already_count_5_tips, R.string.sure, null);
                            } else if (keys.size() >= maxPlanCount) {
                                DialogUtils.showTipDialog(ActPostYuceFangan.this, R.string.dialog_tips,
                                        R.string.str_fangan_count_5_tips, R.string.sure, null);
                                return;
                            }
                        }
                        savedPlans.put(currentPlan.typeCode, currentPlan);
                        currentPlan = setupPlanView(DashiType.findByCode(currentPlan.typeCode));
                        showResult(currentPlan);
                        TextView tvConfirmNum = (TextView)findViewById(R.id.tvConfirmNum);
                        tvConfirmNum.setText(savedPlans.size() + "/" + maxPlanCount);
                        refreshConfirmButton();
                        // 切换到选择号码
                        adapter.notifyDataSetChanged();
                        loadItemAt(position);
                        adapter.setSelectedPosition(position);
                        adapter.getSelectedItem();
                        ToastUtils.showToast(ActPostYuceFangan.this, R.string.str_edit_success);
                    }
                }, R.string.not_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {  // 不保存，切换
                        loadItemAt(position);
                        adapter.setSelectedPosition(position);
                        adapter.getSelectedItem();
                    }
                });
            }else { // 当前方案不合法，不允许切换
                // An incomplete edit of a saved plan shows a tip and keeps the user on the current
                // type.
                DialogUtils.showTextTipDialog(this, R.string.dialog_tips, getString(
                        R.string.str_fangan_update_can_not_be_save_tips,
                        DashiType.findByCode(currentPlan.typeCode).label), R.string.sure, null);
            }
        }else {
            // Case 3: nothing to save, so the switch happens directly.
            loadItemAt(position);
            adapter.setSelectedPosition(position);
            adapter.getSelectedItem();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set-up order: content view, handler, state, the caller's plans, buttons, list and
        // adapter, type list; the server fetch is queued last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actpostyucefangan);
        handler = new MessageHandler(this);
        savedPlans = new HashMap<>();
        basePlans = new HashMap<>();
        // An empty bean without a type keeps currentPlan non-null until the first type is opened
        // after the fetch.
        currentPlan = new DigitCodeBean();
        int menuTitle = R.string.str_shezhifangan;
        // The caller's plans arrive under "data" as an ArrayList of DigitCodeBean and become
        // savedPlans keyed by typeCode, a later plan replacing an earlier one of the same type.
        Serializable data = getIntent().getSerializableExtra("data");
        if (data != null) {
            ArrayList<DigitCodeBean> plans = (ArrayList<DigitCodeBean>)data;
            for(DigitCodeBean p : plans) {
                savedPlans.put(p.typeCode, p);  // 缓存已设置的方案
            }
            // A non-empty list switches the title to the edit wording.
            if (plans.size() > 0) {
                menuTitle = R.string.str_xiugaifangan;
            }
        }
        TextView menuTitleView = (TextView)findViewById(R.id.menu_title);
        menuTitleView.setText(menuTitle);
        // Top-left back button. It resembles checkBeforeExit, but a complete plan is offered for
        // saving only when its type has no saved plan; edits to an already saved type are not
        // saved here, and the stored version is returned.
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int savedPlanCount = savedPlans.size();
                // 1. 当前方案没有选号，不判断直接提交
                // 2. 当前方案已达到最大数量或不合法，且没有保存过方案时，直接取消退出
                if (currentPlan.hasAnyCodes()) {
                    // At the cap with nothing saved, the screen leaves with RESULT_CANCELED; the
                    // incomplete case below does the same.
                    if (savedPlanCount >= maxPlanCount) { // 已达到最大数量
                        if (savedPlanCount == 0) {
                            setResult(RESULT_CANCELED);
                            finish();
                            return;
                        }
                    } else if (! currentPlan.isValid()) { // 当前方案不合法
                        if (savedPlanCount == 0) {
                            setResult(RESULT_CANCELED);
                            finish();
                            return;
                        }
                    } else { // 当前方案合法
                        // A complete plan of a new type: prompt to save or skip, and return the
                        // result from the prompt's buttons.
                        if (! savedPlans.containsKey(currentPlan.typeCode)) { // 以前保存的方案缓存中没有当前玩法的方案
                            String msg = getString(R.string.str_fangan_can_be_save_tips, DashiType.findByCode(currentPlan.typeCode).label);
                            DialogUtils.showConfirmDialog(ActPostYuceFangan.this, R.string.dialog_tips,
                                    msg, R.string.save, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (! validateRuleByType(basePlans, savedPlans, currentPlan, true)) {
                                                return;
                                            }
                                            savedPlans.put(currentPlan.typeCode, currentPlan);
                                            currentPlan = setupPlanView(DashiType.findByCode(currentPlan.typeCode));
                                            collectSelections();
                                        }
                                    },  R.string.not_save, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {  // 不保存，提交
                                            collectSelections();
                                        }
                                    });
                            return;
                        }
                    }
                }
                // Every other case returns the saved plans as they are.
                collectSelections();
            }
        });
        // Confirm saves the current plan when needed and then returns all saved plans; it uses the
        // same 1000 ms debounce as the pad buttons.
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {   // 点击确定
            @Override
            public void onClick(View v) {
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (lastTime != null && System.currentTimeMillis() - lastTime <= 1000L) { // 防止重复点击
                    return;
                }
                v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());

                // Three cases: the type is unsaved, saved but edited, or saved and unchanged.
                DigitCodeBean savedPlan = savedPlans.get(currentPlan.typeCode);
                // Unsaved type with digits: an incomplete plan with nothing saved stops with a
                // tip, an incomplete plan with others saved is dropped and the rest returned, and
                // a complete plan must pass the rules before it is saved.
                if (savedPlan == null) { // 以前保存的方案缓存中没有当前玩法的方案
                    if (currentPlan.hasAnyCodes()) {
                        if (! currentPlan.isValid()) { // 当前方案不合法
                            if (savedPlans.size() == 0) {
                                DialogUtils.showTipDialog(ActPostYuceFangan.this, R.string.dialog_tips,
                                        R.string.str_post_fangan_not_valid, R.string.sure, null);
                                return;
                            }
                        } else { // 当前方案合法需要保存
                            if (! validateRuleByType(basePlans, savedPlans, currentPlan, true)) {
                                return;
                            }
                            savedPlans.put(currentPlan.typeCode, currentPlan);
                            currentPlan = setupPlanView(DashiType.findByCode(currentPlan.typeCode));
                            showResult(currentPlan);
                            TextView tvConfirmNum = (TextView)findViewById(R.id.tvConfirmNum);
                            tvConfirmNum.setText(savedPlans.size() + "/" + maxPlanCount);
                            refreshConfirmButton();
                        }
                    }
                } else if (! savedPlan.toDisplayText(false).equals(currentPlan.toDisplayText(false))
                        && currentPlan.isValid()) { // 与以前保存的方案不同且当前方案合法，需要保存
                    // A changed, complete edit of a saved type must pass the rules before it
                    // replaces the stored plan; an incomplete edit is dropped and the stored
                    // version returned.
                    if (! validateRuleByType(basePlans, savedPlans, currentPlan, true)) {
                        return;
                    }
                    savedPlans.put(currentPlan.typeCode, currentPlan);
                    currentPlan = setupPlanView(DashiType.findByCode(currentPlan.typeCode));
                    showResult(currentPlan);
                    TextView tvConfirmNum = (TextView)findViewById(R.id.tvConfirmNum);
                    tvConfirmNum.setText(savedPlans.size() + "/" + maxPlanCount);
                    refreshConfirmButton();
                }
                // Reached in each case that did not return; it finishes the screen.
                collectSelections();
            }
        });
        // List taps go through onTypeClicked, so unsaved changes are handled first.
        planListView = findViewById(R.id.lvTypeTag);
        planListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onTypeClicked(position);
            }
        });
        adapter = new FanganTypeAdapter();
        planListView.setAdapter(adapter);
        // The list is filled before the fetch, so updateCountAndScroll can walk the rows when the
        // server reply arrives.
        loadTypeList();
        // Message 4 is handled after onCreate returns and starts the fetch with its progress
        // dialog.
        handler.sendEmptyMessage(4);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through checkBeforeExit; when it returns false a save prompt is open
        // and the key is reported as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean b = checkBeforeExit();
            if (b) {
                finish();
            }
            return b;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The same label string is passed on pause and on resume.
        ActivityHelper.saveLastPauseTime(ActPostYuceFangan.this,"编辑预测方案-ActPostYuceFangan");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(ActPostYuceFangan.this,"编辑预测方案-ActPostYuceFangan");
    }

    /**
     * Rows for the plan types. Row colours show state: the selected row white with the accent
     * colour and marker image, saved types in the accent colour, server-posted types greyed, and
     * others plain.
     */
    class FanganTypeAdapter extends BaseAdapter {
        int selectedColor = 0;

        int normalColor = 0;

        int descColor = 0;

        /**
         * Starts at row 0 and changes only through setSelectedPosition, which redraws the list.
         */
        int selectedPosition = 0;

        ArrayList<DashiType> items = new ArrayList<>();

        LayoutInflater inflater;

        /**
         * Colours are resolved once, when the adapter is created.
         */
        FanganTypeAdapter() {
            inflater = LayoutInflater.from(ActPostYuceFangan.this);
            selectedColor = getResources().getColor(R.color.main_base_v7);
            normalColor = getResources().getColor(R.color.text_color_level_1);
            descColor = getResources().getColor(R.color.text_color_desc);
        }

        /**
         * Copies the given list, so later changes to the caller's list do not affect the rows.
         */
        public void setItems(ArrayList<DashiType> items) {
            this.items.clear();
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }

        /**
         * Returns the type at selectedPosition.
         */
        public DashiType getSelectedItem() {
            return items.get(selectedPosition);
        }

        @Override
        public DashiType getItem(int position) {
            return items.get(position);
        }

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so each branch below sets background, text colour and marker
            // visibility, leaving nothing from an earlier row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fangan_type_item, parent, false);
            }
            View img = convertView.findViewById(R.id.img);
            TextView tvDesc = (TextView) convertView.findViewById(R.id.desc);
            DashiType item = getItem(position);
            tvDesc.setText(item.label);
            if (selectedPosition == position) {  // 选中
                convertView.setBackgroundColor(getResources().getColor(R.color.white));
                tvDesc.setTextColor(selectedColor);
                img.setVisibility(View.VISIBLE);
            }else {
                convertView.setBackgroundColor(getResources().getColor(R.color.color_bg_v3));
                // The saved check comes first; applyPlanData removes saved plans whose type the
                // server has.
                if (savedPlans.containsKey(item.code)) {
                    tvDesc.setTextColor(selectedColor);
                }else if (basePlans != null && basePlans.containsKey(item.code)) {
                    tvDesc.setTextColor(descColor);
                    convertView.setBackgroundColor(getResources().getColor(R.color.color_eeeeee));
                }else {
                    tvDesc.setTextColor(normalColor);
                }
                img.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Conflict message dialog. setContent and setExtraTips must be called before show(), because
     * onCreate, which runs on the first show, builds the view from those two fields.
     */
    class ConflictDialog extends Dialog {
        TextView contentView;

        TextView extraTipsView;    // 详情

        String content;

        String extraTips;

        public ConflictDialog(@NonNull Context context) {
            super(context);
        }

        public ConflictDialog(@NonNull Context context, int themeResId) {
            super(context, themeResId);
        }

        protected ConflictDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        // 初始化dialog
        private void initViews() {
            // The view is inflated in code, and its OK button only dismisses the dialog.
            final ConflictDialog dialog = this;
            View ll = View.inflate(getContext(), R.layout.dialog_fangan_conflict, null);
            View btn_ok = ll.findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            contentView = (TextView) ll.findViewById(R.id.tv_content);
            extraTipsView = (TextView) ll.findViewById(R.id.tv_extra_tips);
            // Newlines become <br> before HTML parsing, since HTML rendering would otherwise fold
            // them into spaces; any HTML markup in the content is rendered.
            contentView.setText(Html.fromHtml(content.replace("\n", "<br>")));
            String tips = extraTips;
            // When showConflictDialog got an unknown type the tip is null, which TextView shows as
            // empty.
            extraTipsView.setText(tips);
            setContentView(ll);
            Window dialogWindow = getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // The width is the screen height in landscape and the screen width in portrait,
                // less 40 dp.
                if (ScreenUtils.isLandscape()) {
                    lp.width = ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(40.0F);
                } else {
                    lp.width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(40.0F);
                }
                dialogWindow.setAttributes(lp);
                // The null window background lets the inflated layout supply the whole look.
                dialogWindow.setBackgroundDrawable(null);
            }
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setExtraTips(String extraTips) {
            this.extraTips = extraTips;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // initViews runs here, after the setters, on the first show.
            initViews();
        }
    }
}
