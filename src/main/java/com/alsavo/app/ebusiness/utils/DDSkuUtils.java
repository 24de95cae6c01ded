/*
 * Builds a readable SKU label by sorting the SKU's properties and joining each "key：value" pair
 * with " | ".
 */
package com.alsavo.app.ebusiness.utils;

import com.alsavo.app.ebusiness.bean.DDPropertiesInfo;
import com.alsavo.app.ebusiness.bean.DDSkuInfo;

import java.util.Collections;
import java.util.List;

public class DDSkuUtils {

    /**
     * 拼凑sku属性（排序后以 | 分隔）
     */
    public static String getSkuInfoFromDDSkuInfo(DDSkuInfo sku_info) {
        if (sku_info == null) {
            return "";
        }
        List<DDPropertiesInfo> mDDPropertiesInfoList = sku_info.getProperties_name_json();
        if (mDDPropertiesInfoList == null || mDDPropertiesInfoList.size() <= 0) {
            return "";
        }
        StringBuilder skuInfoSB = new StringBuilder();
        // The sort is in place, so the list held by sku_info is reordered as a side effect; the
        // order comes from DDPropertiesInfo's own comparison.
        Collections.sort(mDDPropertiesInfoList);
        for (DDPropertiesInfo propertiesInfo :
                mDDPropertiesInfoList) {
            if (skuInfoSB.length() > 0) {
                skuInfoSB.append(" | ");
            }
            // For sorted entries (k=A, v=1) and (k=B, v=2), the result is "A：1 | B：2", using the
            // full-width colon.
            skuInfoSB.append(propertiesInfo.getK()).append("：").append(propertiesInfo.getV());
        }
        return skuInfoSB.toString();
    }

}
