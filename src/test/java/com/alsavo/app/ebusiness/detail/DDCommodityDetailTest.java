/*
 * Drives the product page end to end against the test shop server, one product id per scenario,
 * under the "standard" or "ecommerce" app type. Each test goes through open(), which records the
 * page and its controller in fields. The helpers read from those fields and from the latest
 * dialog, so a sheet or pager must be opened before its contents are read. The tests wait for
 * loaded rows, prices and records with waitFor. Then they tap promotion rows, coupon buttons,
 * SKUs, pictures and share, and check the views, started intents and countdowns that result.
 */
package com.alsavo.app.ebusiness.detail;

import static com.alsavo.ShopTestSupport.assertCountdownStopsWhenLeft;
import static com.alsavo.ShopTestSupport.findText;
import static com.alsavo.ShopTestSupport.productPage;
import static com.alsavo.ShopTestSupport.signIn;
import static com.alsavo.ShopTestSupport.text;
import static com.alsavo.ShopTestSupport.viewsOfType;
import static com.alsavo.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavo.ShopTestSupport.ShopServerRule;
import com.alsavo.baseui.activity.DDFragmentActivity;
import com.alsavo.baseui.utils.DDScreenUtils;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.ebusiness.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 7: the product page as a cart line opens it, its promotion sheets, coupon claims, pager and share. */
@RunWith(RobolectricTestRunner.class)
public class DDCommodityDetailTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own rule
     * instance; the helpers reach the shop through it.
     */
    @Rule
    public final ShopServerRule server = new ShopServerRule();
    /**
     * A plain activity used only as the starting point for productPage; setUp builds a fresh one
     * for every test.
     */
    private Activity launcher;
    /**
     * The product activity opened most recently; open() replaces it, and records() and the
     * started-intent checks read it.
     */
    private Activity page;
    /**
     * Kept so a test can pause and resume the page, or hand it to the countdown check, which needs
     * the lifecycle and not just the activity.
     */
    private ActivityController<DDFragmentActivity> pageController;

    @Before
    public void setUp() throws Exception {
        // Every test in this class runs signed in, which the coupon claims below depend on.
        signIn();
        launcher = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // app_type is static config, so a test that switched to "ecommerce" would otherwise leak
        // that type into the next test.
        DDConfig.appConfig.appInfo.app_type = "standard";
    }

    @Test
    public void ecPageShowsProductPromotionsCommentAndRecords() throws Exception {
        View root = open("standard", "101");
        final ViewGroup promotions = (ViewGroup) root.findViewById(R.id.view_promotions);
        final View comment = root.findViewById(R.id.view_comment);
        // Promotions, the comment and the records tab load separately, so this polls until all
        // three are present: two promotion rows, a visible comment, and a records adapter with
        // more than one item.
        waitFor(() -> promotions.getChildCount() == 2 && comment.getVisibility() == View.VISIBLE && records(page) != null);
        assertEquals("纯棉圆领T恤", text(root, R.id.tv_title));
        assertEquals(View.VISIBLE, root.findViewById(R.id.eb_ll_detail_sku).getVisibility());
        assertEquals("89.00", text(root, R.id.tv_limited_price)); // the running time discount
        assertEquals("面料很舒服，尺码标准。", text(comment, R.id.tv_text));
        // 20 = 1 header + 18 records of the first page + 1 "more" row.
        assertEquals(18 + 2, records(page).getItemCount()); // header, the first 18 records, "more"

        // the reach-discount sheet, then the coupons: c1 claimed, c2 not yet open, c3 gone
        assertEquals("优惠活动", openSheet(promotions.getChildAt(0)));
        // The second row opens the coupon sheet, and couponButtons reads whichever dialog is
        // latest, so this call has to come first.
        openSheet(promotions.getChildAt(1));
        List<TextView> buttons = couponButtons();
        assertEquals("[已领取, 立即领取, 已领完]", texts(buttons));
        final TextView c2 = buttons.get(1);
        // The claim goes to the server, and the button only changes when the reply arrives, hence
        // the wait for the new text.
        c2.performClick();
        waitFor(() -> "不在领取时间".equals(c2.getText().toString()));
        // A coupon outside its claim time is left disabled, so it cannot be tapped again.
        assertTrue(!c2.isEnabled());

        // a slide picture opens the pager at its index with both pictures
        ViewGroup slidePager = (ViewGroup) ((ViewGroup) root.findViewById(R.id.slide)).getChildAt(0);
        // The slide's first child is the picture pager, and its first child is the first picture.
        slidePager.getChildAt(0).performClick();
        // getNextStartedActivity takes the intent off the queue, so the share check further down
        // sees only the chooser.
        Intent pager = shadowOf(page).getNextStartedActivity();
        assertEquals(DDImagePagerFragment.class.getName(), pager.getStringExtra(DDFragmentActivity.EXTRA_FRAGMENT));
        assertEquals(2, pager.getStringArrayExtra(DDImagePagerFragment.EXTRA_IMAGES).length);
        // Starting the pager activity from the captured intent checks that the extras are enough
        // for it to show at least one image.
        View pagerRoot = Robolectric.buildActivity(DDFragmentActivity.class, pager).setup().get().getWindow().getDecorView();
        assertTrue(viewsOfType(pagerRoot, ImageView.class).size() >= 1);

        // share starts Android's chooser
        root.findViewById(R.id.eb_shopping_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(page).getNextStartedActivity().getAction());

        // leaving the page stops the time-discount countdown
        assertCountdownStopsWhenLeft(pageController, (TextView) root.findViewById(R.id.tv_limited_seconds));
    }

    @Test
    public void ecGroupBuyAndAuctionEachHaveTheirRow() throws Exception {
        View root = open("standard", "103");
        final ViewGroup promotions = (ViewGroup) root.findViewById(R.id.view_promotions);
        // Product 103 has three promotion rows in this order, and the checks below read the tag
        // and text of the first two.
        waitFor(() -> promotions.getChildCount() == 3); // group buy, auction and member discount
        assertEquals("团购", text(promotions.getChildAt(0), R.id.tv_tag));
        assertEquals("三人成团立减4元", text(promotions.getChildAt(0), R.id.tv_text));
        assertEquals("拍卖", text(promotions.getChildAt(1), R.id.tv_tag));
        assertEquals("每小时降价1元", text(promotions.getChildAt(1), R.id.tv_text));
    }

    @Test
    public void killBuyIsTheEcFlashSaleBarOrTheYouzanH5Page() throws Exception {
        final View root = open("standard", "102");
        // The flash-sale bar is added only after loading, so findViewById can return null at
        // first; the null check keeps text() from failing while polling.
        waitFor(() -> root.findViewById(R.id.tv_limited_kill_price) != null
                && "59.0".equals(text(root, R.id.tv_limited_kill_price)));
        // While the flash-sale bar shows, the normal price block is hidden.
        assertEquals(View.GONE, root.findViewById(R.id.view_price).getVisibility());
        // a kill_buy sends only Youzan shops to the H5 page, on resume too
        pageController.pause().resume();
        assertEquals(View.GONE, root.findViewById(R.id.bbv_detail_web).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.view_detail).getVisibility());

        // The same product under the ecommerce type; open() replaces page and pageController, so
        // later checks use the new page.
        final View yz = open("ecommerce", "102");
        waitFor(() -> yz.findViewById(R.id.bbv_detail_web).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, yz.findViewById(R.id.view_detail).getVisibility());
        // The web view must have loaded the flash-sale H5 address built from the product id.
        assertEquals("https://h5.youzan.com/v2/seckill/kill102",
                shadowOf((WebView) yz.findViewById(R.id.bbv_detail_web)).getLastLoadedUrl());
    }

    @Test
    public void flashSaleBarFollowsTheSkuAndReachRowsShowTheirOwnDescription() throws Exception {
        final View root = open("standard", "104");
        final ViewGroup promotions = (ViewGroup) root.findViewById(R.id.view_promotions);
        // Product 104 has one reach-discount row, and its flash-sale price starts at the sale
        // price of its default SKU.
        waitFor(() -> promotions.getChildCount() == 1 && "9.0".equals(text(root, R.id.tv_limited_kill_price)));
        assertEquals("¥19.00", text(root, R.id.tv_limited_kill_origin_price));
        // a SKU without a sale price shows its own price and no struck-through one
        root.findViewById(R.id.eb_ll_detail_sku).performClick();
        // The SKU picker is the latest dialog; tapping the colour value re-renders the price bar
        // on the page behind it.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "黑色").performClick();
        assertEquals("25.00", text(root, R.id.tv_limited_kill_price));
        // With no sale price for that SKU, the crossed-out original price is emptied rather than
        // left from the previous SKU.
        assertEquals("", text(root, R.id.tv_limited_kill_origin_price));

        // the reach discounts one row high, scrolled: the third takes the first one's recycled row
        openSheet(promotions.getChildAt(0));
        RecyclerView rv = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv);
        // With no item-view cache, a row that scrolls out goes straight to the recycled pool, so
        // the third item has to reuse the first item's view.
        rv.setItemViewCacheSize(0); // rows scrolled out go straight back to the shared pool
        // The first layout, up to 2000 px high, only serves to get a bound row whose height can be
        // measured.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 480, rv.getMeasuredHeight());
        int row = rv.getChildAt(1).getHeight();
        // Laying the list out again exactly one row high leaves room for only about one row on
        // screen, which forces rows to be recycled when it scrolls.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(row, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, row);
        // Each scroll moves by the height of the current top row; after two scrolls the last child
        // holds the third reach discount.
        rv.scrollBy(0, rv.getChildAt(0).getHeight());
        rv.scrollBy(0, rv.getChildAt(0).getHeight());
        View last = rv.getChildAt(rv.getChildCount() - 1);
        assertEquals("满200减40", text(last, R.id.tv_info));
        // That discount has no description, so a recycled row must clear the text it showed for
        // the first discount.
        assertEquals("", text(last, R.id.tv_description));

        // leaving the page stops the flash-sale countdown
        assertCountdownStopsWhenLeft(pageController, (TextView) root.findViewById(R.id.tv_limited_kill_seconds));
    }

    @Test
    public void yzPageShowsShopTagsAndEachPromotionSheetAndClaimsCoupon() throws Exception {
        View root = open("ecommerce", "201");
        final ViewGroup promotions = (ViewGroup) root.findViewById(R.id.view_promotions);
        final ViewGroup tags = (ViewGroup) root.findViewById(R.id.view_tags);
        final View comment = root.findViewById(R.id.view_comment);
        // An ecommerce product also shows shop tags; three promotion rows and three tags must be
        // there before the checks run.
        waitFor(() -> promotions.getChildCount() == 3 && tags.getChildCount() == 3
                && comment.getVisibility() == View.VISIBLE && records(page) != null);
        assertEquals("有赞土蜂蜜", text(root, R.id.tv_title));
        assertEquals("50.00", text(root, R.id.tv_price)); // the group-buy price of the cheapest SKU
        assertEquals("很纯的蜂蜜，会回购。", text(comment, R.id.tv_text));
        // 4 = 1 header + 2 records + 1 "more" row.
        assertEquals(2 + 2, records(page).getItemCount());

        // the iframe's width of "100%" takes the default video size
        assertEquals(DDScreenUtils.dpToPx(220), root.findViewById(R.id.id_video).getLayoutParams().height);

        assertEquals("团购", openSheet(promotions.getChildAt(0)));
        assertEquals("下单返现", openSheet(promotions.getChildAt(1)));
        // The third row is the coupon sheet; its first coupon is claimable, and the button text
        // changes once the server confirms the claim.
        openSheet(promotions.getChildAt(2));
        final TextView c4 = couponButtons().get(0);
        c4.performClick();
        waitFor(() -> "已领取".equals(c4.getText().toString()));

        // the 1kg SKU shows its group-buy price against its own price
        root.findViewById(R.id.eb_ll_detail_sku).performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "1kg").performClick();
        // Choosing the 1kg SKU shows that SKU's group-buy price, with its own price as the
        // crossed-out original.
        assertEquals("90.00", text(root, R.id.tv_price));
        assertEquals("¥98.00", text(root, R.id.tv_origin_price));
    }

    /** Opens product id as a cart line does (no config, only the item) and returns the page's root. */
    private View open(String appType, String id) throws Exception {
        // Set before the activity is built, so the page reads the wanted type while it is created.
        DDConfig.appConfig.appInfo.app_type = appType;
        pageController = productPage(launcher, id, "tpl_product");
        // setup() runs create, start and resume, so loading has started by the time the root is
        // returned.
        page = pageController.setup().get();
        // The decor view lets findViewById reach views of the fragment as well as the page around
        // it.
        return page.getWindow().getDecorView();
    }

    /** Taps a promotion row; returns the title of the sheet it shows. */
    private static String openSheet(View row) throws Exception {
        row.performClick();
        // The sheet is taken as the latest dialog right after the click, so no other dialog may
        // open in between.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // The title is only read once the dialog reports it is showing.
        waitFor(dialog::isShowing);
        return ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * Returns the claim button of every coupon row in the latest dialog, in on-screen order.
     */
    private static List<TextView> couponButtons() throws Exception {
        RecyclerView rv = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv);
        // The dialog's list is measured 480 px wide and up to 2000 px high and then laid out; only
        // then are its rows bound as children, and only rows that fit are returned.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 480, rv.getMeasuredHeight());
        List<TextView> buttons = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            buttons.add((TextView) rv.getChildAt(i).findViewById(R.id.btn_opt));
        }
        return buttons;
    }

    /** The trade-records list of the page's second tab once it has records. */
    static RecyclerView.Adapter records(Activity page) {
        for (RecyclerView rv : viewsOfType(page.getWindow().getDecorView(), RecyclerView.class)) {
            // The list is found by its adapter's simple class name. More than one item is required
            // because the header alone means no records have come in yet.
            if (rv.getAdapter() != null && rv.getAdapter().getClass().getSimpleName().equals("RecordAdapter")
                    && rv.getAdapter().getItemCount() > 1) {
                return rv.getAdapter();
            }
        }
        // Returning null keeps the waitFor callers polling.
        return null;
    }

    private static String texts(List<TextView> views) {
        List<String> out = new ArrayList<>();
        for (TextView v : views) {
            out.add(v.getText().toString());
        }
        // List.toString gives the "[a, b, c]" form that the coupon-text assertion compares
        // against.
        return out.toString();
    }
}
