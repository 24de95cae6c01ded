package com.alsavo.commons.config;

import java.io.Serializable;

/**
 * The "extras" switches of the app config.
 */
public class DDExtras implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean show_customer_service;

    /**
     * False unless the config turns it on.
     */
    public boolean isShowCustomerService() {
        return show_customer_service;
    }
}
