package com.alsavo.commons.config;

import java.io.Serializable;

/**
 * The "appInfo" of the app config. app_type picks the shop flavour: "standard" (native shop),
 * "ecommerce" or "youzanlite" (Youzan shop).
 */
public class DDAppInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Compare with equals on the literal, since the field may be null.
     */
    public String app_type;
    public String name;
    /**
     * guid and id are numbers; siteId is kept as a string.
     */
    public long guid;
    public long id;
    public String copyright;
    public String siteId;
    /** 1 for a debug build of the app config. */
    public int debug;
}
