package com.alsavo.commons.v2.config;

import java.io.Serializable;

/**
 * A content model of the app config; component_ui is the detail template for its contents.
 */
public class DDModelConfig implements Serializable {
    /**
     * A fixed serialVersionUID keeps compatible serialized copies readable after field changes.
     */
    private static final long serialVersionUID = 1L;

    public String component_ui;
}
