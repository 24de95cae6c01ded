/*
 * Data holder for a reply split into valid and invalid lists of DDCommodityInfo; a list left unset
 * stays null.
 */
package com.alsavo.app.ebusiness.bean;

import com.alsavo.commons.bean.DDBaseBean;

import java.util.List;

/**
 * The cart: {"valid": [commodity], "invalid": [commodity]}.
 */
public class DDCommodityInfoCollection extends DDBaseBean {
    private static final long serialVersionUID = 1L;

    public List<DDCommodityInfo> valid;
    public List<DDCommodityInfo> invalid;
}
