/*
 * Starts a payment for one item and reports the outcome with toasts. showPaySheet lets the user
 * pick a method and passes its type to startPay. Only the Alipay type reaches AliPayUtil; any
 * other type, the WeChat one included, ends with an "unsupported" toast. Results arrive as
 * messages on a main-thread Handler, so their toasts are shown on the UI thread.
 */
package com.alsavo.baseui.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.pay.ali.AliPayUtil;

/**
 * 支付入口：支付宝交给 AliPayUtil，结果以提示告知。微信支付在本程序中没有实现。
 */
public class DDPay {

    /** 支付方式，与支付配置 ddpay 中的分组同名 */
    public static final String PAY_TYPE_ALI = "ddpay_ali";
    public static final String PAY_TYPE_WX = "ddpay_wx";

    /**
     * Created eagerly and holds no state, so the instance returned by get can be shared.
     */
    private static final DDPay instance = new DDPay();

    public static DDPay get() {
        return instance;
    }

    public void startPay(final Context context, String pName, String pBrief, double pPrice,
            String outTradeNo, String payType) {
        // TextUtils.equals accepts null, so a null payType takes the unsupported path.
        if (!TextUtils.equals(PAY_TYPE_ALI, payType)) {
            DDToast.showToast(context, "支付失败：暂不支持该支付方式");
            return;
        }
        // what=1 带回支付宝的 resultStatus；what=-1 是“已发起”或“没有配置”，没有配置时 doPay 抛出异常，在下面提示
        Handler handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // Messages with any other what, such as -1, show nothing here.
                if (msg.what == 1) {
                    String status = (String) msg.obj;
                    // Each listed status has its own toast; any other status, or a null obj, shows
                    // plain failure.
                    if (TextUtils.equals("9000", status)) {
                        DDToast.showToast(context, "支付成功");
                    } else if (TextUtils.equals("8000", status)) {
                        DDToast.showToast(context, "支付结果确认中");
                    } else if (TextUtils.equals("6001", status)) {
                        DDToast.showToast(context, "支付取消");
                    } else {
                        DDToast.showToast(context, "支付失败");
                    }
                }
            }
        };
        try {
            // An exception thrown while starting the payment, such as a missing configuration,
            // ends in a failure toast carrying the exception's message.
            AliPayUtil.doPay(context, pName, pBrief, pPrice, outTradeNo, handler);
        } catch (Exception e) {
            DDToast.showToast(context, "支付失败：" + e.getMessage());
        }
    }

    /** 先选择支付方式，再 startPay */
    public void showPaySheet(final Context context, final String pName, final String pBrief,
            final double pPrice, final String outTradeNo) {
        // types must stay in the same order as the labels, since which indexes both arrays.
        final String[] types = {PAY_TYPE_ALI, PAY_TYPE_WX};
        new AlertDialog.Builder(context)
                .setTitle("选择支付方式")
                .setItems(new String[]{"支付宝", "微信"}, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startPay(context, pName, pBrief, pPrice, outTradeNo, types[which]);
                    }
                })
                .show();
    }
}
