package com.alsavo.base;

/**
 * Build flags of the framework.
 */
public class DDBuildConfig {

    /** True in debug builds: extra logging. */
    public static boolean DEBUG = false;
}
