package com.alsavo.app.ebusiness.bean;

import com.alsavo.commons.bean.DDBaseBean;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A product to cart, settle or buy. Sent as JSON with the field names as keys:
 * {"product": "p1", "sku_id": "11", "number": 2, "msg": {"0": "first message", ...},
 *  "promotion_id": "..", "promotion_type": "group_buy"}.
 */
public class DDProductParamBean extends DDBaseBean {
    private static final long serialVersionUID = 1L;

    private String product;
    private String sku_id;
    private int number;
    /** The buyer messages by their position in the product's message list. */
    private Map<String, String> msg;
    private String promotion_id;
    private String promotion_type;

    public DDProductParamBean(String product, int number) {
        this.product = product;
        this.number = number;
    }

    /**
     * With the two-argument constructor sku_id stays null.
     */
    public DDProductParamBean(String product, String sku_id, int number) {
        this(product, number);
        this.sku_id = sku_id;
    }

    public String getProduct() {
        return product;
    }

    public String getSku_id() {
        return sku_id;
    }

    public int getNumber() {
        return number;
    }

    /**
     * The values come in the order of the product's messages, so each is keyed by its position.
     */
    public void setMsg(List<String> values) {
        // A null or empty list leaves msg null, not an empty map.
        if (values == null || values.isEmpty()) {
            msg = null;
            return;
        }
        // LinkedHashMap keeps the keys in position order: ["a", "b"] gives {"0": "a", "1": "b"}.
        msg = new LinkedHashMap<>();
        for (int i = 0; i < values.size(); i++) {
            msg.put(String.valueOf(i), values.get(i));
        }
    }

    /**
     * The promotion the product is carted or bought under (group buy, timed discount, kill buy).
     */
    public void setDDPromotion(DDPromotion promotion) {
        // A null promotion clears both fields, so an earlier promotion is not sent along.
        promotion_id = promotion == null ? null : promotion.id;
        promotion_type = promotion == null ? null : promotion.type;
    }
}
