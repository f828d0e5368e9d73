/*
 * Holds the event names used for usage statistics as public static final String constants, with no
 * state or methods. Each one is a compile-time constant, so the Java compiler copies its value
 * into every class that uses it, and those classes must be recompiled after a value changes. Most
 * values are the constant's name in lower case, but several are spelled differently and must be
 * matched as written.
 */
package com.drasatro.lottery.bean;

/**
 * 数据统计事件
 */
public class TrackEventKeys {

    /**
     * Values here are the constant name in lower case, e.g. GONGGAO_CLICK gives "gonggao_click".
     * Only the string value is passed on, so renaming a constant leaves recorded events unchanged,
     * while editing a value produces a new event name.
     */
    public static final String GONGGAO_CLICK = "gonggao_click";
    public static final String JIANGBIAO_CLICK = "jiangbiao_click";
    public static final String CHANGTIAO_CLICK = "changtiao_click";
    /**
     * CHANGTIAOTJ_CLICK and CHANGTIAO_TJ_ITEM_CLICK below differ in underscores and suffix, so
     * "changtiaotj_click" and "changtiao_tj_item_click" are separate event names.
     */
    public static final String CHANGTIAOTJ_CLICK = "changtiaotj_click";
    public static final String HUAGUI_CLICK = "huagui_click";
    public static final String CHANGTIAO_TJ_ITEM_CLICK = "changtiao_tj_item_click";
    public static final String CHANGTIAO_WENZI_CLICK = "changtiao_wenzi_click";
    public static final String CHANGTIAO_WENZI_HISTORY_CLICK = "changtiao_wenzi_history_click";
    public static final String ZHIBO_LIST_CLICK = "zhibo_list_click";
    public static final String ZHIBOLIST_ITEM_CLICK = "zhibolist_item_click";
    public static final String PROFESSOR_REWARD_CLICK = "professor_reward_click";
    /**
     * The PROFESSOR_REWARD_ constants share one prefix, so their values sort next to each other;
     * the PAY_ ones differ only in their last words, e.g. "professor_reward_pay_wx_click" and
     * "professor_reward_pay_alipay_click".
     */
    public static final String PROFESSOR_REWARD_EDIT_AMOUNT = "professor_reward_edit_amount";
    public static final String PROFESSOR_REWARD_PAY_CLICK = "professor_reward_pay_click";
    public static final String PROFESSOR_REWARD_PAY_WX_CLICK = "professor_reward_pay_wx_click";
    public static final String PROFESSOR_REWARD_PAY_ALIPAY_CLICK = "professor_reward_pay_alipay_click";
    public static final String PROFESSOR_REWARD_PAY_UPCAP_CLICK = "professor_reward_pay_upcap_click";
    public static final String PROFESSOR_REWARD_PAY_FINISH = "professor_reward_pay_finish";
    public static final String PROFESSOR_REWARD_PAY_SUCCESS = "professor_reward_pay_success";
    /**
     * The step number is part of the string itself, e.g. "register_step_2", so each further step
     * needs its own constant rather than a parameter.
     */
    public static final String REGISTER_STEP_1 = "register_step_1";
    public static final String REGISTER_STEP_2 = "register_step_2";
    public static final String REGISTER_STEP_3 = "register_step_3";
    public static final String REGISTER_STEP_FINISH = "register_step_finish";
    public static final String SUOSHUI_CALC = "suoshui_calc";
    public static final String DAREN_FRAG_CLICK = "daren_frag_click";
    public static final String DAREN_VIEW = "daren_view";
    public static final String DAREN_COMMENT_VIEW = "daren_comment_view";

    /**
     * Same lower-case rule; ACTION_ and VIEW_ prefixes stay in the value, so VIEW_USER_INFO
     * ("view_user_info") and ACTION_VIEW_USER_INFO ("action_view_user_info") are two separate
     * events.
     */
    public static final String CHANGTIAO_ITEM_CLICK = "changtiao_item_click";
    public static final String HUAGUI_SETTING_CLICK = "huagui_setting_click";
    public static final String YUNGUI_CLICK = "yungui_click";
    public static final String VIEW_TO_BE_DAREN = "view_to_be_daren";
    public static final String KNOW_ABOUT_INVITECODE_CLICK = "know_about_invitecode_click";
    public static final String KNOW_HOW_TO_EARN_EGG_CLICK = "know_how_to_earn_egg_click";
    public static final String VIEW_USER_INFO = "view_user_info";
    public static final String ACTION_VIEW_USER_INFO = "action_view_user_info";
    public static final String ACTION_REL = "action_rel";
    public static final String VIEW_MESSAGE = "view_message";
    public static final String VIEW_MESSAGE_DETAIL = "view_message_detail";
    public static final String VIEW_EARN_EGG = "view_earn_egg";
    public static final String ENTER_INVITE_CODE_FINISH = "enter_invite_code_finish";
    public static final String SHARE_FRIENDS = "share_friends";
    public static final String VIEW_CIRCLE_SEARCH = "view_circle_search";
    public static final String VIEW_ACTIVITY = "view_activity";
    public static final String VIEW_ACTIVITY_ITEM = "view_activity_item";
    public static final String VIEW_CIRCLE = "view_circle";
    public static final String VIEW_CIRCLE_ACTION = "view_circle_action";
    public static final String VIEW_POST = "view_post";
    public static final String POST_FINISH = "post_finish";
    public static final String VIEW_BUY_DAREN = "view_buy_daren";
    public static final String BUY_DAREN_FINISH = "buy_daren_finish";
    /**
     * YUNGUI_TO_BE_VIP, TONGJI_TO_BE_VIP, VIP_CHANGTIAO_TO_BE_VIP and the ACTION_BE_VIP_FROM_
     * constants further down each hold their own value; no shared string or field groups them.
     */
    public static final String YUNGUI_TO_BE_VIP = "yungui_to_be_vip";
    public static final String VIEW_BE_VIP = "view_be_vip";
    public static final String BUY_VIP_FINISH = "buy_vip_finish";

    public static final String TONGJI_TO_BE_VIP = "tongji_to_be_vip";
    public static final String VIEW_NOTIFY = "view_notify";
    public static final String VIEW_RECHARGE = "view_recharge";
    public static final String RECHARGE_FINISH = "recharge_finish";
    public static final String VIEW_VIP_CHANGTIAO = "view_vip_changtiao";
    public static final String VIEW_VIP_CHANGTIAO_ITEM = "view_vip_changtiao_item";
    public static final String VIP_CHANGTIAO_TO_BE_VIP = "vip_changtiao_to_be_vip";
    public static final String CHANGTIAOTJ_CHANGE_MODE = "changtiaotj_change_mode";
    public static final String CIRCLE_TOUTIAO_CLICK = "circle_toutiao_click";
    public static final String CIRCLE_YUCE_CLICK = "circle_yuce_click";
    public static final String CIRCLE_LAOMUJI_CLICK = "circle_laomuji_click";
    public static final String CIRCLE_CAIYOU_CLICK = "circle_caiyou_click";
    public static final String CIRCLE_REFRESH_CLICK = "circle_refresh_click";
    public static final String BLACKLIST_CLICK = "blacklist_click";
    public static final String MY_ASSET_CLICK = "my_asset_click";
    public static final String CIRCLE_DELETE_MSG_CLICK = "circle_delete_msg_click";
    public static final String CIRCLE_DELETE_AND_BLACK_MSG_CLICK = "circle_delete_and_black_msg_click";
    public static final String ADD_BLACKLIST = "add_blacklist";
    public static final String APPLY_REMOVE_BLACKLIST = "apply_remove_blacklist";
    /**
     * CLICK_MENGMIJIETU and CLICK_ZHOUYIMENGZHAO sit beside the later DIAN_JI_MENG_MI_JIE_TU and
     * DIAN_JI_ZHOU_YI_MENG_ZHAO, whose values are split by underscores, so each pair gives two
     * distinct strings.
     */
    public static final String CLICK_MENGMIJIETU = "click_mengmijietu";
    public static final String CLICK_ZHOUYIMENGZHAO = "click_zhouyimengzhao";
    public static final String CLICK_LIANXIWOMEN = "click_lianxiwomen";
    public static final String CLICK_SETTING = "click_setting";
    public static final String CLICK_CHECK_VERSION = "click_check_version";
    public static final String CLICK_WODESHOUCANG = "click_wodeshoucang";
    public static final String CLICK_GUANYU = "click_guanyu";

    /**
     * 点击：我的等级
     */
    public static final String CLICK_WODEDENGJI = "click_wodedengji";
    public static final String CLICK_DUIHUAN = "click_duihuan";

    /**
     * 点击：我的关注
     */
    public static final String CLICK_WODEGUANZHU = "click_wodeguanzhu";

    /**
     * 点击：我的粉丝
     */
    public static final String CLICK_WODEFENSI = "click_wodefensi";
    public static final String VIEW_BE_VIP_FROM_TYPE = "view_be_vip_from_type";
    public static final String VIEW_DASHANGJINE = "view_dashangjine";
    public static final String VIEW_DASHANG_PAY = "view_dashang_pay";
    public static final String VIEW_DASHANGJINE_PAY = "view_dashangjine_pay";
    public static final String ACTION_CIRCLE_SEARCH = "action_circle_search";
    public static final String ACTION_POST_SUBMIT = "action_post_submit";
    /**
     * "click_zhouyuebang" is a single value of its own and does not equal the later
     * "click_yuebang" or "click_zhoubang".
     */
    public static final String CLICK_ZHOUYUEBANG = "click_zhouyuebang";
    public static final String CHANGTIAO_TJ_TYPE = "changtiao_tj_type";
    public static final String CHANGTIAO_TJ_QISHU = "changtiao_tj_qishu";
    public static final String CHANGTIAO_TJ_ZUHE_QISHU = "changtiao_tj_zuhe_qishu";
    public static final String CHANGTIAO_TJ_ZUHE_TYPE = "changtiao_tj_zuhe_type";
    public static final String CHANGTIAO_TJ_JINGXI_ZUHE = "changtiao_tj_jingxi_zuhe";
    public static final String CHANGTIAO_QIHAO_GUILEI = "changtiao_qihao_guilei";
    public static final String ZHINENGGUI_SEARCH = "zhinenggui_search";
    public static final String VIEW_ZHINENGGUI = "view_zhinenggui";
    public static final String VIEW_ZHINENGGUI_RESULT = "view_zhinenggui_result";
    public static final String VIEW_CHANGTIAO_TJ_JINGXI = "view_changtiao_tj_jingxi";
    public static final String VIEW_CHANGTIAO_TJ_ZUHE = "view_changtiao_tj_zuhe";
    public static final String VIEW_MY_LEVEL = "view_my_level";
    public static final String ACTION_BE_VIP_FROM_TJ = "action_be_vip_from_tj";
    public static final String ACTION_BE_VIP_FROM_TJ_JINGXI = "action_be_vip_from_tj_jingxi";
    public static final String ACTION_BE_VIP_FROM_TJ_ZUHE = "action_be_vip_from_tj_zuhe";

    /**
     * ACTION_BE_VIP_FROM_ constants continue the lower-case rule; each new source needs a new
     * constant and value.
     */
    public static final String ACTION_BE_VIP_FROM_COMMENT_BLACK_LIST = "action_be_vip_from_comment_black_list";
    public static final String ACTION_BE_VIP_FROM_VIEW_USER_BLACK_LIST = "action_be_vip_from_view_user_black_list";
    public static final String ACTION_BE_VIP_FROM_VIEW_CHANGTIAO_VIP = "action_be_vip_from_view_changtiao_vip";
    public static final String ACTION_BE_VIP_FROM_YUNGUI = "action_be_vip_from_yungui";
    public static final String VIEW_YUNGUI = "view_yungui";
    public static final String VIEW_YUNGUI_DETAIL = "view_yungui_detail";
    /**
     * This is the one value here in upper case and not built from its name:
     * CT_CREATE_TJ_PAGE_heji_yucai_jiangbie holds "VIEW_CHANGTIAO". Java string comparison is
     * case-sensitive, so it equals no lower-case value in this class, and searching for the
     * lower-cased constant name will not find it.
     */
    public static final String CT_CREATE_TJ_PAGE_heji_yucai_jiangbie = "VIEW_CHANGTIAO";
    public static final String ACTION_BE_VIP_FROM_CHANGTIAO = "action_be_vip_from_changtiao";
    public static final String ACTION_BE_VIP_FROM_CHANGTIAO_LEIBIE = "action_be_vip_from_changtiao_leibie";
    public static final String ACTION_BE_VIP_FROM_ZHINENGGUI = "action_be_vip_from_zhinenggui";
    /**
     * DIAN_JI_ constants keep every underscore in the value, e.g. DIAN_JI_JIANG_BIAO gives
     * "dian_ji_jiang_biao", which differs from the earlier "jiangbiao_click" and
     * "shouye_click_jiangbiao", so the spellings count as separate events.
     */
    public static final String DIAN_JI_JIANG_BIAO = "dian_ji_jiang_biao";
    public static final String JIANG_BIAO_SHOU_SUO = "jiang_biao_shou_suo";
    public static final String DIAN_JI_JIANG_BIAO_CHA_KAN_QIAN_HOU = "dian_ji_jiang_biao_cha_kan_qian_hou";
    public static final String DIAN_JI_ZHU_JIANG_BI_BEI = "dian_ji_zhu_jiang_bi_bei";
    public static final String DIAN_JI_TONG_JI = "dian_ji_tong_ji";
    public static final String DIAN_JI_JING_XI_TONG_JI_BIAO_QIAN = "dian_ji_jing_xi_tong_ji_biao_qian";
    public static final String DIAN_JI_ZU_HE_TONG_JI_BIAO_QIAN = "dian_ji_zu_he_tong_ji_biao_qian";
    /**
     * The value "tong_ji_jing_xi_tong_ji" splits words that the name TONG_JI_JINGXI_TONGJI joins,
     * so it is not the lower-cased name; TONG_JI_ZU_HE_TONG_JI on the next line matches its name
     * exactly.
     */
    public static final String TONG_JI_JINGXI_TONGJI = "tong_ji_jing_xi_tong_ji";
    public static final String TONG_JI_ZU_HE_TONG_JI = "tong_ji_zu_he_tong_ji";
    public static final String DIAN_JI_JING_XI_TONG_JI_XIANG_QING = "dian_ji_jing_xi_tong_ji_xiang_qing";
    public static final String DIAN_JI_ZU_HE_TONG_JI_XIANG_QING = "dian_ji_zu_he_tong_ji_xiang_qing";
    public static final String QUE_DING_SHOU_SUO_JING_XI_TONG_JI = "que_ding_shou_suo_jing_xi_tong_ji";
    public static final String DIAN_JI_HUA_GUI = "dian_ji_hua_gui";
    public static final String DIAN_JI_XUAN_MA = "dian_ji_xuan_ma";
    public static final String DIAN_JI_ZHI_NENG_GUI_GONG_NENG_YE_MIAN = "dian_ji_zhi_neng_gui_gong_neng_ye_mian";
    public static final String DIAN_JI_ZHI_NENG_GUI_YOU_QUAN_XIAN = "dian_ji_zhi_neng_gui_you_quan_xian";
    public static final String DIAN_JI_ZHI_NENG_GUI_WU_QUAN_XIAN = "dian_ji_zhi_neng_gui_wu_quan_xian";
    public static final String DIAN_JI_TONG_GAO = "dian_ji_tong_gao";
    public static final String DIAN_JI_XIAO_MI_SHU = "dian_ji_xiao_mi_shu";
    public static final String DIAN_JI_CHANG_TIAO_VIEW_DID_LOAD = "dian_ji_chang_tiao_view_did_load";
    public static final String DIAN_JI_CHANG_TIAO_CHANGTIAO_NAME = "dian_ji_chang_tiao_changtiao_name";
    public static final String DIAN_JI_CHANG_TIAO_QI_HAO_ZHAN_SHI = "dian_ji_chang_tiao_qi_hao_zhan_shi";
    public static final String DIAN_JI_CHANG_TIAO_GUI_LEI_ZHAN_SHI = "dian_ji_chang_tiao_gui_lei_zhan_shi";
    public static final String DIAN_JI_GUI_LEI_XIANG_XI_LIE_BIAO = "dian_ji_gui_lei_xiang_xi_lie_biao";
    public static final String LA_QU_CHANG_TIAO_LI_SHI = "la_qu_chang_tiao_li_shi";
    public static final String DIAN_JI_YUN_GUI = "dian_ji_yun_gui";
    public static final String LA_QU_LI_SHI_YUN_GUI = "la_qu_li_shi_yun_gui";
    public static final String DIAN_JI_MING_REN_BANG = "dian_ji_ming_ren_bang";
    public static final String DIAN_JI_JIN_RU_MING_REN_BANG_XIANG_QING = "dian_ji_jin_ru_ming_ren_bang_xiang_qing";
    public static final String DIAN_JI_TOU_TIAO = "dian_ji_tou_tiao";
    public static final String DIAN_JI_YU_CE = "dian_ji_yu_ce";
    public static final String DIAN_JI_JI_TANG = "dian_ji_ji_tang";
    public static final String DIAN_JI_CAI_YOU = "dian_ji_cai_you";
    public static final String DIAN_JI_SOU_SUO = "dian_ji_sou_suo";
    public static final String DIAN_JI_CAIYOUQUAN_QI_HAO = "dian_ji_caiyouquan_qi_hao";
    public static final String JIN_RU_CAIYOUQUAN_PING_LUN = "jin_ru_caiyouquan_ping_lun";
    public static final String DIAN_JI_HUO_DONG_GUANG_CHANG = "dian_ji_huo_dong_guang_chang";
    public static final String DIAN_JI_KAI_JIANG_ZHI_BO = "dian_ji_kai_jiang_zhi_bo";
    public static final String DIAN_JI_CAI_YOU_SOU_SUO = "dian_ji_cai_you_sou_suo";
    public static final String DIAN_JI_MENG_MI_JIE_TU = "dian_ji_meng_mi_jie_tu";
    public static final String DIAN_JI_ZHOU_YI_MENG_ZHAO = "dian_ji_zhou_yi_meng_zhao";
    public static final String JIN_RU_GE_REN_JIE_MIAN = "jin_ru_ge_ren_jie_mian";

    /**
     * DIAN_JI_WO_DE_GUAN_ZHU and DIAN_JI_WO_DE_FEN_SI sit beside CLICK_WODEGUANZHU and
     * CLICK_WODEFENSI above; the values differ, so each pair gives two separate events.
     */
    public static final String DIAN_JI_WO_DE_GUAN_ZHU = "dian_ji_wo_de_guan_zhu";
    public static final String DIAN_JI_WO_DE_FEN_SI = "dian_ji_wo_de_fen_si";
    /**
     * The JIN_RU_ZHU_CE_ and ZHU_CE_ values exist alongside the REGISTER_STEP_ values; the strings
     * never coincide, so the two sets are recorded separately.
     */
    public static final String JIN_RU_ZHU_CE_DI_YI_BU = "jin_ru_zhu_ce_di_yi_bu";
    public static final String JIN_RU_ZHU_CE_DI_ER_BU = "jin_ru_zhu_ce_di_er_bu";
    public static final String JIN_RU_ZHU_CE_DI_SAN_BU = "jin_ru_zhu_ce_di_san_bu";
    public static final String ZHU_CE_CHENG_GONG = "zhu_ce_cheng_gong";
    public static final String ZHU_CE_SHI_BAI = "zhu_ce_shi_bai";
    public static final String JIN_RU_CHENG_WEI_VIP = "jin_ru_cheng_wei_vip";
    public static final String CHENG_WEI_VIP_SUCCESS = "cheng_wei_vip_success";

    /**
     * 点击：冷热分析，标签
     */
    public static final String DIAN_JI_LENG_RE_FENXI_BIAO_JIAN = "dian_ji_leng_re_fenxi_biao_jian";
    public static final String VIEW_CHANGTIAO_TJ_LENGRE = "view_changtiao_tj_lengre";
    public static final String CLICK_CHAKANMINGXI = "click_chakanmingxi";
    public static final String CLICK_WODEJIDAN = "click_wodejidan";
    public static final String CLICK_WODECHENGJI = "click_wodechengji";
    public static final String CLICK_TADEFATIE = "click_tadefatie";
    public static final String CLICK_TADEPINGLUN = "click_tadepinglun";
    public static final String CAIYOUQUAN_SEARCH = "caiyouquan_search";
    public static final String CLICK_CAIYOUQUAN = "click_caiyouquan";
    public static final String CLICK_WANGQI = "click_wangqi";
    public static final String CLICK_YUEBANG = "click_yuebang";
    public static final String CLICK_ZHOUBANG = "click_zhoubang";
    public static final String CLICK_DASHI = "click_dashi";
    public static final String CLICK_DAREN = "click_daren";
    public static final String ENTER_DASHI_LIST_NOTIFY = "enter_dashi_list_notify";
    public static final String ENTER_DASHI_TYPE_LIST = "enter_dashi_type_list";
    public static final String ENTER_DASHI_DETAIL = "enter_dashi_detail";
    public static final String CLICK_MENGMI = "click_mengmi";
    public static final String CLICK_SUOSHUI = "click_suoshui";
    public static final String CLICK_HUAGUI = "click_huagui";
    /**
     * This value and the next end in "hisotry" while the names end in HISTORY, so code matching
     * these events must use the value as written rather than one rebuilt from the name.
     */
    public static final String VIEW_DID_LOAD_TJ_ITEM_HISTORY = "view_did_load_tj_item_hisotry";
    public static final String VIEW_DID_LOAD_TJ_ZH_ITEM_HISTORY = "view_did_load_tj_zh_item_hisotry";
    public static final String VIEW_DID_LOAD_VIP = "view_did_load_vip";
    public static final String VIEW_DID_LOAD_PAY = "view_did_load_pay";
    public static final String PAYED_SUCCESS = "payed_success";
    public static final String VIEW_DID_LOAD_RECHARGE = "view_did_load_recharge";
    /**
     * The four tab suffixes SHOUYE, MRB, CYQ and WO reappear as the prefixes SHOUYE_, MRB_ and
     * CYQ_ of later groups, which keeps the values of each area together when sorted.
     */
    public static final String APP_CLICK_TAB_SHOUYE = "app_click_tab_shouye";
    public static final String APP_CLICK_TAB_MRB = "app_click_tab_mrb";
    public static final String APP_CLICK_TAB_CYQ = "app_click_tab_cyq";
    public static final String APP_CLICK_TAB_WO = "app_click_tab_wo";
    /**
     * The SHOUYE_TOP_SEARCH_ values are separate from the later SHOUYE_CLICK_TUIJIAN_BANGDAN, e.g.
     * "shouye_top_search_click_tuijian_bangdan" and "shouye_click_tuijian_bangdan".
     */
    public static final String SHOUYE_TOP_SEARCH_CLICK_SEARCH = "shouye_top_search_click_search";
    public static final String SHOUYE_TOP_SEARCH_CLICK_CHILD_PAGE_ITEM = "shouye_top_search_click_child_page_item";
    public static final String SHOUYE_TOP_SEARCH_CLICK_TUIJIAN_BANGDAN = "shouye_top_search_click_tuijian_bangdan";
    public static final String SHOUYE_CLICK_TONGGAO = "shouye_click_tonggao";
    public static final String SHOUYE_CLICK_JIANGBIAO = "shouye_click_jiangbiao";
    public static final String SHOUYE_CLICK_GONGGAO = "shouye_click_gonggao";
    public static final String SHOUYE_CLICK_HUAGUI = "shouye_click_huagui";
    public static final String SHOUYE_CLICK_CHANGTIAO = "shouye_click_changtiao";
    public static final String SHOUYE_CLICK_YUNGUI = "shouye_click_yungui";
    public static final String SHOUYE_CLICK_TONGJI = "shouye_click_tongji";
    public static final String SHOUYE_CLICK_ZNG = "shouye_click_zng";
    public static final String SHOUYE_CLICK_ZHIBO = "shouye_click_zhibo";
    public static final String SHOUYE_CLICK_DREAM = "shouye_click_dream";

    public static final String SHOUYE_CLICK_GLW = "shouye_click_glw";
    public static final String SHOUYE_CLICK_MYMSG = "shouye_click_mymsg";
    /**
     * SHOUYE_ALL_CLICK_ mirrors many SHOUYE_CLICK_ names with "all" inserted, e.g.
     * "shouye_click_huagui" and "shouye_all_click_huagui", so each pair gives two distinct events.
     */
    public static final String SHOUYE_CLICK_ALL_ITEM = "shouye_click_all_item";
    public static final String SHOUYE_ALL_CLICK_JIANGBIAO = "shouye_all_click_jiangbiao";
    public static final String SHOUYE_ALL_CLICK_HUAGUI = "shouye_all_click_huagui";
    public static final String SHOUYE_ALL_CLICK_DREAM = "shouye_all_click_dream";
    public static final String SHOUYE_ALL_CLICK_GLW = "shouye_all_click_glw";
    public static final String SHOUYE_ALL_CLICK_SXW = "shouye_all_click_sxw";
    public static final String SHOUYE_ALL_CLICK_ZHIBO = "shouye_all_click_zhibo";
    public static final String SHOUYE_ALL_CLICK_KONGBAICHANGTIAO = "shouye_all_click_kongbaichangtiao";
    public static final String SHOUYE_ALL_CLICK_DASHI = "shouye_all_click_dashi";
    public static final String SHOUYE_ALL_CLICK_SEARCH_USER = "shouye_all_click_search_user";
    public static final String SHOUYE_ALL_CLICK_CHANGTIAO = "shouye_all_click_changtiao";
    public static final String SHOUYE_ALL_CLICK_YUNGUI = "shouye_all_click_yungui";
    public static final String SHOUYE_ALL_CLICK_ZNG = "shouye_all_click_zng";
    public static final String SHOUYE_ALL_CLICK_TONGJI = "shouye_all_click_tongji";
    public static final String SHOUYE_ALL_CLICK_APP_SHARE = "shouye_all_click_app_share";
    public static final String SHOUYE_ALL_CLICK_QXC = "shouye_all_click_qxc";
    public static final String SHOUYE_CLICK_TUIJIAN_BANGDAN = "shouye_click_tuijian_bangdan";
    public static final String MRB_CLICK_TAB_DASHI = "mrb_click_tab_dashi";
    public static final String MRB_CLICK_TAB_DAREN = "mrb_click_tab_daren";
    public static final String MRB_CLICK_TIME = "mrb_click_time";
    /**
     * The numbers 10, 20 and 30 are fixed inside the value strings, e.g. "mrb_click_20_bang";
     * another size needs another constant.
     */
    public static final String MRB_CLICK_10_BANG = "mrb_click_10_bang";
    public static final String MRB_CLICK_20_BANG = "mrb_click_20_bang";
    public static final String MRB_CLICK_30_BANG = "mrb_click_30_bang";
    public static final String MRB_CLICK_LZ_BANG = "mrb_click_lz_bang";
    public static final String MRB_CLICK_XJ_BANG = "mrb_click_xj_bang";
    public static final String MRB_CLICK_POST_TYPE = "mrb_click_post_type";
    public static final String MRB_CLICK_SORT_TYPE = "mrb_click_sort_type";
    public static final String MRB_SHOW_BANG = "mrb_show_bang";
    public static final String MRB_RESUME_TAB_DASHI = "mrb_resume_tab_dashi";
    /**
     * USERPAGE_ and ZHANJI_ values follow the lower-case rule; the *_CREATE_PAGE and
     * *_CREATE_*_PAGE forms here and below share a pattern, and each page still has its own
     * string.
     */
    public static final String USERPAGE_CLICK_ZHANJI = "userpage_click_zhanji";
    public static final String USERPAGE_CLICK_ALL_ZHANJI = "userpage_click_all_zhanji";
    public static final String USERPAGE_CREATE_PAGE = "userpage_create_page";
    public static final String ZHANJI_CLICK_POST_TYPE = "zhanji_click_post_type";
    public static final String ZHANJI_CLICK_MORE_DASHI = "zhanji_click_more_dashi";
    public static final String ZHANJI_SHOW_POST_TYPE = "zhanji_show_post_type";
    public static final String ZHANJI_CREATE_PAGE = "zhanji_create_page";
    public static final String ZHANJI_CREATE_DASHIBANGHISTORY_PAGE = "zhanji_create_dashibanghistory_page";
    /**
     * CT_ values are the lower-cased names, apart from the one on CT_TJ_SHOW_JINGXI_CONTENT below.
     */
    public static final String CT_IMG_CLICK_DETAIL = "ct_img_click_detail";
    public static final String CT_SHOW_CONTENT_BY_ISSUE = "ct_show_content_by_issue";
    public static final String CT_SHOW_CONTENT_BY_TYPE = "ct_show_content_by_type";
    public static final String CT_SHOW_CT_IMG = "ct_show_ct_img";
    public static final String CT_DETAIL_SHOW_CONTENT = "ct_detail_show_content";
    public static final String CT_CREATE_CT_PAGE = "ct_create_ct_page";
    public static final String CT_TJ_SHOW_JINGXI_PAGE = "ct_tj_show_jingxi_page";
    /**
     * The value spells "jignxi" where the name has JINGXI, unlike CT_TJ_SHOW_JINGXI_PAGE just
     * above, so matching code must use this string exactly.
     */
    public static final String CT_TJ_SHOW_JINGXI_CONTENT = "ct_tj_show_jignxi_content";
    public static final String CT_TJ_SHOW_ZUHE_PAGE = "ct_tj_show_zuhe_page";
    public static final String CT_TJ_SHOW_ZUHE_CONTENT = "ct_tj_show_zuhe_content";
    public static final String CT_TJ_SHOW_LENGRE_PAGE = "ct_tj_show_lengre_page";
    public static final String CT_TJ_SHOW_LENGRE_CONTENT = "ct_tj_show_lengre_content";
    public static final String CT_TJ_CREATE_PAGE = "ct_tj_create_page";

    /**
     * The last constants group by prefix (YUNGUI_, ZNG_, JIANGBIAO_, CYQ_, GLW_, CIKA_, HUAGUI_),
     * and each value is the lower-cased name.
     */
    public static final String YUNGUI_CREATE_PAGE = "yungui_create_page";
    public static final String YUNGUI_HISTORY_CREATE_PAGE = "yungui_history_create_page";
    public static final String YUNGUI_HISTORY_REGULAR_CREATE_PAGE = "yungui_history_regular_create_page";
    public static final String ZNG_CLICK_SEARCH = "zng_click_search";
    public static final String ZNG_CREATE_ZNG_PAGE = "zng_create_zng_page";
    public static final String ZNG_CREATE_ZNG_SEARCH_RESULT_PAGE = "zng_create_zng_search_result_page";
    public static final String ZNG_CREATE_ZNG_REGULAR_PAGE = "zng_create_zng_regular_page";
    public static final String JIANGBIAO_CREATE_PAGE = "jiangbiao_create_page";
    public static final String CYQ_CLICK_TOUTIAO_SEARCH = "cyq_click_toutiao_search";
    public static final String CYQ_CLICK_YUCE_SEARCH = "cyq_click_yuce_search";
    public static final String CYQ_CLICK_CHANNEL_BIAOQIAN_TAG = "cyq_click_channel_biaoqian_tag";
    public static final String CYQ_SHOW_CHANNEL = "cyq_show_channel";
    public static final String CYQ_SHOW_FILTER_POST = "cyq_show_filter_post";
    public static final String CYQ_CREATE_CHANNEL_EDIT = "cyq_create_channel_edit";
    /**
     * The GLW_CREATE_ values differ only in their middle words, e.g. "glw_create_glw_result_page"
     * and "glw_create_glw_compare_page".
     */
    public static final String GLW_CREATE_BITS_SELECT_PAGE = "glw_create_bits_select_page";
    public static final String GLW_CREATE_LIST_PAGE = "glw_create_list_page";
    public static final String GLW_CREATE_GLW_PAGE = "glw_create_glw_page";
    public static final String GLW_CREATE_GLW_LIST_DETAIL_PAGE = "glw_create_glw_list_detail_page";
    public static final String GLW_CREATE_GLW_RESULT_PAGE = "glw_create_glw_result_page";
    public static final String GLW_CREATE_GLW_COMPARE_PAGE = "glw_create_glw_compare_page";
    public static final String CIKA_CREATE_CIKA_INFO_PAGE = "cika_create_cika_info_page";
    public static final String HUAGUI_CREATE_HUAGUI_PAGE = "huagui_create_huagui_page";

}
