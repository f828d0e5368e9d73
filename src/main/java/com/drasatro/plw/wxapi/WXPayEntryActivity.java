/*
 * Starts a WeChat Pay request and shows its result code. onCreate reads the app id from the
 * launching intent to create the SDK API and lets the SDK handle that intent. If a serialized
 * PayInfo is attached under "bean", its fields are copied into a PayReq, which is posted through a
 * handler to be sent half a second later. The SDK delivers the pay result to onResp, which logs
 * the error code and shows it in a dialog.
 */
package com.drasatro.plw.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drasatro.lottery.bean.PayInfo;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String logTag = "MicroMsg.SDKSample.WXPayEntryActivity";
    private IWXAPI api = null;
    private String appId;
    private WeakPayHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (null != intent) {
            // The "appId" extra only registers the SDK API; the PayReq below takes its appId from
            // PayInfo.
            appId = intent.getStringExtra("appId");
            api = WXAPIFactory.createWXAPI(this, appId);
        }

        if (null != api)
            api.handleIntent(getIntent(), this);
        // The no-argument Handler constructor binds to the calling thread's looper, here the main
        // thread, so the delayed send runs on the UI thread.
        if (null == handler) {
            handler = new WeakPayHandler(this);
        }
        if (null != intent) {
            PayInfo info = (PayInfo) intent.getSerializableExtra("bean");
            if (null != info) {
                // Each PayInfo value is copied unchanged; packageValue fills the request's package
                // field.
                PayReq req = new PayReq();
                req.appId = info.appId;
                req.nonceStr = info.nonceStr;
                req.packageValue = info.packageValue;
                req.partnerId = info.partnerId;
                req.prepayId = info.prepayId;
                req.sign = info.sign;
                req.timeStamp = info.timeStamp;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        api.sendReq(req);
                    }
                }, 500);//延迟0.5秒再发微信支付请求
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Intents redelivered to this activity are stored and passed to the SDK, which dispatches
        // them to onReq or onResp.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // 支付回调结果
        Log.d(logTag, "onPayFinish, errCode = " + resp.errCode);

        // Only pay responses open the dialog, and errCode appears as the raw integer, for example
        // 0 for OK or -2 for a user cancel.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage(String.format("微信支付结果：%s", String.valueOf(resp.errCode)));
            builder.show();
        }
    }

    /**
     * The handler itself holds the activity only through a weak reference.
     */
    private static class WeakPayHandler extends Handler {
        WeakReference<WXPayEntryActivity> activityRef;

        WeakPayHandler(WXPayEntryActivity a) {
            super();
            activityRef = new WeakReference<>(a);
        }

        @Override
        public void handleMessage(@NotNull Message msg) {
            WXPayEntryActivity theActivity = activityRef.get();
            // Once the activity has been collected, the message is dropped.
            if (null == theActivity) {
                return;
            }
            int what = msg.what;
        }
    }

}
