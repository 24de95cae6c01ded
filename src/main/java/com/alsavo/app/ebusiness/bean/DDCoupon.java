package com.alsavo.app.ebusiness.bean;

import com.alsavo.commons.bean.DDBaseBean;

/**
 * A coupon that can be used on an order: {"id": "..", "name": "..", "selected": false}.
 */
public class DDCoupon extends DDBaseBean {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    /**
     * Whether this coupon is the one chosen for the order.
     */
    public boolean selected;
}
