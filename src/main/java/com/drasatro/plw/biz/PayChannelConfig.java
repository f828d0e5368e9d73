/*
 * Reads pay-way switches from OnlineConfig once, in the constructor, into five booleans, each true
 * only when its config value is the string 1. resolvePayChannel then maps a requested channel code
 * to one that is switched on. The getters only report the flags fixed at construction.
 */
package com.drasatro.plw.biz;

import com.drasatro.common.utils.JsonParseUtils;

import org.json.JSONObject;

public class PayChannelConfig {
	/**
	 * The constructor overwrites these initial values. A field keeps its initial value only if its
	 * own optString call throws.
	 */
	private boolean wxPingppEnabled = false;
	private boolean zfbPingppEnabled = true;
	private boolean ylPingppEnabled = true;
	private boolean wxWftEnabled = true;
	private boolean wxDirectEnabled = false;

	JSONObject config;

	public PayChannelConfig() {
		super();
		this.config = OnlineConfig.getPayWayConfig();

		// 微信ping++
		try {
			// A missing key falls back to the default given here, and 0 makes a missing wxPingpp
			// mean off.
			if ("1".equals(JsonParseUtils.optString(config, "wxPingpp", "0"))) {
				wxPingppEnabled = true;
			} else {
				wxPingppEnabled = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 支付宝ping++
		try {
			// zfbPingpp is the only key that defaults to 1, so this channel is on when the key is
			// absent.
			if ("1".equals(JsonParseUtils.optString(config, "zfbPingpp", "1"))) {
				zfbPingppEnabled = true;
			} else {
				zfbPingppEnabled = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 银联ping++
		try {
			if ("1".equals(JsonParseUtils.optString(config, "ylPingpp", "0"))) {
				ylPingppEnabled = true;
			} else {
				ylPingppEnabled = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 微信wft
		try {
			if ("1".equals(JsonParseUtils.optString(config, "wxWft", "0"))) {
				wxWftEnabled = true;
			} else {
				wxWftEnabled = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 微信直连
		try {
			if ("1".equals(JsonParseUtils.optString(config, "wxDirect", "0"))) {
				wxDirectEnabled = true;
			} else {
				wxDirectEnabled = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据当前通道选择实际通道
	 */
	public String resolvePayChannel(String targetType) {
		// The requested code is kept if its channel is on. Otherwise the first enabled channel in
		// the order 1, 4, 5, 2, 3 is returned. For example, a request for 3 with ylPingpp off,
		// wxPingpp off and wxWft on returns 4. Unknown codes such as 9 take the same fallback.
		if ("1".equals(targetType) && isWxPingppEnabled()) {
			// 微信ping++
			return targetType;
		} else if ("4".equals(targetType) && isWxWftEnabled()) {
			// 微信wft
			return targetType;
		} else if ("5".equals(targetType) && isWxDirectEnabled()) {
			// 微信直连
			return targetType;
		} else if ("2".equals(targetType) && isZfbPingppEnabled()) {
			// 支付宝ping++
			return targetType;
		} else if ("3".equals(targetType) && isYlPingppEnabled()) {
			// 银联ping++
			return targetType;
		} else {
			if (isWxPingppEnabled()) {
				return "1";
			} else if (isWxWftEnabled()) {
				return "4";
			} else if (isWxDirectEnabled()) {
				return "5";
			} else if (isZfbPingppEnabled()) {
				return "2";
			} else if (isYlPingppEnabled()) {
				return "3";
			} else {
				// With every channel off, the requested code comes back unchanged even though its
				// channel is off.
				return targetType;
			}
		}
	}

	public boolean isWxPingppEnabled() {
		return wxPingppEnabled;
	}

	public boolean isWxDirectEnabled() {
		return wxDirectEnabled;
	}

	public boolean isWxWftEnabled() {
		return wxWftEnabled;
	}

	public boolean isYlPingppEnabled() {
		return ylPingppEnabled;
	}

	public boolean isZfbPingppEnabled() {
		return zfbPingppEnabled;
	}
}
