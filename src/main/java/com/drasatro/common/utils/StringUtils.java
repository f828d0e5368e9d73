/*
 * Static string helpers for null-tolerant comparison and emptiness checks, padding, format checks
 * by regular expression, joining collections and arrays with a separator, and per-character
 * changes of case, order and full or half width. Character-level methods work on UTF-16 code
 * units, nothing keeps state, and the class cannot be instantiated.
 */
package com.drasatro.common.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

public final class StringUtils {

    private StringUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * The same reference, or both null, gives true; otherwise lengths must match, two Strings use
     * String.equals, and mixed types such as a StringBuilder "ab" and the String "ab" are compared
     * char by char and give true.
     */
    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) return true;
        int length;
        if (a != null && b != null && (length = a.length()) == b.length()) {
            if (a instanceof String && b instanceof String) {
                return a.equals(b);
            }
            for (int i = 0; i < length; i++) {
                if (a.charAt(i) != b.charAt(i)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        // Two nulls are equal; a null against a non-null is not.
        return (a == null) ? (b == null) : a.equalsIgnoreCase(b);
    }

    /**
     * 右补齐函数
     *
     * @param str     要补齐的目标字符串
     * @param size    补齐函数的目标长度
     * @param padChar 补齐函数用到的补齐字符
     * @return 补齐处理后字符串
     */
    public static String padRight(final String str, final int size, final String padChar) {
        // Appends padChar once per missing character, so a multi-character padChar overshoots:
        // ("ab", 5, "xy") gives "abxyxyxy". A string already at least size long is returned as is,
        // and a null or empty str yields only padding.
        StringBuilder resBuild = new StringBuilder();
        int strLenth = 0;

        if (!(str == null || str.length() == 0)) {
            strLenth = str.length();
            resBuild.append(str);
        }

        for (int i = strLenth; i < size; i++) {
            resBuild.append(padChar);
        }
        return resBuild.toString();
    }

    /**
     * 检查字符是否是有效的XML字符。唯一的，有效的XML的Unicode <i>字符</i>是：
     *
     * <pre>
     * #x9 | #xA | #xD | [#x20-#xD7FF] | [#xE000-#xFFFD] | [#x10000-#x10FFFF]
     * </pre>
     *
     */
    public static boolean isValidXmlChar(final char c) {
        // Checks one UTF-16 unit: tab, line feed, carriage return and everything from space to
        // 0xD7FF or from 0xE000 to 0xFFFD pass, while each surrogate unit 0xD800 to 0xDFFF returns
        // false.
        return ((c == 0x09) || (c == 0x0A) || (c == 0x0D)
                || ((c >= 0x20) && (c <= 0xD7FF)) || ((c >= 0xE000) && (c <= 0x00FFFD))
                || ((c >= 0x10000) && (c <= 0x10FFFF)));
    }


    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * 检测身份证号是否合法
     *
     * @param idcardNo
     * @return 身份证号合法则返回true，不合法则返回false
     */
    public static boolean isIdCard(String idcardNo) {
        // Checks format only: 15 digits, or 17 digits then a digit or X, with toUpperCase letting
        // a lowercase x pass; idcardNo must not be null.
        String idCardPattern = "(^\\d{15}$)|(^\\d{17}([0-9]|X)$)";
        String newIdcardNo = idcardNo.toUpperCase();
        if (newIdcardNo.matches(idCardPattern)) {
            return true;
        } else
            return false;
    }

    /**
     * 判断是否为中文名
     *
     * @param name 姓名
     * @return true 是中文名；false 不是中文名
     */
    public static boolean isChineseName(String name) {
        // With a middle dot (U+00B7) or bullet (U+2022) present, the name must be two runs of
        // characters from U+4E00 to U+9FA5 joined by one of them; otherwise it must be one such
        // run. An empty name gives false.
        String chineseNamePatern = "^[\\u4e00-\\u9fa5]+[\u00b7\u2022][\\u4e00-\\u9fa5]+$";
        String chineseNamePatern2 = "^[\\u4e00-\\u9fa5]+$";
        boolean hasDot = name.contains("·") || name.contains("•");
        if (hasDot) {
            return name.matches(chineseNamePatern);
        } else {
            return name.matches(chineseNamePatern2);
        }

    }

    /**
     * Check whether the CharSequence is null or whitespace.
     *
     * @param str The CharSequence.
     * @return {@code true}: empty<br> {@code false}: not empty
     */
    public static boolean isBlank(String str) {
        // Uses Character.isWhitespace, unlike isNullOrTrimmedEmpty, where trim removes only code
        // points up to U+0020, so an ideographic space U+3000 alone is blank here but not empty
        // there.
        if (str == null) return true;
        int len = str.length();
        for (int i = 0; i < len; ++i) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断字符串为Null或去掉前后空格后长度为0,即判空
     *
     * @param str
     * @return true判空；false不为空
     */
    public static boolean isNullOrTrimmedEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 在每个字符之间插入标记
     *
     * @param str
     * @param token
     * @return
     */
    public static String insertBetweenChars(String str, String token) {
        // Puts token only between neighbours: ("abc", "-") gives "a-b-c", and an empty str gives
        // "".
        StringBuilder sb = new StringBuilder();
        int len = str.length();
        for (int i = 0; i < len; i++) {
            sb.append(str.charAt(i));
            if (i < len - 1) sb.append(token);
        }
        return sb.toString();
    }

    /**
     * 将一个Integer Set 以指定的token组成一个String串返回
     *
     * @param source
     * @param token
     * @return String
     */
    public static String joinIntegers(Set<Integer> source, String token) {
        // Appends token after every element in the set's iteration order, then cuts the last one
        // off; an empty set gives "", and with an empty token there is nothing to cut.
        StringBuilder sb = new StringBuilder();

        for (Integer s : source) {
            sb.append(s);
            sb.append(token);
        }

        if (sb.length() > 0 && !isEmpty(token)) {
            sb.delete(sb.length() - token.length(), sb.length());
        }

        return sb.toString();
    }

    /**
     * 将一个int 数组以连接符号组成一个字符串
     *
     * @param args
     * @param concatenationMark 连接符
     * @return String
     */
    public static String joinIntArray(int[] args, String concatenationMark) {
        StringBuilder builder = new StringBuilder();

        // end is -1 for an empty array, so the loop does not run and "" is returned; the mark goes
        // only between elements.
        int end = args.length - 1;
        for (int i = 0; i <= end; i++) {
            builder.append(args[i]);
            if (i < end) {
                builder.append(concatenationMark);
            }
        }
        return builder.toString();
    }

    /**
     * 将一个String数组以连接符号组成一个字符串
     *
     * @param args
     * @param concatenationMark 连接符
     * @return String
     */
    public static String joinStringArray(String[] args, String concatenationMark) {
        StringBuilder builder = new StringBuilder();

        // Same scheme as joinIntArray; a null element is appended as the text null.
        int end = args.length - 1;
        for (int i = 0; i <= end; i++) {
            builder.append(args[i]);
            if (i < end) {
                builder.append(concatenationMark);
            }
        }
        return builder.toString();
    }

    /**
     * 将一个boolean数组以连接符号组成一个字符串
     *
     * @param args
     * @param concatenationMark
     * @return
     */
    public static String joinBooleanArray(boolean[] args, String concatenationMark) {
        StringBuilder builder = new StringBuilder();

        int end = args.length - 1;
        for (int i = 0; i <= end; i++) {
            // true is written as 1 and false as 0, so [true, false] with "," gives "1,0".
            builder.append(args[i] ? "1" : "0");
            if (i < end) {
                builder.append(concatenationMark);
            }
        }
        return builder.toString();
    }


    /**
     * 把字符串列表连成字符串
     *
     * @param source            : 字符串列表
     * @param concatenationMark : 连接纽带
     * @return 拼合后的字符串
     */
    public static String joinCollection(Collection<String> source, String concatenationMark) {
        // Same append-then-trim scheme as joinIntegers, in the collection's iteration order.
        StringBuilder sb = new StringBuilder();

        for (String aSource : source) {
            sb.append(aSource);
            sb.append(concatenationMark);
        }

        if (sb.length() > 0 && !isEmpty(concatenationMark)) {
            sb.delete(sb.length() - concatenationMark.length(), sb.length());
        }
        return sb.toString();
    }

    /**
     * Puts prefix before and suffix after every item and joins them with nothing between, so
     * ["1","2"] with "[" and "]" gives "[1][2]".
     */
    public static String joinWrapped(Collection<String> source, String prefix, String suffix) {
        StringBuilder sb = new StringBuilder();
        for (String aSource : source) {
            sb.append(prefix).append(aSource).append(suffix);
        }
        return sb.toString();
    }

    public static String joinCollectionStripTail(Collection<String> source, String concatMark, String strip) {
        StringBuilder sb = new StringBuilder();
        for (String aSource : source) {
            sb.append(aSource);
            sb.append(concatMark);
        }

        // Only strip's length is used: that many characters are cut from the end, so ["a","b"]
        // with "," and "," gives "a,b", while ["ab","cd"] with "," and "xx" gives "ab,c". Nothing
        // is cut when concatMark or strip is empty.
        if (sb.length() > 0 && !isEmpty(concatMark) && !isEmpty(strip)) {
            sb.delete(sb.length() - strip.length(), sb.length());
        }
        return sb.toString();
    }

    /**
     * 用连接标记连接字符
     *
     * @param charList
     * @param concatenationMark
     * @return
     */
    public static String joinCharacters(Collection<Character> charList, String concatenationMark) {
        // Same append-then-trim scheme as joinCollection, each Character appended as its text.
        StringBuilder sb = new StringBuilder();
        for (Character c : charList) {
            sb.append(c).append(concatenationMark);
        }

        if (sb.length() > 0 && !isEmpty(concatenationMark)) {
            sb.delete(sb.length() - concatenationMark.length(), sb.length());
        }
        return sb.toString();
    }

    /**
     * 得到字符串的长度
     *
     * @param str : 要求长度的字符串
     * @return 返回串的长度
     */
    public static int length(CharSequence str) {
        return (str == null) ? 0 : str.length();
    }

    /**
     * 将字符串的第一个字符 (如果大写) 转换为小写
     *
     * @param str : 要处理的字符串
     * @return 处理后的串
     */
    public static String toLowerCaseFirstChar(String str) {
        if (str == null || str.length() == 0) {
            return "";
        } else {
            char q = str.charAt(0);
            if (Character.isUpperCase(q)) {
                // Adds 32 to the character code, e.g. 'A' (65) becomes 'a' (97); null or empty
                // input gives "".
                char p = (char) (q + 32);
                return String.valueOf(p) + str.substring(1);
            } else {
                return str;
            }
        }
    }

    /**
     * 如果字符串为<code>null</code>则返回空字符串,否则返回字符串本身
     */
    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * 字符串反转
     *
     * @param str : 要被反转的字符串
     * @return 反转过来的字符串
     */
    public static String reverse(String str) {
        if (str == null)
            return "";

        int length = str.length();
        if (length <= 1)
            return str;

        // 向右移 一位== 除以2的一次方
        int mid = length >> 1;
        char[] array = str.toCharArray();
        char temp;
        // Swaps pairs from both ends toward the middle, leaving the middle unit of an odd length
        // in place, e.g. "abc" becomes "cba"; null gives "" and one character comes back
        // unchanged.
        for (int i = 0; i < mid; i++) {
            temp = array[i];
            array[i] = array[length - i - 1];
            array[length - i - 1] = temp;
        }
        return new String(array);
    }

    /**
     * 字符串排序
     *
     * @param str : 要排序的字符串
     * @return 排好序的字符串
     */
    public static String sortChars(String str) {
        // Sorts by char value, so "cba" becomes "abc" and uppercase comes before lowercase; null
        // and strings of length 0 or 1 are returned as they are.
        if (str != null && str.length() > 1) {
            char[] array = str.toCharArray();
            Arrays.sort(array);
            return String.valueOf(array);
        } else
            return str;
    }

    /**
     * 字符串转成int型
     */
    public static int toInt(String value, int defaultInt) {
        // Null or empty gives defaultInt, as does any text parseInt rejects, such as " 3", "1.5"
        // or a value beyond the int range.
        try {
            if (isEmpty(value))
                return defaultInt;
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultInt;
        }
    }

    /**
     * 将输入的字符串转换为半角字符串 全角->半角
     *
     * @param input : 全角字符串
     * @return 半角字符串
     */
    public static String toHalfWidth(String input) {
        if (input == null || input.length() == 0)
            return "";
        // The full-width space 12288 becomes a plain space, and full-width ! to ~ (65281 to 65374)
        // move down by 65248 into 33 to 126, e.g. 65313 becomes 'A' (65); other characters are
        // kept, and null or empty gives "".
        char[] c = input.toCharArray();
        int size = c.length;
        for (int i = 0; i < size; i++) {
            // 全角空格
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if ((int) c[i] >= 65281 && (int) c[i] <= 65374)// [全角!--全角~]
                c[i] = (char) (c[i] - 65248);
            else
                c[i] = c[i];
        }
        return new String(c);
    }

    /**
     * 将输入的字符串转换为全角字符串 半角->全角
     *
     * @param input : 半角字符串
     * @return 全角字符串
     */
    public static String toFullWidth(String input) {
        if (input == null || input.length() == 0)
            return "";
        // Reverse of toHalfWidth: space becomes 12288 and codes 33 to 126 move up by 65248, e.g.
        // 'A' (65) becomes 65313; other characters are kept, and null or empty gives "".
        char[] c = input.toCharArray();
        int size = c.length;
        for (int i = 0; i < size; i++) {
            // 半角空格
            if (c[i] == 32) {
                c[i] = (char) 12288;
                continue;
            }
            if ((int) c[i] >= 33 && (int) c[i] <= 126)// [半角!--半角~]
                c[i] = (char) (c[i] + 65248);
            else
                c[i] = c[i];
        }
        return new String(c);
    }

    /**
     * 将字符串的第一个字符(如果小写)转换为大写
     *
     * @param str : 要处理的字符串
     * @return 处理后的串
     */
    public static String toUpperCaseFirstChar(String str) {
        if (str == null || str.length() == 0)
            return "";

        char q = str.charAt(0);
        // Uses Character.toUpperCase, so any lowercase first letter is converted; null or empty
        // gives "".
        if (Character.isLowerCase(q)) {
            char p = Character.toUpperCase(q);
            return String.valueOf(p) + str.substring(1);
        } else {
            return str;
        }
    }

}
