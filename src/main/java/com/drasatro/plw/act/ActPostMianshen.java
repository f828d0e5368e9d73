/*
 * Screen where a logged-in user builds a list of digit-code entries, reviews them and uploads them
 * as a form post. onCreate builds an empty BetSlipJson in fangan. It then fills it from the
 * "postinfo" extra, or opens the editor activity straight away. Editor results come back through
 * onActivityResult, which replaces the entries and re-renders them. The post button checks login
 * and non-empty entries, then sends message 92 to PostHandler, which runs uploadFangan on a pool
 * thread. The upload outcome returns as messages 93, 94 or 119, handled on the main thread.
 */
package com.drasatro.plw.act;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.Md5Utils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.BetSlipJson;
import com.drasatro.lottery.bean.DashiType;
import com.drasatro.lottery.bean.DigitCodeBean;
import com.drasatro.lottery.bean.IssueInfo;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.event.EmptyEvent;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActPostMianshen extends BaseActivity {
    /**
     * Request code for the editor activity; onActivityResult handles both OK and cancel results
     * only for this code.
     */
    private static final int REQUEST_YUCE = 1;
    /**
     * Working set sent by uploadFangan: onCreate sets its fixed fields, and refreshFanganViews
     * rebuilds its bonus text from entries.
     */
    private BetSlipJson fangan = null;
    /**
     * Holds the "posteddata" list returned by the editor; here it only decides whether append_view
     * is shown.
     */
    private BetSlipJson postedFangan = null;
    /**
     * Value of the "from" extra, -1 when absent; 160 makes a successful post also broadcast an
     * EmptyEvent.
     */
    private int fromSource;
    private String title;
    /**
     * Created in onCreate on the main thread, so messages sent from the upload thread are handled
     * on the UI thread. The weak reference keeps a queued message from holding the activity alive.
     */
    private static class PostHandler extends Handler {
        WeakReference<ActPostMianshen> activityRef;
        PostHandler(ActPostMianshen activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            final ActPostMianshen activity = activityRef.get();
            // Codes used here: 92 starts the upload, 93 is success, 94 is failure with an optional
            // text in obj, 119 means the server rejected the session.
            switch (message.what) {
                case 92: {
                    activity.submitPostAsync();
                    break;
                }
                case 93: {
                    // The result is set before the dialog, so the caller sees RESULT_OK when
                    // finish runs on dismiss.
                    activity.setResult(Activity.RESULT_OK);
                    DialogUtils.showDismissDialog(activity, R.string.dialog_tips,
                                                R.string.str_post_success, R.string.sure, new DialogInterface.OnDismissListener() {

                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                activity.finish();
                                            }
                                        });
                    LoadingDialogUtils.dismissLoading();

                    if (160 == activity.fromSource) {
                        EventBus.getDefault().post(new EmptyEvent());
                    }
                    break;
                }

                case 94: {
                    // The catch block in uploadFangan sends 94 with no obj, and a blank rspMsg
                    // gives an empty string; both fall back to the generic failure text.
                    String msg = (message.obj != null) ? (String) message.obj : "";
                    DialogUtils.showMessageDialog(activity, R.string.dialog_tips,
                                              TextUtils.isEmpty(msg) ? activity.getString(R.string.str_post_fail) : msg,
                                              R.string.sure, null);
                    LoadingDialogUtils.dismissLoading();
                    break;
                }
                // obj carries the server's rspMsg, or the login error string, for
                // logoutWithMessage.
                case 119: {
                    LoadingDialogUtils.dismissLoading();
                    UserManager.logoutWithMessage(activity, message);
                }
            }
            super.handleMessage(message);
        }
    };
    private PostHandler handler;
    /**
     * Returns true only when there are no entries, letting the caller finish at once. Otherwise it
     * shows a confirm dialog whose confirm button finishes the screen, and returns false so the
     * caller does not close it.
     */
    private boolean checkExitAllowed() {
        if (fangan.entries.size() > 0) {
            DialogUtils.showConfirmDialog(this, R.string.dialog_tips,
                                                    R.string.str_back_clear_post_tips,
                                                    R.string.confirm,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            finish();
                                                        }
                                                    }, R.string.cancel, null);
            return false;
        } else {
            return true;
        }
    }
    /**
     * Non-null when the screen was opened with existing post data; onCreate then loads entries
     * from its dataJson instead of opening the editor.
     */
    IssueInfo postInfo = null;

    /**
     * postInfo is assigned before parsing, so it stays non-null even if the JSON fails to parse.
     * If the extra is empty, postInfo remains null.
     */
    private void parsePostInfo() {
        Bundle bundle = getIntent().getExtras();
        String postjson = bundle.getString("postinfo");
        if (!TextUtils.isEmpty(postjson)) {
            postInfo = new IssueInfo();
            try {
                JSONObject obj = new JSONObject(postjson);
                postInfo.parse(obj);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Rebuilds the entry rows and the upload text, and must run after any change to
     * fangan.entries. Entries whose typeCode has no DashiType are skipped in the list, but they
     * still count for the visibility switch and still appear in bonus.
     */
    private void refreshFanganViews() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout partview = (LinearLayout) findViewById(R.id.fangan_part);
        partview.removeAllViews();
        View vitem;
        // append_view is only made visible here and is never hidden again, so it stays shown once
        // posted entries have arrived.
        if (postedFangan != null && postedFangan.entries.size() > 0) {
            findViewById(R.id.append_view).setVisibility(View.VISIBLE);
        }
        for (DigitCodeBean item : fangan.entries) {
            vitem = inflater.inflate(R.layout.pre_post_fangan_item, partview, false);
            final TextView descview = (TextView) vitem.findViewById(R.id.desc);
            final TextView yucecontent = (TextView) vitem.findViewById(R.id.yuce_content);
            DashiType dstype = DashiType.findByCode(item.typeCode);
            if (dstype == null) {
                continue;
            }
            descview.setText(String.format("[%s]", dstype.label));
            yucecontent.setText(item.toDisplayText(false));
            partview.addView(vitem);
        }
        // With no entries, only the tv_set prompt is shown; otherwise the entry block replaces it.
        if (fangan.entries.size() == 0) {
            findViewById(R.id.tv_set).setVisibility(View.VISIBLE);
            findViewById(R.id.fangan).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.tv_set).setVisibility(View.GONE);
            findViewById(R.id.fangan).setVisibility(View.VISIBLE);
        }
        // Each entry adds its text plus two newlines. For entries A and B this gives "A\n\nB\n\n",
        // which the trim below cuts to "A\n\nB".
        StringBuilder bonusbuilder = new StringBuilder();
        for (DigitCodeBean item : fangan.entries) {
            bonusbuilder.append(item.toDisplayText(true)).append("\n").append("\n");
        }
        fangan.bonus = bonusbuilder.toString();
        if (!TextUtils.isEmpty(fangan.bonus)) {
            // drop the trailing blank line after the last entry
            fangan.bonus = fangan.bonus.substring(0, fangan.bonus.length() - 2);
        }
    }

    private void goToLogin() {
        Intent intent = new Intent();
        intent.setClass(this, ActLogin.class);
        startActivity(intent);
    }
    /**
     * Blocking network call, run only from submitPostAsync on a pool thread. It posts the form
     * with an empty image list and maps the response "state" to handler messages. A missing state
     * defaults to "0", a failure, and any value other than -1, 0 or 1 sends no message.
     */
    protected void uploadFangan() {
        try {

            Map<String, String> map = new HashMap<String, String>();
            map.put("upk", UserManager.getUserId());
            map.put("token", UserManager.getUserToken());
            map.put("deviceId", DeviceUtils.getDeviceId(this));
            map.put("deviceType", "1");
            map.put("postVersion", "7.0.0");
            // content is the bonus text built by refreshFanganViews, while dataJson carries the
            // structured entries.
            map.put("content", fangan.bonus);
            map.put("tag", fangan.status);
            map.put("subTag", fangan.remark);
            map.put("dataJson", fangan.toJson());
            map.put("extContent", fangan.openTime);
            map.put("needPay", fangan.drawNumber);
            // desTag is the MD5 of the user id followed by Md5Utils.buildLookupString().
            String uidsign = Md5Utils.getMd5String(UserManager.getUserId() + Md5Utils.buildLookupString());
            map.put("desTag", uidsign);

            // Any network or JSON exception goes to the catch block, which reports a generic
            // failure via 94.
            String responseJson = HttpClient.postMultipart(ApiUrls.getFormPostUrl(),
                                                     map, "imgFiles", new ArrayList<>());
            JSONObject jsonobj = new JSONObject(responseJson);
            String state = JsonParseUtils.optString(jsonobj, "state", "0");
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonParseUtils.optString(jsonobj, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
            }
            else if ("0".equals(state)) {
                String msg = JsonParseUtils.optString(jsonobj, "rspMsg", "");
                Message failMessage = Message.obtain();
                failMessage.what = 94;
                failMessage.obj = msg;
                handler.sendMessage(failMessage);
            }
            else if ("1".equals(state)) {
                handler.sendEmptyMessage(93);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(94);
        }
    }

    /**
     * Sends the list as a Serializable extra; the edited list returns in onActivityResult under
     * "data".
     */
    protected void openYuceEdit(ArrayList<DigitCodeBean> items) {
        Intent intent = new Intent();
        intent.setClass(this, ActPostYuceFangan.class);
        intent.putExtra("data", items);
        startActivityForResult(intent, REQUEST_YUCE);
    }

    /**
     * Set on the main thread before the upload starts and cleared on the worker thread after it
     * ends. While set, it blocks a second upload and keeps both edit buttons from opening the
     * editor.
     */
    private boolean submitting = false;
    public void submitPostAsync() {
        if (submitting) {
            return;
        }
        submitting = true;
        // uploadFangan catches its own exceptions, so submitting is reset after every run.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                uploadFangan();
                submitting = false;
            }
        });
    }

    /**
     * On OK, "data" replaces the current entries and "posteddata" replaces postedFangan's. An
     * empty result closes the screen; finish does not return early, so the views are still
     * refreshed. Any non-OK editor result, including cancelling the first edit opened from
     * onCreate, also closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                               Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_YUCE) {
                Serializable editedEntries = data.getSerializableExtra("data");
                if (editedEntries != null) {
                    ArrayList<DigitCodeBean> newEntries = (ArrayList<DigitCodeBean>) editedEntries;
                    this.fangan.entries.clear();
                    this.fangan.entries.addAll(newEntries);
                }
                Serializable postedEntries = data.getSerializableExtra("posteddata");
                if (postedEntries != null) {
                    ArrayList<DigitCodeBean> postedEntryList = (ArrayList<DigitCodeBean>) postedEntries;
                    this.postedFangan.entries.clear();
                    this.postedFangan.entries.addAll(postedEntryList);
                }
                if (this.fangan.entries.size() == 0) {
                    finish();
                }
                refreshFanganViews();
            }
        }
        else {
            if (requestCode == REQUEST_YUCE) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before any click can send message 92.
        setContentView(R.layout.actpostmianshen);
        handler = new PostHandler(this);

        fromSource = getIntent().getIntExtra("from", -1);
        title = getIntent().getStringExtra("title");

        ((TextView) findViewById(R.id.menu_title)).setText("预测");
        if (TextUtils.isEmpty(title)) {
            this.title = "预测";
        }
        TextView fanganIssueView = (TextView) findViewById(R.id.fangan_issue);
        fanganIssueView.setText(title);

        // parsePostInfo must run first, because the branch below depends on postInfo.
        parsePostInfo();
        this.fangan = new BetSlipJson();
        // The fixed values feed the upload map: issueNo holds the user id, status and remark
        // become tag and subTag, and drawNumber "0" becomes needPay.
        fangan.issueNo = UserManager.getUserId();
        fangan.status = "1";
        fangan.remark = "1";
        fangan.entries = new ArrayList<DigitCodeBean>();
        fangan.bonus = "";
        fangan.openTime = "";
        fangan.drawNumber = "0";

        try {
            if (postInfo != null) {
                // dataJson is expected to be a JSON array of entry objects. If parsing fails
                // partway, the entries already added stay, but the title and views are not
                // refreshed.
                JSONArray arr = new JSONArray(postInfo.dataJson);
                for (int idx = 0; idx < arr.length(); idx++) {
                    DigitCodeBean bitem = new DigitCodeBean();
                    bitem.parseJson(arr.getJSONObject(idx));
                    fangan.entries.add(bitem);
                }

                this.title = getString(R.string.kjxc_content_title, postInfo.countryIssue);
                fanganIssueView.setText(title);
                refreshFanganViews();
            }
            else {
                // With no existing data, the editor opens at once with the empty list, and this
                // screen waits for its result.
                openYuceEdit(fangan.entries);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created after the editor may already have been launched; this is in time because the
        // result only arrives after onCreate returns.
        this.postedFangan = new BetSlipJson();
        this.postedFangan.entries = new ArrayList<DigitCodeBean>();

        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {

                      @Override
                      public void onClick(View v) {
                          // Each button keeps its last click time in a view tag. A click within
                          // 800 ms here, or 1000 ms for the edit buttons, is ignored.
                          Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                          if (lastTime == null || (System.currentTimeMillis() - lastTime) > 800) {
                              v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                              if (checkExitAllowed()) {
                                  finish();
                              }
                          }
                      }
                  });

        findViewById(R.id.tv_set).setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                  Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                                  if (lastTime == null || (System.currentTimeMillis() - lastTime) > 1000L) {
                                      v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                                      if (submitting) {
                                          return;
                                      }
                                      // tv_set starts the editor from a fresh empty list, while
                                      // btn_edit below passes the current entries.
                                      openYuceEdit(new ArrayList<DigitCodeBean>());
                                  }
                              }
                          });
        findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                                if (lastTime == null || (System.currentTimeMillis() - lastTime) > 1000L) {
                                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                                    if (submitting) {
                                        return;
                                    }
                                    openYuceEdit(fangan.entries);
                                }
                            }
                        });
        findViewById(R.id.btn_post).setOnClickListener(submitClickListener);
    }

    /**
     * Uses a 2000 ms debounce, but the time is stored only after the login and empty checks pass.
     * A rejected tap therefore does not block the next one.
     */
    private final View.OnClickListener submitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
            if (lastTime == null || (System.currentTimeMillis() - lastTime) > 2000L) {
                // A logged-out user gets a dialog that leads to ActLogin, and nothing is uploaded.
                if (!UserManager.isLoggedIn()) {
                    DialogUtils.showConfirmDialog(ActPostMianshen.this, R.string.dialog_tips,
                                                            R.string.dlg_to_post_post_to_login,
                                                            R.string.dlg_btn_sure_free_registry_and_login,
                                                            new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                goToLogin();
                                            }
                                        }, R.string.cancel, null);
                    return;
                }
                if (fangan.entries.size() == 0) {
                    DialogUtils.showTipDialog(ActPostMianshen.this, R.string.dialog_tips,
                                                        R.string.str_tips_shezhifangan, R.string.sure, null);
                    return;
                }
                NoOpHooks.logPostType(ActPostMianshen.this, "免审");
                v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                LoadingDialogUtils.showLoading(ActPostMianshen.this, R.string.progress_title,
                                                    R.string.progress_message_dealing);

                // The upload is not started here directly: message 92 makes the handler call
                // submitPostAsync, which then moves the work off the UI thread.
                handler.sendEmptyMessage(92);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same exit check as the menu back button, so a non-empty list needs
        // confirmation before leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (checkExitAllowed()) {
                finish();
                return true;
            }
            else {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the same label as onResume, so the pause time saved here is the one read when the
        // screen returns.
        ActivityHelper.saveLastPauseTime(this, "发表免审-ActPostMianshen");
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "发表免审-ActPostMianshen");
    }
}
