/*
 * Every method except getSystem and getTypes starts from DDApplication's static context and
 * returns "" while that context is not set, that is, before the Application's onCreate has run.
 * The package, telephony and network lookups are wrapped in try blocks, so a failure returns ""
 * instead of throwing.
 */
package com.alsavo.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alsavo.base.context.DDApplication;

/**
 * Facts about the app and the device, read from the application context; "" when unknown.
 */
public class DDSystemUtils {

    /**
     * Shared by both version getters; returns null when there is no context or when the package
     * manager lookup throws.
     */
    private static PackageInfo packageInfo() {
        Context context = DDApplication.getAppContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** The version name. */
    public static String getAppVersionNumber() {
        PackageInfo info = packageInfo();
        // versionName can be null when the manifest sets none, so both cases give "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** The version code, as text. */
    public static String getAppVersionCode() {
        PackageInfo info = packageInfo();
        // The int version code as text; for example, 12 gives "12".
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    /** The OS and its version, e.g. "Android 7.1". */
    public static String getSystem() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /** The device model. */
    public static String getTypes() {
        // The manufacturer and the model, joined by a space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The app's label. */
    public static String getProgramName() {
        Context context = DDApplication.getAppContext();
        if (context == null) {
            return "";
        }
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    /** The device's id (Settings.Secure.ANDROID_ID). */
    public static String getDeviceToken() {
        Context context = DDApplication.getAppContext();
        if (context == null) {
            return "";
        }
        // Settings.Secure may return null here, which becomes "".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The IMEI; "" without the phone-state permission. */
    public static String getIMEI() {
        TelephonyManager tm = telephony();
        // The try catches the SecurityException that is thrown when the phone-state permission is
        // missing.
        try {
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** The SIM serial number; "" without the phone-state permission. */
    public static String getICCID() {
        TelephonyManager tm = telephony();
        try {
            String id = tm == null ? null : tm.getSimSerialNumber();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Null when there is no context, which both telephony getters treat as having no value.
     */
    private static TelephonyManager telephony() {
        Context context = DDApplication.getAppContext();
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** "WIFI", "MOBILE", ... for the connected network; "" when offline. */
    public static String getNetType() {
        Context context = DDApplication.getAppContext();
        if (context == null) {
            return "";
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A network that exists but is not connected yet also gives "", and any exception,
            // such as a missing network-state permission, is caught below.
            return info == null || !info.isConnected() ? "" : info.getTypeName();
        } catch (Exception e) {
            return "";
        }
    }
}
