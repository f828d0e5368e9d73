/*
 * Reads typed values from an org.json object without throwing. absent() first decides whether the
 * key holds anything, then each reader converts what json.opt returns. Number values are narrowed
 * directly; any other value goes through its string form, parsed by that reader's own rules, and
 * falls back to the default when parsing fails. The get* methods only forward to the opt* ones.
 */
package com.drasatro.common.utils;

import org.json.JSONObject;

/**
 * Null-safe readers for org.json objects: each returns the given default when the object is null,
 * the key is missing or JSON null, or the value cannot be read as the asked type.
 */
public final class JsonParseUtils {

    private JsonParseUtils() {
    }

    /**
     * A null object or null key counts as absent, just like a missing key or JSON null, so the
     * readers never call has or opt with either.
     */
    private static boolean absent(JSONObject json, String key) {
        return json == null || key == null || !json.has(key) || json.isNull(key);
    }

    public static String optString(JSONObject json, String key, String defaultValue) {
        if (absent(json, key)) {
            return defaultValue;
        }
        // Any value that gets here is returned as its toString form, so numbers, booleans, nested
        // objects and arrays all come back as text.
        Object value = json.opt(key);
        return value == null ? defaultValue : value.toString();
    }

    /** Same rule as {@link #optString}: the default replaces a missing or null value. */
    public static String getString(JSONObject json, String key, String defaultValue) {
        return optString(json, key, defaultValue);
    }

    public static int optInt(JSONObject json, String key, int defaultValue) {
        if (absent(json, key)) {
            return defaultValue;
        }
        Object value = json.opt(key);
        // intValue narrows, so 3.9 gives 3 and a long beyond int range wraps around.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            String text = value.toString().trim();
            // "0x1F" parses "1F" in base 16 to 31; parsing as long and then casting means
            // "0xFFFFFFFF" gives -1.
            if (text.startsWith("0x") || text.startsWith("0X")) {
                return (int) Long.parseLong(text.substring(2), 16);
            }
            // Going through double accepts "12.7" (giving 12) and "1e3" (giving 1000); a double
            // beyond int range clamps to Integer.MAX_VALUE or MIN_VALUE.
            return (int) Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int getInt(JSONObject json, String key, int defaultValue) {
        return optInt(json, key, defaultValue);
    }

    public static Long optLong(JSONObject json, String key, long defaultValue) {
        if (absent(json, key)) {
            return defaultValue;
        }
        Object value = json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            // The exact long parse comes first so large values like "9007199254740993" keep every
            // digit, which a double would round; text such as "5.8" fails here and becomes 5
            // below.
            return Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(value.toString().trim());
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    public static boolean optBoolean(JSONObject json, String key, Boolean defaultValue) {
        // A null default counts as false.
        boolean fallback = defaultValue != null && defaultValue;
        if (absent(json, key)) {
            return fallback;
        }
        Object value = json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = value.toString().trim();
        // Only these exact texts are recognised, case-insensitively for true/false; a Number 1
        // reads as "1" and gives true, but 1.0 reads as "1.0" and gives the fallback, as do "yes"
        // or "2".
        if ("true".equalsIgnoreCase(text) || "1".equals(text)) {
            return true;
        }
        if ("false".equalsIgnoreCase(text) || "0".equals(text)) {
            return false;
        }
        return fallback;
    }
}
