/*
 * Lets the user change their nickname. checkAndSubmit validates the text field on the UI thread,
 * shows a progress dialog and hands submitNickname to a pool thread. submitNickname posts the new
 * name with the user id, device id and token, then reads the outer "code" and the nested
 * "ret.state". It reports each outcome as a numbered message to handler, which dismisses the
 * dialog and then shows a toast, logs the user out, or closes the screen. On success the returned
 * user record is saved with the current loginType carried over.
 */
package com.drasatro.plw.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.MessageCount;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.biz.UserManager;

import org.json.JSONObject;

public class ActUserEditNickname extends BaseActivity {
   
	/**
	 * Built without a Looper argument, so it runs on the thread that constructs the activity.
	 * Every branch dismisses the progress dialog first. Codes 34 and 118 show the text in msg.obj,
	 * 52 and 53 show the generic busy string, 119 hands the message to logoutWithMessage, and 51
	 * closes the screen.
	 */
	private Handler handler = new Handler() {
  		public void handleMessage(android.os.Message msg) {
  			switch (msg.what) {
  	  		case 52:
  	  			LoadingDialogUtils.dismissProgressDialog();
  	  			ToastUtils.showToast(ActUserEditNickname.this, R.string.system_busy);
  	  			break;
  			case 34:
  				LoadingDialogUtils.dismissProgressDialog();
  				ToastUtils.showToast(ActUserEditNickname.this,(String)msg.obj);
  				break;
  			case 118:
  				LoadingDialogUtils.dismissProgressDialog();
  				ToastUtils.showToast(ActUserEditNickname.this,(String)msg.obj);
  				break;
  			case 53:
  				LoadingDialogUtils.dismissProgressDialog();
  				ToastUtils.showToast(ActUserEditNickname.this, R.string.system_busy);
  				break;
  			case 119:
  				LoadingDialogUtils.dismissProgressDialog();
  				UserManager.logoutWithMessage(ActUserEditNickname.this, msg);
  				break;
  			case 51:
  				LoadingDialogUtils.dismissProgressDialog();
  				finish();
  				break;
  			}
  		}
  	};
   
  	/**
  	 * checkAndSubmit ignores clicks while this is true; the worker runnable sets it just before
  	 * the network call and clears it right after.
  	 */
  	private boolean isSubmitting = false;
  	
  	/**
  	 * Runs on a pool thread because HttpClient.request blocks, so results reach the UI only
  	 * through handler. Any exception, such as a "ret" that is not JSON or lacks "state", ends as
  	 * code 53.
  	 */
  	protected void submitNickname(String newName) {
  		  		
  		try {
  			JSONObject params = new JSONObject();
			params.put("upk",UserManager.getUserId());
			params.put("deviceType","1");
			params.put("deviceId",DeviceUtils.getDeviceId(this));
			params.put("token",  UserManager.getUserToken());
			params.put("newName",newName);			
			
			String url = ApiUrls.getReviseNicknameUrl();
			JSONObject jsonObject = HttpClient.request(url, "POST", params);
			// A missing code defaults to "-1", so a response without one is treated as an invalid
			// request (118).
			String code = JsonParseUtils.optString(jsonObject,"code", "-1");
			if(!"200".equals(code)){
				Message msg = Message.obtain();
	        	msg.what = 118;
	        	msg.obj =getString(R.string.msg_invalid_request);
	        	handler.sendMessage(msg); 
				return;
			}
			
			// "ret" is a JSON string that is parsed a second time. The "{}" default parses, but
			// getString("state") then throws and control lands in the catch block.
			String ret = JsonParseUtils.optString(jsonObject,"ret","{}");
			JSONObject json = new JSONObject(ret);
        	// A state of -1 forces logout (119), 0 or any unknown value shows the failure text
        	// (34), and 1 saves the user and closes the screen (51).
        	String state  = json.getString("state");
        	if("-1".equals(state))
        	{
        		Message msg = Message.obtain();
        		msg.what = 119;
            	msg.obj=JsonParseUtils.optString(json,"rspMsg",getString(R.string.login_code_error));
            	handler.sendMessage(msg);
        	}
        	else if("0".equals(state))
        	{		
        		Message msg = Message.obtain();
        		msg.what = 34;
            	msg.obj =JsonParseUtils.optString(json,"rspMsg",getString(R.string.str_edit_nickname_fail));
            	handler.sendMessage(msg); 
        	}
        	else if("1".equals(state))
        	{        		
        		JSONObject result = json.getJSONObject("result");
				UserBean user = new UserBean(result);
				// Copies the current loginType into the new record so that saving it keeps that
				// value.
				user.loginType = UserManager.getCurrentUser().loginType;				
				
				// 保存消息条数
				if(!result.isNull("msgTips"))
				{
					JSONObject tips = result.getJSONObject("msgTips");
					MessageCount msgCount = new MessageCount(tips);	
					UserManager.setUserMsgTips(msgCount.toJson());
				}
				
				UserManager.saveUser(user);
				handler.sendEmptyMessage(51);
        	}
        	else
        	{
        		Message msg = Message.obtain();
        		msg.what = 34;
            	msg.obj =JsonParseUtils.optString(json,"rspMsg",getString(R.string.str_edit_nickname_fail));
            	handler.sendMessage(msg); 
        	}
  			
  		}catch (Exception e) {
  			e.printStackTrace();
  			handler.sendEmptyMessage(53);
  		}
  		
  			
  	}
  	
  	/**
  	 * Called from the debounced save button on the UI thread. Validation failures only show a
  	 * toast and send no request.
  	 */
  	protected void checkAndSubmit() {  		
  		EditText etName =(EditText)findViewById(R.id.nickname);
		
		final String nickname=etName.getText().toString();
		
	    if(!isSubmitting)
	    {
		    // Rejects empty input and any ASCII space, full-width space, CR or LF anywhere in the
		    // name.
		    if (TextUtils.isEmpty(nickname) || nickname.contains(" ")
	 				||nickname.contains("　")||nickname.contains("\r")||nickname.contains("\n")) {
					ToastUtils.showToast(this, R.string.nickname_input_error);
					return;
			}
		    
			// The trimmed length must be 2 to 6 inclusive: "ab" passes, "a" and "abcdefg" (7)
			// fail.
			if (nickname.trim().length() < 2|| nickname.trim().length()>6) {
				ToastUtils.showToast(this, R.string.nickname_input_error);
				return;
			}
			
            // Names made only of digits, such as "123456", get their own message.
            if(TextUtils.isDigitsOnly(nickname)){
            	ToastUtils.showToast(this, R.string.nickname_pure_digit);
	        	return;
            }
    		
            // The dialog stays up until handler handles one of the result codes.
            LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title,R.string.progress_message_dealing);
  			
	        // The runnable reuses the final nickname checked above, so later edits to the field do
	        // not change what is sent.
	        ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					isSubmitting = true;//网络请求时，视为正在提交
					submitNickname(nickname);
					isSubmitting = false;
				}
			});
	    }		
  	}
  	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_edit_nickname);
		TextView title = (TextView) findViewById(R.id.menu_title);
		title.setText(R.string.nickname);
		findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();	
			}
		});		
		((EditText)findViewById(R.id.nickname)).setText(UserManager.getCurrentUser().name);
		findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The last accepted click time is kept in a view tag. With clicks at 0, 500 and
				// 900 ms, the one at 500 is dropped (500 ≤ 800) and the one at 900 goes through.
				Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
				if (lastTime == null || System.currentTimeMillis()-lastTime>800) {
					v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
					checkAndSubmit();
				}
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ActivityHelper.saveLastPauseTime(this, "修改昵称-ActUserEditNickname");
	}
	@Override
	protected void onResume() {
		super.onResume();
		ActivityHelper.showAdIfExpired(this, "修改昵称-ActUserEditNickname");
	}
}
