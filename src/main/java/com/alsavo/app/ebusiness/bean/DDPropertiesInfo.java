package com.alsavo.app.ebusiness.bean;

import com.alsavo.commons.bean.DDBaseBean;

/**
 * One property of a Youzan SKU: {"kid": 1, "vid": 10, "k": "颜色", "v": "红色"}. Sorted by kid,
 * so properties show in the product's type order.
 */
public class DDPropertiesInfo extends DDBaseBean implements Comparable<DDPropertiesInfo> {
    private static final long serialVersionUID = 1L;

    private int kid;
    private int vid;
    private String k;
    private String v;

    public String getK() {
        return k;
    }

    public String getV() {
        return v;
    }

    @Override
    public int compareTo(DDPropertiesInfo another) {
        // Only kid is compared, so values of one type compare equal; kid 1 sorts before kid 2.
        return kid < another.kid ? -1 : (kid == another.kid ? 0 : 1);
    }
}
