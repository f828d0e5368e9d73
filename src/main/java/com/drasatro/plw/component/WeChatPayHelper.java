/*
 * Wraps the WeChat open SDK: creates the IWXAPI for an app id, sends payment requests through it,
 * and starts WXPayEntryActivity for a result with the pay info.
 */
package com.drasatro.plw.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.drasatro.lottery.bean.PayInfo;
import com.drasatro.plw.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatPayHelper {
    private IWXAPI api;
    /**
     * Compare against this code in onActivityResult to recognise the return from startWxEntry.
     */
    public final int requestCode = 1010;

    public WeChatPayHelper(Context cxt, String appId) {
        api = WXAPIFactory.createWXAPI(cxt, appId);
    }

    public void pay(PayReq req) {
        // Registers the app id carried by the request, which need not be the one passed to the
        // constructor, just before sending it.
        api.registerApp(req.appId);
        api.sendReq(req);
    }

    public void startWxEntry(Activity activity, PayInfo bean) {
        Intent intent = new Intent();
        intent.putExtra("bean", bean);
        intent.putExtra("appId", bean.appId);
        intent.setClass(activity, WXPayEntryActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
