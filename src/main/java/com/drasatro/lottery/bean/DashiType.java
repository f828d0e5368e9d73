/*
 * Catalogs the play types keyed by the numeric string codes "1" to "29", each with a display
 * label, an icon, an input length limit with a matching tip string, and an editable flag.
 * findByCode builds an instance the first time a code is asked for, lets initLimits derive its
 * limits, and keeps it in a static cache so later lookups return the same object. parseList turns
 * a semicolon-separated code string into instances through findByCode. A separate static list is
 * filled only by setAll and returned by getAll.
 */
package com.drasatro.lottery.bean;

import android.text.TextUtils;

import com.drasatro.plw.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DashiType {
	/**
	 * Maps each code already requested to its single instance; only findByCode fills it.
	 */
	private static HashMap<String, DashiType> typeCache = new HashMap<String, DashiType>();
	/**
	 * Registered types; only setAll changes it.
	 */
	private static ArrayList<DashiType> allTypes = new ArrayList<DashiType>();

	/**
	 * Returns the live shared list, not a copy, so a later setAll also changes what earlier
	 * callers hold.
	 */
	public static ArrayList<DashiType> getAll() {
		return allTypes;
	}

	// Instances are created once per code and cached.
	public static DashiType findByCode(String code) {
		// A null or unrecognised code falls through every branch and returns null without touching
		// the cache. A known code builds and stores its instance on the first call, so two calls
		// with "3" both return the same ABXX object.
		if (typeCache.containsKey(code)) {
			return typeCache.get(code);
		} else if ("1".equals(code)) {
			DashiType result = new DashiType(code, "头尾");
			result.iconResId = R.drawable.dashi_touwei;
			typeCache.put(code, result);
			return result;
		} else if ("2".equals(code)) {
			DashiType result = new DashiType(code, "中肚");
			result.iconResId = R.drawable.dashi_zhongdu;
			typeCache.put(code, result);
			return result;
		} else if ("3".equals(code)) {
			DashiType result = new DashiType(code, "ABXX");
			result.iconResId = R.drawable.dashi_abxx;
			typeCache.put(code, result);
			return result;
		} else if ("4".equals(code)) {
			DashiType result = new DashiType(code, "AXCX");
			result.iconResId = R.drawable.dashi_axcx;
			typeCache.put(code, result);
			return result;
		} else if ("5".equals(code)) {
			DashiType result = new DashiType(code, "XBXD");
			result.iconResId = R.drawable.dashi_xbxd;
			typeCache.put(code, result);
			return result;
		} else if ("6".equals(code)) {
			DashiType result = new DashiType(code, "XXCD");
			result.iconResId = R.drawable.dashi_xxcd;
			typeCache.put(code, result);
			return result;
		} else if ("7".equals(code)) {
			DashiType result = new DashiType(code, "ABCX");
			result.iconResId = R.drawable.dashi_abcx;
			typeCache.put(code, result);
			return result;
		} else if ("8".equals(code)) {
			DashiType result = new DashiType(code, "ABXD");
			result.iconResId = R.drawable.dashi_abxd;
			typeCache.put(code, result);
			return result;
		} else if ("9".equals(code)) {
			DashiType result = new DashiType(code, "AXCD");
			result.iconResId = R.drawable.dashi_axcd;
			typeCache.put(code, result);
			return result;
		} else if ("10".equals(code)) {
			DashiType result = new DashiType(code, "XBCD");
			result.iconResId = R.drawable.dashi_xbcd;
			typeCache.put(code, result);
			return result;
		} else if ("11".equals(code)) {
			DashiType result = new DashiType(code, "芝麻");
			result.iconResId = R.drawable.dashi_zhima;
			typeCache.put(code, result);
			return result;
		} else if ("12".equals(code)) {
			DashiType result = new DashiType(code, "二字现");
			result.iconResId = R.drawable.dashi_ren2;
			typeCache.put(code, result);
			return result;
		} else if ("13".equals(code)) {
			DashiType result = new DashiType(code, "三字现");
			result.iconResId = R.drawable.dashi_ren3;
			typeCache.put(code, result);
			return result;
		} else if ("14".equals(code)) {
			DashiType result = new DashiType(code, "定头");
			result.iconResId = R.drawable.dashi_dingtou;
			// Codes 14 through 29 set editable to false; codes 1 to 13 keep the default true.
			result.editable = false;
			typeCache.put(code, result);
			return result;
		} else if ("15".equals(code)) {
			DashiType result = new DashiType(code, "定百");
			result.iconResId = R.drawable.dashi_dingbai;
			result.editable = false;
			typeCache.put(code, result);
			return result;
		} else if ("16".equals(code)) {
			DashiType result = new DashiType(code, "定十");
			result.iconResId = R.drawable.dashi_dingshi;
			result.editable = false;
			typeCache.put(code, result);
			return result;
		} else if ("17".equals(code)) {
			DashiType result = new DashiType(code, "定尾");
			result.iconResId = R.drawable.dashi_dingwei;
			result.editable = false;
			typeCache.put(code, result);
			return result;
		} else if ("18".equals(code)) {
			DashiType result = new DashiType(code, "杀头");
			result.iconResId = R.drawable.dashi_shatou;
			result.editable = false;
			typeCache.put(code, result);
			return result;
		} else if ("19".equals(code)) {
			DashiType result = new DashiType(code, "杀百");
			result.iconResId = R.drawable.dashi_shabai;
			result.editable = false;
			typeCache.put(code, result);
			return result;
		} else if ("20".equals(code)) {
			DashiType result = new DashiType(code, "杀十");
			result.iconResId = R.drawable.dashi_shashi;
			result.editable = false;
			typeCache.put(code, result);
			return result;
		} else if ("21".equals(code)) {
			DashiType result = new DashiType(code, "杀尾");
			result.iconResId = R.drawable.dashi_shawei;
			result.editable = false;
			typeCache.put(code, result);
			return result;
		} else if ("22".equals(code)) {
			DashiType result = new DashiType(code, "头尾合");
			result.iconResId = R.drawable.dashi_touweihe;
			result.editable = false;
			typeCache.put(code, result);
			return result;
		} else if ("23".equals(code)) {
			DashiType result = new DashiType(code, "中肚合");
			result.iconResId = R.drawable.dashi_zhongduhe;
			result.editable = false;
			typeCache.put(code, result);
			return result;
		} else if ("24".equals(code)) {
			DashiType result = new DashiType(code, "稳码");
			result.iconResId = R.drawable.dashi_wenma;
			result.editable = false;
			typeCache.put(code, result);
			return result;
		} else if ("25".equals(code)) {
			DashiType result = new DashiType(code, "死数");
			result.iconResId = R.drawable.dashi_sishu;
			result.editable = false;
			typeCache.put(code, result);
			return result;
		} else if ("26".equals(code)) {
			DashiType result = new DashiType(code, "千百合");
			result.iconResId = R.drawable.dashi_qianbaihe;
			result.editable = false;
			typeCache.put(code, result);
			return result;
		} else if ("27".equals(code)) {
			DashiType result = new DashiType(code, "千十合");
			result.iconResId = R.drawable.dashi_qianshihe;
			result.editable = false;
			typeCache.put(code, result);
			return result;
		} else if ("28".equals(code)) {
			DashiType result = new DashiType(code, "百个合");
			result.iconResId = R.drawable.dashi_baigehe;
			result.editable = false;
			typeCache.put(code, result);
			return result;
		} else if ("29".equals(code)) {
			DashiType result = new DashiType(code, "十个合");
			result.iconResId = R.drawable.dashi_shigehe;
			result.editable = false;
			typeCache.put(code, result);
			return result;
		}
		return null;
	}

	/**
	 * Null or empty input returns null rather than an empty list. Otherwise each segment between
	 * semicolons is looked up and unknown ones are skipped: "1;3;99" yields the 头尾 and ABXX types,
	 * "1;;2" drops the empty middle segment, and "1;1" holds the same instance twice.
	 */
	public static ArrayList<DashiType> parseList(String codesString) {
		if (TextUtils.isEmpty(codesString))
			return null;
		ArrayList<DashiType> result = new ArrayList<DashiType>();
		String[] codes = codesString.split(";");
		for (String code : codes) {
			DashiType type = findByCode(code);
			if (type != null) {
				result.add(type);
			}
		}
		return result;
	}

	/**
	 * Clears and refills the shared list in place, so it keeps its identity; a null argument makes
	 * addAll throw after the list has already been cleared.
	 */
	public static void setAll(ArrayList<DashiType> types) {
		allTypes.clear();
		allTypes.addAll(types);
	}

	public String code;
	public String label;

	public int tipResId;
	public int iconResId;
	/**
	 * Set by initLimits; stays 0 when no code range matches.
	 */
	public int maxLength;

	/**
	 * Stays true for every instance built here; the field is public for callers to change.
	 */
	public boolean visible = true;
	public boolean editable = true;

	/**
	 * Zeroes the limits first, then lets initLimits overwrite them for the codes it recognises.
	 */
	private DashiType(String code, String label) {
		this.code = code;
		this.label = label;
		this.maxLength = 0;
		this.tipResId = 0;
		this.iconResId = 0;
		initLimits(code);
	}

	/**
	 * Parses the code as an integer, which succeeds for every code findByCode passes, and picks
	 * the limit by range: 1–11, 14–17 and 22–23 get 6, 12 gets 4, 13 gets 15, and 18–21 and 24 get
	 * 2. Each length is paired with the tip string of the same number.
	 */
	private void initLimits(String code) {
		int codeInt = Integer.parseInt(code);
		if (codeInt > 0 && codeInt <= 11) {
			this.tipResId = R.string.str_tips_max_6;
			this.maxLength = 6;
		} else if (codeInt == 12) {
			this.tipResId = R.string.str_tips_max_4;
			this.maxLength = 4;
		} else if (codeInt == 13) {
			this.tipResId = R.string.str_tips_max_15;
			this.maxLength = 15;
		} else if (codeInt >= 14 && codeInt <= 17) {
			this.tipResId = R.string.str_tips_max_6;
			this.maxLength = 6;
		} else if (codeInt >= 18 && codeInt <= 21) {
			this.tipResId = R.string.str_tips_max_2;
			this.maxLength = 2;
		} else if (codeInt >= 22 && codeInt <= 23) {
			this.tipResId = R.string.str_tips_max_6;
			this.maxLength = 6;
		} else if (codeInt == 24) {
			this.tipResId = R.string.str_tips_max_2;
			this.maxLength = 2;
		} else if (codeInt <= 25) {
			this.tipResId = R.string.str_tips_max_1;
			this.maxLength = 1;
		}
	}
}
