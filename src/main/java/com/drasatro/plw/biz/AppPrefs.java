/*
 * Typed static accessors over the app's preference store: each stored value has a private key
 * constant, a getter that reads it through PreferenceUtils with a fixed fallback, and usually a
 * setter that writes it back. The class holds no state of its own; everything lives in the
 * preference store, so a value set from one screen is seen by any other caller that reads the same
 * key. Some keys are built at call time by appending an id to a prefix: a strategy id, an ad skin
 * id, a circle tag id, or the current user id from UserManager. A few setters check or normalise
 * their input before writing, and two reads go beyond a plain lookup: getCacheData compares a
 * stored uuid first, and isShowWatermark2 also asks UserManager whether the user is a VIP.
 */
package com.drasatro.plw.biz;

import android.content.Context;
import android.text.TextUtils;

import com.drasatro.common.utils.PreferenceUtils;
import com.drasatro.lottery.bean.ScreenInfo;
import com.drasatro.lottery.bean.AdInfo2;

import org.json.JSONObject;

/**
 * 偏好设置
 *
 */
public class AppPrefs {
    /**
     * The string values, not the constant names, are what the store uses to find data. Changing a
     * string makes the matching getter fall back to its default on every existing install, because
     * the value saved under the old name is never read again.
     */
    private static final String EXISTS_NEW_VERSION = "exists_new_version";
    private static final String VIEW_NEW_NUM = "view_new_num";
    private static final String LAST_LOCATION = "last_location";

    /**
     * The huagui_ group backs the display settings read by getColor through getLastTag and written
     * by the matching setters; each getter states its own fallback next to its key.
     */
    private static final String COLOR = "huagui_color_setting";
    private static final String SKIN_SETTING = "huagui_skin_setting";
    private static final String FONT_USE_HUAGUI = "huagui_font_use_huagui_setting";
    private static final String CONTENT_TEXT_SIZE = "huagui_setting_defalut_content_text_size";
    private static final String SIZE = "huagui_size_setting";
    private static final String CLICK_TYPE = "huagui_click_type_setting";
    private static final String DIVIDER_TYPE_WITH_COMMON = "huagui_setting_divider_type_with_common";
    private static final String DIVIDER_TYPE = "huagui_setting_default_divider_type";
    private static final String USE_NUM_SELECTOR = "huagui_use_num_selector_setting";
    private static final String NUM_SELECTOR_FILL_TYPE = "huagui_num_selector_fill_type";
    private static final String NUM_SELECTOR_4_SIMPLE_TYPE = "huagui_num_selector_4_simple_type";
    private static final String ISSUE_COUNT = "huagui_issue_count_setting";
    private static final String SHOW_LOG = "huagui_setting_show_log";
    private static final String LOCK_TOP = "huagui_setting_lock_top";
    private static final String LOCK_LEFT = "huagui_setting_lock_left";
    private static final String SHOW_EXTRA_2_LINE = "huagui_show_extra_2_line_setting";
    private static final String KINKED_LINE = "huagui_setting_kinked_line_setting";
    private static final String DEFAULT_DRAW_TYPE = "huagui_default_draw_type_setting";
    private static final String DEFAULT_MODE = "huagui_default_mode_tag";
    private static final String LAST_TAG = "huagui_setting_last_tag";

    private static final String ZHINENGXIAN_TYPE = "huagui_zhinengxian_type_setting";
    private static final String ZHINENGXIAN_SHOW_DRAG = "huagui_zhinengxian_show_drag_setting";
    private static final String ZHINENGXIAN_MUL_COLOR = "huagui_zhinengxian_mul_color_setting";
    private static final String ZHINENGXIAN_BISHU = "huagui_zhinengxian_bishu_setting";
    private static final String ZHINENGXIAN_JIANGE = "huagui_zhinengxian_jiange_setting";

    private static final String HISTORY_YUEBANG_LAST_TIME = "history_yuebang_last_time";
    private static final String HISTORY_ZHOUBANG_LAST_TIME = "history_zhoubang_last_time";

    /**
     * Because the version tag is part of the key itself, getUserConfigSyncVersion returns "" until
     * setUserConfigSyncVersion writes under this exact string.
     */
    private static final String USER_CONFIG_SYNC_VERSION = "user_config_sync_version_61";

    private static final String WODE_SHOW_ZICHAN = "wode_show_zichan";

    // 车圈搜索相关
    private static final String SEARCH_BANG_10 = "search_bang_10";
    /**
     * Each of the three search lists has a list key, read with fallback "[]", and a paired
     * busy-description key, read with fallback "".
     */
    private static final String SEARCH_BANG_10_BUSY_DESC = "search_bang_10_busy_desc";
    private static final String SEARCH_BANG_20 = "search_bang_20";
    private static final String SEARCH_BANG_20_BUSY_DESC = "search_bang_20_busy_desc";
    private static final String SEARCH_BANG_30 = "search_bang_30";
    private static final String SEARCH_BANG_30_BUSY_DESC = "search_bang_30_busy_desc";
    // 车圈连红
    private static final String SEARCH_BANG_LIANHONG = "search_bang_lianhong";
    // 车圈冷热
    private static final String SEARCH_BANG_BUSY_STATE = "search_bang_busy_state";

    // 首页更新相关
    private static final String SHOUYE_BANG_10 = "shouye_bang_10";
    /**
     * Mirrors the search group above with separate keys, so the home-page copies and the search
     * copies of each list never overwrite each other.
     */
    private static final String SHOUYE_BANG_10_BUSY_DESC = "shouye_bang_10_busy_desc";
    private static final String SHOUYE_BANG_20 = "shouye_bang_20";
    private static final String SHOUYE_BANG_20_BUSY_DESC = "shouye_bang_20_busy_desc";
    private static final String SHOUYE_BANG_30 = "shouye_bang_30";
    private static final String SHOUYE_BANG_30_BUSY_DESC = "shouye_bang_30_busy_desc";
    // 首页连红
    private static final String SHOUYE_BANG_LIANHONG = "shouye_bang_lianhong";
    // 首页冷热
    private static final String SHOUYE_BANG_BUSY_STATE = "shouye_bang_busy_state";

    // 云柜最后一次点击时间
    private static final String VIEW_NEW_YUNGUI_LAST_TIME = "view_new_yungui_last_time";
    /**
     * Flag read by isViewNewYungui with fallback false; its companion last-time key above stores a
     * string time with fallback "0".
     */
    private static final String VIEW_NEW_YUNGUI = "view_new_yungui";


    // 消息通知列表
    private static final String NOTIFY_LIST = "notify_list";

    private static final String VIEW_CHANGTIAO_TAG = "view_changtiao_tag";
    private static final String VIEW_CHANGTIAO_LAST_TIME_TAG = "view_changtiao_last_time_tag";
    private static final String VIEW_XIAOMISHU_TAG = "view_xiaomishu_tag";
    private static final String VIEW_XIAOMISHU_LAST_TIME_TAG = "view_xiaomishu_last_time_tag";

    // 长条统计相关
    private static final String CHANGTIAO_TJ_CUSTOM_COUNT_PREFIX = "changtiao_tj_custom_count_";
    /**
     * Unlike the custom-count key just above, which gets the current user id appended, this key is
     * shared by every user on the device.
     */
    private static final String CHANGTIAO_TJ_VIEW_MODE = "changtiao_tj_view_mode";

    // 缓存
    private static final String LAST_CACHE_CLEAR_TIME = "last_cachec_clear_time_tag";
    /**
     * These two are stored as strings rather than longs. Their setters only write text made solely
     * of digits, and their getters fall back to "0", so a reader always gets digit text back.
     */
    private static final String LAST_ACTIVITY_SYSTEM_TIME = "last_activity_system_time";
    private static final String ACTIVITY_VIEWD_TIME = "activity_viewd_time";
    private static final String LAST_SMS_TIME = "last_sms_time";

    private static final String MY_SCORE_VIEWED = "my_score_viewd";
    /**
     * Device code and login phone both read back as "" until set; setLoginPhone also triggers
     * UserManager.resetUserVersion.
     */
    private static final String DEVICE_CODE = "device_code";
    private static final String LOGIN_PHONE = "login_phone";
    private static final String KONGBAI_CHANGTIAO_SKIN_TAG= "kongbaichangtiao_skin_tag";
    private static final String KONGBAI_CHANGTIAO_ISSUE_COUNT= "kongbaichangtiao_issue_count";
    private static final String YUNGUI_SKIN_TAG = "yungui_skin_tag";
    private static final String YUNGUI_CLICK_TYPE = "yungui_click_type_setting";

    private static final String YUEBANG_LAST_TIME = "yuebang_last_time";
    private static final String ZHOUBANG_LAST_TIME = "zhoubang_last_time";
    // 达人数字榜
    private static final String DAREN_LAST_VIEW_TIME = "daren_last_view_time";
    private static final String DAREN_TIME_PARAM = "daren_time_param";
    private static final String DASHI_TIME_PARAM = "dashi_time_param";
    private static final String DASHI_LAST_TIME = "dashi_last_time";
    // 大师页面-整体统计概括部分hashCode
    private static final String DASHI_SUMMARY_HASH_CODE = "dashi_summary_hash_code";

    // 车圈查看记录
    private static final String CIRCLE_LAST_VIEW_TIME = "circle_last_view_time";
    private static final String CIRCLE_LAST_VIEWING_TAG = "circle_last_viewing_tag";
    /**
     * The three circle tag prefixes get a tag id appended at call time; for example, tag "7" gives
     * the key "circle_tag_max_time_7", so each tag keeps its own time, max issue and newest issue.
     */
    private static final String CIRCLE_TAG_MAX_TIME_PREFIX = "circle_tag_max_time_";
    private static final String CIRCLE_TAG_MAX_ISSUE_PREFIX = "circle_tag_max_issue_";
    private static final String CIRCLE_TAG_NEWEST_ISSUE_PREFIX = "circle_tag_newest_issue_";
    private static final String CIRCLE_TOUTIAO_MAX_VERSION = "circle_toutiao_max_version";
    private static final String CIRCLE_CHANNEL_SETTING = "circle_channel_setting";

    /**
     * 换肤
     */
    private static final String HUAGUI_AD_SKIN_PREFIX = "huagui_ad_skin_";

    /**
     * The data prefix and the issue key both get the strategy id appended directly. For strategy
     * "5", the keys are "huagui_cache_data_5" and "huagui_cache_issue5".
     */
    private static final String HUAGUI_CACHE_DATA_PREFIX = "huagui_cache_data_";
    private static final String HUAGUI_CACHE_ISSUE = "huagui_cache_issue";
    /**
     * Like HUAGUI_AD_SKIN_PREFIX, this prefix gets an int id appended, giving one stored time per
     * id, for example "yungui_ad_skin_3".
     */
    private static final String YUNGUI_AD_SKIN_PREFIX = "yungui_ad_skin_";

    /**
     * Holds an AdInfo2 serialised by its toJson; loadStartScreenAd rebuilds the object from this
     * text.
     */
    private static final String START_SCREEN_AD = "start_screen_ad";

    // 视频直播
    private static final String URL_ZHIBO_DIRECT = "url_zhibo_direct";
    private static final String URL_ZHIBO_CHANNEL_1_NAME = "url_zhibo_channel_1_name";
    private static final String URL_ZHIBO_CHANNEL_2_NAME = "url_zhibo_channel_2_name";
    private static final String URL_ZHIBO_CHANNEL_1_URL = "url_zhibo_channel_1_url";
    private static final String URL_ZHIBO_CHANNEL_2_URL = "url_zhibo_channel_2_url";
    /**
     * Read by getUrlZhiboState with fallback "1"; the rest-date and open-time keys below fall back
     * to "".
     */
    private static final String URL_ZHIBO_STATE = "url_zhibo_state";
    private static final String ZHIBO_REST_START_DATE = "zhibo_rest_start_date";
    private static final String ZHIBO_REST_END_DATE = "zhibo_rest_end_date";
    private static final String ZHIBO_NORMAL_OPEN_TIME = "zhibo_normal_open_time";
    private static final String OPEN_PARAM_CAIYOUQUAN = "open_param_caiyouquan";
    private static final String OPEN_PARAM_MINGRENBANG = "open_param_mingrenbang";
    private static final String HG_SHOW_SWITCH_STATE = "hg_show_switch_state";


    private static final String SHOW_HUAGUI_WATERMARK = "show_huagui_watermark";
    /**
     * The current user id is appended to this prefix, so the second watermark switch is kept per
     * account, unlike SHOW_HUAGUI_WATERMARK, which is one value per device.
     */
    private static final String SHOW_HUAGUI_WATERMARK_2_PREFIX = "show_huagui_watermark_2_";

    /**
     * Holds a ScreenInfo as JSON text written by setScreenResolution and read back through
     * ScreenInfo.fromJson.
     */
    private static final String SCREEN_RESOLUTION = "screen_resolution";

    // 锁水策略
    private static final String SUOSHUI_STRATEGY = "suoshui_strategy";

    // 消息更新记录
    private static final String LAST_UPDATE_TIME = "last_update_time";
    /**
     * The last-update time, message id and show-new-message flag are written by their own setters
     * only; each write is independent of the others.
     */
    private static final String LAST_UPDATE_MSG_ID = "last_update_msg_id";
    private static final String SHOW_NEW_MESSAGE = "show_new_message";

    /**
     * Stores the JSON payload and the uuid it belongs to under the same strategy id, so
     * getCacheData can later tell whether the payload still matches the uuid it is asked for. The
     * payload is written first and the uuid second, as two separate puts.
     */
    public static void cacheIssueData(String uuid, String strategyId, String json) {
        PreferenceUtils.putSystemString(HUAGUI_CACHE_DATA_PREFIX + strategyId, json);
        PreferenceUtils.putSystemString(HUAGUI_CACHE_ISSUE + strategyId, uuid);
    }

    /**
     * Returns the cached payload for a strategy only when the caller's uuid equals the uuid stored
     * by cacheIssueData; otherwise it returns the empty object "{}". A caller can therefore always
     * hand the result to a JSON parser.
     */
    public static String getCacheData(String uuid, String strategyId) {
        String storedUuid = PreferenceUtils.getSystemString(HUAGUI_CACHE_ISSUE + strategyId, "");
        // uuid must be non-null because equals is called on it. With nothing cached, storedUuid is
        // "", so any non-empty uuid takes this early "{}" return; an empty uuid does not.
        if (!uuid.equals(storedUuid)) {
            return "{}";
        }

        // The "{}" fallback covers the case where a matching uuid is stored but the payload key
        // holds nothing.
        return PreferenceUtils.getSystemString(HUAGUI_CACHE_DATA_PREFIX + strategyId, "{}");
    }

    public static int getColor() {
        // Falls back to 0 until setColor stores a value; no range is enforced on read or write.
        return PreferenceUtils.getSystemInt(COLOR, 0);
    }

    public static void setColor(int color) {
        PreferenceUtils.putSystemInt(COLOR, color);
    }

    public static int getSkinSetting() {
        // Falls back to 1 until setSkinSetting writes a value.
        return PreferenceUtils.getSystemInt(SKIN_SETTING, 1);
    }

    public static int getFontUseHuagui() {
        return PreferenceUtils.getSystemInt(FONT_USE_HUAGUI, 1);
    }

    /**
     * 内容文字大小的设置
     */
    public static int getContentTextSize() {
        // Falls back to 0; setContentTextSize stores any int without checking it.
        return PreferenceUtils.getSystemInt(CONTENT_TEXT_SIZE, 0);
    }

    public static int getSizeSetting() {
        // Falls back to 2 until setSizeSetting stores a value.
        return PreferenceUtils.getSystemInt(SIZE, 2);
    }

    public static int getClickType() {
        return PreferenceUtils.getSystemInt(CLICK_TYPE, 0);
    }

    /**
     * 单独的隔行变色
     */
    public static int getDividerTypeWithCommon() {
        // Falls back to 2, while getDividerType falls back to 0. The two live under separate keys,
        // so setting one never changes the other.
        return PreferenceUtils.getSystemInt(DIVIDER_TYPE_WITH_COMMON, 2);
    }

    /**
     * 默认的隔行变色
     */
    public static int getDividerType() {
        return PreferenceUtils.getSystemInt(DIVIDER_TYPE, 0);
    }

    public static int getUseNumSelector() {
        // Returns an int flag with fallback 1, not a boolean; setUseNumSelector stores whatever
        // int it is given.
        return PreferenceUtils.getSystemInt(USE_NUM_SELECTOR, 1);
    }

    public static int getNumSelectorFillType() {
        return PreferenceUtils.getSystemInt(NUM_SELECTOR_FILL_TYPE, 1);
    }

    public static int getNumSelector4SimpleType() {
        return PreferenceUtils.getSystemInt(NUM_SELECTOR_4_SIMPLE_TYPE, 0);
    }

    public static int getIssueCount() {
        // Falls back to 60 until setIssueCount writes a value. Whatever int was stored comes back
        // unchanged, with no clamping to a range.
        return PreferenceUtils.getSystemInt(ISSUE_COUNT, 60);
    }

    public static boolean isShowLog() {
        // Falls back to true, so logging counts as on until setShowLog(false) is called.
        return PreferenceUtils.getSystemBoolean(SHOW_LOG, true);
    }

    /**
     * There is no fixed default here; the caller's defaultValue is returned until setLockTop has
     * stored a value.
     */
    public static int getLockTop(int defaultValue) {
        return PreferenceUtils.getSystemInt(LOCK_TOP, defaultValue);
    }

    public static int getLockLeft(int defaultValue) {
        // Follows the same contract as getLockTop: the caller's defaultValue comes back until
        // setLockLeft has stored a value.
        return PreferenceUtils.getSystemInt(LOCK_LEFT, defaultValue);
    }

    public static boolean isShowExtra2Line() {
        // Falls back to true until setShowExtra2Line stores false.
        return PreferenceUtils.getSystemBoolean(SHOW_EXTRA_2_LINE, true);
    }

    public static int getDefaultDrawType() {
        // Falls back to 30 until setDefaultDrawType stores a value.
        return PreferenceUtils.getSystemInt(DEFAULT_DRAW_TYPE, 30);
    }

    public static int getDefaultMode() {
        return PreferenceUtils.getSystemInt(DEFAULT_MODE, 0);
    }

    public static int getLastTag() {
        return PreferenceUtils.getSystemInt(LAST_TAG, 0);
    }

    public static int getZhinengxianType() {
        return PreferenceUtils.getSystemInt(ZHINENGXIAN_TYPE, 0);
    }

    public static boolean isZhinengxianShowDrag() {
        // Falls back to true, unlike the int settings beside it, which mostly fall back to 0.
        return PreferenceUtils.getSystemBoolean(ZHINENGXIAN_SHOW_DRAG, true);
    }

    public static int getZhinengxianMulColor() {
        return PreferenceUtils.getSystemInt(ZHINENGXIAN_MUL_COLOR, 0);
    }

    public static int getZhinengxianBishu() {
        // Falls back to 1, while the other zhinengxian int settings fall back to 0.
        return PreferenceUtils.getSystemInt(ZHINENGXIAN_BISHU, 1);
    }

    public static int getZhinengxianJiange() {
        return PreferenceUtils.getSystemInt(ZHINENGXIAN_JIANGE, 0);
    }

    public static long getYuebangLastTime() {
        // Reads yuebang_last_time, written by setYuebangLastTime. setHistoryYuebangLastTime writes
        // a different key, history_yuebang_last_time, so the two times are independent.
        return PreferenceUtils.getSystemLong(YUEBANG_LAST_TIME, 0);
    }

    public static long getZhoubangLastTime() {
        // Reads zhoubang_last_time; setHistoryZhoubangLastTime writes history_zhoubang_last_time,
        // a separate key.
        return PreferenceUtils.getSystemLong(ZHOUBANG_LAST_TIME, 0);
    }

    public static boolean isWodeShowZichan() {
        return PreferenceUtils.getSystemBoolean(WODE_SHOW_ZICHAN, false);
    }

    public static int getKongbaiIssueCount() {
        // Falls back to 40 and is stored separately from getIssueCount, whose fallback is 60, so
        // changing one count leaves the other alone.
        return PreferenceUtils.getSystemInt(KONGBAI_CHANGTIAO_ISSUE_COUNT, 40);
    }

    public static int getKongbaiSkinTag(){
        // Falls back to 1 until setKongbaiSkinTag writes a value.
        return PreferenceUtils.getSystemInt(KONGBAI_CHANGTIAO_SKIN_TAG, 1);
    }

    public static int getYunguiSkinTag(){
        return PreferenceUtils.getSystemInt(YUNGUI_SKIN_TAG, 1);
    }

    public static int getYunguiClickType() {
        return PreferenceUtils.getSystemInt(YUNGUI_CLICK_TYPE, 0);
    }

    public static String getLoginPhone() {
        return PreferenceUtils.getSystemString(LOGIN_PHONE, "");
    }

    public static String getDeviceCode() {
        return PreferenceUtils.getSystemString(DEVICE_CODE, "");
    }

    public static boolean isMyScoreViewed() {
        return PreferenceUtils.getSystemBoolean(MY_SCORE_VIEWED, false);
    }

    public static long getLastSmsTime() {
        return PreferenceUtils.getSystemLong(LAST_SMS_TIME, 0);
    }

    public static String getActivityViewdTime() {
        // Falls back to "0", so a caller that parses the result as a number gets zero before
        // setActivityViewdTime has stored any digits.
        return PreferenceUtils.getSystemString(ACTIVITY_VIEWD_TIME, "0");
    }

    public static String getLastActivitySystemTime() {
        // Same fallback rule as getActivityViewdTime; the setter drops any value that is not made
        // only of digits.
        return PreferenceUtils.getSystemString(LAST_ACTIVITY_SYSTEM_TIME, "0");
    }

    public static long getLastCacheClearTime() {
        // Falls back to 0 until setLastCacheClearTime records a time.
        return PreferenceUtils.getSystemLong(LAST_CACHE_CLEAR_TIME, 0);
    }

    public static String getUserConfigSyncVersion() {
        return PreferenceUtils.getSystemString(USER_CONFIG_SYNC_VERSION, "");
    }

    public static Long getYunguiAdSkinTime(int wangShortId) {
        // Returns a boxed Long built from the stored long. Each id has its own key, so an id never
        // written reads as 0.
        return PreferenceUtils.getSystemLong(YUNGUI_AD_SKIN_PREFIX + wangShortId, 0);
    }

    public static Long getHuaguiAdSkinTime(int wangShortId) {
        // Same per-id scheme as getYunguiAdSkinTime, but under the huagui prefix, so the two
        // families of times never collide for the same id.
        return PreferenceUtils.getSystemLong(HUAGUI_AD_SKIN_PREFIX + wangShortId, 0);
    }

    public static boolean isViewNewYungui() {
        return PreferenceUtils.getSystemBoolean(VIEW_NEW_YUNGUI, false);
    }

    public static String getViewNewYunguiLastTime() {
        return PreferenceUtils.getSystemString(VIEW_NEW_YUNGUI_LAST_TIME, "0");
    }

    public static boolean isViewNewNum() {
        return PreferenceUtils.getSystemBoolean(VIEW_NEW_NUM, false);
    }

    public static boolean isExistsNewVersion() {
        return PreferenceUtils.getSystemBoolean(EXISTS_NEW_VERSION, false);
    }

    public static boolean isViewXiaomishu() {
        // Falls back to true until setViewXiaomishu stores a value.
        return PreferenceUtils.getSystemBoolean(VIEW_XIAOMISHU_TAG, true);
    }

    public static boolean isViewChangtiao() {
        // Falls back to true until setViewChangtiao stores a value.
        return PreferenceUtils.getSystemBoolean(VIEW_CHANGTIAO_TAG, true);
    }

    public static String getViewChangtiaoLastTime() {
        return PreferenceUtils.getSystemString(VIEW_CHANGTIAO_LAST_TIME_TAG, "0");
    }

    public static String getViewXiaomishuLastTime() {
        return PreferenceUtils.getSystemString(VIEW_XIAOMISHU_LAST_TIME_TAG, "0");
    }

    /**
     * The key is rebuilt on every call from UserManager.getUserId(), so after the user changes
     * this reads the new user's value, or "" if that user never stored one.
     */
    public static String getChangtiaoTjCustomCount() {
        return PreferenceUtils.getSystemString(
                CHANGTIAO_TJ_CUSTOM_COUNT_PREFIX + UserManager.getUserId(),
                "");
    }

    /**
     * Writes under the current user's key only; values saved for other user ids are left as they
     * are.
     */
    public static void setChangtiaoTjCustomCount(String customCount) {
        PreferenceUtils.putSystemString(
                CHANGTIAO_TJ_CUSTOM_COUNT_PREFIX + UserManager.getUserId(),
                customCount);
    }

    public static String getChangtiaoTjViewMode() {
        // Falls back to "0", and, unlike the custom count, is shared across users.
        return PreferenceUtils.getSystemString(CHANGTIAO_TJ_VIEW_MODE, "0");
    }

    public static void setChangtiaoTjViewMode(String viewMode) {
        PreferenceUtils.putSystemString(CHANGTIAO_TJ_VIEW_MODE, viewMode);
    }

    public static String getShouyeBang10() {
        // The list keys fall back to "[]" so callers can parse an empty array; the busy state and
        // descriptions below fall back to "" instead.
        return PreferenceUtils.getSystemString(SHOUYE_BANG_10, "[]");
    }

    public static String getShouyeBang20() {
        return PreferenceUtils.getSystemString(SHOUYE_BANG_20, "[]");
    }

    public static String getShouyeBang30() {
        return PreferenceUtils.getSystemString(SHOUYE_BANG_30, "[]");
    }

    public static String getShouyeBangLianhong() {
        return PreferenceUtils.getSystemString(SHOUYE_BANG_LIANHONG, "[]");
    }

    public static String getShouyeBangBusyState() {
        // Falls back to "", not "[]", unlike the list getters above.
        return PreferenceUtils.getSystemString(SHOUYE_BANG_BUSY_STATE, "");
    }

    public static String getShouyeBang10BusyDesc() {
        return PreferenceUtils.getSystemString(SHOUYE_BANG_10_BUSY_DESC, "");
    }

    public static String getShouyeBang20BusyDesc() {
        return PreferenceUtils.getSystemString(SHOUYE_BANG_20_BUSY_DESC, "");
    }

    public static String getShouyeBang30BusyDesc() {
        return PreferenceUtils.getSystemString(SHOUYE_BANG_30_BUSY_DESC, "");
    }

    public static String getSearchBang10() {
        // Same fallback pattern as the home-page lists: "[]" for lists and "" for busy state and
        // descriptions.
        return PreferenceUtils.getSystemString(SEARCH_BANG_10, "[]");
    }

    public static String getSearchBang20() {
        return PreferenceUtils.getSystemString(SEARCH_BANG_20, "[]");
    }

    public static String getSearchBang30() {
        return PreferenceUtils.getSystemString(SEARCH_BANG_30, "[]");
    }

    public static String getSearchBangLianhong() {
        return PreferenceUtils.getSystemString(SEARCH_BANG_LIANHONG, "[]");
    }

    public static String getSearchBangBusyState() {
        return PreferenceUtils.getSystemString(SEARCH_BANG_BUSY_STATE, "");
    }

    public static String getSearchBang10BusyDesc() {
        return PreferenceUtils.getSystemString(SEARCH_BANG_10_BUSY_DESC, "");
    }

    public static String getSearchBang20BusyDesc() {
        return PreferenceUtils.getSystemString(SEARCH_BANG_20_BUSY_DESC, "");
    }

    public static String getSearchBang30BusyDesc() {
        return PreferenceUtils.getSystemString(SEARCH_BANG_30_BUSY_DESC, "");
    }

    public static String getNotifyList() {
        // Falls back to "[]", an empty JSON array, until setNotifyList stores text.
        return PreferenceUtils.getSystemString(NOTIFY_LIST, "[]");
    }

    public static long getDarenLastViewTime() {
        return PreferenceUtils.getSystemLong(DAREN_LAST_VIEW_TIME, 0);
    }

    public static String getDarenTimeParam() {
        // Stored as a string with fallback "0"; getDashiTimeParam follows the same pattern under
        // its own key.
        return PreferenceUtils.getSystemString(DAREN_TIME_PARAM, "0");
    }

    public static String getDashiTimeParam() {
        return PreferenceUtils.getSystemString(DASHI_TIME_PARAM, "0");
    }

    public static int getDashiSummaryHashCode() {
        // Falls back to 0 until setDashiSummaryHashCode stores a value.
        return PreferenceUtils.getSystemInt(DASHI_SUMMARY_HASH_CODE, 0);
    }

    public static long getDashiLastTime() {
        return PreferenceUtils.getSystemLong(DASHI_LAST_TIME, 0);
    }

    public static int getCircleLastViewingTag() {
        // Falls back to 1, unlike most int values here.
        return PreferenceUtils.getSystemInt(CIRCLE_LAST_VIEWING_TAG, 1);
    }

    public static long getCircleLastViewTime() {
        return PreferenceUtils.getSystemLong(CIRCLE_LAST_VIEW_TIME, 0);
    }

    public static String getCircleToutiaoMaxVersion() {
        // Falls back to "0". Because setCircleToutiaoMaxVersion ignores empty input, once a value
        // is stored this never reads back as "".
        return PreferenceUtils.getSystemString(CIRCLE_TOUTIAO_MAX_VERSION, "0");
    }

    public static String getCircleTagNewestIssue(String tagId) {
        // Falls back to "1700" for a tag with nothing stored, and reads the same key as
        // loadCircleTagNewestIssue, so both always return the same value.
        return PreferenceUtils.getSystemString(CIRCLE_TAG_NEWEST_ISSUE_PREFIX + tagId, "1700");
    }

    public static String loadCircleTagNewestIssue(String tagId) {
        // Same key and fallback as getCircleTagNewestIssue.
        return PreferenceUtils.getSystemString(CIRCLE_TAG_NEWEST_ISSUE_PREFIX + tagId, "1700");
    }

    public static String getCircleTagMaxIssue(String tagId) {
        // Falls back to "0" and reads the same key as loadCircleTagMaxIssue.
        return PreferenceUtils.getSystemString(CIRCLE_TAG_MAX_ISSUE_PREFIX + tagId, "0");
    }

    public static String loadCircleTagMaxIssue(String tagId) {
        return PreferenceUtils.getSystemString(CIRCLE_TAG_MAX_ISSUE_PREFIX + tagId, "0");
    }

    public static String getCircleTagMaxTime(String tagId) {
        // Falls back to "0" and shares its key with loadCircleTagMaxTime.
        return PreferenceUtils.getSystemString(CIRCLE_TAG_MAX_TIME_PREFIX + tagId, "0");
    }

    public static String loadCircleTagMaxTime(String tagId) {
        return PreferenceUtils.getSystemString(CIRCLE_TAG_MAX_TIME_PREFIX + tagId, "0");
    }

    public static String getCircleChannelSetting() {
        return PreferenceUtils.getSystemString(CIRCLE_CHANNEL_SETTING, "");
    }

    /**
     * Rebuilds the start-screen ad from the JSON text saved by setStartScreenAd. It returns null
     * only when parsing the text or constructing AdInfo2 throws; with nothing stored it still
     * returns an AdInfo2 built from an empty object.
     */
    public static AdInfo2 loadStartScreenAd(Context context) {
        AdInfo2 ad = null;
        // The "{}" fallback gives JSONObject an empty object to parse, so the first launch reaches
        // the AdInfo2 constructor instead of failing to parse an empty string.
        String json = PreferenceUtils.getSystemString(START_SCREEN_AD, "{}");

        try {
            // Any exception from either the JSONObject parse or the AdInfo2 constructor is caught
            // below, and ad stays null.
            ad = new AdInfo2(new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers must handle a null return when the stored text is malformed or AdInfo2 rejects
        // it.
        return ad;
    }

    /**
     * 设置历史最热月榜的最后更新时间
     */
    public static void setHistoryYuebangLastTime(long time) {
        // Writes history_yuebang_last_time, a separate key from the one getYuebangLastTime reads.
        PreferenceUtils.putSystemLong(HISTORY_YUEBANG_LAST_TIME, time);
    }

    /**
     * 设置历史最热周榜的最后更新时间
     */
    public static void setHistoryZhoubangLastTime(long time) {
        PreferenceUtils.putSystemLong(HISTORY_ZHOUBANG_LAST_TIME, time);
    }

    /**
     * 设置是否显示水印
     */
    public static void setWatermark2(boolean state) {
        // The key includes the current user id, so each account keeps its own choice on a shared
        // device.
        PreferenceUtils.putSystemBoolean(SHOW_HUAGUI_WATERMARK_2_PREFIX + UserManager.getUserId(), state);
    }

    /**
     * 获取是否显示水印，默认为 true；只有会员可以关闭
     */
    public static boolean isShowWatermark2() {
        // Falls back to true for a user who never chose, so the watermark shows by default.
        boolean show = PreferenceUtils.getSystemBoolean(SHOW_HUAGUI_WATERMARK_2_PREFIX + UserManager.getUserId(), true);
        if (show) {
            return true;
        } else {
            // A stored false is honoured only for a VIP; for a non-VIP it is overridden to true.
            // For example, stored false with isVip() true gives false, and stored false with
            // isVip() false gives true.
            return UserManager.isVip() ? false : true;
        }
    }

    public static void setUserConfigSyncVersion(String version) {
        // Stored under the versioned key, so getUserConfigSyncVersion returns this string until it
        // is overwritten.
        PreferenceUtils.putSystemString(USER_CONFIG_SYNC_VERSION, version);
    }

    public static void setLockTop(int lockTop) {
        PreferenceUtils.putSystemInt(LOCK_TOP, lockTop);
    }

    public static void setLockLeft(int lockLeft) {
        PreferenceUtils.putSystemInt(LOCK_LEFT, lockLeft);
    }

    public static void setWodeShowZichan(boolean wodeShowZichan) {
        PreferenceUtils.putSystemBoolean(WODE_SHOW_ZICHAN, wodeShowZichan);
    }

    public static void setViewXiaomishu(boolean viewXiaomishu) {
        PreferenceUtils.putSystemBoolean(VIEW_XIAOMISHU_TAG, viewXiaomishu);
    }

    public static void setViewXiaomishuLastTime(String viewXiaomishuTime) {
        PreferenceUtils.putSystemString(VIEW_XIAOMISHU_LAST_TIME_TAG, viewXiaomishuTime);
    }

    public static void setViewChangtiao(boolean view) {
        PreferenceUtils.putSystemBoolean(VIEW_CHANGTIAO_TAG, view);
    }

    public static void setViewChangtiaoLastTime(String time) {
        PreferenceUtils.putSystemString(VIEW_CHANGTIAO_LAST_TIME_TAG, time);
    }

    public static void setViewNewYungui(boolean viewNewYungui) {
        PreferenceUtils.putSystemBoolean(VIEW_NEW_YUNGUI, viewNewYungui);
    }

    public static void setViewNewNum(boolean viewNewNum) {
        PreferenceUtils.putSystemBoolean(VIEW_NEW_NUM, viewNewNum);
    }

    public static void setExistsNewVersion(boolean existsNewVersion) {
        PreferenceUtils.putSystemBoolean(EXISTS_NEW_VERSION, existsNewVersion);
    }

    public static void setViewNewYunguiLastTime(String viewNewYunguiTime) {
        PreferenceUtils.putSystemString(VIEW_NEW_YUNGUI_LAST_TIME, viewNewYunguiTime);
    }

    public static void setHuaguiAdSkinTime(int wangShortId, long huaguiAdSkinTime) {
        PreferenceUtils.putSystemLong(HUAGUI_AD_SKIN_PREFIX + wangShortId, huaguiAdSkinTime);
    }

    public static void setYunguiAdSkinTime(int wangShortId, long yunguiAdSkinTime) {
        PreferenceUtils.putSystemLong(YUNGUI_AD_SKIN_PREFIX + wangShortId, yunguiAdSkinTime);
    }

    public static void setStartScreenAd(AdInfo2 ad) {
        // ad must be non-null, because toJson is called on it; loadStartScreenAd parses the
        // resulting text back.
        PreferenceUtils.putSystemString(START_SCREEN_AD, ad.toJson());
    }

    public static void setLastActivitySystemTime(String time) {
        // Only text made solely of digits is stored. Input such as "-5" or "12.3" is dropped
        // without error, and the previous value stays in place.
        if (TextUtils.isDigitsOnly(time)) {
            PreferenceUtils.putSystemString(LAST_ACTIVITY_SYSTEM_TIME, time);
        }
    }

    public static void setActivityViewdTime(String time) {
        // Same digits-only check as setLastActivitySystemTime; rejected input leaves the old value
        // in place.
        if (TextUtils.isDigitsOnly(time)) {
            PreferenceUtils.putSystemString(ACTIVITY_VIEWD_TIME, time);
        }
    }

    public static void setLastCacheClearTime(long time) {
        PreferenceUtils.putSystemLong(LAST_CACHE_CLEAR_TIME, time);
    }

    public static void setLastSmsTime(long time) {
        PreferenceUtils.putSystemLong(LAST_SMS_TIME, time);
    }

    public static void setMyScoreViewed(boolean scoreViewed) {
        PreferenceUtils.putSystemBoolean(MY_SCORE_VIEWED, scoreViewed);
    }

    public static void setDeviceCode(String deviceCode) {
        PreferenceUtils.putSystemString(DEVICE_CODE, deviceCode);
    }

    public static void setLoginPhone(String loginPhone) {
        PreferenceUtils.putSystemString(LOGIN_PHONE, loginPhone);

        // Runs after the new phone is written, so anything it triggers already sees the updated
        // login phone.
        UserManager.resetUserVersion();
    }

    public static void setKongbaiIssueCount(int count) {
        PreferenceUtils.putSystemInt(KONGBAI_CHANGTIAO_ISSUE_COUNT, count);
    }

    public static void setKongbaiSkinTag(int skinTag) {
        PreferenceUtils.putSystemInt(KONGBAI_CHANGTIAO_SKIN_TAG, skinTag);
    }

    public static void setYunguiSkinTag(int skinTag){
        PreferenceUtils.putSystemInt(YUNGUI_SKIN_TAG, skinTag);
    }

    public static void setYunguiClickType(int type) {
        PreferenceUtils.putSystemInt(YUNGUI_CLICK_TYPE, type);
    }

    public static void setShouyeBang10(String bang) {
        // Stores the text as given; getShouyeBang10 returns it as is, and "[]" only when nothing
        // was ever stored.
        PreferenceUtils.putSystemString(SHOUYE_BANG_10, bang);
    }

    public static void setShouyeBang20(String bang) {
        PreferenceUtils.putSystemString(SHOUYE_BANG_20, bang);
    }

    public static void setShouyeBang30(String bang) {
        PreferenceUtils.putSystemString(SHOUYE_BANG_30, bang);
    }

    public static void setShouyeBangLianhong(String bang) {
        PreferenceUtils.putSystemString(SHOUYE_BANG_LIANHONG, bang);
    }

    public static void setShouyeBangBusyState(String busy) {
        // No check on the content; an empty string stored here looks the same as never set,
        // because the getter's fallback is also "".
        PreferenceUtils.putSystemString(SHOUYE_BANG_BUSY_STATE, busy);
    }

    public static void setShouyeBang10BusyDesc(String desc) {
        PreferenceUtils.putSystemString(SHOUYE_BANG_10_BUSY_DESC, desc);
    }

    public static void setShouyeBang20BusyDesc(String desc) {
        PreferenceUtils.putSystemString(SHOUYE_BANG_20_BUSY_DESC, desc);
    }

    public static void setShouyeBang30BusyDesc(String desc) {
        PreferenceUtils.putSystemString(SHOUYE_BANG_30_BUSY_DESC, desc);
    }

    public static void setSearchBang10(String bang) {
        // Stores the text as given, with no validation that it is a JSON array.
        PreferenceUtils.putSystemString(SEARCH_BANG_10, bang);
    }

    public static void setSearchBang20(String bang) {
        PreferenceUtils.putSystemString(SEARCH_BANG_20, bang);
    }

    public static void setSearchBang30(String bang) {
        PreferenceUtils.putSystemString(SEARCH_BANG_30, bang);
    }

    public static void setSearchBangLianhong(String bang) {
        PreferenceUtils.putSystemString(SEARCH_BANG_LIANHONG, bang);
    }

    public static void setSearchBangBusyState(String busy) {
        PreferenceUtils.putSystemString(SEARCH_BANG_BUSY_STATE, busy);
    }

    public static void setSearchBang10BusyDesc(String desc) {
        PreferenceUtils.putSystemString(SEARCH_BANG_10_BUSY_DESC, desc);
    }

    public static void setSearchBang20BusyDesc(String desc) {
        PreferenceUtils.putSystemString(SEARCH_BANG_20_BUSY_DESC, desc);
    }

    public static void setSearchBang30BusyDesc(String desc) {
        PreferenceUtils.putSystemString(SEARCH_BANG_30_BUSY_DESC, desc);
    }

    public static void setNotifyList(String notifyList) {
        // Replaces the whole stored list; no merge with the earlier value takes place.
        PreferenceUtils.putSystemString(NOTIFY_LIST, notifyList);
    }

    public static void setDarenLastViewTime(long darenViewTime) {
        PreferenceUtils.putSystemLong(DAREN_LAST_VIEW_TIME, darenViewTime);
    }

    public static void setDarenTimeParam(String darenTimeParam) {
        PreferenceUtils.putSystemString(DAREN_TIME_PARAM, darenTimeParam);
    }

    public static void setDashiTimeParam(String dashiTimeParam) {
        PreferenceUtils.putSystemString(DASHI_TIME_PARAM, dashiTimeParam);
    }

    public static void setDashiSummaryHashCode(int dashiSummaryHashCode) {
        // Overwrites the previous hash code under a single device-wide key.
        PreferenceUtils.putSystemInt(DASHI_SUMMARY_HASH_CODE, dashiSummaryHashCode);
    }

    public static void setCircleLastViewingTag(int circleTag) {
        PreferenceUtils.putSystemInt(CIRCLE_LAST_VIEWING_TAG, circleTag);
    }

    public static void setCircleLastViewTime(long circleLastViewTime) {
        PreferenceUtils.putSystemLong(CIRCLE_LAST_VIEW_TIME, circleLastViewTime);
    }

    public static void setCircleToutiaoMaxVersion(String maxVersion) {
        // TextUtils.isEmpty is true for both null and "", so either is ignored and the previous
        // version stays stored.
        if (!TextUtils.isEmpty(maxVersion)) {
            PreferenceUtils.putSystemString(CIRCLE_TOUTIAO_MAX_VERSION, maxVersion);
        }
    }

    public static void setCircleTagNewestIssue(String tagId, String newestIssue) {
        // Both the tag id and the issue must be non-empty, so no key is ever formed from an empty
        // tag id and no tag is reset to "".
        if (!TextUtils.isEmpty(tagId) && !TextUtils.isEmpty(newestIssue)) {
            PreferenceUtils.putSystemString(CIRCLE_TAG_NEWEST_ISSUE_PREFIX + tagId, newestIssue);
        }
    }

    public static void saveCircleTagNewestIssue(String tagId, String newestIssue) {
        // Uses the same key and the same guard as setCircleTagNewestIssue, so the two setters are
        // interchangeable.
        if (!TextUtils.isEmpty(tagId) && !TextUtils.isEmpty(newestIssue)) {
            PreferenceUtils.putSystemString(CIRCLE_TAG_NEWEST_ISSUE_PREFIX + tagId, newestIssue);
        }
    }

    public static void setCircleTagMaxIssue(String tagId, String maxIssue) {
        if (!TextUtils.isEmpty(tagId) && !TextUtils.isEmpty(maxIssue)) {
            // Writes only when both tagId and maxIssue are non-empty; saveCircleTagMaxIssue
            // applies the identical rule to the same key.
            PreferenceUtils.putSystemString(CIRCLE_TAG_MAX_ISSUE_PREFIX + tagId, maxIssue);
        }
    }

    public static void saveCircleTagMaxIssue(String tagId, String maxIssue) {
        if (!TextUtils.isEmpty(tagId) && !TextUtils.isEmpty(maxIssue)) {
            PreferenceUtils.putSystemString(CIRCLE_TAG_MAX_ISSUE_PREFIX + tagId, maxIssue);
        }
    }

    public static void setCircleTagMaxTime(String tagId, String maxTime) {
        // Unlike the issue setters, this one writes without an emptiness check, so an empty
        // maxTime replaces the stored value and getCircleTagMaxTime then returns "".
        PreferenceUtils.putSystemString(CIRCLE_TAG_MAX_TIME_PREFIX + tagId, maxTime);
    }

    public static void saveCircleTagMaxTime(String tagId, String maxTime) {
        // Writes the same key as setCircleTagMaxTime, likewise without a guard.
        PreferenceUtils.putSystemString(CIRCLE_TAG_MAX_TIME_PREFIX + tagId, maxTime);
    }

    public static void setCircleChannelSetting(String circleChannel) {
        PreferenceUtils.putSystemString(CIRCLE_CHANNEL_SETTING, circleChannel);
    }

    public static void setSkinSetting(int skinSetting) {
        // Any int is accepted; getSkinSetting returns it in place of the fallback 1.
        PreferenceUtils.putSystemInt(SKIN_SETTING, skinSetting);
    }

    public static void setFontUseHuagui(int useHuagui) {
        PreferenceUtils.putSystemInt(FONT_USE_HUAGUI, useHuagui);
    }

    public static void setSizeSetting(int size) {
        PreferenceUtils.putSystemInt(SIZE, size);
    }

    public static void setClickType(int clickType) {
        PreferenceUtils.putSystemInt(CLICK_TYPE, clickType);
    }

    public static void setDividerTypeWithCommon(int dividerType) {
        // Changes only the common divider type; the value read by getDividerType is untouched.
        PreferenceUtils.putSystemInt(DIVIDER_TYPE_WITH_COMMON, dividerType);
    }

    public static void setDividerType(int dividerType) {
        PreferenceUtils.putSystemInt(DIVIDER_TYPE, dividerType);
    }

    public static void setUseNumSelector(int useNumSelector) {
        PreferenceUtils.putSystemInt(USE_NUM_SELECTOR, useNumSelector);
    }

    public static void setNumSelectorFillType(int fillType) {
        PreferenceUtils.putSystemInt(NUM_SELECTOR_FILL_TYPE, fillType);
    }

    public static void setNumSelector4SimpleType(int simpleType) {
        PreferenceUtils.putSystemInt(NUM_SELECTOR_4_SIMPLE_TYPE, simpleType);
    }

    /**
     * 设置默认的期数
     */
    public static void setIssueCount(int count) {
        // No range check is made; the stored int is what getIssueCount returns from then on.
        PreferenceUtils.putSystemInt(ISSUE_COUNT, count);
    }

    public static void setShowLog(boolean showLog) {
        PreferenceUtils.putSystemBoolean(SHOW_LOG, showLog);
    }

    public static void setShowExtra2Line(boolean showExtraLine) {
        PreferenceUtils.putSystemBoolean(SHOW_EXTRA_2_LINE, showExtraLine);
    }

    public static void setKinkedLineSetting(int cut) {
        PreferenceUtils.putSystemInt(KINKED_LINE, cut);
    }

    public static void setDefaultDrawType(int type) {
        PreferenceUtils.putSystemInt(DEFAULT_DRAW_TYPE, type);
    }

    public static void setDefaultMode(int mode) {
        // Stored as a raw int, read back by getDefaultMode with fallback 0.
        PreferenceUtils.putSystemInt(DEFAULT_MODE, mode);
    }

    public static void setLastTag(int lastTag) {
        PreferenceUtils.putSystemInt(LAST_TAG, lastTag);
    }

    public static void setZhinengxianType(int type) {
        PreferenceUtils.putSystemInt(ZHINENGXIAN_TYPE, type);
    }

    public static void setZhinengxianShowDrag(boolean showDrag) {
        PreferenceUtils.putSystemBoolean(ZHINENGXIAN_SHOW_DRAG, showDrag);
    }

    public static void setZhinengxianMulColor(int mulColor) {
        PreferenceUtils.putSystemInt(ZHINENGXIAN_MUL_COLOR, mulColor);
    }

    public static void setZhinengxianBishu(int bishu) {
        PreferenceUtils.putSystemInt(ZHINENGXIAN_BISHU, bishu);
    }

    public static void setZhinengxianJiange(int jiange) {
        // Any int is stored; getZhinengxianJiange returns it in place of the fallback 0.
        PreferenceUtils.putSystemInt(ZHINENGXIAN_JIANGE, jiange);
    }

    public static void setYuebangLastTime(long time) {
        PreferenceUtils.putSystemLong(YUEBANG_LAST_TIME, time);
    }

    public static void setZhoubangLastTime(long time) {
        PreferenceUtils.putSystemLong(ZHOUBANG_LAST_TIME, time);
    }

    public static void setContentTextSize(int size) {
        PreferenceUtils.putSystemInt(CONTENT_TEXT_SIZE, size);
    }

    public static String getUrlZhiboDirect() {
        // Returns a built-in stream address until setUrlZhiboDirect stores another one; an empty
        // string stored later replaces it, because the setter does not check its input.
        return PreferenceUtils.getSystemString(URL_ZHIBO_DIRECT, "https://livevideopull.lottery.gov.cn/live/lottery_PAL.flv");
    }

    public static void setUrlZhiboDirect(String urlZhiboDirect) {
        PreferenceUtils.putSystemString(URL_ZHIBO_DIRECT, urlZhiboDirect);
    }

    public static String getUrlZhiboChannel1Name() {
        // The channel name and URL getters fall back to "", so an unset channel reads as empty
        // text rather than null.
        return PreferenceUtils.getSystemString(URL_ZHIBO_CHANNEL_1_NAME, "");
    }

    public static void setUrlZhiboChannel1Name(String urlZhiboChannel1Name) {
        PreferenceUtils.putSystemString(URL_ZHIBO_CHANNEL_1_NAME, urlZhiboChannel1Name);
    }

    public static String getUrlZhiboChannel1Url() {
        return PreferenceUtils.getSystemString(URL_ZHIBO_CHANNEL_1_URL, "");
    }

    public static void setUrlZhiboChannel1Url(String urlZhiboChannel1Url) {
        PreferenceUtils.putSystemString(URL_ZHIBO_CHANNEL_1_URL, urlZhiboChannel1Url);
    }

    public static String getUrlZhiboChannel2Name() {
        return PreferenceUtils.getSystemString(URL_ZHIBO_CHANNEL_2_NAME, "");
    }

    public static void setUrlZhiboChannel2Name(String urlZhiboChannel2Name) {
        PreferenceUtils.putSystemString(URL_ZHIBO_CHANNEL_2_NAME, urlZhiboChannel2Name);
    }

    public static String getUrlZhiboChannel2Url() {
        return PreferenceUtils.getSystemString(URL_ZHIBO_CHANNEL_2_URL, "");
    }

    public static void setUrlZhiboChannel2Url(String urlZhiboChannel2Url) {
        PreferenceUtils.putSystemString(URL_ZHIBO_CHANNEL_2_URL, urlZhiboChannel2Url);
    }

    public static void setScreenResolution(int width, int height, float ratioOfDensity) {
        // Packs the three values into a ScreenInfo and stores its toJson text, which
        // getScreenResolution hands back to ScreenInfo.fromJson.
        ScreenInfo screenResolution = new ScreenInfo(width, height, ratioOfDensity);
        PreferenceUtils.putSystemString(SCREEN_RESOLUTION, screenResolution.toJson());
    }

    public static ScreenInfo getScreenResolution() {
        // With nothing stored, "{}" is what reaches fromJson, so what this returns before the
        // first setScreenResolution depends on how ScreenInfo.fromJson treats an empty object.
        String json = PreferenceUtils.getSystemString(SCREEN_RESOLUTION, "{}");
        return ScreenInfo.fromJson(json);
    }

    public static String getUrlZhiboState() {
        // Falls back to "1" until setUrlZhiboState stores another state.
        return PreferenceUtils.getSystemString(URL_ZHIBO_STATE, "1");
    }

    public static void setUrlZhiboState(String urlZhiboState) {
        PreferenceUtils.putSystemString(URL_ZHIBO_STATE, urlZhiboState);
    }

    public static String getZhiboRestStartDate() {
        // Falls back to ""; the end date and normal open time getters follow the same rule under
        // their own keys.
        return PreferenceUtils.getSystemString(ZHIBO_REST_START_DATE, "");
    }

    public static void setZhiboRestStartDate(String startDate) {
        PreferenceUtils.putSystemString(ZHIBO_REST_START_DATE, startDate);
    }

    public static String getZhiboRestEndDate() {
        return PreferenceUtils.getSystemString(ZHIBO_REST_END_DATE, "");
    }

    public static void setZhiboRestEndDate(String endDate) {
        PreferenceUtils.putSystemString(ZHIBO_REST_END_DATE, endDate);
    }

    public static String getZhiboNormalOpenTime() {
        return PreferenceUtils.getSystemString(ZHIBO_NORMAL_OPEN_TIME, "");
    }

    public static void setZhiboNormalOpenTime(String openTime) {
        PreferenceUtils.putSystemString(ZHIBO_NORMAL_OPEN_TIME, openTime);
    }

    public static int getOpenParamCaiyouquan() {
        // Falls back to 0, as getOpenParamMingrenbang does under its own key.
        return PreferenceUtils.getSystemInt(OPEN_PARAM_CAIYOUQUAN, 0);
    }

    public static void setOpenParamCaiyouquan(int openParam) {
        PreferenceUtils.putSystemInt(OPEN_PARAM_CAIYOUQUAN, openParam);
    }

    public static int getOpenParamMingrenbang() {
        return PreferenceUtils.getSystemInt(OPEN_PARAM_MINGRENBANG, 0);
    }

    public static void setOpenParamMingrenbang(int openParam) {
        PreferenceUtils.putSystemInt(OPEN_PARAM_MINGRENBANG, openParam);
    }

    public static boolean getHgShowSwitchState() {
        // Falls back to true until setHgShowSwitchState stores false.
        return PreferenceUtils.getSystemBoolean(HG_SHOW_SWITCH_STATE, true);
    }

    public static void setHgShowSwitchState(boolean show) {
        PreferenceUtils.putSystemBoolean(HG_SHOW_SWITCH_STATE, show);
    }

    public static String getSuoshuiStrategy() {
        // Falls back to "[]", and the setter never stores null or "", so callers always get text
        // they can treat as a JSON array.
        return PreferenceUtils.getSystemString(SUOSHUI_STRATEGY, "[]");
    }

    public static void setSuoshuiStrategy(String suoshui) {
        // null and "" are both normalised to "[]" before writing, which keeps what is stored in
        // line with the getter's fallback.
        PreferenceUtils.putSystemString(
                SUOSHUI_STRATEGY,
                suoshui == null || "".equals(suoshui) ? "[]" : suoshui);
    }

    /**
     * 画规水印开关，默认显示
     */
    public static boolean getWatermarkFlag() {
        // Reads the device-wide switch, separate from the per-user key used by isShowWatermark2,
        // and applies no VIP check.
        return PreferenceUtils.getSystemBoolean(SHOW_HUAGUI_WATERMARK, true);
    }

    public static void setWatermarkFlag(boolean show) {
        // Changes only the device-wide flag; the per-user value written by setWatermark2 is
        // untouched.
        PreferenceUtils.putSystemBoolean(SHOW_HUAGUI_WATERMARK, show);
    }

    public static void setLastUpdateTime(long time) {
        // Each of these last three setters writes its own key, so a caller recording a full update
        // must call all three.
        PreferenceUtils.putSystemLong(LAST_UPDATE_TIME, time);
    }

    public static void setLastUpdateMsgId(String msgId) {
        PreferenceUtils.putSystemString(LAST_UPDATE_MSG_ID, msgId);
    }

    public static void setShowNewMessage(boolean show) {
        PreferenceUtils.putSystemBoolean(SHOW_NEW_MESSAGE, show);
    }
}
