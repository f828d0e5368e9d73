/*
 * Shows the user's income figures and gates the exchange flow, and refreshes them from the server
 * each time the screen resumes. onResume posts message 4 to IncomeHandler, which calls
 * refreshIncome; that shows a progress dialog and runs loadIncome on a pool thread. loadIncome
 * makes blocking POST requests (plus queryRealNameStatus when the flag is set) and posts back one
 * result message, which the handler turns into a toast, a logout or a PageTexts stored in
 * incomeInfo. updateViews then fills the labels, reveals the exchange area and derives
 * withdrawableAmount and hasFrozenBalance. The exchange button's listener reads those fields to
 * pick a dialog, a toast or the cash screen, and most listeners drop repeat taps using a timestamp
 * kept in the view's tag.
 */
package com.drasatro.plw.act;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;

import binder.OnConfirmListener;

import com.drasatro.common.components.CommonDialog;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.BarUtils;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.PageTexts;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.UserManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 收益
 * 
 */
public class ActShouyi extends BaseActivity {

    // 当前实例变量
    private float withdrawableAmount = 0f;
    /**
     * Set by updateViews when the parsed "freeze" value is above zero; while true, the exchange
     * button only shows a notice dialog.
     */
    private boolean hasFrozenBalance = false;
    /**
     * Created at the end of onCreate and used both from the main thread (onResume) and from the
     * pool thread inside loadIncome to post results back.
     */
    private IncomeHandler messageHandler;
    // 当前收益信息
    private PageTexts incomeInfo = null;

    // 当前请求是否在处理...
    boolean loading = false;

    /**
     * 加载收益页相关信息
     */
    private void loadIncome() {
        // Runs on a pool thread. Each outcome ends by posting one message (118, 119, 5 or 6), and
        // the handler dismisses the progress dialog for all four.
        try {
            JSONObject para = new JSONObject();
            para.put("upk", UserManager.getUserId());
            para.put("deviceType", "1");
            para.put("deviceId", DeviceUtils.getDeviceId(this));
            para.put("token", UserManager.getUserToken());

            // Blocking network call, which is why refreshIncome runs this method off the main
            // thread.
            JSONObject rsp = HttpClient.request(ApiUrls.getShouyiInfoUrl(), "POST", para);
            // 读取响应参数
            String code = JsonParseUtils.optString(rsp, "code", "-1");
            if (!"200".equals(code)) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                messageHandler.sendMessage(msg);
                return;
            }
            // "ret" holds a JSON string that is parsed into a second object; the "{}" default
            // yields an empty object whose state defaults to "0" and so ends in the message 6
            // branch.
            String result = JsonParseUtils.optString(rsp, "ret", "{}");
            JSONObject j = new JSONObject(result);

            String state = JsonParseUtils.optString(j, "state", "0");
            // State "-1" becomes message 119, which makes the handler log the user out, showing
            // rspMsg or the fallback text.
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonParseUtils.optString(j, "rspMsg", getString(R.string.login_code_error));
                messageHandler.sendMessage(msg);
                return;
            }

            if ("1".equals(state)) {
                // PageTexts fields are reused as a plain holder: title is "current", subtitle
                // "freeze", content "withdrawaledAmount", imageUrl the "shiming" flag, link
                // "canExchangeEggEarnings" and footer the status from queryRealNameStatus.
                PageTexts info = new PageTexts();
                info.title = JsonParseUtils.optString(j, "current", "0.00");
                info.subtitle = JsonParseUtils.optString(j, "freeze", "0.00");
                info.content = JsonParseUtils.optString(j, "withdrawaledAmount", "0.00");
                info.imageUrl = JsonParseUtils.optString(j, "shiming", "0");
                info.link = JsonParseUtils.optString(j, "canExchangeEggEarnings", "0");

                // 当且仅当已进行实名认证时，才去查询详细的认证状态
                if (!"0".equals(info.imageUrl)) {
                    // The second request runs on the same worker thread before message 5 is
                    // posted, so the progress dialog stays up until both finish. When the flag is
                    // "0" or absent, footer is left unset.
                    info.footer = queryRealNameStatus();
                }

                Message msg = Message.obtain();
                msg.what = 5;
                msg.obj = info;
                messageHandler.sendMessage(msg);
            } else {

                // Any state other than "1" and "-1", including the "0" default, is shown as a
                // failure toast.
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = JsonParseUtils.optString(j, "rspMsg", getString(R.string.request_failed_2));
                messageHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            // Failures while building the JSON, making the request or parsing "ret" all end here
            // as message 6 with the generic failure text.
            e.printStackTrace();
            Message msg = new Message();
            msg.what = 6;
            msg.obj = getString(R.string.request_failed_2);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * 如果已经进行了实名认证，查询当前的实名认证状态
     */
    private String queryRealNameStatus() {

        // Returns the "state" field nested inside "result", or "" on a non-200 code, state "-1",
        // any other state, or an exception. Example: ret {"state":"1","result":{"state":"5"}}
        // gives "5", which updateViews treats as the complete case.
        try {
            JSONObject para = new JSONObject();
            para.put("upk", UserManager.getUserId());
            para.put("deviceType", "1");
            para.put("deviceId", DeviceUtils.getDeviceId(this));
            para.put("token", UserManager.getUserToken());

            JSONObject rsp = HttpClient.request(ApiUrls.getShimingInfoUrl(), "POST", para);
            // 读取响应参数
            String code = JsonParseUtils.optString(rsp, "code", "-1");
            if (!"200".equals(code)) {
                return "";
            }

            String result = JsonParseUtils.optString(rsp, "ret", "{}");
            JSONObject j = new JSONObject(result);

            String state = JsonParseUtils.optString(j, "state", "0");
            if ("-1".equals(state)) {
                return "";
            }

            if ("1".equals(state)) {
                // When "result" is missing, j becomes null; any exception from here on is caught
                // below and turns into "".
                j = j.optJSONObject("result");

                return JsonParseUtils.optString(j, "state", "");
            } else {
                return "";
            }

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * While a load is running, further calls return at once, so repeated resumes neither stack
     * requests nor open a second progress dialog.
     */
    private void refreshIncome() {
        if (loading)
            return;

        loading = true;
        LoadingDialogUtils.showProgressDialogById(ActShouyi.this, R.string.progress_title,
                R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                loadIncome();
                // Cleared on the worker thread after loadIncome has posted its result, which lets
                // the next refresh proceed.
                loading = false;
            }
        });
    }

    /**
     * 打开帮助页面
     * 
     * @param title
     */
    private void openHelpPage(String title) {
        // ActWebView receives its page through the "url" and "title" extras, the same pair the
        // protocol link listeners set.
        Intent i = new Intent();
        i.setClass(ActShouyi.this, ActWebView.class);
        i.putExtra("url", getString(R.string.url_shouyi_help));
        i.putExtra("title", title);
        startActivity(i);
    }

    /**
     * Called only from the handler's message 5 case on the main thread, after incomeInfo has been
     * replaced with the freshly loaded object.
     */
    private void updateViews() {
        TextView zongshouyi = (TextView) findViewById(R.id.tv_zongshouyi);
        TextView dongjiezhong = (TextView) findViewById(R.id.tv_dongjiezhong);
        TextView leijiduihuan = (TextView) findViewById(R.id.tv_leijiduihuan);

        zongshouyi.setText(incomeInfo.title);
        dongjiezhong.setText(incomeInfo.subtitle);
        leijiduihuan.setText(incomeInfo.content);

        TextView shiming = (TextView) findViewById(R.id.menu_right3);
        // Three label states. Flag "1" with status "5" gets the first text and a transparent
        // background. Flag "1" with any other status gets the second text. Any other flag,
        // including "2", gets the not-verified text. The last two both use the selector
        // background.
        if ("1".equals(incomeInfo.imageUrl)) {
            if ("5".equals(incomeInfo.footer)) {
                shiming.setText(R.string.str_shimingrenzheng_yes_sign_yes);
                shiming.setBackgroundColor(getResources().getColor(R.color.transparent));
            } else {
                shiming.setText(R.string.str_shimingrenzheng_yes_sign_no);
                shiming.setBackgroundResource(R.drawable.bg_btn_rec_round_corner_white_4c_b3_selector);
            }
        } else {
            shiming.setText(R.string.str_shimingrenzheng_no);
            shiming.setBackgroundResource(R.drawable.bg_btn_rec_round_corner_white_4c_b3_selector);
        }

        // 如果有收益，就能够进行兑换提现操作。
        // 否则，就不能进行任何操作
        if (!TextUtils.isEmpty(incomeInfo.title)) {
            float a = 0f;
            try {
                a = Float.parseFloat(incomeInfo.title);
                if (a > 0) {
                    findViewById(R.id.layout_item0).setVisibility(View.VISIBLE);
                    findViewById(R.id.protocol_duihuan).setVisibility(View.VISIBLE);
                    findViewById(R.id.protocol_dashi).setVisibility(View.VISIBLE);
                    findViewById(R.id.protocol_caiyouquan).setVisibility(View.VISIBLE);
                    findViewById(R.id.protocol_chongzhi).setVisibility(View.VISIBLE);
                    findViewById(R.id.protocol_huiyuan).setVisibility(View.VISIBLE);
                    findViewById(R.id.protocol_gongen).setVisibility(View.VISIBLE);
                    findViewById(R.id.protocol_yinsi).setVisibility(View.VISIBLE);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // 已实名且认证状态为0或5时，同样显示兑换区域
        if ("1".equals(incomeInfo.imageUrl) && ("0".equals(incomeInfo.footer) || "5".equals(incomeInfo.footer))) {
            findViewById(R.id.layout_item0).setVisibility(View.VISIBLE);
            findViewById(R.id.protocol_duihuan).setVisibility(View.VISIBLE);
            findViewById(R.id.protocol_dashi).setVisibility(View.VISIBLE);
            findViewById(R.id.protocol_caiyouquan).setVisibility(View.VISIBLE);
            findViewById(R.id.protocol_chongzhi).setVisibility(View.VISIBLE);
            findViewById(R.id.protocol_huiyuan).setVisibility(View.VISIBLE);
            findViewById(R.id.protocol_gongen).setVisibility(View.VISIBLE);
            findViewById(R.id.protocol_yinsi).setVisibility(View.VISIBLE);
        }
        // Example: current "150.00" and freeze "30.00" give withdrawableAmount 120 and
        // hasFrozenBalance true. If either value fails to parse, both fields keep their previous
        // values (initially 0 and false).
        try {
            float a = Float.parseFloat(incomeInfo.title);
            float b = Float.parseFloat(incomeInfo.subtitle);
            withdrawableAmount = a - b;
            hasFrozenBalance = (b > 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化状态栏...
        BarUtils.setTranslucentStatusBarDefault(this);

        setContentView(R.layout.actshouyi);

        // Must follow setContentView, because the top menu view has to exist before it can be
        // adjusted for the status bar.
        BarUtils.adjustViewForStatusBar(this, findViewById(R.id.top_menu_action));

        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.menu_right3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 处理重复点击的情形
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                // The tag holds the time of the last accepted tap; taps within 500 ms of it are
                // ignored. This opens the verification screen whatever the current status is.
                if (null == lastTime || System.currentTimeMillis() - lastTime > 500) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    Intent i = new Intent();
                    i.setClass(ActShouyi.this, ActShimingRenzheng.class);
                    startActivity(i);
                }
            }
        });

        /**
         * 帮助。。。
         */
        findViewById(R.id.item_zongshouyi_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 处理重复点击的情形
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                // Same tap guard as the other listeners, but with an 800 ms window.
                if (null == lastTime || System.currentTimeMillis() - lastTime > 800) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    openHelpPage(getString(R.string.str_bangzhu));
                }
            }
        });

        /**
         * 兑换收益
         */
        findViewById(R.id.btn_duihuan_shouyi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 处理重复点击的情形
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (null == lastTime || System.currentTimeMillis() - lastTime > 500) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    // 兑换区域可见时，进行兑换相关操作
                    if (findViewById(R.id.layout_item0).getVisibility() == View.VISIBLE) {

                        if (hasFrozenBalance) {
                            Dialog d = CommonDialog.createWithConfirmButton(ActShouyi.this,
                                    getString(R.string.str_tishi), getString(R.string.bank_sy_tips3),
                                    getString(R.string.str_confirm));
                            d.setCanceledOnTouchOutside(true);
                            d.show();
                            return;
                        }

                        // 如果可提现余额小于100；则提示兑换余额不足
                        if (withdrawableAmount < 100) {
                            Dialog d = CommonDialog.createWithConfirmButton(ActShouyi.this,
                                    getString(R.string.str_tishi), getString(withdrawableAmount != 0 ? R.string.bank_sy_tips4 : R.string.bank_sy_tips5),
                                    getString(R.string.str_confirm));
                            d.setCanceledOnTouchOutside(true);
                            d.show();
                            return;
                        }

                        // Flag "2" passes this check even though updateViews labels it as not
                        // verified. The dialog's confirm button opens ActShimingRenzheng, and
                        // cancel just closes it.
                        if (!"1".equalsIgnoreCase(incomeInfo.imageUrl)
                                && !"2".equalsIgnoreCase(incomeInfo.imageUrl)) {
                            CommonDialog d = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(ActShouyi.this, getString(R.string.str_tishi),
                                    getString(R.string.bank_not_shiming),
                                    getString(R.string.str_shimingrenzheng_no),
                                    getString(R.string.cancel));
                            d.setCanceledOnTouchOutside(true);
                            d.setOkCallback(new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    startActivity(new Intent(ActShouyi.this, ActShimingRenzheng.class));
                                }
                            });
                            d.show();
                            return;
                        }

                        // Only a checked box leads on to the cash screen; otherwise the
                        // bank_accept toast is shown.
                        Boolean checked = ((CheckBox) findViewById(R.id.checkbox)).isChecked();

                        if (null != checked && checked) {
                            Intent i = new Intent(ActShouyi.this, ActShouyiDuihuanCash.class);
                            // The raw "canExchangeEggEarnings" string is passed on unparsed as the
                            // "available" extra.
                            i.putExtra("available", incomeInfo.link);
                            startActivity(i);
                        } else {
                            ToastUtils.showToast(ActShouyi.this, R.string.bank_accept);
                        }
                    } else {

                        // 如果可提现余额小于等于0，则提示没有余额可提现
                        if (withdrawableAmount <= 0) {
                            Dialog d = CommonDialog.createWithConfirmButton(ActShouyi.this,
                                    getString(R.string.str_tishi), getString(R.string.bank_sy_tips5),
                                    getString(R.string.str_confirm));
                            d.setCanceledOnTouchOutside(true);
                            d.show();
                            return;
                        }
                    }
                }
            }
        });

        findViewById(R.id.protocol_duihuan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 处理重复点击的情形
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (null == lastTime || System.currentTimeMillis() - lastTime > 500) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    Intent i = new Intent();
                    i.setClass(ActShouyi.this, ActWebView.class);
                    i.putExtra("url", getString(R.string.url_v2_duihuan));
                    i.putExtra("title", getString(R.string.str_protocol_duihuan));
                    startActivity(i);
                }
            }
        });

        findViewById(R.id.protocol_dashi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 处理重复点击的情形
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (null == lastTime || System.currentTimeMillis() - lastTime > 500) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    Intent i = new Intent();
                    i.setClass(ActShouyi.this, ActWebView.class);
                    i.putExtra("url", getString(R.string.url_v2_protocol_dashi));
                    i.putExtra("title", getString(R.string.str_protocol_dashi));
                    startActivity(i);
                }
            }
        });

        findViewById(R.id.protocol_caiyouquan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 处理重复点击的情形
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (null == lastTime || System.currentTimeMillis() - lastTime > 500) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    Intent i = new Intent();
                    i.setClass(ActShouyi.this, ActWebView.class);
                    // This link and the recharge link append "?upk=" and the user id to the
                    // configured URL; the other links pass their URL unchanged.
                    i.putExtra("url", getString(R.string.url_v2_caiyouquan_guifan) + "?upk=" + UserManager.getUserId());
                    i.putExtra("title", getString(R.string.str_protocol_caiyouquan));
                    startActivity(i);
                }
            }
        });

        findViewById(R.id.protocol_chongzhi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 处理重复点击的情形
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (null == lastTime || System.currentTimeMillis() - lastTime > 500) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    Intent i = new Intent();
                    i.setClass(ActShouyi.this, ActWebView.class);
                    i.putExtra("url", getString(R.string.url_v2_chongzhi_xieyi) + "?upk=" + UserManager.getUserId());
                    i.putExtra("title", getString(R.string.str_protocol_chongzhi));
                    startActivity(i);
                }
            }
        });

        findViewById(R.id.protocol_huiyuan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 处理重复点击的情形
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (null == lastTime || System.currentTimeMillis() - lastTime > 500) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    Intent i = new Intent();
                    i.setClass(ActShouyi.this, ActWebView.class);
                    i.putExtra("url", getString(R.string.url_huiyuanxieyi));
                    i.putExtra("title", getString(R.string.str_protocol_huiyuan));
                    startActivity(i);
                }
            }
        });

        findViewById(R.id.protocol_gongen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 处理重复点击的情形
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (null == lastTime || System.currentTimeMillis() - lastTime > 500) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    Intent i = new Intent();
                    i.setClass(ActShouyi.this, ActWebView.class);
                    i.putExtra("url", getString(R.string.url_fuwuxieyi));
                    i.putExtra("title", getString(R.string.str_protocol_gongen));
                    startActivity(i);
                }
            }
        });

        findViewById(R.id.protocol_yinsi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 处理重复点击的情形
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (null == lastTime || System.currentTimeMillis() - lastTime > 500) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    Intent i = new Intent();
                    i.setClass(ActShouyi.this, ActWebView.class);
                    i.putExtra("url", getString(R.string.url_privacy));
                    i.putExtra("title", getString(R.string.str_protocol_yinsi));
                    startActivity(i);
                }
            }
        });

        // Opens the exchange history screen under the same 500 ms tap guard.
        findViewById(R.id.item_leijiduihuan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 处理重复点击的情形
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (null == lastTime || System.currentTimeMillis() - lastTime > 500) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    // 查看历史收益兑换记录
                    Intent i = new Intent();
                    i.setClass(ActShouyi.this, ActShouyiDuihuanCashHistory.class);
                    startActivity(i);
                }
            }
        });


        // Created last in onCreate; onResume always runs after onCreate, so the field is set
        // before message 4 is posted.
        messageHandler = new IncomeHandler(this);
    }

    @Override
    protected void onPause() {
        // Uses the same label string that onResume passes to ActivityHelper.showAdIfExpired.
        ActivityHelper.saveLastPauseTime(this, "我的收益-ActShouyi");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "我的收益-ActShouyi");

        // Every resume, including the first, refreshes through the handler rather than calling
        // refreshIncome directly.
        messageHandler.sendEmptyMessage(4);
    }

    /**
     * A static class holding only a weak reference, so queued messages do not keep the activity
     * alive. Built with the no-argument Handler constructor in onCreate, it is bound to the main
     * thread's looper, so results posted from the pool thread are handled on the main thread.
     */
    private static class IncomeHandler extends Handler {

        WeakReference<ActShouyi> activityRef;

        IncomeHandler(ActShouyi activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ActShouyi activity = activityRef.get();
            // Messages that arrive after the activity has been collected are dropped.
            if (activity == null) {
                return;
            }

            switch (msg.what) {
            // Codes: 4 starts a refresh, 5 carries a PageTexts, 6 and 118 carry toast text, and
            // 119 carries the text shown on logout.
            case 4:
                activity.refreshIncome();
                break;
            case 5: {
                // 成功获取收益信息
                if (msg.obj != null) {
                    activity.incomeInfo = (PageTexts) msg.obj;
                    // 更新界面
                    activity.updateViews();
                }
                // Dismissed even when obj is null, so the dialog opened by refreshIncome is always
                // closed.
                LoadingDialogUtils.dismissProgressDialog();
            }
            break;
            case 6:
                // 获取收益信息失败
                LoadingDialogUtils.dismissProgressDialog();
                if (null != msg.obj) {
                    ToastUtils.showToast(activity, (String) msg.obj);
                }
                break;
            case 118:
                LoadingDialogUtils.dismissProgressDialog();
                if (null != msg.obj) {
                    ToastUtils.showToast(activity, (String) msg.obj);
                }
                break;
            case 119:
                // 退出登录状态...
                LoadingDialogUtils.dismissProgressDialog();
                // The whole Message, including its text, is handed to
                // UserManager.logoutWithMessage.
                UserManager.logoutWithMessage(activity, msg);
                break;
            default:
                break;

            }
        }
    }
}
