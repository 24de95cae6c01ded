/*
 * Holds the cart state that the platform-specific subclasses share, and turns each operation's
 * outcome into a listener call. init must run before any cart operation, because the operations
 * use the three fields without null checks. Subclasses carry out the operations and report through
 * the protected hooks. Each hook forwards to the listener only when one is set, so with no
 * listener every result is dropped silently.
 */
package com.alsavo.app.ebusiness.presenter.shoppingTrolley;

import com.alsavo.app.ebusiness.bean.DDCommodityInfo;
import com.alsavo.app.ebusiness.bean.DDCommodityInfoCollection;
import com.alsavo.app.ebusiness.bean.DDProductsInfo;
import com.alsavo.app.ebusiness.callback.ShoppingTrolleyListener;
import com.alsavo.base.http.v2.res.NetCode;

import java.util.List;

/**
 * 目的:处理购物车数据逻辑
 */
public abstract class ShoppingTrolleyPresenter {

    /**
     * May be null; every hook checks it before use, so no callback is delivered until setListener
     * has been called.
     */
    protected ShoppingTrolleyListener listener;

    //有效商品集合
    protected List<DDCommodityInfo> mDDCommodityInfoValidList;
    //失效商品集合
    protected List<DDCommodityInfo> mDDCommodityInfoInvalidList;
    //已选中的商品集合
    protected DDProductsInfo mDDProductsInfo;

    /**
     * Stores the references as given rather than copies: the subclasses clear and refill these
     * lists in place, so whoever holds the same lists sees the changes once onNotifyDataSetChanged
     * or another hook fires.
     */
    public void init(List<DDCommodityInfo> commodityInfoValidList, List<DDCommodityInfo> commodityInfoInvalidList,
                     DDProductsInfo productsInfo) {
        mDDCommodityInfoValidList = commodityInfoValidList;
        mDDCommodityInfoInvalidList = commodityInfoInvalidList;
        mDDProductsInfo = productsInfo;
    }

    public void setListener(ShoppingTrolleyListener listener) {
        this.listener = listener;
    }

    /**
     * 获取购物车中的商品
     */
    public abstract void getShoppingCartCommodity();

    /**
     * 勾选商品
     */
    public abstract void checkCommodity(DDCommodityInfo commodityInfo);

    /**
     * 去除勾选商品
     */
    public abstract void unCheckCommodity(DDCommodityInfo commodityInfo);

    /**
     * 全选商品
     */
    public abstract void checkAllCommodity();

    /**
     * 全不选商品
     */
    public abstract void unCheckAllCommodity();

    /**
     * 商品数量改变
     */
    public abstract void numberChanged(DDCommodityInfo commodityInfo);

    /**
     * 删除商品
     */
    public abstract void deleteCommodity(DDCommodityInfo commodityInfo);

    /**
     * 删除选中商品
     */
    public abstract void deleteCheckProducts();

    /**
     * 清空失效商品
     */
    public abstract void clearInvalidCommodity();

    /**
     * 结算
     */
    public abstract void settle();

    /**
     * 从网络获取购物车商品资料成功
     */
    protected void onGetShoppingCartCommoditySuccess(DDCommodityInfoCollection commodityInfoCollection) {
        // A null collection is ignored entirely: the state stays as it was and the listener hears
        // of neither success nor failure.
        if (commodityInfoCollection != null) {
            // Every reload drops the current selection and resets the total to 0 before the new
            // lists are filled, so no item is selected right after a fetch.
            mDDProductsInfo.products.clear();
            onUpdateTotal(0f);
            // A null valid or invalid part leaves that local list unchanged instead of emptying
            // it.
            if (commodityInfoCollection.valid != null) {
                mDDCommodityInfoValidList.clear();
                mDDCommodityInfoValidList.addAll(commodityInfoCollection.valid);
            }
            if (commodityInfoCollection.invalid != null) {
                mDDCommodityInfoInvalidList.clear();
                mDDCommodityInfoInvalidList.addAll(commodityInfoCollection.invalid);
            }
            if (listener != null) {
                listener.onGetShoppingCartCommoditySuccess();
            }
        }
    }

    /**
     * 从网络获取购物车商品资料失败
     */
    protected void onGetShoppingCartCommodityFail(NetCode netCode) {
        // A failed fetch leaves the existing lists and selection as they were.
        if (listener != null) {
            listener.onGetShoppingCartCommodityFail(netCode);
        }
    }

    /**
     * 勾选商品成功
     */
    protected void onCheckCommoditySuccess() {
        if (listener != null) {
            listener.onCheckCommoditySuccess();
        }
    }

    /**
     * 勾选商品失败
     */
    protected void onCheckCommodityFail(NetCode code) {
        if (listener != null) {
            listener.onCheckCommodityFail(code);
        }
    }

    /**
     * 去除勾选商品成功
     */
    protected void onUnCheckCommoditySuccess() {
        if (listener != null) {
            listener.onUnCheckCommoditySuccess();
        }
    }

    /**
     * 去除勾选商品失败
     */
    protected void onUnCheckCommodityFail(NetCode code) {
        if (listener != null) {
            listener.onUnCheckCommodityFail(code);
        }
    }

    /**
     * 更新总价
     */
    protected void onUpdateTotal(float total) {
        // Subclasses pass either a total from the server or one computed locally; 0f is passed
        // whenever the selection is emptied by a reload or a delete.
        if (listener != null) {
            listener.onUpdateTotal(total);
        }
    }

    /**
     * 全选商品成功
     */
    protected void onCheckAllCommoditySuccess() {
        if (listener != null) {
            listener.onCheckAllCommoditySuccess();
        }
    }

    /**
     * 全选商品失败
     */
    protected void onCheckAllCommodityFail(NetCode code) {
        if (listener != null) {
            listener.onCheckAllCommodityFail(code);
        }
    }

    /**
     * 全不选商品成功
     */
    protected void onUnCheckAllCommoditySuccess() {
        if (listener != null) {
            listener.onUnCheckAllCommoditySuccess();
        }
    }

    /**
     * 全不选商品失败
     */
    protected void onUnCheckAllCommodityFail(NetCode code) {
        if (listener != null) {
            listener.onUnCheckAllCommodityFail(code);
        }
    }

    /**
     * 通知适配器更新
     */
    protected void onNotifyDataSetChanged() {
        // Called when the selection changes before any server reply, or without one, so the view
        // can redraw the current lists at once.
        if (listener != null) {
            listener.onNotifyDataSetChanged();
        }
    }

    /**
     * 更改商品数量成功
     */
    protected void onNumberChangedSuccess() {
        if (listener != null) {
            listener.onNumberChangedSuccess();
        }
    }

    /**
     * 更改商品数量失败
     */
    protected void onNumberChangedFail(NetCode code) {
        if (listener != null) {
            listener.onNumberChangedFail(code);
        }
    }

    /**
     * 删除商品成功
     */
    protected void onDeleteCommoditySuccess() {
        if (listener != null) {
            listener.onDeleteCommoditySuccess();
        }
    }

    /**
     * 删除商品失败
     */
    protected void onDeleteCommodityFail(NetCode code) {
        if (listener != null) {
            listener.onDeleteCommodityFail(code);
        }
    }

    /**
     * 删除选中商品成功
     */
    protected void onDeleteCheckCommoditySuccess() {
        if (listener != null) {
            listener.onDeleteCheckCommoditySuccess();
        }
    }

    /**
     * 删除选中商品失败
     */
    protected void onDeleteCheckCommodityFail(NetCode code) {
        if (listener != null) {
            listener.onDeleteCheckCommodityFail(code);
        }
    }

    /**
     * 清空失效商品成功
     */
    protected void onClearInvalidCommoditySuccess() {
        if (listener != null) {
            listener.onClearInvalidCommoditySuccess();
        }
    }

    /**
     * 清空失效商品失败
     */
    protected void onClearInvalidCommodityFail(NetCode code) {
        if (listener != null) {
            listener.onClearInvalidCommodityFail(code);
        }
    }

}
