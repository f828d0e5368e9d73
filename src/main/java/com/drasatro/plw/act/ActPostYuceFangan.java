package com.drasatro.plw.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.annotation.NonNull;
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

public class ActPostYuceFangan extends BaseActivity {

    HashMap<String, DigitCodeBean> savedPlans;
    HashMap<String, DigitCodeBean> basePlans;//post方式获取的公式数据
    MessageHandler handler;
    AlertDialog errorDialog, noticeDialog, keyPointDialog, cancelDialog, keyPointDialog2, resetDialog, hundredsAttackDialog, mainAttackDialog;

    ListView planListView;
    NumberAdapter adapter;

    private final int maxCount = 5;
    /**
     * Starts at the full limit and is lowered once server plans are known.
     */
    private int maxPlanCount = maxCount;
    private DigitCodeBean currentPlan = null;
    private View.OnClickListener attackNumberListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            // The view's default tag holds every code on offer, the first data tag holds the
            // shared set of picked codes (changed in place), and the second holds this view's own
            // code.
            HashSet<Integer> alls = (HashSet<Integer>) v.getTag();
            HashSet<Integer> temp = (HashSet<Integer>) v.getTag(R.id.tag_data_first);
            Integer currCode = (Integer) v.getTag(R.id.tag_data_second);
            if (currCode != null) {
                if (temp.contains(currCode)) {//已被选择
                    tv.setTextColor(getResources().getColor(R.color.text_color_level_3));
                    tv.setBackgroundResource(R.drawable.bg_num_normal_selector);
                    temp.remove(currCode);
                } else {//未选
                    // At least one code in the full set must stay unselected: with 10 codes, 9 can
                    // be picked, and picking the 10th shows the tip instead of selecting it.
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

    private View.OnClickListener clickListenerC = new View.OnClickListener() {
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
                    // Same rule as the main-role picker: the selection must always leave at least
                    // one code out of the full set, otherwise the scope tip is shown.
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
        // Returns false on conflict and true otherwise, including when no type 24 plan exists, so
        // callers can use it as a pass check; show=false makes it a silent check.
        DigitCodeBean temp = findPlan24(basePlans, savedPlans, cs);
        if (temp != null) {
            boolean bad = false;
            // A conflict is any thousands digit shared by both plans, for example {1,5} against
            // {5,8}.
            for (Integer sxth : temp.thousandsDigits) {
                if (cs.thousandsDigits.contains(sxth)) {//冲突
                    bad = true;
                    break;
                }
            }
            if (bad) {
                if (show) {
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

    private void updateSubmitText() {
        DigitCodeBean saved = savedPlans.get(currentPlan.typeCode);
        // The first label is shown when this type has no saved plan or the edited plan reads the
        // same as the saved one; any difference switches to the second label.
        if ((saved == null) || (saved.toDisplayText(false).equals(currentPlan.toDisplayText(false)))) {
            ((TextView) findViewById(R.id.edit)).setText(R.string.str_gengxinfangan);
        } else {
            ((TextView) findViewById(R.id.edit)).setText(R.string.str_gengxinfangan_2);
        }
    }

    //按类别顺序收集两组数据中的公式，排除当前公式的类别
    private ArrayList<DigitCodeBean> collectLinkedPlans14(HashMap<String, DigitCodeBean> basePlans, HashMap<String, DigitCodeBean> savedPlans, DigitCodeBean cs) {
        ArrayList<DigitCodeBean> list = new ArrayList<>();
        // For each type, the server plan is added before the local one, so one type can appear
        // twice in the result.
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
        // Walks backwards so that removing an entry does not shift the indexes still to be
        // visited. Every entry of the current plan's type goes, whether it came from the server or
        // local set.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).typeCode.equals(cs.typeCode)) {
                list.remove(i);
            }
        }
        return list;
    }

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
        DigitCodeBean plan = basePlans.get("18");
        if (plan != null) {
            return plan;
        }
        // The saved copy is skipped when the current plan has this same type, so a plan is never
        // checked against its own stored version; a plan from the server is returned even then.
        return !cs.typeCode.equals("18") ? savedPlans.get("18") : plan;
    }

    private DigitCodeBean findPlan19(HashMap<String, DigitCodeBean> basePlans, HashMap<String, DigitCodeBean> savedPlans, DigitCodeBean cs) {
        DigitCodeBean plan = basePlans.get("19");
        if (plan != null) {
            return plan;
        }
        return !cs.typeCode.equals("19") ? savedPlans.get("19") : plan;
    }

    private DigitCodeBean findPlan20(HashMap<String, DigitCodeBean> basePlans, HashMap<String, DigitCodeBean> savedPlans, DigitCodeBean cs) {
        DigitCodeBean plan = basePlans.get("20");
        if (plan != null) {
            return plan;
        }
        return !cs.typeCode.equals("20") ? savedPlans.get("20") : plan;
    }

    private DigitCodeBean findPlan21(HashMap<String, DigitCodeBean> basePlans, HashMap<String, DigitCodeBean> savedPlans, DigitCodeBean cs) {
        DigitCodeBean plan = basePlans.get("21");
        if (plan != null) {
            return plan;
        }
        return !cs.typeCode.equals("21") ? savedPlans.get("21") : plan;
    }

    private DigitCodeBean findPlan25(HashMap<String, DigitCodeBean> basePlans, HashMap<String, DigitCodeBean> savedPlans, DigitCodeBean cs) {
        DigitCodeBean plan = basePlans.get("25");
        if (plan != null) {
            return plan;
        }
        return !cs.typeCode.equals("25") ? savedPlans.get("25") : plan;
    }

    private DigitCodeBean findPlan24(HashMap<String, DigitCodeBean> basePlans, HashMap<String, DigitCodeBean> savedPlans, DigitCodeBean cs) {
        DigitCodeBean plan = basePlans.get("24");
        if (plan != null) {
            return plan;
        }
        return !cs.typeCode.equals("24") ? savedPlans.get("24") : plan;
    }

    //没有已存的类别时，默认填入1到25
    private void loadTypeList() {
        ArrayList types = DashiType.loadList();
        if (types.size() == 0) {
            // Type codes are the strings "1" to "25", matching the keys used by the plan maps.
            for (int i = 1; i <= 25; i++) {
                types.add(DashiType.create("" + i));
            }
        }
        adapter.setItems(types);
    }

    static class MessageHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep a finished activity alive; messages that
         * arrive after it is gone are dropped.
         */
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
            switch (msg.what) {
                case 4:
                    act.startComputeTask();
                    break;
                // Both a rejected request and an exception end with no server plans.
                case 118:
                case 6:
                    LoadingDialogUtils.dismissProgressDialog();
                    act.applyPlanData(null);
                    break;
                case 5:
                    LoadingDialogUtils.dismissProgressDialog();
                    act.applyPlanData((BetSlipJson) msg.obj);
                    break;
                case 119:
                    LoadingDialogUtils.dismissProgressDialog();
                    // The session is no longer valid: the user is logged out and the screen closes
                    // once the dialog is confirmed.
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
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("upk", UserManager.getUserId());
            requestJson.put("deviceType", "1");
            requestJson.put("deviceId", DeviceUtils.getDeviceId(ActPostYuceFangan.this));
            requestJson.put("token", UserManager.getUserToken());
            requestJson.put("queryDataJson", "1");

            // Blocking network call; every outcome is passed back through the handler rather than
            // touching views here.
            JSONObject json = HttpClient.request(ApiUrls.getUnopenIssueUrl(), "POST", requestJson);
            if ("200".equals(JsonParseUtils.optString(json, "code", "-1"))) {
                // "ret" holds JSON as text, so it is parsed a second time; if it is missing, state
                // falls back to "0".
                JSONObject result = new JSONObject(JsonParseUtils.optString(json, "ret", "{}"));
                String state = JsonParseUtils.optString(result, "state", "0");
                if ("-1".equals(state)) {
                    Message msg = Message.obtain();
                    msg.what = 119;
                    msg.obj = JsonParseUtils.optString(result, "rspMsg", getString(R.string.login_code_error));
                    handler.sendMessage(msg);
                    return;
                } else if ("1".equals(state)) {
                    // A missing "result" object throws and is reported as message 6, the same as
                    // any other parse error.
                    JSONObject result2 = result.getJSONObject("result");
                    String dataJson = JsonParseUtils.optString(result2, "dataJson", "[]");
                    JSONArray array = new JSONArray(dataJson);

                    BetSlipJson beans = new BetSlipJson();
                    beans.entries = new ArrayList<>();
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
                }
            } else {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }
        } catch (Exception e) {
            // Any failure, including malformed JSON, ends as message 6 so the loading dialog is
            // still dismissed.
            e.printStackTrace();
            handler.sendEmptyMessage(6);
        }
    }

    private void updateCountAndScroll() {
        TextView tvNum = (TextView) findViewById(R.id.tvConfirmNum);
        int count = savedPlans.size();
        // Server plans use up slots: with 2 of them, the limit shown is "count/3".
        maxPlanCount = maxCount - basePlans.size();
        tvNum.setText(count + "/" + maxPlanCount);

        refreshConfirmButton();

        //定位到第一个可选的类别
        int first = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            String typeCode = adapter.getItem(i).code;
            // With no saved plans, opens the first type the server has not filled; otherwise the
            // first saved type the server has not filled. If none matches, index 0 is used.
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
        onTypeClicked(first);
    }

    private void applyPlanData(BetSlipJson beans) {
        // Cleared first so a failed request, passed in as null, leaves no server plans behind.
        basePlans.clear();

        if (beans != null) {

            //新公式如有重复，删掉本地的。
            for (DigitCodeBean element : beans.entries) {
                basePlans.put(element.typeCode, element);
            }
            boolean changed = false;
            for (DigitCodeBean value : beans.entries) {
                // A server plan replaces any local plan of the same type, so the local one is
                // dropped.
                DigitCodeBean tt = savedPlans.remove(value.typeCode);
                if (tt != null) {
                    changed = true;
                }
            }

            // The list is only redrawn when a local plan was removed; the count and selection
            // below are refreshed either way.
            if (changed) {//有删除项
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        updateCountAndScroll();
    }
}
