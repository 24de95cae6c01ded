package com.alsavo.commons.control;

import android.app.Activity;
import android.content.Context;

import com.alsavo.app.usercenter.DDUserCenterActivity;
import com.alsavo.dduri.DDUriController;
import com.alsavo.login.DDLoginStandIn;

/**
 * Opens the app's screens. Screens of this program are shown by their activity or by
 * DDFragmentActivity; screens this program does not have are asked for as alsavo://&lt;name&gt;
 * through DDUriController, which logs them when nothing serves them.
 */
public class DDController {

    /** Signs in (the sign-in service is a stand-in here). */
    public static void goToLogin(Context context) {
        DDLoginStandIn.login(context);
    }

    public static void goToUserCenter(Activity activity) {
        DDUserCenterActivity.move(activity);
    }

    public static void goToVipCenter(Context context) {
        DDUriController.openUri(context, "alsavo://vipcenter");
    }

    public static void goToMyPage(Activity activity) {
        DDUriController.openUri(activity, "alsavo://mypage");
    }
}
