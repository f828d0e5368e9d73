/*
 * Share screen for a download link read from OnlineConfig. It can share the link as a webpage,
 * copy it to the clipboard, or ask the server for a QR code image and show it in a share dialog.
 * The QR path runs fetchQrCodeBitmap on a ThreadPoolUtils worker. It then posts back through the
 * activity's handler to dismiss the loading dialog and render the share view into a bitmap.
 * shareUrl is set in onCreate and read by every action, by the request and by the description
 * text.
 */
package com.drasatro.plw.act;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.ShareHelper;
import com.drasatro.plw.component.WebPageLauncher;
import com.drasatro.plw.component.progress.ImageShareDialog;

import org.json.JSONObject;

/**
 * 客户端分享下载页：分享下载链接、生成二维码、复制链接。
 */

public class ActSharedLocal extends BaseActivity {

	/**
	 * Created with the activity on the main thread, so posts from the QR worker run there;
	 * onDestroy clears them.
	 */
	private final Handler handler = new Handler();

	/**
	 * After onCreate it starts with http: or https:.
	 */
	private String shareUrl;

	/** 生成二维码bitmap */
	private Bitmap fetchQrCodeBitmap() {
		// Blocks on the network while asking for a 300 by 300 image of shareUrl. Returns null in
		// any of these cases: the reply code is not "200" (a missing code defaults to "{}"), state
		// is not "1", qrcodeContent is empty, the bytes do not decode, or anything throws.
		Bitmap shareBitmap = null;
		String content = shareUrl;
		try {
			JSONObject params = new JSONObject();
			params.put("upk", UserManager.getUserId());
			params.put("deviceType", "1");
			params.put("deviceId", DeviceUtils.getDeviceId(this));
			params.put("token", UserManager.getUserToken());
			params.put("content", content);
			params.put("height", "300");
			params.put("width", "300");
			JSONObject respJsonObject = HttpClient.request(ApiUrls.getQrcodeUrl(), "POST", params);
			if ("200".equals(JsonParseUtils.optString(respJsonObject, "code", "{}"))) {
				String retStr = JsonParseUtils.optString(respJsonObject, "ret", "{}");
				JSONObject retJsonObject = new JSONObject(retStr);
				String state = retJsonObject.getString("state");
				if ("1".equals(state)) {
					JSONObject result = retJsonObject.getJSONObject("result");
					String img = JsonParseUtils.optString(result, "qrcodeContent", "");
					if (!StringUtils.isEmpty(img)) {
						byte[] bytes = Base64.decode(img, Base64.DEFAULT);
						Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
						shareBitmap = bitmap;
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return shareBitmap;
	}

	/** 显示二维码分享对话框 */
	private void showShareImage(final Bitmap shareBitmap) {
		// A null bitmap shows nothing; loadQrCode has already dismissed the loading dialog.
		if (shareBitmap != null) {
			final View view = findViewById(R.id.view_share);
			ImageView iv_qr = (ImageView) findViewById(R.id.iv_qr);
			iv_qr.setImageBitmap(shareBitmap);
			// Before layout the view reports 0, so the snapshot falls back to the screen width and
			// 440 dp. A laid-out view of 1080 by 1320 gives a bitmap of exactly that size.
			int width = view.getWidth();
			int bitmapWidth = width == 0 ? ScreenUtils.getScreenWidth() : width;
			int height = view.getHeight();
			int bitmapHeight = height == 0 ? ScreenUtils.dp2px(440.0F) : height;
			final Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
			Canvas cv = new Canvas(bitmap); // 构建一个画布
			// RGB_565 has no alpha channel, so the background is painted first to fill areas the
			// view leaves transparent.
			cv.drawColor(getResources().getColor(R.color.color_bg_v3)); // 填充背景色
			view.draw(cv); // 将该View渲染到画布上

			ImageShareDialog dialog = new ImageShareDialog(this,
					new ImageShareDialog.BitmapProvider() {
						@Override
						public Bitmap getBitmap() {
							return bitmap;
						}
					});
			dialog.show(9, 2);
		}
	}

	/** 打开app网页 */
	private void openLocalWebPage() {

		// The hook runs before the page opens; ActWebView receives the article URL and the app
		// name as its url and title extras.
		NoOpHooks.beforeOpenWebPage(this);

		final Intent intent = new Intent();
		intent.setClass(this, ActWebView.class);
		intent.putExtra("url", ApiUrls.getH5ArticleUrl());
		intent.putExtra("title", this.getString(R.string.app_name));
		startActivity(intent);
	}

	/** 加载二维码 */
	private void loadQrCode() {
		// A blank URL skips the request, and no dialog appears.
		if (StringUtils.isBlank(shareUrl)) {
			return;
		}

		LoadingDialogUtils.show(this, R.string.progress_title, R.string.progress_message_dealing);
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; only the posted runnable touches views.
				final Bitmap bitmap = fetchQrCodeBitmap();
				handler.post(new Runnable() {
					@Override
					public void run() {
						LoadingDialogUtils.dismiss();
						showShareImage(bitmap);
					}
				});
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_share_local);
		bindBackClick(findViewById(R.id.view_back));

		shareUrl = OnlineConfig.getShareUrl();

		if (!shareUrl.startsWith("http:") && !shareUrl.startsWith("https:")) {
			shareUrl = "https://" + shareUrl;
		}

		findViewById(R.id.tv_action0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ShareHelper shareHelper = new ShareHelper(ActSharedLocal.this);
				BitmapDrawable drawable = (BitmapDrawable) ActSharedLocal.this.getResources()
						.getDrawable(R.drawable.app_share);
				// Shares shareUrl on CHANNEL_WX with the app_share bitmap, the app name and
				// share_local_link_desc2.
				shareHelper.shareWebpage(ActSharedLocal.this,
						drawable.getBitmap(),
						ActSharedLocal.this.getString(R.string.app_name),
						ActSharedLocal.this.getString(R.string.share_local_link_desc2), shareUrl,
						ShareHelper.ShareChannel.CHANNEL_WX, null);
			}
		});

		findViewById(R.id.tv_action1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadQrCode();
			}
		});

		findViewById(R.id.tv_action2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// The URL is copied before the dialog shows. Confirming opens the same URL through
				// WebPageLauncher; cancel passes no listener.
				clip.setText(shareUrl);
				DialogUtils.showConfirmDialog(
						ActSharedLocal.this,
						R.string.str_tishi,
						R.string.share_local_copy_tip,
						R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								WebPageLauncher.openUrl(ActSharedLocal.this,
										shareUrl);
							}
						}, R.string.cancel, null);
			}
		});

		findViewById(R.id.tv_text1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openLocalWebPage();
			}
		});

		TextView tv_text0 = (TextView) findViewById(R.id.tv_text0);
		String descText = getString(R.string.share_local_web_desc, shareUrl);
		SpannableString spannableString = new SpannableString(descText);

		int color = this.getResources().getColor(R.color.c4);

		// Colors the last shareUrl.length() + 5 characters of the formatted text. With a
		// 30-character URL, the final 35 characters take color c4.
		spannableString.setSpan(new ForegroundColorSpan(color), descText.length() - shareUrl.length() - 5, descText.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		tv_text0.setText(spannableString);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes a pending QR result so showShareImage does not run after destroy.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onPause() {
		com.drasatro.common.utils.ActivityHelper.saveLastPauseTime(this, "软件下载-ActSharedLocal");
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.drasatro.common.utils.ActivityHelper.showAdIfExpired(this, "软件下载-ActSharedLocal");
	}

}
