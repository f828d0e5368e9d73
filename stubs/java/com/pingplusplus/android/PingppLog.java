// Stand-in for the Ping++ SDK (com.pingplusplus.android), whose classes the tree lacks; written for this app.
package com.pingplusplus.android;

import android.util.Log;

/** The SDK's log: d for debug lines, a for errors. Off unless DEBUG is set. */
public class PingppLog {

    public static boolean DEBUG = false;
    private static final String TAG = "PING++";

    private PingppLog() {
    }

    public static void d(String msg) {
        if (DEBUG && msg != null) {
            Log.d(TAG, msg);
        }
    }

    public static void a(String msg) {
        if (DEBUG && msg != null) {
            Log.e(TAG, msg);
        }
    }

    public static void a(Throwable t) {
        if (DEBUG && t != null) {
            Log.e(TAG, t.toString(), t);
        }
    }
}
