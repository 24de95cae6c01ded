package com.alsavo.app.ebusiness.utils;

import static org.junit.Assert.assertEquals;

import com.alsavo.app.ebusiness.bean.DDPropertiesInfo;
import com.alsavo.app.ebusiness.bean.DDSkuInfo;
import com.alsavo.base.utils.DDJsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DDSkuUtilsTest {

    @Test
    public void joinsPropertiesInTypeOrder() {
        DDSkuInfo sku = DDJsonUtils.parseBean("{\"sku_id\":11,\"properties_name_json\":"
                + "\"[{\\\"kid\\\":2,\\\"vid\\\":20,\\\"k\\\":\\\"尺码\\\",\\\"v\\\":\\\"L\\\"},"
                + "{\\\"kid\\\":1,\\\"vid\\\":10,\\\"k\\\":\\\"颜色\\\",\\\"v\\\":\\\"红色\\\"}]\"}", DDSkuInfo.class);
        assertEquals("颜色：红色 | 尺码：L", DDSkuUtils.getSkuInfoFromDDSkuInfo(sku));
    }

    @Test
    public void onePropertySetAloneReadsBack() {
        DDSkuInfo sku = new DDSkuInfo();
        sku.setProperties_name_json(DDJsonUtils.parseBean("{\"kid\":1,\"vid\":10,\"k\":\"颜色\",\"v\":\"红色\"}", DDPropertiesInfo.class));
        assertEquals("颜色：红色", DDSkuUtils.getSkuInfoFromDDSkuInfo(sku));
    }

    @Test
    public void noSkuOrNoPropertiesGiveEmptyText() {
        assertEquals("", DDSkuUtils.getSkuInfoFromDDSkuInfo(null));
        assertEquals("", DDSkuUtils.getSkuInfoFromDDSkuInfo(new DDSkuInfo()));
    }
}
