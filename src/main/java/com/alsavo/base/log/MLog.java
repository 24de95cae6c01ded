/*
 * Writes debug or error lines under the tag MLog, or an error under a given tag; a null message is
 * logged as "null".
 */
package com.alsavo.base.log;

import android.util.Log;

/**
 * Module log.
 */
public class MLog {

    private static final String TAG = "MLog";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
