/*
 * Runs confirm order as reached from a settled cart, with the address, coupon and submit steps and
 * the address list and edit screens. openConfirmOrder settles one line for product 101 through the
 * cart API, passes the result to the controller, and hosts the resulting fragment in a
 * DDFragmentActivity. Every screen these steps start is taken from the application's
 * started-intent queue and built the same way. The async API replies land in the one-slot reply
 * array, which the tests reset and then poll. The last test leaves screens before their replies
 * arrive and checks that the broadcasts and the pay screen still happen.
 */
package com.alsavo.app.ebusiness.ui.fragment;

import static com.alsavo.ShopTestSupport.idleMainLooper;
import static com.alsavo.ShopTestSupport.sent;
import static com.alsavo.ShopTestSupport.text;
import static com.alsavo.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alsavo.ShopTestSupport.ShopServerRule;
import com.alsavo.app.ebusiness.bean.DDDeliveryAddress;
import com.alsavo.app.ebusiness.bean.DDOrdersInfo;
import com.alsavo.app.ebusiness.bean.DDProductParamBean;
import com.alsavo.app.ebusiness.bean.DDProductsInfo;
import com.alsavo.app.ebusiness.rest.DDAddressRest;
import com.alsavo.app.ebusiness.rest.DDCartRest;
import com.alsavo.base.http.v2.res.ArrayRCB;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.baseui.activity.DDFragmentActivity;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.control.DDController;
import com.alsavo.ebusiness.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs 15 and 16: confirm order from a settled cart, the coupon, submit, and the addresses. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmOrderFragmentTest {

    @Rule
    public final ShopServerRule server = new ShopServerRule();
    /**
     * One slot shared by all async replies; it is cleared before each call so a waitFor cannot see
     * an earlier value.
     */
    private final Object[] reply = new Object[1];

    @Test
    public void noAddressThenAddOneThenCouponThenSubmit() throws Exception {
        DDAddressRest.getDeliveryAddress(new ArrayRCB<DDDeliveryAddress>() {
            public void onSuccess(ArrayList<DDDeliveryAddress> list) { reply[0] = list; }
            public void onError(NetCode code) { }
        });
        waitFor(() -> reply[0] != null);
        final List<Object> deleted = new ArrayList<>();
        for (DDDeliveryAddress a : (List<DDDeliveryAddress>) reply[0]) {
            DDAddressRest.deleteDeliveryAddress(a, new ObjectRCB<JSONObject>() {
                public void onSuccess(JSONObject t) { deleted.add(t); }
                public void onError(NetCode code) { }
            });
        }
        // The shop starts with two addresses; both must be deleted before confirm order opens, so
        // the empty-address state shows.
        waitFor(() -> deleted.size() == 2);
        final Activity confirm = openConfirmOrder().get();
        waitFor(() -> confirm.findViewById(R.id.eb_ll_confirm_order_address_empty).getVisibility() == View.VISIBLE);
        // The total for two of SKU 10101, before any coupon.
        assertEquals("¥188.0", text(confirm, R.id.eb_tv_common_price_total));

        confirm.findViewById(R.id.v_add_address).performClick();
        Activity edit = next(EditAddressFragment.class);
        ((EditText) edit.findViewById(R.id.eb_et_edit_address_consignee)).setText("小红");
        save(edit);
        // Saving with a name but no phone is refused with a toast.
        assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.eb_et_edit_address_phone)).setText("13900000002");
        edit.findViewById(R.id.tv_edit_address_district).performClick();
        // The district picker has three levels; each time the first item is chosen, and the looper
        // is idled so the next level's dialog opens.
        for (int level = 0; level < 3; level++) {
            shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
            idleMainLooper();
        }
        assertEquals("北京市 东城区", text(edit, R.id.tv_edit_address_district));
        ((EditText) edit.findViewById(R.id.eb_et_edit_address_detail)).setText("长安街 1 号");
        save(edit);
        // After the save, confirm order picks up the new address, and the empty-address block is
        // hidden.
        waitFor(() -> "小红".equals(text(confirm, R.id.eb_tv_common_address_name)));
        assertEquals(View.GONE, confirm.findViewById(R.id.eb_ll_confirm_order_address_empty).getVisibility());

        // the first (and only) coupon, 满50减10元券, re-settles
        confirm.findViewById(R.id.view_preferential).performClick();
        RecyclerView rv = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv);
        idleMainLooper();
        rv.getChildAt(0).performClick();
        // Choosing the coupon re-settles the order: 188.0 − 10 = 178.0.
        waitFor(() -> "¥178.0".equals(text(confirm, R.id.eb_tv_common_price_total)));

        ((EditText) confirm.findViewById(R.id.eb_et_confirm_order_message)).setText("周末送");
        confirm.findViewById(R.id.eb_btn_confirm_order_settlement).performClick();
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> confirm.isFinishing());
        // The order-create broadcast carries the new order with the coupon total and the buyer
        // message.
        Intent created = sent(DDConstants.ACTION_ORDER_CREATE);
        DDOrdersInfo order = (DDOrdersInfo) created.getSerializableExtra("order_info");
        assertEquals(178.0, order.total, 0.001);
        assertEquals("周末送", order.message);
        // ... and the pay screen opens with the new order
        Intent pay = null;
        // Drains the queue and keeps the last intent started, which must be the pay screen for the
        // same order number.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            pay = i;
        }
        assertEquals(PayOrderFragment.class.getName(), pay.getStringExtra(DDFragmentActivity.EXTRA_FRAGMENT));
        assertEquals(order.order_no, ((DDOrdersInfo) pay.getSerializableExtra("order_info")).order_no);
    }

    @Test
    public void editSelectAndDeleteFromTheList() throws Exception {
        final Activity confirm = openConfirmOrder().get();
        // The default address is shown first.
        waitFor(() -> shows(confirm, "文三路 100 号"));

        confirm.findViewById(R.id.eb_ll_common_address_exact).performClick();
        Activity list = next(AddressListFragment.class);
        final RecyclerView rv = (RecyclerView) list.findViewById(R.id.eb_rv_address_list);
        // The list must have both addresses bound before a row is tapped.
        waitFor(() -> rv.getChildCount() == 2);
        rv.getChildAt(0).findViewById(R.id.eb_btn_address_list_edit).performClick();
        Activity edit = next(EditAddressFragment.class);
        ((EditText) edit.findViewById(R.id.eb_et_edit_address_detail)).setText("文三路 200 号");
        save(edit);
        // Editing the shown address updates confirm order without reselecting.
        waitFor(() -> shows(confirm, "文三路 200 号"));

        // The list reloads after the edit, so the wait is for the second row to show the other
        // address again.
        waitFor(() -> rv.getChildCount() == 2 && text(rv.getChildAt(1), R.id.eb_tv_common_address).contains("世纪大道"));
        rv.getChildAt(1).performClick();
        waitFor(() -> shows(confirm, "世纪大道 1 号"));
        // Picking a row shows that address and closes the list.
        assertTrue(list.isFinishing());

        confirm.findViewById(R.id.eb_ll_common_address_exact).performClick();
        list = next(AddressListFragment.class);
        final RecyclerView rv2 = (RecyclerView) list.findViewById(R.id.eb_rv_address_list);
        waitFor(() -> rv2.getChildCount() == 2);
        rv2.getChildAt(1).findViewById(R.id.eb_btn_address_list_edit).performClick();
        edit = next(EditAddressFragment.class);
        edit.findViewById(R.id.eb_btn_edit_address_delete).performClick();
        // the chosen address is gone: the default comes back, and the list shows one
        waitFor(() -> shows(confirm, "文三路 200 号") && rv2.getChildCount() == 1);
    }

    @Test
    public void repliesAfterTheScreenIsLeftStillTakeEffect() throws Exception {
        // a coupon chosen, then the screen left before the re-settle answers
        ActivityController<DDFragmentActivity> confirm = openConfirmOrder();
        confirm.get().findViewById(R.id.view_preferential).performClick();
        RecyclerView rv = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv);
        idleMainLooper();
        rv.getChildAt(0).performClick();
        // Destroying right after the coupon tap leaves the re-settle reply to arrive with no
        // screen; the later steps must still work.
        confirm.pause().stop().destroy();

        // submit, then the screen left before the order is made: the cart still hears of it, and pay opens
        final ActivityController<DDFragmentActivity> submit = openConfirmOrder();
        waitFor(() -> shows(submit.get(), "文三路 100 号"));
        submit.get().findViewById(R.id.eb_btn_confirm_order_settlement).performClick();
        // The screen is destroyed before the create reply arrives; the broadcast and the pay
        // screen must still follow.
        submit.pause().stop().destroy();
        waitFor(() -> sent(DDConstants.ACTION_ORDER_CREATE) != null);
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PayOrderFragment.class.getName(), pay.getStringExtra(DDFragmentActivity.EXTRA_FRAGMENT));

        // an address deleted, then the screen left before the answer: the other screens still hear of it
        reply[0] = null;
        DDAddressRest.getDefaultDeliveryAddress(new ObjectRCB<DDDeliveryAddress>() {
            public void onSuccess(DDDeliveryAddress a) { reply[0] = a; }
            public void onError(NetCode code) { }
        });
        waitFor(() -> reply[0] != null);
        // The edit screen is opened directly with the default address, not through confirm order.
        DDController.goToEditAddress(Robolectric.setupActivity(Activity.class), new Intent().putExtra("address", (DDDeliveryAddress) reply[0]));
        ActivityController<DDFragmentActivity> edit = screen(EditAddressFragment.class);
        edit.get().findViewById(R.id.eb_btn_edit_address_delete).performClick();
        // The delete reply arrives after destroy and must still be broadcast.
        edit.pause().stop().destroy();
        waitFor(() -> sent(DDConstants.ACTION_ADDRESS_DELETE) != null);
    }

    private ActivityController<DDFragmentActivity> openConfirmOrder() throws Exception {
        reply[0] = null;
        // Settles two of SKU 10101; the reply becomes the "products" extra of the confirm screen.
        DDCartRest.settle(Collections.singletonList(new DDProductParamBean("101", "10101", 2)), "",
                new ObjectRCB<DDProductsInfo>() {
                    public void onSuccess(DDProductsInfo t) { reply[0] = t; }
                    public void onError(NetCode code) { }
                });
        waitFor(() -> reply[0] instanceof DDProductsInfo);
        Intent intent = new Intent();
        intent.putExtra("products", (DDProductsInfo) reply[0]);
        DDController.goToConfirmOrderModule(Robolectric.setupActivity(Activity.class), intent);
        return screen(ConfirmOrderFragment.class);
    }

    private Activity next(Class<?> fragment) {
        return screen(fragment).get();
    }

    /** The next started screen, which must host fragment, set up and shown. */
    private ActivityController<DDFragmentActivity> screen(Class<?> fragment) {
        // The intent is taken from the application's queue, because the controller starts screens
        // from other activities.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(fragment.getName(), intent.getStringExtra(DDFragmentActivity.EXTRA_FRAGMENT));
        // visible() attaches the window, so the views get laid out and clicks on them work.
        return Robolectric.buildActivity(DDFragmentActivity.class, intent).setup().visible();
    }

    /** Taps the title bar's "保存". */
    private static void save(Activity edit) {
        ArrayList<View> found = new ArrayList<>();
        // Clicks the first view whose text matches, which is expected to be the title bar's save
        // button.
        edit.getWindow().getDecorView().findViewsWithText(found, "保存", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static boolean shows(Activity confirm, String detail) {
        // Compares only the end of the shown address, since the detail line comes after the region
        // text.
        return text(confirm.findViewById(R.id.eb_ll_common_address_exact), R.id.eb_tv_common_address).endsWith(detail);
    }
}
