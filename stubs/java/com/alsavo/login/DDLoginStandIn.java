// Stand-in for the sign-in service (not available here): signs in the stand-in shop server's member.
package com.alsavo.login;

import android.content.Context;
import android.content.Intent;

import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.rest.DDRest;
import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.v2.bean.DDMemberBean;

/**
 * Stand-in for the sign-in service, which this program does not have: it signs in the member
 * that the shop server answers for members/me/ (no account, no password), saves it through
 * DDMemberManager and broadcasts DDConstants.ACTION_USER_INFO.
 */
public class DDLoginStandIn {

    public static void login(final Context context) {
        final Context app = context.getApplicationContext();
        DDRest.GET("members/me/", new ObjectRCB<DDMemberBean>() {
            @Override
            public void onSuccess(DDMemberBean member) {
                DDMemberManager.saveMember(member);
                app.sendBroadcast(new Intent(DDConstants.ACTION_USER_INFO));
            }

            @Override
            public void onError(NetCode code) {
                DDToast.showToast(app, "登录失败: " + code.msg);
            }
        });
    }
}
