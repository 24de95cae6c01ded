package com.alsavo.commons.config;

import java.io.Serializable;
import java.util.List;

/**
 * A module's navigation bar: its title and the buttons on its right.
 */
public class DDNavBar implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    /**
     * The buttons on the bar's right side; may be null when none are configured.
     */
    public List<DDNavButtonCmp> right;
}
