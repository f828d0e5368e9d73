/*
 * Shows a payment screen for a bill passed in the launching intent, lets the user pick a payment
 * channel, and fetches payment data from the server on a worker thread. onCreate reads the bill
 * and wires each channel row to set billRequest.payChannel. It then loads the online pay-way
 * config, after which only enabled channels are shown and the chosen one is marked. The confirm
 * button runs requestPayInfo off the main thread, which posts its outcome as a Message to
 * PayHandler on the UI thread; the handler starts a Pingpp payment, shows a toast or logs the user
 * out. onActivityResult turns the payment result into RESULT_OK carrying payType and closes the
 * screen.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.pingplusplus.android.Pingpp;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.ContentFields;
import com.drasatro.lottery.bean.PayInfo;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.biz.PayChannelConfig;
import com.drasatro.plw.biz.UserManager;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ActPay extends BaseActivity
{
	/**
	 * Created in onCreate on the main thread, so the worker thread can hand results back here
	 * before any view is touched.
	 */
	private PayHandler handler;
	/**
	 * Guards against overlapping bill requests; set on the main thread in startPayRequest and
	 * cleared by the worker once requestPayInfo returns.
	 */
	private boolean paying = false;
	/**
	 * Taken from the intent extra "type" and echoed back in every result intent this screen sets.
	 */
	private String payType = "";
	/**
	 * Deserialized in onCreate: subtitle holds the amount text, content the description, title is
	 * sent as "aid", and payChannel holds the selected channel code that the row listeners change.
	 */
	private ContentFields billRequest = null;

	private void initPayChannels() {
		PayChannelConfig payChannelConfig = new PayChannelConfig();
		// Preselects a channel from the last pay way, which requestPayInfo stores after a
		// successful bill request.
		billRequest.payChannel = payChannelConfig.resolvePayChannel(UserManager.getLastPayWay());
		// Each row is shown only when the loaded config enables its channel; the others use GONE
		// so they take no space.
		if (payChannelConfig.isWxPingppEnabled())
			findViewById(R.id.item_paybyweixin_pingpp).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.item_paybyweixin_pingpp).setVisibility(View.GONE);

		if (payChannelConfig.isWxWftEnabled())
			findViewById(R.id.item_paybyweixin_wft).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.item_paybyweixin_wft).setVisibility(View.GONE);

		if (payChannelConfig.isWxDirectEnabled())
			findViewById(R.id.item_paybyweixin_direct).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.item_paybyweixin_direct).setVisibility(View.GONE);

		if (payChannelConfig.isZfbPingppEnabled())
			findViewById(R.id.item_paybyalipay).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.item_paybyalipay).setVisibility(View.GONE);

		if (payChannelConfig.isYlPingppEnabled())
			findViewById(R.id.item_paybybank).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.item_paybybank).setVisibility(View.GONE);
	}

	// Channel codes: 1 = weixin (pingpp), 2 = alipay, 3 = bank, 4 = weixin (wft), 5 = weixin (direct)
	private void refreshChannelSelection() {
		ImageView weixinSelectImgV = (ImageView) findViewById(R.id.weixin_select_pingpp);
		ImageView weixinSelectWFTV = (ImageView) findViewById(R.id.weixin_select_wft);
		ImageView wxDirectImgV = (ImageView) findViewById(R.id.weixin_select_direct);
		ImageView alipaySelectImgV = (ImageView) findViewById(R.id.alipay_select);
		ImageView bankSelectImgV = (ImageView) findViewById(R.id.bank_select);
		// All five indicators are cleared first so that at most one stays selected; a code outside
		// 1 to 5 leaves none marked.
		bankSelectImgV.setSelected(false);
		alipaySelectImgV.setSelected(false);
		weixinSelectImgV.setSelected(false);
		weixinSelectWFTV.setSelected(false);
		wxDirectImgV.setSelected(false);
		if ("3".equals(billRequest.payChannel))
			bankSelectImgV.setSelected(true);
		else if ("2".equals(billRequest.payChannel))
			alipaySelectImgV.setSelected(true);
		else if ("1".equals(billRequest.payChannel))
			weixinSelectImgV.setSelected(true);
		else if ("4".equals(billRequest.payChannel))
			weixinSelectWFTV.setSelected(true);
		else if ("5".equals(billRequest.payChannel)) {
			wxDirectImgV.setSelected(true);
		}
	}

	/**
	 * Hands the server's charge JSON string straight to the Pingpp SDK; the outcome comes back
	 * through onActivityResult under Pingpp.REQUEST_CODE_PAYMENT.
	 */
	private void createPingppPayment(String payInfo) {
		Pingpp.createPayment(this, payInfo);
	}

	private void startPayRequest() {
		// A tap while a request is still running is dropped, on top of the 800 ms tap filter on
		// the button.
		if (paying) {
			return;
		}
		paying = true;
		// PayHandler dismisses this dialog when it handles the result message.
		LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
		// The HTTP call runs on the thread pool because network work is not allowed on the main
		// thread.
		ThreadPoolUtils.execute(new Runnable() {
            public void run() {
                requestPayInfo();
                // Reached on failures too, because requestPayInfo catches every exception itself.
                paying = false;
            }
        });
	}

	/**
	 * Wraps the server's weixin fields in a Pingpp-style charge,
	 * {"channel":"wx","credential":{"object":"credential","wx":{...}}}, so that the same SDK call
	 * can launch it.
	 */
	private void launchWxPay(ActPay act, PayInfo wxpay) {
		try {
			JSONObject credentialObject = new JSONObject();
			credentialObject.put("object", "credential");
			JSONObject wxCredentialObject = new JSONObject();
			wxCredentialObject.put("appId", wxpay.appId);
			wxCredentialObject.put("partnerId", wxpay.partnerId);
			wxCredentialObject.put("prepayId", wxpay.prepayId);
			wxCredentialObject.put("nonceStr", wxpay.nonceStr);
			wxCredentialObject.put("timeStamp", wxpay.timeStamp);
			wxCredentialObject.put("packageValue", wxpay.packageValue);
			wxCredentialObject.put("sign", wxpay.sign);
			credentialObject.put("wx", wxCredentialObject);

			JSONObject object = new JSONObject();
			object.put("credential", credentialObject);
			object.put("channel", "wx");

			Pingpp.createPayment(this, object.toString());
		} catch (JSONException e) {
			// A JSON error is only logged; the progress dialog is already gone, so the screen
			// simply stays as it was.
			e.printStackTrace();
		}
	}

	/**
	 * Runs on a worker thread and posts at most one Message to handler, each branch returning
	 * right after its send.
	 */
	private void requestPayInfo() {
		try {
			JSONObject postObject = new JSONObject();
			postObject.put("upk", UserManager.getUserId());
			// deviceType is always "1"; chnl is the channel code selected at the moment of the
			// tap.
			postObject.put("deviceType", "1");
			postObject.put("deviceId", DeviceUtils.getDeviceId(this));
			postObject.put("token", UserManager.getUserToken());
			postObject.put("chnl", billRequest.payChannel);
			postObject.put("aid", billRequest.title);
			JSONObject responseObject = HttpClient.request(ApiUrls.getBillUrl(), "POST", postObject);
			// A missing code reads as "-1", so any response whose code is not "200" becomes
			// message 118 with the invalid-request text.
			if (!"200".equals(JsonParseUtils.optString(responseObject, "code", "-1"))) {
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
				return;
			}

			// "ret" is a JSON string nested in the response. If it is missing, "{}" parses to an
			// empty object, state becomes "0", and the fixed fallback failure text is shown.
			String responseResult = JsonParseUtils.optString(responseObject, "ret", "{}");
			JSONObject retObject = new JSONObject(responseResult);
			String state = JsonParseUtils.optString(retObject, "state", "0");
			// State "-1" posts 119, and the handler logs the user out, using rspMsg or the
			// login_code_error string.
			if ("-1".equals(state)) {
				Message msg = new Message();
				msg.what = 119;
				String rspMsg = JsonParseUtils.optString(retObject, "rspMsg", getString(R.string.login_code_error));
				msg.obj = rspMsg;
				handler.sendMessage(msg);
				return;
			}

			if ("1".equals(state)) {
				// The channel is saved before dispatching, so the next visit preselects it.
				UserManager.setLastPayWay(billRequest.payChannel);
				String payMode = JsonParseUtils.optString(retObject, "type", "");
				// The shape of the payload depends on "type": wft sends a token id as 122, and
				// pingpp sends a charge string as 95.
				if ("wft".equals(payMode)) {
					Message wftMessage = Message.obtain();
					wftMessage.obj = JsonParseUtils.optString(retObject, "tokenId", "");
					wftMessage.what = 122;
					handler.sendMessage(wftMessage);
					return;
				}
				if ("pingpp".equals(payMode)) {
					Message msg = Message.obtain();
					msg.obj = JsonParseUtils.optString(retObject, "charge", "{}");
					msg.what = 95;
					handler.sendMessage(msg);
					return;
				}
				if ("wx".equals(payMode)) {
					Message msg = Message.obtain();
					PayInfo payInfo = new PayInfo();
					payInfo.appId = JsonParseUtils.optString(retObject, "appId", "");
					payInfo.nonceStr = JsonParseUtils.optString(retObject, "nonceStr", "");
					// Server keys differ from the field names here: "package" goes to packageValue
					// and "timestamp" to timeStamp.
					payInfo.packageValue = JsonParseUtils.optString(retObject, "package", "");
					payInfo.partnerId = JsonParseUtils.optString(retObject, "partnerId", "");
					payInfo.timeStamp = JsonParseUtils.optString(retObject, "timestamp", "");
					payInfo.sign = JsonParseUtils.optString(retObject, "sign", "");
					payInfo.prepayId = JsonParseUtils.optString(retObject, "prepayId", "");
					msg.obj = payInfo;
					msg.what = 123;
					handler.sendMessage(msg);
					return;
				}
			}

			// State "0" shows the server's rspMsg, or a fixed fallback text, as a toast.
			if ("0".equals(state)) {
				Message msg = Message.obtain();
				String rspMsg = JsonParseUtils.optString(retObject, "rspMsg", "支付失败，请重试或更换支付方式");
				msg.obj = rspMsg;
				msg.what = 118;
				handler.sendMessage(msg);
				return;
			}
		} catch (Exception e) {
			// Network errors and failures to parse "ret" both end in the generic invalid-request
			// toast.
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.what = 118;
			msg.obj = getString(R.string.msg_invalid_request);
			handler.sendMessage(msg);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK (-1) is handled; cancelled results leave the screen open.
		if (resultCode == -1) {
			if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
				// For Pingpp results the screen closes only on "success"; any other pay_result
				// keeps the user here to try again.
				String result = data.getExtras().getString("pay_result");
				if ("success".equals(result)) {
					NoOpHooks.onPaySuccess(this);
					Intent result_data = new Intent();
					result_data.putExtra("type", payType);
					setResult(RESULT_OK, result_data);
					finish();
				}
			} else {
				if (data == null) {
					return;
				}
				// Other request codes report through the "resultCode" extra, which is compared
				// case-insensitively with "success".
				String resultCode1 = data.getExtras().getString("resultCode");
				if ((!TextUtils.isEmpty(resultCode1)) && (resultCode1.equalsIgnoreCase("success"))) {
					Intent result_data = new Intent();
					result_data.putExtra("type", payType);
					setResult(RESULT_OK, result_data);
					NoOpHooks.onPaySuccess(this);
				} else {
					Toast.makeText(this, "您取消了支付", Toast.LENGTH_LONG).show();
				}
				// Closes the screen whether the payment succeeded or was cancelled.
				finish();
			}
		}
	}

	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actpay);
		NoOpHooks.onActivityCreated(this);
		// Created before any listener can start a request that posts to it.
		this.handler = new PayHandler(this);

		findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActPay.this.finish();
            }
        });
		((TextView) findViewById(R.id.menu_title)).setText(R.string.str_zhifu);

		Bundle bdl = getIntent().getExtras();
		// The extras must carry "billrequestbean"; without the bundle this line throws.
		billRequest = ((ContentFields) bdl.getSerializable("billrequestbean"));
		payType = bdl.getString("type");

		((TextView) findViewById(R.id.needamout)).setText(billRequest.subtitle + "元");
		((TextView) findViewById(R.id.desc)).setText(billRequest.content);

		Button btnSure = (Button) findViewById(R.id.btn_sure);
		// For example a subtitle of "10元" becomes "10" before it is formatted into the button
		// text.
		btnSure.setText(getString(R.string.str_quedingzhifu_format, billRequest.subtitle.replace("元", "") + ""));
		btnSure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignore repeated taps within 800 ms
                Long last = (Long) v.getTag(R.id.tag_data_last_time);
                // The last tap time is kept in the view's own tag: taps at t and t+500 ms start
                // one request, while a tap at t+900 ms starts another.
                if (last == null || System.currentTimeMillis() - last > 800L) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    startPayRequest();
                }
            }
        });

		findViewById(R.id.item_paybyweixin_pingpp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row sets its channel code and then redraws the indicators; the codes match
                // the table above refreshChannelSelection.
                ActPay.this.billRequest.payChannel = "1";
                refreshChannelSelection();
            }
        });

		findViewById(R.id.item_paybyweixin_direct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				ActPay.this.billRequest.payChannel = "5";
				refreshChannelSelection();
            }
        });

		findViewById(R.id.item_paybyweixin_wft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActPay.this.billRequest.payChannel = "4";
                refreshChannelSelection();
            }
        });

		findViewById(R.id.item_paybyalipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActPay.this.billRequest.payChannel = "2";
                refreshChannelSelection();
            }
        });

		findViewById(R.id.item_paybybank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActPay.this.billRequest.payChannel = "3";
                refreshChannelSelection();
            }
        });

		// The dialog covers the config load. initPayChannels runs before refreshChannelSelection
		// because it sets the preselected payChannel that the refresh reads.
		LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
		OnlineConfig.loadPayWayConfig(this, new Runnable() {
            public void run() {
                ActPay.this.initPayChannels();
                ActPay.this.refreshChannelSelection();
                LoadingDialogUtils.dismissProgressDialog();
            }
        });
	}

	protected void onPause()
	{
		// The page label passed here is the same one onResume passes to showAdIfExpired.
		ActivityHelper.saveLastPauseTime(this, "支付-ActPay");
		super.onPause();
	}

	protected void onResume()
	{
		super.onResume();
		ActivityHelper.showAdIfExpired(this, "支付-ActPay");
	}

	/**
	 * A dialog button listener that, like a successful payment, returns RESULT_OK with payType and
	 * closes the screen.
	 */
	private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			Intent result_data = new Intent();
			result_data.putExtra("type", payType);
			setResult(RESULT_OK, result_data);
			finish();
		}
	};

	/**
	 * Holds the activity through a WeakReference so that queued messages do not keep a finished
	 * screen alive; messages arriving after it is collected are dropped.
	 */
	static class PayHandler extends Handler {
		WeakReference<ActPay> activity;

		PayHandler(ActPay activity2) {
			activity = new WeakReference<>(activity2);
		}

		public void handleMessage(Message msg) {
			ActPay pay = activity.get();
			if (pay == null) {
				return;
			}
			// Codes: 95 carries a Pingpp charge string, 123 a PayInfo, 118 a toast text and 119 a
			// logout message; each case dismisses the progress dialog first.
			switch (msg.what) {
				case 95: {
					LoadingDialogUtils.dismissProgressDialog();
					pay.createPingppPayment((String) msg.obj);
					break;
				}
				case 123: {
					LoadingDialogUtils.dismissProgressDialog();
					pay.launchWxPay(pay, (PayInfo) msg.obj);
					break;
				}
				case 118: {
					LoadingDialogUtils.dismissProgressDialog();
					ToastUtils.showToast(pay, (String) msg.obj);
					break;
				}
				case 119: {
					LoadingDialogUtils.dismissProgressDialog();
					// The whole Message is passed on, and its obj holds the server's rspMsg.
					UserManager.logoutWithMessage(pay, msg);
					break;
				}
			}
		}
	}
}
