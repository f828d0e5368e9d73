/*
 * Pairs an integer hit-type code with a display name read from string resources. fromCode is the
 * factory: it maps four negative codes and the codes 1 to 25 to their resource strings and builds
 * a fresh object on each call. Neither the factory nor the constructor sets level, so it stays 0
 * until setLevel is called.
 */
package com.drasatro.lottery.bean;

import android.content.Context;

import com.drasatro.plw.R;

public class HitTypeLabel {
	private String name;
	private int code;
	private int level;

	public HitTypeLabel(int code, String name) {
		this.code = code;
		this.name = name;
	}

	/**
	 * Unlike DashiType there is no cache, so equal codes give distinct objects. Codes outside -4
	 * to -1 and 1 to 25, including 0 and 26 to 29, return null, and callers must check for it
	 * before use.
	 */
	public static HitTypeLabel fromCode(Context context, int code) {
		switch (code) {
		// The negative codes -1 to -4 have their own strings, separate from the positive play-type
		// codes that follow.
		case -1:
			return new HitTypeLabel(code, context.getString(R.string.str_toutiao));
		case -2:
			return new HitTypeLabel(code, context.getString(R.string.str_guanzhu));
		case -3:
			return new HitTypeLabel(code, context.getString(R.string.str_yuce));
		case -4:
			return new HitTypeLabel(code, context.getString(R.string.str_laomuji));
		case 1:
			return new HitTypeLabel(code, context.getString(R.string.common_touwei));
		case 2:
			return new HitTypeLabel(code, context.getString(R.string.common_zhongdu));
		case 3:
			return new HitTypeLabel(code, context.getString(R.string.common_abxx));
		case 4:
			return new HitTypeLabel(code, context.getString(R.string.common_axcx));
		case 5:
			return new HitTypeLabel(code, context.getString(R.string.common_xbxd));
		case 6:
			return new HitTypeLabel(code, context.getString(R.string.common_xxcd));
		case 7:
			return new HitTypeLabel(code, context.getString(R.string.common_abcx));
		case 8:
			return new HitTypeLabel(code, context.getString(R.string.common_abxd));
		case 9:
			return new HitTypeLabel(code, context.getString(R.string.common_axcd));
		case 10:
			return new HitTypeLabel(code, context.getString(R.string.common_xbcd));
		case 11:
			return new HitTypeLabel(code, context.getString(R.string.common_abcd));
		case 12:
			return new HitTypeLabel(code, context.getString(R.string.common_erzixian));
		case 13:
			return new HitTypeLabel(code, context.getString(R.string.common_sanzixian));
		case 14:
			return new HitTypeLabel(code, context.getString(R.string.common_dingtou));
		case 15:
			return new HitTypeLabel(code, context.getString(R.string.common_dingbai));
		case 16:
			return new HitTypeLabel(code, context.getString(R.string.common_dingshi));
		case 17:
			return new HitTypeLabel(code, context.getString(R.string.common_dingwei));
		case 18:
			return new HitTypeLabel(code, context.getString(R.string.common_shatou));
		case 19:
			return new HitTypeLabel(code, context.getString(R.string.common_shabai));
		case 20:
			return new HitTypeLabel(code, context.getString(R.string.common_shashi));
		case 21:
			return new HitTypeLabel(code, context.getString(R.string.common_shawei));
		case 22:
			return new HitTypeLabel(code, context.getString(R.string.common_touweihe));
		case 23:
			return new HitTypeLabel(code, context.getString(R.string.common_zhongduhe));
		case 24:
			return new HitTypeLabel(code, context.getString(R.string.common_wenma));
		case 25:
			return new HitTypeLabel(code, context.getString(R.string.common_sishu));
		default:
			return null;
		}
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public int getLevel() {
		return level;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
