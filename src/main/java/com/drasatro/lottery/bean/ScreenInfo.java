/*
 * Records screen width, height and density, works out both aspect ratios once in the constructor,
 * and writes itself to a JSON string that fromJson reads back.
 */
package com.drasatro.lottery.bean;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenInfo {

	private static final String KEY_WIDTH = "width";
	private static final String KEY_HEIGHT = "height";
	private static final String KEY_DENSITY = "density";

	public int width;
	public int height;
	public float density;

	private float heightRatio;
	private float widthRatio;

	public ScreenInfo(int width, int height, float density) {
		this.width = width;
		this.height = height;
		this.density = density;
		// Ratios are fixed here, so later writes to the public width or height fields do not
		// update them. Example: 1080 by 1920 gives heightRatio 1.777… and widthRatio 0.5625.
		heightRatio = height * 1.0f / width;
		widthRatio = width * 1.0f / height;
	}

	/**
	 * "##0.0" keeps one decimal with DecimalFormat's default half-even rounding, so 1.777… prints
	 * as "1.8" and 0.5625 as "0.6".
	 */
	public String getHeightRatioText() {
		return new DecimalFormat("##0.0").format(heightRatio);
	}

	public String getWidthRatioText() {
		return new DecimalFormat("##0.0").format(widthRatio);
	}

	public String toJson() {
		JSONObject jo = new JSONObject();
		try {
			jo.put(KEY_WIDTH, width);
			jo.put(KEY_HEIGHT, height);
			jo.put(KEY_DENSITY, String.valueOf(density));
			return jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "{}";
	}

	/**
	 * Returns null when the text is not valid JSON, a read fails, or width or height is absent or
	 * zero. Density is parsed from the value's text, so both toJson's string form and a plain
	 * number work.
	 */
	public static ScreenInfo fromJson(String json) {
		ScreenInfo result = null;
		try {
			JSONObject jo = new JSONObject(json);
			int width = 0;
			int height = 0;
			float density = 0;
			if (!jo.isNull(KEY_WIDTH)) {
				width = jo.getInt(KEY_WIDTH);
			}
			if (!jo.isNull(KEY_HEIGHT)) {
				height = jo.getInt(KEY_HEIGHT);
			}
			if (!jo.isNull(KEY_DENSITY)) {
				density = Float.parseFloat(jo.get(KEY_DENSITY).toString());
			}
			if (width != 0 && height != 0) {
				result = new ScreenInfo(width, height, density);
			}
		} catch (Exception e) {
			e.toString();
		}
		return result;
	}
}
