/*
 * Loads draw records from the local SQLite database, searches them with several filter modes and
 * builds a ResultSet of matching rows with omission counts for display. The constructor starts
 * loadRecords to cache the list, and queryResults loads it itself when the cache is still null or
 * empty before picking one fill method by playType. Every fill method walks the records with index
 * 0 taken as the newest draw, writes rows into the ResultSet and sets its maximum omission and
 * count. queryResults may then trim the rows to a span and prepends an upcoming row built from
 * getNextIssue, getNextIssueNumber and getLatestPubTime. The static cachedInfo, when set, takes
 * the place of the database lookups in those helpers and in the two instance getters.
 */
package com.drasatro.plw.biz;

import android.content.Context;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;

import com.drasatro.common.utils.App;
import com.drasatro.common.utils.DateUtils;
import com.drasatro.common.utils.SqliteManager;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.act.glw.LotteryFilter;
import com.drasatro.lottery.bean.LabelInfo;
import com.drasatro.plw.component.CallbackObserver;
import com.drasatro.plw.component.ContextTask;
import com.drasatro.plw.component.FormatUtils;
import com.drasatro.plw.component.RxManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.drasatro.lottery.bean.IssueRecord;
import model.ResultSet;

/**
 * Instances hold the record cache and the highlight colour; the search and prize helpers are
 * static and work on the list, filter and ResultSet passed to them.
 */
public class PlwRecordLoader {

    /**
     * Static, so one value serves every instance; when non-null its desc, name and extra take the
     * place of database values in getLatestName, getNextIssue, getNextIssueNumber,
     * getLatestPubTime and getFormattedIssue, the last using extra only if it is not blank.
     */
    public static LabelInfo cachedInfo = null;

    /**
     * Draws in query order with index 0 treated as the newest, since its issue seeds the latest
     * issue in queryResults; null until the observer in loadRecords or the reload in queryResults
     * assigns it, and both replace the whole list rather than editing it.
     */
    private List<IssueRecord> records;
    /**
     * Colour read from the context's resources at construction and used for ForegroundColorSpan
     * highlights in the combo and contains modes.
     */
    private final int highlightColor;

    public PlwRecordLoader(Context context) {
        this.highlightColor = context.getResources().getColor(R.color.c6);
        // records stays null until the observer's onSuccess assigns it; queryResults loads the
        // list on its own if it is still null or empty when a search runs.
        loadRecords();
    }

    public final String getFormattedIssue() {
        // A non-blank cachedInfo.extra wins; otherwise the first record's pubTime, a millisecond
        // value turned into a string, goes to FormatUtils.formatYmd, and with no records the
        // result is empty.
        if (cachedInfo != null && !StringUtils.isNullOrTrimmedEmpty(cachedInfo.extra)) {
            return FormatUtils.formatYmd(cachedInfo.extra);
        }
        return this.records != null && !this.records.isEmpty() ? FormatUtils.formatYmd(String.valueOf(this.records.get(0).getPubTime())) : "";
    }

    public final String getLatestName() {
        // A set cachedInfo returns its desc even if that is null or blank, unlike
        // getFormattedIssue, which checks extra for blank; otherwise the first record's cissue is
        // returned.
        if (cachedInfo != null) {
            return cachedInfo.desc;
        }
        return this.records != null && !this.records.isEmpty() ? this.records.get(0).getCissue() : "";
    }

    /**
     * Tests the fifth drawn digit against the first character of the filter through matchesDigit:
     * a digit must equal it and X accepts the draw. Matching records become rows whose marks hold
     * "X" or "-" at index 4 and whose highlights flag index 4 for a digit match.
     */
    private static void fillSingleMatches(ResultSet resultSet, List<IssueRecord> lst, String filterString, boolean isWholeWord) {
        int maxOmission = 0;
        // An empty filter or one made only of X characters returns before setRows, so the
        // ResultSet gets no rows, count or maximum omission from this method.
        if (filterString.replaceAll("X", "").length() == 0) return;
        List<ResultSet.ResultRow> results = new ArrayList<>();
        resultSet.setRows(results);
        int[] numbers = new int[lst != null ? 5 : 7];
        boolean hasSymbol = false;
        if (filterString.endsWith("X") && filterString.length() == 4) filterString = filterString.substring(0, filterString.length() - 1);
        int[] isHighlight = new int[]{0, 0, 0, 0, 0};
        List<IssueRecord> recordsCopy = new ArrayList<>(lst);
        // Only the first character is examined, so filters "5X" and "57" both match a record whose
        // fifth digit is 5.
        String[] filterChars = new String[]{filterString.substring(0, 1)};
        // Seeds the omission chain: the first matching row measures its gap below the latest
        // issue, each later row measures from the previous matching row.
        int lastIssue = resultSet.getLatestIssue();
        String[] values = new String[]{"", "", "", "", "", "", ""};

        for (IssueRecord record : recordsCopy) {
            numbers[0] = record.getOne();
            numbers[1] = record.getTwo();
            numbers[2] = record.getThree();
            numbers[3] = record.getFour();
            numbers[4] = record.getFive();
            long pubTime = record.getPubTime();
            int matchCount = 0;
            for (int i = 0; i < 1; i++) {
                String fc = filterChars[i];
                if (!"".equals(values[i])) break;
                // i + 4 maps the single filter character onto numbers[4], the value read from
                // getFive().
                int ni = numbers[i + 4];
                if (matchesDigit(fc, ni)) {
                    // An X match is kept as a symbol with no highlight, mark "X" and hasSymbol on
                    // the row; a digit match is highlighted and marked "-".
                    boolean isX = "X".equalsIgnoreCase(fc);
                    isHighlight[i + 4] = isX ? 0 : 1;
                    values[i + 4] = isX ? "X" : "-";
                    matchCount++;
                    if (isX) hasSymbol = true;
                } else {
                    break;
                }
            }
            if (matchCount == 1) {
                ResultSet.ResultRow row = new ResultSet.ResultRow();
                row.setNumbers(numbers);
                row.setDate(FormatUtils.formatYmdWith(String.valueOf(pubTime), "/"));
                row.setIssue((int) record.getIssue());
                row.setCissue(record.getCissue());
                row.setMarks(values);
                row.setHasSymbol(hasSymbol);
                // Example: latest issue 100 and a match at 97 give 100 - 97 - 1 = 2 draws in
                // between, and lastIssue becomes 97 for the next match. A match on the latest draw
                // itself gives -1, which queryResults later raises to 0.
                row.setOmission(lastIssue - row.getIssue() - 1);
                row.setWeek(FormatUtils.getWeekday(pubTime));
                row.setLabel(new SpannableString(row.getCissue()));
                row.setHighlights(isHighlight);
                results.add(row);
                lastIssue = row.getIssue();
                maxOmission = Math.max(maxOmission, row.getOmission());
                // The row keeps references to numbers, isHighlight and values, so new arrays are
                // allocated instead of cleared before the next record writes into them.
                numbers = new int[numbers.length];
                isHighlight = new int[isHighlight.length];
                values = new String[]{"", "", "", "", "", "", ""};
            } else {
                // Clears marks left by a failed comparison so they do not carry into the next
                // record.
                Arrays.fill(values, "");
            }
            Arrays.fill(isHighlight, 0);
            hasSymbol = false;
        }
        resultSet.setMaxOmission(maxOmission);
        resultSet.setCount(results.size());
    }

    // Whether a filter symbol (digit, odd/even, big/small, prime/composite, remainder class or X) accepts the value.
    private static boolean matchesSymbol(char option, int value) {
        // The classes by digit: 单 odd, 双 even, 大 5 to 9, 小 0 to 4, 质 1, 2, 3, 5, 7, 合 0, 4, 6, 8,
        // 9, and 零, 壹, 贰 the values leaving remainder 0, 1 or 2 after division by 3; for example 7
        // passes 单, 大, 质 and 壹.
        if (option >= '0' && option <= '9') {
            return Character.digit(option, 10) == value;
        } else if (option == '单') {
            return value % 2 == 1;
        } else if (option == '双') {
            return value % 2 == 0;
        } else if (option == '大') {
            return value >= 5;
        } else if (option == '小') {
            return value <= 4;
        } else if (option == '质') {
            return value == 1 || value == 2 || value == 3 || value == 5 || value == 7;
        } else if (option == '合') {
            return value == 0 || value == 4 || value == 6 || value == 8 || value == 9;
        } else if (option == '零') {
            return value == 0 || value == 3 || value == 6 || value == 9;
        } else if (option == '壹') {
            return value == 1 || value == 4 || value == 7;
        } else if (option == '贰') {
            return value == 2 || value == 5 || value == 8;
        } else {
            // Uppercase 'X' accepts any value and other unlisted characters accept none; a
            // lowercase 'x' also lands here and is rejected, whereas matchesDigit ignores case.
            return option == 'X';
        }
    }

    /**
     * Compares a filter string with one digit: X in either case accepts, a blank string rejects, a
     * parsable integer must equal the digit, and text that does not parse, such as "单", yields
     * false instead of an exception.
     */
    private static boolean matchesDigit(String filterString, int digit) {
        if ("X".equalsIgnoreCase(filterString)) return true;
        if (StringUtils.isNullOrTrimmedEmpty(filterString)) return false;
        boolean matched = false;
        try {
            int parsed = Integer.parseInt(filterString);
            if (parsed == digit) matched = true;
        } catch (NumberFormatException ignored) {}
        return matched;
    }

    /**
     * Scores each draw by a sum modulo 10 chosen by comboType and accepts it when the filter
     * digits fit; matched rows carry groupName and a copy of the filter as filterText with the
     * satisfied characters coloured. Types 22, 23, 26, 27, 28 and 29 add two of the first four
     * digits and need one filter digit equal to the result; 12 and 13 gather all pair sums or all
     * triple sums of those four digits into a set and need every filter digit to be in it.
     */
    private static void fillComboMatches(int comboType, ResultSet resultSet, List<IssueRecord> lst, String cleaned, int highlightColor) {
        int maxOmission = 0;
        List<ResultSet.ResultRow> results = new ArrayList<>();
        resultSet.setRows(results);
        int[] numbers = new int[lst != null ? 5 : 7];
        int[] isHighlight = new int[]{0, 0, 0, 0, 0};
        List<IssueRecord> recordsCopy = new ArrayList<>(lst);
        int lastIssue = resultSet.getLatestIssue();
        String groupName = "";
        int length = cleaned.length();
        // flags[i] marks filter character i as satisfied for the current draw; the array is
        // cleared after each record whether or not a row was made.
        int[] flags = new int[length];
        // Only types 12 and 13 get a set; for the others combined stays null, which steers the
        // loop below to the single-value comparison.
        Set<Integer> combined = (12 == comboType || 13 == comboType) ? new LinkedHashSet<>() : null;

        for (IssueRecord record : recordsCopy) {
            numbers[0] = record.getOne();
            numbers[1] = record.getTwo();
            numbers[2] = record.getThree();
            numbers[3] = record.getFour();
            numbers[4] = record.getFive();
            long pubTime = record.getPubTime();
            // Stays -1 for the set-based types 12 and 13 and for an unknown comboType, so a filter
            // digit 0 to 9 cannot equal it.
            int comboValue = -1;

            switch (comboType) {
                case 22: // 头尾合
                    isHighlight[3] = 1; isHighlight[0] = 1;
                    // Example: draw 1,2,3,4 gives (1 + 4) % 10 = 5, so filter "58" matches on its
                    // first character and only that character is coloured.
                    comboValue = (numbers[0] + numbers[3]) % 10;
                    groupName = "头尾合";
                    break;
                case 23: // 中肚合
                    isHighlight[2] = 1; isHighlight[1] = 1;
                    comboValue = (numbers[2] + numbers[1]) % 10;
                    groupName = "中肚合";
                    break;
                case 26: // 千百合
                    isHighlight[0] = 1; isHighlight[1] = 1;
                    comboValue = (numbers[0] + numbers[1]) % 10;
                    groupName = "千百合";
                    break;
                case 27: // 千十合
                    isHighlight[0] = 1; isHighlight[2] = 1;
                    comboValue = (numbers[0] + numbers[2]) % 10;
                    groupName = "千十合";
                    break;
                case 28: // 百个合
                    isHighlight[3] = 1; isHighlight[1] = 1;
                    comboValue = (numbers[1] + numbers[3]) % 10;
                    groupName = "百个合";
                    break;
                case 29: // 十个合
                    isHighlight[3] = 1; isHighlight[2] = 1;
                    comboValue = (numbers[2] + numbers[3]) % 10;
                    groupName = "十个合";
                    break;
                case 12: // 二数合
                    isHighlight[0] = 1; isHighlight[1] = 1; isHighlight[2] = 1; isHighlight[3] = 1;
                    if (combined == null) combined = new LinkedHashSet<>(); else combined.clear();
                    // Example: draw 1,2,3,4 gives pair sums 5, 3, 4, 5, 6, 7, so the set is {5, 3,
                    // 4, 6, 7}; filter "37" matches and "38" does not because 8 is absent.
                    combined.add((numbers[0] + numbers[3]) % 10);
                    combined.add((numbers[0] + numbers[1]) % 10);
                    combined.add((numbers[0] + numbers[2]) % 10);
                    combined.add((numbers[1] + numbers[2]) % 10);
                    combined.add((numbers[1] + numbers[3]) % 10);
                    combined.add((numbers[2] + numbers[3]) % 10);
                    groupName = "二数合";
                    break;
                case 13: // 三数合
                    isHighlight[0] = 1; isHighlight[1] = 1; isHighlight[2] = 1; isHighlight[3] = 1;
                    if (combined == null) combined = new LinkedHashSet<>(); else combined.clear();
                    // Example: draw 1,2,3,4 gives triple sums 6, 7, 8 and 9.
                    combined.add((numbers[0] + numbers[1] + numbers[2]) % 10);
                    combined.add((numbers[0] + numbers[1] + numbers[3]) % 10);
                    combined.add((numbers[0] + numbers[2] + numbers[3]) % 10);
                    combined.add((numbers[1] + numbers[2] + numbers[3]) % 10);
                    groupName = "三数合";
                    break;
            }

            boolean matched = false;
            int matchCount = 0;
            // For the set types each filter digit found in the set raises matchCount and the loop
            // stops once every character has counted, so one missing digit leaves matched false; a
            // repeated digit such as "55" counts twice and passes when 5 is in the set. For the
            // other types the first digit equal to comboValue ends the loop with a match.
            for (int i = 0; i < length; i++) {
                int digit = Character.getNumericValue(cleaned.charAt(i));
                if (combined != null && combined.contains(digit)) {
                    flags[i] = 1;
                    matchCount++;
                    matched = matchCount >= length;
                    if (!matched) continue; else break;
                } else if (digit == comboValue) {
                    flags[i] = 1;
                    matched = true;
                    break;
                }
            }
            if (matched) {
                ResultSet.ResultRow row = new ResultSet.ResultRow();
                row.setNumbers(numbers);
                row.setDate(FormatUtils.formatYmdWith(String.valueOf(pubTime), "/"));
                row.setIssue((int) record.getIssue());
                row.setCissue(record.getCissue());
                row.setOmission(lastIssue - row.getIssue() - 1);
                row.setWeek(FormatUtils.getWeekday(pubTime));
                row.setLabel(new SpannableString(row.getCissue()));
                row.setHighlights(isHighlight);
                row.setGroupName(groupName);
                // filterText copies the cleaned filter, so span index j is filter character j, not
                // a digit position in the draw.
                SpannableStringBuilder ssb = new SpannableStringBuilder(cleaned);
                for (int j = 0; j < length; j++) {
                    if (flags[j] == 1) {
                        ssb.setSpan(new ForegroundColorSpan(highlightColor), j, j + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                row.setFilterText(ssb);
                results.add(row);
                lastIssue = row.getIssue();
                maxOmission = Math.max(maxOmission, row.getOmission());
                // The row holds these arrays, so the next record must write into new ones.
                numbers = new int[numbers.length];
                isHighlight = new int[isHighlight.length];
            }
            // Highlights and flags are zeroed after every record; the switch sets the highlights
            // again for the next draw.
            Arrays.fill(isHighlight, 0);
            Arrays.fill(flags, 0);
        }
        resultSet.setMaxOmission(maxOmission);
        resultSet.setCount(results.size());
    }

    /**
     * Matches the filter against the characters of each record's cissue string and colours the
     * matched characters in the row label. With an X in the filter, character i of the filter is
     * checked with matchesSymbol against character i of cissue from the start; without one, the
     * filter must appear as a substring anywhere in cissue.
     */
    private static void fillContainsMatches(ResultSet resultSet, List<IssueRecord> lst, String cleaned, int highlightColor) {
        int maxOmission = 0;
        List<ResultSet.ResultRow> results = new ArrayList<>();
        resultSet.setRows(results);
        List<IssueRecord> recordsCopy = new ArrayList<>(lst);
        int[] numbers = new int[lst != null ? 5 : 7];
        String[] values = new String[]{"", "", "", "", ""};
        int[] isHighlight = new int[]{0, 0, 0, 0, 0};
        int length = cleaned.length();
        // The choice between positional and substring matching is made once for the whole filter,
        // not per record.
        boolean hasWildcard = cleaned.contains("X");
        int lastIssue = resultSet.getLatestIssue();

        for (IssueRecord record : recordsCopy) {
            numbers[0] = record.getOne();
            numbers[1] = record.getTwo();
            numbers[2] = record.getThree();
            numbers[3] = record.getFour();
            numbers[4] = record.getFive();
            long pubTime = record.getPubTime();
            String fullNumber = record.getCissue();
            int matchCount = 0;

            if (hasWildcard) {
                for (int i = 0; i < length; i++) {
                    char ch = cleaned.charAt(i);
                    // Positions past the end of cissue are given -1 so the comparison still runs.
                    int digit = i < fullNumber.length() ? Character.getNumericValue(fullNumber.charAt(i)) : -1;
                    // Stops at the first failing position, so matchCount reaches length only if
                    // every filter character passed; for cissue "12345" and filter "1X3",
                    // positions 0 to 2 pass and position 1, the X, is left unhighlighted.
                    if ("".equals(values[i]) && matchesSymbol(ch, digit)) {
                        isHighlight[i] = (ch == 'X') ? 0 : 1;
                        values[i] = "-";
                        matchCount++;
                    } else {
                        break;
                    }
                }
            } else {
                // indexOf finds the first occurrence only; for cissue "12345" and filter "34" it
                // returns 2, so positions 2 and 3 are highlighted and matchCount reaches 2.
                int start = fullNumber.indexOf(cleaned);
                if (start >= 0) {
                    int endIndex = start + length;
                    for (int j = 0; j < fullNumber.length(); j++) {
                        if (j >= start && j < endIndex) {
                            isHighlight[j] = 1;
                            matchCount++;
                        }
                    }
                }
            }

            // An empty filter has length 0 and leaves matchCount 0, so every record becomes a row.
            if (matchCount == length) {
                ResultSet.ResultRow row = new ResultSet.ResultRow();
                row.setNumbers(numbers);
                row.setDate(FormatUtils.formatYmdWith(String.valueOf(pubTime), "/"));
                row.setIssue((int) record.getIssue());
                row.setCissue(record.getCissue());
                row.setMarks(values);
                row.setHasSymbol(false);
                row.setOmission(lastIssue - row.getIssue() - 1);
                row.setWeek(FormatUtils.getWeekday(pubTime));
                // The label is cissue itself with one span per highlighted position; this mode
                // sets no highlights array and no symbol flag on the row beyond false.
                SpannableStringBuilder ssb = new SpannableStringBuilder(fullNumber);
                for (int j = 0; j < isHighlight.length; j++) {
                    if (isHighlight[j] == 1) {
                        ssb.setSpan(new ForegroundColorSpan(highlightColor), j, j + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                row.setLabel(ssb);
                results.add(row);
                lastIssue = row.getIssue();
                maxOmission = Math.max(maxOmission, row.getOmission());
                numbers = new int[numbers.length];
                isHighlight = new int[isHighlight.length];
                values = new String[]{"", "", "", "", ""};
            } else {
                Arrays.fill(values, "");
            }
            Arrays.fill(isHighlight, 0);
        }
        resultSet.setMaxOmission(maxOmission);
        resultSet.setCount(results.size());
    }

    /**
     * Matches the first four drawn digits slot by slot against patterns built from the filter,
     * testing each slot with matchesSymbol. In whole-word mode the filter itself is the only
     * pattern; otherwise generatePermutations spreads its characters over four positions with X as
     * filler, and the first pattern that fits decides the row.
     */
    private static void fillPatternMatches(ResultSet resultSet, List<IssueRecord> lst, String cleaned, boolean isWholeWord) {
        int maxOmission = 0;
        // As in fillSingleMatches, an empty or all-X filter returns before setRows and leaves the
        // ResultSet without rows.
        if (cleaned.replaceAll("X", "").length() == 0) return;
        List<ResultSet.ResultRow> results = new ArrayList<>();
        resultSet.setRows(results);
        List<IssueRecord> recordsCopy = new ArrayList<>(lst);
        int[] numbers = new int[lst != null ? 5 : 7];
        int[] isHighlight = new int[]{0, 0, 0, 0, 0};
        String[] values = new String[]{"", "", "", ""};
        int lastIssue = resultSet.getLatestIssue();

        List<String> patterns = new ArrayList<>();
        // Example: filter "5" in permutation mode yields "5XXX", "X5XX", "XX5X" and "XXX5"; a draw
        // starting 3,5 fails the first and matches through "X5XX".
        if (!isWholeWord) generatePermutations(patterns, cleaned);
        else patterns.add(cleaned);

        for (IssueRecord record : recordsCopy) {
            numbers[0] = record.getOne();
            numbers[1] = record.getTwo();
            numbers[2] = record.getThree();
            numbers[3] = record.getFour();
            numbers[4] = record.getFive();
            long pubTime = record.getPubTime();
            boolean matched = false;
            boolean hasSymbol = false;

            for (String pattern : patterns) {
                // Marks are reset for every pattern, so the row ends up with the marks of the
                // pattern that matched.
                values[0] = "";
                values[1] = "";
                values[2] = "";
                values[3] = "";
                int patternLen = pattern.length();
                int matchCount = 0;
                hasSymbol = false;
                for (int i = 0; i < patternLen; i++) {
                    char ch = pattern.charAt(i);
                    boolean digitMatch = ch >= '0' && ch <= '9';
                    if ("".equals(values[i]) && matchesSymbol(ch, numbers[i])) {
                        isHighlight[i] = (ch == 'X') ? 0 : 1;
                        // Digit slots are marked "-"; an X slot is marked "-" in permutation mode
                        // but kept as "X" in whole-word mode, and other symbols such as 单 keep
                        // their character; those last two cases set hasSymbol.
                        if (digitMatch || (ch >= '0' && ch <= '9')) {
                            values[i] = "-";
                        } else if (ch == 'X' && !isWholeWord) {
                            values[i] = "-";
                        } else {
                            values[i] = String.valueOf(ch);
                            hasSymbol = true;
                        }
                        matchCount++;
                    } else {
                        break;
                    }
                }
                // A pattern counts only when every slot passed; the break keeps that pattern's
                // marks and hasSymbol for the row.
                if (matchCount >= pattern.length()) {
                    matched = true;
                    break;
                }
            }

            if (matched) {
                ResultSet.ResultRow row = new ResultSet.ResultRow();
                row.setNumbers(numbers);
                row.setDate(FormatUtils.formatYmdWith(String.valueOf(pubTime), "/"));
                row.setIssue((int) record.getIssue());
                row.setCissue(record.getCissue());
                row.setMarks(values);
                row.setHasSymbol(hasSymbol);
                row.setOmission(lastIssue - row.getIssue() - 1);
                row.setWeek(FormatUtils.getWeekday(pubTime));
                row.setLabel(new SpannableString(row.getCissue()));
                row.setHighlights(isHighlight);
                results.add(row);
                lastIssue = row.getIssue();
                maxOmission = Math.max(maxOmission, row.getOmission());
                numbers = new int[numbers.length];
                isHighlight = new int[isHighlight.length];
                values = new String[]{"", "", "", ""};
            } else {
                values[0] = "";
                values[1] = "";
                values[2] = "";
                values[3] = "";
            }
            Arrays.fill(isHighlight, 0);
        }
        resultSet.setMaxOmission(maxOmission);
        resultSet.setCount(results.size());
    }

    // Finds runs of consecutive draws whose digit at the chosen position (any of the first four when offset is -1)
    // follows the filter digits in order.
    private static void fillSequenceMatches(int offset, ResultSet resultSet, List<IssueRecord> lst, String cleaned, int cutoffIssue) {
        // repeat counts matched runs, not rows, and becomes the ResultSet count.
        int repeat = 0;
        int maxOmission = 0;
        int length = cleaned.length();
        List<ResultSet.ResultRow> results = new ArrayList<>();
        resultSet.setRows(results);
        List<IssueRecord> records = new ArrayList<>(lst);
        int[] numbers = new int[]{0, 0, 0, 0, 0};
        int[] nums = new int[length];
        // hits[k][p] marks digit position p that satisfied filter digit k in the current run; rows
        // created from the run take the hits[k] arrays as their highlights.
        int[][] hits = new int[length][5];
        for (int[] hit : hits) Arrays.fill(hit, -1);
        for (int i = 0; i < length; i++) nums[i] = Character.getNumericValue(cleaned.charAt(i));
        int lastIssue = resultSet.getLatestIssue();
        // A run needs length draws, so the scan stops at index length - 1. Indexes go from the end
        // of the list toward 0, that is forward in time with index 0 the newest, and record i - k
        // is the k-th draw after record i.
        int expected = length - 1;
        int positionStart = 0;
        // Offsets 0 to 3 select a fixed digit position; -1 keeps 0 here and searches the first
        // four positions instead.
        switch (offset) {
            case -1: positionStart = 0; break;
            case 0: positionStart = 0; break;
            case 1: positionStart = 1; break;
            case 2: positionStart = 2; break;
            case 3: positionStart = 3; break;
        }

        // Rows are keyed by issue, so a draw shared by overlapping runs yields one row whose
        // highlights are merged.
        SparseArray<ResultSet.ResultRow> rowMap = new SparseArray<>();
        for (int i = records.size() - 1; i >= expected; i--) {
            IssueRecord record = records.get(i);
            numbers[0] = record.getOne();
            numbers[1] = record.getTwo();
            numbers[2] = record.getThree();
            numbers[3] = record.getFour();
            numbers[4] = record.getFive();

            boolean matchTail = true;
            if (offset == -1) {
                int idx = -1;
                // The first position holding filter digit 0 is taken; later digits are looked up
                // in the following draws' getNumbers() strings, which must be longer than four
                // characters to be checked at all.
                for (int j = 0; j < 4; j++) {
                    if (numbers[j] == nums[0]) { idx = j; break; }
                }
                if (idx < 0) { matchTail = false; } else {
                    hits[0][idx] = 1;
                    if (length > 1) {
                        int count = 1;
                        for (int k = 1; k < length; k++) {
                            String numStr = records.get(i - k).getNumbers();
                            if (numStr != null && numStr.length() > 4) {
                                for (int q = 0; q < 4; q++) {
                                    if (Character.getNumericValue(numStr.charAt(q)) == nums[k]) { count++; hits[k][q] = 1; break; }
                                }
                            }
                        }
                        // A later draw lacking its digit leaves count short, so matchTail needs
                        // all length draws to match.
                        matchTail = count >= length;
                    }
                }
            } else {
                // Example with offset 0 and filter "36": a draw with 3 in the first position
                // followed by a draw with 6 in the first position forms a run, and both rows
                // highlight position 0.
                if (numbers[positionStart] != nums[0]) {
                    matchTail = false;
                } else {
                    hits[0][positionStart] = 1;
                    if (length > 1) {
                        int count = 1;
                        for (int k = 1; k < length; k++) {
                            String numStr = records.get(i - k).getNumbers();
                            if (numStr != null && numStr.length() > positionStart && Character.getNumericValue(numStr.charAt(positionStart)) == nums[k]) { count++; hits[k][positionStart] = 1; }
                        }
                        matchTail = count >= length;
                    }
                }
            }

            if (matchTail) {
                boolean active = false;
                for (int k = 0; k < length; k++) {
                    record = records.get(i - k);
                    numbers[0] = record.getOne();
                    numbers[1] = record.getTwo();
                    numbers[2] = record.getThree();
                    numbers[3] = record.getFour();
                    numbers[4] = record.getFive();
                    long pubTime = record.getPubTime();
                    if (k == 0) {
                        // The head draw decides for the whole run whether hits become highlights:
                        // with a cutoff, runs starting before cutoffIssue give their new rows
                        // all-zero highlights.
                        active = (cutoffIssue <= 0) || (record.getIssue() >= (long) cutoffIssue);
                    }
                    ResultSet.ResultRow row = rowMap.get((int) record.getIssue());
                    if (row == null) {
                        row = new ResultSet.ResultRow();
                        row.setNumbers(numbers);
                        row.setDate(FormatUtils.formatYmdWith(String.valueOf(pubTime), "/"));
                        row.setIssue((int) record.getIssue());
                        row.setCissue(record.getCissue());
                        row.setWeek(FormatUtils.getWeekday(pubTime));
                        row.setLabel(new SpannableString(row.getCissue()));
                        int[] newFlags = active ? hits[k] : new int[5];
                        row.setHighlights(newFlags);
                        // results.get(0) is the row added last and is older than the new one,
                        // since heads are visited oldest first and runs go forward; its omission
                        // becomes the gap to the new row, e.g. issues 90 and 95 give 95 - 90 - 1 =
                        // 4, and the largest gap records its start and end cissue.
                        if (!results.isEmpty()) {
                            ResultSet.ResultRow target = results.get(0);
                            target.setOmission(Math.abs(target.getIssue() - row.getIssue()) - 1);
                            if (maxOmission < target.getOmission()) {
                                maxOmission = target.getOmission();
                                resultSet.setMaxOmissionStart(target.getCissue());
                                resultSet.setMaxOmissionEnd(row.getCissue());
                            }
                        }
                        // Inserting at index 0 keeps results ordered newest first.
                        results.add(0, row);
                        rowMap.append(row.getIssue(), row);
                        row.setSequenceHead(k == 0);
                    } else {
                        // A row reached again takes the sequence-head flag of this latest visit.
                        row.setSequenceHead(k == 0);
                        if (active) {
                            int[] arr = row.getHighlights();
                            for (int q = 0; q < arr.length; q++) {
                                if (hits[k][q] == 1) arr[q] = 1;
                            }
                        }
                    }
                    // The stored row keeps the numbers array, so later draws must not write into it.
                    numbers = new int[5];
                }
                // The new rows now hold the hits rows as highlights, so a fresh matrix is
                // allocated before the next run.
                hits = new int[length][5];
                repeat++;
            }
            // Clears hits for the next record, since a failed check may have set marks before
            // giving up.
            for (int[] hit : hits) Arrays.fill(hit, 0);
        }

        // With a span, rows below cutoffIssue are cut off and runs and maximum omission are
        // recomputed from the newest row down.
        if (cutoffIssue > 0) {
            List<ResultSet.ResultRow> filtered = new ArrayList<>();
            List<ResultSet.ResultRow> temp = new ArrayList<>();
            int total = results.size();
            ResultSet.ResultRow previous = null;
            boolean truncated = false;
            repeat = 0;
            maxOmission = 0;
            // Walking newest first, rows of a run gather in temp until its head appears, then move
            // to filtered and count as one run; rows of a run whose head lies below the cutoff
            // stay in temp and are dropped. The first row below the cutoff is marked out of range,
            // kept only if filtered already has rows, and ends the walk after its omission is
            // compared.
            for (int i = 0; i < total; i++) {
                ResultSet.ResultRow row = results.get(i);
                if (row.getIssue() < cutoffIssue) {
                    row.setOutOfRange(true);
                    if (!filtered.isEmpty()) filtered.add(row);
                    truncated = true;
                } else {
                    temp.add(row);
                    if (row.isSequenceHead()) {
                        filtered.addAll(temp);
                        temp.clear();
                        repeat++;
                    }
                }
                // The maximum is taken over the rows walked, including the first out-of-range one;
                // its end is the newer row seen just before it, or the row itself when it is the
                // first.
                if (maxOmission < row.getOmission()) {
                    maxOmission = row.getOmission();
                    resultSet.setMaxOmissionStart(row.getCissue());
                    if (previous != null) resultSet.setMaxOmissionEnd(previous.getCissue()); else resultSet.setMaxOmissionEnd(row.getCissue());
                }
                if (truncated) break;
                previous = row;
            }
            resultSet.setRows(filtered);
            // When no row fell below the cutoff, the filtered list continues into the shared
            // ending below.
            if (!truncated) {
                results = filtered;
            } else {
                if (!filtered.isEmpty()) {
                    // Example: latest issue 100 and newest kept row 96 give 100 - 96 - 1 = 3 as
                    // the current omission, which also replaces that row's omission.
                    resultSet.setCurrentOmission(Math.abs(lastIssue - filtered.get(0).getIssue() - 1));
                    filtered.get(0).setOmission(resultSet.getCurrentOmission());
                    if (maxOmission < resultSet.getCurrentOmission()) {
                        maxOmission = resultSet.getCurrentOmission();
                        ResultSet.ResultRow target = filtered.get(0);
                        resultSet.setMaxOmissionStart(target.getCissue());
                        resultSet.setMaxOmissionEnd(target.getCissue());
                    }
                }
                // With no run inside the span the omission range is cleared.
                if (repeat == 0) { resultSet.setMaxOmissionEnd(""); resultSet.setMaxOmissionStart(""); }
                resultSet.setMaxOmission(maxOmission);
                resultSet.setCount(repeat);
                return;
            }
        }
        if (!results.isEmpty()) {
            ResultSet.ResultRow last = results.get(results.size() - 1);
            if (last.isOutOfRange()) {
                repeat--;
            } else if (repeat > 0) {
                // With at least one run, a placeholder row flagged out of range is appended after
                // the oldest row, carrying last.getIssue() - 1 as omission, e.g. 11 when the
                // oldest row is issue 12.
                ResultSet.ResultRow placeholder = new ResultSet.ResultRow();
                placeholder.setOmission(last.getIssue() - 1);
                placeholder.setOutOfRange(true);
                results.add(placeholder);
                if (maxOmission < placeholder.getOmission()) {
                    maxOmission = placeholder.getOmission();
                    resultSet.setMaxOmissionStart(last.getCissue());
                }
            }
        } else {
            repeat = 0; maxOmission = 0;
        }
        if (!results.isEmpty()) {
            // Math.abs turns -1 into 1 when the newest row is the latest draw; queryResults then
            // recomputes this row's omission against the upcoming issue.
            resultSet.setCurrentOmission(Math.abs(lastIssue - results.get(0).getIssue() - 1));
            results.get(0).setOmission(resultSet.getCurrentOmission());
        }
        if (repeat == 0) { resultSet.setMaxOmissionEnd(""); resultSet.setMaxOmissionStart(""); }
        resultSet.setMaxOmission(maxOmission);
        // The count is the number of runs, so a run of three draws counts once.
        resultSet.setCount(repeat);
    }

    /**
     * Classifies the first four entries of numbers after sorting, skipping negative entries, and
     * returns true as soon as one code in lst has its condition met; unknown codes are skipped and
     * an empty lst gives false. digitSet and freqMap are cleared and refilled as outputs, and
     * numbers is sorted in place, so the caller's array order changes.
     */
    public static boolean hasPrizeCombination(int[] numbers, List<Integer> lst, Set<Integer> digitSet, Map<Integer, Integer> freqMap) {
        Arrays.sort(numbers);
        digitSet.clear();
        int adjacentStart = 0;
        int maxSeq = 0;
        // For each start, streak counts how many of the other sorted entries continue in +1 steps
        // modulo 10, visiting slots cyclically so 9 can be followed by 0; [0,1,2,9] gives streak 2
        // from 0 and 3 from 9, so maxSeq is 3 and digitSet holds all four digits.
        for (int i = 0; i < 4; i++) {
            if (numbers[i] < 0) continue;
            int streak = 0;
            for (int step = i + 1; step < i + 5; step++) {
                int idx = step % 4;
                int expectedNext = (numbers[i] + streak + 1) % 10;
                if (expectedNext != numbers[idx]) break;
                streak++;
                digitSet.add(numbers[idx]);
            }
            maxSeq = Math.max(maxSeq, streak);
            // adjacentStart counts starts with a streak of exactly one: [1,2,5,6] gives two such
            // starts with maxSeq 1, which satisfies code 5, while [1,2,5,8] gives one and
            // satisfies code 2.
            if (streak == 1) adjacentStart++;
            if (streak > 0) digitSet.add(numbers[i]);
        }

        // pairs covers the six index pairs of the sorted four, true for a difference of exactly 5;
        // pairs 0 and 1, 2 and 3, 4 and 5 are the three ways to split the four into two disjoint
        // pairs.
        boolean[] pairs = new boolean[6];
        pairs[0] = numbers[0] >= 0 && numbers[1] >= 0 && Math.abs(numbers[0] - numbers[1]) == 5;
        pairs[1] = numbers[2] >= 0 && numbers[3] >= 0 && Math.abs(numbers[2] - numbers[3]) == 5;
        pairs[2] = numbers[0] >= 0 && numbers[2] >= 0 && Math.abs(numbers[0] - numbers[2]) == 5;
        pairs[3] = numbers[1] >= 0 && numbers[3] >= 0 && Math.abs(numbers[1] - numbers[3]) == 5;
        pairs[4] = numbers[0] >= 0 && numbers[3] >= 0 && Math.abs(numbers[0] - numbers[3]) == 5;
        pairs[5] = numbers[1] >= 0 && numbers[2] >= 0 && Math.abs(numbers[1] - numbers[2]) == 5;

        boolean allOppositeFull = (pairs[0] && pairs[1]) || (pairs[2] && pairs[3]) || (pairs[4] && pairs[5]);
        boolean anyOpposite = pairs[0] || pairs[1] || pairs[2] || pairs[3] || pairs[4] || pairs[5];
        int prizeType;
        // prizeType is 2 when both halves of one split differ by 5, e.g. [0,3,5,8] through 0 with
        // 5 and 3 with 8; 1 when at least one pair does; 0 otherwise.
        if (allOppositeFull) {
            prizeType = 2;
        } else if (anyOpposite) {
            prizeType = 1;
        } else {
            prizeType = 0;
        }

        // freqMap maps each non-negative digit to its count among the four, and maxCount is the
        // highest count.
        freqMap.clear();
        int baseValue = -1;
        int maxCount = 0;
        for (int i = 0; i < 4; i++) {
            if (numbers[i] < 0) continue;
            Integer cnt = freqMap.get(numbers[i]);
            int newCount;
            if (cnt == null) {
                freqMap.put(numbers[i], 1);
                newCount = 1;
            } else {
                newCount = cnt + 1;
                freqMap.put(numbers[i], newCount);
                if (baseValue == -1) baseValue = numbers[i];
            }
            maxCount = Math.max(newCount, maxCount);
        }

        // With four non-negative entries, one key means all equal, two keys with top count 3 a
        // triple, two keys with top count 2 two pairs, and three keys a single pair; e.g.
        // [3,3,7,7] is two pairs and [3,3,5,7] one pair.
        boolean isQuad = freqMap.size() == 1;
        boolean isTriple = freqMap.size() == 2 && maxCount == 3;
        boolean isTwoPair = freqMap.size() == 2 && maxCount == 2;
        boolean isOnePair = !isTwoPair && freqMap.size() == 3;

        for (int prize : lst) {
            switch (prize) {
                case 2: if (maxSeq == 1 && adjacentStart == 1) return true; break;
                case 3: if (maxSeq == 2) return true; break;
                case 4: if (maxSeq == 3) return true; break;
                case 5: if (maxSeq == 1 && adjacentStart == 2) return true; break;
                case 20: if (isOnePair) return true; break;
                case 30: if (isTriple) return true; break;
                case 40: if (isQuad) return true; break;
                case 50: if (isTwoPair) return true; break;
                // Sorting puts equal digits side by side, so checking slots 0 and 1, 1 and 2, 2
                // and 3 finds the pair, and the remaining two go to LotteryFilter.isAdjacent;
                // two-pair and four-equal draws are excluded first.
                case 22: if (!isTwoPair && !isQuad) {
                    if ((numbers[0] == numbers[1] && LotteryFilter.isAdjacent(numbers[2], numbers[3]))
                            || (numbers[1] == numbers[2] && LotteryFilter.isAdjacent(numbers[0], numbers[3]))
                            || (numbers[2] == numbers[3] && LotteryFilter.isAdjacent(numbers[0], numbers[1]))) {
                        return true;
                    }
                } break;
                // Same pair search as code 22, with the other two digits tested by
                // LotteryFilter.isFivePair.
                case 220: if (!isTwoPair && !isQuad) {
                    if ((numbers[0] == numbers[1] && LotteryFilter.isFivePair(numbers[2], numbers[3]))
                            || (numbers[1] == numbers[2] && LotteryFilter.isFivePair(numbers[0], numbers[3]))
                            || (numbers[2] == numbers[3] && LotteryFilter.isFivePair(numbers[0], numbers[1]))) {
                        return true;
                    }
                } break;
                case 200: if (prizeType == 1) return true; break;
                case 300: if (prizeType == 2) return true; break;
                // Tries four ways of splitting the sorted four into two pairs, one pair tested
                // with isFivePair and the other with isAdjacent.
                case 202: if ((LotteryFilter.isFivePair(numbers[0], numbers[1]) && LotteryFilter.isAdjacent(numbers[2], numbers[3]))
                        || (LotteryFilter.isFivePair(numbers[0], numbers[3]) && LotteryFilter.isAdjacent(numbers[1], numbers[2]))
                        || (LotteryFilter.isFivePair(numbers[2], numbers[3]) && LotteryFilter.isAdjacent(numbers[0], numbers[1]))
                        || (LotteryFilter.isFivePair(numbers[1], numbers[2]) && LotteryFilter.isAdjacent(numbers[0], numbers[3]))) {
                    return true;
                } break;
            }
        }
        return false;
    }

    // Places the filter characters in every arrangement over four positions; X marks a free position.
    private static void generatePermutations(List<String> out, String original) {
        // A null or empty filter adds nothing to out.
        if (original == null || original.length() == 0) return;
        int len = original.length();
        // One character is placed in each of the four positions in turn, with X in the other
        // three.
        if (len == 1) {
            out.add(original + "XXX");
            out.add("X" + original + "XX");
            out.add("XX" + original + "X");
            out.add("XXX" + original);
            return;
        }
        if (len == 2) {
            // Twelve templates, 4 × 3 ordered placements of two characters in four slots; A and B
            // are replaced by the first and second filter characters.
            String[] patterns = new String[]{
                    "ABXX", "BAXX", "AXBX", "BXAX", "AXXB", "BXXA",
                    "XABX", "XBAX", "XAXB", "XBXA", "XXAB", "XXBA"
            };
            for (String pat : patterns) {
                String current = pat;
                for (int i = 0; i < current.length(); i++) {
                    char ch = current.charAt(i);
                    if (ch == 'A') current = current.replace(ch, original.charAt(0));
                    else if (ch == 'B') current = current.replace(ch, original.charAt(1));
                    out.add(current);
                }
            }
            return;
        }
        if (len == 3) {
            // Twenty-four templates, 4 × 3 × 2 placements of three characters; C takes the third
            // filter character.
            String[] patterns = new String[]{
                    "ABCX", "ACBX", "BACX", "BCAX", "CABX", "CBAX",
                    "ABXC", "ACXB", "BAXC", "BCXA", "CAXB", "CBXA",
                    "AXBC", "AXCB", "BXAC", "BXCA", "CXAB", "CXBA",
                    "XABC", "XACB", "XBAC", "XBCA", "XCAB", "XCBA"
            };
            for (String pat : patterns) {
                String current = pat;
                for (int i = 0; i < current.length(); i++) {
                    char ch = current.charAt(i);
                    if (ch == 'A') current = current.replace(ch, original.charAt(0));
                    else if (ch == 'B') current = current.replace(ch, original.charAt(1));
                    else if (ch == 'C') current = current.replace(ch, original.charAt(2));
                    out.add(current);
                }
            }
            return;
        }
        // Four or more characters use the 24 orderings of the first four; characters after the
        // fourth are not placed.
        String[] patterns = new String[]{
                "ABCD", "ABDC", "ACBD", "ACDB", "ADBC", "ADCB",
                "BACD", "BADC", "BCAD", "BCDA", "BDAC", "BDCA",
                "CABD", "CADB", "CBAD", "CBDA", "CDAB", "CDBA",
                "DABC", "DACB", "DBAC", "DBCA", "DCAB", "DCBA"
        };
        for (String pat : patterns) {
            String current = pat;
            for (int i = 0; i < current.length(); i++) {
                char ch = current.charAt(i);
                if (ch == 'A') current = current.replace(ch, original.charAt(0));
                else if (ch == 'B') current = current.replace(ch, original.charAt(1));
                else if (ch == 'C') current = current.replace(ch, original.charAt(2));
                else if (ch == 'D') current = current.replace(ch, original.charAt(3));
                out.add(current);
            }
        }
    }

    /**
     * Reads cissue from the first row of the query_top query, or returns an empty string when the
     * cursor is null or has no rows; cachedInfo is not consulted here.
     */
    public static String queryCurrentIssue() {
        String sql = App.getInstance().getString(R.string.query_top);
        Cursor cursor = SqliteManager.getInstance().query(sql);
        String issue = "";
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                issue = cursor.getString(cursor.getColumnIndex("cissue"));
            }
            cursor.close();
        }
        return issue;
    }

    /**
     * Returns cachedInfo.desc when set; otherwise derives the next cissue from the first row of
     * query_top.
     */
    public static String getNextIssue() {
        if (cachedInfo != null) return cachedInfo.desc;
        String current = "";
        String pubTime = "";
        String sql = App.getInstance().getString(R.string.query_top);
        Cursor cursor = SqliteManager.getInstance().query(sql);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                current = cursor.getString(cursor.getColumnIndex("cissue"));
                pubTime = cursor.getString(cursor.getColumnIndex("pubtime"));
            }
            cursor.close();
        }
        String next = "";
        try {
            // pubTime is read as starting with yyyy-MM-dd; with no row it stays empty, substring
            // throws, and the catch leaves next as an empty string.
            String[] dateParts = pubTime.substring(0, 10).split("-");
            // Only December 31 (day + 1 >= 32 in month 12) starts a new sequence: year 2020 gives
            // (2020 - 1999) + "001" = "21001"; on other days cissue is parsed and incremented, so
            // "24350" becomes "24351".
            if ("12".equals(dateParts[1])) {
                int day = Integer.parseInt(dateParts[2]);
                next = (day + 1) >= 32 ? (Integer.parseInt(dateParts[0]) - 1999 + "001") : ("" + (Integer.parseInt(current) + 1));
            } else {
                next = "" + (Integer.parseInt(current) + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return next;
    }

    /**
     * Returns cachedInfo.name when set; otherwise the issue column of the first query_top row plus
     * one as a long, and an empty or non-numeric issue returns an empty string instead of
     * throwing.
     */
    public static String getNextIssueNumber() {
        if (cachedInfo != null) return cachedInfo.name;
        String issue = "";
        String sql = App.getInstance().getString(R.string.query_top);
        Cursor cursor = SqliteManager.getInstance().query(sql);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                issue = cursor.getString(cursor.getColumnIndex("issue"));
            }
            cursor.close();
        }
        try {
            return String.valueOf(Long.parseLong(issue) + 1L);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns, as a millisecond string, the date DateUtils.addDays gives for one day after the
     * first row's pubtime, or "0" when there is no row or the date does not parse; with cachedInfo
     * set, its extra is returned as is.
     */
    public static String getLatestPubTime() {
        if (cachedInfo != null) return cachedInfo.extra;
        Date nextDate = null;
        String sql = App.getInstance().getString(R.string.query_top);
        Cursor cursor = SqliteManager.getInstance().query(sql);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String pubTime = cursor.getString(cursor.getColumnIndex("pubtime"));
                try {
                    Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(pubTime);
                    nextDate = DateUtils.addDays(date.getTime(), 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        return nextDate != null ? String.valueOf(nextDate.getTime()) : "0";
    }

    /**
     * Runs the query_plw query through RxManager and stores the parsed list in records on success;
     * queryResults repeats the same parsing when that list is missing.
     */
    private void loadRecords() {
        RxManager.create().subscribe(new ContextTask<List<IssueRecord>>() {
            @Override
            protected List<IssueRecord> loadData() {
                List<IssueRecord> list = new ArrayList<>();
                String sql = App.getInstance().getString(R.string.query_plw);
                Cursor cursor = SqliteManager.getInstance().query(sql);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        // One Calendar is reused for every row, only to read the year of each
                        // pubtime.
                        Calendar calendar = Calendar.getInstance();
                        cursor.moveToFirst();
                        do {
                            String cissue = cursor.getString(cursor.getColumnIndex("cissue"));
                            String issue = cursor.getString(cursor.getColumnIndex("issue"));
                            String one = cursor.getString(cursor.getColumnIndex("one"));
                            String two = cursor.getString(cursor.getColumnIndex("two"));
                            String three = cursor.getString(cursor.getColumnIndex("three"));
                            String four = cursor.getString(cursor.getColumnIndex("four"));
                            String five = cursor.getString(cursor.getColumnIndex("five"));
                            String pubtime = cursor.getString(cursor.getColumnIndex("pubtime"));
                            String sum = cursor.getString(cursor.getColumnIndex("sum"));
                            IssueRecord record = new IssueRecord();
                            // Numeric columns are parsed without a catch, so a non-numeric value
                            // throws out of loadData, while a date that fails to parse is
                            // swallowed and leaves pubTime unset.
                            record.setIssue(Long.parseLong(issue));
                            record.setCissue(cissue);
                            record.setOne(Integer.parseInt(one));
                            record.setTwo(Integer.parseInt(two));
                            record.setThree(Integer.parseInt(three));
                            record.setFour(Integer.parseInt(four));
                            record.setFive(Integer.parseInt(five));
                            record.setSum(Integer.parseInt(sum));
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                                Date date = sdf.parse(pubtime);
                                if (date != null) {
                                    long time = date.getTime();
                                    record.setPubTime(time);
                                    calendar.setTimeInMillis(time);
                                    int year = calendar.get(Calendar.YEAR);
                                    record.setPubTime(time);
                                    // Draws published before 2010 get "0" prepended to cissue;
                                    // getLatestName and the contains mode read this adjusted
                                    // value.
                                    if (year < 2010) {
                                        record.setCissue("0" + cissue);
                                    }
                                }
                            } catch (Exception ignored) {}
                            list.add(record);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                return list;
            }
        }, new CallbackObserver<List<IssueRecord>>() {
            @Override
            public void onSuccess(List<IssueRecord> result) {
                // Replaces the list reference; queryResults reads records directly, so a search
                // started after this sees the new list.
                records = result;
            }
        });
    }

    /**
     * Runs one search in a ContextTask and delivers the ResultSet to observer. playType 0 is
     * pattern matching, 1 to 8 the sum-modulo-10 combos, 9 to 13 sequence runs at any position or
     * at position 0 to 3, 14 the fifth-digit test and 15 the cissue test; other values leave the
     * ResultSet without rows from a fill method.
     */
    public void queryResults(final int playType, final String filterExpr, final int span, CallbackObserver<ResultSet> observer) {
        RxManager.create().subscribe(new ContextTask<ResultSet>() {
            @Override
            protected ResultSet loadData() {
                ResultSet resultSet = new ResultSet();
                // Loads the list inside this task when the constructor's load has not produced
                // records yet, and stores it for later calls.
                if (records == null || records.isEmpty()) {
                    List<IssueRecord> list = new ArrayList<>();
                    String sql = App.getInstance().getString(R.string.query_plw);
                    Cursor cursor = SqliteManager.getInstance().query(sql);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            Calendar calendar = Calendar.getInstance();
                            cursor.moveToFirst();
                            do {
                                String cissue = cursor.getString(cursor.getColumnIndex("cissue"));
                                String issue = cursor.getString(cursor.getColumnIndex("issue"));
                                String one = cursor.getString(cursor.getColumnIndex("one"));
                                String two = cursor.getString(cursor.getColumnIndex("two"));
                                String three = cursor.getString(cursor.getColumnIndex("three"));
                                String four = cursor.getString(cursor.getColumnIndex("four"));
                                String five = cursor.getString(cursor.getColumnIndex("five"));
                                String pubtime = cursor.getString(cursor.getColumnIndex("pubtime"));
                                String sum = cursor.getString(cursor.getColumnIndex("sum"));
                                IssueRecord record = new IssueRecord();
                                record.setIssue(Long.parseLong(issue));
                                record.setCissue(cissue);
                                record.setOne(Integer.parseInt(one));
                                record.setTwo(Integer.parseInt(two));
                                record.setThree(Integer.parseInt(three));
                                record.setFour(Integer.parseInt(four));
                                record.setFive(Integer.parseInt(five));
                                record.setSum(Integer.parseInt(sum));
                                try {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                                    Date date = sdf.parse(pubtime);
                                    if (date != null) {
                                        long time = date.getTime();
                                        record.setPubTime(time);
                                        calendar.setTimeInMillis(time);
                                        int year = calendar.get(Calendar.YEAR);
                                        record.setPubTime(time);
                                        if (year < 2010) {
                                            record.setCissue("0" + cissue);
                                        }
                                    }
                                } catch (Exception ignored) {}
                                list.add(record);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                    records = list;
                }
                // The marker character in filterExpr switches pattern matching to permutation
                // mode; it is removed before any fill method sees the filter.
                boolean isWholeWord = !filterExpr.contains("\u73b0");
                String cleaned = filterExpr.replace("\u73b0", "");
                List<IssueRecord> list = records;
                if (list != null && !list.isEmpty()) {
                    int startIssue = 0;
                    // Index 0 is taken as the newest record, and its issue is the reference for
                    // every omission count.
                    int lastIssue = (int) list.get(0).getIssue();
                    resultSet.setLatestIssue(lastIssue);
                    // Example: latest issue 100 and span 30 give startIssue 69, the sequence
                    // cutoff; the other modes trim at lastIssue - span = 70 below.
                    if (span > 0) startIssue = lastIssue - 1 - span;
                    // Marks the sequence modes, which apply the span themselves and measure the
                    // first omission differently.
                    boolean filtered = false;
                    switch (playType) {
                        case 0: fillPatternMatches(resultSet, list, cleaned, isWholeWord); break;
                        case 1: fillComboMatches(22, resultSet, list, cleaned, highlightColor); break;
                        case 2: fillComboMatches(23, resultSet, list, cleaned, highlightColor); break;
                        case 3: fillComboMatches(12, resultSet, list, cleaned, highlightColor); break;
                        case 4: fillComboMatches(13, resultSet, list, cleaned, highlightColor); break;
                        case 5: fillComboMatches(26, resultSet, list, cleaned, highlightColor); break;
                        case 6: fillComboMatches(27, resultSet, list, cleaned, highlightColor); break;
                        case 7: fillComboMatches(28, resultSet, list, cleaned, highlightColor); break;
                        case 8: fillComboMatches(29, resultSet, list, cleaned, highlightColor); break;
                        case 9: fillSequenceMatches(-1, resultSet, list, cleaned, startIssue); filtered = true; break;
                        case 10: fillSequenceMatches(0, resultSet, list, cleaned, startIssue); filtered = true; break;
                        case 11: fillSequenceMatches(1, resultSet, list, cleaned, startIssue); filtered = true; break;
                        case 12: fillSequenceMatches(2, resultSet, list, cleaned, startIssue); filtered = true; break;
                        case 13: fillSequenceMatches(3, resultSet, list, cleaned, startIssue); filtered = true; break;
                        case 14: fillSingleMatches(resultSet, list, cleaned, isWholeWord); break;
                        case 15: fillContainsMatches(resultSet, list, cleaned, highlightColor); break;
                    }
                    if (resultSet.getRows() != null && !resultSet.getRows().isEmpty()) {
                        ResultSet.ResultRow firstRow = resultSet.getRows().get(0);
                        if (span > 0 && !filtered) {
                            ResultSet.ResultRow lastRow = resultSet.getRows().get(resultSet.getRows().size() - 1);
                            int endIssue = lastIssue - span;
                            // Trims only when the oldest row lies below endIssue: rows are kept
                            // from the newest down to the first row older than endIssue, whose
                            // omission still counts toward the maximum although the row is
                            // dropped, and count becomes the kept row count.
                            if (endIssue > lastRow.getIssue()) {
                                List<ResultSet.ResultRow> rows = resultSet.getRows();
                                List<ResultSet.ResultRow> filteredRows = new ArrayList<>();
                                int size = rows.size();
                                int maxOmission = 0;
                                for (int i = 0; i < size; i++) {
                                    if (rows.get(i).getIssue() < endIssue) {
                                        maxOmission = Math.max(maxOmission, rows.get(i).getOmission());
                                        break;
                                    }
                                    filteredRows.add(rows.get(i));
                                    maxOmission = Math.max(maxOmission, rows.get(i).getOmission());
                                }
                                resultSet.setRows(filteredRows);
                                resultSet.setCount(filteredRows.size());
                                resultSet.setMaxOmission(maxOmission);
                            }
                        }
                        // An upcoming row is prepended only when there is at least one result; it
                        // has no numbers and carries the next issue label, the next issue number
                        // and the date after the latest draw.
                        ResultSet.ResultRow newRow = new ResultSet.ResultRow();
                        newRow.setUpcoming(true);
                        String nextIssue = PlwRecordLoader.getNextIssue();
                        if (StringUtils.isNullOrTrimmedEmpty(nextIssue)) nextIssue = "";
                        newRow.setLabel(new SpannableString(nextIssue));
                        try {
                            String issueStr = PlwRecordLoader.getNextIssueNumber();
                            if (!StringUtils.isNullOrTrimmedEmpty(issueStr)) {
                                newRow.setIssue(Integer.parseInt(issueStr));
                            }
                            String pubTime = PlwRecordLoader.getLatestPubTime();
                            newRow.setDate(FormatUtils.formatYmdWith(pubTime, "/"));
                            // A pubTime that does not parse as a long throws here, skipping the
                            // omission updates below while the upcoming row is still added.
                            newRow.setWeek(FormatUtils.getWeekday(Long.parseLong(pubTime)));
                            if (filtered) {
                                // Sequence modes measure the first row against the upcoming issue:
                                // issue 96 and upcoming 101 give 4.
                                firstRow.setOmission(Math.abs(firstRow.getIssue() - newRow.getIssue()) - 1);
                            } else {
                                // The other modes measured the first row against the latest draw,
                                // so one more draw is counted for the upcoming one; a match on the
                                // latest draw goes from -1 to 0.
                                firstRow.setOmission(firstRow.getOmission() + 1);
                            }
                            resultSet.setCurrentOmission(firstRow.getOmission());
                            resultSet.setMaxOmission(Math.max(resultSet.getMaxOmission(), firstRow.getOmission()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Inserted after the count was set, so the ResultSet count does not
                        // include the upcoming row.
                        resultSet.getRows().add(0, newRow);
                    }
                }
                return resultSet;
            }
        }, observer);
    }

    /**
     * Passes span through as the span argument of queryResults.
     */
    public void queryResultsWithFlag(final int mode, final String filterStr, final int span, boolean enabled, CallbackObserver<ResultSet> callback) {
        // mode becomes playType and filterStr becomes filterExpr, so results reach callback
        // exactly as they would from queryResults.
        this.queryResults(mode, filterStr, span, callback);
    }
}
