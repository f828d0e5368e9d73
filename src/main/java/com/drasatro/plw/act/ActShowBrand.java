/*
 * Shows a full-screen brand page that closes itself after five seconds or when the user taps skip.
 * onCreate applies immersive window flags, reads the start-screen ad info from AppPrefs and posts
 * a delayed message 31 to BrandHandler. When that message arrives, the handler calls closeBrand,
 * which finishes the activity. Tapping skip removes the pending 31 and posts skipRunnable, which
 * also calls closeBrand. The back key is swallowed, so it cannot close the page.
 */
package com.drasatro.plw.act;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.lottery.bean.AdInfo2;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.AppPrefs;

import java.lang.ref.WeakReference;

public class ActShowBrand extends BaseActivity {

    AdInfo2 brandInfo;

    ImageView brandImage;

    TextView skipView;
    private BrandHandler handler;

    /**
     * Delay before message 31 closes the screen.
     */
    private static final int SHOW_DURATION_MS = 5 * 1000;
    private final int maxDurationMs = 8 * 1000;
    private String adPlatform = "AD_CSJ";

    private int defaultDurationMs = 3 * 1000;

    private LinearLayout rootLayout;


    /**
     * Returns false as soon as any result is PERMISSION_DENIED, and true otherwise, including for
     * an empty array.
     */
    private boolean isAllGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Hides the status and navigation bars with immersive flags and makes both bars translucent. A
     * null activity is ignored, and any exception from the window calls is printed and swallowed
     * so the screen still opens.
     */
    private void setFullScreen(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(this);


        // Created before the skip listener and the delayed message, since both use it.
        handler = new BrandHandler(this);
        brandInfo = AppPrefs.loadStartScreenAd(this);
        setContentView(R.layout.showbrand);

        brandImage = (ImageView) findViewById(R.id.brandImg);

        skipView = (TextView) findViewById(R.id.skip);
        skipView.setVisibility(View.VISIBLE);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing 31 first keeps the timed close from firing after the skip close has
                // been posted.
                handler.removeMessages(31);
                handler.post(skipRunnable);
            }
        });
        // Sent after the show duration, so the screen closes once the brand has been shown,
        // unless skip is handled first.
        handler.sendEmptyMessageDelayed(31, SHOW_DURATION_MS);
    }

    protected void closeBrand() {
        finish();
    }

    private Runnable skipRunnable = new Runnable() {
        @Override
        public void run() {
            closeBrand();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returning false without calling super keeps the default back handling from running; all
     * other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // the back key is ignored on this screen
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keycode, event);
        }
    }

    @Override
    protected void onPause() {
        // A stop time is saved on pause and a resume time on resume, both under this screen's
        // label.
        ActivityHelper.saveLastStopTime(this, "开屏广告-ActShowBrand");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.saveLastResumeTime(this, "开屏广告-ActShowBrand");
    }

    /**
     * Ignores messages once the activity has been collected or is finishing, so a late 31 does
     * nothing after the screen has begun to close.
     */
    private static class BrandHandler extends Handler {

        WeakReference<ActShowBrand> mActivity;

        public BrandHandler(ActShowBrand activity) {
            mActivity = new WeakReference<ActShowBrand>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActShowBrand activity = mActivity.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (msg.what == 31) {
                activity.closeBrand();
            }

        }
    }


}
