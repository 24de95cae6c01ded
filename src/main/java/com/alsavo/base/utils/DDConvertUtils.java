/*
 * Parses trimmed decimal text and returns the default for null, non-numeric or out-of-range input:
 * " 42 " gives 42, and "4.2" gives the default.
 */
package com.alsavo.base.utils;

/**
 * Text to number conversions with a default.
 */
public class DDConvertUtils {

    public static int toInt(String value, int defValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static long toLong(String value, long defValue) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return defValue;
        }
    }
}
