/*
 * Bean for one product line in a cart or order, holding price, quantity, SKU and thumbnail.
 * setNumber saves the previous quantity so resetNumber can roll it back. equals identifies a line
 * by product and id together. toDDContentBean and toDDComponentBean turn the line into generic
 * content beans by building a small JSON object.
 */
package com.alsavo.app.ebusiness.bean;

import android.text.TextUtils;

import com.alsavo.base.utils.DDJsonUtils;
import com.alsavo.commons.bean.DDBaseBean;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.commons.v2.bean.DDContentBean;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品信息
 */
public class DDCommodityInfo extends DDBaseBean {
    private static final long serialVersionUID = -6762157714133562009L;
    public String id; // "商品id"
    public String subject; // "商品名"
    public DDSku sku;
    public float unit_price; // "单价"
    public int number; // "数量"
    public int old_number;
    public float discount_price; // "优惠价格"
    public float total; // "原始总价"
    public String product; // "产品id"
    public DDImage image_url;// 商品缩略图
    public boolean valid; // 是否有效
    public int stock;
    public int buy_quota;
    public Map<String, String> messages;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public DDSku getSku() {
        return sku;
    }

    public void setSku(DDSku mSku) {
        sku = mSku;
    }

    public float getUnit_price() {
        return unit_price;
    }

    public void setUnit_price(float unit_price) {
        this.unit_price = unit_price;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        // Saves the current quantity before overwriting it. For example, with number 2,
        // setNumber(5) leaves old_number 2 and number 5. A second setNumber overwrites old_number
        // again, so only one step can be undone.
        this.old_number = this.number;
        this.number = number;
    }

    public void resetNumber() {
        // A saved quantity of 0 or less is ignored. After the first setNumber on a fresh object,
        // old_number is 0, so reset leaves number unchanged.
        if (old_number > 0)
            this.number = old_number;
    }

    public float getDiscount_price() {
        return discount_price;
    }

    public void setDiscount_price(float discount_price) {
        this.discount_price = discount_price;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public DDImage getImage_url() {
        return image_url;
    }

    public void setImage_url(DDImage image_url) {
        this.image_url = image_url;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getSkuProName() {
        // Returns an empty string rather than null when no SKU is attached.
        return sku != null ? sku.properties_name : "";
    }


    @Override
    public boolean equals(Object o) {
        // Two lines match when both product and id are equal; TextUtils.equals also treats two
        // nulls as equal. Objects of other types fall back to super.equals.
        if (o != null && o instanceof DDCommodityInfo) {
            return TextUtils.equals(((DDCommodityInfo) o).product, product) && TextUtils.equals(((DDCommodityInfo) o).id, id);
        }
        return super.equals(o);
    }

    public DDContentBean toDDContentBean() {
        JSONObject jsonObject = new JSONObject();
        DDContentBean mDDContentBean = null;
        try {
            // The content id is taken from product, not from the line id.
            jsonObject.put("id", product);
            // The image is stored as JSON text via DDJsonUtils, not as a nested JSON object.
            jsonObject.put("indexpic", DDJsonUtils.toJson(image_url));
            jsonObject.put("title", subject);
            mDDContentBean = new DDContentBean(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stays null if building the JSON throws.
        return mDDContentBean;

    }

    public DDComponentBean toDDComponentBean() {
        DDComponentBean mDDComponentBean = new DDComponentBean(null);
        // item may be null when toDDContentBean failed.
        mDDComponentBean.item = toDDContentBean();
        return mDDComponentBean;
    }


}
