// Stand-in for the Ping++ SDK (com.pingplusplus.android), whose classes the tree lacks; written for this app.
package com.pingplusplus.android;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.json.JSONObject;

/**
 * Base of the SDK's wap payment pages (BfbWebView, JDPayWebView): a WebView with a progress bar
 * inside the payment activity. {@link #show()} puts it on screen, lets the subclass set up its
 * client (initWebView) and read the charge (initData), which then loads its page with loadPage.
 * The billing stand-in's PaymentActivity opens none of them.
 */
public abstract class PingppWebView {

    protected PaymentActivity paymentActivity;
    protected WebView webView;
    protected ProgressBar progressBar;
    protected String loadUrl;
    protected boolean payDone = false;
    protected boolean redirecting = false;
    private final JSONObject chargeJson;

    public PingppWebView(Activity activity, JSONObject chargeJson) {
        this.paymentActivity = (PaymentActivity) activity;
        this.chargeJson = chargeJson;
        this.webView = new WebViewEx(activity);
        this.progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
    }

    protected abstract void initWebView();

    protected abstract void initData(JSONObject chargeJson);

    public boolean isPayDone() {
        return payDone;
    }

    /** Puts the page into the payment activity and starts loading it. */
    public void show() {
        FrameLayout root = new FrameLayout(paymentActivity);
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        paymentActivity.setContentView(root);
        initWebView();
        try {
            initData(chargeJson);
        } catch (Exception e) {
            PingppLog.a(e);
            paymentActivity.finishWithError(PaymentActivity.RESULT_FAIL, "invalid_credential");
        }
    }

    public void loadPage(String url) {
        loadPage(url, null);
    }

    /** Loads url, as a POST of postData when it is given. */
    public void loadPage(String url, byte[] postData) {
        if (webView == null || url == null) {
            return;
        }
        redirecting = true;
        progressBar.setVisibility(android.view.View.VISIBLE);
        if (postData != null) {
            webView.postUrl(url, postData);
        } else {
            webView.loadUrl(url);
        }
    }
}
