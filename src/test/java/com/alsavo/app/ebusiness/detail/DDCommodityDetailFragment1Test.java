package com.alsavo.app.ebusiness.detail;

import static com.alsavo.ShopTestSupport.assertCountdownStopsWhenLeft;
import static com.alsavo.ShopTestSupport.findText;
import static com.alsavo.ShopTestSupport.productPage;
import static com.alsavo.ShopTestSupport.signIn;
import static com.alsavo.ShopTestSupport.text;
import static com.alsavo.ShopTestSupport.waitFor;
import static com.alsavo.ShopTestSupport.waitForStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alsavo.app.ebusiness.browser.DDEBBrowserFragment;
import com.alsavo.ShopTestSupport.ShopServerRule;
import com.alsavo.app.ebusiness.ui.fragment.ConfirmOrderFragment;
import com.alsavo.baseui.activity.DDFragmentActivity;
import com.alsavo.baseui.utils.DDScreenUtils;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.ebusiness.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Job 13: the second product page (tpl_product_1) through its controllers. */
@RunWith(RobolectricTestRunner.class)
public class DDCommodityDetailFragment1Test {

    @Rule
    public final ShopServerRule server = new ShopServerRule();
    private Activity launcher;
    private FragmentActivity page;
    private ActivityController<DDFragmentActivity> pageController;

    @Before
    public void setUp() {
        // A bare activity from which productPage starts the product screen.
        launcher = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // app_type is shared static config. Resetting it keeps a test's flavour from leaking into
        // the next.
        DDConfig.appConfig.appInfo.app_type = "standard";
    }

    @Test
    public void yzPageShowsPromotionsSharesFavoursAddsToCartAndBuys() throws Exception {
        signIn();
        final View root = open("ecommerce", "201");
        final ViewGroup promotions = (ViewGroup) root.findViewById(R.id.view_promotions);
        final View distribution = root.findViewById(R.id.eb_ll_commodity_distribution);
        // Promotions and the distribution link arrive from the server later, so both are awaited.
        waitFor(() -> promotions.getChildCount() == 3 && distribution.getVisibility() == View.VISIBLE);
        assertEquals("有赞土蜂蜜", text(root, R.id.eb_tv_commodity_title));
        assertEquals("￥50.00", text(root, R.id.eb_tv_commodity_price)); // the group-buy price
        // the iframe's width of "100%" takes the default video size
        assertEquals(DDScreenUtils.dpToPx(220), root.findViewById(R.id.id_video).getLayoutParams().height);

        // share and the distribution link open Android's chooser
        root.findViewById(R.id.eb_iv_detail_share).performClick();
        // next() takes the started intents in order, so each click is checked against its own
        // intent.
        assertEquals(Intent.ACTION_CHOOSER, next().getAction());
        distribution.performClick();
        // The chooser wraps the send intent in EXTRA_INTENT. Its link carries the signed-in member
        // 1001 as from_uid.
        Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("goods/honey201?from_uid=1001"));

        // customer service hands the shop's account on to the chat route
        root.findViewById(R.id.eb_iv_customer).performClick();
        // Nothing serves the chat route, so the logged URI is the only trace of the hand-over.
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("customer_service?id=9001")));

        // no context serves alsavo://favor: the router's error turns the icon back
        View favor = root.findViewById(R.id.eb_iv_collection);
        favor.performClick();
        // The router's error returns the icon to unselected and enabled, ready for another tap.
        assertFalse(favor.isSelected());
        assertTrue(favor.isEnabled());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("收藏接口出错")));

        // add to cart: the SKU picker in cart mode, then a line on the server
        root.findViewById(R.id.eb_iv_add_card).performClick();
        // Buy later reuses this same dialog, so this decor view is clicked again for the purchase.
        final View sku = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ViewGroup tags = (ViewGroup) sku.findViewById(R.id.dtsv_sku_content);
        tags.getChildAt(0).findViewById(R.id.tv_skus_item_content).performClick();
        sku.findViewById(R.id.eb_btn_commodity_confirm).performClick();
        // The cart line is checked on the server, then the toast; both come later.
        waitFor(() -> cartNumber("20101") == 2);
        waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));

        // buy: youzan/buy_now/, then the shop browser with the seller
        root.findViewById(R.id.eb_iv_buy).performClick();
        sku.findViewById(R.id.eb_btn_commodity_confirm).performClick();
        // The browser start happens after a server call, so it is awaited on the page.
        Intent browser = waitForStartedActivity(page);
        assertEquals(DDEBBrowserFragment.class.getName(), browser.getStringExtra(DDFragmentActivity.EXTRA_FRAGMENT));
        assertTrue(browser.getStringExtra(DDEBBrowserFragment.EXTRA_URL).endsWith("&seller_user_id=1001"));
    }

    @Test
    public void ecPageBuysThroughConfirmOrder() throws Exception {
        final View root = open("standard", "101");
        final ViewGroup promotions = (ViewGroup) root.findViewById(R.id.view_promotions);
        waitFor(() -> promotions.getChildCount() == 2); // reach discount, coupons
        assertEquals("￥89.00", text(root, R.id.eb_tv_commodity_price)); // the time discount

        // signed out, buy opens the sign-in screen first; then the SKU picker's buy goes to confirm order
        root.findViewById(R.id.eb_iv_buy).performClick();
        // The first buy only leads to sign-in. Only a buy after signing in opens the SKU picker.
        signIn(pageController);
        root.findViewById(R.id.eb_iv_buy).performClick();
        View sku = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        findText(sku, "红色").performClick();
        findText(sku, "M").performClick();
        ((EditText) sku.findViewById(R.id.et_purchase_message_text)).setText("小明");
        sku.findViewById(R.id.eb_btn_commodity_confirm).performClick();
        Intent confirm = waitForStartedActivity(page);
        assertEquals(ConfirmOrderFragment.class.getName(), confirm.getStringExtra(DDFragmentActivity.EXTRA_FRAGMENT));
        // Confirm order receives the chosen lines in the "products" extra.
        assertTrue(confirm.hasExtra("products"));
    }

    @Test
    public void ecPageShowsMemberDiscountAndAFlashSaleWithoutSkuPricesAndStaysOnResume() throws Exception {
        final View root = open("standard", "103");
        final ViewGroup promotions = (ViewGroup) root.findViewById(R.id.view_promotions);
        waitFor(() -> promotions.getChildCount() == 3); // group buy, auction and member discount
        assertTrue(findText(promotions, "会员享9折") != null);
        assertEquals("39.00", text(root, R.id.tv_limited_kill_price)); // no SKU prices: the product's own
        // signed out, only a Youzan shop closes the page for a flash sale on resume
        pageController.pause().resume();
        assertFalse(page.isFinishing());
        // This product keeps the embedded detail web view hidden.
        assertEquals(View.GONE, root.findViewById(R.id.eb_bbv_detail_web).getVisibility());

        // leaving the page stops the flash-sale countdown
        assertCountdownStopsWhenLeft(pageController, (TextView) root.findViewById(R.id.tv_limited_kill_seconds));
    }

    @Test
    public void yzPointsExchangeBeforeAnAuctionOpensOneGoodsPage() throws Exception {
        signIn();
        final View root = open("ecommerce", "202");
        final WebView web = (WebView) root.findViewById(R.id.eb_bbv_detail_web);
        waitFor(() -> web.getVisibility() == View.VISIBLE);
        // This product opens its Youzan goods page in the embedded web view.
        assertEquals("https://h5.youzan.com/v2/goods/tea202", shadowOf(web).getLastLoadedUrl());
    }

    /** Opens product id on the tpl_product_1 page as a cart line does and returns the page's root. */
    private View open(String appType, String id) throws Exception {
        DDConfig.appConfig.appInfo.app_type = appType;
        // setup() runs the page through create, start and resume.
        pageController = productPage(launcher, id, "tpl_product_1").setup();
        page = pageController.get();
        return page.getWindow().getDecorView();
    }

    private Intent next() {
        return shadowOf(page).getNextStartedActivity();
    }

    /** The number of sku_id on the server's Youzan cart. */
    private int cartNumber(String skuId) throws Exception {
        int n = 0;
        JSONArray lines = new JSONObject(server.request("GET", "youzan/cart/", null)).getJSONArray("valid");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject sku = lines.getJSONObject(i).optJSONObject("sku");
            // Lines without a sku, or of another sku, add nothing. Matching lines add their
            // number.
            n += sku != null && skuId.equals(sku.optString("sku_id")) ? lines.getJSONObject(i).optInt("number") : 0;
        }
        return n;
    }
}
