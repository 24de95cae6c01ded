// Stand-in for the Ping++ payment SDK (billing; the SDK is not available here). It takes no money:
// pay() answers onPayCancel (unpaid) unless a test has called setPaid(true); then it tells the
// stand-in shop server that the order is paid (POST pay/charge/<order_no>/paid/) and answers
// onPaySuccess, or onPayError with the server's message.
package com.alsavo.pay.utils;

import android.app.Activity;

import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.baseui.rest.DDRest;
import com.alsavo.pay.callback.PingPayCallback;

import org.json.JSONObject;

public class DDPingPayUtils {

    private static volatile boolean paid;

    /** For tests: later payments succeed (true) or are cancelled (false, the default). */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void pay(Activity activity, String orderNo, String charge, final PingPayCallback callback) {
        if (!paid) {
            callback.onPayCancel();
            return;
        }
        DDRest.POST("pay/charge/" + orderNo + "/paid/", new JSONObject(), new ObjectRCB<JSONObject>() {

            @Override
            public void onSuccess(JSONObject order) {
                callback.onPaySuccess();
            }

            @Override
            public void onError(NetCode code) {
                callback.onPayError(code.msg);
            }
        });
    }
}
