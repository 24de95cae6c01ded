// Stand-in for PayTask of the Alipay SDK (billing; the SDK is not available here). It takes no
// money: pay() answers resultStatus 6001 (the user cancelled, unpaid) unless a test has called
// setPaid(true), then 9000. It keeps the last order string it was given for tests to read.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean paid;
    private static volatile String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /** For tests: later payments succeed (true) or are cancelled (false, the default). */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** For tests: the order string of the last pay() call. */
    public static String getLastOrderInfo() {
        return lastOrderInfo;
    }

    public String pay(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        if (paid) {
            return "resultStatus={9000};result={" + orderInfo + "&success=\"true\"};memo={}";
        }
        return "resultStatus={6001};result={};memo={用户取消}";
    }
}
