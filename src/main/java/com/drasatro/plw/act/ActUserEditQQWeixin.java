/*
 * Edits the user's QQ and WeChat contacts in one of two modes, chosen by the "from" intent extra.
 * With "from" equal to 1, only the weixin1 field is shown and required, and the request goes to
 * getSetShimingContactUrl. Otherwise both fields are shown and getUpdateContactUrl is used.
 * onSubmitClicked validates the input, shows a progress dialog and runs submitQqWeixin on a pool
 * thread, which reports back through a handler holding only a weak reference to the activity. On
 * success the returned user is saved, RESULT_OK is set, and the screen closes unless
 * "saveAndClose" was passed as false.
 */
package com.drasatro.plw.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.biz.UserManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ActUserEditQQWeixin extends BaseActivity {
    
    /**
     * Read from the "saveAndClose" extra, defaulting to true; finishIfSaveAndClose checks it after
     * a successful save.
     */
    boolean saveAndClose = false;
    /**
     * Set when the "from" extra is 1. It selects the visible layout, which WeChat field is read,
     * the validation rule and the request URL.
     */
    private boolean fromWeixin = false;
    
	/**
	 * Created in onCreate and used from the worker thread to send results.
	 */
	private WeakActivityHandler handler;

    /**
     * Static and holding a WeakReference, so a queued message does not keep the activity
     * reachable. Messages that arrive after the activity is collected are dropped.
     */
    private static class WeakActivityHandler extends Handler {
        WeakReference<ActUserEditQQWeixin> activityRef;

        WeakActivityHandler(ActUserEditQQWeixin activity) {
            activityRef = new WeakReference<ActUserEditQQWeixin>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ActUserEditQQWeixin activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // On success it shows a toast and sets RESULT_OK before possibly finishing, so the
                // caller receives the result either way.
                case 51:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, R.string.str_gengxinchenggong);
                    activity.setResult(Activity.RESULT_OK);
                    activity.finishIfSaveAndClose();
                    break;
                case 52:
                // Codes 52 and 118 share this branch and both show the text carried in msg.obj.
                case 118:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, (String)msg.obj);
                    break;
                case 119:
                    LoadingDialogUtils.dismissProgressDialog();
                    UserManager.logoutWithMessage(activity, msg);
                    break;
                case 53:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, R.string.system_busy);
                    break;
                default:
                    break;
            }
        }
    }

    private void finishIfSaveAndClose()
    {
    	if(saveAndClose)
    	{
    		finish();
    	}	
    }
    
  	/**
  	 * onSubmitClicked sets this on the UI thread before validating. It is cleared on each early
  	 * return and again after the worker call ends.
  	 */
  	boolean isSubmitting = false;
  	
  	/**
  	 * Runs on a pool thread. An empty qq or weixin is left out of params, so only the fields the
  	 * user filled are sent.
  	 */
  	protected void submitQqWeixin(String weixin,String qq) {
  		  		
  		try {
  			JSONObject params = new JSONObject();
			params.put("upk",UserManager.getUserId());
			params.put("deviceType","1");
			params.put("deviceId",DeviceUtils.getDeviceId(this));
			params.put("token",  UserManager.getUserToken());
			if(!TextUtils.isEmpty(qq))
			{
				params.put("qq",qq);
			}	
			if(!TextUtils.isEmpty(weixin))
			{
				params.put("weixin",weixin);
			}	
			String url = fromWeixin ? ApiUrls.getSetShimingContactUrl() : ApiUrls.getUpdateContactUrl();  
			
			JSONObject jsonObject = HttpClient.request(url, "POST", params);
			// A missing code defaults to "-1" and is treated as an invalid request (118).
			String code = JsonParseUtils.optString(jsonObject,"code", "-1");
			if(!"200".equals(code)){
				Message msg = Message.obtain();
	        	msg.what = 118;
	        	msg.obj =getResources().getString(R.string.msg_invalid_request);
	        	handler.sendMessage(msg); 
				return;
			}
			
			String ret = JsonParseUtils.optString(jsonObject,"ret","{}");
			JSONObject json = new JSONObject(ret);
        	// A state of -1 forces logout (119) and returns, 0 or any unknown value reports the
        	// rspMsg or busy text as 52, and 1 saves the user and sends 51.
        	String state  = json.getString("state");
        	// 强制下线
        	if("-1".equals(state))
        	{
        		Message msg = Message.obtain();
        		msg.what = 119;
            	msg.obj=JsonParseUtils.optString(json,"rspMsg",getString(R.string.login_code_error));
            	handler.sendMessage(msg);
            	return;
        	}
        	else if("0".equals(state))
        	{
        		Message msg = Message.obtain();
        		msg.what = 52;
            	msg.obj =JsonParseUtils.optString(json,"rspMsg", getString(R.string.system_busy));
        		handler.sendMessage(msg);
        	}
        	else if("1".equals(state))
        	{        		
        		// optJSONObject returns null for a missing result. The request then still counts
        		// as a success, but the stored user is left unchanged.
        		JSONObject result = json.optJSONObject("result");
        		if (result != null) {
        			UserBean user = new UserBean(result);
					// loginType and versionLoginByPhone are copied from the current user so that
					// saving the new record keeps them.
					user.loginType= UserManager.getCurrentUser().loginType;
					user.versionLoginByPhone = UserManager.getCurrentUser().versionLoginByPhone;
					// 保存用户信息
					UserManager.saveUser(user);
				}
				handler.sendEmptyMessage(51);
        	}
        	else
        	{
        		Message msg = Message.obtain();
        		msg.what = 52;
            	msg.obj =JsonParseUtils.optString(json,"rspMsg", getString(R.string.system_busy));
        		handler.sendMessage(msg);
        	}
  		}catch (Exception e) {
  			e.printStackTrace();
  			handler.sendEmptyMessage(53);
  		}
  		
  			
  	}
  	/**
  	 * 修改QQ微信的点击事件
  	 * 
  	 */
  	protected void onSubmitClicked() {
  		// The guard is set before the checks, which is why each validation failure must reset it
  		// before returning.
  		if(!isSubmitting)
	    {
  			isSubmitting = true;
  			final String qq = ((EditText) findViewById(R.id.qq)).getText().toString();
  			final String weixin = ((EditText) findViewById(fromWeixin ? R.id.weixin1:R.id.weixin)).getText().toString();
  				  			
  			// In WeChat mode weixin is required. In the other mode at least one of qq and weixin
  			// must be filled, so qq "" with weixin "" fails but qq "" with weixin "abc" passes.
  			if(fromWeixin && TextUtils.isEmpty(weixin)){
  				ToastUtils.showToast(this, R.string.str_weixin_invalid);
  				isSubmitting = false;
  	  		    return;
  			}
  			
  			if(TextUtils.isEmpty(weixin)&& TextUtils.isEmpty(qq)){
  				ToastUtils.showToast(this, R.string.str_qq_weixin_invalid);
  				isSubmitting = false;
  	  		    return;
  			}

  			// The dialog is dismissed by whichever result code the handler receives.
  			LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title,R.string.progress_message_dealing);
  	  			
  		    ThreadPoolUtils.execute(new Runnable() {
  					
  				@Override
  				public void run() {
  					submitQqWeixin(weixin,qq);
  					isSubmitting = false;
  				}
  			});
  	    }  		
  	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actusereditqqweixin);
		// The handler must exist before any submit, because submitQqWeixin sends to it without a
		// null check.
		handler = new WeakActivityHandler(this);
		Intent intent = getIntent();	
		// A missing "from" extra reads as 0, which selects the combined QQ and WeChat mode.
		this.fromWeixin = intent.getIntExtra("from", 0) == 1;
		saveAndClose =intent.getBooleanExtra("saveAndClose", true);
		String state = intent.getStringExtra("state");
		TextView title = (TextView) findViewById(R.id.menu_title);
		findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
            	finish();
             }
		});
		final View tv_action = findViewById(R.id.tv_action);
		tv_action.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same 800 ms debounce as the nickname screen: the last accepted click time is
				// kept in a view tag.
				Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
				if (lastTime ==null ||System.currentTimeMillis()-lastTime>800) {
					v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
					onSubmitClicked();
				}
			}
		});
		// Points at the WeChat field of the active mode so the state check below can lock it.
		EditText et_weixin;
		if (fromWeixin) {
			findViewById(R.id.layout_item1).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_item0).setVisibility(View.GONE);
			// The "weixin" extra takes precedence; when it is empty, the current user's stored
			// weixin is used instead.
			String weixinfromIn = getIntent().getStringExtra("weixin");
			if(TextUtils.isEmpty(weixinfromIn))
			{
				weixinfromIn = UserManager.getCurrentUser().weixin;
			}
			et_weixin = (EditText)findViewById(R.id.weixin1);
			if (!TextUtils.isEmpty(weixinfromIn)) {
				et_weixin.setText(weixinfromIn);
			}
			title.setText(getString(R.string.weixin1));
		}else {
			findViewById(R.id.layout_item1).setVisibility(View.GONE);
			findViewById(R.id.layout_item0).setVisibility(View.VISIBLE);
			title.setText(getString(R.string.str_qq_weixin));
			final UserBean user = UserManager.getCurrentUser();
			et_weixin = (EditText)findViewById(R.id.weixin);
			if (user!=null && !TextUtils.isEmpty(user.weixin)) {
				et_weixin.setText(user.weixin);
			}
			if (user!=null && !TextUtils.isEmpty(user.qq)) {
				((EditText)findViewById(R.id.qq)).setText((user.qq));
			}
		}
		// A null, empty, "3" or "4" state leaves the screen editable. Any other value, such as
		// "1", disables the WeChat field and hides the save button, so nothing can be submitted.
		if (!TextUtils.isEmpty(state) && !"3".equals(state) && !"4".equals(state)) {
			et_weixin.setEnabled(false);
			tv_action.setVisibility(View.GONE);
		}else {
			et_weixin.setEnabled(true);
			tv_action.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ActivityHelper.saveLastPauseTime(this, "编辑QQ微信-ActUserEditQQWeixin");
	}
	@Override
	protected void onResume() {
		super.onResume();
		ActivityHelper.showAdIfExpired(this, "编辑QQ微信-ActUserEditQQWeixin");
	}
	
}
