/*
 * Static lookup tables for a letter-position lottery: bet codes with their letter counts, sum-bet
 * codes, odd/even and big/small pattern labels, repeat forms, indicator labels with parallel code
 * arrays, and payout numbers. The lookup methods choose among these tables by a target size of 3
 * or 4 and, for size 3, a reference key. They return the shared static array itself, so every
 * caller sees the same object, or null when nothing matches. getPairedCode maps an indicator code
 * to its partner, and two methods turn an index from 1 to 7 into a Chinese day label.
 */
package com.drasatro.lottery.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 字母彩票玩法配置常量与码表定义。
 * 包含下注码表、和值码表、形态标签、指标码、星期名称等。
 */
public class LotteryConfig {

    public static final int DEFAULT_TWO = 2;

    /**
     * These four negative values are the same ones that STATUS_CODES at the end of the class
     * holds, in a different order.
     */
    public static final int NEGATIVE_ONE = -1;
    public static final int NEGATIVE_TWO = -2;
    public static final int NEGATIVE_THREE = -3;
    public static final int NEGATIVE_FOUR = -4;
    public static final int TYPE_NONE = 0;
    public static final int CODE_ZERO = 0;
    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    public static final int CODE_THREE = 3;
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    public static final String XIAN_TOKEN = "xian";
    public static final String DING_TOKEN = "ding";
    public static final String HASH_SEPARATOR = "#";
    public static final String COMMA_SEPARATOR = ",";
    public static final int LEVEL_TWO = 2;
    public static final int LEVEL_THREE = 3;
    public static final int LEVEL_FOUR = 4;



    // ========== 配置 key ==========
    public static final String VERSION_UPGRADE_KEY = "tg_version_upgrade";          // 版本更新信息key
    public static final String PAY_CHANNEL_CONFIG_KEY = "tg_pay_channel_config";  // 支付渠道配置key
    public static final String VIDEO_KEY = "tg_hg_video";                         // 视频配置key


    public static final int MAX_RECORDS = 20;
    public static final int BATCH_LIMIT = 50;

    public static final String FIXED_LABELS[]={ "二定", "三定", "四定" };
    /**
     * Row i holds the codes that keep exactly i + 2 real letters, matching FIXED_LABELS by index.
     * Rows are padded with empty strings so that every row has six slots.
     */
    public static final List<String[]> GROUP_TABLES = new ArrayList<>();
    static {
        // Same six two-letter codes, in the same order, as the first six entries of BET_CODES_ALL.
        // The next row repeats its next four three-letter codes.
        GROUP_TABLES.add(new String[]{"AXXD", "XBCX", "ABXX", "AXCX", "XBXD", "XXCD"});
        GROUP_TABLES.add(new String[]{"ABCX", "ABXD", "AXCD", "XBCD", "", ""});
        GROUP_TABLES.add(new String[]{"ABCD", "", "", "", "", ""});

    }
    /**
     * Parallel to WORD_COUNTS by index, so "三字现" pairs with 3.
     */
    public static final String[] CHAR_FIXED_LABELS = {"二字现", "三字现", "四字现"};
    public static final int[] WORD_COUNTS = {2, 3, 4};

    // ========== 下注码配置 ==========
    // 定义下注码的组成 (字母码及组成数量)
    public static final String[] BET_CODES_ALL = {
            "AXXD", "XBCX", "ABXX", "AXCX", "XBXD", "XXCD", // 2位码
            "ABCX", "ABXD", "AXCD", "XBCD",            // 3位码
            "ABCD"
    };
    /**
     * Parallel to BET_CODES_ALL, and both arrays have 11 entries. Each size is the number of non-X
     * letters in the code at the same index, for example "ABXD" at index 7 has 3.
     */
    public static final int[] BET_SIZES_ALL = {
            2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 4
    };
    /**
     * Holds every code whose letters lie inside the key "ABCX": its three two-letter subsets
     * first, then the key itself. The ABD, XBCD and AXCD arrays below follow the same shape for
     * their own keys.
     */
    public static final String[] BET_CODES_THREE_B = {"XBCX", "ABXX", "AXCX", "ABCX"};
    /**
     * Because all four three-letter tables share the shape of three two-letter codes followed by
     * one three-letter code, this one size array lines up index by index with each of them.
     */
    public static final int[] BET_SIZES_THREE_B = {2, 2, 2, 3};
    public static final String[] BET_CODES_ABD = {"ABXX", "AXXD", "XBXD", "ABXD"};
    public static final String[] BET_CODES_XBCD = {"XBCX", "XBXD", "XXCD", "XBCD"};
    public static final String[] BET_CODES_AXCD = {"AXCX", "AXXD", "XXCD", "AXCD"};

    // ========== 和值玩法配置 ==========
    public static final String[] SUM_BET_CODES_ALL = {
            "AXXD和", "XBCX和", "ABXX和", "AXCX和", "XBXD和", "XXCD和", // 2位码和值
            "ABCX和", "ABXD和", "AXCD和", "XBCD和",            // 3位码和值
            "二数和", "三数和", // 二数和、三数和
            "ABCD和"          // 4位码和值
    };
    /**
     * Parallel to SUM_BET_CODES_ALL with 13 entries. "二数和" at index 10 counts 2 and "三数和" at index
     * 11 counts 3.
     */
    public static final int[] SUM_BET_SIZES_ALL = {
            2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 2, 3, 4
    };
    public static final String[] SUM_BET_CODES_B = {"XBCX和", "ABXX和", "AXCX和", "ABCX和", "二数和"};
    /**
     * getSumBetSizes(3) returns this array whatever reference key was used to pick the code array.
     */
    public static final int[] SUM_BET_SIZES_B = {2, 2, 2, 3, 2, 3};
    public static final String[] SUM_BET_CODES_D = {"ABXX和", "AXXD", "XBXD", "ABXD", "二数和"};
    public static final String[] SUM_BET_CODES_XBCD = {"XBCX", "XBXD", "XXCD", "XBCD", "二数和"};
    public static final String[] SUM_BET_CODES_AXCD = {"AXCX", "AXXD", "XXCD", "AXCD", "二数和"};

    // ========== 奇偶分析配置 ==========
    public static final String[] ODD_EVEN_PATTERNS_4 = {
            "单单单单", "双双双双", "单单单双", "单单双单",
            "单双单单", "单双双双", "单单双双", "单双单双",
            "单双双单", "双单单双", "双单双单", "双双单单",
            "双单单单", "双单双双", "双双单双", "双双双单"
    };
    /**
     * Lists all eight ordered odd/even patterns of three positions, just as ODD_EVEN_PATTERNS_4
     * lists all sixteen of four.
     */
    public static final String[] ODD_EVEN_PATTERNS_3 = {"单单单", "双双双", "单单双", "单双双", "双双单", "双单单", "单双单", "双单双"};
    public static final String[] ODD_EVEN_PAIRS_FOUR = {"单单", "双双", "单双", "双单"};
    /**
     * Unlike ODD_EVEN_PAIRS_FOUR, this leaves out "双单", so it distinguishes only how many odds
     * there are, not their order. The trailing word in these names is the entry count.
     */
    public static final String[] ODD_EVEN_PAIRS_THREE = {"单单", "双双", "单双"};
    public static final String[] ODD_EVEN_TRIPLES_FOUR = {"单单单", "双双双", "单单双", "单双双"};
    /**
     * Covers every count of "单" among four positions (4, 0, 3, 2, 1) once each, with order
     * ignored.
     */
    public static final String[] ODD_EVEN_QUADS_FIVE = {"单单单单", "双双双双", "单单单双", "单单双双", "单双双双"};

    // ========== 大小分析配置 ==========
    public static final String[] BIG_SMALL_PATTERNS_4 = {
            "大大大大", "小小小小", "大大大小", "大大小大",
            "大小大大", "大小小小", "大大小小", "大小大小",
            "大小小大", "小大大小", "小大小大", "小小大大",
            "小大大大", "小大小小", "小小大小", "小小小大"
    };
    /**
     * All eight ordered big/small patterns of three positions. The shorter arrays below mirror the
     * odd/even ones entry for entry.
     */
    public static final String[] BIG_SMALL_PATTERNS_3 = {"大大大", "小小小", "大大小", "大小小", "小小大", "小大大", "大小大", "小大小"};
    public static final String[] BIG_SMALL_PAIRS_FOUR = {"大大", "小小", "大小", "小大"};
    public static final String[] BIG_SMALL_PAIRS_THREE = {"大大", "小小", "大小"};
    public static final String[] BIG_SMALL_TRIPLES_FOUR = {"大大大", "小小小", "大大小", "大小小"};
    public static final String[] BIG_SMALL_QUADS_FIVE = {"大大大大", "小小小小", "大大大小", "大大小小", "大小小小"};

    /**
     * Each pair joins two digits that differ by 5, and together the five pairs cover the digits 0
     * to 9 once each.
     */
    public static final String[] NUMBER_PAIRS_SUM = {"05", "16", "27", "38", "49"}; // 数对配对

    // ========== 重复形态配置 ==========
    public static final String[] REPEAT_PATTERNS_4 = {
            "aaaa", "aaab", "baaa", "aaba", "abaa", "abab", "aabb", "abba"
    };
    /**
     * Keeps only forms in which equal letters sit together in order. Variants such as "baaa" or
     * "abba" appear only in the full list.
     */
    public static final String[] REPEAT_PATTERNS_4_LIMITED = {"aaaa", "aaab", "aabb"};
    public static final String[] REPEAT_PATTERNS_3 = {"aaa", "aab", "abb", "aba"};
    public static final String[] REPEAT_PATTERNS_3_LIMITED = {"aaa", "aab"};
    public static final String[] REPEAT_PATTERNS_2 = {"aa"};

    // ========== 重复分析标签 ==========
    public static final String[] DUPLEX_LABELS_SHORT = {"双重", "三重", "四重", "双双重"};
    /**
     * The first four entries equal DUPLEX_LABELS_SHORT, and the LONG array appends two more. The
     * BROTHER arrays follow the same layout.
     */
    public static final String[] DUPLEX_LABELS_LONG = {"双重", "三重", "四重", "双双重", "五重", "三双重"};
    public static final String[] BROTHER_LABELS_SHORT = {"2兄弟", "3兄弟", "4兄弟", "双2兄弟"};
    public static final String[] BROTHER_LABELS_LONG = {"2兄弟", "3兄弟", "4兄弟", "双2兄弟", "5兄弟", "32兄弟"};
    public static final String[] PAIR_SUM_LABELS_SHORT = {
            "双重和对数", "双重和2兄弟", "2兄弟和对数", "2兄弟和2兄弟",
            "任意2组对数", "双重和双重"
    };
    /**
     * The last six entries equal PAIR_SUM_LABELS_SHORT in the same order. The first six are the
     * extra combinations that involve three of a kind.
     */
    public static final String[] PAIR_SUM_LABELS_LONG = {
            "双重和3兄弟", "三重和2兄弟", "3兄弟和2兄弟", "三重和双重",
            "三重和对数", "3兄弟和对数", "双重和对数", "双重和2兄弟",
            "2兄弟和对数", "2兄弟和2兄弟", "任意2组对数", "双重和双重"
    };
    public static final String[] COMBINED_BET_LABELS = {
            "2兄弟", "3兄弟", "4兄弟", "双2兄弟",
            "双重", "三重", "四重", "双双重",
            "任意一对", "任意两对",
            "双重和2兄弟", "双重和对数", "对数和2兄弟"
    };

    /**
     * Has thirteen entries, the same count as COMBINED_BET_LABELS.
     */
    public static final int[] PAYOUT_ODDS = {2, 3, 4, 5, 20, 30, 40, 50, 200, 300, 22, 220, 202};

    public static final String[] QUIZ_EQUATIONS = {
            "A+B+C+D=?", "A+D=?", "A-D=?", "B+C=?",
            "B-C>=?", "A+B=?", "A-B<?", "A+B+C=?",
            "A+1<=B+?", "A-?=B+1=C+3"
    };

    // ========== 指标码配置 ==========
    public static final String[] TICKET_CODES_ALL = {
            "201", "202", "203", "204", "205",
            "301", "302", "303", "304", "305",
            "401", "402", "403", "404", "405",
            "501", "502", "503", "504", "505", "506",
            "601", "602", "603", "604", "605", "606",
            "701", "702", "703", "704",
            "801", "802"
    };

    // ========== 指标标签与对应码 ==========
    public static final String[] DIGIT_POSITION_LABELS = {"A位", "B位", "C位", "D位", "E位", "F位", "G位"};
    /**
     * Each label array in this section is followed by a code array of the same length that matches
     * it by index, for example "C位" with "103".
     */
    public static final String[] CODE_RANGE_100 = {"101", "102", "103", "104", "105", "106", "107"};
    public static final String[] ODD_EVEN_LABELS = {
            "单数个数", "双数个数", "单双比", "单双形态",
            "A位单双", "B位单双", "C位单双", "D位单双",
            "E位单双", "F位单双", "G位单双"
    };
    /**
     * Code 205 is skipped here, so the eleven codes match the eleven labels. getPairedCode still
     * maps 204 to 205.
     */
    public static final String[] CODE_RANGE_200 = {"201", "202", "203", "204", "206", "207", "208", "209", "210", "211", "212"};
    public static final String[] BIG_SMALL_LABELS = {
            "大数个数", "小数个数", "大小比", "大小形态",
            "A位大小", "B位大小", "C位大小", "D位大小",
            "E位大小", "F位大小", "G位大小"
    };
    public static final String[] CODE_RANGE_300 = {"301", "302", "303", "304", "306", "307", "308", "309", "310", "311", "312"};
    public static final String[] PRIME_LABELS = {
            "质数个数", "合数个数", "质合比", "质合形态",
            "A位质合", "B位质合", "C位质合", "D位质合",
            "E位质合", "F位质合", "G位质合"
    };
    public static final String[] CODE_RANGE_400 = {"401", "402", "403", "404", "406", "407", "408", "409", "410", "411", "412"};
    public static final String[] ROAD_LABELS = {
            "0路个数", "1路个数", "2路个数", "012比", "012形态",
            "A位012", "B位012", "C位012", "D位012", "E位012",
            "F位012", "G位012"
    };
    /**
     * Code 506 is skipped, leaving twelve codes for the twelve ROAD_LABELS. In the 600 range, 606
     * is skipped the same way.
     */
    public static final String[] CODE_RANGE_500 = {"501", "502", "503", "504", "505", "507", "508", "509", "510", "511", "512", "513"};
    public static final String[] BIG_MID_SMALL_LABELS = {
            "大数个数", "中数个数", "小数个数", "大中小比", "大中小形态",
            "A位大中小", "B位大中小", "C位大中小", "D位大中小",
            "E位大中小", "F位大中小", "G位大中小"
    };
    public static final String[] CODE_RANGE_600 = {"601", "602", "603", "604", "605", "607", "608", "609", "610", "611", "612", "613"};
    public static final String[] SUM_OR_SPLIT_LABELS = {"和值", "合分"};
    public static final String[] CODE_RANGE_700 = {"701", "702"};
    public static final String[] AMPLITUDE_LABELS = {
            "A位振幅", "B位振幅", "C位振幅", "D位振幅",
            "E位振幅", "F位振幅", "G位振幅"
    };
    /**
     * Declared after its label array AMPLITUDE_LABELS, which has the same seven entries.
     * CODE_RANGE_800 below pairs with SPAN_LABEL in the same way.
     */
    public static final String[] CODE_RANGE_900 = {"901", "902", "903", "904", "905", "906", "907"};
    public static final String[] SPAN_LABEL = {"跨度"};
    public static final String[] CODE_RANGE_800 = {"801"};
    /**
     * Every ratio splits four positions, so the two sides always add up to 4.
     */
    public static final String[] RATIO_PAIRS = {"0:4", "1:3", "2:2", "3:1", "4:0"};
    /**
     * "大" and "小" each appear twice, at indexes 2 and 9 and at 3 and 11, so a lookup by value
     * finds only the earlier index.
     */
    public static final String[] SINGLE_TOKEN_LABELS = {"单", "双", "大", "小", "质", "合", "0路", "1路", "2路", "大", "中", "小"};

    // ========== 辅助方法 ==========

    /**
     * 获取对应的下注码数组
     *
     * @param targetSize   目标码大小，例如 3 表示 3位码，4 表示 4位码
     * @param referenceKey 参考码标识，例如 "ABCX" 或 "ABXD"
     * @return 对应的下注码数组
     */
    public static String[] getBetCodes(int targetSize, String referenceKey) {
        // For size 3 the key is compared case-insensitively, so "abxd" selects BET_CODES_ABD. A
        // null or unknown key falls through the break and returns null, because
        // equalsIgnoreCase(null) is false.
        switch (targetSize) {
            case 3:
                if ("ABCX".equalsIgnoreCase(referenceKey)) {
                    return BET_CODES_THREE_B;
                } else if ("ABXD".equalsIgnoreCase(referenceKey)) {
                    return BET_CODES_ABD;
                } else if ("AXCD".equalsIgnoreCase(referenceKey)) {
                    return BET_CODES_AXCD;
                } else if ("XBCD".equalsIgnoreCase(referenceKey)) {
                    return BET_CODES_XBCD;
                }
                break;
            case 4:
                // Size 4 ignores the key and returns all 11 codes. Any size other than 3 or 4
                // reaches the null at the end.
                return BET_CODES_ALL;
            default:
                // 未知的码大小
        }
        return null;
    }

    /**
     * 获取对应的下注码大小数组
     *
     * @param targetSize 目标码大小
     * @return 对应的下注码大小数组
     */
    public static int[] getBetSizes(int targetSize) {
        // No key is needed, because the index i of getBetCodes(3, key) pairs with index i of the
        // array returned for 3, whatever the key.
        switch (targetSize) {
            case 3:
                return BET_SIZES_THREE_B;
            case 4:
                return BET_SIZES_ALL;
            default:
                return null;
        }
    }

    /**
     * 获取配对码
     *
     * @param code 输入的码
     * @return 对应的配对码
     */
    public static String getPairedCode(String code) {
        try {
            // Integer.parseInt accepts "+201" and "0201", both of which give 201 and so "213". A
            // null input, blank text or a space throws an exception that the catch below turns
            // into "".
            int num = Integer.parseInt(code);
            switch (num) {
                // The pairing is symmetric: in the 200 to 400 ranges, x01 to x03 swap with x13 to
                // x15 and x04 swaps with x05. For 500 and 600, x01 to x04 swap with x14 to x17 and
                // x05 swaps with x06. Also 701 swaps with 703, 702 with 704, and 801 with 802.
                case 201:
                    return "213";
                case 202:
                    return "214";
                case 203:
                    return "215";
                case 204:
                    return "205";
                case 205:
                    return "204";
                case 213:
                    return "201";
                case 214:
                    return "202";
                case 215:
                    return "203";
                case 301:
                    return "313";
                case 302:
                    return "314";
                case 303:
                    return "315";
                case 304:
                    return "305";
                case 305:
                    return "304";
                case 313:
                    return "301";
                case 314:
                    return "302";
                case 315:
                    return "303";
                case 401:
                    return "413";
                case 402:
                    return "414";
                case 403:
                    return "415";
                case 404:
                    return "405";
                case 405:
                    return "404";
                case 413:
                    return "401";
                case 414:
                    return "402";
                case 415:
                    return "403";
                case 501:
                    return "514";
                case 502:
                    return "515";
                case 503:
                    return "516";
                case 504:
                    return "517";
                case 505:
                    return "506";
                case 506:
                    return "505";
                case 514:
                    return "501";
                case 515:
                    return "502";
                case 516:
                    return "503";
                case 517:
                    return "504";
                case 601:
                    return "614";
                case 602:
                    return "615";
                case 603:
                    return "616";
                case 604:
                    return "617";
                case 605:
                    return "606";
                case 606:
                    return "605";
                case 614:
                    return "601";
                case 615:
                    return "602";
                case 616:
                    return "603";
                case 617:
                    return "604";
                case 701:
                    return "703";
                case 702:
                    return "704";
                case 703:
                    return "701";
                case 704:
                    return "702";
                case 801:
                    return "802";
                case 802:
                    return "801";
                default:
                    // Codes with no partner, such as 206, return "". Every code in
                    // TICKET_CODES_ALL has a partner in this switch.
                    return "";
            }
        } catch (Exception e) {
            // This result is always the plain decimal form, so "0201" maps to "213", which maps
            // back to "201" rather than "0201".
            return "";
        }
    }

    /**
     * 获取数字对应的中文
     *
     * @param num 数字
     * @return 中文数字
     */
    public static String getDigitLabel(int num) {
        // Maps 1 to "日" and 2 to 7 to "一" to "六". This is the day-of-week numbering where 1 is
        // Sunday, the same as Calendar.DAY_OF_WEEK, so the input 2 gives "一", not "二".
        switch (num) {
            case 1:
                return "日";
            case 2:
                return "一";
            case 3:
                return "二";
            case 4:
                return "三";
            case 5:
                return "四";
            case 6:
                return "五";
            case 7:
                return "六";
            default:
                return "";
        }
    }

    /**
     * 根据参考码获取和值码数组
     */
    public static String[] getSumBetCodes(int targetSize, String referenceKey) {
        // Selects tables the same way getBetCodes does. Size 4 returns all 13 sum codes, and an
        // unknown key, a null key or another size returns null.
        switch (targetSize) {
            case 3:
                if ("ABCX".equalsIgnoreCase(referenceKey)) {
                    return SUM_BET_CODES_B;
                } else if ("ABXD".equalsIgnoreCase(referenceKey)) {
                    return SUM_BET_CODES_D;
                } else if ("AXCD".equalsIgnoreCase(referenceKey)) {
                    return SUM_BET_CODES_AXCD;
                } else if ("XBCD".equalsIgnoreCase(referenceKey)) {
                    return SUM_BET_CODES_XBCD;
                }
                break;
            case 4:
                return SUM_BET_CODES_ALL;
            default:
                break;
        }
        return null;
    }

    /**
     * 根据码大小获取和值对应的码数量
     */
    public static int[] getSumBetSizes(int targetSize) {
        // Ignores the reference key, just as getBetSizes does, so size 3 always gets
        // SUM_BET_SIZES_B.
        switch (targetSize) {
            case 3:
                return SUM_BET_SIZES_B;
            case 4:
                return SUM_BET_SIZES_ALL;
            default:
                return null;
        }
    }

    /**
     * 获取星期对应的中文名
     */
    public static String getWeekdayName(int weekDay) {
        // Uses the same 1-is-Sunday numbering as getDigitLabel, so 1 gives "周日" and 7 gives "周六".
        // Values outside 1 to 7 return "".
        switch (weekDay) {
            case 1:
                return "周日";
            case 2:
                return "周一";
            case 3:
                return "周二";
            case 4:
                return "周三";
            case 5:
                return "周四";
            case 6:
                return "周五";
            case 7:
                return "周六";
            default:
                return "";
        }
    }

    /**
     * Holds the four negative values of NEGATIVE_ONE to NEGATIVE_FOUR, plus 1, 11 and 2.
     */
    public static final int[] STATUS_CODES = {-1, -3, -2, -4, 1, 11, 2};
    /**
     * Unlike every other field in the class it is not final. Any code can reassign it, and the
     * value is shared across the whole process.
     */
    public static String statusText = "";
}
