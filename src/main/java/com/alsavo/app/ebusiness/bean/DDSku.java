package com.alsavo.app.ebusiness.bean;

import com.alsavo.commons.bean.DDBaseBean;

/**
 * The SKU of a cart or order line: {"sku_id": "..", "properties_name": "颜色:红色"}.
 */
public class DDSku extends DDBaseBean {
    private static final long serialVersionUID = 1L;

    public String sku_id;
    /**
     * Key:value text for display, not split into properties.
     */
    public String properties_name;
}
