/*
 * Converts between text and Base64 with Android's codec, using UTF-8 on both sides and NO_WRAP so
 * no line breaks are added; e.g. "hi" encodes to "aGk=" and decodes back. If UTF-8 is unsupported,
 * the empty string is returned.
 */
package com.drasatro.common.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Utils {

    public static String decodeBase64(String str) {
        String result = "";
        try {
            result = new String(Base64.decode(str.getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String encodeBase64(String str) {
        String result = "";
        try {
            byte[] encode = str.getBytes("UTF-8");
            result = new String(Base64.encode(encode,Base64.NO_WRAP));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
