/*
 * Runs the same cart operations against a second set of endpoints, but keeps the selection purely
 * local. Checking and unchecking items never contact the server, report success at once, and
 * recompute the total on the device through reCalculateTotal. Only quantity changes, deletions,
 * clearing invalid items and checkout make requests. A quantity change updates the displayed total
 * before the server answers and recomputes it if the request fails. settle expects a url in the
 * response and treats its absence as an error.
 */
package com.alsavo.app.ebusiness.presenter.shoppingTrolley;

import com.alsavo.app.ebusiness.bean.DDCommodityInfo;
import com.alsavo.app.ebusiness.bean.DDCommodityInfoCollection;
import com.alsavo.app.ebusiness.rest.DDCartRest;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 目的:处理购物车数据逻辑(有赞)
 */
public class ShoppingTrolleyYouZanPresenter extends ShoppingTrolleyPresenter {

    @Override
    public void getShoppingCartCommodity() {
        DDCartRest.getShoppingCartInfoByYouZan(new ObjectRCB<DDCommodityInfoCollection>() {
            @Override
            public void onSuccess(DDCommodityInfoCollection commodityInfoCollection) {
                onGetShoppingCartCommoditySuccess(commodityInfoCollection);
            }

            @Override
            public void onError(NetCode netCode) {
                onGetShoppingCartCommodityFail(netCode);
            }
        });
    }

    @Override
    public void checkCommodity(final DDCommodityInfo commodityInfo) {
        if (!mDDProductsInfo.products.contains(commodityInfo)) {
            mDDProductsInfo.products.add(commodityInfo);
            // Success is reported immediately because no request is made; the total follows from
            // the local prices.
            onCheckCommoditySuccess();
            reCalculateTotal();
        }
    }

    @Override
    public void unCheckCommodity(final DDCommodityInfo commodityInfo) {
        if (mDDProductsInfo.products.contains(commodityInfo)) {
            mDDProductsInfo.products.remove(commodityInfo);
            onUnCheckCommoditySuccess();
            reCalculateTotal();
        }
    }

    @Override
    public void checkAllCommodity() {
        mDDProductsInfo.products.clear();
        // Replaces the selection with every valid item; invalid items are always left out.
        mDDProductsInfo.products.addAll(mDDCommodityInfoValidList);
        onNotifyDataSetChanged();
        onCheckAllCommoditySuccess();
        reCalculateTotal();
    }

    @Override
    public void unCheckAllCommodity() {
        mDDProductsInfo.products.clear();
        onNotifyDataSetChanged();
        onUnCheckAllCommoditySuccess();
        reCalculateTotal();
    }

    @Override
    public void numberChanged(final DDCommodityInfo commodityInfo) {
        // A request is sent for every quantity change, selected or not; this endpoint returns only
        // JSON, so the total is never taken from the server here.
        DDCartRest.updateCartByYouZan(commodityInfo, new ObjectRCB<JSONObject>() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                onNumberChangedSuccess();
            }

            @Override
            public void onError(NetCode code) {
                // After resetNumber is called on the item, the total is recomputed from the local
                // items before the listener hears of the failure.
                commodityInfo.resetNumber();
                reCalculateTotal();
                onNumberChangedFail(code);
            }
        });
        // Runs right after the request is issued, without waiting for the reply, so the shown
        // total follows the new quantity straight away; an unselected item does not affect the
        // total and is skipped.
        if (mDDProductsInfo.products.contains(commodityInfo)) {
            reCalculateTotal();
        }
    }

    @Override
    public void deleteCommodity(final DDCommodityInfo commodityInfo) {
        // The delete endpoint takes a list, so the single item is wrapped in one.
        List<DDCommodityInfo> commodityInfoList = new ArrayList<>();
        commodityInfoList.add(commodityInfo);

        DDCartRest.deleteFromCardByYouZan(commodityInfoList, new ObjectRCB<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (mDDCommodityInfoValidList.contains(commodityInfo)) {
                    mDDCommodityInfoValidList.remove(commodityInfo);
                } else if (mDDCommodityInfoInvalidList.contains(commodityInfo)) {
                    mDDCommodityInfoInvalidList.remove(commodityInfo);
                }
                // Also removes the item from the selection, which here recomputes the total
                // locally.
                unCheckCommodity(commodityInfo);
                onDeleteCommoditySuccess();
            }

            @Override
            public void onError(NetCode code) {
                onDeleteCommodityFail(code);
            }
        });
    }

    @Override
    public void deleteCheckProducts() {
        if (mDDProductsInfo.products.size() > 0) {
            onNotifyDataSetChanged();//先刷新UI,再进行请求
            DDCartRest.deleteFromCardByYouZan(mDDProductsInfo.products, new ObjectRCB<JSONObject>() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // removeAll must come before clear, because it uses the selection to find
                    // which valid entries to drop.
                    mDDCommodityInfoValidList.removeAll(mDDProductsInfo.products);
                    mDDProductsInfo.products.clear();
                    onUpdateTotal(0f);
                    onDeleteCheckCommoditySuccess();
                }

                @Override
                public void onError(NetCode code) {
                    onDeleteCheckCommodityFail(code);
                }
            });
        }
    }

    @Override
    public void clearInvalidCommodity() {
        if (!mDDCommodityInfoInvalidList.isEmpty()) {
            DDCartRest.deleteFromCardByYouZan(mDDCommodityInfoInvalidList, new ObjectRCB<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    mDDCommodityInfoInvalidList.clear();
                    onClearInvalidCommoditySuccess();
                }

                @Override
                public void onError(NetCode code) {
                    onClearInvalidCommodityFail(code);
                }
            });
        }
    }

    @Override
    public void settle() {
        DDCartRest.settleByYouZan(mDDProductsInfo.products, new ObjectRCB<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A response without a url, or one whose url cannot be read as a string, is sent
                // to this callback's own onError with code -999, so the listener receives a
                // failure instead.
                if (jsonObject.has("url")) {
                    try {
                        if (listener != null) {
                            listener.onSettleByYouZanSuccess(jsonObject.getString("url"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onError(new NetCode(-999, "数据异常"));
                    }
                } else {
                    onError(new NetCode(-999, "数据异常"));
                }
            }

            @Override
            public void onError(NetCode code) {
                if (listener != null) {
                    listener.onSettleByYouZanFail(code);
                }
            }
        });
    }

    /**
     * Sums unit_price times number over the selected items with BigDecimal, then rounds to two
     * places half up before converting to float; for example, 2.5 × 2 plus 1.25 × 1 gives 6.25,
     * and an empty selection gives 0.
     */
    private void reCalculateTotal() {
        BigDecimal totalBigDecimal = BigDecimal.valueOf(0f);
        for (DDCommodityInfo mDDCommodityInfo : mDDProductsInfo.products) {
            totalBigDecimal = totalBigDecimal.add(BigDecimal.valueOf(mDDCommodityInfo.unit_price).multiply(BigDecimal.valueOf(mDDCommodityInfo.number)));
        }
        onUpdateTotal(totalBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
    }

}
