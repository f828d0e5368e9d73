/*
 * Holds the app's shared constants: remote-config key names, payment channel identifiers, numeric
 * string codes, push flags, scheme strings, a few ints, and a CacheType enum that maps cache kinds
 * to string names. Every field is static and read directly. Fields declared without final can be
 * reassigned at runtime by any class, and later readers see the new value. The final fields set
 * from literals are compile-time constants that Java inlines into the classes that use them, so
 * changing one needs those classes rebuilt.
 */
package com.drasatro.lottery.bean;

public class AppConstants {
	/**
	 * SCPLW_NAME and BIZ_NAME lack final, so a write from anywhere changes what every later reader
	 * sees.
	 */
	public static String SCPLW_NAME = "scplw";
    public static String BIZ_NAME = "biz";
    /**
     * Ends with an underscore, so a caller appends a suffix to form a full key.
     */
    public static final String DASHI_BANG_TYPE_SUMMARY_PREFIX = "dashi_bang_type_summary_";
    public static final String DASHI_SUMMARY_KEY = "dashi_summary";
    public static final String DAREN_SUMMARY_KEY = "daren_summary";
    /**
     * Holds only the RGB bytes. The top byte, which Android color APIs read as alpha, is zero.
     */
    public static final int COLOR_DARK_GRAY = 0x333333;
    /**
     * The config keys from here down are plain name strings. Most start with a_ or android_, but
     * zng320, mrb320 and diamond_android_switch have neither prefix.
     */
    public static final String DOWNLOAD_CONFIG_KEY = "a_download_config";
    public static final String WATERMARK_DOMAIN_KEY = "a_watermark_domain";
    public static final String WATERMARK_SWITCH_KEY = "a_watermark_switch";
    public static final String WATERMARK_REG_DOMAIN_KEY = "a_watermark_reg_domain";
    public static final String SHARE_BOTTOM_DOMAIN_KEY = "a_share_bottom_domain";
    public static final String PRINT_CONFIG_KEY = "a_print_config";
    public static final String MRB_PRINT_CONFIG_KEY = "a_mrb_print_config";
    public static final String ANTI_COPY_KEY = "a_anti_copy";
    public static final String SCREEN_SHOT_KEY = "a_screen_shot";
    public static final String CT_PRINT_CONFIG_KEY = "a_ct_print_config";
    public static final String SHARE_SDK_CONFIG_KEY = "a_share_sdk_config";
    public static final String MORE_DREAM_SWITCH_KEY = "a_more_dream";
    public static final String MORE_QXC_SWITCH_KEY = "a_more_qxc";
    public static final String MRB_KEY = "a_mrb";
    public static final String ZNG320_KEY = "zng320";
    public static final String ZHIBO_KEY = "a_zhibo";
    public static final String DEV_KEY = "a_dev";
    public static final String DSBY_KEY = "a_dsby";
    public static final String MRB320_KEY = "mrb320";
    public static final String AD_SC_CSJ_320_KEY = "a_ad_sc_csj_320";
    public static final String AD_DREAM_CSJ_320_KEY = "a_ad_dream_csj_320";
    public static final String AD_LIVE_CSJ_320_KEY = "a_ad_live_csj_320";
    public static final String USE_CIKA_KEY = "a_use_cika";
    public static final String APP_BEIAN_KEY = "a_app_beian";
    public static final String UPDATE_TIPS_320_KEY = "a_update_tips_320";
    public static final String HG_SHOW_FORE_WATER_KEY = "a_hg_show_fore_water";
    public static final String SHARE_URL_KEY = "a_share_url";
    public static final String PRO_REDENVELOPE_KEY = "android_pro_redenvelope";
    public static final String URI_SETTING_KEY = "a_uri_setting";
    public static final String UPDATE_SETTING_KEY = "android_update_setting";
    public static final String STARTUP_SCREEN_KEY = "android_startup_screen";
    public static final String VERSION_SETTING_KEY = "android_version_setting";
    public static final String PAY_WAY_KEY = "a_pay_way";
    public static final String GLW_CONFIG_TEXT_KEY = "a_glw_config_text";
    public static final String DIAMOND_SWITCH_KEY = "diamond_android_switch";
    /**
     * These identifier and signing strings are mutable statics, so they can be set at startup.
     * Code that reads them before that sees the initial literals.
     */
    public static String SECONDARY_APP_ID = "YOUR_SECONDARY_APP_ID";
    public static String THIRD_APP_ID = "YOUR_THIRD_APP_ID";
    public static String APP_KEY_HASH = "YOUR_APP_KEY_HASH";
    public static String APP_ID = "YOUR_APP_ID";
    public static String SHORT_APP_KEY = "YOUR_SHORT_APP_KEY";
    public static String SIGN_SECRET = "YOUR_SIGN_SECRET";
    public static String SIGN_SECRET_BACKUP = "YOUR_SIGN_SECRET_BACKUP";
    public static String QQ_APP_ID = "YOUR_QQ_APP_ID";
    /**
     * An action name string. Unlike the config keys it is upper case and not final.
     */
    public static String POST_COMMENT_ZAN_ACTION = "POST_COMMENT_ZAN";
    /**
     * The strings are the key names themselves, such as "ossLogoUrl", paired as URL and ETag for
     * the logo, thumbnail and MD5 entries.
     */
    public static String OSS_LOGO_URL = "ossLogoUrl";
    public static String OSS_LOGO_ETAG = "ossLogoEtag";
    public static String OSS_THUMB_URL = "ossThumbUrl";
    public static String OSS_THUMB_ETAG = "ossThumbEtag";
    public static String OSS_MD5_URL = "ossMd5Url";
    public static String OSS_MD5_ETAG = "ossMd5Etag";
    /**
     * Payment channel identifiers that are compared as plain strings.
     */
    public static final String ALIPAY_CHANNEL = "alipay";
    public static final String WX_CHANNEL = "wx";
    public static final String WFT_CHANNEL = "wft";
    public static final String PINGPP_CHANNEL = "pingpp";
    /**
     * Numeric codes stored as strings. Many names share one value: ONE_CODE, ONE_CODE_TWO,
     * ONE_CODE_THREE, ONE_CODE_FOUR, ONE_CODE_FIVE and ONE_CODE_SIX are all "1". An equals check
     * therefore cannot tell which constant a value came from.
     */
    public static final String ONE_CODE = "1";
    public static final String ZERO_CODE = "0";
    public static final String ONE_CODE_TWO = "1";
    public static final String ZERO_CODE_TWO = "0";
    public static final String TWO_CODE = "2";
    public static final String ONE_CODE_THREE = "1";
    public static final String TWO_CODE_TWO = "2";
    public static final String THREE_CODE = "3";
    public static final String ONE_CODE_FOUR = "1";
    public static final String TWO_CODE_THREE = "2";
    public static final String THREE_CODE_TWO = "3";
    public static final String FOUR_CODE = "4";
    public static final String ONE_CODE_FIVE = "1";
    public static final String TWO_CODE_FOUR = "2";
    public static final String THREE_CODE_THREE = "3";
    public static final String FOUR_CODE_TWO = "4";
    public static final String FIVE_CODE = "5";
    public static final String TWO_CODE_FIVE = "2";
    public static final String THREE_CODE_FOUR = "3";
    public static final String FOUR_CODE_THREE = "4";
    public static final String FIVE_CODE_TWO = "5";
    public static final String SIX_CODE = "6";
    public static final String TWO_CODE_SIX = "2";
    public static final String THREE_CODE_FIVE = "3";
    public static final String FOUR_CODE_FOUR = "4";
    public static final String FIVE_CODE_THREE = "5";
    public static final String SIX_CODE_TWO = "6";
    public static final String SEVEN_CODE = "7";
    public static final String TWO_CODE_SEVEN = "2";
    public static final String THREE_CODE_SIX = "3";
    public static final String ZERO_CODE_THREE = "0";
    public static final String FIVE_CODE_FOUR = "5";
    public static final String ONE_CODE_SIX = "1";
    public static final String SEVEN_CODE_TWO = "7";
    public static final String EIGHT_CODE = "8";
    public static final String NINE_CODE = "9";
    /**
     * From here the codes run consecutively from "10" to "29", one name each.
     */
    public static final String TEN_CODE = "10";
    public static final String ELEVEN_CODE = "11";
    public static final String TWELVE_CODE = "12";
    public static final String THIRTEEN_CODE = "13";
    public static final String FOURTEEN_CODE = "14";
    public static final String FIFTEEN_CODE = "15";
    public static final String SIXTEEN_CODE = "16";
    public static final String SEVENTEEN_CODE = "17";
    public static final String EIGHTEEN_CODE = "18";
    public static final String NINETEEN_CODE = "19";
    public static final String TWENTY_CODE = "20";
    public static final String TWENTY_ONE_CODE = "21";
    public static final String TWENTY_TWO_CODE = "22";
    public static final String TWENTY_THREE_CODE = "23";
    public static final String TWENTY_FOUR_CODE = "24";
    public static final String TWENTY_FIVE_CODE = "25";
    public static final String TWENTY_SIX_CODE = "26";
    public static final String TWENTY_SEVEN_CODE = "27";
    public static final String TWENTY_EIGHT_CODE = "28";
    public static final String TWENTY_NINE_CODE = "29";
    public static final String PUSH_CHANNEL_SYSTEM = "push_channel_system";
    public static final String SYSTEM_REMINDER_TITLE = "系统提醒";
    /**
     * PUSH_FLAG_ON has the same value "1" as ONE_CODE, and the other flags likewise equal the
     * matching numeric codes.
     */
    public static final String PUSH_FLAG_ON = "1";
    public static final String PUSH_FLAG_TWO = "2";
    public static final String PUSH_FLAG_THREE = "3";
    public static final String PUSH_FLAG_FOUR = "4";
    /**
     * Same text as SCPLW_NAME, but final, so it keeps this value even if SCPLW_NAME is reassigned.
     */
    public static final String SCPLW_SCHEME = "scplw";
    public static final String VERSION_7_0_0 = "7.0.0";
    /**
     * Ends with '?', so a query string can be appended directly.
     */
    public static String JS_SCHEME_PREFIX = "js-scplw://go?";
    /**
     * Mutable ints, so a write changes the value for every later reader.
     */
    public static int DEFAULT_LEVEL_TWO = 2;
    public static int MAX_ITEM_COUNT = 10;

    /**
     * INT_ONE_B to INT_THREE_B repeat the values of INT_ONE to INT_THREE.
     */
    public static final int INT_ONE = 1;
    public static final int INT_TWO = 2;
    public static final int INT_THREE = 3;
    public static final int INT_FOUR = 4;
    public static final int INT_FIVE = 5;
    public static final int INT_SIX = 6;
    public static final int INT_ONE_B = 1;
    public static final int INT_TWO_B = 2;
    public static final int INT_THREE_B = 3;
    /**
     * Each cache kind carries a fixed string returned by getValue, for example APP_CACHE gives
     * "app_cache".
     */
    public enum CacheType {
        SYSTEM_CACHE("system_cache"), HEAD_CACHE("head_cache"), APP_CACHE("app_cache"), AD_CACHE("ad_cache");
        /**
         * Assigned only in the constructor and never written again inside the enum, so each
         * constant's value stays fixed.
         */
        private String value;

        CacheType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
