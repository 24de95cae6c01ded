/*
 * Order lifecycle calls: create an order from a settled DDProductsInfo and an address, then close,
 * confirm receipt, delete, list (local or Youzan), fetch one, and post comments. Calls for a
 * single order put its order_no into the path. Create, delete and fetch use pay/orders/, while
 * close, receive and comment use orders/. Close and receive are PATCH requests with no body.
 */
package com.alsavo.app.ebusiness.rest;

import com.alsavo.app.ebusiness.bean.DDCommodityInfo;
import com.alsavo.app.ebusiness.bean.DDDeliveryAddress;
import com.alsavo.app.ebusiness.bean.DDEva;
import com.alsavo.app.ebusiness.bean.DDOrdersInfo;
import com.alsavo.app.ebusiness.bean.DDProductsInfo;
import com.alsavo.base.http.v2.res.ArrayRCB;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.base.http.v2.volley.DDParamter;
import com.alsavo.baseui.rest.DDRest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单相关的接口
 */
public class DDOrderRest {

    /**
     * 创建订单
     *
     * @param orderInfo       商品信息
     * @param deliveryAddress 送货地址
     */
    public static void createOrders(DDProductsInfo orderInfo,
                                    DDDeliveryAddress deliveryAddress,
                                    String message, boolean isSendMsg,
                                    ObjectRCB<DDOrdersInfo> orcb) {
        DDParamter paramter = new DDParamter();
        JSONArray items = new JSONArray();
        // With null or empty products, items is still sent, as an empty array.
        if (orderInfo.products != null && orderInfo.products.size() > 0) {
            for (int i = 0; i < orderInfo.products.size(); i++) {
                try {
                    DDCommodityInfo product = orderInfo.products.get(i);
                    JSONObject item = new JSONObject();
                    item.put("product", product.product);
                    if (product.sku != null) {
                        // sku_id is omitted when there is no sku, rather than sent as an empty
                        // string as the Youzan cart calls do.
                        item.put("sku_id", product.sku.sku_id);
                    }
                    item.put("number", product.number);
                    // Links each order line to the id of its cart entry.
                    item.put("cart_item", product.id);
                    items.put(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        paramter.add("items", items);
        // Only the address id is sent, not the address fields.
        paramter.add("address", deliveryAddress.id);
        paramter.add("message", message);
        paramter.add("to_sms", isSendMsg);
        JSONArray promotionArray = new JSONArray();
        // The promotions key is present only when there is at least one promotion. Elements are
        // put as they are.
        if (orderInfo.promotions != null && !orderInfo.promotions.isEmpty()) {
            for (int i = 0; i < orderInfo.promotions.size(); i++) {
                promotionArray.put(orderInfo.promotions.get(i));
            }
            paramter.add("promotions", promotionArray);
        }
        // A coupon is sent by its id, and only when the order carries one.
        if (orderInfo.coupon != null) {
            paramter.add("coupon", orderInfo.coupon.id);
        }
        DDRest.POST("pay/orders/", paramter, orcb);
    }


    /**
     * 关闭订单
     *
     * @param ordersInfo 订单信息
     */
    public static void closeOrders(DDOrdersInfo ordersInfo, ObjectRCB<JSONObject> orcb) {
        StringBuilder url = new StringBuilder();
        url.append("orders/").append(ordersInfo.getOrder_no()).append("/close/");
        // The state change is a bodyless PATCH on the order's close/ path; receiveOrders follows
        // the same pattern with receive/.
        DDRest.PATCH(url.toString(), orcb);
    }

    /**
     * 删除订单
     *
     * @param ordersInfo 订单信息
     */
    public static void deleteOrders(DDOrdersInfo ordersInfo, ObjectRCB<JSONObject> orcb) {
        StringBuilder url = new StringBuilder();
        url.append("pay/orders/").append(ordersInfo.getOrder_no()).append("/");
        DDRest.DELETE(url.toString(), orcb);
    }

    /**
     * "确认收货"操作
     *
     * @param ordersInfo 订单信息
     */
    public static void receiveOrders(DDOrdersInfo ordersInfo, ObjectRCB<JSONObject> orcb) {
        StringBuilder url = new StringBuilder();
        url.append("orders/").append(ordersInfo.getOrder_no()).append("/receive/");
        DDRest.PATCH(url.toString(), orcb);
    }

    /**
     * 获取订单列表(本地)
     */
    public static void getOrderList(ArrayRCB<DDOrdersInfo> arcb) {
        DDRest.GET("pay/orders/", arcb);
    }

    /**
     * 获取订单列表(有赞)
     */
    public static void getYouzanOrderList(ArrayRCB<DDOrdersInfo> arcb) {
        DDRest.GET("youzan/orders/", arcb);
    }

    /**
     * 获取订单详细信息
     */
    public static void getOrderInfo(String order_no, ObjectRCB<DDOrdersInfo> orcb) {
        DDRest.GET("pay/orders/" + order_no + "/", orcb);
    }

    /**
     * 发表评论
     *
     * @param evas       评论列表
     * @param ordersInfo 订单信息
     */
    public static void doComments(List<DDEva> evas, DDOrdersInfo ordersInfo, ObjectRCB<JSONArray> orcb) {
        JSONArray params = new JSONArray();
        // Each evaluation becomes {content_id, comment}. Ones that fail to build are skipped, and
        // the array itself is the POST body.
        for (DDEva eva : evas
                ) {
            JSONObject param = new JSONObject();
            try {
                param.put("content_id", eva.content_id);
                param.put("comment", eva.comment);
                params.put(param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        StringBuilder url = new StringBuilder();
        url.append("orders/").append(ordersInfo.getOrder_no()).append("/comment/");
        DDRest.POST(url.toString(), params, orcb);
    }


}
