/*
 * Turns a JSON array response into a list of T for onSuccess, or reports bad data through onError.
 */
package com.alsavo.base.http.v2.res;

import android.text.TextUtils;

import com.alsavo.base.utils.DDJsonUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * 列表的请求回调：响应为 JSON 数组，元素按 T 解析（bean 按字段名，String 为字符串元素）。
 * 回调都在主线程上执行。
 */
public abstract class ArrayRCB<T> extends RCB {

    protected ArrayRCB() {
        super(ArrayRCB.class);
    }

    public abstract void onSuccess(ArrayList<T> t);

    public abstract void onError(NetCode code);

    /** 缓存数据；没有响应缓存，子类可按需覆盖 */
    public void onCache(ArrayList<T> t) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResponse(String body) {
        ArrayList<T> list = new ArrayList<>();
        // A null or empty body gives onSuccess an empty list, not an error.
        if (!TextUtils.isEmpty(body)) {
            try {
                // This check comes first because parseList returns an empty list for non-array
                // text, which would otherwise look like success.
                new JSONArray(body);
            } catch (JSONException e) {
                onBadData();
                return;
            }
            list.addAll((java.util.List<T>) DDJsonUtils.parseList(body, type));
        }
        onSuccess(list);
    }
}
