/*
 * Data holder for one delivery address whose public fields keep the JSON key names, so it maps to
 * and from the reply by name; the getters only return those fields.
 */
package com.alsavo.app.ebusiness.bean;

import com.alsavo.commons.bean.DDBaseBean;

/**
 * A delivery address: {"id", "name", "phone", "district", "district_code", "detail", "is_default"}.
 */
public class DDDeliveryAddress extends DDBaseBean {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String phone;
    public String district;
    public String district_code;
    public String detail;
    public boolean is_default;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getDistrict() {
        return district;
    }

    public String getDistrict_code() {
        return district_code;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * Getter for is_default; AddressListFragment.setDefault writes the field directly before it
     * saves the address.
     */
    public boolean isDefault() {
        return is_default;
    }
}
