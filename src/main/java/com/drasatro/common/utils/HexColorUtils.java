package com.drasatro.common.utils;

/**
 * 十六进制颜色转换
 */
public class HexColorUtils {
    public static int parseHexColor(String color) {
        // Left-pads short input with zeros, so "f" becomes "00000f". Only the first six chars are
        // read.
        while (color.length() < 6) {
            color = "0" + color;
        }
        // The 0xff seed is shifted 24 bits over six digits and becomes the alpha byte. "ff0000"
        // gives 0xFFFF0000. A non-hex char adds 0 for its digit.
        int result = 0xff;
        for (int i = 0; i < 6; i++) {

            result = (result << 4);

            char c = color.charAt(i);

            int temp = -1;
            temp = c - '0';        if (temp <= 9 && temp >= 0) {
                result += temp;
            } else {
                temp = c - 'A';    if (temp <= (0xf - 0xa) && temp >= 0) {
                    result += 0xa;
                    result += temp;
                } else {
                    temp = c - 'a';    if (temp <= (0xf - 0xa) && temp >= 0) {
                        result += 0xa;
                        result += temp;
                    }
                }
            }
        }
        return result;
    }
}
