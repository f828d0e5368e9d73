/*
 * Lets the user choose male or female and save the choice to the server. The choice is held only
 * in which of two tick views is visible: onCreate sets it from the stored user's sex ("1" or "2"),
 * tapping a row moves it, and the save button reads it back and runs saveGender on a pool thread.
 * saveGender stores the user the server returns and posts to the main-thread handler, which closes
 * the screen on success and otherwise shows a toast.
 */
package com.drasatro.plw.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.biz.UserManager;

import org.json.JSONObject;

public class ActUserEditGender extends BaseActivity {
    /**
     * 51 closes the screen without setting a result; 52 shows the server message, 53 a fixed busy text.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 51:
                    ActUserEditGender.this.finish();
                    return;
                case 52:
                    ToastUtils.showToast(ActUserEditGender.this, (String) msg.obj);
                    return;
                case 53:
                    ToastUtils.showToast(ActUserEditGender.this, R.string.system_busy);
                    return;
                case 118:
                    ToastUtils.showToast(ActUserEditGender.this, (String) msg.obj);
                    return;
                case 119:
                    UserManager.logoutWithMessage(ActUserEditGender.this, msg);
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Reads the current user's sex directly, so a stored user must exist. Any value other than "1"
     * or "2" leaves both ticks as the layout sets them.
     */
    private void refreshGenderTicks() {
        if ("1".equals(UserManager.getCurrentUser().sex)) {
            findViewById(R.id.tick_male).setVisibility(View.VISIBLE);
            findViewById(R.id.tick_female).setVisibility(View.INVISIBLE);
        } else if ("2".equals(UserManager.getCurrentUser().sex)) {
            findViewById(R.id.tick_male).setVisibility(View.INVISIBLE);
            findViewById(R.id.tick_female).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Volatile because it is read on the main thread and cleared on the pool thread.
     */
    private volatile boolean submitting = false;

    /**
     * Runs on a pool thread; no progress dialog is shown on this screen, so none of the results
     * has one to close. Any state other than "-1" or "1", including a missing one that defaults to
     * "0", gives 52 with rspMsg or the request_failed_2 text. Exceptions give 53.
     */
    protected void saveGender(String gender) {
        try {
            JSONObject reqEditSex = new JSONObject();
            reqEditSex.put("upk", UserManager.getUserId());
            reqEditSex.put("deviceType", "1");
            reqEditSex.put("deviceId", DeviceUtils.getDeviceId(this));
            reqEditSex.put("token", UserManager.getUserToken());
            reqEditSex.put("sex", gender);
            JSONObject rspObj = HttpClient.request(ApiUrls.getUpdateInfoUrl(), "POST", reqEditSex);

            if (!"200".equals(JsonParseUtils.optString(rspObj, "code", "-1"))) {
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                this.handler.sendMessage(msg);
                return;
            }
            JSONObject ret = new JSONObject(JsonParseUtils.optString(rspObj, "ret", "{}"));
            String state = JsonParseUtils.optString(ret, "state", "0");
            if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonParseUtils.optString(ret, "rspMsg", getString(R.string.login_code_error));
                this.handler.sendMessage(msg);
                return;
            }
            if ("1".equals(state)) {
                JSONObject result = ret.getJSONObject("result");
                UserBean user = new UserBean(result);
                // The local loginType and versionLoginByPhone values are carried over, so they
                // survive the replacement of the stored user.
                user.loginType = UserManager.getCurrentUser().loginType;
                user.versionLoginByPhone = UserManager.getCurrentUser().versionLoginByPhone;
                UserManager.saveUser(user);
                this.handler.sendEmptyMessage(51);
                return;
            }
            Message msg = Message.obtain();
            msg.what = 52;
            msg.obj = JsonParseUtils.optString(ret, "rspMsg", getString(R.string.request_failed_2));
            this.handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            this.handler.sendEmptyMessage(53);
        }
    }

    protected void submitSelectedGender() {
        String gender = null;
        View maleTick = findViewById(R.id.tick_male);
        View femaleTick = findViewById(R.id.tick_female);
        // If neither tick is visible, gender stays null and nothing is sent.
        if (maleTick.getVisibility() == View.VISIBLE) {
            gender = "1";
        } else if (femaleTick.getVisibility() == View.VISIBLE) {
            gender = "2";
        }
        // A tap while a save is running, or when no tick is shown, does nothing. The flag is
        // cleared on the pool thread only after saveGender returns, whatever the outcome.
        if (!this.submitting && gender != null) {
            final String sexValue = gender;
            this.submitting = true;
            ThreadPoolUtils.execute(new Runnable() {
                public void run() {
                    ActUserEditGender.this.saveGender(sexValue);
                    ActUserEditGender.this.submitting = false;
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userinfo_edit_gender);
        // title
        TextView title = (TextView) findViewById(R.id.menu_title);
        title.setText(R.string.gender);
        // left button of title
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActUserEditGender.this.finish();
            }
        });
        Button rightButton = (Button) findViewById(R.id.menu_right3);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getResources().getString(R.string.save));
        rightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActUserEditGender.this.submitSelectedGender();
            }
        });
        // Tapping a row only moves the tick; nothing is sent until the save button is pressed.
        findViewById(R.id.item_male).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActUserEditGender.this.findViewById(R.id.tick_male).setVisibility(View.VISIBLE);
                ActUserEditGender.this.findViewById(R.id.tick_female).setVisibility(View.INVISIBLE);
            }
        });
        findViewById(R.id.item_female).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActUserEditGender.this.findViewById(R.id.tick_male).setVisibility(View.INVISIBLE);
                ActUserEditGender.this.findViewById(R.id.tick_female).setVisibility(View.VISIBLE);
            }
        });
        // Runs after the listeners are set, so the ticks start from the stored value.
        refreshGenderTicks();
    }

    @Override
    protected void onPause() {
        ActivityHelper.saveLastPauseTime(this, "编辑性别-ActUserEditGender");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "编辑性别-ActUserEditGender");
    }
}
