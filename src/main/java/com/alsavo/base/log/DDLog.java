package com.alsavo.base.log;

import android.util.Log;

/**
 * Framework log, under one tag.
 */
public class DDLog {

    private static final String TAG = "DDLog";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /** Logs the parts joined by spaces; the first part is taken as the tag when there are more. */
    public static void w(String... parts) {
        if (parts == null || parts.length == 0) {
            return;
        }
        // A single part is the message, logged under DDLog.
        if (parts.length == 1) {
            Log.w(TAG, String.valueOf(parts[0]));
            return;
        }
        StringBuilder sb = new StringBuilder();
        // This starts at 1 because parts[0] is the tag. For example, w("Net", "code", "5") logs
        // "code 5" under Net.
        for (int i = 1; i < parts.length; i++) {
            if (i > 1) {
                sb.append(' ');
            }
            sb.append(parts[i]);
        }
        Log.w(String.valueOf(parts[0]), sb.toString());
    }
}
