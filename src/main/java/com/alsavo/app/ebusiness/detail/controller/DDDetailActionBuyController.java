/*
 * Starts a purchase of the current commodity, either by settling an order or by opening a checkout
 * page in a browser. buy runs the same login, loaded-bean and stock checks as the cart controller.
 * It builds a DDProductParamBean with the cart-or-buy promotion and picks buyByYouZan or
 * buyByNative by isYouZanModel. The native path settles with the first promotion coupon id, if
 * any, and passes the returned DDProductsInfo to the confirm-order module. The other path expects
 * a url in the reply and opens it. Results reach the caller through OnActionCallback only while
 * the Activity context is not finishing.
 */
package com.alsavo.app.ebusiness.detail.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alsavo.app.ebusiness.bean.DDProductParamBean;
import com.alsavo.app.ebusiness.bean.DDProductsInfo;
import com.alsavo.app.ebusiness.rest.DDCartRest;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.base.log.MLog;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.v2.bean.DDCommodityBean;
import com.alsavo.commons.v2.bean.DDSkuBean;
import com.alsavo.ebusiness.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 购买业务控制器
 */
public class DDDetailActionBuyController {
    private Context mContext;
    private DDCommodityDetailDataController mDetailDataController;
    private DDPreferentialController mDDPreferentialController;


    /**
     * 获取商品详情数据
     */
    private DDCommodityBean getDDCommodityBean() {
        if (mDetailDataController == null) {
            throw new NullPointerException(getClass().getName() + ":mDetailDataController --> null");
        }
        return mDetailDataController.getDDCommodityBean();
    }

    /**
     * 获取优惠处理器
     */
    private DDPreferentialController getDDPreferentialController() {
        if (mDDPreferentialController == null) {
            throw new NullPointerException(getClass().getName() + ":DDPreferentialController --> null");
        }
        return mDDPreferentialController;
    }

    /**
     * 设置上下文
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * 设置数据处理器
     */
    public void setDetailDataController(DDCommodityDetailDataController detailDataController) {
        mDetailDataController = detailDataController;
    }

    /**
     * 设置优惠数据处理器
     */
    public void setDDPreferentialController(DDPreferentialController preferentialController) {
        mDDPreferentialController = preferentialController;
    }


    /**
     * 购买逻辑
     *
     * @param number        购买数量
     * @param messageValues 留言信息
     */
    public boolean buy(DDSkuBean.DDSkuMapsBean sku, int number, List<String> messageValues, final DDDetailActionController.OnActionCallback callback) {
        // Returns true once a request has been dispatched. It returns false when not logged in,
        // when the bean is null, or when number exceeds stock; only the last case shows a toast.
        // Example: stock 5 and number 6 gives false and the not-enough message.
        boolean result = false;
        if (DDMemberManager.isLogin()) {
            if (getDDCommodityBean() != null) {
                if (number <= getDDCommodityBean().num) {
                    DDProductParamBean mDDProductParamBean;
                    // The SKU id goes into the parameter only when a spec was chosen;
                    // messageValues are attached in both branches.
                    if (sku == null) {
                        mDDProductParamBean = new DDProductParamBean(getDDCommodityBean().id, number);
                        mDDProductParamBean.setMsg(messageValues);
                    } else {
                        mDDProductParamBean = new DDProductParamBean(getDDCommodityBean().id, String.valueOf(sku.sku_id), number);
                        mDDProductParamBean.setMsg(messageValues);
                    }
                    mDDProductParamBean.setDDPromotion(mDDPreferentialController.getCartOrBuyPromotion());
                    if (getDDCommodityBean().isYouZanModel()) {
                        buyByYouZan(mDDProductParamBean, callback);
                    } else {
                        buyByNative(mDDProductParamBean, callback);
                    }
                    result = true;
                } else {
                    //数量不足
                    DDToast.showToast(mContext, R.string.eb_commodity_not_enough);
                }
            }
        }
        return result;

    }

    /**
     * 从原生购买
     */
    private void buyByNative(DDProductParamBean productParamBean, final DDDetailActionController.OnActionCallback callback) {
        // An empty string means no coupon. Only the first coupon is sent, so with coupons A and B
        // settle receives A's id. getPromotionCoupons must not return null, since isEmpty is
        // called on it directly.
        String id = "";
        if (!getDDPreferentialController().getPromotionCoupons().isEmpty()) {
            id = getDDPreferentialController().getPromotionCoupons().get(0).id;
        }
        DDCartRest.settle(productParamBean, id, new ObjectRCB<DDProductsInfo>() {
            @Override
            public void onSuccess(DDProductsInfo productsInfo) {
                if (!activityIsNULL()) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                    // The settle result is handed on under the "products" extra of an otherwise
                    // empty Intent.
                    Intent intent = new Intent();
                    intent.putExtra("products", productsInfo);
                    DDController.goToConfirmOrderModule(mContext, intent);
                }
            }

            @Override
            public void onError(NetCode code) {
                MLog.logE("buyByNative commodity error:" + code.msg);
                if (!activityIsNULL()) {
                    if (callback != null) {
                        callback.onFail(code);
                    }
                    // Prefers the server's message and falls back to the generic buy-error string
                    // when msg is empty or null.
                    if (TextUtils.isEmpty(code.msg)) {
                        DDToast.showToast(mContext, R.string.eb_commodity_buy_error);
                    } else {
                        DDToast.showToast(mContext, code.msg);
                    }
                }
            }
        });
    }

    /**
     * 从有赞购买
     */
    private void buyByYouZan(DDProductParamBean productParamBean, final DDDetailActionController.OnActionCallback callback) {
        DDCartRest.buyByYouZan(productParamBean, new ObjectRCB<JSONObject>() {

            @Override
            public void onSuccess(JSONObject t) {
                if (!activityIsNULL()) {
                    // A response without a "url" key or with an empty url is reported as an error
                    // through onError only; callback.onSuccess fires when the browser opens.
                    if (t != null && t.has("url")) {
                        String url = t.optString("url");
                        if (TextUtils.isEmpty(url)) {
                            unknowError();
                        } else {
                            StringBuilder urlSB = new StringBuilder();
                            if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                                urlSB.append("https://");
                            }
                            urlSB.append(url).append("&seller_user_id=").append(DDMemberManager.getMemberId());

                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                            DDController.goToEbusinessBrowser(mContext, urlSB.toString());
                        }
                    } else {
                        unknowError();
                    }
                }
            }

            private void unknowError() {
                // Code -4 marks a reply that arrived without a usable url. Routing it through
                // onError gives it the same logging, callback.onFail and toast as a network
                // failure.
                onError(new NetCode(-4, "返回的数据有错"));
            }

            @Override
            public void onError(NetCode code) {
                MLog.logE("buy commodity error:" + code.msg);
                if (!activityIsNULL()) {
                    if (callback != null) {
                        callback.onFail(code);
                    }
                    if (TextUtils.isEmpty(code.msg)) {
                        DDToast.showToast(mContext, R.string.eb_commodity_buy_error);
                    } else {
                        DDToast.showToast(mContext, code.msg);
                    }
                }
            }
        });
    }

    /**
     * Returns true, meaning skip UI work, when the context is null or not an Activity, and
     * otherwise mirrors isFinishing; so toasts, navigation and callbacks all depend on an Activity
     * context.
     */
    private boolean activityIsNULL() {
        boolean result = true;
        if (mContext != null) {
            if (mContext instanceof Activity) {
                result = ((Activity) mContext).isFinishing();
            }
        }
        return result;
    }
}
