/*
 * Builds pools of candidate numbers and filters them into rules whose tags are the numbers that
 * pass each condition. A constructor fills the instance pool. collectRuleItems then turns an
 * article's section into cell, formula and tolerance-group rules against that pool. resolveGroups
 * merges the rules' tags by union or intersection, optionally subtracting them from the current
 * list. Cell conditions go to LotteryFilter, formulas are checked here by matchesFormulas, and
 * static state holds a candidate cache, a saved snapshot and the share template used when copying,
 * sharing or writing results to a file.
 */
package com.drasatro.plw.act.glw;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;

import com.drasatro.common.utils.App;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.common.utils.FileUtils2;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.component.CallbackObserver;
import com.drasatro.plw.component.ContextTask;
import com.drasatro.plw.component.LogHelper;
import com.drasatro.plw.component.RxManager;
import com.drasatro.plw.component.trend.ShareDialog;
import prefs.SharedPrefs;
import app.content.Article;
import app.content.Section;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 号码过滤引擎：按条件规则过滤号码列表。
 */
public class NumberFilter {
    /**
     * Shared by every instance: the cache-aware constructor branches copy it into groups whenever
     * it is non-empty, whatever type is requested, so it must be cleared with clearCache before
     * switching number types. addCachedGroups merges into it without duplicates.
     */
    private static final List<String> cachedGroups = new ArrayList<>();
    /**
     * The candidate pool that every rule builder on this instance filters: buildCellRule hands it
     * to LotteryFilter, and createFormulaRule tests each entry against the parsed formula.
     */
    private final List<String> groups = new ArrayList<>();
    /**
     * Recorded by the constructor and read back only through isCacheEnabled; the list constructor
     * always sets it to true.
     */
    private final boolean cacheEnabled;
    /**
     * Holds a copy made by saveGroups; it is null until then, and again after clearSavedGroups or
     * clearCache.
     */
    private static List<String> savedGroups;
    public static Article currentPeriod;
    public static Article backupPeriod;
    public static List<Section.Item> ruleItemList;
    public static List<Article> periodList;
    /**
     * Share template that buildShareText splits on ';' and uses as the default when the preference
     * key "glw_share_text" is absent; initShareText fills it once from OnlineConfig and persists
     * it under that key.
     */
    public static String shareText;

    /**
     * Wraps an existing list as the pool; a null or empty list leaves the pool empty, and the
     * cache is neither read nor written.
     */
    public NumberFilter(List<String> list) {
        cacheEnabled = true;
        if (list != null && !list.isEmpty()) {
            groups.addAll(list);
        }
    }

    // 按号码类型生成候选号码
    public NumberFilter(int type, String codes, boolean useCache) {
        // Type selects the pool: 11 gives all 10,000 four-digit strings and -2 all 100,000
        // five-digit strings. 104, 13 and 12 give combinations of codes with lengths 4, 3 and 2,
        // and 101 and 102 give X-masked positional patterns. Any other type leaves the pool empty.
        // Each branch that generates numbers first copies the cache instead when useCache is true
        // and the cache is non-empty.
        cacheEnabled = useCache;
        // Fallback text for blank codes in the combination branch; splitting it yields one empty
        // code.
        String empty = "";
        if (type == 11) {
            if (useCache) {
                List<String> cached = NumberFilter.cachedGroups;
                if (!cached.isEmpty()) {
                    groups.addAll(cached);
                    return;
                }
            }
            // 全部四位号码
            for (int d1 = 0; d1 < 10; d1++) {
                for (int d2 = 0; d2 < 10; d2++) {
                    for (int d3 = 0; d3 < 10; d3++) {
                        for (int d4 = 0; d4 < 10; d4++) {
                            // The leading "" makes every + a string concatenation, so digits are
                            // joined instead of summed and leading zeros are kept: 0, 0, 1, 2
                            // gives "0012".
                            groups.add("" + d1 + d2 + d3 + d4);
                        }
                    }
                }
            }
        } else {
            // Stays 4 for type 104; below it becomes 3 for type 13 and 2 for type 12.
            int num = 4;
            if (type != 101 && type != 102) {
                if (type != 104 && type != 13 && type != 12) {
                    if (type == -2) {
                        if (useCache) {
                            List<String> cached = NumberFilter.cachedGroups;
                            if (!cached.isEmpty()) {
                                groups.addAll(cached);
                                return;
                            }
                        }
                        // 全部五位号码
                        for (int d1 = 0; d1 < 10; d1++) {
                            for (int d2 = 0; d2 < 10; d2++) {
                                for (int d3 = 0; d3 < 10; d3++) {
                                    for (int d4 = 0; d4 < 10; d4++) {
                                        for (int d5 = 0; d5 < 10; d5++) {
                                            groups.add("" + d1 + d2 + d3 + d4 + d5);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (useCache) {
                        List<String> cached = NumberFilter.cachedGroups;
                        if (!cached.isEmpty()) {
                            groups.addAll(cached);
                            return;
                        }
                    }
                    // 由指定号码组合出排序后的组选号码
                    String[] codeList = (!StringUtils.isNullOrTrimmedEmpty(codes) ? codes : empty).split(",");
                    if (104 != type) {
                        if (13 == type) {
                            num = 3;
                        } else {
                            num = 2;
                        }
                    }
                    // Codes are drawn with repetition, so for codes "1,2" and length 2 the loops
                    // visit 11, 12, 21 and 22. The set keeps each distinct sortChars result once,
                    // in first-seen order, before it is copied into the pool.
                    Set<String> picks = new LinkedHashSet<>();
                    for (String code1 : codeList) {
                        for (String code2 : codeList) {
                            if (num > 2) {
                                for (String code3 : codeList) {
                                    if (num > 3) {
                                        int length = codeList.length;
                                        for (int j = 0; j < length; j++) {
                                            picks.add(StringUtils.sortChars(code1 + code2 + code3 + codeList[j]));
                                        }
                                    } else {
                                        picks.add(StringUtils.sortChars(code1 + code2 + code3));
                                    }
                                }
                            } else {
                                picks.add(StringUtils.sortChars(code1 + code2));
                            }
                        }
                    }
                    groups.addAll(picks);
                }
            } else {
                if (useCache) {
                    List<String> cached = NumberFilter.cachedGroups;
                    if (cached != null && !cached.isEmpty()) {
                        groups.addAll(cached);
                        return;
                    }
                }
                // 按位置编码生成带X的号码，X表示该位不限
                String[] positionCodes = codes.split(",");
                if (positionCodes.length > 0) {
                    for (String code : positionCodes) {
                        if (!StringUtils.isNullOrTrimmedEmpty(code)) {
                            // A non-numeric code throws NumberFormatException out of the
                            // constructor; blank entries are skipped just above.
                            int posCode = Integer.parseInt(code);
                            int fourthCount;
                            int firstCount;
                            int secondCount;
                            int thirdCount;
                            // A count of 1 pins that position to "X" and a count of 10 enumerates
                            // 0-9 there. Code 7 masks the fourth digit, 8 the third, 9 the second
                            // and 10 the first. Code 1 masks the second and third, 2 the first and
                            // fourth, 3 the third and fourth, 4 the second and fourth, and 5 the
                            // first and third. Code 6, or any other value, masks the first and
                            // second, matching the letters codesToPatternText prints.
                            if (7 == posCode) {
                                fourthCount = 1;
                                firstCount = 10;
                                secondCount = 10;
                                thirdCount = 10;
                            } else if (8 == posCode) {
                                thirdCount = 1;
                                firstCount = 10;
                                secondCount = 10;
                                fourthCount = 10;
                            } else if (9 == posCode) {
                                secondCount = 1;
                                firstCount = 10;
                                thirdCount = 10;
                                fourthCount = 10;
                            } else if (10 != posCode) {
                                if (1 == posCode) {
                                    secondCount = 1;
                                    thirdCount = 1;
                                    firstCount = 10;
                                    fourthCount = 10;
                                } else if (2 == posCode) {
                                    firstCount = 1;
                                    fourthCount = 1;
                                    secondCount = 10;
                                    thirdCount = 10;
                                } else if (3 == posCode) {
                                    thirdCount = 1;
                                    fourthCount = 1;
                                    firstCount = 10;
                                    secondCount = 10;
                                } else if (4 == posCode) {
                                    secondCount = 1;
                                    fourthCount = 1;
                                    firstCount = 10;
                                    thirdCount = 10;
                                } else if (5 == posCode) {
                                    firstCount = 1;
                                    thirdCount = 1;
                                    secondCount = 10;
                                    fourthCount = 10;
                                } else {
                                    firstCount = 1;
                                    secondCount = 1;
                                    thirdCount = 10;
                                    fourthCount = 10;
                                }
                            } else {
                                firstCount = 1;
                                secondCount = 10;
                                thirdCount = 10;
                                fourthCount = 10;
                            }
                            // A code with one masked position yields 1,000 patterns and one with
                            // two yields 100; for code 7 the loops emit "000X" through "999X".
                            // Repeating a code in the list appends its block again, since the pool
                            // is a plain list.
                            for (int d1 = 0; d1 < firstCount; d1++) {
                                for (int d2 = 0; d2 < secondCount; d2++) {
                                    for (int d3 = 0; d3 < thirdCount; d3++) {
                                        for (int d4 = 0; d4 < fourthCount; d4++) {
                                            String fourth = "X";
                                            String first = firstCount == 1 ? "X" : String.valueOf(d1);
                                            String second = secondCount == 1 ? "X" : String.valueOf(d2);
                                            String third = thirdCount == 1 ? "X" : String.valueOf(d3);
                                            if (fourthCount != 1) {
                                                fourth = String.valueOf(d4);
                                            }
                                            groups.add(first + second + third + fourth);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects the icon text of each rule whose condition has start code 17 and whose icon's
     * second '&'-separated field differs from type, locking those rules as it goes. Returns null
     * for null or empty rules or a blank type. An icon without '&' throws inside the try; the
     * exception is printed and that rule stays unlocked.
     */
    public static List<String> collectOtherFilters(List<Section.Rule> rules, String type) {
        if (rules == null || rules.isEmpty() || StringUtils.isNullOrTrimmedEmpty(type)) {
            return null;
        }
        List<String> otherFilterList = new ArrayList<>();
        String icon;
        for (Section.Rule rule : rules) {
            // Start code 17 is the case buildCellRule routes to applyMatchFilter; its condition is
            // cast to Section.Cell to read the icon.
            if (rule.getCondition().getStart() == 17) {
                icon = ((Section.Cell) rule.getCondition()).getIcon();
                if (!StringUtils.isNullOrTrimmedEmpty(icon)) {
                    try {
                        if (!icon.split("&")[1].equals(type)) {
                            rule.setLocked(true);
                            otherFilterList.add(icon);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return otherFilterList;
    }

    /**
     * Does nothing for a null context or a null or empty list. The formatted text goes to the
     * clipboard whenever the service exists. Lists over 1,000 entries then also open a ShareDialog
     * in mode 2, while smaller ones only log a success message.
     */
    public static void copyToClipboard(Context context, List<String> groups) {
        if (context == null || groups == null || groups.isEmpty()) {
            return;
        }
        String content = buildShareText(context, groups);
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            ClipData cd = ClipData.newPlainText("text", content);
            cm.setPrimaryClip(cd);
        }
        if (groups.size() > 1000) {
            ShareDialog shareDialog = new ShareDialog(context, groups, 2);
            shareDialog.show();
        } else {
            LogHelper.log("复制成功");
        }
    }

    /**
     * Formats groups for sharing. The template comes from the "glw_share_text" preference,
     * defaulting to shareText; with at least two ';' segments, the first is the header and the
     * rest are footer lines. For template "Head;Tail" and groups 0123 and 4567 the lines are
     * "Head", blank, "【过滤结果】共2组", "0123  4567  ", "Tail", blank and "--". A blank template uses
     * the built-in count line plus the glw_detail_label18 string.
     */
    private static String buildShareText(Context context, List<String> groups) {
        SharedPrefs sp = SharedPrefs.create(context.getApplicationContext());
        String saveConfig = sp.getString("glw_share_text", shareText);
        sp.clear();
        if (!StringUtils.isNullOrTrimmedEmpty(saveConfig)) {
            String[] segments = saveConfig.split(";");
            // A template with no ';' gives one segment and falls through to the default layout.
            if (segments.length >= 2) {
                StringBuilder paste = new StringBuilder();
                paste.append(segments[0]).append("\n\n").append("【过滤结果】共").append(groups.size()).append("组").append("\n");
                for (String group : groups) {
                    paste.append(group).append("  ");
                }
                paste.append("\n");
                for (int i = 1; i < segments.length; i++) {
                    paste.append(segments[i]).append("\n");
                }
                paste.append("\n").append("--").append("\n");
                return paste.toString();
            }
        }
        StringBuilder paste = new StringBuilder().append("【过滤结果】共").append(groups.size()).append("组").append("\n");
        for (String group : groups) {
            paste.append(group).append("  ");
        }
        paste.append("\n").append(context.getString(R.string.glw_detail_label18));
        paste.append("\n").append("\n").append("--").append("\n");
        return paste.toString();
    }

    //展示结果列表
    public static void showResultDialog(Context context, List<String> groups) {
        // Opens a ShareDialog on the full list with the dialog's default mode, unlike the mode 2
        // that copyToClipboard uses for large lists.
        ShareDialog shareDialog = new ShareDialog(context, groups);
        shareDialog.show();
    }

    /**
     * Digit value for formula letters, reading an 'X' or 'x' placeholder as 0.
     */
    private static int digitOrZero(char c) {
        return digitOrDefault(c, 0);
    }

    private static int digitOrDefault(char c, int n) {
        // Other characters go through Character.getNumericValue, which returns -1 for characters
        // without a numeric value and values above 9 for Latin letters, for example 10 for 'a'.
        return c != 'X' && c != 'x' ? Character.getNumericValue(c) : n;
    }

    /**
     * Turns ';'-separated position codes into pattern letters joined by a full-width comma: "7;3"
     * gives "ABCX，ABXX". Unknown numbers are skipped. A non-numeric code throws
     * NumberFormatException, which is printed and stops the loop, keeping the patterns already
     * appended. The separator here is ';', whereas the constructor splits its codes on ','.
     */
    public static String codesToPatternText(String codes) {
        String[] codeArr = codes.split(";");
        StringBuilder patternTextBuilder = new StringBuilder();
        try {
            for (String code : codeArr) {
                int posCode = Integer.parseInt(code);
                if (7 == posCode) {
                    patternTextBuilder.append("，").append("ABCX");
                } else if (8 == posCode) {
                    patternTextBuilder.append("，").append("ABXD");
                } else if (9 == posCode) {
                    patternTextBuilder.append("，").append("AXCD");
                } else if (10 == posCode) {
                    patternTextBuilder.append("，").append("XBCD");
                } else if (3 == posCode) {
                    patternTextBuilder.append("，").append("ABXX");
                } else if (1 == posCode) {
                    patternTextBuilder.append("，").append("AXXD");
                } else if (2 == posCode) {
                    patternTextBuilder.append("，").append("XBCX");
                } else if (4 == posCode) {
                    patternTextBuilder.append("，").append("AXCX");
                } else if (6 == posCode) {
                    patternTextBuilder.append("，").append("XXCD");
                } else if (5 == posCode) {
                    patternTextBuilder.append("，").append("XBXD");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String pattern = patternTextBuilder.toString();
        // Every pattern is prefixed with the separator, so the first one is removed here.
        if (pattern.startsWith("，")) {
            return pattern.substring(1);
        }
        return pattern;
    }

    // 按X所在位置的形态分段排序
    public static int sortKey(String s, char[] letters) {
        if (StringUtils.isNullOrTrimmedEmpty(s)) {
            // Null or blank strings get key 0, the same as "0000".
            return 0;
        }
        String r, key;
        int len = s.length();
        for (int i = 0; i < len; i++) {
            if (s.charAt(i) == 'X') {
                letters[i] = 'X';
            }
        }
        r = new String(letters);
        key = s.replaceAll("X", "0");
        key = key.replaceAll("x", "0");
        if ("ABCX".equalsIgnoreCase(r)) {
            return Integer.parseInt(key, 10) + 10000;
        } else if ("ABXD".equalsIgnoreCase(r)) {
            return Integer.parseInt(key, 10) + 20000;
        } else if ("AXCD".equalsIgnoreCase(r)) {
            return Integer.parseInt(key, 10) + 30000;
        } else if ("XBCD".equalsIgnoreCase(r)) {
            return Integer.parseInt(key, 10) + 40000;
        } else if ("AXXD".equalsIgnoreCase(r)) {
            return Integer.parseInt(key, 10) + 50000;
        } else if ("XBCX".equalsIgnoreCase(r)) {
            return Integer.parseInt(key, 10) + 60000;
        } else if ("ABXX".equalsIgnoreCase(r)) {
            return Integer.parseInt(key, 10) + 70000;
        } else if ("AXCX".equalsIgnoreCase(r)) {
            return Integer.parseInt(key, 10) + 80000;
        } else if ("XBXD".equalsIgnoreCase(r)) {
            return Integer.parseInt(key, 10) + 90000;
        } else if ("XXCD".equalsIgnoreCase(r)) {
            return Integer.parseInt(key, 10) + 100000;
        }
        // Numbers without an X keep the plain value of their digits; any other non-digit character
        // makes parseInt throw NumberFormatException.
        return Integer.parseInt(key, 10);
    }

    /**
     * Replaces the pool with a copy of the given list; null or empty input keeps the current pool,
     * so this cannot empty it.
     */
    public final void replaceGroups(List<String> groups) {
        if (groups != null && !groups.isEmpty()) {
            this.groups.clear();
            this.groups.addAll(groups);
        }
    }

    /**
     * Empties the candidate cache and also drops the saved snapshot.
     */
    public static void clearCache() {
        cachedGroups.clear();
        clearSavedGroups();
    }

    /**
     * Returns the live static list, so changes the caller makes alter what the constructors copy
     * next.
     */
    public static List<String> getCachedGroups() {
        return cachedGroups;
    }

    /**
     * Merges list into the cache. An empty cache takes the list as it is, repeats included.
     * Otherwise, entries already cached or already added in this call are skipped, so cache [0001]
     * plus [0001, 0002, 0002] becomes [0001, 0002].
     */
    public static void addCachedGroups(List<String> list) {
        List<String> cached = NumberFilter.cachedGroups;
        if (cached.isEmpty()) {
            cached.addAll(list);
        } else {
            Map<String, Boolean> seen = new HashMap<>();
            for (String group : cached) {
                seen.put(group, Boolean.TRUE);
            }
            for (String group : list) {
                Boolean present = Boolean.TRUE;
                if (present.equals(seen.get(group))) {
                    continue;
                }
                seen.put(group, present);
                NumberFilter.cachedGroups.add(group);
            }
        }
    }

    public static void saveGroups(List<String> list) {
        // Stores a copy, so later edits to the caller's list do not reach the snapshot.
        savedGroups = new ArrayList<>(list);
    }

    public static List<String> getSavedGroups() {
        return savedGroups;
    }

    public static void clearSavedGroups() {
        savedGroups = null;
    }

    /**
     * Writes content to a file named from n. The file goes in the app's external documents
     * directory, or in the internal files directory when that is null or missing. The path is
     * fixed before the task is built. loadData, run through RxManager with the observer, then
     * creates parent directories and overwrites the file. A write failure is only printed, and the
     * File is still passed on.
     */
    public static void saveGroupFile(Context context, String content, int n, CallbackObserver<File> observer) {
        String filePath;
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (storageDir == null || !storageDir.exists()) {
            storageDir = context.getFilesDir();
        }
        // For n = 120 the file is named "筛选王120组.txt".
        filePath = new File(storageDir, "筛选王" + n + "组.txt").getAbsolutePath();
        RxManager.create().subscribe(new ContextTask<File>() {
            @Override
            protected File loadData() {
                File resultFile = new File(filePath);
                FileUtils2.ensureParentDir(resultFile);
                try {
                    BufferedWriter writer = new BufferedWriter(new FileWriter(resultFile), 8192);
                    writer.flush();
                    writer.write(content);
                    writer.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                return resultFile;
            }
        }, observer);
    }

    /**
     * Same storage choice and task flow as saveGroupFile, but the name uses the list size, e.g.
     * "过滤王120组.txt" for 120 groups. The content is built by buildShareText inside the task, so the
     * preference is read there.
     */
    public static void saveResultFile(Context context, List<String> groups, CallbackObserver<File> observer) {
        String filePath;
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (storageDir == null || !storageDir.exists()) {
            storageDir = context.getFilesDir();
        }
        filePath = new File(storageDir, "过滤王" + groups.size() + "组.txt").getAbsolutePath();
        RxManager.create().subscribe(new ContextTask<File>() {
            @Override
            protected File loadData() {
                File resultFile = new File(filePath);
                FileUtils2.ensureParentDir(resultFile);
                try {
                    String content = NumberFilter.buildShareText(context, groups);
                    BufferedWriter writer = new BufferedWriter(new FileWriter(resultFile), 8192);
                    writer.flush();
                    writer.write(content);
                    writer.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                return resultFile;
            }
        }, observer);
    }

    /**
     * Sorts groups in place. The custom order puts nulls first, then shorter strings, then compares by
     * sortKey. Otherwise natural String order is used.
     */
    public static void sortGroups(List<String> groups, boolean isCustomSort) {
        if (isCustomSort) {
            // One scratch array serves both sortKey calls, because sortKey writes X into it. It is
            // reset to "ABCD" before each call so one string's mask does not leak into the other's
            // shape.
            int maxSize = 4;
            char[] t = new char[maxSize];
            Collections.sort(groups, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    if (s1 == null) return (s2 == null) ? 0 : -1;
                    if (s2 == null) return 1;
                    if (s1.length() != s2.length())
                        return Integer.compare(s1.length(), s2.length());
                    t[0] = 'A';
                    t[1] = 'B';
                    t[2] = 'C';
                    t[3] = 'D';
                    final int i = sortKey(s1, t);
                    t[0] = 'A';
                    t[1] = 'B';
                    t[2] = 'C';
                    t[3] = 'D';
                    final int j = sortKey(s2, t);
                    return Integer.compare(i, j);
                }
            });
        } else {
            Collections.sort(groups);
        }
    }

    /**
     * Fetches the template from OnlineConfig only while shareText is blank, then saves it under
     * the "glw_share_text" key that buildShareText reads; later calls keep the first non-blank
     * value.
     */
    public static void initShareText() {
        if (!StringUtils.isNullOrTrimmedEmpty(shareText)) {
            return;
        }
        shareText = OnlineConfig.getGlwConfigText();
        SharedPrefs sp = SharedPrefs.create(App.getInstance());
        sp.putString("glw_share_text", shareText).commit();
    }

    // 判断号码是否满足所有公式；“?”代表候选值，满足其中一个即可
    private boolean matchesFormulas(List<String> formulas, String number, String[] candidates) {
        // Each formula is one comparison as built by createFormulaRule, such as "A+B=C". Letters A
        // to D read the number's first to fourth characters, so the number must be long enough for
        // the highest letter used. Every digit character counts as its own term, so "A=12"
        // compares A with 1+2 = 3.
        for (String formula : formulas) {
            int length = formula.length();
            // questionSide records where '?' appeared (1 left, 2 right, 0 none), and questionSign
            // records whether a '-' preceded it.
            int questionSide = 0;
            int leftSum = 0;
            int rightSum = 0;
            // Operator codes: 0 '=', 1 '≠', 2 '>', 3 '<', 4 '>=', 5 '<='.
            int operator = 0;
            int questionSign = 0;
            int sign = 0;
            // Terms add to leftSum until the first comparison sign switches them to rightSum.
            int onLeft = 1;
            for (int pos = 0; pos < length; pos++) {
                char current = formula.charAt(pos);
                char next;
                // One character of lookahead lets '>=' and '<=' be read as single operators; the
                // last character gets a blank lookahead, so no two-character operator can start
                // there.
                if (pos < length - 1) {
                    next = formula.charAt(pos + 1);
                } else {
                    next = ' ';
                }
                int value;
                if (current == 'A') {
                    value = digitOrZero(number.charAt(0));
                } else if (current == 'B') {
                    value = digitOrZero(number.charAt(1));
                } else if (current == 'C') {
                    value = digitOrZero(number.charAt(2));
                } else if (current == 'D') {
                    value = digitOrZero(number.charAt(3));
                } else if (current < '0' || current > '9') {
                    // '+' or '-' sets the sign only for the following terms; every comparison sign
                    // resets it to plus.
                    if (current == '+') {
                        sign = 0;
                        continue;
                    }
                    if (current == '-') {
                        sign = 1;
                        continue;
                    }
                    if (next == '=' && current == '>') {
                        // Skips the '=' already consumed as part of the operator.
                        pos++;
                        operator = 4;
                        sign = 0;
                        onLeft = 0;
                        continue;
                    }
                    if (next == '=' && current == '<') {
                        pos++;
                        operator = 5;
                        sign = 0;
                        onLeft = 0;
                        continue;
                    }
                    if (current == '=') {
                        operator = 0;
                        sign = 0;
                        onLeft = 0;
                        continue;
                    }
                    if (current == '\u2260') {
                        operator = 1;
                        sign = 0;
                        onLeft = 0;
                        continue;
                    }
                    if (current == '>') {
                        operator = 2;
                        sign = 0;
                        onLeft = 0;
                        continue;
                    }
                    if (current == '<') {
                        operator = 3;
                        sign = 0;
                        onLeft = 0;
                        continue;
                    }
                    // '?' adds nothing to the sums here; a candidate is added to its side after
                    // the scan.
                    if (current == '?') {
                        if (onLeft != 0) {
                            questionSide = 1;
                        } else {
                            questionSide = 2;
                        }
                        questionSign = sign;
                        continue;
                    }
                    // Any other character, such as a space or a bracket, is ignored because -1
                    // fails the check below.
                    value = -1;
                } else {
                    value = Character.getNumericValue(current);
                }
                if (value >= 0) {
                    if (sign == 0) {
                        if (onLeft != 0) {
                            leftSum += value;
                        } else {
                            rightSum += value;
                        }
                    } else if (onLeft != 0) {
                        leftSum -= value;
                    } else {
                        rightSum -= value;
                    }
                }
            }
            // With candidates and a '?', the formula passes on the first candidate that satisfies
            // the operator, and the number fails if none does. Both sides compare as the last
            // digit of their absolute sums. For "A+?=B", candidates "1,2" and number "3500",
            // candidate 1 gives 4 against 5 and fails, while candidate 2 gives 5 against 5 and
            // passes.
            if (candidates != null && candidates.length > 0 && questionSide > 0) {
                int count = candidates.length;
                int index = 0;
                while (true) {
                    if (index >= count) {
                        return false;
                    }
                    // Candidate strings must be plain integers; parseInt throws on anything else,
                    // including surrounding spaces.
                    int candidate = Integer.parseInt(candidates[index]);
                    // A '-' before '?' subtracts the candidate, as in "A-?=B".
                    if (questionSign == 1) {
                        candidate = -candidate;
                    }
                    int left;
                    int right;
                    if (questionSide == 1) {
                        // Taking the absolute value before % 10 keeps negative sums in 0-9: a sum
                        // of -13 compares as 3.
                        left = Math.abs(candidate + leftSum) % 10;
                        right = Math.abs(rightSum) % 10;
                    } else {
                        left = Math.abs(leftSum) % 10;
                        right = Math.abs(candidate + rightSum) % 10;
                    }
                    // && binds tighter than ||, so each line pairs one relation with the operators
                    // it satisfies; '≠' accepts both greater and less.
                    if (left == right && (operator == 0 || operator == 4 || operator == 5)
                            || left > right && (operator == 1 || operator == 2 || operator == 4)
                            || left < right && (operator == 1 || operator == 3 || operator == 5)) {
                        break;
                    }
                    index++;
                }
            } else {
                // Without candidates, or without a '?', the '?' counts as 0, and each check below
                // rejects a relation its operator forbids. For "A+B=C" and "7650", the left side
                // 13 becomes 3 against 5, so the number fails.
                int left = Math.abs(leftSum) % 10;
                int right = Math.abs(rightSum) % 10;
                if (left == right && (operator == 1 || operator == 2 || operator == 3)) {
                    return false;
                }
                if (left > right && (operator == 0 || operator == 3 || operator == 5)) {
                    return false;
                }
                if (left < right && (operator == 0 || operator == 2 || operator == 4)) {
                    return false;
                }
            }
        }
        // Reached only when every formula passed, so an empty formula list accepts every number.
        return true;
    }

    // 容错组合：号码满足的条件数不少于(条件总数-容错数)即保留
    public static Section.Rule buildResult(List<Section.Rule> rules, int tolerance) {
        // Wraps rules in a "容错" branch whose ConditionGroup holds the children's conditions, split
        // into cells and items, and whose sort is the smallest child sort. A tag is kept when it
        // appears in at least total - tolerance children: with 3 conditions and tolerance 1, a
        // number must be in the tags of 2 rules. Kept tags follow first-seen order.
        Section.Branch groupRule = new Section.Branch();
        Section.ConditionGroup group = new Section.ConditionGroup();
        group.setTolerance(tolerance);
        groupRule.setCondition(group);
        groupRule.setText("容错");
        List<Section.Cell> cells = new ArrayList<>();
        List<Section.Item> items = new ArrayList<>();
        // -1 marks "not yet set", so the first rule's sort is taken as is; an empty list leaves
        // the sort at -1, total at 0 and no tags.
        int minSort = -1;
        for (Section.Rule rule : rules) {
            if (minSort == -1) {
                minSort = rule.getSort();
            } else {
                minSort = Math.min(minSort, rule.getSort());
            }
            Section.Condition condition = rule.getCondition();
            // Copying each rule's sort onto its condition lets createGroupRule restore the child
            // order when it rebuilds the group from these conditions.
            condition.setSort(rule.getSort());
            if (rule.getCondition() instanceof Section.Cell) {
                cells.add((Section.Cell) condition);
                continue;
            }
            if (rule.getCondition() instanceof Section.Item) {
                items.add((Section.Item) condition);
            }
        }
        group.setCells(cells);
        group.setItems(items);
        groupRule.setSort(minSort);
        groupRule.setChildren(rules);
        // total counts only Cell and Item conditions, while the tag counts below come from every
        // child rule.
        int total = cells.size() + items.size();
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Section.Rule rule : rules) {
            List<String> tags = rule.getTags();
            if (tags != null && !tags.isEmpty()) {
                for (String tag : tags) {
                    Integer count = counts.get(tag);
                    if (count == null) {
                        counts.put(tag, 1);
                        continue;
                    }
                    counts.put(tag, count + 1);
                }
            }
        }
        List<String> matched = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            if (entry.getValue() >= total - tolerance) {
                matched.add(entry.getKey());
            }
        }
        // Gives, for example, "3个条件容错1个" for 3 conditions and tolerance 1; the target shows the
        // kept count.
        groupRule.setSource(total + "个条件容错" + tolerance + "个");
        groupRule.setTarget("(" + matched.size() + "组)");
        groupRule.setTags(matched);
        return groupRule;
    }

    /**
     * Merges rule tags into the final list. A rule takes part when it is visible or required, but
     * only visible rules contribute tags. Modes 1 and 3 intersect the visible rules' tags and
     * other modes take their union; modes 3 and 4 then return current minus that set, in current's
     * order. Types 101 and 102 keep tags in first-seen order, and other types come out in natural
     * string order from the TreeSet.
     */
    public static List<String> resolveGroups(List<Section.Rule> rules, List<String> current, int type, int mode) {
        List<Section.Rule> ruleList = rules == null ? Collections.<Section.Rule>emptyList() : rules;
        List<Section.Rule> activeRules = new ArrayList<>();
        int activeCount = 0;
        for (Section.Rule rule : ruleList) {
            if (!rule.isVisible() && !rule.isRequired()) {
                continue;
            }
            activeCount++;
            activeRules.add(rule);
        }
        Set<String> result;
        if (type != 102 && type != 101) {
            result = new TreeSet<>();
        } else {
            result = new LinkedHashSet<>();
        }
        if (mode != 1 && mode != 3) {
            if (!activeRules.isEmpty()) {
                for (Section.Rule rule : activeRules) {
                    if (rule.isVisible()) {
                        result.addAll(rule.getTags());
                    }
                }
            } else if (current != null && !current.isEmpty()) {
                // With no active rules the result is the current list; mode 4 then subtracts it
                // from itself, giving an empty list.
                result.addAll(current);
            }
        } else if (activeCount > 0) {
            // 取所有选中条件的交集
            Map<String, Integer> counts = new LinkedHashMap<>();
            // Counts how many visible rules contain each tag, with maxCount as the highest count
            // seen. When each rule's tags hold no repeats, maxCount must rise after every visible
            // rule past the first, or else no tag is shared by all of them and the loop stops with
            // failed set. For [a,b,c], [b,c,d] and [c,e], only c reaches 3, giving {c}; with [e]
            // as the third list, maxCount stays 2 and the result is empty.
            int size = activeRules.size();
            int maxCount = 1;
            int first = 1;
            int index = 0;
            int failed;
            while (true) {
                if (index >= size) {
                    failed = 0;
                    break;
                }
                Section.Rule rule = activeRules.get(index);
                if (rule.isVisible()) {
                    List<String> tags = rule.getTags();
                    // A visible rule with no tags makes the intersection empty.
                    if (tags == null || tags.isEmpty()) {
                        failed = 1;
                        break;
                    }
                    Iterator<String> iterator = tags.iterator();
                    int newMax = maxCount;
                    while (iterator.hasNext()) {
                        String tag = iterator.next();
                        Integer count = counts.get(tag);
                        if (count == null) {
                            counts.put(tag, 1);
                            continue;
                        }
                        counts.put(tag, count + 1);
                        newMax = Math.max(count + 1, newMax);
                    }
                    if (first == 0 && maxCount == newMax) {
                        failed = 1;
                        maxCount = newMax;
                        break;
                    }
                    maxCount = newMax;
                    first = 0;
                }
                index++;
            }
            // The intersection needs maxCount above 1 unless exactly one rule is active. When
            // several rules are active but only one is visible, maxCount stays 1 and nothing is
            // added.
            if (failed == 0 && (maxCount > 1 || activeCount == 1)) {
                for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                    if (entry.getValue() == maxCount) {
                        result.add(entry.getKey());
                    }
                }
            }
        } else if (current != null && !current.isEmpty()) {
            // As in the union branch, mode 3 then subtracts this copy of current from itself and
            // returns an empty list.
            result.addAll(current);
        }
        List<String> resolved;
        // Modes 3 and 4 remove every occurrence of the selected tags from a copy of current; a
        // null current gives an empty list.
        if (mode != 3 && mode != 4) {
            resolved = new ArrayList<>(result);
        } else {
            List<String> source = current == null ? new ArrayList<>() : current;
            resolved = new ArrayList<>(source);
            resolved.removeAll(result);
        }
        return resolved;
    }

    /**
     * Parses '&'-separated text into a Section.Info. Seven or more parts form the long layout:
     * head, value or range, range flag, code, integer number, extra, detail and an optional
     * remark. With fewer parts, only the first part is read, as a '-'-separated head.
     */
    public static Section.Info parseInfo(String text) {
        String[] parts = text.split("&");
        Section.Info info = new Section.Info();
        if (parts.length >= 7) {
            String head = parts[0].trim();
            // The head is split at its first space into category and title; with no space, both
            // fields keep the values the new Info starts with.
            int spaceIndex = head.indexOf(" ");
            if (spaceIndex == 0) {
                info.category = "";
                info.title = head.trim();
            } else if (spaceIndex > 0) {
                info.category = head.substring(0, spaceIndex).trim();
                info.title = head.substring(spaceIndex).trim();
            }
            info.rangeFlag = parts[2];
            // With flag "1", a value such as "3-9" becomes start 3 and end 9; any other shape
            // keeps the whole text as the start value.
            if ("1".equals(info.rangeFlag)) {
                String[] range = parts[1].split("-");
                if (range.length == 2) {
                    info.startValue = range[0];
                    info.endValue = range[1];
                } else {
                    info.startValue = parts[1];
                }
            } else {
                info.startValue = parts[1];
            }
            info.code = parts[3];
            // A non-integer fifth part throws NumberFormatException.
            info.number = Integer.parseInt(parts[4]);
            info.extra = parts[5];
            info.detail = parts[6];
            if (parts.length > 7) {
                info.remark = parts[7];
            } else {
                info.remark = "";
            }
        } else if (parts.length > 0) {
            String head = parts[0].trim();
            String[] segments = head.split("-");
            if (segments.length >= 2) {
                // A "公式" head keeps every hyphen between the first and last segments in the title,
                // since formulas can contain '-': "公式-A-B=C-说明" gives title "A-B=C" and remark
                // "说明".
                if ("公式".equals(segments[0])) {
                    info.category = segments[0];
                    info.title = head.substring(info.category.length() + 1, head.length() - segments[segments.length - 1].length() - 1);
                    info.remark = segments[segments.length - 1];
                } else if (segments.length > 3) {
                    info.category = segments[0];
                    info.title = segments[1];
                    info.remark = segments[2];
                    info.detail = segments[3];
                } else if (segments.length > 2) {
                    info.category = segments[0];
                    info.title = segments[1];
                    info.remark = segments[2];
                } else {
                    info.category = segments[0];
                    info.title = segments[1];
                    info.remark = "";
                }
            } else {
                // With no '-' the whole head becomes the title.
                info.category = "";
                info.title = head.trim();
                info.remark = "";
            }
        }
        return info;
    }

    /**
     * Appends to rules one rule per cell, formula item and tolerance group of the article's
     * section, all filtered against filter's pool. It then sorts the whole list by sort and
     * returns that same list. Collections.sort is stable, so rules with equal sort values keep
     * their relative order, with cells before items before groups.
     */
    public static List<Section.Rule> collectRuleItems(NumberFilter filter, List<Section.Rule> rules, Article article) {
        Section section = article.getSection();
        List<Section.Cell> cells = section.getCells();
        if (cells != null && !cells.isEmpty()) {
            int size = cells.size();
            for (int i = 0; i < size; i++) {
                Section.Cell cell = cells.get(i);
                String values = cell.getValues();
                // String.split drops trailing empty strings, so "1;2;" would lose its last empty
                // value; appending a space keeps it as " ", giving three values.
                if (values.endsWith(";")) {
                    values = values + " ";
                }
                String[] valueArr = values.split(";");
                // A stored invert of 0 means include. The cell's icon is copied onto the new
                // condition afterwards, since this call is not given it.
                Section.Rule rule = filter.buildCellRule(section.getType(), cell.getStart(), cell.getMode(), cell.getTitle(),
                        cell.getInvert() == 0, cell.getNumber(), Arrays.asList(valueArr), cell.getExtra());
                ((Section.Cell) rule.getCondition()).setIcon(cell.getIcon());
                rules.add(rule);
                rule.setSort(cell.getSort());
            }
        }
        List<Section.Item> items = section.getItems();
        if (items != null && !items.isEmpty()) {
            for (Section.Item item : items) {
                Section.Rule rule = filter.createFormulaRule(item.getFormula(), item.getValues(), item.getInvert() == 0);
                rules.add(rule);
                rule.setSort(item.getSort());
            }
        }
        List<Section.ConditionGroup> groupConditions = section.getRules();
        if (groupConditions != null && !groupConditions.isEmpty()) {
            for (Section.ConditionGroup group : groupConditions) {
                // Each group becomes a single tolerance rule whose sort, set by buildResult, is
                // the smallest of its children's.
                rules.add(filter.createGroupRule(group, section.getType()));
            }
        }
        Collections.sort(rules, new Comparator<Section.Rule>() {
            @Override
            public int compare(Section.Rule r1, Section.Rule r2) {
                return Integer.compare(r1.getSort(), r2.getSort());
            }
        });
        return rules;
    }

    /**
     * Shortcut for buildCellRule with an empty extra text.
     */
    public Section.Rule createCellRule(int type, int start, int mode, String title, boolean include, int number, List<String> values) {
        return buildCellRule(type, start, mode, title, include, number, values, "");
    }

    /**
     * Builds one cell rule. The start code picks a LotteryFilter method, which receives this
     * instance's pool, the values, a keys list, the rule and the cell. isGroupType marks the
     * combination types 104, 13 and 12; isPositional is set by mode 101 or 102, or by type 11 or
     * -2. Start codes without a case, such as 2, 24 or 26, return a rule with only the cell fields
     * set above.
     */
    public Section.Rule buildCellRule(int type, int start, int mode, String title, boolean include, int number, List<String> values, String extra) {
        String extraText;
        if (extra == null) {
            extraText = "";
        } else {
            extraText = extra;
        }
        ArrayList<String> keys = new ArrayList<>();
        boolean isGroupType;
        if (type != 104 && type != 13 && type != 12) {
            isGroupType = false;
        } else {
            isGroupType = true;
        }
        String emptyHint = "";
        Section.Rule rule = new Section.Rule();
        Section.Cell cell = new Section.Cell();
        rule.setCondition(cell);
        cell.setStart(start);
        cell.setMode(mode);
        cell.setTitle(title);
        cell.setNumber(number);
        System.currentTimeMillis();
        boolean isPositional;
        if (mode != 101 && mode != 102 && type != 11 && type != -2) {
            isPositional = false;
        } else {
            isPositional = true;
        }
        switch (start) {
            case 1:
                if (values != null && !values.isEmpty()) {
                    // Invert is stored as 1 for exclusion and 0 for inclusion; cases that never
                    // set it leave the cell's initial value.
                    cell.setInvert(!include ? 1 : 0);
                    // Sorting reorders the caller's values list in place; lists from Arrays.asList
                    // allow this because sorting only sets elements.
                    Collections.sort(values);
                    LotteryFilter.applyCountSetFilter(groups, values, keys, rule, cell, title, "", number, isGroupType, isPositional, include);
                }
                break;
            case 3:
                if (values != null && !values.isEmpty()) {
                    Collections.sort(values);
                    LotteryFilter.applyExcludeFilter(groups, values, keys, rule, cell, title, "", isGroupType, isPositional);
                }
                break;
            case 4:
                if (values != null && !values.isEmpty()) {
                    Collections.sort(values);
                    LotteryFilter.applyDigitSetFilter(groups, values, keys, rule, cell, title, "", isGroupType, isPositional);
                }
                break;
            case 5: {
                int invert = !include ? 1 : 0;
                cell.setInvert(!include ? 1 : 0);
                if (values != null && !values.isEmpty()) {
                    Collections.sort(values);
                    LotteryFilter.applySumDigitsFilter(groups, values, keys, rule, cell, title, mode, "", isGroupType, invert != 0);
                }
                break;
            }
            case 6:
                cell.setInvert(!include ? 1 : 0);
                if (values != null && !values.isEmpty()) {
                    Collections.sort(values);
                    // Only type 12 passes the "二字现" hint; other types pass an empty one.
                    String hint = type == 12 ? "二字现" : emptyHint;
                    LotteryFilter.applyModSumFilter(groups, values, keys, rule, cell, title, mode, hint, isGroupType, include);
                }
                break;
            case 7:
                cell.setInvert(!include ? 1 : 0);
                if (values != null && !values.isEmpty()) {
                    Collections.sort(values);
                    LotteryFilter.applyDiffFilter(groups, values, keys, rule, cell, title, mode, "", isGroupType, include);
                }
                break;
            case 8:
                if (values != null && !values.isEmpty()) {
                    LotteryFilter.applyOddEvenFilter(groups, values, keys, rule, cell, title, "", number, isGroupType, include);
                }
                break;
            case 9:
                if (values != null && !values.isEmpty()) {
                    LotteryFilter.applyBigSmallFilter(groups, values, keys, rule, cell, title, "", number, isGroupType, include);
                }
                break;
            case 10:
                cell.setInvert(!include ? 1 : 0);
                if (values != null && !values.isEmpty()) {
                    LotteryFilter.applyPairGroupFilter(groups, values, keys, rule, cell, title, "", number, isGroupType, include, isPositional);
                }
                break;
            case 11:
                cell.setInvert(!include ? 1 : 0);
                if (values != null && !values.isEmpty()) {
                    LotteryFilter.applyRepeatFilter(groups, values, keys, rule, cell, title, "", number, isGroupType, include, isPositional);
                }
                break;
            case 12:
                cell.setInvert(!include ? 1 : 0);
                if (values != null && !values.isEmpty()) {
                    LotteryFilter.applyStraightFilter(groups, values, keys, rule, cell, title, "", isGroupType, include, isPositional);
                }
                break;
            case 13:
                if (values != null && !values.isEmpty()) {
                    LotteryFilter.applyPrimeCompositeFilter(groups, values, keys, rule, cell, title, "", number, isGroupType, include);
                }
                break;
            case 14:
                if (values != null && !values.isEmpty()) {
                    LotteryFilter.applyCountShapeFilter(groups, values, keys, rule, cell, title, "", number, isGroupType, include);
                }
                break;
            case 15:
                if (values != null && !values.isEmpty()) {
                    Collections.sort(values);
                    LotteryFilter.applyRangeFilter(groups, values, keys, rule, cell);
                }
                break;
            case 16:
                cell.setInvert(!include ? 1 : 0);
                if (values != null && !values.isEmpty()) {
                    Collections.sort(values);
                    LotteryFilter.applyMaxMinDigitFilter(groups, values, keys, rule, cell, number, include);
                }
                break;
            case 17:
                cell.setInvert(!include ? 1 : 0);
                // The extra text, never null after the check at the top, is stored on the cell and
                // handed to the match filter together with the type.
                cell.setExtra(extraText);
                if (values != null && !values.isEmpty()) {
                    LotteryFilter.applyMatchFilter(groups, values, keys, rule, cell, title, type, extraText, include);
                }
                break;
            case 18:
                if (values != null && !values.isEmpty()) {
                    LotteryFilter.applyContainsFilter(groups, values, keys, rule, cell, title, "", isGroupType, isPositional);
                }
                break;
            case 19:
                if (values != null && !values.isEmpty()) {
                    LotteryFilter.applyPositionExcludeFilter(groups, values, keys, rule, cell, title, isGroupType, isPositional);
                }
                break;
            case 20:
                if (values != null && !values.isEmpty()) {
                    LotteryFilter.applyBigMidSmallFilter(groups, values, keys, rule, cell, title, "", number, isGroupType, include);
                }
                break;
            case 21:
                if (values != null && !values.isEmpty()) {
                    LotteryFilter.applyGroupFilter(groups, values, keys, rule, cell, title, type);
                }
                break;
            case 22:
                cell.setInvert(!include ? 1 : 0);
                if (values != null && !values.isEmpty()) {
                    LotteryFilter.applySequenceFilter(groups, values, keys, rule, cell, title, "", isGroupType, include, isPositional);
                }
                break;
            case 23:
                cell.setInvert(!include ? 1 : 0);
                if (values != null && !values.isEmpty()) {
                    LotteryFilter.applyPatternFilter(groups, values, keys, rule, cell, include);
                }
                break;
            case 25:
                if (values != null && !values.isEmpty()) {
                    LotteryFilter.applyCountMatchFilter(groups, values, keys, rule, cell, title, isGroupType);
                }
                break;
            case 27:
                if (values != null && !values.isEmpty()) {
                    LotteryFilter.applyPermutationFilter(groups, values, keys, rule, cell, type);
                }
                break;
            default:
                break;
        }
        // Trims whatever values text the filter left on the cell.
        if (!StringUtils.isNullOrTrimmedEmpty(cell.getValues())) {
            cell.setValues(cell.getValues().trim());
        }
        return rule;
    }

    // 公式条件：按比较符拆成多段比较式，逐个号码校验
    public Section.Rule createFormulaRule(String formula, String values, boolean include) {
        // Builds a "公式" rule. The displayed source replaces every '?' with the raw values, so
        // "A+?=B" with "1,2" shows "A+1,2=B". The formula is split at comparison signs into
        // operands, and each neighbouring pair becomes one comparison. "A<B<C" yields "A<B" and
        // "B<C", and a number is kept only if it passes both.
        Section.Rule rule = new Section.Rule();
        Section.Item item = new Section.Item();
        item.setKind(1);
        if (StringUtils.isNullOrTrimmedEmpty(values)) {
            rule.setSource(formula);
        } else {
            rule.setSource(formula.replace("?", values));
        }
        item.setFormula(formula);
        item.setValues(values);
        item.setText(rule.getSource());
        rule.setCondition(item);
        rule.setText("公式");
        List<String> matched = new ArrayList<>();
        // candidates is null for empty values, which makes matchesFormulas treat any '?' as 0.
        String[] candidates = !StringUtils.isEmpty(values) ? values.split(",") : null;
        List<String> operands = new ArrayList<>();
        List<String> comparisons = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        int length = formula.length();
        String operator = "";
        int index = 0;
        for (int pos = 0; pos < length; pos++) {
            char current = formula.charAt(pos);
            if (pos < length - 1) {
                int nextPos = pos + 1;
                char next = formula.charAt(nextPos);
                // '>=' and '<=' close the current operand as one two-character operator, and pos
                // then skips the '='.
                if (next == '=' && (current == '>' || current == '<')) {
                    operands.add(builder.toString());
                    builder.delete(0, builder.length());
                    // index points at the left operand of the next comparison, so each comparison
                    // reuses the previous right operand as its left.
                    if (operands.size() >= 2) {
                        String left = operands.get(index);
                        index++;
                        comparisons.add(left + operator + operands.get(index));
                    }
                    operator = "" + current + next;
                    pos = nextPos;
                } else if (current != '=' && current != '\u2260' && current != '>' && current != '<') {
                    builder.append(current);
                } else {
                    operands.add(builder.toString());
                    builder.delete(0, builder.length());
                    if (operands.size() >= 2) {
                        String left = operands.get(index);
                        index++;
                        comparisons.add(left + operator + operands.get(index));
                    }
                    operator = String.valueOf(current);
                }
            } else {
                // The final character closes the last operand. A formula with no comparison sign
                // yields no comparisons, so every number in the pool matches.
                builder.append(current);
                operands.add(builder.toString());
                if (operands.size() >= 2) {
                    comparisons.add(operands.get(index) + operator + operands.get(index + 1));
                }
            }
        }
        // Every number in the pool is checked; the target then shows the kept count, e.g.
        // "(120组)".
        for (String group : groups) {
            if (matchesFormulas(comparisons, group, candidates)) {
                matched.add(group);
            }
        }
        rule.setTarget("(" + matched.size() + "组)");
        rule.setTags(matched);
        return rule;
    }

    /**
     * Returns the live pool list, not a copy.
     */
    public List<String> getGroups() {
        return groups;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    /**
     * Rebuilds a tolerance group from its stored cells and items against this pool, as
     * collectRuleItems does for top-level conditions, then wraps the child rules with buildResult
     * using the group's tolerance. A null group yields null.
     */
    public Section.Rule createGroupRule(Section.ConditionGroup group, int type) {
        if (group == null) {
            return null;
        }
        int tolerance = group.getTolerance();
        List<Section.Rule> rules = new ArrayList<>();
        for (Section.Cell cell : group.getCells()) {
            String values = cell.getValues();
            // A trailing ';' is padded as in collectRuleItems, so a final empty value survives
            // split.
            if (values.endsWith(";")) {
                values = values + " ";
            }
            String[] valueArr = values.split(";");
            Section.Rule rule = buildCellRule(type, cell.getStart(), cell.getMode(), cell.getTitle(), cell.getInvert() == 0,
                    cell.getNumber(), Arrays.asList(valueArr), cell.getExtra());
            rule.setSort(cell.getSort());
            rules.add(rule);
        }
        for (Section.Item item : group.getItems()) {
            Section.Rule rule = createFormulaRule(item.getFormula(), item.getValues(), item.getInvert() == 0);
            rule.setSort(item.getSort());
            rules.add(rule);
        }
        return buildResult(rules, tolerance);
    }
}
