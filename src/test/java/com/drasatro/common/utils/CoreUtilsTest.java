/*
 * Each test calls one helper group through its static methods against the Robolectric application:
 * MD5 of text and of file content, per-user preferences behind an injected user id source,
 * DiskCache file naming and age cleanup, the JSON readers' defaults, confirm and progress dialogs,
 * and the yesterday label. PreferenceUtils and LoadingDialogUtils keep static state, so values set
 * in one call are read back through later static calls.
 */
package com.drasatro.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.drasatro.common.utils.img.DiskCache;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.plw.R;
import com.drasatro.plw.component.FormatUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/** The core helpers' rules: MD5, per-user preferences, the disk cache layout, JSON defaults, dialogs, day labels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until com.drasatro.common.utils.App compiles (core issue)
public class CoreUtilsTest {

    @Test
    public void md5OfTextAndOfFileContentAreTheKnownDigest() throws Exception {
        // The well-known MD5 digests of "abc" and of empty input, as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.getMd5String("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Utils.md5(""));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "abc.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("abc".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.getFileMd5(file));
        // A file that does not exist yields an empty string.
        assertEquals("", FileUtils2.getFileMd5(new File(file.getParentFile(), "missing.txt")));
    }

    @Test
    public void userPreferencesAreKeptApartPerSignedInUser() {
        final String[] user = {"u1"};
        // The lambda reads user[0] on each call, so assigning to the array switches the signed-in
        // user without registering again.
        PreferenceUtils.setUserIdSource(() -> user[0]);
        PreferenceUtils.putUserString("post_social_action_1_9", "1");
        // System values are shared by all users: u2 still reads "2" below.
        PreferenceUtils.putSystemString("last_pay_way", "2");

        user[0] = "u2";
        assertEquals("0", PreferenceUtils.getUserString("post_social_action_1_9", "0"));
        assertEquals("2", PreferenceUtils.getSystemString("last_pay_way", "4"));

        user[0] = "u1";
        assertEquals("1", PreferenceUtils.getUserString("post_social_action_1_9", "0"));
        // a value of another type reads as the default
        assertEquals(7, PreferenceUtils.getSystemInt("last_pay_way", 7));
    }

    @Test
    public void diskCacheMapsAKeyToOneFilePerCacheTypeAndDropsOldFiles() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        DiskCache ads = new DiskCache(context, AppConstants.CacheType.AD_CACHE);
        String url = "http://127.0.0.1/img/a.png";
        File file = ads.getCacheFile(url);
        // The file name is the MD5 of the key inside the cache type's directory, and getCachePath
        // is that same path; the default cache type gives a different file for the same url.
        assertEquals(Md5Utils.getMd5String(url), file.getName());
        assertEquals("ad_cache", file.getParentFile().getName());
        assertEquals(file.getAbsolutePath(), ads.getCachePath(url));
        assertNotEquals(file, new DiskCache(context).getCacheFile(url));

        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[10]);
        }
        File fresh = ads.getCacheFile("fresh");
        try (FileOutputStream out = new FileOutputStream(fresh)) {
            out.write(new byte[5]);
        }
        long now = System.currentTimeMillis();
        // The url file is dated 15 days back; getSize is 15 from the 10 and 5 bytes written, and a
        // 14-day cutoff removes only the back-dated file.
        file.setLastModified(now - 15L * 24 * 3600 * 1000);
        assertEquals(15, ads.getSize());
        ads.deleteFilesOlderThan(now, 14);
        assertFalse(file.exists());
        assertTrue(fresh.exists());
    }

    @Test
    public void jsonReadersFallBackToTheDefault() throws Exception {
        // Every value is a string: "x" cannot be read as an int so optInt gives 5, "12" reads as
        // 12 both as int and long, "true" reads as a boolean; a JSON null and a null object both
        // give the default.
        JSONObject json = new JSONObject("{\"state\":\"1\",\"count\":\"x\",\"n\":\"12\",\"gone\":null,\"flag\":\"true\"}");
        assertEquals("1", JsonParseUtils.optString(json, "state", "0"));
        assertEquals("0", JsonParseUtils.getString(json, "missing", "0"));
        assertEquals("-", JsonParseUtils.optString(json, "gone", "-"));
        assertEquals("-", JsonParseUtils.optString(null, "state", "-"));
        assertEquals(5, JsonParseUtils.optInt(json, "count", 5));
        assertEquals(12, JsonParseUtils.optInt(json, "n", 5));
        assertEquals(12L, (long) JsonParseUtils.optLong(json, "n", 2L));
        assertTrue(JsonParseUtils.optBoolean(json, "flag", Boolean.FALSE));
    }

    @Test
    public void dialogsShowTheirTextsAndReportTheButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] clicked = {0};
        AlertDialog dialog = DialogUtils.showConfirmDialog(activity, android.R.string.dialog_alert_title, "删除这一条？",
                android.R.string.ok, (d, which) -> clicked[0] = which, android.R.string.cancel, null);
        assertTrue(dialog.isShowing());
        ShadowAlertDialog shadow = org.robolectric.Shadows.shadowOf(dialog);
        assertEquals("删除这一条？", shadow.getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a handler message, so the looper must run
        // before clicked is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);

        LoadingDialogUtils.showProgressDialog(activity, android.R.string.dialog_alert_title, "正在处理");
        assertTrue(LoadingDialogUtils.isProgressDialogShowing());
        // The progress dialog shows a custom layout; its message view must hold the text passed
        // in.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.loading_message_helpers);
        assertEquals("正在处理", message.getText().toString());
        LoadingDialogUtils.dismissProgressDialog();
        assertFalse(LoadingDialogUtils.isShowing());
    }

    @Test
    public void yesterdayLabelCoversTheWholeDayBeforeAndNoLaterDay() {
        // 00:00:01 today moved back one day is one second into yesterday, the earliest moment the
        // label must cover; two days forward is one second into tomorrow, which must format as a
        // plain date.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 1);
        day.add(Calendar.DAY_OF_MONTH, -1);
        long earlyYesterday = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, 2);
        long tomorrow = day.getTimeInMillis();

        assertEquals("昨天", DateUtils.getYesterdayOrDateLabel(String.valueOf(earlyYesterday)));
        assertEquals("昨天", FormatUtils.formatDayLabel(earlyYesterday));
        assertEquals(DateUtils.formatMillis(tomorrow, DateUtils.DATE_FORMAT),
                DateUtils.getYesterdayOrDateLabel(String.valueOf(tomorrow)));
    }
}
