package com.drasatro.plw.act.glw;

import com.drasatro.common.utils.App;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.component.trend.LevelPickerDialog;

import app.content.Section;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static methods and no fields, so every call works solely on the lists and objects
 * passed in and calls do not affect one another.
 */
public class LotteryFilter {
    /**
     * 根据免选标签取得对应的定位模式（X 表示免选位）
     */
    @SuppressWarnings("ConstantConditions")
    public static String normalize(String raw) {
        // The label branches return fixed position patterns; a raw value that none of them names
        // falls through unchanged, so callers that already hold a pattern such as ABCD or one with
        // X letters get it back as is. Callers index the result with charAt at positions where a
        // number holds X, so the returned pattern must be at least that long.
        if ("".equals(raw) || "".equals(raw))
            return "";
        if ("".equals(raw) || "".equals(raw))
            return "";
        if ("".equals(raw) || "".equals(raw))
            return "";
        if ("".equals(raw) || "".equals(raw))
            return "";
        if ("".equals(raw))
            return "";
        if ("".equals(raw))
            return "";
        // These labels select the pattern with no X, so every position of a number is tested.
        if ("".equals(raw) ||
                "".equals(raw) ||
                "".equals(raw) ||
                "".equals(raw))
            return "ABCD";
        return raw;
    }

    private static String normalizeFor(String raw, int type) {
        // Type 11 ignores the label and counts every position; the sum and sum-tail filters call
        // this instead of normalize so that this type can never skip a position.
        if (type == 11)
            return "ABCD";
        return normalize(raw);
    }

    private static String encodeList(List<String> datas) {
        // Encodes with isZS clear, where 小 becomes 1 and 中 adds nothing, which suits two-way
        // labels such as 大小; only the big/mid/small filter asks for the three-way mapping.
        return encodeListWith(datas, false);
    }

    /**
     * 把标签文字编码成 0/1/2，多个标签之间用分号隔开
     */
    private static String encodeListWith(List<String> datas, boolean isZS) {
        // A null or empty list encodes to nothing, so the cell receives no values rather than a
        // stray separator.
        if (datas == null || datas.isEmpty())
            return "";
        StringBuilder sbTag = new StringBuilder();
        final int size = datas.size();
        for (int i = 0; i < size; i++) {
            String tag = datas.get(i);
            // The separator goes before every tag except the first, so n tags yield n-1
            // semicolons.
            if (i > 0) {
                sbTag.append(";");
            }
            for (int j = 0; j < tag.length(); j++) {
                char ch = tag.charAt(j);
                // Listed characters map to one digit each: 单, 质, 大, 0, A and a become 0, while 双,
                // 合, 1, B and b become 1, and 2 stays 2; characters without a case add nothing.
                // Example: the tags 单双 and 大小 encode to 01;01.
                switch (ch) {
                    case '单':
                    case '质':
                    case '大':
                    case '0':
                    case 'A':
                    case 'a':
                        sbTag.append(0);
                        break;
                    case '双':
                    case '合':
                    case '1':
                    case 'B':
                    case 'b':
                        sbTag.append(1);
                        break;
                    case '2':
                        sbTag.append(2);
                        break;
                    // 中 only has a code in the three-way mapping, so the tag 大中小 encodes to 01 in
                    // the two-way mapping and to 012 in the three-way one.
                    case '中':
                        if (isZS)
                            sbTag.append(1);
                        break;
                    // 小 is the second of two categories (1) in the two-way mapping but the third
                    // (2) in the three-way one.
                    case '小':
                        if (isZS) {
                            sbTag.append(2);
                        } else {
                            sbTag.append(1);
                        }
                        break;
                    case 'x':
                    case 'X':
                        sbTag.append("");
                        break;
                }
            }
        }
        return sbTag.toString();
    }

    /**
     * 三个数中存在相邻的两个（0 与 9 视为相邻）
     */
    public static boolean isSequentialTriple(int a, int b, int c) {
        // True when a and b or b and c are consecutive, or when a is 0 and c is 9; callers pass
        // sorted digits, so a 9-0 wrap shows up as first 0 and last 9. Examples: (2,3,7) and
        // (0,4,9) are true, (1,3,5) is false.
        return (c == 9 && a == 0) || a + 1 == b || b + 1 == c;
    }

    /**
     * true 存在5码对，false 没有
     */
    public static boolean hasFivePair(int a, int b, int c) {
        // True when a later argument is exactly five more than an earlier one; the test only looks
        // upward, so digits must come in ascending order. Example: (1,3,6) is true through 1+5 =
        // 6, while (6,3,1) is false.
        return ((a + 5) == b || (a + 5) == c||(b + 5) == c);
    }

    /**
     * 两个数相邻（0 与 9 视为相邻）
     */
    public static boolean isAdjacent(int a, int b) {
        // Order matters: (3,4) and (0,9) are true but (4,3) and (9,0) are false, which is why the
        // callers in this class pass sorted digits.
        return ((b == 9 && a == 0) || a + 1 == b);
    }

    /**
     * 三个数相连（含跨越 9、0 的情况）
     */
    public static boolean isAdjacentTriple(int a, int b, int c) {
        // Besides a plain run such as (4,5,6), two sorted wrap forms count: (0,1,9) for 9-0-1 and
        // (0,8,9) for 8-9-0; (0,5,9) is false because the middle digit must sit next to one end.
        return (c == 9 && a == 0 && (b == 8 || b == 1) || a + 1 == b && b + 1 == c);
    }

    /**
     * 四个数相连（含跨越 9、0 的情况）
     */
    public static boolean isAdjacentQuad(int a, int b, int c, int d) {
        // With sorted input the wrap runs appear as (0,1,2,9) for 9-0-1-2, (0,1,8,9) for 8-9-0-1
        // and (0,7,8,9) for 7-8-9-0, next to plain runs such as (3,4,5,6).
        return (a + 1 == b && b + 1 == c && c + 1 == d) ||
                (d == 9 && a == 0 && c == 8 && (b == 1 || b == 7)) ||
                (d == 9 && a == 0 && b == 1 && c == 2);
    }

    /**
     * 五个数相连（含跨越 9、0 的情况）
     */
    public static boolean isAdjacentFive(int a, int b, int c, int d, int e) {
        // Each wrap case is a sorted form of a run through 9 and 0: 01239 is 9-0-1-2-3, 01289 is
        // 8-9-0-1-2, 01789 is 7-8-9-0-1 and 06789 is 6-7-8-9-0.
        return (a + 1 == b && b + 1 == c && c + 1 == d && d + 1 == e) ||
                (a == 0 && b == 1 && c == 2 && d == 3 && e == 9) ||
                (a == 0 && b == 1 && c == 2 && d == 8 && e == 9) ||
                (a == 0 && b == 1 && c == 7 && d == 8 && e == 9) ||
                (a == 0 && b == 6 && c == 7 && d == 8 && e == 9)
                ;
    }

    /**
     * 两个数相差 5
     */
    public static boolean isFivePair(int a, int b) {
        // Only b above a counts: (2,7) is true and (7,2) is false, so callers give the smaller
        // digit first.
        return ((a + 5) == b);
    }

    // 把模式中的 X 展开成 0~9 的全部号码
    private static void expandPattern(List<String> values, String pattern, char[] chars, int pos) {
        // Once every position is filled the buffer is copied into a new string, so later writes to
        // chars cannot change entries already added. chars must be as long as the wanted output
        // and pattern must cover each of its positions.
        if (pos >= chars.length) {
            values.add(new String(chars));
            return;
        }

        // Each X multiplies the output by ten: 1X3X yields 100 entries from 1030 to 1939, while a
        // pattern without X yields exactly itself.
        if (pattern.charAt(pos) == 'X' || pattern.charAt(pos) == 'x') {
            final String numbers = "0123456789";
            for (int i = 0; i < numbers.length(); i++) {
                chars[pos] = numbers.charAt(i);
                expandPattern(values, pattern, chars, pos + 1);
            }
        } else {
            chars[pos] = pattern.charAt(pos);
            expandPattern(values, pattern, chars, pos + 1);
        }
    }

    /**
     * Generates arrangements by swapping each later character into offset and recursing; the map
     * keys collapse repeats, so 112 produces three keys (112, 121, 211) rather than six.
     */
    public static void permute(char[] chars, int offset, Map<String, Boolean> matchList) {
        final int length = chars.length;
        // Reaching the last position ends the recursion because one remaining character has a
        // single arrangement; an empty array never reaches it and adds nothing.
        if (offset == length - 1) {
            matchList.put(new String(chars), true);
        } else {
            for (int i = offset; i < length; i++) {
                char t = chars[offset];
                chars[offset] = chars[i];
                chars[i] = t;
                permute(chars, offset + 1, matchList);
                // Swapping back restores the order from before this branch, so the next iteration
                // swaps from the same starting arrangement instead of a shuffled one.
                t = chars[offset];
                chars[offset] = chars[i];
                chars[i] = t;
            }
        }
    }

    // 每个位置取一个候选字符，排序后作为组合键
    public static void enumerateCombos(Map<String, Boolean> matchList, String[] tags, char[] chars, int offset) {
        // When every position holds a pick, the key goes through StringUtils.sortChars so the same
        // digits picked in any order share one key; applyContainsFilter looks keys up with digits
        // it sorts by Arrays.sort, so both must give the same order.
        if (offset == chars.length)
            matchList.put(StringUtils.sortChars(new String(chars)), true);
        else {
            int last = offset + 1;
            // Each position tries every character of its own tag, so the number of visits is the
            // product of the tag lengths; for tags 12 and 3 the picks are 1+3 and 2+3.
            for (int x = 0, xLength = tags[offset].length(); x < xLength; x++) {
                chars[offset] = tags[offset].charAt(x);
                enumerateCombos(matchList, tags, chars, last);
            }
        }
    }

    /**
     * Builds one string per choice of index into each source string, dropping choices that reuse
     * an index; applyPermutationFilter passes the same digit string in every slot, so this yields
     * ordered arrangements of distinct slots. Example: two sources of 123 give 12, 13, 21, 23, 31
     * and 32.
     */
    public static void enumerateDistinct(Map<String, Boolean> matchList, String[] source, int[] indexes, int offset) {
        if (offset == indexes.length) {
            // 下标不能重复
            char[] chars = new char[indexes.length];
            // The duplicate test runs while chars is being filled, so a reused index returns
            // before the partly built string is stored.
            for (int i = 0, length = indexes.length; i < length; i++) {
                for (int j = i + 1; j < length; j++) {
                    if (indexes[i] == indexes[j])
                        return;
                }

                chars[i] = source[i].charAt(indexes[i]);
            }
            matchList.put(new String(chars), true);
        } else {
            final int last = offset + 1;
            for (int i = 0, length = source[offset].length(); i < length; i++) {
                indexes[offset] = i;
                enumerateDistinct(matchList, source, indexes, last);
            }
        }
    }

    /**
     * Two modes by sectionType: 1 tests each number's 012-road shape against one tag, any other
     * value removes numbers whose road ratio is selected. A digit's road is its remainder mod 3:
     * 0, 3, 6, 9 are road 0, 1, 4, 7 road 1 and 2, 5, 8 road 2.
     */
    public static void applyCountShapeFilter(List<String> selectedCounts,
                                             List<String> selectedValues,
                                             List<String> matchList,
                                             Section.Rule rule,
                                             Section.Cell cell,
                                             String rawTags,
                                             String tagsToDisplay,
                                             int sectionType, boolean isFullScan, boolean isExclude) {
        if (sectionType == 1) {
            // The level is 0 when this shape filter keeps matching numbers and 1 when it removes
            // them.
            cell.setLevel(isExclude ? 0 : 1);

            // With one selected value that value is the tag; with two or more the second is used,
            // so an empty selection throws here.
            String filterTag = selectedValues.size() == 1 ? selectedValues.get(0) : selectedValues.get(1);
            // A full scan ignores positions and compares only how many digits fall on each road.
            if (isFullScan) {
                int s = 0;
                int b = 0;
                int z = 0;
                // Counts the 0, 1 and 2 characters of the tag; other characters do not count. Tag
                // 0012 gives two road-0, one road-1 and one road-2 slots.
                for (int i = 0, length = filterTag.length(); i < length; i++) {
                    char ch = filterTag.charAt(i);
                    switch (ch) {
                        case '0':
                            s++;
                            break;
                        case '1':
                            b++;
                            break;
                        case '2':
                            z++;
                            break;
                        default:
                            break;
                    }
                }
                // Example with tag 0012: 3942 has 3 and 9 on road 0, 4 on road 1 and 2 on road 2,
                // so its counts equal the tag's and it matches. Non-digit characters such as X
                // fall on no road.
                for (String num : selectedCounts) {
                    int is = 0;
                    int ib = 0;
                    int iz = 0;
                    for (int i = 0, length = num.length(); i < length; i++) {
                        char ch = num.charAt(i);
                        switch (ch) {
                            case '0':
                            case '3':
                            case '6':
                            case '9':
                                is++;
                                break;
                            case '1':
                            case '4':
                            case '7':
                                ib++;
                                break;
                            case '2':
                            case '5':
                            case '8':
                                iz++;
                                break;
                        }
                    }
                    // Matches are appended only when isExclude is set and non-matches only when it
                    // is clear, so isExclude decides which side survives.
                    if (s == is && b == ib && z == iz) {
                        if (isExclude) {
                            matchList.add(num);
                        }
                    } else if (!isExclude) {
                        matchList.add(num);
                    }
                }
            } else {

                // Outside a full scan the tag is read position by position under the normalized
                // pattern.
                String exclusion = normalize(rawTags);
                mainLoop:
                for (String num : selectedCounts) {
                    // The pattern is indexed only at positions where the number holds X, thanks to
                    // the short-circuit, so it must reach at least that far.
                    for (int i = 0, length = num.length(); i < length; i++) {
                        char ch = num.charAt(i);
                        // 免选位与定位模式不一致的号码直接保留
                        if (ch == 'X' && exclusion.charAt(i) != ch) {
                            matchList.add(num);
                            continue mainLoop;
                        }
                    }

                    boolean match = true;
                    for (int i = 0, length = num.length(); i < length; i++) {
                        char ch = num.charAt(i);
                        // Tag positions are consumed left to right and the loop stops when the tag
                        // runs out, so a short tag constrains only the leading digits; tag
                        // characters other than 0, 1 and 2 constrain nothing. Example: tag 012
                        // against 3782 checks 3, 7 and 8 and matches without looking at the 2.
                        if (i < filterTag.length()) {
                            char filter = filterTag.charAt(i);
                            if ((filter == '0' && ch != '0' && ch != '3' && ch != '6' && ch != '9') ||
                                    (filter == '1' && ch != '1' && ch != '4' && ch != '7') ||
                                    (filter == '2' && ch != '2' && ch != '5' && ch != '8')) {
                                match = false;
                                break;
                            }
                        } else
                            break;
                    }
                    // Same keep rule as the full scan: matches survive only with isExclude,
                    // non-matches only without it.
                    if (match && isExclude || !match && !isExclude) {
                        matchList.add(num);
                    }
                }
            }

            rule.setText("012路");
            // The source shows the display tags in a full scan or the raw pattern otherwise, then
            // 保留 when matches were kept or 排除 when they were removed, then the tag used.
            if (isExclude)
                rule.setSource((isFullScan ? tagsToDisplay : rawTags) + " 保留 " + filterTag + "");
            else
                rule.setSource((isFullScan ? tagsToDisplay : rawTags) + " 排除 " + filterTag + "");
            // All selected values are encoded, not just the tag used above; a value made of 0, 1
            // and 2 encodes to itself.
            cell.setValues(encodeList(selectedValues));
        } else {
            // Ratio mode: each number's count per road is written as s:b:z and compared with the
            // selected ratios.
            String pattern = normalize(rawTags);
            for (String num : selectedCounts) {
                int s = 0;
                int b = 0;
                int z = 0;
                for (int i = 0, length = num.length(); i < length; i++) {
                    char ch = num.charAt(i);
                    // X digits are skipped in every case, and pattern X positions are skipped
                    // unless this is a full scan; the length guard lets a short pattern leave
                    // trailing positions counted.
                    if (ch == 'X' || (!isFullScan && i < pattern.length() && pattern.charAt(i) == 'X'))
                        continue;

                    // Anything that is not road 0 or road 1 falls to default and counts as road 2.
                    // Example: 1357 gives 3 on road 0, 1 and 7 on road 1 and 5 on road 2, so its
                    // ratio is 1:2:1.
                    switch (ch) {
                        case '0':
                        case '3':
                        case '6':
                        case '9':
                            s++;
                            break;
                        case '1':
                        case '4':
                        case '7':
                            b++;
                            break;
                        default:
                            z++;
                            break;
                    }
                }
                String v = String.valueOf(s) + ":" + b + ":" + z;
                // Ratio mode only removes: a number survives when its ratio is not selected, and
                // isExclude plays no part.
                if (!selectedValues.contains(v)) {
                    matchList.add(num);
                }
            }

            rule.setText("012路");
            rule.setSource((isFullScan ? tagsToDisplay : rawTags) + " 012路比 排除" + StringUtils.joinCollection(selectedValues, ","));
            cell.setValues(StringUtils.joinCollection(selectedValues, ";"));
        }

        // The target shows how many numbers matchList holds after this call, including any it held
        // before.
        rule.setTarget("(" + matchList.size() + "组)");
        rule.setTags(matchList);
    }

    /**
     * Keeps numbers whose distinct counted digits are drawn from the selected digit set, scored
     * against how many positions count and how many digits were selected.
     */
    public static void applyDigitSetFilter(List<String> selectedTags,
                                           List<String> selectedValues,
                                           List<String> matchList,
                                           Section.Rule rule,
                                           Section.Cell cell,
                                           String rawTags,
                                           String tagsToDisplay,
                                           boolean isFullScan, boolean isExclude) {
        // All selected values are joined into one sorted digit string; its length, duplicates
        // included, bounds the score below.
        String verifies = StringUtils.sortChars(StringUtils.joinCollection(selectedValues, ""));
        Set<Character> digitChars = new HashSet<>();
        String exclusion = normalize(rawTags);
        for (String num : selectedTags) {
            // The set is reused across numbers and cleared each time, so one number's digits never
            // leak into the next.
            digitChars.clear();
            int total = 0;
            // Pattern-mismatched numbers are passed through untested only when isExclude is clear
            // and this is not a full scan.
            if (!isExclude && !isFullScan) {
                boolean selected = true;
                for (int i = 0, length = num.length(); i < length; i++) {
                    char ch = num.charAt(i);
                    if (ch == 'X' && exclusion.charAt(i) != ch) {
                        selected = false;
                        break;
                    }
                }
                if (!selected) {
                    matchList.add(num);
                    continue;
                }
            }

            for (int i = 0, length = num.length(); i < length; i++) {
                char ch = num.charAt(i);
                // In a full scan every position counts; otherwise X in the number or in the
                // pattern skips the position. total counts positions with repeats, while
                // digitChars keeps each digit once.
                if (isFullScan || (ch != 'X' && exclusion.charAt(i) != 'X')) {
                    digitChars.add(ch);
                    total++;
                }
            }

            int exists = 0;
            for (Character ch : digitChars) {
                if (verifies.contains(String.valueOf(ch))) {
                    exists++;
                }
            }

            // A number survives when at least min(total, selected length) of its distinct digits
            // are selected. With 12 selected, 1254 has both and survives while 1534 has only 1 and
            // is dropped; with 1234 selected, 1123 has three distinct digits against a bound of
            // four and is dropped. With nothing selected the bound is zero and every number
            // survives.
            if (exists >= Math.min(total, verifies.length())) {
                matchList.add(num);
            }
        }

        rule.setText("复式");
        if (isFullScan) {
            rule.setSource(tagsToDisplay + " " + StringUtils.sortChars(StringUtils.joinCollection(selectedValues, "")));
        } else
            rule.setSource(rawTags + " " + StringUtils.sortChars(StringUtils.joinCollection(selectedValues, "")));
        rule.setTarget("(" + matchList.size() + "组)");
        rule.setTags(matchList);
        cell.setValues(StringUtils.joinCollection(selectedValues, ";"));
    }

    /**
     * Tests absolute differences between digits against the selected differences 0 to 9, in three
     * modes chosen by sectionType and rawTags.
     */
    public static void applyDiffFilter(List<String> selectedNums,
                                      List<String> tags,
                                      List<String> matchList,
                                      Section.Rule rule,
                                      Section.Cell cell,
                                      String rawTags,
                                      int sectionType,
                                      String tagsToDisplay,
                                      boolean isFullScan, boolean isExclude) {

        // verifies[d] is 1 when difference d was selected; a non-numeric value throws and one
        // outside 0 to 9 does not fit the array.
        int[] verifies = new int[10];
        Arrays.fill(verifies, 0);
        for (String s : tags) {
            verifies[Integer.parseInt(s)] = 1;
        }

        // Type 102, a full scan, or a raw pattern of ABCDE in any case compare every pair of non-X
        // positions. Example: with 5 selected, 1627 hits through |1-6| = 5.
        if (sectionType == 102 ||
                isFullScan ||
                "ABCDE".equalsIgnoreCase(rawTags)) {
            for (String num : selectedNums) {
                // length is the last index, so i stops one short of the end and j reaches it,
                // visiting each unordered pair once.
                int length = num.length() - 1;
                // 任意两码之差
                boolean exists = false;
                mainLoop:
                for (int i = 0; i < length; i++) {
                    char ch1 = num.charAt(i);
                    if (ch1 != 'X') {
                        int left = Character.getNumericValue(ch1);
                        int start2 = i + 1;
                        for (int j = start2; j <= length; j++) {
                            char ch2 = num.charAt(j);
                            if (ch2 != 'X') {
                                int right = Character.getNumericValue(ch2);
                                int diff = Math.abs(left - right);
                                int pattern = verifies[diff];
                                boolean match = pattern == 1;
                                if (match) {
                                    exists = true;
                                }
                                // With isExclude the first selected difference appends the number
                                // and ends its search; without it every pair is checked so that
                                // exists records any hit.
                                if (isExclude && match) {
                                    matchList.add(num);
                                    break mainLoop;
                                }
                            }
                        }
                    }
                }

                // Without isExclude a number survives only if no pair showed a selected
                // difference.
                if (!exists && !isExclude)
                    matchList.add(num);
            }
        } else if (1001 == sectionType ||
                1002 == sectionType ||
                1003 == sectionType) {
            // Types 1001, 1002 and 1003 sort the number's digits and test one derived difference:
            // 1001 the top two, 1002 the bottom two, 1003 the full spread.
            int[] digits = new int[4];
            for (String num : selectedNums) {
                // Each slot is reset to 10 so unused slots sort after every real digit and the
                // first j entries hold the digits in order.
                digits[3] = 10;
                digits[2] = 10;
                digits[1] = 10;
                digits[0] = 10;
                int length = num.length();
                int j = 0;
                // The number may hold at most four non-X characters and at least one, since the
                // array has four slots and digits[j - 1] needs j above zero.
                for (int i = 0; i < length; i++) {
                    int ch1 = num.charAt(i);
                    if (ch1 != 'X' && ch1 != 'x') {
                        digits[j++] = ch1 - '0';
                    }
                }

                // Example: X739 sorts to 3, 7, 9, 10 with j = 3, giving diff1 = 9-3 = 6, diff2 =
                // 9-7 = 2 and diff3 = 7-3 = 4.
                Arrays.sort(digits);
                int max = digits[j - 1];
                int min = digits[0];
                int diff1 = max - min;

                // With fewer than three digits diff2 and diff3 stay -1, so types 1001 and 1002
                // cannot match and such numbers survive only without isExclude.
                int diff2 = -1;
                int diff3 = -1;
                if (j >= 3) {
                    diff2 = max - digits[j - 2];
                    diff3 = digits[1] - min;
                }

                boolean match = (1001 == sectionType && diff2 >= 0 && verifies[diff2] == 1) ||
                        (1002 == sectionType && diff3 >= 0 && verifies[diff3] == 1) ||
                        (1003 == sectionType && diff1 >= 0 && verifies[diff1] == 1);

                if (isExclude && match) {
                    matchList.add(num);
                } else if (!isExclude && !match) {
                    matchList.add(num);
                }
            }
        } else {
            // Other types subtract position by position under the normalized pattern.
            String exclusion = normalize(rawTags);
            mainLoop:
            for (String num : selectedNums) {
                for (int i = 0, length = num.length(); i < length; i++) {
                    char ch = num.charAt(i);
                    if (ch == 'X' && exclusion.charAt(i) != ch) {
                        matchList.add(num);
                        continue mainLoop;
                    }
                }

                // 依次相减得到的差值
                int diff = 0;
                boolean first = true;
                // The first counted digit starts the running value and each later one is
                // subtracted from it: with all four positions counted, 9521 gives 9-5-2-1 = 1 and
                // 1234 gives 1-2-3-4 = -8, whose absolute value 8 is looked up.
                for (int i = 0, length = num.length(); i < length; i++) {
                    char ch = num.charAt(i);
                    if (ch != 'X' && exclusion.charAt(i) != 'X') {
                        if (first) {
                            diff = Character.getNumericValue(ch);
                            first = false;
                        } else {
                            diff -= Character.getNumericValue(ch);
                        }
                    }
                }

                // 差值超过 9 不在可选的 0～9 之中，不算命中
                boolean match = Math.abs(diff) < verifies.length && verifies[Math.abs(diff)] == 1;
                // Numbers with X where the pattern counts the position were appended above
                // regardless of isExclude; the rest follow the usual keep rule.
                if ((isExclude && match) ||
                        (!isExclude && !match)) {
                    matchList.add(num);
                }
            }
        }

        rule.setText("差值");
        String sums;
        // 保留 labels a run that kept matches and 排除 one that removed them; the selected differences
        // follow, sorted.
        if (isExclude)
            sums = "保留";
        else
            sums = "排除";
        if (isFullScan) {
            rule.setSource(tagsToDisplay + " " + sums + StringUtils.sortChars(StringUtils.joinCollection(tags, "")));
        } else {
            rule.setSource(rawTags + " " + sums + StringUtils.sortChars(StringUtils.joinCollection(tags, "")));
        }
        rule.setTarget("(" + matchList.size() + "组)");
        rule.setTags(matchList);
        cell.setValues(StringUtils.joinCollection(tags, ";"));
    }

    /**
     * Two modes: sectionType 1 classifies repeat counts such as pairs, triples and full houses;
     * any other type compares the letter shape of each number, in which equal digits share a
     * letter.
     */
    public static void applyRepeatFilter(List<String> selectedCounts,
                                         List<String> selectedValues,
                                         List<String> matchList,
                                         Section.Rule rule,
                                         Section.Cell cell,
                                         String rawTags,
                                         String tagsToDisplay,
                                         int sectionType, boolean isFullScan, boolean isExclude, boolean isVS) {

        if (sectionType != 1) {
            List<String> includeExcludes = new ArrayList<>();

            // Digits 0 and 1 are stripped from each selected value, leaving its letter shape, such
            // as aabb, for comparison with the shapes built below.
            for (String es : selectedValues) {
                includeExcludes.add(es.replaceAll("0", "").replaceAll("1", ""));
            }

            String selectList = StringUtils.joinCollection(includeExcludes, "");
            // tag has four slots, one letter or X per position, so numbers may be at most four
            // characters long; letters has four entries for up to four distinct digits.
            char[] tag = new char[4];
            char[] letters = {'a', 'b', 'c', 'd'};
            String exclusion = normalize(rawTags);
            mainLoop:
            for (String num : selectedCounts) {
                int dup = 0;
                for (int i = 0, length = num.length(); i < length; i++) {
                    char ch = num.charAt(i);
                    // Outside a full scan, pattern mismatches are appended untested, and positions
                    // that are X in the number or the pattern get X so the regex below drops them.
                    if (!isFullScan) {
                        if (ch == 'X' && exclusion.charAt(i) != ch) {
                            matchList.add(num);
                            continue mainLoop;
                        }
                        if (ch == 'X' || exclusion.charAt(i) == 'X') {
                            tag[i] = 'X';
                            continue;
                        }
                    }

                    // The first counted position opens letter a; later positions reuse the letter
                    // of the nearest earlier equal non-X digit or open the next unused letter, and
                    // when the first position is skipped dup is still 0 so the first counted digit
                    // still gets a. Example: 3533 becomes abaa and 7722 becomes aabb.
                    if (i == 0) {
                        tag[i] = letters[0];
                        dup++;
                    } else {
                        int j;
                        for (j = i - 1; j >= 0; j--) {
                            if (ch == num.charAt(j) && tag[j] != 'X') {
                                tag[i] = tag[j]; // 取相同数字位置的字母
                                break;
                            }
                        }

                        if (j < 0) {
                            tag[i] = letters[dup];
                            dup++;
                        }
                    }
                }

                // Removing everything but a to d discards the X slots: with the first position
                // free, 1722 yields Xabb and is compared as abb.
                String letter = String.valueOf(tag).replaceAll("[^abcd]", "");
                boolean match = includeExcludes.contains(letter);
                if ((isExclude && match) ||
                        (!isExclude && !match)) {
                    matchList.add(num);
                }
            }

            rule.setText("重号");
            String exclusiveStr = isExclude ? "" : "";
            if (isFullScan) {
                rule.setSource(tagsToDisplay + exclusiveStr + selectList);
            } else
                rule.setSource(rawTags + exclusiveStr + selectList);

            // The cell gets the stripped shapes through the two-way encoding, in which a becomes
            // 0, b becomes 1 and other letters add nothing.
            cell.setValues(encodeList(includeExcludes));
        } else {
            // Repeat-count mode tallies each counted digit in groupInfo; the map is reused and
            // cleared per number.
            Map<Character, Integer> groupInfo = new HashMap<>(6);
            String exclusion = normalize(rawTags);
            for (String num : selectedCounts) {
                // Pattern mismatches pass untested only outside a full scan and when isVS is
                // clear.
                if (!isVS && !isFullScan) {
                    boolean selected = true;
                    for (int i = 0, length = num.length(); i < length; i++) {
                        char ch = num.charAt(i);
                        if (ch == 'X' && exclusion.charAt(i) != ch) {
                            selected = false;
                            break;
                        }
                    }
                    if (!selected) {
                        matchList.add(num);
                        continue;
                    }
                }

                groupInfo.clear();
                int mostRepeatCount = 0;
                int realCount = 0;
                // mostRepeatCount is the size of the largest group, realCount the number of
                // counted positions and, afterwards, groupInfo.size() the number of distinct
                // digits. Example: 11223 gives groups of 2, 2 and 1, so 2, 5 and 3.
                for (int i = 0, length = num.length(); i < length; i++) {
                    char ch = num.charAt(i);
                    if (isFullScan || (ch != 'X' && exclusion.charAt(i) != 'X')) {
                        Integer count = groupInfo.get(ch);
                        count = (count != null ? count : 0) + 1;
                        groupInfo.put(ch, count);
                        mostRepeatCount = Math.max(mostRepeatCount, count);
                        realCount++;
                    }
                }

                boolean match = false;
                int differentCount = groupInfo.size();
                String similarTips = String.valueOf(mostRepeatCount);
                // A number matches when any selected tag fits: 2, 3 and 4 need a group at least
                // that large; 5 needs a group of four or more, two pairs among four counted
                // positions, two pairs and a single among five, or a triple with a pair; 6 needs
                // five equal digits; 7 needs a triple with a pair or five equal digits. 11223 thus
                // matches 2 and 5 but not 3.
                for (String tag : selectedValues) {
                    if ("7".equals(tag)) {
                        if ((differentCount == 2 && mostRepeatCount == 3 && realCount == 5) ||
                                (differentCount == 1 && mostRepeatCount == 5 && realCount == 5)) {
                            match = true;
                            break;
                        }
                    } else if ("6".equals(tag)) {
                        if (differentCount == 1 && mostRepeatCount == 5 && realCount == 5) {
                            match = true;
                            break;
                        }
                    } else if (String.valueOf(2).equals(tag) && mostRepeatCount >= 2 ||
                            String.valueOf(3).equals(tag) && mostRepeatCount >= 3 ||
                            String.valueOf(4).equals(tag) && mostRepeatCount >= 4 ||
                            String.valueOf(5).equals(tag) && mostRepeatCount >= 4 ||
                            String.valueOf(5).equals(tag) && (mostRepeatCount == 2 && differentCount == 2 && realCount == 4) ||
                            String.valueOf(5).equals(tag) && (mostRepeatCount == 2 && differentCount == 3 && realCount == 5) ||
                            String.valueOf(5).equals(tag) && (mostRepeatCount == 3 && differentCount == 2 && realCount == 5)) {
                        match = true;
                        break;
                    }
                }

                // isExclude keeps the matches and its absence keeps the rest.
                if (match && isExclude || !match && !isExclude) {
                    matchList.add(num);
                }
            }

            rule.setText("重号");
            StringBuilder sbTag = new StringBuilder();
            // Each known tag adds its label and a full-width comma, the last comma being trimmed;
            // tags outside 2 to 7 add nothing.
            for (String o : selectedValues) {
                if ("2".equals(o)) {
                    sbTag.append("含重号，");
                } else if ("3".equals(o)) {
                    sbTag.append("含三重，");
                } else if ("4".equals(o)) {
                    sbTag.append("含四重，");
                } else if ("5".equals(o)) {
                    sbTag.append("两对或葫芦，");
                } else if ("6".equals(o)) {
                    sbTag.append("五重，");
                } else if ("7".equals(o)) {
                    sbTag.append("三带二，");
                }
            }
            String selectTags = sbTag.toString();
            if (selectTags.endsWith("，")) {
                selectTags = selectTags.substring(0, selectTags.length() - 1);
            }

            if (isFullScan) {
                rule.setSource(tagsToDisplay + " " + selectTags);
            } else
                rule.setSource(rawTags + " " + selectTags);


            cell.setValues(StringUtils.joinCollection(selectedValues, ";"));
        }

        rule.setTarget("(" + matchList.size() + "组)");
        rule.setTags(matchList);
    }

    /**
     * 按四码或五码的组合形态过滤
     */
    public static void applyPatternFilter(List<String> selectedCounts, List<String> selectedValues, List<String> matchList, Section.Rule rule, Section.Cell cell, boolean isExclude) {
        // Scratch buffers are shared by all numbers: chars and chars5 hold sorted characters, nums
        // the digits and checkList one flag per shape, indexed by shape id minus one.
        char[] chars = new char[4];
        char[] chars5 = new char[5];
        int[] nums = new int[5];
        int[] checkList = new int[12];
        // Shape ids 1 to 12 arrive as strings; the map turns the selection into a lookup so each
        // shape is tested with one get.
        Map<String, Boolean> selectedPatternMap = new HashMap<>();
        for(String s:selectedValues){
            selectedPatternMap.put(s,Boolean.TRUE);
        }
        for (String num : selectedCounts) {

            // Only lengths four and five are handled; a number of any other length is appended by
            // neither branch and so is dropped whatever isExclude says.
            int dup = num.length();

            if (dup == 4) {
                chars[0] = num.charAt(0);
                chars[1] = num.charAt(1);
                chars[2] = num.charAt(2);
                chars[3] = num.charAt(3);
                // Sorting suits the helper predicates, which only look upward; the number must be
                // all digits because each character is read as a value.
                Arrays.sort(chars);
                int aFirstDigit = chars[0] - '0';
                int bSecondDigit = chars[1] - '0';
                int cThirdDigit = chars[2] - '0';
                int dFourthDigit = chars[3] - '0';
                nums[0] = aFirstDigit;
                nums[1] = bSecondDigit;
                nums[2] = cThirdDigit;
                nums[3] = dFourthDigit;

                // Shape 1 is a double plus two digits five apart. Example: 1166 sorts to 1,1,6,6;
                // each double leaves two equal digits, not five apart, so shape 1 is 0.
                checkList[0] = (aFirstDigit == bSecondDigit && isFivePair(cThirdDigit, dFourthDigit)) || (nums[1] == nums[2] && isFivePair(nums[0], nums[3])) || (nums[2] == nums[3] && isFivePair(nums[0], nums[1])) ? 1 : 0;

                // Shape 2 is a double plus two adjacent digits, the 0-9 wrap included.
                checkList[1] = (nums[0] == nums[1] && isAdjacent(nums[2], nums[3])) || (nums[1] == nums[2] && isAdjacent(nums[0], nums[3])) || (nums[2] == nums[3] && isAdjacent(nums[0], nums[1])) ? 1 : 0;

                // Shape 3 splits the four into one adjacent pair and one five-apart pair, trying
                // four splits of the sorted digits.
                checkList[2] = (isAdjacent(nums[0], nums[1]) && isFivePair(nums[2], nums[3])) || (isFivePair(nums[0], nums[1]) && isAdjacent(nums[2], nums[3])) || (isAdjacent(nums[0], nums[3]) && isFivePair(nums[1], nums[2])) || (isFivePair(nums[0], nums[3]) && isAdjacent(nums[1], nums[2])) ? 1 : 0;

                // Shape 4 needs two adjacent pairs, either the two halves or the outer and inner
                // pairs. Example: 1289 sorts as 1,2,8,9 and matches through 1-2 and 8-9.
                checkList[3] = (isAdjacent(nums[0], nums[1]) && isAdjacent(nums[2], nums[3])) || (isAdjacent(nums[0], nums[3]) && isAdjacent(nums[1], nums[2])) ? 1 : 0;

                // Shape 5 pairs the first with the third and the second with the fourth sorted
                // digits, each five apart; 1166 matches as 1-6 twice.
                checkList[4] = (isFivePair(nums[0], nums[2]) && isFivePair(nums[1], nums[3])) ? 1 : 0;

                // Shape 6 is two doubles, such as 1166 or 3333.
                checkList[5] = (aFirstDigit == bSecondDigit && cThirdDigit == dFourthDigit) ? 1 : 0;


                // A number matches when any selected shape's flag is set; comparing with
                // Boolean.TRUE treats unselected ids, which map to null, as false.
                boolean match = (selectedPatternMap.get("1") == Boolean.TRUE && checkList[0] == 1) ||
                        (selectedPatternMap.get("2") == Boolean.TRUE && checkList[1] == 1) ||
                        (selectedPatternMap.get("3") == Boolean.TRUE && checkList[2] == 1) ||
                        (selectedPatternMap.get("4") == Boolean.TRUE && checkList[3] == 1) ||
                        (selectedPatternMap.get("5") == Boolean.TRUE && checkList[4] == 1) ||
                        (selectedPatternMap.get("6") == Boolean.TRUE && checkList[5] == 1)
                        ;

                if (isExclude && match) {
                    matchList.add(num);
                } else if (!isExclude && !match) {
                    matchList.add(num);
                }

            } else if (dup == 5) {
                // All twelve flags are cleared because the five-digit path sets some of shapes 1
                // to 6 only conditionally and an earlier number may have left them set.
                for (int i = 0; i < checkList.length; i++) {
                    checkList[i] = 0;
                }
                chars5[0] = num.charAt(0);
                chars5[1] = num.charAt(1);
                chars5[2] = num.charAt(2);
                chars5[3] = num.charAt(3);
                chars5[4] = num.charAt(4);
                // As with four digits, sorting readies the upward-only helpers and the number must
                // be all digits.
                Arrays.sort(chars5);

                int aFirstDigit = chars5[0] - '0';
                int bSecondDigit = chars5[1] - '0';
                int cThirdDigit = chars5[2] - '0';
                int dFourthDigit = chars5[3] - '0';
                int eFifthDigit = chars5[4] - '0';
                nums[0] = aFirstDigit;
                nums[1] = bSecondDigit;
                nums[2] = cThirdDigit;
                nums[3] = dFourthDigit;
                nums[4] = eFifthDigit;

                // Shape 7 is a double whose other three digits form a run, wrap included. Example:
                // 11234 sorts to 1,1,2,3,4 and the double 1,1 leaves the run 2,3,4.
                checkList[6] = (aFirstDigit == bSecondDigit && isAdjacentTriple(cThirdDigit, dFourthDigit, eFifthDigit)) || (nums[1] == nums[2] && isAdjacentTriple(nums[0], nums[3], nums[4])) || (nums[2] == nums[3] && isAdjacentTriple(nums[0], nums[1], nums[4])) || (nums[3] == nums[4] && isAdjacentTriple(nums[0], nums[1], nums[2])) ? 1 : 0;

                // Shape 8 is a triple whose other two digits are adjacent, such as 22234.
                checkList[7] = (nums[0] == nums[1] && nums[1] == nums[2] && isAdjacent(nums[3], nums[4])) || (nums[1] == nums[2] && nums[2] == nums[3] && isAdjacent(nums[0], nums[4])) || (nums[2] == nums[3] && nums[3] == nums[4] && isAdjacent(nums[0], nums[1])) ? 1 : 0;

                // Shape 9 is a three-run plus a separate adjacent pair, with splits that use the
                // 0-9 wrap between first and last; 01234 passes as 0,1,2 with 3,4.
                checkList[8] = (isAdjacentTriple(nums[0], nums[1], nums[2]) && isAdjacent(nums[3], nums[4])) || (isAdjacent(nums[0], nums[1]) && isAdjacentTriple(nums[2], nums[3], nums[4])) || (isAdjacent(nums[0], nums[4]) && isAdjacentTriple(nums[1], nums[2], nums[3])) || (isAdjacentTriple(nums[0], nums[3], nums[4]) && isAdjacent(nums[1], nums[2])) ? 1 : 0;

                // Shape 10 is a triple with a double, such as 33355 or 33555.
                checkList[9] = (nums[0] == nums[1] && nums[1] == nums[2] && nums[3] == nums[4]) || (nums[0] == nums[1] && nums[2] == nums[3] && nums[3] == nums[4]) ? 1 : 0;

                // Shape 11 is a triple plus two digits five apart, such as 22249.
                checkList[10] = (nums[0] == nums[1] && nums[1] == nums[2] && isFivePair(nums[3], nums[4])) || (nums[1] == nums[2] && nums[2] == nums[3] && isFivePair(nums[0], nums[4])) || (nums[2] == nums[3] && nums[3] == nums[4] && isFivePair(nums[0], nums[1])) ? 1 : 0;

                // Shape 12 is a three-run plus two digits five apart, such as 12349 as 1,2,3 with
                // 4,9.
                checkList[11] = (isAdjacentTriple(nums[0], nums[1], nums[2]) && isFivePair(nums[3], nums[4])) || (isAdjacentTriple(nums[0], nums[3], nums[4]) && isFivePair(nums[1], nums[2])) || (isAdjacentTriple(nums[2], nums[3], nums[4]) && isFivePair(nums[0], nums[1])) ? 1 : 0;

                // The four-digit shapes are also scored for five digits, each only when its
                // stronger five-digit counterpart is absent, so a number with the stronger shape
                // is not flagged for the weaker one; shape 1 here waits on shape 11.
                if (checkList[10] == 0) {
                    // Shape 1 here is a double plus any five-apart pair among the other three
                    // digits, such as 11237 through 2-7.
                    if ((nums[0] == nums[1] && hasFivePair(nums[2], nums[3], nums[4])) || (nums[1] == nums[2] && hasFivePair(nums[0], nums[3], nums[4])) || (nums[2] == nums[3] && hasFivePair(nums[0], nums[1], nums[4])) || (nums[3] == nums[4] && hasFivePair(nums[0], nums[1], nums[2]))) {
                        checkList[0]=1;
                    }
                }

                // Shape 2 here needs shapes 7 and 8 absent, then a double plus a looser triple in
                // which only two digits must be adjacent, such as 11238 through 2-3.
                if (checkList[7] == 0 && checkList[6] == 0) {
                    if ((nums[0] == nums[1] && isSequentialTriple(nums[2], nums[3], nums[4])) || (nums[1] == nums[2] && isSequentialTriple(nums[0], nums[3], nums[4])) || (nums[2] == nums[3] && isSequentialTriple(nums[0], nums[1], nums[4])) || (nums[3] == nums[4] && isSequentialTriple(nums[0], nums[1], nums[2]))) {
                        checkList[1] = 1;
                    }
                }



                // Shape 3 here needs shape 12 absent, then one of ten splits into three digits and
                // two, where either the three hold an adjacent pair and the two are five apart, or
                // the three hold a five-apart pair and the two are adjacent.
                if (checkList[11] == 0) {
                    if ((isSequentialTriple(nums[0], nums[1], nums[2]) && isFivePair(nums[3], nums[4])) || (hasFivePair(nums[0], nums[1], nums[2]) && isAdjacent(nums[3], nums[4])) ||
                            (isSequentialTriple(nums[0], nums[1], nums[3]) && isFivePair(nums[2], nums[4])) || (hasFivePair(nums[0], nums[1], nums[3]) && isAdjacent(nums[2], nums[4])) ||
                            (isSequentialTriple(nums[0], nums[1], nums[4]) && isFivePair(nums[2], nums[3])) || (hasFivePair(nums[0], nums[1], nums[4]) && isAdjacent(nums[2], nums[3])) ||
                            (isSequentialTriple(nums[0], nums[2], nums[3]) && isFivePair(nums[1], nums[4])) || (hasFivePair(nums[0], nums[2], nums[3]) && isAdjacent(nums[1], nums[4])) ||
                            (isSequentialTriple(nums[0], nums[2], nums[4]) && isFivePair(nums[1], nums[3])) || (hasFivePair(nums[0], nums[2], nums[4]) && isAdjacent(nums[1], nums[3])) ||
                            (isSequentialTriple(nums[0], nums[3], nums[4]) && isFivePair(nums[1], nums[2])) || (hasFivePair(nums[0], nums[3], nums[4]) && isAdjacent(nums[1], nums[2])) ||
                            (isSequentialTriple(nums[1], nums[2], nums[3]) && isFivePair(nums[0], nums[4])) || (hasFivePair(nums[1], nums[2], nums[3]) && isAdjacent(nums[0], nums[4])) ||
                            (isSequentialTriple(nums[1], nums[2], nums[4]) && isFivePair(nums[0], nums[3])) || (hasFivePair(nums[1], nums[2], nums[4]) && isAdjacent(nums[0], nums[3])) ||
                            (isSequentialTriple(nums[1], nums[3], nums[4]) && isFivePair(nums[0], nums[2])) || (hasFivePair(nums[1], nums[3], nums[4]) && isAdjacent(nums[0], nums[2])) ||
                            (isSequentialTriple(nums[2], nums[3], nums[4]) && isFivePair(nums[0], nums[1])) || (hasFivePair(nums[2], nums[3], nums[4]) && isAdjacent(nums[0], nums[1]))) {
                        checkList[2] = 1;
                    }
                }


                // Shape 4 here needs shape 8 absent, then one of ten splits into a loose triple,
                // tested with isSequentialTriple, and an adjacent pair.
                if (checkList[8] == 0) {
                    if ((isSequentialTriple(nums[0], nums[1], nums[2]) && isAdjacent(nums[3], nums[4])) || (isSequentialTriple(nums[0], nums[1], nums[3]) && isAdjacent(nums[2], nums[4])) || (isSequentialTriple(nums[0], nums[1], nums[4]) && isAdjacent(nums[2], nums[3])) ||
                            (isSequentialTriple(nums[0], nums[2], nums[3]) && isAdjacent(nums[1], nums[4])) || (isSequentialTriple(nums[0], nums[2], nums[4]) && isAdjacent(nums[1], nums[3])) ||
                            (isSequentialTriple(nums[0], nums[3], nums[4]) && isAdjacent(nums[1], nums[2])) || (isSequentialTriple(nums[1], nums[2], nums[3]) && isAdjacent(nums[0], nums[4])) || (isSequentialTriple(nums[1], nums[2], nums[4]) && isAdjacent(nums[0], nums[3])) ||
                            (isSequentialTriple(nums[1], nums[3], nums[4]) && isAdjacent(nums[0], nums[2])) || (isSequentialTriple(nums[2], nums[3], nums[4]) && isAdjacent(nums[0], nums[1]))
                    ) {
                        checkList[3] = 1;
                    }
                }

                // Shape 5 is set for any of five listed combinations of two disjoint five-apart
                // pairs, without deferring to a stronger shape.
                if ((isFivePair(nums[0], nums[2]) && isFivePair(nums[1], nums[3])) || (isFivePair(nums[0], nums[2]) && isFivePair(nums[1], nums[4])) || (isFivePair(nums[0], nums[3]) && isFivePair(nums[1], nums[4])) || (isFivePair(nums[0], nums[3]) && isFivePair(nums[2], nums[4])) || (isFivePair(nums[1], nums[3]) && isFivePair(nums[2], nums[4]))) {
                    checkList[4] = 1;
                }


                // Shape 6 here needs shape 10 absent, then two separate doubles among the sorted
                // digits, such as 11335.
                if (checkList[9] == 0) {
                    if (((nums[0] == nums[1] && (nums[2] == nums[3] || nums[3] == nums[4])) || (nums[1] == nums[2] && nums[3] == nums[4]))) {
                        checkList[5] = 1;
                    }
                }

                // Five-digit numbers can match any of the twelve ids, the fallback shapes
                // included.
                boolean match = (selectedPatternMap.get("7") == Boolean.TRUE && checkList[6] == 1) ||
                        (selectedPatternMap.get("8") == Boolean.TRUE && checkList[7] == 1) ||
                        (selectedPatternMap.get("9") == Boolean.TRUE && checkList[8] == 1) ||
                        (selectedPatternMap.get("10") == Boolean.TRUE && checkList[9] == 1) ||
                        (selectedPatternMap.get("11") == Boolean.TRUE && checkList[10] == 1) ||
                        (selectedPatternMap.get("12") == Boolean.TRUE && checkList[11] == 1) ||
                        (selectedPatternMap.get("1") == Boolean.TRUE && checkList[0] == 1) ||
                        (selectedPatternMap.get("2") == Boolean.TRUE && checkList[1] == 1) ||
                        (selectedPatternMap.get("3") == Boolean.TRUE && checkList[2] == 1) ||
                        (selectedPatternMap.get("4") == Boolean.TRUE && checkList[3] == 1) ||
                        (selectedPatternMap.get("5") == Boolean.TRUE && checkList[4] == 1) ||
                        (selectedPatternMap.get("6") == Boolean.TRUE && checkList[5] == 1)
                        ;
                if (isExclude && match) {
                    matchList.add(num);
                } else if (!isExclude && !match) {
                    matchList.add(num);
                }
            }
        }


        rule.setText("形态");
        StringBuilder sbTag = new StringBuilder();
        // Labels are prefixed with a full-width comma and the leading one is trimmed afterwards;
        // ids outside 1 to 12 add nothing.
        for (String o : selectedValues) {
            if ("1".equals(o)) {
                sbTag.append("，双重和对数");
            } else if ("2".equals(o)) {
                sbTag.append("，双重和2兄弟");
            } else if ("3".equals(o)) {
                sbTag.append("，2兄弟和对数");
            } else if ("4".equals(o)) {
                sbTag.append("，2兄弟和2兄弟");
            } else if ("5".equals(o)) {
                sbTag.append("，任意2组对数");
            } else if ("6".equals(o)) {
                sbTag.append("，双重和双重");
            } else if ("7".equals(o)) {
                sbTag.append("，双重和3兄弟");
            } else if ("8".equals(o)) {
                sbTag.append("，三重和2兄弟");
            } else if ("9".equals(o)) {
                sbTag.append("，3兄弟和2兄弟");
            } else if ("10".equals(o)) {
                sbTag.append("，三重和双重");
            } else if ("11".equals(o)) {
                sbTag.append("，三重和对数");
            } else if ("12".equals(o)) {
                sbTag.append("，3兄弟和对数");
            }
        }
        String selectTags = sbTag.toString();
        if (selectTags.startsWith("，")) {
            selectTags = selectTags.substring(1);
        }


        rule.setSource(isExclude ? "" + selectTags : "" + selectTags);

        rule.setTarget("(" + matchList.size() + "组)");
        rule.setTags(matchList);
        cell.setValues(StringUtils.joinCollection(selectedValues, ";"));
    }

    /**
     * Same two modes as the 012-road filter, with 单 (odd) and 双 (even) as the categories.
     */
    public static void applyOddEvenFilter(List<String> selectedCounts, List<String> selectedValues, List<String> matchList, Section.Rule rule, Section.Cell cell, String rawTags, String tagsToDisplay, int sectionType, boolean isFullScan, boolean isExclude) {
        if (sectionType == 1) {
            cell.setLevel(isExclude ? 0 : 1);

            // The tag is chosen as in the road filter; 0 and 1 characters are then stripped so
            // only the 单 and 双 labels remain.
            String filterTag = selectedValues.size() == 1 ? selectedValues.get(0) : selectedValues.get(1);
            if (!StringUtils.isNullOrTrimmedEmpty(filterTag)) {
                filterTag = filterTag.replaceAll("0", "").replaceAll("1", "");
            }

            if (isFullScan) {
                int odd = 0;
                int even = 0;
                // Tag 单单双双 gives two odd and two even slots; the full scan compares those counts
                // with each number's odd and even digits regardless of position.
                for (int i = 0, length = filterTag.length(); i < length; i++) {
                    char ch = filterTag.charAt(i);
                    switch (ch) {
                        case '单':
                            odd++;
                            break;
                        case '双':
                            even++;
                            break;
                    }
                }
                for (String num : selectedCounts) {
                    int is = 0;
                    int ib = 0;
                    for (int i = 0, length = num.length(); i < length; i++) {
                        char ch = num.charAt(i);
                        switch (ch) {
                            case '1':
                            case '3':
                            case '5':
                            case '7':
                            case '9':
                                is++;
                                break;
                            case '0':
                            case '2':
                            case '4':
                            case '6':
                            case '8':
                                ib++;
                                break;
                        }
                    }
                    if (odd == is && even == ib) {
                        if (isExclude) {
                            matchList.add(num);
                        }
                    } else if (!isExclude) {
                        matchList.add(num);
                    }
                }
            } else {
                String exclusion = normalize(rawTags);
                mainLoop:
                for (String num : selectedCounts) {
                    for (int i = 0, length = num.length(); i < length; i++) {
                        char ch = num.charAt(i);
                        // 免选位与定位模式不一致的号码直接保留
                        if (ch == 'X' && exclusion.charAt(i) != ch) {
                            matchList.add(num);
                            continue mainLoop;
                        }
                    }

                    boolean match = true;
                    for (int i = 0, length = num.length(); i < length; i++) {
                        char ch = num.charAt(i);
                        // Position i of the tag rules position i of the number: 双 rejects an odd
                        // digit, 单 an even one, and the loop stops when the tag ends. Example: tag
                        // 单双单 passes 1234 after checking 1, 2 and 3.
                        if (i < filterTag.length()) {
                            char filter = filterTag.charAt(i);
                            if ((filter == '双' && (ch == '1' || ch == '3' || ch == '5' || ch == '7' || ch == '9')) ||
                                    (filter == '单' && (ch == '0' || ch == '2' || ch == '4' || ch == '6' || ch == '8'))) {
                                match = false;
                                break;
                            }
                        } else
                            break;
                    }
                    if (match && isExclude || !match && !isExclude) {
                        matchList.add(num);
                    }
                }
            }

            rule.setText("奇偶");
            if (isExclude)
                rule.setSource((isFullScan ? tagsToDisplay : rawTags) + " 保留 " + filterTag);
            else
                rule.setSource((isFullScan ? tagsToDisplay : rawTags) + " 排除 " + filterTag);
            cell.setValues(encodeList(selectedValues));
        } else {
            // The pattern only serves to skip X positions outside a full scan; positions beyond
            // its length still count.
            String pattern = normalize(rawTags);
            for (String num : selectedCounts) {
                int odd = 0;
                int even = 0;
                for (int i = 0, length = num.length(); i < length; i++) {
                    char ch = num.charAt(i);
                    if (ch == 'X' || (!isFullScan && i < pattern.length() && pattern.charAt(i) == 'X'))
                        continue;
                    switch (ch) {
                        case '0':
                        case '2':
                        case '4':
                        case '6':
                        case '8':
                            even++;
                            break;
                        case '1':
                        case '3':
                        case '5':
                        case '7':
                        case '9':
                            odd++;
                            break;
                    }
                }
                // The ratio key lists odd first: 1357 gives 4:0 and 1234 gives 2:2; a number
                // survives only if its key is not selected.
                String v = String.valueOf(odd) + ":" + even;
                if (!selectedValues.contains(v)) {
                    matchList.add(num);
                }
            }

            rule.setText("奇偶");
            rule.setSource((isFullScan ? tagsToDisplay : rawTags) + " 奇偶比 排除" + StringUtils.joinCollection(selectedValues, ","));
            cell.setValues(StringUtils.joinCollection(selectedValues, ";"));
        }

        rule.setTarget("(" + matchList.size() + "组)");
        rule.setTags(matchList);
    }

    /**
     * Same structure with 大 (digits 5 to 9) and 小 (digits 0 to 4) as the categories.
     */
    public static void applyBigSmallFilter(List<String> selectedCounts, List<String> selectedValues, List<String> matchList, Section.Rule rule, Section.Cell cell, String rawTags, String tagsToDisplay, int sectionType, boolean isFullScan, boolean isExclude) {
        if (sectionType == 1) {
            cell.setLevel(isExclude ? 0 : 1);

            String filterTag = selectedValues.size() == 1 ? selectedValues.get(0) : selectedValues.get(1);
            if (!StringUtils.isNullOrTrimmedEmpty(filterTag)) {
                filterTag = filterTag.replaceAll("0", "").replaceAll("1", "");
            }
            if (isFullScan) {
                int big = 0;
                int small = 0;
                for (int i = 0, length = filterTag.length(); i < length; i++) {
                    char ch = filterTag.charAt(i);
                    switch (ch) {
                        case '大':
                            big++;
                            break;
                        case '小':
                            small++;
                            break;
                    }
                }
                for (String num : selectedCounts) {
                    int ib = 0;
                    int is = 0;
                    for (int i = 0, length = num.length(); i < length; i++) {
                        char ch = num.charAt(i);
                        switch (ch) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                                is++;
                                break;
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                ib++;
                                break;
                        }
                    }
                    // The full scan compares counts only: tag 大大小小 matches any number with two
                    // digits from 5 to 9 and two from 0 to 4, such as 5601.
                    if (big == ib && small == is) {
                        if (isExclude) {
                            matchList.add(num);
                        }
                    } else if (!isExclude) {
                        matchList.add(num);
                    }
                }
            } else {
                String exclusion = normalize(rawTags);
                mainLoop:
                for (String num : selectedCounts) {
                    for (int i = 0, length = num.length(); i < length; i++) {
                        char ch = num.charAt(i);
                        // 免选位与定位模式不一致的号码直接保留
                        if (ch == 'X' && exclusion.charAt(i) != ch) {
                            matchList.add(num);
                            continue mainLoop;
                        }
                    }

                    boolean match = true;
                    for (int i = 0, length = num.length(); i < length; i++) {
                        char ch = num.charAt(i);
                        // 大 at position i rejects 0 to 4 there and 小 rejects 5 to 9; positions
                        // beyond the tag are not checked.
                        if (i < filterTag.length()) {
                            char filter = filterTag.charAt(i);
                            if ((filter == '大' && (ch == '0' || ch == '1' || ch == '2' || ch == '3' || ch == '4')) ||
                                    (filter == '小' && (ch == '5' || ch == '6' || ch == '7' || ch == '8' || ch == '9'))) {
                                match = false;
                                break;
                            }
                        } else
                            break;
                    }
                    if (match && isExclude || !match && !isExclude) {
                        matchList.add(num);
                    }
                }
            }

            rule.setText("大小");
            if (isExclude)
                rule.setSource((isFullScan ? tagsToDisplay : rawTags) + " 保留 " + filterTag);
            else
                rule.setSource((isFullScan ? tagsToDisplay : rawTags) + " 排除 " + filterTag);
            cell.setValues(encodeList(selectedValues));
        } else {
            String pattern = normalize(rawTags);
            for (String num : selectedCounts) {
                int big = 0;
                int small = 0;
                for (int i = 0, length = num.length(); i < length; i++) {
                    char ch = num.charAt(i);
                    if (ch == 'X' ||
                            (!isFullScan && i < pattern.length() && pattern.charAt(i) == 'X'))
                        continue;

                    switch (ch) {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                            small++;
                            break;
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            big++;
                            break;
                    }
                }
                // The key puts big first: 5601 gives 2:2 and 7890 gives 3:1.
                String v = String.valueOf(big) + ":" + small;
                if (!selectedValues.contains(v)) {
                    matchList.add(num);
                }
            }

            rule.setText("大小");
            rule.setSource((isFullScan ? tagsToDisplay : rawTags) + " 大小比 排除" + StringUtils.joinCollection(selectedValues, ","));
            cell.setValues(StringUtils.joinCollection(selectedValues, ";"));
        }

        rule.setTarget("(" + matchList.size() + "组)");
        rule.setTags(matchList);
    }

    /**
     * Three-way version: 大 is 7 to 9, 中 is 3 to 6 and 小 is 0 to 2, and the cell encoding uses the
     * three-way mapping.
     */
    public static void applyBigMidSmallFilter(List<String> selectedCounts, List<String> selectedValues, List<String> matchList, Section.Rule rule, Section.Cell cell, String rawTags, String tagsToDisplay, int sectionType, boolean isFullScan, boolean isExclude) {
        if (sectionType == 1) {
            cell.setLevel(isExclude ? 0 : 1);

            String filterTag = selectedValues.size() == 1 ? selectedValues.get(0) : selectedValues.get(1);
            if (!StringUtils.isNullOrTrimmedEmpty(filterTag)) {
                // Stripping 0, 1 and 2 leaves only the 大, 中 and 小 labels to be counted or
                // compared.
                filterTag = filterTag.replaceAll("0", "").replaceAll("1", "").replaceAll("2", "");
            }
            if (isFullScan) {
                int big = 0;
                int mid = 0;
                int small = 0;
                for (int i = 0, length = filterTag.length(); i < length; i++) {
                    char ch = filterTag.charAt(i);
                    switch (ch) {
                        case '大':
                            big++;
                            break;
                        case '中':
                            mid++;
                            break;
                        case '小':
                            small++;
                            break;
                    }
                }
                for (String num : selectedCounts) {
                    int ib = 0;
                    int im = 0;
                    int is = 0;
                    for (int i = 0, length = num.length(); i < length; i++) {
                        char ch = num.charAt(i);
                        switch (ch) {
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                                im++;
                                break;
                            case '7':
                            case '8':
                            case '9':
                                ib++;
                                break;
                            case '0':
                            case '1':
                            case '2':
                                is++;
                                break;
                        }
                    }
                    // Example: tag 大中中小 matches 7305 in a full scan, since 7 is big, 3 and 5 mid
                    // and 0 small.
                    if (big == ib && mid == im && small == is) {
                        if (isExclude) {
                            matchList.add(num);
                        }
                    } else if (!isExclude) {
                        matchList.add(num);
                    }
                }
            } else {
                String exclusion = normalize(rawTags);
                mainLoop:
                for (String num : selectedCounts) {
                    for (int i = 0, length = num.length(); i < length; i++) {
                        char ch = num.charAt(i);
                        // 免选位与定位模式不一致的号码直接保留
                        if (ch == 'X' && exclusion.charAt(i) != ch) {
                            matchList.add(num);
                            continue mainLoop;
                        }
                    }

                    boolean match = true;
                    for (int i = 0, length = num.length(); i < length; i++) {
                        char ch = num.charAt(i);
                        if (i < filterTag.length()) {
                            char filter = filterTag.charAt(i);
                            // Each tag label requires its band at that position; tag 大中小 passes
                            // 8401 after checking 8, 4 and 0.
                            if ((filter == '大' && (ch != '7' && ch != '8' && ch != '9')) ||
                                    (filter == '中' && (ch != '3' && ch != '4' && ch != '5' && ch != '6')) ||
                                    (filter == '小' && (ch != '0' && ch != '1' && ch != '2'))) {
                                match = false;
                                break;
                            }
                        } else
                            break;
                    }
                    if (match && isExclude || !match && !isExclude) {
                        matchList.add(num);
                    }
                }
            }

            rule.setText("大中小");
            if (isExclude)
                rule.setSource((isFullScan ? tagsToDisplay : rawTags) + " 保留 " + filterTag);
            else
                rule.setSource((isFullScan ? tagsToDisplay : rawTags) + " 排除 " + filterTag);
            // The three-way encoding turns 大中小 into 012.
            cell.setValues(encodeListWith(selectedValues, true));
        } else {
            String pattern = normalize(rawTags);
            for (String num : selectedCounts) {
                int big = 0;
                int mid = 0;
                int small = 0;
                for (int i = 0, length = num.length(); i < length; i++) {
                    char ch = num.charAt(i);
                    if (ch == 'X' ||
                            (!isFullScan && i < pattern.length() && pattern.charAt(i) == 'X'))
                        continue;

                    switch (ch) {
                        case '7':
                        case '8':
                        case '9':
                            big++;
                            break;
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                            mid++;
                            break;
                        case '0':
                        case '1':
                        case '2':
                            small++;
                            break;
                    }
                }
                // The key order is big:mid:small, so 7305 gives 1:2:1.
                String v = String.valueOf(big) + ":" + mid + ":" + small;
                if (!selectedValues.contains(v)) {
                    matchList.add(num);
                }
            }

            rule.setText("大中小");
            rule.setSource((isFullScan ? tagsToDisplay : rawTags) + " 大中小比 排除" + StringUtils.joinCollection(selectedValues, ","));
            cell.setValues(StringUtils.joinCollection(selectedValues, ";"));
        }

        rule.setTarget("(" + matchList.size() + "组)");
        rule.setTags(matchList);
    }

    /**
     * sectionType 1 looks for selected digit pairs five apart (05, 16, 27, 38, 49) anywhere in the
     * number; other types classify how many five-apart pairs sit among up to four positions.
     */
    public static void applyPairGroupFilter(List<String> selectedCounts, List<String> selectedValues, List<String> matchList, Section.Rule rule, Section.Cell cell, String rawTags, String tagsToDisplay, int sectionType, boolean isFullScan, boolean isExclude, boolean isVS) {
        if (sectionType == 1) {

            boolean[] selectConditions = new boolean[5];
            int[] verifies = new int[10];

            // Values other than the five pair codes are ignored in this mode.
            for (String s : selectedValues) {
                if ("05".equals(s)) {
                    selectConditions[0] = true;
                } else if ("16".equals(s)) {
                    selectConditions[1] = true;
                } else if ("27".equals(s)) {
                    selectConditions[2] = true;
                } else if ("38".equals(s)) {
                    selectConditions[3] = true;
                } else if ("49".equals(s)) {
                    selectConditions[4] = true;
                }
            }

            String exclusion = normalize(rawTags);
            for (String num : selectedCounts) {
                // Pattern mismatches pass untested only outside a full scan and when isVS is
                // clear.
                if (!isFullScan && !isVS) {
                    boolean selected = true;
                    for (int i = 0, length = num.length(); i < length; i++) {
                        char ch = num.charAt(i);
                        if (ch == 'X' && exclusion.charAt(i) != ch) {
                            selected = false;
                            break;
                        }
                    }
                    if (!selected) {
                        matchList.add(num);
                        continue;
                    }
                }

                // verifies marks which digits occur among counted positions and is cleared per
                // number; in a full scan every character is used as an index, so numbers must then
                // be all digits.
                Arrays.fill(verifies, 0);
                for (int i = 0, length = num.length(); i < length; i++) {
                    char ch = num.charAt(i);
                    if (isFullScan || (ch != 'X' && exclusion.charAt(i) != 'X')) {
                        verifies[Character.getNumericValue(ch)] = 1;
                    }
                }

                boolean match;
                // A selected pair matches when both of its digits occur. Example: with 16
                // selected, 1650 has 1 and 6 and matches, while 1550 does not.
                if (selectConditions[0] && (verifies[0] == verifies[5] && verifies[0] == 1) ||
                        selectConditions[1] && (verifies[1] == verifies[6] && verifies[1] == 1) ||
                        selectConditions[2] && (verifies[2] == verifies[7] && verifies[2] == 1) ||
                        selectConditions[3] && (verifies[3] == verifies[8] && verifies[3] == 1) ||
                        selectConditions[4] && (verifies[4] == verifies[9] && verifies[4] == 1)) {
                    match = true;
                } else {
                    match = false;
                }

                if (isExclude && match) {
                    matchList.add(num);
                } else if (!match && !isExclude) {
                    matchList.add(num);
                }
            }

            if (isExclude)
                rule.setSource((isFullScan ? tagsToDisplay : rawTags) + " 保留 " + StringUtils.joinCollection(selectedValues, ","));
            else
                rule.setSource((isFullScan ? tagsToDisplay : rawTags) + " 排除 " + StringUtils.joinCollection(selectedValues, ","));
        } else {
            String exclusion = normalize(rawTags);
            // l guards each pattern lookup, so a pattern shorter than the number leaves the extra
            // positions counted.
            int l = exclusion.length();
            char[] xNums = new char[4];
            Set<Character> digitChars = new HashSet<>();

            for (String num : selectedCounts) {
                if (!isFullScan && !isVS) {
                    boolean selected = true;
                    for (int i = 0, length = num.length(); i < length; i++) {
                        char ch = num.charAt(i);
                        if (ch == 'X' && exclusion.charAt(i) != ch) {
                            selected = false;
                            break;
                        }
                    }
                    if (!selected) {
                        matchList.add(num);
                        continue;
                    }
                }

                // 免选位记为 X，不足四位的补 X
                xNums[0] = l > 0 && exclusion.charAt(0) == 'X' ? 'X' : num.charAt(0);
                xNums[1] = l > 1 && exclusion.charAt(1) == 'X' ? 'X' : num.charAt(1);
                // A number needs at least two characters; for two or three, the missing slots
                // become X.
                if (num.length() > 2) {
                    xNums[2] = l > 2 && exclusion.charAt(2) == 'X' ? 'X' : num.charAt(2);
                    if (num.length() > 3) {
                        xNums[3] = l > 3 && exclusion.charAt(3) == 'X' ? 'X' : num.charAt(3);
                    } else {
                        xNums[3] = 'X';
                    }
                } else {
                    xNums[3] = 'X';
                    xNums[2] = 'X';
                }

                digitChars.clear();
                // digitChars counts distinct characters among the four slots, X included, for the
                // single-pair test below.
                digitChars.add(xNums[0]);
                digitChars.add(xNums[1]);
                digitChars.add(xNums[2]);
                digitChars.add(xNums[3]);

                //判断是否存在5码对
                int pair01 = Math.abs(xNums[0] - xNums[1]) == 5 ? 1 : 0;
                // Differences are taken on character codes; between two digits that equals the
                // digit difference, while X sits far above every digit code, so X never forms a
                // five-apart pair.
                int pair23 = Math.abs(xNums[2] - xNums[3]) == 5 ? 1 : 0;
                int pair02 = Math.abs(xNums[0] - xNums[2]) == 5 ? 1 : 0;
                int pair13 = Math.abs(xNums[1] - xNums[3]) == 5 ? 1 : 0;
                int pair03 = Math.abs(xNums[0] - xNums[3]) == 5 ? 1 : 0;
                int pair12 = Math.abs(xNums[1] - xNums[2]) == 5 ? 1 : 0;

                // touTao is 2 for two disjoint five-apart pairs and 1 for at least one pair;
                // weiTao marks a pair among exactly three distinct slots whose other two slots
                // differ.
                int touTao = 0;
                int weiTao = 0;

                // 两组5码对
                if (((pair01 == 1 && pair23 == 1) || (pair02 == 1 && pair13 == 1) || (pair03 == 1 && pair12 == 1))) {
                    // Example: 1627 pairs 1-6 and 2-7, so touTao is 2.
                    touTao = 2;
                } else if (touTao == 0 && (pair01 == 1 || pair23 == 1 || pair02 == 1 || pair13 == 1 || pair03 == 1 || pair12 == 1)) {
                    // Example: 1613 has pairs in the first two and middle two slots but not
                    // disjoint ones, three distinct characters, and slots three and four differ,
                    // so weiTao is 1; 1623 has four distinct characters and gets only touTao 1.
                    if (digitChars.size() == 3) {
                        if ((pair01 == 1 && xNums[2] != xNums[3]) ||
                                (pair23 == 1 && xNums[0] != xNums[1]) ||
                                (pair02 == 1 && xNums[1] != xNums[3]) ||
                                (pair13 == 1 && xNums[0] != xNums[2]) ||
                                (pair03 == 1 && xNums[1] != xNums[2]) ||
                                (pair12 == 1 && xNums[0] != xNums[3])) {
                            weiTao = 1;
                        }
                    }
                    touTao = 1;
                }

                // -1 selects numbers with any pair, -2 those with two disjoint pairs and -3 those
                // flagged by weiTao.
                boolean selected = selectedValues.contains("-1") && touTao > 0 ||
                        selectedValues.contains("-2") && touTao == 2 ||
                        selectedValues.contains("-3") && weiTao == 1;

                if (isExclude && selected) {
                    matchList.add(num);
                } else if (!selected && !isExclude) {
                    matchList.add(num);
                }
            }

            // The codes -1, -2 and -3 are removed from the joined list for display, leaving their
            // commas and any other values.
            String tags = StringUtils.joinCollection(selectedValues, ",");
            tags = tags.replace("-1", "");
            tags = tags.replace("-2", "");
            tags = tags.replace("-3", "");

            if (isExclude)
                rule.setSource((isFullScan ? tagsToDisplay : rawTags) + " 保留 " + tags);
            else
                rule.setSource((isFullScan ? tagsToDisplay : rawTags) + " 排除 " + tags);
        }


        rule.setText("对码");
        rule.setTarget("(" + matchList.size() + "组)");
        rule.setTags(matchList);
        cell.setValues(StringUtils.joinCollection(selectedValues, ";"));
    }

    /**
     * Removes numbers whose counted digits line up with the selected digit multiset, covering
     * either all selected digits or all counted digits; the rest are kept.
     */
    public static void applyCountMatchFilter(List<String> selectedNums,
                                             List<String> selectedValues,
                                             List<String> matchList,
                                             Section.Rule rule,
                                             Section.Cell cell,
                                             String rawTags,
                                             boolean isFullScan) {
        // Sorting mutates the caller's list, which also orders the joined source and cell values.
        Collections.sort(selectedValues);
        int[] selectedCountData = new int[10];
        Arrays.fill(selectedCountData, 0);
        // selectedCountData[d] counts how often digit d was selected, so 1, 1, 3 gives 2 for 1 and
        // 1 for 3; values must parse as 0 to 9.
        for (String s : selectedValues) {
            selectedCountData[Integer.parseInt(s)]++;
        }

        // validCountTotal is the selection size, duplicates included.
        int validCountTotal = selectedValues.size();
        int[] countData = new int[10];
        String exclusion = normalize(rawTags);
        for (String num : selectedNums) {
            Arrays.fill(countData, 0);
            countData[3] = 0;
            countData[2] = 0;
            countData[1] = 0;
            countData[0] = 0;

            int sameCountTotal = 0;
            for (int i = 0, length = num.length(); i < length; i++) {
                int ch1 = num.charAt(i);
                // X and x are skipped, as are pattern X positions; positions past the end of the
                // pattern count.
                if (ch1 != 'X' && ch1 != 'x' && (i >= exclusion.length() || exclusion.charAt(i) != 'X')) {
                    // Subtracting 0x30, the code of 0, turns a digit character into its value.
                    int deg = ch1 - 0x30;
                    countData[deg]++;
                    sameCountTotal++;
                }
            }

            int exists = 0;
            // exists sums, per digit, the overlap between number and selection: the full count
            // when it fits in the selected count, and, when the number has more counted digits
            // than were selected, the selected count for a surplus digit.
            for (int i = 0; i < 10; i++) {
                int count = countData[i];
                if (count > 0 && count <= selectedCountData[i]) {
                    exists += count;
                } else {
                    int expect = selectedCountData[i];
                    if (count > expect &&
                            validCountTotal < sameCountTotal) {
                        exists += expect;
                    } else if (count > 0 &&
                            validCountTotal < sameCountTotal &&
                            expect > 0) {
                        exists++;
                    }
                }
            }

            // Equality with either total removes the number and anything else is appended. Example
            // with 1, 1, 3 selected: 1134 overlaps by 2+1 = 3, the selection size, and is removed;
            // 1456 overlaps by 1 and is kept.
            if (exists == validCountTotal ||
                    exists == sameCountTotal) {

            } else
                matchList.add(num);
        }

        rule.setText("码数");
        if (isFullScan)
            rule.setSource("" + StringUtils.joinCollection(selectedValues, ""));
        else
            rule.setSource(rawTags + " " + StringUtils.joinCollection(selectedValues, ""));
        rule.setTarget("(" + matchList.size() + "组)");
        rule.setTags(matchList);
        cell.setValues(StringUtils.joinCollection(selectedValues, ";"));
    }

    /**
     * sectionType 1 tests the largest counted digit and any other type the smallest, against the
     * threshold in the first selected value.
     */
    public static void applyMaxMinDigitFilter(List<String> selectedNums,
                                       List<String> selectedValues,
                                       List<String> matchList,
                                       Section.Rule rule,
                                       Section.Cell cell,
                                       int sectionType,
                                       boolean isFullScan) {
        int tag = Integer.parseInt(selectedValues.get(0));
        for (String num : selectedNums) {
            // -1 marks that no digit has been seen yet; a number made only of X keeps both at -1.
            int maxDigit = -1;
            int minDigit = -1;
            for (int i = 0, length = num.length(); i < length; i++) {
                char ch = num.charAt(i);
                if (ch == 'X' ||
                        ch == 'x')
                    continue;

                int digit = Integer.parseInt(String.valueOf(ch));
                if (maxDigit == -1) {
                    maxDigit = digit;
                } else {
                    maxDigit = Math.max(maxDigit, digit);
                }

                if (minDigit == -1) {
                    minDigit = digit;
                } else {
                    minDigit = Math.min(minDigit, digit);
                }
            }

            // A full scan keeps numbers at or below the threshold, otherwise at or above it.
            // Example with threshold 6: 2741 has maximum 7, so it is dropped in a full scan and
            // kept otherwise.
            if (sectionType == 1) {
                if (isFullScan) {
                    if (maxDigit <= tag) {
                        matchList.add(num);
                    }
                } else {
                    if (maxDigit >= tag) {
                        matchList.add(num);
                    }
                }
            } else { // min value
                if (isFullScan) {
                    if (minDigit <= tag) {
                        matchList.add(num);
                    }
                } else {
                    if (minDigit >= tag) {
                        matchList.add(num);
                    }
                }
            }
        }

        rule.setText(sectionType == 1 ? "最大码" : "最小码");
        String pattern = sectionType == 1 ? "" : "";
        if (isFullScan)
            rule.setSource(pattern + " " + tag);
        else
            rule.setSource(pattern + " " + tag);
        rule.setTarget("(" + matchList.size() + "组)");
        rule.setTags(matchList);
        cell.setValues(selectedValues.get(0));
    }

    /**
     * Keeps numbers whose span, largest minus smallest counted digit, is among the selected
     * values.
     */
    public static void applyRangeFilter(List<String> selectedNums,
                                        List<String> selectedValues,
                                        List<String> matchList,
                                        Section.Rule rule,
                                        Section.Cell cell) {
        for (String num : selectedNums) {
            int maxValue = -1;
            int minValue = -1;
            for (int i = 0, length = num.length(); i < length; i++) {
                char ch = num.charAt(i);

                if (ch == 'X' ||
                        ch == 'x')
                    continue;

                int value = Integer.parseInt(String.valueOf(ch));
                if (maxValue == -1) {
                    maxValue = value;
                } else {
                    maxValue = Math.max(maxValue, value);
                }

                if (minValue == -1) {
                    minValue = value;
                } else {
                    minValue = Math.min(minValue, value);
                }
            }

            // Example: 3819 spans 9-1 = 8; a number of only X has both at -1 and spans 0.
            int result = maxValue - minValue;
            if (selectedValues.contains(String.valueOf(result))) {
                matchList.add(num);
            }
        }

        rule.setText("跨度");
        rule.setSource("" + StringUtils.sortChars(StringUtils.joinCollection(selectedValues, "")));
        rule.setTarget("(" + matchList.size() + "组)");
        rule.setTags(matchList);
        cell.setValues(StringUtils.joinCollection(selectedValues, ";"));
    }

    /**
     * Uses per-position digit sets plus a final entry listing the fixed positions; a number is
     * removed only when every fixed position fits its set and some other counted position also
     * fits its own.
     */
    public static void applyGroupFilter(List<String> selectedNums,
                                        List<String> selectedValues,
                                        List<String> matchList,
                                        Section.Rule rule,
                                        Section.Cell cell,
                                        String rawTags,
                                        int sectionType) {
        // Only types 101 and 102 pass pattern mismatches through before testing.
        boolean checkExclusion = sectionType == 101 || sectionType == 102;
        String exclusion = normalize(rawTags);

        // Any other list size returns at once, leaving matchList, rule and cell untouched.
        int length = selectedValues.size();
        if (length != 5 &&
                length != 6)
            return;

        // 最后一项是用逗号隔开的定位下标
        String[] indexesStrArray = selectedValues.get(length - 1).split(",");
        int[] indexes = new int[indexesStrArray.length];
        String[] valueArray = new String[indexesStrArray.length];
        int[] fullIndexes = new int[6]; // 选中选号的位置为1 其它位置为0
        // Each fixed index picks its own set and is marked in fullIndexes; indexes must lie in 0
        // to 4, the positions the display labels cover.
        for (int i = 0; i < indexesStrArray.length; i++) {
            indexes[i] = Integer.parseInt(indexesStrArray[i]);
            valueArray[i] = selectedValues.get(indexes[i]);
            fullIndexes[indexes[i]] = 1;
        }

        mainLoop:
        for (String num : selectedNums) {
            if (checkExclusion) {
                for (int i = 0, leng = num.length(); i < leng; i++) {
                    char ch = num.charAt(i);
                    if (ch == 'X' && exclusion.charAt(i) != ch) {
                        matchList.add(num);
                        continue mainLoop;
                    }
                }
            }

            // A fixed position whose digit is outside its set keeps the number at once.
            for (int i = 0; i < indexes.length; i++) {
                String ch = String.valueOf(num.charAt(indexes[i]));
                if (!valueArray[i].contains(ch)) {
                    // 定位号不符合的号码保留
                    matchList.add(num);
                    continue mainLoop;
                }
            }

            // Among non-fixed positions counted under the pattern, one digit inside its non-empty
            // set drops the number. Example under ABCD with 12 at fixed position 0 and 3 at
            // position 2: 1357 is kept because 5 is not in 3, while 1337 is dropped; the pattern
            // must be as long as the number.
            for (int i = 0, len = num.length(); i < len; i++) {
                char ch = num.charAt(i);
                if (fullIndexes[i] != 1 &&
                        exclusion.charAt(i) != 'X' && ch != 'X' &&
                        !StringUtils.isNullOrTrimmedEmpty(selectedValues.get(i)) &&
                        selectedValues.get(i).contains(String.valueOf(ch))) {
                    continue mainLoop;
                }
            }

            matchList.add(num);
        }

        // The source lists fixed positions first as 定 with label=set pairs, ? standing for an
        // empty set, then after ； the other non-X positions of rawTags with their sets.
        StringBuilder sbTag = new StringBuilder();
        String[] dingweiHao = new String[]{"万", "千", "百", "十", "个"};
        sbTag.append("定");
        for (int i = 0; i < indexes.length; i++) {
            sbTag.append(dingweiHao[indexes[i]]);
            sbTag.append("=");
            if (StringUtils.isNullOrTrimmedEmpty(selectedValues.get(indexes[i]))) {
                sbTag.append(" ? ");
            } else {
                sbTag.append(selectedValues.get(indexes[i]));
            }
            if (i < indexes.length - 1) {
                sbTag.append(" ");
            }
        }
        sbTag.append("；");

        // rawTags is used unnormalized here and may be at most five characters, the number of
        // position labels.
        int rawLength = rawTags.length();
        for (int j=0;j<rawLength;j++) {
            if (fullIndexes[j]!=1 &&
                    rawTags.charAt(j)!='X') {
                sbTag.append(dingweiHao[j]);
                sbTag.append("=");
                if (StringUtils.isNullOrTrimmedEmpty(selectedValues.get(j))) {
                    sbTag.append(" ? ");
                } else {
                    sbTag.append(selectedValues.get(j));
                    sbTag.append("，");
                }
            }
        }
        String tag = sbTag.toString();
        // A trailing ， or ； is cut, so a source with no second part ends after its fixed
        // positions.
        if (tag.endsWith("，") || tag.endsWith("；")) {
            tag = tag.substring(0, tag.length() - 1);
        }

        rule.setSource(tag);
        rule.setText("定位组合");
        rule.setTarget("(" + matchList.size() + "组)");
        rule.setTags(matchList);
        cell.setValues(StringUtils.joinCollection(selectedValues, ";"));
    }

    /**
     * Keeps numbers whose counted digits, taken without order, equal one pick from each selected
     * position list; an empty list stands for any digit.
     */
    public static void applyContainsFilter(List<String> selectedNums,
                                           List<String> selectedValues,
                                           List<String> matchList,
                                           Section.Rule rule,
                                           Section.Cell cell,
                                           String rawTags,
                                           String tagsToDisplay,
                                           boolean isFullScan, boolean isExclude) {

        boolean match;
        int depth = selectedValues.size();
        String[] verifies = new String[depth];
        for (int i = 0; i < depth; i++) {
            verifies[i] = StringUtils.isNullOrTrimmedEmpty(selectedValues.get(i))
                    ? "0123456789"
                    : selectedValues.get(i);
        }

        // matchTable holds the sorted pick combinations; the picks number the product of the list
        // lengths, so four empty lists give 10,000 picks that collapse into fewer keys.
        Map<String, Boolean> matchTable = new HashMap<>();
        char[] digits = new char[depth];
        // 穷举所有组合
        enumerateCombos(matchTable, verifies, digits, 0);

        String exclusion = normalize(rawTags);

        mainLoop:
        for (String num : selectedNums) {
            // Pattern mismatches pass untested only when isExclude and isFullScan are both clear.
            if (!isExclude && !isFullScan) {
                for (int i = 0, length = num.length(); i < length; i++) {
                    char ch = num.charAt(i);
                    if (ch == 'X' &&
                            exclusion != null &&
                            i < exclusion.length() &&
                            exclusion.charAt(i) != ch) {
                        matchList.add(num);
                        continue mainLoop;
                    }
                }
            }

            // 取出有效位的数字（数组在各号码之间复用，只取本号码填入的位）
            int valueCount = 0;
            for (int i = 0, length = num.length(); i < length; i++) {
                char ch = num.charAt(i);

                if (ch == 'X' ||
                        (exclusion != null &&
                                i < exclusion.length() &&
                                exclusion.charAt(i) == 'X')) {
                    continue;
                }

                // At most depth digits are collected; further counted digits are ignored.
                digits[valueCount++] = ch;

                if (valueCount >= depth) {
                    break;
                }
            }

            // Only the filled prefix is sorted and read, since the array keeps digits from earlier
            // numbers beyond valueCount. Example: with lists 1 and 23 the picks are 1+2 and 1+3,
            // and a number whose counted digits are 3 and 1 gives key 13, matching the second
            // pick.
            Arrays.sort(digits, 0, valueCount);
            String sign = new String(digits, 0, valueCount);

            match = matchTable.get(sign) == Boolean.TRUE;
            if (match) {
                matchList.add(num);
            }
        }

        // The source joins each list with a full-width comma, shows * for an empty list and trims
        // the trailing comma.
        String outcome = isFullScan ? tagsToDisplay : rawTags;
        StringBuilder sbTag = new StringBuilder();
        for (String c : selectedValues) {
            if (!StringUtils.isNullOrTrimmedEmpty(c)) {
                sbTag.append(c);
                sbTag.append("，");
            } else {
                sbTag.append(" * ");
                sbTag.append("，");
            }
        }

        String dantiTag = sbTag.toString().trim();
        if (dantiTag.endsWith("，")) {
            dantiTag = dantiTag.substring(0, dantiTag.length() - 1);
        }
        rule.setSource(outcome + " " + dantiTag);
        rule.setText("包含");
        rule.setTarget("(" + matchList.size() + "组)");
        rule.setTags(matchList);
        cell.setValues(StringUtils.joinCollection(selectedValues, ";"));
    }

    /**
     * Keeps numbers absent from a table of listed numbers and gathers those present in combos;
     * types 101 and 102 compare masked numbers exactly, other types expand X in each selected
     * pattern to every digit.
     */
    public static void applyMatchFilter(List<String> selectedNums,
                                        List<String> selectedValues,
                                        List<String> matchList,
                                        Section.Rule rule,
                                        Section.Cell cell,
                                        String rawTags,
                                        int sectionType,
                                        String tagsToDisplay,
                                        boolean isFullScan) {
        boolean exclude = sectionType == 101 || sectionType == 102;
        int depth;
        List<String> combos = new ArrayList<>();
        Map<String, Integer> matchTable = new HashMap<>();
        // Exact mode keys the table by the selected values as given, so they must carry X where
        // the pattern has X to be found.
        if (exclude) {
            depth = 4;
            for (String number : selectedValues) {
                matchTable.put(number, 1);
            }

            char[] digits = new char[depth];
            String exclusiveMatch = normalize(rawTags);
            // A null or blank pattern counts every position.
            if (StringUtils.isNullOrTrimmedEmpty(exclusiveMatch)) {
                exclusiveMatch = "ABCD";
            }
            for (String num : selectedNums) {
                // The pattern supplies X for masked positions and the number supplies the rest;
                // numbers may have at most four characters and no more than the pattern.
                for (int i = 0, length = num.length(); i < length; i++) {
                    char ch = exclusiveMatch.charAt(i);

                    if (ch == 'X' || ch == 'x') {
                        digits[i] = 'X';
                    } else {
                        digits[i] = num.charAt(i);
                    }
                }

                String sign = new String(digits);
                if (matchTable.get(sign) == null) {
                    matchList.add(num);
                } else {
                    combos.add(num);
                }
            }
        } else {
            // Type -2 uses five positions and others four; each selected pattern must have at
            // least that many characters.
            depth = sectionType == -2 ? 5 : 4;
            // 展开每个模式
            char[] digits = new char[depth];
            List<String> expanded = new ArrayList<>();
            for (String tag : selectedValues) {
                expanded.clear();
                // expanded is cleared per pattern and merged into matchTable, so overlapping
                // patterns share keys. Example: 12X4 adds 1204 through 1294.
                expandPattern(expanded, tag, digits, 0);

                for (String num : expanded) {
                    matchTable.put(num, 1);
                }
            }

            for (String num : selectedNums) {
                if (matchTable.get(num) == null) { // unmatched numbers
                    matchList.add(num);
                } else {
                    combos.add(num);
                }
            }
        }

        // In a full scan the local reference switches to combos, so the rule's count and tags
        // describe the numbers found in the table, while the caller's list still holds the numbers
        // appended above.
        if (isFullScan) {
            matchList = combos;
        }
        rule.setText("历史开奖排除");
        rule.setTarget("(" + matchList.size() + "组)");
        rule.setSource(isFullScan ? "" + tagsToDisplay : "" + tagsToDisplay);
        rule.setTags(matchList);

        cell.setValues(StringUtils.joinCollection(selectedValues, ";"));
    }

    /**
     * Builds each ordered arrangement of depth distinct slots of the selected digit string; types
     * 101 and 102 keep numbers whose counted digits spell one of them, other types emit the
     * arrangements themselves.
     */
    public static void applyPermutationFilter(List<String> selectedNums,
                                              List<String> selectedValues,
                                              List<String> matchList,
                                              Section.Rule rule,
                                              Section.Cell cell,
                                              int sectionType) {
        // Sorting mutates the caller's list and fixes the digit order the arrangements are
        // generated from.
        Collections.sort(selectedValues);
        int depth = 4;
        String tag = StringUtils.joinCollection(selectedValues, "");
        // Depth is 2 for type 102, 3 for 101, 5 for -2 and 4 otherwise.
        if (sectionType == 102) {
            depth = 2;
        } else if (sectionType == 101) {
            depth = 3;
        } else if (sectionType == -2) {
            depth = 5;
        }

        String[] source = new String[depth];
        for (int i = 0; i < depth; i++) {
            source[i] = tag;
        }

        // 全排列
        Map<String, Boolean> matchTable = new LinkedHashMap<>();
        int[] indexes = new int[depth];
        // With 1, 2, 3 selected and depth 2 the table gets 12, 13, 21, 23, 31, 32; fewer selected
        // digits than depth give no arrangements, and repeated digits give repeated strings that
        // the map collapses. LinkedHashMap keeps generation order for the keys copied out below.
        enumerateDistinct(matchTable, source, indexes, 0);
        if (sectionType != 102 &&
                sectionType != 101) {
            // Here selectedNums are not consulted; matchList receives the arrangements.
            matchList.addAll(matchTable.keySet());
        } else {
            char[] digits = new char[depth];
            for (String num : selectedNums) {
                int valueCount = 0;
                for (int i = 0, length = num.length(); i < length; i++) {
                    char ch = num.charAt(i);

                    if (ch == 'X' || ch == 'x')
                        continue;

                    // A number may have at most depth counted digits, because the buffer holds
                    // depth characters and the key is built from all of them.
                    digits[valueCount++] = ch;
                }

                String sign = new String(digits);

                boolean match = Boolean.TRUE.equals(matchTable.get(sign));
                if (match) {
                    matchList.add(num);
                }
            }
        }

        rule.setText("排列");
        rule.setSource("" + StringUtils.joinCollection(selectedValues, ""));
        rule.setTarget("(" + matchList.size() + "组)");
        rule.setTags(matchList);
        cell.setValues(StringUtils.joinCollection(selectedValues, ";"));
    }

    /**
     * 按号码中包含的所选数字个数过滤
     *
     * @param isMatchInFact 为 true 时重复的数字按次数计
     */
    public static void applyCountSetFilter(List<String> selectedNums,
                                           List<String> selectedValues,
                                           List<String> matchList,
                                           Section.Rule rule,
                                           Section.Cell cell,
                                           String rawTags,
                                           String tagsToDisplay,
                                           int sectionType, boolean isFullScan, boolean isExclude, boolean isMatchInFact) {
        // Counts how many counted positions hold a selected digit and keeps the number when that
        // count fits the band chosen by sectionType.
        String exclusion = normalize(rawTags);
        Map<String, Boolean> verifies = new HashMap<>();
        for (String c : selectedValues) {
            verifies.put(c, true);
        }

        Map<String, Boolean> matchTable = new HashMap<>();
        for (String num : selectedNums) {
            int different = 0;

            // Pattern mismatches pass untested only when isExclude and isFullScan are both clear;
            // isExclude has no other effect here.
            if (!isExclude && !isFullScan) {
                boolean selected = true;
                for (int i = 0, length = num.length(); i < length; i++) {
                    char ch = num.charAt(i);
                    if (ch == 'X' && exclusion.charAt(i) != ch) {
                        selected = false;
                        break;
                    }
                }
                if (!selected) {
                    matchList.add(num);
                    continue;
                }
            }

            // matchTable records digits already counted for this number, so without isMatchInFact
            // each selected digit counts once and with it every occurrence counts. Example with 1
            // and 5 selected: 1151 counts 2 normally and 4 with isMatchInFact.
            matchTable.clear();
            for (int i = 0, length = num.length(); i < length; i++) {
                char ch = num.charAt(i);
                if (isFullScan || (ch != 'X' && exclusion.charAt(i) != 'X')) {
                    String ck = String.valueOf(ch);
                    Boolean matched = verifies.get(ck);
                    if (matched == Boolean.TRUE && (matchTable.isEmpty() || matchTable.get(ck) != Boolean.TRUE)) {
                        different++;
                        if (!isMatchInFact) {
                            matchTable.put(ck, true);
                        }
                    }
                }
            }

            boolean matched;
            // Bands by sectionType: 1, 2, 3 need at least 1, 2, 3; 4 to 7 need exactly 1 to 4; 8,
            // 9, 10 need 1 up to 2, 3, 4; 11, 12, 13 need 2 to 3, 2 to 4 and 3 to 4; 14 to 17 need
            // at most 1 to 4. Other types match nothing. A count of 2 passes type 5 but not type
            // 4.
            matched = sectionType == 1 && different > 0;
            if (!matched)
                matched = sectionType == 2 && different > 1;
            if (!matched)
                matched = sectionType == 3 && different > 2;
            if (!matched)
                matched = sectionType == 8 && different > 0 && different <= 2;
            if (!matched)
                matched = sectionType == 9 && different > 0 && different <= 3;
            if (!matched)
                matched = sectionType == 10 && different > 0 && different <= 4;
            if (!matched)
                matched = different == 1 && sectionType == 4;
            if (!matched)
                matched = different == 2 && sectionType == 5;
            if (!matched)
                matched = different == 3 && sectionType == 6;
            if (!matched)
                matched = different == 4 && sectionType == 7;
            if (!matched)
                matched = different >= 2 && different <= 3 && sectionType == 11;
            if (!matched)
                matched = different >= 2 && different <= 4 && sectionType == 12;
            if (!matched)
                matched = different >= 3 && different <= 4 && sectionType == 13;
            if (!matched)
                matched = different <= 1 && sectionType == 14;
            if (!matched)
                matched = different <= 2 && sectionType == 15;
            if (!matched)
                matched = different <= 3 && sectionType == 16;
            if (!matched)
                matched = different <= 4 && sectionType == 17;

            if (matched) {
                matchList.add(num);
            }
        }

        rule.setText("胆码");

        // The band's label comes from a string resource chosen by sectionType and is shown in
        // parentheses after the sorted selection.
        int labelResId = LevelPickerDialog.labelResId(sectionType);
        String txt;

        String tagsLabel = App.getInstance().getString(labelResId);
        if (!isMatchInFact)
            txt = tagsLabel + "";
        else
            txt = tagsLabel;
        txt = " (" + txt + ")";

        if (isFullScan)
            rule.setSource(tagsToDisplay + " " + StringUtils.sortChars(StringUtils.joinCollection(selectedValues, "")) + txt);
        else
            rule.setSource(rawTags + " " + StringUtils.sortChars(StringUtils.joinCollection(selectedValues, "")) + txt);
        rule.setTarget("(" + matchList.size() + "组)");
        rule.setTags(matchList);

        cell.setValues(StringUtils.joinCollection(selectedValues, ";"));
    }

    /**
     * 按号码有效位的升降形态过滤，所选项为 1~6
     */
    public static void applySequenceFilter(List<String> selectedNums,
                                           List<String> selectedValues,
                                           List<String> matchList,
                                           Section.Rule rule,
                                           Section.Cell cell,
                                           String rawTags,
                                           String tagsToDisplay,
                                           boolean isFullScan, boolean isExclude, boolean isMatchInFact) {
        String exclusion = normalize(rawTags);

        // 0: 逐位加1, 1: 逐位减1, 2: 递增, 3: 递减, 4: 两端大于中间, 5: 两端小于中间
        int[] states = new int[6];
        // verifies is indexed by the 1-based selection ids shifted down by one, matching the
        // states layout; ids outside 1 to 6 do not fit the array.
        int[] verifies = new int[6];
        Arrays.fill(verifies, 0);
        for (String index : selectedValues) {
            int i = Integer.parseInt(index) - 1;
            verifies[i] = 1;
        }

        char[] xBuffer = new char[5];
        mainLoop:
        for (String num : selectedNums) {
            // Pattern mismatches pass untested only when isMatchInFact and isFullScan are both
            // clear.
            if (!isMatchInFact && !isFullScan) {
                for (int i = 0, length = num.length(); i < length; i++) {
                    char ch = num.charAt(i);
                    if (ch == 'X' && exclusion.charAt(i) != ch) {
                        matchList.add(num);
                        continue mainLoop;
                    }
                }
            }

            // The four run states start true and are cleared by any failing step, so a number with
            // one counted digit or none satisfies all four; the two end-shape states start false
            // and are set below.
            states[3] = 1;
            states[2] = 1;
            states[1] = 1;
            states[0] = 1;
            states[5] = 0;
            states[4] = 0;
            xBuffer[4] = '0';
            xBuffer[3] = '0';
            xBuffer[2] = '0';
            xBuffer[1] = '0';
            xBuffer[0] = '0';

            int valueCount = 0;
            char pre = 'N';
            for (int i = 0, length = num.length(); i < length; i++) {
                char curr = num.charAt(i);
                if (isFullScan || (curr != 'X' && exclusion.charAt(i) != 'X')) {
                    // Comparisons use character codes, which keep digit order, so curr - pre is
                    // the digit step. Example: 1234 keeps states 0 and 2, 4321 keeps 1 and 3, and
                    // 1357 keeps only 2.
                    if (pre != 'N') {
                        if (curr - pre != 1) {
                            states[0] = 0;
                        }
                        if (curr <= pre) {
                            states[2] = 0;
                        }
                        if (pre - curr != 1) {
                            states[1] = 0;
                        }
                        if (curr >= pre) {
                            states[3] = 0;
                        }
                    }
                    // xBuffer holds up to five counted digits; more would overflow it.
                    xBuffer[valueCount++] = curr;
                    pre = curr;
                }
            }

            // With four counted digits, state 4 means both ends exceed both middles and state 5
            // that both ends are below them: 5126 sets state 4 and 1652 sets state 5.
            if (valueCount == 4) {
                char a = xBuffer[0];
                char b = xBuffer[1];
                states[4] = a > b && a > xBuffer[2] && xBuffer[3] > b && xBuffer[3] > xBuffer[2] ? 1 : 0;
                states[5] = a < b && a < xBuffer[2] && xBuffer[3] < b && xBuffer[3] < xBuffer[2] ? 1 : 0;
            } else if (valueCount == 3) {
                char a = xBuffer[0];
                char b = xBuffer[1];
                states[4] = a > b && xBuffer[2] > b ? 1 : 0;
                states[5] = a < b && xBuffer[2] < b ? 1 : 0;
            } else if (valueCount == 5) {
                char a = xBuffer[0];
                char b = xBuffer[1];
                states[4] = a > b &&
                        a > xBuffer[2] &&
                        a > xBuffer[3] &&
                        xBuffer[4] > xBuffer[2] &&
                        xBuffer[4] > xBuffer[3] &&
                        xBuffer[4] > b ? 1 : 0;
                states[5] = a < b &&
                        a < xBuffer[2] &&
                        a < xBuffer[3] &&
                        xBuffer[4] < xBuffer[2] &&
                        xBuffer[4] < xBuffer[3] &&
                        xBuffer[4] < b ? 1 : 0;
            }

            // A number matches when any selected state holds; isExclude then keeps matches and its
            // absence keeps the rest.
            boolean match = verifies[0] == 1 && states[0] == 1 ||
                    verifies[1] == 1 && states[1] == 1 ||
                    verifies[2] == 1 && states[2] == 1 ||
                    verifies[3] == 1 && states[3] == 1 ||
                    verifies[4] == 1 && states[4] == 1 ||
                    verifies[5] == 1 && states[5] == 1;

            if (isExclude && match) {
                matchList.add(num);
            } else if (!isExclude && !match) {
                matchList.add(num);
            }
        }

        rule.setText("升降");
        String outcome = isFullScan ? tagsToDisplay : rawTags;

        StringBuilder sbTag = new StringBuilder();
        // Labels go in with a leading full-width comma, the first of which is trimmed.
        for (String o : selectedValues) {
            if ("1".equals(o)) {
                sbTag.append("，逐位加1");
            } else if ("2".equals(o)) {
                sbTag.append("，逐位减1");
            } else if ("3".equals(o)) {
                sbTag.append("，递增");
            } else if ("4".equals(o)) {
                sbTag.append("，递减");
            } else if ("5".equals(o)) {
                sbTag.append("，两端大于中间");
            } else if ("6".equals(o)) {
                sbTag.append("，两端小于中间");
            }
        }
        String selectTags = sbTag.toString();
        if (selectTags.startsWith("，")) {
            selectTags = selectTags.substring(1);
        }
        if (isExclude)
            rule.setSource(outcome + " 保留 " + selectTags);
        else
            rule.setSource(outcome + " 排除 " + selectTags);

        rule.setTarget("(" + matchList.size() + "组)");
        rule.setTags(matchList);

        cell.setValues(StringUtils.joinCollection(selectedValues, ";"));
    }

    /**
     * Drops each number in which a counted position holds a selected digit and keeps the rest.
     */
    public static void applyExcludeFilter(List<String> selectedNums,
                                          List<String> selectedValues,
                                          List<String> matchList,
                                          Section.Rule rule,
                                          Section.Cell cell,
                                          String rawTags,
                                          String tagsToDisplay,
                                          boolean isFullScan, boolean isExclude) {
        String exclusion = normalize(rawTags);
        mainLoop:
        for (String num : selectedNums) {
            // Pattern mismatches pass untested only when isExclude and isFullScan are both clear;
            // isExclude changes nothing else.
            if (!isExclude && !isFullScan) {
                boolean selected = true;
                for (int i = 0, length = num.length(); i < length; i++) {
                    char ch = num.charAt(i);

                    if (ch == 'X' && exclusion.charAt(i) != ch) {
                        selected = false;
                        break;
                    }
                }
                if (!selected) {
                    matchList.add(num);
                    continue;
                }
            }

            String ch2;
            for (int i = 0, length = num.length(); i < length; i++) {
                char ch1 = num.charAt(i);
                // A full scan tests every character; otherwise X in the number or the pattern
                // skips the position. Example with 3 and 8 selected: 1234 is dropped and 1256
                // kept.
                if (!isFullScan && (ch1 == 'X' || exclusion.charAt(i) == 'X'))
                    continue;

                // 含有所选数字的号码被去掉
                ch2 = String.valueOf(ch1);
                if (selectedValues.contains(ch2)) {
                    continue mainLoop;
                }
            }

            matchList.add(num);
        }

        rule.setText("杀码");
        if (isFullScan)
            rule.setSource(tagsToDisplay + " " + StringUtils.sortChars(StringUtils.joinCollection(selectedValues, "")));
        else
            rule.setSource(rawTags + " " + StringUtils.sortChars(StringUtils.joinCollection(selectedValues, "")));

        rule.setTarget("(" + matchList.size() + "组)");
        rule.setTags(matchList);
        cell.setValues(StringUtils.joinCollection(selectedValues, ";"));
    }

    /**
     * 按和值过滤，selectedValues 为所选和值
     */
    public static void applySumDigitsFilter(List<String> selectedNums,
                                            List<String> selectedValues,
                                            List<String> matchList,
                                            Section.Rule rule,
                                            Section.Cell cell,
                                            String rawTags,
                                            int sectionType,
                                            String tagsToDisplay,
                                            boolean isFullScan, boolean isExclude) {
        int sum;

        // data holds the selected sums as strings, so a computed sum is converted with
        // String.valueOf before lookup.
        Map<String, Boolean> data = new HashMap<>();
        for (String s : selectedValues) {
            data.put(s, true);
        }

        // Type 101 tests the four sums of three positions among the first four; each number needs
        // at least four characters, and an X digit becomes -1, excluding the triples it is part
        // of.
        if (sectionType == 101) {
            // 任意三码之和
            for (String num : selectedNums) {
                int one = num.charAt(0);
                int two = num.charAt(1);
                int three = num.charAt(2);
                int four = num.charAt(3);
                int n1 = one == 'X' ? -1 : Character.getNumericValue(one);
                int n2 = two == 'X' ? -1 : Character.getNumericValue(two);
                int n3 = three == 'X' ? -1 : Character.getNumericValue(three);
                int n4 = four == 'X' ? -1 : Character.getNumericValue(four);

                boolean isNum = false;
                // Example: 1234 gives 6, 7, 8 and 9 for positions 123, 124, 134 and 234; with
                // isExclude the first selected sum appends the number and skips the remaining
                // triples.
                if (n1 >= 0 && n2 >= 0 && n3 >= 0) {
                    sum = n1 + n2 + n3;
                    isNum = data.get(String.valueOf(sum)) == Boolean.TRUE;
                    if (isExclude && isNum) {
                        matchList.add(num);
                        continue;
                    }
                }
                if (n1 >= 0 && n2 >= 0 && n4 >= 0) {
                    sum = n1 + n2 + n4;
                    boolean hit = data.get(String.valueOf(sum)) == Boolean.TRUE;
                    if (hit) {
                        isNum = true;
                    }
                    if (isExclude && hit) {
                        matchList.add(num);
                        continue;
                    }
                }
                if (n1 >= 0 && n3 >= 0 && n4 >= 0) {
                    sum = n1 + n3 + n4;
                    boolean hit = data.get(String.valueOf(sum)) == Boolean.TRUE;
                    if (hit) {
                        isNum = true;
                    }
                    if (isExclude && hit) {
                        matchList.add(num);
                        continue;
                    }
                }
                if (n2 >= 0 && n3 >= 0 && n4 >= 0) {
                    sum = n2 + n3 + n4;
                    boolean hit = data.get(String.valueOf(sum)) == Boolean.TRUE;
                    if (hit) {
                        isNum = true;
                    }
                    if (isExclude && hit) {
                        matchList.add(num);
                    }
                }
                // Without isExclude a number is appended only if no complete triple hit a selected
                // sum.
                if (!isExclude && !isNum) {
                    matchList.add(num);
                }
            }
        } else if (sectionType == 102) {
            // 任意两码之和
            for (String num : selectedNums) {
                // Type 102 visits each pair of non-X positions once; with isExclude the first hit
                // appends and stops, otherwise the number survives only if no pair hits.
                int maxDigitLimit = num.length() - 1;
                boolean isNum = false;
                mainLoop:
                for (int i = 0; i < maxDigitLimit; i++) {
                    char d1 = num.charAt(i);

                    if (d1 == 'X')
                        continue;

                    int a = Character.getNumericValue(d1);
                    int start = i + 1;
                    for (int j = start; j <= maxDigitLimit; j++) {
                        char d2 = num.charAt(j);
                        if (d2 == 'X')
                            continue;

                        int b = Character.getNumericValue(d2);
                        sum = b + a;
                        boolean hit = data.get(String.valueOf(sum)) == Boolean.TRUE;
                        if (hit) {
                            isNum = true;
                        }
                        if (isExclude && hit) {
                            matchList.add(num);
                            break mainLoop;
                        }
                    }
                }

                if (!isExclude && !isNum) {
                    matchList.add(num);
                }
            }
        } else {
            // Other types sum all counted positions under the pattern, type 11 counting every
            // position.
            String exclusion = normalizeFor(rawTags, sectionType);
            mainLoop:
            for (String num : selectedNums) {
                if (!isFullScan) {
                    for (int i = 0, length = num.length(); i < length; i++) {
                        char ch = num.charAt(i);
                        if (ch == 'X' && exclusion.charAt(i) != ch) {
                            matchList.add(num);
                            continue mainLoop;
                        }
                    }
                }

                int total = 0;
                for (int i = 0, length = num.length(); i < length; i++) {
                    char ch = num.charAt(i);
                    if (isFullScan || (ch != 'X' && exclusion.charAt(i) != 'X')) {
                        total += Character.getNumericValue(ch);
                    }
                }

                // isExclude == result keeps hits when isExclude is set and misses when it is
                // clear. Example: 3582 counted in full sums to 18.
                if (total >= 0) {
                    boolean result = Boolean.TRUE.equals(data.get(String.valueOf(total)));
                    if (isExclude == result) {
                        matchList.add(num);
                    }
                }
            }
        }

        // The caller's list is then sorted numerically, so 12, 3, 7 becomes 3, 7, 12 in the source
        // and cell values where a string sort would put 12 first; each value must parse as an
        // integer.
        Collections.sort(selectedValues, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return Integer.compare(Integer.parseInt(lhs), Integer.parseInt(rhs));
            }
        });

        rule.setText("和值");
        String tag;
        if (isExclude)
            tag = "保留";
        else
            tag = "排除";
        if (isFullScan)
            rule.setSource(tagsToDisplay + " " + tag + StringUtils.joinCollection(selectedValues, ","));
        else
            rule.setSource(rawTags + " " + tag + StringUtils.joinCollection(selectedValues, ","));
        rule.setTarget("(" + matchList.size() + "组)");
        rule.setTags(matchList);
        cell.setValues(StringUtils.joinCollection(selectedValues, ";"));
    }

    /**
     * 按和值个位过滤，selectedValues 为所选尾数
     */
    public static void applyModSumFilter(List<String> selectedNums,
                                         List<String> selectedValues,
                                         List<String> matchList,
                                         Section.Rule rule,
                                         Section.Cell cell,
                                         String rawTags,
                                         int sectionType,
                                         String tagsToDisplay,
                                         boolean isFullScan, boolean isExclude) {
        int sum;
        boolean match;

        // verifies[t] is 1 when tail t, the last digit of a sum, was selected; values must parse
        // as 0 to 9.
        int[] verifies = new int[10];
        Arrays.fill(verifies, 0);
        for (String s : selectedValues) {
            verifies[Integer.parseInt(s)] = 1;
        }

        // Type 102 takes the tail of each pair of non-X positions. Example: 7 and 8 give 15, tail
        // 5.
        if (sectionType == 102) {
            // 任意两码之和的个位
            for (String num : selectedNums) {
                int maxDigitLimit = num.length() - 1;
                boolean isNum = false;
                mainLoop:
                for (int i = 0; i < maxDigitLimit; i++) {
                    char d1 = num.charAt(i);
                    if (d1 == 'X')
                        continue;

                    int a = Character.getNumericValue(d1);
                    int start = i + 1;
                    for (int j = start; j <= maxDigitLimit; j++) {
                        char d2 = num.charAt(j);
                        if (d2 == 'X')
                            continue;

                        int b = Character.getNumericValue(d2);
                        sum = (b + a) % 10;
                        boolean hit = verifies[sum] == 1;
                        if (hit) {
                            isNum = true;
                        }
                        if (isExclude && hit) {
                            matchList.add(num);
                            break mainLoop;
                        }
                    }
                }

                if (!isExclude && !isNum) {
                    matchList.add(num);
                }
            }
        } else if (sectionType == 101) {
            // 任意三码之和的个位
            for (String num : selectedNums) {
                // Type 101 tests the tails of three-position sums, reading a missing third or
                // fourth character as X so numbers of two or three characters are accepted; at
                // least two characters are needed.
                char c1 = num.charAt(0);
                char c2 = num.charAt(1);
                char c3;
                if (num.length() > 2) {
                    c3 = num.charAt(2);
                } else {
                    c3 = 'X';
                }

                char c4;
                if (num.length() > 3) {
                    c4 = num.charAt(3);
                } else {
                    c4 = 'X';
                }

                int n1 = c1 == 'X' ? -1 : Character.getNumericValue(c1);
                int n2 = c2 == 'X' ? -1 : Character.getNumericValue(c2);
                int n3 = c3 == 'X' ? -1 : Character.getNumericValue(c3);
                int n4 = c4 == 'X' ? -1 : Character.getNumericValue(c4);

                boolean isNum = false;
                // Example: 1234 gives tails 6, 7, 8 and 9; as with sums, isExclude appends on the
                // first hit.
                if (n1 >= 0 && n2 >= 0 && n3 >= 0) {
                    sum = (n1 + n2 + n3) % 10;
                    isNum = verifies[sum % 10] == 1;
                    if (isExclude && isNum) {
                        matchList.add(num);
                        continue;
                    }
                }
                if (n1 >= 0 && n2 >= 0 && n4 >= 0) {
                    sum = (n1 + n2 + n4) % 10;
                    boolean hit = verifies[sum % 10] == 1;
                    if (hit) {
                        isNum = true;
                    }
                    if (isExclude && hit) {
                        matchList.add(num);
                        continue;
                    }
                }
                if (n1 >= 0 && n3 >= 0 && n4 >= 0) {
                    sum = (n1 + n3 + n4) % 10;
                    boolean hit = verifies[sum % 10] == 1;
                    if (hit) {
                        isNum = true;
                    }
                    if (isExclude && hit) {
                        matchList.add(num);
                        continue;
                    }
                }
                if (n2 >= 0 && n3 >= 0 && n4 >= 0) {
                    sum = (n2 + n3 + n4) % 10;
                    boolean hit = verifies[sum % 10] == 1;
                    if (hit) {
                        isNum = true;
                    }
                    if (isExclude && hit) {
                        matchList.add(num);
                    }
                }

                if (!isExclude && !isNum) {
                    matchList.add(num);
                }
            }
        } else {
            if (1001 == sectionType ||
                    1002 == sectionType ||
                    1003 == sectionType) {
                // Types 1001 to 1003 sort the counted digits with 10 filling unused slots and take
                // the tail of two of them: 1001 the two largest, 1002 the two smallest, 1003 the
                // largest with the smallest.
                int[] iData = new int[4];

                for (String num : selectedNums) {
                    iData[3] = 10;
                    iData[2] = 10;
                    iData[1] = 10;
                    iData[0] = 10;
                    int index = 0;
                    for (int i = 0, length = num.length(); i < length; i++) {
                        char ch = num.charAt(i);
                        if (ch != 'X' && ch != 'x') {
                            iData[index++] = ch - 0x30;
                        }
                    }
                    // 排序：从小到大
                    Arrays.sort(iData);

                    int count = index;
                    // Example: X739 sorts to 3, 7, 9 with count 3, so sum1 = (9+3)%10 = 2, sum2 =
                    // (9+7)%10 = 6 and sum3 = (7+3)%10 = 0. A number needs one to four counted
                    // digits for these indexes.
                    int sum1 = (iData[count - 1] + iData[0]) % 10; // 最大与最小之和
                    int sum2 = -1; // 最大两个之和
                    int sum3 = -1; // 最小两个之和
                    // With fewer than three digits sum2 and sum3 stay -1, so types 1001 and 1002
                    // never hit.
                    if (count >= 3) {
                        sum2 = (iData[count - 1] + iData[count - 2]) % 10;
                        sum3 = (iData[1] + iData[0]) % 10;
                    }

                    boolean result = false;
                    if ((1001 == sectionType && sum2 >= 0 && verifies[sum2] == 1) ||
                            (1002 == sectionType && sum3 >= 0 && verifies[sum3] == 1) ||
                            (1003 == sectionType && sum1 >= 0 && verifies[sum1] == 1)) {
                        result = true;
                    }

                    boolean isPassed = (isExclude && result) || (!isExclude && !result);
                    if (isPassed) {
                        matchList.add(num);
                    }
                }
            } else {
                // Remaining types take the tail of the sum of all counted positions, type 11
                // counting every position.
                String exclusion = normalizeFor(rawTags, sectionType);
                for (String num : selectedNums) {
                    if (!isFullScan) {
                        boolean selected = true;
                        for (int i = 0, length = num.length(); i < length; i++) {
                            char ch = num.charAt(i);
                            if (ch == 'X' && exclusion.charAt(i) != ch) {
                                selected = false;
                                break;
                            }
                        }
                        if (!selected) {
                            matchList.add(num);
                            continue;
                        }
                    }

                    int key = 0;
                    for (int i = 0, length = num.length(); i < length; i++) {
                        char c = num.charAt(i);
                        if (isFullScan || (c != 'X' && exclusion.charAt(i) != 'X')) {
                            key += Character.getNumericValue(c);
                        }
                    }

                    if (key >= 0) {
                        // Example: 3582 sums to 18, tail 8.
                        sum = key % 10;
                        match = verifies[sum] == 1;
                        boolean isPassed = (isExclude && match) || (!isExclude && !match);
                        if (isPassed) {
                            matchList.add(num);
                        }
                    }
                }
            }
        }

        rule.setText("合值");
        String desc = " ";
        if (rawTags.contains("") ||
                rawTags.contains("")) {
            desc = " ";
        }

        String tag;
        if (isExclude)
            tag = "保留";
        else
            tag = "排除";
        // In a full scan a non-blank rawTags is shown in preference to tagsToDisplay, unlike the
        // sum filter above.
        if (isFullScan) {
            if (!StringUtils.isNullOrTrimmedEmpty(rawTags)) {
                rule.setSource(rawTags + desc + tag + StringUtils.sortChars(StringUtils.joinCollection(selectedValues, "")));
            } else
                rule.setSource(tagsToDisplay + desc + tag + StringUtils.sortChars(StringUtils.joinCollection(selectedValues, "")));
        } else {
            rule.setSource(rawTags + desc + tag + StringUtils.sortChars(StringUtils.joinCollection(selectedValues, "")));
        }
        rule.setTarget("(" + matchList.size() + "组)");
        rule.setTags(matchList);
        cell.setValues(StringUtils.joinCollection(selectedValues, ";"));
    }

    /**
     * 按号码中的连号形态过滤，所选项为 2~7
     */
    public static void applyStraightFilter(List<String> selectedNums,
                                           List<String> selectedValues,
                                           List<String> matchList,
                                           Section.Rule rule,
                                           Section.Cell cell,
                                           String rawTags,
                                           String tagsToDisplay,
                                           boolean isFullScan, boolean isExclude, boolean isMatchInFact) {
        String exclusion = normalize(rawTags);

        // states flags the selected ids in reverse order: index 0 for 7 down to index 5 for 2.
        boolean[] states = new boolean[6];
        states[0] = selectedValues.contains("7");
        states[1] = selectedValues.contains("6");
        states[2] = selectedValues.contains("5");
        states[3] = selectedValues.contains("4");
        states[4] = selectedValues.contains("3");
        states[5] = selectedValues.contains("2");

        char[] xBuffer = new char[5];
        int[] digits = new int[4];
        int[] values = new int[4];
        int[] totalTags = new int[10];

        mainLoop:
        for (String num : selectedNums) {
            boolean isPassed;

            // Five-character numbers are handled on their own without pattern or pass-through
            // checks, and all five characters must be digits because they are sorted and read as
            // values.
            if (num.length() == 5) {
                xBuffer[0] = num.charAt(0);
                xBuffer[1] = num.charAt(1);
                xBuffer[2] = num.charAt(2);
                xBuffer[3] = num.charAt(3);
                xBuffer[4] = num.charAt(4);
                Arrays.sort(xBuffer);
                int ch1 = xBuffer[0] - '0';
                int ch2 = xBuffer[1] - '0';
                int ch3 = xBuffer[2] - '0';
                int ch4 = xBuffer[3] - '0';
                int ch5 = xBuffer[4] - '0';

                // f1 is a five-run, wrap included, such as 34567 or 01289.
                boolean f1 = isAdjacentFive(ch1, ch2, ch3, ch4, ch5);
                // f2 is a three-run plus a separate adjacent pair, such as 12356 as 1-2-3 with
                // 5-6.
                boolean f2 = isAdjacent(ch4, ch5) && isAdjacentTriple(ch1, ch2, ch3) ||
                        isAdjacent(ch1, ch2) && isAdjacentTriple(ch3, ch4, ch5) ||
                        isAdjacent(ch1, ch5) && isAdjacentTriple(ch2, ch3, ch4) ||
                        isAdjacent(ch2, ch3) && isAdjacentTriple(ch1, ch4, ch5) ||
                        isAdjacent(ch3, ch4) && isAdjacentTriple(ch1, ch2, ch5);

                // f3 is any four of the five forming a run, such as 12348.
                boolean f3 = isAdjacentQuad(ch1, ch2, ch3, ch4) ||
                        isAdjacentQuad(ch1, ch2, ch3, ch5) ||
                        isAdjacentQuad(ch1, ch2, ch4, ch5) ||
                        isAdjacentQuad(ch1, ch3, ch4, ch5) ||
                        isAdjacentQuad(ch2, ch3, ch4, ch5);

                // f4 is a three-run among five triples of sorted positions, two of which join the
                // first and last digits across the wrap.
                boolean f4 = isAdjacentTriple(ch1, ch2, ch3) ||
                        isAdjacentTriple(ch2, ch3, ch4) ||
                        isAdjacentTriple(ch3, ch4, ch5) ||
                        isAdjacentTriple(ch1, ch4, ch5) ||
                        isAdjacentTriple(ch1, ch2, ch5);

                // f5 pairs an adjacent couple with a looser triple in which only two digits must
                // be adjacent.
                boolean f5 = isAdjacent(ch4, ch5) && isSequentialTriple(ch1, ch2, ch3) ||
                        isAdjacent(ch1, ch2) && isSequentialTriple(ch3, ch4, ch5) ||
                        isAdjacent(ch1, ch5) && isSequentialTriple(ch2, ch3, ch4) ||
                        isAdjacent(ch2, ch3) && isSequentialTriple(ch1, ch4, ch5) ||
                        isAdjacent(ch3, ch4) && isSequentialTriple(ch1, ch2, ch5);

                // f6 is any adjacent pair among the ten position pairs: 13579 has none, 13589 has
                // 8-9.
                boolean f6 = isAdjacent(ch1, ch2)
                        || isAdjacent(ch1, ch3)
                        || isAdjacent(ch1, ch4)
                        || isAdjacent(ch1, ch5)
                        || isAdjacent(ch2, ch3)
                        || isAdjacent(ch2, ch4)
                        || isAdjacent(ch2, ch5)
                        || isAdjacent(ch3, ch4)
                        || isAdjacent(ch3, ch5)
                        || isAdjacent(ch4, ch5);

                // Id 6 maps to f1, 7 to f2, 5 to f5, 4 to f3, 3 to f4 and 2 to f6.
                isPassed = states[1] && f1
                        || states[0] && f2
                        || states[2] && f5
                        || states[3] && f3
                        || states[4] && f4
                        || states[5] && f6;

            } else {
                // Shorter numbers use the pattern; mismatches pass untested only when
                // isMatchInFact and isFullScan are both clear.
                if (!isMatchInFact && !isFullScan) {
                    for (int i = 0, length = num.length(); i < length; i++) {
                        char ch = num.charAt(i);
                        if (ch == 'X' && exclusion.charAt(i) != ch) {
                            matchList.add(num);
                            continue mainLoop;
                        }
                    }
                }

                // digits collects each counted digit once and values every counted digit, both
                // padded with 100 so padding sorts last; with four slots each, at most four
                // positions may count.
                Arrays.fill(totalTags, 0);
                digits[3] = 100;
                digits[2] = 100;
                digits[1] = 100;
                digits[0] = 100;
                values[3] = 100;
                values[2] = 100;
                values[1] = 100;
                values[0] = 100;
                int total = 0;
                int count = 0;
                // digits 存不重复的数字，values 存全部有效位
                for (int i = 0, length = num.length(); i < length; i++) {
                    int ch = num.charAt(i);
                    if (isFullScan || (ch != 'X' && exclusion.charAt(i) != 'X')) {
                        ch = ch - 0x30;
                        if (totalTags[ch] == 0) {
                            totalTags[ch] = 1;
                            digits[count] = ch;
                            count++;
                        }
                        values[total] = ch;
                        total++;
                    }
                }

                Arrays.sort(digits);

                // 循环比较，统计最长的连续相邻段（9 与 0 相邻）
                int fixSeqLimit = 2 * count - 2;
                int run = 0;
                int longestRun = 0;
                // The walk goes round the sorted distinct digits almost twice (2*count-2 steps),
                // so a run through 9 and 0 is seen whole. Example: 0, 1, 8, 9 gives steps 0-1,
                // 1-8, 8-9, 9-0, 0-1, 1-8, and the run 8-9-0-1 reaches 3; with no counted digits
                // the limit is negative and the loop, with its modulo, is skipped.
                for (int idx = 0; idx < fixSeqLimit; idx++) {
                    int pre = digits[idx % count];
                    int curr = digits[(idx + 1) % count];
                    if (((1 + pre) % 10) == curr) {
                        run++;
                        longestRun = Math.max(run, longestRun);
                    } else {
                        run = 0;
                    }
                }

                int pairShape;
                // Id 5 on exactly four counted digits asks for two adjacent pairs: pairShape is 2
                // for 1256 (1-2 and 5-6), for 0459 read as 9-0 and 4-5, and for 3344, and 0
                // otherwise.
                if (total == 4 && states[2]) {
                    Arrays.sort(values);
                    int a = values[0];
                    int b = values[1];
                    int c = values[2];
                    int d = values[3];
                    if (b - a != 1 || d - c != 1) {
                        if (d == 9 && a == 0 && (c - b == 1 || c - b == 9)) {
                            pairShape = 2;
                        } else if (a == b && c == d && c - b == 1) {
                            pairShape = 2;
                        } else {
                            pairShape = 0;
                        }
                    } else {
                        pairShape = 2;
                    }
                } else {
                    pairShape = 0;
                }

                // In this path 1, 2 or 3 adjacent steps satisfy ids 2, 3 and 4, id 5 also needs
                // pairShape 2, and ids 6 and 7 are not tested.
                isPassed = states[5] && longestRun >= 1
                        || states[4] && longestRun >= 2
                        || states[3] && longestRun >= 3
                        || states[2] && longestRun >= 1 && pairShape > 1;
            }

            // isExclude keeps passing numbers and its absence keeps the rest.
            boolean validMatch = (isExclude && isPassed) || (!isExclude && !isPassed);

            if (validMatch) {
                matchList.add(num);
            }
        }

        rule.setText("连号");
        String outcome = isFullScan ? tagsToDisplay : rawTags;
        String source = isExclude
                ? outcome + "" + StringUtils.joinWrapped(selectedValues, "", "")
                : outcome + "" + StringUtils.joinWrapped(selectedValues, "", "");
        // The replaces apply to the whole source and run in this order so the 5 written for 6 is
        // not removed again: every 5 goes first, then 7 becomes 32 and 6 becomes 5.
        rule.setSource(source.replace("5", "").replace("7", "32").replace("6", "5"));
        rule.setTarget("(" + matchList.size() + "组)");
        rule.setTags(matchList);
        cell.setValues(StringUtils.joinCollection(selectedValues, ";"));
    }

    /**
     * 按各定位位置的可选数字过滤
     */
    public static void applyPositionExcludeFilter(List<String> selectedNums,
                                                  List<String> selectedValues,
                                                  List<String> matchList,
                                                  Section.Rule rule,
                                                  Section.Cell cell,
                                                  String rawTags,
                                                  boolean isFullScan, boolean isExclude) {

        // Keeps numbers whose every counted position holds a digit from that position's set;
        // selectedValues needs an entry per position and the pattern must be as long as the
        // number.
        String exclusion = normalize(rawTags);

        mainLoop:
        for (String num : selectedNums) {
            // Pattern mismatches pass untested only when isExclude and isFullScan are both clear.
            if (!isExclude && !isFullScan) {
                boolean selected = true;
                for (int i = 0, length = num.length(); i < length; i++) {
                    char ch = num.charAt(i);
                    if (ch == 'X' && exclusion.charAt(i) != ch) {
                        selected = false;
                        break;
                    }
                }
                if (!selected) {
                    matchList.add(num);
                    continue;
                }
            }

            for (int i = 0, length = num.length(); i < length; i++) {
                char ch = num.charAt(i);
                String digit = String.valueOf(ch);
                // Only pattern X positions are skipped, even in a full scan, and an empty set
                // rejects any digit at its position. Example with sets 01, 5, 2, 9 under ABCD:
                // 0529 is kept and 1528 dropped.
                if (exclusion.charAt(i) != 'X' && !"".equals(digit) && !selectedValues.get(i).contains(digit)) { // 位置匹配
                    continue mainLoop;
                }
            }

            matchList.add(num);
        }

        StringBuilder sbTag = new StringBuilder();
        String[] chars = new String[]{"万", "千", "百", "十", "个"};
        String text;
        int length = exclusion.length();
        // Only positions counted by the pattern with a non-empty set are shown, joined by
        // full-width commas with the last trimmed.
        for (int i = 0; i < length; i++) {
            if (exclusion.charAt(i) != 'X' && !StringUtils.isNullOrTrimmedEmpty(selectedValues.get(i))) {
                // four-position patterns are 千百十个, five-position ones 万千百十个
                sbTag.append(chars[i + Math.max(0, chars.length - length)]);
                sbTag.append("=");
                text = selectedValues.get(i);
                sbTag.append(text);
                sbTag.append("，");
            }
        }

        String tag = sbTag.toString();
        if (tag.endsWith("，")) {
            tag = tag.substring(0, tag.length() - 1);
        }

        rule.setSource(tag);
        rule.setText("定位");
        rule.setTarget("(" + matchList.size() + "组)");
        rule.setTags(matchList);
        cell.setValues(StringUtils.joinCollection(selectedValues, ";"));
    }

    /**
     * Same two modes with 质 (1, 2, 3, 5, 7) and 合 (0, 4, 6, 8, 9) as the categories; in tags 0
     * stands for 质 and 1 for 合.
     */
    public static void applyPrimeCompositeFilter(List<String> selectedNums,
                                                 List<String> selectedValues,
                                                 List<String> matchList,
                                                 Section.Rule rule,
                                                 Section.Cell cell,
                                                 String rawTags,
                                                 String tagsToDisplay,
                                                 int sectionType, boolean isFullScan, boolean isExclude) {
        if (sectionType == 1) {
            cell.setLevel(isExclude ? 0 : 1);

            String filterTag = selectedValues.size() == 1 ? selectedValues.get(0) : selectedValues.get(1);
            if (!StringUtils.isNullOrTrimmedEmpty(filterTag)) {
                filterTag = filterTag.replaceAll("0", "").replaceAll("1", "");
            }

            if (isFullScan) {
                int zhi = 0;
                int he = 0;
                for (int i = 0, length = filterTag.length(); i < length; i++) {
                    char ch = filterTag.charAt(i);
                    switch (ch) {
                        case '质':
                        case '0':
                            zhi++;
                            break;
                        case '合':
                        case '1':
                            he++;
                            break;
                    }
                }
                for (String num : selectedNums) {
                    int iz = 0;
                    int ih = 0;
                    for (int i = 0, length = num.length(); i < length; i++) {
                        char ch = num.charAt(i);
                        switch (ch) {
                            case '0':
                            case '4':
                            case '6':
                            case '8':
                            case '9':
                                ih++;
                                break;
                            case '1':
                            case '2':
                            case '3':
                            case '5':
                            case '7':
                                iz++;
                                break;
                        }
                    }
                    // Example: tag 质质合合 matches 2349 in a full scan, since 2 and 3 are 质 and 4 and
                    // 9 are 合.
                    if (zhi == iz && he == ih) {
                        if (isExclude) {
                            matchList.add(num);
                        }
                    } else if (!isExclude) {
                        matchList.add(num);
                    }
                }
            } else {
                String exclusion = normalize(rawTags);
                mainLoop:
                for (String num : selectedNums) {
                    for (int i = 0, length = num.length(); i < length; i++) {
                        char ch = num.charAt(i);
                        // 免选位与定位模式不一致的号码直接保留
                        if (ch == 'X' && exclusion.charAt(i) != ch) {
                            matchList.add(num);
                            continue mainLoop;
                        }
                    }

                    boolean match = true;
                    for (int i = 0, length = num.length(); i < length; i++) {
                        char ch = num.charAt(i);
                        if (i < filterTag.length()) {
                            char filter = filterTag.charAt(i);
                            // 质 or 0 at position i rejects a 合 digit there and 合 or 1 rejects a 质
                            // digit; the loop stops when the tag ends.
                            if (((filter == '质' || filter == '0') && (ch == '0' || ch == '4' || ch == '6' || ch == '8' || ch == '9')) ||
                                    ((filter == '合' || filter == '1') && (ch == '1' || ch == '2' || ch == '3' || ch == '5' || ch == '7'))) {
                                match = false;
                                break;
                            }
                        } else
                            break;
                    }
                    if (match && isExclude || !match && !isExclude) {
                        matchList.add(num);
                    }
                }
            }

            rule.setText("质合");
            if (isExclude)
                rule.setSource((isFullScan ? tagsToDisplay : rawTags) + " 保留 " + filterTag);
            else
                rule.setSource((isFullScan ? tagsToDisplay : rawTags) + " 排除 " + filterTag);
            cell.setValues(encodeList(selectedValues));
        } else {
            String pattern = normalize(rawTags);
            for (String num : selectedNums) {
                int zhi = 0;
                int he = 0;
                for (int i = 0, length = num.length(); i < length; i++) {
                    char ch = num.charAt(i);

                    if (ch == 'X' ||
                            (!isFullScan && i < pattern.length() && pattern.charAt(i) == 'X'))
                        continue;

                    switch (ch) {
                        case '1':
                        case '2':
                        case '3':
                        case '5':
                        case '7':
                            zhi++;
                            break;
                        case '0':
                        case '4':
                        case '6':
                        case '8':
                        case '9':
                            he++;
                            break;
                    }
                }
                // The key lists 质 first: 2349 gives 2:2 and 1357 gives 4:0.
                String v = String.valueOf(zhi) + ":" + he;
                if (!selectedValues.contains(v)) {
                    matchList.add(num);
                }
            }

            rule.setText("质合");
            rule.setSource((isFullScan ? tagsToDisplay : rawTags) + " 质合比 排除" + StringUtils.joinCollection(selectedValues, ","));
            cell.setValues(StringUtils.joinCollection(selectedValues, ";"));
        }

        // Both modes report the final matchList size and contents.
        rule.setTarget("(" + matchList.size() + "组)");
        rule.setTags(matchList);
    }
}
