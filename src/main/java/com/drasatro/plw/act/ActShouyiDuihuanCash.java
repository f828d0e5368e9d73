/*
 * Lets a user turn an earnings balance into a cash withdrawal through two server calls: a tax
 * preview, then the actual submission. The Confirm button checks the typed amount against fixed
 * bounds and the balance passed in the Intent. A valid amount starts a background tax-preview
 * request, and its result opens a dialog whose OK button starts the background submission. Both
 * worker methods report back only by posting numbered messages to MessageHandler, which dismisses
 * the loading dialog and then shows a toast, an alert or another dialog on the main thread. The
 * submitting and querying flags stop a second request from starting while one of the same kind is
 * still running.
 */
package com.drasatro.plw.act;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import binder.OnConfirmListener;

import com.drasatro.common.components.CommonDialog;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.DisplayUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.plw.biz.UserManager;

import java.lang.ref.WeakReference;

import com.drasatro.lottery.bean.StringQuad;

import org.json.JSONObject;

public class ActShouyiDuihuanCash extends BaseActivity {
    /**
     * Balance string taken from the "available" Intent extra, or "0.00" when absent; it is parsed
     * by checkAmount and also inserted into the over-limit alert text.
     */
    private String available;

    /**
     * Returns 0 for a valid amount, 1 when outside 100..20000 (both bounds inclusive), 2 when
     * above the balance, and 3 when either string fails to parse. Example: "150" with a balance of
     * "120.50" passes the range check, but 120.5 < 150, so the result is 2.
     */
    private int checkAmount(String amount) {
        try {
            float value = Float.parseFloat(amount);
            // This local shadows the field, so a non-numeric balance also ends in the catch and
            // returns 3.
            float available = Float.parseFloat(this.available);
            if (value < 100.0f || value > 20000) {
                return 1;//小于100或者大于2万
            } else if (available >= value) {
                return 0;
            } else {
                return 2;//额度不足
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return 3;
        }
    }

    /**
     * The user id is appended as the upk query parameter, and the assembled URL is handed to
     * ActWebView through the "url" extra.
     */
    private void openTaxPage() {
        Intent intent = new Intent();
        intent.setClass(this, ActWebView.class);
        String url = getString(R.string.url_v3_geshui) + "?upk=" + UserManager.getUserId();
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Runs on a ThreadPoolUtils worker, started by confirmWithdraw, and never touches views. Each
     * outcome becomes a Message code: 118 bad outer code, 119 state -1, 93 state 1, 73 state 3, 94
     * any other state, 6 on an exception.
     */
    private void submitWithdraw(String amount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("upk", UserManager.getUserId());
            jsonObject.put("deviceType", "1");
            jsonObject.put("deviceId", DeviceUtils.getDeviceId(this));
            jsonObject.put("token", UserManager.getUserToken());
            jsonObject.put("shouyi", amount);

            String url = ApiUrls.getSetTixianUrl();
            JSONObject json = HttpClient.request(url, "POST", jsonObject);

            // A missing "code" falls back to "-1", so a response without one counts as an invalid
            // request.
            String code = JsonParseUtils.getString(json, "code", "-1");
            if (!"200".equals(code)) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = this.getResources().getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
            } else {
                // "ret" is read as a string and parsed a second time. If it is absent, "{}" gives
                // state "0", which lands in the generic-failure branch.
                JSONObject ret = new JSONObject(JsonParseUtils.getString(json, "ret", "{}"));
                String retcode = JsonParseUtils.getString(ret, "state", "0");
                if ("-1".equals(retcode)) {
                    Message msg = Message.obtain();
                    msg.what = 119;
                    // The server's rspMsg becomes msg.obj, and UserManager.logoutWithMessage
                    // receives the whole message on the main thread.
                    msg.obj = JsonParseUtils.getString(ret, "rspMsg", getString(R.string.login_code_error));
                    handler.sendMessage(msg);
                } else if ("1".equals(retcode)) {
                    Message msg = Message.obtain();
                    msg.what = 93;
                    handler.sendMessage(msg);
                } else if ("3".equals(retcode)) {
                    Message msg = Message.obtain();
                    msg.what = 73;
                    handler.sendMessage(msg);
                } else {
                    String errorMessage = JsonParseUtils.getString(ret, "rspMsg", getString(R.string.request_failed_2));
                    Message msg = Message.obtain();
                    msg.what = 94;
                    msg.obj = errorMessage;
                    handler.sendMessage(msg);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = this.getResources().getString(R.string.request_failed_2);
            handler.sendMessage(msg);
        }
    }

    /**
     * Uses the same request body and the same outer and state handling as submitWithdraw, but a
     * different endpoint. Only state "1" differs: it packs the result into a StringQuad with
     * second = shouyi, third = tax and fourth = finalAmount, and posts it as code 28.
     */
    private void loadTaxPreview(String amount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("upk", UserManager.getUserId());
            jsonObject.put("deviceType", "1");
            jsonObject.put("deviceId", DeviceUtils.getDeviceId(this));
            jsonObject.put("token", UserManager.getUserToken());
            jsonObject.put("shouyi", amount);

            String url = ApiUrls.getTaxUrl();
            JSONObject json = HttpClient.request(url, "POST", jsonObject);

            String code = JsonParseUtils.getString(json, "code", "-1");
            if (!"200".equals(code)) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = this.getResources().getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
            } else {
                JSONObject ret = new JSONObject(JsonParseUtils.getString(json, "ret", "{}"));
                String retcode = JsonParseUtils.getString(ret, "state", "0");
                if ("-1".equals(retcode)) {
                    Message msg = Message.obtain();
                    msg.what = 119;
                    msg.obj = JsonParseUtils.getString(ret, "rspMsg", getString(R.string.login_code_error));
                    handler.sendMessage(msg);
                } else if ("1".equals(retcode)) {
                    // getJSONObject throws when "result" is missing, which is reported through the
                    // catch as code 6.
                    JSONObject data = ret.getJSONObject("result");

                    String tax = JsonParseUtils.getString(data, "tax", "");
                    String shouyi = JsonParseUtils.getString(data, "shouyi", "");
                    String finalAmount = JsonParseUtils.getString(data, "finalAmount", "");
                    StringQuad quad = new StringQuad();
                    quad.third = tax;
                    quad.second = shouyi;
                    quad.fourth = finalAmount;

                    Message msg = Message.obtain();
                    msg.what = 28;
                    msg.obj = quad;
                    handler.sendMessage(msg);
                } else {
                    String errorMessage = JsonParseUtils.getString(ret, "rspMsg", getString(R.string.request_failed_2));
                    Message msg = Message.obtain();
                    msg.what = 94;
                    msg.obj = errorMessage;
                    handler.sendMessage(msg);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = this.getResources().getString(R.string.request_failed_2);
            handler.sendMessage(msg);
        }
    }

    /**
     * Reached for state "3". Confirm opens ActShimingRenzheng, and an outside touch does not close
     * the dialog.
     */
    private void showRealNameDialog() {
        CommonDialog dialog = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(this, getString(R.string.str_tishi),
                getString(R.string.bank_exchange_label11), getString(R.string.bank_exchange_label12),
                getString(R.string.bank_exchange_label13));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOkCallback(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                startActivity(new Intent(ActShouyiDuihuanCash.this, ActShimingRenzheng.class));
            }
        });
        dialog.show();
    }

    /**
     * Called from MessageHandler on the main thread with the quad built by loadTaxPreview.
     */
    private void showTaxDialog(StringQuad quad) {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_duihuai_cash_tax, null, false);
        TextView tvTax = (TextView) view.findViewById(R.id.tv_tax);
        TextView tvShouyi = (TextView) view.findViewById(R.id.tv_shouyi);
        TextView tvFinal = (TextView) view.findViewById(R.id.tv_final);
        View btnOk = view.findViewById(R.id.btn_ok);
        View btnCancel = view.findViewById(R.id.btn_cancel);
        View question = view.findViewById(R.id.question);
        View tagTax = view.findViewById(R.id.tag_tax);
        // A non-zero tax is shown with a leading minus: "12.50" becomes "-12.50". A value within
        // 0.001 of zero, such as "0.00", is shown as is, so no "-0.00" appears. An empty value is
        // shown unchanged.
        if (!TextUtils.isEmpty(quad.third)) {
            if (Math.abs(Float.parseFloat(quad.third)) < 0.001) {
                tvTax.setText(quad.third);
            } else {
                tvTax.setText("-" + quad.third);
            }
        } else {
            tvTax.setText(quad.third);
        }
        tvFinal.setText(quad.fourth);
        tvShouyi.setText(quad.second);
        // The quad travels as a view tag so the click handler can read it back. The amount
        // submitted is quad.second, the shouyi value returned by the server, not the text typed in
        // the field.
        btnOk.setTag(R.id.tag_data_first, quad);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same 800 ms guard appears on every main button. The last click time is kept
                // in a view tag, and clicks within 800 ms of it are ignored; a null tag means this
                // is the first click.
                Long last = (Long) v.getTag(R.id.tag_data_last_time);
                if (last == null || System.currentTimeMillis() - last > 800) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    StringQuad quad = (StringQuad) v.getTag(R.id.tag_data_first);
                    confirmWithdraw(quad.second);
                    dialog.dismiss();
                }
            }
        });

        question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTaxPage();
            }
        });

        tagTax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTaxPage();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The width is adjusted only after show(). The result is the screen width minus 40dp,
        // converted by DisplayUtils.dpToPx.
        dialog.setContentView(view);
        dialog.show();

        final Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtils.getScreenWidth() - (int) DisplayUtils.dpToPx(this, 40);
        window.setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Set on the main thread and cleared on the worker after submitWithdraw returns. While it is
     * true, further calls do nothing, not even showing the loading dialog.
     */
    boolean submitting = false;

    /**
     * The loading dialog shown here is dismissed by whichever handler case the worker's message
     * reaches.
     */
    private void confirmWithdraw(final String amount) {
        if (!submitting) {
            submitting = true;
            LoadingDialogUtils.show(this, R.string.progress_title, R.string.progress_message_dealing);
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    submitWithdraw(amount);
                    submitting = false;
                }
            });
        }
    }

    /**
     * Plays the same role for tax previews as submitting does for withdrawals; the two flags are
     * independent of each other.
     */
    private boolean querying = false;

    /**
     * Started from the Confirm button once checkAmount returns 0, with the typed, trimmed amount.
     */
    private void requestTaxPreview(final String amount) {
        if (!querying) {
            querying = true;
            LoadingDialogUtils.show(this, R.string.progress_title, R.string.progress_message_dealing);
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    loadTaxPreview(amount);
                    querying = false;
                }
            });
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view ids looked up below all come from this layout, so this call must happen before
        // them.
        setContentView(R.layout.act_shouyi_duihuan_cash);

        View leftView = this.findViewById(R.id.btnMenuLeft);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleView = findViewById(R.id.menu_title);
        titleView.setText(R.string.str_duihuanshouyi);

        // The right title-bar button is made visible and relabelled here, and it opens the same
        // tax page as the tv_link view.
        Button rightView = this.findViewById(R.id.menu_right3);
        rightView.setVisibility(View.VISIBLE);
        rightView.setText(R.string.str_geshuishuoming);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long last = (Long) v.getTag(R.id.tag_data_last_time);
                if (last == null || System.currentTimeMillis() - last > 800) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    openTaxPage();
                }
            }
        });

        View link = this.findViewById(R.id.tv_link);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long last = (Long) v.getTag(R.id.tag_data_last_time);
                if (last == null || System.currentTimeMillis() - last > 800) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    openTaxPage();
                }
            }
        });

        // Defaulting to "0.00" keeps checkAmount parseable. With that balance, any in-range amount
        // yields 2 and shows the balance alert.
        available = getIntent().getStringExtra("available");
        if (available == null) {
            available = "0.00";
        }

        TextView tvCurrent = (TextView) this.findViewById(R.id.current);
        tvCurrent.setText(available);

        View delete = this.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input field is looked up again on each click rather than cached.
                EditText textView = (EditText) ActShouyiDuihuanCash.this.findViewById(R.id.et_shouyi);
                textView.setText("");
            }
        });

        View confirm = this.findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long last = (Long) v.getTag(R.id.tag_data_last_time);
                if (last == null || System.currentTimeMillis() - last > 800) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    EditText editText = (EditText) ActShouyiDuihuanCash.this.findViewById(R.id.et_shouyi);
                    // The input is trimmed, so a field holding only spaces counts as empty and
                    // shows the error toast without reaching checkAmount.
                    String amount = editText.getText().toString().trim();
                    if (TextUtils.isEmpty(amount)) {
                        ToastUtils.showToast(ActShouyiDuihuanCash.this, R.string.msg_shouyiduihuan_count_not_right_error);
                        return;
                    }

                    // Code 3 falls through to the final else and shares the empty-input message.
                    int error = checkAmount(amount);
                    if (error == 0) {
                        requestTaxPreview(amount);
                    } else if (error == 1) { // 小于100或大于2万
                        ToastUtils.showToast(ActShouyiDuihuanCash.this, getString(R.string.msg_shouyiduihuan_count_too_small_or_too_large_error));
                    } else if (error == 2) { // 额度不足
                        // The alert text is formatted with the raw balance string, and it has no
                        // click listener.
                        DialogUtils.showAlert(ActShouyiDuihuanCash.this, R.string.dialog_tips, getString(R.string.format_duihuancash_max, available), R.string.sure, null);
                    } else {
                        ToastUtils.showToast(ActShouyiDuihuanCash.this, getString(R.string.msg_shouyiduihuan_count_not_right_error));
                    }
                }
            }
        });

        // Assigned last, but requests only start from click listeners, which run after onCreate
        // returns, so workers find it set.
        handler = new MessageHandler(this);
    }

    /**
     * Workers post to this from background threads, and its messages are handled on the thread
     * whose Looper it captured on creation, the main thread in onCreate.
     */
    MessageHandler handler;

    /**
     * Holds the activity only through a WeakReference, so a pending message does not keep a
     * finished activity alive. If the activity has already been collected, the message is dropped
     * without dismissing the loading dialog.
     */
    private static class MessageHandler extends Handler {

        WeakReference<ActShouyiDuihuanCash> activityRef;

        MessageHandler(ActShouyiDuihuanCash activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ActShouyiDuihuanCash activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Every listed case first dismisses the loading dialog, and codes not listed are
            // ignored.
            switch (msg.what) {
                // Messages 118, 94 and 6/42 differ only in the string they carry; a null obj skips
                // the toast.
                case 118:// 非法请求
                    LoadingDialogUtils.dismiss();
                    if (msg.obj != null) {
                        ToastUtils.showToast(activity, (String) msg.obj);
                    }
                    break;
                case 119:// 登录失效
                    LoadingDialogUtils.dismiss();
                    UserManager.logoutWithMessage(activity, msg);
                    break;
                case 28:// 预览
                    LoadingDialogUtils.dismiss();
                    // The cast depends on loadTaxPreview being the only code that posts 28, always
                    // with a StringQuad.
                    activity.showTaxDialog((StringQuad) msg.obj);
                    break;
                case 73:// 未实名认证
                    LoadingDialogUtils.dismiss();
                    activity.showRealNameDialog();
                    break;
                case 93:// 提交成功
                    LoadingDialogUtils.dismiss();
                    // The activity is finished only when the user presses OK on the success alert.
                    DialogUtils.showAlert(activity,
                            R.string.dialog_tips, R.string.dlg_tixian_success,
                            R.string.sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.finish();
                                }
                            });
                    break;
                case 94:// 提交失败
                    LoadingDialogUtils.dismiss();
                    if (msg.obj != null) {
                        ToastUtils.showToast(activity, (String) msg.obj);
                    }
                    break;
                case 6:// 请求异常
                case 42:
                    LoadingDialogUtils.dismiss();
                    if (msg.obj != null) {
                        ToastUtils.showToast(activity, (String) msg.obj);
                    }
                    break;
            }
        }
    }


    @Override
    protected void onPause() {
        // The same label string is passed to showAdIfExpired in onResume.
        ActivityHelper.saveLastPauseTime(this, "兑换收益-ActShouyiDuihuanCash");

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "兑换收益-ActShouyiDuihuanCash");
    }
}
