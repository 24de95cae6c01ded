/*
 * Runs the user actions on a commodity detail screen: buying, adding to the cart, sharing,
 * distribution sharing and favoriting. Most actions first check login and otherwise show a toast
 * and open the login screen. Buy and add-to-cart are passed to two sub-controllers, which receive
 * the same context, detail data controller and preferential controller through the setters below,
 * so those setters must run before any action. Share, distribution and collect read the current
 * commodity from the detail data controller. Distribution relies on a link that
 * loadDistributionInfo fetched and cached earlier.
 */
package com.alsavo.app.ebusiness.detail.controller;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alsavo.app.ebusiness.rest.DDDistributionRest;
import com.alsavo.base.exception.DDException;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.share.DDShareGridMenuView;
import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.v2.bean.DDCommodityBean;
import com.alsavo.commons.v2.bean.DDMemberBean;
import com.alsavo.commons.v2.bean.DDSkuBean;
import com.alsavo.dduri.DDUriController;
import com.alsavo.dduri.callback.DDUriCallback;
import com.alsavo.ebusiness.R;

import java.util.List;

import org.json.JSONObject;

public class DDDetailActionController {
    private Context mContext;
    private DDDetailActionBuyController mDDDetailActionBuyController = new DDDetailActionBuyController();
    private DDDetailActionAddToCartController mDDDetailActionAddToCartController = new DDDetailActionAddToCartController();

    private DDCommodityDetailDataController mDDCommodityDetailDataController;
    /**
     * Link from the last successful loadDistributionInfo; while it is null or empty,
     * distribution() only shows an error toast.
     */
    private String url_distribution;
    /**
     * Member object in effect at the last distribution request, compared by reference so the same
     * member is not fetched twice.
     */
    private DDMemberBean mMemberBean;

    /**
     * Forwards the context to both sub-controllers so their toasts and navigation use the same
     * screen as this one.
     */
    public void setContext(Context context) {
        mContext = context;
        mDDDetailActionBuyController.setContext(context);
        mDDDetailActionAddToCartController.setContext(context);
    }

    public void setDetailDataController(DDCommodityDetailDataController detailDataController) {
        mDDCommodityDetailDataController = detailDataController;
        mDDDetailActionBuyController.setDetailDataController(detailDataController);
        mDDDetailActionAddToCartController.setDetailDataController(detailDataController);
    }

    public void setDDPreferentialController(DDPreferentialController preferentialController) {
        mDDDetailActionBuyController.setDDPreferentialController(preferentialController);
        mDDDetailActionAddToCartController.setDDPreferentialController(preferentialController);
    }

    /**
     * 点击购买
     *
     * @param messageValues 自定义留言
     */
    public boolean buy(DDSkuBean.DDSkuMapsBean ddSkuMapsBean, int number, List<String> messageValues, OnActionCallback callback) {
        // Returns false when the user is not logged in; otherwise returns whatever the buy
        // sub-controller reports.
        boolean result = false;
        if (!DDMemberManager.isLogin()) {
            handleUserNotLogin();
        } else {
            result = mDDDetailActionBuyController.buy(ddSkuMapsBean, number, messageValues, callback);
        }
        return result;
    }

    /**
     * 加入购物车
     *
     * @param messageValues 自定义留言
     */
    public boolean addProductToCart(DDSkuBean.DDSkuMapsBean ddSkuMapsBean, int num, List<String> messageValues, final OnActionCallback callback) {
        boolean result = false;
        if (!DDMemberManager.isLogin()) {
            handleUserNotLogin();
        } else {
            // Same login gate as buy; the callback is only handed on, so a logged-out user never
            // hears from it.
            result = mDDDetailActionAddToCartController.addProductToCart(ddSkuMapsBean, num, messageValues, callback);
        }
        return result;
    }

    /**
     * 分享
     */
    public void share() {
        if (!DDMemberManager.isLogin()) {
            handleUserNotLogin();
        } else {
            DDCommodityBean ddCommodityBean = mDDCommodityDetailDataController.getDDCommodityBean();
            if (ddCommodityBean != null) {
                // The commodity's share_url fills both link arguments, and the image is the index
                // picture at size 300, or an empty string when there is no picture.
                DDShareGridMenuView.showMenu(mContext, ddCommodityBean.title, ddCommodityBean.share_url, ddCommodityBean.share_url, ddCommodityBean.indexpic == null ? "" : ddCommodityBean.indexpic.getImageUrl(300));
            } else {
                DDToast.showToast("获取不到数据，分享失败");
            }
        }
    }

    /**
     * 分销
     */
    public void distribution() {
        if (!DDMemberManager.isLogin()) {
            handleUserNotLogin();
        } else {
            if (TextUtils.isEmpty(url_distribution)) {
                DDToast.showToast("数据出错");
            } else {
                DDCommodityBean ddCommodityBean = mDDCommodityDetailDataController.getDDCommodityBean();
                if (ddCommodityBean != null) {
                    // Same menu as share(), but with the cached distribution link in place of
                    // share_url.
                    DDShareGridMenuView.showMenu(mContext, ddCommodityBean.title, url_distribution, url_distribution, ddCommodityBean.indexpic == null ? "" : ddCommodityBean.indexpic.getImageUrl(300));
                } else {
                    DDToast.showToast("获取不到数据，分销失败");
                }
            }
        }
    }

    /**
     * Public so callers outside this class can reuse the same login prompt.
     */
    public void handleUserNotLogin() {
        DDToast.showToast(mContext, R.string.eb_commodity_plz_login_first);
        //跳转到登录页面
        DDController.goToLogin(mContext);
    }

    public void loadDistributionInfo(final OnActionCallback callback) {
        final DDCommodityBean bean = mDDCommodityDetailDataController.getDDCommodityBean();
        if (DDMemberManager.isLogin() && bean != null) {
            // An unchanged member object means the link was already requested, so this reports
            // onFail with code 0 and sends no request; callers can read code 0 as "nothing new".
            if (!isMemberChange()) {
                if (callback != null) {
                    callback.onFail(new NetCode(0, "用户信息没发生改变，不需要请求数据"));
                }
            } else {
                // The member is recorded before the request is sent, so even if it fails, a later
                // call with the same member gets code 0 and does not retry.
                mMemberBean = DDMemberManager.getMember();
                DDDistributionRest.getDistributionUrl(bean.alias, new ObjectRCB<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // The link counts only when the key exists and its value is non-empty; any
                        // other reply falls through to onError with code -1, so the callback gets
                        // onFail.
                        if (jsonObject != null && jsonObject.has("link")) {
                            url_distribution = jsonObject.optString("link");
                            if (!TextUtils.isEmpty(url_distribution)) {
                                if (callback != null) {
                                    callback.onSuccess(url_distribution);
                                }
                                return;
                            }
                        }
                        onError(new NetCode(-1, "无分销链接"));
                    }

                    @Override
                    public void onError(NetCode errCode) {
                        if (callback != null) {
                            callback.onFail(errCode);
                        }
                    }
                });
            }
        } else {
            if (callback != null) {
                callback.onFail(new NetCode(-1, "没有登录或无数据"));
            }
        }
    }

    private boolean isMemberChange() {
        // Compares by reference, not equals. The field starts null, so the first call counts as a
        // change whenever getMember returns a member.
        return mMemberBean != DDMemberManager.getMember();
    }

    /**
     * 收藏
     */
    public void collect(final OnActionCallback callback) {
        DDCommodityBean ddCommodityBean = mDDCommodityDetailDataController.getDDCommodityBean();
        // Unlike the other actions, this checks the data before login, so missing data shows a
        // toast even for a logged-out user.
        if (ddCommodityBean == null) {
            DDToast.showToast("数据出错");
        } else {
            if (DDMemberManager.isLogin()) {
                // The item's current is_favor value is sent as the cancel parameter, and its id as
                // contentId, so the handler learns the existing favorite state.
                Uri uri = Uri.parse("alsavo://favor?cancel=" + ddCommodityBean.is_favor + "&c=1&contentId=" + ddCommodityBean.id);
                DDUriController.openUri(mContext, uri, new DDUriCallback() {
                    @Override
                    public void success(Object o) {
                        if (callback != null) {
                            callback.onSuccess(o);
                        }
                    }

                    @Override
                    public void error(DDException e) {
                        if (callback != null) {
                            // Wraps the exception in a NetCode so callers get failures in the same
                            // type as the network errors.
                            callback.onFail(new NetCode(e));
                        }
                    }
                });
            } else {
                handleUserNotLogin();
            }
        }
    }

    /**
     * Result channel shared by every action; onSuccess carries the action's value, such as the
     * distribution link or the favor handler's result.
     */
    public interface OnActionCallback {
        void onSuccess(Object obj);

        void onFail(NetCode errorCode);
    }
}
