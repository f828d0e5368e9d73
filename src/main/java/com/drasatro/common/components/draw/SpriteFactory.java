/*
 * Rebuilds a sprite from a JSON record by reading its "type" string, constructing the matching
 * sprite class with fixed default arguments, and then applying the whole record through fromJson.
 * TextLayer.load calls it both for stored sprites and for the sprite copies kept in undo records.
 * A null record, an unknown type or any exception yields null instead of a sprite.
 */
package com.drasatro.common.components.draw;

import org.json.JSONObject;

import com.drasatro.common.utils.JsonParseUtils;

public class SpriteFactory {
    /**
     * Package-private, so only classes in this package can call it; TextLayer.load skips the null
     * results.
     */
    static SpriteBase createSprite(JSONObject jsObj) {
        try {
            if (jsObj == null) {
                return null;
            } else {
                // A missing "type" becomes the empty string, which matches no branch and ends in
                // null.
                String type = JsonParseUtils.optString(jsObj, "type", "");
                SpriteBase result;
                // Type strings are compared exactly and case-sensitively, and most use the "Sprit"
                // spelling, so a record's type must match these literals rather than the class
                // names.
                if (type.equals("TextSpritNoBg")) {
                    result = new TextSpriteNoBg(0, (float) 1.0D);
                    result.fromJson(jsObj);
                    return result;
                } else if (type.equals("TextSprit")) {
                    result = new TextSprite(0, (float) 1.0D);
                    result.fromJson(jsObj);
                    return result;
                } else if (type.equals("RectStrokeSprit")) {
                    result = new RectStrokeSprit(0, (float) 1.0D, (float) 1.0D);
                    result.fromJson(jsObj);
                    return result;
                } else if (type.equals("RectFillSprit")) {
                    result = new RectFillSprit(0, (float) 1.0D, (float) 1.0D);
                    result.fromJson(jsObj);
                    return result;
                } else if (type.equals("LineSprit")) {
                    result = new LineSprit(null);
                    result.fromJson(jsObj);
                    return result;
                } else if (type.equals("KinkedLineDownSprit")) {
                    // In several branches the stored name and the class built differ:
                    // "KinkedLineDownSprit" gives KinkedLineSprite, and the text-bearing rectangle
                    // and region types further down give CrossSprite, CircleSprite and PairSprite.
                    result = new KinkedLineSprite(0, 0.0F, 0);
                    result.fromJson(jsObj);
                    return result;
                } else if (type.equals("KinkedLineUpSprit")) {
                    result = new KinkedLineUpSprit(0, 0.0F, 0);
                    result.fromJson(jsObj);
                    return result;
                } else if (type.equals("KinkedLineFreeSprit")) {
                    result = new FreeKinkedLineSprite(0, 0.0F, 0);
                    result.fromJson(jsObj);
                    return result;
                } else if (type.equals("DrawPath")) {
                    result = new DrawPath();
                    result.fromJson(jsObj);
                    return result;
                } else if (type.equals("CircleStrokeSprit")) {
                    result = new CircleStrokeSprite(0, 0.0F, 1.0f);
                    result.fromJson(jsObj);
                    return result;
                } else if (type.equals("CircleFillSprit")) {
                    result = new CircleFillSprite(0, 0.0F, 1.0f);
                    result.fromJson(jsObj);
                    return result;
                } else if (type.equals("CircleFillWithTextSprit")) {
                    result = new CircleFillWithTextSprite(0, 0.0F, 1.0f, "", 1.0f);
                    result.fromJson(jsObj);
                    return result;
                } else if (type.equals("CircleStrokeWithTextSprit")) {
                    result = new CircleStrokeWithTextSprite(0, 0.0F, 1.0f, "", 1.0f);
                    result.fromJson(jsObj);
                    return result;
                } else if (type.equals("RectStrokeWithTextSprit")) {
                    result = new CrossSprite(0, 0.0F, 1.0f, "", 1.0f);
                    result.fromJson(jsObj);
                    return result;
                } else if (type.equals("RectFillWithTextSprit")) {
                    result = new CircleSprite(0, 0.0F, 1.0f, "", 1.0f);
                    result.fromJson(jsObj);
                    return result;
                } else if (type.equals("RegionWithTextSprit")) {
                    result = new PairSprite(0, (float) 1.0D, "", 1.0F, 0);
                    result.fromJson(jsObj);
                    return result;
                } else if (type.equals(PolygonSprite.TYPE)) {
                    result = new PolygonSprite(PolygonSprite.TRIANGLE, 0, 1.0F);
                    result.fromJson(jsObj);
                    return result;
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
