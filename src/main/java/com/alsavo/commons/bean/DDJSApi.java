package com.alsavo.commons.bean;

import java.util.Map;

/**
 * A call from the page's JS bridge: {"api": {"method": "getUserInfo", "debug": false}, "params": {...}}.
 * Gson gives numbers in params as Double and arrays as ArrayList.
 */
public class DDJSApi {
    public Api api;
    /**
     * May be null. Numbers arrive as Double, so 1 reads as 1.0.
     */
    public Map<String, Object> params;

    public static class Api {
        public String method;
        public boolean debug;
    }
}
