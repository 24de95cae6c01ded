/*
 * Product-detail calls: edit cart quantities, page through transaction records, fetch promotions,
 * claim a coupon, and list the Youzan shop tags. The local and Youzan variants differ in how the
 * product id travels: in the path for local endpoints, and as an id query value for the Youzan
 * ones. Each method builds its path and optional parameters, then hands the callback to DDRest
 * unchanged.
 */
package com.alsavo.app.ebusiness.rest;

import com.alsavo.app.ebusiness.bean.DDCommodityInfo;
import com.alsavo.app.ebusiness.bean.DDProductsInfo;
import com.alsavo.app.ebusiness.bean.DDPromotion;
import com.alsavo.app.ebusiness.bean.DDTransRecord;
import com.alsavo.base.http.v2.res.ArrayRCB;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.base.http.v2.volley.DDParamter;
import com.alsavo.baseui.rest.DDRest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 商品详情相关接口
 */
public class DDCommodityRest {

    /**
     * 编辑商品
     */
    public static void editCommodity(List<DDCommodityInfo> commodityInfoList, ArrayRCB<DDProductsInfo> arcb) {
        // Only id and number are sent per item. This is the same cart/ PUT as
        // DDCartRest.editProducts, but with a trimmed body and an array callback.
        JSONArray commoditysJArray = new JSONArray();
        for (DDCommodityInfo commodityInfo : commodityInfoList) {
            try {
                JSONObject commodityJObject = new JSONObject();
                commodityJObject.put("id", commodityInfo.getId());
                commodityJObject.put("number", commodityInfo.getNumber());
                commoditysJArray.put(commodityJObject);
            } catch (JSONException e) {
                // A failing item is dropped, and the others are still sent.
                e.printStackTrace();
            }
        }
        DDRest.PUT("cart/", commoditysJArray, arcb);
    }

    /**
     * 获取交易记录(本地)
     */
    public static void getTransRecords(String id, int page, ArrayRCB<DDTransRecord> arcb) {
        DDParamter params = new DDParamter();
        // The page comes from the caller; the page size is fixed at 18 records per request.
        params.add("api.page", page);
        params.add("api.size", 18);
        DDRest.GET("trans_records/" + id + "/", params, arcb);
    }

    /**
     * 获取交易记录(有赞)
     */
    public static void getTransRecordsByYouzan(String id, int page, ArrayRCB<DDTransRecord> arcb) {
        DDParamter params = new DDParamter();
        params.add("api.page", page);
        params.add("api.size", 18);
        // The Youzan endpoint takes the product id as a parameter instead of in the path.
        params.add("id", id);
        DDRest.GET("youzan/product_trades/", params, arcb);
    }

    /**
     * 获取促销信息(本地)
     */
    public static void getPromotions(String id, ArrayRCB<DDPromotion> arcb) {
        DDRest.GET("product_promotions/" + id + "/", arcb);
    }

    /**
     * 获取促销信息(有赞)
     */
    public static void getPromotionsByYouzan(String id, ArrayRCB<DDPromotion> arcb) {
        StringBuilder api = new StringBuilder();
        // The id is written into the query string by hand rather than through DDParamter, so it
        // goes into the URL without encoding here.
        api.append("youzan/product_promotions/")
                .append("?")
                .append("id=")
                .append(id);
        DDRest.GET(api.toString(), arcb);
    }

    /**
     * 领取优惠券
     */
    public static void getCoupon(String id, ObjectRCB<JSONObject> orcb) {
        // Claiming a coupon is a GET with the coupon id in the path.
        DDRest.GET("get_coupon/" + id + "/", orcb);
    }

    /**
     * 获取有赞所有标签
     */
    public static void getYouzanShopTags(ObjectRCB<JSONArray> orcb) {
        DDRest.GET("youzan/shop_tags/", orcb);
    }

}
