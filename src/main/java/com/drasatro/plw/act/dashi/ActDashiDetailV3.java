/*
 * Shows one user's record screen: a left menu whose first entry is an overall stats page and whose
 * other entries are record types, and a right side that shows either the stats view or the chosen
 * type's summary rows and result list. Every network request runs on ThreadPoolUtils or an
 * AsyncTask and reports back by posting an integer-coded Message to UiHandler, which calls the
 * matching bind or open method on the main thread and dismisses the progress dialog. onCreate
 * reads the intent extras, wires the views and posts code 4, which loads the types and binds them
 * through bindZhanjiList. onResume reloads through bindTypes, which keeps the existing selection.
 * The menu selection, currentType, statsData and the follow and VIP flags are shared between these
 * paths, and purchases, post opening, following and share-image building hang off the list rows
 * and buttons.
 */
package com.drasatro.plw.act.dashi;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drasatro.common.components.CircleHeadImageWithVipTag;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.BarUtils;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.img.ImageLoader;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.plw.act.ActComment;
import com.drasatro.plw.act.ActLogin;
import com.drasatro.plw.act.ActViewUser;
import com.drasatro.plw.act.BaseActivity;
import com.drasatro.lottery.bean.AdInfo;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.IssueInfo;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.bean.zhanji.BangStat;
import com.drasatro.plw.bean.zhanji.BattleRecord;
import com.drasatro.plw.bean.zhanji.IssueRecord;
import com.drasatro.plw.bean.zhanji.RecordDetail;
import com.drasatro.plw.bean.zhanji.RecordSummary;
import com.drasatro.plw.bean.zhanji.RedIndexEvent;
import com.drasatro.plw.bean.zhanji.ZhanjiDetail;
import com.drasatro.plw.bean.zhanji.ZhanjiSummary;
import com.drasatro.plw.bean.post.PostPurchaseHelper;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.share.ResultCallback;
import com.drasatro.plw.component.ui.mingrenbang.ExploitTrendView;
import com.drasatro.plw.component.ui.mingrenbang.GeRenZhanJiSharedView;
import com.drasatro.plw.component.ui.mingrenbang.GeRenZhanjiView;
import com.drasatro.plw.component.ui.mingrenbang.ZhanjiLayout;
import com.drasatro.plw.component.watermark.MrbListViewWatermark;

import app.constants.ShareUrls;
import purchase.BuyRequest;
import ad.AdViewHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for the user whose id arrives as the "upk" extra. Fields are read by the main thread; the
 * loading flags and the user flags filled by fetchZhanji are also written from pool threads.
 */
public class ActDashiDetailV3 extends BaseActivity {
    /**
     * Footer row added once under the result list in onCreate; bindMoreFooter rewrites its text
     * and click target each time a type is shown.
     */
    View footerView;
    String userName;
    /**
     * Id of the viewed user. It is sent as "toUpk" and compared with the signed-in id to choose
     * share-button visibility and the secure-window flag.
     */
    String upk;
    /**
     * Type key from the intent; it only seeds currentType so the first load can select that type.
     */
    String type;
    String imgUrl;
    /**
     * Passed to the head image loader as part of its display options and copied into the stats
     * object built by fetchStats.
     */
    String etag;
    TextView statsView;
    CircleHeadImageWithVipTag headImage;
    TextView nameView;
    UiHandler handler;
    ListView listView;
    ZhanjiAdapter zhanjiAdapter;
    /**
     * Type key (roomName) of the type whose list is showing. The bind methods match reloaded lists
     * against it to reselect the same entry, and the menu click listener updates it.
     */
    String currentType;
    /**
     * Most recently parsed type list, replaced on every load.
     */
    ArrayList<BattleRecord> zhanjiTypes;
    TypeMenuAdapter typeMenu;
    TextView shareButton;
    TextView followButton;
    private GeRenZhanJiSharedView sharedView;
    /**
     * These flags are set by fetchZhanji on a pool thread from the "userinfo" object and read by
     * the bind methods once the result message arrives.
     */
    private boolean isVip;
    private boolean isDaren;
    private boolean isFollowed;
    /**
     * Raw "isDashi" value, a ";"-separated list of type keys.
     */
    private String dashiTags;
    /**
     * Type keys taken from "isDashi". Entries are only ever added, so a key seen once keeps
     * marking its type on later reloads. Example: "a;b" adds keys a and b, and a type with
     * roomName "b" gets result "1".
     */
    HashMap<String, Boolean> dashiMap = new HashMap<String, Boolean>();
    /**
     * One guard per request kind. Each is set on the main thread before the runnable is submitted
     * and cleared by the runnable after its fetch returns, so a call made while a request is
     * running is dropped.
     */
    private boolean loading = false;
    private boolean postLoading = false;
    boolean infoLoading = false;
    private boolean rateLoading = false;
    /**
     * Cached stats. showStatsPage asks for them (code 7) only while this is null, so switching
     * back to the stats entry does not refetch.
     */
    RecordDetail statsData = null;

    /**
     * When adData is non-null ZhanjiAdapter reports one extra row and builds an ad view from it
     * and adView.
     */
    AdInfo adData = null;
    View adView = null;

    /**
     * Receives every worker result. It is created in onCreate, so its messages run on the main
     * thread. It holds the activity through a WeakReference and drops messages once the activity
     * is gone or finishing.
     */
    static class UiHandler extends Handler {
        WeakReference<ActDashiDetailV3> activityRef;

        UiHandler(ActDashiDetailV3 activity) {
            activityRef = new WeakReference<ActDashiDetailV3>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActDashiDetailV3 activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Codes 4 and 7 start loads; 5, 8 and 137 bind results; 67 opens a post; 131 and 134
            // start purchases; 132 and 135 report purchase success; 119 logs out; the rest show an
            // error toast or dialog.
            switch (msg.what) {
                // Sent by onCreate and reloadList. The result is routed to code 5 so
                // bindZhanjiList handles it; bindZhanjiList recomputes the selection from
                // currentType.
                case 4:
                    activity.loadZhanjiAsync(5);
                    break;
                // obj is the ArrayList built by fetchZhanji, hence the unchecked cast.
                case 5:
                    activity.bindZhanjiList((ArrayList<BattleRecord>) msg.obj);
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                case 6:
                    LoadingDialogUtils.dismissProgressDialog();
                    if (msg.obj != null) {
                        ToastUtils.showToast(activity, (String) msg.obj);
                    }
                    break;
                // Posted by showStatsPage while no stats are cached.
                case 7:
                    activity.loadStatsAsync();
                    break;
                case 8:
                    activity.bindStats((RecordDetail) msg.obj);
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                case 34:
                    LoadingDialogUtils.dismissProgressDialog();
                    if (msg.obj != null) {
                        ToastUtils.showToast(activity, (String) msg.obj);
                    }
                    break;
                case 42:
                    LoadingDialogUtils.dismissProgressDialog();
                    if (msg.obj != null) {
                        ToastUtils.showToast(activity, (String) msg.obj);
                    } else {
                        ToastUtils.showToast(activity, R.string.system_busy);
                    }
                    break;
                case 67:
                    LoadingDialogUtils.dismissProgressDialog();
                    activity.openComment((IssueInfo) msg.obj);
                    break;
                case 68:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, R.string.system_busy);
                    break;
                // Result of loadZhanji, which onResume calls; bindTypes keeps the current menu
                // selection.
                case 137:
                    activity.bindTypes((ArrayList<BattleRecord>) msg.obj);
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                case 118:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, (String) msg.obj);
                    break;
                case 119:
                    LoadingDialogUtils.dismissProgressDialog();
                    // The fetch methods send this when the server state is "-1", with rspMsg or
                    // the login-error text as obj, and UserManager handles the logout from the
                    // message.
                    UserManager.logoutWithMessage(activity, msg);
                    break;
                case 117:
                    LoadingDialogUtils.dismissProgressDialog();
                    DialogUtils.showMessageDialog(activity, R.string.dialog_tips,
                            (String) msg.obj, R.string.dlg_btn_sure, null);
                    break;
                // Both success codes show the purchase dialog with arg1. The list is reloaded only
                // when obj carries an IssueInfo, and that reload goes through code 4.
                case 132:
                case 135:
                    PostPurchaseHelper.showPurchaseSuccessDialog(activity,
                            this, msg.arg1);
                    if (msg.obj != null) {
                        activity.reloadList((IssueInfo) msg.obj);
                    }
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                // 131 and 134 carry a BuyRequest and hand it to the two submit methods, which run
                // the request off the main thread.
                case 131:
                    activity.submitPostAction((BuyRequest) msg.obj);
                    break;
                case 134:
                    activity.submitPostAction2((BuyRequest) msg.obj);
                    break;
                // Purchase failure: a non-empty message is shown in a dialog, otherwise a generic
                // busy toast.
                case 133:
                case 136:
                    LoadingDialogUtils.dismissProgressDialog();
                    String message = (String) msg.obj;
                    if (!TextUtils.isEmpty(message)) {
                        DialogUtils.showMessageDialog(activity,
                                R.string.dialog_tips,
                                message, R.string.sure, null);
                    } else {
                        ToastUtils.showToast(activity, R.string.system_busy);
                    }
                    break;
            }
        }
    }

    /**
     * Guard for submitPostAction2; the pool thread clears it after the request returns.
     */
    boolean favBusy = false;
    /**
     * Runs requestBuyPostWithPredict on the pool with this activity's handler, so its outcome
     * comes back as handler messages that close the progress dialog. A second call while one is in
     * flight returns before showing the dialog.
     */
    private void submitPostAction2(final BuyRequest buyRequest) {
        // 如果有正在进行的，就忽略此次
        if (favBusy) {
            return;
        }
        favBusy = true;
        LoadingDialogUtils.showProgressDialogById(this,
                R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                PostPurchaseHelper.requestBuyPostWithPredict(ActDashiDetailV3.this,
                        handler, buyRequest);
                favBusy = false;
            }
        });
    }

    /**
     * Guard for submitPostAction; the pool thread clears it after the request returns.
     */
    private boolean topBusy = false;
    /**
     * Same flow as submitPostAction2 but calls requestBuyPost, with its own guard, so one request
     * of each kind can run at once.
     */
    private void submitPostAction(final BuyRequest buyRequest) {
        // 如果有正在进行的，就忽略此次
        if (topBusy) {
            return;
        }
        topBusy = true;
        LoadingDialogUtils.showProgressDialogById(this,
                R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                PostPurchaseHelper.requestBuyPost(ActDashiDetailV3.this,
                        handler, buyRequest);
                topBusy = false;
            }
        });
    }

    /**
     * Shows progress and runs fetchPost on the pool. Every path of fetchPost posts 67, 34, 118,
     * 119 or 68, and each of those handler cases dismisses the dialog.
     */
    private void loadPostAsync(final String pid) {
        if (!postLoading) {
            postLoading = true;
            LoadingDialogUtils.showProgressDialogById(this,
                    R.string.progress_title,
                    R.string.progress_message_dealing);
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    fetchPost(pid);
                    postLoading = false;
                }
            });
        }
    }

    /**
     * Shows progress and runs fetchStats on the pool. Every path of fetchStats posts 8, 6, 118 or
     * 119, and each of those handler cases dismisses the dialog.
     */
    private void loadStatsAsync() {
        if (!rateLoading) {
            rateLoading = true;
            LoadingDialogUtils.showProgressDialogById(this,
                    R.string.progress_title,
                    R.string.progress_message_dealing);
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    fetchStats();
                    rateLoading = false;
                }
            });
        }
    }

    /**
     * Passes the post to ActComment as its JSON form under the "postinfo" extra.
     */
    private void openComment(IssueInfo issueInfo) {
        Intent intent = new Intent();
        intent.setClass(this, ActComment.class);
        Bundle bundle = new Bundle();
        bundle.putString("postinfo", issueInfo.toJson());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the profile of the viewed user (upk), not of the signed-in user.
     */
    private void openUserProfile() {
        Intent intent = new Intent();
        intent.setClass(this, ActViewUser.class);
        intent.putExtra("upk", upk);
        startActivity(intent);
    }

    /**
     * Posts code 4, so the list reloads through loadZhanjiAsync(5) and bindZhanjiList; the
     * IssueInfo argument is not read.
     */
    private void reloadList(IssueInfo issueInfo) {
        handler.sendEmptyMessage(4);
    }

    /**
     * When nobody is signed in, this shows the login prompt and returns false so the caller skips
     * its action.
     */
    private boolean checkLoggedIn() {
        if (!UserManager.isLoggedIn()) {
            promptLogin();
            return false;
        }
        return true;
    }

    /**
     * The second argument is both the footer label's value and the "typeDesc" extra;
     * showZhanjiType passes the type's startTime, its description, here.
     */
    private void bindMoreFooter(final String type,
                                final String userName) {
        TextView textView = (TextView) footerView.findViewById(R.id.tv);
        textView.setText(getString(R.string.format_chakanmoredashi, userName));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click debounce keyed on a timestamp tag on the view: clicks at 1000 ms and 1300
                // ms accept only the first, and a click at 1600 ms is accepted because 600 > 500.
                Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (lastClickTime == null || System.currentTimeMillis()
                        - lastClickTime > 500) {
                    v.setTag(R.id.tag_data_last_time,
                            System.currentTimeMillis());
                    Intent i = new Intent();
                    i.setClass(ActDashiDetailV3.this, ActDashiMoreV3.class);
                    i.putExtra("type", type);
                    i.putExtra("typeDesc", userName);
                    startActivity(i);

                    NoOpHooks.onMoreDashiClicked(ActDashiDetailV3.this,
                            userName);
                }
            }
        });
    }

    /**
     * Logged-out users get the login dialog, and following yourself is refused with a toast.
     * Otherwise the task is asked for the opposite of isFollowed, so a followed user is
     * unfollowed.
     */
    private void toggleFollow(String upk) {
        if (!UserManager.isLoggedIn()) {
            showLoginDialog();
        } else if (UserManager.getUserId().equals(upk)) {
            ToastUtils.showToast(this, R.string.msg_not_self_att);
        } else {
            new FollowTask(!isFollowed).execute(upk);
        }
    }

    /**
     * Uses success code 137 so the result goes to bindTypes, which keeps whatever entry the user
     * has selected.
     */
    private void loadZhanji() {
        loadZhanjiAsync(137);
    }

    /**
     * Runs on a pool thread. The response is an envelope whose "code" must be "200" and whose
     * "ret" holds a JSON string with "state": "-1" posts 119, "1" parses the types and posts
     * onSuccessCode, and anything else posts 6. Any exception posts 6 with the busy text.
     */
    private void fetchZhanji(int onSuccessCode) {
        try {
            JSONObject reqJson = new JSONObject();
            reqJson.put("upk", UserManager.getUserId());
            reqJson.put("deviceType", "1");
            reqJson.put("deviceId", DeviceUtils.getDeviceId(this));
            reqJson.put("token", UserManager.getUserToken());
            reqJson.put("toUpk", upk);
            JSONObject respJson = HttpClient.request(ApiUrls.getDashiDetailUrl(),
                    "POST", reqJson);
            // A missing code defaults to "-1", so it is treated like any non-200 code and posts
            // 118.
            if (!"200".equals(JsonParseUtils.optString(respJson, "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            String str = JsonParseUtils.optString(respJson, "ret", "{}");
            JSONObject responseJson = new JSONObject(str);
            // A missing state defaults to "0" and ends in the final else, which posts code 6.
            str = JsonParseUtils.optString(responseJson, "state", "0");
            if ("-1".equals(str)) {
                Message msg = Message.obtain();
                msg.obj = JsonParseUtils.optString(responseJson, "rspMsg",
                        getString(R.string.login_code_error));
                msg.what = 119;
                handler.sendMessage(msg);
                return;
            }
            if ("1".equals(str)) {
                JSONObject obj = responseJson.optJSONObject("result");
                JSONObject userInfo = null;
                if (obj != null) {
                    userInfo = obj.optJSONObject("userinfo");
                }
                // The flags are updated only when "userinfo" is present; otherwise the values from
                // the previous load stay.
                if (userInfo != null) {
                    // 用户信息
                    isVip = "1".equals(userInfo.optString("isVIP"));
                    isDaren = "1".equals(userInfo.optString("isDaren"));
                    str = userInfo.optString("rel");
                    // Relation values "1" and "2" both count as followed; any other value,
                    // including empty, counts as not followed.
                    isFollowed = "1".equals(str) || "2".equals(str);
                    dashiTags = userInfo.optString("isDashi");
                    if (!TextUtils.isEmpty(dashiTags)) {
                        // Each segment becomes a key. Because the map is never cleared, it
                        // accumulates across loads.
                        String[] dashis = dashiTags.split(";");
                        if (dashis != null && dashis.length > 0) {
                            for (String s : dashis) {
                                dashiMap.put(s, true);
                            }
                        }
                    }
                }
                JSONArray array = null;
                if (obj != null) {
                    array = obj.optJSONArray("data");
                }
                ArrayList<BattleRecord> list = new ArrayList<BattleRecord>();
                if (array != null) {
                    for (int ii = 0; ii < array.length(); ii++) {
                        JSONObject item = array.getJSONObject(ii);

                        BattleRecord zhanjiType = new BattleRecord();
                        // The JSON fields are stored under different BattleRecord names: roomName
                        // holds the type key, startTime holds the type description, and result is
                        // "1" when the key is in dashiMap and "" otherwise. The rest of the class
                        // reads them with these meanings.
                        zhanjiType.roomName = JsonParseUtils.optString(item, "type", "");
                        zhanjiType.startTime = JsonParseUtils.optString(item, "typeDesc", "");
                        zhanjiType.result = dashiMap.get(zhanjiType.roomName) == null ? "" : "1";

                        // getJSONArray throws when "infoList" is missing, which sends the whole
                        // load to the catch block and code 6, so every record that reaches the
                        // list has a non-null rounds list.
                        JSONArray innerArray = item.getJSONArray("infoList");
                        if (innerArray != null) {
                            zhanjiType.rounds = new ArrayList<ZhanjiSummary>();
                            for (int j = 0; j < innerArray.length(); j++) {
                                obj = innerArray.getJSONObject(j);
                                ZhanjiSummary zhanji = new ZhanjiSummary();
                                zhanji.loadFromJson(obj);
                                zhanjiType.rounds.add(zhanji);
                            }
                        }
                        // "dataList" is optional; when it is absent, players is not assigned here.
                        innerArray = item.optJSONArray("dataList");
                        if (innerArray != null) {
                            zhanjiType.players = new ArrayList<ZhanjiDetail>();
                            final int count = innerArray.length();
                            for (int j = 0; j < count; j++) {
                                JSONObject json = innerArray.optJSONObject(j);
                                ZhanjiDetail detail = new ZhanjiDetail();
                                detail.loadFromJson(json);
                                // The highlighted description is built here on the pool thread so
                                // the adapter can bind it directly.
                                detail.highlightedDesc = detail.highlightDesc(this, zhanjiType.roomName);
                                zhanjiType.players.add(detail);
                            }
                        }

                        list.add(zhanjiType);
                    }
                }
                // The success code picks the bind method: 5 leads to bindZhanjiList and 137 to
                // bindTypes.
                Message msg = Message.obtain();
                msg.what = onSuccessCode;
                msg.obj = list;
                handler.sendMessage(msg);
            } else {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = JsonParseUtils.optString(responseJson, "rspMsg",
                        getString(R.string.request_failed_2));
                handler.sendMessage(msg);
            }

        } catch (Exception e) {
            // Any parse or network exception reports the generic busy text through code 6.
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = getString(R.string.system_busy);
            handler.sendMessage(msg);
        }
    }

    /**
     * Guarded by infoLoading and shows no progress dialog.
     */
    private void fetchDashiInfoAsync() {
        if (!infoLoading) {
            infoLoading = true;
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    fetchDashiInfo();
                    infoLoading = false;
                }
            });
        }
    }

    /**
     * Posts 121 with the parsed response when the state is "1", which is also the default when the
     * state is missing. Any other state or an exception posts 121 with a null obj. A non-200 code
     * returns without posting anything.
     */
    private void fetchDashiInfo() {
        try {
            JSONObject reqJson = new JSONObject();
            reqJson.put("upk", UserManager.getUserId());
            reqJson.put("deviceType", "1");
            reqJson.put("deviceId", DeviceUtils.getDeviceId(this));
            reqJson.put("token", UserManager.getUserToken());
            reqJson.put("pos", "7");
            JSONObject respJson = HttpClient.request(ApiUrls.getQueryOtherUrl(),
                    "POST", reqJson);
            // This early return is the only path that posts nothing.
            if (!"200".equals(JsonParseUtils.optString(respJson, "code", "-1"))) {
                return;
            }

            String str = JsonParseUtils.optString(respJson, "ret", "{}");
            JSONObject responseJson = new JSONObject(str);
            // Unlike the other fetches, a missing state defaults to "1", which counts as success
            // here.
            str = JsonParseUtils.optString(responseJson, "state", "1");
            if ("1".equals(str)) {
                Message msg = Message.obtain();
                msg.obj = responseJson;
                msg.what = 121;
                handler.sendMessage(msg);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Message msg = Message.obtain();
        msg.what = 121;
        handler.sendMessage(msg);
    }

    /**
     * Runs on a pool thread. State "-1" posts 119; "1" builds an IssueInfo and posts 67 so the
     * handler opens the comment screen; "2" and any other state post 34 with rspMsg or a fallback
     * text. Exceptions post 68.
     */
    private void fetchPost(String pid) {
        try {
            JSONObject reqJson = new JSONObject();
            reqJson.put("upk", UserManager.getUserId());
            reqJson.put("deviceType", "1");
            reqJson.put("deviceId", DeviceUtils.getDeviceId(this));
            reqJson.put("token", UserManager.getUserToken());
            reqJson.put("rid", "" + pid);
            JSONObject respJson = HttpClient.request(ApiUrls.getPostItemUrl(),
                    "POST", reqJson);
            if (!"200".equals(JsonParseUtils.optString(respJson, "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            JSONObject responseJson = new JSONObject(JsonParseUtils.optString(respJson, "ret", "{}"));
            String state = JsonParseUtils.optString(responseJson, "state", "0");
            // Same code and state envelope as fetchZhanji, including the 118 path for a non-200
            // code above.
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonParseUtils.optString(responseJson, "rspMsg",
                        getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }
            if ("1".equals(state)) {
                JSONObject resultJson = responseJson.getJSONObject("result");
                IssueInfo issueInfo = new IssueInfo();
                // isNull is true for both a missing key and JSON null, so either case leaves
                // userBean null.
                issueInfo.userBean = !resultJson.isNull("userinfo")
                        ? new UserBean(resultJson.getJSONObject("userinfo")) : null;
                if (!resultJson.isNull("postinfo")) {
                    issueInfo.parse(resultJson.getJSONObject("postinfo"));
                    // "postappend" is only parsed when "postinfo" exists.
                    if (!resultJson.isNull("postappend")) {
                        issueInfo.parsePostAppend(resultJson.getJSONArray("postappend"));
                    }
                }
                Message msg = Message.obtain();
                msg.what = 67;
                msg.obj = issueInfo;
                msg.arg1 = 1;
                handler.sendMessage(msg);
            } else if ("2".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 34;
                msg.obj = JsonParseUtils.optString(responseJson, "rspMsg",
                        getString(R.string.str_post_deleted));
                handler.sendMessage(msg);
            } else {
                Message msg = Message.obtain();
                msg.what = 34;
                msg.obj = JsonParseUtils.optString(responseJson, "rspMsg",
                        getString(R.string.str_action_fail));
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            // Code 68 shows the busy toast without a server message.
            e.printStackTrace();
            handler.sendEmptyMessage(68);
        }
    }

    /**
     * While a load runs, later calls are dropped together with their success code. If onResume's
     * 137 call is still running when onCreate's code 4 is handled, the code-5 load is skipped and
     * bindTypes alone binds the result.
     */
    private void loadZhanjiAsync(final int onSuccessCode) {
        if (!loading) {
            loading = true;
            LoadingDialogUtils.showProgressDialogById(this,
                    R.string.progress_title,
                    R.string.progress_message_dealing);
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    fetchZhanji(onSuccessCode);
                    loading = false;
                }
            });
        }
    }

    /**
     * Binds a reload without overriding the user's choice. With nothing selected yet (-1), it
     * picks the entry matching currentType at menu index i+1, because index 0 is the stats entry,
     * or falls back to index 0 and the stats page. Example: types [A, B, C] with currentType B
     * selects index 2.
     */
    private void bindTypes(ArrayList<BattleRecord> list) {
        zhanjiTypes = list;
        if (typeMenu == null) {
            typeMenu = new TypeMenuAdapter();
        }
        typeMenu.setTypes(list);
        // A selection already on the stats entry (0) skips both branches and leaves the right side
        // as it is.
        if (typeMenu.selectedIndex < 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).roomName.equals(currentType)) {
                    typeMenu.setSelectedIndex(i + 1);
                    showZhanjiType(list.get(i));
                    break;
                }
            }
            if (typeMenu.selectedIndex < 0) {
                typeMenu.setSelectedIndex(0);
                showStatsPage();
            }
        } else if (typeMenu.selectedIndex > 0) {
            // With a type already selected, only the matching type's adapter rows are refreshed;
            // the summary rows and footer keep their earlier binding.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).roomName.equals(currentType)) {
                    zhanjiAdapter.setTypeInfo(list.get(i).roomName, list.get(i).startTime, list.get(i).result);
                    zhanjiAdapter.setItems(list.get(i).players);
                    break;
                }
            }
        }
        // The adapter is attached only once here; setTypes has already notified it of the new
        // data.
        ListView leftListView = (ListView) findViewById(R.id.lv_left);
        if (leftListView.getAdapter() == null) {
            leftListView.setAdapter(typeMenu);
        }
        // VIP styling is only ever switched on: the name turns VIP-colored and the head view is
        // tagged "vip" and redrawn.
        if (isVip) {
            nameView.setTextColor(getResources().getColor(R.color.color_vip));
            headImage.setTag("vip");
            headImage.postInvalidate();
        }
        // The follow button is selected when the user is not followed; FollowTask and onCreate use
        // the same convention.
        followButton.setSelected(!isFollowed);
        if (isFollowed) {
            followButton.setText(R.string.search_result_item_add_already_atte);
        } else {
            followButton.setText(R.string.str_guanzhu);
        }
    }

    /**
     * Rebinds after a full reload and always tries to reselect currentType. When nothing matches,
     * the previous selectedIndex stays unless it is still -1, in which case the stats entry and
     * stats page are chosen.
     */
    private void bindZhanjiList(ArrayList<BattleRecord> list) {
        zhanjiTypes = list;
        if (typeMenu == null) {
            typeMenu = new TypeMenuAdapter();
        }
        typeMenu.setTypes(list);
        // Menu position is i+1 because position 0 is the stats entry.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).roomName.equals(currentType)) {
                typeMenu.setSelectedIndex(i + 1);
                showZhanjiType(list.get(i));
                break;
            }
        }
        if (typeMenu.selectedIndex < 0) {
            typeMenu.setSelectedIndex(0);
            showStatsPage();
        }
        // The menu adapter is reattached on every call, unlike bindTypes.
        ListView leftListView = (ListView) findViewById(R.id.lv_left);
        leftListView.setAdapter(typeMenu);
        if (isVip) {
            nameView.setTextColor(getResources().getColor(R.color.color_vip));
            headImage.setTag("vip");
            headImage.postInvalidate();
        }
        followButton.setSelected(!isFollowed);
        if (isFollowed) {
            followButton.setText(R.string.search_result_item_add_already_atte);
        } else {
            followButton.setText(R.string.str_guanzhu);
        }

        // Only the owner may share their own record
        shareButton.setVisibility(upk.equals(UserManager.getUserId()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Switches the right side to the type view. It shows one summary row per round, up to three:
     * with two rounds item0 and item1 are visible and item2 stays hidden, and rounds past the
     * third are not shown. It then rebinds the list adapter and footer.
     */
    private void showZhanjiType(BattleRecord zhanjiType) {
        findViewById(R.id.layout_common_content).setVisibility(View.VISIBLE);
        findViewById(R.id.gerenzhanji).setVisibility(View.GONE);
        findViewById(R.id.lv_part).setVisibility(View.VISIBLE);

        ZhanjiLayout headLayout = (ZhanjiLayout) findViewById(R.id.view_item0);
        ZhanjiLayout headLayout1 = (ZhanjiLayout) findViewById(R.id.view_item1);
        ZhanjiLayout headLayout2 = (ZhanjiLayout) findViewById(R.id.view_item2);
        headLayout.setVisibility(View.GONE);
        headLayout1.setVisibility(View.GONE);
        headLayout2.setVisibility(View.GONE);
        // rounds is always non-null here because fetchZhanji fails the whole load when "infoList"
        // is missing.
        if (zhanjiType.rounds.size() > 0) {
            headLayout.setVisibility(View.VISIBLE);
            headLayout.bindData(zhanjiType.startTime, zhanjiType.rounds.get(0));
        }
        if (zhanjiType.rounds.size() > 1) {
            headLayout1.setVisibility(View.VISIBLE);
            headLayout1.bindData(zhanjiType.startTime, zhanjiType.rounds.get(1));
        }
        if (zhanjiType.rounds.size() > 2) {
            headLayout2.setVisibility(View.VISIBLE);
            headLayout2.bindData(zhanjiType.startTime, zhanjiType.rounds.get(2));
        }

        // The adapter is normally created in onCreate; this covers a call made before that point.
        if (zhanjiAdapter == null) {
            zhanjiAdapter = new ZhanjiAdapter();
        }
        zhanjiAdapter.setTypeInfo(zhanjiType.roomName, zhanjiType.startTime, zhanjiType.result);
        zhanjiAdapter.setItems(zhanjiType.players);
        bindMoreFooter(zhanjiType.roomName, zhanjiType.startTime);

        // Posted so the selection runs after the new rows are laid out. The position equals the
        // adapter count, which is the footer's position because the added footer follows the
        // adapter rows, so the list ends scrolled to its bottom.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.requestFocus();
                listView.setSelection(zhanjiAdapter.getCount());
            }
        });

        NoOpHooks.onZhanjiTypeShown(ActDashiDetailV3.this, zhanjiType.startTime, zhanjiType.result);
    }

    /**
     * Switches the right side to the stats view and requests stats only when none are cached.
     */
    private void showStatsPage() {
        findViewById(R.id.gerenzhanji).setVisibility(View.VISIBLE);
        findViewById(R.id.lv_part).setVisibility(View.GONE);
        findViewById(R.id.layout_common_content).setVisibility(View.GONE);
        // Code 7 goes through loadStatsAsync, so repeated calls while a request runs are dropped
        // by rateLoading.
        if (statsData == null) {
            handler.sendEmptyMessage(7);
        }

        NoOpHooks.onZhanjiTypeShown(ActDashiDetailV3.this, "战绩", "战绩");
    }

    /**
     * Caches the stats and binds them into the stats view, replacing its confirm callback on each
     * call.
     */
    public void bindStats(RecordDetail stats) {
        statsData = stats;
        GeRenZhanjiView geRenZhanjiView = (GeRenZhanjiView) findViewById(R.id.gerenzhanji);
        geRenZhanjiView.setData(stats);
        // When the stats view confirms an ability item, the menu entry whose type key equals the
        // item's pos is selected and shown.
        geRenZhanjiView.setOnConfirmValueCallback(new ResultCallback<RecordSummary.AbilityItem>() {
            @Override
            public void onResult(RecordSummary.AbilityItem abilityItem) {
                int index = 1;
                // The search starts at 1 to skip the stats entry and does not stop at a match, so
                // with duplicate keys the last matching entry ends up shown.
                for (int i = index; i < typeMenu.getCount(); i++) {
                    BattleRecord zhanjiType = (BattleRecord) typeMenu.getItem(i);
                    if (zhanjiType.roomName.equals(abilityItem.pos)) {
                        typeMenu.setSelectedIndex(i);
                        typeMenu.notifyDataSetChanged();
                        showZhanjiType(zhanjiType);
                    }
                }
            }
        });
    }

    // Position 0 is the overall record entry, the types follow from position 1
    private class TypeMenuAdapter extends BaseAdapter {
        /**
         * Copy of the type list; setTypes replaces its contents instead of keeping the caller's
         * list.
         */
        ArrayList<BattleRecord> typeItems = new ArrayList<BattleRecord>();
        /**
         * -1 means nothing selected yet, 0 is the stats entry, and n ≥ 1 is typeItems[n-1].
         */
        private int selectedIndex = -1;

        /**
         * Copies the list and redraws the menu; the selection index is left unchanged.
         */
        public void setTypes(ArrayList<BattleRecord> list) {
            typeItems.clear();
            typeItems.addAll(list);
            this.notifyDataSetChanged();
        }

        private ColorStateList textColor = null;

        /**
         * The unselected text color list is loaded once and shared by all rows.
         */
        TypeMenuAdapter() {
            textColor = getResources().getColorStateList(
                    R.color.text_color_level_1_or_main_selector);
        }

        @Override
        public int getCount() {
            // One extra row for the stats entry: three types give four rows.
            return typeItems.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Position 0 is the stats entry and has no BattleRecord, so it returns null.
            if (position > 0 ) {
                return typeItems.get(position - 1);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Recycled rows are fully restyled on each bind. The selected row gets a white background
         * and the accent color; others get the selector background and the shared color list.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ActDashiDetailV3.this).inflate(
                        R.layout.zhanji_type_normal, parent, false);
            }
            TextView view = (TextView) convertView.findViewById(R.id.tv);
            ImageView preTag = (ImageView) convertView.findViewById(R.id.pre_tag);
            // Type rows show the leading tag only when result is "1", with a selected or
            // unselected icon.
            if (position > 0) {
                BattleRecord zhanjiType = (BattleRecord) getItem(position);
                view.setText(zhanjiType.startTime);
                if (selectedIndex == position) {
                    convertView.setBackgroundColor(Color.WHITE);
                    view.setTextColor(getResources().getColor(R.color.main_base_v7));
                    if ("1".equals(zhanjiType.result)) {
                        preTag.setVisibility(View.VISIBLE);
                        preTag.setImageResource(R.drawable.icon_zhanji_normal_selected);
                    } else {
                        preTag.setVisibility(View.GONE);
                    }
                } else {
                    convertView.setBackgroundResource(R.drawable.bg_ct_tj_type_item_selector);
                    view.setTextColor(textColor);
                    if ("1".equals(zhanjiType.result)) {
                        preTag.setVisibility(View.VISIBLE);
                        preTag.setImageResource(R.drawable.icon_zhanji_normal_not_selected);
                    } else {
                        preTag.setVisibility(View.GONE);
                    }
                }
            } else {
                // The stats entry always shows its tag icon under a fixed label.
                view.setText("战绩");
                preTag.setVisibility(View.VISIBLE);
                if (selectedIndex == position) {
                    convertView.setBackgroundColor(Color.WHITE);
                    view.setTextColor(getResources().getColor(R.color.main_base_v7));
                    preTag.setImageResource(R.drawable.icon_zhanji_selected);
                } else {
                    convertView.setBackgroundResource(R.drawable.bg_ct_tj_type_item_selector);
                    view.setTextColor(textColor);
                    preTag.setImageResource(R.drawable.icon_zhanji_not_selected);
                }
            }
            // Item and position are stored on the row so the single shared click listener can tell
            // which entry was tapped.
            convertView.setTag(R.id.tag_data_first, getItem(position));
            convertView.setTag(R.id.tag_data_second, position);
            convertView.setOnClickListener(clickListener);

            return convertView;
        }

        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
        }

        /**
         * One listener for every row; it reads the row's position and item from the view tags set
         * in getView.
         */
        public View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag(R.id.tag_data_second);
                // Tapping the already-selected entry does nothing, so the same page is not
                // rebuilt.
                if (selectedIndex == position) {
                    return;
                }
                setSelectedIndex(position);
                // Choosing a type updates currentType so later reloads reselect it; choosing the
                // stats entry leaves currentType unchanged.
                if (selectedIndex > 0) {
                    BattleRecord zhanjiType = (BattleRecord) v.getTag(R.id.tag_data_first);
                    currentType = zhanjiType.roomName;
                    showZhanjiType(zhanjiType);
                    NoOpHooks.onZhanjiTypeClicked(ActDashiDetailV3.this, zhanjiType.startTime);
                } else {
                    showStatsPage();
                    NoOpHooks.onZhanjiTypeClicked(ActDashiDetailV3.this, "战绩");
                }
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Used by the follow button; confirming opens ActLogin.
     */
    private void showLoginDialog() {
        DialogUtils.showConfirmDialog(this, R.string.dialog_tips,
                R.string.dlg_to_login_tips, R.string.dlg_btn_to_login,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setClass(ActDashiDetailV3.this, ActLogin.class);
                        startActivity(intent);
                    }
                }, R.string.cancel, null);
    }

    /**
     * Opens the login screen directly, without a dialog.
     */
    private void goLogin() {
        Intent intent = new Intent();
        intent.setClass(this, ActLogin.class);
        startActivity(intent);
    }

    /**
     * Same prompt as showLoginDialog with a different confirm label; used by checkLoggedIn before
     * purchases.
     */
    private void promptLogin() {
        DialogUtils.showConfirmDialog(this, R.string.dialog_tips,
                R.string.dlg_to_login_tips, R.string.dlg_btn_sure_free_registry_and_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goLogin();
                    }
                }, R.string.cancel, null);
    }

    /**
     * Blocking network call, run from ShareImageTask's background step. It builds a deep link with
     * type 2 and lets ShareUrls add the signed-in user's invite code (empty when no user) and a
     * fixed tag. It then asks the server for a 300 by 300 QR image and decodes its Base64 content.
     * It returns null on any failure.
     */
    private Bitmap buildQrBitmap() {
        String shareUrl = String.format(Locale.getDefault(),
                "drasatro://zhanji?type=%d", 2);
        UserBean user = UserManager.getCurrentUser();
        String inviteCode = "";
        if (user != null) {
            inviteCode = user.inviteCode;
        }
        // ShareUrls decides the final form of the shared link.
        shareUrl = ShareUrls.buildShareUrl(shareUrl, inviteCode, "yungui");

        Bitmap bitmap = null;
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("upk", UserManager.getUserId());
            jsonObj.put("deviceType", "1");
            jsonObj.put("deviceId", DeviceUtils.getDeviceId(this));
            jsonObj.put("token", UserManager.getUserToken());
            jsonObj.put("content", shareUrl);
            jsonObj.put("height", "300");
            jsonObj.put("width", "300");

            JSONObject json = HttpClient.request(ApiUrls.getQrcodeUrl(), "POST",
                    jsonObj);
            // Here a missing code defaults to "{}", which also fails the "200" check, so the
            // result is null.
            if ("200".equals(JsonParseUtils.optString(json, "code", "{}"))) {
                String str = JsonParseUtils.optString(json, "ret", "{}");
                json = new JSONObject(str);
                // getString throws when "state" is missing; the catch below turns that into a null
                // result.
                if ("1".equals(json.getString("state"))) {
                    JSONObject result = json.getJSONObject("result");
                    String content = JsonParseUtils.optString(result, "qrcodeContent",
                            "");
                    if (!StringUtils.isEmpty(content)) {
                        byte[] bytes = Base64.decode(content,
                                Base64.DEFAULT);
                        // decodeByteArray returns null for bytes that do not form an image, so a
                        // null bitmap can come back even on this path.
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0,
                                bytes.length);
                        return bitmap;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Runs on a pool thread with the same envelope as fetchZhanji. On state "1" it fills a
     * RecordDetail from four arrays and posts 8; other states post 6, and "-1" posts 119.
     */
    private void fetchStats() {
        try {
            JSONObject reqJson = new JSONObject();
            reqJson.put("upk", UserManager.getUserId());
            reqJson.put("deviceType", "1");
            reqJson.put("deviceId", DeviceUtils.getDeviceId(this));
            reqJson.put("token", UserManager.getUserToken());
            reqJson.put("toUpk", upk);
            reqJson.put("sourceType", "");
            JSONObject respJson = HttpClient.request(ApiUrls.getZhanjiSummaryUrl(),
                    "POST", reqJson);
            // A missing code defaults to "-1" and posts 118.
            if (!"200".equals(JsonParseUtils.optString(respJson, "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            String str = JsonParseUtils.optString(respJson, "ret", "{}");
            JSONObject responseJson = new JSONObject(str);
            str = JsonParseUtils.optString(responseJson, "state", "0");
            if ("-1".equals(str)) {
                Message msg = Message.obtain();
                msg.obj = JsonParseUtils.optString(responseJson, "rspMsg",
                        getString(R.string.login_code_error));
                msg.what = 119;
                handler.sendMessage(msg);
                return;
            }
            if ("1".equals(str)) {
                RecordDetail stats = new RecordDetail();
                // The screen's extras are stored under RecordDetail's own field names: type gets
                // upk, typeDesc the user name, name the image URL, and desc the etag.
                stats.type = upk;
                stats.typeDesc = userName;
                stats.name = imgUrl;
                stats.desc = etag;

                JSONObject resultJson = responseJson.getJSONObject("result");
                // getJSONArray throws when an array is missing, so any of the four arrays being
                // absent ends in the catch block and code 6.
                JSONArray jsonArray = resultJson.getJSONArray("returnRateData");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        IssueRecord issueInfo = new IssueRecord();
                        issueInfo.parseFromJson(jsonArray.getJSONObject(i));
                        stats.issueList.add(issueInfo);
                    }
                }
                jsonArray = resultJson.getJSONArray("data");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        RecordSummary recordSummary = new RecordSummary();
                        recordSummary.parseFromJson(jsonArray.getJSONObject(i));
                        for (RecordSummary.AbilityItem item : recordSummary.abilityList) {
                            // Cuts each return rate at its first dot: "12.5" becomes "12", "-3.9"
                            // becomes "-3", and ".5" becomes "". Values without a dot are kept.
                            if (item != null && !TextUtils.isEmpty(item.returnRate) && item.returnRate.contains(".")) {
                                int end = item.returnRate.indexOf(".");
                                item.returnRate = item.returnRate.substring(0, end);
                            }
                        }
                        stats.recordList.add(recordSummary);
                    }
                }
                jsonArray = resultJson.getJSONArray("historyData");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        BangStat bangStat = new BangStat();
                        bangStat.parseFromJson(jsonArray.getJSONObject(i));
                        stats.bangList.add(bangStat);
                    }
                }
                jsonArray = resultJson.getJSONArray("luckyNumbData");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        RedIndexEvent event = new RedIndexEvent();
                        event.parseFromJson(jsonArray.getJSONObject(i));
                        stats.eventList.add(event);
                    }
                }
                Message msg = Message.obtain();
                msg.what = 8;
                msg.obj = stats;
                handler.sendMessage(msg);
            } else {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = JsonParseUtils.optString(responseJson, "rspMsg",
                        getString(R.string.request_failed_2));
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = getString(R.string.system_busy);
            handler.sendMessage(msg);
        }
    }

    /**
     * Builds the share overlay. The QR bitmap is fetched in the background. On the main thread the
     * trend view and the stats panel are drawn into two bitmaps, which sharedView then shows with
     * the QR image.
     */
    class ShareImageTask extends AsyncTask<Integer, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialogUtils.showProgressDialogById(ActDashiDetailV3.this,
                    R.string.progress_title,
                    R.string.progress_message_dealing);
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            Bitmap bitmap = null;
            try {
                // buildQrBitmap already catches its own exceptions; any that escape still give a
                // null QR bitmap.
                bitmap = buildQrBitmap();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap qrBitmap) {
            // Both views come from the current layout; if either is missing, the progress dialog
            // is closed and nothing is shown.
            ExploitTrendView trendView = (ExploitTrendView) findViewById(R.id.view_trend);
            GeRenZhanjiView geRenZhanjiView = (GeRenZhanjiView) findViewById(R.id.gerenzhanji);

            if (geRenZhanjiView == null || trendView == null) {
                LoadingDialogUtils.dismissProgressDialog();
                return;
            }
            int width = trendView.getWidth();
            int height = trendView.getHeight();
            // A trend view that has not been laid out yet has zero size, and createBitmap rejects
            // zero sizes, so the task stops here.
            if (width == 0 || height == 0) {
                LoadingDialogUtils.dismissProgressDialog();
                return;
            }
            // RGB_565 has no alpha, so the white fill gives the snapshot an opaque background.
            Bitmap topBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(topBitmap);
            canvas.drawColor(Color.WHITE);
            trendView.draw(canvas);

            // Only the stats view's first child is captured as the panel.
            View view = geRenZhanjiView.getChildAt(0);
            int panelWidth = view.getWidth();
            int panelHeight = view.getHeight();
            // The panel is scaled to the screen width minus 60dp. Example at density 3 on a 1080
            // px screen: 60dp is 180 px, so the width is 900; a 1000 by 2000 panel gives scale 0.9
            // and a bitmap height of 30 + 1800 = 1830 px.
            int scaledWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(60.0F);
            float scale = scaledWidth * 1.0f / panelWidth;
            Bitmap bottomBitmap = Bitmap.createBitmap(scaledWidth,
                    ScreenUtils.dpToPx(10.0F) + (int) (panelHeight * scale), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bottomBitmap);
            canvas.scale(scale, scale);
            canvas.drawColor(Color.WHITE);
            // Hide the share button while drawing the snapshot
            shareButton.setVisibility(View.GONE);
            view.draw(canvas);
            shareButton.setVisibility(View.VISIBLE);
            // The overlay stays visible until the back arrow or the back key hides it.
            sharedView.setVisibility(View.VISIBLE);
            sharedView.bindData(qrBitmap, OnlineConfig.getShareBottomDomain(), topBitmap, bottomBitmap, userName, imgUrl, isVip);
            LoadingDialogUtils.dismissProgressDialog();
        }
    };

    /**
     * Reads the extras before any view binding because the header, image loader and click handlers
     * use them. It creates the handler last and posts code 4, which starts the first full load.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarUtils.setTranslucentStatusBarDefault(this);
        setContentView(R.layout.actdashidetail_v3);
        // Extras read: "name", "upk", "type", "img" and "etag".
        userName = getIntent().getStringExtra("name");
        upk = getIntent().getStringExtra("upk");
        type = getIntent().getStringExtra("type");
        imgUrl = getIntent().getStringExtra("img");
        etag = getIntent().getStringExtra("etag");
        // Seeding currentType makes the first load select the type the caller asked for.
        currentType = type;
        NoOpHooks.onDashiDetailOpened(this, upk);

        // Pads the top bar for the translucent status bar set just above.
        BarUtils.adjustViewForStatusBar(this, findViewById(R.id.layout_item0));

        // While the share overlay is visible, the back arrow only hides it, matching onKeyUp.
        findViewById(R.id.menu_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedView.getVisibility() == View.VISIBLE) {
                    sharedView.setVisibility(View.GONE);
                } else {
                    finish();
                }
            }
        });
        // Name and avatar both open the viewed user's profile with the same 500 ms click debounce
        // as the footer.
        nameView = (TextView) findViewById(R.id.name);
        nameView.setText(userName);
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (lastClickTime == null || System.currentTimeMillis() - lastClickTime > 500) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    openUserProfile();
                }
            }
        });
        // The avatar loads into the head cache with the default head image as placeholder; the
        // etag goes into the display options.
        headImage = (CircleHeadImageWithVipTag) findViewById(R.id.imgHead);
        ImageLoader imageLoader = new ImageLoader(this,
                AppConstants.CacheType.HEAD_CACHE);
        imageLoader.display(imgUrl,
                headImage,
                imageLoader.new DisplayOptions(R.drawable.default_head, -1, -1,
                        etag));
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (lastClickTime == null || System.currentTimeMillis() - lastClickTime > 500) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    openUserProfile();
                }
            }
        });
        // The adapter is created here so list clicks and showZhanjiType always have one;
        // ZhanjiAdapter uses the ad cache for its own loader.
        zhanjiAdapter = new ZhanjiAdapter();
        listView = (ListView) findViewById(R.id.lv);
        listView.setAdapter(zhanjiAdapter);
        // Rows whose num has 4 or more characters open their post when rid is non-empty; shorter
        // or empty num opens the profile. Example: "1234" opens the post and "12" opens the
        // profile. The ad and footer rows map to a null item and do nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ZhanjiDetail zhanji = zhanjiAdapter.getItem(position);
                String rid;
                if (zhanji != null) {
                    // A 4+ character num with an empty rid does nothing.
                    if (!TextUtils.isEmpty(zhanji.num) && zhanji.num.length() >= 4) {
                        if (!TextUtils.isEmpty(zhanji.rid)) {
                            rid = zhanji.rid;
                            loadPostAsync(rid);
                        }
                    } else {
                        openUserProfile();
                    }
                }
            }
        });
        // The watermark uses the app name twice along with a domain from the online config.
        MrbListViewWatermark watermark = (MrbListViewWatermark) findViewById(R.id.watermark);
        watermark.setWatermark(getString(R.string.app_name),
                OnlineConfig.getWatermarkDomain(), getString(R.string.app_name));
        // The footer is added after the adapter is set; its text and click are bound later by
        // bindMoreFooter.
        footerView = LayoutInflater.from(this).inflate(R.layout.dashi_detail_view_others_footer, listView, false);
        listView.addFooterView(footerView);

        statsView = (TextView) findViewById(R.id.statics);
        sharedView = (GeRenZhanJiSharedView) findViewById(R.id.view_share);
        GeRenZhanjiView geRenZhanjiView = (GeRenZhanjiView) findViewById(R.id.gerenzhanji);
        // The share button lives inside the stats view, so it is looked up there.
        shareButton = (TextView) geRenZhanjiView.findViewById(R.id.tv_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareImageTask().execute(0);
            }
        });
        followButton = (TextView) findViewById(R.id.atte);
        // Starts in the not-followed look until a load reports the real relation.
        followButton.setSelected(true);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow(upk);
            }
        });
        // Created after all listeners are set; the first message is the full load.
        handler = new UiHandler(this);
        handler.sendEmptyMessage(4);
    }

    /**
     * Follows or unfollows the user passed to execute. The flag is fixed per task and sent as
     * actionType "1" to follow or "0" to unfollow.
     */
    private class FollowTask extends AsyncTask<String, Void, String> {
        private boolean isFollowAction;

        private FollowTask(boolean isFollowAction) {
            this.isFollowAction = isFollowAction;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialogUtils.showProgressDialogById(ActDashiDetailV3.this,
                    R.string.progress_title,
                    R.string.progress_message_dealing);
        }

        /**
         * Returns null for a non-200 code, "1" when the state is "1", and "0" for any other state
         * or an exception.
         */
        @Override
        protected String doInBackground(String... params) {
            JSONObject reqJson = new JSONObject();
            try {
                reqJson.put("upk", UserManager.getUserId());
                reqJson.put("deviceType", "1");
                reqJson.put("deviceId", DeviceUtils.getDeviceId(ActDashiDetailV3.this));
                reqJson.put("token", UserManager.getUserToken());
                reqJson.put("toUpk", params[0]);
                // The request type comes from the flag captured when toggleFollow created the
                // task, not from isFollowed at the time it runs.
                reqJson.put("actionType", isFollowAction ? "1" : "0");

                JSONObject respJson = HttpClient.request(ApiUrls.getModifyAttsUrl(),
                        "POST", reqJson);
                // A missing code defaults to "{}", which fails the check and returns null.
                if (!"200".equals(JsonParseUtils.optString(respJson, "code", "{}"))) {
                    return null;
                }
                String str = JsonParseUtils.optString(respJson, "ret", "{}");
                respJson = new JSONObject(str);
                if ("1".equals(respJson.getString("state"))) {
                    return "1";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "0";
        }

        /**
         * Runs on the main thread. On success it flips isFollowed and the button using the
         * selected-means-not-followed convention; null and "0" show the failure toast.
         */
        @Override
        protected void onPostExecute(String result) {
            LoadingDialogUtils.dismissProgressDialog();
            // Both "1" and "2" count as success here.
            if ("1".equals(result) || "2".equals(result)) {
                if (isFollowAction) {
                    NoOpHooks.onFollowAction(ActDashiDetailV3.this, "关注");
                    ToastUtils.showToast(ActDashiDetailV3.this,
                            R.string.att_action_att_success);
                    isFollowed = true;
                    followButton.setSelected(false);
                    followButton.setText(R.string.search_result_item_add_already_atte);
                } else {

                    NoOpHooks.onFollowAction(ActDashiDetailV3.this, "取消关注");
                    ToastUtils.showToast(ActDashiDetailV3.this,
                            R.string.att_action_un_att_success);
                    isFollowed = false;
                    followButton.setSelected(true);
                    followButton.setText(R.string.str_guanzhu);
                }
            } else {
                ToastUtils.showToast(ActDashiDetailV3.this,
                        R.string.att_action_fail);
            }
        }
    }
    /**
     * Back hides the share overlay and consumes the key; otherwise the default back handling runs.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && sharedView.getVisibility() == View.VISIBLE) {
            sharedView.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Records the pause time under a fixed screen label; onResume uses the same label for its ad
     * check.
     */
    @Override
    protected void onPause() {
        ActivityHelper.saveLastPauseTime(this,
                "大师详情-ActDashiDetailV3");
        super.onPause();
    }

    /**
     * Each resume checks for an expired ad, sets the secure-window flag and reloads the types
     * through code 137.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this,
                "大师详情-ActDashiDetailV3");
        // Your own page is never secure; other users' pages are secure only when the online config
        // value is "0".
        if (upk.equals(UserManager.getUserId())) {
            ActivityHelper.setSecureFlag(this, false);
        } else if ("0".equals(OnlineConfig.getDashiDetail())) {
            ActivityHelper.setSecureFlag(this, true);
        } else {
            ActivityHelper.setSecureFlag(this, false);
        }
        // Reloads on every resume, including the first one right after onCreate.
        loadZhanji();
    }

    /**
     * Lists the players of the shown type and, when adData exists, one ad row after them. typeKey
     * is sent with purchase requests.
     */
    class ZhanjiAdapter extends BaseAdapter {
        /**
         * View type 0 is a player row and 1 is the ad row at position items.size().
         */
        int itemViewType = 0;
        int footerViewType = 1;
        ImageLoader imageLoader;
        /**
         * Set together by setTypeInfo whenever a type is shown or refreshed.
         */
        private String typeTitle, typeKey, typeFlag;

        /**
         * Builds the ad view on every call from adView and adData, with this adapter's ad-cache
         * loader.
         */
        public View createFooterView() {
            return AdViewHelper.createAdView(ActDashiDetailV3.this, adView,
                    adData, imageLoader);
        }

        /**
         * Binds one player row, reusing the view holder on recycled views.
         */
        public View bindItemView(final int position, View convertView,
                                 ViewGroup parent) {
            ItemViewHolder holder;
            // Views are looked up only when the row is first inflated; the holder is stored as the
            // row's tag.
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.dashidetail_adapter_item, parent, false);
                holder.issueText = (TextView) convertView
                        .findViewById(R.id.issue);
                holder.numText = (TextView) convertView.findViewById(R.id.num);
                holder.matchIcon = (ImageView) convertView
                        .findViewById(R.id.ismatch);
                holder.descText = (TextView) convertView.findViewById(R.id.desc);
                holder.nextArrow = convertView.findViewById(R.id.next);
                holder.buyLayout = convertView.findViewById(R.id.item_buy);
                holder.buyText = (TextView) convertView
                        .findViewById(R.id.tv_buy);
                holder.buyTagIcon = (ImageView) convertView
                        .findViewById(R.id.img_buy_tag);
                holder.payedIcon = (ImageView) convertView
                        .findViewById(R.id.iv_payed);
                holder.mianLayout = (LinearLayout) convertView.findViewById(R.id.layout_mian);
                holder.mianText = (TextView) convertView.findViewById(R.id.tv_mian);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            ZhanjiDetail zhanji = getItem(position);
            // The issue number is wrapped in fixed prefix and suffix characters.
            holder.issueText.setText("第" + zhanji.countryIssue + "期");
            holder.numText.setText(zhanji.num);
            holder.numText.setTextColor(getResources().getColor(R.color.main_base_v7));
            // isMatch "1" and "2" pick two icons; any other value, including null, shows the info
            // icon.
            if ("1".equals(zhanji.isMatch)) {
                holder.matchIcon.setImageResource(R.drawable.icon_delete);
            } else if ("2".equals(zhanji.isMatch)) {
                holder.matchIcon.setImageResource(R.drawable.icon_right);
            } else {
                holder.matchIcon.setImageResource(R.drawable.icon_info);
            }
            // The arrow is hidden only when isMatch is "0" and num is longer than 4: "0" with
            // "12345" hides it, and "0" with "1234" keeps it.
            if ("0".equals(zhanji.isMatch) && zhanji.num.length() > 4) {
                holder.nextArrow.setVisibility(View.INVISIBLE);
            } else {
                holder.nextArrow.setVisibility(View.VISIBLE);
            }

            holder.descText.setTextColor(getResources().getColor(R.color.text_color_level_1));
            // Short numbers (under 5 characters) with a rid get the link color when the
            // description contains any of four fixed characters; otherwise the normal color set
            // above stays.
            if (zhanji.num.length() < 5 && !TextUtils.isEmpty(zhanji.rid)) {
                if (zhanji.desc.contains("有") || zhanji.desc.contains("发")
                        || zhanji.desc.contains("帖") || zhanji.desc.contains("看")) {
                    holder.descText.setTextColor(getResources().getColor(R.color.link_color));
                }
            }
            holder.descText.setText(zhanji.highlightedDesc);

            if ("1".equals(zhanji.showCenter)) {
                holder.descText.setGravity(Gravity.CENTER);
            } else {
                holder.descText.setGravity(Gravity.CENTER_VERTICAL);
            }
            holder.descText.setGravity(Gravity.CENTER_VERTICAL);

            // All three payment views are reset first because rows are recycled and would
            // otherwise keep the previous row's state.
            holder.payedIcon.setVisibility(View.GONE);
            holder.mianLayout.setVisibility(View.GONE);
            holder.buyLayout.setVisibility(View.GONE);
            // payState "3" shows the paid icon, "2" a priced buy button, and "1" either a
            // free-view button or a savings label; other states show none of them.
            if ("3".equals(zhanji.payState)) {
                holder.payedIcon.setVisibility(View.VISIBLE);
            } else if ("2".equals(zhanji.payState)) {
                // The buy button opens the purchase dialog with this activity's handler, so the
                // purchase results arrive as handler codes.
                holder.buyLayout.setVisibility(View.VISIBLE);
                holder.buyTagIcon.setVisibility(View.VISIBLE);
                holder.buyLayout.setTag(R.id.tag_data_first, zhanji);
                holder.buyText.setText(getString(R.string.format_chakanyuce,
                        zhanji.price));
                // The listener reads the record from the view tag set just above, after checking
                // that someone is signed in.
                holder.buyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkLoggedIn()) {
                            ZhanjiDetail zhanji = (ZhanjiDetail) v
                                    .getTag(R.id.tag_data_first);
                            PostPurchaseHelper.showPurchaseDialogWithTips(
                                    ActDashiDetailV3.this, handler, null,
                                    zhanji.price, zhanji.rid, zhanji.rid,
                                    upk, userName, zhanji.countryIssue, typeKey);
                        }
                    }
                });
            } else if ("1".equals(zhanji.payState)) {

                // viewBtn "1" shows a free-view button that sends the buy request directly,
                // without the price dialog.
                if ("1".equals(zhanji.viewBtn)) {
                    holder.buyLayout.setVisibility(View.VISIBLE);
                    holder.buyTagIcon.setVisibility(View.GONE);
                    holder.buyLayout.setTag(R.id.tag_data_first, zhanji);
                    holder.buyText.setText(getString(R.string.format_pay_free_price_tag));
                    holder.buyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkLoggedIn()) {
                                ZhanjiDetail zhanji = (ZhanjiDetail) v.getTag(R.id.tag_data_first);
                                PostPurchaseHelper.sendBuyRequest(handler,
                                        zhanji.rid, zhanji.rid, typeKey);
                            }
                        }
                    });
                } else {
                    // Otherwise a savings label with the price is shown. A price of "0" makes it
                    // INVISIBLE, which keeps its space in the row.
                    holder.mianLayout.setVisibility(View.VISIBLE);
                    holder.mianText.setText("省" + zhanji.price);
                    if ("0".equals(zhanji.price)) {
                        holder.mianLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
            return convertView;
        }

        /**
         * Copy of the current type's players; setItems replaces its contents.
         */
        List<ZhanjiDetail> items = new ArrayList<ZhanjiDetail>();

        // One extra row for the ad when there is one
        @Override
        public int getCount() {
            return items.size() + (null == adData ? 0 : 1);
        }

        public ZhanjiAdapter() {
            imageLoader = new ImageLoader(ActDashiDetailV3.this,
                    AppConstants.CacheType.AD_CACHE);
        }

        /**
         * Returns null for the ad row and any position outside the players, which the item click
         * relies on.
         */
        @Override
        public ZhanjiDetail getItem(int position) {
            if (position >= 0 && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        /**
         * Copies the list and redraws the rows.
         */
        public void setItems(List<ZhanjiDetail> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Only stores the values; rows bound afterwards use typeKey.
         */
        public void setTypeInfo(String key, String title, String flag) {
            typeKey = key;
            typeTitle = title;
            typeFlag = flag;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The position just past the last player is the ad row.
         */
        @Override
        public int getItemViewType(int position) {
            boolean isFooterItem = (position == items.size());
            return isFooterItem ? footerViewType : itemViewType;
        }

        /**
         * Player positions bind normally; the ad position gets a freshly built ad view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return itemViewType == getItemViewType(position) ? bindItemView(
                    position, convertView, parent) : createFooterView();
        }

    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    static class ItemViewHolder {
        TextView issueText, numText;
        ImageView matchIcon;
        TextView descText;
        View nextArrow;
        View buyLayout;
        TextView buyText;
        ImageView buyTagIcon;
        ImageView payedIcon;
        LinearLayout mianLayout;
        TextView mianText;
    }
}
