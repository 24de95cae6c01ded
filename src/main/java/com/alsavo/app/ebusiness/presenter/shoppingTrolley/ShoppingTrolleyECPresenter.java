/*
 * Keeps the cart's selection, item quantities and deletions in step with a server that stores
 * which products are selected. Each selection change first edits the shared selected list, then
 * sends the whole list through the private editProducts helper, and puts the list back if the
 * request fails. editProducts passes the server-returned total to the listener before it runs the
 * caller's callback, so every success hook fires after the total has been updated. Deletions and
 * the clearing of invalid items change the local valid and invalid lists only after the server
 * confirms them. settle turns the selected items into parameter beans for checkout.
 */
package com.alsavo.app.ebusiness.presenter.shoppingTrolley;

import com.alsavo.app.ebusiness.bean.DDCommodityInfo;
import com.alsavo.app.ebusiness.bean.DDCommodityInfoCollection;
import com.alsavo.app.ebusiness.bean.DDProductParamBean;
import com.alsavo.app.ebusiness.bean.DDProductsInfo;
import com.alsavo.app.ebusiness.rest.DDCartRest;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShoppingTrolleyECPresenter extends ShoppingTrolleyPresenter {

    @Override
    public void getShoppingCartCommodity() {
        // Fetches the cart from the server; both outcomes are handled by the base class, which
        // replaces the local lists on success and leaves them untouched on failure.
        DDCartRest.getShoppingCartInfoByNative(new ObjectRCB<DDCommodityInfoCollection>() {

            @Override
            public void onSuccess(DDCommodityInfoCollection commodityInfoCollection) {
                onGetShoppingCartCommoditySuccess(commodityInfoCollection);
            }

            @Override
            public void onError(NetCode code) {
                onGetShoppingCartCommodityFail(code);
            }
        });
    }

    @Override
    public void checkCommodity(final DDCommodityInfo commodityInfo) {
        // The contains check makes checking an already selected item a no-op, so no request is
        // sent and the list never gets a duplicate entry.
        if (!mDDProductsInfo.products.contains(commodityInfo)) {
            // The item is added before the request so that the complete new selection is what gets
            // sent; on failure it is removed again, which restores the earlier state.
            mDDProductsInfo.products.add(commodityInfo);
            editProducts(mDDProductsInfo.products, true, new ObjectRCB<DDProductsInfo>() {
                @Override
                public void onSuccess(DDProductsInfo productsInfo) {
                    onCheckCommoditySuccess();
                }

                @Override
                public void onError(NetCode code) {
                    mDDProductsInfo.products.remove(commodityInfo);
                    onCheckCommodityFail(code);
                }
            });
        }
    }

    @Override
    public void unCheckCommodity(final DDCommodityInfo commodityInfo) {
        // Unchecking an item that is not selected does nothing and sends no request.
        if (mDDProductsInfo.products.contains(commodityInfo)) {
            mDDProductsInfo.products.remove(commodityInfo);
            editProducts(mDDProductsInfo.products, true, new ObjectRCB<DDProductsInfo>() {
                @Override
                public void onSuccess(DDProductsInfo productsInfo) {
                    onUnCheckCommoditySuccess();
                }

                @Override
                public void onError(NetCode code) {
                    mDDProductsInfo.products.add(commodityInfo);
                    onUnCheckCommodityFail(code);
                }
            });
        }
    }

    @Override
    public void checkAllCommodity() {
        // Snapshot of the current selection, taken before the list is replaced, so that a failed
        // request can restore exactly what was selected before.
        final List<DDCommodityInfo> tempCommodityInfoList = new ArrayList<>();
        tempCommodityInfoList.addAll(mDDProductsInfo.products);
        mDDProductsInfo.products.clear();
        // Selects every valid item and leaves out all invalid ones; the view is refreshed before
        // the request is sent, so the new state shows at once.
        mDDProductsInfo.products.addAll(mDDCommodityInfoValidList);
        onNotifyDataSetChanged();
        editProducts(mDDProductsInfo.products, true, new ObjectRCB<DDProductsInfo>() {
            @Override
            public void onSuccess(DDProductsInfo productsInfo) {
                onCheckAllCommoditySuccess();
            }

            @Override
            public void onError(NetCode code) {
                // The list is cleared and then refilled from the snapshot, so items added by
                // select-all do not remain after a failure.
                mDDProductsInfo.products.clear();
                mDDProductsInfo.products.addAll(tempCommodityInfoList);
                onCheckAllCommodityFail(code);
            }
        });
    }

    @Override
    public void unCheckAllCommodity() {
        // Snapshot kept so that a failed deselect-all can put the previous selection back.
        final List<DDCommodityInfo> tempCommodityInfoList = new ArrayList<>();
        tempCommodityInfoList.addAll(mDDProductsInfo.products);
        mDDProductsInfo.products.clear();
        onNotifyDataSetChanged();
        // Sends an empty list to mark that nothing is selected; the total still comes from the
        // server's response through editProducts.
        editProducts(mDDProductsInfo.products, true, new ObjectRCB<DDProductsInfo>() {
            @Override
            public void onSuccess(DDProductsInfo productsInfo) {
                onUnCheckAllCommoditySuccess();
            }

            @Override
            public void onError(NetCode code) {
                mDDProductsInfo.products.addAll(tempCommodityInfoList);
                onUnCheckAllCommodityFail(code);
            }
        });
    }

    @Override
    public void numberChanged(final DDCommodityInfo commodityInfo) {
        // A selected item's new quantity is sent together with the whole selection and the
        // server's total is shown; an unselected item is sent on its own with isUpdateTotal set to
        // false, because the displayed total covers only selected items.
        if (mDDProductsInfo.products.contains(commodityInfo)) {
            editProducts(mDDProductsInfo.products, true, new ObjectRCB<DDProductsInfo>() {
                @Override
                public void onSuccess(DDProductsInfo productsInfo) {
                    onNumberChangedSuccess();
                }

                @Override
                public void onError(NetCode code) {
                    commodityInfo.resetNumber();
                    onNumberChangedFail(code);
                }
            });
        } else {
            List<DDCommodityInfo> updateUnCheckList = new ArrayList<>();
            updateUnCheckList.add(commodityInfo);
            editProducts(updateUnCheckList, false, new ObjectRCB<DDProductsInfo>() {
                @Override
                public void onSuccess(DDProductsInfo productsInfo) {
                    onNumberChangedSuccess();
                }

                @Override
                public void onError(NetCode code) {
                    commodityInfo.resetNumber();
                    onNumberChangedFail(code);
                }
            });
        }
    }

    @Override
    public void deleteCommodity(final DDCommodityInfo commodityInfo) {
        // The local lists change only after the server confirms the delete.
        DDCartRest.deleteFromCard(commodityInfo, new ObjectRCB<JSONObject>() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The item is removed from whichever of the two lists holds it, checking the valid
                // list first.
                if (mDDCommodityInfoValidList.contains(commodityInfo)) {
                    mDDCommodityInfoValidList.remove(commodityInfo);
                } else if (mDDCommodityInfoInvalidList.contains(commodityInfo)) {
                    mDDCommodityInfoInvalidList.remove(commodityInfo);
                }
                // Also drops the item from the selection; if it was selected, this sends a new
                // edit request and takes the total from that response.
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
        // With nothing selected, no request is made and no listener callback fires.
        if (mDDProductsInfo.products.size() > 0) {
            DDCartRest.deleteFromCard(mDDProductsInfo.products, new ObjectRCB<JSONObject>() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // removeAll has to run before clear, because it needs the selected items to
                    // know which valid entries to drop.
                    mDDCommodityInfoValidList.removeAll(mDDProductsInfo.products);
                    mDDProductsInfo.products.clear();
                    // The total is set to zero directly, since the selection is now empty.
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
        // No request is made when there are no invalid items, so no callback fires either.
        if (!mDDCommodityInfoInvalidList.isEmpty()) {
            DDCartRest.deleteFromCard(mDDCommodityInfoInvalidList, new ObjectRCB<JSONObject>() {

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
        List<DDProductParamBean> productParamBeanList = new ArrayList<>();
        for (DDCommodityInfo product : mDDProductsInfo.products) {
            // Each selected item becomes one bean of product, SKU id and quantity; an item with no
            // SKU object gets a null SKU id instead of throwing.
            productParamBeanList.add(new DDProductParamBean(product.product, product.sku == null ? null : product.sku.sku_id, product.number));
        }
        // Settle results go straight to the listener, bypassing the base-class hooks, and only
        // when a listener is set.
        DDCartRest.settle(productParamBeanList, "", new ObjectRCB<DDProductsInfo>() {
            @Override
            public void onSuccess(DDProductsInfo productsInfo) {
                if (listener != null) {
                    listener.onSettleSuccess(productsInfo);
                }
            }

            @Override
            public void onError(NetCode code) {
                if (listener != null) {
                    listener.onSettleFail(code);
                }
            }
        });
    }

    /**
     * Shared request path for every selection and quantity change: it forwards the list to the
     * server, updates the total from the response when isUpdateTotal is set, and then calls back.
     * A null callback is allowed, and the total is still updated in that case.
     */
    private void editProducts(List<DDCommodityInfo> productList, final boolean isUpdateTotal, final ObjectRCB<DDProductsInfo> callback) {
        DDCartRest.editProducts(productList, new ObjectRCB<DDProductsInfo>() {
            @Override
            public void onSuccess(DDProductsInfo productsInfo) {
                // A null response skips the total update but is still passed on to
                // callback.onSuccess as null.
                if (isUpdateTotal && productsInfo != null) {
                    onUpdateTotal(productsInfo.total);
                }
                if (callback != null) {
                    callback.onSuccess(productsInfo);
                }
            }

            @Override
            public void onError(NetCode code) {
                if (callback != null) {
                    callback.onError(code);
                }
            }
        });
    }

}
