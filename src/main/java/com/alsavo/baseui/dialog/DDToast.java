/*
 * Thin wrappers over Toast.makeText. The showToast forms build a short toast and show it at once.
 * The makeText forms only build the toast, so the caller can show it later.
 */
package com.alsavo.baseui.dialog;

import android.content.Context;
import android.widget.Toast;

import com.alsavo.base.context.DDApplication;

/**
 * Short toasts. The forms without a context use the application's context.
 */
public class DDToast {

    public static void showToast(Context context, String msg) {
        makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * When the application context is null, nothing is shown and nothing is thrown.
     */
    public static void showToast(String msg) {
        Context context = DDApplication.getAppContext();
        if (context != null) {
            showToast(context, msg);
        }
    }

    public static Toast makeText(Context context, String msg, int duration) {
        return Toast.makeText(context, msg, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }
}
