package com.alsavo.baseui.utils;

import android.content.Context;
import android.graphics.Color;

import com.alsavo.baseui.widget.DDActionBar;
import com.alsavo.commons.config.DDModule;

/**
 * The app's theme colour, for title bars, progress bars and buttons.
 */
public class DDThemeColorUtils {

    /**
     * Parsed once; a malformed colour string would throw when the class loads.
     */
    private static final int THEME_COLOR = Color.parseColor("#E4393C");

    /** The theme colour; module may be null (no module has a colour of its own). */
    public static int getThemeColor(DDModule module) {
        return THEME_COLOR;
    }

    public static void setNavbarBg(Context context, DDActionBar actionBar) {
        setNavbarBg(context, null, actionBar);
    }

    public static void setNavbarBg(Context context, DDModule module, DDActionBar actionBar) {
        // A null bar is skipped, so callers may pass one not yet created.
        if (actionBar != null) {
            actionBar.setBackgroundColor(getThemeColor(module));
        }
    }
}
