/*
 * Serves app settings from one JSON document cached in system preferences under a single key, and
 * refreshes that document from the server. Each static getter calls getRawConfig, parses the root,
 * looks up one top-level key (often holding nested JSON text that is parsed a second time) and
 * falls back to a fixed default when the key is absent, null or unparsable. refreshConfig replaces
 * the whole cached document, while the load methods fetch one key, merge it into the cached root
 * and then run a callback on the main thread. reportDeviceCode is a separate background request
 * that stores a device code, guarded by a shared counter.
 */
package com.drasatro.plw.biz;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.PreferenceUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member meant for callers is static; the private singleton exists because the AsyncTask
 * subclasses are inner classes and need an enclosing instance before they can be created.
 */
public class OnlineConfig {
    /**
     * Created lazily by getInstance and never reset, so all tasks share one enclosing instance.
     */
    private static OnlineConfig instance;
    /**
     * The single preference key that holds the whole config document; every getter reads it and
     * every task writes it.
     */
    private static final String CONFIG_CACHE_KEY = "onlineconfig_all";
    /**
     * Monitor for fetchingCount; reportDeviceCode reads and changes the counter only while holding
     * it.
     */
    private static final Object lock = new Object();
    /**
     * Number of reportDeviceCode runnables that have entered their body and not yet finished; it
     * returns to 0 once they all end.
     */
    private static Integer fetchingCount = 0;
    private static final String baseUrl = "http://www.app-host.example";
    /**
     * Last "post" flag read by isPostWatermarkOn; it starts true and changes only when the config
     * holds a_watermark_switch.
     */
    private static boolean watermarkPostCache = true;
    /**
     * Starting at -1 makes the first isPostWatermarkOn call read the config, because any current
     * clock value minus five minutes is larger than -1.
     */
    private static long lastCheckTime = -1;

    /**
     * Tri-state cache for isAntiCopyEnabled: -1 means not yet computed, 1 means enabled, 2 means
     * disabled.
     */
    private static int antiCopyCache = -1;

    /**
     * Not synchronized; it is only used to build the inner AsyncTask instances in the load and
     * refresh methods.
     */
    private static OnlineConfig getInstance() {
        if (instance == null) {
            instance = new OnlineConfig();
        }
        return instance;
    }

    private OnlineConfig() {
    }


    /**
     * Reads "comment" from the a_screen_shot object; a missing key yields "1", and "0" comes back
     * only if the lookup throws, so an absent a_screen_shot section reads as "1". The getters from
     * here through getWo use the same pattern with their own keys.
     */
    public static String getScreenShotComment() {
        JSONObject config = OnlineConfig.getScreenShotConfig();
        String value = "0";
        try {
            // getScreenShotConfig already returns an empty object when the section is missing, so
            // this lookup then falls back to "1".
            value = JsonParseUtils.optString(config, "comment", "1");

        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
        return value;
    }

    /**
     * Same pattern as getScreenShotComment, reading "cyq" from the a_screen_shot object with "1"
     * as the default.
     */
    public static String getScreenShotCyq() {
        JSONObject config = OnlineConfig.getScreenShotConfig();
        String value = "0";
        try {
            value = JsonParseUtils.optString(config, "cyq", "1");

        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
        return value;
    }

    /**
     * Reads "dashi_detail" from the a_screen_shot object, defaulting to "1".
     */
    public static String getDashiDetail() {
        JSONObject config = OnlineConfig.getScreenShotConfig();
        String value = "0";
        try {
            value = JsonParseUtils.optString(config, "dashi_detail", "1");

        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
        return value;
    }

    /**
     * Reads "dashi_history_detail" from the a_screen_shot object, defaulting to "1".
     */
    public static String getDashiHistoryDetail() {
        JSONObject config = OnlineConfig.getScreenShotConfig();
        String value = "0";
        try {
            value = JsonParseUtils.optString(config, "dashi_history_detail", "1");

        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
        return value;
    }

    /**
     * Reads "more_dashi" from the a_screen_shot object, defaulting to "1".
     */
    public static String getMoreDashi() {
        JSONObject config = OnlineConfig.getScreenShotConfig();
        String value = "0";
        try {
            value = JsonParseUtils.optString(config, "more_dashi", "1");

        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
        return value;
    }

    /**
     * Reads "mrb" from the a_screen_shot object, defaulting to "1"; it is unrelated to the
     * top-level a_mrb section read by getMrbConfig.
     */
    public static String getMrb() {
        JSONObject config = OnlineConfig.getScreenShotConfig();
        String value = "0";
        try {
            value = JsonParseUtils.optString(config, "mrb", "1");

        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
        return value;
    }

    /**
     * Reads "shouye" from the a_screen_shot object, defaulting to "1".
     */
    public static String getShouye() {
        JSONObject config = OnlineConfig.getScreenShotConfig();
        String value = "0";
        try {
            value = JsonParseUtils.optString(config, "shouye", "1");

        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
        return value;
    }

    /**
     * Reads "view_user" from the a_screen_shot object, defaulting to "1".
     */
    public static String getViewUser() {
        JSONObject config = OnlineConfig.getScreenShotConfig();
        String value = "0";
        try {
            value = JsonParseUtils.optString(config, "view_user", "1");

        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
        return value;
    }

    /**
     * Reads "wo" from the a_screen_shot object, defaulting to "1".
     */
    public static String getWo() {
        JSONObject config = OnlineConfig.getScreenShotConfig();
        String value = "0";
        try {
            value = JsonParseUtils.optString(config, "wo", "1");

        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
        return value;
    }

    /**
     * Returns the a_share_bottom_domain string from the root; the same fixed host comes back when
     * the key is absent, JSON null or the cached text fails to parse.
     */
    public static String getShareBottomDomain() {
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_share_bottom_domain")) {
                return JsonParseUtils.optString(root, "a_share_bottom_domain", "www.app-host.example");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "www.app-host.example";
    }

    /**
     * Returns a_share_sdk_config as text, or "0" when it cannot be read; any exception is
     * swallowed without logging.
     */
    public static String getShareSdkConfig() {
        String sdkConfig = "0";
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            sdkConfig = JsonParseUtils.optString(root, "a_share_sdk_config", "0");
        } catch (Exception excp) {
        }

        return sdkConfig;

    }

    /**
     * Returns a_share_url when present and not JSON null, and an empty string otherwise, rather
     * than the host used as the optString fallback. LoadShareUrlTask stores this key as plain
     * text.
     */
    public static String getShareUrl() {
        JSONObject obj = new JSONObject();
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_share_url")) {
                return JsonParseUtils.optString(root, "a_share_url", "http://www.app-host.example");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Defaults to true; only an a_dsby value equal to "0" (ignoring case) turns it off, so "1",
     * "yes" or any other text keeps it on.
     */
    public static boolean isDsbyEnabled() {
        boolean a_dsby = true;
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_dsby")) {
                String s = root.getString("a_dsby");
                // The inverted comparison makes every value except "0" count as enabled, for
                // example "2" gives true.
                a_dsby = !"0".equalsIgnoreCase(s);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return a_dsby;
    }


    /**
     * Parses the a_uri_setting value as JSON text and returns it; the result is an empty object,
     * never null, when the key is absent or parsing fails.
     */
    public static JSONObject getUriSetting() {
        JSONObject obj = new JSONObject();
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_uri_setting")) {
                String uri = root.getString("a_uri_setting");
                obj = new JSONObject(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }


    /**
     * Parses android_update_setting as JSON text and returns an empty object when it is absent.
     * Only JSONException is caught here.
     */
    public static JSONObject getAndroidUpdateSetting() {
        JSONObject obj = new JSONObject();
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("android_update_setting")) {
                String setting = root.getString("android_update_setting");
                obj = new JSONObject(setting);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Reads a_update_tips_320 as JSON text and returns its "mrb320" entry. getJSONObject throws if
     * that entry is not a JSON object, and the catch then leaves the empty object as the result.
     */
    public static JSONObject getUpdateTips320Mrb() {
        JSONObject obj = new JSONObject();
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_update_tips_320")) {
                String setting = root.getString("a_update_tips_320");
                JSONObject setting_obj = new JSONObject(setting);
                // has() guards the lookup so a missing "mrb320" returns the empty object without
                // an exception.
                if (setting_obj.has("mrb320")) {
                    obj = setting_obj.getJSONObject("mrb320");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Same as getUpdateTips320Mrb, but returns the "zng320" entry of a_update_tips_320.
     */
    public static JSONObject getUpdateTips320Zng() {
        JSONObject obj = new JSONObject();
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_update_tips_320")) {
                String setting = root.getString("a_update_tips_320");
                JSONObject setting_obj = new JSONObject(setting);
                if (setting_obj.has("zng320")) {
                    obj = setting_obj.getJSONObject("zng320");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Defaults to false; only an a_use_cika value equal to "1", ignoring case, enables it. This is
     * the opposite default to isDsbyEnabled.
     */
    public static boolean isCikaEnabled() {
        boolean enabled = false;
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_use_cika")) {
                String s = root.getString("a_use_cika");
                enabled = "1".equalsIgnoreCase(s);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return enabled;
    }

    /**
     * Parses android_version_setting as JSON text and returns an empty object when it is absent or
     * unparsable.
     */
    public static JSONObject getAndroidVersionSetting() {
        JSONObject obj = new JSONObject();
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("android_version_setting")) {
                String setting = root.getString("android_version_setting");
                obj = new JSONObject(setting);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * The watermark switches share one nested object, a_watermark_switch. The "guilv" flag
     * defaults to off, and any value other than "0" turns it on, so "2" counts as on.
     */
    public static boolean isGuilvWatermarkOn() {
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_watermark_switch")) {
                String s = root.getString("a_watermark_switch");
                JSONObject obj = new JSONObject(s);
                String guilv = JsonParseUtils.optString(obj, "guilv", "0");
                return !"0".equals(guilv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same rule as isGuilvWatermarkOn for the "huagui" flag: off unless present with a value other
     * than "0".
     */
    public static boolean isHuaguiWatermarkOn() {
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_watermark_switch")) {
                String s = root.getString("a_watermark_switch");
                JSONObject obj = new JSONObject(s);
                String huagui = JsonParseUtils.optString(obj, "huagui", "0");
                return !"0".equals(huagui);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Same off-by-default rule for the "mrb" flag inside a_watermark_switch.
     */
    public static boolean isMrbWatermarkOn() {
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_watermark_switch")) {
                String s = root.getString("a_watermark_switch");
                JSONObject obj = new JSONObject(s);
                String mrb = JsonParseUtils.optString(obj, "mrb", "0");
                return !"0".equals(mrb);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Unlike the flags above, "num" defaults to on and only the exact value "1" counts as on, so
     * "2" turns it off. A missing switch object or a parse failure also yields true.
     */
    public static boolean isNumWatermarkOn() {
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_watermark_switch")) {
                String s = root.getString("a_watermark_switch");
                JSONObject obj = new JSONObject(s);
                String num = JsonParseUtils.optString(obj, "num", "1");
                return "1".equals(num);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Synchronized on the class so that lastCheckTime and watermarkPostCache are read and written
     * together. Example: after a check at t=1,000,000 ms, a call at 1,200,000 compares 1,000,000 <
     * 900,000, which is false, and returns the cached flag; a call at 1,400,000 compares 1,000,000
     * < 1,100,000, which is true, and re-reads the config.
     */
    public static synchronized boolean isPostWatermarkOn() {
        long curr = System.currentTimeMillis();
        int interval = 1000 * 60 * 5;
        // the cached value is re-read from the config at most every five minutes
        if (lastCheckTime < curr - interval) {
            // The time is stamped before reading, so even a failed read suppresses further reads
            // for the next five minutes.
            lastCheckTime = curr;
            try {
                String raw = getRawConfig();
                JSONObject root = new JSONObject(raw);
                if (!root.isNull("a_watermark_switch")) {
                    String s = root.getString("a_watermark_switch");
                    JSONObject obj = new JSONObject(s);
                    // As with "num", the flag defaults to "1" and only that exact value means on.
                    String post = JsonParseUtils.optString(obj, "post", "1");
                    watermarkPostCache = "1".equals(post);
                    return watermarkPostCache;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when a_watermark_switch is missing or the read throws; it returns true but
            // leaves watermarkPostCache unchanged, so calls in the next five minutes return
            // whatever was cached before.
            return true;
        } else {
            return watermarkPostCache;
        }
    }

    /**
     * Default-on flag "tj": true when the switch object is missing or unreadable, and otherwise
     * true only for the exact value "1".
     */
    public static boolean isTjWatermarkOn() {
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_watermark_switch")) {
                String s = root.getString("a_watermark_switch");
                JSONObject obj = new JSONObject(s);
                String tj = JsonParseUtils.optString(obj, "tj", "1");
                return "1".equals(tj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns a_watermark_domain, falling back to the fixed domain when the key is absent, JSON
     * null or the read fails.
     */
    public static String getWatermarkDomain() {

        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_watermark_domain")) {
                return JsonParseUtils.optString(root, "a_watermark_domain", "app-host.example");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "app-host.example";
    }

    /**
     * Same pattern as getWatermarkDomain for a_watermark_reg_domain, with its own fallback host.
     */
    public static String getWatermarkRegDomain() {
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_watermark_reg_domain")) {
                return JsonParseUtils.optString(root, "a_watermark_reg_domain", "www.app-host.example");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "www.app-host.example";
    }

    /**
     * Parses a_zhibo, which LoadZhiboTask writes as JSON text, and returns an empty object when it
     * is absent. Only JSONException is caught.
     */
    public static JSONObject getZhiboConfig() {
        JSONObject res = new JSONObject();
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_zhibo")) {
                String zhibo = root.getString("a_zhibo");
                res = new JSONObject(zhibo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Starts LoadDevConfigTask on the caller's activity; the callback runs on the main thread
     * after the request, whether it succeeded or not.
     */
    public static void loadDevConfig(final Activity activity, final Runnable callback) {
        (OnlineConfig.getInstance()).new LoadDevConfigTask(callback).execute(new Activity[]{activity});
    }

    /**
     * Empty or null input is ignored, so a failed response can never wipe the cached document.
     */
    public static void saveConfig(String raw) {
        if (!TextUtils.isEmpty(raw)) {
            PreferenceUtils.putSystemString(CONFIG_CACHE_KEY, raw);
        }
    }

    /**
     * Starts LoadPayWayTask, which refreshes only the a_pay_way entry before running the callback.
     */
    public static void loadPayWayConfig(final Activity activity, final Runnable callback) {
        (OnlineConfig.getInstance()).new LoadPayWayTask(callback).execute(new Activity[]{activity});
    }

    /**
     * Fetches a device code at most once while none is stored. The first check skips all work when
     * a code exists, and the locked check skips scheduling while another runnable is running.
     */
    public static void reportDeviceCode(final Activity activity) {
        if (!TextUtils.isEmpty(AppPrefs.getDeviceCode())) {
            return;
        }
        // This check reduces duplicate scheduling, but two callers can both pass it before either
        // runnable has started; the recheck inside run covers that case.
        synchronized (lock) {
            if (fetchingCount > 0) {
                return;
            }
        }
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                // Each runnable increments first, then backs out (decrementing) if a code has
                // appeared or another runnable is already counted. Example: two runnables
                // scheduled together take the count to 1 and then 2; the second sees a count above
                // 1 and leaves, so only one request goes out.
                synchronized (lock) {
                    fetchingCount++;
                    if (!TextUtils.isEmpty(AppPrefs.getDeviceCode())) {
                        fetchingCount--;
                        return;
                    }
                    if (fetchingCount > 1) {
                        fetchingCount--;
                        return;
                    }
                }

                // Sends the user id, device type "1", device id, token and device summary. The
                // code is stored only when the HTTP-level code is "200" and the inner state is
                // "1".
                try {
                    JSONObject request = new JSONObject();
                    request.put("upk", UserManager.getUserId());
                    request.put("deviceType", "1");
                    request.put("deviceId", DeviceUtils.getDeviceId(activity));
                    request.put("token", UserManager.getUserToken());
                    request.put("deviceSummary", DeviceUtils.getDeviceSummary(activity));
                    JSONObject resp = HttpClient.request(ApiUrls.getDeviceCodeUrl(), "POST", request);
                    String code = JsonParseUtils.optString(resp, "code", "-1");
                    if ("200".equals(code)) {
                        String ret = JsonParseUtils.optString(resp, "ret", "{}");
                        // The "ret" field holds the result as JSON text that is parsed again, the
                        // same envelope the config tasks read.
                        JSONObject result = new JSONObject(ret);
                        String state = JsonParseUtils.optString(result, "state", "0");
                        if ("1".equals(state)) {
                            JSONObject data = result.getJSONObject("result");
                            String device_code = JsonParseUtils.optString(data, "deviceCode", "");
                            AppPrefs.setDeviceCode(device_code);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Always reached, because every exception in the try is caught, so the counter
                // cannot stay raised and block later calls.
                synchronized (lock) {
                    fetchingCount--;
                }
            }

        });
    }

    /**
     * Starts FetchConfigTask, which replaces the whole cached document; it has no callback.
     */
    public static void refreshConfig(final Activity activity) {
        (OnlineConfig.getInstance()).new FetchConfigTask().execute(new Activity[]{activity});
    }

    /**
     * Starts LoadShareUrlTask, which refreshes only the a_share_url entry before running the
     * callback.
     */
    public static void loadShareUrlConfig(final Activity activity, final Runnable callback) {
        (OnlineConfig.getInstance()).new LoadShareUrlTask(callback).execute(new Activity[]{activity});
    }

    /**
     * Starts LoadZhiboTask, which refreshes only the a_zhibo entry before running the callback.
     */
    public static void loadZhiboConfig(final Activity activity, final Runnable callback) {
        (OnlineConfig.getInstance()).new LoadZhiboTask(callback).execute(new Activity[]{activity});
    }

    /**
     * "{}" is the fallback, so before any fetch the getters parse an empty root and return their
     * defaults.
     */
    public static String getRawConfig() {
        return PreferenceUtils.getSystemString(CONFIG_CACHE_KEY, "{}");
    }

    /**
     * Computed once per process: after the first call the cached result is returned even if
     * refreshConfig later saves a new config. The default is enabled; only an a_anti_copy value of
     * exactly "0" disables it.
     */
    public static boolean isAntiCopyEnabled() {
        if (antiCopyCache != -1) {
            return antiCopyCache == 1;
        }
        boolean enabled = true;
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_anti_copy")) {
                String enabledStr = root.getString("a_anti_copy");
                enabled = !"0".equals(enabledStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A parse failure still caches a result here (enabled, since the flag kept its initial
        // value), so the config is not read again.
        antiCopyCache = (enabled ? 1 : 2);
        return enabled;
    }

    /**
     * Returns the "about" text from the a_app_beian object, or an empty string when that object is
     * absent.
     */
    public static String getBeianAbout() {
        JSONObject obj = new JSONObject();
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_app_beian")) {
                String beian = root.getString("a_app_beian");
                obj = new JSONObject(beian);
                return JsonParseUtils.optString(obj, "about", "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns the "main" text from a_app_beian; same fallbacks as getBeianAbout.
     */
    public static String getBeianMain() {
        JSONObject obj = new JSONObject();
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_app_beian")) {
                String beian = root.getString("a_app_beian");
                obj = new JSONObject(beian);
                return JsonParseUtils.optString(obj, "main", "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns the "url" text from a_app_beian; same fallbacks as getBeianAbout.
     */
    public static String getBeianUrl() {
        JSONObject obj = new JSONObject();
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_app_beian")) {
                String beian = root.getString("a_app_beian");
                obj = new JSONObject(beian);
                return JsonParseUtils.optString(obj, "url", "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns the a_ct_print_config value as raw text without parsing it; callers get an empty
     * string when it is absent.
     */
    public static String getCtPrintConfig() {
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_ct_print_config")) {
                return root.getString("a_ct_print_config");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Parses a_dev, the entry written by LoadDevConfigTask, and returns an empty object when it is
     * absent or unparsable.
     */
    public static JSONObject getDevConfig() {
        JSONObject res = new JSONObject();
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_dev")) {
                String dev = root.getString("a_dev");
                res = new JSONObject(dev);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Parses a_ad_dream_csj_320 as JSON text, returning an empty object on absence or any
     * exception.
     */
    public static JSONObject getAdDreamCsjConfig() {
        JSONObject res = new JSONObject();
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_ad_dream_csj_320")) {
                String adDream = root.getString("a_ad_dream_csj_320");
                res = new JSONObject(adDream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Returns a_glw_config_text as raw text, or an empty string.
     */
    public static String getGlwConfigText() {
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_glw_config_text")) {
                return root.getString("a_glw_config_text");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Parses a_hg_show_fore_water as JSON text, returning an empty object on absence or any
     * exception.
     */
    public static JSONObject getHgShowForeWaterConfig() {
        JSONObject res = new JSONObject();
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_hg_show_fore_water")) {
                String foreWater = root.getString("a_hg_show_fore_water");
                res = new JSONObject(foreWater);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Unlike the other ad getters, returns the a_ad_live_csj_320 value as unparsed text, empty
     * when absent.
     */
    public static String getAdLiveCsjConfig() {
        String adLive = "";
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_ad_live_csj_320")) {
                adLive = root.getString("a_ad_live_csj_320");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adLive;
    }

    /**
     * Parses a_mrb as JSON text; an empty object when it is absent. Only JSONException is caught.
     */
    public static JSONObject getMrbConfig() {
        JSONObject res = new JSONObject();
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_mrb")) {
                String mrb = root.getString("a_mrb");
                res = new JSONObject(mrb);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Unlike the other object getters, this returns null, not an empty object, when a_more_qxc is
     * absent, JSON null or unparsable, so callers must check for null.
     */
    public static JSONObject getMoreQxcConfig() {
        JSONObject res = null;
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_more_qxc")) {
                String more_qxc = root.getString("a_more_qxc");
                res = new JSONObject(more_qxc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Returns a_mrb_print_config as raw text, or an empty string.
     */
    public static String getMrbPrintConfig() {
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_mrb_print_config")) {
                return root.getString("a_mrb_print_config");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Parses a_pay_way, written by LoadPayWayTask as JSON text, returning an empty object on
     * absence or any exception.
     */
    public static JSONObject getPayWayConfig() {
        JSONObject res = new JSONObject();
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_pay_way")) {
                String pay_way = root.getString("a_pay_way");
                res = new JSONObject(pay_way);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Returns a_print_config as raw text, or an empty string.
     */
    public static String getPrintConfig() {
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_print_config")) {
                return root.getString("a_print_config");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Parses a_ad_sc_csj_320 as JSON text, returning an empty object on absence or any exception.
     */
    public static JSONObject getAdScCsjConfig() {
        JSONObject res = new JSONObject();
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_ad_sc_csj_320")) {
                String adSc = root.getString("a_ad_sc_csj_320");
                res = new JSONObject(adSc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Shared source for the screenshot getters above: it parses the a_screen_shot text and returns
     * an empty object on absence or any exception, which is why those getters fall back to "1".
     */
    public static JSONObject getScreenShotConfig() {
        JSONObject res = new JSONObject();
        try {
            String raw = getRawConfig();
            JSONObject root = new JSONObject(raw);
            if (!root.isNull("a_screen_shot")) {
                String screenShot = root.getString("a_screen_shot");
                res = new JSONObject(screenShot);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * Full refresh: it posts the user and device identity to the all-config endpoint and, on
     * success, saves the entire "ret" text as the new cached document, so every key lives at the
     * top level of that object.
     */
    private class FetchConfigTask extends AsyncTask<Activity, Void, Void> {
        @Override
        protected Void doInBackground(Activity... params) {
            try {
                Activity activity = params[0];
                JSONObject request = new JSONObject();
                request.put("upk", UserManager.getUserId());
                request.put("deviceType", "1");
                request.put("deviceId", DeviceUtils.getDeviceId(activity));
                request.put("token", UserManager.getUserToken());

                JSONObject resp = HttpClient.request(ApiUrls.getConfigAllUrl(), "POST", request);
                String code = JsonParseUtils.optString(resp, "code", "-1");
                // Both the HTTP-level code "200" and the inner state "1" are required; anything
                // else leaves the old cache in place.
                if ("200".equals(code)) {
                    String ret = JsonParseUtils.optString(resp, "ret", "{}");
                    JSONObject result = new JSONObject(ret);
                    String state = JsonParseUtils.optString(result, "state", "0");
                    if ("1".equals(state)) {
                        OnlineConfig.saveConfig(ret);
                        // ApiUrls.initHosts runs only after the new document has been saved.
                        ApiUrls.initHosts();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Fetches only the a_dev entry from the single-key endpoint and merges it into the cached
     * root, keeping every other key.
     */
    private class LoadDevConfigTask extends AsyncTask<Activity, Void, Boolean> {
        Runnable callback;

        private LoadDevConfigTask(Runnable runnable) {
            callback = runnable;
        }

        @Override
        protected Boolean doInBackground(Activity... params) {
            try {
                Activity activity = params[0];
                JSONObject request = new JSONObject();
                request.put("upk", UserManager.getUserId());
                request.put("deviceType", "1");
                request.put("deviceId", DeviceUtils.getDeviceId(activity));
                request.put("token", UserManager.getUserToken());
                request.put("key", "a_dev");
                JSONObject resp = HttpClient.request(ApiUrls.getConfigOneUrl(), "POST", request);
                String code = JsonParseUtils.optString(resp, "code", "-1");
                if ("200".equals(code)) {
                    String ret = JsonParseUtils.optString(resp, "ret", "{}");
                    JSONObject result = new JSONObject(ret);
                    String state = JsonParseUtils.optString(result, "state", "0");
                    if ("1".equals(state)) {
                        String data = JsonParseUtils.optString(result, "data", "{}");
                        // Read-modify-write: the current cache is loaded, one key is replaced and
                        // the whole root is saved back.
                        String rawCache = getRawConfig();
                        JSONObject cache = new JSONObject(rawCache);
                        // The data is parsed and re-serialized, so invalid JSON throws here and
                        // the cache is left unchanged; it is stored as text, which getDevConfig
                        // parses again.
                        cache.put("a_dev", new JSONObject(data).toString());
                        saveConfig(cache.toString());
                    }
                    // TRUE means the server answered "200", even when state was not "1" and
                    // nothing was saved.
                    return Boolean.TRUE;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return Boolean.FALSE;
        }

        /**
         * Runs on the main thread; the callback runs for both TRUE and FALSE, since the result is
         * not checked.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * Same flow as LoadDevConfigTask, but for the a_pay_way key.
     */
    private class LoadPayWayTask extends AsyncTask<Activity, Void, Boolean> {
        Runnable callback;

        private LoadPayWayTask(Runnable runnable) {
            callback = runnable;
        }

        @Override
        protected Boolean doInBackground(Activity... params) {
            try {
                Activity activity = params[0];
                JSONObject request = new JSONObject();
                request.put("upk", UserManager.getUserId());
                request.put("deviceType", "1");
                request.put("deviceId", DeviceUtils.getDeviceId(activity));
                request.put("token", UserManager.getUserToken());
                request.put("key", "a_pay_way");
                JSONObject resp = HttpClient.request(ApiUrls.getConfigOneUrl(), "POST", request);
                String code = JsonParseUtils.optString(resp, "code", "-1");
                if ("200".equals(code)) {
                    String ret = JsonParseUtils.optString(resp, "ret", "{}");
                    JSONObject result = new JSONObject(ret);
                    String state = JsonParseUtils.optString(result, "state", "0");
                    if ("1".equals(state)) {
                        String data = JsonParseUtils.optString(result, "data", "{}");
                        String rawCache = getRawConfig();
                        JSONObject cache = new JSONObject(rawCache);
                        // Stored as JSON text, matching what getPayWayConfig parses.
                        cache.put("a_pay_way", new JSONObject(data).toString());
                        saveConfig(cache.toString());
                    }
                    return Boolean.TRUE;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return Boolean.FALSE;
        }


        /**
         * The callback runs whatever the outcome, as in LoadDevConfigTask.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * Same flow as the other load tasks for a_share_url, except that the data is stored as plain
     * text without being parsed.
     */
    private class LoadShareUrlTask extends AsyncTask<Activity, Void, Boolean> {
        Runnable callback;

        private LoadShareUrlTask(Runnable runnable) {
            callback = runnable;
        }

        @Override
        protected Boolean doInBackground(Activity... params) {
            try {
                Activity activity = params[0];
                JSONObject request = new JSONObject();
                request.put("upk", UserManager.getUserId());
                request.put("deviceType", "1");
                request.put("deviceId", DeviceUtils.getDeviceId(activity));
                request.put("token", UserManager.getUserToken());
                request.put("key", "a_share_url");
                JSONObject resp = HttpClient.request(ApiUrls.getConfigOneUrl(), "POST", request);
                String code = JsonParseUtils.optString(resp, "code", "-1");
                if ("200".equals(code)) {
                    String ret = JsonParseUtils.optString(resp, "ret", "{}");
                    JSONObject result = new JSONObject(ret);
                    String state = JsonParseUtils.optString(result, "state", "0");
                    if ("1".equals(state)) {
                        // The fallback is "" instead of "{}", because the value is a plain string
                        // rather than a JSON object.
                        String data = JsonParseUtils.optString(result, "data", "");
                        String rawCache = getRawConfig();
                        JSONObject cache = new JSONObject(rawCache);
                        // Put as a string, so getShareUrl reads it directly without a second
                        // parse.
                        cache.put("a_share_url", data);
                        saveConfig(cache.toString());
                    }

                    return Boolean.TRUE;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return Boolean.FALSE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * Same flow as LoadDevConfigTask for the a_zhibo key, read back by getZhiboConfig.
     */
    private class LoadZhiboTask extends AsyncTask<Activity, Void, Boolean> {
        Runnable callback;

        private LoadZhiboTask(Runnable runnable) {
            callback = runnable;
        }

        @Override
        protected Boolean doInBackground(Activity... params) {
            try {
                Activity activity = params[0];
                JSONObject request = new JSONObject();
                request.put("upk", UserManager.getUserId());
                request.put("deviceType", "1");
                request.put("deviceId", DeviceUtils.getDeviceId(activity));
                request.put("token", UserManager.getUserToken());
                request.put("key", "a_zhibo");
                JSONObject resp = HttpClient.request(ApiUrls.getConfigOneUrl(), "POST", request);
                String code = JsonParseUtils.optString(resp, "code", "-1");
                if ("200".equals(code)) {
                    String ret = JsonParseUtils.optString(resp, "ret", "{}");
                    JSONObject result = new JSONObject(ret);
                    String state = JsonParseUtils.optString(result, "state", "0");
                    if ("1".equals(state)) {
                        String data = JsonParseUtils.optString(result, "data", "{}");
                        String rawCache = getRawConfig();
                        JSONObject cache = new JSONObject(rawCache);
                        // Parsing first means invalid data throws and leaves the cache as it was.
                        cache.put("a_zhibo", new JSONObject(data).toString());
                        saveConfig(cache.toString());
                    }

                    return Boolean.TRUE;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return Boolean.FALSE;
        }

        /**
         * The callback runs on the main thread whether or not the fetch succeeded.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (callback != null) {
                callback.run();
            }
        }
    }
}
