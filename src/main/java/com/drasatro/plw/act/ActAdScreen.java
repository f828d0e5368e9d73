/*
 * Runs a full-screen splash that can finish in several ways: a fallback timer set in onCreate, the
 * skip button, the end of AdStateTask, or the end of a shown ad. Timed finishes go through
 * SplashHandler. It holds the activity weakly, ignores messages once the activity is gone or
 * finishing, records screen metrics and then finishes. AdImageLoadTask, started by loadAd when
 * SplashHandler receives the metrics message, decodes a cached ad image only if its MD5 matches
 * the ad's etag. It then shows the image with a click-through and a count request and schedules
 * the finish after the ad's own duration. The back key does not close the screen.
 */
package com.drasatro.plw.act;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.Md5Utils;
import com.drasatro.common.utils.PermissionUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.img.BitmapUtils;
import com.drasatro.common.utils.img.DiskCache;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.AdInfo2;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.UserManager;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

import util.CommonUtils;

public class ActAdScreen extends BaseActivity {
    private static final int DEFAULT_DELAY = 5000;
    SplashHandler handler;
    ImageView brandImage;
    TextView skipView;
    private LinearLayout adLayout;
    /**
     * Sets the delay of the fallback finish message that onCreate sends, so the screen ends even
     * if no task completes.
     */
    private final int timeoutMs;
    private String adType;

    public ActAdScreen() {
        timeoutMs = 8000;
        adType = "AD_CSJ";
    }


    /**
     * Returns false as soon as any result is PERMISSION_DENIED. An empty array returns true.
     */
    private boolean allPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView so the layout is measured without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // check if all permissions are ok.
        PermissionUtils.checkPermissionsAlwaysGranted(this);
        handler = new SplashHandler(this);

        reportScreenMetrics();

        setContentView(R.layout.showbrand);
        brandImage = (ImageView) findViewById(R.id.brandImg);
        skipView = (TextView) findViewById(R.id.skip);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes pending finish messages before posting finishTask, so the handler does
                // not also try to finish the screen after the skip.
                handler.removeMessages(MSG_VIEW_FINISH);
                handler.post(finishTask);
            }
        });

        // check if screen ad is needed.
        AdStateTask adTask = new AdStateTask();
        adTask.execute();

        // fallback timeout in case nothing else finishes the screen
        handler.sendEmptyMessageDelayed(MSG_VIEW_FINISH, timeoutMs);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // Returns without calling super for the back key, so the default back handling never runs.
        // The screen closes only through its timers or the skip button.
        if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, e);
    }

    @Override
    protected void onPause() {
        ActivityHelper.saveLastPauseTime(ActAdScreen.this, "开屏幕广告页面-ActAdScreen");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(ActAdScreen.this, "开屏幕广告页面-ActAdScreen");
    }

    /**
     * Saves the display width, height and density to AppPrefs only when both dimensions are
     * positive, so a zero-sized display never overwrites stored values.
     */
    private void reportScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        float density = dm.density;
        if (w > 0 && h > 0) {
            AppPrefs.setScreenResolution(w, h, density);
        }
    }

    /**
     * MSG_VIEW_FINISH records metrics and finishes the screen. MSG_SCREEN_METRICS records metrics
     * and then starts the ad image load.
     */
    private static final int MSG_VIEW_FINISH = 31;
    private static final int MSG_SCREEN_METRICS = 96;

    private static class SplashHandler extends Handler {
        /**
         * A weak reference keeps delayed messages, which can wait up to timeoutMs, from holding
         * the activity in memory after it has gone.
         */
        WeakReference<ActAdScreen> activityRef;

        public SplashHandler(ActAdScreen a) {
            activityRef = new WeakReference<ActAdScreen>(a);
        }

        @Override
        public void handleMessage(Message msg) {
            ActAdScreen a = activityRef.get();
            // Several finish messages can be queued, from the fallback timer, AdStateTask and the
            // ad duration. Once the first one calls finish(), the later ones stop here.
            if ((a == null) || a.isFinishing()) {
                return;
            }

            switch (msg.what) {
                case MSG_VIEW_FINISH:
                    a.reportScreenMetrics();
                    a.finishScreen();
                    break;
                case MSG_SCREEN_METRICS:
                    a.reportScreenMetrics();
                    a.loadAd();
                    break;
            }
        }
    }

    private Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    protected void finishScreen() {
        finish();
    }

    /**
     * The default 480x640 size and 3000 ms duration are used only if nothing replaces them.
     * onPreExecute sets the size to the screen size on the UI thread before doInBackground
     * decodes, and doInBackground sets the duration from the ad.
     */
    class AdImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private int viewWidth = 480;
        private int viewHeight = 640;
        AdInfo2 adInfo;
        private int showDuration = 3000;


        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap b = null;
            AdInfo2 ad = AppPrefs.loadStartScreenAd(ActAdScreen.this);
            adInfo = ad;
            if ((ad != null) && !TextUtils.isEmpty(ad.url)) {
                DiskCache loader = new DiskCache(ActAdScreen.this,
                        AppConstants.CacheType.AD_CACHE);
                File cacheFile = loader.getCacheFile(ad.url);
                String md5 = Md5Utils.getFileMd5(cacheFile);
                // The cached file is accepted only when its MD5 is non-empty and either the ad has
                // no etag or the MD5 equals the etag, ignoring case. Any other case leaves the
                // bitmap null.
                if (!TextUtils.isEmpty(md5) &&
                        (TextUtils.isEmpty(ad.etag)
                                || md5.equalsIgnoreCase(ad.etag))) {
                    b = BitmapUtils.decodeSampled(cacheFile.getAbsolutePath(), true, viewWidth, viewHeight);
                }
                if (!TextUtils.isEmpty(ad.time)) {
                    // The value is used as a millisecond delay for the finish message. For
                    // example, "5000" ends the screen five seconds after the image appears.
                    showDuration = Integer.parseInt(ad.time);
                }
            }
            return b;
        }

        @Override
        protected void onPreExecute() {
            int[] wh = DeviceUtils.getScreenSize(ActAdScreen.this);
            viewWidth = wh[0];
            viewHeight = wh[1];
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                brandImage.setVisibility(View.VISIBLE);
                brandImage.setImageBitmap(result);
                brandImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the click URL in a web view only when one is set, after
                        // fillUrlParams has filled in its parameters.
                        if (!TextUtils.isEmpty(adInfo.clickUrl)) {
                            ActAdScreen a = getOuterScreen();
                            Intent intent = ActivityHelper.newWebViewIntent(a, CommonUtils.fillUrlParams(a, adInfo.clickUrl));
                            startActivity(intent);
                        }
                    }
                });
                if (!TextUtils.isEmpty(adInfo.countUrl)) {
                    // Sends the impression count request on the thread pool so the network call
                    // stays off the UI thread. Any failure is printed and ignored.
                    ThreadPoolUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ActAdScreen a = getOuterScreen();
                                String url = CommonUtils.fillUrlParams(a, adInfo.countUrl);
                                HttpClient.request(url, "POST", "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // The fallback message from onCreate is still queued, so whichever delay expires
                // first finishes the screen.
                handler.sendEmptyMessageDelayed(MSG_VIEW_FINISH, showDuration);

                // Make skip button visible
                if (result != null) {
                    skipView.setVisibility(View.VISIBLE);
                }
            } else {
                // When no valid cached image exists, the image is hidden and the screen finishes
                // at once.
                brandImage.setVisibility(View.GONE);
                handler.sendEmptyMessage(MSG_VIEW_FINISH);
            }
        }

        /**
         * Gives the anonymous listener and Runnable inside this task a direct reference to the
         * enclosing activity.
         */
        final ActAdScreen getOuterScreen() {
            return ActAdScreen.this;
        }
    }

    protected void loadAd() {
        AdImageLoadTask task = new AdImageLoadTask();
        task.execute();
    }

    /**
     * Downloads the url with the given method and writes the response to the path that the
     * supplied DiskCache derives for that url.
     */
    class UrlRequestThread extends Thread {
        String url;
        String method;
        DiskCache loader;

        UrlRequestThread(String url, String method, DiskCache loader) {
            this.url = url;
            this.method = method;
            this.loader = loader;
        }

        @Override
        public void run() {
            HttpClient.download(url, method, loader.getCachePath(url));
        }
    }

    /**
     * Posts upk, deviceType "1", deviceId and token to the screen query URL. A "code" of "200"
     * counts as success. Every path in doInBackground returns false, and onPostExecute ignores the
     * result.
     */
    class AdStateTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... arg) {
            try {
                JSONObject postJSON = new JSONObject();
                postJSON.put("upk", UserManager.getUserId());
                postJSON.put("deviceType", "1");
                postJSON.put("deviceId", DeviceUtils.getDeviceId(ActAdScreen.this));
                postJSON.put("token", UserManager.getUserToken());
                JSONObject result = HttpClient.request(ApiUrls.getQueryScreenUrl(),
                        "POST", postJSON);
                String rc = JsonParseUtils.optString(result, "code", "-1");
                boolean success = "200".equals(rc);
                if (success) {
                    // "ret" is read as a string and parsed again as JSON. The "{}" default gives
                    // an empty object, so "state" then falls back to "0".
                    JSONObject obj = new JSONObject(JsonParseUtils.optString(result, "ret", "{}"));
                    String state = JsonParseUtils.optString(obj, "state", "0");
                    if ("1".equals(state)) {
                        String type = JsonParseUtils.optString(obj, "type", "0");
                        // neither ad type is shown at the moment
                        if ("0".equals(type)) {
                        } else {
                        }

                        return false;
                    } else {
                        return false;
                    }
                }
            } catch (Exception ex) {
                // Network and JSON failures are caught here, and the task result stays false.
                ex.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Whatever the query returned, the finish is scheduled 200 * 6 = 1200 ms after the
            // task completes.
            handler.sendEmptyMessageDelayed(MSG_VIEW_FINISH, 200 * 6);
        }
    }
}
