/*
 * Parses the response body into the type that RCB reads and passes it to onSuccess, or calls
 * onBadData when parsing fails.
 */
package com.alsavo.base.http.v2.res;

import android.text.TextUtils;

import com.alsavo.base.utils.DDJsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个对象的请求回调。T 为 JSONObject、JSONArray、String（响应原文）或按字段名解析的 bean。
 * 回调都在主线程上执行。
 */
public abstract class ObjectRCB<T> extends RCB {

    protected ObjectRCB() {
        super(ObjectRCB.class);
    }

    public abstract void onSuccess(T t);

    public abstract void onError(NetCode code);

    /** 缓存数据；没有响应缓存，子类可按需覆盖 */
    public void onCache(T t) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResponse(String body) {
        Object result = null;
        // String skips parsing, so even a null or empty body is passed on.
        if (type == String.class) {
            result = body;
        } else if (!TextUtils.isEmpty(body)) {
            try {
                if (type == JSONObject.class) {
                    result = new JSONObject(body);
                } else if (type == JSONArray.class) {
                    result = new JSONArray(body);
                } else {
                    result = DDJsonUtils.parseBean(body, type);
                }
            } catch (JSONException e) {
                result = null;
            }
            // parseBean returns null on failure instead of throwing, so a null here covers both
            // parse paths.
            if (result == null) {
                onBadData();
                return;
            }
        }
        onSuccess((T) result);
    }
}
