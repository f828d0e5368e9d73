/*
 * Static helpers that read and write string values in a private, named SharedPreferences file
 * through the application context. The constants name the file and its keys, and hold the string
 * values stored under them, such as "1" and "0" for on and off.
 */
package com.drasatro.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes string values of the secure-setting preferences.
 */
public class SecurePrefs {
    public static final String SECURE_SETTING_PREF = "SecureSetting";
    public static final String PASSWORD_KEY = "Password";
    public static final String ENABLE_SECURE_KEY = "EnableSecure";
    public static final String PASSWORD_COUNT_KEY = "PasswordCount";

    public static final String VALUE_ON = "1";
    public static final String VALUE_OFF = "0";

    public static final String VALUE_FIVE = "5";

    public static String getSecureString(String pref, Context context, String key) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(pref, Context.MODE_PRIVATE);
        // Returns "" when the key is absent.
        return prefs.getString(key, "");
    }

    public static void putSecureString(String pref, Context context, String key, String value) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(pref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes to disk synchronously and blocks the caller; its boolean result is
        // ignored.
        editor.commit();
    }
}
