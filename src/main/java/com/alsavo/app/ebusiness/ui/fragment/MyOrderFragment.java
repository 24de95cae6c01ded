/*
 * Shows the signed-in user's orders in a list and keeps that list current as orders change
 * elsewhere in the app. initData creates the shared mOrdersInfoList and the adapter, then
 * getMyOrderList fetches the orders and refills that list; pull-to-load callbacks fetch it again.
 * EventReceiver listens for cancel, delete, pay and receive broadcasts and changes the matching
 * entry in place, or refetches everything after a payment. Each row shows order number, status, a
 * block of purchased items and either the total or the cancel/pay buttons. Cancelling asks for
 * confirmation, then calls closeOrder, which marks the same list object closed on success.
 */
package com.alsavo.app.ebusiness.ui.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.app.ebusiness.adapter.DDBaseAdapter;
import com.alsavo.app.ebusiness.adapter.DDBaseViewHolder;
import com.alsavo.app.ebusiness.bean.DDCommodityInfo;
import com.alsavo.app.ebusiness.bean.DDOrdersInfo;
import com.alsavo.app.ebusiness.rest.DDOrderRest;
import com.alsavo.base.http.v2.res.ArrayRCB;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.base.image.DDImageLoader;
import com.alsavo.base.log.MLog;
import com.alsavo.baseui.dialog.DDAlert;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.listview.DataLoadListener;
import com.alsavo.baseui.listview.ListViewLayout;
import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.baseui.utils.DDScreenUtils;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.baseui.widget.DDImageView;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.control.DDController;
import com.alsavo.ebusiness.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyOrderFragment extends DDEBBaseFragment implements DataLoadListener<ListViewLayout> {

    /**
     * Filled by Injection.init in initView; it must not be touched before that call.
     */
    @InjectByName
    private ListViewLayout eb_lvl_my_order_contents;

    /**
     * Created in initData and passed to the adapter, so the fragment and the adapter share this
     * one list instance; every add, remove or status change here shows after notifyDataSetChanged.
     */
    private List<DDOrdersInfo> mOrdersInfoList;

    // 两条记录之间的分割线高度
    private static final int DIVIDER_LIST_HEIGHT = 10;

    private MyOrderAdapter mMyOrderAdapter;

    /**
     * Non-null only between registration in initActivityCreated and unregistration in onDestroy.
     */
    private EventReceiver mEventReceiver;

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void initActivityCreated(Bundle savedInstanceState) {
        // Registered with the host activity, not the fragment, so it receives the four order
        // actions below while the fragment is alive and must be unregistered in onDestroy.
        mEventReceiver = new EventReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DDConstants.ACTION_ORDER_CANCEL);
        filter.addAction(DDConstants.ACTION_ORDER_DELETE);
        filter.addAction(DDConstants.ACTION_ORDER_PAY);
        filter.addAction(DDConstants.ACTION_ORDER_RECEIVER);
        getActivity().registerReceiver(mEventReceiver, filter);
    }

    @Override
    protected int setContentView() {
        return R.layout.eb_fragment_my_order;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check plus resetting to null keeps a second onDestroy call from unregistering a
        // receiver that is already gone, which would throw IllegalArgumentException.
        if (mEventReceiver != null) {
            getActivity().unregisterReceiver(mEventReceiver);
            mEventReceiver = null;
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setTitle(getString(R.string.eb_my_order_title));
    }

    @Override
    protected void initView() {
        // Binds the @InjectByName fields to views under root_view; the list layout field is used
        // on the next lines, so this call must come first.
        Injection.init(this, root_view);
        eb_lvl_my_order_contents.getListView().setDivider(new ColorDrawable(getResources().getColor(R.color.eb_bg_my_order_dibider)));
        eb_lvl_my_order_contents.getListView().setDividerHeight(DDScreenUtils.dpToPx(DIVIDER_LIST_HEIGHT));
    }

    @Override
    protected void initData() {
        // The list and adapter are built before the request starts, so the success callback always
        // has a list to fill and an adapter to notify.
        mOrdersInfoList = new ArrayList<>();
        mMyOrderAdapter = new MyOrderAdapter(mOrdersInfoList);
        eb_lvl_my_order_contents.getListView().setAdapter(mMyOrderAdapter);
        // The loading state stays until the callback calls showData or showFailure.
        eb_lvl_my_order_contents.showLoading();

        getMyOrderList();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initOther() {

        // Registers this fragment as the load callback, which routes pull actions to onLoadData.
        eb_lvl_my_order_contents.setListLoadCall(this);

    }

    @Override
    public void onLoadData(ListViewLayout listView, final boolean isRefresh) {
        // Both refresh and load-more refetch the whole list; isRefresh does not change the
        // request, and the success callback replaces all rows.
        getMyOrderList();
    }

    private void getMyOrderList() {

        DDOrderRest.getYouzanOrderList(new ArrayRCB<DDOrdersInfo>() {
            @Override
            public void onSuccess(ArrayList<DDOrdersInfo> t) {

                // Guards against the response arriving after the fragment has lost its activity,
                // when touching views, toasts or resources could fail.
                if (!activityIsNULL()) {
                    // Clear-then-addAll keeps the same list object the adapter holds; assigning a
                    // new list here would leave the adapter showing the old one.
                    mOrdersInfoList.clear();
                    mOrdersInfoList.addAll(t);
                    mMyOrderAdapter.notifyDataSetChanged();
                    eb_lvl_my_order_contents.showData(true);
                }
            }

            @Override
            public void onError(NetCode netCode) {
                if (!activityIsNULL()) {
                    MLog.log("getMyOrderList error :: " + netCode.msg);
                    DDToast.showToast(mContext, R.string.eb_tips_order_commodity_get_order_fail);

                    // Moves the list layout out of its loading state into its failure view, so a
                    // failed load still ends the spinner.
                    eb_lvl_my_order_contents.showFailure();

                }

            }
        });

    }

    private class EventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (TextUtils.equals(action, DDConstants.ACTION_ORDER_CANCEL)) {
                // The extra key "order_info" is the same key the pay button uses when it starts
                // the payment screen.
                DDOrdersInfo order = (DDOrdersInfo) intent.getSerializableExtra("order_info");
                if (order != null) {
                    for (int i = 0; i < mOrdersInfoList.size(); i++) {
                        DDOrdersInfo item = mOrdersInfoList.get(i);

                        // Orders are matched by order_no, not by object identity, because the
                        // broadcast carries a deserialized copy. TextUtils.equals treats two null
                        // numbers as equal.
                        if (TextUtils.equals(item.order_no, order.order_no)) {
                            // Changes the status on the list's own object, so only a redraw is
                            // needed, not a reload.
                            item.setClosed();
                            mMyOrderAdapter.notifyDataSetChanged();
                            // Stops at the first match; if several entries shared an order_no,
                            // only the first is updated.
                            break;
                        }
                    }
                }

            } else if (TextUtils.equals(action, DDConstants.ACTION_ORDER_DELETE)) {
                DDOrdersInfo order = (DDOrdersInfo) intent.getSerializableExtra("order_info");
                if (order != null) {
                    for (int i = 0; i < mOrdersInfoList.size(); i++) {
                        DDOrdersInfo item = mOrdersInfoList.get(i);

                        if (TextUtils.equals(item.order_no, order.order_no)) {
                            // Removing and then breaking at once avoids skipping the next element,
                            // which a forward loop would do if it kept running after the list
                            // shifted.
                            mOrdersInfoList.remove(item);
                            mMyOrderAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            } else if (TextUtils.equals(action, DDConstants.ACTION_ORDER_PAY)) {
                // After a payment the whole list is fetched again instead of patching one entry,
                // so every status comes from the server.
                getMyOrderList();
            } else if (TextUtils.equals(action, DDConstants.ACTION_ORDER_RECEIVER)) {

                // A missing or null extra leaves the list unchanged.
                DDOrdersInfo order = (DDOrdersInfo) intent.getSerializableExtra("order_info");
                if (order != null) {
                    for (int i = 0; i < mOrdersInfoList.size(); i++) {
                        DDOrdersInfo item = mOrdersInfoList.get(i);

                        if (TextUtils.equals(item.order_no, order.order_no)) {
                            item.setSuccess();
                            mMyOrderAdapter.notifyDataSetChanged();
                            break;
                        }
                    }

                }
            }
        }
    }

    private class MyOrderAdapter extends DDBaseAdapter {

        /**
         * Same object as the fragment's mOrdersInfoList, handed over in the constructor; the name
         * shadows the outer field.
         */
        private List<DDOrdersInfo> mOrdersInfoList;

        /**
         * Lazily created in initOrderStatusMap; getPayStatusColor reads it for per-status colors
         * and falls back to a default color.
         */
        private Map<String, Integer> orderStatusMap;

        public MyOrderAdapter(List<DDOrdersInfo> ordersInfoList) {
            this.mOrdersInfoList = ordersInfoList;
        }

        private synchronized void initOrderStatusMap() {
            if (orderStatusMap == null) {
                orderStatusMap = new HashMap<>();
            }
        }

        @Override
        public int getCount() {
            // A null list gives zero rows instead of a NullPointerException.
            return (mOrdersInfoList == null) ? 0 : mOrdersInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MyOrderViewHolder mMyOrderViewHolder;
            // A recycled view whose tag is missing is treated as new, so the cast below only runs
            // on views this adapter tagged.
            if (convertView == null || convertView.getTag() == null) {
                mMyOrderViewHolder = new MyOrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.eb_item_rv_my_order_commodity_info, parent, false));
                convertView = mMyOrderViewHolder.itemView;
                convertView.setTag(mMyOrderViewHolder);
            } else {
                mMyOrderViewHolder = (MyOrderViewHolder) convertView.getTag();
            }
            mMyOrderViewHolder.init();
            // Binding runs for reused holders too, so every field the holder sets must be set on
            // every call, or a recycled row would keep the previous order's values.
            mMyOrderViewHolder.setData(mOrdersInfoList.get(position));
            return convertView;
        }

        private class MyOrderViewHolder extends DDBaseViewHolder implements View.OnClickListener {

            @InjectByName
            private TextView eb_tv_my_order_commodity_order_no;
            @InjectByName
            private TextView eb_tv_my_order_pay_status;
            @InjectByName
            private LinearLayout eb_ll_my_order_commodity_info;
            @InjectByName
            private TextView eb_tv_my_order_commodity_total;
            @InjectByName
            private Button eb_btn_my_order_cancel;
            @InjectByName
            private Button eb_btn_my_order_pay;
            @InjectByName
            private View view_order_option;

            private DDOrdersInfo mDDOrdersInfo;

            public MyOrderViewHolder(View itemView) {
                super(itemView);

                // Fields are injected before initListener runs, because it calls
                // setOnClickListener on the injected buttons.
                Injection.init(this, itemView);
                initListener();
                // The row itself is the third click target; any click that is not on one of the
                // two buttons opens the order detail.
                itemView.setOnClickListener(this);

            }

            private void initListener() {
                eb_btn_my_order_cancel.setOnClickListener(this);
                eb_btn_my_order_pay.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Buttons are told apart by view id; the detail branch covers clicks on the row
                // itself.
                if (id == eb_btn_my_order_cancel.getId()) {

                    onCloseOrder();

                } else if (id == eb_btn_my_order_pay.getId()) {
                    Intent intent = new Intent();
                    // Sends the whole order under "order_info", the key EventReceiver also reads.
                    intent.putExtra("order_info", mDDOrdersInfo);
                    DDController.goToPayOrder(mActivity, intent);
                } else {

                    // Opens the detail screen from the order number and the current member id, not
                    // from the serialized order.
                    DDController.goToMyOrderDetail(mActivity, mDDOrdersInfo.order_no, DDMemberManager.getMemberId());
                }
            }

            private void onCloseOrder() {
                // Shows a centered two-button confirmation; only the OK path closes the order, and
                // cancel does nothing.
                DDAlert.showAlertDialog(mContext,
                        getString(R.string.eb_tips_order_close_title),
                        getString(R.string.eb_tips_order_close_content),
                        getString(R.string.eb_tips_order_close_cancle),
                        getString(R.string.eb_tips_order_close_ok),
                        Gravity.CENTER,
                        new DDAlert.OnAlertDialogCancelListener() {

                            @Override
                            public void onCancel(Dialog dialog) {
                            }
                        },
                        new DDAlert.OnAlertDialogOkListener() {

                            @Override
                            public void onOK(Dialog dialog) {
                                // The dialog is dismissed before the request starts, so it does
                                // not stay open while the network call runs.
                                dialog.dismiss();
                                // Reads mDDOrdersInfo when OK is pressed, so it uses whichever
                                // order this holder is bound to at that moment.
                                closeOrder(mDDOrdersInfo);
                            }
                        });
            }

            public void init() {
                initPrice();
            }

            private void initPrice() {
            }

            public void setData(DDOrdersInfo ordersInfo) {
                mDDOrdersInfo = ordersInfo;

                setOrderData(ordersInfo);

                setCommodityData(ordersInfo);
            }

            /**
             * Reuses the item rows already in the container: for each item an existing child is
             * shown again and rebound, and extra rows are inflated only when the order has more
             * items than children. Example: a recycled row that last showed three items now binds
             * an order with one item; child 0 is reused and children 1 and 2 are set GONE.
             */
            private void setCommodityData(DDOrdersInfo ordersInfo) {

                List<DDCommodityInfo> commodityInfoList = ordersInfo.getItems();
                DDCommodityInfo commodityInfo;
                MyOrderCommodityViewHolder mMyOrderCommodityViewHolder;
                if (commodityInfoList != null) {
                    for (int i = 0; i < commodityInfoList.size(); i++) {
                        commodityInfo = commodityInfoList.get(i);

                        if (i < eb_ll_my_order_commodity_info.getChildCount()) {
                            View view = eb_ll_my_order_commodity_info.getChildAt(i);
                            // Reused children may have been hidden by an earlier bind with fewer
                            // items, so they are made visible again.
                            view.setVisibility(View.VISIBLE);
                            // The commodity holder stores itself as the view tag in its
                            // constructor; this cast depends on that.
                            mMyOrderCommodityViewHolder = (MyOrderCommodityViewHolder) view.getTag();
                        } else {
                            mMyOrderCommodityViewHolder = new MyOrderCommodityViewHolder(LayoutInflater.from(itemView.getContext()).inflate(R.layout.eb_inner_common_commodity_info, eb_ll_my_order_commodity_info, false));
                            // Added at the end, so child index i stays the same as item index i.
                            eb_ll_my_order_commodity_info.addView(mMyOrderCommodityViewHolder.itemView);

                        }

                        mMyOrderCommodityViewHolder.setCommodityData(commodityInfo);
                    }
                }

                int itemCount = commodityInfoList == null ? 0 : commodityInfoList.size();
                // A null or empty item list hides every existing child.
                if (eb_ll_my_order_commodity_info.getChildCount() > itemCount) {
                    for (int i = itemCount; i < eb_ll_my_order_commodity_info.getChildCount(); i++) {
                        eb_ll_my_order_commodity_info.getChildAt(i).setVisibility(View.GONE);
                    }
                }
            }

            private void setOrderData(DDOrdersInfo ordersInfo) {
                eb_tv_my_order_commodity_order_no.setText(getString(R.string.eb_my_order_commodity_order_no, ordersInfo.order_no));
                eb_tv_my_order_pay_status.setText(ordersInfo.getStatusString());
                eb_tv_my_order_pay_status.setTextColor(getResources().getColor(getPayStatusColor(ordersInfo.status)));
                // Reads ordersInfo.items directly, not through getItems() as setCommodityData
                // does; a null item list counts as none.
                eb_tv_my_order_commodity_total.setText(itemView.getContext().getString(R.string.eb_my_order_commodity_total, ordersInfo.items == null ? 0 : ordersInfo.items.size(), ordersInfo.total));

                // Unpaid orders swap the total for the cancel/pay buttons; all other states show
                // the total and hide the buttons. Both branches set both views, which keeps
                // recycled rows correct.
                if (ordersInfo.isUnPaid()) {
                    eb_tv_my_order_commodity_total.setVisibility(View.GONE);
                    view_order_option.setVisibility(View.VISIBLE);
                } else {
                    eb_tv_my_order_commodity_total.setVisibility(View.VISIBLE);
                    view_order_option.setVisibility(View.GONE);
                }
            }

            private int getPayStatusColor(String status) {

                int color = R.color.eb_text_my_order_commodity_status_wait; // 状态未匹配时使用默认颜色

                // Makes sure the map exists before it is read, since it is created lazily.
                initOrderStatusMap();
                // The containsKey check avoids unboxing a null Integer for a status that has no
                // entry.
                if (orderStatusMap.containsKey(status)) {
                    color = orderStatusMap.get(status);
                }

                return color;
            }

            private class MyOrderCommodityViewHolder extends DDBaseViewHolder {

                @InjectByName
                private DDImageView eb_iv_commodity_image;
                @InjectByName
                private TextView eb_tv_commodity_title;
                @InjectByName
                private TextView eb_tv_commodity_attribute;
                @InjectByName
                private TextView eb_tv_common_commodity_price;
                @InjectByName
                private TextView eb_tv_common_number;

                @InjectByName
                private TextView eb_tv_commodity_info_price;


                public MyOrderCommodityViewHolder(View itemView) {
                    super(itemView);
                    // Tag set here lets the order holder get this holder back from a reused child
                    // view.
                    itemView.setTag(this);
                    Injection.init(this, itemView);

                    // The extra price field is hidden when the row is created and again on every
                    // bind, so only the unit price and quantity fields show.
                    eb_tv_commodity_info_price.setVisibility(View.GONE);
                }

                public void setCommodityData(DDCommodityInfo commodityInfo) {
                    eb_tv_commodity_info_price.setVisibility(View.GONE);
                    if (commodityInfo != null) {
                        eb_tv_commodity_title.setText(commodityInfo.subject);
                        eb_tv_commodity_attribute.setText(commodityInfo.getSkuProName());
                        // Shows commodityInfo.total through the price format string, and number
                        // through the quantity string.
                        eb_tv_common_commodity_price.setText(getString(R.string.eb_common_commodity_info_price, commodityInfo.total));
                        eb_tv_common_number.setText(getString(R.string.eb_common_commodity_info_number, commodityInfo.number));

                        // Loads the first image URL of the item into the row's image view.
                        DDImageLoader.loadBitmap(mContext, commodityInfo.image_url.getImageUrl(0), eb_iv_commodity_image);
                    }

                }
            }
        }
    }

    /**
     * Asks the server to close the order, then updates the local list. A null order only shows a
     * toast and makes no request.
     */
    private void closeOrder(DDOrdersInfo ordersInfo) {
        if (ordersInfo == null) {
            DDToast.showToast(mContext, R.string.eb_tips_order_commodity_order_empty);
            return;
        }

        DDOrderRest.closeOrders(ordersInfo, new ObjectRCB<JSONObject>() {

            @Override
            public void onSuccess(JSONObject t) {

                if (!activityIsNULL()) {
                    DDToast.showToast(mContext, R.string.eb_tips_order_close_success);

                    // ordersInfo is the object stored in the shared list, so marking it closed and
                    // notifying the adapter redraws that row without a refetch.
                    ordersInfo.setClosed();
                    mMyOrderAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onError(NetCode code) {
                // On failure the list is left unchanged; the user only sees a toast and the
                // message is logged.
                if (!activityIsNULL()) {
                    MLog.log("closeOrder fail:" + code.msg);
                    DDToast.showToast(mContext, R.string.eb_tips_order_close_fail);
                }

            }

        });
    }
}
