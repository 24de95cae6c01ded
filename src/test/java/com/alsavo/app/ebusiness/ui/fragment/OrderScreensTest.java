/*
 * Tests the pay, order list, order detail and order comment screens under Robolectric against the
 * server that ShopServerRule provides. Each test makes or picks an order through the REST helpers
 * and launches a screen through a DDController call. It then reads each started intent back with
 * screen or open and builds it as a DDFragmentActivity. The test taps views and checks both what
 * the screen shows and the order's status on the server. Every wait is a waitFor poll that moves
 * the main looper by IDLE_STEP, and REST answers are caught by OrderReply or a done flag.
 */
package com.alsavo.app.ebusiness.ui.fragment;

import static com.alsavo.ShopTestSupport.sent;
import static com.alsavo.ShopTestSupport.text;
import static com.alsavo.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alsavo.ShopTestSupport.ShopServerRule;
import com.alsavo.app.ebusiness.bean.DDCommodityInfo;
import com.alsavo.app.ebusiness.bean.DDDeliveryAddress;
import com.alsavo.app.ebusiness.bean.DDOrdersInfo;
import com.alsavo.app.ebusiness.bean.DDProductsInfo;
import com.alsavo.app.ebusiness.browser.DDEBBrowserFragment;
import com.alsavo.app.ebusiness.rest.DDAddressRest;
import com.alsavo.app.ebusiness.rest.DDOrderRest;
import com.alsavo.base.http.v2.res.ArrayRCB;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.baseui.activity.DDFragmentActivity;
import com.alsavo.baseui.listview.ListViewLayout;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.control.DDController;
import com.alsavo.ebusiness.R;
import com.alsavo.pay.utils.DDPingPayUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** Jobs 17-19: pay, the order list, the order detail and its actions, the order comment screen. */
@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest {

    /** Each wait moves the main looper's clock on by this much. */
    private static final Duration IDLE_STEP = Duration.ofMillis(100);

    /**
     * As a JUnit rule, the shop server is started before and stopped after each test, so the
     * orders that one test makes or changes are held by that test's server.
     */
    @Rule
    public final ShopServerRule server = new ShopServerRule();
    /**
     * A bare activity that only starts the first screen of each test; the intents it starts are
     * read back with shadowOf(home).
     */
    private Activity home;

    @Before
    public void setUp() {
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The pay test switches the pay stub to paid, and its first click shows that the unpaid
        // setting gives a cancel. Resetting here means each test begins with the cancel behaviour.
        DDPingPayUtils.setPaid(false);
    }

    @Test
    public void payShowsChannelsCancelsThenPaysAndOpensTheDetail() throws Exception {
        DDOrdersInfo order = createOrder();
        DDController.goToPayOrder(home, new Intent().putExtra("order_info", order));
        // The controller asks the PayOrderFragment screen to open; screen checks that it hosts
        // that fragment and keeps the controller so the test can later pause, stop and destroy it.
        ActivityController<DDFragmentActivity> payScreen = screen(home, PayOrderFragment.class);
        Activity pay = payScreen.get();
        final View alipay = pay.findViewById(R.id.eb_view_pay_order_payment_alipay);
        // The channels show only once the screen has loaded them, so the test waits for alipay
        // before it checks that wechat shows and savings stays hidden.
        waitFor(() -> alipay.getVisibility() == View.VISIBLE, IDLE_STEP);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.eb_view_pay_order_payment_wechat).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.eb_view_pay_order_payment_savings).getVisibility());

        alipay.performClick();
        waitFor(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()), IDLE_STEP);
        // A cancelled payment must leave the order unpaid on the server, and it is read back to
        // check.
        assertEquals("unpaid", serverOrder(order.order_no).status);

        DDPingPayUtils.setPaid(true);
        alipay.performClick();
        waitFor(() -> "支付成功，跳转到订单详情".equals(ShadowToast.getTextOfLatestToast()), IDLE_STEP);
        payScreen.pause().stop().destroy(); // left while the toast shows: the detail still opens
        waitFor(pay::isFinishing, IDLE_STEP);
        // The detail intent is read from the pay activity's shadow after it has been destroyed, so
        // the check covers an intent that was started even though the screen was left.
        Intent detail = shadowOf(pay).getNextStartedActivity();
        assertEquals(OrderDetailFragment.class.getName(), detail.getStringExtra(DDFragmentActivity.EXTRA_FRAGMENT));
        assertEquals(order.order_no, ((DDOrdersInfo) detail.getSerializableExtra("order_info")).order_no);
        assertEquals("paid", serverOrder(order.order_no).status);
        // Only checks that sent returns something for the pay action, not what it holds.
        assertTrue(sent(DDConstants.ACTION_ORDER_PAY) != null);
    }

    @Test
    public void listOpensTheDetailWhichConfirmsReceiptAndTheListFollows() throws Exception {
        DDOrdersInfo unpaid = createOrder();
        // The list is opened with no intent and the id "1001", as the detail calls below also do.
        DDController.goToEbusinessOrder(home, null, "1001");
        Activity list = open(home, MyOrderFragment.class);
        final ListViewLayout lvl = (ListViewLayout) list.findViewById(R.id.eb_lvl_my_order_contents);
        final ListAdapter adapter = lvl.getListView().getMyAdapter();
        // The adapter is expected to hold three orders, the one just made among them; its rows
        // load after the screen opens, so the count is polled.
        waitFor(() -> adapter.getCount() == 3, IDLE_STEP);
        // Rows are found by the status text they show, so each check picks the order that is in
        // that state and does not depend on row order.
        View unpaidRow = row(lvl, "未支付");
        assertEquals(View.VISIBLE, unpaidRow.findViewById(R.id.view_order_option).getVisibility());
        unpaidRow.findViewById(R.id.eb_btn_my_order_pay).performClick();
        // The pay button on an unpaid row starts PayOrderFragment with that row's order as
        // order_info.
        Intent pay = shadowOf(list).getNextStartedActivity();
        assertEquals(PayOrderFragment.class.getName(), pay.getStringExtra(DDFragmentActivity.EXTRA_FRAGMENT));
        assertEquals(unpaid.order_no, ((DDOrdersInfo) pay.getSerializableExtra("order_info")).order_no);

        View row = row(lvl, "已发货");
        // Shipped rows colour their status with the waiting colour from resources.
        assertEquals(list.getResources().getColor(R.color.eb_text_my_order_commodity_status_wait),
                ((TextView) row.findViewById(R.id.eb_tv_my_order_pay_status)).getCurrentTextColor());

        row.performClick();
        final Activity detail = open(list, OrderDetailFragment.class);
        waitFor(() -> "已发货".equals(text(detail, R.id.eb_tv_order_detail_status)), IDLE_STEP);
        // The order number comes from the intent the detail was opened with, because the row was
        // picked by status and not by number.
        String no = ((DDOrdersInfo) detail.getIntent().getSerializableExtra("order_info")).order_no;
        detail.findViewById(R.id.eb_btn_order_detail_action_logistics).performClick();
        // The logistics button opens the browser screen, and its URL ends with the order's
        // tracking number.
        assertTrue(shadowOf(detail).getNextStartedActivity().getStringExtra(DDEBBrowserFragment.EXTRA_URL).endsWith("SF1234567890"));

        detail.findViewById(R.id.eb_btn_order_detail_action_receive).performClick();
        // Confirming receipt first shows a dialog, and clickOk presses its positive button.
        clickOk();
        waitFor(() -> "交易成功".equals(text(detail, R.id.eb_tv_order_detail_status)), IDLE_STEP);
        assertEquals("success", serverOrder(no).status);
        // The list is not reloaded by the test. Because row rebuilds each view from the adapter,
        // this wait passes only once the list's own data has dropped the shipped order.
        waitFor(() -> row(lvl, "已发货") == null, IDLE_STEP);
    }

    @Test
    public void detailOfAnUnpaidOrderCountsDownPaysAgainAndCancels() throws Exception {
        DDOrdersInfo order = createOrder();
        DDController.goToMyOrderDetail(home, order.order_no, "1001");
        // The detail screen is created and then torn down before its order has arrived. The same
        // call starts it again, and the second screen, read by open, must still load normally.
        Robolectric.buildActivity(DDFragmentActivity.class, shadowOf(home).getNextStartedActivity()) // left right after
                .create().start().postCreate(null).resume().postResume().pause().stop().destroy(); // resume, before its order arrives
        DDController.goToMyOrderDetail(home, order.order_no, "1001");
        final Activity detail = open(home, OrderDetailFragment.class);
        waitFor(() -> "未支付".equals(text(detail, R.id.eb_tv_order_detail_status)), IDLE_STEP);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.v_time_limited).getVisibility());
        // The countdown may show 30 or 29 minutes, since a minute can pass between making the
        // order and reading the view; the shown text is the message if the match fails.
        assertTrue(text(detail, R.id.tv_limited_minutes), text(detail, R.id.tv_limited_minutes).matches("(29|30)分"));

        detail.findViewById(R.id.eb_btn_order_detail_action_pay).performClick();
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(PayOrderFragment.class.getName(), pay.getStringExtra(DDFragmentActivity.EXTRA_FRAGMENT));
        // The detail's pay button marks the pay screen as opened from the detail, and the list's
        // pay button does not.
        assertTrue(pay.getBooleanExtra("is_pay_from_detail", false));

        detail.findViewById(R.id.eb_btn_order_detail_action_cancel).performClick();
        clickOk();
        // Cancelling goes through a confirm dialog, and the detail status then changes while the
        // server marks the order closed.
        waitFor(() -> "交易关闭".equals(text(detail, R.id.eb_tv_order_detail_status)), IDLE_STEP);
        assertEquals("closed", serverOrder(order.order_no).status);
    }

    @Test
    public void finishedOrderIsEvaluatedThenDeleted() throws Exception {
        String no = null;
        // Keeps the number of the last order that isSuccess reports on the server; the test needs
        // the server to hold at least one, or no stays null.
        for (DDOrdersInfo o : serverOrders()) {
            no = o.isSuccess() ? o.order_no : no;
        }
        DDController.goToMyOrderDetail(home, no, "1001");
        final Activity detail = open(home, OrderDetailFragment.class);
        final View evaluate = detail.findViewById(R.id.eb_btn_order_detail_action_evaluate);
        // The evaluate action shows only after the detail has loaded a finished order.
        waitFor(() -> evaluate.getVisibility() == View.VISIBLE, IDLE_STEP);

        evaluate.performClick();
        final Activity comment = open(detail, OrderCommentFragment.class);
        ViewGroup items = (ViewGroup) comment.findViewById(R.id.eb_ll_order_comment_items);
        View submit = comment.findViewById(R.id.eb_btn_order_comment_submit);
        submit.performClick();
        // Submitting with no text gives a toast and keeps the screen open, so the same submit view
        // is tapped again below.
        assertEquals("请填写评价内容", ShadowToast.getTextOfLatestToast());
        ((EditText) items.getChildAt(1)).setText("质量很好");
        submit.performClick();
        waitFor(comment::isFinishing, IDLE_STEP);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.eb_btn_order_detail_action_delete).performClick();
        clickOk();
        waitFor(detail::isFinishing, IDLE_STEP);
        // serverOrder gives null for any error answer, and here that null stands for the deleted
        // order.
        assertNull(serverOrder(no));
    }

    /**
     * The set-up activity of the next screen, for tests that do not need its controller.
     */
    private Activity open(Activity from, Class<?> fragment) {
        return screen(from, fragment).get();
    }

    /** The next screen that from started, which must host fragment, set up. */
    private ActivityController<DDFragmentActivity> screen(Activity from, Class<?> fragment) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started screen
        // can be read only once. With none started, next is null and the lookup on the line below
        // throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(fragment.getName(), next.getStringExtra(DDFragmentActivity.EXTRA_FRAGMENT));
        return Robolectric.buildActivity(DDFragmentActivity.class, next).setup();
    }

    /**
     * Builds each row fresh with getView and a null convertView, so rows that are off screen are
     * checked too. It returns the first row whose status text equals status, or null when none
     * does.
     */
    private static View row(ListViewLayout lvl, String status) {
        ListAdapter adapter = lvl.getListView().getMyAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, lvl.getListView());
            if (status.equals(((TextView) row.findViewById(R.id.eb_tv_my_order_pay_status)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /**
     * Presses the positive button of the newest dialog, which has to be an AlertDialog or the cast
     * fails.
     */
    private static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Creates an unpaid order on the server as ConfirmOrderFragment does (default address, one item). */
    private static DDOrdersInfo createOrder() throws Exception {
        // The two requests are chained: the default address is fetched first, and only then is an
        // order for one unit of product "102" made for it. An error on the address goes to reply
        // so that awaitOrder stops waiting and returns null.
        final OrderReply reply = new OrderReply();
        DDAddressRest.getDefaultDeliveryAddress(new ObjectRCB<DDDeliveryAddress>() {
            @Override
            public void onSuccess(DDDeliveryAddress address) {
                DDProductsInfo products = new DDProductsInfo();
                DDCommodityInfo item = new DDCommodityInfo();
                item.product = "102";
                item.number = 1;
                products.products.add(item);
                DDOrderRest.createOrders(products, address, "", false, reply);
            }

            @Override
            public void onError(NetCode code) {
                reply.onError(code);
            }
        });
        return reply.awaitOrder();
    }

    /** The order as the server has it now, or null when it answers an error. */
    private static DDOrdersInfo serverOrder(String no) throws Exception {
        // getOrderInfo answers through reply, and awaitOrder polls the looper until the answer
        // comes.
        OrderReply reply = new OrderReply();
        DDOrderRest.getOrderInfo(no, reply);
        return reply.awaitOrder();
    }

    /** Keeps the order a request answers, or its error. */
    private static class OrderReply extends ObjectRCB<DDOrdersInfo> {
        /**
         * order and error are written by the callbacks and read by awaitOrder's poll; each reply
         * serves one request.
         */
        private DDOrdersInfo order;
        private NetCode error;

        @Override
        public void onSuccess(DDOrdersInfo order) {
            this.order = order;
        }

        @Override
        public void onError(NetCode code) {
            error = code;
        }

        /** Waits for the answer; the order, or null when the answer is an error. */
        DDOrdersInfo awaitOrder() throws Exception {
            // Stops once either callback has run. An error leaves order null, and that null is
            // what awaitOrder returns.
            waitFor(() -> order != null || error != null, IDLE_STEP);
            return order;
        }
    }

    /**
     * Fetches the whole order list from the server; on an error the list comes back empty.
     */
    private static ArrayList<DDOrdersInfo> serverOrders() throws Exception {
        final ArrayList<DDOrdersInfo> got = new ArrayList<>();
        // An array, so the anonymous callback can set a flag that the wait can read.
        final boolean[] done = new boolean[1];
        DDOrderRest.getOrderList(new ArrayRCB<DDOrdersInfo>() {
            @Override
            public void onSuccess(ArrayList<DDOrdersInfo> orders) {
                got.addAll(orders);
                done[0] = true;
            }

            @Override
            public void onError(NetCode code) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0], IDLE_STEP);
        return got;
    }
}
