/*
 * Shows the user's real-name verification progress and leads to the screens that edit each part.
 * load() fetches the info on a worker thread through post(). InfoHandler then stores the parsed
 * RealNameInfo in info and redraws with updateViews. Any edit screen that returns RESULT_OK
 * triggers a new load. Submitting checks locally that all three parts are filled, asks for
 * confirmation, posts the apply request and reloads on success (93). The loading and submitting
 * flags keep each request single, and DebouncedClick filters repeated taps on every entry.
 */
package com.drasatro.plw.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.UserManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 实名认证: the real-name check that withdrawing earnings needs (ActShouyi, ActShouyiDuihuanCash).
 * It shows the three parts the user fills in (ID name and number in ActEditShenfenzheng, ID photos
 * in ActEditShenfenzhengImg, the Alipay account in ActEditZhifubao), their review state from
 * user/v3/get/shiming/info, submits them for review (user/v3/tijiao/shiming/shenhe/apply) and, once
 * approved, leads to signing the contract (ActEditHeTong).
 *
 * <p>Review states: "" not submitted, "0" verified, "1" in review, "2" approved and waiting for the
 * contract, "3"/"4" rejected (editable again), "5" verified with the contract signed. The edit
 * screens allow changes only while the state is "", "3" or "4".
 */
public class ActShimingRenzheng extends BaseActivity {

    /**
     * All four edit screens share this code, so any of them returning OK causes a reload.
     */
    private static final int REQUEST_EDIT = 1;

    private InfoHandler handler;
    /**
     * Starts as an empty RealNameInfo, so updateViews and the click handlers see non-null fields
     * before the first answer arrives.
     */
    private RealNameInfo info;
    /**
     * Each flag is set on the main thread and cleared by the worker when its request ends, so
     * repeated calls return early.
     */
    private boolean loading = false;
    private boolean submitting = false;

    /** What user/v3/get/shiming/info returns in "result". */
    static class RealNameInfo {
        /**
         * Every field defaults to "", so a key missing from the answer reads as not filled.
         */
        String state = "";
        String idcardName = "";
        String idcardNo = "";
        String zfbName = "";
        String zfbNo = "";
        String img1Url = "";
        String img2Url = "";
        String img3Url = "";

        static RealNameInfo parse(JSONObject result) {
            RealNameInfo info = new RealNameInfo();
            // A null result gives all-empty fields. State "" then reads as not submitted and
            // editable.
            if (result == null) {
                return info;
            }
            info.state = JsonParseUtils.optString(result, "state", "");
            info.idcardName = JsonParseUtils.optString(result, "idcardName", "");
            info.idcardNo = JsonParseUtils.optString(result, "idcardNo", "");
            info.zfbName = JsonParseUtils.optString(result, "zfbName", "");
            info.zfbNo = JsonParseUtils.optString(result, "zfbNo", "");
            info.img1Url = JsonParseUtils.optString(result, "img1Url", "");
            info.img2Url = JsonParseUtils.optString(result, "img2Url", "");
            info.img3Url = JsonParseUtils.optString(result, "img3Url", "");
            return info;
        }

        /**
         * Each part counts as filled only when all of its fields are non-empty; one empty image
         * URL makes hasImages false.
         */
        boolean hasIdcard() {
            return !TextUtils.isEmpty(idcardName) && !TextUtils.isEmpty(idcardNo);
        }

        boolean hasImages() {
            return !TextUtils.isEmpty(img1Url) && !TextUtils.isEmpty(img2Url) && !TextUtils.isEmpty(img3Url);
        }

        boolean hasZfb() {
            return !TextUtils.isEmpty(zfbName) && !TextUtils.isEmpty(zfbNo);
        }

        boolean isEditable() {
            return TextUtils.isEmpty(state) || "3".equals(state) || "4".equals(state);
        }
    }

    /** 5 info loaded, 93 submitted, 6/118 failure text, 119 rejected session. */
    private static class InfoHandler extends Handler {
        final WeakReference<ActShimingRenzheng> activityRef;

        InfoHandler(ActShimingRenzheng activity) {
            activityRef = new WeakReference<ActShimingRenzheng>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActShimingRenzheng activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Dismissed for every message, because load and submit both show the dialog.
            LoadingDialogUtils.dismissProgressDialog();
            switch (msg.what) {
                case 5:
                    // The whole info object is replaced before redrawing, so no values from the
                    // previous answer remain.
                    activity.info = (RealNameInfo) msg.obj;
                    activity.updateViews();
                    break;
                case 93:
                    ToastUtils.showToast(activity, R.string.str_shiming_submit_success);
                    // Reloads after a successful submit so the screen shows the new review state.
                    activity.load();
                    break;
                case 6:
                case 118:
                    // A failure message with a null obj shows no toast.
                    if (msg.obj != null) {
                        ToastUtils.showToast(activity, (String) msg.obj);
                    }
                    break;
                case 119:
                    UserManager.logoutWithMessage(activity, msg);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shiming_renzheng);
        handler = new InfoHandler(this);
        info = new RealNameInfo();

        ((TextView) findViewById(R.id.menu_title)).setText(R.string.str_shimingrenzheng);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.item_shenfenzheng).setOnClickListener(new DebouncedClick() {
            @Override
            void onClicked(View v) {
                Intent intent = new Intent(ActShimingRenzheng.this, ActEditShenfenzheng.class);
                // Each edit screen receives the current values together with the review state.
                intent.putExtra("idCardName", info.idcardName);
                intent.putExtra("idCardNo", info.idcardNo);
                intent.putExtra("idCardState", info.state);
                intent.putExtra("zfbName", info.zfbName);
                startActivityForResult(intent, REQUEST_EDIT);
            }
        });
        findViewById(R.id.item_shenfenzheng_img).setOnClickListener(new DebouncedClick() {
            @Override
            void onClicked(View v) {
                Intent intent = new Intent(ActShimingRenzheng.this, ActEditShenfenzhengImg.class);
                intent.putExtra("img1Url", info.img1Url);
                intent.putExtra("img2Url", info.img2Url);
                intent.putExtra("img3Url", info.img3Url);
                intent.putExtra("state", info.state);
                startActivityForResult(intent, REQUEST_EDIT);
            }
        });
        findViewById(R.id.item_zhifubao).setOnClickListener(new DebouncedClick() {
            @Override
            void onClicked(View v) {
                Intent intent = new Intent(ActShimingRenzheng.this, ActEditZhifubao.class);
                intent.putExtra("zfbName", info.zfbName);
                intent.putExtra("zfbAccount", info.zfbNo);
                intent.putExtra("state", info.state);
                intent.putExtra("idcardName", info.idcardName);
                startActivityForResult(intent, REQUEST_EDIT);
            }
        });
        findViewById(R.id.item_hetong).setOnClickListener(new DebouncedClick() {
            @Override
            void onClicked(View v) {
                startActivityForResult(new Intent(ActShimingRenzheng.this, ActEditHeTong.class), REQUEST_EDIT);
            }
        });
        findViewById(R.id.btn_submit).setOnClickListener(new DebouncedClick() {
            @Override
            void onClicked(View v) {
                // Example: name and number filled but one image URL empty makes hasImages false,
                // so only the toast appears and nothing is posted.
                if (!info.hasIdcard() || !info.hasImages() || !info.hasZfb()) {
                    ToastUtils.showToast(ActShimingRenzheng.this, R.string.str_shiming_info_incomplete);
                    return;
                }
                DialogUtils.showConfirm(ActShimingRenzheng.this, R.string.dialog_tips, R.string.dlg_shiming_submit_apply,
                        R.string.str_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submit();
                            }
                        }, R.string.cancel, null);
            }
        });

        // Draws the empty state at once; load then replaces it when the answer arrives.
        updateViews();
        load();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit returns without RESULT_OK and leaves info as it was.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            load();
        }
    }

    private void updateViews() {
        ((TextView) findViewById(R.id.tv_shiming_state)).setText(stateText(info.state));
        ((TextView) findViewById(R.id.tv_shenfenzheng_state)).setText(
                info.hasIdcard() ? R.string.str_shiming_part_filled : R.string.str_shiming_part_empty);
        ((TextView) findViewById(R.id.tv_shenfenzheng_img_state)).setText(
                info.hasImages() ? R.string.str_shiming_part_uploaded : R.string.str_shiming_part_not_uploaded);
        ((TextView) findViewById(R.id.tv_zhifubao_state)).setText(
                info.hasZfb() ? R.string.str_shiming_part_filled : R.string.str_shiming_part_empty);

        // The contract row appears for states "2" and "5", but its label reads as signed only for
        // "5".
        boolean contractStep = "2".equals(info.state) || "5".equals(info.state);
        findViewById(R.id.item_hetong).setVisibility(contractStep ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.tv_hetong_state)).setText(
                "5".equals(info.state) ? R.string.str_hetong_signed : R.string.str_hetong_not_signed);

        Button submit = (Button) findViewById(R.id.btn_submit);
        // The submit button shows only in the editable states "", "3" and "4".
        submit.setVisibility(info.isEditable() ? View.VISIBLE : View.GONE);
    }

    /**
     * States "3" and "4" share one text. Anything else, including "" and unknown values, maps to
     * the not-submitted text.
     */
    private int stateText(String state) {
        if ("0".equals(state)) {
            return R.string.str_shiming_state_0;
        } else if ("1".equals(state)) {
            return R.string.str_shiming_state_1;
        } else if ("2".equals(state)) {
            return R.string.str_shiming_state_2;
        } else if ("3".equals(state) || "4".equals(state)) {
            return R.string.str_shiming_state_3;
        } else if ("5".equals(state)) {
            return R.string.str_shiming_state_5;
        }
        return R.string.str_shiming_state_none;
    }

    private void load() {
        if (loading) {
            return;
        }
        loading = true;
        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject ret = post(ApiUrls.getShimingInfoUrl());
                // On a null answer, post has already sent the failure message that dismisses the
                // dialog.
                if (ret != null) {
                    Message msg = Message.obtain();
                    msg.what = 5;
                    msg.obj = RealNameInfo.parse(ret.optJSONObject("result"));
                    handler.sendMessage(msg);
                }
                // Cleared after either outcome, so a failed load can be retried by the next edit
                // result.
                loading = false;
            }
        });
    }

    private void submit() {
        if (submitting) {
            return;
        }
        submitting = true;
        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The apply request carries only the standard body. The server takes the submitted
                // parts from its own records, not from this screen.
                if (post(ApiUrls.getShimingApplyUrl()) != null) {
                    handler.sendEmptyMessage(93);
                }
                submitting = false;
            }
        });
    }

    /**
     * Posts the standard body; returns the parsed "ret" on state "1", otherwise sends the failure
     * message and returns null. Runs on a worker thread.
     */
    private JSONObject post(String url) {
        // Unlike the search screen's post, this one catches its own exceptions and reports them as
        // 6 with the request-failed text, so callers only ever test for null.
        try {
            JSONObject params = new JSONObject();
            params.put("upk", UserManager.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("token", UserManager.getUserToken());
            JSONObject response = HttpClient.request(url, "POST", params);
            if (!"200".equals(JsonParseUtils.optString(response, "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return null;
            }
            // "ret" arrives as a JSON string; when it is missing, {} gives state "0", which is a
            // failure.
            JSONObject ret = new JSONObject(JsonParseUtils.optString(response, "ret", "{}"));
            String state = JsonParseUtils.optString(ret, "state", "0");
            if ("1".equals(state)) {
                return ret;
            }
            Message msg = Message.obtain();
            // State "-1" ends the session through code 119; every other state other than "1" is
            // reported as 6.
            msg.what = "-1".equals(state) ? 119 : 6;
            msg.obj = JsonParseUtils.optString(ret, "rspMsg",
                    getString("-1".equals(state) ? R.string.login_code_error : R.string.request_failed_2));
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = getString(R.string.request_failed_2);
            handler.sendMessage(msg);
        }
        return null;
    }

    /** Ignores taps within 800 ms of the last accepted one. */
    abstract static class DebouncedClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The last accepted time is kept in the view's own tag. Example: taps at t, t+500 and
            // t+900 run the first and the third. A dropped tap does not move the stored time.
            Long last = (Long) v.getTag(R.id.tag_data_last_time);
            if (last != null && System.currentTimeMillis() - last <= 800) {
                return;
            }
            v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
            onClicked(v);
        }

        abstract void onClicked(View v);
    }

    @Override
    protected void onPause() {
        // The pause time and the ad check use the same page name.
        ActivityHelper.saveLastPauseTime(this, "实名认证-ActShimingRenzheng");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "实名认证-ActShimingRenzheng");
    }
}
