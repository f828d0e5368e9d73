/*
 * Builds absolute request URLs for the app's backend services. Each getter joins a service host,
 * the fixed "/scplw/" segment and a relative path constant. The fifteen hosts live in static
 * fields that start out null. The first host accessor that finds its field empty calls initHosts,
 * which reads a JSON object from OnlineConfig and fills every host field in one pass through
 * setters. Setters drop empty values and cut one trailing slash, and accessors cut one more, so a
 * host configured with a single trailing slash still gives exactly one slash before the segment.
 * initHosts is public and can be rerun to pick up newer config, and a stored host is only ever
 * replaced by a non-empty value.
 */
package com.drasatro.lottery.bean;

import android.text.TextUtils;

import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.plw.biz.OnlineConfig;

import org.json.JSONObject;

/*
    存放app中所有请求参数
 */
public class ApiUrls {

    private static final boolean DISABLED_FLAG = false;
    /**
     * Fixed segment placed between a service host and its path. It starts and ends with a slash,
     * which is why hosts are kept without a trailing slash and path constants carry no leading
     * slash.
     */
    private static final String SCPLW_SEGMENT = "/scplw/";
    private static final String PLWREGULAR_SEGMENT = "/plwregular/";
    /**
     * Base address of the system service, with no trailing slash. It starts null, is written only
     * through setSystemHost, and systemHost() runs initHosts while it is empty. This and the other
     * host fields are plain statics with no locking, so two threads that find a field empty at the
     * same moment may each run initHosts.
     */
    private static String systemHost;
    /**
     * Host for the circle paths. It is filled from the circle key and read only through
     * circleHost().
     */
    private static String circleHost;
    /**
     * Account host. Most user/ paths go here, and getRecommendHotDashiUrl also joins a circle/
     * path to it, so the first word of a path does not decide which host serves a request.
     */
    private static String userHost;
    /**
     * Number service host. Besides the num/ paths it also serves the guolv/ history path through
     * getPaichuHistoryHaomaUrl.
     */
    private static String numHost;
    /**
     * Host for the ct statistics paths, read from the ct key.
     */
    private static String ctHost;
    /**
     * Host for uploads and form posts, read from the form key. The avatar URL is built on it even
     * though avatar is an account setting.
     */
    private static String formHost;
    /**
     * Filled from the smartregular key and used by the favorite, yungui, senior and guilv getters.
     */
    private static String smartRegularHost;
    /**
     * Filled from the smartregular_2 key, which is separate from smartRegularHost's smartregular
     * key, so the two may point at different servers. With no config, both get the shared default.
     */
    private static String smartRegular2Host;
    /**
     * Activity host. Its accessor is public, and getActivityBaseUrl returns it bare with no path.
     */
    private static String activityHost;
    /**
     * Dream host, read from the dream key and shared by the three dream getters.
     */
    private static String dreamHost;
    /**
     * Host read from the professor key. Only the lottery URL list is built on it.
     */
    private static String professorHost;
    /**
     * Read from the qxc key. getSummaryUrl joins the summary/ path to it.
     */
    private static String qxcHost;
    /**
     * Host read from the sec key, backing the sec list URL.
     */
    private static String secHost;
    /**
     * Share host. getShareDownUrl also uses it when the online share URL is absent.
     */
    private static String shareHost;
    /**
     * Advertise host, read from the advertise key, for the screen and other query paths.
     */
    private static String advertiseHost;

    /**
     * Fixed page address whose route follows the # marker. It does not depend on any configured
     * host, and getH5ArticleUrl adds a timestamp to it.
     */
    public static final String H5_ARTICLE_URL = "https://h5.service.example/article/#/foreverAndroid";
    public static final String MCQ_ARTICLE_URL = "https://m.service.example/article/#/foreverAndroid";

    /**
     * Relative with no leading slash, because it is joined after SCPLW_SEGMENT, which already ends
     * in one. getShareDownUrl uses it as its fallback path.
     */
    public static final String SHARE_DOWN_PATH = "help/sharedown";

    /**
     * Path constants are relative strings with no leading slash, each starting with a service name
     * and a version. The service name is only a path prefix: the getter that uses a constant picks
     * the host, and in a few cases the two differ.
     */
    private static final String PATH_BILL = "user/v1/get/bill";//获取进出账单
    private static final String PATH_PAICHU_HISTORY_HAOMA = "guolv/v3/paichu/history/haoma";
    private static final String PATH_RESET_PWD = "user/v1/reset/pwd";//重设登陆密码
    private static final String PATH_RESET_PWD_SMS = "user/v1/reset/pwd/sms";
    private static final String PATH_REVISE_NICKNAME = "user/v1/revise/nickname";
    private static final String PATH_UPDATE_CONTACT = "user/v1/update/contact";

    private static final String PATH_GET_NUM = "num/v2/get/num";
    private static final String PATH_UNKJ_ISSUE_DATA = "num/v3/get/unkj/issue/data";

    private static final String PATH_GUILV_ISSUE = "smartregular/v3/guilv/issue";
    private static final String PATH_FAVORITE_LIST = "smartregular/v2/get/favorite/list";
    private static final String PATH_FAVORITE_POST_LIST = "circle/v2/get/favorite/post/list";
    private static final String PATH_DEL_FAVORITE = "smartregular/v2/del/favorite";
    private static final String PATH_SET_FAVORITE = "smartregular/v2/set/favorite";
    private static final String PATH_YUNGUI = "smartregular/v1/get/yungui";
    private static final String PATH_YUNGUI_STATICS = "smartregular/v3/get/yungui/statics";
    private static final String PATH_YUNGUI_DETAIL_HISTORY_STATICS = "smartregular/v3/get/yungui/detail/history/statics";
    private static final String PATH_SUMMARY = "summary/v1/get/summary";
    private static final String PATH_PUBLIC_USER_INFO = "user/v2/get/user/info/public";
    private static final String PATH_SENIOR = "smartregular/v3/senior";
    private static final String PATH_AUTHORIZATION_INFO = "user/v3/get/authorization/info";
    private static final String PATH_AUTHORIZATION_SYNC = "user/v3/authorization/synch";
    private static final String PATH_CONFIRM_SIGN_FINISH = "user/v3/confirm/sign/finish";

    private static final String PATH_BANG_TIME = "circle/v3/get/bang/time";
    private static final String PATH_ZHOUYUEBANG_PERSON_LIST = "circle/v7/get/zhouyuebang/persion/list";
    private static final String PATH_ZHOUYUEBANG_PERSON_POST_LIST = "circle/v7/get/zhouyuebang/persion/post/list";
    private static final String PATH_ZHOUYUEBANG_DETAIL = "circle/v7/get/zhouyuebang/detail";
    private static final String PATH_ZHOUYUEBANG_CURRENT_SUMMARY = "circle/v7/get/zhouyuebang/current/summary";
    private static final String PATH_ZHOUYUEBANG_PAST_LIST = "circle/v7/get/zhouyuebang/past/list";
    private static final String PATH_ZHOUYUEBANG_PERSON_SUMMARY = "circle/v7/get/zhouyuebang/persion/summary";

    private static final String PATH_BLACKLIST_LIST = "circle/v2/get/blacklist/list";
    private static final String PATH_BLACKLIST_QUERY = "user/v2/blacklist/query";
    private static final String PATH_BLACKLIST_REMOVE = "circle/v2/blacklist/remove";
    private static final String PATH_BLACKLIST_REMOVE_APPLY = "circle/v2/blacklist/remove/apply";
    private static final String PATH_ADD_BLACKLIST = "circle/v2/add/blacklist";
    private static final String PATH_DAREN_LIST = "circle/v2/get/daren/list";
    private static final String PATH_DEL_USER_POST = "circle/v2/del/user/post";
    private static final String PATH_REPORT_POST = "circle/v2/report/post";
    private static final String PATH_USER_COMMENT_LIST = "circle/v2/get/user/comment/list";
    private static final String PATH_QUERY_USER_COMMENT = "circle/v2/query/post/user/comment";
    private static final String PATH_DASHI_LIST_V2 = "circle/v2/get/dashi/list";
    private static final String PATH_SET_POST_COMMENT = "circle/v2/set/post/comment";
    private static final String PATH_POST_COMMENT_LIST = "circle/v2/get/post/comment/list";
    private static final String PATH_REPORT_POST_COMMENT = "circle/v2/report/post/comment";
    private static final String PATH_SET_COMMENT_ZAN = "circle/v2/set/post/comment/zan";
    private static final String PATH_DELETE_POST_COMMENT = "circle/v2/delete/post/comment";
    private static final String PATH_SET_ESTIMATE_POST_TIME = "circle/v2/set/estimate/post/time";
    private static final String PATH_SET_EVALUATE_COUNT = "circle/v2/set/post/evaluate/count";
    private static final String PATH_CHANGE_FAVORITE_STATUS = "circle/v2/change/post/favorite/status";
    private static final String PATH_USER_POST = "circle/v2/get/user/post";
    private static final String PATH_POST_ITEM = "circle/v3/get/post/item";
    private static final String PATH_TYPE_LIANHONG_LIST = "circle/v3/get/type/lianhong/list";
    private static final String PATH_DELETE_ISSUE_FAVORITE = "circle/v3/delete/issue/favorite/post";
    private static final String PATH_LIANHONG_NIUPI_LIST = "circle/v3/get/lianhong/niupi/list";
    private static final String PATH_SHOUYE_LIANHONG_NIUPI_LIST = "circle/v3/get/shouye/lianhong/niupi/list";
    private static final String PATH_JUJUE_POST_DETAIL = "circle/v3/get/jujue/post/detail/info";
    private static final String PATH_MRB_POST_INFO = "circle/v3/buy/mrb/tiezi/info";
    private static final String PATH_QUERY_FILTER_LIST = "circle/v3/query/filter/list";
    private static final String PATH_UNOPEN_ISSUE = "circle/v3/get/unopen/issue";
    private static final String PATH_HOT_CONTENT_LIST = "circle/v2/get/hot/content/list";
    private static final String PATH_ITEM_POST_LIST = "circle/v3/get/item/post/list";
    private static final String PATH_MYATT_POST_LIST = "circle/v3/huode/myatt/post/list";
    private static final String PATH_BUY_POST = "circle/v3/buy/post";
    private static final String PATH_ZHANJI_LIST = "circle/v3/get/zhanji/list";
    private static final String PATH_ZHANJI_SUMMARY = "circle/v3/get/zhanji/summary";
    private static final String PATH_RECOMMEND_HOT_DASHI = "circle/v3/get/recommend/hot/dashi";
    private static final String PATH_SHASHU_DASHI_FILTER = "circle/v3/get/shashu/dashi/filter";
    private static final String PATH_DASHI_CISHU_HISTORY = "circle/v3/get/dashi/cishu/history";
    private static final String PATH_DASHI_CISHU_HISTORY_DETAIL = "circle/v3/get/dashi/cishu/history/detail";
    private static final String PATH_DASHI_LIST = "circle/v3/get/dashi/list";
    private static final String PATH_TYPE_REMEN_DASHI_LIST = "circle/v3/get/type/remen/dashi/list";
    private static final String PATH_BUY_DASHI_CIKA = "user/v3/buy/dashi/cika";
    private static final String PATH_NEWJIN_DASHI_LIST = "circle/v3/get/newjin/dashi/list";
    private static final String PATH_QUERY_SCREEN = "advertise/v1/query/screen";
    private static final String PATH_QUERY_OTHER = "advertise/v1/query/other";
    private static final String PATH_ACTIVITY_LIST = "activity/v2/get/list";
    private static final String PATH_DREAM_SEARCH = "dream/v3/dream/search";
    private static final String PATH_JINQI_DREAM_DATA = "dream/v3/huode/jinqi/dream/data";
    private static final String PATH_REMEN_DREAM_KEYWORDS = "dream/v3/huode/remen/dream/keywords";
    private static final String PATH_SEC_LIST = "sec/v1/get/list";
    private static final String PATH_SHOUYE_REMEN_DASHI_LIST = "circle/v3/get/shouye/remen/dashi/list";
    private static final String PATH_DASHI_SHOWITEM = "circle/v3/get/dashi/showitem";
    private static final String PATH_DASHI_DETAIL = "circle/v4/get/dashi/detail";
    private static final String PATH_CHECK_HOT_CONTENT = "circle/v2/check/hot/content";
    private static final String PATH_CHECK_OTHER_CONTENT = "circle/v2/check/other/content";
    private static final String PATH_ITEM_POST_CHECK = "circle/v3/get/item/post/check";
    private static final String PATH_DASHI_SUMMARY = "circle/v2/get/dashi/summary";

    /**
     * Config paths go to the system host. initHosts also passes that host as the default for every
     * key, so with no online config every service shares it.
     */
    private static final String PATH_CONFIG_ALL = "system/v1/config/all";
    private static final String PATH_CONFIG_ONE = "system/v1/config/one";

    private static final String PATH_UPLOAD_CT = "form/v1/upload/ct";
    private static final String PATH_SEARCH_USER = "user/v2/search";
    private static final String PATH_SMS_USER_NEW = "user/v1/get/sms/user/new";
    private static final String PATH_SMS_USER_OLD = "user/v1/get/sms/user/old";
    private static final String PATH_LOGOUT = "user/v1/logout";
    private static final String PATH_LOGIN_TEL = "user/v1/login/tel";
    private static final String PATH_SEND_SIXIN = "form/v3/fasong/sixin";
    private static final String PATH_SIGN_TELEPHONE = "user/v3/get/sign/telephone";
    private static final String PATH_UPLOAD_IDCARD_IMG = "form/v3/upload/shiming/info/idcardimg";
    private static final String PATH_SET_AVATAR = "form/v1/set/avatar";
    private static final String PATH_SET_SHIMING_CONTACT = "user/v3/set/shiming/lianxifangshi";
    private static final String PATH_ONEKEY_REGISTRY = "user/v4/do/onekey/registry";
    /**
     * Holds the same string as PATH_LOGIN_SMS_CODE, so getLoginSmsUrl and getLoginSmsCodeUrl
     * return identical URLs for the same user host.
     */
    private static final String PATH_LOGIN_SMS = "user/v3/get/user/login/sms";


    private static final String PATH_VALIDSMS_LOGIN = "user/v4/do/validsms/login";
    private static final String PATH_FORM_POST = "form/v2/post";
    private static final String PATH_SET_REWARD_USER = "user/v2/set/reward/user";
    private static final String PATH_VALIDATE_SMS = "user/v1/validate/sms";
    private static final String PATH_UPDATE_INFO = "user/v1/update/info";
    private static final String PATH_LOGIN_SMS_CODE = "user/v3/get/user/login/sms";
    private static final String PATH_SET_SHIMING_IDCARD = "user/v3/set/shiming/info/idcard";
    private static final String PATH_SET_SHIMING_ZFB = "user/v3/set/shiming/info/zfb";
    private static final String PATH_USER_INFO = "user/v1/get/user/info";
    private static final String PATH_SHOUYI_INFO = "user/v2/get/shouyi/info";
    private static final String PATH_SET_TIXIAN = "user/v3/set/shouyi/tixian";
    private static final String PATH_USER_CONFIG_ALL = "user/v2/get/user/config/all";
    private static final String PATH_SET_PUSH_CONFIG = "user/v2/set/user/config/tuisong";
    private static final String PATH_BUY_BAOSHI = "user/v2/buy/baoshi";
    private static final String PATH_BUY_BAOSHI_OTHER = "user/v2/buy/baoshi/other";
    private static final String PATH_TIXIAN_RECORD = "user/v3/get/shouyi/tixian/record";
    private static final String PATH_TAX = "user/v3/get/tax";
    private static final String PATH_USER_ABILITY = "user/v2/get/user/ability";
    private static final String PATH_SET_SHOUYI_EXCHANGE = "user/v2/set/shouyi/duihuan";
    private static final String PATH_BAOSHI_INFO = "user/v2/get/user/baoshiinfo";
    private static final String PATH_RECOMMAND_INFO = "num/v3/get/recommand/info";
    private static final String PATH_SET_RECOMMAND_STATICS = "num/v2/set/num/recommand/info/statics";
    private static final String PATH_BAOSHI_PRICE = "user/v2/get/baoshi/price";
    private static final String PATH_BUY_VIP = "user/v1/buy/vip";
    private static final String PATH_SET_ATT_REMARK = "user/v2/set/att/remark";
    private static final String PATH_SHIMING_APPLY = "user/v3/tijiao/shiming/shenhe/apply";
    private static final String PATH_MY_SXMSG_LIST = "user/v3/get/my/sxmsg/list";
    private static final String PATH_MY_SXMSG_SETTING = "user/v3/get/my/sxmsg/setting";
    private static final String PATH_SIGN_CONTRACT_APPLY = "user/v4/shenqing/sign/hetong";
    private static final String PATH_SIGN_CONTRACT_SMS = "user/v3/send/sign/hetong/smscode";
    private static final String PATH_BUY_POST_PIC = "circle/v3/buy/post/pic";
    private static final String PATH_FANS_LIST = "user/v2/get/fans/list";
    private static final String PATH_ATTS_LIST = "user/v2/get/atts/list";
    private static final String PATH_MODIFY_ATTS = "user/v2/modify/atts";
    private static final String PATH_CT_VIP_LIST = "ct/v1/get/vip/list";
    private static final String PATH_CT_LIST = "ct/v1/get/list";
    private static final String PATH_CT_INFOS = "ct/v1/get/infos";
    private static final String PATH_CT_ITEM_HISTORY = "ct/v1/get/item/history";
    private static final String PATH_SHIMING_INFO = "user/v3/get/shiming/info";
    private static final String PATH_SET_SX_READED = "user/v3/set/sx/readed";
    private static final String PATH_RECHARGE_PRICE = "user/v3/get/recharge/price";
    private static final String PATH_OTHER_CONTENT_LIST = "circle/v2/get/other/content/list";
    private static final String PATH_QRCODE = "activity/v3/shengcheng/qrcode";
    private static final String PATH_LOTTERY_URL_LIST = "professor/v1/get/lottery/url/list";
    private static final String PATH_DASHIKA_CISHU_RECORD = "user/v3/huode/dashika/cishu/record";
    private static final String PATH_CIKA_PRICE_INFO = "user/v3/huode/cika/price/info";
    private static final String PATH_BUY_DASHI_CIKA_OTHER = "user/v3/buy/dashi/cika/for/otherpeople";
    private static final String PATH_CANCEL_APPLY = "user/v3/tijiao/zhuxiao/shenqing";
    private static final String PATH_CANCEL_SMS = "user/v3/send/zhuxiao/sms";

    private static final String PATH_FIRST_UPDATE_UNAME = "user/v3/first/update/uname";
    private static final String PATH_DEVICE_CODE = "user/v2/get/device/code";//获取设备号
    private static final String PATH_BUY_VIP_OTHER = "user/v2/buy/vip/other";
    private static final String PATH_BUY_RECHARGE = "user/v3/buy/recharge";
    private static final String PATH_SYSTEM_MSG_LIST = "user/v3/get/msg/system/list";
    private static final String PATH_ATME_MSG_LIST = "user/v3/get/msg/atme/list";
    private static final String PATH_QUERY_FANS_LIST = "user/v2/query/fans/list";
    private static final String PATH_QUERY_ATTS_LIST = "user/v2/query/atts/list";
    private static final String PATH_EGG_DETAIL = "user/v2/get/egg/detail";
    private static final String PATH_SET_EGG_EXCHANGE = "user/v7/set/egg/exchange";
    private static final String PATH_EGG_EXCHANGE_HISTORY = "user/v7/get/egg/exchange/history";
    private static final String PATH_EGG_EXCHANGE_HISTORY_DETAIL = "user/v7/get/egg/exchange/history/detail";
    private static final String PATH_VIP_SCORE_HISTORY = "user/v7/get/vip/score/history";
    private static final String PATH_EGG_EXCHANGE_LINE = "user/v7/eggexchangeline";
    private static final String PATH_VIP_PRICE = "user/v3/get/vip/price";

    /**
     * These two num/ paths are joined to the system host by getSearchKeywordUrl and
     * getResouKeywordUrl, not to numHost.
     */
    private static final String PATH_JIJIAO_SEARCH_KEYWORD = "num/v3/jijiao/search/keyword";
    private static final String PATH_DEDAO_RESOU_KEYWORD = "num/v3/dedao/resou/keyword";

    /**
     * Mixed v1, v2 and v3 paths under ct/, all joined to ctHost. Each version is part of the
     * constant's string, so moving one endpoint to a new version means editing only that constant.
     */
    private static final String PATH_DEL_MYLIST_ITEM = "ct/v1/statics/del/mylist/item";
    private static final String PATH_DEL_ALL_COMBITEM = "ct/v3/statics/del/all/combitem";
    private static final String PATH_DRAGSORT_MYCOMBINE = "ct/v3/dragsort/mycombine";
    private static final String PATH_HOTCOLD_GET = "ct/v3/statics/hotcold/get";
    private static final String PATH_STATICS_COMBINE = "ct/v3/statics/combine";
    private static final String PATH_COMBINE_ITEM_HISTORY = "ct/v3/statics/combine/item/history";
    private static final String PATH_STATICS_CUSTOM = "ct/v3/statics/custom";
    private static final String PATH_MYCOMBINE = "ct/v3/statics/mycombine";
    private static final String PATH_ADD_MYLIST_ITEM = "ct/v3/statics/add/mylist/item";
    private static final String PATH_JX_ISSUE = "ct/v3/statics/jx/issue";
    private static final String PATH_STATICS_BASIC = "ct/v2/statics/basic";
    private static final String PATH_DANGE_TUZHI_INFO = "ct/v3/get/dange/tuzhi/tongji/info";
    private static final String PATH_HOTCOLD_ISSUE = "ct/v2/statics/hotcold/issue";
    private static final String PATH_ITEM_HISTORY = "ct/v3/statics/item/history";
    private static final String PATH_CUSTOM_MYLIST = "ct/v1/statics/custom/get/mylist";

    /**
     * The ranking and issue paths under circle/ go to circleHost, while the two shortcut paths
     * under num/ go to numHost.
     */
    private static final String PATH_BANG_COUNT_RANK = "circle/v3/get/bang/count/rank";
    private static final String PATH_TOUTIAO_ISSUE_INFO = "circle/v3/get/toutiao/issue/info";
    private static final String PATH_TOUTIAO_ISSUE_LIST = "circle/v3/get/toutiao/issue/list";
    private static final String PATH_SHORTCUT_LIST = "num/v3/get/shortcut/list";
    private static final String PATH_SHORTCUT_CLICK = "num/v3/set/shortcut/click";


    /**
     * @return host
     */
    private static String systemHost() {
        // TextUtils.isEmpty is true for null and for "", so the first call, made while the field
        // is still null, runs initHosts. That pass fills every host field, not just this one, so
        // other accessors whose field it set skip the config read afterwards.
        if (TextUtils.isEmpty(systemHost)) {
            initHosts();
        }
        // Read into a local so the trim below changes only the returned string and never the
        // cached field.
        String url = systemHost;
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * @return host
     */
    public static String shareHost() {
        // Public, unlike most host accessors, so code outside this class can read the share host.
        // It uses the same lazy fill and single-slash trim as systemHost, and getShareDownUrl
        // calls it for its fallback.
        if (TextUtils.isEmpty(shareHost)) {
            initHosts();
        }
        String url = shareHost;
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * @return host
     */
    private static String advertiseHost() {
        // Private, and called here only by getQueryScreenUrl and getQueryOtherUrl. An empty field
        // triggers a full initHosts pass, which may refresh the other hosts as well.
        if (TextUtils.isEmpty(advertiseHost)) {
            initHosts();
        }
        String url = advertiseHost;
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * @return host
     */
    private static String secHost() {
        // Private, and called only by getSecListUrl.
        if (TextUtils.isEmpty(secHost)) {
            initHosts();
        }
        String url = secHost;
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }


    /**
     * @return host
     */
    private static String qxcHost() {
        // Called only by getSummaryUrl. The value comes from the qxc key.
        if (TextUtils.isEmpty(qxcHost)) {
            initHosts();
        }
        String url = qxcHost;
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }


    /**
     * @return host
     */
    private static String professorHost() {
        // Called only by getLotteryUrlListUrl. The value comes from the professor key.
        if (TextUtils.isEmpty(professorHost)) {
            initHosts();
        }
        String url = professorHost;
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }


    /**
     * @return host
     */
    private static String dreamHost() {
        // Shared by the three dream getters: remen keywords, jinqi data and search.
        if (TextUtils.isEmpty(dreamHost)) {
            initHosts();
        }
        String url = dreamHost;
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }


    /**
     * @return host
     */
    public static String activityHost() {
        // Public. Within this class it backs getQrcodeUrl, getActivityListUrl and
        // getActivityBaseUrl, and the last of these returns this value with no path added.
        if (TextUtils.isEmpty(activityHost)) {
            initHosts();
        }
        String url = activityHost;
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }


    /**
     * @return host
     */
    private static String smartRegular2Host() {
        // Emptiness is checked on this field alone, so it can trigger initHosts even when
        // smartRegularHost is already set.
        if (TextUtils.isEmpty(smartRegular2Host)) {
            initHosts();
        }
        String url = smartRegular2Host;
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * @return host
     */
    private static String smartRegularHost() {
        // Backs the eight smartregular getters, from the guilv issue URL to the favorite set and
        // delete URLs.
        if (TextUtils.isEmpty(smartRegularHost)) {
            initHosts();
        }
        String url = smartRegularHost;
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * @return host
     */
    private static String formHost() {
        // Backs the five form getters: avatar, ct upload, form post, idcard image upload and sixin
        // send.
        if (TextUtils.isEmpty(formHost)) {
            initHosts();
        }
        String url = formHost;
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }


    /**
     * @return host
     */
    private static String userHost() {
        // Called by most getters in this class, including the user/ paths and also the circle
        // recommend-hot-dashi path.
        if (TextUtils.isEmpty(userHost)) {
            initHosts();
        }
        String url = userHost;
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }


    /**
     * @return host
     */
    private static String numHost() {
        // Backs the seven num-host getters, among them the guolv history path and the two shortcut
        // paths.
        if (TextUtils.isEmpty(numHost)) {
            initHosts();
        }
        String url = numHost;
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }


    /**
     * @return host
     */
    private static String ctHost() {
        // Backs the ct statistics getters. Every path joined to it starts with ct/.
        if (TextUtils.isEmpty(ctHost)) {
            initHosts();
        }
        String url = ctHost;
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }


    /**
     * @return host
     */
    private static String circleHost() {
        // Backs the circle getters for posts, comments, blacklists, rankings, zhouyuebang and
        // toutiao issue lists.
        if (TextUtils.isEmpty(circleHost)) {
            initHosts();
        }
        String url = circleHost;
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }


    private static void setSystemHost(String h) {
        if (TextUtils.isEmpty(h)) {
            return;
        }
        systemHost = h.endsWith("/") ? h.substring(0, h.length() - 1) : h;
    }

    /**
     * Fed by initHosts with the same empty-skip and one-slash trim, applied to the share host.
     */
    private static void setShareHost(String h) {
        if (TextUtils.isEmpty(h)) {
            return;
        }
        shareHost = h.endsWith("/") ? h.substring(0, h.length() - 1) : h;
    }

    /**
     * Writes advertiseHost. A later initHosts with an empty advertise value leaves the earlier
     * address in place.
     */
    private static void setAdvertiseHost(String h) {
        if (TextUtils.isEmpty(h)) {
            return;
        }
        advertiseHost = h.endsWith("/") ? h.substring(0, h.length() - 1) : h;
    }

    private static void setSecHost(String h) {
        if (TextUtils.isEmpty(h)) {
            return;
        }
        secHost = h.endsWith("/") ? h.substring(0, h.length() - 1) : h;
    }

    /**
     * Writes the field that qxcHost reads. Because of the trim, getSummaryUrl sees no trailing
     * slash from this step.
     */
    private static void setQxcHost(String h) {
        if (TextUtils.isEmpty(h)) {
            return;
        }
        qxcHost = h.endsWith("/") ? h.substring(0, h.length() - 1) : h;
    }

    private static void setProfessorHost(String h) {
        if (TextUtils.isEmpty(h)) {
            return;
        }
        professorHost = h.endsWith("/") ? h.substring(0, h.length() - 1) : h;
    }

    private static void setDreamHost(String h) {
        if (TextUtils.isEmpty(h)) {
            return;
        }
        dreamHost = h.endsWith("/") ? h.substring(0, h.length() - 1) : h;
    }

    private static void setActivityHost(String h) {
        if (TextUtils.isEmpty(h)) {
            return;
        }
        activityHost = h.endsWith("/") ? h.substring(0, h.length() - 1) : h;
    }

    /**
     * Stores the smartregular_2 value in its own field and never touches smartRegularHost.
     */
    private static void setSmartRegular2Host(String h) {
        if (TextUtils.isEmpty(h)) {
            return;
        }
        smartRegular2Host = h.endsWith("/") ? h.substring(0, h.length() - 1) : h;
    }

    private static void setSmartRegularHost(String h) {
        if (TextUtils.isEmpty(h)) {
            return;
        }
        smartRegularHost = h.endsWith("/") ? h.substring(0, h.length() - 1) : h;
    }

    private static void setFormHost(String h) {
        if (TextUtils.isEmpty(h)) {
            return;
        }
        formHost = h.endsWith("/") ? h.substring(0, h.length() - 1) : h;
    }

    /**
     * Writes the host used by most getters. An empty value from config leaves the previous user
     * host in use.
     */
    private static void setUserHost(String h) {
        if (TextUtils.isEmpty(h)) {
            return;
        }
        userHost = h.endsWith("/") ? h.substring(0, h.length() - 1) : h;
    }

    private static void setNumHost(String h) {
        if (TextUtils.isEmpty(h)) {
            return;
        }
        numHost = h.endsWith("/") ? h.substring(0, h.length() - 1) : h;
    }

    /**
     * ct host setter. The ct statistics getters pick up the change on their next call, since they
     * read the field each time.
     */
    private static void setCtHost(String h) {
        if (TextUtils.isEmpty(h)) {
            return;
        }
        ctHost = h.endsWith("/") ? h.substring(0, h.length() - 1) : h;
    }

    /**
     * Circle host setter, following the same rule as the others: an empty value is ignored and one
     * trailing slash is cut.
     */
    private static void setCircleHost(String h) {
        if (TextUtils.isEmpty(h)) {
            return;
        }
        circleHost = h.endsWith("/") ? h.substring(0, h.length() - 1) : h;
    }

    /**
     * Reads the online URI setting and overwrites every host field that receives a non-empty
     * value. It is public so it can be rerun after the config changes, and any host accessor also
     * calls it lazily when its own field is empty.
     */
    public static void initHosts() {
        //获取到服务端的最新配置
        JSONObject object = OnlineConfig.getUriSetting();
        // All fifteen values are read into locals before any setter runs, so an exception during
        // the reads leaves every host unchanged rather than half-updated. The locals share the
        // fields' names and shadow them, so the fields change only through the setters.
        try {
            String advertiseHost = JsonParseUtils.optString(object, "advertise",
                    "https://system.service.example");
            String activityHost = JsonParseUtils.optString(object, "activity",
                    "https://system.service.example");
            String ctHost = JsonParseUtils.optString(object, "ct",
                    "https://system.service.example");
            String circleHost = JsonParseUtils.optString(object, "circle",
                    "https://system.service.example");
            String dreamHost = JsonParseUtils.optString(object, "dream",
                    "https://system.service.example");
            String numHost = JsonParseUtils.optString(object, "num",
                    "https://system.service.example");
            String professorHost = JsonParseUtils.optString(object, "professor",
                    "https://system.service.example");
            String qxcHost = JsonParseUtils.optString(object, "qxc",
                    "https://system.service.example");
            String secHost = JsonParseUtils.optString(object, "sec",
                    "https://system.service.example");
            String smartRegularHost = JsonParseUtils.optString(object, "smartregular",
                    "https://system.service.example");
            // The key is spelled with an underscore and is distinct from the smartregular key read
            // just above.
            String smartRegular2Host = JsonParseUtils.optString(object, "smartregular_2",
                    "https://system.service.example");
            String systemHost = JsonParseUtils.optString(object, "system",
                    "https://system.service.example");
            String userHost = JsonParseUtils.optString(object, "user",
                    "https://system.service.example");
            String formHost = JsonParseUtils.optString(object, "form",
                    "https://system.service.example");
            String shareHost = JsonParseUtils.optString(object, "share",
                    "https://system.service.example");

            //set hosts
            setAdvertiseHost(advertiseHost);
            // The setter calls are independent of one another. Each skips an empty value, so a key
            // present with "" keeps that service's earlier host while the rest are updated.
            setActivityHost(activityHost);
            setCtHost(ctHost);
            setCircleHost(circleHost);
            setDreamHost(dreamHost);
            setNumHost(numHost);
            setProfessorHost(professorHost);
            setQxcHost(qxcHost);
            setSecHost(secHost);
            setSmartRegularHost(smartRegularHost);
            setSmartRegular2Host(smartRegular2Host);
            setSystemHost(systemHost);
            setUserHost(userHost);
            setFormHost(formHost);
            setShareHost(shareHost);

        } catch (Exception e) {
            // The failure is only printed and not rethrown, so callers such as the host accessors
            // carry on with whatever the fields held before.
            e.printStackTrace();
        }
    }

    public static String getSmsUserNewUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_SMS_USER_NEW;
    }

    public static String getSmsUserOldUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_SMS_USER_OLD;
    }

    public static String getTaxUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_TAX;
    }

    public static String getUserAbilityUrl() {
        // Reads userHost on each call, so after initHosts is rerun the next call reflects the new
        // user host without any other reset.
        return userHost() + SCPLW_SEGMENT + PATH_USER_ABILITY;
    }

    public static String getBaoshiInfoUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_BAOSHI_INFO;
    }

    public static String getUserConfigAllUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_USER_CONFIG_ALL;
    }

    public static String getUserInfoUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_USER_INFO;
    }

    public static String getPublicUserInfoUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_PUBLIC_USER_INFO;
    }

    public static String getVipPriceUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_VIP_PRICE;
    }

    /**
     * Returns the same URL as getLoginSmsCodeUrl, since both constants hold the same path.
     */
    public static String getLoginSmsUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_LOGIN_SMS;
    }

    public static String getLogoutUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_LOGOUT;
    }

    public static String getModifyAttsUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_MODIFY_ATTS;
    }

    public static String getQueryAttsListUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_QUERY_ATTS_LIST;
    }

    public static String getBlacklistQueryUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_BLACKLIST_QUERY;
    }

    public static String getQueryFansListUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_QUERY_FANS_LIST;
    }

    public static String getFirstUpdateUnameUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_FIRST_UPDATE_UNAME;
    }

    public static String getResetPwdUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_RESET_PWD;
    }

    public static String getResetPwdSmsUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_RESET_PWD_SMS;
    }

    public static String getLoginSmsCodeUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_LOGIN_SMS_CODE;
    }

    public static String getReviseNicknameUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_REVISE_NICKNAME;
    }

    public static String getSearchUserUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_SEARCH_USER;
    }

    public static String getSetAttRemarkUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_SET_ATT_REMARK;
    }

    /**
     * Joined to the form host; the avatar path sits under form/.
     */
    public static String getSetAvatarUrl() {
        return formHost() + SCPLW_SEGMENT + PATH_SET_AVATAR;
    }

    public static String getSetRewardUserUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_SET_REWARD_USER;
    }

    public static String getSetShimingIdcardUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_SET_SHIMING_IDCARD;
    }

    public static String getSetShimingZfbUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_SET_SHIMING_ZFB;
    }

    public static String getSetShouyiExchangeUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_SET_SHOUYI_EXCHANGE;
    }

    public static String getSetTixianUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_SET_TIXIAN;
    }

    public static String getSetPushConfigUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_SET_PUSH_CONFIG;
    }

    public static String getSignContractApplyUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_SIGN_CONTRACT_APPLY;
    }

    public static String getSignTelephoneUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_SIGN_TELEPHONE;
    }

    public static String getLoginTelUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_LOGIN_TEL;
    }

    public static String getUpdateContactUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_UPDATE_CONTACT;
    }

    /**
     * Joins a num/ path to the system host rather than numHost, so changing the num config key
     * does not move this URL.
     */
    public static String getResouKeywordUrl() {
        return systemHost() + SCPLW_SEGMENT + PATH_DEDAO_RESOU_KEYWORD;
    }

    public static String getSearchKeywordUrl() {
        return systemHost() + SCPLW_SEGMENT + PATH_JIJIAO_SEARCH_KEYWORD;
    }

    /**
     * A circle/ path joined to the user host, so it follows the user config key, not circle.
     */
    public static String getRecommendHotDashiUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_RECOMMEND_HOT_DASHI;
    }

    public static String getSecListUrl() {
        return secHost() + SCPLW_SEGMENT + PATH_SEC_LIST;
    }

    /**
     * Share URL from the online config, or the default share-down page.
     */
    public static String getShareDownUrl() {
        // The online value takes priority and is returned as is, with no slash trimming and no
        // segment added.
        String shareUrl = OnlineConfig.getShareUrl();
        // Rejects null, "" and the literal text of two double-quote characters. Any of these falls
        // through to the host-based address.
        if (!TextUtils.isEmpty(shareUrl) && !"\"\"".equals(shareUrl)) {
            return shareUrl;
        }
        return shareHost() + SCPLW_SEGMENT + SHARE_DOWN_PATH;
    }

    public static String getGuilvIssueUrl() {
        return smartRegularHost() + SCPLW_SEGMENT + PATH_GUILV_ISSUE;
    }

    public static String getDelFavoriteUrl() {
        return smartRegularHost() + SCPLW_SEGMENT + PATH_DEL_FAVORITE;
    }

    public static String getFavoriteListUrl() {
        return smartRegularHost() + SCPLW_SEGMENT + PATH_FAVORITE_LIST;
    }

    public static String getYunguiUrl() {
        return smartRegularHost() + SCPLW_SEGMENT + PATH_YUNGUI;
    }

    public static String getYunguiDetailHistoryStaticsUrl() {
        return smartRegularHost() + SCPLW_SEGMENT + PATH_YUNGUI_DETAIL_HISTORY_STATICS;
    }

    public static String getYunguiStaticsUrl() {
        return smartRegularHost() + SCPLW_SEGMENT + PATH_YUNGUI_STATICS;
    }

    public static String getSeniorUrl() {
        return smartRegularHost() + SCPLW_SEGMENT + PATH_SENIOR;
    }

    public static String getSetFavoriteUrl() {
        return smartRegularHost() + SCPLW_SEGMENT + PATH_SET_FAVORITE;
    }

    /**
     * Joins the summary path to the qxc host. With no qxc key it resolves to the shared default
     * host.
     */
    public static String getSummaryUrl() {
        return qxcHost() + SCPLW_SEGMENT + PATH_SUMMARY;
    }

    /**
     * Building this URL itself runs initHosts when the system host is still empty, so it does not
     * depend on config having been loaded beforehand.
     */
    public static String getConfigAllUrl() {
        return systemHost() + SCPLW_SEGMENT + PATH_CONFIG_ALL;
    }

    public static String getConfigOneUrl() {
        return systemHost() + SCPLW_SEGMENT + PATH_CONFIG_ONE;
    }

    public static String getBuyBaoshiUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_BUY_BAOSHI;
    }

    public static String getBuyBaoshiOtherUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_BUY_BAOSHI_OTHER;
    }

    public static String getBuyDashiCikaUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_BUY_DASHI_CIKA;
    }

    public static String getBuyDashiCikaOtherUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_BUY_DASHI_CIKA_OTHER;
    }

    /**
     * The zhouyuebang paths are at v7 while most circle paths are at v2 or v3. The version lives
     * in the constant, so the host is unaffected.
     */
    public static String getZhouyuebangPersonListUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_ZHOUYUEBANG_PERSON_LIST;
    }

    public static String getQueryFilterListUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_QUERY_FILTER_LIST;
    }

    public static String getQueryUserCommentUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_QUERY_USER_COMMENT;
    }

    public static String getReportPostUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_REPORT_POST;
    }

    public static String getReportPostCommentUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_REPORT_POST_COMMENT;
    }

    public static String getSetEstimatePostTimeUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_SET_ESTIMATE_POST_TIME;
    }

    public static String getSetPostCommentUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_SET_POST_COMMENT;
    }

    public static String getSetCommentZanUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_SET_COMMENT_ZAN;
    }

    public static String getSetEvaluateCountUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_SET_EVALUATE_COUNT;
    }

    public static String getZhanjiListUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_ZHANJI_LIST;
    }

    public static String getZhanjiSummaryUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_ZHANJI_SUMMARY;
    }

    public static String getMySxmsgListUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_MY_SXMSG_LIST;
    }

    public static String getMySxmsgSettingUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_MY_SXMSG_SETTING;
    }

    public static String getCtInfosUrl() {
        return ctHost() + SCPLW_SEGMENT + PATH_CT_INFOS;
    }

    public static String getCtItemHistoryUrl() {
        return ctHost() + SCPLW_SEGMENT + PATH_CT_ITEM_HISTORY;
    }

    public static String getCtListUrl() {
        return ctHost() + SCPLW_SEGMENT + PATH_CT_LIST;
    }

    public static String getCustomMylistUrl() {
        return ctHost() + SCPLW_SEGMENT + PATH_CUSTOM_MYLIST;
    }

    public static String getCtVipListUrl() {
        return ctHost() + SCPLW_SEGMENT + PATH_CT_VIP_LIST;
    }

    public static String getCombineItemHistoryUrl() {
        return ctHost() + SCPLW_SEGMENT + PATH_COMBINE_ITEM_HISTORY;
    }

    public static String getItemHistoryUrl() {
        return ctHost() + SCPLW_SEGMENT + PATH_ITEM_HISTORY;
    }

    public static String getAddMylistItemUrl() {
        return ctHost() + SCPLW_SEGMENT + PATH_ADD_MYLIST_ITEM;
    }

    public static String getStaticsBasicUrl() {
        return ctHost() + SCPLW_SEGMENT + PATH_STATICS_BASIC;
    }

    public static String getStaticsCombineUrl() {
        return ctHost() + SCPLW_SEGMENT + PATH_STATICS_COMBINE;
    }

    public static String getStaticsCustomUrl() {
        return ctHost() + SCPLW_SEGMENT + PATH_STATICS_CUSTOM;
    }

    public static String getDelMylistItemUrl() {
        return ctHost() + SCPLW_SEGMENT + PATH_DEL_MYLIST_ITEM;
    }

    public static String getDragsortMycombineUrl() {
        return ctHost() + SCPLW_SEGMENT + PATH_DRAGSORT_MYCOMBINE;
    }

    public static String getHotcoldUrl() {
        return ctHost() + SCPLW_SEGMENT + PATH_HOTCOLD_GET;
    }

    public static String getHotcoldIssueUrl() {
        return ctHost() + SCPLW_SEGMENT + PATH_HOTCOLD_ISSUE;
    }

    public static String getJxIssueUrl() {
        return ctHost() + SCPLW_SEGMENT + PATH_JX_ISSUE;
    }

    public static String getDangeTuzhiInfoUrl() {
        return ctHost() + SCPLW_SEGMENT + PATH_DANGE_TUZHI_INFO;
    }

    public static String getMycombineUrl() {
        return ctHost() + SCPLW_SEGMENT + PATH_MYCOMBINE;
    }

    public static String getBlacklistListUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_BLACKLIST_LIST;
    }

    public static String getDarenListUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_DAREN_LIST;
    }

    public static String getDashiCishuHistoryUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_DASHI_CISHU_HISTORY;
    }

    public static String getDashiCishuHistoryDetailUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_DASHI_CISHU_HISTORY_DETAIL;
    }

    /**
     * The dashi detail path is at v4 while the other dashi paths are at v2 or v3, and only this
     * constant carries that version.
     */
    public static String getDashiDetailUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_DASHI_DETAIL;
    }

    public static String getDashiListV2Url() {
        return circleHost() + SCPLW_SEGMENT + PATH_DASHI_LIST_V2;
    }

    public static String getDashiSummaryUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_DASHI_SUMMARY;
    }

    public static String getFavoritePostListUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_FAVORITE_POST_LIST;
    }

    public static String getDashiShowitemUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_DASHI_SHOWITEM;
    }

    public static String getMyattPostListUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_MYATT_POST_LIST;
    }

    public static String getHotContentListUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_HOT_CONTENT_LIST;
    }

    public static String getLianhongNiupiListUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_LIANHONG_NIUPI_LIST;
    }

    public static String getTypeLianhongListUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_TYPE_LIANHONG_LIST;
    }

    public static String getOtherContentListUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_OTHER_CONTENT_LIST;
    }

    public static String getPostCommentListUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_POST_COMMENT_LIST;
    }

    public static String getPostItemUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_POST_ITEM;
    }

    public static String getItemPostListUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_ITEM_POST_LIST;
    }

    public static String getJujuePostDetailUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_JUJUE_POST_DETAIL;
    }

    public static String getShouyeLianhongNiupiListUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_SHOUYE_LIANHONG_NIUPI_LIST;
    }

    public static String getShouyeRemenDashiListUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_SHOUYE_REMEN_DASHI_LIST;
    }

    public static String getDashiListUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_DASHI_LIST;
    }

    public static String getBangTimeUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_BANG_TIME;
    }

    public static String getShashuDashiFilterUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_SHASHU_DASHI_FILTER;
    }

    public static String getTypeRemenDashiListUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_TYPE_REMEN_DASHI_LIST;
    }

    public static String getUserCommentListUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_USER_COMMENT_LIST;
    }

    public static String getUserPostUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_USER_POST;
    }

    public static String getNewjinDashiListUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_NEWJIN_DASHI_LIST;
    }

    public static String getZhouyuebangPastListUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_ZHOUYUEBANG_PAST_LIST;
    }

    public static String getTixianRecordUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_TIXIAN_RECORD;
    }

    public static String getShouyiInfoUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_SHOUYI_INFO;
    }

    public static String getShimingInfoUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_SHIMING_INFO;
    }

    /**
     * Activity host plus the qrcode path. It shares its host with getActivityListUrl.
     */
    public static String getQrcodeUrl() {
        return activityHost() + SCPLW_SEGMENT + PATH_QRCODE;
    }

    public static String getRechargePriceUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_RECHARGE_PRICE;
    }

    public static String getSystemMsgListUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_SYSTEM_MSG_LIST;
    }

    public static String getAtmeMsgListUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_ATME_MSG_LIST;
    }

    public static String getFansListUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_FANS_LIST;
    }

    public static String getEggDetailUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_EGG_DETAIL;
    }

    public static String getCikaPriceInfoUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_CIKA_PRICE_INFO;
    }

    public static String getDashikaCishuRecordUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_DASHIKA_CISHU_RECORD;
    }

    /**
     * Account bill path under user/v1 on the user host.
     */
    public static String getBillUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_BILL;
    }

    public static String getBaoshiPriceUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_BAOSHI_PRICE;
    }

    public static String getAttsListUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_ATTS_LIST;
    }

    public static String getValidSmsLoginUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_VALIDSMS_LOGIN;
    }

    public static String getOnekeyRegistryUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_ONEKEY_REGISTRY;
    }

    public static String getBuyVipOtherUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_BUY_VIP_OTHER;
    }

    public static String getBuyVipUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_BUY_VIP;
    }

    public static String getBuyRechargeUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_BUY_RECHARGE;
    }

    public static String getSetShimingContactUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_SET_SHIMING_CONTACT;
    }

    public static String getUpdateInfoUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_UPDATE_INFO;
    }

    public static String getValidateSmsUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_VALIDATE_SMS;
    }

    public static String getCancelSmsUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_CANCEL_SMS;
    }

    public static String getSignContractSmsUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_SIGN_CONTRACT_SMS;
    }

    public static String getDeviceCodeUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_DEVICE_CODE;
    }

    public static String getSetSxReadedUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_SET_SX_READED;
    }

    public static String getDeletePostCommentUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_DELETE_POST_COMMENT;
    }

    /**
     * Joins the circle v3 favorite-delete path to the circle host. This is a different service
     * from the smartregular delete used by getDelFavoriteUrl.
     */
    public static String getDeleteIssueFavoriteUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_DELETE_ISSUE_FAVORITE;
    }

    public static String getDelUserPostUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_DEL_USER_POST;
    }

    public static String getUnopenIssueUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_UNOPEN_ISSUE;
    }

    public static String getItemPostCheckUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_ITEM_POST_CHECK;
    }

    public static String getCheckOtherContentUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_CHECK_OTHER_CONTENT;
    }

    public static String getCheckHotContentUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_CHECK_HOT_CONTENT;
    }

    public static String getChangeFavoriteStatusUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_CHANGE_FAVORITE_STATUS;
    }

    public static String getBuyPostPicUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_BUY_POST_PIC;
    }

    public static String getBuyPostUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_BUY_POST;
    }

    public static String getMrbPostInfoUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_MRB_POST_INFO;
    }

    public static String getBlacklistRemoveApplyUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_BLACKLIST_REMOVE_APPLY;
    }

    public static String getBlacklistRemoveUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_BLACKLIST_REMOVE;
    }

    public static String getAddBlacklistUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_ADD_BLACKLIST;
    }

    public static String getAuthorizationInfoUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_AUTHORIZATION_INFO;
    }

    /**
     * Advertise host. The screen and other query paths are the only ones joined to it here.
     */
    public static String getQueryScreenUrl() {
        return advertiseHost() + SCPLW_SEGMENT + PATH_QUERY_SCREEN;
    }

    public static String getQueryOtherUrl() {
        return advertiseHost() + SCPLW_SEGMENT + PATH_QUERY_OTHER;
    }

    public static String getNumUrl() {
        return numHost() + SCPLW_SEGMENT + PATH_GET_NUM;
    }

    public static String getRecommandInfoUrl() {
        return numHost() + SCPLW_SEGMENT + PATH_RECOMMAND_INFO;
    }

    public static String getSetRecommandStaticsUrl() {
        return numHost() + SCPLW_SEGMENT + PATH_SET_RECOMMAND_STATICS;
    }

    public static String getActivityListUrl() {
        return activityHost() + SCPLW_SEGMENT + PATH_ACTIVITY_LIST;
    }

    public static String getConfirmSignFinishUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_CONFIRM_SIGN_FINISH;
    }

    public static String getAuthorizationSyncUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_AUTHORIZATION_SYNC;
    }

    /**
     * Another ct getter; its v3 path is joined to ctHost like the v1 and v2 ct paths.
     */
    public static String getDelAllCombitemUrl() {
        return ctHost() + SCPLW_SEGMENT + PATH_DEL_ALL_COMBITEM;
    }

    public static String getShimingApplyUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_SHIMING_APPLY;
    }

    public static String getCancelApplyUrl() {
        return userHost() + SCPLW_SEGMENT + PATH_CANCEL_APPLY;
    }

    public static String getUploadCtUrl() {
        return formHost() + SCPLW_SEGMENT + PATH_UPLOAD_CT;
    }

    /**
     * Form host plus form/v2/post. It shares its host with the upload and avatar getters.
     */
    public static String getFormPostUrl() {
        return formHost() + SCPLW_SEGMENT + PATH_FORM_POST;
    }

    public static String getUploadIdcardImgUrl() {
        return formHost() + SCPLW_SEGMENT + PATH_UPLOAD_IDCARD_IMG;
    }

    public static String getSendSixinUrl() {
        return formHost() + SCPLW_SEGMENT + PATH_SEND_SIXIN;
    }

    /**
     * Dream keyword path. Like the other two dream getters, it goes through dreamHost, which only
     * the dream key controls.
     */
    public static String getRemenDreamKeywordsUrl() {
        return dreamHost() + SCPLW_SEGMENT + PATH_REMEN_DREAM_KEYWORDS;
    }

    public static String getJinqiDreamDataUrl() {
        return dreamHost() + SCPLW_SEGMENT + PATH_JINQI_DREAM_DATA;
    }

    public static String getDreamSearchUrl() {
        return dreamHost() + SCPLW_SEGMENT + PATH_DREAM_SEARCH;
    }

    public static String getLotteryUrlListUrl() {
        return professorHost() + SCPLW_SEGMENT + PATH_LOTTERY_URL_LIST;
    }

    /**
     * Joins a guolv/ path to the num host.
     */
    public static String getPaichuHistoryHaomaUrl() {
        return numHost() + SCPLW_SEGMENT + PATH_PAICHU_HISTORY_HAOMA;
    }

    public static String getUnkjIssueDataUrl() {
        return numHost() + SCPLW_SEGMENT + PATH_UNKJ_ISSUE_DATA;
    }

    /**
     * The query is appended after the # marker, so it lands inside the fragment rather than in a
     * server query string. Its value is System.currentTimeMillis(), so calls made in different
     * milliseconds return different strings, e.g. .../foreverAndroid?&t=12345.
     */
    public static String getH5ArticleUrl() {
        return H5_ARTICLE_URL + "?&t=" + System.currentTimeMillis();
    }

    /**
     * The activity host alone, with no path; contact_way_url builds the rest of the page address.
     */
    public static String getActivityBaseUrl() {
        return activityHost();
    }

    /**
     * Ranking count path on the circle host, like the neighbouring toutiao issue getters.
     */
    public static String getBangCountRankUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_BANG_COUNT_RANK;
    }

    public static String getIssueInfoUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_TOUTIAO_ISSUE_INFO;
    }

    public static String getIssueListUrl() {
        return circleHost() + SCPLW_SEGMENT + PATH_TOUTIAO_ISSUE_LIST;
    }

    /**
     * Both shortcut getters use numHost, so one num config key moves them together.
     */
    public static String getShortcutListUrl() {
        return numHost() + SCPLW_SEGMENT + PATH_SHORTCUT_LIST;
    }

    /**
     * Like every getter built on SCPLW_SEGMENT, it rereads its host on each call, so a rerun of
     * initHosts takes effect on the next call.
     */
    public static String getShortcutClickUrl() {
        return numHost() + SCPLW_SEGMENT + PATH_SHORTCUT_CLICK;
    }
}
