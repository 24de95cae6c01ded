package com.alsavo.commons.v2.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alsavo.base.utils.DDJsonUtils;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.v2.config.DDComponentConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DDCommodityBeanTest {

    private static final String COMPONENT = "{\"id\":\"product_detail\",\"item\":{"
            + "\"id\":\"p1\",\"title\":\"T恤\",\"alias\":\"tshirt\",\"model_slug\":\"youzan_product\","
            + "\"indexpic\":{\"url\":\"http://h/images/p1.png\",\"width\":10,\"height\":10},"
            + "\"unit_price\":{\"now\":\"9.90\",\"origin\":\"12.00\"},\"num\":5,\"buy_quota\":2,"
            + "\"skus\":{\"types\":[{\"k\":\"颜色\",\"kid\":1,\"values\":[{\"vid\":10,\"v\":\"红色\"}]}],"
            + "\"maps\":[{\"sku_id\":11,\"price\":\"9.90\",\"quantity\":3,\"key\":\"1_10\","
            + "\"properties_name\":\"1:10:颜色:红色\"}]},"
            + "\"messages\":[{\"name\":\"身份证\",\"type\":\"id_no\",\"required\":1}]}}";

    @Test
    public void parsesTheProductOfAComponent() throws Exception {
        DDComponentConfig config = new DDComponentConfig();
        config.id = "product_detail";
        DDComponentBean component = new DDComponentBean(new JSONObject(COMPONENT), config);
        assertEquals("p1", component.getItem().getId());
        assertEquals("T恤", component.getItem().getTitle());
        assertEquals("http://h/images/p1.png",
                DDJsonUtils.parseBean(component.getItem().getValue("indexpic"), DDImage.class).toString());

        DDCommodityBean bean = DDCommodityBean.parse(component.getItem());
        assertEquals("p1", bean.id);
        assertEquals("tshirt", bean.alias);
        assertTrue(bean.isYouZanModel());
        assertEquals("9.90", bean.unit_price.now);
        assertEquals("12.00", bean.unit_price.origin);
        assertEquals(5, bean.num);
        assertEquals(2, bean.buy_quota);
        assertEquals(10, bean.skus.types.get(0).values.get(0).vid);
        DDSkuBean.DDSkuMapsBean sku = bean.skus.maps.get(0);
        assertEquals("11", String.valueOf(sku.sku_id));
        assertEquals("1_10", sku.key);
        assertTrue(bean.messages.get(0).isRequired());
        assertFalse(bean.messages.get(0).isMultiple());
    }

    @Test
    public void componentWithoutItemGivesNoProduct() throws Exception {
        assertNull(new DDComponentBean(new JSONObject("{\"id\":\"product_detail\"}"), null).getItem());
        assertNull(DDCommodityBean.parse(null));
    }
}
