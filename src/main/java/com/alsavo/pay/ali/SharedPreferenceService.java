/*
 * Reads string settings from the app-private preferences file "ddpay"; each getInstance call makes
 * a new wrapper over it.
 */
package com.alsavo.pay.ali;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读取支付配置：SharedPreferences 文件 "ddpay"。
 */
public class SharedPreferenceService {

    public static final String PREFS_NAME = "ddpay";

    private final SharedPreferences prefs;

    private SharedPreferenceService(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferenceService getInstance(Context context) {
        return new SharedPreferenceService(context);
    }

    public String get(String key, String def) {
        // Returns def when key is absent; a non-string value stored under key makes getString
        // throw ClassCastException.
        return prefs.getString(key, def);
    }
}
