/*
 * Shows Baifubao wap payment inside PingppWebView. initData builds a GET URL from the credential's
 * bfb_wap fields and first loads a local asset page. When that page first finishes, the client
 * navigates to the built URL. Later navigations are matched against result_url, a fixed Baifubao
 * transaction page and Baidu passport pages to set paymentActivity.payResult and payDone or to
 * finish the activity. isFirstLoad tells the first finish of the local page apart from any later
 * return to it.
 */
package com.pingplusplus.android.wap

import android.app.Activity
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import com.pingplusplus.android.PingppWebView
import com.pingplusplus.android.WebViewEx
import org.json.JSONObject

/**
 * Both constructor arguments are force-unwrapped, so passing null throws NullPointerException
 * during construction.
 */
class BfbWebView(activity: Activity?, chargeJson: JSONObject?) : PingppWebView(activity!!, chargeJson!!) {

    private var bfbResultUrl: String? = null // 支付结果回调 url

    /**
     * 是否是第一次访问，第一次访加载的是本地 html，
     * 如果不是第一次访问则直接返回当前支付结果
     */
    private var isFirstLoad = true

    override fun initWebView() {
        webView!!.webViewClient = BfbWebViewClient()
    }

    override fun initData(chargeJson: JSONObject) {

        // 获得 支付结果回调 url,这里会使用这个 url 判断是否支付成功
        bfbResultUrl = chargeJson.getJSONObject("extra").optString("result_url")

        val credential = chargeJson.getJSONObject("credential")
        val bfbWap = credential.getJSONObject("bfb_wap")

        val url = bfbWap.optString("url")
        val urlPieces = ArrayList<String>()

        val keys = bfbWap.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            if ("url" == key) {
                continue
            }
            val pieces = ArrayList<String>()
            pieces.add(key)
            val value = bfbWap.getString(key)
            pieces.add(value)
            urlPieces.add(TextUtils.join("=", pieces))
        }

        // A credential holding only url, or nothing, ends the payment as invalid_credential before
        // any page loads.
        if (urlPieces.size == 0) {
            paymentActivity.finishWithError("fail", "invalid_credential")
            return
        }

        val separator = "?"
        // loadUrl must be set before the local page loads, because that page's first
        // onPageFinished navigates to it.
        loadUrl = url + separator + TextUtils.join("&", urlPieces)

        loadPage("file:///android_asset/pingpp_web.html", null)
    }

    inner class BfbWebViewClient : WebViewEx.WebViewClientEx() {
        override fun onPageFinished(view: WebView, url: String) {
            // The first finish of the local page is what starts the real payment navigation.
            if (url == "file:///android_asset/pingpp_web.html" && isFirstLoad) {
                isFirstLoad = false
                webView!!.loadUrl(loadUrl)
            } else if (url == "file:///android_asset/pingpp_web.html" && !isFirstLoad) {
                // Reaching the local page again finishes with whatever payResult holds at that
                // moment.
                paymentActivity.finishWithResult(paymentActivity.payResult)
            } else if (url != "file:///android_asset/pingpp_web.html") {
                progressBar.visibility = View.GONE
            }
            // Checked independently of the branches above, so any URL ending in #PayResult marks
            // success.
            if (url.endsWith("#PayResult")) {
                paymentActivity.payResult = "success"
                payDone = true
            }
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

            // The first result_url match only records success; a match once pay is already done
            // finishes the activity with success.
            if (bfbResultUrl != null && url.startsWith(bfbResultUrl!!)) {
                if (isPayDone) {
                    paymentActivity.finishWithResult("success")
                } else {
                    paymentActivity.payResult = "success"
                    payDone = true
                }
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Exact string matches: the transaction page only records success, and the home page
            // finishes with the current result.
            if ("https://www.baifubao.com/wap/0/wallet/0/transaction/0" == url) {
                paymentActivity.payResult = "success"
            } else if ("https://m.baifubao.com/" == url) {
                paymentActivity.finishWithResult(paymentActivity.payResult)
            } else if (url.contains("http://wappass.baidu.com/passport/reg?") || url.contains("http://wappass.baidu.com/passport/getpass?") || url.contains("http://wappass.baidu.com/passport/agreement?")) {
                loadPage(url)
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }
    }


}
