/*
 * Object exposed to WebView JavaScript: each showPosition call from the page notifies the listener
 * set through setListener, and nothing happens while none is set.
 */
package com.drasatro.common.components;

import android.webkit.JavascriptInterface;

public class JsLocationBridge {
    private PositionListener listener = null;

    public void setListener(PositionListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void showPosition(String location){
        if(listener != null){
            listener.onPosition();
        }
    }

    public interface PositionListener {
        void onPosition();
    }
}
