package com.alsavo.app.ebusiness.callback;

import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.commons.v2.bean.DDCommodityBean;

/**
 * Gets the loaded product, or the load's error.
 */
public interface OnLoadDataCallback {
    /**
     * Gets the product as a DDCommodityBean; failures come through onError instead.
     */
    void onDDCommodityBean(DDCommodityBean commodityBean);

    void onError(NetCode netCode);
}
