/*
 * Wraps a string-to-string map of request parameters in a Serializable holder.
 */
package com.alsavo.commons.v2.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Query parameters of a component request, kept in fragment arguments.
 */
public class DDParams implements Serializable {
    private static final long serialVersionUID = 1L;

    private HashMap<String, String> params = new HashMap<>();

    public DDParams() {
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        // Stores a copy, so later changes to the caller's map do not show here. Null becomes an
        // empty map, so getParams never returns null.
        this.params = params == null ? new HashMap<String, String>() : new HashMap<>(params);
    }
}
