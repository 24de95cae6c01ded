package com.alsavo.app.ebusiness.callback;

import com.alsavo.commons.v2.bean.DDSkuBean;

/**
 * Follows the chosen SKU (null when none matches the selection) and prices it.
 */
public interface DDSkuUpdateListener {
    /**
     * Implementations must accept null: no SKU matches the selection.
     */
    void onUpdate(DDSkuBean.DDSkuMapsBean skuMapsBean);

    String getSkuPrice(DDSkuBean.DDSkuMapsBean skuMapsBean);
}
