/*
 * Shows an order-confirmation screen for the products passed in the host activity's intent under
 * "products", lets the user pick a delivery address and a coupon, and submits the order. The base
 * class runs setup in a fixed order: the address broadcast receiver is registered first, then
 * views are bound, product rows and totals are filled, the default address is requested, and click
 * and coupon listeners are attached. mDDProductsInfo and mDDDeliveryAddress hold the shared state.
 * Choosing a coupon replaces the products info with the server's recalculated settlement, while
 * address broadcasts or the default-address request replace the address, each followed by
 * setAddress to redraw. Submitting sends both to the order service and, on success, moves to
 * payment and closes the activity.
 */
package com.alsavo.app.ebusiness.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alsavo.app.ebusiness.bean.DDCommodityInfo;
import com.alsavo.app.ebusiness.bean.DDCoupon;
import com.alsavo.app.ebusiness.bean.DDDeliveryAddress;
import com.alsavo.app.ebusiness.bean.DDOrdersInfo;
import com.alsavo.app.ebusiness.bean.DDProductParamBean;
import com.alsavo.app.ebusiness.bean.DDProductsInfo;
import com.alsavo.app.ebusiness.detail.DDPreferentialChooseDialog;
import com.alsavo.app.ebusiness.helper.DDBaseHelper;
import com.alsavo.app.ebusiness.rest.DDAddressRest;
import com.alsavo.app.ebusiness.rest.DDCartRest;
import com.alsavo.app.ebusiness.rest.DDOrderRest;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.base.image.DDImageLoader;
import com.alsavo.base.log.MLog;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.baseui.widget.DDImageView;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.control.DDController;
import com.alsavo.ebusiness.R;

import java.util.ArrayList;
import java.util.List;

public class ConfirmOrderFragment extends DDEBBaseFragment implements View.OnClickListener {
    @InjectByName
    private View eb_ll_common_address_exact;
    @InjectByName
    private View eb_ll_confirm_order_address_empty;
    @InjectByName
    private TextView eb_tv_common_address_name,
            eb_tv_common_address_phone,
            eb_tv_common_address;
    @InjectByName
    private ViewGroup eb_ll_confirm_commodity_list;
    @InjectByName
    private TextView eb_tv_common_price_total_up,
            eb_tv_common_price_total,
            eb_tv_confirm_order_freight,
            eb_tv_confirm_order_preferential_content;
    @InjectByName
    private EditText eb_et_confirm_order_message;
    @InjectByName
    private ToggleButton eb_tb_confirm_order_is_notification;
    @InjectByName
    private Button eb_btn_confirm_order_settlement;
    @InjectByName
    private View v_add_address;
    @InjectByName
    private View view_confirm_options;
    @InjectByName
    private View view_preferential;

    /**
     * Created in initView and created again in initProducts, so when products exist the instance
     * that receives the coupon listener in initListener is the one holding this order's coupons.
     */
    private DDPreferentialChooseDialog mDDPreferentialChooseDialog;
    /**
     * Order data read from the intent; after a coupon is chosen it is replaced wholesale by the
     * settle response, so a later submit sends the recalculated data.
     */
    private DDProductsInfo mDDProductsInfo;
    /**
     * Currently chosen delivery address; null makes setAddress show the empty-address block and
     * makes createOrder refuse to submit.
     */
    private DDDeliveryAddress mDDDeliveryAddress;
    /**
     * Non-null only while registered, which lets onDestroy unregister exactly once.
     */
    private EventReceiver mEventReceiver;
    /**
     * Copy of the products info coupons, handed to the coupon dialog.
     */
    private List<DDCoupon> couponList;
    private ConfirmHelper mConfirmHelper;

    /**
     * Every lifecycle hook here is empty, so calling init() on it runs only the base helper's own
     * work.
     */
    private class ConfirmHelper extends DDBaseHelper {

        @Override
        protected void initFirst() {
        }

        @Override
        protected void initView() {
        }

        @Override
        protected void initData() {
        }

        @Override
        protected void initListener() {
        }

        @Override
        protected void initOther() {
        }

    }

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {
    }

    /**
     * Runs before initView and initData (see the base class), so address events sent while the
     * default address is still loading are already caught.
     */
    @Override
    protected void initActivityCreated(Bundle savedInstanceState) {
        mEventReceiver = new EventReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DDConstants.ACTION_ADDRESS_CREATE);
        intentFilter.addAction(DDConstants.ACTION_ADDRESS_UPDATE);
        intentFilter.addAction(DDConstants.ACTION_ADDRESS_DELETE);
        intentFilter.addAction(DDConstants.ACTION_ADDRESS_SELECT);
        getActivity().registerReceiver(mEventReceiver, intentFilter);
    }

    @Override
    protected int setContentView() {
        return R.layout.eb_fragment_confirm_order;
    }

    /**
     * Unregisters on getActivity(), the same context used to register; clearing the field prevents
     * a second unregister.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mEventReceiver != null) {
            getActivity().unregisterReceiver(mEventReceiver);
            mEventReceiver = null;
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setTitle(getString(R.string.eb_confirm_order_title));
    }

    @Override
    protected void initView() {
        // Fields were already injected by the base class in getContentView; this binds again with
        // init2 on the same root view before the helper and dialog are built.
        Injection.init2(this, root_view);
        mConfirmHelper = new ConfirmHelper();
        mConfirmHelper.init();
        mDDPreferentialChooseDialog = new DDPreferentialChooseDialog(mActivity);
    }

    /**
     * Dispatches by view id: add address opens the edit screen, the address block opens the
     * address list, settlement submits, and the preferential row opens the coupon dialog. Both
     * navigation calls pass an empty intent.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.v_add_address) {
            Intent intent = new Intent();
            DDController.goToEditAddress(mActivity, intent);
        } else if (v.getId() == R.id.eb_btn_confirm_order_settlement) {
            createOrder();
        } else if (v.getId() == R.id.eb_ll_common_address_exact) {
            Intent intent = new Intent();
            DDController.goToAddressList(mActivity, intent);
        } else if (v.getId() == view_preferential.getId()) {
            if (mDDPreferentialChooseDialog != null) {
                mDDPreferentialChooseDialog.show();
            }
        }
    }

    @Override
    protected void initData() {
        // Without the products extra the activity is finished and no rows or address are loaded,
        // but initListener still runs afterwards against the dialog made in initView.
        mDDProductsInfo = (DDProductsInfo) getActivity().getIntent().getSerializableExtra("products");
        if (mDDProductsInfo == null) {
            getActivity().finish();
        } else {
            initProducts();
            getAddress();
        }
    }

    @Override
    protected void initListener() {
        v_add_address.setOnClickListener(this);
        eb_btn_confirm_order_settlement.setOnClickListener(this);
        eb_ll_common_address_exact.setOnClickListener(this);
        view_preferential.setOnClickListener(this);
        // Attached after initData, so it lands on the dialog that initProducts filled with
        // coupons.
        mDDPreferentialChooseDialog.setOnItemChangeListener(new DDPreferentialChooseDialog.OnItemChangeListener() {
            @Override
            public void onItemChange(DDCoupon ddCoupon) {
                // Re-prices the order for the chosen coupon: rebuilds the product, sku and
                // quantity list, asks the cart service to settle with the coupon id, then shows
                // the returned totals and discount text. With an empty or null product list
                // nothing is requested.
                view_preferential.setVisibility(View.VISIBLE);
                mDDProductsInfo.coupon = ddCoupon;
                List<DDProductParamBean> productParamBeanList = new ArrayList<>();
                if (mDDProductsInfo.products != null && mDDProductsInfo.products.size() != 0) {
                    for (DDCommodityInfo commodityInfo : mDDProductsInfo.products) {
                        // A product without a sku is sent with an empty sku id rather than
                        // skipped, so every product is priced.
                        String sku = "";
                        if (commodityInfo.sku == null) {
                            sku = "";
                        } else {
                            sku = commodityInfo.sku.sku_id;
                        }
                        productParamBeanList.add(new DDProductParamBean(commodityInfo.product, sku, commodityInfo.number));
                    }
                    DDCartRest.settle(productParamBeanList, mDDProductsInfo.coupon.id, new ObjectRCB<DDProductsInfo>() {
                        @Override
                        public void onSuccess(DDProductsInfo t) {
                            // The response replaces the whole products info object that the coupon
                            // was stored on above.
                            mDDProductsInfo = t;
                            eb_tv_common_price_total.setText(mActivity.getString(R.string.eb_common_price, String.valueOf(mDDProductsInfo.total)));
                            eb_tv_common_price_total_up.setText(mActivity.getString(R.string.eb_common_price, String.valueOf(mDDProductsInfo.total)));
                            eb_tv_confirm_order_preferential_content.setText(mDDProductsInfo.discount_info);
                        }

                        @Override
                        public void onError(NetCode code) {
                            // On failure the earlier totals stay on screen and only a toast
                            // appears.
                            Toast.makeText(mContext, getString(R.string.eb_select_coupon_error), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void initOther() {
    }


    /**
     * Keeps mDDDeliveryAddress in step with address changes made on other screens; each action
     * reads the address from the "address" extra.
     */
    private class EventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, DDConstants.ACTION_ADDRESS_CREATE)
                    || TextUtils.equals(action, DDConstants.ACTION_ADDRESS_UPDATE)) {
                DDDeliveryAddress address = (DDDeliveryAddress) intent.getSerializableExtra("address");
                if (address == null) {
                    return;
                }
                // A created or updated address is adopted only when none is shown yet or its id
                // matches the shown one; editing some other address leaves the current choice
                // alone.
                if (mDDDeliveryAddress == null || TextUtils.equals(mDDDeliveryAddress.id, address.id)) {
                    mDDDeliveryAddress = address;
                    setAddress();
                }
            } else if (TextUtils.equals(action, DDConstants.ACTION_ADDRESS_SELECT)) {
                // A non-null selection replaces the current address regardless of id.
                DDDeliveryAddress address = (DDDeliveryAddress) intent.getSerializableExtra("address");
                if (address != null) {
                    mDDDeliveryAddress = address;
                    setAddress();
                }
            } else if (TextUtils.equals(action, DDConstants.ACTION_ADDRESS_DELETE)) {
                DDDeliveryAddress address = (DDDeliveryAddress) intent.getSerializableExtra("address");
                if (address != null
                        && mDDDeliveryAddress != null
                        && TextUtils.equals(mDDDeliveryAddress.id, address.id)) {
                    // Deleting the shown address clears it, redraws the empty state, then requests
                    // the default address again to fill the gap.
                    mDDDeliveryAddress = null;
                    setAddress();
                    getAddress();
                }
            }
        }

    }

    /**
     * Cached and fresh results both go through doResult, so a cached address may appear first and
     * then be replaced by the network one.
     */
    private void getAddress() {
        DDAddressRest.getDefaultDeliveryAddress(new ObjectRCB<DDDeliveryAddress>() {
            @Override
            public void onSuccess(DDDeliveryAddress t) {
                doResult(t);
            }

            @Override
            public void onError(NetCode code) {
                MLog.logE("get delivery address error:" + code.msg);
                // Not-found means there is no default address: setAddress redraws from the current
                // field, normally showing the empty block. Other errors only show a toast.
                if (code.code == com.alsavo.app.ebusiness.constants.DDConstants.CODE_ADDRESS_NOT_FOUND) {
                    setAddress();
                } else {
                    Toast.makeText(mActivity, R.string.eb_confirm_order_address_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCache(DDDeliveryAddress t) {
                doResult(t);
            }

            private void doResult(DDDeliveryAddress address) {
                mDDDeliveryAddress = address;
                setAddress();
            }
        });
    }

    /**
     * Switches between the filled and empty address blocks based on mDDDeliveryAddress; the
     * address line joins district and detail with one space, e.g. "North" and "12 Main St" give
     * "North 12 Main St".
     */
    private void setAddress() {
        if (mDDDeliveryAddress != null) {
            eb_ll_common_address_exact.setVisibility(View.VISIBLE);
            eb_ll_confirm_order_address_empty.setVisibility(View.GONE);
            eb_tv_common_address_name.setText(mDDDeliveryAddress.name);
            eb_tv_common_address_phone.setText(mDDDeliveryAddress.phone);
            eb_tv_common_address.setText(mDDDeliveryAddress.district + " " + mDDDeliveryAddress.detail);
        } else {
            eb_ll_common_address_exact.setVisibility(View.GONE);
            eb_ll_confirm_order_address_empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears old rows and inflates one row per product in list order, then loads coupons into a
     * fresh dialog and fills totals, freight and the discount row. products must be non-null here
     * because size() is called on it directly.
     */
    private void initProducts() {
        if (mDDProductsInfo != null) {
            List<DDCommodityInfo> list = mDDProductsInfo.products;
            eb_ll_confirm_commodity_list.removeAllViews();
            for (int i = 0; i < list.size(); i++) {
                DDCommodityInfo info = list.get(i);
                // Inflated with a null parent, so root layout attributes in the row layout are
                // dropped and addView supplies default layout params.
                View view = LayoutInflater.from(mActivity).inflate(R.layout.eb_item_rv_confirm_order_commodity, null);
                TextView eb_tv_commodity_title = (TextView) view.findViewById(R.id.eb_tv_commodity_title);
                TextView eb_tv_commodity_info_price = (TextView) view.findViewById(R.id.eb_tv_commodity_info_price);
                TextView eb_confirm_order_commodity_number = (TextView) view.findViewById(R.id.eb_tv_confirm_order_number);
                TextView eb_tv_commodity_attribute = (TextView) view.findViewById(R.id.eb_tv_commodity_attribute);
                DDImageView eb_iv_commodity_image = (DDImageView) view.findViewById(R.id.eb_iv_commodity_image);
                eb_tv_commodity_title.setText(info.subject);
                // discount_price and number go into the format strings as they are, whereas the
                // totals below are first turned into strings with String.valueOf.
                eb_tv_commodity_info_price.setText(getString(R.string.eb_common_price, info.discount_price));
                eb_confirm_order_commodity_number.setText(getString(R.string.eb_confirm_order_commodity_number, info.number));
                eb_tv_commodity_attribute.setText(info.getSkuProName());
                DDImageLoader.loadBitmap(mContext, info.image_url.toString(), eb_iv_commodity_image);
                eb_ll_confirm_commodity_list.addView(view);
            }
            mDDPreferentialChooseDialog = new DDPreferentialChooseDialog(mActivity);
            // Without coupons the new dialog is given no data.
            if (mDDProductsInfo.coupons != null) {
                couponList = new ArrayList<>();
                for (DDCoupon item : mDDProductsInfo.coupons) {
                    couponList.add(item);
                }
                mDDPreferentialChooseDialog.adapterData(couponList);
            }
            eb_tv_common_price_total.setText(getString(R.string.eb_common_price, String.valueOf(mDDProductsInfo.total)));
            eb_tv_common_price_total_up.setText(getString(R.string.eb_common_price, String.valueOf(mDDProductsInfo.total)));
            eb_tv_confirm_order_freight.setText(getString(R.string.eb_common_price, String.valueOf(mDDProductsInfo.express_fee)));
            // The discount row shows only when discount_info is non-empty; choosing a coupon later
            // makes it visible regardless.
            if (TextUtils.isEmpty(mDDProductsInfo.discount_info)) {
                view_preferential.setVisibility(View.GONE);
            } else {
                view_preferential.setVisibility(View.VISIBLE);
                eb_tv_confirm_order_preferential_content.setText(mDDProductsInfo.discount_info);
            }
        }
    }

    /**
     * Shows a toast and stops when products or address are missing; otherwise sends products,
     * address, the typed message and the notification toggle state.
     */
    private void createOrder() {
        if (mDDProductsInfo == null) {
            Toast.makeText(mActivity, R.string.eb_confirm_order_error_products, Toast.LENGTH_SHORT).show();
            return;
        }

        if (mDDDeliveryAddress == null) {
            Toast.makeText(mActivity, R.string.eb_confirm_order_error_address, Toast.LENGTH_SHORT).show();
            return;
        }

        String msg = eb_et_confirm_order_message.getText().toString();
        boolean isSendMsg = eb_tb_confirm_order_is_notification.isChecked();

        DDOrderRest.createOrders(mDDProductsInfo, mDDDeliveryAddress, msg, isSendMsg, new ObjectRCB<DDOrdersInfo>() {
            @Override
            public void onSuccess(DDOrdersInfo bean) {
                // A null order body is ignored, leaving the screen open with no message.
                if (bean != null) {
                    // Opens payment with the order, broadcasts ACTION_ORDER_CREATE carrying the
                    // same order under "order_info" for other listeners, then closes this
                    // activity.
                    Intent intent = new Intent();
                    intent.putExtra("order_info", bean);
                    DDController.goToPayOrder(mActivity, intent);
                    Intent eventIntent = new Intent();
                    eventIntent.setAction(DDConstants.ACTION_ORDER_CREATE);
                    eventIntent.putExtra("order_info", bean);
                    mActivity.sendBroadcast(eventIntent);
                    mActivity.finish();
                }
            }

            @Override
            public void onError(NetCode code) {
                Toast.makeText(mActivity, R.string.eb_confirm_order_submit_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
