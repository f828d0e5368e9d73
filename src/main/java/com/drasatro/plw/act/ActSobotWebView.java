/*
 * Shows a contact page in a web view and bridges it to the system. The WebViewClient keeps http
 * and https navigation in the page and sends every other scheme through openExternally. The
 * WebChromeClient drives the progress bar and opens the content picker, parking the page's
 * callback in filePathCallback until onActivityResult answers it. The back key walks the page
 * history before closing, and the lifecycle methods pause and resume the web view around
 * ActivityHelper's pause-time bookkeeping.
 */
package com.drasatro.plw.act;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.plw.R;

/**
 * Customer service (在线客服): the contact page handed over in the "url" extra, under the "title"
 * extra, in a web view like ActWebView's. Web links stay in the page; phone, mail and app links go
 * to the system; the page may ask for a picture to send, which the system picker provides.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ActSobotWebView extends BaseActivity {
    /**
     * Ties the picker result in onActivityResult back to the launch in onShowFileChooser; both
     * sides must use the same value.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 180;

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * The page's pending file request, set in onShowFileChooser and cleared once it has been
     * answered or the launch failed.
     */
    private ValueCallback<Uri[]> filePathCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_views);
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.menu_title)).setText(TextUtils.isEmpty(title) ? getString(R.string.sobot_title) : title);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.pb);
        progressBar.setMax(100);
        webView = (WebView) findViewById(R.id.web);
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setTextZoom(100);
        // Lets an https page load http resources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // Keeps the default agent and appends "; szshichai/V" plus the app's version name, so the
        // server can tell the app and its version.
        settings.setUserAgentString(settings.getUserAgentString() + "; szshichai/V" + DeviceUtils.getVersionName(getApplication()));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the web view load the link itself; tel:, mailto: or app
                // schemes go to openExternally, and returning true keeps the web view from trying
                // them.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                openExternally(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Hidden when loading reaches 100 and shown again as soon as a new load reports
                // less.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // A request still waiting is answered with null first, so the page is not left
                // holding an unanswered callback when a new one replaces it.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = callback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                try {
                    startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST_CODE);
                    return true;
                } catch (ActivityNotFoundException e) {
                    // With no app to pick a file, the callback is dropped and false tells the web
                    // view the request was not handled.
                    filePathCallback = null;
                    return false;
                }
            }
        });

        // With no url the web view stays blank.
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /** Phone, mail and app links are handed to whatever the system has for them. */
    private void openExternally(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // If no app can handle the scheme, the link is ignored without a message.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_REQUEST_CODE && filePathCallback != null) {
            // On cancel parseResult gives null, so the page learns nothing was picked; clearing
            // the field afterwards lets the next request start clean.
            Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back steps through the page history first; only on the first page does it fall through
        // and close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Navigating to about:blank first stops the loaded page before the web view is
            // destroyed.
            webView.loadUrl("about:blank");
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            // Pauses the web view's work while the screen is hidden; onResume restarts it.
            webView.onPause();
        }
        ActivityHelper.saveLastPauseTime(this, "在线客服-ActSobotWebView");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
        ActivityHelper.showAdIfExpired(this, "在线客服-ActSobotWebView");
    }
}
