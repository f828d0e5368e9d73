/*
 * Shows a pull-to-refresh list of entries for one category, where the category code, title, row
 * logo and VIP flag all come from the launching intent. Each row shows an issue name, a missing
 * marker, a drawn number, and opens a gallery when the entry has pictures. Requests run on a
 * thread pool and POST to the list URL. They report back by message codes to ChangtiaoHandler on
 * the main thread, which clears the loading flag and then updates the adapter, shows a toast, or
 * shows a login or VIP dialog. Message 4 starts a full refresh and 7 loads the next page; loadMore
 * passes the issue of the last row as the paging cursor. onResume refreshes again when the user id
 * or VIP state differs from the values captured at the last refresh.
 */
package com.drasatro.plw.act;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatro.common.components.stay.pull.lib.PullToRefreshBase;
import com.drasatro.common.components.stay.pull.lib.PullToRefreshListView;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.ImagePost;
import com.drasatro.lottery.bean.OSSImageAttrBean;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.UserManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List screen for one category; all network results and prompts go through the handler so that
 * adapter and views are only touched on the main thread.
 */
public class ActChangtiaoLeibie extends BaseActivity {
    private String title;
    private String type;
    private String logoUrl;
    private String logoEtag;
    /**
     * Compared as the string "1" when opening the gallery; any other value, including null, leaves
     * the share extra unset.
     */
    private String isVip;

    private PullToRefreshListView pullListView;
    private ListView listView = null;
    private ChangtiaoHandler handler;
    private ChangtiaoAdapter adapter = null;
    private View footerView;
    /**
     * The two request codes let onActivityResult tell a VIP purchase result (1) from a login
     * result (2).
     */
    private int vipRequestCode = 1;
    private int loginRequestCode = 2;
    /**
     * Copied into every picture bean built from a response; it defaults to true when the intent
     * lacks the extra.
     */
    private boolean showFromBottom = true;

    /**
     * Pulling the header shows the progress dialog and queues message 4. If a request is already
     * running, refreshList ignores it, and the dialog closes when that running request's result
     * arrives.
     */
    private PullToRefreshBase.OnRefreshListener headerRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            LoadingDialogUtils.show(ActChangtiaoLeibie.this, R.string.progress_title, R.string.progress_message_dealing);
            handler.sendEmptyMessage(4);
        }
    };

    /**
     * Pulling the footer does the same as a footer click: progress dialog, then message 7, which
     * pages from the last loaded row.
     */
    private PullToRefreshBase.OnRefreshListener footerRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            LoadingDialogUtils.show(ActChangtiaoLeibie.this, R.string.progress_title, R.string.progress_message_dealing);
            handler.sendEmptyMessage(7);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_changtiao_leibie);
        // Created on the main thread, so the handler's messages are handled there even when
        // background requests send them.
        handler = new ChangtiaoHandler(this);
        title = this.getIntent().getStringExtra("title");
        type = this.getIntent().getStringExtra("type");
        logoUrl = this.getIntent().getStringExtra("logoUrl");
        logoEtag = this.getIntent().getStringExtra("logoEtag");
        isVip = this.getIntent().getStringExtra("isVip");
        showFromBottom = this.getIntent().getBooleanExtra("showFromBottom", true);
        TextView menuTitle = (TextView) this.findViewById(R.id.menu_title);
        menuTitle.setText(title);
        this.findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActChangtiaoLeibie.this.finish();
            }
        });

        pullListView = (PullToRefreshListView) this.findViewById(R.id.lv);
        pullListView.setHeaderOnRefreshListener(headerRefreshListener);
        pullListView.setFooterOnRefreshListener(footerRefreshListener);
        listView = pullListView.getRefreshableView();
        adapter = new ChangtiaoAdapter(this);

        // The footer is added before setAdapter and starts invisible, so no load-more target shows
        // before the first result fills the list.
        footerView = LayoutInflater.from(this).inflate(R.layout.changtiao_leibie_lv_footer, listView, false);
        footerView.setVisibility(View.INVISIBLE);//初始查询不显示
        footerView.setOnClickListener(footerClickListener);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        ActivityHelper.saveLastPauseTime(this, "长条类别-ActChangtiaoLeibie");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "长条类别-ActChangtiaoLeibie");
        // loadedUserId starts as "" and vipState as false. The first resume therefore loads unless
        // the current user id equals "" and the user is not VIP; later resumes reload only after a
        // login, logout or VIP change.
        if (!loadedUserId.equals(UserManager.getUserId())) {
            LoadingDialogUtils.show(this, R.string.progress_title, R.string.progress_message_dealing);
            handler.sendEmptyMessage(4);
        } else if (vipState != UserManager.isVip()) {
            LoadingDialogUtils.show(this, R.string.progress_title, R.string.progress_message_dealing);
            handler.sendEmptyMessage(4);
        }

    }

    /**
     * Row click. The row view carries its ImagePost as the plain tag and the last accepted click
     * time under a keyed tag, so the two do not overwrite each other.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            //Prevent rapid clicking apply for the same data
            Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
            // Clicks within 1000 ms of the last accepted click are dropped. For example, clicks at
            // 0, 600 and 1200 ms give accepted, ignored, accepted, because the stamp only moves on
            // accepted clicks.
            if (lastTime != null) {
                if (System.currentTimeMillis() - lastTime > 1000) {
                    //超过1s才可再点击
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                } else {
                    return;
                }
            } else {
                v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
            }

            // Rows with at least one picture open the gallery at page 0, with the pictures and the
            // post id as title, and return without checking VIP.
            ImagePost img = (ImagePost) v.getTag();
            if (img != null) {
                if (img.images != null && img.images.size() > 0) {
                    //有图片才跳转到图片浏览页
                    if (img.images.size() > 0) {
                        Intent intent = new Intent();
                        intent.setClass(ActChangtiaoLeibie.this, ActGalleryExplore.class);
                        intent.putExtra("urls", img.images);
                        intent.putExtra("backdesc", "");
                        intent.putExtra("title", img.postId);
                        intent.putExtra("currentPage", 0);
                        intent.putExtra("orientationHorizontal", true);
                        // When the intent's VIP flag is "1" the gallery is told not to offer
                        // sharing; otherwise no share extra is sent.
                        if (ActChangtiaoLeibie.this.isVip != null && ActChangtiaoLeibie.this.isVip.equals("1")) {
                            intent.putExtra("shareable", false);
                        }
                        ActChangtiaoLeibie.this.startActivity(intent);
                    }
                    return;
                }
            }

            // Rows without pictures prompt non-VIP users to become VIP through message 110.
            // Missing rows, and any row clicked by a VIP user, do nothing.
            if (!img.missing) {
                if (!UserManager.isVip()) {
                    //非vip
                    handler.sendEmptyMessage(110);
                }
            }
        }
    };

    /**
     * Footer click uses the same 1000 ms click filter as rows, then queues message 7 to load the
     * next page.
     */
    private View.OnClickListener footerClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            //Prevent rapid clicking apply for the same data
            Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
            if (lastTime != null) {
                if (System.currentTimeMillis() - lastTime > 1000) {
                    //超过1s才可再点击
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                } else {
                    return;
                }
            } else {
                v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
            }

            LoadingDialogUtils.show(ActChangtiaoLeibie.this, R.string.progress_title, R.string.progress_message_dealing);
            handler.sendEmptyMessage(7);
        }
    };

    /**
     * Snapshot of the user id and VIP state taken when a refresh starts, read by onResume to
     * decide whether the list is stale.
     */
    String loadedUserId = "";
    boolean vipState = false;

    /**
     * 网络请求的方法
     */
    private void requestIssueList() {
        // Runs on a pool thread and loads the first page (issue "0"). It checks the HTTP-level
        // code, then the body's state, then parses rows, and always ends by sending exactly one
        // message.
        try {
            JSONObject postData = new JSONObject();
            postData.put("upk", UserManager.getUserId());
            postData.put("deviceType", "1");
            postData.put("deviceId", DeviceUtils.getDeviceId(this));
            postData.put("token", UserManager.getUserToken());
            postData.put("type", this.type);
            postData.put("issue", "0");
            JSONObject jobj = HttpClient.request(ApiUrls.getCtListUrl(), "POST", postData);

            String code = JsonParseUtils.optString(jobj, "code", "-1");
            // Any code other than "200", including the "-1" default for a missing code, sends
            // message 118 with the invalid-request text.
            if (!"200".equals(code)) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            // The "ret" field holds the body as a JSON string, so it is parsed a second time; a
            // missing field becomes "{}", which then fails on "state" below.
            JSONObject ret = new JSONObject(JsonParseUtils.optString(jobj, "ret", "{}"));
            ArrayList<ImagePost> posts = new ArrayList<ImagePost>();
            String state = ret.getString("state");

            // State "-1" means the session is not logged in; message 119 carries the server's
            // message or a default for the logout flow.
            if ("-1".equals(state)) {
                //未登录
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonParseUtils.optString(ret, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }

            // Only states "1", "2" and "3" carry data; any other state sends message 6 with the
            // server's rspMsg or a generic failure text.
            if ("1".equals(state) || "2".equals(state) || "3".equals(state)) {
            } else {
                //请求错误
                String msg = JsonParseUtils.optString(ret, "rspMsg", getResources().getString(R.string.request_failed_2));
                Message msgMessage = Message.obtain();
                msgMessage.what = 6;
                msgMessage.obj = msg;
                handler.sendMessage(msgMessage);
                return;
            }

            if (!ret.isNull("data")) {
                JSONArray data = ret.getJSONArray("data");
                int count = data.length();
                for (int i = 0; i < count; i++) {
                    JSONObject item = data.getJSONObject(i);
                    ImagePost img = new ImagePost();
                    String issueName = JsonParseUtils.optString(item, "countryIssue", "");
                    String issueNum = JsonParseUtils.optString(item, "issue", "");
                    // miss defaults to "0", so an entry counts as missing only when the server
                    // sends exactly "1".
                    String missTag = JsonParseUtils.optString(item, "miss", "0");
                    String numTag = JsonParseUtils.optString(item, "num", "");

                    img.issue = issueNum;
                    img.countryIssue = issueName;
                    img.missing = "1".equals(missTag);
                    img.num = numTag;

                    //图片集合
                    if (!item.isNull("pics")) {
                        JSONArray pics = item.getJSONArray("pics");
                        int picsCount = pics.length();
                        for (int j = 0; j < picsCount; j++) {
                            JSONObject picObj = pics.getJSONObject(j);
                            OSSImageAttrBean picBean = new OSSImageAttrBean(
                                    JsonParseUtils.optString(picObj, "ossMd5Url", ""),
                                    JsonParseUtils.optString(picObj, "ossMd5Etag", ""));
                            // Each picture keeps the OSS URL and ETag pair, with empty strings for
                            // absent fields, plus the screen's showFromBottom choice.
                            picBean.showFromBottom = showFromBottom;
                            img.images.add(picBean);
                        }
                    }
                    posts.add(img);
                }
            }

            // Message 5 replaces the whole list; arg1 gets the numeric state, and a parse failure
            // only leaves arg1 at 0.
            Message msg = Message.obtain();
            msg.what = 5;
            msg.obj = posts;
            try {
                msg.arg1 = Integer.parseInt(state);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendMessage(msg);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(6);
            return;
        }
    }

    /**
     * Same request and parsing as the first page, but sends the given issue as the cursor and
     * reports with message 8 so rows are appended rather than replaced.
     */
    private void requestMoreIssues(String issue) {
        try {
            JSONObject postData = new JSONObject();
            postData.put("upk", UserManager.getUserId());
            postData.put("deviceType", "1");
            postData.put("deviceId", DeviceUtils.getDeviceId(this));
            postData.put("token", UserManager.getUserToken());
            postData.put("type", this.type);
            postData.put("issue", issue);
            JSONObject jobj = HttpClient.request(ApiUrls.getCtListUrl(), "POST", postData);

            String code = JsonParseUtils.optString(jobj, "code", "-1");
            if (!"200".equals(code)) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            JSONObject ret = new JSONObject(JsonParseUtils.optString(jobj, "ret", "{}"));
            ArrayList<ImagePost> posts = new ArrayList<ImagePost>();
            String state = ret.getString("state");

            if ("-1".equals(state)) {
                //未登录
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonParseUtils.optString(ret, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }

            if ("1".equals(state) || "2".equals(state) || "3".equals(state)) {
            } else {
                //请求错误
                String msg = JsonParseUtils.optString(ret, "rspMsg", getResources().getString(R.string.request_failed_2));
                Message msgMessage = Message.obtain();
                msgMessage.what = 6;
                msgMessage.obj = msg;
                handler.sendMessage(msgMessage);
                return;
            }

            if (!ret.isNull("data")) {
                JSONArray data = ret.getJSONArray("data");
                int count = data.length();
                for (int i = 0; i < count; i++) {
                    JSONObject item = data.getJSONObject(i);
                    ImagePost img = new ImagePost();
                    String issueName = JsonParseUtils.optString(item, "countryIssue", "");
                    String issueNum = JsonParseUtils.optString(item, "issue", "");
                    String missTag = JsonParseUtils.optString(item, "miss", "0");
                    String numTag = JsonParseUtils.optString(item, "num", "");

                    img.countryIssue = issueName;
                    img.issue = issueNum;
                    img.missing = "1".equals(missTag);
                    img.num = numTag;

                    //图片集合
                    if (!item.isNull("pics")) {
                        JSONArray pics = item.getJSONArray("pics");
                        int picsCount = pics.length();
                        for (int j = 0; j < picsCount; j++) {
                            JSONObject picObj = pics.getJSONObject(j);
                            OSSImageAttrBean picBean = new OSSImageAttrBean(
                                    JsonParseUtils.optString(picObj, "ossMd5Url", ""),
                                    JsonParseUtils.optString(picObj, "ossMd5Etag", ""));
                            picBean.showFromBottom = showFromBottom;
                            img.images.add(picBean);
                        }
                    }
                    posts.add(img);
                }
            }

            // Message 8 carries the parsed rows; the handler may drop them and show a prompt
            // instead, depending on arg1.
            Message msg = Message.obtain();
            msg.what = 8;
            msg.obj = posts;

            try {
                // Only state "1" leaves arg1 at 0, the value Message.obtain starts with. Any other
                // accepted state ("2" or "3") is sent as its number, so the handler shows the login
                // prompt for "2" and the VIP prompt for "3".
                if (!"1".equals(state)) {
                    msg.arg1 = Integer.parseInt(state);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendMessage(msg);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(6);
            return;
        }
    }

    /**
     * Set only on the main thread, by refreshList and loadMore, and cleared by the handler on
     * result messages.
     */
    boolean loading = false;

    public void refreshList() {
        // At most one request runs at a time. A refresh or loadMore arriving while one is in
        // flight is ignored. The flag is cleared on the main thread when the handler receives the
        // request's result.
        if (!loading) {
            loading = true;
            // The snapshot is taken before the request is sent, so a user change during the
            // request is still caught by the next onResume.
            loadedUserId = UserManager.getUserId();
            vipState = UserManager.isVip();
            ThreadPoolUtils.execute(new Runnable() {
                public void run() {
                    requestIssueList();
                }
            });
        }
    }

    public void loadMore() {
        if (!loading) {
            loading = true;
            String issue = "0";
            // The last row's issue is the paging cursor. For example, with rows ending at issue
            // "105" the request sends "105"; an empty list sends "0", the same cursor a refresh
            // uses.
            if (adapter.getCount() > 0) {
                issue = adapter.getItem(adapter.getCount() - 1).issue;
            }
            final String lastIssue = issue;
            ThreadPoolUtils.execute(new Runnable() {
                public void run() {
                    requestMoreIssues(lastIssue);
                }
            });
        }
    }

    /**
     * Opened for result so that a successful login triggers a refresh in onActivityResult.
     */
    protected void openLoginPage() {
        Intent i = new Intent();
        i.setClass(ActChangtiaoLeibie.this, ActLogin.class);
        startActivityForResult(i, this.loginRequestCode);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful login or VIP purchase queues a refresh. If onResume then queues one too
        // while that request is still running, the loading flag makes the second a no-op.
        if (resultCode == RESULT_OK) {
            if (requestCode == this.loginRequestCode) {
                //登录成功
                handler.sendEmptyMessage(4);
                return;
            }
            if (requestCode == this.vipRequestCode) {
                //购买vip成功
                handler.sendEmptyMessage(4);
                return;
            }
        }
    }

    /**
     * 打开会员（vip）页面
     */
    private void openVipPage() {
        // Reports the VIP entry point through NoOpHooks before opening the VIP page at target
        // level "1".
        NoOpHooks.trackEvent(this, "长条类别", "1");
        NoOpHooks.trackVipOpen(this);

        Intent intent = new Intent();
        intent.setClass(this, ActVip.class);
        intent.putExtra("targetLevel", "1");
        startActivityForResult(intent, vipRequestCode);
    }

    /**
     * Static, and holding the activity only weakly, so queued messages do not keep a finished
     * activity alive; messages arriving after it is collected are dropped.
     */
    static class ChangtiaoHandler extends Handler {
        WeakReference<ActChangtiaoLeibie> activityRef;

        ChangtiaoHandler(ActChangtiaoLeibie source) {
            activityRef = new WeakReference<ActChangtiaoLeibie>(source);
        }

        public void handleMessage(Message msg) {
            final ActChangtiaoLeibie activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Only result messages (5, 8, 6, 118, 119) clear the flag. Command messages 4 and 7
            // and prompts 110 and 111 leave it as it is.
            if (msg.what == 5 || msg.what == 8 || msg.what == 6 || msg.what == 118 || msg.what == 119) {
                activity.loading = false;
            }
            switch (msg.what) {
                case 5://获取最新数据成功
                    if (msg.obj != null) {
                        ArrayList<ImagePost> imgList = (ArrayList<ImagePost>) msg.obj;
                        activity.adapter.replaceItems(imgList);
                    }
                    activity.pullListView.onRefreshComplete();
                    LoadingDialogUtils.dismiss();
                    break;
                case 8://请求下一页
                    if (msg.obj != null) {
                        // Once rows exist, state 2 on a page request shows the login prompt (111)
                        // and state 3 the VIP prompt (110), and the new rows are not appended.
                        // With an empty list the rows are appended whatever the state. The early
                        // return skips the completion calls below, so the prompt cases make them
                        // themselves.
                        if (activity.adapter.getCount() > 0 && msg.arg1 == 2) {
                            sendEmptyMessage(111);
                            return;
                        } else if (activity.adapter.getCount() > 0 && msg.arg1 == 3) {
                            sendEmptyMessage(110);
                            return;
                        }
                        ArrayList<ImagePost> imgList = (ArrayList<ImagePost>) msg.obj;
                        // An empty page means paging reached the end and shows a toast; appending
                        // nothing still refreshes the views.
                        if (imgList != null && imgList.size() == 0) {
                            //没有更多
                            ToastUtils.showToast(activity, R.string.str_changtiao_100_finish);
                        }
                        activity.adapter.append(imgList);
                    }
                    activity.pullListView.onRefreshComplete();
                    LoadingDialogUtils.dismiss();
                    break;
                // VIP prompt, reached from a page result or a row click. It first ends any pull
                // animation and progress dialog, and the confirm button opens the VIP page for
                // result.
                case 110:
                    activity.pullListView.onRefreshComplete();
                    LoadingDialogUtils.dismiss();
                    DialogUtils.showConfirmDialog(activity, R.string.dialog_tips, R.string
                                    .str_changtiaoleibie_be_vip_tips, R.string.dlg_btn_to_be_vip, new
                                    DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            activity.openVipPage();
                                        }
                                    }, R.string.close,
                            null
                    );
                    break;
                // Login prompt for page results with state 2; confirming opens the login page for
                // result.
                case 111:
                    activity.pullListView.onRefreshComplete();
                    LoadingDialogUtils.dismiss();
                    DialogUtils.showConfirmDialog(activity, R.string.dialog_tips, R.string
                                    .dlg_to_login_changtiaoleibie, R.string.dlg_btn_to_login, new
                                    DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            if (!UserManager.isLoggedIn()) {
                                                //未登录，跳转到登录页面
                                                activity.openLoginPage();
                                            } else {
                                                activity.openLoginPage();
                                            }
                                        }
                                    }, R.string.cancel,
                            null
                    );
                    break;
                // Refresh and load-more are routed through the handler so that they run on the
                // main thread, where the loading flag and adapter are read.
                case 4:
                    activity.refreshList();
                    break;
                case 7:
                    activity.loadMore();
                    break;
                // Message 6 may carry the server's text; without one, the generic system-busy
                // string is shown.
                case 6://显示错误信息
                    activity.pullListView.onRefreshComplete();
                    LoadingDialogUtils.dismiss();
                    if (msg.obj != null) {
                        String errMsg = (String) msg.obj;
                        ToastUtils.showToast(activity, errMsg);
                    } else {
                        ToastUtils.showToast(activity, R.string.system_busy);
                    }
                    break;
                // Sent only with the invalid-request string, so obj is always set here.
                case 118://显示错误信息
                    activity.pullListView.onRefreshComplete();
                    LoadingDialogUtils.dismiss();
                    String errMsg = (String) msg.obj;
                    ToastUtils.showToast(activity, errMsg);
                    break;
                // Passes the message, whose obj holds the server's or default text, to
                // UserManager's logout handling.
                case 119:
                    activity.pullListView.onRefreshComplete();
                    LoadingDialogUtils.dismiss();
                    UserManager.logoutWithMessage(activity, msg);
                    break;
            }
        }
    }

    /**
     * Inner class, so it reads the activity's logo fields, footer and click listener directly;
     * items is changed only from handler code on the main thread.
     */
    class ChangtiaoAdapter extends BaseAdapter {
        ArrayList<ImagePost> items = new ArrayList<ImagePost>();
        LayoutInflater inflater;
        com.drasatro.common.utils.img.ImageLoader imageLoader;

        public ChangtiaoAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            //缓存目录：System_cache
            this.imageLoader = new com.drasatro.common.utils.img.ImageLoader(context,
                    AppConstants.CacheType.SYSTEM_CACHE);
        }

        /**
         * 添加更多
         */
        public void append(ArrayList<ImagePost> newItems) {
            // Shows the footer as soon as the list has any rows; nothing here hides it again, even
            // after an empty replacement.
            items.addAll(newItems);
            if (items.size() > 0) {
                footerView.setVisibility(View.VISIBLE);
            }
            notifyDataSetChanged();
        }

        public void replaceItems(ArrayList<ImagePost> newItems) {
            // Clearing before addAll makes a refresh drop all pages loaded so far.
            items.clear();
            items.addAll(newItems);
            if (items.size() > 0) {
                footerView.setVisibility(View.VISIBLE);
            }
            notifyDataSetChanged();
        }

        @Override
        public ImagePost getItem(int position) {
            // Throws for an out-of-range position; callers use positions below getCount().
            return this.items.get(position);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            view = convertView;

            // Reuses recycled row views, and a recycled view keeps its keyed click timestamp from
            // the row it showed before.
            if (view == null) {
                view = this.inflater.inflate(R.layout.changtiao_leibie_lv_item, parent, false);
            }
            ImageView logo = (ImageView) view.findViewById(R.id.logo);
            TextView issue = (TextView) view.findViewById(R.id.issue);
            TextView missingTag = (TextView) view.findViewById(R.id.ifMissingTag);
            TextView num = (TextView) view.findViewById(R.id.num);
            ImageView next = (ImageView) view.findViewById(R.id.next);
            final ImagePost img = getItem(position);

            // Every row shows the same category logo from the intent, with its ETag passed to the
            // loader's display options.
            if (!TextUtils.isEmpty(logoUrl)) {
                this.imageLoader.display(logoUrl, logo, this.imageLoader.new
                        DisplayOptions(ImagePost.defaultImageRes, -1, -1, logoEtag));
            }
            issue.setText(ActChangtiaoLeibie.this.getResources().getString(R.string.format_issue, img.countryIssue));
            // Missing entries get a marker text; others get an empty string so a recycled view
            // does not keep an old marker.
            missingTag.setText(img.missing ? ActChangtiaoLeibie.this.getString(R.string.str_que) : "");
            if (!TextUtils.isEmpty(img.num)) {
                //显示开奖号码
                num.setText(img.num);
            } else {
                num.setText(R.string.str_daikaijiang);
            }
            // The arrow and the color selector depend on whether pictures exist, matching the
            // click rule that only rows with pictures open the gallery.
            if (img.images.size() > 0) {
                next.setVisibility(View.VISIBLE);
                num.setTextColor(ActChangtiaoLeibie.this.getResources().getColorStateList(R.color
                        .text_color_main_or_reverse_selector));
            } else {
                next.setVisibility(View.INVISIBLE);
                num.setTextColor(ActChangtiaoLeibie.this.getResources().getColorStateList(R.color
                        .text_color_level_2_or_reverse_selector));
            }
            // The click listener reads this tag to find the row's ImagePost.
            view.setTag(img);
            view.setOnClickListener(itemClickListener);
            return view;
        }
    }
}
