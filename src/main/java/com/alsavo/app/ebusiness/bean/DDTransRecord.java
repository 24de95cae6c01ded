package com.alsavo.app.ebusiness.bean;

import com.alsavo.commons.bean.DDBaseBean;

/**
 * A trade record of a product: who bought how many of which SKU, and when (ISO 8601).
 */
public class DDTransRecord extends DDBaseBean {
    private static final long serialVersionUID = 1L;

    public String nick_name;
    public String property_name;
    public int number;
    /**
     * ISO 8601 text; parse it before formatting or comparing times.
     */
    public String action_time;
}
