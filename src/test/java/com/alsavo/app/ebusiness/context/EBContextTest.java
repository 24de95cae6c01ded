package com.alsavo.app.ebusiness.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alsavo.app.ebusiness.Factory.DDEBFactory;
import com.alsavo.app.ebusiness.presenter.shoppingTrolley.ShoppingTrolleyECPresenter;
import com.alsavo.app.ebusiness.presenter.shoppingTrolley.ShoppingTrolleyYouZanPresenter;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.config.DDModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EBContextTest {

    @Before
    public void loadConfig() {
        DDConfig.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void shippedConfigIsTheNativeShopWithUserCentreFirst() {
        assertTrue(EBContext.isEC());
        assertFalse(EBContext.isYouZan());
        assertTrue(DDEBFactory.getShoppingTrolleyPresenter() instanceof ShoppingTrolleyECPresenter);
        assertEquals(DDModule.TYPE_USERCENTER, DDConfig.moduleList.get(0).type);
        assertEquals(DDModule.TYPE_CART, DDConfig.moduleList.get(1).type);
        assertEquals("tpl_product_1", DDConfig.getModelConfig("youzan_product").component_ui);
        assertEquals("product_detail", DDConfig.getDetailContainerComponentConfig().id);
        assertTrue(DDConfig.appConfig.api_base.endsWith("/"));
        assertEquals("", DDConfig.appConfig.push_token);
    }

    @Test
    public void youzanFlavoursAndOthers() {
        DDConfig.appConfig.appInfo.app_type = "ecommerce";
        assertTrue(EBContext.isYouZan());
        assertFalse(EBContext.isEC());
        assertTrue(DDEBFactory.getShoppingTrolleyPresenter() instanceof ShoppingTrolleyYouZanPresenter);

        DDConfig.appConfig.appInfo.app_type = "youzanlite";
        assertTrue(EBContext.isYouZan());
        assertFalse(EBContext.isEC());

        // media and unknown types are neither flavour
        for (String type : new String[]{"media", "Standard", null}) {
            DDConfig.appConfig.appInfo.app_type = type;
            assertFalse(EBContext.isYouZan());
            assertFalse(EBContext.isEC());
        }
    }
}
