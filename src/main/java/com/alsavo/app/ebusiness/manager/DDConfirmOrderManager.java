/*
 * Maps confirm-order list positions onto page components. page_order fixes the component sequence,
 * and its commodity entry expands into commodityCount rows. Each view type is an index into
 * page_order, which resolves to a component name or a layout id. setCommodityCount or
 * getItemViewType must run before getLayoutIdsByType, because they lazily build the layout map and
 * locate the commodity slot.
 */
package com.alsavo.app.ebusiness.manager;

import com.alsavo.ebusiness.R;

import java.util.HashMap;
import java.util.Map;

public class DDConfirmOrderManager {
    public static final String COMPONENT_COMMODITY = "component_commodity";

    public static final String COMPONENT_INFO_TOTAL = "component_info_total";
    public static final String COMPONENT_NOTIFICATION = "component_notification";

    public static final String COMPONENT_ADDRESS_EXACT = "component_address_exact";
    public static final String COMPONENT_ADDRESS_EMPTY = "component_address_empty";

    public static final String COMPONENT_DIVIDER_HORIZONTAL_BLACK = "component_divider_horizontal_black";

    private int commodityCount = 0;
    private int commodityIndex = 3;//哪一个组件的商品列表，默认为第四个

    private Map<String, Integer> confirmOrderMap;

    /**
     * Each index here is a view type, so the two divider entries share a layout but get types 1
     * and 4.
     */
    private String[] page_order = {//组件显示的顺序
            COMPONENT_ADDRESS_EXACT,
            COMPONENT_DIVIDER_HORIZONTAL_BLACK,
            COMPONENT_COMMODITY,
            COMPONENT_INFO_TOTAL,
            COMPONENT_DIVIDER_HORIZONTAL_BLACK,
            COMPONENT_NOTIFICATION
    };

    private synchronized void init() {
        if (confirmOrderMap == null) {
            confirmOrderMap = new HashMap<>();
            confirmOrderMap.put(COMPONENT_ADDRESS_EMPTY, R.layout.eb_item_rv_confirm_order_address_empty);
            confirmOrderMap.put(COMPONENT_ADDRESS_EXACT, R.layout.eb_inner_common_address_exact);
            confirmOrderMap.put(COMPONENT_COMMODITY, R.layout.eb_item_rv_confirm_order_commodity);
            confirmOrderMap.put(COMPONENT_INFO_TOTAL, R.layout.eb_item_rv_confirm_order_info_total);
            confirmOrderMap.put(COMPONENT_NOTIFICATION, R.layout.eb_item_rv_confirm_order_notification);
            confirmOrderMap.put(COMPONENT_DIVIDER_HORIZONTAL_BLACK, R.layout.eb_inner_divider_horizontal_black);
            int indexTotal = page_order.length;
            for (int i = 0; i < indexTotal; i++) {
                // Compares references, which matches because the entries are this same constant;
                // for this order commodityIndex becomes 2.
                if (page_order[i] == COMPONENT_COMMODITY) {
                    commodityIndex = i;
                }
            }
        }
    }

    public void setCommodityCount(int commodityCount) {
        init();
        this.commodityCount = commodityCount;
    }

    public int getItemCount() {
        // The commodity slot is dropped and one row is added per commodity: with 3 commodities 6 -
        // 1 + 3 = 8 rows, and with none 5 rows.
        return page_order.length - 1 + commodityCount;
    }

    public int getItemViewType(int position) {
        init();
        return getOrderPosition(position);
    }

    /**
     * With commodityIndex 2 and 3 commodities, positions 0 and 1 give types 0 and 1, positions 2
     * to 4 give type 2, and 5, 6, 7 give 5-3+1=3, 4, 5; with no commodities position 2 gives 3.
     */
    private int getOrderPosition(int position) {
        if (position < commodityIndex) {
            return position;
        }
        if (commodityCount == 0) {
            return position + 1;
        }
        if (commodityIndex + commodityCount > position) {//位于商品列表的区间内
            return commodityIndex;
        }
        return position - commodityCount + 1;
    }

    public String getComponentNameByType(int viewType) {
        return page_order[viewType];
    }

    public int getLayoutIdsByType(int viewType) {
        // Fails while init has not run, since confirmOrderMap is still null then.
        return confirmOrderMap.get(page_order[viewType]);
    }
}
