package com.drasatro.lottery.bean;

import android.graphics.Color;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One rule (规律) applied to one issue: which rule (regularId, regularName, its group), the codes
 * it gives, whether it hit, and the chart marks that draw it on the trend board (regularList).
 * The 智能规 / 自选规 lists fill it field by field; the 运规 lists read it with {@link #parse}.
 */
public class ResultItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String regularId;
    public String issue;
    public String countryIssue;
    /** The drawn number of the issue, "" before the draw. */
    public String num;
    public String title;
    public String name;
    public String type;
    public String descType;
    public String regularName;
    public String regularType;
    public String regularCatalog;
    public String regularIssues;
    public String regularInterval;
    /** The codes the rule gives. */
    public String result;
    /** "1" hit, "0" missed, other values not drawn yet. */
    public String hit;
    /** "1" when only members may see the rule. */
    public String member;
    public String comment;
    public String listComment;
    public int color;
    public String order;
    public String position;
    public String repeatCount;
    public String valueDuishu;
    public String bits;
    public String hezhi;
    public String firstCombo;
    public String secondCombo;
    public String duiYing;
    public String calculateNums;
    /** The item's JSON as received (with the user's upk added), kept to re-send or re-read it. */
    public String rawJson;
    public String note;
    /** Key of the item in FavoriteStore. */
    public String favoriteKey;
    /** Position in the list's sort order. */
    public String sortIndex;
    /** True once the user may see a member-only rule (bought or unlocked). */
    public boolean unlocked;

    // 运规 grouping
    public String groupName;
    public String groupSubDesc;
    /** True for the first rule of its group, under which the list shows the group title. */
    public boolean groupFirst;
    public String regionName;
    public String staticsDesc;
    /** Issue the rule's window starts from. */
    public String baseIssue;
    /** The codes shown in the list, and those of them the draw hit. */
    public String codes;
    public String hitCodes;
    /** "1" when the statistics are for VIPs only. */
    public String vipOnly;

    /** Chart marks: one section per mark group, each with the cells (issue, place) it marks. */
    public ArrayList<ChartSection> regularList;

    private static String opt(JSONObject json, String key, String def) {
        if (json == null || json.isNull(key)) {
            return def;
        }
        return json.optString(key, def);
    }

    /**
     * Reads the item from its JSON (keys named as the fields; the chart marks under "regular",
     * each with regionstyle, linestyle, color (hex RRGGBB) and numberlist of issue, index and
     * circlestyle). Absent keys leave "" (hit "2", member "0").
     */
    public void parse(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        rawJson = json.toString();
        id = opt(json, "id", "");
        regularId = opt(json, "regularId", "");
        issue = opt(json, "issue", "");
        countryIssue = opt(json, "countryIssue", "");
        num = opt(json, "num", "");
        title = opt(json, "title", "");
        name = opt(json, "name", "");
        type = opt(json, "type", "");
        descType = opt(json, "descType", "");
        regularName = opt(json, "regularName", "");
        regularType = opt(json, "regularType", "");
        regularCatalog = opt(json, "regularCatalog", "");
        regularIssues = opt(json, "regularIssues", "");
        regularInterval = opt(json, "regularInterval", "");
        result = opt(json, "result", "");
        hit = opt(json, "hit", "2");
        member = opt(json, "member", "0");
        comment = opt(json, "comment", "").replace("\\n", "\n");
        listComment = opt(json, "listComment", "");
        color = parseColor(opt(json, "colorType", "000000"));
        order = opt(json, "order", "");
        position = opt(json, "position", "");
        repeatCount = opt(json, "repeatCount", "");
        valueDuishu = opt(json, "valueDuishu", "");
        bits = opt(json, "bits", "");
        hezhi = opt(json, "hezhi", "");
        firstCombo = opt(json, "firstCombo", "");
        secondCombo = opt(json, "secondCombo", "");
        duiYing = opt(json, "duiYing", "");
        calculateNums = opt(json, "calculateNums", "");
        groupName = opt(json, "groupName", "");
        groupSubDesc = opt(json, "groupSubDesc", "");
        regionName = opt(json, "regionName", "");
        staticsDesc = opt(json, "staticsDesc", "");
        baseIssue = opt(json, "baseIssue", "");
        codes = opt(json, "codes", "");
        hitCodes = opt(json, "hitCodes", "");
        vipOnly = opt(json, "vipOnly", "0");
        unlocked = "1".equals(opt(json, "unlocked", "0"));
        regularList = null;
        JSONArray regular = json.optJSONArray("regular");
        if (regular != null) {
            regularList = new ArrayList<ChartSection>();
            for (int i = 0; i < regular.length(); i++) {
                JSONObject r = regular.optJSONObject(i);
                if (r == null) {
                    continue;
                }
                ChartSection section = new ChartSection();
                // ChartSection keeps the region style in title, the line style in subtitle and
                // the colour in count; each OptionItem the issue in id, the place in name and
                // the circle style in value.
                section.title = opt(r, "regionstyle", "0");
                section.subtitle = opt(r, "linestyle", "0");
                section.count = parseColor(opt(r, "color", "FFFFFF"));
                JSONArray numbers = r.optJSONArray("numberlist");
                if (numbers != null) {
                    section.items = new ArrayList<OptionItem>();
                    for (int k = 0; k < numbers.length(); k++) {
                        JSONObject n = numbers.optJSONObject(k);
                        if (n == null) {
                            continue;
                        }
                        OptionItem option = new OptionItem();
                        option.id = opt(n, "issue", "");
                        option.name = opt(n, "index", "-1");
                        option.value = opt(n, "circlestyle", "0");
                        section.items.add(option);
                    }
                }
                regularList.add(section);
            }
        }
    }

    /** "RRGGBB" or "#AARRGGBB" to a colour int; black for anything else. */
    private static int parseColor(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return Color.BLACK;
        }
        String h = hex.startsWith("#") ? hex.substring(1) : hex;
        try {
            long v = Long.parseLong(h, 16);
            return h.length() <= 6 ? (int) (0xFF000000L | v) : (int) v;
        } catch (NumberFormatException e) {
            return Color.BLACK;
        }
    }
}
