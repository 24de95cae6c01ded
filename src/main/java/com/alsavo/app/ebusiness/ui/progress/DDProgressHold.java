package com.alsavo.app.ebusiness.ui.progress;

import android.app.Activity;
import android.app.Dialog;

import com.alsavo.baseui.dialog.DDAlert;

/**
 * The one shared progress dialog: showLoading replaces any shown one, hideLoading closes it.
 */
public class DDProgressHold {

    private static Dialog sDialog;

    public static void showLoading(Activity activity) {
        // Closes any earlier dialog first, so at most one is held.
        hideLoading();
        if (activity != null && !activity.isFinishing()) {
            sDialog = DDAlert.showAlertProgress(activity);
        }
    }

    public static void hideLoading() {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        // Cleared even when not showing, so no finished activity's dialog stays referenced.
        sDialog = null;
    }
}
