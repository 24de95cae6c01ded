package com.alsavo.base.http.v2.volley;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数：GET 时作为查询字段，其它请求作为 JSON 请求体。值为 null 的参数不发送。
 */
public class DDParamter {

    private final Map<String, Object> params = new LinkedHashMap<>();

    /** value: String、数字、boolean 或 JSONArray/JSONObject */
    public void add(String key, Object value) {
        if (value != null) {
            // Null values are dropped. A repeated key replaces the value but keeps its first
            // position.
            params.put(key, value);
        }
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
