/*
 * Fetches one page of Youzan comments for an item, delivered as a DDCommentBean.
 */
package com.alsavo.app.ebusiness.rest;

import com.alsavo.app.ebusiness.bean.youzan.DDCommentBean;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.base.http.v2.volley.DDParamter;
import com.alsavo.baseui.rest.DDRest;

/**
 * <p>
 * 详情页面电商业务相关接口
 */
public class DDContentsRest {

    /**
     * 获取评论
     */
    public static void getCommentsByYouzan(String id,int page,int size, ObjectRCB<DDCommentBean> arcb) {
        DDParamter params = new DDParamter();
        params.add("api.page", page);
        params.add("api.size", size);
        StringBuilder api = new StringBuilder();
        // The id is written into the URL string by hand, while page and size travel separately
        // through DDParamter.
        api.append("youzan/comments/")
                .append("?")
                .append("id=")
                .append(id);
        DDRest.GET(api.toString(), params, arcb);
    }
}
