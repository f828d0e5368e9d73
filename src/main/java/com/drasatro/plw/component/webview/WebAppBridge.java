/*
 * Holds methods that page script can call once this object is registered on a WebView; only the
 * ones marked @JavascriptInterface are exposed. They return the current user's token and id, the
 * device id and version details, open app screens, and start downloads or sharing. Each open
 * method builds SCPLW_NAME + "://biz" + a DeepLinkRouter path and passes it to
 * DeepLinkRouter.handleDeepLink with the stored activity and false. Token and id are read from
 * UserManager on every call, so pages always see the current login state.
 */
package com.drasatro.plw.component.webview;

import android.app.Activity;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.drasatro.common.utils.ApkDownloader;
import com.drasatro.common.utils.App;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.plw.biz.DeepLinkRouter;
import com.drasatro.plw.biz.UserManager;

public class WebAppBridge {
	/**
	 * Serves as the context for the device lookups, the downloads and every deep link.
	 */
	Activity activity;

	public WebAppBridge(Activity context) {
		this.activity = context;
	}

	@JavascriptInterface
	public String getUserToken() {
		return UserManager.getUserToken();
	}

	@JavascriptInterface
	public String getUserUpk() {
		return UserManager.getUserId();
	}

	@JavascriptInterface
	public String getDeviceId() {
		return DeviceUtils.getDeviceId(activity);
	}

	@JavascriptInterface
	public String getVersion() {
		return "3.2.3.4";
	}

	@JavascriptInterface
	public String getVersionCode() {
		// The version code comes from the application instance, not the activity, and is returned
		// as a decimal string; for example, 42 becomes "42".
		int v = DeviceUtils.getVersionCode(App.getInstance());
		return v + "";
	}

	@JavascriptInterface
	public void openMingrenbang() {
		// Opens the screen at DeepLinkRouter.PATH_MAIN.
		String uriString = AppConstants.SCPLW_NAME + "://biz" + DeepLinkRouter.PATH_MAIN;
		Uri uri = Uri.parse(uriString);
		DeepLinkRouter.handleDeepLink(activity, uri, false);
	}

	@JavascriptInterface
	public void openZhinenggui() {
		String uriString = AppConstants.SCPLW_NAME + "://biz" + DeepLinkRouter.PATH_ZIXUANGUI;
		Uri uri = Uri.parse(uriString);
		DeepLinkRouter.handleDeepLink(activity, uri, false);
	}

	@JavascriptInterface
	public void openGuolvwang() {
		String uriString = AppConstants.SCPLW_NAME + "://biz" + DeepLinkRouter.PATH_GLW;
		Uri uri = Uri.parse(uriString);
		DeepLinkRouter.handleDeepLink(activity, uri, false);
	}

	public void openBiz() {
		String uriString = AppConstants.SCPLW_NAME + "://biz" + DeepLinkRouter.PATH_MINGRENBANG;
		Uri uri = Uri.parse(uriString);
		DeepLinkRouter.handleDeepLink(activity, uri, false);
	}

	@JavascriptInterface
	public void openKaijiangzhibo() {
		String uriString = AppConstants.SCPLW_NAME + "://biz" + DeepLinkRouter.PATH_LIVE;
		Uri uri = Uri.parse(uriString);
		DeepLinkRouter.handleDeepLink(activity, uri, false);
	}

	@JavascriptInterface
	public void openTj() {
		String uriString = AppConstants.SCPLW_NAME + "://biz" + DeepLinkRouter.PATH_CHANGTIAO_TJ;
		Uri uri = Uri.parse(uriString);
		DeepLinkRouter.handleDeepLink(activity, uri, false);
	}

	@JavascriptInterface
	public void openJiemeng() {
		String uriString = AppConstants.SCPLW_NAME + "://biz" + DeepLinkRouter.PATH_DREAM;
		Uri uri = Uri.parse(uriString);
		DeepLinkRouter.handleDeepLink(activity, uri, false);
	}

	@JavascriptInterface
	public void openCt() {
		String uriString = AppConstants.SCPLW_NAME + "://biz" + DeepLinkRouter.PATH_CHANGTIAO;
		Uri uri = Uri.parse(uriString);
		DeepLinkRouter.handleDeepLink(activity, uri, false);
	}

	@JavascriptInterface
	public void openYungui(){
		String uriString = AppConstants.SCPLW_NAME + "://biz" + DeepLinkRouter.PATH_YUNGUI_V3;
		Uri uri = Uri.parse(uriString);
		DeepLinkRouter.handleDeepLink(activity, uri, false);
	}

	@JavascriptInterface
	public void downloadApp(String apkUrl, String etag, String version) {
		// The three page-supplied strings go to ApkDownloader unchanged.
		ApkDownloader downloader = new ApkDownloader(activity, apkUrl, etag, version);
		downloader.startDownload();
	}

	@JavascriptInterface
	public void downloadImgAndShare(String imgUrl, String textContent) {
		// Both values are URI-encoded so that characters such as & or = in them cannot split the
		// query. The share screen is reached through the same deep-link route as the open methods.
		String hex = AppConstants.SCPLW_NAME + "://biz/share?u="+Uri.encode(imgUrl) +"&&c="+ Uri.encode(textContent);
		Uri uri = Uri.parse(hex);
		DeepLinkRouter.handleDeepLink(activity, uri, false);
	}

}
