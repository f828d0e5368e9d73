/*
 * Builds a link entry from JSON: title, url, action and an OSS image bean, with each missing key
 * read as an empty string.
 */
package com.drasatro.lottery.bean;

import android.text.TextUtils;

import com.drasatro.common.utils.JsonParseUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkItem {

	public String title;
	public String url;
	public OSSImageAttrBean image;
	public String action;
	
	public LinkItem(JSONObject json) throws JSONException {
		title = JsonParseUtils.optString(json, "title", "");
		url = JsonParseUtils.optString(json, "url", "");
		image = new OSSImageAttrBean(JsonParseUtils.optString(json, AppConstants.OSS_MD5_URL, ""),
				JsonParseUtils.optString(json, AppConstants.OSS_MD5_ETAG, ""));
        if (!TextUtils.isEmpty(url)) {
            if (!url.toLowerCase(Locale.CHINA).startsWith("http://")
                    && !url.toLowerCase(Locale.CHINA).startsWith("https://")) {
                url = "http://" + url;
            }
        }
		action = JsonParseUtils.optString(json, "action", "");
	}
}
