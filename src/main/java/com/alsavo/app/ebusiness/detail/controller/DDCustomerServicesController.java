/*
 * Decides how to open a customer-service chat for the commodity shown on the detail page. It keeps
 * one customer-service member, read from DDCustomerServicesManager's cache at construction or
 * fetched through DDIMRest when the cache is empty, and both getSyncInfo variants write a fetched
 * member back to that cache. openCustomerServices sends users who are not logged in to the login
 * page. Otherwise it enters the chat with the member id and the commodity bean from the attached
 * DDCommodityDetailDataController, fetching the member first if needed. setDetailDataController
 * must be called before a logged-in user opens the chat, or goToCustomerServices throws.
 */
package com.alsavo.app.ebusiness.detail.controller;

import android.content.Context;
import android.widget.Toast;

import com.alsavo.app.customer.context.DDCustomerServiceContext;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.base.log.MLog;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.rest.DDIMRest;
import com.alsavo.baseui.user.DDCustomerServicesManager;
import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.v2.bean.DDMemberBean;
import com.alsavo.ebusiness.R;

/**
 * 客服业务逻辑控制器
 */
public class DDCustomerServicesController {
    private DDMemberBean customerServices;
    private Context mContext;
    private DDCommodityDetailDataController mDetailDataController;

    /**
     * 构造函数
     */
    public DDCustomerServicesController(Context context) {
        mContext = context;
        // 缓存中查询客服信息
        customerServices = DDCustomerServicesManager.getInfo();
        // 缓存中没有查询到客服信息，重新同步客服信息
        if (customerServices == null) {
            // This only starts the request; the member arrives later, so an early
            // openCustomerServices call can still find the field null and fetch again.
            getSyncInfo();
        }
    }

    public void setDetailDataController(DDCommodityDetailDataController detailDataController) {
        mDetailDataController = detailDataController;
    }

    /**
     * 打开客服页面
     */
    public void openCustomerServices() {
        if (!DDMemberManager.isLogin()) {
            handleIUserNotLogin();
        } else {
            if (customerServices != null) {
                goToCustomerServices();
            } else {
                // Fetches on demand; on failure only a toast is shown and neither the login page
                // nor the chat opens.
                getSyncInfo(new ObjectRCB<DDMemberBean>() {

                    @Override
                    public void onSuccess(DDMemberBean t) {
                        customerServices = t;
                        goToCustomerServices();
                    }

                    @Override
                    public void onError(NetCode code) {
                        Toast.makeText(mContext, R.string.eb_customer_services_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    private void goToCustomerServices() {
        if (mDetailDataController == null) {
            throw new NullPointerException(getClass().getName() + "中的" + DDCommodityDetailDataController.class.getName() + "为空");
        }
        // Both the member and the loaded commodity are needed; if the detail data has not loaded
        // yet, a toast is shown instead of entering the chat.
        if (customerServices != null && mDetailDataController.getDDCommodityBean() != null) {

            DDCustomerServiceContext.enterCustomerService(mContext, customerServices.getId(), mDetailDataController.getDDCommodityBean());
        } else {
            Toast.makeText(mContext, R.string.eb_customer_services_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 同步客服信息
     */
    public void getSyncInfo() {
        DDIMRest.getCustomerServicesInfo(new ObjectRCB<DDMemberBean>() {

            @Override
            public void onSuccess(DDMemberBean bean) {
                // A null reply keeps any previous member and skips the cache write.
                if (bean != null) {
                    customerServices = bean;
                    DDCustomerServicesManager.saveInfo(customerServices);
                }
            }

            @Override
            public void onError(NetCode code) {
                MLog.logE("getCustomerServicesInfo", "onError:" + code.msg);
            }
        });
    }

    /**
     * 同步客服信息
     */
    public void getSyncInfo(final ObjectRCB<DDMemberBean> callback) {
        DDIMRest.getCustomerServicesInfo(new ObjectRCB<DDMemberBean>() {
            @Override
            public void onSuccess(DDMemberBean bean) {
                if (bean != null) {
                    customerServices = bean;
                }
                // Runs on success and on error alike, so a failed request still reports success
                // when a member was already held in the field, for example from the constructor's
                // earlier fetch.
                doResult();
            }

            @Override
            public void onError(NetCode code) {
                MLog.logE("getCustomerServicesInfo", "onError:" + code.msg);
                doResult();
            }

            private void doResult() {
                if (customerServices != null) {
                    DDCustomerServicesManager.saveInfo(customerServices);
                    if (callback != null) {
                        callback.onSuccess(customerServices);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new NetCode(-1, "customer services info is null"));
                    }
                }
            }
        });
    }

    /**
     * 处理未登录状态
     */
    private void handleIUserNotLogin() {
        DDToast.showToast("请先登录");
        DDController.goToLogin(mContext);
    }
}
