// Stand-in for the Youzan SDK's sign-in (not available here): a plain sign-in.
package com.youzan.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.youzan.sdk.http.engine.OnRegister;
import com.youzan.sdk.http.engine.QueryError;

/**
 * Stand-in for the Youzan SDK's sign-in, which this program does not have: a plain sign-in that
 * takes any user with an id (answering on the main thread, as a request would) and keeps it as the
 * shop's user until userLogout.
 */
public class YouzanSDK {

    private static YouzanUser sUser;

    public static void asyncRegisterUser(final YouzanUser user, final OnRegister callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user == null || TextUtils.isEmpty(user.getUserId())) {
                    callback.onFailed(new QueryError("用户信息不完整"));
                } else {
                    sUser = user;
                    callback.onSuccess();
                }
            }
        });
    }

    public static void userLogout(Context context) {
        sUser = null;
    }

    /** The signed-in user, null when signed out. */
    public static YouzanUser getUser() {
        return sUser;
    }
}
