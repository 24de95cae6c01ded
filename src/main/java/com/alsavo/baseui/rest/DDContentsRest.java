/*
 * Builds request parameters for two content endpoints and hands them to DDRest.GET, which turns
 * them into URL query fields and runs the request; results reach the given callback.
 */
package com.alsavo.baseui.rest;

import com.alsavo.base.http.v2.res.ArrayRCB;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.base.http.v2.volley.DDParamter;
import com.alsavo.commons.v2.bean.DDCommentBean;

import org.json.JSONObject;

import java.util.Map;

/**
 * 内容相关接口：评论与组件数据
 */
public class DDContentsRest {

    /**
     * 获取内容的评论（分页）
     */
    public static void getComments(String id, int page, int size, ArrayRCB<DDCommentBean> arcb) {
        // Sent as the query fields id, api.page and api.size on the comments/ path.
        DDParamter params = new DDParamter();
        params.add("id", id);
        params.add("api.page", page);
        params.add("api.size", size);
        DDRest.GET("comments/", params, arcb);
    }

    /**
     * 获取组件数据，params 作为查询字段
     *
     * @param useCache 是否可用缓存；没有响应缓存，总是请求网络
     */
    public static void getComponents(String componentId, Map<String, String> params, boolean useCache, ObjectRCB<JSONObject> orcb) {
        DDParamter paramter = new DDParamter();
        // A null map sends the request with no query fields.
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                paramter.add(e.getKey(), e.getValue());
            }
        }
        DDRest.GET("components/" + componentId + "/", paramter, orcb);
    }
}
