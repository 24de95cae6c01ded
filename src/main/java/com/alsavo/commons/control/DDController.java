package com.alsavo.commons.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.alsavo.app.ebusiness.bean.DDOrdersInfo;
import com.alsavo.app.ebusiness.browser.DDEBBrowserFragment;
import com.alsavo.app.ebusiness.detail.DDCommodityDetailFragment;
import com.alsavo.app.ebusiness.detail.DDCommodityDetailFragment1;
import com.alsavo.app.ebusiness.detail.DDImagePagerFragment;
import com.alsavo.app.ebusiness.ui.fragment.AddressListFragment;
import com.alsavo.app.ebusiness.ui.fragment.ConfirmOrderFragment;
import com.alsavo.app.ebusiness.ui.fragment.EditAddressFragment;
import com.alsavo.app.ebusiness.ui.fragment.MyOrderFragment;
import com.alsavo.app.ebusiness.ui.fragment.OrderCommentFragment;
import com.alsavo.app.ebusiness.ui.fragment.OrderDetailFragment;
import com.alsavo.app.ebusiness.ui.fragment.PayOrderFragment;
import com.alsavo.app.ebusiness.ui.fragment.ShoppingTrolleyFragment;
import com.alsavo.app.usercenter.DDUserCenterActivity;
import com.alsavo.base.log.DDLog;
import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.activity.DDFragmentActivity;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.commons.v2.bean.DDParams;
import com.alsavo.dduri.DDUriController;
import com.alsavo.login.DDLoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens the app's screens. Screens of this program are shown by their activity or by
 * DDFragmentActivity; screens this program does not have are asked for as alsavo://&lt;name&gt;
 * through DDUriController, which logs them when nothing serves them.
 */
public class DDController {

    /** Opens the sign-in screen (a stand-in here). */
    public static void goToLogin(Context context) {
        DDUtil.startActivity(context, new Intent(context, DDLoginActivity.class));
    }

    public static void goToUserCenter(Activity activity) {
        // Unlike the uri-based pages, this one needs an Activity.
        DDUserCenterActivity.move(activity);
    }

    public static void goToVipCenter(Context context) {
        openPage(context, "vipcenter", null);
    }

    public static void goToMyPage(Activity activity) {
        openPage(activity, "mypage", null);
    }

    public static void goToSale(Context context) {
        openPage(context, "sale", null);
    }

    public static void goToWeather(Context context) {
        openPage(context, "weather", null);
    }

    public static void goToEbusinessToTuan(Context context, Intent intent, String memberId) {
        openPage(context, "totuan", memberId);
    }

    public static void goToEbusinessToSend(Context context, Intent intent, String memberId) {
        openPage(context, "tosend", memberId);
    }

    public static void goToEbusinessSend(Context context, Intent intent, String memberId) {
        openPage(context, "send", memberId);
    }

    public static void goToEbusinessSign(Context context, Intent intent, String memberId) {
        openPage(context, "sign", memberId);
    }

    public static void goToEbusinessPromocodes(Context context, Intent intent, String memberId) {
        openPage(context, "promocode", memberId);
    }

    public static void goToEbusinessCoupons(Context context, Intent intent, String memberId) {
        openPage(context, "coupons", memberId);
    }

    public static void goToEbusinessGift(Context context, Intent intent, String memberId) {
        openPage(context, "gift", memberId);
    }

    public static void goToEbusinessPresents(Context context, Intent intent, String memberId) {
        openPage(context, "presents", memberId);
    }

    /** Any other link of a page; this program has no window for it, so it is asked for by uri. */
    public static void switchWindow(Context context, String title, String type, String id, String url) {
        // The url is encoded as a single query value, so its own ?, & and = stay inside it: a?b=1
        // becomes a%3Fb%3D1.
        DDUriController.openUri(context, "alsavo://window?url=" + Uri.encode(url));
    }

    /** alsavo://name (with member_id when given): a page this program does not have. */
    private static void openPage(Context context, String name, String memberId) {
        DDUriController.openUri(context, "alsavo://" + name
                + (memberId == null ? "" : "?member_id=" + Uri.encode(memberId)));
    }

    /** The cart, in the host screen with a back button. */
    public static void goToShoppingCartModule(Context context, Intent intent, String memberId) {
        DDFragmentActivity.start(context, intent, ShoppingTrolleyFragment.class);
    }

    /** The cart ("购物车-我要结算"): settling starts there. */
    public static void goToEbusinessToPay(Context context, Intent intent, String memberId) {
        // Settling has no screen of its own; it starts in the cart.
        goToShoppingCartModule(context, intent, memberId);
    }

    /** The shop screen of a module type; the shop has the cart (DDModule.TYPE_CART). */
    public static void goToEbusinessModule(Context context, Intent intent, String type) {
        // The constant comes first, so a null type takes the log branch.
        if (DDModule.TYPE_CART.equals(type)) {
            goToShoppingCartModule(context, intent, null);
        } else {
            DDLog.w("DDController", "no shop module " + type);
        }
    }

    /** Confirm order for the settled DDProductsInfo in the extra "products". */
    public static void goToConfirmOrderModule(Context context, Intent intent) {
        DDFragmentActivity.start(context, intent, ConfirmOrderFragment.class);
    }

    /** The shop browser at the Youzan checkout url. */
    public static void gotoSettleModuleByYouZan(Activity activity, String url) {
        // The Youzan checkout is the shop browser opened at that url.
        goToEbusinessBrowser(activity, url);
    }

    /** The shop browser (YouzanBridgeBrowser) at url. */
    public static void goToEbusinessBrowser(Context context, String url) {
        DDFragmentActivity.start(context, new Intent().putExtra(DDEBBrowserFragment.EXTRA_URL, url),
                DDEBBrowserFragment.class);
    }

    public static void goToBrowser(Context context, String url) {
        goToEbusinessBrowser(context, url);
    }

    public static void goToWebView(Context context, String url) {
        goToEbusinessBrowser(context, url);
    }

    /** The product page of componentBean, picked by the template tpl (see getEbusinessFragment). */
    public static void goToCommodityDetail(Context context, DDComponentBean componentBean, String tpl) {
        goToCommodityDetail(context, null, componentBean, tpl);
    }

    /**
     * The product page in the host activity, with intent's extras and the arguments it reads:
     * "detail" (componentBean, with the detail container config when it has none) and "params"
     * (the item's id, or else the extras "alias" and "model__slug").
     */
    public static void goToCommodityDetail(Context context, Intent intent, DDComponentBean componentBean, String tpl) {
        // A copy, so the extras added below do not change the caller's intent.
        Intent extras = intent == null ? new Intent() : new Intent(intent);
        // The bean's own config wins. Otherwise the detail container's is used, which is null
        // before DDConfig.init.
        DDComponentBean detail = new DDComponentBean(componentBean != null && componentBean.config != null
                ? componentBean.config : DDConfig.getDetailContainerComponentConfig());
        // The item comes only from componentBean; the fallback config brings none.
        detail.item = componentBean == null ? null : componentBean.item;
        Map<String, String> query = new HashMap<>();
        // An item id takes precedence; alias and model__slug are read from the extras only when
        // there is none.
        if (detail.item != null && !TextUtils.isEmpty(detail.item.id)) {
            query.put("id", detail.item.id);
        } else {
            for (String key : new String[]{"alias", "model__slug"}) {
                // Empty or missing extras are left out of the query.
                if (!TextUtils.isEmpty(extras.getStringExtra(key))) {
                    query.put(key, extras.getStringExtra(key));
                }
            }
        }
        DDParams params = new DDParams();
        params.setParams(query);
        // The page reads these names, so renaming one here needs the same change where it is read.
        extras.putExtra("detail", detail);
        extras.putExtra("params", params);
        // Only the class is passed on; the instance built here and its Bundle go no further.
        DDFragmentActivity.start(context, extras, getEbusinessFragment(tpl).getClass());
    }

    /**
     * The product page for a detail template, with empty arguments for the caller to fill:
     * DDCommodityDetailFragment1 for tpl_product_1, DDCommodityDetailFragment for any other.
     */
    public static Fragment getEbusinessFragment(String tpl) {
        // A null or any other template gives DDCommodityDetailFragment.
        Fragment fragment = "tpl_product_1".equals(tpl) ? new DDCommodityDetailFragment1() : new DDCommodityDetailFragment();
        // An empty Bundle, so getArguments is not null for the caller that fills it.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /** The pictures urls, full screen, from index on. */
    public static void goToImagePager(Activity activity, int index, String[] urls) {
        Intent intent = new Intent();
        intent.putExtra(DDImagePagerFragment.EXTRA_INDEX, index);
        intent.putExtra(DDImagePagerFragment.EXTRA_IMAGES, urls);
        DDFragmentActivity.start(activity, intent, DDImagePagerFragment.class);
    }

    /** The chat with a customer-service account: not part of this program, so asked for by uri. */
    public static void goToCustomerServices(Context context, String id) {
        DDUriController.openUri(context, "alsavo://customer_service?id=" + id);
    }

    /** Adds an address, or edits the one in the extra "address". */
    public static void goToEditAddress(Activity activity, Intent intent) {
        DDFragmentActivity.start(activity, intent, EditAddressFragment.class);
    }

    /** The delivery addresses; choosing one broadcasts ACTION_ADDRESS_SELECT. */
    public static void goToAddressList(Activity activity, Intent intent) {
        DDFragmentActivity.start(activity, intent, AddressListFragment.class);
    }

    /** Pays the order in the extra "order_info" ("is_pay_from_detail": opened by its detail). */
    public static void goToPayOrder(Activity activity, Intent intent) {
        DDFragmentActivity.start(activity, intent, PayOrderFragment.class);
    }

    /** The detail of the order in the extra "order_info". */
    public static void goToOrderDetail(Activity activity, Intent intent) {
        DDFragmentActivity.start(activity, intent, OrderDetailFragment.class);
    }

    /** The detail of order orderNo: it gets an order with that number (and no items) and loads the rest. */
    public static void goToMyOrderDetail(Activity activity, String orderNo, String memberId) {
        // Only the number is known here; the detail screen loads the rest.
        DDOrdersInfo order = new DDOrdersInfo();
        order.order_no = orderNo;
        // An empty list, not null, until the detail loads.
        order.items = new ArrayList<>();
        goToOrderDetail(activity, new Intent().putExtra("order_info", order));
    }

    /** The member's order list. */
    public static void goToEbusinessOrder(Context context, Intent intent, String memberId) {
        DDFragmentActivity.start(context, intent, MyOrderFragment.class);
    }

    /** Comments on the items of the order in the extra "order_info". */
    public static void goToOrderComment(Activity activity, Intent intent) {
        DDFragmentActivity.start(activity, intent, OrderCommentFragment.class);
    }
}
