/*
 * Reads typed query parameters from a Uri and falls back to a caller default. It also rewrites a
 * leading http: scheme to https.
 */
package com.drasatro.plw.component;

import android.net.Uri;

import com.drasatro.common.utils.App;
import com.drasatro.common.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UriParamUtils {
    public static String toHttps(String url) {
        if (url != null && url.startsWith("http:")) {
            return url.replaceFirst("http", "https");
        }
        return url;
    }

    /**
     * A missing, empty or non-numeric value such as "abc" or "1.5" returns defVal, as does a null
     * uri.
     */
    public static int getIntParam(Uri uri, String k, int defVal) {
        if (uri != null) {
            String param = uri.getQueryParameter(k);
            if (!StringUtils.isEmpty(param)) {
                try {
                    return Integer.parseInt(param);
                } catch (NumberFormatException e) {
                    // not a number, fall back to the default
                }
            }
        }
        return defVal;
    }


    /**
     * defVal is used only for a null uri or when getQueryParameter throws, as it does for an
     * opaque uri. A missing key returns null, not defVal.
     */
    public static String getStringParam(Uri uri, String k, String defVal) {
        if (uri != null) {
            try {
                return uri.getQueryParameter(k);
            } catch (Exception e) {
                FormatUtils.showMessage(App.getInstance(), uri.toString());
            }
        }
        return defVal;
    }

    /**
     * getQueryParameter has already decoded the value once, so this decodes a second time. For
     * example, "%2520" becomes "%20" and then a space, and "+" also becomes a space.
     */
    public static String getDecodedParam(Uri uri, String k, String defVal) {
        if (uri != null) {
            String param = uri.getQueryParameter(k);
            try {
                if (StringUtils.isEmpty(param)) {
                    return defVal;
                }
                param = URLDecoder.decode(param, "utf-8");
            } catch (UnsupportedEncodingException e) {
                // keep the undecoded value
            }
            return param;
        }
        return defVal;
    }
}
