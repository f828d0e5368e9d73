/*
 * Runs the launch splash: once the privacy dialog is accepted, or was accepted on an earlier run,
 * it initialises app modules, refreshes the online config and asks the server which start-screen
 * ad to use, then hands off to AppStarter. Navigation is driven by delayed messages on
 * SplashHandler. An 8-second fallback is queued first, and AdConfigTask's result queues a
 * 1.2-second message that either goes straight to AppStarter or also opens ActShowBrand. The skip
 * button cuts the wait short. Version-check and update helpers show blocking dialogs that open the
 * store, download a file or finish the activity.
 */
package com.drasatro.plw;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasatro.common.components.PrivacyDialog;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.ApkDownloader;
import com.drasatro.common.utils.App;
import com.drasatro.common.utils.BarUtils;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.Md5Utils;
import com.drasatro.common.utils.PreferenceUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.img.DiskCache;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.AdInfo2;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.ScreenInfo;
import com.drasatro.plw.act.ActShowBrand;
import com.drasatro.plw.act.BaseActivity;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.biz.UserManager;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ActSplashWelcome extends BaseActivity {
    /**
     * Fallback wait before leaving the splash if no earlier message navigates; it is queued as
     * MSG_FINISH_WELCOME in startLoading.
     */
    private final int splashDelayMs = 8000;
    private SplashHandler handler;
    /**
     * Text for the update dialogs. onCreate sets it to a default string, and checkVersionUpdate
     * replaces it with the server's desc when that is non-empty.
     */
    private String updateMessage = null;

    /**
     * Gates both the ad request with its fallback timer in startLoading and the handling of the
     * back key in onKeyDown.
     */
    private boolean skippable = true;
    /**
     * True means the privacy dialog must still be shown; it is overwritten from
     * the stored "privacy_first" flag.
     */
    private boolean privacyDialogPending = true;
    private Runnable toMainRunnable = new Runnable() {
        @Override
        public void run() {
            gotoAppStarter();
        }
    };

    TextView skipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is not the root of its task, it closes at once instead of running the
        // splash flow again.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        BarUtils.setTranslucentStatusBarDefault(this);

        // Created before anything can post to it; the skip click, startLoading and AdConfigTask
        // all send their navigation through this handler.
        handler = new SplashHandler(this);

        updateMessage = getString(R.string.version_not_available);

        recordScreenMetrics();
        setContentView(R.layout.showbrand);

        skipView = findViewById(R.id.skip);
        // Starts hidden. When clicked, it navigates through toMainRunnable.
        skipView.setVisibility(View.INVISIBLE);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the queued fallback before navigating; gotoAppStarter also removes it,
                // and SplashHandler drops late messages once the activity is finishing.
                handler.removeMessages(MSG_FINISH_WELCOME);

                handler.post(toMainRunnable);
            }
        });

        // Everything after the layout, including ad loading and the fallback timer, waits on the
        // privacy decision.
        checkPrivacyPolicy();
    }

    // 加载开始后的回调，目前无需处理
    private void onLoadComplete() {
    }

    /**
     * Stores display size and density for AdConfigTask, which picks an image variant from the
     * height ratio; a zero width or height is not stored. SplashHandler calls this again just
     * before each navigation.
     */
    private void recordScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        float density = dm.density;
        if (w > 0 && h > 0) {
            AppPrefs.setScreenResolution(w, h, density);
        }
    }

    private void checkPrivacyPolicy() {
        // The default of true means that, when no flag is stored, the dialog is shown.
        privacyDialogPending = PreferenceUtils.getSystemBoolean("privacy_first", true);
        if (privacyDialogPending) {
            // Skips the dialog if the activity is already closing.
            if (isFinishing()) {
                return;
            }
            PrivacyDialog privacyDialog = new PrivacyDialog(this);
            // Declining closes the splash with nothing loaded; agreeing continues to startLoading.
            privacyDialog.setCancelCallback(new PrivacyDialog.CancelCallback() {
                @Override
                public void onCancel() {
                    finish();
                }
            });
            privacyDialog.setAgreeCallback(new PrivacyDialog.AgreeCallback() {
                @Override
                public void onAgree() {
                    startLoading();
                }
            });
            privacyDialog.show();
        } else {
            startLoading();
        }
    }

    /**
     * Initialises app modules and refreshes the online config. When skippable, it then starts the
     * ad lookup and queues the 8000 ms fallback, so the splash still leaves if the request hangs
     * or fails.
     */
    private void startLoading() {
        App.getInstance().initModules();
        OnlineConfig.refreshConfig(this);
        if (skippable) {
            new AdConfigTask().execute();
            handler.sendEmptyMessageDelayed(MSG_FINISH_WELCOME, splashDelayMs);
        }
        onLoadComplete();
    }

    /**
     * Opens the store page for this package. If no app resolves the market URI, it shows a toast
     * and a dialog that finishes the activity when dismissed.
     */
    private void openMarket() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastUtils.showToast(this, R.string.no_market_found);
            DialogUtils.showDismissDialog(this, R.string.dialog_tips, R.string.no_market_found, R.string.exit, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        } else {
            startActivity(intent);
        }
    }

    /**
     * A path containing ".apk" anywhere, such as ".../app.apk?v=2", is downloaded in-app with the
     * etag and md5 passed along. Any other path goes to whatever activity views that URI; if none
     * exists, a single-button dialog offers only exit.
     */
    protected void downloadUpdate(final String path, String etag, String md5) {
        if (path.contains(".apk")) {
            ApkDownloader updater = new ApkDownloader(this, path, etag, md5);
            updater.startDownload();
        } else {
            Uri uri = Uri.parse(path);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(getPackageManager()) == null) {
                DialogUtils.showSingleButtonDialog(this, R.string.dialog_tips, getString(R.string.no_downloader_found, path), R.string.exit, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            } else {
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While skippable, the back key is answered with false and is never passed to the
        // superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && skippable) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called, so gotoAppStarter keeps reading the "param" extra from the
        // intent that first launched this activity.
        super.onNewIntent(intent);
    }

    /**
     * Forwards the optional "param" extra to AppStarter, then finishes.
     */
    protected void gotoAppStarter() {
        // 先移除死等时间
        handler.removeMessages(MSG_FINISH_WELCOME);

        Intent starters = new Intent();
        starters.setClass(ActSplashWelcome.this, AppStarter.class);
        Intent intent = getIntent();
        if (intent.hasExtra("param")) {
            starters.putExtra("param", intent.getStringExtra("param"));
        }
        startActivity(starters);
        finish();
    }

    /**
     * Like gotoAppStarter, but it also starts ActShowBrand after AppStarter, so the brand screen
     * is launched last. It leaves the queued fallback in place; SplashHandler drops that message
     * once this activity is finishing.
     */
    protected void gotoStarterAndBrand() {
        Intent starters = new Intent();
        starters.setClass(ActSplashWelcome.this, AppStarter.class);
        Intent intent = getIntent();
        if (intent.hasExtra("param")) {
            starters.putExtra("param", intent.getStringExtra("param"));
        }
        startActivity(starters);

        Intent brand = new Intent();
        brand.setClass(ActSplashWelcome.this, ActShowBrand.class);
        startActivity(brand);

        finish();
    }

    /**
     * Returns false, after showing an update dialog, when the server's Android version settings
     * block this build; otherwise it returns true, including when a JSONException is caught. For
     * example, versionCode 60 with minVersion 62 blocks. With minVersion 58, forceVersions "59,60"
     * still blocks, because the entry "60" matches exactly.
     */
    private boolean checkVersionUpdate() {
        // 是否可以继续启动
        boolean canStart = true;
        int versionCode = DeviceUtils.getVersionCode(this.getApplication());

        JSONObject androidVersion = OnlineConfig.getAndroidVersionSetting();
        try {
            String appUrl = JsonParseUtils.optString(androidVersion, "url", "");
            String appEtag = JsonParseUtils.optString(androidVersion, "etag", "");
            String appMd5 = JsonParseUtils.optString(androidVersion, "md5", "");

            // desc 为空时使用默认的更新提示文字
            if (!androidVersion.isNull("desc")) {
                updateMessage = androidVersion.getString("desc");
                if (TextUtils.isEmpty(updateMessage)) {
                    updateMessage = getString(R.string.version_not_available);
                }
            }

            // 低于最低版本要求时提示更新
            if (!androidVersion.isNull("minVersion")) {
                // minVersion is read through toString, so a JSON number and a numeric string are
                // both accepted.
                int minVersion = Integer.parseInt(androidVersion.get("minVersion").toString());
                if (versionCode < minVersion) {
                    canStart = false;
                    showUpdateDialog(appUrl, appEtag, appMd5);
                }
            }

            // 不允许启动的版本
            if (canStart && !androidVersion.isNull("forceVersions")) {
                // Entries are compared as exact strings, so "60" matches but " 60" with a leading
                // space does not. This list is only checked when minVersion has not already
                // blocked.
                String[] blocks = androidVersion.getString("forceVersions").split(",");
                for (String block : blocks) {
                    if (block.equals(String.valueOf(versionCode))) {
                        canStart = false;
                        showUpdateDialog(appUrl, appEtag, appMd5);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return canStart;
    }

    /**
     * Shows a progress dialog with the update text, then a two-button dialog. With no download
     * url, the first button opens the store and finishes; with a url, it calls downloadUpdate
     * without finishing. The exit button finishes in both cases.
     */
    private void showUpdateDialog(final String url, final String etag, final String md5) {
        LoadingDialogUtils.showProgressDialog(this, R.string.progress_title, updateMessage);

        if (TextUtils.isEmpty(url)) {
            DialogUtils.showConfirmDialog(this, R.string.dialog_tips, updateMessage, R.string
                            .str_xianzaijiugengxin,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            openMarket();
                            finish();
                        }
                    },
                    R.string.exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            finish();
                        }
                    });
        } else {
            DialogUtils.showConfirmDialog(this, R.string.dialog_tips, updateMessage, R.string.str_xiazai, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloadUpdate(url, etag, md5);
                        }
                    },
                    R.string.exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            finish();
                        }
                    });
        }
    }

    @Override
    protected void onPause() {
        // Stop and resume times are recorded only when the flag read in checkPrivacyPolicy said
        // the dialog was already accepted. Otherwise this field stays true for the whole visit.
        if (!privacyDialogPending) {
            ActivityHelper.saveLastStopTime(this, "welcome-ActSplashWelcome");
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!privacyDialogPending) {
            ActivityHelper.saveLastResumeTime(this, "welcome-ActSplashWelcome");
        }
    }

    /**
     * Message ids for SplashHandler: the first goes to AppStarter only, and the second also opens
     * the brand screen.
     */
    private static final int MSG_FINISH_WELCOME = 31;
    private static final int MSG_GOTO_STARTER = 96;

    /**
     * Holds the activity weakly so delayed messages do not keep a closed splash alive. Messages
     * that arrive after the activity is gone or finishing are dropped, so the 8000 ms fallback and
     * the 1200 ms message can both be queued without navigating twice.
     */
    private static class SplashHandler extends Handler {
        WeakReference<ActSplashWelcome> activityRef;

        SplashHandler(ActSplashWelcome activity) {
            activityRef = new WeakReference<ActSplashWelcome>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            ActSplashWelcome activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_FINISH_WELCOME:
                    activity.recordScreenMetrics();
                    activity.gotoAppStarter();
                    break;
                case MSG_GOTO_STARTER:
                    activity.recordScreenMetrics();
                    activity.gotoStarterAndBrand();
                    break;
            }
        }
    }

    /**
     * Fetches the start-screen ad choice on a background thread and stores it through AppPrefs; a
     * true result means an ad is ready to show now.
     */
    class AdConfigTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                AppConstants.CacheType adCache = AppConstants.CacheType.AD_CACHE;
                JSONObject in = new JSONObject();
                in.put("upk", UserManager.getUserId());
                in.put("deviceType", "1");
                in.put("deviceId", DeviceUtils.getDeviceId(ActSplashWelcome.this));
                in.put("token", UserManager.getUserToken());
                // The request body carries the user id, token, device id and a fixed device type.
                // Any code other than "200", including a missing code that defaults to "-1", means
                // no ad.
                JSONObject root = HttpClient.request(ApiUrls.getQueryScreenUrl(), "POST", in);
                String code = JsonParseUtils.optString(root, "code", "-1");
                if (!"200".equals(code)) {
                    return false;
                }

                String retText = JsonParseUtils.optString(root, "ret", "{}");
                JSONObject jo = new JSONObject(retText);
                // Only state "1" enables an ad; a missing state defaults to "0".
                String state = JsonParseUtils.optString(jo, "state", "0");
                if ("1".equals(state)) {
                    // type 为要展示的广告类型：0 不展示，1 图片广告，2/3/4 为第三方广告位
                    String type = JsonParseUtils.optString(jo, "type", "0");
                    if ("0".equals(type)) {
                        //不展示广告
                        return false;
                    } else if ("1".equals(type)) {
                        //展示图片广告
                        JSONObject biz = jo.getJSONObject("biz");
                        JSONObject android = biz.getJSONObject("android");
                        ScreenInfo screen = AppPrefs.getScreenResolution();
                        // Without stored screen metrics, the image branch falls through to the
                        // final return false.
                        if (screen != null) {
                            JSONObject adBlock;
                            // Uses the size-specific block named "hw" plus the height ratio text
                            // if present, and otherwise the android object itself. clickUrl and
                            // countUrl are read from the android object, not from the chosen
                            // block.
                            String key = "hw" + screen.getHeightRatioText();
                            if (!android.isNull(key)) {
                                adBlock = android.getJSONObject(key);
                            } else {
                                adBlock = android;
                            }
                            String imgUrl = JsonParseUtils.optString(adBlock, "imgUrl", "");
                            String imgEtag = JsonParseUtils.optString(adBlock, "imgEtag", "");
                            String clickUrl = JsonParseUtils.optString(android, "clickUrl", "");
                            String countUrl = JsonParseUtils.optString(android, "countUrl", "");
                            if (TextUtils.isEmpty(imgUrl)) {
                                return false;
                            }
                            DiskCache imageCache = new DiskCache(ActSplashWelcome.this, adCache);
                            // 先检查本地缓存图片，无效时在后台下载
                            File cacheFile = imageCache.getCacheFile(imgUrl);
                            // The cached file is used only if it exists and either no etag was
                            // sent or the etag equals the file's MD5, ignoring case. The ad is
                            // then stored with "3000" as its last argument.
                            if (cacheFile != null && cacheFile.exists() && cacheFile.isFile()) {
                                if (TextUtils.isEmpty(imgEtag) || imgEtag.equalsIgnoreCase(Md5Utils.getFileMd5(cacheFile))) {
                                    AppPrefs.setStartScreenAd(new AdInfo2("1", imgUrl, imgEtag, clickUrl, countUrl, "3000"));
                                    return true;
                                }
                            }
                            // A missing or stale image is fetched in the background and this
                            // launch continues without the ad; a later run can pick it up through
                            // the cache check above.
                            ThreadPoolUtils.execute(new ImageCacheTask(imgUrl, imgEtag, imageCache));
                            return false;
                        }
                    } else if ("2".equals(type)) {
                        // Types 2, 3 and 4 need only the ad's appId and posId, which are stored
                        // with the type so onPostExecute can route on it.
                        JSONObject ad = jo.getJSONObject("ad");
                        String ad_app_id = JsonParseUtils.optString(ad, "appId", "");
                        String ad_pos_id = JsonParseUtils.optString(ad, "posId", "");
                        AppPrefs.setStartScreenAd(new AdInfo2("2", ad_app_id, ad_pos_id));
                        return true;
                    } else if ("3".equals(type)) {
                        JSONObject ad = jo.getJSONObject("ad");
                        String ad_app_id = JsonParseUtils.optString(ad, "appId", "");
                        String ad_pos_id = JsonParseUtils.optString(ad, "posId", "");
                        AppPrefs.setStartScreenAd(new AdInfo2("3", ad_app_id, ad_pos_id));
                        return true;
                    } else if ("4".equals(type)) {
                        JSONObject ad = jo.getJSONObject("ad");
                        String ad_app_id = JsonParseUtils.optString(ad, "appId", "");
                        String ad_pos_id = JsonParseUtils.optString(ad, "posId", "");
                        AppPrefs.setStartScreenAd(new AdInfo2("4", ad_app_id, ad_pos_id));
                        return true;
                    }
                } else {
                    // 不展示广告
                    return false;
                }
            } catch (Exception e) {
                // Any failure, including a missing biz, android or ad object, ends in false.
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Types 1, 2 and 4 open the brand screen after 1200 ms. Type 3 and every false result
            // go straight to AppStarter after the same delay, well before the 8000 ms fallback.
            if (result) {
                AdInfo2 info = AppPrefs.loadStartScreenAd(ActSplashWelcome.this);
                if ("1".equals(info.type)) {
                    handler.sendEmptyMessageDelayed(MSG_GOTO_STARTER, 1200);
                } else if ("2".equals(info.type) || "4".equals(info.type)) {
                    handler.sendEmptyMessageDelayed(MSG_GOTO_STARTER, 1200);
                } else {
                    handler.sendEmptyMessageDelayed(MSG_FINISH_WELCOME, 1200);
                }
            } else {
                handler.sendEmptyMessageDelayed(MSG_FINISH_WELCOME, 1200);
            }
        }
    }

    /**
     * Downloads the ad image into the file DiskCache maps the url to, passing the etag to
     * HttpClient.download. It runs on the shared thread pool and reports nothing back to the
     * activity.
     */
    class ImageCacheTask implements Runnable {
        String url;
        String etag;
        DiskCache imageCache;

        ImageCacheTask(String url, String etag, DiskCache imageCache) {
            this.url = url;
            this.etag = etag;
            this.imageCache = imageCache;
        }

        @Override
        public void run() {
            String url = this.url;
            String path = imageCache.getCachePath(url);
            HttpClient.download(url, etag, path);
        }
    }
}
