/*
 * Loads one commodity's detail data over the network and keeps the parsed DDCommodityBean so other
 * detail controllers can read it. The three-argument loadComponentData stores its config and
 * params, then requests the components for config.id. On a non-null JSON reply it wraps it in a
 * DDComponentBean, parses the item into the bean and hands it to the callback. getDDCommodityBean
 * returns null until a load succeeds or setDDCommodityBean is called.
 */
package com.alsavo.app.ebusiness.detail.controller;

import com.alsavo.app.ebusiness.callback.OnLoadDataCallback;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.baseui.rest.DDContentsRest;
import com.alsavo.commons.v2.bean.DDCommodityBean;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.commons.v2.bean.DDParams;
import com.alsavo.commons.v2.config.DDComponentConfig;

import org.json.JSONObject;

/**
 * 商品详情数据控制器
 */
public class DDCommodityDetailDataController {

    private DDCommodityBean mDDCommodityBean;
    private DDComponentConfig config;
    private DDParams params;

    /**
     * 获取商品详情数据
     */
    public void loadComponentData() {
        // Repeats the last successful request's arguments with no callback, so it only refreshes
        // the stored bean; before any three-argument call both fields are null and nothing
        // happens.
        loadComponentData(this.config, this.params, null);
    }

    /**
     * 获取商品详情数据
     */
    public void loadComponentData(final DDComponentConfig config, final DDParams params, final OnLoadDataCallback callback) {
        if ((config != null) && (params != null)) {
            this.config = config;
            this.params = params;
            DDContentsRest.getComponents(String.valueOf(config.id), params.getParams(), true, new ObjectRCB<JSONObject>() {
                public void onSuccess(JSONObject t) {
                    if (t != null) {
                        DDComponentBean componentBean = new DDComponentBean(t, config);
                        mDDCommodityBean = DDCommodityBean.parse(componentBean.getItem());
                        if (callback != null) {
                            callback.onDDCommodityBean(mDDCommodityBean);
                        }
                    } else {
                        // A null body is routed to this listener's own onError, so the caller sees
                        // code -1 instead of no answer.
                        onError(new NetCode(-1, "数据加载失败"));
                    }
                }

                public void onError(NetCode code) {
                    if (callback != null) {
                        callback.onError(code);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onError(new NetCode(-1, "数据出错"));
            }
        }
    }

    /**
     * 设置商品详情数据
     */
    public void setDDCommodityBean(DDCommodityBean ddCommodityBean) {
        mDDCommodityBean = ddCommodityBean;
    }

    /**
     * 获取商品详情数据
     */
    public DDCommodityBean getDDCommodityBean() {
        return mDDCommodityBean;
    }
}
