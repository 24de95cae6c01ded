package com.alsavo.baseui.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.alsavo.ebusiness.R;

/**
 * Screen sizes in pixels, and conversions from dp and from the 320-wide design.
 */
public class DDScreenUtils {

    /** Screen width in px. */
    public static int WIDTH = metrics().widthPixels;
    /**
     * Both sizes are read once when the class loads, so they keep the orientation of that moment.
     */
    private static int HEIGHT = metrics().heightPixels;

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 rounds to nearest for positive sizes, e.g. 12 dp at density 3 is 36 px.
        return (int) (dp * metrics().density + 0.5f);
    }

    /** Scales a size from a design 320 wide to the screen width. */
    public static int to320(float size) {
        // E.g. 100 on a 1080 px wide screen: 100 * 1080 / 320 + 0.5 = 338.0, so 338 px.
        return (int) (size * WIDTH / 320f + 0.5f);
    }

    public static int getWidthInPx() {
        return WIDTH;
    }

    public static int getHeightInPx() {
        return HEIGHT;
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the platform defines no such dimension.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Height of the screens' action bar ({@link com.alsavo.baseui.widget.DDActionBar}). */
    public static int getActionBarHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.dd_base_actionbar_height);
    }
}
