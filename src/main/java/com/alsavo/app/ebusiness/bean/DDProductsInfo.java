/*
 * Result bean returned after a price calculation: the final total, the priced product lines,
 * applicable coupons and the chosen coupon, express fee, promotion texts, and the original total
 * before discounts.
 */
package com.alsavo.app.ebusiness.bean;

import com.alsavo.commons.bean.DDBaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 价格计算返回之后的数据实体
 */
public class DDProductsInfo extends DDBaseBean {
    public float total; // "总金额"
    /**
     * Starts as an empty list, so getProducts returns non-null unless setProducts(null) is called.
     */
    public List<DDCommodityInfo> products = new ArrayList<>(); // "商品列表"
    public List<DDCoupon> coupons;//优惠卷
    public DDCoupon coupon;
    public float express_fee;
    public List<String> promotions;
    public float origin_total;
    public String discount_info;

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public List<DDCommodityInfo> getProducts() {
        return products;
    }

    public void setProducts(List<DDCommodityInfo> products) {
        this.products = products;
    }

    @Override
    public String toString() {
        // Only total and products are included; the coupon and fee fields are left out.
        return "DDProductsInfo [total=" + total + ", products=" + products + "]";
    }
}
