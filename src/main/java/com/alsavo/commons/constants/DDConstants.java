/*
 * Defines the broadcast action strings that modules send and listen for. Each one is a fixed
 * string under the com.alsavo.action prefix.
 */
package com.alsavo.commons.constants;

/**
 * Broadcast actions shared by the modules; each value is distinct.
 */
public class DDConstants {
    /** The signed-in member changed (sign-in, sign-out, profile). */
    public static final String ACTION_USER_INFO = "com.alsavo.action.USER_INFO";

    /**
     * Order life-cycle events, one per kind of change to an order.
     */
    public static final String ACTION_ORDER_CREATE = "com.alsavo.action.ORDER_CREATE";
    public static final String ACTION_ORDER_CANCEL = "com.alsavo.action.ORDER_CANCEL";
    public static final String ACTION_ORDER_DELETE = "com.alsavo.action.ORDER_DELETE";
    public static final String ACTION_ORDER_PAY = "com.alsavo.action.ORDER_PAY";
    public static final String ACTION_ORDER_RECEIVER = "com.alsavo.action.ORDER_RECEIVER";

    /**
     * Address-book events; ADDRESS_SELECT is the one sent when an address is picked from the list.
     */
    public static final String ACTION_ADDRESS_CREATE = "com.alsavo.action.ADDRESS_CREATE";
    public static final String ACTION_ADDRESS_UPDATE = "com.alsavo.action.ADDRESS_UPDATE";
    public static final String ACTION_ADDRESS_DELETE = "com.alsavo.action.ADDRESS_DELETE";
    public static final String ACTION_ADDRESS_SELECT = "com.alsavo.action.ADDRESS_SELECT";
}
