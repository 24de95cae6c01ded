/*
 * Tests the shopping cart screen under Robolectric in two app types, "standard" and "ecommerce",
 * against ShopServerRule's cart. open sets the app type, signs in, finds the cart module, launches
 * it in DDModuleActivity and waits for its lines; ctl and root keep that screen for the helpers.
 * Every tap helper idles the main looper by IDLE_STEP so posted work runs, and totals are polled
 * through the total text. Tests also change the server directly: one edits a cart line through
 * server.request and another stops the server.
 */
package com.alsavo.app.ebusiness.ui.fragment;

import static com.alsavo.ShopTestSupport.findShownText;
import static com.alsavo.ShopTestSupport.signIn;
import static com.alsavo.ShopTestSupport.text;
import static com.alsavo.ShopTestSupport.waitFor;
import static com.alsavo.ShopTestSupport.waitForStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavo.ShopTestSupport.ShopServerRule;
import com.alsavo.app.ebusiness.bean.DDProductsInfo;
import com.alsavo.app.ebusiness.browser.DDEBBrowserFragment;
import com.alsavo.baseui.activity.DDFragmentActivity;
import com.alsavo.baseui.activity.DDModuleActivity;
import com.alsavo.baseui.listview.ListViewLayout;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.ebusiness.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 3-6: the cart, signed out and in, checks and totals, quantities, deletes and settle, in both flavours. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ShoppingTrolleyFragmentTest {

    /** Each wait and tap moves the main looper's clock on by this much. */
    private static final Duration IDLE_STEP = Duration.ofMillis(20);

    /**
     * Started and stopped around each test, so cart changes made through the screen or by request
     * stay within one test.
     */
    @Rule
    public final ShopServerRule server = new ShopServerRule();
    /**
     * Set by open, or by the signed-out test, and read by every helper below.
     */
    private ActivityController<? extends Activity> ctl;
    private View root;

    @Test
    public void signedOutShowsSignInAndAfterSignInTheLinesLoad() throws Exception {
        Activity home = Robolectric.buildActivity(DDModuleActivity.class).setup().get();
        DDController.goToShoppingCartModule(home, new Intent(), null);
        ctl = Robolectric.buildActivity(DDFragmentActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        root = ctl.get().getWindow().getDecorView();
        // No view changes while signed out, so there is no condition to wait for. It sleeps ten
        // times and idles each time, giving any server answer time to land before the login view
        // is checked.
        for (int i = 0; i < 10; i++) { // time for any answer from the server
            Thread.sleep(50);
            idle();
        }
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_login_root).getVisibility());
        assertEquals(View.GONE, list().getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.view_options).getVisibility());

        root.findViewById(R.id.btn_login_action).performClick();
        // signIn works on the open cart screen, which then loads the lines without being rebuilt.
        signIn(ctl);
        waitFor(() -> rows() == 4 && row(3) != null, IDLE_STEP); // 2 valid, the invalid title, 1 invalid
        assertEquals(View.GONE, root.findViewById(R.id.ll_login_root).getVisibility());
        assertEquals("纯棉圆领T恤", text(row(0), R.id.eb_tv_commodity_title));
        assertEquals("颜色:红色;尺码:M", text(row(0), R.id.eb_tv_commodity_attribute));
        assertEquals("商品已下架或库存不足", text(row(3), R.id.eb_tv_commodity_info_price));
    }

    @Test
    public void checksTotalsAndQuantitiesEC() throws Exception {
        // The quantity ends at 1 after stepping down, so checking all gives 89×1 + 59×1 = 148.0.
        checksTotalsAndQuantities("standard", 89, 2, 5, "148.0"); // 101 x2 at 89 (quota 5), 102 x1 at 59
    }

    @Test
    public void checksTotalsAndQuantitiesYouZan() throws Exception {
        // The invalid 202 line does not count, so checking all gives 58×1 = 58.0.
        checksTotalsAndQuantities("ecommerce", 58, 1, 3, "58.0"); // 201 x1 (quota 3), 202 invalid
    }

    /**
     * With EC values, checking row 0 gives 89×2 = 178.0. Each plus then gives 267.0, 356.0 and
     * 445.0 up to the quota of 5, where the next plus only toasts. Each minus gives back 356.0
     * down to 89.0, and a minus at 1 only toasts.
     */
    private void checksTotalsAndQuantities(String appType, int price, int number, int quota, String all) throws Exception {
        open(appType);
        click(row(0), R.id.eb_fl_trolley_select); // the tap area around the box
        // Concatenating an int with ".0" gives text such as "178.0", which waitForTotal compares
        // after the yuan sign.
        waitForTotal(price * number + ".0");
        for (int n = number + 1; n <= quota; n++) {
            stepper(0, 4);
            waitForTotal(price * n + ".0"); // EC: each change is a PUT; one at a time keeps the replies in order
        }
        stepper(0, 4);
        assertEquals("该商品每人限购" + quota + "件", ShadowToast.getTextOfLatestToast());
        for (int n = quota - 1; n >= 1; n--) {
            stepper(0, 0);
            waitForTotal(price * n + ".0");
        }
        stepper(0, 0);
        assertEquals("商品数量不能再少了", ShadowToast.getTextOfLatestToast());
        // Child 2 of the stepper is the count, which stays at 1 after the refused minus.
        assertEquals("1", ((TextView) stepperView(0).getChildAt(2)).getText().toString());
        for (int child : new int[]{0, 2, 4}) { // minus, count and plus are as tall as the stepper
            assertEquals(stepperView(0).getHeight(), stepperView(0).getChildAt(child).getHeight());
        }

        // Unchecking the only checked line brings the total to zero. Select all then checks every
        // valid line, row 0 among them.
        click(row(0), R.id.eb_cb_trolley_select);
        waitForTotal("0.0");
        click(root, R.id.eb_cb_trolley_select_all);
        waitForTotal(all);
        assertTrue(((android.widget.CheckBox) row(0).findViewById(R.id.eb_cb_trolley_select)).isChecked());
    }

    @Test
    public void deletesOneTheCheckedAndTheInvalidEC() throws Exception {
        // Takes the second valid line on the server and sets its number to 5 before the screen
        // opens, so the screen loads that number.
        JSONObject cup = new JSONObject(server.request("GET", "cart/", null)).getJSONArray("valid").getJSONObject(1);
        server.request("PUT", "cart/", "[{\"id\":\"" + cup.getString("id") + "\",\"number\":5}]");
        open("standard");
        click(row(0), R.id.eb_tv_trolley_delete);
        confirm();
        // Deleting one line takes the rows from 4 to 3.
        waitFor(() -> rows() == 3, IDLE_STEP);
        assertEquals("不锈钢保温杯 500ml", text(row(0), R.id.eb_tv_commodity_title));
        stepper(0, 4); // the row of the T-shirt (quota 5) now shows the cup (stock 15, no quota)
        // The count goes from 5 to 6 because the cup has no quota.
        assertEquals("6", ((TextView) stepperView(0).getChildAt(2)).getText().toString());
        deleteCheckedAndClearInvalid();
    }

    @Test
    public void aDeleteThatFailsKeepsTheLinesEC() throws Exception {
        open("standard");
        // The server stops after the lines are shown, so the delete request fails while the list
        // is already on screen.
        server.stop();
        click(row(0), R.id.eb_tv_trolley_delete);
        confirm();
        waitFor(() -> "删除商品失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), IDLE_STEP);
        // Counts rows without the footer, like rows, so the four rows are still all there.
        assertEquals(4, list().getAdapter().getCount() - list().getFooterViewsCount());
    }

    @Test
    public void deletesTheCheckedAndTheInvalidYouZan() throws Exception {
        open("ecommerce");
        deleteCheckedAndClearInvalid();
    }

    /** From one valid line and one invalid: edit mode, check all, delete; then clear the invalid. */
    private void deleteCheckedAndClearInvalid() throws Exception {
        // The shown toggle is found by its text, and tapping it changes the settle button into the
        // delete action checked next.
        findShownText(root, "编辑").performClick();
        TextView settle = root.findViewById(R.id.eb_btn_trolley_settlement);
        assertEquals("删除", settle.getText().toString());
        settle.performClick();
        // With nothing checked the button only toasts and shows no dialog, so confirm waits until
        // after select all.
        assertEquals("您还没有选择商品", ShadowToast.getTextOfLatestToast());
        click(root, R.id.eb_cb_trolley_select_all);
        settle.performClick();
        confirm();
        // After deleting the valid line, two rows are left (the invalid title and the invalid
        // line) and the options bar is hidden.
        waitFor(() -> rows() == 2 && root.findViewById(R.id.view_options).getVisibility() == View.GONE, IDLE_STEP);

        // Row 0 is now the invalid title, and its clear button removes the invalid lines after a
        // confirm, which leaves the cart empty.
        click(row(0), R.id.eb_btn_trolley_clear_invalid);
        confirm();
        waitFor(() -> findShownText(root, "购物车还是空的，去逛逛吧") != null, IDLE_STEP);
    }

    @Test
    public void lineTapOpensTheProductAndSettleOpensConfirmOrderEC() throws Exception {
        open("standard");
        row(0).performClick();
        Intent product = waitForStartedActivity(ctl.get(), IDLE_STEP);
        // The product opens in the fragment that the controller gives for the "tpl_product_1"
        // template, and its detail bean carries item id 101.
        assertEquals(DDController.getEbusinessFragment("tpl_product_1").getClass().getName(), // youzan_product's template
                product.getStringExtra(DDFragmentActivity.EXTRA_FRAGMENT));
        assertEquals("101", ((DDComponentBean) product.getSerializableExtra("detail")).item.id);

        click(root, R.id.eb_cb_trolley_select_all);
        // 89×2 + 59 = 237.0 for the two valid EC lines.
        waitForTotal("237.0");
        root.findViewById(R.id.eb_btn_trolley_settlement).performClick();
        Intent next = waitForStartedActivity(ctl.get(), IDLE_STEP);
        assertEquals(ConfirmOrderFragment.class.getName(), next.getStringExtra(DDFragmentActivity.EXTRA_FRAGMENT));
        DDProductsInfo products = (DDProductsInfo) next.getSerializableExtra("products");
        assertEquals(2, products.products.size()); // the line without a SKU too
        assertEquals(237f, products.total, 0.001);
    }

    @Test
    public void settleYouZanOpensTheCheckoutUrl() throws Exception {
        open("ecommerce");
        click(row(0), R.id.eb_cb_trolley_select);
        root.findViewById(R.id.eb_btn_trolley_settlement).performClick();
        Intent next = waitForStartedActivity(ctl.get(), IDLE_STEP);
        assertEquals(DDEBBrowserFragment.class.getName(),
                next.getStringExtra(DDFragmentActivity.EXTRA_FRAGMENT));
        // The app type "ecommerce" settles in the browser at the server's trade path, with the URL
        // as the message if the check fails.
        assertTrue(next.getStringExtra("url"), next.getStringExtra("url").startsWith(server.baseUrl() + "youzan/trade/?trade_no="));
    }

    /** Signed in, the launcher with the cart module, once its lines are shown. */
    private void open(String appType) throws Exception {
        // app_type is a global config field. It is set before signIn and the launch so that both
        // read the chosen type.
        DDConfig.appConfig.appInfo.app_type = appType;
        signIn();
        DDModule cart = null;
        // Keeps the last module of the cart type; cart stays null if the config has none.
        for (DDModule m : DDConfig.moduleList) {
            cart = DDModule.TYPE_CART.equals(m.type) ? m : cart;
        }
        ctl = Robolectric.buildActivity(DDModuleActivity.class,
                new Intent().putExtra("module", cart).setClassName("com.alsavo.ebusiness", DDModuleActivity.class.getName())).setup();
        root = ctl.get().getWindow().getDecorView();
        // More than one row means the lines have loaded, not just a single row.
        waitFor(() -> rows() > 1, IDLE_STEP);
    }

    private ListView list() {
        return ((ListViewLayout) root.findViewById(R.id.eb_lvl_trolley_shopping)).getListView();
    }

    /**
     * The list's count includes footer views, and these are taken off so the number covers only
     * cart rows.
     */
    private int rows() {
        return list().getCount() - list().getFooterViewsCount();
    }

    /**
     * Reads the ListView's laid-out children, so indexes count from the first row on screen; the
     * tall screen qualifier on the class leaves room for every row.
     */
    private View row(int i) {
        return list().getChildAt(i);
    }

    private ViewGroup stepperView(int i) {
        return row(i).findViewById(R.id.eb_tel_trolley_shopping_number);
    }

    /** Taps the stepper of row i: child 0 is minus, 4 is plus. */
    private void stepper(int i, int child) {
        stepperView(i).getChildAt(child).performClick();
        idle();
    }

    private void click(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    private void confirm() {
        // The newest AlertDialog is the confirm that the delete or clear action just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void waitForTotal(String total) throws Exception {
        waitFor(() -> text(root, R.id.eb_tv_common_price_total).equals("¥" + total), IDLE_STEP);
    }

    /**
     * Moves the main looper's clock on by IDLE_STEP and runs the tasks that fall due in that time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(IDLE_STEP);
    }
}
