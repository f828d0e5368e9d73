/*
 * Collects a nickname and sex for a newly registered account and sends them to the server. A
 * confirm click runs the local checks of validateNickname inside checkAndSubmit. If they pass,
 * submitNickname runs on a pool thread and reports to RegisterHandler by message code. The handler
 * closes the progress dialog and then either finishes with RESULT_OK, after the returned user has
 * been saved, or shows the error. NoOpHooks is called at page creation, on success and on each
 * failure.
 */
package com.drasatro.plw.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.MessageCount;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.UserManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ActFinishRegister extends BaseActivity {

    EditText nicknameInput;
    RadioGroup sexGroup;
    Button confirmButton;
    
    RegisterHandler handler;
    String phone;

	/**
	 * These are the return codes of validateNickname and checkAndSubmit; 0 means the nickname
	 * passed.
	 */
	private final int digitsOnlyCode = 4;//纯数字
	private final int whitespaceCode = 5;//含空格符(全角/半角)及换行字符
	private final int emptyCode = 6;//空
	private final int lengthCode = 7;//长度超限，应在2-6字符范围内
	
	/**
	 * Holds the activity weakly. Code 39 is success, 118 is an HTTP-level code other than "200",
	 * 40 is a server refusal with text, and 42 is an exception.
	 */
	private static class RegisterHandler extends Handler{
		private WeakReference<ActFinishRegister> activityRef;
		
		RegisterHandler(ActFinishRegister activity){
			activityRef = new WeakReference<ActFinishRegister>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActFinishRegister activity = activityRef.get();
			if(activity==null){
				return;
			}
			switch (msg.what) {
			case 39:
				LoadingDialogUtils.dismissProgressDialog();
				NoOpHooks.onSubmitSucceeded(activity);
				NoOpHooks.afterSubmitSucceeded(activity);
				activity.setResult(RESULT_OK);
				activity.finish();
				break;
			case 118:
				LoadingDialogUtils.dismissProgressDialog();
				NoOpHooks.onSubmitFailed(activity);
				ToastUtils.showToast(activity, (String)msg.obj);
				break;
			case 40:
				LoadingDialogUtils.dismissProgressDialog();
				NoOpHooks.onSubmitFailed(activity);
				DialogUtils.showMessageDialog(activity, R.string.dialog_tips, (String)msg.obj, R.string.sure, null);
				break;
			case 42:
				LoadingDialogUtils.dismissProgressDialog();
				NoOpHooks.onSubmitFailed(activity);
				ToastUtils.showToast(activity, R.string.system_busy);
				break;
			}
		}
		
	}

	/**
	 * 
	 * 1. 不能带有空字符 "\r", "\n", (全角)"　", (半角)" " 这类符号
	 * 2. 不能全为数字，可以混合。
	 * 3. 长度在2到6个字符之间
	 * */
	private int validateNickname(){
		// The checks run in this order: empty, whitespace, length, digits-only; the first failure
		// is returned. For example, "1 2" returns whitespaceCode even though it is digits, and
		// "1234567" returns lengthCode before the digit check. Length counts UTF-16 chars of the
		// untrimmed text.
		String nickname = nicknameInput.getText().toString();
		if(TextUtils.isEmpty(nickname)){
			return emptyCode;
		}
		if(nickname.contains(" ") || nickname.contains("\u3000") || nickname.contains("\r") || nickname.contains("\n")){
			return whitespaceCode;
		}
		if(nickname.length()<2||nickname.length()>6){
			return lengthCode;
		}
		if(TextUtils.isDigitsOnly(nickname)){
			return digitsOnlyCode;
		}
		return 0;
	}
	
	/**
	 * Runs on a pool thread. Sex is "1" only when the male button is checked, and "2" otherwise,
	 * including when nothing is selected.
	 */
	public void submitNickname(){
		try {
			JSONObject params = new JSONObject();
			params.put("upk", UserManager.getUserId());
			params.put("token", UserManager.getUserToken());
			params.put("deviceType", "1");
			params.put("deviceId", DeviceUtils.getDeviceId(this));
			params.put("nickName", nicknameInput.getText().toString().trim());
			params.put("sex", sexGroup.getCheckedRadioButtonId()==R.id.item_male ? "1" : "2");

			JSONObject jsonObject = HttpClient.request(ApiUrls.getFirstUpdateUnameUrl(), "POST", params);
			String retCode = JsonParseUtils.optString(jsonObject, "code", "-1");
            if(!"200".equals(retCode)){
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getResources().getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }
            // "ret" is a JSON string; a missing "ret" gives "", so new JSONObject throws, and a
            // missing "state" makes getString throw, both ending as code 42.
            String ret = JsonParseUtils.optString(jsonObject, "ret", "");
			JSONObject object = new JSONObject(ret);
			String state = object.getString("state");
			if("1".equals(state)){
				JSONObject result = object.getJSONObject("result");
				// The returned user is saved with login type 2 and LEVEL_THREE before success is
				// posted, so later screens read the updated user.
				UserBean currentUser = new UserBean(result);
				currentUser.loginType = 2;
				currentUser.versionLoginByPhone = UserBean.LEVEL_THREE;
				UserManager.saveUser(currentUser);
    			// Message counts are stored only when the result includes "msgTips".
    			if (!result.isNull("msgTips")) {
    				JSONObject msgTips = result.getJSONObject("msgTips");
					MessageCount count = new MessageCount(msgTips);
							
    				UserManager.setUserMsgTips(count.toJson());
    			}
    			handler.sendEmptyMessage(39);
			}else{
				Message msg = Message.obtain();
				msg.what = 40;
				msg.obj = JsonParseUtils.optString(object, "rspMsg", getString(R.string.system_busy));
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(42);
		}
	}
	
	/**
	 * Set on the pool thread while the request runs; while it is true, checkAndSubmit starts
	 * nothing and returns 0.
	 */
	private boolean submitting = false;
	/**
	 * Returns the first validation failure for the caller to show. It returns 0 both when a
	 * request was started and when one was already running.
	 */
	public int checkAndSubmit(final Handler handler){
		if(!submitting){
			int code = validateNickname();
			if(code==emptyCode){
				return emptyCode;
			}
			if(code==lengthCode){
				return lengthCode;
			}
			if(code==digitsOnlyCode){
				return digitsOnlyCode;
			}
			if(code==whitespaceCode){
				return whitespaceCode;
			}
			LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					// The confirm listener is removed for the length of the request and restored
					// afterward, so extra clicks in between do nothing.
					confirmButton.setOnClickListener(null);
					submitting = true;
					submitNickname();
					submitting = false;
					confirmButton.setOnClickListener(submitClickListener);
				}
			});
		}
		return 0;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_step3_zhuce);
        ((TextView)findViewById(R.id.menu_title)).setText(R.string.str_wanshanziliao);
        handler = new RegisterHandler(this);
        phone = getIntent().getStringExtra("phone");
        
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        NoOpHooks.onPageCreated(this);
        
        initializeUI();
    }
	
	private void initializeUI(){
		nicknameInput = (EditText)findViewById(R.id.nickname);

        UserBean user = UserManager.getCurrentUser();
        String nickname = user != null && !TextUtils.isEmpty(user.name) ? user.name : "";
		nicknameInput.setText(nickname);
		sexGroup = (RadioGroup)findViewById(R.id.sex_radio_group);
		confirmButton = (Button)findViewById(R.id.confirm);
		confirmButton.setOnClickListener(submitClickListener);
        // The result is set to RESULT_OK when the page opens, so leaving by back or the menu
        // button also reports OK.
        setResult(RESULT_OK);
	}
	
	private View.OnClickListener submitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The time of the last accepted click is stored in the view's tag; a click within 1000
			// ms of it is ignored. For example, clicks at t and t+800 ms run once, while a click
			// at t+1200 ms is processed.
			Long lastTime = (Long)v.getTag(R.id.tag_data_last_time);
			if(lastTime != null && (System.currentTimeMillis()-lastTime)<=1000){
				//1s内不重复触发
				return;
			}
			v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
			// Each nonzero validation code maps to its own tip dialog; 0 shows nothing, because
			// progress is then shown by the dialog that checkAndSubmit opened.
			int checkResult = checkAndSubmit(handler);
			if(whitespaceCode==checkResult){
				DialogUtils.showDialog(ActFinishRegister.this, R.string.dialog_tips, R.string.nickname_with_whitespace, R.string.dlg_btn_sure, null);
			}else if(emptyCode==checkResult){
				DialogUtils.showDialog(ActFinishRegister.this, R.string.dialog_tips, R.string.nickname_input_error, R.string.dlg_btn_sure, null);
			}else if(lengthCode==checkResult){
				DialogUtils.showDialog(ActFinishRegister.this, R.string.dialog_tips, R.string.nickname_length_limit, R.string.dlg_btn_sure, null);
			}else if(digitsOnlyCode==checkResult){
				DialogUtils.showDialog(ActFinishRegister.this, R.string.dialog_tips, R.string.nickname_pure_digit, R.string.dlg_btn_sure, null);
			}
		}
	};
}
