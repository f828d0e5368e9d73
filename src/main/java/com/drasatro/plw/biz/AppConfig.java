/*
 * Keeps the print settings and the host used for base URLs in static fields. getConfig returns
 * null until loadConfig has parsed a non-blank print config with Gson; loadConfig then replaces
 * the host with the watermark domain when that is non-blank.
 */
package com.drasatro.plw.biz;

import android.app.Activity;

import com.google.gson.Gson;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.lottery.bean.PrintConfig;

public class AppConfig {

	private static PrintConfig config;

	private static String host = "print-host.example";

	public static PrintConfig getConfig() {
		return config;
	}

	public static String getBaseUrl(Activity activity) {
		// Logged-out users get the host plus a slash and a device path segment; logged-in users
		// get the bare host.
		if (!UserManager.isLoggedIn()) {
			return host + "/" + DeviceUtils.getPathSegment(activity);
		} else {
			return host;
		}
	}

	public static void loadConfig() {
		loadPrintConfig();
		String watermarkDomain = OnlineConfig.getWatermarkDomain();
		if (!StringUtils.isNullOrTrimmedEmpty(watermarkDomain)) {
			host = watermarkDomain;
		}
	}

	private static void loadPrintConfig() {
		String printConfigStr = OnlineConfig.getPrintConfig();
		if (!StringUtils.isNullOrTrimmedEmpty(printConfigStr)) {
			Gson gson = new Gson();
			config = gson.fromJson(printConfigStr, PrintConfig.class);
		}
	}
}
