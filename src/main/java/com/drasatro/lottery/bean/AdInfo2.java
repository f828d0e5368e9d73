/*
 * Holds one ad entry in public string fields and moves it to and from JSON under eight fixed keys.
 * The six-argument constructor fills url, etag, clickUrl, countUrl and time, and the
 * three-argument one fills only appId and posId; each leaves the other fields null. The JSONObject
 * constructor reads all eight keys with "" as each default, and toJson writes them back under the
 * same keys.
 */
package com.drasatro.lottery.bean;

import java.io.Serializable;

import com.drasatro.common.utils.JsonParseUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AdInfo2 implements Serializable {

    /**
     * Kept fixed so that instances serialized earlier still deserialize; changing it makes Java
     * serialization reject old streams with InvalidClassException.
     */
    private static final long serialVersionUID = 7710761869814990376L;

    public String type;
    public String url;
    public String clickUrl;
    public String countUrl;
    public String time;
    public String etag;

    public String appId;
    public String posId;

    public AdInfo2(String type, String url, String etag,
                   String clickUrl, String countUrl, String time) {
        this.type = type;
        this.url = url;
        this.etag = etag;
        this.clickUrl = clickUrl;
        this.countUrl = countUrl;
        this.time = time;
    }
    public AdInfo2(String type, String appId, String posId) {
        this.type = type;
        this.appId = appId;
        this.posId = posId;
    }

    /**
     * If a read throws, the exception is printed and swallowed: fields already read keep their
     * values, later ones stay null, and the constructor still returns.
     */
    public AdInfo2(JSONObject obj) {
        try {
            type = JsonParseUtils.optString(obj, "type", "");
            url = JsonParseUtils.optString(obj, "url", "");
            etag = JsonParseUtils.optString(obj, "etag", "");
            clickUrl = JsonParseUtils.optString(obj, "clickUrl", "");
            countUrl = JsonParseUtils.optString(obj, "countUrl", "");
            time = JsonParseUtils.optString(obj, "time", "");
            appId = JsonParseUtils.optString(obj, "appId", "");
            posId = JsonParseUtils.optString(obj, "posId", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In org.json, putting a null value removes the key, so fields a field-setting constructor
     * left null are absent here and come back as "" through the JSONObject constructor.
     */
    public String toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("type", type);
            jo.put("url", url);
            jo.put("etag", etag);
            jo.put("clickUrl", clickUrl);
            jo.put("countUrl", countUrl);
            jo.put("time", time);
            jo.put("appId", appId);
            jo.put("posId", posId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }
}
