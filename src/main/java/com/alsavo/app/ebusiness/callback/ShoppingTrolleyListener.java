/*
 * Callback contract for cart operations. Loading, checking, unchecking, checking all, unchecking
 * all, changing a number, deleting one, deleting the checked rows, clearing invalid rows, settling
 * and settling by YouZan each have a success method and a fail method. Each fail method gets the
 * NetCode of the request. onUpdateTotal and onNotifyDataSetChanged report no outcome; they hand
 * the view a new total or ask it to redraw the list.
 */
package com.alsavo.app.ebusiness.callback;

import com.alsavo.app.ebusiness.bean.DDProductsInfo;
import com.alsavo.base.http.v2.res.NetCode;

/**
 * Results of the cart presenter's operations.
 */
public interface ShoppingTrolleyListener {
    void onGetShoppingCartCommoditySuccess();

    void onGetShoppingCartCommodityFail(NetCode error);

    void onCheckCommoditySuccess();

    void onCheckCommodityFail(NetCode error);

    void onUnCheckCommoditySuccess();

    void onUnCheckCommodityFail(NetCode error);

    void onUpdateTotal(float total);

    void onCheckAllCommoditySuccess();

    void onCheckAllCommodityFail(NetCode error);

    void onUnCheckAllCommoditySuccess();

    void onUnCheckAllCommodityFail(NetCode error);

    void onNotifyDataSetChanged();

    void onNumberChangedSuccess();

    void onNumberChangedFail(NetCode error);

    void onDeleteCommoditySuccess();

    void onDeleteCommodityFail(NetCode error);

    void onDeleteCheckCommoditySuccess();

    void onDeleteCheckCommodityFail(NetCode error);

    void onClearInvalidCommoditySuccess();

    void onClearInvalidCommodityFail(NetCode error);

    /**
     * Settling ends in one of two ways: onSettleSuccess gets the products as a DDProductsInfo, and
     * onSettleByYouZanSuccess gets only a URL string.
     */
    void onSettleSuccess(DDProductsInfo productsInfo);

    void onSettleFail(NetCode error);

    void onSettleByYouZanSuccess(String url);

    void onSettleByYouZanFail(NetCode error);
}
