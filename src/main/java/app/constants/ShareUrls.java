package app.constants;

import android.content.Context;

import com.drasatro.plw.R;
import com.drasatro.plw.biz.OnlineConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Static-only holder: none of its methods use instance state, so callers never need an object of
 * it.
 */
public class ShareUrls {
    /**
     * The int fields are compile-time constants that are inlined into readers. Several groups
     * reuse the same numbers under different prefixes (STATE_3, INDEX_3 and LEVEL_3 are all 3), so
     * only the name a caller picks shows which group it means.
     */
    public static final int STATE_0 = 0;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;
    public static final int STATE_5 = 5;
    public static final int INDEX_1 = 1;
    public static final int INDEX_2 = 2;
    public static final int INDEX_3 = 3;
    public static final int INDEX_4 = 4;
    public static final int INDEX_5 = 5;
    public static final int INDEX_6 = 6;
    public static final int INDEX_7 = 7;
    public static final int INDEX_8 = 8;
    public static final int INDEX_9 = 9;
    public static final int INDEX_10 = 10;
    public static final int STEP_0 = 0;
    public static final int STEP_1 = 1;
    public static final int STEP_2 = 2;
    public static final int STEP_3 = 3;
    public static final int STEP_4 = 4;
    /**
     * SIZE_160 and LIMIT_160 share the value 160 but are separate fields, so editing one leaves
     * the other unchanged.
     */
    public static final int SIZE_160 = 160;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int LIMIT_160 = 160;
    public static final int STATUS_MINUS_200 = -200;
    public static final int STATUS_MINUS_1 = -1;
    public static final int STATUS_0 = 0;
    public static final int STATUS_1 = 1;
    public static final int STATUS_2 = 2;
    public static final int STATUS_3 = 3;
    public static final int STATUS_4 = 4;
    public static final int STATUS_5 = 5;
    public static final int STATUS_8 = 8;
    public static final int CATEGORY_1 = 1;
    public static final int CATEGORY_2 = 2;
    public static final int CATEGORY_3 = 3;
    public static final int CATEGORY_4 = 4;
    public static final int CATEGORY_5 = 5;
    public static final int CATEGORY_6 = 6;
    public static final int CATEGORY_7 = 7;
    public static final int CATEGORY_8 = 8;
    public static final int CATEGORY_9 = 9;
    public static final int CATEGORY_10 = 10;
    public static final int CATEGORY_11 = 11;
    public static final int CATEGORY_12 = 12;
    public static final int CATEGORY_13 = 13;
    public static final int CATEGORY_14 = 14;
    public static final int CATEGORY_15 = 15;
    public static final int CATEGORY_16 = 16;
    public static final int CATEGORY_17 = 17;
    public static final int CATEGORY_18 = 18;
    public static final int CATEGORY_19 = 19;
    public static final int CATEGORY_20 = 20;
    public static final int CATEGORY_21 = 21;
    public static final int CATEGORY_22 = 22;
    public static final int CATEGORY_23 = 23;
    public static final int CATEGORY_24 = 24;
    public static final int CATEGORY_25 = 25;
    public static final int CATEGORY_26 = 26;
    public static final int CATEGORY_27 = 27;
    public static final int CATEGORY_28 = 28;
    public static final int CATEGORY_29 = 29;
    /**
     * CATEGORY_90 stands apart from the contiguous 1 to 29 run. getRankLabel has a case for 90 but
     * getCategoryLabel does not, so passing 90 to getCategoryLabel returns an empty string.
     */
    public static final int CATEGORY_90 = 90;
    public static final int CODE_1001 = 1001;
    public static final int CODE_1002 = 1002;
    public static final int CODE_1003 = 1003;
    public static final int TAB_0 = 0;
    public static final int TAB_1 = 1;
    public static final int TAB_2 = 2;
    public static final int TAB_3 = 3;
    public static final int TAB_4 = 4;
    public static final int TAB_5 = 5;
    public static final int TAB_6 = 6;
    public static final int MAX_11 = 11;
    public static final int LIMIT_11 = 11;
    public static final int ACTION_101 = 101;
    public static final int ACTION_102 = 102;
    public static final int ACTION_103 = 103;
    public static final int ACTION_104 = 104;
    public static final int SPAN_13 = 13;
    public static final int SPAN_12 = 12;
    public static final int FLAG_MINUS_1 = -1;
    public static final int FLAG_MINUS_2 = -2;
    public static final int POSITION_1 = 1;
    public static final int POSITION_2 = 2;
    public static final int POSITION_3 = 3;
    public static final int POSITION_4 = 4;
    public static final int POSITION_5 = 5;
    public static final int POSITION_6 = 6;
    public static final int POSITION_7 = 7;
    public static final int POSITION_8 = 8;
    public static final int POSITION_9 = 9;
    public static final int POSITION_10 = 10;
    public static final int POSITION_11 = 11;
    public static final int POSITION_12 = 12;
    public static final int POSITION_13 = 13;
    public static final int POSITION_14 = 14;
    public static final int POSITION_15 = 15;
    public static final int POSITION_16 = 16;
    public static final int POSITION_17 = 17;
    public static final int POSITION_18 = 18;
    public static final int POSITION_19 = 19;
    public static final int POSITION_20 = 20;
    public static final int POSITION_21 = 21;
    public static final int POSITION_22 = 22;
    public static final int POSITION_23 = 23;
    public static final int POSITION_25 = 25;
    public static final int POSITION_26 = 26;
    public static final int POSITION_27 = 27;
    public static final int GRID_2 = 2;
    public static final int GRID_3 = 3;
    public static final int GRID_4 = 4;
    public static final int GRID_5 = 5;
    public static final int AMOUNT_20 = 20;
    public static final int AMOUNT_30 = 30;
    public static final int AMOUNT_40 = 40;
    public static final int AMOUNT_50 = 50;
    public static final int AMOUNT_200 = 200;
    public static final int AMOUNT_300 = 300;
    public static final int OFFSET_22 = 22;
    public static final int OFFSET_220 = 220;
    public static final int OFFSET_202 = 202;
    public static final int PAGE_SIZE_30 = 30;
    public static final int PAGE_SIZE_50 = 50;
    public static final int PAGE_SIZE_100 = 100;
    public static final int PAGE_SIZE_200 = 200;
    public static final int DAYS_7 = 7;
    public static final int ORDER_1 = 1;
    public static final int ORDER_2 = 2;
    public static final int ORDER_3 = 3;
    public static final int ORDER_4 = 4;
    public static final int ORDER_5 = 5;
    public static final int ORDER_6 = 6;
    public static final int ORDER_NONE = -1;
    public static final int RANGE_30 = 30;
    public static final int RANGE_36 = 36;
    public static final String YUNGUI_URL = "drasatro://yungui?type=%d";
    public static final String LAW_URL = "drasatro://law?type=%d";
    /**
     * PLAY_URL, DREAM_URL and TREND_URL have no placeholder and are used as they stand.
     */
    public static final String PLAY_URL = "drasatro://play";
    public static final String DREAM_URL = "drasatro://dream";
    public static final String TREND_URL = "drasatro://trend";
    public static final String MISS_URL = "drasatro://miss?type=%d";
    public static final String SEARCH_URL = "drasatro://search?type=%d";
    public static final String ZHANJI_URL = "drasatro://zhanji?type=%d";
    public static final int PERIOD_1 = 1;
    public static final int PERIOD_2 = 2;
    public static final int PERIOD_3 = 3;
    public static final int PERIOD_30 = 30;
    public static final int PERIOD_4 = 4;
    public static final int PERIOD_10 = 10;
    public static final int PERIOD_12 = 12;
    public static final int PERIOD_22 = 22;
    public static final int SORT_0 = 0;
    public static final int SORT_1 = 1;
    public static final int SORT_2 = 2;
    public static final int SORT_3 = 3;

    /**
     * Unlike the fields above, this one is not final. It is read at run time rather than inlined,
     * and any assignment to it changes the separator for every caller in the process. It holds the
     * full-width comma character, not the ASCII comma.
     */
    public static String FULL_WIDTH_COMMA = "，";

    public static String buildUserUrl(String upk, int type) {
        return String.format(Locale.getDefault(),
                "drasatro://user?upk=%1$s&type=%2$d", upk, type);
    }

    public static String buildShareUrl(String url, String id, String mode) {
        String baseUrl = OnlineConfig.getShareUrl();
        try {
            return baseUrl + "?um_chnnl=share&i=" + id + "&m=" + mode
                    + "&c=app&u=" + URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return baseUrl + "?um_chnnl=share&i=" + id + "&m=" + mode
                    + "&c=app&u=";
        }
    }

    /**
     * Maps a rank code to a string resource through a switch. Codes 90 and 1 to 17 have labels,
     * and any other code keeps the empty string set first without touching context, so a null
     * context fails only for a matched code. Codes 1 to 13 use the same resources as
     * getCategoryLabel, but 14 to 17 differ: here 14 gives common_qian, while getCategoryLabel(14)
     * gives common_dingtou.
     */
    public static String getRankLabel(Context context, int rank) {
        String label = "";
        switch (rank) {
            case 90:
                label = context.getString(R.string.common_abcde);
                break;
            case 1:
                label = context.getString(R.string.common_touwei);
                break;
            case 2:
                label = context.getString(R.string.common_zhongdu);
                break;
            case 3:
                label = context.getString(R.string.common_abxx);
                break;
            case 4:
                label = context.getString(R.string.common_axcx);
                break;
            case 5:
                label = context.getString(R.string.common_xbxd);
                break;
            case 6:
                label = context.getString(R.string.common_xxcd);
                break;
            case 7:
                label = context.getString(R.string.common_abcx);
                break;
            case 8:
                label = context.getString(R.string.common_abxd);
                break;
            case 9:
                label = context.getString(R.string.common_axcd);
                break;
            case 10:
                label = context.getString(R.string.common_xbcd);
                break;
            case 11:
                label = context.getString(R.string.common_abcd);
                break;
            case 12:
                label = context.getString(R.string.common_erzixian);
                break;
            case 13:
                label = context.getString(R.string.common_sanzixian);
                break;
            case 14:
                label = context.getString(R.string.common_qian);
                break;
            case 15:
                label = context.getString(R.string.common_bai);
                break;
            case 16:
                label = context.getString(R.string.common_shi);
                break;
            case 17:
                label = context.getString(R.string.common_ge);
                break;
        }
        return label;
    }

    /**
     * Gives every code from 1 to 29 its own resource. 0, negatives, 90 and anything above 29
     * return the empty string, so a caller can detect an unknown category by testing the result
     * with isEmpty().
     */
    public static String getCategoryLabel(Context context, int category) {
        String label = "";
        switch (category) {
            case 1:
                label = context.getString(R.string.common_touwei);
                break;
            case 2:
                label = context.getString(R.string.common_zhongdu);
                break;
            case 3:
                label = context.getString(R.string.common_abxx);
                break;
            case 4:
                label = context.getString(R.string.common_axcx);
                break;
            case 5:
                label = context.getString(R.string.common_xbxd);
                break;
            case 6:
                label = context.getString(R.string.common_xxcd);
                break;
            case 7:
                label = context.getString(R.string.common_abcx);
                break;
            case 8:
                label = context.getString(R.string.common_abxd);
                break;
            case 9:
                label = context.getString(R.string.common_axcd);
                break;
            case 10:
                label = context.getString(R.string.common_xbcd);
                break;
            case 11:
                label = context.getString(R.string.common_abcd);
                break;
            case 12:
                label = context.getString(R.string.common_erzixian);
                break;
            case 13:
                label = context.getString(R.string.common_sanzixian);
                break;
            case 14:
                label = context.getString(R.string.common_dingtou);
                break;
            case 15:
                label = context.getString(R.string.common_dingbai);
                break;
            case 16:
                label = context.getString(R.string.common_dingshi);
                break;
            case 17:
                label = context.getString(R.string.common_dingwei);
                break;
            case 18:
                label = context.getString(R.string.common_shatou);
                break;
            case 19:
                label = context.getString(R.string.common_shabai);
                break;
            case 20:
                label = context.getString(R.string.common_shashi);
                break;
            case 21:
                label = context.getString(R.string.common_shawei);
                break;
            case 22:
                label = context.getString(R.string.common_touweihe);
                break;
            case 23:
                label = context.getString(R.string.common_zhongduhe);
                break;
            case 24:
                label = context.getString(R.string.common_wenma);
                break;
            case 25:
                label = context.getString(R.string.common_sishu);
                break;
            case 26:
                label = context.getString(R.string.common_toubaihe);
                break;
            case 27:
                label = context.getString(R.string.common_toushihe);
                break;
            case 28:
                label = context.getString(R.string.common_baiweihe);
                break;
            case 29:
                label = context.getString(R.string.common_shiweihe);
                break;
        }
        return label;
    }
}
