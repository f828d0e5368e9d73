/*
 * Searches the stored four-digit draw records in a local SQLite table and builds grid panels of
 * past and upcoming draws. Each result is delivered to a callback through RxManager and a
 * ContextTask, whose loadData runs the queries and builds the result. The public entry points
 * forward to three private workers. searchByPattern filters draws by a per-position pattern, or by
 * the pattern's characters in any order when the expression contains 现. searchByMode checks every
 * draw for sum, difference and pair-sum conditions, and buildGrid lays draws into panels of four
 * rows followed by blank rows for coming issues. Both search workers read rows into IssueRecord
 * objects, then walk the hits from a header item one issue above the latest draw, recording each
 * item's gap to the next hit and the current and largest gap.
 */
package com.drasatro.common.components.search;

import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.drasatro.common.utils.App;
import com.drasatro.common.utils.SqliteManager;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.LotteryConfig;
import com.drasatro.plw.biz.PlwRecordLoader;
import com.drasatro.plw.component.CallbackObserver;
import com.drasatro.plw.component.ContextTask;
import com.drasatro.plw.component.FormatUtils;
import com.drasatro.plw.component.RxManager;
import com.drasatro.plw.component.ui.num.NumberCell;
import com.drasatro.plw.component.ui.num.NumberPanel;
import com.drasatro.plw.component.ui.num.NumberRow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import com.drasatro.lottery.bean.IssueRecord;

/**
 * Declares no fields and only static methods. Each call opens its own cursors and builds fresh
 * result lists, so separate searches share no data through this class.
 */
public class NumberSearch {

    /**
     * 按表达式搜索开奖记录
     * @param expr  搜索表达式
     * @param range 大于0时只保留与最新期相差不超过range期的记录，否则不限
     * @param notice 结果回调
     */
    public static void searchNumbers(String expr, int range, CallbackObserver<SearchPage> notice) {
        // Hands the work straight to searchByPattern. The SearchPage reaches notice when that
        // task's loadData completes; nothing is returned here.
        searchByPattern(expr, range, notice);
    }

    /**
     * Passes color through to searchByMode, where only the type 5 results use it to tint the
     * matching sum digits.
     */
    public static void searchWithFilters(String mode, int searchType, int max, int issueCount,int color, CallbackObserver<SearchPage> notice) {
        // Arguments map by position onto searchByMode: searchType is the search type, max the target
        // value, issueCount the issue range.
        searchByMode(mode, searchType, max, issueCount, color, notice);
    }

    /**
     * Always calls buildGrid with both booleans true, so each row holds one group of six value
     * cells and carries a yy/MM/dd label and weekday text. issue and anchorIssue select the query,
     * and count picks how the first row's slot is found.
     */
    public static void loadGrid(boolean flag, int issue, int anchorIssue, int panels, int count, CallbackObserver<List<NumberPanel>> notice) {
        buildGrid(issue, anchorIssue, panels, true, true, count, notice);
    }

    /**
     * Tests one pattern character against one drawn digit. 单 takes odd values, 双 even, 大 values of
     * 5 or more, 小 values of 4 or less, and any other character its numeric value, so '7' matches
     * only 7. X and Y never match, so positions marked X are not flagged in the fixed-order
     * search.
     */
    private static boolean matchesSpec(char expected, int value) {
        if (expected == '单') {
            return value % 2 == 1;
        } else if (expected == '双') {
            return value % 2 == 0;
        } else if (expected == '大') {
            return value >= 5;
        } else if (expected == '小') {
            return value <= 4;
        } else if (expected != 'X' && expected != 'Y') {
            return Character.getNumericValue(expected) == value;
        } else {
            return false;
        }
    }

    /**
     * Compares the absolute difference modulo 10 with expected. 2 and 9 differ by 7, so an
     * expected value of 7 matches. An expected value of 10 or more can never match.
     */
    private static boolean matchesDiff(int left, int right, int expected) {
        return Math.abs(left - right) % 10 == expected;
    }

    /**
     * Uses the last digit of the pair sum: 7 + 8 = 15 gives 5.
     */
    private static boolean matchesSum2(int left, int right, int expected) {
        return ((left + right) % 10) == expected;
    }

    /**
     * Uses the last digit of the three-way sum: 4 + 5 + 9 = 18 gives 8.
     */
    private static boolean matchesSum3(int left, int middle, int right, int expected) {
        return ((left + middle + right) % 10) == expected;
    }

    /**
     * Serves the four-position search, where excluded positions come in as 0: 3 + 0 + 6 + 4 = 13
     * gives 3.
     */
    private static boolean matchesSum4(int a, int b, int c, int d, int expected) {
        return ((a + b + c + d) % 10) == expected;
    }

    /**
     * Applies the same rules as matchesSpec except for the wildcards. X and the ideographic space
     * U+3000 match any value, so the X pads in the any-order permutations accept every digit in
     * their position.
     */
    private static boolean matchesCell(char expected, int value) {
        if (expected == '单') {
            return value % 2 == 1;
        } else if (expected == '双') {
            return value % 2 == 0;
        } else if (expected == '大') {
            return value >= 5;
        } else if (expected == '小') {
            return value <= 4;
        } else if (expected != 'X' && expected != '\u3000') {
            return Character.getNumericValue(expected) == value;
        } else {
            return true;
        }
    }

    /**
     * Returns the first candidate whose four characters all fit the drawn digits, or an empty
     * string when none fits. Candidates shorter than four characters are skipped. The order of the
     * list decides which arrangement is reported, and so which positions are flagged.
     */
    private static String findMatch(List<String> patterns, int a, int b, int c, int d) {
        for (String pat : patterns) {
            if (pat.length() >= 4 && matchesAll(pat.charAt(0), pat.charAt(1), pat.charAt(2), pat.charAt(3), a, b, c, d)) {
                return pat;
            }
        }
        // The empty string means no arrangement fits; searchByPattern tests it with
        // StringUtils.isEmpty and then skips the record.
        return "";
    }

    /**
     * Short-circuits on the first position that fails, checking positions one to four in order.
     */
    private static boolean matchesAll(char s0, char s1, char s2, char s3, int v1, int v2, int v3, int v4) {
        return matchesCell(s0, v1) && matchesCell(s1, v2) && matchesCell(s2, v3) && matchesCell(s3, v4);
    }

    //格子单位设置
    private static NumberCell createCell(int panel, int row, int col, int type, String text, int issue) {
        // Builds one grid cell: panel goes into the column, row into the row and col into the
        // slot. buildGrid uses type 1 for the issue cell, 2 for the sum, 3 for the first four
        // digits and 4 for the fifth.
        NumberCell cell = new NumberCell();
        cell.setColumn(panel);
        cell.setRow(row);
        cell.setSlot(col);
        cell.setType(type);
        cell.setIssue(issue);
        // Text that StringUtils.isEmpty reports as empty is stored as an empty string.
        cell.setValue(StringUtils.isEmpty(text) ? "" : text);
        return cell;
    }


    /**
     * When clear is true, both value and note become empty strings whatever text and altText hold.
     * buildGrid does this for the future rows, whose digits are not drawn yet.
     */
    private static NumberCell createNamedCell(int panel, int row, int col, int type, String text, int issue, String altText, boolean clear) {
        NumberCell cell = new NumberCell();
        cell.setColumn(panel);
        cell.setRow(row);
        cell.setSlot(col);
        cell.setType(type);
        cell.setIssue(issue);
        cell.setValue(clear ? "" : text);
        cell.setNote(clear ? "" : altText);
        return cell;
    }

    /**
     * Sets an empty note. Callers that need a note set it afterwards, as buildGrid does with the
     * sum cell's last digit.
     */
    private static NumberCell createSimpleCell(int panel, int row, int col, int type, String text, int issue, boolean clear) {
        return createNamedCell(panel, row, col, type, text, issue, "", clear);
    }

    /**
     * Renders the month and day zero-padded, followed by the name LotteryConfig gives for the
     * DAY_OF_WEEK value. For example, month 3 and day 5 give "03.05 " plus that name.
     */
    private static String formatDate(Calendar calendar) {
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        return (month < 10 ? "0" + month : month) + "." + (day < 10 ? "0" + day : day) + " " + LotteryConfig.getWeekdayName(week);
    }

    /**
     * Turns one pattern character into the right-hand side of an SQL condition, following the same
     * rules as matchesSpec. 单 becomes a modulo test, 小 an upper bound, and '7' the condition " =
     * 7".
     */
    private static String describeSpec(char ch) {
        if (ch == '单') {
            return " % 2 = 1";
        } else if (ch == '双') {
            return " % 2 = 0";
        } else if (ch == '大') {
            return " >= 5";
        } else if (ch == '小') {
            return " <= 4";
        } else {
            // Non-digit characters go through getNumericValue as well, so a letter puts a number
            // of 10 or more into the condition and other symbols put -1.
            return " = " + Character.getNumericValue(ch);
        }
    }

    /**
     * Lists every ordering of the array's four slots, 4 × 3 × 2 = 24 strings. It works on indices,
     * so equal characters still count as distinct: with {1, 2, X, X} each visible arrangement
     * appears twice. The loops need four distinct indices, so an array shorter than four yields an
     * empty list.
     */
    private static List<String> permutations(char[] chars) {
        List<String> results = new ArrayList<>();
        for (int i = 0; i < chars.length; i++) {
            char c1 = chars[i];
            for (int j = 0; j < chars.length; j++) {
                if (j != i) {
                    char c2 = chars[j];
                    for (int k = 0; k < chars.length; k++) {
                        if (k != i && k != j) {
                            char c3 = chars[k];
                            for (int l = 0; l < chars.length; l++) {
                                if (l != i && l != j && l != k) {
                                    results.add("" + c1 + c2 + c3 + chars[l]);
                                }
                            }
                        }
                    }
                }
            }
        }
        return results;
    }

    /**
     * Builds the WHERE clause for the fixed-order search from one condition per position that is
     * not X or x. For example, "单X5X" yields "[one] % 2 = 1 and [three] = 5". A null pattern
     * yields an empty string.
     */
    private static String describePattern(String pattern) {
        if (pattern == null) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            boolean hasPrevious = false;
            for (int i = 0; i < pattern.length(); i++) {
                char ch = pattern.charAt(i);
                if (ch != 'X' && ch != 'x') {
                    // Kept positions are joined with " and ", so every listed condition must hold
                    // on the same draw.
                    if (hasPrevious) {
                        sb.append(" and ");
                    }
                    hasPrevious = true;
                    if (i == 0) {
                        sb.append("[one]");
                    } else if (i == 1) {
                        sb.append("[two]");
                    } else if (i == 2) {
                        sb.append("[three]");
                    } else if (i == 3) {
                        sb.append("[four]");
                    }
                    sb.append(describeSpec(ch));
                }
            }
            return sb.toString();
        }
    }

    /**
     * Runs the pattern search in two modes. In fixed-order mode the SQL filters the draws, so
     * every returned row is a hit. In any-order mode all rows with [state]=0 are read and
     * findMatch filters them in Java. Both modes then build the header, the hit items and the miss
     * statistics.
     */
    private static void searchByPattern(final String expr, final int range, final CallbackObserver<SearchPage> notice) {
        //含"现"时查询[state]=0的记录，并按任意顺序匹配号码
        boolean anyOrder = expr.contains("现");
        String sql;
        // CAST to DECIMAL sorts issue numbers numerically, so the first record has the highest
        // issue. The miss arithmetic below relies on this descending order.
        if (anyOrder) {
            sql = "select * from [table_numberdomain] where [state]=0 order by CAST([issue] AS DECIMAL) desc ";
        } else {
            // describePattern's conditions go straight into the WHERE clause, so expr needs at
            // least one position other than X for the statement to have a condition.
            sql = "select * from [table_numberdomain] where " + describePattern(expr) + " order by CAST([issue] AS DECIMAL) desc ";
        }
        // The SearchPage built in loadData reaches notice through RxManager; the caller of
        // searchByPattern gets nothing back directly.
        RxManager.create().subscribe(new ContextTask<SearchPage>() {


            @Override
            protected SearchPage loadData() {
                List<IssueRecord> records = new ArrayList<>();
                SqliteManager manager = SqliteManager.getInstance();
                //查询开奖记录
                Cursor cursor = manager.query(sql);
                String one, two, three, four, five;
                String cissue, latestIssue;
                String pubtime, sum;
                // A null cursor and an empty cursor lead to the same outcome: records stays empty
                // and the fallback below runs.
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        Calendar cal = Calendar.getInstance();
                        cursor.moveToFirst();
                        do {
                            cissue = cursor.getString(cursor.getColumnIndex("cissue"));
                            latestIssue = cursor.getString(cursor.getColumnIndex("issue"));
                            one = cursor.getString(cursor.getColumnIndex("one"));
                            two = cursor.getString(cursor.getColumnIndex("two"));
                            three = cursor.getString(cursor.getColumnIndex("three"));
                            four = cursor.getString(cursor.getColumnIndex("four"));
                            five = cursor.getString(cursor.getColumnIndex("five"));
                            pubtime = cursor.getString(cursor.getColumnIndex("pubtime"));
                            sum = cursor.getString(cursor.getColumnIndex("sum"));
                            //组合开奖的一注
                            IssueRecord r = new IssueRecord();
                            // The numeric columns are parsed outside the try below, so a value
                            // that is not a number throws out of loadData instead of skipping the
                            // row.
                            r.setIssue(Long.parseLong(latestIssue));
                            r.setIssueText(cissue);
                            r.setOne(Integer.parseInt(one));
                            r.setTwo(Integer.parseInt(two));
                            r.setThree(Integer.parseInt(three));
                            r.setFour(Integer.parseInt(four));
                            r.setFive(Integer.parseInt(five));
                            r.setSum(Integer.parseInt(sum));

                            //添加开奖时间
                            try {
                                // Reads dates only in yyyy-MM-dd form. If parsing fails, the stack
                                // trace is printed and the record is still added, without a
                                // publish time taken from this row.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                                Date date = sdf.parse(pubtime);
                                if (date != null) {
                                    long millionSeconds = date.getTime(); //毫秒
                                    r.setPubTime(millionSeconds);
                                    cal.setTimeInMillis(millionSeconds);
                                    int year = cal.get(Calendar.YEAR);
                                    millionSeconds = date.getTime(); //毫秒
                                    r.setPubTime(millionSeconds);
                                    // Draws published before 2010 get a leading 0 on their display
                                    // issue text; the numeric issue is unchanged.
                                    if (year < 2010) {
                                        r.setIssueText("0" + cissue);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            records.add(r);
                        } while (cursor.moveToNext());
                    }
                    // The cursor is closed only after every row has been read into records; later
                    // steps use records alone.
                    cursor.close();
                }
                //用于返回执行结果
                SearchPage sp = new SearchPage();
                List<SearchResultItem> resultItems = new ArrayList<>();
                sp.setItems(resultItems);
                // With no matching rows, the page carries only the latest issue from the query_top
                // resource and an empty item list, so callers still learn which issue is current.
                if (records.isEmpty()) {
                    //没有记录时只返回最后一次开奖期号
                    Cursor cursor1 = manager.query(App.getInstance().getString(R.string.query_top));
                    if (cursor1 != null) {
                        if (cursor1.getCount() > 0) {
                            cursor1.moveToFirst();
                            // 最后一次开奖期号
                            latestIssue = cursor1.getString(cursor1.getColumnIndex("issue"));
                            sp.setLatestIssue(Long.parseLong(latestIssue));
                        }
                        // Closes the fallback cursor even when it returned no row; the latest
                        // issue then stays unset.
                        cursor1.close();
                    }
                    return sp;
                }
                String strDate;
                Calendar cal = Calendar.getInstance();
                SearchResultItem temp;
                SearchResultItem item;
                //最大遗漏
                int maxMiss = 0;
                //最大遗漏对应的标签
                String maxIssue = "";
                //第一次命中前的遗漏
                int prizeCount = 0;
                // counter counts the hits processed. Hit 0 is the first one, and the header's gap
                // to it becomes the current miss.
                int counter = 0;
                //超出期数范围时停止
                boolean hit = false;
                // Both branches first add a header item one issue above the latest draw. They then
                // append one item per hit in descending issue order, and each new hit sets the
                // miss of the item before it.
                if (anyOrder) {
                    //表头项，期号为最新一期的下一期
                    temp = new SearchResultItem();
                    temp.setHeader(true);
                    // Here the latest issue is the newest [state]=0 row, because this query
                    // filters nothing by pattern.
                    temp.setIssue(records.get(0).getIssue() + 1); //期号
                    sp.setLatestIssue(records.get(0).getIssue());
                    resultItems.add(0, temp);
                    long latestId = records.get(0).getIssue();

                    // Keeps only digits and 单双大小, so "现12" becomes "12". Characters beyond the
                    // fourth are ignored by the switch below.
                    String digits = expr.replaceAll("[^0-9单双大小]", "");
                    //不足四位的用X补齐
                    char one1 = 'X';
                    char two1 = 'X';
                    char three1 = 'X';
                    char four1 = 'X';
                    int len = digits.length();
                    // Fills the four slots left to right. Slots with no character stay X, so "12"
                    // gives {1, 2, X, X}.
                    for (int j = 0; j < len; j++) {
                        switch (j) {
                            case 0:
                                one1 = digits.charAt(j);
                                break;
                            case 1:
                                two1 = digits.charAt(j);
                                break;
                            case 2:
                                three1 = digits.charAt(j);
                                break;
                            case 3:
                                four1 = digits.charAt(j);
                                break;
                        }
                    }
                    char[] chars = new char[]{one1, two1, three1, four1};
                    // Spreads the wanted characters over the four positions in every arrangement,
                    // which is how the search finds them in any order.
                    List<String> patterns = permutations(chars);
                    for (IssueRecord r : records) {
                        //搜索的结果
                        String hitStr = findMatch(patterns, r.getOne(), r.getTwo(), r.getThree(), r.getFour());
                        // Worked example: for "现12" and a draw of 3 1 7 2, the first arrangement
                        // that fits is "X1X2", so positions two and four are flagged as hits.
                        if (!StringUtils.isEmpty(hitStr)) {
                            long issue = r.getIssue();
                            //检查期数是否在范围内
                            if (range > 0 && (latestId - issue) > range) {
                                // range counts issues back from the latest draw. With a latest
                                // issue of 500 and a range of 20, a hit at 479 is 21 back, so hit
                                // is set and the loop ends at this record.
                                hit = true;
                            }
                            cal.setTimeInMillis(r.getPubTime());
                            int year = cal.get(Calendar.YEAR);
                            int month = cal.get(Calendar.MONTH) + 1;
                            int day = cal.get(Calendar.DAY_OF_MONTH);
                            strDate = String.valueOf(year);
                            String mon = month < 10 ? "0" + month : String.valueOf(month);
                            String dd = day < 10 ? "0" + day : String.valueOf(day);
                            item = new SearchResultItem();
                            // Rebuilds the date from the publish time as year/month/day, with
                            // month and day padded to two digits.
                            item.setDate(strDate + "/" + mon + "/" + dd);
                            item.setIssueText(r.getIssueText()); //开奖期号
                            item.setDateDesc(r.getDescription());
                            item.setIssue(r.getIssue()); //期号
                            // A position counts as hit when the chosen arrangement puts a wanted
                            // character there rather than an X pad.
                            item.setOneHit(hitStr.charAt(0) != 'X'); //是否符合指定的搜索号码
                            item.setTwoHit(hitStr.charAt(1) != 'X');
                            item.setThreeHit(hitStr.charAt(2) != 'X');
                            item.setFourHit(hitStr.charAt(3) != 'X');
                            // Digits and X become spaces, so only 单双大小 characters stay visible
                            // before the text is widened to full-width characters.
                            item.setPattern(FormatUtils.toFullWidth(hitStr.replaceAll("[0-9X]", " ")));
                            //设置上一项的遗漏
                            temp = resultItems.get(resultItems.size() - 1);
                            //遗漏期数
                            temp.setMiss((int) Math.abs(issue - temp.getIssue()) - 1);
                            //表头项不计入最大遗漏
                            if (temp.getMiss() > maxMiss && temp != resultItems.get(0)) {
                                // The previous item's miss is the gap between two hits minus one:
                                // hits at 97 and 92 give 4 missed issues, 93 to 96. When that gap
                                // is the new maximum, the item's label is kept, or an empty string
                                // if the label is blank.
                                maxMiss = temp.getMiss();
                                maxIssue = StringUtils.isNullOrTrimmedEmpty(temp.getLabel()) ? "" : temp.getLabel();
                            }
                            // The header's miss on the first hit is the current miss. A latest
                            // issue of 100 puts the header at 101, and a first hit at 97 leaves 3
                            // issues, 98 to 100, without a hit.
                            if (counter == 0) {
                                prizeCount = temp.getMiss();
                            }
                            counter++;
                            // The out-of-range hit is not added, but it has already closed the gap
                            // of the item before it, so the last kept item still gets a bounded
                            // miss.
                            if (hit) {
                                break;
                            }
                            resultItems.add(item);
                        }

                    }
                    //最后一项的遗漏
                    temp = resultItems.get(resultItems.size() - 1);
                    // When the loop ran to the end, the oldest hit's miss is its issue number
                    // minus one, counting every issue below it down to issue 1. After a range
                    // break this step is skipped. size() > 1 keeps a lone header from being
                    // treated as a hit.
                    if (temp != null && resultItems.size() > 1 && !hit) {
                        temp.setMiss((int) (temp.getIssue() - 1));
                        if (temp.getMiss() > maxMiss) {
                            maxMiss = temp.getMiss();
                            maxIssue = temp.getLabel();
                        }
                    }

                } else {
                    //获取最大的期数
                    Cursor cursor1 = manager.query(App.getInstance().getString(R.string.query_top));
                    // Takes the latest issue from query_top rather than from records, because the
                    // filtered rows need not include the newest draw. It stays 0 when that query
                    // returns no row.
                    long topIssue = 0;
                    if (cursor1 != null) {
                        if (cursor1.getCount() > 0) {
                            cursor1.moveToFirst();
                            latestIssue = cursor1.getString(cursor1.getColumnIndex("issue")); //最后一次开奖期号
                            topIssue = Long.parseLong(latestIssue);
                        }
                        cursor1.close();
                    }
                    SearchResultItem temp1 = new SearchResultItem();
                    temp1.setHeader(true);
                    temp1.setIssue(topIssue + 1); //期号
                    sp.setLatestIssue(topIssue);
                    resultItems.add(0, temp1);
                    SearchResultItem si;
                    // X becomes U+3000 before the replaceAll below, so excluded positions keep an
                    // ideographic space while digits turn into ASCII spaces.
                    String strExpr = expr.replaceAll("X", "\u3000");
                    char[] codes;
                    // codes[0] to codes[3] are read for every record, so expr needs at least four
                    // characters in this branch.
                    codes = expr.toCharArray();
                    int count = records.size();
                    // count is the number of rows the query returned; it lets the loop recognise
                    // the oldest row so that row gets its own miss.
                    for (IssueRecord r : records) {
                        long issue = r.getIssue();
                        //检查期数是否在范围内
                        if (range > 0 && (topIssue - issue) > range) {
                            hit = true;
                        }
                        cal.setTimeInMillis(r.getPubTime());
                        int year = cal.get(Calendar.YEAR);
                        int month = cal.get(Calendar.MONTH) + 1;
                        int day = cal.get(Calendar.DAY_OF_MONTH);
                        strDate = String.valueOf(year);
                        String mon = month < 10 ? "0" + month : String.valueOf(month);
                        String dd = day < 10 ? "0" + day : String.valueOf(day);
                        si = new SearchResultItem();
                        si.setDate(strDate + "/" + mon + "/" + dd);
                        si.setIssueText(r.getIssueText()); //开奖期号
                        si.setDateDesc(r.getDescription());
                        si.setIssue(r.getIssue()); //期号
                        // Recomputes the flag for each position even though the SQL already
                        // filtered the rows. X positions come out false, because matchesSpec never
                        // matches X.
                        si.setOneHit(matchesSpec(codes[0], r.getOne())); //是否符合指定的搜索号码
                        si.setTwoHit(matchesSpec(codes[1], r.getTwo()));
                        si.setThreeHit(matchesSpec(codes[2], r.getThree()));
                        si.setFourHit(matchesSpec(codes[3], r.getFour()));
                        si.setPattern(FormatUtils.toFullWidth(strExpr.replaceAll("[0-9X]", " ")));
                        //设置上一项的遗漏期数
                        temp = resultItems.get(resultItems.size() - 1);
                        temp.setMiss((int) Math.abs(issue - temp.getIssue()) - 1);
                        // Unlike in the any-order branch, the header's own gap can become maxMiss
                        // here.
                        if (temp.getMiss() > maxMiss) {
                            maxMiss = temp.getMiss();
                            maxIssue = StringUtils.isNullOrTrimmedEmpty(temp.getLabel()) ? "" : temp.getLabel();
                        }
                        if (counter == 0) {
                            //只有一条记录时，同时计算它自身的遗漏
                            if (count == 1) {
                                // A single hit is both first and last. The header's gap gives the
                                // current miss, and the hit's own miss is its issue number minus
                                // one.
                                prizeCount = (int) (temp1.getIssue() - issue - 1);
                                si.setMiss((int) (issue - 1));
                                if (si.getMiss() > maxMiss) {
                                    maxIssue = si.getLabel();
                                    maxMiss = si.getMiss();
                                }
                            } else {
                                prizeCount = temp.getMiss();
                            }
                        } else if (counter == count - 1) {
                            // The oldest row gets its issue number minus one as its miss. This is
                            // set before the break below, so a row that is out of range gets the
                            // value and is still dropped.
                            si.setMiss((int) (issue - 1));
                            if (si.getMiss() > maxMiss) {
                                maxMiss = si.getMiss();
                                maxIssue = si.getLabel();
                            }
                        }
                        counter++;
                        // As in the other branch, an out-of-range row only closes the previous gap
                        // and is not added.
                        if (hit) {
                            break;
                        }
                        resultItems.add(si);
                    }
                }
                // Item 0 is the header, so the hit count is the list size minus one.
                sp.setHitCount(resultItems.size() - 1);
                sp.setCurrentMiss(prizeCount);
                sp.setMaxMissLabel(maxIssue);
                sp.setMaxMiss(maxMiss); //最大的遗漏数
                return sp;
            }
        }, notice);

    }


    /**
     * 按方式搜索开奖记录
     *
     * @param mode       位置表达式，X表示该位置不参与
     * @param searchType 搜索方式：1 四位合尾，2 两位差，3 两数合，4 三数合，5 合数组合，其他为和值
     * @param max        目标值，方式5时为组合类型
     * @param issueCount 大于0时只保留与最新期相差不超过该期数的记录
     * @param color      命中数字的颜色
     * @param notice     结果回调
     */
    private static void searchByMode(String mode, int
            searchType, int max, int issueCount, final int color,
                                     CallbackObserver<SearchPage> notice) {
        // Runs the condition search in loadData. It reads every draw through the query_plw
        // resource, collects hits for the chosen searchType, and then builds the item list with
        // misses in one shared pass. Hit items carry per-position flags and, for type 5, a
        // coloured span text.
        RxManager.create().subscribe(new ContextTask<SearchPage>() {


            @Override
            protected SearchPage loadData() {
                // The query text comes from resources; the code reads the columns cissue, issue,
                // one to five, pubtime and sum by name.
                String strSql = App.getInstance().getString(R.string.query_plw);
                List<IssueRecord> records = new ArrayList<>();
                SqliteManager manager = SqliteManager.getInstance();
                //查询开奖记录
                Cursor cursor = manager.query(strSql);
                String one, two, three, four, five;
                String cissue, latestId;
                String pubtime, sum;
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        Calendar cal = Calendar.getInstance();
                        cursor.moveToFirst();
                        do {
                            cissue = cursor.getString(cursor.getColumnIndex("cissue"));
                            latestId = cursor.getString(cursor.getColumnIndex("issue"));
                            one = cursor.getString(cursor.getColumnIndex("one"));
                            two = cursor.getString(cursor.getColumnIndex("two"));
                            three = cursor.getString(cursor.getColumnIndex("three"));
                            four = cursor.getString(cursor.getColumnIndex("four"));
                            five = cursor.getString(cursor.getColumnIndex("five"));
                            pubtime = cursor.getString(cursor.getColumnIndex("pubtime"));
                            sum = cursor.getString(cursor.getColumnIndex("sum"));
                            //组合开奖的一注
                            IssueRecord r = new IssueRecord();
                            // As in searchByPattern, a non-numeric column throws out of loadData;
                            // only the date parse is guarded.
                            r.setIssue(Long.parseLong(latestId));
                            r.setIssueText(cissue);
                            r.setOne(Integer.parseInt(one));
                            r.setTwo(Integer.parseInt(two));
                            r.setThree(Integer.parseInt(three));
                            r.setFour(Integer.parseInt(four));
                            r.setFive(Integer.parseInt(five));
                            r.setSum(Integer.parseInt(sum));

                            //添加开奖时间
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                                Date date = sdf.parse(pubtime);
                                if (date != null) {
                                    long millionSeconds = date.getTime(); //毫秒
                                    r.setPubTime(millionSeconds);
                                    cal.setTimeInMillis(millionSeconds);
                                    int year = cal.get(Calendar.YEAR);
                                    millionSeconds = date.getTime(); //毫秒
                                    r.setPubTime(millionSeconds);
                                    if (year < 2010) {
                                        r.setIssueText("0" + cissue);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            records.add(r);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                SearchPage ret = new SearchPage();
                // An empty table yields a page with no items and no latest issue set.
                if (records.isEmpty()) {
                    return ret;
                }
                List<SearchResultItem> hits = new ArrayList<>();
                Calendar cal = Calendar.getInstance();
                SearchResultItem temp;
                String strDate;
                //表头项，期号为最新一期的下一期
                temp = new SearchResultItem();
                temp.setHeader(true);
                int maxMiss = 0;
                // The header sits one issue above the newest record, so its gap to the first hit
                // is the current miss.
                temp.setIssue(records.get(0).getIssue() + 1);
                ret.setLatestIssue(records.get(0).getIssue());
                int type = searchType;
                // Type 3 looks for any two of the four positions whose sum ends in max. The
                // else-if chain stops at the first pair in the order 1-2, 1-3, 1-4, 2-3, 2-4, 3-4,
                // so only that pair is flagged. Example: with max 5 and a draw of 1 3 4 9, 1+3
                // fails and 1+4 matches, flagging positions one and three.
                if (3 == type) {
                    //两数合
                    for (IssueRecord r : records) {
                        int first = r.getOne();
                        int second = r.getTwo();
                        int third = r.getThree();
                        int fourth = r.getFour();
                        boolean oneTwo = false;
                        boolean oneThree = false;
                        boolean oneFour = false;
                        boolean twoThree = false;
                        boolean twoFour = false;
                        boolean threeFour = false;
                        if (matchesSum2(first, second, max)) {
                            oneTwo = true;
                        } else if (matchesSum2(first, third, max)) {
                            oneThree = true;
                        } else if (matchesSum2(first, fourth, max)) {
                            oneFour = true;
                        } else if (matchesSum2(second, third, max)) {
                            twoThree = true;
                        } else if (matchesSum2(second, fourth, max)) {
                            twoFour = true;
                        } else if (matchesSum2(third, fourth, max)) {
                            threeFour = true;
                        }
                        // Only records where some pair matched become items; the others are
                        // skipped.
                        if (oneTwo || oneThree || oneFour || twoThree || twoFour || threeFour) {
                            //输出内容
                            cal.setTimeInMillis(r.getPubTime());
                            int year = cal.get(Calendar.YEAR);
                            int month = cal.get(Calendar.MONTH) + 1;
                            int day = cal.get(Calendar.DAY_OF_MONTH);
                            strDate = String.valueOf(year);
                            String mon = month < 10 ? "0" + month : String.valueOf(month);
                            String dd = day < 10 ? "0" + day : String.valueOf(day);
                            SearchResultItem si = new SearchResultItem();
                            si.setDate(strDate + "/" + mon + "/" + dd);
                            si.setIssueText(r.getIssueText()); //开奖期号
                            si.setDateDesc(r.getDescription());
                            si.setIssue(r.getIssue()); //期号
                            // The flags mirror the single pair chosen above. The final else stands
                            // for 3-4, the only pair left once the guard holds.
                            if (oneTwo) {
                                si.setOneHit(true); //是否符合指定的搜索号码
                                si.setTwoHit(true);
                            } else if (oneThree) {
                                si.setOneHit(true);
                                si.setThreeHit(true);
                            } else if (oneFour) {
                                si.setOneHit(true);
                                si.setFourHit(true);
                            } else if (twoThree) {
                                si.setTwoHit(true);
                                si.setThreeHit(true);
                            } else if (twoFour) {
                                si.setTwoHit(true);
                                si.setFourHit(true);
                            } else {
                                si.setThreeHit(true);
                                si.setFourHit(true);
                            }
                            hits.add(si);
                        }

                    }
                } else if (4 == type) {
                    //三数合
                    for (IssueRecord r : records) {
                        int first = r.getOne();
                        int second = r.getTwo();
                        int third = r.getThree();
                        int fourth = r.getFour();
                        boolean oneTwoThree = false;
                        boolean oneThreeFour = false;
                        boolean twoThreeFour = false;
                        boolean oneTwoFour = false;
                        // Type 4 looks for three positions whose sum ends in max, tried as 1-2-3,
                        // 1-3-4, 2-3-4 and then 1-2-4; the first triple that fits is flagged.
                        // Example: max 8 and a draw of 4 5 9 1 give 18 for 1-2-3, so positions one
                        // to three are flagged.
                        if (matchesSum3(first, second, third, max)) {
                            oneTwoThree = true;
                        } else if (matchesSum3(first, third, fourth, max)) {
                            oneThreeFour = true;
                        } else if (matchesSum3(second, third, fourth, max)) {
                            twoThreeFour = true;
                        } else if (matchesSum3(first, second, fourth, max)) {
                            oneTwoFour = true;
                        }

                        if (oneTwoThree || oneThreeFour || twoThreeFour || oneTwoFour) {
                            //输出内容
                            cal.setTimeInMillis(r.getPubTime());
                            int year = cal.get(Calendar.YEAR);
                            int month = cal.get(Calendar.MONTH) + 1;
                            int day = cal.get(Calendar.DAY_OF_MONTH);
                            strDate = String.valueOf(year);
                            String mon = month < 10 ? "0" + month : String.valueOf(month);
                            String dd = day < 10 ? "0" + day : String.valueOf(day);
                            SearchResultItem si = new SearchResultItem();
                            si.setDate(strDate + "/" + mon + "/" + dd);
                            si.setIssueText(r.getIssueText()); //开奖期号
                            si.setDateDesc(r.getDescription());
                            si.setIssue(r.getIssue()); //期号
                            if (oneTwoThree) {
                                si.setOneHit(true); //是否符合指定的搜索号码
                                si.setTwoHit(true);
                                si.setThreeHit(true);
                            } else if (oneThreeFour) {
                                si.setOneHit(true);
                                si.setFourHit(true);
                                si.setThreeHit(true);
                            } else if (twoThreeFour) {
                                si.setTwoHit(true);
                                si.setFourHit(true);
                                si.setThreeHit(true);
                            } else {
                                si.setOneHit(true);
                                si.setFourHit(true);
                                si.setTwoHit(true);
                            }
                            hits.add(si);
                        }

                    }
                } else if (1 == type) {
                    // Type 1: any character other than X in mode marks a position, and the sum of
                    // the marked digits must end in max. An empty mode returns the page before any
                    // hits, with a latest issue but no item list.
                    if (StringUtils.isEmpty(mode)) {
                        return ret;
                    }
                    // codes[0] to codes[3] are read, so mode needs at least four characters.
                    // Example: mode "00XX", max 3 and a draw of 6 7 2 5 give 6 + 7 + 0 + 0 = 13,
                    // which ends in 3.
                    char[] codes = mode.toCharArray();
                    for (IssueRecord r : records) {
                        //X位置按0计算
                        if (matchesSum4(codes[0] == 'X' ? 0 : r.getOne(), codes[1] == 'X' ? 0 : r.getTwo(),
                                codes[2] == 'X' ? 0 : r.getThree(), codes[3] == 'X' ? 0 : r.getFour(), max)) {
                            //输出内容
                            cal.setTimeInMillis(r.getPubTime());
                            int year = cal.get(Calendar.YEAR);
                            int month = cal.get(Calendar.MONTH) + 1;
                            int day = cal.get(Calendar.DAY_OF_MONTH);
                            strDate = String.valueOf(year);
                            String mon = month < 10 ? "0" + month : String.valueOf(month);
                            String dd = day < 10 ? "0" + day : String.valueOf(day);
                            SearchResultItem si = new SearchResultItem();
                            si.setDate(strDate + "/" + mon + "/" + dd);
                            si.setIssueText(r.getIssueText()); //开奖期号
                            si.setDateDesc(r.getDescription());
                            si.setIssue(r.getIssue()); //期号
                            // Every marked position is flagged, because the condition involves all
                            // of them together.
                            si.setOneHit(codes[0] != 'X'); //是否符合指定的搜索号码
                            si.setTwoHit(codes[1] != 'X');
                            si.setThreeHit(codes[2] != 'X');
                            si.setFourHit(codes[3] != 'X');
                            hits.add(si);
                        }

                    }
                } else if (2 == type) {
                    // Type 2 compares the difference between two marked positions with max, taking
                    // the absolute value and then modulo 10.
                    if (StringUtils.isEmpty(mode)) {
                        return ret;
                    }
                    char[] codes = mode.toCharArray();
                    for (IssueRecord r : records) {
                        //取参与的位置中的两个数
                        int left;
                        // The first marked position fills left, and each later marked position
                        // fills right, overwriting it. For "X0X0", left takes digit two and right
                        // digit four. With three marked positions, right ends as the last of them;
                        // with only one, right stays -1.
                        if (codes[0] != 'X') {
                            left = r.getOne();
                        } else {
                            left = -1;
                        }
                        int right;
                        if (codes[1] != 'X') {
                            if (left >= 0) {
                                right = r.getTwo();
                            } else {
                                left = r.getTwo();
                                right = -1;
                            }
                        } else {
                            right = -1;
                        }
                        if (codes[2] != 'X') {
                            if (left >= 0) {
                                right = r.getThree();
                            } else {
                                left = r.getThree();
                            }
                        }
                        if (codes[3] != 'X') {
                            if (left >= 0) {
                                right = r.getFour();
                            } else {
                                left = r.getFour();
                            }
                        }
                        // Example: max 7 with digits 2 and 9 gives |2 - 9| = 7, a hit.
                        if (matchesDiff(left, right, max)) {
                            //输出内容
                            cal.setTimeInMillis(r.getPubTime());
                            int year = cal.get(Calendar.YEAR);
                            int month = cal.get(Calendar.MONTH) + 1;
                            int day = cal.get(Calendar.DAY_OF_MONTH);
                            strDate = String.valueOf(year);
                            String mon = month < 10 ? "0" + month : String.valueOf(month);
                            String dd = day < 10 ? "0" + day : String.valueOf(day);
                            SearchResultItem si = new SearchResultItem();
                            si.setDate(strDate + "/" + mon + "/" + dd);
                            si.setIssueText(r.getIssueText()); //开奖期号
                            si.setDateDesc(r.getDescription());
                            si.setIssue(r.getIssue()); //期号
                            si.setOneHit(codes[0] != 'X'); //是否符合指定的搜索号码
                            si.setTwoHit(codes[1] != 'X');
                            si.setThreeHit(codes[2] != 'X');
                            si.setFourHit(codes[3] != 'X');
                            hits.add(si);
                        }
                    }
                } else if (5 == type) {
                    // Type 5: max selects which combined value is checked, and mode lists the
                    // wanted last digits, such as "37".
                    if (StringUtils.isEmpty(mode)) {
                        return ret;
                    }
                    //参与合值的位置
                    boolean[] all = new boolean[4];
                    //合值中命中的数字
                    boolean[] hitFlags = new boolean[6];
                    //当前期开奖的号码
                    int[] codes = new int[5];
                    // len is how many set values must appear in mode before a record counts in the
                    // set cases 12 and 13.
                    int len = mode.length();
                    // set is created on the first set case and cleared for each record. In the
                    // pair cases it stays null, which sends the check to the hezhi branch.
                    Set<Integer> set = null;
                    for (IssueRecord r : records) {
                        codes[0] = r.getOne();
                        codes[1] = r.getTwo();
                        codes[2] = r.getThree();
                        codes[3] = r.getFour();
                        codes[4] = r.getFive();
                        // all holds the positions used by the current record's combination. It is
                        // reset every record because the arrays are reused across the loop.
                        all[3] = false;
                        all[2] = false;
                        all[1] = false;
                        all[0] = false;
                        //两位合值，不适用时为-1
                        int hezhi;
                        //合值名称
                        String subset;
                        // Codes 22, 23 and 26 to 29 each pick one pair and give a single last
                        // digit. Codes 12 and 13 build the set of all pair or triple last digits.
                        // Any other max gives no hit for any record.
                        switch (max) {
                            case 22: //头尾合
                                hezhi = (codes[0] + codes[3]) % 10;
                                all[3] = true;
                                all[0] = true;
                                subset = "头尾合";
                                break;
                            case 23: //中肚合
                                hezhi = (codes[2] + codes[1]) % 10;
                                all[2] = true;
                                all[1] = true;
                                subset = "中肚合";
                                break;
                            case 26: //千百合
                                hezhi = (codes[0] + codes[1]) % 10;
                                all[0] = true;
                                all[1] = true;
                                subset = "千百合";
                                break;
                            case 27: //千十合
                                hezhi = (codes[0] + codes[2]) % 10;
                                all[0] = true;
                                all[2] = true;
                                subset = "千十合";
                                break;
                            case 28: //百个合
                                hezhi = (codes[1] + codes[3]) % 10;
                                all[3] = true;
                                all[1] = true;
                                subset = "百个合";
                                break;
                            case 29: //十个合
                                hezhi = (codes[2] + codes[3]) % 10;
                                all[3] = true;
                                all[2] = true;
                                subset = "十个合";
                                break;
                            // Collects the distinct last digits of the four triple sums. The
                            // TreeSet sorts them and drops duplicates, so a draw of 1 2 5 6 gives
                            // 8, 9, 2 and 3, stored as 2 3 8 9.
                            case 13: //三数合
                                hezhi = -1;
                                all[0] = all[1] = all[2] = all[3] = true;
                                if (set == null) {
                                    set = new TreeSet<>();
                                }
                                set.clear();
                                set.add((codes[0] + codes[1] + codes[2]) % 10);
                                set.add((codes[0] + codes[1] + codes[3]) % 10);
                                set.add((codes[0] + codes[2] + codes[3]) % 10);
                                set.add((codes[1] + codes[2] + codes[3]) % 10);
                                subset = "三数合";
                                break;
                            // Does the same for the six pair sums: a draw of 1 2 5 6 gives 3, 6,
                            // 7, 7, 8 and 1, stored as 1 3 6 7 8.
                            case 12: //二数合
                                hezhi = -1;
                                all[0] = all[1] = all[2] = all[3] = true;
                                if (set == null) {
                                    set = new TreeSet<>();
                                }
                                set.clear();
                                set.add((codes[0] + codes[1]) % 10);
                                set.add((codes[0] + codes[2]) % 10);
                                set.add((codes[0] + codes[3]) % 10);
                                set.add((codes[1] + codes[2]) % 10);
                                set.add((codes[1] + codes[3]) % 10);
                                set.add((codes[2] + codes[3]) % 10);
                                subset = "二数合";
                                break;
                            default:
                                hezhi = -1;
                                subset = "";
                                break;
                        }
                        //多个合值的判断
                        if (set != null && !set.isEmpty()) {
                            // Each value is a single digit, so character j of msg is the j-th set
                            // value. hitFlags has six slots, enough for the at most six pair sums.
                            String msg = StringUtils.joinIntegers(set, "");
                            for (int j = 0; j < hitFlags.length; j++) {
                                hitFlags[j] = false;
                            }
                            // index counts the set values found in mode, and the record becomes a
                            // hit once index reaches len. Example: mode "37" with the set 1 3 6 7
                            // 8 finds 3 and then 7, so index reaches 2 at the fourth character and
                            // the hit is recorded there.
                            int index = 0;
                            int count = msg.length();
                            for (int j = 0; j < count; j++) {
                                String strTemp = String.valueOf(msg.charAt(j));
                                // contains finds the digit anywhere in mode, so the order of mode
                                // does not matter. A repeated digit in mode can match only once
                                // per set value but still adds to len.
                                if (mode.contains(strTemp)) {
                                    hitFlags[j] = true;
                                    index++;
                                    //命中的数字个数达到表达式长度
                                    if (index >= len) {
                                        //输出内容
                                        cal.setTimeInMillis(r.getPubTime());
                                        int year = cal.get(Calendar.YEAR);
                                        int month = cal.get(Calendar.MONTH) + 1;
                                        int day = cal.get(Calendar.DAY_OF_MONTH);
                                        strDate = String.valueOf(year);
                                        String mon = month < 10 ? "0" + month : String.valueOf(month);
                                        String dd = day < 10 ? "0" + day : String.valueOf(day);
                                        SearchResultItem si = new SearchResultItem();
                                        si.setDate(strDate + "/" + mon + "/" + dd);
                                        si.setIssueText(r.getIssueText()); //开奖期号
                                        si.setDateDesc(r.getDescription());
                                        si.setIssue(r.getIssue()); //期号
                                        si.setOneHit(true);
                                        si.setTwoHit(true);
                                        si.setThreeHit(true);
                                        si.setFourHit(true);
                                        // The span text is the combination name followed by the
                                        // digits. Flagged digits are coloured at offsets shifted
                                        // by the name's length, and digits after the point where
                                        // the loop stopped stay plain.
                                        SpannableStringBuilder builder = new SpannableStringBuilder(subset + msg);
                                        for (int k = 0; k < hitFlags.length; k++) {
                                            if (hitFlags[k]) {
                                                builder.setSpan(new ForegroundColorSpan(color), k + subset.length(), k + 1 + subset.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//字体颜色
                                            }
                                        }
                                        si.setSpanText(builder);
                                        hits.add(si);
                                        // Leaving the loop after the first hit keeps one record
                                        // from producing two items.
                                        break;
                                    }
                                }
                            }
                        } else if (hezhi >= 0) {
                            // Pair case: the record is a hit when mode contains the single last
                            // digit. Example: 头尾合 with a draw of 8 0 0 5 gives 13, so 3, which
                            // mode "34" contains.
                            String msg = String.valueOf(hezhi);
                            if (mode.indexOf(msg) >= 0) {
                                //输出内容
                                cal.setTimeInMillis(r.getPubTime());
                                int year = cal.get(Calendar.YEAR);
                                int month = cal.get(Calendar.MONTH) + 1;
                                int day = cal.get(Calendar.DAY_OF_MONTH);
                                strDate = String.valueOf(year);
                                String mon = month < 10 ? "0" + month : String.valueOf(month);
                                String dd = day < 10 ? "0" + day : String.valueOf(day);
                                SearchResultItem si = new SearchResultItem();
                                si.setDate(strDate + "/" + mon + "/" + dd);
                                si.setIssueText(r.getIssueText()); //开奖期号
                                si.setDateDesc(r.getDescription());
                                si.setIssue(r.getIssue()); //期号
                                si.setOneHit(all[0]);
                                si.setTwoHit(all[1]);
                                si.setThreeHit(all[2]);
                                si.setFourHit(all[3]);
                                SpannableStringBuilder builder = new SpannableStringBuilder(subset + msg);
                                // Colours the one digit right after the name, and the position
                                // flags mark only the two positions of the chosen pair.
                                builder.setSpan(new ForegroundColorSpan(color), subset.length(), subset.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//字体颜色
                                si.setSpanText(builder);
                                hits.add(si);
                            }
                        }
                    }
                } else {
                    //和值
                    if (StringUtils.isEmpty(mode)) {
                        return ret;
                    }
                    // Any other searchType compares the plain sum of the marked positions with max
                    // exactly, without modulo. With all four positions marked and digits 0 to 9,
                    // max can range up to 36.
                    char[] codes = mode.toCharArray();
                    for (IssueRecord r : records) {
                        int first = codes[0] == 'X' ? 0 : r.getOne();
                        int second = codes[1] == 'X' ? 0 : r.getTwo();
                        int third = codes[2] == 'X' ? 0 : r.getThree();
                        int fourth = codes[3] == 'X' ? 0 : r.getFour();
                        if (max == first + second + third + fourth) {
                            //输出内容
                            cal.setTimeInMillis(r.getPubTime());
                            int year = cal.get(Calendar.YEAR);
                            int month = cal.get(Calendar.MONTH) + 1;
                            int day = cal.get(Calendar.DAY_OF_MONTH);
                            strDate = String.valueOf(year);
                            String mon = month < 10 ? "0" + month : String.valueOf(month);
                            String dd = day < 10 ? "0" + day : String.valueOf(day);
                            SearchResultItem si = new SearchResultItem();
                            si.setDate(strDate + "/" + mon + "/" + dd);
                            si.setIssueText(r.getIssueText()); //开奖期号
                            si.setDateDesc(r.getDescription());
                            si.setIssue(r.getIssue()); //期号
                            si.setOneHit(codes[0] != 'X'); //是否符合指定的搜索号码
                            si.setTwoHit(codes[1] != 'X');
                            si.setThreeHit(codes[2] != 'X');
                            si.setFourHit(codes[3] != 'X');
                            hits.add(si);
                        }
                    }
                }

                //计算各项遗漏，超出期数范围时停止
                long headIssue = temp.getIssue();
                // This shared miss pass starts from the header and appends hits in the order the
                // query returned rows. Gaps are computed between consecutive items with Math.abs,
                // so each gap is non-negative.
                List<SearchResultItem> items = new ArrayList<>();
                items.add(temp);
                ret.setItems(items);
                int counter = 0;
                int prizeCount = 0;
                boolean outOfRange = false;
                String maxIssue = "";
                for (SearchResultItem si : hits) {
                    long issue = si.getIssue();
                    // A hit more than issueCount issues below the latest draw still gives the previous
                    // item its miss. Then the loop stops without adding the hit.
                    if (issueCount > 0 && headIssue - 1 - issue > issueCount) {
                        outOfRange = true;
                    }
                    SearchResultItem last = items.get(items.size() - 1);
                    last.setMiss((int) Math.abs(issue - last.getIssue()) - 1);
                    // counter > 0 keeps the header's gap out of the maximum; that gap only feeds
                    // the current miss.
                    if (last.getMiss() > maxMiss && counter > 0) {
                        maxMiss = last.getMiss();
                        maxIssue = last.getLabel();
                    }
                    if (counter == 0) {
                        // Example: a newest record of 200 puts the header at 201, so a first hit
                        // at 195 gives a current miss of 5.
                        prizeCount = last.getMiss();
                    }
                    counter++;
                    // The out-of-range hit has just closed the previous gap. Breaking here leaves
                    // it out of items and skips the final step below.
                    if (outOfRange) {
                        break;
                    }
                    items.add(si);
                }
                SearchResultItem last = items.get(items.size() - 1);
                // The oldest kept hit's miss is its issue number minus one. items.size() > 1 skips
                // this when only the header is present.
                if (last != null && items.size() > 1 && !outOfRange) {
                    last.setMiss((int) (last.getIssue() - 1L));
                    if (last.getMiss() > maxMiss) {
                        maxMiss = last.getMiss();
                        maxIssue = last.getLabel();
                    }
                }
                // The header is left out of the hit count. maxMiss starts at 0, so a search whose
                // gaps are all 0 reports 0 with an empty label.
                ret.setHitCount(items.size() - 1);
                ret.setCurrentMiss(prizeCount);
                ret.setMaxMissLabel(maxIssue);
                ret.setMaxMiss(maxMiss);
                return ret;
            }
        }, notice);

    }


    /**
     * Loads draws through one of two resource queries and lays them out as rows in panels of four
     * slots, oldest first. It then appends panels-many blank rows for the coming issues. A row's
     * slot comes from istart modulo 4, and a new NumberPanel opens whenever the slot wraps to the
     * first position, so future rows continue the last panel. flag picks one cell group per row
     * instead of two, and color adds a date label and weekday text.
     */
    private static void buildGrid(final int issue, final int id, final int panels, final boolean flag, final boolean color, final int type, final CallbackObserver<List<NumberPanel>> notice) {
        RxManager.create().subscribe(new ContextTask<List<NumberPanel>>() {


            @Override
            protected List<NumberPanel> loadData() {
                List<IssueRecord> records = null;
                String strSql = "";
                // id 0 fills query_all_plw with issue alone. Otherwise query_all_plw_by_issue is
                // used, and both branches read the same columns into IssueRecord objects.
                if (id == 0) {
                    strSql = String.format(App.getInstance().getString(R.string.query_all_plw), issue);
                    records = new ArrayList<>();
                    SqliteManager manager = SqliteManager.getInstance();
                    //查询开奖记录
                    Cursor cursor = manager.query(strSql);
                    String one, two, three, four, five;
                    String cissue, latestId;
                    String pubtime, sum;
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            Calendar cal = Calendar.getInstance();
                            cursor.moveToFirst();
                            do {
                                cissue = cursor.getString(cursor.getColumnIndex("cissue"));
                                latestId = cursor.getString(cursor.getColumnIndex("issue"));
                                one = cursor.getString(cursor.getColumnIndex("one"));
                                two = cursor.getString(cursor.getColumnIndex("two"));
                                three = cursor.getString(cursor.getColumnIndex("three"));
                                four = cursor.getString(cursor.getColumnIndex("four"));
                                five = cursor.getString(cursor.getColumnIndex("five"));
                                pubtime = cursor.getString(cursor.getColumnIndex("pubtime"));
                                sum = cursor.getString(cursor.getColumnIndex("sum"));
                                //组合开奖的一注
                                IssueRecord r = new IssueRecord();
                                r.setIssue(Long.parseLong(latestId));
                                r.setIssueText(cissue);
                                r.setOne(Integer.parseInt(one));
                                r.setTwo(Integer.parseInt(two));
                                r.setThree(Integer.parseInt(three));
                                r.setFour(Integer.parseInt(four));
                                r.setFive(Integer.parseInt(five));
                                r.setSum(Integer.parseInt(sum));

                                //添加开奖时间
                                try {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                                    Date date = sdf.parse(pubtime);
                                    if (date != null) {

                                        long millionSeconds = date.getTime(); //毫秒
                                        r.setPubTime(millionSeconds);
                                        cal.setTimeInMillis(millionSeconds);
                                        int year = cal.get(Calendar.YEAR);
                                        millionSeconds = date.getTime(); //毫秒
                                        r.setPubTime(millionSeconds);
                                        if (year < 2010) {
                                            r.setIssueText("0" + cissue);
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                records.add(r);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                } else {
                    // Argument order matters for String.format: id fills the first placeholder and
                    // issue the second.
                    strSql = String.format(App.getInstance().getString(R.string.query_all_plw_by_issue), id, issue);
                    records = new ArrayList<>();
                    SqliteManager manager = SqliteManager.getInstance();
                    //查询开奖记录
                    Cursor cursor = manager.query(strSql);
                    String one, two, three, four, five;
                    String cissue, latestId;
                    String pubtime, sum;
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            Calendar cal = Calendar.getInstance();
                            cursor.moveToFirst();
                            do {
                                cissue = cursor.getString(cursor.getColumnIndex("cissue"));
                                latestId = cursor.getString(cursor.getColumnIndex("issue"));
                                one = cursor.getString(cursor.getColumnIndex("one"));
                                two = cursor.getString(cursor.getColumnIndex("two"));
                                three = cursor.getString(cursor.getColumnIndex("three"));
                                four = cursor.getString(cursor.getColumnIndex("four"));
                                five = cursor.getString(cursor.getColumnIndex("five"));
                                pubtime = cursor.getString(cursor.getColumnIndex("pubtime"));
                                sum = cursor.getString(cursor.getColumnIndex("sum"));
                                //组合开奖的一注
                                IssueRecord r = new IssueRecord();
                                r.setIssue(Long.parseLong(latestId));
                                r.setIssueText(cissue);
                                r.setOne(Integer.parseInt(one));
                                r.setTwo(Integer.parseInt(two));
                                r.setThree(Integer.parseInt(three));
                                r.setFour(Integer.parseInt(four));
                                r.setFive(Integer.parseInt(five));
                                r.setSum(Integer.parseInt(sum));

                                //添加开奖时间
                                try {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                                    Date date = sdf.parse(pubtime);
                                    if (date != null) {

                                        long millionSeconds = date.getTime(); //毫秒
                                        r.setPubTime(millionSeconds);
                                        cal.setTimeInMillis(millionSeconds);
                                        int year = cal.get(Calendar.YEAR);
                                        millionSeconds = date.getTime(); //毫秒
                                        r.setPubTime(millionSeconds);
                                        if (year < 2010) {
                                            r.setIssueText("0" + cissue);
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                records.add(r);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                }
                IssueRecord ir;
                if (records.isEmpty()) {
                    // With no rows, loadData returns null rather than an empty list, and no future
                    // rows are built.
                    return null;
                }
                List<NumberPanel> items = new ArrayList<NumberPanel>();
                NumberPanel panel = null;
                int istart;
                // Each group is six cells: the sum, four digits and the fifth digit. With flag
                // false a row gets two groups, cells 1 to 12; with flag true it gets one group,
                // cells 1 to 6.
                int rowUnits = 2;
                int count = records.size();
                if (flag) {
                    rowUnits = 1;
                }
                // records.get(0) is taken as the newest draw; startId anchors the issue numbers of
                // the future rows, which start at startId + 1.
                int startId = (int) records.get(0).getIssue();
                int position = startId;
                //推算第一行在四行一组的面板中的位置
                if (type == 2) {
                    // Type 2 starts one past the oldest record's issue. Example: an oldest issue
                    // of 41 gives istart 42, and 42 % 4 = 2 puts the first row in slot 1.
                    position = (int) records.get(count - 1).getIssue();
                    istart = position + 1;
                } else if (type != 0) {
                    // Other non-zero types set istart to the issue the oldest row would have if
                    // the rows were consecutive. Example: a newest issue of 100 and 10 rows give
                    // 91, and 91 % 4 = 3 puts the first row in slot 2.
                    istart = position - count + 1;
                } else {
                    if (id != 0) {
                        // This is the fallback display issue if query_top returns no row. It is
                        // parsed from text, which may carry the leading 0 added for draws before
                        // 2010.
                        int maxLatestId = Integer.parseInt(records.get(0).getIssueText());
                        int topIssue = startId;
                        SqliteManager manager = SqliteManager.getInstance();
                        //获取最新一期
                        String topSql = App.getInstance().getString(R.string.query_top);
                        Cursor cursor = manager.query(topSql);
                        if (cursor != null) {
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                String cissue = cursor.getString(cursor.getColumnIndex("cissue"));
                                String latestId = cursor.getString(cursor.getColumnIndex("issue"));
                                maxLatestId = Integer.parseInt(cissue);
                                topIssue = Integer.parseInt(latestId);
                            }
                            cursor.close();
                        }
                        // For non-negative values, the four steps reduce to (maxLatestId + 3) mod
                        // 4. For example, maxLatestId 50 and count 10 give 41 % 4 = 1, then 0,
                        // then 2, then 1, and 53 % 4 is also 1.
                        int check = (maxLatestId - count + 1) % 4;
                        check = (check + 3) % 4;
                        check = (check + count) % 4;
                        check = (check + 3) % 4;

                        // dif is how many issues, modulo 4, the oldest loaded row lies below the
                        // newest issue. Subtracting it from check moves the starting slot back by
                        // that many rows.
                        int dif = (topIssue - (int) records.get(count - 1).getIssue()) % 4;
                        int cut = check - dif;
                        cut = (cut + 4) % 4;
                        // cut is brought into 0..3, so istart becomes 1..4. Example: check 1 and
                        // dif 1 give cut 0 and istart 1, so the first row opens a new panel in
                        // slot 0.
                        istart = cut + 1;

                    } else {
                        // With id 0 and type 0, istart is the newest display issue minus count
                        // plus one. Example: a display issue of 120 with 10 rows gives 111.
                        istart = Integer.parseInt(records.get(0).getIssueText()) - count;
                        istart = istart + 1;
                    }

                }
                NumberRow rows = null;
                Calendar cal = Calendar.getInstance();
                String strDate;
                int panelIndex = 0;
                int rowIndex = 0;
                // Walks records from last to first, so with the newest record at index 0 the rows
                // run oldest first and the newest fills the last slot used.
                for (int i = count - 1; i >= 0; i--) {
                    ir = records.get(i);
                    try {

                        // Slots map as mod 1 to slot 0, mod 2 to slot 1, mod 3 to slot 2 and mod 0
                        // to slot 3. istart advances once per row, so consecutive rows fill
                        // consecutive slots.
                        int mod = istart % 4;
                        int curPanel = (mod + 3) % 4;

                        istart++;
                        // A panel opens at slot 0 and also for the very first row, at whatever
                        // slot that row starts in; panelIndex numbers the panels in order.
                        if (mod == 1 || panel == null) {
                            panel = new NumberPanel();
                            panel.setIssueId(panelIndex);
                            items.add(panel);
                            panelIndex++;
                        }
                        // offset counts rows across all panels, including the future rows added
                        // later. setSelected marks the newest record, the one at index 0.
                        rows = new NumberRow(flag, false);
                        rows.setCount(curPanel);
                        rows.setIndex(panel.getIssueId());
                        rows.setOffset(rowIndex++);
                        rows.setSelected(i == 0);

                        cal.setTimeInMillis(ir.getPubTime());
                        int year = cal.get(Calendar.YEAR);
                        int month = cal.get(Calendar.MONTH) + 1;
                        int day = cal.get(Calendar.DAY_OF_MONTH);
                        int weekday = cal.get(Calendar.DAY_OF_WEEK);
                        strDate = String.valueOf(year);
                        // Keeps the last two digits of the four-digit year, so the label reads
                        // yy/MM/dd.
                        strDate = strDate.substring(2, 4);
                        String mon = month < 10 ? "0" + month : String.valueOf(month);
                        String dd = day < 10 ? "0" + day : String.valueOf(day);
                        if (color) {
                            String strTemp = strDate + "/" + mon + "/" + dd;
                            rows.setLabel(strTemp);
                            rows.setText(LotteryConfig.getWeekdayName(weekday)); //设置周
                        }
                        // The issue cell's title uses LotteryConfig.getDigitLabel for the weekday,
                        // while the row text uses getWeekdayName; both take the Calendar
                        // DAY_OF_WEEK value.
                        String strWD = LotteryConfig.getDigitLabel(weekday); //周信息
                        strDate = mon + "/" + dd + " " + strWD;
                        // Cell 0 shows the display issue text; its title is MM/dd plus the weekday
                        // label, and its note holds the numeric issue.
                        NumberCell cell = createCell(panel.getIssueId(), curPanel, 0, 1, ir.getIssueText(), (int) ir.getIssue());
                        cell.setTitle(strDate);
                        cell.setNote(String.valueOf(ir.getIssue()));
                        rows.setCell(cell, 0);
                        int index = 1;
                        for (int j = 0; j < rowUnits; j++) {
                            cell = createSimpleCell(panel.getIssueId(), curPanel, index, 2, String.valueOf(ir.getSum()), (int) ir.getIssue(), false);
                            // The sum cell's note is the sum's last digit, so a sum of 23 gives 3.
                            cell.setNote(String.valueOf(ir.getSum() % 10));
                            rows.setCell(cell, index);
                            index++;
                            cell = createSimpleCell(panel.getIssueId(), curPanel, index, 3, String.valueOf(ir.getOne()), (int) ir.getIssue(), false);
                            rows.setCell(cell, index);
                            index++;
                            cell = createSimpleCell(panel.getIssueId(), curPanel, index, 3, String.valueOf(ir.getTwo()), (int) ir.getIssue(), false);
                            rows.setCell(cell, index);
                            index++;
                            cell = createSimpleCell(panel.getIssueId(), curPanel, index, 3, String.valueOf(ir.getThree()), (int) ir.getIssue(), false);
                            rows.setCell(cell, index);
                            index++;
                            cell = createSimpleCell(panel.getIssueId(), curPanel, index, 3, String.valueOf(ir.getFour()), (int) ir.getIssue(), false);
                            rows.setCell(cell, index);
                            index++;
                            cell = createSimpleCell(panel.getIssueId(), curPanel, index, 4, String.valueOf(ir.getFive()), (int) ir.getIssue(), false);
                            rows.setCell(cell, index);
                            index++;
                        }
                        panel.setRow(rows, curPanel);
                        panel.updateFilledCount();
                    } catch (Exception ex) {
                        // A failure in one row sets istart to -1. The next row then gets mod -1
                        // and slot 2, the row after that slot 3, and the one after that opens a
                        // new panel at slot 0.
                        istart = -1;
                    }
                }

                // Fetched once: the first future row shows this text in its issue cell and the
                // next issue number as its note, while later future rows have empty issue text.
                String nextLotteryTime = PlwRecordLoader.getNextIssue();
                // panels counts future rows, not panels. They keep advancing istart, so they fill
                // the rest of the last panel and open new panels at slot 0.
                for (int i = 0; i < panels; i++) {
                    boolean highlight = i == 0;
                    rows = new NumberRow(flag, false);
                    int mod = istart % 4;

                    istart++;
                    if (mod == 1 || panel == null) {
                        panel = new NumberPanel();
                        panel.setIssueId(panelIndex);
                        items.add(panel);
                        panelIndex++;
                    }
                    int curPanel = (mod + 3) % 4;
                    rows.setCount(curPanel);
                    rows.setIndex(panel.getIssueId());
                    rows.setOffset(rowIndex++);
                    //生成行数据
                    NumberCell cell = createCell(panel.getIssueId(), curPanel, 0, 1, i == 0 ? nextLotteryTime : "", startId + 1 + i);
                    // Only the first future row is checked, together with every cell in it; its
                    // issue is startId + 1.
                    cell.setChecked(highlight);
                    if (highlight){
                        cell.setNote(PlwRecordLoader.getNextIssueNumber());
                    }
                    rows.setCell(cell, 0);
                    int index = 1;
                    for (int j = 0; j < rowUnits; j++) {
                        // clear is true, so the placeholder "0" never reaches the cell; value and
                        // note stay empty until the draw exists.
                        cell = createSimpleCell(panel.getIssueId(), curPanel, index, 2, "0", startId + 1 + i, true);
                        cell.setChecked(highlight);
                        rows.setCell(cell, index);
                        index++;
                        cell = createSimpleCell(panel.getIssueId(), curPanel, index, 3, "0", startId + 1 + i, true);
                        cell.setChecked(highlight);
                        rows.setCell(cell, index);
                        index++;
                        cell = createSimpleCell(panel.getIssueId(), curPanel, index, 3, "0", startId + 1 + i, true);
                        cell.setChecked(highlight);
                        rows.setCell(cell, index);
                        index++;
                        cell = createSimpleCell(panel.getIssueId(), curPanel, index, 3, "0", startId + 1 + i, true);
                        cell.setChecked(highlight);
                        rows.setCell(cell, index);
                        index++;
                        cell = createSimpleCell(panel.getIssueId(), curPanel, index, 3, "0", startId + 1 + i, true);
                        cell.setChecked(highlight);
                        rows.setCell(cell, index);
                        index++;
                        cell = createSimpleCell(panel.getIssueId(), curPanel, index, 4, "0", startId + 1 + i, true);
                        cell.setChecked(highlight);
                        rows.setCell(cell, index);
                        index++;
                    }
                    panel.setRow(rows, curPanel);
                    panel.updateFilledCount();
                }
                // The list holds the past panels first and the future ones after, in the order
                // they were opened.
                return items;
            }
        }, notice);
    }

}
