/*
 * Fetches the customer service member through a parameterless GET and passes the result to the
 * callback.
 */
package com.alsavo.baseui.rest;

import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.commons.v2.bean.DDMemberBean;

/**
 * 即时通讯相关接口
 */
public class DDIMRest {

    /**
     * 获取客服账号信息
     */
    public static void getCustomerServicesInfo(ObjectRCB<DDMemberBean> orcb) {
        DDRest.GET("im/customer_service/", orcb);
    }
}
