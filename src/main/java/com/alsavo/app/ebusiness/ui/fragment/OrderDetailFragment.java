/*
 * Shows one shop order's detail screen: it reads the order passed in the hosting activity's intent
 * under "order_info", fills in the address, logistics, item rows and prices, and chooses which
 * action buttons to show from the order's status. onResume fetches the order again by its number
 * and re-renders through the same setOrderInfo path, so that method has to cope with being called
 * many times. Cancel, delete and confirm-receipt each show a confirm dialog, then make a REST
 * call, then send a broadcast carrying the order. Unpaid orders run a countdown timer that
 * rewrites the hour, minute and second labels. A helper inner class caches customer-service member
 * info and fetches it when needed.
 */
package com.alsavo.app.ebusiness.ui.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsavo.app.ebusiness.bean.DDCommodityInfo;
import com.alsavo.app.ebusiness.bean.DDDeliveryAddress;
import com.alsavo.app.ebusiness.bean.DDExpress;
import com.alsavo.app.ebusiness.bean.DDOrdersInfo;
import com.alsavo.app.ebusiness.rest.DDOrderRest;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.base.image.DDImageLoader;
import com.alsavo.base.log.MLog;
import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.dialog.DDAlert;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.rest.DDIMRest;
import com.alsavo.baseui.user.DDCustomerServicesManager;
import com.alsavo.baseui.widget.DDImageView;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.v2.bean.DDMemberBean;
import com.alsavo.ebusiness.R;

import java.util.List;

import org.json.JSONObject;

/**
 *         订单详情界面
 */
public class OrderDetailFragment extends DDEBBaseFragment implements View.OnClickListener {
	/**
	 * The order on screen. It is set from the intent in initData and replaced by server refreshes.
	 * After a close or receive it is changed in place, so the broadcasts that follow carry the new
	 * status. It stays null when the intent has no order, and then onResume and the action methods
	 * make no network call.
	 */
	private DDOrdersInfo mDDOrdersInfo;
	/**
	 * Built in initData. Its constructor may already start a background fetch of customer-service
	 * info, so a later tap can find the info cached.
	 */
	private CustomerServicesHelper mCustomerServicesHelper;

	private TextView eb_tv_common_address_name;
	private TextView eb_tv_common_address_phone;
	private TextView eb_tv_common_address;
	private TextView eb_tv_order_detail_status;
	private View eb_view_common_logistics;
	private ViewGroup eb_ll_order_detail_commoditys;
	private TextView eb_order_delail_freight_value;
	private TextView eb_order_delail_perferential_value;
	private RelativeLayout eb_rl_order_detail_customer_root;
	private Button eb_btn_order_detail_customer;
	private TextView eb_tv_order_detail_info_no;
	private TextView eb_tv_order_detail_order_time;
	private TextView eb_tv_express_number;
	private TextView eb_tv_company_name;
	private View eb_ll_common_address_exact;
	private TextView eb_order_delail_price_all_value;
	private Button eb_btn_order_detail_action_cancel;
	private Button eb_btn_order_detail_action_delete;
	private Button eb_btn_order_detail_action_refund;
	private Button eb_btn_order_detail_action_evaluate;
	private Button eb_btn_order_detail_action_pay;
	private Button eb_btn_order_detail_action_receive;
	private TextView eb_tv_order_detail_buyer_message;
	private Button eb_btn_order_detail_action_logistics;
	
	//付款限时
	private View v_time_limited;
	private TextView tv_limited_hour;
	private TextView tv_limited_minutes;
	private TextView tv_limited_seconds;
	
	/**
	 * At most one timer is kept here. setTimeLimited cancels the previous one before starting
	 * another, and onDestroy cancels the last one.
	 */
	private MyCountDownTimer mCountDownTimer;

	@Override
	protected int setContentView() {
		return R.layout.eb_fragment_order_detail;
	}
	
	/**
	 * 恢复时刷新订单数据
	 */
	@Override
	public void onResume() {
		super.onResume();
		// With no order set yet there is no order number to ask for, so nothing is fetched.
		if(mDDOrdersInfo != null){
			getOrderInfo(mDDOrdersInfo.order_no);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A CountDownTimer keeps posting onTick calls until cancelled, and those would keep
		// writing into the labels of a destroyed view.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
	}

	@Override
	protected void initOnCreate(Bundle savedInstanceState) { }
	
	
	@Override
	protected void initActivityCreated(Bundle savedInstanceState) { }


	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle(getString(R.string.eb_order_detail_title));
	}
	
	@Override
	protected void initView() {
		// setOrderInfo and initListener dereference every field bound here without null checks, so
		// each id must exist in eb_fragment_order_detail.
		eb_tv_common_address_name = (TextView) findViewById(R.id.eb_tv_common_address_name);
		eb_tv_common_address_phone = (TextView) findViewById(R.id.eb_tv_common_address_phone);
		eb_tv_common_address = (TextView) findViewById(R.id.eb_tv_common_address);
		eb_tv_order_detail_status = (TextView) findViewById(R.id.eb_tv_order_detail_status);
		eb_ll_order_detail_commoditys = (ViewGroup) findViewById(R.id.eb_ll_order_detail_commoditys);
		eb_order_delail_price_all_value = (TextView) findViewById(R.id.eb_order_delail_price_all_value);
		
		eb_rl_order_detail_customer_root = (RelativeLayout) findViewById(R.id.eb_rl_order_detail_customer_root);
		// The customer-service row is hidden unless the app config enables it. Its button is still
		// given a listener in initListener.
		eb_rl_order_detail_customer_root.setVisibility(DDConfig.appConfig.extras.isShowCustomerService() ? View.VISIBLE : View.GONE);
		eb_btn_order_detail_customer = (Button) findViewById(R.id.eb_btn_order_detail_customer);
		eb_tv_order_detail_info_no = (TextView) findViewById(R.id.eb_tv_order_detail_info_no);
		eb_tv_order_detail_order_time = (TextView) findViewById(R.id.eb_tv_order_detail_order_time);
		
		eb_view_common_logistics = findViewById(R.id.eb_view_common_logistics);
		eb_tv_express_number = (TextView) findViewById(R.id.eb_tv_express_number);
		eb_tv_company_name = (TextView) findViewById(R.id.eb_tv_company_name);
		eb_ll_common_address_exact = findViewById(R.id.eb_ll_common_address_exact);
		
		eb_btn_order_detail_action_cancel = (Button) findViewById(R.id.eb_btn_order_detail_action_cancel);
		eb_btn_order_detail_action_delete = (Button) findViewById(R.id.eb_btn_order_detail_action_delete);
		eb_btn_order_detail_action_refund = (Button) findViewById(R.id.eb_btn_order_detail_action_refund);
		eb_btn_order_detail_action_evaluate = (Button) findViewById(R.id.eb_btn_order_detail_action_evaluate);
		eb_btn_order_detail_action_pay = (Button) findViewById(R.id.eb_btn_order_detail_action_pay);
		eb_btn_order_detail_action_receive = (Button) findViewById(R.id.eb_btn_order_detail_action_receive);
		eb_tv_order_detail_buyer_message = (TextView) findViewById(R.id.eb_tv_order_detail_buyer_message);
		eb_btn_order_detail_action_logistics = (Button) findViewById(R.id.eb_btn_order_detail_action_logistics);
		
		eb_order_delail_freight_value = (TextView) findViewById(R.id.eb_order_delail_freight_value);
		eb_order_delail_perferential_value = (TextView) findViewById(R.id.eb_order_delail_perferential_value);
		
		v_time_limited = findViewById(R.id.v_time_limited);
		tv_limited_hour = (TextView) findViewById(R.id.tv_limited_hour);
		tv_limited_minutes = (TextView) findViewById(R.id.tv_limited_minutes);
		tv_limited_seconds = (TextView) findViewById(R.id.tv_limited_seconds);
	}
	
	
	@Override
	protected void initData() {
		
		mCustomerServicesHelper = new CustomerServicesHelper(mActivity);
		
		// The order comes from the hosting activity's intent rather than from fragment arguments.
		// Other screens pass it under the same "order_info" key used throughout this class.
		Intent intent = getActivity().getIntent();
		DDOrdersInfo info = (DDOrdersInfo) intent.getSerializableExtra("order_info");
		if (info == null) {
			// The activity is finished and no view is filled, so the screen never renders without
			// an order.
			getActivity().finish();
		} else {
			mDDOrdersInfo = info;
			setOrderInfo(mDDOrdersInfo);
		}
	}

	@Override
	protected void initListener() {
		// The customer-service button has its own anonymous listener. All the other buttons, and
		// the logistics row, are routed through this fragment's onClick.
		eb_btn_order_detail_customer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCustomerServicesHelper.goToCustomerServices();
			}
		});
		eb_btn_order_detail_action_cancel.setOnClickListener(this);
		eb_btn_order_detail_action_delete.setOnClickListener(this);
		eb_btn_order_detail_action_refund.setOnClickListener(this);
		eb_btn_order_detail_action_evaluate.setOnClickListener(this);
		eb_btn_order_detail_action_pay.setOnClickListener(this);
		eb_btn_order_detail_action_receive.setOnClickListener(this);
		eb_btn_order_detail_action_logistics.setOnClickListener(this);
		eb_view_common_logistics.setOnClickListener(this);
	}

	@Override
	protected void initOther() { }

	@Override
	public void onClick(View v) {
		// Branches compare view ids. The logistics row and the logistics button share one branch,
		// so both open the same tracking page.
		if (v.getId() == eb_btn_order_detail_action_cancel.getId()) {
			//取消订单
			confirmCloseOrder();
		} else if (v.getId() == eb_btn_order_detail_action_delete.getId()) {
			//删除订单
			confirmDeleteOrder();
		} else if (v.getId() == eb_btn_order_detail_action_refund.getId()) {
			//申请退款
			
		} else if (v.getId() == eb_btn_order_detail_action_evaluate.getId()) {
			//评价
			Intent intent = new Intent();
			// The current order is handed on under the same "order_info" key this screen reads
			// from.
			intent.putExtra("order_info", mDDOrdersInfo);
			DDController.goToOrderComment(mActivity, intent);
		} else if (v.getId() == eb_btn_order_detail_action_pay.getId()) {
			//付款
			Intent intent = new Intent();
			intent.putExtra("order_info", mDDOrdersInfo);
			// The extra is set to true only on this path. The payment screen receives the order
			// together with this flag.
			intent.putExtra("is_pay_from_detail", true);
			DDController.goToPayOrder(mActivity, intent);
		} else if (v.getId() == eb_btn_order_detail_action_receive.getId()) {
			//确认收货
			confirmReceiverOrder();
		} else if (v.getId() == eb_view_common_logistics.getId() || v.getId() == eb_btn_order_detail_action_logistics.getId()) {
			//去往物流界面
			if (mDDOrdersInfo != null && mDDOrdersInfo.express != null) {
				// The tracking page comes from the express record, so both the order and its
				// express must be non-null. Otherwise a "not found" toast is shown.
				DDController.goToBrowser(mActivity, mDDOrdersInfo.express.getExpressHost());
			} else {
				DDToast.showToast(mActivity, R.string.eb_order_detail_express_not_found);
			}
		}
	}
	
	
	
	/**
	 * Renders an entire order into the views. It runs on first load, after every refresh from
	 * onResume, and after a local close or receive. It rebuilds the item rows and resets every
	 * action button each time, so repeated calls leave no stale state from the previous status.
	 */
	private void setOrderInfo(DDOrdersInfo info) {
		//物流信息
		DDExpress express = info.express;
		if (express != null) {
			// Both values are formatted into localized string resources. The logistics row appears
			// only when an express record exists.
			eb_tv_express_number.setText(getString(R.string.eb_order_detail_express_number, express.express_number));
			eb_tv_company_name.setText(getString(R.string.eb_order_detail_company_name, express.company));
			eb_view_common_logistics.setVisibility(View.VISIBLE);
		} else {
			eb_view_common_logistics.setVisibility(View.GONE);
		}
		
		//地址信息
		DDDeliveryAddress address = info.getAddress();
		if (address != null) {
			eb_ll_common_address_exact.setVisibility(View.VISIBLE);
			eb_tv_common_address_name.setText(address.name);
			eb_tv_common_address_phone.setText(address.phone);
			// District and street detail are joined with one space into a single address line.
			eb_tv_common_address.setText(address.district +" " + address.detail);
		} else {
			eb_ll_common_address_exact.setVisibility(View.GONE);
		}
		
		// Without clearing, each re-render would append a second copy of every item row under the
		// first.
		eb_ll_order_detail_commoditys.removeAllViews();
		
		//商品信息
		List<DDCommodityInfo> list = info.items;
		// An empty or null item list just leaves the section empty.
		for (int i = 0; list != null && i < list.size(); i++) {
			DDCommodityInfo item = list.get(i);
			// Each item gets a fresh row view. Because the parent passed to inflate is null,
			// addView later gives the row the container's default layout params.
			View view = LayoutInflater.from(mActivity).inflate(R.layout.eb_inner_common_commodity_info, null);
			TextView eb_tv_commodity_title = (TextView) view.findViewById(R.id.eb_tv_commodity_title);
			TextView eb_tv_common_commodity_price = (TextView) view.findViewById(R.id.eb_tv_common_commodity_price);
			TextView eb_tv_common_number = (TextView) view.findViewById(R.id.eb_tv_common_number);
			TextView eb_tv_commodity_attribute = (TextView) view.findViewById(R.id.eb_tv_commodity_attribute);
			TextView eb_tv_commodity_info_price = (TextView) view.findViewById(R.id.eb_tv_commodity_info_price);
			DDImageView eb_iv_commodity_image = (DDImageView) view.findViewById(R.id.eb_iv_commodity_image);
			
			eb_tv_commodity_title.setText(item.subject);
			// The row shows the per-unit discount price and the quantity. The extra per-row price
			// label is hidden below.
			eb_tv_common_commodity_price.setText(getString(R.string.eb_common_price, item.discount_price));
			eb_tv_common_number.setText(getString(R.string.eb_common_commodity_info_number, item.number));
			eb_tv_commodity_attribute.setText(item.getSkuProName());
			
			DDImageLoader.loadBitmap(mContext, item.image_url.toString(), eb_iv_commodity_image);
			
			// On this screen the order-level totals replace the per-row total price.
			eb_tv_commodity_info_price.setVisibility(View.GONE);
			
			eb_ll_order_detail_commoditys.addView(view);
		}
		
		// The numbers are turned into text with String.valueOf and dropped into the format
		// strings. For example, a total of 99.5 becomes "99.5", with no rounding or currency
		// formatting applied here.
		eb_order_delail_price_all_value.setText(getString(R.string.eb_order_detail_price_all_value, String.valueOf(info.total)));
		eb_order_delail_freight_value.setText(getString(R.string.eb_order_detail_freight_value, String.valueOf(info.express_fee)));
		eb_order_delail_perferential_value.setText(getString(R.string.eb_order_detail_preferential_value, String.valueOf(info.discount_info)));
		eb_tv_order_detail_info_no.setText(getString(R.string.eb_order_detail_info_no, info.order_no));
		// The ISO 8601 creation time is converted by DDUtil before display. When it is empty, the
		// label keeps whatever text it already had.
		if (!TextUtils.isEmpty(info.create_time)) {
			eb_tv_order_detail_order_time.setText(getString(R.string.eb_order_detail_info_order_time, DDUtil.converIso8601SimpleTime(info.create_time)));
		}
		// An empty buyer message also leaves the label unchanged rather than clearing it.
		if (!TextUtils.isEmpty(info.message)) {
			eb_tv_order_detail_buyer_message.setText(info.message);
		}
		// The status text and the branches below each rely on the order's own status helpers,
		// checked in the order written here.
		eb_tv_order_detail_status.setText(info.getStatusString());
		
		//判断按钮的显示 
		if (info.isUnPaid()) {
			eb_btn_order_detail_action_cancel.setVisibility(View.VISIBLE);
			eb_btn_order_detail_action_pay.setVisibility(View.VISIBLE);
			eb_btn_order_detail_action_delete.setVisibility(View.GONE);
			eb_btn_order_detail_action_refund.setVisibility(View.GONE);
			eb_btn_order_detail_action_evaluate.setVisibility(View.GONE);
			eb_btn_order_detail_action_receive.setVisibility(View.GONE);
			eb_btn_order_detail_action_logistics.setVisibility(View.GONE);
			
			v_time_limited.setVisibility(View.VISIBLE);
			// Only this branch starts the countdown. The other branches just hide its row.
			setTimeLimited();
		} else if (info.isPaid() || info.isPaying()) {
			//已付款或付款中
			eb_btn_order_detail_action_cancel.setVisibility(View.GONE);
			eb_btn_order_detail_action_pay.setVisibility(View.GONE);
			eb_btn_order_detail_action_delete.setVisibility(View.GONE);
			eb_btn_order_detail_action_refund.setVisibility(View.VISIBLE);
			eb_btn_order_detail_action_evaluate.setVisibility(View.GONE);
			eb_btn_order_detail_action_receive.setVisibility(View.GONE);
			eb_btn_order_detail_action_logistics.setVisibility(View.GONE);
			
			v_time_limited.setVisibility(View.GONE);
		} else if (info.isDelivery()) {
			eb_btn_order_detail_action_cancel.setVisibility(View.GONE);
			eb_btn_order_detail_action_pay.setVisibility(View.GONE);
			eb_btn_order_detail_action_delete.setVisibility(View.GONE);
			eb_btn_order_detail_action_refund.setVisibility(View.GONE);
			eb_btn_order_detail_action_evaluate.setVisibility(View.GONE);
			eb_btn_order_detail_action_receive.setVisibility(View.VISIBLE);
			eb_btn_order_detail_action_logistics.setVisibility(View.VISIBLE);

			v_time_limited.setVisibility(View.GONE);
		} else if (info.isSuccess()) {
			eb_btn_order_detail_action_cancel.setVisibility(View.GONE);
			eb_btn_order_detail_action_pay.setVisibility(View.GONE);
			eb_btn_order_detail_action_delete.setVisibility(View.VISIBLE);
			eb_btn_order_detail_action_refund.setVisibility(View.VISIBLE);
			eb_btn_order_detail_action_evaluate.setVisibility(View.VISIBLE);
			eb_btn_order_detail_action_receive.setVisibility(View.GONE);
			eb_btn_order_detail_action_logistics.setVisibility(View.GONE);
			
			v_time_limited.setVisibility(View.GONE);
		} else if (info.isRefunding()) {
			//退款中
			eb_btn_order_detail_action_cancel.setVisibility(View.GONE);
			eb_btn_order_detail_action_pay.setVisibility(View.GONE);
			eb_btn_order_detail_action_delete.setVisibility(View.GONE);
			eb_btn_order_detail_action_refund.setVisibility(View.GONE);
			eb_btn_order_detail_action_evaluate.setVisibility(View.VISIBLE);
			eb_btn_order_detail_action_receive.setVisibility(View.GONE);
			eb_btn_order_detail_action_logistics.setVisibility(View.GONE);
			
			v_time_limited.setVisibility(View.GONE);
		} else {
			eb_btn_order_detail_action_cancel.setVisibility(View.GONE);
			eb_btn_order_detail_action_pay.setVisibility(View.GONE);
			eb_btn_order_detail_action_delete.setVisibility(View.VISIBLE);
			eb_btn_order_detail_action_refund.setVisibility(View.GONE);
			eb_btn_order_detail_action_evaluate.setVisibility(View.GONE);
			eb_btn_order_detail_action_receive.setVisibility(View.GONE);
			eb_btn_order_detail_action_logistics.setVisibility(View.GONE);
			
			v_time_limited.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置定时
	 */
	private void setTimeLimited(){
		// Starting a new timer without cancelling the old one would leave two timers writing into
		// the same three labels.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
		
		// The multiplication is done in long. For example, 5,400 seconds left gives 5,400,000 ms.
		long time = mDDOrdersInfo.getSecondsRestToPay() * 1000L;//获取剩余的时间
		
		// Ticking every 500 ms updates the seconds label at least once per second.
		mCountDownTimer = new MyCountDownTimer(time, 500);
		mCountDownTimer.start();
		// This paints the starting value at once, instead of waiting for the first tick that the
		// timer delivers through its handler.
		setLimitTime(time);
	}
	
	/**
	 * Splits a millisecond count into hours, minutes and seconds, dropping any remainder. For
	 * example, 3,725,000 ms gives hour 1, then 125,000 ms left gives minute 2, then 5,000 ms gives
	 * second 5, shown as "01", "02", "05".
	 */
	private void setLimitTime(long time){
		int hour = (int) (time / (1000 * 60 * 60));
		int min = (int) ((time%(1000*60*60)) / (1000*60));
		int sec = (int) ((time%(1000*60)) / 1000);
		
		// Values below 10 get a leading zero. Hours are not capped, so 100 or more hours shows
		// three digits.
		String h = hour < 10 ? "0" + String.valueOf(hour) : String.valueOf(hour);
		String m = min < 10 ? "0" + String.valueOf(min) : String.valueOf(min);
		String s = sec < 10 ? "0" + String.valueOf(sec) : String.valueOf(sec);
		
		tv_limited_hour.setText(getString(R.string.eb_order_limited_hour, h));
		tv_limited_minutes.setText(getString(R.string.eb_order_limited_minutes, m));
		tv_limited_seconds.setText(getString(R.string.eb_order_limited_seconds, s));
	}
	
	
	
	
	/**
	 * Asks the server for a fresh copy of the order by its number. A successful reply replaces the
	 * stored order and re-renders the whole screen.
	 */
	private void getOrderInfo(String order_no) {
		DDOrderRest.getOrderInfo(order_no, new ObjectRCB<DDOrdersInfo>() {
			@Override
			public void onSuccess(DDOrdersInfo info) {
				// A null result keeps the order that was shown before; errors are ignored, so the
				// screen keeps its last data. A reply after the screen has gone is dropped.
				if (info != null && !activityIsNULL()) {
					mDDOrdersInfo = info;
					setOrderInfo(info);
				}
			}
			
			@Override
			public void onError(NetCode error) { }
		});
	}
	
	private void confirmCloseOrder() {
		// This is a two-button dialog whose cancel listener does nothing. OK dismisses the dialog
		// before starting the close request, so the request cannot be sent twice from one dialog.
		DDAlert.showAlertDialog(mContext, 
				getString(R.string.eb_tips_order_close_title), 
				getString(R.string.eb_tips_order_close_content),
				getString(R.string.eb_tips_order_close_cancle), 
				getString(R.string.eb_tips_order_close_ok),
				Gravity.CENTER, new DDAlert.OnAlertDialogCancelListener() {
					@Override
					public void onCancel(Dialog dlg) { }
				}, new DDAlert.OnAlertDialogOkListener() {
					@Override
					public void onOK(Dialog dlg) {
						dlg.dismiss();
						closeOrder();
					}
				});
	}
	
	private void confirmDeleteOrder() {
		// Same flow as the close dialog with delete texts. The button labels reuse the close
		// dialog's cancel and OK strings.
		DDAlert.showAlertDialog(mContext, 
				getString(R.string.eb_tips_order_delete_title), 
				getString(R.string.eb_tips_order_delete_content),
				getString(R.string.eb_tips_order_close_cancle), 
				getString(R.string.eb_tips_order_close_ok),
				Gravity.CENTER, new DDAlert.OnAlertDialogCancelListener() {
					@Override
					public void onCancel(Dialog dlg) { }
				}, new DDAlert.OnAlertDialogOkListener() {
					@Override
					public void onOK(Dialog dlg) {
						dlg.dismiss();
						deleteOrder();
					}
				});
	}
	
	private void confirmReceiverOrder() {
		// Confirm-receipt dialog. Only the OK button leads to receiveOrder.
		DDAlert.showAlertDialog(mContext, 
				getString(R.string.eb_tips_order_receiver_title), 
				getString(R.string.eb_tips_order_receiver_content),
				getString(R.string.eb_tips_order_receiver_cancle), 
				getString(R.string.eb_tips_order_receiver_ok),
				Gravity.CENTER, new DDAlert.OnAlertDialogCancelListener() {
					@Override
					public void onCancel(Dialog dlg) { }
				}, new DDAlert.OnAlertDialogOkListener() {
					@Override
					public void onOK(Dialog dlg) {
						dlg.dismiss();
						receiveOrder();
					}
				});
	}
	
	private void closeOrder() {
		// Every callback below checks activityIsNULL first, so a reply that arrives after the
		// screen has gone shows nothing and sends nothing.
		if (mDDOrdersInfo != null) {
			DDOrderRest.closeOrders(mDDOrdersInfo, new ObjectRCB<JSONObject>() {
				@Override
				public void onSuccess(JSONObject object) {
					if (!activityIsNULL()) {
						DDToast.showToast(mContext, R.string.eb_tips_order_close_success);
						// The local copy is marked closed and rendered again instead of being
						// fetched. This happens before putExtra so the broadcast carries the
						// closed status.
						mDDOrdersInfo.setClosed();
						setOrderInfo(mDDOrdersInfo);
						
						Intent intent = new Intent();
						// ACTION_ORDER_CANCEL announces the change together with the updated order
						// to any registered receiver.
						intent.setAction(DDConstants.ACTION_ORDER_CANCEL);
						intent.putExtra("order_info", mDDOrdersInfo);
						getActivity().sendBroadcast(intent);
					}
				}
				
				@Override
				public void onError(NetCode error) {
					if (!activityIsNULL()) {
						// On failure the server message is only logged, and the user sees a
						// generic toast.
						MLog.log("closeOrder fail:" + error.msg);
						DDToast.showToast(mContext, R.string.eb_tips_order_close_fail);
					}
				}
			});
		}
	}
	
	private void deleteOrder() {
		if (mDDOrdersInfo != null) {
			DDOrderRest.deleteOrders(mDDOrdersInfo, new ObjectRCB<JSONObject>() {
				@Override
				public void onSuccess(JSONObject object) {
					if (!activityIsNULL()) {
						DDToast.showToast(mContext, R.string.eb_tips_order_delete_success);
						Intent intent = new Intent();
						// The broadcast is sent before finish, while getActivity still returns the
						// host activity.
						intent.setAction(DDConstants.ACTION_ORDER_DELETE);
						intent.putExtra("order_info", mDDOrdersInfo);
						getActivity().sendBroadcast(intent);
						getActivity().finish();
					}
				}
				
				@Override
				public void onError(NetCode error) {
					if (!activityIsNULL()) {
						MLog.log("closeOrder fail:" + error.msg);
						DDToast.showToast(mContext, R.string.eb_tips_order_delete_error);
					}
				}
			});
		}
	}
	
	private void receiveOrder() {
		if (mDDOrdersInfo != null) {
			DDOrderRest.receiveOrders(mDDOrdersInfo, new ObjectRCB<JSONObject>() {
				@Override
				public void onSuccess(JSONObject object) {
					if (activityIsNULL()) return;
					// setSuccess and the re-render move the screen to the success branch: receive
					// and logistics are hidden and delete, refund and evaluate appear.
					mDDOrdersInfo.setSuccess();
					setOrderInfo(mDDOrdersInfo);
					
					Intent intent = new Intent();
					intent.setAction(DDConstants.ACTION_ORDER_RECEIVER);
					intent.putExtra("order_info", mDDOrdersInfo);
					// This path sends through mActivity, while the close and delete paths use
					// getActivity.
					mActivity.sendBroadcast(intent);
					
					DDToast.makeText(mContext, R.string.eb_order_detail_action_receive_success, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onError(NetCode error) {
					if (!activityIsNULL()) {
						MLog.log("closeOrder fail:" + error.msg);
						DDToast.showToast(mContext, R.string.eb_tips_order_receive_error);
					}
				}
			});
		}
	}
	
	
	private class EventReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	
	/**
	 * Holds customer-service member info taken from DDCustomerServicesManager. If none is cached
	 * yet, the constructor fetches it in the background. A later tap uses the cached value or
	 * fetches it again with a callback before opening the chat. Its mContext is the activity
	 * passed in and hides the fragment field of the same name.
	 */
	class CustomerServicesHelper {
		
		Context mContext;
		DDMemberBean customerServices;
		
		public CustomerServicesHelper(Context mContext) {
			this.mContext = mContext;
			this.customerServices = DDCustomerServicesManager.getInfo();
			if (customerServices == null) {
				getSyncInfo();
			}
		}
		
		/**
		 * 去往在线客服界面
		 */
		public void goToCustomerServices() {
			// With cached info the chat opens at once. Otherwise a fresh fetch runs and opens it
			// on success or shows an error toast.
			if (customerServices != null) {
				openCustomerServices();
			} else {
				getSyncInfo(new ObjectRCB<DDMemberBean>() {
					
					@Override
					public void onSuccess(DDMemberBean info) {
						customerServices = info;
						openCustomerServices();
					}
					
					@Override
					public void onError(NetCode error) {
						Toast.makeText(mContext, R.string.eb_customer_services_error, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		
		/**
		 * 打开客服
		 */
		private void openCustomerServices() {
			// This checks again for null because an onSuccess from a caller might pass null.
			// Without a member id the chat is not opened.
			if (customerServices != null) {
				DDController.goToCustomerServices(mContext, customerServices.getId());
			} else {
				Toast.makeText(mContext, R.string.eb_customer_services_error, Toast.LENGTH_SHORT).show();
			}
		}
		
		
		/**
		 * 在线客服信息
		 */
		public void getSyncInfo() {
			// Fire-and-forget fetch with no callback. A null reply keeps any earlier value, and
			// errors are only logged.
			DDIMRest.getCustomerServicesInfo(new ObjectRCB<DDMemberBean>() {
				
				@Override
				public void onSuccess(DDMemberBean info) {
					if (info != null) {
						customerServices = info;
					}
				}
				
				@Override
				public void onError(NetCode error) {
					MLog.logE("getCustomerServicesInfo", "onError:" + error.msg);
				}
			});
		}
		
		/**
		 * 在线客服信息
		 */
		public void getSyncInfo(final ObjectRCB<DDMemberBean> callback) {
			// Success and error both end in doResult, which reports the cached value rather than
			// the reply.
			DDIMRest.getCustomerServicesInfo(new ObjectRCB<DDMemberBean>() {
				
				@Override
				public void onSuccess(DDMemberBean info) {
					if (info != null) {
						customerServices = info;
					}
					doResult();
				}
				
				@Override
				public void onError(NetCode error) {
					MLog.logE("getCustomerServicesInfo", "onError:" + error.msg);
					doResult();
				}
				
				private void doResult() {
					// An older cached value, for example from the constructor's fetch, still
					// yields onSuccess even when this request failed. With nothing cached, onError
					// gets NetCode -1.
					if (customerServices != null) {
						if (callback != null) callback.onSuccess(customerServices);
					} else {
						if (callback != null) callback.onError(new NetCode(-1, "customer services info is null"));
					}
				}
			});
		}
	}

	
	/**
	 * 限时计时器
	 */
	class MyCountDownTimer extends CountDownTimer {

		/**
		 * millisInFuture is the time left to pay, and countDownInterval is the tick spacing (500
		 * ms from setTimeLimited).
		 */
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick redraws the labels, dropping partial seconds. For example, 59,700 ms left
			// shows 00:00:59.
			setLimitTime(millisUntilFinished);
		}

		/**
		 * Nothing happens at finish, so the labels keep the last value written by onTick.
		 */
		@Override
		public void onFinish() {
		}

	}
}
