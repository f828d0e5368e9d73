package com.drasatro.lottery.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * One prediction plan (方案) of a post: a play type (DashiType code "1".."29") and its digits.
 *
 * <p>Each place (千 qian, 百 bai, 十 shi, 个 ge) has three nested sets: the chosen digits
 * (xxxNumbers), the 主攻 digits among them (xxxSecondNumbers) and the 重点 digits among those
 * (xxxThirdNumbers). Types 1-11 use the places their pattern names (头尾 = 千+个, ABXX = 千+百 ...,
 * 芝麻 = all four). 定X (14-17) and 杀X (18-21) use the set of their place; the place-less types
 * 22-29 (合, 稳码, 死数) keep their digits in qianNumbers. 二字现 (12) and 三字现 (13) keep
 * comma-separated digit groups in renxuan2Codes / renxuan3Codes, e.g. "12,58".
 *
 * <p>On the wire a plan is a JSON object with "type" and digit strings ("0369") under the keys
 * qian/qianZhu/qianZhong ... ge/geZhu/geZhong, ren2, ren3, dingQian.., shaQian.., touWeiHe,
 * zhongDuHe, wenma, sishu and tbswHe (each of the last with Zhu/Zhong variants).
 */
public class DigitCodeBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Place bits for {@link #buildDisplayText(int)}. */
    public static final int thousandsMask = 1;
    public static final int hundredsMask = 2;
    public static final int tensMask = 4;
    public static final int unitsMask = 8;

    /** Stands where the pay icon is drawn before the tag of {@link #setTag(String)}. */
    public static final String ICON_PLACEHOLDER = "\u3000";

    public String typeCode = "";

    public HashSet<Integer> qianNumbers = new HashSet<Integer>();
    public HashSet<Integer> qianSecondNumbers = new HashSet<Integer>();
    public HashSet<Integer> qianThirdNumbers = new HashSet<Integer>();
    public HashSet<Integer> baiNumbers = new HashSet<Integer>();
    public HashSet<Integer> baiSecondNumbers = new HashSet<Integer>();
    public HashSet<Integer> baiThirdNumbers = new HashSet<Integer>();
    public HashSet<Integer> shiNumbers = new HashSet<Integer>();
    public HashSet<Integer> shiSecondNumbers = new HashSet<Integer>();
    public HashSet<Integer> shiThirdNumbers = new HashSet<Integer>();
    public HashSet<Integer> geNumbers = new HashSet<Integer>();
    public HashSet<Integer> geSecondNumbers = new HashSet<Integer>();
    public HashSet<Integer> geThirdNumbers = new HashSet<Integer>();

    /** 二字现 groups, "12,58". */
    public String renxuan2Codes = "";
    /** 三字现 groups, "123,589". */
    public String renxuan3Codes = "";

    private String tag;

    public DigitCodeBean() {
    }

    /** A deep copy: the sets are new sets, so edits to the copy leave the source alone. */
    public DigitCodeBean(DigitCodeBean src) {
        if (src == null) {
            return;
        }
        typeCode = src.typeCode;
        qianNumbers = new HashSet<Integer>(src.qianNumbers);
        qianSecondNumbers = new HashSet<Integer>(src.qianSecondNumbers);
        qianThirdNumbers = new HashSet<Integer>(src.qianThirdNumbers);
        baiNumbers = new HashSet<Integer>(src.baiNumbers);
        baiSecondNumbers = new HashSet<Integer>(src.baiSecondNumbers);
        baiThirdNumbers = new HashSet<Integer>(src.baiThirdNumbers);
        shiNumbers = new HashSet<Integer>(src.shiNumbers);
        shiSecondNumbers = new HashSet<Integer>(src.shiSecondNumbers);
        shiThirdNumbers = new HashSet<Integer>(src.shiThirdNumbers);
        geNumbers = new HashSet<Integer>(src.geNumbers);
        geSecondNumbers = new HashSet<Integer>(src.geSecondNumbers);
        geThirdNumbers = new HashSet<Integer>(src.geThirdNumbers);
        renxuan2Codes = src.renxuan2Codes;
        renxuan3Codes = src.renxuan3Codes;
        tag = src.tag;
    }

    private int type() {
        try {
            return Integer.parseInt(typeCode);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Place bits (thousandsMask ...) that this plan's type uses. */
    public int placeMask() {
        switch (type()) {
            case 1: return thousandsMask | unitsMask;
            case 2: return hundredsMask | tensMask;
            case 3: return thousandsMask | hundredsMask;
            case 4: return thousandsMask | tensMask;
            case 5: return hundredsMask | unitsMask;
            case 6: return tensMask | unitsMask;
            case 7: return thousandsMask | hundredsMask | tensMask;
            case 8: return thousandsMask | hundredsMask | unitsMask;
            case 9: return thousandsMask | tensMask | unitsMask;
            case 10: return hundredsMask | tensMask | unitsMask;
            case 11: return thousandsMask | hundredsMask | tensMask | unitsMask;
            case 14: case 18: return thousandsMask;
            case 15: case 19: return hundredsMask;
            case 16: case 20: return tensMask;
            case 17: case 21: return unitsMask;
            default: return 0;
        }
    }

    /** The JSON key prefix of the single set of types 14-29, or null for the others. */
    private String singleKey() {
        switch (type()) {
            case 14: return "dingQian";
            case 15: return "dingBai";
            case 16: return "dingShi";
            case 17: return "dingGe";
            case 18: return "shaQian";
            case 19: return "shaBai";
            case 20: return "shaShi";
            case 21: return "shaGe";
            case 22: return "touWeiHe";
            case 23: return "zhongDuHe";
            case 24: return "wenma";
            case 25: return "sishu";
            case 26: case 27: case 28: case 29: return "tbswHe";
            default: return null;
        }
    }

    @SuppressWarnings("unchecked")
    private HashSet<Integer>[] placeSets(int place) {
        switch (place) {
            case thousandsMask: return new HashSet[]{qianNumbers, qianSecondNumbers, qianThirdNumbers};
            case hundredsMask: return new HashSet[]{baiNumbers, baiSecondNumbers, baiThirdNumbers};
            case tensMask: return new HashSet[]{shiNumbers, shiSecondNumbers, shiThirdNumbers};
            default: return new HashSet[]{geNumbers, geSecondNumbers, geThirdNumbers};
        }
    }

    private static final int[] PLACES = {thousandsMask, hundredsMask, tensMask, unitsMask};
    private static final String[] PLACE_KEYS = {"qian", "bai", "shi", "ge"};
    private static final String[] PLACE_NAMES = {"千位", "百位", "十位", "个位"};

    /** Reads a plan written by {@link #toJson()}; unknown or absent keys leave their sets empty. */
    public void parseJson(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        typeCode = json.optString("type", "");
        String single = singleKey();
        if (single != null) {
            readDigits(json.optString(single, ""), qianNumbers);
            readDigits(json.optString(single + "Zhu", ""), qianSecondNumbers);
            readDigits(json.optString(single + "Zhong", ""), qianThirdNumbers);
            int mask = placeMask();
            if (mask != 0 && mask != thousandsMask) {
                HashSet<Integer>[] sets = placeSets(mask);
                sets[0].addAll(qianNumbers);
                sets[1].addAll(qianSecondNumbers);
                sets[2].addAll(qianThirdNumbers);
                qianNumbers.clear();
                qianSecondNumbers.clear();
                qianThirdNumbers.clear();
            }
        } else {
            for (int i = 0; i < PLACES.length; i++) {
                HashSet<Integer>[] sets = placeSets(PLACES[i]);
                readDigits(json.optString(PLACE_KEYS[i], ""), sets[0]);
                readDigits(json.optString(PLACE_KEYS[i] + "Zhu", ""), sets[1]);
                readDigits(json.optString(PLACE_KEYS[i] + "Zhong", ""), sets[2]);
            }
        }
        renxuan2Codes = json.optString("ren2", "");
        renxuan3Codes = json.optString("ren3", "");
    }

    /** The wire form read by {@link #parseJson(JSONObject)}: "type" plus the keys this type uses. */
    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("type", typeCode);
        int t = type();
        if (t == 12) {
            jo.put("ren2", renxuan2Codes);
        } else if (t == 13) {
            jo.put("ren3", renxuan3Codes);
        } else if (singleKey() != null) {
            int mask = placeMask();
            HashSet<Integer>[] sets = placeSets(mask == 0 ? thousandsMask : mask);
            jo.put(singleKey(), digits(sets[0]));
            if (!sets[1].isEmpty()) {
                jo.put(singleKey() + "Zhu", digits(sets[1]));
            }
            if (!sets[2].isEmpty()) {
                jo.put(singleKey() + "Zhong", digits(sets[2]));
            }
        } else {
            int mask = placeMask();
            for (int i = 0; i < PLACES.length; i++) {
                if ((mask & PLACES[i]) == 0) {
                    continue;
                }
                HashSet<Integer>[] sets = placeSets(PLACES[i]);
                jo.put(PLACE_KEYS[i], digits(sets[0]));
                jo.put(PLACE_KEYS[i] + "Zhu", digits(sets[1]));
                jo.put(PLACE_KEYS[i] + "Zhong", digits(sets[2]));
            }
        }
        return jo;
    }

    private static void readDigits(String text, Set<Integer> into) {
        if (text == null) {
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                into.add(c - '0');
            }
        }
    }

    /** Ascending digits of the set, "0369". */
    public static String digits(Set<Integer> set) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            if (set != null && set.contains(i)) {
                sb.append(i);
            }
        }
        return sb.toString();
    }

    /** The text after the pay icon in {@link #toDisplayText(boolean)}, e.g. "省5"; null clears it. */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    private String typeLabel() {
        DashiType dt = DashiType.findByCode(typeCode);
        return "[" + (dt != null ? dt.label : typeCode) + "]";
    }

    /** Text of one place: "千位：01234 主攻：01 重点：0"; the 主攻 and 重点 parts only when set. */
    private String placeText(int index) {
        HashSet<Integer>[] sets = placeSets(PLACES[index]);
        StringBuilder sb = new StringBuilder(PLACE_NAMES[index]).append("：").append(digits(sets[0]));
        if (!sets[1].isEmpty()) {
            sb.append(" 主攻：").append(digits(sets[1]));
        }
        if (!sets[2].isEmpty()) {
            sb.append(" 重点：").append(digits(sets[2]));
        }
        return sb.toString();
    }

    /** The codes of the plan without the type label, restricted to the places in mask. */
    private String body(int mask) {
        int t = type();
        if (t == 12) {
            return renxuan2Codes;
        }
        if (t == 13) {
            return renxuan3Codes;
        }
        if (singleKey() != null) {
            int own = placeMask();
            return digits(placeSets(own == 0 ? thousandsMask : own)[0]);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < PLACES.length; i++) {
            if ((placeMask() & mask & PLACES[i]) == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("  ");
            }
            sb.append(placeText(i));
        }
        return sb.toString();
    }

    /**
     * "[label] codes", and with withTag and a tag set, the icon placeholder and the tag after it.
     * Without the label the codes stand alone.
     */
    public String describe(boolean withType, boolean withTag) {
        StringBuilder sb = new StringBuilder();
        if (withType) {
            sb.append(typeLabel()).append(" ");
        }
        sb.append(body(thousandsMask | hundredsMask | tensMask | unitsMask));
        if (withTag && !TextUtils.isEmpty(tag)) {
            sb.append(" ").append(ICON_PLACEHOLDER).append(tag);
        }
        return sb.toString();
    }

    public String toDisplayText(boolean withTag) {
        return describe(true, withTag);
    }

    /**
     * The plan with only the places in mask, for conflict listings: "[ABXX] 千位：0123". Types
     * without places (二字现, 合, 稳码 ...) always show all their codes.
     */
    public String buildDisplayText(int mask) {
        return typeLabel() + " " + body(mask);
    }

    /**
     * Spans for {@link #toDisplayText(boolean) toDisplayText(true)}, as start/end pairs: digits
     * hit by the draw num (千百十个 = its first four characters) plain; the label plus 10000 when
     * this type is one of colorKeys; the tag plus 20000 and the pay icon plus 30000.
     */
    public ArrayList<Integer> buildHighlightText(String num, String[] colorKeys) {
        ArrayList<Integer> spans = new ArrayList<Integer>();
        String text = toDisplayText(true);
        String label = typeLabel();
        if (colorKeys != null) {
            for (String key : colorKeys) {
                if (typeCode.equals(key)) {
                    spans.add(10000);
                    spans.add(10000 + label.length());
                    break;
                }
            }
        }
        int[] drawn = drawnDigits(num);
        if (drawn != null) {
            int start = label.length() + 1;
            int t = type();
            if (t == 12 || t == 13) {
                String codes = t == 12 ? renxuan2Codes : renxuan3Codes;
                int offset = 0;
                for (String group : codes.split(",")) {
                    if (group.length() > 0 && appearsIn(group, drawn)) {
                        spans.add(start + offset);
                        spans.add(start + offset + group.length());
                    }
                    offset += group.length() + 1;
                }
            } else if (singleKey() != null) {
                HashSet<Integer> hits = singleHits(t, drawn);
                String body = body(0);
                for (int i = 0; i < body.length(); i++) {
                    if (hits.contains(body.charAt(i) - '0')) {
                        spans.add(start + i);
                        spans.add(start + i + 1);
                    }
                }
            } else {
                int pos = start;
                boolean first = true;
                for (int p = 0; p < PLACES.length; p++) {
                    if ((placeMask() & PLACES[p]) == 0) {
                        continue;
                    }
                    if (!first) {
                        pos += 2;
                    }
                    first = false;
                    String part = placeText(p);
                    String head = PLACE_NAMES[p] + "：";
                    String main = digits(placeSets(PLACES[p])[0]);
                    int hit = main.indexOf((char) ('0' + drawn[p]));
                    if (hit >= 0) {
                        spans.add(pos + head.length() + hit);
                        spans.add(pos + head.length() + hit + 1);
                    }
                    pos += part.length();
                }
            }
        }
        if (!TextUtils.isEmpty(tag)) {
            int tagStart = text.length() - tag.length();
            spans.add(30000 + tagStart - 1);
            spans.add(30000 + tagStart);
            spans.add(20000 + tagStart);
            spans.add(20000 + text.length());
        }
        return spans;
    }

    /** The 千百十个 digits of a draw, or null when num has fewer than four digits. */
    private static int[] drawnDigits(String num) {
        if (num == null) {
            return null;
        }
        String d = num.replaceAll("[^0-9]", "");
        if (d.length() < 4) {
            return null;
        }
        return new int[]{d.charAt(0) - '0', d.charAt(1) - '0', d.charAt(2) - '0', d.charAt(3) - '0'};
    }

    /** True when every digit of group occurs among the drawn digits (as many times as in group). */
    private static boolean appearsIn(String group, int[] drawn) {
        boolean[] used = new boolean[drawn.length];
        for (int i = 0; i < group.length(); i++) {
            int digit = group.charAt(i) - '0';
            boolean found = false;
            for (int j = 0; j < drawn.length; j++) {
                if (!used[j] && drawn[j] == digit) {
                    used[j] = true;
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /** The digits of a single-set type that the draw hits (杀 and 死数 types hit nothing). */
    private static HashSet<Integer> singleHits(int t, int[] d) {
        HashSet<Integer> hits = new HashSet<Integer>();
        switch (t) {
            case 14: hits.add(d[0]); break;
            case 15: hits.add(d[1]); break;
            case 16: hits.add(d[2]); break;
            case 17: hits.add(d[3]); break;
            case 22: hits.add((d[0] + d[3]) % 10); break;
            case 23: hits.add((d[1] + d[2]) % 10); break;
            case 24: for (int x : d) hits.add(x); break;
            case 26: hits.add((d[0] + d[1]) % 10); break;
            case 27: hits.add((d[0] + d[2]) % 10); break;
            case 28: hits.add((d[1] + d[3]) % 10); break;
            case 29: hits.add((d[2] + d[3]) % 10); break;
            default: break;
        }
        return hits;
    }

    /** True when the plan holds any digit or digit group. */
    public boolean hasAnyCodes() {
        if (!TextUtils.isEmpty(renxuan2Codes) || !TextUtils.isEmpty(renxuan3Codes)) {
            return true;
        }
        for (int place : PLACES) {
            for (HashSet<Integer> set : placeSets(place)) {
                if (!set.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A complete plan: every place its type uses has a digit (types 1-11 and 14-21), the set of a
     * place-less type is not empty (22-29), and 二字现 / 三字现 end on a whole group.
     */
    public boolean isValid() {
        int t = type();
        if (t <= 0 || t > 29) {
            return false;
        }
        if (t == 12) {
            return completeGroups(renxuan2Codes, 2);
        }
        if (t == 13) {
            return completeGroups(renxuan3Codes, 3);
        }
        int mask = placeMask();
        if (mask == 0) {
            return !qianNumbers.isEmpty();
        }
        for (int place : PLACES) {
            if ((mask & place) != 0 && placeSets(place)[0].isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static boolean completeGroups(String codes, int size) {
        if (TextUtils.isEmpty(codes)) {
            return false;
        }
        for (String group : codes.split(",", -1)) {
            if (group.length() != size) {
                return false;
            }
        }
        return true;
    }
}
