package com.alsavo.commons.bean;

import java.io.Serializable;

/**
 * Base of the shop's JSON beans. Serializable, so that beans travel in Intent extras.
 */
public class DDBaseBean implements Serializable {
    /**
     * A fixed id, so compatible changes to the class do not break deserialization.
     */
    private static final long serialVersionUID = 1L;

    public DDBaseBean() {
    }
}
