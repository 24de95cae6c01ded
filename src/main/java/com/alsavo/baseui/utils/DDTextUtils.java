package com.alsavo.baseui.utils;

import android.widget.TextView;

/**
 * Static helpers for TextView; it keeps no state of its own.
 */
public class DDTextUtils {

    /** Drops the font's extra top and bottom padding, so the text sits tight in its box. */
    public static void excludeFontPadding(TextView textView) {
        textView.setIncludeFontPadding(false);
    }
}
