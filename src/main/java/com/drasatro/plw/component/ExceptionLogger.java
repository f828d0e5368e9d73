package com.drasatro.plw.component;

import android.util.Log;

/**
 * Writes a caught exception's message to the system log under the given tag.
 */
public class ExceptionLogger {
    public static void logException(String tag, String message) {
        Log.e(tag, message == null ? "null" : message);
    }
}
