/*
 * Adds the current commodity to a shopping cart after local checks, choosing between two cart
 * requests. The public addProductToCart checks login, a loaded bean from the
 * DDCommodityDetailDataController and stock. It then builds a DDProductParamBean carrying the
 * promotion from DDPreferentialController. The private overload sends it through addToCardByYouZan
 * or addToCardByNative according to isYouZanModel. Both response handlers skip the callback and
 * toasts unless the context is a live Activity. The context and both controllers must be set
 * before use.
 */
package com.alsavo.app.ebusiness.detail.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alsavo.app.ebusiness.bean.DDProductParamBean;
import com.alsavo.app.ebusiness.rest.DDCartRest;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.base.log.DDLog;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.commons.v2.bean.DDCommodityBean;
import com.alsavo.commons.v2.bean.DDSkuBean;
import com.alsavo.ebusiness.R;

import java.util.List;

import org.json.JSONObject;

public class DDDetailActionAddToCartController {
    private Context mContext;
    private DDCommodityDetailDataController mDetailDataController;
    private DDPreferentialController mDDPreferentialController;


    /**
     * 获取商品详情数据
     */
    private DDCommodityBean getDDCommodityBean() {
        // Throws instead of returning null so a missing setDetailDataController call fails at
        // once, while an attached controller with no loaded bean still yields null.
        if (mDetailDataController == null) {
            throw new NullPointerException(getClass().getName() + "mDetailDataController --> null");
        }
        return mDetailDataController.getDDCommodityBean();
    }

    /**
     * 获取优惠处理器
     */
    private DDPreferentialController getDDPreferentialController(){
        // Same rule for the promotion controller, reached only after login, bean and stock checks
        // pass.
        if (mDDPreferentialController == null) {
            throw new NullPointerException(getClass().getName() + "mDDPreferentialController --> null");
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
     * 加入购物车
     *
     * @param num           加入商品数量
     * @param messageValues 留言
     */
    public boolean addProductToCart(DDSkuBean.DDSkuMapsBean sku, int num, List<String> messageValues, final DDDetailActionController.OnActionCallback callback) {
        // True only means a request was sent; the cart's answer arrives later through the
        // callback. Returns false silently when the user is not logged in or the bean is null.
        boolean result = false;
        if (DDMemberManager.isLogin()) {
            if (getDDCommodityBean() != null) {
                // Quantity equal to stock is allowed: with num 3 and stock 3 the request goes out,
                // with 4 the not-enough toast shows and false is returned.
                if (num <= getDDCommodityBean().num) {
                    DDProductParamBean mDDProductParamBean;
                    // Without a SKU the parameter carries only commodity id and quantity; with
                    // one, sku_id is turned into a string and added.
                    if (sku == null) {
                        mDDProductParamBean = new DDProductParamBean(getDDCommodityBean().id, num);
                        mDDProductParamBean.setMsg(messageValues);
                    } else {
                        mDDProductParamBean = new DDProductParamBean(getDDCommodityBean().id, String.valueOf(sku.sku_id), num);
                        mDDProductParamBean.setMsg(messageValues);
                    }
                    mDDProductParamBean.setDDPromotion(getDDPreferentialController().getCartOrBuyPromotion());
                    addProductToCart(mDDProductParamBean, callback);
                    result = true;
                } else {
                    DDToast.showToast(mContext, R.string.eb_commodity_not_enough);
                }
            }
        }
        return result;
    }


    /**
     * 加入到购物车
     */
    private void addProductToCart(DDProductParamBean productParamBean, final DDDetailActionController.OnActionCallback callback) {
        // The path depends only on the bean's isYouZanModel flag; both share the same parameter
        // bean and callback contract.
        if (getDDCommodityBean().isYouZanModel()) {
            addProductToCartByYouZan(productParamBean, callback);
        } else {
            addProductToCartByNative(productParamBean, callback);
        }
    }

    /**
     * 加入到原生购物车
     */
    private void addProductToCartByNative(DDProductParamBean productParamBean, final DDDetailActionController.OnActionCallback callback) {
        DDCartRest.addToCardByNative(productParamBean, new ObjectRCB<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The callback fires before the toast and only while the screen is still alive, so
                // results for a finishing page reach no one.
                if (!activityIsNULL()) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                    Toast.makeText(mContext, "已加入购物车", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(NetCode code) {
                DDLog.e("addToCardByNative error:" + code.msg);
                if (!activityIsNULL()) {
                    if (callback != null) {
                        callback.onFail(code);
                    }
                    // The server message is preferred; an empty or null msg falls back to the
                    // generic add-to-cart error string.
                    if (TextUtils.isEmpty(code.msg)) {
                        Toast.makeText(mContext, R.string.eb_add_cart_error, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, code.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 加入到有赞购物车
     */
    private void addProductToCartByYouZan(DDProductParamBean productParamBean, final DDDetailActionController.OnActionCallback callback) {
        DDCartRest.addToCardByYouZan(productParamBean, new ObjectRCB<JSONObject>() {

            @Override
            public void onSuccess(JSONObject t) {
                if (!activityIsNULL()) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                    Toast.makeText(mContext, "已加入购物车", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(NetCode code) {
                DDLog.e("addToCardByYouZan error:" + code.msg);
                if (!activityIsNULL()) {
                    if (callback != null) {
                        callback.onFail(code);
                    }
                    if (TextUtils.isEmpty(code.msg)) {
                        Toast.makeText(mContext, R.string.eb_add_cart_error, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, code.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Returns true, meaning skip UI work, when the context is null or not an Activity, and
     * otherwise mirrors isFinishing; with a non-Activity context no callback or toast ever runs.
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
