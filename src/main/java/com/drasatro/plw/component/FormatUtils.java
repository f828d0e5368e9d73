/*
 * Static helpers that turn epoch-millisecond timestamps and numeric strings into display text,
 * mostly zero-padded dates and times with Chinese day and weekday words, plus small text, color,
 * bitmap, drawing and Context utilities. Each date method reads fields from a fresh
 * Calendar.getInstance(), so results follow the device's default time zone. The string-taking date
 * variants treat an empty string or "0" as no date and return "". The only mutable shared state is
 * the static shownCount counter used by logLimited.
 */
package com.drasatro.plw.component;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Base64;

import com.drasatro.common.utils.DateUtils;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.biz.UserManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

public class FormatUtils {

	/**
	 * Space (32) becomes code point 12288, and every other char below 127 is shifted up by 65248
	 * into the full-width block, e.g. 'A' (65) becomes 65313 and '1' (49) becomes 65297. Chars at
	 * 127 or above are left as they are.
	 */
	public static String toFullWidth(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 32) {
				c[i] = (char) 12288;
				continue;
			}
			if (c[i] < 127)
				c[i] = (char) (c[i] + 65248);
		}
		return new String(c);
	}

	/**
	 * Masking with 0xFFFFFF drops the alpha byte before formatting six uppercase hex digits, so
	 * 0xFF112233 gives "#112233" and a value of 0 gives "#000000".
	 */
	public static String toHexColor(int i) {
		String s = "#%06X";
		return String.format(s, i & 0xFFFFFF);
	}

	public static void recycleBitmap(Bitmap bm) {
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
		}
	}

	public static void showTip(Context context, String tip) {
	}

	public static void showMessage(Context context, String message) {
	}

	public static void showNotice(Context context, String message) {
	}

	public static void showDialog(Context context, String s, String message) {
	}

	public static void reportError(Context context, Throwable t) {
	}

	/**
	 * With a non-null context this only advances shownCount until it reaches MAX_COUNT (6); later
	 * calls return early and change nothing. A null context skips the counter entirely.
	 */
	public static void logLimited(Context context, String tag, String message) {
		if (context != null) {
			if (!(shownCount < MAX_COUNT)) {
				return;
			}
			shownCount++;
		}
	}

	public static void trackEvent(Context context, String category, Map<String, String> props) {
	}

	public static void reset() {
	}


	/**
	 * Chars are ordered by UTF-16 code unit, so "cab" gives "abc". Null or empty input gives "".
	 */
	public static String sortChars(String text) {
		if (StringUtils.isEmpty(text)) {
			return "";
		}
		char[] chars = text.toCharArray();
		Arrays.sort(chars);
		return new String(chars);

	}

	/**
	 * Returns "今天" for the current calendar day, "昨天" for the day before, and yyyy-MM-dd
	 * otherwise, e.g. 2023-03-05 stays "2023-03-05" when it is neither today nor yesterday.
	 */
	public static String formatDayLabel(long longTime) {
		try {
			Calendar calendar = Calendar.getInstance();
			int currentYear = calendar.get(Calendar.YEAR);
			int currentMonth = calendar.get(Calendar.MONTH) + 1;
			int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
			// Calendar is lenient, so on the 1st of a month day 0 resolves to the last day of the
			// previous month, and on January 1st it also moves the year back.
			calendar.set(Calendar.DAY_OF_MONTH, currentDay - 1);
			int yesterdayYear = calendar.get(Calendar.YEAR);
			int yesterdayMonth = calendar.get(Calendar.MONTH) + 1;
			int yesterdayDay = calendar.get(Calendar.DAY_OF_MONTH);
			// The today and yesterday fields must be read before this call, because it overwrites
			// the calendar with the target time.
			calendar.setTimeInMillis(longTime);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			if (currentYear == year && currentMonth == month && currentDay == day) {
				return "今天";
			}
			if (yesterdayYear == year && yesterdayMonth == month && yesterdayDay == day) {
				return "昨天";
			}
			return year + "-" + (month < 10 ? "0" + month : month)
					+ "-" + (day < 10 ? "0" + day : day);
		} catch (NumberFormatException e) {
			return "";
		}
	}

	public static String formatHourMinute(long longTime) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(longTime);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		return (hour < 10 ? "0" + hour : hour) + ":"
				+ (minute < 10 ? "0" + minute : minute);
	}

	public static String formatMonthDayTime(long longTime) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(longTime);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		return (month < 10 ? "0" + month : month) + "-"
				+ (day < 10 ? "0" + day : day) + " "
				+ (hour < 10 ? "0" + hour : hour) + ":"
				+ (minute < 10 ? "0" + minute : minute);
	}


	/**
	 * For a string of length 7 or more a "+" goes after the sixth char, so "1234567" becomes
	 * "123456+7". Null or shorter input comes back unchanged.
	 */
	public static String insertSeparator(String str) {

		int index = 0;
		if (null != str && str.length() >= 7) {
			index = 6;
			return str.substring(0, index) + "+" + str.substring(index);
		} else {
			return str;
		}

	}

	/**
	 * The UTF-8 bytes are Base64-encoded without line breaks and the result is passed through
	 * CodecUtils.encode. Empty input and any exception during encoding both give "".
	 */
	public static String encodeBase64(String s) {
		if(StringUtils.isEmpty(s)) {
			return "";
		}
		try {
			return CodecUtils.encode(Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Index is 1-based into the comma-separated code list; an index of 0, a negative index or one
	 * past the list gives "". A non-numeric selected part makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private static String decodeSecret(String envelopeSn, String prefix, String code, int index) {
		if (StringUtils.isEmpty(code) || StringUtils.isEmpty(envelopeSn)) {
			return "";
		}
		String[] parts = code.split(",");
		if (index > parts.length || index <= 0) {
			return "";
		}
		int seed = Integer.parseInt(parts[(index - 1)]);
		// The selected seed is shifted by an index-dependent amount to build the key prefix
		int shifted = seed >>> (int) Math.pow(index, index) / 5 + 5;
		// The first two characters of envelopeSn are dropped, so it needs at least two characters
		// here.
		byte[] bytes = CodecUtils.decodeToBytes("" + (shifted - 1) + (shifted - 5) + envelopeSn.substring(2));
		if (bytes == null) {
			return "";
		}
		// Drops as many leading characters from the decoded text as prefix has.
		return new String(bytes).substring(prefix.length());
	}

	private static String getPlaceholder(Context context) {
		return "";
	}
	/**
	 * Shared across all callers of logLimited and never reset by the code shown.
	 */
	private static int shownCount = 0;

	private static final int MAX_COUNT = 6;

	public static String getSuffix(Context context) {
		return "";
	}

	public static String formatDate(long longTime) {
		return formatMonthDayWeek(longTime, ".");
	}
	/**
	 * Builds "MM<splitter>dd <weekday>", taking the weekday name from DateUtils with Calendar's
	 * DAY_OF_WEEK index (1 is Sunday through 7 for Saturday).
	 */
	public static String formatMonthDayWeek(long longTime, String splitter) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(longTime);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		int weekIndex = calendar.get(Calendar.DAY_OF_WEEK);

		return
(month < 10 ? "0" + month : month)
					+ splitter + (day < 10 ? "0" + day : day) + " "
						+ DateUtils.weekdayChineseName(weekIndex);
	}

	/**
	 * Non-numeric text is caught and turned into "", unlike formatYmdWith and
	 * formatChineseDateString.
	 */
	public static String formatDateString(String longString) {
		if (StringUtils.isEmpty(longString) || "0".equals(longString)) {
			return "";
		} else {
			try {
				long longTime = Long.parseLong(longString);
				return formatDate(longTime);
			} catch (NumberFormatException e) {
				return "";
			}
		}
	}

	public static String formatYearMonthDayWeek(long longTime, String splitter) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(longTime);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		int weekIndex = calendar.get(Calendar.DAY_OF_WEEK);

		return year + splitter + (month < 10 ? "0" + month : month)
				+ splitter + (day < 10 ? "0" + day : day) + " "
				+ DateUtils.weekdayChineseName(weekIndex);
	}

	/**
	 * Picks a relative label by age: within one minute "刚刚", within one hour "N分钟前" (150000 ms ago
	 * gives "2分钟前"), the same calendar day "今天 HH:mm", then tomorrow, yesterday, this year or
	 * another year. Future times skip the first two checks because diff is negative.
	 */
	public static String formatSmartTime(long longTime) {
		String format = "";
		long time_now = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		int currentMinute = calendar.get(Calendar.MINUTE);
		int currentSecond = calendar.get(Calendar.SECOND);
		int currentMonth = calendar.get(calendar.MONTH) + 1;

		calendar.setTimeInMillis(longTime);
		int year = calendar.get(calendar.YEAR);
		int month = calendar.get(calendar.MONTH) + 1;
		int day = calendar.get(calendar.DAY_OF_MONTH);
		long diff = time_now - longTime;
		if (diff >= 0 && diff <= 60000) {
			format = "刚刚";
			return format;
		}
		if (diff >= 0 && diff <= 60000 * 60) {
			format = diff / (60 * 1000) + "分钟前";
			return format;
		}
		if (currentDay == day && year == currentYear && month == currentMonth) {
			int hour = calendar.get(calendar.HOUR_OF_DAY);
			if (hour < 10)
				format += "0" + hour + ":";
			else
				format += hour + ":";
			int minute = calendar.get(calendar.MINUTE);
			if (minute < 10)
				format += "0" + minute;
			else
				format += minute;
			return "今天 " + format;
		} else {
			// Start of today is derived by subtracting the current hour, minute and second from
			// now, leaving the current milliseconds in place. These int products stay within int
			// range, since 23 hours is 82800000 ms.
			long todayStartTime = time_now - currentHour * 60 * 60 * 1000 - currentMinute
					* 60 * 1000 - currentSecond * 1000;

			long yesterdayStartTime = todayStartTime - 1 * 24 * 60 * 60 * 1000;
			// 48 hours after today's start is the end of tomorrow, so a future time up to then
			// that is not today is labelled "次日 HH:mm".
			long tomorrowEndTime = todayStartTime + 48 * 60 * 60 * 1000;

			if (month < 10)
				format += "0" + month + "-";
			else
				format += month + "-";
			if (day < 10)
				format += "0" + day + " ";
			else
				format += day + " ";
			String time = "";
			int hour = calendar.get(calendar.HOUR_OF_DAY);
			if (hour < 10)
				time += "0" + hour + ":";
			else
				time += hour + ":";
			int minute = calendar.get(calendar.MINUTE);
			if (minute < 10)
				time += "0" + minute;
			else
				time += minute;
			format += time;

			if (longTime > time_now && longTime <= tomorrowEndTime) {
				return "次日 " + time;
			} else if (yesterdayStartTime < longTime && longTime < todayStartTime) {
				return "昨日" + " " + time;
			} else if (currentYear == year) {
				return format;
			} else {
				return year + "-" + format;
			}

		}
	}

	public static String formatYmd(String str) {
		return formatYmdWith(str, "-");
	}

	/**
	 * Formats as year, month and day joined by split, e.g. "2023-03-05". Text that is not a number
	 * makes Long.parseLong throw NumberFormatException to the caller.
	 */
	public static String formatYmdWith(String str, String split) {
		if (StringUtils.isEmpty(str) || "0".equals(str)) {
			return "";
		} else {
			long longTime = Long.parseLong(str);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(longTime);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			return year + split + (month < 10 ? "0" + month : month) + split
					+ (day < 10 ? "0" + day : day);
		}

	}

	/**
	 * Produces e.g. "2023年03月05日", with month and day padded to two digits.
	 */
	public static String formatChineseDate(long dateNumber) {
		Calendar d = Calendar.getInstance();
		d.setTimeInMillis(dateNumber);

		int year = d.get(Calendar.YEAR);
		int month = d.get(Calendar.MONTH) + 1;
		int day = d.get(Calendar.DAY_OF_MONTH);
		StringBuilder builder = new StringBuilder();
		builder.append(year).append("年")
				.append((month < 10 ? "0" + month : month)).append("月")
				.append((day < 10 ? "0" + day : day)).append("日");
		return builder.toString();
	}

	/**
	 * Non-numeric input is not caught, so Long.parseLong throws NumberFormatException.
	 */
	public static String formatChineseDateString(String longString) {
		if (StringUtils.isEmpty(longString) || "0".equals(longString)) {
			return "";
		} else {
			long longTime = Long.parseLong(longString);
			return formatChineseDate(longTime);

		}

	}

	public static String getWeekday(long dateNumber) {
		Calendar d = Calendar.getInstance();
		d.setTimeInMillis(dateNumber);
		return DateUtils
				.weekdayChineseName(d.get(Calendar.DAY_OF_WEEK));
	}

	/**
	 * getSuffix returns "", so only the user ID reaches CodecUtils.encode.
	 */
	public static String getSignature(Context context) {
		String userId = UserManager.getUserId();
		String tmp = userId + FormatUtils.getSuffix(context);
		return CodecUtils.encode(tmp);
	}


	public static String getDeviceId(Context context) {
		return DeviceUtils.getDeviceId(context);
	}

	/**
	 * Follows getBaseContext() through the wrapper chain until an Activity turns up; a chain that
	 * ends in a plain Context, or a null argument, gives null.
	 */
	public static Activity getActivity(Context context) {
		if (context == null) {
			return null;
		}
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : null;
	}

	public static void vibrate(final Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(VibrationEffect.createOneShot(250, VibrationEffect.DEFAULT_AMPLITUDE));
		}
	}

	/**
	 * Draws nothing for empty text or a zero-width or zero-height rect. This changes the caller's
	 * Paint by setting its alignment to CENTER.
	 */
	public static void drawCenteredText(Canvas c, Paint p, Rect r, String text) {
		if (StringUtils.isEmpty(text) || r.height() == 0 || r.width() == 0) {
			return;
		}
		Paint.FontMetricsInt fontMetricsInt = p.getFontMetricsInt();
		// Centers the font's ascent-to-descent box vertically: with r.top 0, r.bottom 100, metrics
		// top -30 and bottom 8, baseline is (100 - 8 + 30) / 2 = 61.
		int baseline = (r.bottom + r.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
		p.setTextAlign(Paint.Align.CENTER);
		c.drawText(text, r.centerX(), baseline, p);
	}

	/**
	 * The argument is ignored and the same label is returned for every value.
	 */
	public static String getWeekLabel(int weekOrder) {
		return "排列五";
	}

	public static String getStatusLabel(boolean isActive) {
		return isActive ? "七星彩" : "排列五";
	}
}
