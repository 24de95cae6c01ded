/*
 * Requests Youzan share data for a distribution alias. The result type T is set by the caller's
 * callback and simply forwarded.
 */
package com.alsavo.app.ebusiness.rest;

import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.base.http.v2.volley.DDParamter;
import com.alsavo.baseui.rest.DDRest;

/**
 * <p>
 * 分销相关
 */
public class DDDistributionRest {

    /**
     * 获取分销地址
     *
     * @param alias 分销别名
     */
    public static <T> void getDistributionUrl(String alias, ObjectRCB<T> orcb) {
        DDParamter params = new DDParamter();
        params.add("alias", alias);
        DDRest.GET("youzan/share/", params, orcb);
    }

}
