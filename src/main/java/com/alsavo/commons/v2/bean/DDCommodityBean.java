package com.alsavo.commons.v2.bean;

import android.text.TextUtils;

import com.alsavo.base.utils.DDJsonUtils;
import com.alsavo.commons.bean.DDImage;

import java.util.List;

/**
 * A product, read from the content item of the detail component. Its keys are the field names:
 * <pre>
 * {"id": "p1", "title": "..", "alias": "..", "model_slug": "product" | "youzan_product",
 *  "content": "&lt;p&gt;html&lt;/p&gt;", "share_url": "..", "indexpic": {image},
 *  "item_imgs": [{image}], "unit_price": {"now": "9.90", "origin": "12.00"}, "post_fee": "0.00",
 *  "num": 100, "sold_num": 3, "commentNum": 2, "buy_quota": 0, "is_favor": false,
 *  "skus": {sku bean} or absent, "messages": [{message bean}]}
 * </pre>
 */
public class DDCommodityBean extends DDBaseBean {
    private static final long serialVersionUID = 1L;

    /** The model slug of products sold through the Youzan shop. */
    public static final String MODEL_YOUZAN_PRODUCT = "youzan_product";

    public String id;
    public String title;
    public String alias;
    public String model_slug;
    public String content;
    public String share_url;
    public DDImage indexpic;
    public List<DDImage> item_imgs;
    /**
     * Prices stay the server's strings, such as "9.90", not numbers.
     */
    public DDUnitPrice unit_price;
    public String post_fee;
    public int num;
    public int sold_num;
    public int commentNum;
    public int buy_quota;
    public boolean is_favor;
    /**
     * Null when the product has no skus key.
     */
    public DDSkuBean skus;
    public List<DDMessageBean> messages;

    public static class DDUnitPrice extends DDBaseBean {
        private static final long serialVersionUID = 1L;

        public String now;
        public String origin;
    }

    /**
     * The product in the content item; null when there is none or it is not a product.
     */
    public static DDCommodityBean parse(DDContentBean contentBean) {
        // No item, or an item without JSON, gives null without parsing.
        if (contentBean == null || contentBean.json == null) {
            return null;
        }
        return DDJsonUtils.parseBean(contentBean.json, DDCommodityBean.class);
    }

    public String getCurrentPostFee() {
        // The fee as sent, a string such as "0.00"; may be null.
        return post_fee;
    }

    /**
     * True for a product of the Youzan model; it is carted and bought through the youzan/ routes.
     */
    public boolean isYouZanModel() {
        // Null-safe: a missing model_slug gives false.
        return TextUtils.equals(model_slug, MODEL_YOUZAN_PRODUCT);
    }
}
