/*
 * Holds one display element parsed from a JSON object. parseJson reads an eletype code and the
 * optional "ad" and "biz" sub-objects into the public string fields. The view and shown fields are
 * left for callers to manage. Each instance gets a random UUID when it is built, so two objects
 * parsed from the same JSON still differ by uuid.
 */
package com.drasatro.lottery.bean;

import android.view.View;

import java.util.UUID;

import org.json.JSONObject;

import com.drasatro.common.utils.JsonParseUtils;

public class AdInfo {
  // biz
  public String imgUrl;
  public String imgEtag;
  public String desc;
  public String thumbUrl;
  public String clickUrl;
  public String countUrl;
  public String title;
  public String thumbEtag;
  public String extra;

  // ad
  public String adAppId;
  public String adPosId;
  public String adWidth;
  public String adHeight;

  public String eleType;

  public View view;
  public boolean shown = false;
  public String uuid;

  /**
   * Each object gets its own random UUID here, and parseJson does not touch it.
   */
  public AdInfo() {
    uuid = UUID.randomUUID().toString();
  }

  public void parseJson(JSONObject json) {
    try {
      eleType = JsonParseUtils.optString(json, "eletype", "-1");

      // The "ad" block is read only when the key is present and not JSON null; otherwise its four
      // fields keep their earlier values, which are null on a new object.
      if (json.has("ad") && !json.isNull("ad")) {
        JSONObject objAd = json.getJSONObject("ad");
        adAppId = JsonParseUtils.optString(objAd, "appId", "0");
        adPosId = JsonParseUtils.optString(objAd, "posId", "0");
        adWidth = JsonParseUtils.optString(objAd, "width", "0");
        adHeight = JsonParseUtils.optString(objAd, "height", "0");
      }

      if (json.has("biz") && !json.isNull("biz")) {
        JSONObject objBiz = json.getJSONObject("biz");
        imgUrl = JsonParseUtils.optString(objBiz, "imgUrl", "");
        imgEtag = JsonParseUtils.optString(objBiz, "imgEtag", "");
        desc = JsonParseUtils.optString(objBiz, "desc", "");
        thumbUrl = JsonParseUtils.optString(objBiz, "ossThumbUrl", "");
        thumbEtag = JsonParseUtils.optString(objBiz, "ossThumbEtag", "");
        clickUrl = JsonParseUtils.optString(objBiz, "clickUrl", "");
        countUrl = JsonParseUtils.optString(objBiz, "countUrl", "");
        title = JsonParseUtils.optString(objBiz, "title", "");
      }

    } catch (Exception e) {
      // Parsing stops at the first exception and nothing is rethrown, so fields assigned before
      // the failure keep their new values.
      e.printStackTrace();
    }
  }
}
