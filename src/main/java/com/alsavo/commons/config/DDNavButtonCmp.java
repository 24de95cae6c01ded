package com.alsavo.commons.config;

import java.io.Serializable;

/**
 * A button of a navigation bar or menu: its text, its icon (a drawable name) and the alsavo://
 * uri it opens.
 */
public class DDNavButtonCmp implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    /**
     * A drawable name, resolved by name rather than by resource id.
     */
    public String icon;
    public String uri;
    public String titleColor;
    /**
     * 0 when the config sets none.
     */
    public float titleSize;
}
