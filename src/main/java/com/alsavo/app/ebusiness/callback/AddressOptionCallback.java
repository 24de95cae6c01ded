package com.alsavo.app.ebusiness.callback;

import com.alsavo.app.ebusiness.bean.DDDeliveryAddress;

/**
 * Actions on a row of the address list.
 */
public interface AddressOptionCallback {
    void onDelete(DDDeliveryAddress address);

    void onEdit(DDDeliveryAddress address);

    /**
     * onSelect hands the address back to the screen that opened the list.
     */
    void onSelect(DDDeliveryAddress address);

    void setDefault(DDDeliveryAddress address);
}
