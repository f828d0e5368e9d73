package com.drasatro.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

import java.util.concurrent.Callable;

/**
 * SharedPreferences facade. "System" values live in the app-wide file {@value #SYSTEM_FILE};
 * named files are addressed by name; "user" values live in one file per user, named after the id
 * of the signed-in user (see {@link #setUserIdSource}), so users on one device do not see each
 * other's values.
 */
public final class PreferenceUtils {

    static final String SYSTEM_FILE = "system_prefs";
    static final String USER_FILE_PREFIX = "user_prefs_";
    /** Id used while no user is signed in (the same fallback UserManager uses). */
    static final String NO_USER = "0";

    private static volatile Callable<String> userIdSource;

    private PreferenceUtils() {
    }

    /** Tells the per-user methods where the current user id comes from (UserManager sets it). */
    public static void setUserIdSource(Callable<String> source) {
        userIdSource = source;
    }

    private static SharedPreferences prefs(String name) {
        return Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences system() {
        return prefs(SYSTEM_FILE);
    }

    private static SharedPreferences user() {
        String userId = null;
        Callable<String> source = userIdSource;
        if (source != null) {
            try {
                userId = source.call();
            } catch (Exception ignored) {
                userId = null;
            }
        }
        if (userId == null || userId.length() == 0) {
            userId = NO_USER;
        }
        return prefs(USER_FILE_PREFIX + userId);
    }

    // A value stored under the key with another type reads as the default.

    private static String readString(SharedPreferences sp, String key, String defaultValue) {
        try {
            return sp.getString(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    private static int readInt(SharedPreferences sp, String key, int defaultValue) {
        try {
            return sp.getInt(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    private static long readLong(SharedPreferences sp, String key, long defaultValue) {
        try {
            return sp.getLong(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    private static boolean readBoolean(SharedPreferences sp, String key, boolean defaultValue) {
        try {
            return sp.getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    // ---- system values ----

    public static String getSystemString(String key, String defaultValue) {
        return readString(system(), key, defaultValue);
    }

    public static void putSystemString(String key, String value) {
        system().edit().putString(key, value).apply();
    }

    public static int getSystemInt(String key, int defaultValue) {
        return readInt(system(), key, defaultValue);
    }

    public static void putSystemInt(String key, int value) {
        system().edit().putInt(key, value).apply();
    }

    public static boolean getSystemBoolean(String key, boolean defaultValue) {
        return readBoolean(system(), key, defaultValue);
    }

    public static void putSystemBoolean(String key, boolean value) {
        system().edit().putBoolean(key, value).apply();
    }

    public static long getSystemLong(String key, long defaultValue) {
        return readLong(system(), key, defaultValue);
    }

    public static void putSystemLong(String key, long value) {
        system().edit().putLong(key, value).apply();
    }

    // ---- named files ----

    public static String getStringFrom(String fileName, String key, String defaultValue) {
        return readString(prefs(fileName), key, defaultValue);
    }

    public static void putStringIn(String fileName, String key, String value) {
        prefs(fileName).edit().putString(key, value).apply();
    }

    public static void removeValue(String fileName, String key) {
        prefs(fileName).edit().remove(key).apply();
    }

    public static void clearPreferences(String fileName) {
        prefs(fileName).edit().clear().apply();
    }

    // ---- values of the signed-in user ----

    public static String getUserString(String key, String defaultValue) {
        return readString(user(), key, defaultValue);
    }

    public static void putUserString(String key, String value) {
        user().edit().putString(key, value).apply();
    }
}
