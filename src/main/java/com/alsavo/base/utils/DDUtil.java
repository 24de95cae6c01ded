package com.alsavo.base.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formatting helpers and the phone/mail/SMS intents.
 */
public class DDUtil {

    /** The host of the url; "" when there is none. */
    public static String getHost(String url) {
        // A null or empty url gives "" without parsing.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Uri.getHost is null for a url with no authority, such as "mailto:x" or a bare path, so
        // those give "" too.
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    /** Opens the dialer with the number. */
    public static void makeCall(Context context, String tel) {
        // ACTION_DIAL only fills in the dialer, so no call permission is needed and the user
        // places the call.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
    }

    /** Opens a mail app addressed to the address, with the subject and text when given. */
    public static void sendEmail(Context context, String address, String subject, String text) {
        // SENDTO with a mailto: uri offers only apps that handle mailto, which are the mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        start(context, intent);
    }

    /** Opens the SMS app addressed to the number, with the text when given. */
    public static void sendMessage(Context context, String tel, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + tel));
        if (text != null) {
            // SMS apps read the body from "sms_body", not from EXTRA_TEXT.
            intent.putExtra("sms_body", text);
        }
        start(context, intent);
    }

    /** Starts intent from context, in a new task when context is not an Activity. */
    public static void startActivity(Context context, Intent intent) {
        // Starting an activity from a non-Activity context, such as the application, throws
        // without FLAG_ACTIVITY_NEW_TASK. The flag is added to the caller's own intent.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * When no app takes the intent, the exception is only logged, nothing opens and the caller is
     * not told.
     */
    private static void start(Context context, Intent intent) {
        try {
            startActivity(context, intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** The number with two decimals ("12.5" -> "12.50"); the text as it is when it is not a number. */
    public static String getTwoDecimalFormat(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        try {
            // Trimmed text is read exactly and rounded half away from zero: "12.345" -> "12.35",
            // "-0.005" -> "-0.01", "1e3" -> "1000.00". toPlainString keeps the exponent out. Text
            // that is not a number comes back untrimmed.
            return new BigDecimal(number.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return number;
        }
    }

    /** An ISO-8601 time shown in the device's time zone as "yyyy-MM-dd HH:mm". */
    public static String getTimeByTimeZone(String iso) {
        return converIso8601Time("yyyy-MM-dd HH:mm", iso);
    }

    /** An ISO-8601 time shown as "yyyy-MM-dd HH:mm:ss". */
    public static String converIso8601SimpleTime(String iso) {
        return converIso8601Time("yyyy-MM-dd HH:mm:ss", iso);
    }

    /** An ISO-8601 time in the device's time zone, in the pattern; the text as it is when unreadable. */
    public static String converIso8601Time(String pattern, String iso) {
        Date date = parseIso8601(iso);
        if (date == null) {
            return iso == null ? "" : iso;
        }
        // The formatter has no zone set, so it uses the device's zone. A new formatter is made per
        // call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** The time in millis in the device's time zone, in the pattern. */
    public static String converTime(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** Reads "yyyy-MM-dd[T| ]HH:mm[:ss[.SSS]][Z|±hh:mm|±hhmm]"; without an offset the time is local. */
    private static Date parseIso8601(String iso) {
        if (TextUtils.isEmpty(iso)) {
            return null;
        }
        // Every space becomes 'T', so the "date time" form parses with the 'T' patterns below.
        String s = iso.trim().replace(' ', 'T');
        TimeZone zone = TimeZone.getDefault();
        // A trailing Z means UTC. It is cut off before parsing.
        if (s.endsWith("Z") || s.endsWith("z")) {
            zone = TimeZone.getTimeZone("UTC");
            s = s.substring(0, s.length() - 1);
        } else if (s.length() > 10) {
            // The date's hyphens sit at indexes 4 and 7, so only a '+' or '-' after index 10 is an
            // offset. In "yyyy-MM-ddTHH:mm-05:00" the sign is at 16, which gives "GMT-05:00". An
            // ID that TimeZone does not understand gives GMT.
            int sign = Math.max(s.lastIndexOf('+'), s.lastIndexOf('-'));
            if (sign > 10) {
                zone = TimeZone.getTimeZone("GMT" + s.substring(sign));
                s = s.substring(0, sign);
            }
        }
        // A fraction such as ".123" is dropped, so the millis are truncated, not rounded.
        int dot = s.indexOf('.');
        if (dot > 0) {
            s = s.substring(0, dot);
        }
        // The longest pattern is tried first. A shorter one would also match the start of a longer
        // text.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd"};
        for (String p : patterns) {
            // Locale.US keeps the digits ASCII whatever the device locale is.
            SimpleDateFormat format = new SimpleDateFormat(p, Locale.US);
            format.setTimeZone(zone);
            // Non-lenient parsing rejects a month 13 or an hour 25 instead of rolling them over.
            format.setLenient(false);
            try {
                Date date = format.parse(s);
                // parse may stop before the end of the text. A match that left text unread, or
                // fields missing their zero padding, re-format to another length and are rejected.
                if (format.format(date).length() == s.length()) {
                    return date;
                }
            } catch (ParseException ignored) {
            }
        }
        // Nothing matched. Callers show the text as it was given.
        return null;
    }
}
