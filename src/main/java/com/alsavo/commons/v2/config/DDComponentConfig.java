package com.alsavo.commons.v2.config;

import java.io.Serializable;

/**
 * A component of the app config; its id names the component the server serves at
 * components/&lt;id&gt;/.
 */
public class DDComponentConfig implements Serializable {
    /**
     * A fixed serialVersionUID keeps compatible serialized copies readable after field changes.
     */
    private static final long serialVersionUID = 1L;

    public String id;
}
