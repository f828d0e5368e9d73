/*
 * Turns an in-app scheme URL into an Intent. It parses the text after
 * AppConstants.JS_SCHEME_PREFIX as &-separated key=value pairs. The "type" value picks the target
 * screen, and "value" or "upk" is passed along as an extra. An absent or unknown type returns
 * null.
 */
package com.drasatro.plw.biz;

import android.content.Context;
import android.content.Intent;

import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.plw.act.ActChangtiaoTJ;
import com.drasatro.plw.act.ActDashibaoshi;
import com.drasatro.plw.act.ActViewUser;
import com.drasatro.plw.act.ActVip;
import com.drasatro.plw.act.ActZixuangui;
import com.drasatro.plw.act.dashi.ActMingrenbang;

import java.util.HashMap;
import java.util.Map;

public class UrlRouter {

    public static Intent resolveIntent(Context context, String url) {
        // Key/value pairs follow the scheme prefix, separated by '&'
        String routeParams = url.substring(url.indexOf(AppConstants.JS_SCHEME_PREFIX)
                + AppConstants.JS_SCHEME_PREFIX.length(), url.length());
        // For example "type=11&upk=42" becomes ["type=11","upk=42"] and opens ActViewUser with
        // extra upk "42".
        String[] params = routeParams.split("&");

        Map<String, String> paramMap = new HashMap<>();

        for (String param : params) {
            // Only the text between the first and second '=' is kept as the value, e.g.
            // "value=a=b" stores "a". "k=" splits to ["k"], so it gets an empty value.
            String[] keyValue = param.split("=");

            if (keyValue.length >= 2) {
                // Keys with a value are lowercased, so "Type=4" still matches "type". Bare keys
                // below keep their case.
                paramMap.put(keyValue[0].toLowerCase(), keyValue[1]);
            } else if (keyValue.length == 1) {
                paramMap.put(keyValue[0], "");
            }
        }

        String type = paramMap.get("type");
        String value = paramMap.get("value");
        // Stays null when no branch matches, so callers must handle a null Intent.
        Intent intent = null;
        if ("4".equals(type)) {
            intent = new Intent();
            intent.setClass(context, ActVip.class);
            intent.putExtra("targetLevel", value);
        } else if ("6".equals(type)) {
            intent = new Intent();
            intent.setClass(context, ActChangtiaoTJ.class);
        } else if ("7".equals(type)) {
            intent = new Intent();
            intent.setClass(context, ActZixuangui.class);
        } else if ("9".equals(type)) {
            intent = new Intent();
            intent.setClass(context, ActDashibaoshi.class);
        } else if ("10".equals(type)) {
            intent = new Intent();
            intent.setClass(context, ActMingrenbang.class);
        } else if ("11".equals(type)) {
            intent = new Intent();
            intent.setClass(context, ActViewUser.class);
            String upk = paramMap.get("upk");
            intent.putExtra("upk", upk);
        }
        return intent;
    }

}
