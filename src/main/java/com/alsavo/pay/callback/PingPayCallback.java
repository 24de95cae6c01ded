/*
 * Reports a Ping++ payment's outcome; only failure carries a message.
 */
package com.alsavo.pay.callback;

/**
 * Ping++ 支付结果
 */
public interface PingPayCallback {

    void onPaySuccess();

    void onPayError(String msg);

    void onPayCancel();
}
