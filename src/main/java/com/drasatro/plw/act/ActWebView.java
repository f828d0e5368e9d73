/*
 * Shows a web page in a WebView and connects it to native sign-in, authorization and app-download
 * flows. The page URL comes from the "url" extra and gets a token when it contains "tokenflag".
 * Links go through a WebViewClient that keeps http(s) in the view, sends app schemes to intents,
 * and turns three custom URLs into refresh, activate and download actions. Network calls run on a
 * thread pool and report back only as UiHandler messages, which act on the main thread. The latest
 * authorization record is kept in downloadInfo, and the page receives state through its
 * setStateData JavaScript function.
 */
package com.drasatro.plw.act;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import binder.OnConfirmListener;

import com.drasatro.common.components.AuthDialog;
import com.drasatro.common.components.CommonDialog;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.ApkDownloader;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DownloadHelper;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.KeyboardUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.PreferenceUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.TextBundle;
import com.drasatro.plw.biz.UrlRouter;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.ShareHelper;
import com.drasatro.plw.component.webview.WebAppBridge;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * JavaScript is turned on in onCreate, and the page also reaches native code through the appJs
 * interface, so the lint warning for that setting is silenced for the whole class.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ActWebView extends BaseActivity {

	/**
	 * Runs the UI side of worker results on the Looper of the thread that creates it, which is the
	 * main thread because onCreate builds it. It holds the activity weakly, so a message still
	 * queued after the activity is gone keeps nothing alive.
	 */
	private static class UiHandler extends Handler {
		
		WeakReference<ActWebView> activityRef;

		UiHandler(ActWebView activity) {
			activityRef = new WeakReference<>(activity);
		}

		public void handleMessage(Message msg) {
			// Messages that arrive after the activity has been collected are dropped.
			ActWebView activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			// obj is the auth state string sent by queryAuthState; handleState pushes it to the
			// page and may go on to open or download.
			case 5:
				LoadingDialogUtils.dismissProgressDialog();
				activity.handleState((String) msg.obj);
				break;
			case 51:
				LoadingDialogUtils.dismissProgressDialog();
				ToastUtils.showToast(activity, R.string.modify_pass_success);
				activity.finish();
				break;
			case 52:
				LoadingDialogUtils.dismissProgressDialog();
				if (TextUtils.isEmpty((String) msg.obj)) {
					ToastUtils.showToast(activity, R.string.request_failed_2);
				} else {
					ToastUtils.showToast(activity, (String) msg.obj);
				}
				KeyboardUtils.hideSoftInput(activity);
				break;
			case 53:
			// 68 is sent by both workers for an exception, an unknown state or state "0"; any
			// rspMsg put in obj is ignored here and the fixed busy text is shown.
			case 68:
				LoadingDialogUtils.dismissProgressDialog();
				ToastUtils.showToast(activity, R.string.system_busy);
				break;
			// obj is the TextBundle that fetchAuthInfo built from the server result.
			case 67:
				LoadingDialogUtils.dismissProgressDialog();
				activity.pushStateToPage((TextBundle) msg.obj);
				break;
			case 118: // 普通错误，显示合适的Toast
				LoadingDialogUtils.dismissProgressDialog();
				// Both workers send 118 with the msg_invalid_request text when the response code
				// is not "200".
				ToastUtils.showToast(activity, (String) msg.obj);
				break;
			case 119: // 退出登录
				LoadingDialogUtils.dismissProgressDialog();
				// The whole message is passed on; its obj holds the server's rspMsg or the
				// login_code_error fallback.
				UserManager.logoutWithMessage(activity, msg);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Filled by fetchAuthInfo: name is the auth state, desc the package checked for install,
	 * imgUrl the md5 given to the downloader, linkUrl the download URL and extra the intent action
	 * to open.
	 */
	private TextBundle downloadInfo; // 授权信息
	private ProgressBar progressBar;
	private WebView webView;
	private UiHandler handler;
	private String shareDesc, shareTitle;
	/**
	 * Set from the "allowResetTitle" extra; when true, page titles replace the header text.
	 */
	private boolean resetTitle = false;
	/**
	 * Cleared before a custom action URL is handled, so the bar stays hidden until a load reaches
	 * 100; it is then set back to true.
	 */
	private boolean showProgress = true;
	/**
	 * Read from preferences in onCreate with a default of true; while true, onPause and onResume
	 * skip the pause-time and ad calls.
	 */
	boolean privacyFirst = true;
	/**
	 * Request code for ActLogin; onActivityResult uses it to react only to the login screen.
	 */
	private final int loginRequestCode = 160;

	/**
	 * Receives the state returned by the sync request, writes it into the current record and
	 * pushes it to the page. State "1" goes straight on: if the package in desc is installed the
	 * open dialog appears, otherwise the download starts.
	 */
	private void handleState(String state) {
		if (downloadInfo == null) {
			return;
		}

		downloadInfo.name = state;
		pushStateToPage(downloadInfo);
		if ("1".equals(state)) {
			if (ActivityHelper.isJobAppInstalled(this, downloadInfo.desc)) {
				showOpenSettingsDialog();
			} else {
				startDownload();
			}
		}
	}

	private String appendToken(String url) {
		if (url != null && url.indexOf("tokenflag") > 0) { // 需要token参数
			if (url.indexOf("?") > 0) {
				url += ("&token=" + UserManager.getUserToken());
			} else {
				url += ("?token=" + UserManager.getUserToken());
			}
		}
		return url;
	}

	/**
	 * Compares the host of url with the host of pageUrl, ignoring case; false when pageUrl is
	 * empty, url is null or pageUrl has no host. shouldOverrideUrlLoading uses it to decide
	 * whether a followed link gets the token.
	 */
	private boolean isPageHost(String url) {
		if (TextUtils.isEmpty(pageUrl) || url == null) {
			return false;
		}
		String host = Uri.parse(pageUrl).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
	}

	private void refreshState() {
		fetchAuthInfoAsync();
	}

	/**
	 * Taken from the "url" extra; used for the first load, host matching and the shared link.
	 */
	private String pageUrl;

	/**
	 * The app_share drawable is cast to BitmapDrawable for its bitmap, then shared together with
	 * the title and description extras and pageUrl as the link.
	 */
	private void shareContent() {
		ShareHelper helper = new ShareHelper(this);
		BitmapDrawable d = (BitmapDrawable) this.getResources().getDrawable(R.drawable.app_share);
		helper.prepareWebsite(this, d.getBitmap(), shareTitle, shareDesc, pageUrl, null);
		helper.showChannelPicker();
	}

	// 网络请求线程
	private void queryAuthState() {
		try {
			JSONObject params = new JSONObject();
			params.put("upk", UserManager.getUserId());
			params.put("deviceType", "1");
			params.put("deviceId", DeviceUtils.getDeviceId(this));
			params.put("token", UserManager.getUserToken());
			params.put("deviceSummary", DeviceUtils.getDeviceSummary(this));
			params.put("type", "1".equals(downloadInfo.name) ? "0" : "1");
			// 提交请求
			JSONObject jsonRsp = HttpClient.request(ApiUrls.getAuthorizationSyncUrl(), "POST", params);
			// A response without "code" falls to "-1" and so to the 118 branch.
			String code = JsonParseUtils.optString(jsonRsp, "code", "-1");
			if ("200".equals(code)) { // 数据请求成功
				// ret arrives as a JSON string; getString throws when "state" is missing, which
				// lands in the catch and sends 68.
				String retStr = JsonParseUtils.optString(jsonRsp, "ret", "{}");
				JSONObject ret = new JSONObject(retStr);
				String state = ret.getString("state");
				if ("-1".equals(state)) { // 错误
					Message msg = Message.obtain();
					msg.what = 119;
					msg.obj = JsonParseUtils.optString(ret, "rspMsg", getString(R.string.login_code_error));
					handler.sendMessage(msg);
				} else if ("0".equals(state)) { // 系统繁忙
					Message msg = Message.obtain();
					msg.what = 68;
					msg.obj = JsonParseUtils.optString(ret, "rspMsg", getString(R.string.system_busy));
					handler.sendMessage(msg);
				} else if ("1".equals(state)) { // 获取数据成功
					JSONObject obj = ret.optJSONObject("result");
					Message msg = Message.obtain();
					msg.what = 5;
					// Only result.state is forwarded, defaulting to "0" when that key is absent.
					msg.obj = JsonParseUtils.optString(obj, "state", "0");
					handler.sendMessage(msg);
				} else { // 未知错误
					handler.sendEmptyMessage(68);
				}
			} else { // 服务器异常
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			// 请求异常
			e.printStackTrace();
			handler.sendEmptyMessage(68);
		}
	}

	private void downloadApk(String urlStr, String eMsg, String eTag) {
		DownloadHelper.getInstance().download(urlStr);
		ToastUtils.showToast(this, R.string.str_downloading_apk);
	}

	/**
	 * Loads nothing while pageUrl is empty; the token rule of appendToken applies.
	 */
	private void loadPageUrl() {
		if (TextUtils.isEmpty(pageUrl)) return;
		webView.loadUrl(appendToken(pageUrl));
	}

	// 网络请求线程
	private void fetchAuthInfo() {
		try {
			JSONObject params = new JSONObject();
			params.put("upk", UserManager.getUserId());
			params.put("deviceType", "1");
			params.put("deviceId", DeviceUtils.getDeviceId(this));
			params.put("token", UserManager.getUserToken());
			// 提交请求
			JSONObject jsonRsp = HttpClient.request(ApiUrls.getAuthorizationInfoUrl(), "POST", params);
			String code = JsonParseUtils.optString(jsonRsp, "code", "-1");
			if ("200".equals(code)) { // 数据请求成功
				String retStr = JsonParseUtils.optString(jsonRsp, "ret", "{}");
				JSONObject ret = new JSONObject(retStr);
				String state = ret.getString("state");
				if ("-1".equals(state)) { // 错误
					Message msg = Message.obtain();
					msg.what = 119;
					msg.obj = JsonParseUtils.optString(ret, "rspMsg", getString(R.string.login_code_error));
					handler.sendMessage(msg);
				} else if ("0".equals(state)) { // 系统繁忙
					Message msg = Message.obtain();
					msg.what = 68;
					msg.obj = JsonParseUtils.optString(ret, "rspMsg", getString(R.string.system_busy));
					handler.sendMessage(msg);
				} else if ("1".equals(state)) { // 获取数据成功
					JSONObject obj = ret.optJSONObject("result");
					// Every missing key becomes "0" rather than an empty string.
					TextBundle updateInfo = new TextBundle();
					updateInfo.name = JsonParseUtils.optString(obj, "state", "0");
					updateInfo.desc = JsonParseUtils.optString(obj, "package", "0");
					updateInfo.imgUrl = JsonParseUtils.optString(obj, "md5", "0"); // 签名验证
					updateInfo.linkUrl = JsonParseUtils.optString(obj, "url", "0"); // 下载地址
					updateInfo.extra = JsonParseUtils.optString(obj, "action", "0");
					
					Message msg = Message.obtain();
					msg.what = 67;
					msg.obj = updateInfo;
					handler.sendMessage(msg);
				} else { // 未知错误
					handler.sendEmptyMessage(68);
				}
			} else { // 服务器异常
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			// 请求异常
			e.printStackTrace();
			handler.sendEmptyMessage(68);
		}
	}

	/**
	 * Stores the record as downloadInfo and passes JSON to the page. install is 1 or 0 from the
	 * package check, and name is inserted unquoted, so the text is valid JSON only when name is a
	 * number. For example, installed with name "1" gives setStateData('{"install":1,"auth":1}').
	 */
	private void pushStateToPage(TextBundle updateInfo) {
		if (updateInfo == null)
			return;
		downloadInfo = updateInfo;
		boolean installed = ActivityHelper.isJobAppInstalled(this, updateInfo.desc);
		String status = (installed ? "1" : "0");
		String argJs = "{" + "\"install\":" + status + ",\"auth\":" + updateInfo.name + "}";
		webView.loadUrl("javascript:setStateData('" + argJs + "')");
	}

	/**
	 * 显示登录提示框
	 */
	private void showLoginDialog() {
		// Confirming opens ActLogin for a result under loginRequestCode; cancel has no listener
		// and only closes the dialog.
		DialogUtils.showConfirmDialog(this, R.string.dialog_tips, R.string.dlg_to_login_tips, R.string.dlg_btn_to_login, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(ActWebView.this, ActLogin.class);
				startActivityForResult(intent, loginRequestCode);
			}
		}, R.string.cancel, null);
	}

	// 授权激活
	private void onAuthActivate() {
		// Sign-in comes first. State "1" skips the confirmation and goes to open or download; any
		// other state shows AuthDialog, whose confirm submits the change.
		if (!UserManager.isLoggedIn()) {
			showLoginDialog();
			return;
		}
		if (null == downloadInfo || isFinishing()) return;
		if ("1".equals(downloadInfo.name)) {
			if (ActivityHelper.isJobAppInstalled(this, downloadInfo.desc)) {
				showOpenSettingsDialog();
			} else {
				startDownload();
			}
		} else {
			final AuthDialog authDialog = new AuthDialog(this);
			authDialog.setConfirmListener(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int btn) {
					submitAuthState();
				}
			});
			// Outside touches don't close the dialog, so the user must answer it.
			authDialog.setCanceledOnTouchOutside(false);
			authDialog.show();
		}
	}

	/**
	 * Needs sign-in, a record and both linkUrl and the md5 in imgUrl. The notice dialog is not
	 * waited on: the download is handed to DownloadHelper at once.
	 */
	private void startDownload() { // 下载
		if (!UserManager.isLoggedIn()) {
			showLoginDialog();
			return;
		}
		if (null == downloadInfo || isFinishing()) return;
		if (TextUtils.isEmpty(downloadInfo.linkUrl) || TextUtils.isEmpty(downloadInfo.imgUrl)) {
			ToastUtils.showToast(this, "下载异常，请联系客服");
			return;
		}
        CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(this, getString(R.string.str_tishi), getString(R.string.setting_auth_label10), getString(R.string.str_confirm), "").show();
		DownloadHelper.getInstance().download(downloadInfo.linkUrl, downloadInfo.imgUrl);
	}
	
	// 执行 data_action 按钮动作
	private void handleDownloadAction() {
		// Needs an intent action in extra. When the package is installed it offers to start an
		// activity for that action; otherwise it shows a notice and downloads from linkUrl with
		// the md5.
		if (!UserManager.isLoggedIn()) {
			showLoginDialog();
			return;
		}
		if (null == downloadInfo || isFinishing()) return;
		if (TextUtils.isEmpty(downloadInfo.extra) || TextUtils.isEmpty(downloadInfo.extra)) {
			ToastUtils.showToast(this, "检测异常，请联系客服");
			return;
		}
		if (ActivityHelper.isJobAppInstalled(this, downloadInfo.desc)) { // 已安装则打开
			final String action = downloadInfo.extra;
			CommonDialog dlg = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(this,
                    getString(R.string.str_tishi),
                    getString(R.string.setting_auth_label15),
                    getString(R.string.str_open),
                    getString(R.string.cancel));
			dlg.setOkCallback(new OnConfirmListener() {
                public void onConfirm() {
                    // Any exception from startActivity, such as no matching activity, is caught
                    // and logged, so a bad action does not crash the screen.
                    try {
                        Intent intent = new Intent();
                        intent.setAction(action);
                        intent.addCategory("android.intent.category.DEFAULT");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
			dlg.setCanceledOnTouchOutside(false);
			dlg.show();
			return;
		}
		// 未安装则下载
        CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(this, getString(R.string.str_tishi), getString(R.string.setting_auth_label14), getString(R.string.str_confirm), "").show();
		DownloadHelper.getInstance().download(downloadInfo.linkUrl, downloadInfo.imgUrl);
	}

	// 提示并打开授权信息中的 action
	private void showOpenSettingsDialog() {
		// Same open-by-action prompt with the label9 text, used when the state is already "1" and
		// the package is installed.
		if (null == downloadInfo || isFinishing()) return;
		final String action = downloadInfo.extra;
		CommonDialog dlg = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(this,
                getString(R.string.str_tishi),
                getString(R.string.setting_auth_label9),
                getString(R.string.str_open),
                getString(R.string.cancel));
		dlg.setOkCallback(new OnConfirmListener() {
            public void onConfirm() {
                try {
                    Intent intent = new Intent();
                    intent.setAction(action);
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}

	/**
	 * Does nothing while signed out, so the page gets no state until sign-in succeeds and
	 * onActivityResult calls refreshState.
	 */
	private void fetchAuthInfoAsync() {
		if (!UserManager.isLoggedIn()) {
			return;
		}
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				fetchAuthInfo();
			}
		});
	}

	private void submitAuthState() {
		// The blocking progress dialog is shown before the worker starts; each message
		// queryAuthState can send (5, 68, 118, 119) dismisses it in UiHandler.
		LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				queryAuthState();
			}
		});
	}

	protected Intent buildIntentForUrl(String url) {
		// Callers treat null as no route and fall through to their other handling.
		Intent intent = UrlRouter.resolveIntent(this, url);
		if (null != intent)
			return intent;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (loginRequestCode == requestCode) {
			// Refetches the state only if the user came back from ActLogin signed in.
			if (UserManager.isLoggedIn()) { // 终端已登陆
				refreshState();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_views);
		privacyFirst = PreferenceUtils.getSystemBoolean("privacy_first", true);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		pageUrl = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		resetTitle = getIntent().getBooleanExtra("allowResetTitle", false);
		((TextView) findViewById(R.id.menu_title)).setText(title);
		findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// When this extra is "1", a second button opens another instance of this activity on
		// shuomingUrl.
		if ("1".equals(getIntent().getStringExtra("shuoming"))) {
			final String stitle = getIntent().getStringExtra("shuomingTitle");
			final String surl = getIntent().getStringExtra("shuomingUrl");
			View btn = findViewById(R.id.btn_shuoming);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The view tag holds the last accepted click time, and clicks within 800 ms
					// are ignored: after a click at 1000 ms, one at 1500 (gap 500) is dropped and
					// one at 1900 (gap 900) opens the page.
					Long lasttime = (Long) v.getTag(R.id.tag_data_last_time);
					if (null == lasttime || (System.currentTimeMillis() - lasttime) > 800) {
						v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
						Intent intent = new Intent();
						intent.setClass(ActWebView.this, ActWebView.class);
						// "?upk=" is always added with "?", so shuomingUrl must carry no query of
						// its own.
						intent.putExtra("url", surl + "?upk=" + UserManager.getUserId());
						intent.putExtra("title", stitle);
						startActivity(intent);
					}
				}
			});
		}
		if ("1".equals(getIntent().getStringExtra("share"))) {
			shareDesc = getIntent().getStringExtra("shareDesc");
			shareTitle = getIntent().getStringExtra("shareTitle");
			Button right = (Button) findViewById(R.id.menu_right3);
			right.setVisibility(View.VISIBLE);
			right.setText(R.string.str_fenxiang);
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareContent();
				}
			});
		}
		progressBar = (ProgressBar) findViewById(R.id.pb);
		// 100 matches the 0–100 range that onProgressChanged reports.
		progressBar.setMax(100);
		webView = (WebView) findViewById(R.id.web);
		WebSettings settings = webView.getSettings();
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setSupportZoom(true);
		settings.setNeedInitialFocus(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setTextZoom(100);
		// Every load goes to the network, without the HTTP cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setPluginState(WebSettings.PluginState.ON);

		String webUserAgent = settings.getUserAgentString();
		// Adds a marker and the app's version name to the default user agent string.
		webUserAgent += ("; szshichai/V" + DeviceUtils.getVersionName(getApplication()));
		settings.setUserAgentString(webUserAgent);
		// HTTPS pages will not load HTTP subresources.
		settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		webView.setWebChromeClient(new ProgressChromeClient());
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// An APK URL that contains "#outsideapp" and has the APK mime type is handed to
				// another app via ACTION_VIEW. Any other ".apk" URL or APK mime type is downloaded
				// in-app, and all other downloads are ignored.
				if (url.contains(".apk") && "application/vnd.android.package-archive".equals(mimetype) && url.contains("#outsideapp")) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else if (url.endsWith(".apk") || "application/vnd.android.package-archive".equals(mimetype)) {
					ApkDownloader downloader = new ApkDownloader(ActWebView.this, url, "", "");
					downloader.startDownload();
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onLoadResource(WebView view, String url) {
				// tel: resources are kept from the default handling.
				if (url.startsWith("tel:")) {
					return;
				}
				super.onLoadResource(view, url);
			}

			@SuppressLint("NewApi")
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				// http, https and data requests get default loading. The app schemes start
				// activities but still return null, so the WebView carries on with its own
				// loading.
				if (url.startsWith("http") || url.startsWith("https") || url.startsWith("data:")) {
					return super.shouldInterceptRequest(view, url);
				}
				if (url.equalsIgnoreCase("about:blank")) {
					return null;
				} else if (url.startsWith(AppConstants.JS_SCHEME_PREFIX)) {
					Intent intent = buildIntentForUrl(url);
					if (intent != null) {
						startActivity(intent);
					}

				} else if (url.startsWith(AppConstants.SCPLW_NAME)) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri contenturi = Uri.parse(url);
					intent.setData(contenturi);
					// A part of the page opens only this app's own screens.
					intent.setPackage(getPackageName());
					startActivity(intent);
				}
				return null;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http") || url.startsWith("https")) {
					// http(s) links stay in this view; the token is added only for links on the
					// same host as pageUrl, so other hosts never receive it.
					view.loadUrl(isPageHost(url) ? appendToken(url) : url);
					return true;
				} else if (url.startsWith(AppConstants.JS_SCHEME_PREFIX)) {
					// When the router finds no intent, the method falls through to return false
					// and the WebView handles the URL itself.
					Intent intent = buildIntentForUrl(url);
					if (null != intent) {
						startActivity(intent);
						return true;
					}
				} else if (url.startsWith(AppConstants.SCPLW_NAME)) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri contenturi = Uri.parse(url);
					intent.setData(contenturi);
					startActivity(intent);
					return true;
				} else if ("drasatro://checkstate".equalsIgnoreCase(url)) { // refresh
					showProgress = false; refreshState();
					return true;
				} else if ("drasatro://authactive".equalsIgnoreCase(url)) { // 授权激活
					showProgress = false; onAuthActivate();
					return true;
				} else if ("drasatro://download".equalsIgnoreCase(url)) { // 执行 data_action 按钮动作
					showProgress = false; handleDownloadAction();
					return true;
				} else if ("drasatro://sixin".equalsIgnoreCase(url)) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri contenturi = Uri.parse(url);
					intent.setData(contenturi);
					startActivity(intent);
					return true;
				} else {
					// Any other scheme opens externally only if some activity resolves it;
					// otherwise false lets the WebView try it.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					if (intent.resolveActivity(getPackageManager()) != null) {
						startActivity(intent);
						return true;
					}
				}
				return false;
			}

		});
		// Exposes WebAppBridge to page JavaScript under the name "appJs".
		webView.addJavascriptInterface(new WebAppBridge(this), "appJs");
		// Must exist before the first load, because the page's custom URLs start workers that post
		// to it.
		handler = new UiHandler(this);
		loadPageUrl();
	}
	
	@Override
	protected void onDestroy() {
		if (null != webView) {
			// Loading about:blank before destroy stops the running page first.
			webView.loadUrl("about:blank");
			webView.destroy();
		}
        super.onDestroy();
    }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key first walks the web history; only when there is none does the default
		// handling close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) { // 表示按返回键
			webView.goBack(); // 后退 
			return true; // 已处理 
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
    protected void onPause() {
    	if (null != webView) {
			webView.onPause();
		}
		if (!privacyFirst) {
			ActivityHelper.saveLastPauseTime(this, "浏览网页-ActWebView");
		}
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
		if (null != webView) {
			webView.onResume();
		}
		
		if (!privacyFirst) {
			ActivityHelper.showAdIfExpired(this, "浏览网页-ActWebView");
		}
    }

	private class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// When an action URL has hidden the bar, it stays hidden during loading.
			if (showProgress) {
				progressBar.setProgress(newProgress);
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
			} else {
				progressBar.setVisibility(View.GONE);
				if (newProgress == 100) {
					// Reaching 100 re-arms the bar, so the next ordinary load shows progress
					// again.
					showProgress = true;
				}
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Page titles replace the header only when the "allowResetTitle" extra was true.
			if (resetTitle) {
				((TextView) findViewById(R.id.menu_title)).setText(title);
			}
		}
	}
}
