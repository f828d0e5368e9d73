package com.drasatro.lottery.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * One draw of the lottery: the running issue number (issue), the issue as the lottery prints it
 * (cissue, e.g. "24001"), the five drawn digits one..five, their sum and the draw date.
 *
 * <p>The draw tables build it from strings, where "" marks a padding row without a result; the
 * search and trend code use the typed accessors (the issue as a long, digits as ints, the draw
 * date as epoch milliseconds).
 */
public class IssueRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public String cissue = "";
    public String issue = "";
    public String sum = "";
    public String one = "";
    public String two = "";
    public String three = "";
    public String four = "";
    public String five = "";
    /** Draw date, "yyyy-MM-dd". */
    public String pubtime = "";

    private long pubTimeMillis = -1;

    public IssueRecord() {
    }

    public IssueRecord(String cissue, String issue, String sum, String one, String two, String three,
                       String four, String five, String pubtime) {
        this.cissue = cissue;
        this.issue = issue;
        this.sum = sum;
        this.one = one;
        this.two = two;
        this.three = three;
        this.four = four;
        this.five = five;
        this.pubtime = pubtime;
    }

    private static int toInt(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** True for a padding row that has no drawn digits yet. */
    public boolean isEmpty() {
        return TextUtils.isEmpty(one);
    }

    public long getIssue() {
        if (TextUtils.isEmpty(issue)) {
            return 0;
        }
        try {
            return Long.parseLong(issue.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setIssue(long issue) {
        this.issue = String.valueOf(issue);
    }

    public String getCissue() {
        return cissue;
    }

    public void setCissue(String cissue) {
        this.cissue = cissue;
    }

    /** The printed issue, the same value as {@link #getCissue()}. */
    public String getIssueText() {
        return cissue;
    }

    public void setIssueText(String text) {
        this.cissue = text;
    }

    public int getOne() {
        return toInt(one);
    }

    public void setOne(int v) {
        one = String.valueOf(v);
    }

    public int getTwo() {
        return toInt(two);
    }

    public void setTwo(int v) {
        two = String.valueOf(v);
    }

    public int getThree() {
        return toInt(three);
    }

    public void setThree(int v) {
        three = String.valueOf(v);
    }

    public int getFour() {
        return toInt(four);
    }

    public void setFour(int v) {
        four = String.valueOf(v);
    }

    public int getFive() {
        return toInt(five);
    }

    public void setFive(int v) {
        five = String.valueOf(v);
    }

    public int getSum() {
        return toInt(sum);
    }

    public void setSum(int v) {
        sum = String.valueOf(v);
    }

    /** The five digits as one string, "01234", or "" for a padding row. */
    public String getNumbers() {
        if (isEmpty()) {
            return "";
        }
        return one + two + three + four + five;
    }

    /** The drawn number for listings, the same text as {@link #getNumbers()}. */
    public String getDescription() {
        return getNumbers();
    }

    /** Draw date in epoch milliseconds, from setPubTime or parsed from pubtime; 0 when unknown. */
    public long getPubTime() {
        if (pubTimeMillis >= 0) {
            return pubTimeMillis;
        }
        if (TextUtils.isEmpty(pubtime)) {
            return 0;
        }
        try {
            Date d = new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).parse(pubtime);
            return d == null ? 0 : d.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Sets the draw date; pubtime then reads as the same day. */
    public void setPubTime(long millis) {
        pubTimeMillis = millis;
        pubtime = new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).format(new Date(millis));
    }

    public long getTime() {
        return getPubTime();
    }

    public void setTime(long millis) {
        setPubTime(millis);
    }

    /** The weekday of the draw, "周一" .. "周日", or "" when the date is unknown. */
    public String getDateDesc() {
        long t = getPubTime();
        if (t <= 0 && TextUtils.isEmpty(pubtime)) {
            return "";
        }
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.setTimeInMillis(t);
        return WEEKDAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
