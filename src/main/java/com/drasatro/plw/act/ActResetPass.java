/*
 * Password reset screen that checks a new password against its confirmation, requests an SMS code,
 * then submits the password with that code. Network calls run on ThreadPoolUtils workers and
 * report back only by sending numbered messages to ResetPassHandler. That handler runs on the main
 * looper, dismisses the loading dialog, then shows a toast, finishes the activity or logs the user
 * out. The same handler drives the SMS button countdown, so clearing it in onDestroy stops both
 * the countdown and any late results. Both requests read one reply shape: a top-level code of
 * "200", then a nested ret JSON whose state field selects the outcome.
 */
package com.drasatro.plw.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.Base64Utils;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.KeyboardUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.Md5Utils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.UserManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ActResetPass extends BaseActivity {

	/**
	 * Created in onCreate before any listener is set. Every worker result and every countdown tick
	 * goes through it.
	 */
	private ResetPassHandler mHandler;

	/**
	 * Guards validateAndSubmit against starting a second submit while one runs. It is set on the
	 * main thread and cleared on the worker after submitNewPassword returns.
	 */
	private boolean sending = false;

	/**
	 * Track whether each password field currently shows plain text; the two eye icons flip them.
	 */
	private boolean oldPasswordVisible = false;
	private boolean newPasswordVisible = false;

	/** 验证码倒计时 */
	private int smsCountdown = 60;

	/**
	 * Ticks once a second through mHandler. Starting from 60, the first tick shows 59s and the
	 * sixtieth shows 0s. The next tick finds 0, restores the label and re-enables the button, so
	 * the button stays disabled for about 61 seconds. It reposts itself in every branch except the
	 * <= 0 one.
	 */
	private Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			TextView tvSms = (TextView) findViewById(R.id.tv_sms);
			if (smsCountdown <= 0) {
				tvSms.setText(R.string.password_sms);
				tvSms.setEnabled(true);
			} else {
				smsCountdown--;
				tvSms.setText(smsCountdown + "s");
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Static with a weak reference, so queued messages do not keep a closed activity alive; a
	 * message that arrives after the activity is collected is dropped.
	 */
	private static class ResetPassHandler extends Handler {
		WeakReference<ActResetPass> mActivity;

		ResetPassHandler(ActResetPass act) {
			mActivity = new WeakReference<>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			ActResetPass activity = mActivity.get();
			if (activity == null) {
				return;
			}

			// Codes: 51 reset done, 52 reset refused, 53 reset threw, 68 SMS request refused or
			// threw, 118 reply code not 200 (text in obj), 67 SMS sent, 119 state -1 from either
			// request. Every branch dismisses the loading dialog first.
			switch (msg.what) {

			case 51:
				LoadingDialogUtils.dismiss();
				ToastUtils.showToast(activity, R.string.modify_pass_success);
				activity.finish();
				break;

			case 52:
				LoadingDialogUtils.dismiss();
				if (TextUtils.isEmpty((String) msg.obj)) {
					ToastUtils.showToast(activity, R.string.request_failed_2);
				} else {
					ToastUtils.showToast(activity, (String) msg.obj);
				}
				// Only the reset-refused path hides the keyboard.
				KeyboardUtils.hideKeyboard(activity);
				break;

			case 53:
				LoadingDialogUtils.dismiss();
				ToastUtils.showToast(activity, R.string.system_busy);
				break;

			case 68:
				LoadingDialogUtils.dismiss();
				if (TextUtils.isEmpty((String) msg.obj)) {
					ToastUtils.showToast(activity, R.string.system_busy);
				} else {
					ToastUtils.showToast(activity, (String) msg.obj);
				}
				break;

			case 118:
				LoadingDialogUtils.dismiss();
				ToastUtils.showToast(activity, (String) msg.obj);
				break;

			case 67:
				LoadingDialogUtils.dismiss();
				activity.onCodeSent();
				break;

			case 119:
				LoadingDialogUtils.dismiss();
				// obj holds the server rspMsg or the login_code_error text, and the whole message
				// goes to logoutWithMessage.
				UserManager.logoutWithMessage(activity, msg);
				break;
			}
		}
	}

	/**
	 * 请求发送短信验证码
	 */
	private void requestSmsCode() {
		// Runs on a worker thread and blocks on HttpClient.request, sending the user id, token,
		// device id and saved login phone. A missing code defaults to "-1" and ends as message
		// 118. A missing state field throws and, like any other exception, ends as message 68 with
		// no text, which shows system_busy.
		try {
			JSONObject content = new JSONObject();
			content.put("upk", UserManager.getUserId());
			content.put("deviceType", "1");
			content.put("deviceId", DeviceUtils.getDeviceId(this));
			content.put("token", UserManager.getUserToken());
			content.put("phone", AppPrefs.getLoginPhone());
			JSONObject respJsonObject = HttpClient.request(ApiUrls.getLoginSmsUrl(), "POST", content);
			if ("200".equals(JsonParseUtils.optString(respJsonObject, "code", "-1"))) {
				String retStr = JsonParseUtils.optString(respJsonObject, "ret", "{}");
				JSONObject retJsonObject = new JSONObject(retStr);
				String state = retJsonObject.getString("state");
				if ("-1".equals(state)) {
					Message msg = Message.obtain();
					msg.what = 119;
					msg.obj = JsonParseUtils.optString(retJsonObject, "rspMsg", getString(R.string.login_code_error));
					mHandler.sendMessage(msg);
				} else if ("0".equals(state)) {
					Message msg = Message.obtain();
					msg.what = 68;
					msg.obj = JsonParseUtils.optString(retJsonObject, "rspMsg", getString(R.string.system_busy));
					mHandler.sendMessage(msg);
				} else if ("1".equals(state)) {
					// State 1 means the code was sent; any unknown state falls to 68 with no text.
					mHandler.sendEmptyMessage(67);
				} else {
					mHandler.sendEmptyMessage(68);
				}
			} else {
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(68);
		}
	}

	/** 验证码发送成功的回调 */
	private void onCodeSent() {
	}

	/**
	 * 发送验证码按钮点击
	 */
	private void onSendSmsClick() {
		// Runs the same password checks as validateAndSubmit before asking for a code. Field
		// oldpassword holds the password and newpassword its confirmation. The length must be 6 to
		// 32 inclusive, so 5 or 33 characters are rejected.
		final EditText oldPassEt = findViewById(R.id.oldpassword);
		final EditText newPassEt = findViewById(R.id.newpassword);
		final String password = oldPassEt.getText().toString();
		String passwordc = newPassEt.getText().toString();

		if (password.length() == 0) {
			ToastUtils.showToast(this, R.string.password_tips);
			return;
		}
		if (password.length() < 6) {
			ToastUtils.showToast(this, R.string.password_length_limit);
			return;
		}
		if (password.length() > 32) {
			ToastUtils.showToast(this, R.string.password_length_limit1);
			return;
		}
		if (!password.equals(passwordc)) {
			ToastUtils.showToast(this, R.string.password_passwordconfirm_not_match);
			return;
		}

		// 开始60s倒计时
		smsCountdown = 60;
		// A disabled view takes no clicks, and only countdownTask re-enables it, so further taps
		// cannot restart the countdown while it runs.
		TextView tvSms = (TextView) findViewById(R.id.tv_sms);
		tvSms.setEnabled(false);
		mHandler.postDelayed(countdownTask, 1000);

		// The handler message that requestSmsCode sends dismisses this dialog.
		LoadingDialogUtils.show(this, R.string.progress_title, R.string.progress_message_dealing);
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				requestSmsCode();
			}
		});
	}

	/** 短信验证码提交修改密码 */
	protected void submitNewPassword(final String password, final String smsCode) {
		// Blocks on the network, so it runs only on the worker started in validateAndSubmit. It
		// sends the SMS request's identity fields plus deviceSummary, the encoded password and the
		// typed SMS code.
		try {

			JSONObject content = new JSONObject();
			content.put("upk", UserManager.getUserId());
			content.put("deviceType", "1");
			content.put("deviceId", DeviceUtils.getDeviceId(this));
			content.put("deviceSummary", DeviceUtils.getDeviceSummary(this));
			content.put("token", UserManager.getUserToken());
			content.put("phone", AppPrefs.getLoginPhone());

			// The password goes out as Md5Utils.encrypt applied to its Base64 form, not as typed.
			String pass64 = Base64Utils.encodeBase64(password);
			String pass64Md5 = Md5Utils.encrypt(pass64);

			content.put("pwd", pass64Md5);
			content.put("sms", smsCode);

			JSONObject respJsonObject = HttpClient.request(ApiUrls.getResetPwdSmsUrl(), "POST", content);
			if ("200".equals(JsonParseUtils.optString(respJsonObject, "code", "-1"))) {
				String retStr = JsonParseUtils.optString(respJsonObject, "ret", "{}");
				JSONObject retJsonObject = new JSONObject(retStr);
				String state = retJsonObject.getString("state");
				if ("-1".equals(state)) {
					Message msg = Message.obtain();
					msg.what = 119;
					msg.obj = JsonParseUtils.optString(retJsonObject, "rspMsg", getString(R.string.login_code_error));
					mHandler.sendMessage(msg);
				} else if ("0".equals(state)) {
					Message msg = Message.obtain();
					msg.what = 52;
					msg.obj = JsonParseUtils.optString(retJsonObject, "rspMsg", getString(R.string.system_busy));
					mHandler.sendMessage(msg);
				} else if ("1".equals(state)) {
					// 重置成功：保存返回的用户信息
					JSONObject resultJson = retJsonObject.getJSONObject("result");
					// getJSONObject throws when result is missing, which ends as message 53 and
					// saves nothing. Otherwise the user is stored with loginType 2 and LEVEL_THREE
					// before the success message is sent.
					UserBean userBean = new UserBean(resultJson);
					userBean.loginType = 2;
					userBean.versionLoginByPhone = UserBean.LEVEL_THREE;
					UserManager.saveUser(userBean);
					mHandler.sendEmptyMessage(51);
				} else {
					mHandler.sendEmptyMessage(52);
				}
			} else {
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				mHandler.sendMessage(msg);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a missing state field, shows system_busy through message
			// 53.
			mHandler.sendEmptyMessage(53);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actresetpass);

		ActivityHelper.setStatusBarColor(this, getResources().getColor(R.color.top_menu_white));
		// The listeners and the delayed focus below post to this handler, so it is created first.
		mHandler = new ResetPassHandler(this);

		((TextView) findViewById(R.id.menu_title)).setText(R.string.reset_pass);
		findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateAndSubmit();
			}
		});

		// 发送短信验证码按钮
		findViewById(R.id.tv_sms).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSendSmsClick();
			}
		});

		findViewById(R.id.iv_eye0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText et = (EditText) findViewById(R.id.oldpassword);
				// Switches between plain and masked text and swaps the icon. The selection is then
				// put back at the end because changing the transformation method can move the
				// cursor.
				if (!oldPasswordVisible) {
					oldPasswordVisible = true;
					et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					ImageView iv = (ImageView) v;
					iv.setImageResource(R.drawable.eye_open);
				} else {
					oldPasswordVisible = false;
					et.setTransformationMethod(PasswordTransformationMethod.getInstance());
					ImageView iv = (ImageView) v;
					iv.setImageResource(R.drawable.eye_close);
				}
				et.setSelection(et.getText().length());
			}
		});

		findViewById(R.id.iv_eye1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText et = findViewById(R.id.newpassword);
				// Same toggle for the confirmation field, with its own flag.
				if (!newPasswordVisible) {
					newPasswordVisible = true;
					et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					ImageView iv = (ImageView) v;
					iv.setImageResource(R.drawable.eye_open);
				} else {
					newPasswordVisible = false;
					et.setTransformationMethod(PasswordTransformationMethod.getInstance());
					ImageView iv = (ImageView) v;
					iv.setImageResource(R.drawable.eye_close);
				}
				et.setSelection(et.getText().length());
			}
		});

		// After 300 ms, focuses the password field and opens the keyboard. If the screen closes
		// first, onDestroy removes this runnable.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						View view = findViewById(R.id.oldpassword);
						view.requestFocus();
						KeyboardUtils.showKeyboard(ActResetPass.this, view);
					}
				});
			}
		}, 300);

	}

	/**
	 * 校验后提交：密码、确认密码、短信验证码必须完整输入
	 */
	protected void validateAndSubmit() {
		// Checks in this order: empty password, under 6, over 32, mismatch with the confirmation,
		// empty SMS code. The first failure shows its toast, and nothing is sent.
		final EditText oldPassEt = findViewById(R.id.oldpassword);
		final EditText newPassEt = findViewById(R.id.newpassword);
		final EditText smsEt = findViewById(R.id.et_msgCode);
		final String password = oldPassEt.getText().toString();
		String passwordc = newPassEt.getText().toString();
		final String smsCode = smsEt.getText().toString();

		if (password.length() == 0) {
			ToastUtils.showToast(this, R.string.password_tips);
			return;
		}
		if (password.length() < 6) {
			ToastUtils.showToast(this, R.string.password_length_limit);
			return;
		}
		if (password.length() > 32) {
			ToastUtils.showToast(this, R.string.password_length_limit1);
			return;
		}
		if (!password.equals(passwordc)) {
			ToastUtils.showToast(this, R.string.password_passwordconfirm_not_match);
			return;
		}
		if (TextUtils.isEmpty(smsCode)) {
			ToastUtils.showToast(this, R.string.input_sms_code);
			return;
		}

		// sending is cleared after submitNewPassword returns, even on failure, because that method
		// catches its own exceptions.
		if (!sending) {
			sending = true;
			LoadingDialogUtils.show(this, R.string.progress_title, R.string.progress_message_dealing);
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					submitNewPassword(password, smsCode);
					sending = false;
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHandler != null) {
			// Drops pending countdown ticks, the focus runnable and any worker results, so none of
			// them run after destroy.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The same label is passed to showAdIfExpired in onResume.
		com.drasatro.common.utils.ActivityHelper.saveLastPauseTime(this, "修改密码-ActResetPass");

	}

	@Override
	protected void onResume() {
		super.onResume();
		com.drasatro.common.utils.ActivityHelper.showAdIfExpired(this, "修改密码-ActResetPass");
	}

}
