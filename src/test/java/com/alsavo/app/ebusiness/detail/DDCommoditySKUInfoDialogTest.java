/*
 * Covers the SKU picker dialog that opens from the product page's SKU, cart and buy buttons. It
 * checks price, stock and quantity limits, the layout of long values, buyer-message validation,
 * adding to the cart and buying now. Each test opens a product page, taps a page button, and keeps
 * the dialog it shows. Some tests change the page fragment's product bean, which they read through
 * reflection, and then push it back with setData. The outcome is read from toasts, from the cart
 * lines the server returns, or from the started intent. A scenario for the YZ shop checks that
 * cart and buy go through its own cart path and its trade page.
 */
package com.alsavo.app.ebusiness.detail;

import static com.alsavo.ShopTestSupport.idleMainLooper;
import static com.alsavo.ShopTestSupport.productPage;
import static com.alsavo.ShopTestSupport.signIn;
import static com.alsavo.ShopTestSupport.text;
import static com.alsavo.ShopTestSupport.viewsOfType;
import static com.alsavo.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alsavo.app.ebusiness.bean.DDProductsInfo;
import com.alsavo.app.ebusiness.browser.DDEBBrowserFragment;
import com.alsavo.app.ebusiness.ui.activity.DDPhotosActivity;
import com.alsavo.app.ebusiness.ui.fragment.ConfirmOrderFragment;
import com.alsavo.app.ebusiness.ui.widget.DDTagsView;
import com.alsavo.baseui.activity.DDFragmentActivity;
import com.alsavo.ShopTestSupport.ShopServerRule;
import com.alsavo.commons.v2.bean.DDCommodityBean;
import com.alsavo.ebusiness.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** Jobs 8-10: the SKU picker of the product page, buyer messages, add to cart and buy now. */
@RunWith(RobolectricTestRunner.class)
public class DDCommoditySKUInfoDialogTest {

    /**
     * A new rule instance for each test, through which the tests reach the shop server and read
     * back cart lines and the base URL.
     */
    @Rule
    public final ShopServerRule server = new ShopServerRule();
    /**
     * Product page of the current test, set by open(); bean() and the started-intent checks read
     * it.
     */
    private Activity page;
    private ActivityController<DDFragmentActivity> pageController;
    /**
     * The SKU dialog most recently shown, set by openSku so setData and isShowing act on it.
     */
    private DDCommoditySKUInfoDialog dialog;

    @Test
    public void chosenSkuDrivesPriceStockAndQuantityLimits() throws Exception {
        View d = openSku("101", R.id.eb_ll_detail_sku);
        assertEquals(View.VISIBLE, d.findViewById(R.id.eb_view_commodity_action_cart_buy).getVisibility());
        // Before any SKU is chosen, stock shows the product total and the per-person quota.
        assertEquals("库存40件", text(d, R.id.eb_tv_sku_window_num));
        assertEquals("每人限购5件", text(d, R.id.eb_tv_sku_window_quota));
        tap(d, "蓝色");
        tap(d, "M");
        // Blue in M is SKU 10103, whose price shows the running time discount.
        assertEquals("¥99.00", text(d, R.id.eb_tv_sku_window_price)); // the time-discount price of 10103
        assertEquals("库存20件", text(d, R.id.eb_tv_sku_window_num));
        tap(d, "红色");
        assertEquals("¥89.00", text(d, R.id.eb_tv_sku_window_price));
        assertEquals("库存10件", text(d, R.id.eb_tv_sku_window_num));

        ViewGroup edit = (ViewGroup) d.findViewById(R.id.eb_dsel_sku_window_num_edit);
        // Child 2 of the quantity editor is the plus button: five taps from 1 would reach 6, so
        // the value is capped at the quota of 5 with a toast.
        step(edit, 2, 5);
        assertEquals("5", ((TextView) edit.getChildAt(1)).getText().toString());
        assertEquals("该商品每人限购5件", ShadowToast.getTextOfLatestToast());
        // Child 0 is the minus button: five taps from 5 would reach 0, so the value stops at 1
        // with a toast.
        step(edit, 0, 5);
        assertEquals("1", ((TextView) edit.getChildAt(1)).getText().toString());
        assertEquals("购买数量不能少于1件", ShadowToast.getTextOfLatestToast());

        bean().skus.maps.remove(3); // no SKU for 蓝色 L
        // The changed key contains the text "1_2", so a match on substrings would wrongly find it
        // for red; the chosen SKU must be matched value by value.
        bean().skus.maps.get(0).key = "1_21;2_4"; // 红色 M's is now one for a colour 21 in L: its key holds the text "1_2"
        tap(d, "蓝色");
        tap(d, "L");
        // With no SKU for blue L, an out-of-stock toast shows and stock falls back to the product
        // total.
        assertEquals("该规格暂时缺货", ShadowToast.getTextOfLatestToast());
        assertEquals("库存40件", text(d, R.id.eb_tv_sku_window_num));
        d.findViewById(R.id.eb_btn_commodity_add_cart).performClick();
        // Adding to the cart without a complete SKU choice is refused with a toast.
        assertEquals("请选择商品规格", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measures: a long value takes two lines
    public void longSkuValueTakesItsOwnRowAndTheNextRowStartsBelowIt() throws Exception {
        View d = openSku("101", R.id.eb_ll_detail_sku);
        DDCommodityBean bean = bean();
        bean.skus.types.get(0).values.get(0).v = "红色（加绒加厚款，附赠同色系帆布收纳袋一只，另送贺卡与礼盒包装）";
        // The long value is set on the loaded bean and re-rendered; idling the looper lets the tag
        // layout run before the sizes are read.
        dialog.setData(bean);
        idleMainLooper();
        DDTagsView colours = viewsOfType(d, DDTagsView.class).get(0);
        View red = colours.getChildAt(0);
        View blue = colours.getChildAt(1);
        assertTrue(red.getHeight() > blue.getHeight());
        // The next tag must start below the taller one and not overlap it, and the container must
        // be tall enough for both.
        assertTrue("blue starts below red", blue.getTop() >= red.getBottom());
        assertTrue("the tags fit", colours.getHeight() >= blue.getBottom());
    }

    @Test
    public void requiredMessageIsCheckedThenNativeCartGetsTheLine() throws Exception {
        // Adding to the cart needs a signed-in user.
        signIn();
        View d = openSku("101", R.id.eb_btn_commodity_add_cart);
        tap(d, "红色");
        tap(d, "L");
        confirm(d);
        // Message 0 is required; confirming with it empty shows a toast and sends nothing, so the
        // cart has no line yet.
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        assertNull(cartLine("cart/", "10102"));

        edit(d, 0).setText("小红");
        confirm(d);
        waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        // Once the cart accepts the line, the dialog closes.
        assertFalse(dialog.isShowing());
        assertEquals(1, cartLine("cart/", "10102").getInt("number"));
        assertEquals("小红", cartLine("cart/", "10102").getJSONObject("messages").getString("姓名"));
    }

    @Test
    public void buyNowNativeChecksEveryMessageTypeAndSendsTheUploadedImage() throws Exception {
        signIn();
        View d = openSku("102", R.id.eb_btn_commodity_buy);
        DDCommodityBean bean = bean();
        // The first message is made required after loading, and setData applies the change to the
        // dialog.
        bean.messages.get(0).required = 1; // the ID card, required
        dialog.setData(bean);
        edit(d, 0).setText("123");
        confirm(d);
        // A short value fails the ID-card format check before the other messages are looked at.
        assertEquals("身份证格式不正确", ShadowToast.getTextOfLatestToast());
        edit(d, 0).setText("11010119900307001X");
        edit(d, 3).setText("abc");
        confirm(d);
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        edit(d, 3).setText("xiaoming@example.com");
        ((EditText) message(d, 4).findViewById(R.id.et_purchase_message_text_multi)).setText("生日快乐");
        message(d, 1).findViewById(R.id.tv_purchase_message_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at zero, so 4 is May and the message becomes "2024-05-06".
        date.updateDate(2024, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        message(d, 2).findViewById(R.id.tv_purchase_message_date).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ViewGroup edit = (ViewGroup) d.findViewById(R.id.eb_dsel_sku_window_num_edit);
        // The plus button is tapped 15 times, from 1 to 16, which is more than the 15 in stock, so
        // confirm is refused.
        step(edit, 2, 15); // 16 > the 15 in stock
        confirm(d);
        assertEquals("商品库存不足", ShadowToast.getTextOfLatestToast());
        // 16 − 14 taps = 2, the number the order intent must carry.
        step(edit, 0, 14);

        // the camera, then the system picker, through DDPhotosActivity
        View image = message(d, 5);
        Activity camera = photos(image, R.id.ll_message_take);
        Bitmap shot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The camera result returns the bitmap in the "data" extra; the row then offers a retake.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("data", shot));
        assertEquals("重拍", text(image, R.id.tv_message_take));
        Activity picker = photos(image, R.id.ll_message_select_photos);
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A small temp file stands in for the picked picture; its content URI is returned to the
        // picker.
        File png = File.createTempFile("pick", ".png");
        FileOutputStream out = new FileOutputStream(png);
        out.write(new byte[]{1, 2, 3});
        out.close();
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // DDPhotosActivity finishes once it has handled the picker's result.
        assertTrue(picker.isFinishing());

        confirm(d);
        // The photo activities also start intents, so the wait skips those and takes the first
        // intent that names a fragment.
        Intent next = waitForStarted();
        assertEquals(ConfirmOrderFragment.class.getName(), next.getStringExtra(DDFragmentActivity.EXTRA_FRAGMENT));
        DDProductsInfo info = (DDProductsInfo) next.getSerializableExtra("products");
        assertEquals(2, info.products.get(0).number);
        Map<String, String> m = info.products.get(0).messages;
        assertEquals("11010119900307001X", m.get("身份证"));
        assertEquals("2024-05-06", m.get("送达日期"));
        assertEquals("14:30", m.get("送达时间"));
        assertEquals("xiaoming@example.com", m.get("邮箱"));
        assertEquals("生日快乐", m.get("刻字内容"));
        // The image message must hold the server's address for the upload, not the local file.
        assertTrue(m.get("刻字图样"), m.get("刻字图样").startsWith(server.baseUrl() + "images/upload-"));
    }

    @Test
    public void youzanProductSignsInFirstThenCartsAndBuysThroughYouzan() throws Exception {
        open("201");
        // Tapping buy on product 201 before signing in must not open the SKU picker; signing in
        // goes through the page controller.
        page.findViewById(R.id.eb_btn_commodity_buy).performClick();
        signIn(pageController);
        assertFalse(ShadowDialog.getLatestDialog() instanceof DDCommoditySKUInfoDialog);

        // A null id reuses the page that is already open.
        View d = openSku(null, R.id.eb_btn_commodity_add_cart);
        tap(d, "500g");
        confirm(d);
        waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        // The line lands on the server's YZ cart path, not the native cart.
        assertEquals(2, cartLine("youzan/cart/", "20101").getInt("number"));

        d = openSku(null, R.id.eb_btn_commodity_buy);
        tap(d, "1kg");
        confirm(d);
        Intent browser = waitForStarted();
        assertEquals(DDEBBrowserFragment.class.getName(), browser.getStringExtra(DDFragmentActivity.EXTRA_FRAGMENT));
        String url = browser.getStringExtra(DDEBBrowserFragment.EXTRA_URL);
        // Buy now opens the browser fragment on the server's trade page, with the trade number in
        // the query and the seller id at the end.
        assertTrue(url, url.startsWith(server.baseUrl() + "youzan/trade/?trade_no=") && url.endsWith("&seller_user_id=1001"));
    }

    /** Opens product id the way a cart line does and waits for it. */
    private void open(String id) throws Exception {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        pageController = productPage(launcher, id, "tpl_product").setup();
        page = pageController.get();
        // The page is only usable once its fragment has loaded the product bean.
        waitFor(() -> bean() != null);
    }

    /** Taps a button of the page (opening product id first, unless null); returns the SKU dialog's root. */
    private View openSku(String id, int button) throws Exception {
        if (id != null) {
            open(id);
        }
        // The button is tapped on the page itself, and the dialog it shows must be the SKU picker
        // and be showing.
        page.findViewById(button).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof DDCommoditySKUInfoDialog && shown.isShowing());
        dialog = (DDCommoditySKUInfoDialog) shown;
        return dialog.getWindow().getDecorView();
    }

    private DDCommodityBean bean() throws Exception {
        Object fragment = ((FragmentActivity) page).getSupportFragmentManager().findFragmentById(R.id.detail_container);
        // The product bean is a private field of the detail fragment, so reflection reads it.
        // Tests change that object directly, so the dialog sees the changes after setData.
        Field f = DDCommodityDetailFragment.class.getDeclaredField("mDDCommodityBean");
        f.setAccessible(true);
        return (DDCommodityBean) f.get(fragment);
    }

    /** Taps an image row of the image message; returns DDPhotosActivity as started by it. */
    private Activity photos(View image, int row) {
        image.findViewById(row).performClick();
        // getNextStartedActivity takes the intent off the queue, so each call of photos sees only
        // the intent from its own tap.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(DDPhotosActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DDPhotosActivity.class, intent).setup().get();
    }

    private Intent waitForStarted() throws Exception {
        final Intent[] started = new Intent[1];
        // The lambda cannot assign a local variable, so the intent is stored in a one-element
        // array. Each poll takes one intent off the queue.
        waitFor(() -> (started[0] = shadowOf(page).getNextStartedActivity()) != null
                && started[0].hasExtra(DDFragmentActivity.EXTRA_FRAGMENT)); // skips the picker's intents
        return started[0];
    }

    /** The server's cart line at path with skuId, or null. */
    private JSONObject cartLine(String path, String skuId) throws Exception {
        // Only the "valid" lines are searched; a line without a "sku" object is skipped.
        JSONArray valid = new JSONObject(server.request("GET", path, null)).getJSONArray("valid");
        for (int i = 0; i < valid.length(); i++) {
            JSONObject sku = valid.getJSONObject(i).optJSONObject("sku");
            if (sku != null && skuId.equals(sku.optString("sku_id"))) {
                return valid.getJSONObject(i);
            }
        }
        return null;
    }

    private static void tap(View v, String text) {
        // Recursively clicks every TextView in the tree whose text matches exactly, so a value
        // that appears twice is clicked twice.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            tap(((ViewGroup) v).getChildAt(i), text);
        }
    }

    private static void step(ViewGroup edit, int button, int times) {
        for (int i = 0; i < times; i++) {
            // Child index 0 is minus and 2 is plus; child 1 is the count text read by the
            // assertions.
            edit.getChildAt(button).performClick();
        }
    }

    private static void confirm(View d) {
        d.findViewById(R.id.eb_btn_commodity_confirm).performClick();
        // Validation and the toast may be posted to the main looper, so it is idled before toasts
        // are read.
        idleMainLooper();
    }

    private static View message(View d, int index) {
        // Messages are listed in the order of the bean's messages, so index n is message n.
        return ((ViewGroup) d.findViewById(R.id.ll_detail_message)).getChildAt(index);
    }

    private static EditText edit(View d, int index) {
        // Only single-line text messages have this field; the multi-line, date and image messages
        // are reached through message().
        return (EditText) message(d, index).findViewById(R.id.et_purchase_message_text);
    }
}
