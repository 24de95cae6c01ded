/*
 * Cart and checkout calls for two back ends: plain paths such as cart/ and settle/ for the local
 * store, and youzan/ paths. Request bodies are built in three ways: a bean serialized with
 * DDJsonUtils.toJson and posted as a string, a list serialized and then reparsed into a JSONArray,
 * or JSONObjects put together field by field. Single-item overloads wrap the item in a one-element
 * list and delegate to the list version. JSON errors are printed and swallowed. In editProducts,
 * updateCartByYouZan and settle the request is then never sent, so the callback is never called.
 * In the loops only the failing item is dropped.
 */
package com.alsavo.app.ebusiness.rest;

import com.alsavo.app.ebusiness.bean.DDCommodityInfo;
import com.alsavo.app.ebusiness.bean.DDCommodityInfoCollection;
import com.alsavo.app.ebusiness.bean.DDProductParamBean;
import com.alsavo.app.ebusiness.bean.DDProductsInfo;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.base.http.v2.volley.DDParamter;
import com.alsavo.base.utils.DDJsonUtils;
import com.alsavo.baseui.rest.DDRest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车相关接口
 */
public class DDCartRest {

    /**
     * 将商品添加到购物车（本地）
     */
    public static void addToCardByNative(DDProductParamBean productParamBean, ObjectRCB<JSONObject> orcb) {
        // The whole bean is sent, as on the Youzan path: product, sku_id, number, msg and the promotion.
        DDRest.POST("cart/", DDJsonUtils.toJson(productParamBean), orcb);
    }

    /**
     * 将商品添加到购物车(有赞)
     * 这里直接把DDProductParamBean对象序列化成json字符串。
     */
    public static void addToCardByYouZan(DDProductParamBean productParamBean, ObjectRCB<JSONObject> orcb) {
        // The body is the JSON text of the whole bean, the same as buyByYouZan; only the path
        // differs.
        String productParamJsonStr = DDJsonUtils.toJson(productParamBean);
        DDRest.POST("youzan/cart/", productParamJsonStr, orcb);
    }

    /**
     * 获取购物车中的商品（本地）
     */
    public static void getShoppingCartInfoByNative(ObjectRCB<DDCommodityInfoCollection> orcb) {
        DDRest.GET("cart/", orcb);
    }

    /**
     * 获取购物车中的商品（有赞）
     */
    public static void getShoppingCartInfoByYouZan(ObjectRCB<DDCommodityInfoCollection> orcb) {
        DDRest.GET("youzan/cart/", orcb);
    }

    /**
     * 删除购物车商品
     */
    public static void deleteFromCard(DDCommodityInfo commodityInfo, ObjectRCB<JSONObject> orcb) {
        // The single item becomes a one-element list, so both overloads produce the same request.
        List<DDCommodityInfo> commodityInfoList = new ArrayList<>();
        commodityInfoList.add(commodityInfo);
        deleteFromCard(commodityInfoList, orcb);
    }

    /**
     * 删除购物车商品(本地)
     */
    public static void deleteFromCard(List<DDCommodityInfo> commodityInfoList, ObjectRCB<JSONObject> orcb) {
        JSONArray commodityArr = new JSONArray();
        for (DDCommodityInfo commodityInfo : commodityInfoList) {
            // The local back end gets only cart item ids, a flat array of ids. An empty list posts
            // [].
            commodityArr.put(commodityInfo.id);
        }
        DDRest.POST("cart/delete/", commodityArr, orcb);
    }

    /**
     * 删除购物车商品（有赞）
     */
    public static void deleteFromCardByYouZan(List<DDCommodityInfo> commodityInfoList, ObjectRCB<JSONObject> orcb) {
        JSONArray commodityArr = new JSONArray();
        for (DDCommodityInfo commodityInfo : commodityInfoList) {
            JSONObject commodityObj = new JSONObject();
            try {
                commodityObj.put("product", commodityInfo.product);
                // When there is no sku, an empty string is sent, so the sku_id key is always
                // present for each item.
                commodityObj.put("sku_id", commodityInfo.sku != null ? commodityInfo.sku.sku_id : "");
                commodityArr.put(commodityObj);
            } catch (JSONException e) {
                // A failing item is left out, and the remaining items are still posted.
                e.printStackTrace();
            }
        }
        DDRest.POST("youzan/cart/delete/", commodityArr, orcb);
    }

    /**
     * 编辑一个商品
     *
     * @param commodityInfo 待编辑商品
     */
    public static void editProduct(DDCommodityInfo commodityInfo, ObjectRCB<DDProductsInfo> orcb) {
        List<DDCommodityInfo> commodityInfoList = new ArrayList<>();
        commodityInfoList.add(commodityInfo);
        editProducts(commodityInfoList, orcb);
    }

    /**
     * 编辑商品
     *
     * @param commodityInfoList 待编辑商品列表
     */
    public static void editProducts(List<DDCommodityInfo> commodityInfoList, ObjectRCB<DDProductsInfo> orcb) {
        try {
            // The list is serialized and then reparsed so that DDRest receives a JSONArray rather
            // than a string. Its shape follows DDJsonUtils' field mapping of DDCommodityInfo.
            String commodityJsonStr = DDJsonUtils.toJson(commodityInfoList);
            JSONArray commodity = new JSONArray(commodityJsonStr);
            DDRest.PUT("cart/", commodity, orcb);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 修改有赞购物车
     * @param commodityInfo 更新数量
     */
    public static void updateCartByYouZan(DDCommodityInfo commodityInfo,ObjectRCB<JSONObject> orcb){
        JSONObject commodityObj =new JSONObject();
        try {
            commodityObj.put("product",commodityInfo.product);
            commodityObj.put("sku_id",commodityInfo.sku !=null?commodityInfo.sku.sku_id:"");
            // number is the new quantity. This update goes to a POST endpoint, unlike the local
            // cart edit, which uses PUT on cart/.
            commodityObj.put("number",commodityInfo.number);
            DDRest.POST("youzan/cart/update/",commodityObj,orcb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 结算单件商品价格
     *
     * @param productParamBean 单件商品
     */
    public static void settle(DDProductParamBean productParamBean, String couponId, ObjectRCB<DDProductsInfo> orcb) {
        List<DDProductParamBean> productParamBeanList = new ArrayList<>();
        productParamBeanList.add(productParamBean);
        settle(productParamBeanList, couponId, orcb);
    }

    /**
     * 结算商品价格
     *
     * @param productParamBeanList 结算商品实体
     * @param couponId             优惠券ID
     */
    public static void settle(List<DDProductParamBean> productParamBeanList, String couponId, ObjectRCB<DDProductsInfo> orcb) {
        //通过序列化到JSON字符串来制定JSON
        String productParamBeanListJsonStr = DDJsonUtils.toJson(productParamBeanList);
        try {
            // The list is reparsed so that it can be nested as a real JSON array under products,
            // next to coupon, in one parameter set. couponId is passed as given, including null.
            JSONArray jsonArray = new JSONArray(productParamBeanListJsonStr);
            DDParamter params = new DDParamter();
            params.add("products", jsonArray);
            params.add("coupon", couponId);
            DDRest.POST("settle/", params, orcb);
        } catch (JSONException e) {
            e.printStackTrace();
        }



    }

    /**
     * 有赞结算
     *
     * @param commodityInfoList 结算商品列表
     */
    public static void settleByYouZan(List<DDCommodityInfo> commodityInfoList, ObjectRCB<JSONObject> orcb) {
        JSONArray commodityInfoArr = new JSONArray();
        for (DDCommodityInfo commodityInfo : commodityInfoList) {
            JSONObject commodityObj = new JSONObject();
            try {
                commodityObj.put("product", commodityInfo.product);
                commodityObj.put("number", commodityInfo.number);
                commodityObj.put("sku_id", commodityInfo.sku != null ? commodityInfo.sku.sku_id : "");
                // msg is added only when there are messages. Each entry is copied key by key, so a
                // map {"size":"L"} becomes "msg":{"size":"L"} on that item.
                if (commodityInfo.messages!=null&&commodityInfo.messages.size()>0) {
                    JSONObject messageObj = new JSONObject();
                    for (Map.Entry<String, String> message : commodityInfo.messages.entrySet()) {
                        messageObj.put(message.getKey(), message.getValue());
                    }
                    commodityObj.put("msg", messageObj);
                }
                commodityInfoArr.put(commodityObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Items that threw while being built are missing from this array, but the settle request
        // still goes out.
        DDRest.POST("youzan/cart/settle/", commodityInfoArr, orcb);
    }

    /**
     * 有赞支付，即点即买
     *
     * @param productParamBean 支付商品信息
     */
    public static void buyByYouZan(DDProductParamBean productParamBean, ObjectRCB<JSONObject> orcb) {
        // Buy-now skips the cart. It posts the same serialized bean that addToCardByYouZan posts
        // to youzan/cart/.
        String productParamJsonStr = DDJsonUtils.toJson(productParamBean);
        DDRest.POST("youzan/buy_now/", productParamJsonStr, orcb);
    }

}
