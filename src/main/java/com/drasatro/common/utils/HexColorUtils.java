/*
 * Parses six hex digits into an opaque ARGB int: shorter input is left-padded with zeros, only the
 * first six characters are read, and starting from 0xFF each shifts in one nibble, so "1a" becomes
 * 0xFF00001A.
 */
package com.drasatro.common.utils;

/**
 * 十六进制颜色转换
 */
public class HexColorUtils {
    public static int parseHexColor(String color) {
        while (color.length() < 6) {
            color = "0" + color;
        }
        int result = 0xff;
        for (int i = 0; i < 6; i++) {

            result = (result << 4);

            char c = color.charAt(i);

            int offset = -1;
            offset = c - '0';        if (offset <= 9 && offset >= 0) {
                result += offset;
            } else {
                // Characters that are not hex digits add nothing, leaving that nibble 0.
                offset = c - 'A';    if (offset <= (0xf - 0xa) && offset >= 0) {
                    result += 0xa;
                    result += offset;
                } else {
                    offset = c - 'a';    if (offset <= (0xf - 0xa) && offset >= 0) {
                        result += 0xa;
                        result += offset;
                    }
                }
            }
        }
        return result;
    }
}
