/*
 * Drives the product routes through DDUriController.openUri on a bare Activity and checks what
 * each one opens. The cart and buy routes show the SKU picker dialog, buying goes on to the
 * order-confirmation screen, and a module alias either returns the detail fragment or starts the
 * detail screen. picker() polls until the SKU dialog is showing and returns its view tree, and
 * pickFirst() taps values inside that tree, so each SKU test calls picker() before pickFirst().
 * Loading is asynchronous, so assertions that depend on it go through ShopTestSupport's waitFor.
 */
package com.alsavo.app.ebusiness.uri;

import static com.alsavo.ShopTestSupport.idleMainLooper;
import static com.alsavo.ShopTestSupport.text;
import static com.alsavo.ShopTestSupport.waitFor;
import static com.alsavo.ShopTestSupport.waitForStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alsavo.ShopTestSupport.ShopServerRule;
import com.alsavo.app.ebusiness.detail.DDCommodityDetailFragment1;
import com.alsavo.app.ebusiness.detail.DDCommoditySKUInfoDialog;
import com.alsavo.app.ebusiness.ui.fragment.ConfirmOrderFragment;
import com.alsavo.baseui.activity.DDFragmentActivity;
import com.alsavo.commons.v2.bean.DDParams;
import com.alsavo.dduri.DDUriController;
import com.alsavo.ebusiness.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 14: alsavo://product/buy|cart?id= and alsavo://youzan/module?alias=, as registered by the app. */
@RunWith(RobolectricTestRunner.class)
public class ProductRoutesTest {

    @Rule
    public final ShopServerRule server = new ShopServerRule();
    private Activity activity;

    @Before
    public void setUp() {
        // A plain set-up Activity is enough as the context for openUri, and any activity the route
        // starts is read back from its shadow.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void cartRouteOpensThePickerAtThePromotionPriceAndAddsTheLine() throws Exception {
        DDUriController.openUri(activity, "alsavo://product/cart?id=201");
        View sku = picker();
        assertEquals(View.VISIBLE, sku.findViewById(R.id.eb_view_commodity_action_confirm).getVisibility());
        assertTrue(text(sku, R.id.eb_tv_sku_window_price).contains("50.00")); // the group-buy price
        pickFirst(sku, 0);
        sku.findViewById(R.id.eb_btn_commodity_confirm).performClick();
        // Confirming the cart picker ends with a toast rather than a new screen, so the test polls
        // the latest toast text.
        waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void buyRouteSettlesToConfirmOrderAndNothingOpensWithoutId() throws Exception {
        // Without an id the route must do nothing: after the main looper idles, there may be
        // neither a dialog nor a started activity.
        DDUriController.openUri(activity, "alsavo://product/buy");
        idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());

        DDUriController.openUri(activity, "alsavo://product/buy?id=101");
        View sku = picker();
        pickFirst(sku, 0);
        // A first value is chosen for each of the two SKU types this product shows, types 0 and 1.
        pickFirst(sku, 1);
        // The first purchase-message row gets text before confirming.
        ViewGroup messages = (ViewGroup) sku.findViewById(R.id.ll_detail_message);
        ((EditText) messages.getChildAt(0).findViewById(R.id.et_purchase_message_text)).setText("小明");
        sku.findViewById(R.id.eb_btn_commodity_confirm).performClick();
        // Buying starts DDFragmentActivity naming ConfirmOrderFragment in EXTRA_FRAGMENT and
        // carrying a products extra.
        Intent confirm = waitForStartedActivity(activity);
        assertEquals(ConfirmOrderFragment.class.getName(), confirm.getStringExtra(DDFragmentActivity.EXTRA_FRAGMENT));
        assertTrue(confirm.hasExtra("products"));
    }

    @Test
    public void youzanModuleReturnsTheFragmentOrOpensTheDetailScreen() throws Exception {
        // With __is_fragment=1, openUri returns the fragment instead of starting a screen, which
        // is why its result is cast.
        Fragment fragment = (Fragment) DDUriController.openUri(activity, "alsavo://youzan/module?alias=honey201&__is_fragment=1");
        assertTrue(fragment instanceof DDCommodityDetailFragment1); // youzan_product's template is tpl_product_1
        // The embedded fragment is created without a back icon, and the route's query parameters
        // arrive in the DDParams stored under params.
        assertTrue(fragment.getArguments().getBoolean("isNotHaveBackIcon"));
        assertEquals("honey201", ((DDParams) fragment.getArguments().getSerializable("params")).getParams().get("alias"));

        // Without the flag, the same alias starts an activity whose EXTRA_FRAGMENT names the
        // detail fragment.
        DDUriController.openUri(activity, "alsavo://youzan/module?alias=honey201");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DDCommodityDetailFragment1.class.getName(), intent.getStringExtra(DDFragmentActivity.EXTRA_FRAGMENT));
        // The captured intent is replayed into a real DDFragmentActivity so the detail page loads,
        // and the test then waits for the product title to appear.
        final View page = Robolectric.buildActivity(DDFragmentActivity.class, intent).setup().get().getWindow().getDecorView();
        waitFor(() -> "有赞土蜂蜜".equals(text(page, R.id.eb_tv_commodity_title)));
    }

    /** The SKU picker the route shows once the product and its promotions are loaded. */
    private static View picker() throws Exception {
        // Both checks are needed: the latest dialog may be of another type, or may not be showing
        // yet.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DDCommoditySKUInfoDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Taps the first value of the SKU type at index type. */
    private static void pickFirst(View sku, int type) {
        // ll_sku_skus holds one row per SKU type, and each row's dtsv_sku_content holds that
        // type's values, so pickFirst(sku, 1) taps the first value of the second type.
        ViewGroup types = (ViewGroup) sku.findViewById(R.id.ll_sku_skus);
        ViewGroup values = (ViewGroup) types.getChildAt(type).findViewById(R.id.dtsv_sku_content);
        values.getChildAt(0).findViewById(R.id.tv_skus_item_content).performClick();
    }
}
