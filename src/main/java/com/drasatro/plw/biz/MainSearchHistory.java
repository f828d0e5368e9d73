/*
 * Keeps main search keywords as a JSON array string in preferences, oldest first. addHistory
 * appends a new key, getHistory returns the last ten newest first, and clearHistory writes an
 * empty array.
 */
package com.drasatro.plw.biz;

import com.drasatro.common.utils.PreferenceUtils;

import org.json.JSONArray;

public class MainSearchHistory {
	
	private static String SEPARATOR = "!@#_#@!";

	private static String HISTORY_KEY = "main_search_history";

	public static void addHistory(String key) {

		String searchHistories = PreferenceUtils.getSystemString(HISTORY_KEY, "[]");
		try {
			JSONArray jsonAry = new JSONArray();
			JSONArray srcJsonAry = new JSONArray(searchHistories);
			int srcAryLen = srcJsonAry.length();
			// 只保留最近10条记录，已存在的关键字不再加入
			int startIndex = (srcAryLen >= 10 ? srcJsonAry.length() - 10 : 0);
			for (int i = 0; i <= 9; ++i) {

				if (i + startIndex >= srcJsonAry.length()) {
					break;
				} else {
					String storedKey = srcJsonAry.getString(i + startIndex);
					if (storedKey.equalsIgnoreCase(key)) {
						return;
					}
					jsonAry.put(srcJsonAry.getString(i + startIndex));
				}
			}
			jsonAry.put(key);
			PreferenceUtils.putSystemString(HISTORY_KEY, jsonAry.toString());
		} catch (Exception ex) {

		}
	}

	public static void clearHistory() {

		PreferenceUtils.putSystemString(HISTORY_KEY, "[]");
	}

	public static String[] getHistory() {
		String jsonStr = PreferenceUtils.getSystemString(HISTORY_KEY, "[]");
		try {
			JSONArray jsonAry = new JSONArray(jsonStr);
			// 按从新到旧的顺序返回最近10条
			int startIndex = (jsonAry.length() >= 10 ? jsonAry.length() - 10
					: 0);
			String[] ret = new String[jsonAry.length() - startIndex];
			for (int i = jsonAry.length() - 1; i >= startIndex; --i) {
				ret[jsonAry.length() - 1 - i] = jsonAry.getString(i);
			}
			return ret;
		} catch (Exception ex) {
			return new String[0];
		}
	}

}
