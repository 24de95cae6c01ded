package com.alsavo.base.utils;

import android.content.Context;

/**
 * Hook for protected raw data. Nothing is decoded here: the bytes are returned as they are.
 */
public class DDSafeUtil {

    /**
     * Returns the same array, not a copy.
     */
    public static byte[] dd(Context context, byte[] data) {
        return data;
    }
}
