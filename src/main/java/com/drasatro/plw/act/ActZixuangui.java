/*
 * Runs a screen where a logged-in user builds one search condition (issue, position, rule type,
 * interval, ball count, ratio, filter numbers and 4 or 5 digits) and sends it to a server, then
 * opens a result screen with the parsed list. All of this state lives in one shared PlayOption
 * object, `condition`, which the popups, text fields and message handler write and the network
 * requests read. Network calls run on ThreadPoolUtils workers and report back only by posting
 * numbered messages to MessageHandler, which runs on the main thread and updates views, dialogs
 * and navigation. onCreate builds the handler, condition, adapter and popups in that order, then
 * queues message 66 to load the issue list; the search button fills the condition from the fields
 * and queues message 4.
 */
package com.drasatro.plw.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.DisplayUtils;
import com.drasatro.common.utils.HexColorUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.SessionCache;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.ChartSection;
import com.drasatro.lottery.bean.MessageCount;
import com.drasatro.lottery.bean.OptionItem;
import com.drasatro.lottery.bean.PlayOption;
import com.drasatro.lottery.bean.ResultItem;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.biz.UserManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Owns the shared `condition` and three popup helpers (position/rule picker, issue list, ratio
 * picker), plus busy flags that let at most one issue load, one search and one user-info refresh
 * be started at a time from the main thread.
 */
public class ActZixuangui extends BaseActivity {

    /**
     * Adapter for the issue list dialog; rows show an issue label and its number, and the row
     * whose `issue` equals `condition.extra` is drawn selected, so the highlight follows whatever
     * issue is currently chosen.
     */
    class IssueAdapter extends BaseAdapter {

        /**
         * Backing list owned by the adapter; setItems copies elements into it, so later changes to
         * the caller's list do not reach the adapter.
         */
        ArrayList<IssueItem> items = null;

        public IssueAdapter() {
            items = new ArrayList<IssueItem>();
        }

        @Override
        public IssueItem getItem(int i) {
            return items.get(i);
        }

        /**
         * Replaces the whole list and calls notifyDataSetChanged so an attached ListView rebinds
         * every visible row; passing an empty list clears the dialog.
         */
        public void setItems(ArrayList<IssueItem> issueItems) {
            items.clear();
            items.addAll(issueItems);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the item click handler in IssuePopup looks items up by
            // position, so ids are not relied on.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // A recycled convertView keeps the selected state of the row it last showed, which is
            // why both branches below set the selected flag explicitly instead of only setting it
            // for the match.
            if (convertView == null) {
                convertView = LayoutInflater.from(ActZixuangui.this)
                        .inflate(R.layout.popup_zixuangui_issue_lstitem, parent, false);
            }

            IssueItem item = getItem(i);

            TextView tv_issue = (TextView) convertView.findViewById(R.id.issue);
            TextView tv_num = (TextView) convertView.findViewById(R.id.num);

            // `issue` is the key compared and later sent to the server, while `countryIssue` is
            // only the displayed label; keep both in step with IssuePopup, which copies the same
            // three fields into the condition.
            if (item.issue.equals(condition.extra)) {
                tv_issue.setSelected(true);
                tv_num.setSelected(true);
            } else {
                tv_issue.setSelected(false);
                tv_num.setSelected(false);
            }

            tv_issue.setText(getString(R.string.format_issue, item.countryIssue));
            tv_num.setText(item.num);

            return convertView;
        }
    }

    /**
     * One entry from the issue list response: `issue` becomes `condition.extra` (sent as the
     * search's issue), `countryIssue` becomes `condition.name` (shown in labels and the result
     * title) and `num` becomes `condition.remark`.
     */
    class IssueItem {

        String issue;

        String countryIssue;

        String num;
    }

    /**
     * Created in onCreate before IssuePopup, because IssuePopup.initViews binds this adapter to
     * its ListView; constructing the popup first would bind null.
     */
    IssueAdapter issueAdapter = null;

    /**
     * The single mutable search condition shared by the whole screen; it is also serialized into
     * the result screen's Intent by openResultPage.
     */
    private PlayOption condition;

    private PositionPopup positionPopup;

    private IssuePopup issuePopup;

    private CalcNumberPanel calcPanel;

    /**
     * Built in onCreate on the main thread, so its handleMessage runs there; worker threads use it
     * to hand results back to the UI.
     */
    private MessageHandler messageHandler;

    private View regularTab4;

    private View regularTab5;

    /**
     * Set true on the main thread before a search is queued to the pool and cleared by the worker
     * after requestSearchResult returns; while true, message 4 is ignored.
     */
    boolean searching = false;

    /**
     * Same guard as `searching`, for the issue list request started by message 66.
     */
    boolean loadingIssues = false;

    /**
     * Guards the user-info refresh started on every onResume so resumes that arrive while one
     * refresh is still running do not start another.
     */
    boolean loadingUserInfo = false;

    /**
     * Fills the condition from the first issue only when no issue has been chosen yet; for items
     * [A, B] and an empty extra, extra/name/remark become A.issue/A.countryIssue/A.num, while an
     * existing choice or an empty or null list leaves the condition unchanged.
     */
    private void applyDefaultIssue(ArrayList<IssueItem> items) {
        if (items != null && items.size() > 0 && TextUtils.isEmpty(condition.extra)) {
            condition.extra = items.get(0).issue;
            condition.name = items.get(0).countryIssue;
            condition.remark = items.get(0).num;
        }
    }

    /**
     * 显示在线配置的更新提示
     */
    private void loadUpdateBanner() {
        // Shows the banner only when the online config has state "1" and non-empty text, otherwise
        // hides it; missing keys fall back to state "0", so an absent config hides the banner. Any
        // exception is swallowed and leaves the banner as the layout defined it.
        JSONObject json = OnlineConfig.getUpdateTips320Zng();
        try {
            String state = JsonParseUtils.optString(json, "state", "0");
            String remark = JsonParseUtils.optString(json, "text", "");
            String url = JsonParseUtils.optString(json, "url", "");
            View bannerView = findViewById(R.id.rl_update_info);
            if ("1".equals(state) && !TextUtils.isEmpty(remark)) {
                bannerView.setVisibility(View.VISIBLE);
                TextView tv_update = (TextView) findViewById(R.id.tv_update);
                tv_update.setText(remark);

                // With a URL the arrow is shown and the banner becomes clickable; without one the
                // arrow is hidden and any earlier click listener is removed, so a stale URL cannot
                // be opened.
                if (!TextUtils.isEmpty(url)) {
                    findViewById(R.id.iv_update_next).setVisibility(View.VISIBLE);
                    // The URL is stored in the view's tag and read back at click time rather than
                    // captured, so a later call to this method updates what the same listener
                    // opens.
                    bannerView.setTag(R.id.tag_data_first, url);
                    bannerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Long lastTime = (Long) view.getTag(R.id.tag_data_last_time);
                            // Debounce: the tag holds the time of the last accepted tap. With a
                            // tap accepted at t=1000 ms, a tap at 1500 is dropped (500 is not over
                            // 800) and one at 1900 is accepted and becomes the new reference.
                            if (null == lastTime || System.currentTimeMillis() - lastTime > 800) {
                                view.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                                String redirect = (String) view.getTag(R.id.tag_data_first);
                                Intent intent = new Intent();
                                intent.setClass(ActZixuangui.this, ActWebView.class);
                                String strUrl = "";
                                // Picks the query separator from whether the URL already has a
                                // query: "…/a?x=1" becomes "…/a?x=1&timestamp=…&upk=…", while
                                // "…/a" becomes "…/a?upk=…&timestamp=…"; the parameter order
                                // differs between the two branches.
                                if (redirect.contains("?")) {
                                    strUrl = redirect + "&timestamp=" + System.currentTimeMillis() + "&upk=" + UserManager.getUserId();
                                } else {
                                    strUrl = redirect + "?upk=" + UserManager.getUserId() + "&timestamp=" + System.currentTimeMillis();
                                }
                                intent.putExtra("url", strUrl);
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    findViewById(R.id.iv_update_next).setVisibility(View.GONE);
                    bannerView.setOnClickListener(null);
                }
            } else {
                bannerView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Runs on a pool thread (from startIssueLoadAsync). Each handled outcome is posted as a
     * message: state "1" sends the parsed list as 67, state "0" sends 6 with the server's text,
     * state "-1" sends 119, a non-200 code sends 118, and any exception sends 6 with the
     * system-busy text.
     */
    private void requestIssueList() {
        try {
            // The same four identity fields (user id, device type "1", device id, token) open the
            // body of every request this screen sends.
            JSONObject postData = new JSONObject();
            postData.put("upk", UserManager.getUserId());
            postData.put("deviceType", "1");
            postData.put("deviceId", DeviceUtils.getDeviceId(this));
            postData.put("token", UserManager.getUserToken());
            JSONObject json = HttpClient.request(ApiUrls.getGuilvIssueUrl(), "POST", postData);
            // A missing code falls back to "-1", which is not "200", so a response without a code
            // is reported as an invalid request (118).
            String code = JsonParseUtils.optString(json, "code", "-1");
            String busiResult = "";
            if ("200".equals(code)) {
                // `ret` holds a JSON document as a string and is parsed a second time; the "{}"
                // default parses to an empty object whose state then defaults to "0", so a missing
                // `ret` ends as message 6 with the system-busy text.
                String ret = JsonParseUtils.optString(json, "ret", "{}");
                JSONObject retJson = new JSONObject(ret);

                String state = JsonParseUtils.optString(retJson, "state", "0");
                if ("1".equals(state)) {
                    // getJSONObject and getJSONArray throw when the key is missing, which lands in
                    // the catch below and reports system busy rather than an empty list.
                    JSONObject result = retJson.getJSONObject("result");
                    JSONArray jsonArray = result.getJSONArray("data");

                    ArrayList<IssueItem> items = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jObj = jsonArray.getJSONObject(i);
                        IssueItem item = new IssueItem();
                        item.issue = JsonParseUtils.optString(jObj, "issue", "");
                        item.countryIssue = JsonParseUtils.optString(jObj, "countryIssue", "");
                        item.num = JsonParseUtils.optString(jObj, "num", "");
                        items.add(item);
                    }

                    // The worker builds a fresh list and does not touch it after posting, so the
                    // main thread can hand it to the adapter directly.
                    Message msg = Message.obtain();
                    msg.what = 67;
                    msg.obj = items;
                    messageHandler.sendMessage(msg);
                } else if ("0".equals(state)) {
                    busiResult = JsonParseUtils.optString(retJson, "rspMsg", getResources().getString(R.string.system_busy));
                    Message msg = Message.obtain();
                    msg.what = 6;
                    msg.obj = busiResult;
                    messageHandler.sendMessage(msg);
                } else if ("-1".equals(state)) {
                    Message msg = Message.obtain();
                    msg.what = 119;
                    msg.obj = getString(R.string.login_code_error);
                    messageHandler.sendMessage(msg);
                }
            } else {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                messageHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            // Network and parse failures share one path: the trace is printed and the user gets
            // the generic system-busy dialog through message 6.
            e.printStackTrace();
            String busiResult = getResources().getString(R.string.system_busy);
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = busiResult;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Sends the current condition to the search endpoint on a pool thread. State "1" and "2" both
     * parse `result` into a list but post it under different codes (5 and 110), which the handler
     * treats differently; "3" and "0" post 6 with the server text or a default; "-1" posts 119;
     * non-200 posts 118.
     */
    private void requestSearchResult() {
        try {
            JSONObject postData = new JSONObject();
            postData.put("upk", UserManager.getUserId());
            postData.put("deviceType", "1");
            postData.put("deviceId", DeviceUtils.getDeviceId(this));
            postData.put("token", UserManager.getUserToken());

            // Field mapping to the request: posType→position, ruleType→interfaceRegularType,
            // count→interval, digits→bits, numbers→filter, ballCount→repeatCount,
            // ratio→calculateNums, extra→issue.
            postData.put("position", condition.posType);
            postData.put("interfaceRegularType", condition.ruleType);
            postData.put("interval", condition.count);
            postData.put("bits", condition.digits);
            // Sends "" instead of a possibly null value because org.json's put with a null value
            // removes the key, which would drop `filter` from the body entirely.
            if (!TextUtils.isEmpty(condition.numbers)) {
                postData.put("filter", condition.numbers);
            } else {
                postData.put("filter", "");
            }
            postData.put("repeatCount", condition.ballCount);
            postData.put("calculateNums", condition.ratio);
            postData.put("issue", condition.extra);

            JSONObject json = HttpClient.request(ApiUrls.getSeniorUrl(), "POST", postData);
            String code = JsonParseUtils.optString(json, "code", "-1");
            String busiResult = "";
            if ("200".equals(code)) {
                String ret = JsonParseUtils.optString(json, "ret", "{}");
                JSONObject retJson = new JSONObject(ret);

                String state = JsonParseUtils.optString(retJson, "state", "0");

                if ("1".equals(state)) {
                    // The hook is called with the condition before `result` is read, so it runs
                    // even when the result object is missing and the code falls through to the
                    // catch.
                    NoOpHooks.onShaguiFound(ActZixuangui.this, condition.posType,
                            condition.ruleType, condition.count, condition.digits, condition.numbers);

                    JSONObject result = retJson.getJSONObject("result");
                    // parseRegularList catches its own exceptions and returns what it parsed so
                    // far, so a malformed entry shortens the list instead of turning the reply
                    // into an error dialog.
                    ArrayList<ResultItem> list = parseRegularList(result);

                    Message msg = Message.obtain();
                    msg.what = 5;
                    msg.obj = list;
                    messageHandler.sendMessage(msg);
                } else if ("2".equals(state)) {
                    NoOpHooks.onYunguiFound(ActZixuangui.this, condition.posType,
                            condition.ruleType, condition.count, condition.digits, condition.numbers);

                    JSONObject result = retJson.getJSONObject("result");
                    ArrayList<ResultItem> list = parseRegularList(result);

                    Message msg = Message.obtain();
                    msg.what = 110;
                    msg.obj = list;
                    messageHandler.sendMessage(msg);
                } else if ("3".equals(state)) {
                    // State "3" uses the data-not-ready text as its default, unlike state "0", but
                    // is shown through the same message 6 dialog.
                    busiResult = JsonParseUtils.optString(retJson, "rspMsg", getResources().getString(R.string.str_data_not_ready));

                    Message msg = Message.obtain();
                    msg.what = 6;
                    msg.obj = busiResult;
                    messageHandler.sendMessage(msg);
                } else if ("0".equals(state)) {
                    busiResult = JsonParseUtils.optString(retJson, "rspMsg", getResources().getString(R.string.system_busy));
                    Message msg = Message.obtain();
                    msg.what = 6;
                    msg.obj = busiResult;
                    messageHandler.sendMessage(msg);
                } else if ("-1".equals(state)) {
                    Message msg = Message.obtain();
                    msg.what = 119;
                    msg.obj = getString(R.string.login_code_error);
                    messageHandler.sendMessage(msg);
                }
            } else {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                messageHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            String busiResult = getResources().getString(R.string.system_busy);
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = busiResult;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Refreshes the stored user on a pool thread, only when logged in. Nothing is posted to the
     * handler on any path, so failures have no visible effect beyond the printed trace.
     */
    private void loadUserInfo() {
        if (UserManager.isLoggedIn()) {
            try {
                JSONObject postData = new JSONObject();
                postData.put("upk", UserManager.getUserId());
                postData.put("deviceType", "1");
                postData.put("deviceId", DeviceUtils.getDeviceId(this));
                postData.put("token", UserManager.getUserToken());

                JSONObject json = HttpClient.request(ApiUrls.getUserInfoUrl(), "POST", postData);
                String code = JsonParseUtils.optString(json, "code", "-1");
                if ("200".equals(code)) {
                    String ret = JsonParseUtils.optString(json, "ret", "{}");
                    JSONObject retJson = new JSONObject(ret);
                    // getString throws when `state` is absent, which skips the save; the other
                    // requests in this class default the state with optString instead.
                    String state = retJson.getString("state");
                    if ("1".equals(state)) {
                        JSONObject jobjResult = retJson.getJSONObject("result");
                        UserBean userBean = new UserBean(jobjResult);
                        // loginType and versionLoginByPhone are copied from the currently stored
                        // user before saveUser, so these local values carry over instead of being
                        // replaced by what the response holds.
                        userBean.loginType = UserManager.getCurrentUser().loginType;
                        userBean.versionLoginByPhone = UserManager.getCurrentUser().versionLoginByPhone;
                        // Message tips are stored separately and only when the response has a
                        // non-null `msgTips`; otherwise the previously stored tips are kept.
                        if (!jobjResult.isNull("msgTips")) {
                            JSONObject msgTips = jobjResult.getJSONObject("msgTips");
                            MessageCount messageCount = new MessageCount(msgTips);
                            UserManager.setUserMsgTips(messageCount.toJson());
                        }
                        UserManager.saveUser(userBean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Redraws the issue and rule labels from the condition, then forces `ratio` into the set
     * allowed for the current rule type, writing any replacement to both the condition and the
     * et_6 field. It runs after the issue list loads, after an issue is picked and after the
     * position popup is confirmed.
     */
    private void refreshConditionViews() {
        TextView tv_issue = (TextView) findViewById(R.id.tv_issue);
        TextView tv_regular = (TextView) findViewById(R.id.tv_regular);

        // With no issue chosen the label keeps its existing text; otherwise it shows the formatted
        // issue name followed by a space and the remark, e.g. name "X" and remark "1234" give the
        // formatted X plus " 1234".
        if (!TextUtils.isEmpty(condition.extra)) {
            tv_issue.setText(getString(R.string.format_issue, condition.name) + " " + condition.remark);
        }

        tv_regular.setText(condition.getDescription());

        // Allowed ratio sets: A holds "1".."6", B holds "2".."6", C holds "1:1".."1:6", and D
        // holds eleven values from "1:2" to "3:4" (no "1:1").
        List<String> strAGList = new ArrayList<>();
        List<String> strBGList = new ArrayList<>();
        List<String> strCGList = new ArrayList<>();
        List<String> strDGList = new ArrayList<>();
        strAGList.add("1");
        strAGList.add("2");
        strAGList.add("3");
        strAGList.add("4");
        strAGList.add("5");
        strAGList.add("6");
        strBGList.add("2");
        strBGList.add("3");
        strBGList.add("4");
        strBGList.add("5");
        strBGList.add("6");
        strCGList.add("1:1");
        strCGList.add("1:2");
        strCGList.add("1:3");
        strCGList.add("1:4");
        strCGList.add("1:5");
        strCGList.add("1:6");
        strDGList.add("1:2");
        strDGList.add("1:3");
        strDGList.add("1:4");
        strDGList.add("2:1");
        strDGList.add("2:2");
        strDGList.add("2:3");
        strDGList.add("2:4");
        strDGList.add("3:1");
        strDGList.add("3:2");
        strDGList.add("3:3");
        strDGList.add("3:4");

        // Rule types 1 and 2 use set C with default "1:3"; 3 uses A with "4"; 4 uses A with "1"; 5
        // uses D with "2:3"; 20 uses D with "3:3"; every other type uses B with "3". Example:
        // moving from rule 3 with ratio "4" to rule 1 resets it to "1:3", while moving to rule 4
        // keeps "4" because it is in A. ruleType must parse as an integer or parseInt throws.
        switch (Integer.parseInt(condition.ruleType)) {
            case 1:
            case 2:
                if (!strCGList.contains(condition.ratio)) {
                    EditText edt_6 = (EditText) findViewById(R.id.et_6);
                    condition.ratio = "1:3";
                    edt_6.setText("1:3");
                }
                break;
            case 3:
                if (!strAGList.contains(condition.ratio)) {
                    EditText edt_6 = (EditText) findViewById(R.id.et_6);
                    condition.ratio = "4";
                    edt_6.setText("4");
                }
                break;
            case 5:
                if (!strDGList.contains(condition.ratio)) {
                    EditText edt_6 = (EditText) findViewById(R.id.et_6);
                    condition.ratio = "2:3";
                    edt_6.setText("2:3");
                }
                break;
            case 20:
                if (!strDGList.contains(condition.ratio)) {
                    EditText edt_6 = (EditText) findViewById(R.id.et_6);
                    condition.ratio = "3:3";
                    edt_6.setText("3:3");
                }
                break;
            case 4:
                if (!strAGList.contains(condition.ratio)) {
                    EditText edt_6 = (EditText) findViewById(R.id.et_6);
                    condition.ratio = "1";
                    edt_6.setText("1");
                }
                break;
            default:
                if (!strBGList.contains(condition.ratio)) {
                    EditText edt_6 = (EditText) findViewById(R.id.et_6);
                    condition.ratio = "3";
                    edt_6.setText("3");
                }
                break;
        }
    }

    /**
     * Bottom sheet with a fixed height of 320 dp, used by all four ratio pickers.
     */
    private void showDialogBottom(AlertDialog dialog, View dialogView) {
        showDialogWithHeight(dialog, dialogView, (int) DisplayUtils.dpToPx(ActZixuangui.this, 320));
    }

    /**
     * show() is called before the window is changed because AlertDialog installs its own layout
     * when first shown, which would replace content set earlier. Full width, bottom gravity and a
     * transparent window background turn the dialog into a bottom sheet drawn by the supplied
     * view.
     */
    private void showDialogWithHeight(AlertDialog dialog, View dialogView, int height) {
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = height;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(dialogView);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Shown instead of searching when no user is logged in; the first button opens the login
     * screen and the second has no listener attached.
     */
    private void showLoginPrompt() {
        DialogUtils.showConfirmDialog(ActZixuangui.this, R.string.dialog_tips,
                R.string.common_login_tips,
                R.string.dlg_btn_to_register, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openLoginPage();
                    }
                }, R.string.dlg_btn_cuoguo, null);
    }

    private void openLoginPage() {
        Intent intent = new Intent();
        intent.setClass(ActZixuangui.this, ActLogin.class);
        startActivity(intent);
    }

    /**
     * The flag is checked and set on the main thread (via message 4) and cleared by the worker
     * after requestSearchResult returns; since that method catches its own exceptions, the flag is
     * cleared whether the request succeeds or fails.
     */
    private void startSearchAsync() {
        if (!searching) {
            searching = true;
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    requestSearchResult();
                    searching = false;
                }
            });
        }
    }

    /**
     * The progress dialog is shown here, before the worker starts, and is dismissed by the handler
     * when message 67, 6, 118 or 119 arrives.
     */
    private void startIssueLoadAsync() {
        if (!loadingIssues) {
            loadingIssues = true;

            LoadingDialogUtils.showProgressDialogById(this,
                    R.string.progress_title,
                    R.string.progress_message_dealing);

            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    requestIssueList();
                    loadingIssues = false;
                }
            });
        }
    }

    /**
     * Builds one ResultItem per element of `data`, copying the top-level issue and countryIssue
     * into every item. Any exception stops the loop and is printed, and the items already added
     * are returned, so callers get a possibly shorter list but never an exception.
     */
    private ArrayList<ResultItem> parseRegularList(JSONObject result) {
        ArrayList<ResultItem> list = new ArrayList<>();
        try {
            String countryIssue = JsonParseUtils.optString(result, "countryIssue", "");
            String issue = JsonParseUtils.optString(result, "issue", "");
            JSONArray jsonArray = result.getJSONArray("data");
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                ResultItem item = new ResultItem();
                JSONObject jObj = jsonArray.getJSONObject(i);
                // The user id is added to each element before it is serialized, so every item's
                // rawJson carries an "upk" entry along with the server's fields.
                jObj.put("upk", UserManager.getUserId());
                item.rawJson = jObj.toString();
                String name = JsonParseUtils.optString(jObj, "name", "");
                String type = JsonParseUtils.optString(jObj, "type", "");
                String descType = JsonParseUtils.optString(jObj, "descType", "");
                String member = JsonParseUtils.optString(jObj, "member", "0");
                // Defaults when a key is missing: colorType "000000", hit "2", member "0"; every
                // other field falls back to "".
                String colorType = JsonParseUtils.optString(jObj, "colorType", "000000");
                String id = JsonParseUtils.optString(jObj, "id", "");
                String order = JsonParseUtils.optString(jObj, "order", "");
                String position = JsonParseUtils.optString(jObj, "position", "");
                String regularName = JsonParseUtils.optString(jObj, "regularName", "");
                String itemResult = JsonParseUtils.optString(jObj, "result", "");
                String hit = JsonParseUtils.optString(jObj, "hit", "2");
                String repeatCount = JsonParseUtils.optString(jObj, "repeatCount", "");
                String calculateNums = JsonParseUtils.optString(jObj, "calculateNums", "");
                String listComment = JsonParseUtils.optString(jObj, "listComment", "");
                String comment = JsonParseUtils.optString(jObj, "comment", "");
                String regularCatalog = JsonParseUtils.optString(jObj, "regularCatalog", "");
                String regularType = JsonParseUtils.optString(jObj, "regularType", "");
                String valueDuishu = JsonParseUtils.optString(jObj, "valueDuishu", "");
                String regularIssues = JsonParseUtils.optString(jObj, "regularIssues", "");
                String regularInterval = JsonParseUtils.optString(jObj, "regularInterval", "");
                String bits = JsonParseUtils.optString(jObj, "bits", "");
                String hezhi = JsonParseUtils.optString(jObj, "hezhi", "");
                String firstCombo = JsonParseUtils.optString(jObj, "firstCombo", "");
                String secondCombo = JsonParseUtils.optString(jObj, "secondCombo", "");
                String duiYing = JsonParseUtils.optString(jObj, "duiYing", "");
                item.id = id;
                // FavoriteStore keys a favourite by the rule result id, as RegularIssueLoader stores it.
                item.favoriteKey = id;
                item.name = name;
                // The name read from the element is overwritten at once by a label built from
                // order and result; for order "3" and result "5" the name becomes "【3】 结果：5".
                item.name = "【" + order + "】 结果：" + itemResult;
                item.type = type;
                item.result = itemResult;
                item.hit = hit;
                item.member = member;
                item.comment = comment;
                item.descType = descType;
                item.color = HexColorUtils.parseHexColor(colorType);
                item.listComment = listComment;
                item.order = order;
                item.regularName = regularName;
                item.issue = issue;
                item.countryIssue = countryIssue;
                item.position = position;
                item.regularCatalog = regularCatalog;
                item.repeatCount = repeatCount;
                item.regularType = regularType;
                item.valueDuishu = valueDuishu;
                item.regularIssues = regularIssues;
                item.regularInterval = regularInterval;
                item.bits = bits;
                item.hezhi = hezhi;
                item.firstCombo = firstCombo;
                item.secondCombo = secondCombo;
                item.duiYing = duiYing;
                item.calculateNums = calculateNums;
                // 服务端返回的换行是转义文本
                if (!TextUtils.isEmpty(item.comment)) {
                    item.comment = item.comment.replace("\\n", "\n");
                }
                // isNull is true for both a missing key and a JSON null, so regularList stays null
                // in those cases and is a non-null list (possibly empty) whenever `regular` is an
                // array.
                item.regularList = null;
                JSONArray regularArray;
                if (!jObj.isNull("regular")) {
                    regularArray = jObj.getJSONArray("regular");
                } else {
                    regularArray = null;
                }
                if (regularArray != null) {
                    item.regularList = new ArrayList<>();
                    int regularLength = regularArray.length();
                    for (int j = 0; j < regularLength; j++) {
                        ChartSection section = new ChartSection();
                        JSONObject regularObj = regularArray.getJSONObject(j);
                        // Each chart section maps regionstyle→title, linestyle→subtitle and the
                        // parsed hex color→count, with defaults "0", "0" and "FFFFFF".
                        String regionStyle = JsonParseUtils.optString(regularObj, "regionstyle", "0");
                        String lineStyle = JsonParseUtils.optString(regularObj, "linestyle", "0");
                        String color = JsonParseUtils.optString(regularObj, "color", "FFFFFF");
                        section.title = regionStyle;
                        section.subtitle = lineStyle;
                        section.count = HexColorUtils.parseHexColor(color);
                        section.items = null;
                        // Each numberlist entry becomes an OptionItem with id = issue, name =
                        // index (default "-1") and value = circlestyle (default "0"); a section
                        // without numberlist keeps items null.
                        if (!regularObj.isNull("numberlist")) {
                            JSONArray numberArray = regularObj.getJSONArray("numberlist");
                            section.items = new ArrayList<>();
                            int numberLength = numberArray.length();
                            for (int k = 0; k < numberLength; k++) {
                                JSONObject numberObj = numberArray.getJSONObject(k);
                                if (numberObj != null) {
                                    OptionItem option = new OptionItem();
                                    String numberIssue = JsonParseUtils.optString(numberObj, "issue", "");
                                    String index = JsonParseUtils.optString(numberObj, "index", "-1");
                                    String circleStyle = JsonParseUtils.optString(numberObj, "circlestyle", "0");
                                    option.id = numberIssue;
                                    option.name = index;
                                    option.value = circleStyle;
                                    section.items.add(option);
                                }
                            }
                        }
                        item.regularList.add(section);
                    }
                }
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Static with a weak reference so queued messages do not keep a destroyed activity alive; once
     * the activity is collected or finishing, messages are dropped. Codes: 66 and 4 start the
     * issue load and search, 67, 5 and 110 deliver results, and 6, 118 and 119 report errors.
     */
    static class MessageHandler extends Handler {

        WeakReference<ActZixuangui> activityRef;

        MessageHandler(ActZixuangui activity) {
            activityRef = new WeakReference<ActZixuangui>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActZixuangui activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Skipping work while finishing means no dialog or result screen is opened for a
            // screen that is already closing.
            if (activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                // 登录失效
                case 119: {
                    // Dismisses the progress dialog first, then passes the message to the logout
                    // routine, which receives the login-error text in msg.obj.
                    LoadingDialogUtils.dismissProgressDialog();
                    UserManager.logoutWithMessage(activity, msg);
                }
                break;
                // 请求无效
                case 118: {
                    // A non-200 response is shown as a short toast rather than a dialog.
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, (String) msg.obj);
                }
                break;
                // 业务失败提示
                case 6: {
                    // Used for business failures and exceptions alike; msg.obj holds either the
                    // server's rspMsg or a default text.
                    LoadingDialogUtils.dismissProgressDialog();
                    DialogUtils.showTextDialog(activity,
                            R.string.dialog_tips,
                            (String) msg.obj,
                            R.string.sure, null);
                }
                break;
                // 杀规结果
                case 5: {
                    // A null list only dismisses the progress dialog; an empty list shows the "no
                    // result" dialog; otherwise the result screen opens with message id 5. The
                    // dismiss below runs in all three cases.
                    if (msg.obj != null) {
                        ArrayList<ResultItem> items = (ArrayList<ResultItem>) msg.obj;
                        if (0 == items.size()) {
                            DialogUtils.showMessageDialog(activity,
                                    R.string.progress_title,
                                    R.string.str_empty_search_zixuangui,
                                    R.string.sure,
                                    null);
                        } else {
                            activity.openResultPage(items, 5, "", 0);
                        }
                    }

                    LoadingDialogUtils.dismissProgressDialog();
                }
                break;
                // 运规结果
                case 110: {
                    // Unlike code 5, an empty or null list still opens the result screen, because
                    // showResultList replaces it with a placeholder item.
                    activity.showResultList((ArrayList<ResultItem>) msg.obj);
                    LoadingDialogUtils.dismissProgressDialog();
                }
                break;
                // 期号列表已加载
                case 67: {
                    // Order matters: the adapter is filled, the first issue becomes the default if
                    // none is chosen, and only then are the labels refreshed so they show that
                    // default.
                    ArrayList<IssueItem> issueItems = (ArrayList<IssueItem>) msg.obj;
                    activity.issueAdapter.setItems(issueItems);
                    activity.applyDefaultIssue(issueItems);
                    activity.refreshConditionViews();

                    LoadingDialogUtils.dismissProgressDialog();
                }
                break;
                // 开始查询
                case 4: {
                    // Posted by the search button after it has shown the progress dialog and
                    // filled the condition.
                    activity.startSearchAsync();
                }
                break;
                // 开始加载期号
                case 66: {
                    // Posted at the end of onCreate, so the issue load starts only after onCreate
                    // has finished and the views exist.
                    activity.startIssueLoadAsync();
                }
                break;
            }
        }
    }

    /**
     * Popup for choosing a position and a rule type. Selections are kept in pending fields and
     * reach `condition` only when confirmed; each click adjusts the other field so the pair stays
     * compatible.
     */
    class PositionPopup {
        protected Activity activity;
        protected AlertDialog dialog;
        protected View view;
        protected LayoutInflater inflater;
        protected View parentView;

        public String selectedRegularType = "";
        public String selectedPosition = "";

        public PositionPopup(Activity context, View parentView) {
            super();

            this.parentView = parentView;
            this.inflater = LayoutInflater.from(context);
            this.activity = context;

            // Reads the condition, so the condition must be created before this popup; onCreate
            // does that first.
            selectedPosition = condition.posType;
            selectedRegularType = condition.ruleType;

            initViews();
        }

        private void updateDescription() {
            TextView tv_des = (TextView) view.findViewById(R.id.selected_regular_desc);
            // Describes the pending, not yet confirmed, pair so the user sees the effect before
            // confirming.
            String description = condition.describe(selectedPosition, selectedRegularType);
            tv_des.setText(description);
        }

        /**
         * Rule type n highlights entry n-1 of this fixed list of 22 views, so n must be 1..22 or
         * get() throws; e.g. 20 highlights tv_duiyinggui1. The list order must stay aligned with
         * the numeric tags the layout gives these views.
         */
        private String selectRegularType(int position) {
            List<TextView> textViewList = new ArrayList<>();
            TextView tv_shamagui1 = (TextView) view.findViewById(R.id.tv_shamagui1);
            TextView tv_shamagui2 = (TextView) view.findViewById(R.id.tv_shamagui2);
            TextView tv_tielv = (TextView) view.findViewById(R.id.tv_tielv);
            TextView tv_tieshagui = (TextView) view.findViewById(R.id.tv_tieshagui);
            TextView tv_duiyinggui2 = (TextView) view.findViewById(R.id.tv_duiyinggui2);
            TextView tv_duiyingdanshuanggui = (TextView) view.findViewById(R.id.tv_duiyingdanshuanggui);
            TextView tv_heshudanshuanggui = (TextView) view.findViewById(R.id.tv_heshudanshuanggui);
            TextView tv_sepaigui = (TextView) view.findViewById(R.id.tv_sepaigui);
            TextView tv_daxiaogui = (TextView) view.findViewById(R.id.tv_daxiaogui);
            TextView tv_touweibuhegui = (TextView) view.findViewById(R.id.tv_touweibuhegui);
            TextView tv_zhongdubuhegui = (TextView) view.findViewById(R.id.tv_zhongdubuhegui);
            TextView tv_qianbaibuhegui = (TextView) view.findViewById(R.id.tv_qianbaibuhegui);
            TextView tv_qianshibuhegui = (TextView) view.findViewById(R.id.tv_qianshibuhegui);
            TextView tv_baishibuhegui = (TextView) view.findViewById(R.id.tv_baishibuhegui);
            TextView tv_shigebuhegui = (TextView) view.findViewById(R.id.tv_shigebuhegui);
            TextView tv_zhiweibuhegui = (TextView) view.findViewById(R.id.tv_zhiweibuhegui);
            TextView tv_danshuangdaxiao = (TextView) view.findViewById(R.id.tv_danshuangdaxiao);
            TextView tv_2shubuhe = (TextView) view.findViewById(R.id.tv_2shubuhe);
            TextView tv_3shubuhe = (TextView) view.findViewById(R.id.tv_3shubuhe);
            TextView tv_duiyinggui1 = (TextView) view.findViewById(R.id.tv_duiyinggui1);
            TextView tv_touweihe = (TextView) view.findViewById(R.id.tv_touweihe);
            TextView tv_zhongduhe = (TextView) view.findViewById(R.id.tv_zhongduhe);
            textViewList.add(tv_shamagui1);
            textViewList.add(tv_shamagui2);
            textViewList.add(tv_tielv);
            textViewList.add(tv_tieshagui);
            textViewList.add(tv_duiyinggui2);
            textViewList.add(tv_duiyingdanshuanggui);
            textViewList.add(tv_heshudanshuanggui);
            textViewList.add(tv_sepaigui);
            textViewList.add(tv_daxiaogui);
            textViewList.add(tv_touweibuhegui);
            textViewList.add(tv_zhongdubuhegui);
            textViewList.add(tv_qianbaibuhegui);
            textViewList.add(tv_qianshibuhegui);
            textViewList.add(tv_baishibuhegui);
            textViewList.add(tv_shigebuhegui);
            textViewList.add(tv_zhiweibuhegui);
            textViewList.add(tv_danshuangdaxiao);
            textViewList.add(tv_2shubuhe);
            textViewList.add(tv_3shubuhe);
            textViewList.add(tv_duiyinggui1);
            textViewList.add(tv_touweihe);
            textViewList.add(tv_zhongduhe);

            for (int i = 0; i < textViewList.size(); i++) {
                textViewList.get(i).setSelected(false);
            }

            textViewList.get(position - 1).setSelected(true);

            return position + "";
        }

        /**
         * Rule types 1..22 split into two groups: {3,4,10–16,18,19,21,22} go with position "1" and
         * {1,2,5–9,17,20} go with any other position. After a position click, an incompatible rule
         * is replaced by 3 (for position "1") or 20; e.g. picking position 3 while rule 10 is
         * chosen switches the rule to 20.
         */
        private void normalizeRegularType() {
            if (selectedPosition.equals("1")) {
                switch (Integer.parseInt(selectedRegularType)) {
                    case 3:
                    case 4:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 18:
                    case 19:
                    case 21:
                    case 22:
                        break;
                    default:
                        selectedRegularType = 3 + "";
                        break;
                }
            } else {
                switch (Integer.parseInt(selectedRegularType)) {
                    case 1:
                    case 2:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 17:
                    case 20:
                        break;
                    default:
                        selectedRegularType = 20 + "";
                        break;
                }
            }
        }

        /**
         * Uses the same two groups but moves the position instead: a rule outside position "1"'s
         * group sets position "2", and a rule outside the other group sets position "1". For
         * example, with position "3", choosing rule 10 sets position "1".
         */
        private void normalizePosition() {
            if (selectedPosition.equals("1")) {
                switch (Integer.parseInt(selectedRegularType)) {
                    case 3:
                    case 4:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 18:
                    case 19:
                    case 21:
                    case 22:
                        break;
                    default:
                        selectedPosition = "2";
                        break;
                }
            } else {
                switch (Integer.parseInt(selectedRegularType)) {
                    case 1:
                    case 2:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 17:
                    case 20:
                        break;
                    default:
                        selectedPosition = "1";
                        break;
                }
            }
        }

        /**
         * Codes 2–5 map to the thousands, hundreds, tens and units items; any other code,
         * including 0 and 1, leaves all four unselected. The code is returned unchanged as a
         * string.
         */
        protected String selectPosition(int position) {
            View item_qian = view.findViewById(R.id.item_qian);
            View item_bai = view.findViewById(R.id.item_bai);
            View item_shi = view.findViewById(R.id.item_shi);
            View item_ge = view.findViewById(R.id.item_ge);

            item_qian.setSelected(false);
            item_bai.setSelected(false);
            item_shi.setSelected(false);
            item_ge.setSelected(false);

            if (2 == position) {
                item_qian.setSelected(true);
            } else if (3 == position) {
                item_bai.setSelected(true);
            } else if (4 == position) {
                item_shi.setSelected(true);
            } else if (5 == position) {
                item_ge.setSelected(true);
            }

            return position + "";
        }

        /**
         * Rule click: highlight the rule, fix up the position to match, redraw the position
         * highlight (none when the position is empty) and refresh the description.
         */
        private View.OnClickListener regularTypeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strRegularTypePos = (String) v.getTag();
                selectedRegularType = selectRegularType(Integer.parseInt(strRegularTypePos));

                normalizePosition();
                if (!TextUtils.isEmpty(selectedPosition)) {
                    selectPosition(Integer.parseInt(selectedPosition));
                } else {
                    selectPosition(0);
                }

                updateDescription();
            }
        };

        /**
         * Position click: highlight the position, fix up the rule to match, redraw the rule
         * highlight and refresh the description; each item's tag must parse as an integer.
         */
        private View.OnClickListener positionClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String strPosition = (String) v.getTag();
                selectedPosition = selectPosition(Integer.parseInt(strPosition));

                normalizeRegularType();
                selectRegularType(Integer.parseInt(selectedRegularType));

                updateDescription();
            }
        };

        public void dismiss() {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * Inflates the layout once and creates an empty dialog; the view is attached as the window
         * content on each show through showDialogWithHeight.
         */
        public void initViews() {
            view = inflater.inflate(R.layout.popup_zixuangui_position, (ViewGroup) parentView, false);
            dialog = new AlertDialog.Builder(activity).create();
            dialog.setCanceledOnTouchOutside(true);

            View.OnClickListener closeListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            };

            view.findViewById(R.id.item_qian).setOnClickListener(positionClickListener);
            view.findViewById(R.id.item_bai).setOnClickListener(positionClickListener);
            view.findViewById(R.id.item_shi).setOnClickListener(positionClickListener);
            view.findViewById(R.id.item_ge).setOnClickListener(positionClickListener);
            view.findViewById(R.id.btn_close).setOnClickListener(closeListener);

            view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Commits both pending values together and refreshes, which may reset the
                    // ratio when the new rule type has a different allowed set.
                    if (TextUtils.isEmpty(PositionPopup.this.selectedPosition)) {
                        ToastUtils.showToast(activity, "请选择规律位置：千位/百位/十位/个位");
                        return;
                    }

                    condition.posType = PositionPopup.this.selectedPosition;
                    condition.ruleType = PositionPopup.this.selectedRegularType;//规律类型

                    refreshConditionViews();
                    dismiss();
                }
            });

            view.findViewById(R.id.tv_shamagui1).setOnClickListener(regularTypeClickListener);
            view.findViewById(R.id.tv_shamagui2).setOnClickListener(regularTypeClickListener);
            view.findViewById(R.id.tv_tielv).setOnClickListener(regularTypeClickListener);
            view.findViewById(R.id.tv_tieshagui).setOnClickListener(regularTypeClickListener);
            view.findViewById(R.id.tv_duiyinggui2).setOnClickListener(regularTypeClickListener);
            view.findViewById(R.id.tv_duiyingdanshuanggui).setOnClickListener(regularTypeClickListener);
            view.findViewById(R.id.tv_heshudanshuanggui).setOnClickListener(regularTypeClickListener);
            view.findViewById(R.id.tv_sepaigui).setOnClickListener(regularTypeClickListener);
            view.findViewById(R.id.tv_daxiaogui).setOnClickListener(regularTypeClickListener);
            view.findViewById(R.id.tv_touweibuhegui).setOnClickListener(regularTypeClickListener);
            view.findViewById(R.id.tv_zhongdubuhegui).setOnClickListener(regularTypeClickListener);
            view.findViewById(R.id.tv_qianbaibuhegui).setOnClickListener(regularTypeClickListener);
            view.findViewById(R.id.tv_qianshibuhegui).setOnClickListener(regularTypeClickListener);
            view.findViewById(R.id.tv_baishibuhegui).setOnClickListener(regularTypeClickListener);
            view.findViewById(R.id.tv_shigebuhegui).setOnClickListener(regularTypeClickListener);
            view.findViewById(R.id.tv_zhiweibuhegui).setOnClickListener(regularTypeClickListener);
            view.findViewById(R.id.tv_danshuangdaxiao).setOnClickListener(regularTypeClickListener);
            view.findViewById(R.id.tv_2shubuhe).setOnClickListener(regularTypeClickListener);
            view.findViewById(R.id.tv_3shubuhe).setOnClickListener(regularTypeClickListener);
            view.findViewById(R.id.tv_duiyinggui1).setOnClickListener(regularTypeClickListener);
            view.findViewById(R.id.tv_touweihe).setOnClickListener(regularTypeClickListener);
            view.findViewById(R.id.tv_zhongduhe).setOnClickListener(regularTypeClickListener);
        }

        public boolean isShowing() {
            return dialog.isShowing();
        }

        /**
         * Each opening reloads the pending selection from the condition, so choices left by
         * closing or tapping outside are discarded. Both posType and ruleType must be numeric
         * strings for the parseInt calls.
         */
        public void show() {
            if (!dialog.isShowing()) {
                selectedPosition = condition.posType;
                selectedRegularType = condition.ruleType;

                selectPosition(Integer.parseInt(selectedPosition));
                selectRegularType(Integer.parseInt(selectedRegularType));
                updateDescription();

                int height = (int) DisplayUtils.dpToPx(ActZixuangui.this, 500);

                showDialogWithHeight(dialog, view, height);
            }
        }
    }

    /**
     * Four bottom-sheet ratio pickers, one per layout. Each button's string tag is a ratio value
     * and its tag_data_first points at its own layout root, so the shared listeners can find the
     * matching confirm button; confirming writes the value to et_6 and condition.ratio.
     */
    class CalcNumberPanel {

        protected Activity activity;

        protected View parentView;

        protected LayoutInflater inflater;

        protected AlertDialog singleDialog;

        protected View singleView;

        protected AlertDialog pairDialog;

        protected View pairView;

        protected AlertDialog biDialog;

        protected View biView;

        protected AlertDialog comboDialog;

        protected View comboView;

        String mode;

        private void onSingleChosen(View buttonView) {

        }

        private void onPairChosen(View buttonView) {

        }

        private void onBiChosen(View buttonView) {

        }

        private void onComboChosen(View buttonView) {

        }

        /**
         * One selection shared by all four pickers, so choosing in one picker also clears the
         * highlight left in another.
         */
        private View selectedButton;

        /**
         * Copies the chosen value onto the confirm button's tag, where confirmListener reads it,
         * then moves the highlight to this button; the same steps are repeated in the three
         * listeners below.
         */
        private View.OnClickListener comboClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strV = v.getTag().toString();

                View choosePickerView = (View) v.getTag(R.id.tag_data_first);
                View btn_confirm = choosePickerView.findViewById(R.id.btn_confirm);
                btn_confirm.setTag(strV);
                onComboChosen(choosePickerView);

                if (null != selectedButton) {
                    selectedButton.setSelected(false);
                }

                v.setSelected(true);
                selectedButton = v;
            }
        };

        private View.OnClickListener biClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strV = v.getTag().toString();

                View choosePickerView = (View) v.getTag(R.id.tag_data_first);
                View btn_confirm = choosePickerView.findViewById(R.id.btn_confirm);
                btn_confirm.setTag(strV);
                onBiChosen(choosePickerView);

                if (null != selectedButton) {
                    selectedButton.setSelected(false);
                }

                v.setSelected(true);
                selectedButton = v;
            }
        };

        private View.OnClickListener pairClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strV = v.getTag().toString();

                View choosePickerView = (View) v.getTag(R.id.tag_data_first);
                View btn_confirm = choosePickerView.findViewById(R.id.btn_confirm);
                btn_confirm.setTag(strV);
                onPairChosen(choosePickerView);

                if (null != selectedButton) {
                    selectedButton.setSelected(false);
                }

                v.setSelected(true);
                selectedButton = v;
            }
        };

        private View.OnClickListener singleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strV = v.getTag().toString();

                View choosePickerView = (View) v.getTag(R.id.tag_data_first);
                View btn_confirm = choosePickerView.findViewById(R.id.btn_confirm);
                btn_confirm.setTag(strV);
                onSingleChosen(choosePickerView);

                if (null != selectedButton) {
                    selectedButton.setSelected(false);
                }

                v.setSelected(true);
                selectedButton = v;
            }
        };

        private View.OnClickListener confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // findViewById here is the activity's, so et_6 in the main layout is updated; e.g.
                // tapping "2:3" then confirming sets both the field and condition.ratio to "2:3"
                // and closes every picker.
                String strV = view.getTag().toString();

                EditText edt_6 = (EditText) findViewById(R.id.et_6);
                edt_6.setText(strV);
                condition.ratio = strV;

                dismissAll();
            }
        };

        public CalcNumberPanel(Activity activity, View parentView) {
            super();
            this.parentView = parentView;
            this.mode = "5";
            this.inflater = LayoutInflater.from(activity);
            this.activity = activity;
            initDialogs();
        }

        /**
         * Button counts per layout: pair wires btn1–btn5, single and bi wire btn1–btn6, combo
         * wires btn1–btn15; showPickerForCondition scans exactly these ids.
         */
        private void initDialogs() {
            pairView = inflater.inflate(R.layout.zixuangui_calc_num_2_6, (ViewGroup) parentView, false);
            singleView = inflater.inflate(R.layout.zixuangui_calc_num_1_6, (ViewGroup) parentView, false);
            biView = inflater.inflate(R.layout.zixuangui_calc_num_1bi1_1bi6, (ViewGroup) parentView, false);
            comboView = inflater.inflate(R.layout.zixuangui_calc_num_1bi3_3bi4, (ViewGroup) parentView, false);

            singleDialog = new AlertDialog.Builder(activity).create();
            singleDialog.setCanceledOnTouchOutside(true);

            pairDialog = new AlertDialog.Builder(activity).create();
            pairDialog.setCanceledOnTouchOutside(true);

            biDialog = new AlertDialog.Builder(activity).create();
            biDialog.setCanceledOnTouchOutside(true);

            comboDialog = new AlertDialog.Builder(activity).create();
            comboDialog.setCanceledOnTouchOutside(true);

            singleView.findViewById(R.id.btn1).setTag(R.id.tag_data_first, singleView);
            singleView.findViewById(R.id.btn2).setTag(R.id.tag_data_first, singleView);
            singleView.findViewById(R.id.btn3).setTag(R.id.tag_data_first, singleView);
            singleView.findViewById(R.id.btn4).setTag(R.id.tag_data_first, singleView);
            singleView.findViewById(R.id.btn5).setTag(R.id.tag_data_first, singleView);
            singleView.findViewById(R.id.btn6).setTag(R.id.tag_data_first, singleView);

            singleView.findViewById(R.id.btn1).setOnClickListener(singleClickListener);
            singleView.findViewById(R.id.btn2).setOnClickListener(singleClickListener);
            singleView.findViewById(R.id.btn3).setOnClickListener(singleClickListener);
            singleView.findViewById(R.id.btn4).setOnClickListener(singleClickListener);
            singleView.findViewById(R.id.btn5).setOnClickListener(singleClickListener);
            singleView.findViewById(R.id.btn6).setOnClickListener(singleClickListener);
            singleView.findViewById(R.id.btn_confirm).setOnClickListener(confirmListener);
            singleView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissAll();
                }
            });

            pairView.findViewById(R.id.btn1).setTag(R.id.tag_data_first, pairView);
            pairView.findViewById(R.id.btn2).setTag(R.id.tag_data_first, pairView);
            pairView.findViewById(R.id.btn3).setTag(R.id.tag_data_first, pairView);
            pairView.findViewById(R.id.btn4).setTag(R.id.tag_data_first, pairView);
            pairView.findViewById(R.id.btn5).setTag(R.id.tag_data_first, pairView);

            pairView.findViewById(R.id.btn1).setOnClickListener(pairClickListener);
            pairView.findViewById(R.id.btn2).setOnClickListener(pairClickListener);
            pairView.findViewById(R.id.btn3).setOnClickListener(pairClickListener);
            pairView.findViewById(R.id.btn4).setOnClickListener(pairClickListener);
            pairView.findViewById(R.id.btn5).setOnClickListener(pairClickListener);
            pairView.findViewById(R.id.btn_confirm).setOnClickListener(confirmListener);
            pairView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissAll();
                }
            });

            biView.findViewById(R.id.btn1).setTag(R.id.tag_data_first, biView);
            biView.findViewById(R.id.btn2).setTag(R.id.tag_data_first, biView);
            biView.findViewById(R.id.btn3).setTag(R.id.tag_data_first, biView);
            biView.findViewById(R.id.btn4).setTag(R.id.tag_data_first, biView);
            biView.findViewById(R.id.btn5).setTag(R.id.tag_data_first, biView);
            biView.findViewById(R.id.btn6).setTag(R.id.tag_data_first, biView);

            biView.findViewById(R.id.btn1).setOnClickListener(biClickListener);
            biView.findViewById(R.id.btn2).setOnClickListener(biClickListener);
            biView.findViewById(R.id.btn3).setOnClickListener(biClickListener);
            biView.findViewById(R.id.btn4).setOnClickListener(biClickListener);
            biView.findViewById(R.id.btn5).setOnClickListener(biClickListener);
            biView.findViewById(R.id.btn6).setOnClickListener(biClickListener);
            biView.findViewById(R.id.btn_confirm).setOnClickListener(confirmListener);
            biView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissAll();
                }
            });

            comboView.findViewById(R.id.btn1).setTag(R.id.tag_data_first, comboView);
            comboView.findViewById(R.id.btn2).setTag(R.id.tag_data_first, comboView);
            comboView.findViewById(R.id.btn3).setTag(R.id.tag_data_first, comboView);
            comboView.findViewById(R.id.btn4).setTag(R.id.tag_data_first, comboView);
            comboView.findViewById(R.id.btn5).setTag(R.id.tag_data_first, comboView);
            comboView.findViewById(R.id.btn6).setTag(R.id.tag_data_first, comboView);
            comboView.findViewById(R.id.btn7).setTag(R.id.tag_data_first, comboView);
            comboView.findViewById(R.id.btn8).setTag(R.id.tag_data_first, comboView);
            comboView.findViewById(R.id.btn9).setTag(R.id.tag_data_first, comboView);
            comboView.findViewById(R.id.btn10).setTag(R.id.tag_data_first, comboView);
            comboView.findViewById(R.id.btn11).setTag(R.id.tag_data_first, comboView);
            comboView.findViewById(R.id.btn12).setTag(R.id.tag_data_first, comboView);
            comboView.findViewById(R.id.btn13).setTag(R.id.tag_data_first, comboView);
            comboView.findViewById(R.id.btn14).setTag(R.id.tag_data_first, comboView);
            comboView.findViewById(R.id.btn15).setTag(R.id.tag_data_first, comboView);

            comboView.findViewById(R.id.btn1).setOnClickListener(comboClickListener);
            comboView.findViewById(R.id.btn2).setOnClickListener(comboClickListener);
            comboView.findViewById(R.id.btn3).setOnClickListener(comboClickListener);
            comboView.findViewById(R.id.btn4).setOnClickListener(comboClickListener);
            comboView.findViewById(R.id.btn5).setOnClickListener(comboClickListener);
            comboView.findViewById(R.id.btn6).setOnClickListener(comboClickListener);
            comboView.findViewById(R.id.btn7).setOnClickListener(comboClickListener);
            comboView.findViewById(R.id.btn8).setOnClickListener(comboClickListener);
            comboView.findViewById(R.id.btn9).setOnClickListener(comboClickListener);
            comboView.findViewById(R.id.btn10).setOnClickListener(comboClickListener);
            comboView.findViewById(R.id.btn11).setOnClickListener(comboClickListener);
            comboView.findViewById(R.id.btn12).setOnClickListener(comboClickListener);
            comboView.findViewById(R.id.btn13).setOnClickListener(comboClickListener);
            comboView.findViewById(R.id.btn14).setOnClickListener(comboClickListener);
            comboView.findViewById(R.id.btn15).setOnClickListener(comboClickListener);

            comboView.findViewById(R.id.btn_confirm).setOnClickListener(confirmListener);
            comboView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissAll();
                }
            });
        }

        /**
         * Closes whichever pickers are open; used by every confirm and close button.
         */
        public void dismissAll() {
            if (null != singleDialog && singleDialog.isShowing()) {
                singleDialog.dismiss();
            }
            if (null != pairDialog && pairDialog.isShowing()) {
                pairDialog.dismiss();
            }
            if (null != biDialog && biDialog.isShowing()) {
                biDialog.dismiss();
            }
            if (null != comboDialog && comboDialog.isShowing()) {
                comboDialog.dismiss();
            }
        }

        public boolean isAnyShowing() {
            return singleDialog.isShowing()
                    || pairDialog.isShowing()
                    || biDialog.isShowing()
                    || comboDialog.isShowing();
        }

        /**
         * Chooses the picker by rule type, using the same grouping as the ratio check in
         * refreshConditionViews for rules 1/2, 5/20 and 3/4. Before showing the picker, it clicks
         * the button whose tag equals condition.ratio, so that button is highlighted and its value
         * is already on the confirm button. Every button tag in these layouts must be a non-null
         * String for the equals test.
         */
        public void showPickerForCondition() {
            if ("1".equals(condition.ruleType)
                    || "2".equals(condition.ruleType)) {
                if (!biDialog.isShowing()) {
                    int ids[] = new int[]{
                            R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6
                    };
                    for (int viewId : ids) {
                        String buttonValue = (String) biView.findViewById(viewId).getTag();
                        if (buttonValue.equals(condition.ratio)) {
                            // performClick runs the listener at once, so the matching button is
                            // highlighted and its value is on the confirm button before the dialog
                            // appears.
                            biView.findViewById(viewId).performClick();
                            break;
                        }
                    }

                    showDialogBottom(biDialog, biView);
                }
            } else if ("20".equals(condition.ruleType)
                    || "5".equals(condition.ruleType)) {
                if (!comboDialog.isShowing()) {
                    int ids[] = new int[]{
                            R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5,
                            R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9, R.id.btn10,
                            R.id.btn11, R.id.btn12, R.id.btn13, R.id.btn14, R.id.btn15
                    };
                    for (int viewId : ids) {
                        String buttonValue = (String) comboView.findViewById(viewId).getTag();
                        if (buttonValue.equals(condition.ratio)) {
                            comboView.findViewById(viewId).performClick();
                            break;
                        }
                    }

                    showDialogBottom(comboDialog, comboView);
                }
            } else if ("3".equals(condition.ruleType)
                    || "4".equals(condition.ruleType)) {
                if (!singleDialog.isShowing()) {
                    int ids[] = new int[]{
                            R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6
                    };
                    for (int viewId : ids) {
                        String buttonValue = (String) singleView.findViewById(viewId).getTag();
                        if (buttonValue.equals(condition.ratio)) {
                            singleView.findViewById(viewId).performClick();
                            break;
                        }
                    }

                    showDialogBottom(singleDialog, singleView);
                }
            } else {
                // Every rule type other than 1, 2, 3, 4, 5 and 20 uses this five-button picker.
                if (!pairDialog.isShowing()) {
                    int ids[] = new int[]{
                            R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5
                    };
                    for (int viewId : ids) {
                        String buttonValue = (String) pairView.findViewById(viewId).getTag();
                        if (buttonValue.equals(condition.ratio)) {
                            pairView.findViewById(viewId).performClick();
                            break;
                        }
                    }

                    showDialogBottom(pairDialog, pairView);
                }
            }
        }
    }

    /**
     * List dialog over the shared issueAdapter; tapping a row writes that issue's three fields
     * into the condition, refreshes the labels and closes.
     */
    class IssuePopup {
        protected Activity activity;
        protected AlertDialog dialog;
        protected View view;
        protected LayoutInflater inflater;
        protected View parentView;
        protected ListView issueList;

        public IssuePopup(Activity context, View parentView) {
            super();
            this.parentView = parentView;
            this.inflater = LayoutInflater.from(context);
            this.activity = context;

            initViews();
        }

        public void dismiss() {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        public void initViews() {
            view = inflater.inflate(R.layout.popup_zixuangui_issue, (ViewGroup) parentView, false);
            dialog = new AlertDialog.Builder(activity).create();
            dialog.setCanceledOnTouchOutside(true);

            issueList = (ListView) view.findViewById(R.id.lv);
            issueList.setAdapter(issueAdapter);
            issueList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The row highlight follows on the next bind, because getView compares each
                    // row with the updated condition.extra.
                    IssueItem item = issueAdapter.getItem(i);
                    condition.remark = item.num;
                    condition.extra = item.issue;
                    condition.name = item.countryIssue;
                    refreshConditionViews();
                    dismiss();
                }
            });
        }

        public boolean isShowing() {
            return dialog.isShowing();
        }

        /**
         * Fixed 360 dp height; until message 67 has filled the adapter the list is empty.
         */
        public void show() {
            if (!dialog.isShowing()) {
                int height = (int) DisplayUtils.dpToPx(ActZixuangui.this, 360);

                showDialogWithHeight(dialog, view, height);
            }
        }
    }

    /**
     * The list travels through SessionCache rather than the Intent, while the condition goes in
     * the bundle as a Serializable. The title uses the formatted issue text only when both name
     * and remark are non-empty, otherwise the plain default.
     */
    public void openResultPage(ArrayList<ResultItem> list, int msgRegularID, String result, int time) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        intent.setClass(ActZixuangui.this, ActZixuanguiResult.class);
        String title = getString(R.string.zhinenggui);

        if (!TextUtils.isEmpty(condition.name) && !TextUtils.isEmpty(condition.remark)) {
            title = String.format(getString(R.string.format_zixuanguiresult_title), condition.name, condition.remark);
        }

        SessionCache.setCachedList(list);
        bundle.putString("title", title);
        bundle.putInt("msgID", msgRegularID);
        bundle.putSerializable("condition", condition);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * A null or empty list is replaced by one placeholder item built from the condition, so the
     * result screen always gets at least one entry. Example: posType "4" and ruleType "9" give
     * position "十位" and rule name "大小规"; an unknown posType keeps "千位" and an unknown ruleType
     * keeps "对应规".
     */
    public void showResultList(ArrayList<ResultItem> list) {
        if (null == list || 0 == list.size()) {
            list = new ArrayList<>();
            ResultItem item = new ResultItem();
            item.order = "1";
            item.position = "千位";

            if ("2".equals(condition.posType)) {
                item.position = "千位";
            } else if ("3".equals(condition.posType)) {
                item.position = "百位";
            } else if ("4".equals(condition.posType)) {
                item.position = "十位";
            } else if ("5".equals(condition.posType)) {
                item.position = "个位";
            }

            item.regularName = "对应规";

            if ("1".equals(condition.ruleType)) {
                item.regularName = "杀码规1";
            } else if ("2".equals(condition.ruleType)) {
                item.regularName = "杀码规2";
            } else if ("3".equals(condition.ruleType)) {
                item.regularName = "铁率规";
            } else if ("4".equals(condition.ruleType)) {
                item.regularName = "铁杀规";
            } else if ("5".equals(condition.ruleType)) {
                item.regularName = "对应规2";
            } else if ("6".equals(condition.ruleType)) {
                item.regularName = "对应单双规";
            } else if ("7".equals(condition.ruleType)) {
                item.regularName = "合数单双规";
            } else if ("8".equals(condition.ruleType)) {
                item.regularName = "色牌规";
            } else if ("9".equals(condition.ruleType)) {
                item.regularName = "大小规";
            } else if ("10".equals(condition.ruleType)) {
                item.regularName = "头尾不合";
            } else if ("11".equals(condition.ruleType)) {
                item.regularName = "中肚不合";
            } else if ("12".equals(condition.ruleType)) {
                item.regularName = "千百不合";
            } else if ("13".equals(condition.ruleType)) {
                item.regularName = "千十不合";
            } else if ("14".equals(condition.ruleType)) {
                item.regularName = "百个不合";
            } else if ("15".equals(condition.ruleType)) {
                item.regularName = "十个不合";
            } else if ("16".equals(condition.ruleType)) {
                item.regularName = "值围不合";
            } else if ("17".equals(condition.ruleType)) {
                item.regularName = "单双大小";
            } else if ("18".equals(condition.ruleType)) {
                item.regularName = "二数不合";
            } else if ("19".equals(condition.ruleType)) {
                item.regularName = "三数不合";
            } else if ("20".equals(condition.ruleType)) {
                item.regularName = "对应规1";
            } else if ("21".equals(condition.ruleType)) {
                item.regularName = "头尾合";
            } else if ("22".equals(condition.ruleType)) {
                item.regularName = "中肚合";
            }

            item.result = "未知";
            item.repeatCount = "8次";
            item.listComment = getString(R.string.str_yungui_unkonwn_comment);

            list.add(item);
        }

        openResultPage(list, 110, "", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actzixuangui);
        NoOpHooks.onZixuanguiOpened(this);

        // The handler is created first because later steps and the final message 66 post to it.
        messageHandler = new MessageHandler(this);

        condition = new PlayOption();
        issueAdapter = new IssueAdapter();

        // The popups read `condition` and `issueAdapter` while being built, so both are created
        // just above.
        positionPopup = new PositionPopup(this, findViewById(R.id.container));
        issuePopup = new IssuePopup(this, findViewById(R.id.container));
        calcPanel = new CalcNumberPanel(this, findViewById(R.id.container));

        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView tv_menu_title = (TextView) findViewById(R.id.menu_title);
        tv_menu_title.setText(R.string.title_zixuangui);

        findViewById(R.id.btnMenuRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Help button debounce uses 1000 ms, unlike the 800 ms used elsewhere on this
                // screen; the page URL comes from a string resource with the user id appended.
                Long lastTime = (Long) view.getTag(R.id.tag_data_last_time);
                if (null == lastTime || System.currentTimeMillis() - lastTime > 1000) {
                    view.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    Intent intent = new Intent();
                    intent.setClass(ActZixuangui.this, ActWebView.class);
                    String strUrl = getString(R.string.url_v1_zixuangui_shuoming) + "?upk=" + UserManager.getUserId();
                    intent.putExtra("url", strUrl);
                    intent.putExtra("title", getString(R.string.str_zinenggui_shuoming_title));
                    startActivity(intent);
                }
            }
        });

        loadUpdateBanner();

        findViewById(R.id.tv_issue);
        findViewById(R.id.layout_issue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Long lastTime = (Long) view.getTag(R.id.tag_data_last_time);
                if (null == lastTime || System.currentTimeMillis() - lastTime > 800) {
                    view.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    issuePopup.show();
                }
            }
        });

        findViewById(R.id.tv_regular).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Long lastTime = (Long) view.getTag(R.id.tag_data_last_time);
                if (null == lastTime || System.currentTimeMillis() - lastTime > 800) {
                    view.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    positionPopup.show();
                }
            }
        });

        EditText edt_6 = (EditText) findViewById(R.id.et_6);
        edt_6.setText(condition.ratio);
        // The ratio field is changed only through the picker opened here; the picker chosen
        // depends on the current rule type.
        findViewById(R.id.et_6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calcPanel.showPickerForCondition();
            }
        });

        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Long lastTime = (Long) view.getTag(R.id.tag_data_last_time);
                if (null == lastTime || System.currentTimeMillis() - lastTime > 800) {
                    view.setTag(R.id.tag_data_last_time, System.currentTimeMillis());

                    // Without a login only the prompt is shown; no condition field is read and no
                    // search starts.
                    if (!UserManager.isLoggedIn()) {
                        showLoginPrompt();
                    } else {
                        EditText et_4 = (EditText) findViewById(R.id.et_4);

                        // TextUtils.isDigitsOnly returns true for "", hence the separate empty
                        // check; input like "12a" clears the filter to "".
                        String strV = et_4.getText().toString();
                        if (!TextUtils.isEmpty(strV) && TextUtils.isDigitsOnly(strV)) {
                            condition.numbers = strV;//自选规中用户输入的号码

                        } else {
                            condition.numbers = "";
                        }

                        // Blank or non-digit input falls back to "3"; e.g. "" gives "3" and "7"
                        // gives "7". The ball count below follows the same rule.
                        EditText edt_3 = (EditText) findViewById(R.id.et_3);
                        strV = edt_3.getText().toString();
                        if (!TextUtils.isEmpty(strV) && TextUtils.isDigitsOnly(strV)) {
                            condition.count = strV;
                        } else {
                            condition.count = "3";
                        }

                        EditText edt_5 = (EditText) findViewById(R.id.et_5);
                        strV = edt_5.getText().toString();
                        if (!TextUtils.isEmpty(strV) && TextUtils.isDigitsOnly(strV)) {
                            condition.ballCount = strV;
                        } else {
                            condition.ballCount = "3";
                        }

                        // An empty ratio field keeps the ratio already in the condition instead of
                        // clearing it.
                        strV = edt_6.getText().toString();
                        if (!TextUtils.isEmpty(strV)) {
                            condition.ratio = strV;
                        }

                        // The progress dialog opened here is closed by the handler when message 5,
                        // 110, 6, 118 or 119 arrives.
                        LoadingDialogUtils.showProgressDialogById(ActZixuangui.this,
                                R.string.progress_title,
                                R.string.str_zixuangui_progress_dealing_searching);

                        messageHandler.sendEmptyMessage(4);

                        // "1" when the chosen issue's remark has at least 4 characters, e.g.
                        // "1234" gives "1" and "" gives "0"; the value goes only to the hook call.
                        String haveSign = "0";
                        if (!TextUtils.isEmpty(condition.remark) && condition.remark.length() >= 4) {
                            haveSign = "1";
                        }

                        NoOpHooks.onZixuanguiSearch(ActZixuangui.this, haveSign, condition.posType,
                                condition.ruleType, condition.ballCount, condition.count, condition.ratio, condition.numbers, condition.digits);
                    }
                }
            }
        });

        // Tab 4 starts selected; each tab sets digits to "4" or "5" and deselects the other.
        regularTab4 = findViewById(R.id.tv_7_4);
        regularTab4.setSelected(true);
        regularTab4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(true);
                // regularTab5 is assigned only after this listener is set, which works because the
                // field is read at click time.
                regularTab5.setSelected(false);
                condition.digits = "4";
            }
        });

        regularTab5 = findViewById(R.id.tv_7_5);
        regularTab5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(true);
                regularTab4.setSelected(false);
                condition.digits = "5";
            }
        });
        // Queues the first issue load; the handler runs it after onCreate returns.
        messageHandler.sendEmptyMessage(66);
    }

    @Override
    protected void onPause() {
        // Uses the same tag string as onResume, so the saved pause time and the check made on
        // resume refer to the same screen.
        ActivityHelper.saveLastPauseTime(this, "智能规-ActZhixuangui");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ActivityHelper.showAdIfExpired(this, "智能规-ActZhixuangui");
        if (null == condition) {
            condition = new PlayOption();
        }

        // The device id is written into the condition on every resume.
        condition.label = DeviceUtils.getDeviceId(this);

        // The user refresh starts on every resume unless one is still running.
        if (!loadingUserInfo) {
            loadingUserInfo = true;
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    loadUserInfo();
                    loadingUserInfo = false;
                }
            });
        }
    }
}
