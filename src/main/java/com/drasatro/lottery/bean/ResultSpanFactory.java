/*
 * Turns one prediction entry plus a draw number into display text with the matching digits
 * colored, and decides whether the entry hit. create parses the first four draw characters into
 * per-place digits, then picks a title resource and a fill helper from the entry's numeric type.
 * The helpers write qianText (and for per-place types also baiText, shiText and geText) and the
 * hit flag onto a fresh instance. They share findDigitPositions, which emits semicolon-terminated
 * character indexes, and buildSpannable, which turns those indexes into ForegroundColorSpans in
 * the app's primary color. In forecast mode every helper stores plain, uncolored text.
 */
package com.drasatro.lottery.bean;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.drasatro.common.utils.App;
import com.drasatro.plw.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用Span格式化接口返回的字符串
 */
public class ResultSpanFactory {

	/**
	 * 标题
	 */
	private String title;

	/**
	 * 类型号
	 */
	private int type;

	/**
	 * 备注
	 */
	private String note;

	/**
	 * 上期信息
	 */
	private String lastInfo;

	/**
	 * 上期匹配信息
	 */
	private String lastMatch;

	/**
	 * 千位文本，或单行结果文本
	 */
	private CharSequence qianText;

	/**
	 * 百位文本
	 */
	private CharSequence baiText;

	/**
	 * 十位文本
	 */
	private CharSequence shiText;

	/**
	 * 个位文本
	 */
	private CharSequence geText;

	/**
	 * 是否中奖
	 */
	private boolean hit;

	/**
	 * findDigitPositions appends to whatever the builder already holds, so callers empty it first
	 * to start the position list from nothing.
	 */
	private static void clearBuilder(StringBuilder builder) {
		builder.delete(0, builder.length());
	}

	/**
	 * Appends the index of each character whose numeric value equals digitNumber, each followed by
	 * a semicolon, and returns the builder's whole content. For example, "千位: 121" with digit 1
	 * gives "4;6;". An empty result means no match, which callers treat as a miss.
	 */
	private static String findDigitPositions(String text, int digitNumber, StringBuilder builder) {
		int length = text.length();
		for (int i = 0; i < length; i++) {
			char c = text.charAt(i);
			int numericValue = Character.getNumericValue(c);
			if (numericValue == digitNumber) {
				builder.append(i);
				builder.append(";");
			}
		}
		return builder.toString();
	}

	/**
	 * Same as buildSpannable without the label color, for single-line texts that carry no
	 * two-character place label.
	 */
	private static CharSequence buildHighlight(String text, String positions, int color, int highLightLength) {
		return buildSpannable(text, positions, color, highLightLength, false);
	}

	/**
	 * Returns text unchanged when positions is empty, so on a miss even the label stays uncolored.
	 * Otherwise coveredAbc colors the first two characters (the place label, such as 千位), and each
	 * listed index gets a span highLightLength characters wide. String.split drops the empty piece
	 * after the final semicolon. A span that runs past the end throws from setSpan; the catch
	 * skips only that span. parseInt sits outside the try, so positions must hold only numeric
	 * entries.
	 */
	private static CharSequence buildSpannable(String text, String positions, int color, int highLightLength, boolean coveredAbc) {
		if (!TextUtils.isEmpty(positions)) {
			Spannable target = new SpannableString(text);
			if (coveredAbc) {
				target.setSpan(new ForegroundColorSpan(color), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			for (String character : positions.split(";")) {
				int index = Integer.parseInt(character);
				try {
					target.setSpan(new ForegroundColorSpan(color), index, index + highLightLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return target;
		}
		return text;
	}

	/**
	 * Colors the whole text with one span. Used when a kill-digit entry succeeds.
	 */
	private static CharSequence colorAll(String text, int color) {
		Spannable target = new SpannableString(text);
		try {
			target.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return target;
	}

	/**
	 * Builds one line for each place whose template letter is not X, in the order thousands,
	 * hundreds, tens, units, compared against ints[0] to ints[3]. Each line is the label, the
	 * digits, then the 主攻 part, and the 重点 part only when 主攻 is present. hit is an AND over the
	 * included places, each needing at least one digit equal to its draw digit. Example: AXXD with
	 * 千 digits 123, 个 digits 45 and draw 1234 matches index 4 in both lines, so hit is true; 个
	 * digits 56 would make it false. Places marked X leave their text null.
	 */
	private static void fillDigitPlaces(String template, ResultSpanFactory factory, PostResultItemEntity source, int[] ints, boolean isForecast) {
		// Returns without touching the factory unless exactly four draw slots are given; create
		// always passes four.
		if (ints == null || ints.length != 4) return;
		String qW = source.getQian();
		String qZW = source.getQianZhong();
		String qZZW = source.getQianZhu();

		int primaryColor = App.getInstance().getPrimaryColor();

		// 初始化为已命中
		boolean hit = true;
		// One builder is reused: it holds a place's label text, then, after clearBuilder, the
		// match positions, and it is cleared again before the next place.
		StringBuilder builder = new StringBuilder();
		// 千位
		if (template.charAt(0) != 'X') {
			builder.append("千位: ");
			builder.append(qW);
			if (!TextUtils.isEmpty(qZZW)) {
				builder.append(" ").append("主攻").append(qZZW);
				if (!TextUtils.isEmpty(qZW)) {
					builder.append(" ").append("重点").append(qZW);
				}
			}
			String qText = builder.toString();
			if (!isForecast) {
				clearBuilder(builder);
				String qianMatchedPos = findDigitPositions(qText, ints[0], builder);
				factory.qianText = buildSpannable(qText, qianMatchedPos, primaryColor, 1, true);
				// The first place sets hit outright. Later places can only turn it false, so a
				// template that starts with X keeps the initial true until another place misses.
				hit = !TextUtils.isEmpty(qianMatchedPos);
			} else {
				factory.qianText = qText;
				// Forecast has no draw to compare against, so each included place forces hit
				// false.
				hit = false;
			}
		}

		clearBuilder(builder);

		String bW = source.getBai();
		String bZZW = source.getBaiZhu();
		String bZW = source.getBaiZhong();
		// 百位
		if (template.charAt(1) != 'X') {
			builder.append("百位: ");
			builder.append(bW);
			if (!TextUtils.isEmpty(bZZW)) {
				builder.append(" ").append("主攻").append(bZZW);
				if (!TextUtils.isEmpty(bZW)) {
					builder.append(" ").append("重点").append(bZW);
				}
			}
			String bText = builder.toString();
			if (!isForecast) {
				clearBuilder(builder);
				String baiMatchedPos = findDigitPositions(bText, ints[1], builder);
				// Keeps the earlier result unless this place has no match, which gives the AND
				// across places.
				hit = TextUtils.isEmpty(baiMatchedPos) ? false : hit;
				factory.baiText = buildSpannable(bText, baiMatchedPos, primaryColor, 1, true);
			} else {
				factory.baiText = bText;
				hit = false;
			}
		}

		clearBuilder(builder);

		String shiW = source.getShi();
		String shiZZW = source.getShiZhu();
		String shiZW = source.getShiZhong();
		// 十位
		if (template.charAt(2) != 'X') {
			builder.append("十位: ");
			builder.append(shiW);
			if (!TextUtils.isEmpty(shiZZW)) {
				builder.append(" ").append("主攻").append(shiZZW);
				if (!TextUtils.isEmpty(shiZW)) {
					builder.append(" ").append("重点").append(shiZW);
				}
			}
			String shiText = builder.toString();
			if (!isForecast) {
				clearBuilder(builder);
				String shiMatchedPos = findDigitPositions(shiText, ints[2], builder);
				hit = TextUtils.isEmpty(shiMatchedPos) ? false : hit;
				factory.shiText = buildSpannable(shiText, shiMatchedPos, primaryColor, 1, true);
			} else {
				factory.shiText = shiText;
				hit = false;
			}
		}

		clearBuilder(builder);

		String geW = source.getGe();
		String geZZW = source.getGeZhu();
		String geZW = source.getGeZhong();
		// 个位
		if (template.charAt(3) != 'X') {
			builder.append("个位: ");
			builder.append(geW);
			if (!TextUtils.isEmpty(geZZW)) {
				builder.append(" ").append("主攻").append(geZZW);
				if (!TextUtils.isEmpty(geZW)) {
					builder.append(" ").append("重点").append(geZW);
				}
			}
			String geText = builder.toString();
			if (!isForecast) {
				clearBuilder(builder);
				String geMatchedPos = findDigitPositions(geText, ints[3], builder);
				hit = TextUtils.isEmpty(geMatchedPos) ? false : hit;
				factory.geText = buildSpannable(geText, geMatchedPos, primaryColor, 1, true);
			} else {
				factory.geText = geText;
				hit = false;
			}
		}
		// The combined result is stored only here. An all-X template would leave it true, but
		// every template passed by create includes at least one place.
		factory.hit = hit;
	}

	/**
	 * Single-line variant for types 14 to 17. The dingPlace digits plus the optional 主攻 and 重点
	 * parts go into qianText. hit means the one draw digit that create passes for this place
	 * appears anywhere in the line. No label is prepended, so no label color is applied.
	 */
	private static void fillDingPlace(String dingPlace, String zhuGong, String zhongDian, ResultSpanFactory factory, PostResultItemEntity source, int digitNumber, boolean isForecast) {
		int primaryColor = App.getInstance().getPrimaryColor();

		StringBuilder builder = new StringBuilder();
		// 定位
		builder.append(dingPlace);

		if (!TextUtils.isEmpty(zhuGong)) {
			builder.append(" ").append("主攻").append(zhuGong);
			if (!TextUtils.isEmpty(zhongDian)) {
				builder.append(" ").append("重点").append(zhongDian);
			}
		}
		String dingText = builder.toString();
		if (!isForecast) {
			clearBuilder(builder);
			String matchedPos = findDigitPositions(dingText, digitNumber, builder);
			factory.qianText = buildHighlight(dingText, matchedPos, primaryColor, 1);
			factory.hit = !TextUtils.isEmpty(matchedPos);
		} else {
			factory.qianText = dingText;
			factory.hit = false;
		}
	}

	/**
	 * Returns null when item or context is null. Draw characters map to ints by position, and any
	 * slot past the end of drawNumber stays -1, so "123" yields [1,2,3,-1]. The shared title
	 * resource is formatted with a per-type name. A type outside 1 to 29 leaves every text null,
	 * hit false and the title as the unformatted resource.
	 */
	public static ResultSpanFactory create(Context context, PostResultItemEntity item, String drawNumber, boolean isForecast) {
		if (item == null || context == null) return null;
		int[] ints = new int[]{-1, -1, -1, -1};
		if (!TextUtils.isEmpty(drawNumber)) {
			int length = drawNumber.length();
			// charAt(0) is reached only after the emptiness check, and each deeper read is guarded
			// by its own length test.
			char c0 = drawNumber.charAt(0);
			ints[0] = Character.getNumericValue(c0);
			if (length > 1) {
				char c1 = drawNumber.charAt(1);
				ints[1] = Character.getNumericValue(c1);
				if (length > 2) {
					char c2 = drawNumber.charAt(2);
					ints[2] = Character.getNumericValue(c2);
					if (length > 3) {
						char c3 = drawNumber.charAt(3);
						ints[3] = Character.getNumericValue(c3);
					}
				}
			}
		}
		String titleFormat = context.getString(R.string.common_title);
		int type = item.getType();
		ResultSpanFactory factory = new ResultSpanFactory();
		// lastInfo and lastMatch pass through unchanged; only the texts, the title and hit are
		// computed.
		factory.lastInfo = item.getLastInfo();
		factory.lastMatch = item.getLastMatch();
		factory.type = type;

		// Types 1 to 11 build per-place lines, 12 and 13 do group matching, 14 to 17 check a
		// single place, and 18 to 21 check kill digits. Types 22, 23 and 26 to 29 compare digit
		// sums mod 10, and 24 and 25 check for any draw digit. The template letters pick which
		// draw places take part.
		switch (type) {
			case 1:
				titleFormat = String.format(titleFormat, context.getString(R.string.common_touwei));
				fillDigitPlaces("AXXD", factory, item, ints, isForecast);
				break;
			case 2:
				titleFormat = String.format(titleFormat, context.getString(R.string.common_zhongdu));
				fillDigitPlaces("XBCX", factory, item, ints, isForecast);
				break;
			case 3:
				titleFormat = String.format(titleFormat, context.getString(R.string.common_abxx));
				fillDigitPlaces("ABXX", factory, item, ints, isForecast);
				break;
			case 4:
				titleFormat = String.format(titleFormat, context.getString(R.string.common_axcx));
				fillDigitPlaces("AXCX", factory, item, ints, isForecast);
				break;
			case 5:
				titleFormat = String.format(titleFormat, context.getString(R.string.common_xbxd));
				fillDigitPlaces("XBXD", factory, item, ints, isForecast);
				break;
			case 6:
				titleFormat = String.format(titleFormat, context.getString(R.string.common_xxcd));
				fillDigitPlaces("XXCD", factory, item, ints, isForecast);
				break;
			case 7:
				titleFormat = String.format(titleFormat, context.getString(R.string.common_abcx));
				fillDigitPlaces("ABCX", factory, item, ints, isForecast);
				break;
			case 8:
				titleFormat = String.format(titleFormat, context.getString(R.string.common_abxd));
				fillDigitPlaces("ABXD", factory, item, ints, isForecast);
				break;
			case 9:
				titleFormat = String.format(titleFormat, context.getString(R.string.common_axcd));
				fillDigitPlaces("AXCD", factory, item, ints, isForecast);
				break;
			case 10:
				titleFormat = String.format(titleFormat, context.getString(R.string.common_xbcd));
				fillDigitPlaces("XBCD", factory, item, ints, isForecast);
				break;
			case 11:
				titleFormat = String.format(titleFormat, context.getString(R.string.common_abcd));
				fillDigitPlaces("ABCD", factory, item, ints, isForecast);
				break;
			case 12:
				titleFormat = String.format(titleFormat, context.getString(R.string.common_erzixian));
				// groupKept is how many draw digits a group must contain, 2 here and 3 for type
				// 13. It is also the highlight width.
				fillGroupHighlight(item.getRen2(), 2, factory, ints, isForecast);
				break;
			case 13:
				titleFormat = String.format(titleFormat, context.getString(R.string.common_sanzixian));
				fillGroupHighlight(item.getRen3(), 3, factory, ints, isForecast);
				break;
			case 14:
				titleFormat = String.format(titleFormat, context.getString(R.string.common_dingtou));
				fillDingPlace(item.getDingQian(), item.getQianZhu(), item.getQianZhong(), factory, item, ints[0], isForecast);
				break;
			case 15:
				titleFormat = String.format(titleFormat, context.getString(R.string.common_dingbai));
				fillDingPlace(item.getDingBai(), item.getBaiZhu(), item.getBaiZhong(), factory, item, ints[1], isForecast);
				break;
			case 16:
				titleFormat = String.format(titleFormat, context.getString(R.string.common_dingshi));
				fillDingPlace(item.getDingShi(), item.getShiZhu(), item.getShiZhong(), factory, item, ints[2], isForecast);
				break;
			case 17:
				titleFormat = String.format(titleFormat, context.getString(R.string.common_dingwei));
				fillDingPlace(item.getDingGe(), item.getGeZhu(), item.getGeZhong(), factory, item, ints[3], isForecast);
				break;
			case 18:
				titleFormat = String.format(titleFormat, context.getString(R.string.common_shatou));
				fillAbsentDigit(item.getShaQian(), factory, ints[0], isForecast);
				break;
			case 19:
				titleFormat = String.format(titleFormat, context.getString(R.string.common_shabai));
				fillAbsentDigit(item.getShaBai(), factory, ints[1], isForecast);
				break;
			case 20:
				titleFormat = String.format(titleFormat, context.getString(R.string.common_shashi));
				fillAbsentDigit(item.getShaShi(), factory, ints[2], isForecast);
				break;
			case 21:
				titleFormat = String.format(titleFormat, context.getString(R.string.common_shawei));
				fillAbsentDigit(item.getShaGe(), factory, ints[3], isForecast);
				break;
			case 22:
				titleFormat = String.format(titleFormat, context.getString(R.string.common_touweihe));
				fillModSum("AXXD", item.getTouWeiHe(), item.getTouWeiHeZhu(), item.getTouWeiHeZhong(), factory, ints, isForecast);
				break;
			case 23:
				titleFormat = String.format(titleFormat, context.getString(R.string.common_zhongduhe));
				fillModSum("XBCX", item.getZhongDuHe(), item.getZhongDuHeZhu(), item.getZhongDuHeZhong(), factory, ints, isForecast);
				break;
			case 24:
				titleFormat = String.format(titleFormat, context.getString(R.string.common_wenma));
				fillMatchedPositions(true, item.getWenma(), factory, ints, isForecast);
				break;
			case 25:
				titleFormat = String.format(titleFormat, context.getString(R.string.common_sishu));
				fillMatchedPositions(false, item.getSishu(), factory, ints, isForecast);
				break;
			case 26:
				titleFormat = String.format(titleFormat, context.getString(R.string.common_toubaihe));
				fillModSum("ABXX", item.getTbswHe(), item.getTbswHeZhu(), item.getTbswHeZhong(), factory, ints, isForecast);
				break;
			case 27:
				titleFormat = String.format(titleFormat, context.getString(R.string.common_toushihe));
				fillModSum("AXCX", item.getTbswHe(), item.getTbswHeZhu(), item.getTbswHeZhong(), factory, ints, isForecast);
				break;
			case 28:
				titleFormat = String.format(titleFormat, context.getString(R.string.common_baiweihe));
				fillModSum("XBXD", item.getTbswHe(), item.getTbswHeZhu(), item.getTbswHeZhong(), factory, ints, isForecast);
				break;
			case 29:
				titleFormat = String.format(titleFormat, context.getString(R.string.common_shiweihe));
				fillModSum("XXCD", item.getTbswHe(), item.getTbswHeZhu(), item.getTbswHeZhong(), factory, ints, isForecast);
				break;

		}
		factory.title = titleFormat;
		return factory;
	}

	/**
	 * Adds the draw digits of the non-X template places, keeps the last digit, and highlights
	 * where that digit appears in the sum text. Example: AXXD with draw 1784 gives 1+4=5, so the
	 * text "5 主攻3" is a hit at index 0. In forecast mode hit is not written and stays at its false
	 * default.
	 */
	private static void fillModSum(String template, String val, String zhuGong, String zhongDian, ResultSpanFactory factory, int[] ints, boolean isForecast) {
		if (ints == null || ints.length != 4) return;
		StringBuilder builder = new StringBuilder();
		builder.append(val);
		if (!TextUtils.isEmpty(zhuGong)) {
			builder.append(" ").append("主攻").append(zhuGong);
			if (!TextUtils.isEmpty(zhongDian)) {
				builder.append(" ").append("重点").append(zhongDian);
			}
		}
		String text = builder.toString();
		if (!isForecast) {
			clearBuilder(builder);
			int i;
			int digitSum = 0;
			if (template.charAt(0) != 'X') {
				digitSum += ints[0];
			}
			if (template.charAt(1) != 'X') {
				digitSum += ints[1];
			}
			if (template.charAt(2) != 'X') {
				digitSum += ints[2];
			}
			if (template.charAt(3) != 'X') {
				digitSum += ints[3];
			}
			// Modulo 10 keeps only the units digit, so 7+8=15 is compared as 5.
			i = digitSum % 10;
			String matchedPos = findDigitPositions(text, i, builder);
			factory.hit = !TextUtils.isEmpty(matchedPos);
			factory.qianText = buildHighlight(text, matchedPos, App.getInstance().getPrimaryColor(), 1);
		} else {
			factory.qianText = text;
		}
	}

	/**
	 * With allAppear true (type 24), every index whose digit equals any of the four draw digits is
	 * highlighted, and any such index makes a hit; "0358" against draw 1234 gives "2;". With
	 * allAppear false (type 25), "5678" against 1234 highlights index 0 and hits, while "5618"
	 * stops at '1' with empty positions and misses.
	 */
	private static void fillMatchedPositions(boolean allAppear, String text, ResultSpanFactory factory, int[] ints, boolean isForecast) {
		if (ints == null || ints.length != 4) return;
		if (!isForecast) {
			StringBuilder builder = new StringBuilder();
			int length = text.length();
			boolean found = false;
			// allAppear 为 false 时：出现任一开奖数字即未命中，全未出现则高亮首字符
			for (int i = 0; i < length; i++) {
				char c = text.charAt(i);
				int digit = Character.getNumericValue(c);
				if (digit == ints[0] || digit == ints[1] || digit == ints[2] || digit == ints[3]) {
					if (!allAppear) {
						found = true;
						break;
					}
					builder.append(i);
					builder.append(";");
					found = true;
				}
			}
			// The lone "0" has no trailing semicolon; split still yields that one index.
			if (!found && !allAppear) {
				builder.append(0);
			}
			String matchedPos = builder.toString();
			factory.hit = !TextUtils.isEmpty(matchedPos);
			factory.qianText = buildHighlight(text, matchedPos, App.getInstance().getPrimaryColor(), 1);
		} else {
			factory.qianText = text;
		}
	}

	/**
	 * Kill-digit check: the entry hits when this place's draw digit is absent from text, and then
	 * the whole text is colored. Text "58" with draw digit 3 is a hit, but "38" is not. A miss, or
	 * forecast mode, leaves hit at its false default rather than writing it.
	 */
	private static void fillAbsentDigit(String text, ResultSpanFactory factory, int digitNumber, boolean isForecast) {
		if (!isForecast) {
			int length = text.length();
			boolean found = false;
			for (int i = 0; i < length; i++) {
				char c = text.charAt(i);
				int digit = Character.getNumericValue(c);
				if (digit == digitNumber) {
					found = true;
				}
			}
			if (!found) {
				factory.hit = true;
				factory.qianText = colorAll(text, App.getInstance().getPrimaryColor());
			} else {
				factory.qianText = text;
			}
		} else {
			factory.qianText = text;
		}
	}

	/**
	 * Groups may be separated by ';' or ',', and are normalized to commas for both display and
	 * splitting. Each group starts with a fresh list of the four draw digits, and each group
	 * character removes one matching entry. A digit therefore counts only as often as it appears
	 * in the draw: with draw 1234, group "12" scores 2 but "11" scores 1.
	 */
	private static void fillGroupHighlight(String groups, int groupKept, ResultSpanFactory factory, int[] ints, boolean isForecast) {
		if (ints == null || ints.length != 4) return;
		String groupText = groups.replaceAll(";", ",");
		if (!isForecast) {
			String[] items = groupText.split(",");
			List<Integer> copy = new ArrayList<>(7);
			StringBuilder builder = new StringBuilder();
			int hitCountInner;
			boolean aHit = false;
			// 组内与开奖数字相同的个数达到 groupKept 时高亮该组
			for (String item : items) {
				copy.clear();
				hitCountInner = 0;
				copy.add(ints[0]);
				copy.add(ints[1]);
				copy.add(ints[2]);
				copy.add(ints[3]);
				int itemLength = item.length();
				for (int i1 = 0; i1 < itemLength; i1++) {
					char c = item.charAt(i1);
					int digit = Character.getNumericValue(c);
					// The Integer cast selects List.remove(Object). Without it, remove(int) would
					// delete by index instead of by value.
					boolean remove = copy.remove((Integer) digit);
					if (remove) {
						hitCountInner++;
					}
				}
				if (hitCountInner >= groupKept) {
					aHit = true;
					// indexOf finds the first occurrence of the group's text in groupText, so a
					// repeated group highlights only the first copy. The span covers groupKept
					// characters from that point.
					builder.append(groupText.indexOf(item));
					builder.append(";");
				}
				hitCountInner = 0;
			}
			if (aHit) {
				factory.hit = true;
				int color = App.getInstance().getPrimaryColor();
				factory.qianText = buildHighlight(groupText, builder.toString(), color, groupKept);
			} else {
				factory.qianText = groupText;
			}
		} else {
			factory.qianText = groupText;
		}
	}

	/**
	 * Overrides the computed result; create never calls it.
	 */
	public void setHit(boolean hit) {
		this.hit = hit;
	}

	public CharSequence getBaiText() {
		return baiText;
	}

	public CharSequence getGeText() {
		return geText;
	}

	public String getLastInfo() {
		return lastInfo;
	}

	public String getLastMatch() {
		return lastMatch;
	}

	public int getType() {
		return type;
	}

	public String getNote() {
		return note;
	}

	/**
	 * For per-place types this is the thousands line, null when the template skips that place. For
	 * every other type it holds the single result line.
	 */
	public CharSequence getQianText() {
		return qianText;
	}

	public CharSequence getShiText() {
		return shiText;
	}

	/**
	 * The formatted title; for a type outside 1 to 29 it is the raw resource string.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Always false in forecast mode and for types outside 1 to 29, because no helper sets it true
	 * in those cases.
	 */
	public boolean isHit() {
		return hit;
	}

	public void setLastInfo(String lastInfo) {
		this.lastInfo = lastInfo;
	}

	public void setLastMatch(String lastMatch) {
		this.lastMatch = lastMatch;
	}

	/**
	 * create never fills note; this setter is its only writer.
	 */
	public void setNote(String note) {
		this.note = note;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
