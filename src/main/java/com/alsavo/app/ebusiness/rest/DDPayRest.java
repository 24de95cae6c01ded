/*
 * Lists the payment channels available to the app and requests a charge for an order on a chosen
 * channel. Both results come back as strings.
 */
package com.alsavo.app.ebusiness.rest;

import com.alsavo.base.http.v2.res.ArrayRCB;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.base.http.v2.volley.DDParamter;
import com.alsavo.baseui.rest.DDRest;

/**
 * 支付相关接口
 */
public class DDPayRest {

    /**
     * 获取当前应用下可用支付渠道
     */
    public static void getChannels(ArrayRCB<String> arcb) {
        DDRest.GET("pay/channels/", arcb);
    }

    /**
     * 获取支付详情
     *
     * @param order_no 订单号
     * @param channel  支付渠道
     */
    public static void doCharge(String order_no, String channel, ObjectRCB<String> orcb) {
        DDParamter params = new DDParamter();
        // order_no and channel are both sent as form parameters. The String callback means the
        // charge response is handed over without being mapped to a bean.
        params.add("order_no", order_no);
        params.add("channel", channel);
        DDRest.POST("pay/charge/", params, orcb);
    }
}
