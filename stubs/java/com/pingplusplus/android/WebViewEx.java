// Stand-in for the Ping++ SDK (com.pingplusplus.android), whose classes the tree lacks; written for this app.
package com.pingplusplus.android;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The SDK's WebView with JavaScript on, and the base client its wap pages extend. */
public class WebViewEx extends WebView {

    public WebViewEx(Context context) {
        this(context, null);
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    /** Keeps every page in this WebView instead of handing links to a browser. */
    public static class WebViewClientEx extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }
}
