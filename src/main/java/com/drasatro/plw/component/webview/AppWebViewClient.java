/*
 * Routes WebView navigations and resource requests by URL scheme. Web links stay in the view,
 * app-scheme links become activity launches, and other schemes go to any app that can view them.
 * Web links get the user's token appended when they contain "tokenflag" and their host matches the
 * host of the first history entry. Both shouldOverrideUrlLoading and shouldInterceptRequest use
 * resolveIntent for the JS_SCHEME_PREFIX scheme, and the stored context launches every activity.
 */
package com.drasatro.plw.component.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.plw.biz.UrlRouter;
import com.drasatro.plw.biz.UserManager;

public class AppWebViewClient extends WebViewClient {
	Context context;

	public AppWebViewClient(Context context) {
		this.context = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true after loadUrl makes the view load the possibly rewritten URL itself
		// instead of the original one.
		if (url.startsWith("http") || url.startsWith("https")) {
			view.loadUrl(isPageHost(view, url) ? appendToken(url) : url);
			return true;
		} else if (url.startsWith(AppConstants.JS_SCHEME_PREFIX)) {
			Intent intent = resolveIntent(url);
			// When the router gives no intent, control falls through to false and the WebView
			// handles the URL.
			if (intent != null) {
				context.startActivity(intent);
				return true;
			}
		} else if (url.startsWith(AppConstants.SCPLW_NAME)) {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			context.startActivity(i);
			return true;
		} else {
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// An activity is launched only when one can handle the URL, which keeps startActivity
			// from throwing ActivityNotFoundException; otherwise the method returns false.
			if (intent.resolveActivity(context.getPackageManager()) != null) {
				context.startActivity(intent);
				return true;
			}
		}
		return false;
	}

	private String appendToken(String url) {
		if (url != null && url.indexOf("tokenflag") > 0) {
			if (url.indexOf("?") > 0) {
				return url + "&token=" + UserManager.getUserToken();
			} else {
				return url + "?token=" + UserManager.getUserToken();
			}
		} else {
			return url;
		}
	}

	// The page the app opened is the first one in the view's history.
	private boolean isPageHost(WebView view, String url) {
		// An empty history gives a null item, so no host matches and no token is added; a URL
		// without a host never matches either.
		WebHistoryItem page = view.copyBackForwardList().getItemAtIndex(0);
		String host = page == null ? null : Uri.parse(page.getUrl()).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
	}

	protected Intent resolveIntent(String url) {
		Intent intent = UrlRouter.resolveIntent(context, url);
		if (intent != null) {
			return intent;
		}
		return null;
	}

	@Override
	@SuppressLint("NewApi")
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		boolean remote = url.startsWith("http") || url.startsWith("https") || url.startsWith("data:");
		if (remote) {
			// http, https and data: requests get the default handling.
			return super.shouldInterceptRequest(view, url);
		}
		if (url.equalsIgnoreCase("about:blank")) {
			return null;
		}
		if (url.startsWith(AppConstants.JS_SCHEME_PREFIX)) {
			Intent intent = resolveIntent(url);
			if (intent != null) {
				context.startActivity(intent);
			}
			// Returning null lets the WebView carry on with its own loading after the launch.
			return null;
		}
		if (url.startsWith(AppConstants.SCPLW_NAME)) {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			// A part of the page opens only this app's own screens.
			i.setPackage(context.getPackageName());
			context.startActivity(i);
			return null;
		}
		return null;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		if (url.startsWith("tel:")) {
			// tel: resources skip the superclass callback.
			return;
		}
		super.onLoadResource(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

	}

}
