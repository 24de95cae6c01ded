package com.alsavo.commons.v2.bean;

import java.io.Serializable;

/**
 * Base of the v2 content beans.
 */
public class DDBaseBean implements Serializable {
    /**
     * Same simple name as com.alsavo.commons.bean.DDBaseBean, so import it by package.
     */
    private static final long serialVersionUID = 1L;

    public DDBaseBean() {
    }
}
