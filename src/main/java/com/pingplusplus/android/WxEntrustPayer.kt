/*
 * Opens a WeChat entrust-deduction web page through the WeChat Open SDK, using the credential JSON
 * for the charge, and receives the SDK's callbacks as its IWXAPIEventHandler. openEntrustWeb
 * checks two credential fields, creates the IWXAPI on first use, registers the app id and sends a
 * WXOpenBusinessWebview request. onResp only logs the response code and text, so callers learn
 * nothing beyond the boolean from openEntrustWeb.
 */
package com.pingplusplus.android

import android.app.Activity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONException
import org.json.JSONObject

class WxEntrustPayer(private val activity: Activity) : IWXAPIEventHandler {
    /**
     * Created on the first openEntrustWeb call and kept for this object's lifetime; it is never
     * reset to null.
     */
    private var api: IWXAPI? = null

    /**
     * 启动微信委托扣款
     *
     * @param data: 从 ping++ 服务器获取的待支付的凭证
     */
    fun openEntrustWeb(data: JSONObject): Boolean {
        try {
            // getString throws JSONException when the key is absent, which the catch below turns
            // into false; a present but empty value is rejected here instead.
            val preEntrustWebId = data.getString("pre_entrustweb_id")
            if (preEntrustWebId.length == 0) {
                PingppLog.d("credential 不正确，未包含正确的 'pre_entrustweb_id'")
                return false
            }
            val appId = data.getString("appid")
            if (appId.length == 0) {
                PingppLog.d("credential 不正确，未包含正确的 'appid'")
                return false
            }
            // Only the first appid seen creates the API object; a later call with another appid
            // reuses it but still registers the new id.
            if (api == null) {
                api = WXAPIFactory.createWXAPI(activity.applicationContext, appId)
            }

            // The install check comes before registerApp, so nothing is registered when the client
            // is missing.
            if (api!!.isWXAppInstalled) {
                api!!.registerApp(appId)
                val req = WXOpenBusinessWebview.Req()
                req.businessType = 12
                val queryInfo = HashMap<String, String>()
                queryInfo["pre_entrustweb_id"] = preEntrustWebId
                req.queryInfo = queryInfo
                // The return value comes straight from sendReq, not from the later onResp
                // callback.
                return api!!.sendReq(req)
            } else {
                PingppLog.d("微信客户端未安装")
                return false
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            return false
        }

    }

    override fun onReq(req: BaseReq) {}

    /**
     * 微信委托扣款
     */
    override fun onResp(resp: BaseResp) {
        // The response is logged and not passed on anywhere.
        val result = "onResp, resp.errCode: " + resp.errCode +
            ", resp.errStr: " + resp.errStr
        PingppLog.d(result)
    }
}
