/*
 * Shows one user's per-issue records as a list, with a header for that user's name, avatar, badges
 * and a follow button. onResume posts a delayed message to DetailHandler, which calls
 * startLoadHistory. That runs loadHistory on a pool thread, and loadHistory posts its result or
 * error back as a message that showHistory applies on the main thread. Tapping a row either
 * fetches a post through startLoadPost and loadPost, then opens the comment screen, or opens the
 * user profile. The follow button runs AttentionTask. The isVip, isDaren and isAttented flags are
 * written by the worker before it posts the list message and are read by showHistory when that
 * message arrives.
 */
package com.drasatro.plw.act.dashi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasatro.common.components.CircleHeadImageWithVipTag;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.img.ImageLoader;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.IssueInfo;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.bean.zhanji.ZhanjiDetail;
import com.drasatro.plw.R;
import com.drasatro.plw.act.ActComment;
import com.drasatro.plw.act.ActLogin;
import com.drasatro.plw.act.ActViewUser;
import com.drasatro.plw.act.BaseActivity;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.watermark.MrbListViewWatermark;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 大师期数对应战绩，期数/战绩/是否预测成功/结果描述
 */
public class ActDashiBangHistoryDetail extends BaseActivity {
    /**
     * Record id taken from the "id" extra and sent as "id" in the history request; an empty value
     * makes onCreate call finish().
     */
    String detailId;
    /**
     * The viewed user's key, sent as "toUpk", used as the follow target and the profile to open,
     * and compared with the logged-in user in onResume.
     */
    String targetUpk;
    /**
     * Passed to ZhanjiDetail.highlightDesc for each row, so it changes how descriptions are
     * rendered.
     */
    String historyType;
    TextView nameText;
    CircleHeadImageWithVipTag headImage;
    ImageView darenIcon;
    TextView attButton;
    HistoryAdapter adapter;
    /**
     * Set from the "rel" field by loadHistory, and set to true after a successful follow in
     * AttentionTask.
     */
    private boolean isAttented;
    private boolean isDaren;
    private boolean isVip;
    /**
     * Each flag is set on the main thread before a load starts and cleared on the worker after the
     * load returns, so at most one request of each kind is in flight.
     */
    boolean isLoadingList = false;
    boolean isLoadingPost = false;


    /**
     * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
     */
    static class ItemViewHolder {
        TextView issueText;
        TextView numText;
        ImageView matchIcon;
        TextView descText;
        View nextArrow;
    }

    class HistoryAdapter extends BaseAdapter {
        ArrayList<ZhanjiDetail> items = new ArrayList<ZhanjiDetail>();

        /**
         * Clears the list and refills it from the given list, then notifies the ListView to
         * redraw; an empty list leaves no rows.
         */
        private void replaceItems(ArrayList<ZhanjiDetail> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public ZhanjiDetail getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Always 0; the click listener looks rows up by position, never by id.
         */
        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ItemViewHolder holder;
            View retView;
            // Inflates and builds a holder only when the ListView offers no recycled row;
            // otherwise the holder comes back from the tag.
            if (convertView == null) {
                holder = new ItemViewHolder();
                retView = getLayoutInflater().inflate(R.layout.dashibanghistorydetail_item, viewGroup, false);
                holder.issueText = (TextView) retView.findViewById(R.id.issue);
                holder.numText = (TextView) retView.findViewById(R.id.num);
                holder.matchIcon = (ImageView) retView.findViewById(R.id.ismatch);
                holder.descText = (TextView) retView.findViewById(R.id.desc);
                holder.nextArrow = retView.findViewById(R.id.next);
                retView.setTag(holder);
            } else {
                retView = convertView;
                holder = (ItemViewHolder) retView.getTag();
            }

            ZhanjiDetail item = getItem(i);
            // An issue value that already contains the marker character is shown as is; otherwise
            // it is wrapped, so "123" becomes "第123期".
            if(item.countryIssue.contains("第")){
                holder.issueText.setText(item.countryIssue);
            }else{
                holder.issueText.setText("第" + item.countryIssue + "期");
            }


            // For a num longer than 4 characters, the whole string gets the level-2 color and then
            // the first 4 characters get the main color, for example "12345678" shows "1234" in
            // the main color and "5678" in level-2. Shorter values are colored entirely with
            // setTextColor.
            if(item.num.length() > 4){
                SpannableString spannableString = new SpannableString(item.num);
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_level_2)),0,item.num.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_base_v7)),0,4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.numText.setText(spannableString);
            }else{
                holder.numText.setText(item.num);
                holder.numText.setTextColor(getResources().getColor(R.color.main_base_v7));
            }



            // isMatch "1" shows the delete icon, "2" the right icon, and any other value,
            // including "0" or null, the info icon.
            if ("1".equals(item.isMatch)) {
                holder.matchIcon.setImageResource(R.drawable.icon_delete);
            } else if ("2".equals(item.isMatch)) {
                holder.matchIcon.setImageResource(R.drawable.icon_right);
            } else {
                holder.matchIcon.setImageResource(R.drawable.icon_info);
            }

            // The arrow is hidden only when isMatch is "0" and num is longer than 4. Hiding it
            // does not change clicks, which follow the separate num-length rule in onCreate.
            if ("0".equals(item.isMatch) && item.num.length() > 4) {
                holder.nextArrow.setVisibility(View.INVISIBLE);
            } else {
                holder.nextArrow.setVisibility(View.VISIBLE);
            }

            holder.descText.setText(item.highlightedDesc);
            if ("1".equals(item.showCenter)) {
                holder.descText.setGravity(Gravity.CENTER);
            } else {
                holder.descText.setGravity(Gravity.CENTER_VERTICAL);
            }
            holder.descText.setGravity(Gravity.CENTER_VERTICAL);

            return retView;
        }
    }

    /**
     * The handler holds only a weak reference, so a delayed message does not keep a finished
     * activity alive. If the activity has been collected, the message is dropped. Codes 34 and 118
     * show a toast after dismissing the progress dialog. The other result codes dismiss it
     * first.
     */
    static class DetailHandler extends Handler {
        WeakReference<ActDashiBangHistoryDetail> activityRef;

        DetailHandler(ActDashiBangHistoryDetail activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            ActDashiBangHistoryDetail activity = activityRef.get();
            if (activity == null) return;

            switch (msg.what) {
                // Posted with a delay from onResume so the history load starts on the main thread.
                case 4:
                    //loadHistory
                    activity.startLoadHistory();
                    break;
                case 5:
                    LoadingDialogUtils.dismissProgressDialog();
                    // msg.obj is the list built by loadHistory on the worker thread.
                    activity.showHistory((ArrayList<ZhanjiDetail>) msg.obj);
                    break;
                case 6:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, (String) msg.obj);
                    break;
                case 67:
                    LoadingDialogUtils.dismissProgressDialog();
                    //open comment
                    IssueInfo issueInfo = (IssueInfo) msg.obj;
                    activity.openComment(issueInfo);
                    break;
                case 68:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, R.string.system_busy);
                    break;
                case 34:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, (String) msg.obj);
                    break;
                case 118:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, (String) msg.obj);
                    break;
                case 119:
                    LoadingDialogUtils.dismissProgressDialog();
                    // Sent when the server reports state "-1"; the whole message, with the server
                    // text in obj, goes to logoutWithMessage.
                    UserManager.logoutWithMessage(activity, msg);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Created in onCreate on the main thread, so messages sent by workers are handled on the main
     * looper; it must exist before onResume posts the first load.
     */
    private DetailHandler handler;


    /**
     * Shows the login dialog for a logged-out user and a toast when the target is the user
     * themself; only otherwise does it start the follow request.
     */
    private void attentUser(String toUpk) {
        if (!UserManager.isLoggedIn()) {
            showLoginDialog();
            return;
        }
        if (UserManager.getUserId().equals(toUpk)) {
            ToastUtils.showToast(this, R.string.msg_not_self_att);
            return;
        }

        new AttentionTask().execute(toUpk);
    }

    /**
     * Applies the flags that loadHistory parsed before it posted the list, then swaps in the rows.
     * Tagging the head image "vip" and calling postInvalidate redraws it with the VIP look.
     */
    private void showHistory(ArrayList<ZhanjiDetail> list) {
        if (isVip) {
            nameText.setTextColor(getResources().getColor(R.color.color_vip));
            //头像显示vip效果
            headImage.setTag("vip");
            headImage.postInvalidate();
        }

        darenIcon.setVisibility(isDaren ? View.VISIBLE : View.GONE);

        // Selected means not yet followed; once followed, the button is hidden but still takes up
        // its space.
        attButton.setSelected(!isAttented);
        attButton.setVisibility(isAttented ? View.INVISIBLE : View.VISIBLE);

        adapter.replaceItems(list);
    }

    /**
     * Runs on a pool thread and blocks on HTTP. A non-200 code posts 118, state "-1" posts 119,
     * state "1" posts 5 with the parsed rows, any other state posts 6 with the server message, and
     * any exception posts 6 with the busy text.
     */
    private void loadHistory() {
        try {
            JSONObject request = new JSONObject();
            request.put("upk", UserManager.getUserId());
            request.put("deviceType", "1");
            request.put("deviceId", DeviceUtils.getDeviceId(this));
            request.put("token", UserManager.getUserToken());
            request.put("toUpk", targetUpk);
            request.put("id", detailId);

            JSONObject response = HttpClient.request(ApiUrls.getDashiCishuHistoryDetailUrl(), "POST", request);
            // The "-1" default makes a response with no code count as a failed request.
            if (!"200".equals(JsonParseUtils.optString(response, "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }
            // "ret" holds JSON as a string, so it is parsed again. When it is missing, "{}" gives
            // state "0" and the else branch posts 6.
            JSONObject retJson = new JSONObject(JsonParseUtils.optString(response, "ret", "{}"));
            String state = JsonParseUtils.optString(retJson, "state","0");
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonParseUtils.optString(retJson,"rspMsg",getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }
            if ("1".equals(state)) {
                JSONObject retObj = retJson.optJSONObject("result");
                JSONObject userInfoObj = retObj.optJSONObject("userinfo");
                if (userInfoObj != null) {
                    isVip = "1".equals(userInfoObj.optString("isVIP"));
                    isDaren = "1".equals(userInfoObj.optString("isDaren"));

                    String attrel = userInfoObj.optString("rel");
                    // Both "1" and "2" count as already followed.
                    isAttented = "1".equals(attrel) || "2".equals(attrel);
                }
                JSONArray array = retObj.optJSONArray("data");
                ArrayList<ZhanjiDetail> list = new ArrayList<>();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        ZhanjiDetail item = new ZhanjiDetail();
                        item.loadFromJson(obj);
                        // The highlighted description is built here on the worker, so getView only
                        // sets text.
                        item.highlightedDesc = item.highlightDesc(this,historyType);
                        list.add(item);
                    }
                }

                Message message = Message.obtain();
                message.what = 5;
                message.obj = list;
                handler.sendMessage(message);
            } else {
                Message msg = Message.obtain();
                msg.what = 6;
                //获取2情况，也作为失败处理
                msg.obj = JsonParseUtils.optString(retJson, "rspMsg", getString(R.string.request_failed_2));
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
     * Sends a follow request (actionType "1"). doInBackground returns "1" only when the server
     * state is "1", "0" on other states or exceptions, and null on a non-200 code. onPostExecute
     * treats anything but "1" or "2" as failure.
     */
    private class AttentionTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String retCode = "0";
            JSONObject request = new JSONObject();
            try {
                request.put("upk", UserManager.getUserId());
                request.put("deviceType", "1");
                request.put("deviceId", DeviceUtils.getDeviceId(ActDashiBangHistoryDetail.this));
                request.put("token", UserManager.getUserToken());
                request.put("toUpk", params[0]);
                request.put("actionType", "1");
                JSONObject response = HttpClient.request(ApiUrls.getModifyAttsUrl(), "POST", request);
                if (!"200".equals(JsonParseUtils.optString(response, "code", "{}"))) {
                    return null;
                }
                String ret = JsonParseUtils.optString(response, "ret", "{}");
                JSONObject retObj = new JSONObject(ret);
                // getString throws when "state" is absent; the catch keeps retCode at "0".
                String state = retObj.getString("state");
                if ("1".equals(state)) {
                    retCode = "1";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return retCode;
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDialogUtils.dismissProgressDialog();
            if ("1".equals(result)||"2".equals(result)) {
                NoOpHooks.onFollowAction(ActDashiBangHistoryDetail.this, "关注");
                ToastUtils.showToast(ActDashiBangHistoryDetail.this, R.string.att_action_att_success);
                // The button stays visible but is disabled with the already-followed text; the
                // next showHistory hides it because isAttented is now true.
                isAttented = true;
                attButton.setEnabled(false);
                attButton.setSelected(false);
                attButton.setText(R.string.search_result_item_add_already_atte);
            } else {
                ToastUtils.showToast(ActDashiBangHistoryDetail.this, R.string.att_action_fail);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialogUtils.showProgressDialogById(ActDashiBangHistoryDetail.this,
                    R.string.progress_title, R.string.progress_message_dealing);
        }
    }


    /**
     * Fetches one post by rid on a pool thread. State "1" posts 67 with the built IssueInfo, state
     * "2" posts 34 with the deleted-post default text, any other state posts 34 with the generic
     * failure text, and an exception posts 68.
     */
    private void loadPost(String postId) {
        try {
            JSONObject request = new JSONObject();
            request.put("upk", UserManager.getUserId());
            request.put("deviceType", "1");
            request.put("deviceId", DeviceUtils.getDeviceId(this));
            request.put("token", UserManager.getUserToken());
            request.put("rid", "" + postId);

            JSONObject response = HttpClient.request(ApiUrls.getPostItemUrl(), "POST", request);
            if (!"200".equals(JsonParseUtils.optString(response, "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }
            JSONObject retJson = new JSONObject(JsonParseUtils.optString(response, "ret", "{}"));
            String state = JsonParseUtils.optString(retJson, "state","0");
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonParseUtils.optString(retJson,"rspMsg",getString(R.string.login_code_error));
                handler.sendMessage(msg);
                return;
            }

            if ("1".equals(state)) {
                JSONObject post = retJson.getJSONObject("result");
                IssueInfo issueInfo = new IssueInfo();
                UserBean poster = null;

                // isNull is also true for a missing key, so a post without "userinfo" keeps a null
                // userBean.
                if (!post.isNull("userinfo")) {
                    JSONObject userJson = post.getJSONObject("userinfo");
                    poster = new UserBean(userJson);
                }
                issueInfo.userBean = poster;

                if (!post.isNull("postinfo")) {
                    JSONObject postJson = post.getJSONObject("postinfo");
                    issueInfo.parse(postJson);
                    // Appended parts are parsed only when "postinfo" exists, since they extend
                    // that parsed post.
                    if (!post.isNull("postappend")) {
                        JSONArray append = post.getJSONArray("postappend");
                        issueInfo.parsePostAppend(append);
                    }
                }

                Message message = Message.obtain();
                message.what = 67;
                message.obj = issueInfo;
                message.arg1 = 1;
                handler.sendMessage(message);
            } else if ("2".equals(state)) {
                Message message = Message.obtain();
                message.what = 34;
                message.obj = JsonParseUtils.optString(retJson,"rspMsg",getString(R.string.str_post_deleted));
                handler.sendMessage(message);
            } else {
                Message message = Message.obtain();
                message.what = 34;
                message.obj = JsonParseUtils.optString(retJson,"rspMsg",getString(R.string.str_action_fail));
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();

            handler.sendEmptyMessage(68);
        }
    }


    /**
     * Confirming opens the login screen; cancel has no listener and only closes the dialog.
     */
    private void showLoginDialog() {
        DialogUtils.showConfirmDialog(this, R.string.dialog_tips,
                R.string.dlg_to_login_tips, R.string.dlg_btn_to_login,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setClass(ActDashiBangHistoryDetail.this, ActLogin.class);
                        startActivity(intent);
                    }
                }, R.string.cancel, null);
    }

    /**
     * Reads the intent extras and wires the header, the follow button and row clicks; no data is
     * loaded here, since onResume starts the load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actdashibanghistorydetail);
        detailId = getIntent().getStringExtra("id");
        if(TextUtils.isEmpty(detailId)){
            finish();
        }

        handler = new DetailHandler(this);

        String name = getIntent().getStringExtra("name");
        targetUpk = getIntent().getStringExtra("upk");
        historyType = getIntent().getStringExtra("type");
        String imgUrl = getIntent().getStringExtra("img");
        String version = getIntent().getStringExtra("etag");

        findViewById(R.id.menu_left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


        nameText = (TextView) findViewById(R.id.name);
        nameText.setText(name);
        headImage = (CircleHeadImageWithVipTag) findViewById(R.id.imgHead);
        ImageLoader imageLoader = new ImageLoader(this, AppConstants.CacheType.HEAD_CACHE);
        imageLoader.display(imgUrl, headImage, imageLoader.new DisplayOptions(R.drawable.default_head, -1, -1, version));

        headImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ActDashiBangHistoryDetail.this, ActViewUser.class);
                intent.putExtra("upk", targetUpk);
                startActivity(intent);
            }
        });

        darenIcon = (ImageView) findViewById(R.id.isdaren);

        attButton = (TextView) findViewById(R.id.atte);
        // Starts selected to match the not-followed state until showHistory applies the server
        // value.
        attButton.setSelected(true);
        attButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                attentUser(targetUpk);
            }
        });

        adapter = new HistoryAdapter();
        ListView listView = (ListView) findViewById(R.id.lv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ZhanjiDetail item = adapter.getItem(position);
                if (item != null) {
                    // A num of at least 4 characters opens the post, or does nothing if rid is
                    // empty; a shorter num such as "12" opens the profile instead.
                    if(!TextUtils.isEmpty(item.num) && item.num.length() >= 4){
                        if (!TextUtils.isEmpty(item.rid)) {
                            startLoadPost(item.rid);
                        }
                    }else {
                        //go to user center
                        openUserProfile();
                    }
                }
            }
        });

        MrbListViewWatermark watermark = (MrbListViewWatermark) findViewById(R.id.watermark);
        watermark.setWatermark(getString(R.string.app_name),OnlineConfig.getWatermarkDomain(),getString(R.string.app_name));
    }

    /**
     * Shows the progress dialog and starts the worker only when no history load is running; a
     * repeated trigger during a load is dropped. The flag is cleared after loadHistory has queued
     * its result message.
     */
    private void startLoadHistory() {
        if (!isLoadingList) {
            isLoadingList = true;

            LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    loadHistory();
                    isLoadingList = false;
                }
            });
        }
    }


    /**
     * Same guard as startLoadHistory, with its own flag, so a history load and a post load can
     * overlap.
     */
    private void startLoadPost(final String rid) {
        if (!isLoadingPost) {
            isLoadingPost = true;

            LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    loadPost(rid);
                    isLoadingPost = false;
                }
            });
        }
    }

    /**
     * Passes the post to the comment screen as the JSON string from toJson, under the "postinfo"
     * key.
     */
    private void openComment(IssueInfo postInfo) {
        Intent intent = new Intent();
        intent.setClass(this, ActComment.class);
        Bundle bundle = new Bundle();
        bundle.putString("postinfo", postInfo.toJson());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    //个人中心
    private void openUserProfile() {
        Intent intent = new Intent();
        intent.setClass(this, ActViewUser.class);
        intent.putExtra("upk", targetUpk);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        // Records the pause time under the same label that onResume passes to showAdIfExpired.
        ActivityHelper.saveLastPauseTime(this,"大师期龄对应战绩详情-ActDashiBangHistoryDetail");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this,"大师期龄对应战绩详情-ActDashiBangHistoryDetail");
        // The logged-in user viewing their own records always gets false. For other users, true is
        // passed only when the online config value is "0".
        if (UserManager.getUserId().equals(targetUpk)) {
            ActivityHelper.setSecureFlag(this, false);
        } else {
            if ("0".equals(OnlineConfig.getDashiHistoryDetail())) {
                ActivityHelper.setSecureFlag(this, true);
            } else {
                ActivityHelper.setSecureFlag(this, false);
            }
        }
        // Every resume reloads the list after 300 ms through message 4, so returning from login,
        // comments or the profile refreshes the header and rows.
        handler.sendEmptyMessageDelayed(4, 300);
    }
}
