/*
 * Shows the app's about screen: its name and version, an agreement link that opens ActWebView, a
 * filing text that can open a browser, and a version row that checks for an update when tapped.
 * The update check compares the installed version code with the remote Android update setting from
 * OnlineConfig and, when that is newer, shows a dialog. Confirming the dialog opens either the
 * store page for this package or a configured download URL. On creation, VersionCheckTask runs the
 * same comparison in the background and only changes the version hint text. Tapping the logo for
 * the fifth time opens ActDevEntry.
 */
package com.drasatro.plw.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.biz.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ActAbout extends BaseActivity {
    /**
     * Shows the dialog and returns true only when the config has a versionCode larger than the
     * installed one. For example, installed 41 and remote "42" shows the dialog; a missing
     * versionCode returns false with no dialog. Literal backslash-n pairs in the config text are
     * turned into real line breaks, and an empty description falls back to a string resource.
     */
    private boolean checkForUpdate() {
        int currentVersion = DeviceUtils.getVersionCode(getApplication());
        JSONObject androidInfo = OnlineConfig.getAndroidUpdateSetting();
        try {
            String url = JsonParseUtils.optString(androidInfo, "url", ""); // downLoad link
            String desc = "";
            if (!androidInfo.isNull("desc")) {
                desc = androidInfo.getString("desc").replace("\\n", "\n");
            }
            if (TextUtils.isEmpty(desc)) {
                desc = getString(R.string.version_new_available);
            }
            int releaseVersion;
            if (!androidInfo.isNull("versionCode")) {
                // Calling get() and then toString() accepts versionCode whether the JSON holds it
                // as a number or as a string.
                releaseVersion = Integer.parseInt(androidInfo.get("versionCode").toString());
                if (currentVersion < releaseVersion) {
                    showUpdateDialog(desc, url);
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void showUpdateDialog(String desc, final String url) {
        // An empty url sends the user to the app store page; any other value is opened directly.
        if (TextUtils.isEmpty(url)) {
            DialogUtils.showConfirmDialog(this,
                    R.string.update_dialog_tips, desc,
                    R.string.str_xianzaijiugengxin,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openMarket();
                        }
                    },
                    R.string.str_shaohouzaishuo,
                    null);
        } else {
            DialogUtils.showConfirmDialog(this,
                    R.string.update_dialog_tips, desc,
                    R.string.str_xianzaijiugengxin,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openDownloadUrl(url);
                        }
                    },
                    R.string.str_shaohouzaishuo,
                    null);
        }
    }

    private void openMarket() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checking resolveActivity first keeps startActivity from throwing when no installed app
        // handles the market scheme; a toast is shown instead.
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastUtils.showToast(this, R.string.no_market_found);
        } else {
            startActivity(intent);
        }
    }

    protected void openDownloadUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(getPackageManager()) == null) {
            // The url is passed as a format argument, so the tip dialog's message includes the
            // link that could not be opened.
            DialogUtils.showTipDialog(this,
                    R.string.dialog_tips, getString(R.string.no_downloader_found, url),
                    R.string.str_shaohouzaishuo,
                    null);
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        final TextView title = (TextView) findViewById(R.id.menu_title);
        title.setText(R.string.about);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.protol).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The user id is added as the upk query parameter, so the base agreement URL must
                // not already contain a query string, because "?" is appended directly.
                intent.putExtra("url", getString(R.string.app_agreement_url) + "?upk=" + UserManager.getUserId());
                intent.putExtra("title", getString(R.string.agreement));
                intent.putExtra("back", getString(R.string.about));
                intent.setClass(ActAbout.this, ActWebView.class);
                startActivity(intent);
            }
        });
        final TextView version = (TextView) findViewById(R.id.version_desc);
        version.setText(getString(R.string.app_name) + " V" + DeviceUtils.getVersionName(getApplication()));
        findViewById(R.id.item_current_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounces the row using a time stored in the view's tag. A click runs the check
                // only if more than 800 ms have passed since the last accepted click. For clicks
                // at 0, 500 and 900 ms, the first and third run and the second is ignored.
                Long last = (Long) v.getTag(R.id.tag_data_last_time);
                if (last == null || (System.currentTimeMillis() - last) > 800) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    checkForUpdate();
                }
            }
        });

        // version name
        TextView versionTipView = (TextView) findViewById(R.id.item_1_tips);
        // The concatenation with an empty string turns the version name into a String.
        // VersionCheckTask may later replace this text.
        versionTipView.setText("" + DeviceUtils.getVersionName(getApplication()));
        new VersionCheckTask().execute();

        findViewById(R.id.logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                // Only the fifth tap opens the screen. The counter is never reset, so later taps
                // do not open it again while this activity instance exists.
                if (clickCount == 5) {
                    Intent intent = new Intent();
                    intent.setClass(ActAbout.this, ActDevEntry.class);
                    startActivity(intent);
                }
            }
        });
        // ICP filing number
        final String beianText = OnlineConfig.getBeianAbout();
        final String beianUrl = OnlineConfig.getBeianUrl();
        TextView beianView = (TextView) findViewById(R.id.tv_beianhao);
        beianView.setText(beianText);
        // The click listener is attached only when a URL is configured, so without one the filing
        // text is plain display.
        if (!TextUtils.isEmpty(beianUrl)) {
            beianView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(beianUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (intent.resolveActivity(getPackageManager()) == null) {
                        ToastUtils.showToast(ActAbout.this, R.string.str_not_find_browser);
                    } else {
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * A missing versionCode defaults to "0", which gives false. A non-numeric value is caught and
     * also gives false. onPostExecute runs on the UI thread and changes the hint only when an
     * update exists.
     */
    class VersionCheckTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                JSONObject androidInfo = OnlineConfig.getAndroidUpdateSetting();
                String versionCode = JsonParseUtils.optString(androidInfo, "versionCode", "0");
                if (DeviceUtils.getVersionCode(getApplication()) < Integer.parseInt(versionCode)) {
                    return true;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result) {
                TextView versionTipView = (TextView) findViewById(R.id.item_1_tips);
                versionTipView.setText(getString(R.string.str_new_version_available));
            }
        }
    }

    /**
     * Counts logo taps for this activity instance only and starts at zero each time the screen is
     * created.
     */
    int clickCount = 0;

    @Override
    protected void onPause() {
        // onPause and onResume pass the same page label so that both ActivityHelper calls refer to
        // this screen.
        ActivityHelper.saveLastPauseTime(ActAbout.this, "关于-actAbout");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(ActAbout.this, "关于-actAbout");
    }
}
