/*
 * Handles "buy now" and "add to cart" requests that come in through the DDUriContext interface.
 * Given an Activity and a params map holding an id, it fetches the commodity detail component,
 * then the commodity's promotions, and then either opens a web page for certain promotion types or
 * shows a SKU dialog. The dialog's action listener builds a DDProductParamBean and sends it to a
 * cart, purchase or settle endpoint, picked by isYouZanModel(); the outcome is a toast, a browser
 * page or the order confirmation screen. Every step is an asynchronous callback; they share the
 * dialog field and the global loading indicator, and each first checks that the Activity is still
 * alive.
 */
package com.alsavo.app.ebusiness.uri;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.alsavo.app.ebusiness.bean.DDProductParamBean;
import com.alsavo.app.ebusiness.bean.DDProductsInfo;
import com.alsavo.app.ebusiness.bean.DDPromotion;
import com.alsavo.app.ebusiness.callback.DDSkuUpdateListener;
import com.alsavo.app.ebusiness.detail.DDCommoditySKUInfoDialog;
import com.alsavo.app.ebusiness.rest.DDCartRest;
import com.alsavo.app.ebusiness.rest.DDCommodityRest;
import com.alsavo.app.ebusiness.ui.progress.DDProgressHold;
import com.alsavo.base.http.v2.res.ArrayRCB;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.base.log.DDLog;
import com.alsavo.base.log.MLog;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.rest.DDContentsRest;
import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.v2.bean.DDCommodityBean;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.commons.v2.bean.DDContentBean;
import com.alsavo.commons.v2.bean.DDSkuBean;
import com.alsavo.commons.v2.config.DDComponentConfig;
import com.alsavo.dduri.DDUriContext;
import com.alsavo.dduri.callback.DDUriCallback;
import com.alsavo.ebusiness.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class DDProductUriContext implements DDUriContext {
    /**
     * Key read from the params map for the commodity id. loadComponentData sends the same literal
     * as its request parameter name.
     */
    private static final String KEY_ID = "id";
    /**
     * Built by initDialog on every buy or cart call. All later callbacks reuse it to set
     * listeners, show the dialog and dismiss it.
     */
    protected DDCommoditySKUInfoDialog mDDCommoditySKUInfoDialog;

    @Override
    public Object openUri(Context context, Uri uri, DDUriCallback callback, Object transformObj) {
        // Does nothing with the uri and returns null. The purchase flow starts only from buy or
        // cart.
        return null;
    }

    /**
     * Entry point for "buy now". callback and transformObj are not used, and params must hold a
     * String under "id". The dialog later opens in BUY mode.
     */
    public void buy(Context context, Map<String, Object> params, DDUriCallback callback, Object transformObj) {
        init(context, params, true);
    }

    /**
     * Entry point for "add to cart", identical to buy except that the dialog later opens in CART
     * mode.
     */
    public void cart(Context context, Map<String, Object> params, DDUriCallback callback, Object transformObj) {
        init(context, params, false);
    }

    /**
     * Validates input before any network work. A non-Activity context logs and shows a toast, a
     * map without "id" returns with no message, and an empty id shows a toast. Only after all
     * three checks does it build the dialog and start loading.
     */
    private void init(final Context context, Map<String, Object> params, boolean isBuy) {
        if (!(context instanceof Activity)) {
            DDLog.e("立即购买和加入购物车所传入的context不是Activity实例");
            DDToast.showToast("参数有误");
            return;
        }
        if (!params.containsKey(KEY_ID)) {
            return;
        }
        // The value is cast to String, so an id stored as another type throws ClassCastException
        // here.
        String id = (String) params.get(KEY_ID);
        if (TextUtils.isEmpty(id)) {
            DDToast.showToast("参数有误");
            return;
        }
        initDialog(context);
        // Loading is shown before the request starts, and every path of loadComponentData hides it.
        showLoading(context);
        loadComponentData(context, id, isBuy);
    }

    private void initDialog(Context context) {
        if (context != null && !activityIsNULL(context)) {
            // Creates a fresh dialog bound to this Activity and replaces any earlier one. If the
            // Activity is finishing, the field keeps its previous value.
            mDDCommoditySKUInfoDialog = new DDCommoditySKUInfoDialog((Activity) context);
        }
    }

    /**
     * First request: it asks DDContentsRest for the detail container component, filtered by the
     * commodity id. On success the JSON is wrapped in a DDComponentBean, and its item is parsed
     * into a DDCommodityBean that goes to loadSpecialPromotions. A null at any step goes to
     * onDataError instead.
     */
    protected void loadComponentData(final Context context, String id, final boolean isBuy) {
        final DDComponentConfig detailContainerComponentConfig = DDConfig.getDetailContainerComponentConfig();
        // Without a config or a config id there is nothing to request, so loading is hidden and a
        // toast is shown at once.
        if (detailContainerComponentConfig == null || TextUtils.isEmpty(detailContainerComponentConfig.id)) {
            hideLoading();
            DDToast.showToast(context, "detailConfig is null!!!");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        DDContentsRest.getComponents(detailContainerComponentConfig.id, params, true, new ObjectRCB<JSONObject>() {
            @Override
            public void onSuccess(JSONObject componentJO) {
                // If the Activity is gone, the result is dropped without touching any UI.
                if (activityIsNULL(context)) {
                    return;
                }
                // Loading is hidden here, before the promotion request is sent, so that request
                // runs without the indicator.
                hideLoading();
                if (componentJO != null) {
                    DDComponentBean mDDComponentBean = new DDComponentBean(componentJO, detailContainerComponentConfig);
                    DDContentBean mDDContentBean = mDDComponentBean.getItem();
                    if (mDDContentBean == null) {
                        onDataError();
                        return;
                    }
                    DDCommodityBean mDDCommodityBean = DDCommodityBean.parse(mDDContentBean);
                    if (mDDCommodityBean == null) {
                        onDataError();
                        return;
                    }
                    loadSpecialPromotions(context, mDDCommodityBean, id, isBuy);
                } else {
                    onDataError();
                }
            }

            private void onDataError() {
                // Parse failures go through onError with code -1, so they share its hide-and-toast
                // handling.
                onError(new NetCode(-1, "数据加载失败"));
            }

            @Override
            public void onError(NetCode netCode) {
                if (activityIsNULL(context)) {
                    return;
                }
                hideLoading();
                DDToast.showToast(netCode.msg);
            }
        });
    }

    protected void loadSpecialPromotions(final Context context, final DDCommodityBean mDDCommodityBean, String id, final boolean isBuy) {
        // Picks the promotion endpoint by isYouZanModel(). Both branches pass the same arguments
        // on to goToH5OrShowDialog.
        if (mDDCommodityBean.isYouZanModel()) {
            loadPromotionsByYouZan(context, mDDCommodityBean, id, isBuy);
        } else {
            loadPromotionsByNative(context, mDDCommodityBean, id, isBuy);
        }
    }

    private void loadPromotionsByNative(final Context context, final DDCommodityBean mDDCommodityBean, final String id, final boolean isBuy) {
        // Promotions for the non-YouZan model. The error toast here is shown without a context
        // argument, unlike the YouZan branch below.
        DDCommodityRest.getPromotions(id, new ArrayRCB<DDPromotion>() {
            @Override
            public void onSuccess(ArrayList<DDPromotion> promotionArrayList) {
                if (activityIsNULL(context)) {
                    return;
                }
                goToH5OrShowDialog(context, mDDCommodityBean, promotionArrayList, isBuy);
            }

            @Override
            public void onError(NetCode netCode) {
                if (activityIsNULL(context)) {
                    return;
                }
                hideLoading();
                DDToast.showToast(netCode.msg);
            }
        });
    }

    private void loadPromotionsByYouZan(final Context context, final DDCommodityBean mDDCommodityBean, final String id, final boolean isBuy) {
        // Promotions for the YouZan model. The success and error handling otherwise match the
        // native branch.
        DDCommodityRest.getPromotionsByYouzan(id, new ArrayRCB<DDPromotion>() {
            @Override
            public void onSuccess(ArrayList<DDPromotion> promotionArrayList) {
                if (activityIsNULL(context)) {
                    return;
                }
                goToH5OrShowDialog(context, mDDCommodityBean, promotionArrayList, isBuy);
            }

            @Override
            public void onError(NetCode netCode) {
                if (activityIsNULL(context)) {
                    return;
                }
                hideLoading();
                DDToast.showToast(context, netCode.msg);
            }
        });
    }

    private void goToH5OrShowDialog(final Context context, final DDCommodityBean mDDCommodityBean, final List<DDPromotion> promotionArrayList, final boolean isBuy) {
        // For YouZan commodities, isHaveSpecialPromotions may open a web page instead, and then no
        // dialog is shown. Otherwise the dialog is wired up: both action callbacks capture the
        // same commodity and promotion list, and the displayed price comes from
        // getCommoditySkuPrice. Listeners and data are set before show is called.
        hideLoading();
        if (mDDCommodityBean.isYouZanModel() && isHaveSpecialPromotions(context, mDDCommodityBean, promotionArrayList)) {
            return;
        }
        mDDCommoditySKUInfoDialog.setOnActionListener(new DDCommoditySKUInfoDialog.OnActionListener() {
            @Override
            public boolean onAddCart(DDSkuBean.DDSkuMapsBean sku, int number, List<String> messageValues) {
                //加入购物车
                return addProductToCart(context, mDDCommodityBean, sku, number, messageValues, promotionArrayList);
            }

            @Override
            public boolean onBuy(DDSkuBean.DDSkuMapsBean sku, int number, List<String> messageValues) {
                //立即购买
                return buy(context, mDDCommodityBean, sku, number, messageValues, promotionArrayList);
            }
        });
        // onUpdate does nothing, so only getSkuPrice changes what the dialog displays.
        mDDCommoditySKUInfoDialog.setOnDDSkuUpdateListener(new DDSkuUpdateListener() {
            @Override
            public void onUpdate(DDSkuBean.DDSkuMapsBean skuMapsBean) {
                //sku更新
            }

            @Override
            public String getSkuPrice(DDSkuBean.DDSkuMapsBean skuMapsBean) {
                return getCommoditySkuPrice(mDDCommodityBean, promotionArrayList, skuMapsBean);
            }
        });
        mDDCommoditySKUInfoDialog.setData(mDDCommodityBean);
        // isBuy selects the dialog mode, BUY or CART.
        mDDCommoditySKUInfoDialog.show(isBuy ? DDCommoditySKUInfoDialog.TYPE.BUY : DDCommoditySKUInfoDialog.TYPE.CART);//buy  cart
    }

    protected boolean isHaveSpecialPromotions(Context context, DDCommodityBean mDDCommodityBean, List<DDPromotion> promotionArrayList) {
        // Scans promotions in list order. The first one that is kill-buy, auction or members-group
        // opens a web page and returns true; any later entries are ignored. Other types are
        // skipped by continue, and an empty list returns false.
        for (DDPromotion promotion : promotionArrayList) {
            // The buffer is rebuilt for each promotion, so a skipped entry leaves no path segment
            // behind.
            StringBuffer sb = new StringBuffer("https://h5.youzan.com/v2/");
            if (promotion.isKillBuy()) {
                //秒杀
                sb.append("seckill/");
                // The kill-buy page is keyed by the promotion's own promotion_alias. The auction
                // and members-group pages use the commodity alias under "goods/".
                sb.append(promotion.promotion_alias);
                gotoEbWeb(context, sb.toString());
            } else if (promotion.isAuction()) {
                //竞拍
                sb.append("goods/");
                sb.append(mDDCommodityBean.alias);
                gotoEbWeb(context, sb.toString());
            } else if (promotion.isMembersGroup()) {
                //成员组合
                sb.append("goods/");
                sb.append(mDDCommodityBean.alias);
                gotoEbWeb(context, sb.toString());
            } else {
                continue;
            }
            return true;
        }
        return false;
    }

    private void gotoEbWeb(Context context, final String url) {
        DDController.goToEbusinessBrowser(context, url);
    }

    /**
     * Called from the dialog's onAddCart. It returns false without any request when the commodity
     * is null or number exceeds num; for example, num 3 with number 4 shows the not-enough toast,
     * while number 3 passes. Otherwise it returns true as soon as the request is sent, before its
     * result arrives.
     */
    private boolean addProductToCart(Context context, DDCommodityBean mDDCommodityBean, DDSkuBean.DDSkuMapsBean sku, int number,
                                     List<String> messageValues, List<DDPromotion> promotionArrayList) {
        if (mDDCommodityBean == null) {
            return false;
        }
        if (number > mDDCommodityBean.num) {
            DDToast.showToast(context, R.string.eb_commodity_not_enough);
            return false;
        }
        DDProductParamBean productParamBean;
        // Without a SKU the bean carries only the commodity id and quantity. With one, sku_id is
        // added as a String.
        if (sku == null) {
            productParamBean = new DDProductParamBean(mDDCommodityBean.id, number);
            productParamBean.setMsg(messageValues);
        } else {
            productParamBean = new DDProductParamBean(mDDCommodityBean.id, String.valueOf(sku.sku_id), number);
            productParamBean.setMsg(messageValues);
        }
        // Attaches the first cart-relevant promotion, or null if there is none.
        productParamBean.setDDPromotion(getCartOrBuyPromotion(promotionArrayList));
        addProductToCart(context, mDDCommodityBean, productParamBean);
        return true;
    }

    /**
     * Returns the first promotion in list order that is group-buy, time-discount or kill-buy. For
     * example, [auction, time-discount, group-buy] gives the time-discount entry. It returns null
     * when nothing matches or the list is empty.
     */
    protected DDPromotion getCartOrBuyPromotion(List<DDPromotion> promotionArrayList) {
        if (promotionArrayList.size() > 0) {
            for (DDPromotion promotion : promotionArrayList) {
                if (promotion.isGroupBuy() || promotion.isTimeDiscounts() || promotion.isKillBuy()) {
                    return promotion;
                }
            }
        }
        return null;
    }

    private void addProductToCart(final Context context, DDCommodityBean mDDCommodityBean, DDProductParamBean productParamBean) {
        // Overload that sends the built bean to the YouZan or native cart endpoint.
        if (mDDCommodityBean.isYouZanModel()) {
            addProductToCartByYouZan(context, productParamBean);
        } else {
            addProductToCartByNative(context, productParamBean);
        }
    }

    private void addProductToCartByNative(final Context context, final DDProductParamBean productParamBean) {
        // Loading is shown again here, because it was hidden before the dialog opened.
        showLoading(context);
        DDCartRest.addToCardByNative(productParamBean, new ObjectRCB<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (activityIsNULL(context)) {
                    return;
                }
                hideLoading();
                // On success the dialog is dismissed only if it is still showing, then the
                // added-to-cart toast appears.
                if (mDDCommoditySKUInfoDialog != null && mDDCommoditySKUInfoDialog.isShowing()) {
                    mDDCommoditySKUInfoDialog.dismiss();
                }
                Toast.makeText(context, "已加入购物车", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(NetCode netCode) {
                // The error is logged before the Activity check, so it is recorded even when the
                // screen has closed.
                DDLog.e("addToCardByNative error:" + netCode.msg);
                if (activityIsNULL(context)) {
                    return;
                }
                hideLoading();
                String msg = netCode.msg;
                // An empty server message falls back to the generic add-to-cart error string
                // resource.
                if (TextUtils.isEmpty(msg)) {
                    Toast.makeText(context, R.string.eb_add_cart_error, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, netCode.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same flow as the native cart call, using the YouZan endpoint and its own log tag.
     */
    private void addProductToCartByYouZan(final Context context, final DDProductParamBean productParamBean) {
        showLoading(context);
        DDCartRest.addToCardByYouZan(productParamBean, new ObjectRCB<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (activityIsNULL(context)) {
                    return;
                }
                hideLoading();
                if (mDDCommoditySKUInfoDialog != null && mDDCommoditySKUInfoDialog.isShowing()) {
                    mDDCommoditySKUInfoDialog.dismiss();
                }
                Toast.makeText(context, "已加入购物车", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(NetCode netCode) {
                DDLog.e("addToCardByYouZan error:" + netCode.msg);
                if (activityIsNULL(context)) {
                    return;
                }
                hideLoading();
                String msg = netCode.msg;
                if (TextUtils.isEmpty(msg)) {
                    Toast.makeText(context, R.string.eb_add_cart_error, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, netCode.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Applies the same checks and bean building as addProductToCart, then sends the request to the
     * YouZan purchase call or the native settle call. Returning true only means the request was
     * sent.
     */
    private boolean buy(Context context, DDCommodityBean mDDCommodityBean, DDSkuBean.DDSkuMapsBean sku, int number,
                        List<String> messageValues, List<DDPromotion> promotionArrayList) {
        if (mDDCommodityBean == null) {
            return false;
        }
        if (number > mDDCommodityBean.num) {
            DDToast.showToast(context, R.string.eb_commodity_not_enough);
            return false;
        }
        DDProductParamBean productParamBean;
        if (sku == null) {
            productParamBean = new DDProductParamBean(mDDCommodityBean.id, number);
            productParamBean.setMsg(messageValues);
        } else {
            productParamBean = new DDProductParamBean(mDDCommodityBean.id, String.valueOf(sku.sku_id), number);
            productParamBean.setMsg(messageValues);
        }
        productParamBean.setDDPromotion(getCartOrBuyPromotion(promotionArrayList));
        if (mDDCommodityBean.isYouZanModel()) {
            buyByYouZan(context, productParamBean);
        } else {
            buyByNative(context, productParamBean);
        }
        return true;
    }

    private void buyByYouZan(final Context context, DDProductParamBean productParamBean) {
        showLoading(context);
        // The YouZan purchase response is a JSON object whose "url" is opened in the e-business
        // browser. A null object, a missing key or an empty url goes to unknowError, which reports
        // code -4.
        DDCartRest.buyByYouZan(productParamBean, new ObjectRCB<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (activityIsNULL(context)) {
                    return;
                }
                // The dialog is dismissed before the response is validated, so it closes even when
                // the url turns out to be missing.
                if (mDDCommoditySKUInfoDialog != null && mDDCommoditySKUInfoDialog.isShowing()) {
                    mDDCommoditySKUInfoDialog.dismiss();
                }
                if (jsonObject == null || !jsonObject.has("url")) {
                    unknowError();
                    return;
                }
                String url = jsonObject.optString("url");
                if (TextUtils.isEmpty(url)) {
                    unknowError();
                } else {
                    StringBuilder urlSB = new StringBuilder();
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        urlSB.append("https://");
                    }
                    urlSB.append(url).append("&seller_user_id=").append(DDMemberManager.getMemberId());
                    DDController.goToEbusinessBrowser(context, urlSB.toString());
                }
                // Runs on both branches. On the error branch, onError has already hidden loading
                // as well.
                hideLoading();
            }

            private void unknowError() {
                onError(new NetCode(-4, "返回的数据有错"));
            }

            @Override
            public void onError(NetCode netCode) {
                if (activityIsNULL(context)) {
                    return;
                }
                hideLoading();
                MLog.logE("buy commodity error:" + netCode.msg);
                if (TextUtils.isEmpty(netCode.msg)) {
                    DDToast.showToast(context, R.string.eb_commodity_buy_error);
                } else {
                    DDToast.showToast(context, netCode.msg);
                }
            }
        });
    }

    private void buyByNative(final Context context, DDProductParamBean productParamBean) {
        showLoading(context);
        // Native settle passes null as its second argument. The returned DDProductsInfo goes into
        // the "products" intent extra for the confirm-order screen.
        DDCartRest.settle(productParamBean, null, new ObjectRCB<DDProductsInfo>() {
            @Override
            public void onSuccess(DDProductsInfo productsInfo) {
                if (activityIsNULL(context)) {
                    return;
                }
                hideLoading();
                if (mDDCommoditySKUInfoDialog != null && mDDCommoditySKUInfoDialog.isShowing()) {
                    mDDCommoditySKUInfoDialog.dismiss();
                }
                Intent intent = new Intent();
                intent.putExtra("products", productsInfo);
                DDController.goToConfirmOrderModule(context, intent);
            }

            @Override
            public void onError(NetCode netCode) {
                MLog.logE("buyByNative commodity error:" + netCode.msg);
                if (activityIsNULL(context)) {
                    return;
                }
                hideLoading();
                if (TextUtils.isEmpty(netCode.msg)) {
                    DDToast.showToast(context, R.string.eb_commodity_buy_error);
                } else {
                    DDToast.showToast(context, netCode.msg);
                }
            }
        });
    }

    /**
     * 通过商品和sku获取商品价格，优先取促销价
     */
    private String getCommoditySkuPrice(DDCommodityBean mDDCommodityBean, List<DDPromotion> promotionArrayList, DDSkuBean.DDSkuMapsBean skuMapsBean) {
        // Without a SKU the lookup id is "", so getSkuPrice can match only that key and otherwise
        // uses the cheapest promotion SKU. The order of preference is promotion price, then the
        // SKU's own price, then the commodity's unit_price.now. For example, with no matching
        // promotion and a SKU priced "19.9", the result is "19.9".
        String skuId = skuMapsBean == null ? "" : String.valueOf(skuMapsBean.sku_id);
        String price = getSkuPrice(promotionArrayList, skuId);
        if (TextUtils.isEmpty(price)) {
            if (skuMapsBean != null) {
                price = skuMapsBean.price;
            } else {
                price = mDDCommodityBean != null ? mDDCommodityBean.unit_price.now : "";
            }
        }
        return price;
    }

    private String getSkuPrice(List<DDPromotion> promotionArrayList, String skuId) {
        DDPromotion tmpPromotion;
        // Only the first time-discount, kill-buy or group-buy promotion with a non-empty skus map
        // gives a result. It returns that promotion's price for skuId, or else the price of its
        // cheapest SKU. For example, skus {"10":5.0,"11":4.0} with skuId "12" returns "4.0", built
        // by String.valueOf on the Float. A promotion with an empty map falls through to the next
        // one, and "" means no promotion price applies.
        if (promotionArrayList != null) {
            for (DDPromotion promotion : promotionArrayList) {
                if (promotion.isTimeDiscounts() || promotion.isKillBuy() || promotion.isGroupBuy()) {
                    tmpPromotion = promotion;
                } else {
                    continue;
                }

                if (tmpPromotion.skus.containsKey(skuId)) {
                    return String.valueOf(tmpPromotion.skus.get(skuId));
                } else {
                    String minSkuId = getMinPriceSkuId(tmpPromotion.skus);
                    if (!TextUtils.isEmpty(minSkuId) && tmpPromotion.skus.containsKey(minSkuId)) {
                        return String.valueOf(tmpPromotion.skus.get(minSkuId));
                    }
                }
            }
        }
        return "";
    }

    /**
     * A linear scan that keeps only strictly smaller prices, so on a tie the key iterated first
     * wins. For example, {"a":9.5,"b":7.0} gives "b". It returns "" for a null or empty map.
     */
    private String getMinPriceSkuId(Map<String, Float> skus) {
        if (skus == null || skus.isEmpty()) {
            return "";
        }
        Set<String> set = skus.keySet();
        float price = Float.MAX_VALUE;
        String skuId = "";
        for (String key : set) {
            float p = skus.get(key);
            if (p < price) {
                price = p;
                skuId = key;
            }
        }
        return skuId;
    }

    protected boolean activityIsNULL(Context context) {
        // True for null, for a non-Activity context, or for an Activity that is finishing. Every
        // network callback checks this first, so no result touches a closing screen.
        return context == null || !(context instanceof Activity) || ((Activity) context).isFinishing();
    }

    private void showLoading(Context context) {
        if (activityIsNULL(context)) {
            return;
        }
        // DDProgressHold needs an Activity, so showLoading is skipped when activityIsNULL holds.
        DDProgressHold.showLoading((Activity) context);
    }

    private void hideLoading() {
        // Takes no context; it hides whatever indicator DDProgressHold is currently showing.
        DDProgressHold.hideLoading();
    }
}
