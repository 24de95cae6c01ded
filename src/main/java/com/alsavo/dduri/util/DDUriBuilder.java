/*
 * Appends each map entry as an encoded query field after any query the URI already has. The added
 * fields come in HashMap iteration order.
 */
package com.alsavo.dduri.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/** Adds query fields to a URI. */
public class DDUriBuilder {

    public static String builder(String uri, HashMap<String, String> params) {
        // An empty URI or no fields returns the input as given.
        if (TextUtils.isEmpty(uri) || params == null || params.isEmpty()) {
            return uri;
        }
        Uri.Builder builder = Uri.parse(uri).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }
}
