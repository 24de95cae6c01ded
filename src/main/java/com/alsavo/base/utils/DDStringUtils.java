package com.alsavo.base.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * String helpers.
 */
public class DDStringUtils {

    /** URL-encodes the text as UTF-8; "" for null. */
    public static String utf8Encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            // Spaces become '+', as in form encoding, not %20.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not reached in practice.
            return text;
        }
    }
}
