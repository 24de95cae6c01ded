/*
 * Wraps the delivery-address endpoints. Each static method calls DDRest with a path under
 * delivery_address/ and passes the caller's callback straight through, so the parsed result
 * arrives as one DDDeliveryAddress, a list of them, or a raw JSONObject. Add, edit and delete all
 * build their parameters with getDeliveryAddressDDParamter. Edit and delete also put the address
 * id into the path. The class holds no state, so calls can be made in any order.
 */
package com.alsavo.app.ebusiness.rest;

import android.text.TextUtils;

import com.alsavo.app.ebusiness.bean.DDDeliveryAddress;
import com.alsavo.base.http.v2.res.ArrayRCB;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.base.http.v2.volley.DDParamter;
import com.alsavo.baseui.rest.DDRest;

import org.json.JSONObject;

/**
 * 收货地址相关接口
 */
public class DDAddressRest {

    /**
     * 获取收货地址
     */
    public static void getDeliveryAddress(ArrayRCB<DDDeliveryAddress> arcb) {
        DDRest.GET("delivery_address/", arcb);
    }

    /**
     * 获取默认的收货地址
     */
    public static void getDefaultDeliveryAddress(ObjectRCB<DDDeliveryAddress> orcb) {
        DDRest.GET("delivery_address/default/", orcb);
    }


    /**
     * 新增收货地址
     */
    public static void addDeliveryAddress(DDDeliveryAddress deliveryAddress, ObjectRCB<DDDeliveryAddress> orcb) {
        DDRest.POST("delivery_address/",
                getDeliveryAddressDDParamter(deliveryAddress), orcb);
    }

    /**
     * 编辑收货地址
     */
    public static void editDeliveryAddress(DDDeliveryAddress deliveryAddress, ObjectRCB<DDDeliveryAddress> orcb) {
        // The target address is chosen by its id in the path, and the same full field set goes in
        // the body as for an add.
        DDRest.PUT("delivery_address/" + deliveryAddress.getId() + "/",
                getDeliveryAddressDDParamter(deliveryAddress), orcb);
    }


    /**
     * 删除收货地址
     */
    public static void deleteDeliveryAddress(DDDeliveryAddress deliveryAddress, ObjectRCB<JSONObject> orcb) {
        // Delete sends the whole field set as parameters too, not just the id in the path.
        DDRest.DELETE("delivery_address/" + deliveryAddress.getId() + "/",
                getDeliveryAddressDDParamter(deliveryAddress), orcb);
    }

    private static DDParamter getDeliveryAddressDDParamter(DDDeliveryAddress deliveryAddress) {
        DDParamter paramter = new DDParamter();
        // The id is added only when the id field is non-empty, so a new address posted by
        // addDeliveryAddress goes without one. Note that the check reads the field while the value
        // comes from getId().
        if (!TextUtils.isEmpty(deliveryAddress.id)) {
            paramter.add("id", deliveryAddress.getId());
        }
        paramter.add("name", deliveryAddress.getName());
        paramter.add("phone", deliveryAddress.getPhone());
        paramter.add("district", deliveryAddress.getDistrict());
        paramter.add("district_code", deliveryAddress.getDistrict_code());
        paramter.add("detail", deliveryAddress.getDetail());
        // Sent as the boolean from isDefault(), not as text.
        paramter.add("is_default", deliveryAddress.isDefault());
        return paramter;
    }

}
