/*
 * Holds one strategy's settings (up to four number sets, filter sets with integer choices, per-key
 * count maps and on/off flags) and converts them to and from a JSON string. fromJson fills a fresh
 * instance field by field, leaving defaults for keys that are absent. toJson writes the same keys
 * back, so the two methods must change together whenever a field is added. reset clears filters,
 * numbers, counts and flags but keeps type, subtype1, subtype2 and desc. ConfigSnapshot copies
 * thirteen set-and-choice pairs out of an instance so they can be edited apart from it.
 */
package com.drasatro.lottery.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuoshuiStrategy {
    public static final int FILTER_MODE_ONE = 1;
    public static final int FILTER_MODE_TWO = 2;

    public static final int CHOICE_ONE = 1;
    public static final int CHOICE_TWO = 2;

    /**
     * These four strings are the only keys fromJson copies from the nested filterChongshu object
     * into the filterChongshu map; any other key there is dropped.
     */
    public static final String DOUBLE_REPEAT = "shuangchong";
    public static final String DOUBLE_DOUBLE_REPEAT = "shuangshuangchong";
    public static final String TRIPLE_REPEAT = "sanchong";
    public static final String QUAD_REPEAT = "sichong";

    /**
     * Each JIOU_* string has two roles: it is a top-level key in the JSON read by fromJson and
     * written by toJson, and it is the key in jiouCounts. Renaming one therefore changes the
     * stored format.
     */
    public static final String JIOU_QIAN = "jiouqian";
    public static final String JIOU_BAI = "jioubai";
    public static final String JIOU_SHI = "jioushi";
    public static final String JIOU_GE = "jiouge";

    /**
     * Same two roles as the JIOU_* keys, here for daxiaoCounts.
     */
    public static final String DAXIAO_QIAN = "daxiaoqian";
    public static final String DAXIAO_BAI = "daxiaobai";
    public static final String DAXIAO_SHI = "daxiaoshi";
    public static final String DAXIAO_GE = "daxiaoge";

    /**
     * Same two roles as the JIOU_* keys, here for xiongdiCounts.
     */
    public static final String XIONGDI_2 = "xiongdi2";
    public static final String XIONGDI_3 = "xiongdi3";
    public static final String XIONGDI_4 = "xiongdi4";

    /**
     * Same two roles as the JIOU_* keys, here for duishuCounts, with DUISHU_SHUANG as a sixth key.
     */
    public static final String DUISHU_05 = "duishu05";
    public static final String DUISHU_16 = "duishu16";
    public static final String DUISHU_27 = "duishu27";
    public static final String DUISHU_38 = "duishu38";
    public static final String DUISHU_49 = "duishu49";
    public static final String DUISHU_SHUANG = "duishushuangduishu";

    public static final String TYPE_NAME = "SuoshuiStrategyBean";
    public static final String TYPE_DING = "DING";
    public static final String TYPE_XIAN = "XIAN";
    public static final String TYPE_DAO = "DAO";
    public static final String TYPE_HE = "HE";

    public static final int CODE_TWO = 2;
    public static final int CODE_THREE = 3;
    public static final int CODE_FOUR = 4;
    public static final int CODE_NINE = 9;
    public static final int CODE_TEN = 10;
    public static final int CODE_TWELVE = 12;

    public static final int CODE_FIVE = 5;
    public static final int CODE_SIX = 6;
    /**
     * CODE_THREE_B has the same value as CODE_THREE, so the two cannot both be case labels in one
     * switch.
     */
    public static final int CODE_THREE_B = 3;
    public static final int CODE_FOURTEEN = 14;
    public static final int CODE_THIRTEEN = 13;
    public static final int CODE_ELEVEN = 11;

    public static final int CODE_SEVEN = 7;
    public static final int CODE_FIFTEEN = 15;
    public static final int CODE_ZERO = 0;
    public static final int CODE_ONE = 1;
    /**
     * CODE_TWO_B equals CODE_TWO, so the same switch restriction applies to this pair.
     */
    public static final int CODE_TWO_B = 2;

    /**
     * type stays null unless fromJson finds the key. toJson then passes null to put, which removes
     * the key, so a null type round-trips as an absent key.
     */
    public String type = null;
    public int subtype1 = 0;
    public int subtype2 = 0;
    /**
     * Each hasFilter* flag is read with isNull, so a JSON null leaves it false; toJson always
     * writes it, false included.
     */
    public boolean hasFilterChongshu = false;
    public boolean hasFilterHeshu = false;
    /**
     * These thirteen choices default to 0 and are always written by toJson, so a saved strategy
     * carries every one of them even when unset.
     */
    public int filterHeshuAXXDChoice = 0;
    public int filterHeshuXBCXChoice = 0;
    public int filterHeshuABXXChoice = 0;
    public int filterHeshuAXCXChoice = 0;
    public int filterHeshuXBXDChoice = 0;
    public int filterHeshuXXCDChoice = 0;
    public int filterHeshuABCXChoice = 0;
    public int filterHeshuABXDChoice = 0;
    public int filterHeshuAXCDChoice = 0;
    public int filterHeshuXBCDChoice = 0;
    public int filterHeshuABCDChoice = 0;
    public int filterHeshu2Choice = 0;
    public int filterHeshu3Choice = 0;

    /**
     * ConfigSnapshot does not copy these three Mod choices or the three Mod sets, so edits made
     * through a snapshot never touch them.
     */
    public int filterHeshu2ChoiceMod = 0;
    public int filterHeshu3ChoiceMod = 0;
    public int filterHeshu4ChoiceMod = 0;

    public boolean hasFilterJiou = false;
    public boolean hasFilterDaxiao = false;
    public boolean hasFilterXiongdi = false;
    public boolean hasFilterDuishu = false;

    /**
     * num1 to num4 are sets, so duplicate numbers in the JSON collapse and toJson writes them in
     * hash iteration order, not input order; e.g. [3,3,5] reads back as {3,5}.
     */
    public HashSet<Integer> num1 = new HashSet<>();
    public HashSet<Integer> num2 = new HashSet<>();
    public HashSet<Integer> num3 = new HashSet<>();
    public HashSet<Integer> num4 = new HashSet<>();
    /**
     * quandao and heshu are lists, so order and duplicates survive a round trip. Unlike the sets,
     * they are read with getInt, which also converts numeric strings.
     */
    public ArrayList<Integer> quandao = new ArrayList<>();
    public ArrayList<Integer> heshu = new ArrayList<>();
    public HashMap<String, Integer> filterChongshu = new HashMap<>();
    public HashSet<Integer> filterHeshuAXXD = new HashSet<>();
    public HashSet<Integer> filterHeshuXBCX = new HashSet<>();
    public HashSet<Integer> filterHeshuABXX = new HashSet<>();
    public HashSet<Integer> filterHeshuAXCX = new HashSet<>();
    public HashSet<Integer> filterHeshuXBXD = new HashSet<>();
    public HashSet<Integer> filterHeshuXXCD = new HashSet<>();
    public HashSet<Integer> filterHeshuABCX = new HashSet<>();
    public HashSet<Integer> filterHeshuABXD = new HashSet<>();
    public HashSet<Integer> filterHeshuAXCD = new HashSet<>();
    public HashSet<Integer> filterHeshuXBCD = new HashSet<>();
    public HashSet<Integer> filterHeshuABCD = new HashSet<>();
    public HashSet<Integer> filterHeshu2 = new HashSet<>();
    public HashSet<Integer> filterHeshu3 = new HashSet<>();
    public HashSet<Integer> filterHeshu2Mod = new HashSet<>();
    public HashSet<Integer> filterHeshu3Mod = new HashSet<>();
    public HashSet<Integer> filterHeshu4Mod = new HashSet<>();
    /**
     * The four count maps hold only keys that were present and non-null in the JSON. get returns
     * null for a key that was never set, and unboxing that null into an int throws
     * NullPointerException.
     */
    public HashMap<String, Integer> jiouCounts = new HashMap<>();
    public HashMap<String, Integer> daxiaoCounts = new HashMap<>();
    public HashMap<String, Integer> xiongdiCounts = new HashMap<>();
    public HashMap<String, Integer> duishuCounts = new HashMap<>();
    public int count;
    public String desc;
    /**
     * selectedNumStr and result are null until set but "" after reset. toJson drops a null one and
     * writes "" as a value, so the two states stay distinct across a round trip.
     */
    public String selectedNumStr;
    public String result;

    /**
     * Builds a new instance from JSON text. Fields are read in a fixed order inside one try block,
     * so the first JSONException stops parsing. Fields read before it keep their values, later
     * ones keep their defaults, and the partly filled bean is still returned, never null. E.g.
     * "subtype1": null passes has but makes getInt throw, so num1 onward stay empty. Bad JSON text
     * fails at once and returns an all-default bean.
     */
    public static SuoshuiStrategy fromJson(String jsonString) {
        SuoshuiStrategy bean = new SuoshuiStrategy();
        try {
            JSONObject json = new JSONObject(jsonString);
            if (json.has("type")) {
                bean.type = json.getString("type");
            }
            if (json.has("subtype1")) {
                bean.subtype1 = json.getInt("subtype1");
            }
            if (json.has("subtype2")) {
                bean.subtype2 = json.getInt("subtype2");
            }
            // isNull is true for both a missing key and a JSON null, so either leaves num1 empty.
            // The value is turned back into text and reparsed, which accepts either a nested array
            // or a string holding array text.
            if (!json.isNull("num1")) {
                JSONArray array = new JSONArray(json.get("num1").toString());
                for (int i = 0; i < array.length(); i++) {
                    // The cast needs each element to be a JSON integer. A fraction, a quoted
                    // number or a value too large for int raises ClassCastException. That
                    // exception is not a JSONException, so it is not caught here and reaches the
                    // caller.
                    bean.num1.add((Integer) array.get(i));
                }
            }
            if (!json.isNull("num2")) {
                JSONArray array = new JSONArray(json.get("num2").toString());
                for (int i = 0; i < array.length(); i++) {
                    bean.num2.add((Integer) array.get(i));
                }
            }
            if (!json.isNull("num3")) {
                JSONArray array = new JSONArray(json.get("num3").toString());
                for (int i = 0; i < array.length(); i++) {
                    bean.num3.add((Integer) array.get(i));
                }
            }
            if (!json.isNull("num4")) {
                JSONArray array = new JSONArray(json.get("num4").toString());
                for (int i = 0; i < array.length(); i++) {
                    bean.num4.add((Integer) array.get(i));
                }
            }
            // A new map replaces the default one. Of the nested keys, only the four *_REPEAT
            // constants are kept, each read with getInt.
            if (!json.isNull("filterChongshu")) {
                bean.filterChongshu = new HashMap<>();
                JSONObject chongshuObj = new JSONObject(json.get("filterChongshu").toString());
                if (chongshuObj.has(DOUBLE_REPEAT)) {
                    bean.filterChongshu.put(DOUBLE_REPEAT, chongshuObj.getInt(DOUBLE_REPEAT));
                }
                if (chongshuObj.has(DOUBLE_DOUBLE_REPEAT)) {
                    bean.filterChongshu.put(DOUBLE_DOUBLE_REPEAT, chongshuObj.getInt(DOUBLE_DOUBLE_REPEAT));
                }
                if (chongshuObj.has(TRIPLE_REPEAT)) {
                    bean.filterChongshu.put(TRIPLE_REPEAT, chongshuObj.getInt(TRIPLE_REPEAT));
                }
                if (chongshuObj.has(QUAD_REPEAT)) {
                    bean.filterChongshu.put(QUAD_REPEAT, chongshuObj.getInt(QUAD_REPEAT));
                }
            }

            // Choice fields are guarded with has rather than isNull, so a JSON null here makes
            // getInt throw and ends parsing as described above.
            if (json.has("filterHeshuAXXDChoice"))
                bean.filterHeshuAXXDChoice = json.getInt("filterHeshuAXXDChoice");
            if (json.has("filterHeshuXBCXChoice"))
                bean.filterHeshuXBCXChoice = json.getInt("filterHeshuXBCXChoice");
            if (json.has("filterHeshuABXXChoice"))
                bean.filterHeshuABXXChoice = json.getInt("filterHeshuABXXChoice");
            if (json.has("filterHeshuAXCXChoice"))
                bean.filterHeshuAXCXChoice = json.getInt("filterHeshuAXCXChoice");
            if (json.has("filterHeshuXBXDChoice"))
                bean.filterHeshuXBXDChoice = json.getInt("filterHeshuXBXDChoice");
            if (json.has("filterHeshuXXCDChoice"))
                bean.filterHeshuXXCDChoice = json.getInt("filterHeshuXXCDChoice");
            if (json.has("filterHeshuABCXChoice"))
                bean.filterHeshuABCXChoice = json.getInt("filterHeshuABCXChoice");
            if (json.has("filterHeshuABXDChoice"))
                bean.filterHeshuABXDChoice = json.getInt("filterHeshuABXDChoice");
            if (json.has("filterHeshuAXCDChoice"))
                bean.filterHeshuAXCDChoice = json.getInt("filterHeshuAXCDChoice");
            if (json.has("filterHeshuXBCDChoice"))
                bean.filterHeshuXBCDChoice = json.getInt("filterHeshuXBCDChoice");
            if (json.has("filterHeshuABCDChoice"))
                bean.filterHeshuABCDChoice = json.getInt("filterHeshuABCDChoice");
            if (json.has("filterHeshu2Choice"))
                bean.filterHeshu2Choice = json.getInt("filterHeshu2Choice");
            if (json.has("filterHeshu3Choice"))
                bean.filterHeshu3Choice = json.getInt("filterHeshu3Choice");

            if (json.has("filterHeshu2ChoiceMod"))
                bean.filterHeshu2ChoiceMod = json.getInt("filterHeshu2ChoiceMod");
            if (json.has("filterHeshu3ChoiceMod"))
                bean.filterHeshu3ChoiceMod = json.getInt("filterHeshu3ChoiceMod");
            if (json.has("filterHeshu4ChoiceMod"))
                bean.filterHeshu4ChoiceMod = json.getInt("filterHeshu4ChoiceMod");

            // The filter sets follow the same reparse-and-cast pattern as num1 to num4, with the
            // same integer-only rule for elements.
            if (!json.isNull("filterHeshuAXXD")) {
                JSONArray array = new JSONArray(json.get("filterHeshuAXXD").toString());
                for (int i = 0; i < array.length(); i++) {
                    bean.filterHeshuAXXD.add((Integer) array.get(i));
                }
            }
            if (!json.isNull("filterHeshuXBCX")) {
                JSONArray array = new JSONArray(json.get("filterHeshuXBCX").toString());
                for (int i = 0; i < array.length(); i++) {
                    bean.filterHeshuXBCX.add((Integer) array.get(i));
                }
            }
            if (!json.isNull("filterHeshuABXX")) {
                JSONArray array = new JSONArray(json.get("filterHeshuABXX").toString());
                for (int i = 0; i < array.length(); i++) {
                    bean.filterHeshuABXX.add((Integer) array.get(i));
                }
            }
            if (!json.isNull("filterHeshuAXCX")) {
                JSONArray array = new JSONArray(json.get("filterHeshuAXCX").toString());
                for (int i = 0; i < array.length(); i++) {
                    bean.filterHeshuAXCX.add((Integer) array.get(i));
                }
            }
            if (!json.isNull("filterHeshuXBXD")) {
                JSONArray array = new JSONArray(json.get("filterHeshuXBXD").toString());
                for (int i = 0; i < array.length(); i++) {
                    bean.filterHeshuXBXD.add((Integer) array.get(i));
                }
            }
            if (!json.isNull("filterHeshuXXCD")) {
                JSONArray array = new JSONArray(json.get("filterHeshuXXCD").toString());
                for (int i = 0; i < array.length(); i++) {
                    bean.filterHeshuXXCD.add((Integer) array.get(i));
                }
            }
            if (!json.isNull("filterHeshuABCX")) {
                JSONArray array = new JSONArray(json.get("filterHeshuABCX").toString());
                for (int i = 0; i < array.length(); i++) {
                    bean.filterHeshuABCX.add((Integer) array.get(i));
                }
            }
            if (!json.isNull("filterHeshuABXD")) {
                JSONArray array = new JSONArray(json.get("filterHeshuABXD").toString());
                for (int i = 0; i < array.length(); i++) {
                    bean.filterHeshuABXD.add((Integer) array.get(i));
                }
            }
            if (!json.isNull("filterHeshuAXCD")) {
                JSONArray array = new JSONArray(json.get("filterHeshuAXCD").toString());
                for (int i = 0; i < array.length(); i++) {
                    bean.filterHeshuAXCD.add((Integer) array.get(i));
                }
            }
            if (!json.isNull("filterHeshuXBCD")) {
                JSONArray array = new JSONArray(json.get("filterHeshuXBCD").toString());
                for (int i = 0; i < array.length(); i++) {
                    bean.filterHeshuXBCD.add((Integer) array.get(i));
                }
            }
            if (!json.isNull("filterHeshuABCD")) {
                JSONArray array = new JSONArray(json.get("filterHeshuABCD").toString());
                for (int i = 0; i < array.length(); i++) {
                    bean.filterHeshuABCD.add((Integer) array.get(i));
                }
            }
            if (!json.isNull("filterHeshu2")) {
                JSONArray array = new JSONArray(json.get("filterHeshu2").toString());
                for (int i = 0; i < array.length(); i++) {
                    bean.filterHeshu2.add((Integer) array.get(i));
                }
            }
            if (!json.isNull("filterHeshu3")) {
                JSONArray array = new JSONArray(json.get("filterHeshu3").toString());
                for (int i = 0; i < array.length(); i++) {
                    bean.filterHeshu3.add((Integer) array.get(i));
                }
            }

            // The three Mod sets follow the same pattern. Their position in the sequence only
            // decides whether an earlier failure leaves them empty.
            if (!json.isNull("filterHeshu2Mod")) {
                JSONArray array = new JSONArray(json.get("filterHeshu2Mod").toString());
                for (int i = 0; i < array.length(); i++) {
                    bean.filterHeshu2Mod.add((Integer) array.get(i));
                }
            }
            if (!json.isNull("filterHeshu3Mod")) {
                JSONArray array = new JSONArray(json.get("filterHeshu3Mod").toString());
                for (int i = 0; i < array.length(); i++) {
                    bean.filterHeshu3Mod.add((Integer) array.get(i));
                }
            }
            if (!json.isNull("filterHeshu4Mod")) {
                JSONArray array = new JSONArray(json.get("filterHeshu4Mod").toString());
                for (int i = 0; i < array.length(); i++) {
                    bean.filterHeshu4Mod.add((Integer) array.get(i));
                }
            }
            // Count keys sit at the top level of the JSON, not in a nested object. A key that is
            // missing or null is left out of the map instead of being stored as 0.
            if (!json.isNull(JIOU_QIAN)) bean.jiouCounts.put(JIOU_QIAN, json.getInt(JIOU_QIAN));
            if (!json.isNull(JIOU_BAI)) bean.jiouCounts.put(JIOU_BAI, json.getInt(JIOU_BAI));
            if (!json.isNull(JIOU_SHI)) bean.jiouCounts.put(JIOU_SHI, json.getInt(JIOU_SHI));
            if (!json.isNull(JIOU_GE)) bean.jiouCounts.put(JIOU_GE, json.getInt(JIOU_GE));
            // The flag is read separately from the counts, and nothing here ties the two together;
            // counts can be present while the flag is false.
            if (!json.isNull("hasFilterJiou")) bean.hasFilterJiou = json.getBoolean("hasFilterJiou");

            if (!json.isNull(DAXIAO_QIAN)) bean.daxiaoCounts.put(DAXIAO_QIAN, json.getInt(DAXIAO_QIAN));
            if (!json.isNull(DAXIAO_BAI)) bean.daxiaoCounts.put(DAXIAO_BAI, json.getInt(DAXIAO_BAI));
            if (!json.isNull(DAXIAO_SHI)) bean.daxiaoCounts.put(DAXIAO_SHI, json.getInt(DAXIAO_SHI));
            if (!json.isNull(DAXIAO_GE)) bean.daxiaoCounts.put(DAXIAO_GE, json.getInt(DAXIAO_GE));
            if (!json.isNull("hasFilterDaxiao")) bean.hasFilterDaxiao =
                    json.getBoolean("hasFilterDaxiao");

            if (!json.isNull(XIONGDI_2)) bean.xiongdiCounts.put(XIONGDI_2, json.getInt(XIONGDI_2));
            if (!json.isNull(XIONGDI_3)) bean.xiongdiCounts.put(XIONGDI_3, json.getInt(XIONGDI_3));
            if (!json.isNull(XIONGDI_4)) bean.xiongdiCounts.put(XIONGDI_4, json.getInt(XIONGDI_4));
            if (!json.isNull("hasFilterXiongdi")) bean.hasFilterXiongdi =
                    json.getBoolean("hasFilterXiongdi");

            if (!json.isNull(DUISHU_05)) bean.duishuCounts.put(DUISHU_05, json.getInt(DUISHU_05));
            if (!json.isNull(DUISHU_16)) bean.duishuCounts.put(DUISHU_16, json.getInt(DUISHU_16));
            if (!json.isNull(DUISHU_27)) bean.duishuCounts.put(DUISHU_27, json.getInt(DUISHU_27));
            if (!json.isNull(DUISHU_38)) bean.duishuCounts.put(DUISHU_38, json.getInt(DUISHU_38));
            if (!json.isNull(DUISHU_49)) bean.duishuCounts.put(DUISHU_49, json.getInt(DUISHU_49));
            if (!json.isNull(DUISHU_SHUANG)) bean.duishuCounts.put(DUISHU_SHUANG, json.getInt(DUISHU_SHUANG));
            if (!json.isNull("hasFilterDuishu")) bean.hasFilterDuishu =
                    json.getBoolean("hasFilterDuishu");

            // count and desc are guarded with has, so a JSON null for count throws from getInt and
            // leaves every field after it at its default.
            if (json.has("count")) {
                bean.count = json.getInt("count");
            }
            if (json.has("desc")) {
                bean.desc = json.getString("desc");
            }
            // getInt per element converts numeric strings instead of failing a cast, unlike the
            // set fields above.
            if (!json.isNull("quandao")) {
                JSONArray array = new JSONArray(json.get("quandao").toString());
                for (int i = 0; i < array.length(); i++) {
                    bean.quandao.add(array.getInt(i));
                }
            }
            if (!json.isNull("heshu")) {
                JSONArray array = new JSONArray(json.get("heshu").toString());
                for (int i = 0; i < array.length(); i++) {
                    bean.heshu.add(array.getInt(i));
                }
            }
            // These flags come late in the sequence, so any failure earlier in fromJson leaves
            // them false even when the JSON sets them true.
            if (!json.isNull("hasFilterChongshu"))
                bean.hasFilterChongshu = json.getBoolean("hasFilterChongshu");
            if (!json.isNull("hasFilterHeshu"))
                bean.hasFilterHeshu = json.getBoolean("hasFilterHeshu");
            if (!json.isNull("selectedNumStr"))
                bean.selectedNumStr = json.getString("selectedNumStr");
            // selectedNumStr and result stay null when their keys are missing or null.
            if (!json.isNull("result"))
                bean.result = json.getString("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bean;
    }

    /**
     * Returns the instance to an empty filter state for reuse while keeping type, subtype1,
     * subtype2 and desc. Collections are cleared in place, so any reference already held to one of
     * them also sees it empty.
     */
    public void reset() {
        count = 0;
        filterChongshu.clear();
        filterHeshuAXXD.clear();
        filterHeshuXBCX.clear();
        filterHeshuABXX.clear();
        filterHeshuAXCX.clear();
        filterHeshuXBXD.clear();
        filterHeshuXXCD.clear();
        filterHeshuABCX.clear();
        filterHeshuABXD.clear();
        filterHeshuAXCD.clear();
        filterHeshuXBCD.clear();
        filterHeshuABCD.clear();
        filterHeshu2.clear();
        filterHeshu3.clear();

        filterHeshu2Mod.clear();
        filterHeshu3Mod.clear();
        filterHeshu4Mod.clear();

        jiouCounts.clear();
        daxiaoCounts.clear();
        xiongdiCounts.clear();
        duishuCounts.clear();
        filterHeshuAXXDChoice = 0;
        filterHeshuXBCXChoice = 0;
        filterHeshuABXXChoice = 0;
        filterHeshuAXCXChoice = 0;
        filterHeshuXBXDChoice = 0;
        filterHeshuXXCDChoice = 0;
        filterHeshuABCXChoice = 0;
        filterHeshuABXDChoice = 0;
        filterHeshuAXCDChoice = 0;
        filterHeshuXBCDChoice = 0;
        filterHeshuABCDChoice = 0;
        filterHeshu2Choice = 0;
        filterHeshu3Choice = 0;
        filterHeshu2ChoiceMod = 0;
        filterHeshu3ChoiceMod = 0;
        filterHeshu4ChoiceMod = 0;
        hasFilterChongshu = false;
        hasFilterHeshu = false;
        hasFilterJiou = false;
        hasFilterDaxiao = false;
        hasFilterXiongdi = false;
        hasFilterDuishu = false;
        num1.clear();
        num2.clear();
        num3.clear();
        num4.clear();
        quandao.clear();
        heshu.clear();
        // These two become empty strings, not null, so a following toJson writes them as ""
        // instead of omitting them.
        selectedNumStr = "";
        result = "";
    }

    /**
     * Writes every field under the key fromJson reads. If a JSONException occurs, the keys added
     * before it are kept and their text is still returned.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // put with a null value removes the key, so a null type (and later a null desc) is
            // simply missing from the output, and fromJson then leaves it null.
            json.put("type", type);
            json.put("subtype1", subtype1);
            json.put("subtype2", subtype2);

            // copy the number sets into lists before storing them
            Integer[] arrTemp = new Integer[0];
            // arrTemp is never filled and is used only for its element type, so toArray allocates
            // a right-sized array on each call and one instance serves all four copies. List order
            // is the set's iteration order.
            ArrayList<Integer> arrNum1 = new ArrayList<>();
            for (Integer integer : num1.toArray(arrTemp)) {
                arrNum1.add(integer);
            }
            ArrayList<Integer> arrNum2 = new ArrayList<>();
            for (Integer integer : num2.toArray(arrTemp)) {
                arrNum2.add(integer);
            }
            ArrayList<Integer> arrNum3 = new ArrayList<>();
            for (Integer integer : num3.toArray(arrTemp)) {
                arrNum3.add(integer);
            }
            ArrayList<Integer> arrNum4 = new ArrayList<>();
            for (Integer integer : num4.toArray(arrTemp)) {
                arrNum4.add(integer);
            }

            json.put("num1", arrNum1);
            json.put("num2", arrNum2);
            json.put("num3", arrNum3);
            json.put("num4", arrNum4);

            // The remaining sets and the map go to put without the list copy. fromJson reads both
            // kinds through toString and reparsing, so either form is read back.
            json.put("filterChongshu", filterChongshu);
            json.put("filterHeshuAXXD", filterHeshuAXXD);
            json.put("filterHeshuXBCX", filterHeshuXBCX);
            json.put("filterHeshuABXX", filterHeshuABXX);
            json.put("filterHeshuAXCX", filterHeshuAXCX);
            json.put("filterHeshuXBXD", filterHeshuXBXD);
            json.put("filterHeshuXXCD", filterHeshuXXCD);
            json.put("filterHeshuABCX", filterHeshuABCX);
            json.put("filterHeshuABXD", filterHeshuABXD);
            json.put("filterHeshuAXCD", filterHeshuAXCD);
            json.put("filterHeshuXBCD", filterHeshuXBCD);
            json.put("filterHeshuABCD", filterHeshuABCD);
            json.put("filterHeshu2", filterHeshu2);
            json.put("filterHeshu3", filterHeshu3);
            json.put("filterHeshu2Mod", filterHeshu2Mod);
            json.put("filterHeshu3Mod", filterHeshu3Mod);
            json.put("filterHeshu4Mod", filterHeshu4Mod);
            json.put("filterHeshuAXXDChoice", filterHeshuAXXDChoice);
            json.put("filterHeshuXBCXChoice", filterHeshuXBCXChoice);
            json.put("filterHeshuABXXChoice", filterHeshuABXXChoice);
            json.put("filterHeshuAXCXChoice", filterHeshuAXCXChoice);
            json.put("filterHeshuXBXDChoice", filterHeshuXBXDChoice);
            json.put("filterHeshuXXCDChoice", filterHeshuXXCDChoice);
            json.put("filterHeshuABCXChoice", filterHeshuABCXChoice);
            json.put("filterHeshuABXDChoice", filterHeshuABXDChoice);
            json.put("filterHeshuAXCDChoice", filterHeshuAXCDChoice);
            json.put("filterHeshuXBCDChoice", filterHeshuXBCDChoice);
            json.put("filterHeshuABCDChoice", filterHeshuABCDChoice);
            json.put("filterHeshu2Choice", filterHeshu2Choice);
            json.put("filterHeshu3Choice", filterHeshu3Choice);
            json.put("filterHeshu2ChoiceMod", filterHeshu2ChoiceMod);
            json.put("filterHeshu3ChoiceMod", filterHeshu3ChoiceMod);
            json.put("filterHeshu4ChoiceMod", filterHeshu4ChoiceMod);
            // A count key is written only when it is present in the map. This matches fromJson's
            // isNull checks, so an unset count stays absent rather than becoming 0.
            if (jiouCounts.containsKey(JIOU_QIAN))
                json.put(JIOU_QIAN, jiouCounts.get(JIOU_QIAN));
            if (jiouCounts.containsKey(JIOU_BAI))
                json.put(JIOU_BAI, jiouCounts.get(JIOU_BAI));
            if (jiouCounts.containsKey(JIOU_SHI))
                json.put(JIOU_SHI, jiouCounts.get(JIOU_SHI));
            if (jiouCounts.containsKey(JIOU_GE))
                json.put(JIOU_GE, jiouCounts.get(JIOU_GE));
            json.put("hasFilterJiou", hasFilterJiou);

            if (daxiaoCounts.containsKey(DAXIAO_QIAN))
                json.put(DAXIAO_QIAN, daxiaoCounts.get(DAXIAO_QIAN));
            if (daxiaoCounts.containsKey(DAXIAO_BAI))
                json.put(DAXIAO_BAI, daxiaoCounts.get(DAXIAO_BAI));
            if (daxiaoCounts.containsKey(DAXIAO_SHI))
                json.put(DAXIAO_SHI, daxiaoCounts.get(DAXIAO_SHI));
            if (daxiaoCounts.containsKey(DAXIAO_GE))
                json.put(DAXIAO_GE, daxiaoCounts.get(DAXIAO_GE));
            json.put("hasFilterDaxiao", hasFilterDaxiao);

            if (xiongdiCounts.containsKey(XIONGDI_2))
                json.put(XIONGDI_2, xiongdiCounts.get(XIONGDI_2));
            if (xiongdiCounts.containsKey(XIONGDI_3))
                json.put(XIONGDI_3, xiongdiCounts.get(XIONGDI_3));
            if (xiongdiCounts.containsKey(XIONGDI_4))
                json.put(XIONGDI_4, xiongdiCounts.get(XIONGDI_4));
            json.put("hasFilterXiongdi", hasFilterXiongdi);

            if (duishuCounts.containsKey(DUISHU_05))
                json.put(DUISHU_05, duishuCounts.get(DUISHU_05));
            if (duishuCounts.containsKey(DUISHU_16))
                json.put(DUISHU_16, duishuCounts.get(DUISHU_16));
            if (duishuCounts.containsKey(DUISHU_27))
                json.put(DUISHU_27, duishuCounts.get(DUISHU_27));
            if (duishuCounts.containsKey(DUISHU_38))
                json.put(DUISHU_38, duishuCounts.get(DUISHU_38));
            if (duishuCounts.containsKey(DUISHU_49))
                json.put(DUISHU_49, duishuCounts.get(DUISHU_49));
            if (duishuCounts.containsKey(DUISHU_SHUANG))
                json.put(DUISHU_SHUANG, duishuCounts.get(DUISHU_SHUANG));
            json.put("hasFilterDuishu", hasFilterDuishu);

            // count is always written, as 0 when it was never set.
            json.put("count", count);
            json.put("desc", desc);
            json.put("quandao", quandao);
            json.put("heshu", heshu);
            json.put("hasFilterChongshu", hasFilterChongshu);
            json.put("hasFilterHeshu", hasFilterHeshu);
            json.put("selectedNumStr", selectedNumStr);
            json.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns the object's compact string form, which fromJson accepts.
        return json.toString();
    }

    /**
     * Working copy of the sum (heshu) filters of one strategy, shown and edited in the sum filter
     * panel. Each of the 13 dimensions has a number set and a choice (1 = keep the numbers whose
     * sum is in the set, 2 = drop them, 0 = not saved). The sets are copies, so edits stay here
     * until the panel writes them back into the strategy.
     * K/A axxd, L/B xbcx, M/C abxx, N/D axcx, O/E xbxd, P/F xxcd, Q/G abcx, R/H abxd, S/I axcd,
     * T/J xbcd, U/K abcd, V/L he2, W/M he3.
     */
    public static class ConfigSnapshot {
        public HashSet<Integer> selectedKs;
        public HashSet<Integer> selectedLs;
        public HashSet<Integer> selectedMs;
        public HashSet<Integer> selectedNs;
        public HashSet<Integer> selectedOs;
        public HashSet<Integer> selectedPs;
        public HashSet<Integer> selectedQs;
        public HashSet<Integer> selectedRs;
        public HashSet<Integer> selectedSs;
        public HashSet<Integer> selectedTs;
        public HashSet<Integer> selectedUs;
        public HashSet<Integer> selectedVs;
        public HashSet<Integer> selectedWs;
        public int valueA;
        public int valueB;
        public int valueC;
        public int valueD;
        public int valueE;
        public int valueF;
        public int valueG;
        public int valueH;
        public int valueI;
        public int valueJ;
        public int valueK;
        public int valueL;
        public int valueM;

        /**
         * strategy must be non-null, or the first field access throws NullPointerException.
         * Because each set is copied with new HashSet and each choice is copied as an int, later
         * changes to the strategy do not reach the snapshot either. The three Mod sets and their
         * choices, filterChongshu, the number sets and the count maps are not captured.
         */
        public ConfigSnapshot(SuoshuiStrategy strategy) {
            selectedKs = new HashSet<>(strategy.filterHeshuAXXD);
            selectedLs = new HashSet<>(strategy.filterHeshuXBCX);
            selectedMs = new HashSet<>(strategy.filterHeshuABXX);
            selectedNs = new HashSet<>(strategy.filterHeshuAXCX);
            selectedOs = new HashSet<>(strategy.filterHeshuXBXD);
            selectedPs = new HashSet<>(strategy.filterHeshuXXCD);
            selectedQs = new HashSet<>(strategy.filterHeshuABCX);
            selectedRs = new HashSet<>(strategy.filterHeshuABXD);
            selectedSs = new HashSet<>(strategy.filterHeshuAXCD);
            selectedTs = new HashSet<>(strategy.filterHeshuXBCD);
            selectedUs = new HashSet<>(strategy.filterHeshuABCD);
            selectedVs = new HashSet<>(strategy.filterHeshu2);
            selectedWs = new HashSet<>(strategy.filterHeshu3);
            valueA = strategy.filterHeshuAXXDChoice;
            valueB = strategy.filterHeshuXBCXChoice;
            valueC = strategy.filterHeshuABXXChoice;
            valueD = strategy.filterHeshuAXCXChoice;
            valueE = strategy.filterHeshuXBXDChoice;
            valueF = strategy.filterHeshuXXCDChoice;
            valueG = strategy.filterHeshuABCXChoice;
            valueH = strategy.filterHeshuABXDChoice;
            valueI = strategy.filterHeshuAXCDChoice;
            valueJ = strategy.filterHeshuXBCDChoice;
            valueK = strategy.filterHeshuABCDChoice;
            valueL = strategy.filterHeshu2Choice;
            valueM = strategy.filterHeshu3Choice;
        }
    }
}
