// Stand-in for the sign-in screen (the sign-in service is not available here): signs in the stand-in shop server's member.
package com.alsavo.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.rest.DDRest;
import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.v2.bean.DDMemberBean;

/**
 * Stand-in for the sign-in screen, which this program does not have: it signs in the member that
 * the shop server answers for members/me/ (no account, no password), saves it through
 * DDMemberManager, broadcasts DDConstants.ACTION_USER_INFO and finishes; on an error it toasts the
 * message and finishes.
 */
public class DDLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        DDRest.GET("members/me/", new ObjectRCB<DDMemberBean>() {
            @Override
            public void onSuccess(DDMemberBean member) {
                DDMemberManager.saveMember(member);
                sendBroadcast(new Intent(DDConstants.ACTION_USER_INFO));
                finish();
            }

            @Override
            public void onError(NetCode code) {
                DDToast.showToast(getApplicationContext(), "登录失败: " + code.msg);
                finish();
            }
        });
    }
}
