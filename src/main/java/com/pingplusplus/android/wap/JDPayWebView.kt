/*
 * Runs JD Pay wap payment inside PingppWebView. initData URL-encodes the jdpay_wap credential
 * fields into a form body and posts it to channelUrl, or to a default endpoint. The client then
 * watches navigations. A success_url prefix or an exact fail_url ends the activity with success or
 * fail and destroys the WebView. A page load starting with success_url records success in two
 * steps, like BfbWebView.
 */
package com.pingplusplus.android.wap

import android.app.Activity
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import com.pingplusplus.android.PingppLog
import com.pingplusplus.android.PingppWebView
import com.pingplusplus.android.WebViewEx
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class JDPayWebView(activity: Activity?, credential: JSONObject?) : PingppWebView(activity!!, credential!!) {

    private var successUrl: String? = null
    private var failUrl: String? = null
    /**
     * A navigation starting with this prefix clears redirecting before the default handling runs.
     */
    private val jdpayResultUrl = "https://h5pay.jd.com/jdpay/payResult?"

    companion object {}


    override fun initWebView() {
        webView!!.webViewClient = JDPayWebViewClient()
    }

    override fun initData(chargeJson: JSONObject) {
        val extra = chargeJson.optJSONObject("extra")
        successUrl = extra.optString("success_url")
        failUrl = extra.optString("fail_url")
        val credential = chargeJson.getJSONObject("credential")
        val jdpayJSON = credential.getJSONObject("jdpay_wap")
        PingppLog.d("PaymentActivity start jdpay_wap credential : $credential")

        // Used only when the credential has no channelUrl key.
        var loadUrl = "https://m.jdpay.com/wepay/web/pay"
        val urlPieces = ArrayList<String>()
        val keys = jdpayJSON.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            if ("channelUrl" == key) {
                loadUrl = jdpayJSON.getString(key)
            } else {
                val pieces = ArrayList<String>()
                pieces.add(key)
                try {
                    // If encoding throws, the piece holds only the key, so the joined entry has no
                    // "=".
                    pieces.add(URLEncoder.encode(jdpayJSON.getString(key), "UTF-8"))
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }

                urlPieces.add(TextUtils.join("=", pieces))
            }
        }
        // A credential holding only channelUrl, or no keys, ends the payment as
        // invalid_credential.
        if (urlPieces.size == 0) {
            paymentActivity.finishWithError("fail", "invalid_credential")
            return
        }

        val orderInfo = TextUtils.join("&", urlPieces)
        val postData = orderInfo.toByteArray()

        // The encoded form bytes go to loadPage along with the target URL.
        loadPage(loadUrl, postData)
    }

    inner class JDPayWebViewClient : WebViewEx.WebViewClientEx() {

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // The progress bar is hidden after every finished page, with no URL check.
            progressBar.visibility = View.GONE
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // The first success_url page start records success; a later one, after pay is done,
            // finishes the activity.
            if (successUrl != null && url.startsWith(successUrl!!)) {
                if (isPayDone) {
                    paymentActivity.finishWithResult("success")
                } else {
                    paymentActivity.payResult = "success"
                    payDone = true
                }
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Success uses a prefix match but fail needs an exact match. Either one finishes the
            // activity, destroys the WebView, nulls the field and returns true, so no further load
            // happens.
            if (url.startsWith(successUrl!!)) {
                paymentActivity.finishWithResult("success")
                webView!!.destroy()
                webView = null
                PingppLog.d("jdPay success")
                return true
            } else if (url == failUrl) {
                paymentActivity.finishWithResult("fail")
                webView!!.destroy()
                webView = null
                PingppLog.d("jdPay fail")
                return true
            } else if ("https://www.jdpay.com/" == url) {
                // This branch has no return, so the same URL also reaches super below after
                // loadPage.
                loadPage(url)
            } else if (url.startsWith(jdpayResultUrl)) {
                redirecting = false
            }
            return super.shouldOverrideUrlLoading(view, url)
        }
    }
}
