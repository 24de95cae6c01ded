package com.alsavo.commons.config;

import java.io.Serializable;

/**
 * A module of the app config: its type picks the screen ("usercenter", "cart"), title and navBar
 * dress it, uiPaddingBottom (dp) keeps its content clear of a bottom bar.
 */
public class DDModule implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String TYPE_USERCENTER = "usercenter";
    public static final String TYPE_CART = "cart";

    public String id;
    /**
     * Matched as an exact string against the TYPE_ constants.
     */
    public String type;
    public String title;
    public DDNavBar navBar;
    /**
     * In dp, so convert it to pixels with the display density before using it as padding.
     */
    public int uiPaddingBottom;
}
