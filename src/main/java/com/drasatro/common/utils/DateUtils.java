/*
 * Static helpers that convert between epoch milliseconds, Date objects and formatted strings, and
 * that label a day relative to the current one. Each method builds its own Calendar or
 * SimpleDateFormat on every call, in the default time zone, so no formatter state is shared
 * between calls. Day and hour arithmetic works by setting a Calendar field to a value that may be
 * out of range, and the lenient Calendar carries it into the next or previous month or year. The
 * relative-day labels compare year, month and day fields, not elapsed milliseconds, so the time of
 * day never changes the label.
 */
package com.drasatro.common.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static final String DATETIME_COMPACT_FORMAT = "yyyyMMddHHmmss";
    private static final String DAY_COMPACT_FORMAT = "yyyyMMdd";

    public static final String DOT_MONTH_DAY_FORMAT = "MM.dd";

    public static final String DASH_MONTH_DAY_FORMAT = "MM-dd";
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String SLASH_DATE_FORMAT = "yyyy/MM/dd";
    public static final String CHINESE_DATE_FORMAT = "yyyy年MM月dd日";
    /**
     * Same pattern as DATETIME_COMPACT_FORMAT, so the two can be used interchangeably.
     */
    public static final String COMPACT_DATETIME_FORMAT = "yyyyMMddHHmmss";
    public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String MONTH_DAY_TIME_FORMAT = "MM-dd HH:mm:ss";
    public static final String MINUTE_DATETIME_FORMAT = "yyyy-MM-dd HH:mm";
    /**
     * Alias of DATETIME_FORMAT, so both always hold the same pattern.
     */
    public static final String LOCAL_DATETIME_FORMAT = DATETIME_FORMAT;

    public static final String SHORT_MONTH_DAY_TIME_FORMAT = "MM-dd HH:mm";

    public static final String CHINESE_MONTH_FORMAT = "MM月";

    public static final String DAY_OF_MONTH_FORMAT = "dd";

    public static final String MILLIS_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    public static final String TIME_FORMAT = "HH:mm";

    /**
     * Same pattern as SHORT_MONTH_DAY_TIME_FORMAT.
     */
    public static final String SHORT_MONTH_DAY_TIME_FORMAT_ALT = "MM-dd HH:mm";

    private static final String HOUR_FORMAT = "HH";

    private static final String MINUTE_FORMAT = "mm";

    private static final String SECOND_FORMAT = "ss";

    /**
     * Gives eight digits, the year followed by the two-digit month and day, with no separators.
     */
    public static String formatDayCompact(Date date) {
        DateFormat formatter = new SimpleDateFormat(DAY_COMPACT_FORMAT);
        return formatter.format(date);
    }

    /**
     * Moves the day by setting DAY_OF_MONTH leniently, so day 30 plus 3 in a 31-day month lands on
     * day 2 of the next month, and a negative count goes back. The format-then-parse round trip
     * through the compact pattern, which ends at seconds, drops the milliseconds, so the result
     * always has a millisecond part of zero.
     */
    public static Date addDays(long curLong, int days) throws ParseException {

        DateFormat formatter = new SimpleDateFormat(DATETIME_COMPACT_FORMAT);

        Calendar calen = Calendar.getInstance();
        calen.setTimeInMillis(curLong);
        calen.set(Calendar.DAY_OF_MONTH, calen.get(Calendar.DAY_OF_MONTH) + days);

        return formatter.parse(formatter.format(calen.getTime()));
    }

    /**
     * Returns the day of the month, 1 to 31, for the instant in the default time zone.
     */
    public static int getDayOfMonth(long curLong) throws ParseException {

        DateFormat formatter = new SimpleDateFormat(DATETIME_COMPACT_FORMAT);

        Calendar calen = Calendar.getInstance();
        calen.setTimeInMillis(curLong);

        return calen.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Expects fourteen digits: year, month, day, hour, minute and second run together. Text that
     * cannot be parsed from its start throws ParseException.
     */
    public static Date parseCompactDateTime(String compactDateTimeStr) throws ParseException {
        DateFormat formatter = new SimpleDateFormat(DATETIME_COMPACT_FORMAT);
        return formatter.parse(compactDateTimeStr);
    }

    /**
     * Returns Calendar.MONTH, which is zero-based: January is 0 and December is 11. Other methods
     * here add 1 before showing the month.
     */
    public static int getMonth(long curLong) throws ParseException {

        DateFormat formatter = new SimpleDateFormat(DATETIME_COMPACT_FORMAT);

        Calendar calen = Calendar.getInstance();
        calen.setTimeInMillis(curLong);

        return calen.get(Calendar.MONTH);
    }

    /**
     * Returns the calendar year of the instant in the default time zone.
     */
    public static int getYear(long curLong) throws ParseException {

        DateFormat formatter = new SimpleDateFormat(DATETIME_COMPACT_FORMAT);

        Calendar calen = Calendar.getInstance();
        calen.setTimeInMillis(curLong);

        return calen.get(Calendar.YEAR);
    }

    /**
     * Returns "今天", "明天", "2天后" or "3天后" when the millisecond string falls on today or one of the
     * next three calendar days. It returns an empty string for empty input, "0", non-numeric text,
     * and any other day, including past days.
     */
    public static String getRelativeDayLabel(String dateMilli) {
        if (TextUtils.isEmpty(dateMilli) || "0".equals(dateMilli))
            return "";
        try {
            // Non-numeric text throws NumberFormatException here, which the catch below turns into
            // an empty string.
            long time = Long.parseLong(dateMilli);
            Calendar today = Calendar.getInstance();
            int ty = today.get(Calendar.YEAR);
            int tm = today.get(Calendar.MONTH) + 1;
            int td = today.get(Calendar.DAY_OF_MONTH);
            long todayMilli = today.getTimeInMillis();
            // Each step moves the same Calendar forward one more day, leniently. With today on the
            // last day of a month, the first step gives day 1 of the next month and the second
            // gives day 2. The fields are read before the calendar is reused for the input
            // instant.
            today.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) + 1);
            int ty1 = today.get(Calendar.YEAR);
            int tm1 = today.get(Calendar.MONTH) + 1;
            int td1 = today.get(Calendar.DAY_OF_MONTH);

            today.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) + 1);
            int ty2 = today.get(Calendar.YEAR);
            int tm2 = today.get(Calendar.MONTH) + 1;
            int td2 = today.get(Calendar.DAY_OF_MONTH);

            today.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) + 1);
            int ty3 = today.get(Calendar.YEAR);
            int tm3 = today.get(Calendar.MONTH) + 1;
            int td3 = today.get(Calendar.DAY_OF_MONTH);

            // The calendar is reused for the input time. Because only year, month and day are
            // compared, any hour counts, so 23:59 tomorrow still gives "明天".
            today.setTimeInMillis(time);
            int y = today.get(Calendar.YEAR);
            int m = today.get(Calendar.MONTH) + 1;
            int d = today.get(Calendar.DAY_OF_MONTH);

            if (ty == y && tm == m && td == d)
                return "今天";
            if (ty1 == y && tm1 == m && td1 == d)
                return "明天";
            if (ty2 == y && tm2 == m && td2 == d)
                return "2天后";
            if (ty3 == y && tm3 == m && td3 == d)
                return "3天后";
        } catch (NumberFormatException e) {
            return "";
        }
        return "";
    }

    /**
     * "今天" for the same calendar day, "昨天" for the calendar day before it. Otherwise a padded
     * date.
     */
    public static String getYesterdayOrDateLabel(String dateMilli) {
        // Empty input and "0" give an empty string before any parsing.
        if (TextUtils.isEmpty(dateMilli) || "0".equals(dateMilli))
            return "";
        try {
            long time = Long.parseLong(dateMilli);
            Calendar today = Calendar.getInstance();

            int todayy = today.get(Calendar.YEAR);
            int todaym = today.get(Calendar.MONTH) + 1;
            int todayd = today.get(Calendar.DAY_OF_MONTH);
            // One day back leniently, so day 1 rolls into the last day of the month before.
            today.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) - 1);
            int yesterdayy = today.get(Calendar.YEAR);
            int yesterdaym = today.get(Calendar.MONTH) + 1;
            int yesterdayd = today.get(Calendar.DAY_OF_MONTH);
            // The "yesterday" fields are already read at this point, so reusing the calendar for
            // the input time loses nothing.
            today.setTimeInMillis(time);
            int y = today.get(Calendar.YEAR);
            int m = today.get(Calendar.MONTH) + 1;
            int d = today.get(Calendar.DAY_OF_MONTH);

            if (todayy == y && todaym == m && todayd == d)
                return "今天";
            // With now at 09:00, any time on the previous day, 08:00 or 10:00, gives "昨天".
            if (yesterdayy == y && yesterdaym == m && yesterdayd == d)
                return "昨天";
            // Month and day are padded to two digits, so month 3, day 7 gives the year followed by
            // "-03-07". The year is not padded.
            return y + "-" + (m < 10 ? "0" + m : m) + "-"
                    + (d < 10 ? "0" + d : d);
        } catch (NumberFormatException e) {
            // Non-numeric millisecond text gives an empty string instead of throwing.
            return "";
        }
    }


    /**
     * Gives the 24-hour hour as two digits, "00" to "23".
     */
    public static String formatHour(Date date) {

        DateFormat formatter = new SimpleDateFormat(HOUR_FORMAT);
        return formatter.format(date);
    }

    /**
     * Gives the minute as two digits, "00" to "59".
     */
    public static String formatMinute(Date date) {

        DateFormat formatter = new SimpleDateFormat(MINUTE_FORMAT);
        return formatter.format(date);
    }

    /**
     * Decrements DAY_OF_MONTH leniently, so day 1 rolls back to the last day of the previous
     * month. The compact-pattern round trip drops the milliseconds.
     */
    public static Date minusOneDay(Date dateTime) throws ParseException {

        DateFormat formatter = new SimpleDateFormat(DATETIME_COMPACT_FORMAT);

        Calendar calen = Calendar.getInstance();
        calen.setTime(dateTime);
        calen.set(Calendar.DAY_OF_MONTH, calen.get(Calendar.DAY_OF_MONTH) - 1);

        return formatter.parse(formatter.format(calen.getTime()));
    }

    /**
     * HOUR is the 12-hour field. Lenient resolution combines it with AM_PM, so setting it one
     * lower still moves back one hour: at 00:30, HOUR 0 becomes -1 and the result is 23:30 on the
     * previous day. The round trip drops the milliseconds.
     */
    public static Date minusOneHour(Date dateTime) throws ParseException {

        DateFormat formatter = new SimpleDateFormat(DATETIME_COMPACT_FORMAT);

        Calendar calen = Calendar.getInstance();
        calen.setTime(dateTime);
        calen.set(Calendar.HOUR, calen.get(Calendar.HOUR) - 1);

        return formatter.parse(formatter.format(calen.getTime()));
    }

    /**
     * Gives the second as two digits, "00" to "59".
     */
    public static String formatSecond(Date date) {
        DateFormat formatter = new SimpleDateFormat(SECOND_FORMAT);
        return formatter.format(date);
    }

    /**
     * Pads month and day to two digits and appends the weekday label. A March 5th that falls on a
     * Tuesday gives "03-05 周二".
     */
    public static String formatMonthDayWeek(long dateTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateTime);
        int month = 1 + cal.get(Calendar.MONTH); // month from zero
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        return (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day) + " " + weekdayName(dayOfWeek);
    }

    /**
     * Parses the text with the given pattern and subtracts dateTime, so the result is positive
     * when the parsed time is later. A parsed time 1000 ms after dateTime gives 1000.
     */
    public static long diffMillis(long dateTime, String compact, String format) throws ParseException {

        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.parse(compact).getTime() - dateTime;
    }

    public static long currentTimeMillis() {
        return new Date().getTime();
    }

    /**
     * Same value as currentTimeMillis, as decimal text.
     */
    public static String currentTimeMillisString() {
        return new Date().getTime() + "";
    }

    /**
     * Locale.CHINA only matters for locale-sensitive pattern letters such as month or weekday
     * names and the am/pm marker. Purely numeric patterns parse the same way in any locale.
     */
    public static long parseMillisChinaLocale(String dateString, String format) throws ParseException {

        return new SimpleDateFormat(format, Locale.CHINA).parse(dateString).getTime();
    }

    /**
     * Takes a Calendar.DAY_OF_WEEK value, 1 for Sunday through 7 for Saturday. Any other number
     * gives an empty string.
     */
    public static String weekdayName(int dayOfWeek){
        switch (dayOfWeek){
            case Calendar.SUNDAY: return "周日";
            case Calendar.MONDAY: return "周一";
            case Calendar.TUESDAY: return "周二";
            case Calendar.WEDNESDAY: return "周三";
            case Calendar.THURSDAY: return "周四";
            case Calendar.FRIDAY: return "周五";
            case Calendar.SATURDAY: return "周六";
            default: return "";
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static String getWeekdayOfDate(String date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dt = null;
        Calendar c = Calendar.getInstance();
        try {
            dt = sdf.parse(date);
            c.setTime(dt);
        } catch (ParseException e) {
            // On a parse failure, an empty string is returned.
            e.printStackTrace();
            return "";
        }
        return weekdayChineseName(c.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * Returns a Calendar.DAY_OF_WEEK constant from 1 to 7, ready for weekdayName or
     * weekdayChineseName.
     */
    public static int getWeekdayOfMillis(long dateMillis){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateMillis);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Gives the same labels as weekdayName, except that an out-of-range value falls back to "周日"
     * instead of an empty string.
     */
    public static String weekdayChineseName(int dayOfWeek){
        switch (dayOfWeek){
            case Calendar.SUNDAY: return "周"+ "日";
            case Calendar.MONDAY: return "周" + "一";
            case Calendar.TUESDAY: return "周" + "二";
            case Calendar.WEDNESDAY: return "周" + "三";
            case Calendar.THURSDAY: return "周" + "四";
            case Calendar.FRIDAY: return "周" + "五";
            case Calendar.SATURDAY: return "周" + "六";
            default: return "周"+ "日";
        }
    }

    /**
     * Returns the single weekday character without the "周" prefix. An out-of-range value falls
     * back to "日".
     */
    private static String weekdayShortName(int dayOfWeek){
        switch (dayOfWeek){
            case Calendar.SUNDAY: return ""+ "日";
            case Calendar.MONDAY: return "" + "一";
            case Calendar.TUESDAY: return "" + "二";
            case Calendar.WEDNESDAY: return "" + "三";
            case Calendar.THURSDAY: return "" + "四";
            case Calendar.FRIDAY: return "" + "五";
            case Calendar.SATURDAY: return "" + "六";
            default: return ""+ "日";
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static String getShortWeekdayOfDate(String date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dt = null;
        Calendar c = Calendar.getInstance();
        try {
            dt = sdf.parse(date);
            c.setTime(dt);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        return weekdayShortName(c.get(Calendar.DAY_OF_WEEK));
    }

    public static String formatMillis(long milli, String formatString){
        SimpleDateFormat sdf = new SimpleDateFormat(formatString);
        return sdf.format(new Date(milli));
    }

    /**
     * Date.getYear counts years from 1900, but it is only compared with the current year here. The
     * second pattern is used for times in the current calendar year and the first for any other
     * year. With "yyyy-MM-dd" and "MM-dd", a time this year shows as "03-05" and an earlier one as
     * the full date.
     */
    public static String formatMillisSmart(long milli, String yearFormatBiggerThan,String yearFormatSmallerThan){
        Date nowDate = new Date();
        long nowYear = nowDate.getYear();
        Date yearDate = new Date(milli);
        long estimateYear = yearDate.getYear();
        if(estimateYear == nowYear){
            SimpleDateFormat sdf = new SimpleDateFormat(yearFormatSmallerThan);
            return sdf.format(yearDate);
        }else {
            SimpleDateFormat sdf = new SimpleDateFormat(yearFormatBiggerThan);
            return sdf.format(yearDate);
        }

    }

}
