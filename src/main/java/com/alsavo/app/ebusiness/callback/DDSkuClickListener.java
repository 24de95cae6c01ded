package com.alsavo.app.ebusiness.callback;

import android.view.View;

import com.alsavo.commons.v2.bean.DDSkuBean;

/**
 * A SKU value was selected or deselected.
 */
public interface DDSkuClickListener {
    /**
     * isSelect is false when a chosen value is tapped off.
     */
    void onClick(View view, DDSkuBean.DDSkuTypesBean.DDSkuValuesBean skuValuesBean, boolean isSelect);
}
