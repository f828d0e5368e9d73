/*
 * Reads the "device_sync_info" JSON stored in preferences, defaulting to an empty object, and
 * reports whether it marks the device, or a given device token, as synced.
 */
package com.drasatro.plw.biz;

import com.drasatro.common.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备同步状态保存类。
 */
public class DeviceSync {

	private static final String IS_SYNCED_KEY = "is_synced";

	private static final String DEVICE_ID_KEY = "deviceId";

	private static final String DEVICE_TOKEN_KEY = "deviceToken";

	public static boolean isSynced() {
		String info = PreferenceUtils.getSystemString("device_sync_info", "{}");
		boolean isSynced = false;
		try {
			JSONObject jsonObject = new JSONObject(info);
			// A missing or null "is_synced" key, or malformed stored JSON, leaves the result
			// false; only the exact string "1" counts as synced.
			if (!jsonObject.isNull(IS_SYNCED_KEY)) {
				isSynced = (jsonObject.getString(IS_SYNCED_KEY).equals("1"));
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return isSynced;
	}

	public static boolean isDeviceTokenSynced(String deviceToken) {
		String info = PreferenceUtils.getSystemString("device_sync_info", "{}");
		boolean isSynced = false;
		try {
			JSONObject jsonObject = new JSONObject(info);
			// Both keys must be present, and the stored token must equal the argument exactly, so
			// a null argument never matches.
			if (!jsonObject.isNull(IS_SYNCED_KEY)
					&& !jsonObject.isNull(DEVICE_TOKEN_KEY)) {
				isSynced = (jsonObject.getString(IS_SYNCED_KEY).equals("1")
						&& jsonObject.getString(DEVICE_TOKEN_KEY).equals(deviceToken));
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return isSynced;
	}

}
