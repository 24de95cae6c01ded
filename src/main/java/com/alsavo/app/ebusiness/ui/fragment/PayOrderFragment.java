/*
 * Shows the total of an order handed over in the hosting activity's intent and lets the user pay
 * it through one of the channels the server offers. initData reads the order, shows its total and
 * fetches the channel list. setChannels then turns on only the rows whose channel names it
 * recognizes. A click on a shown row calls doCharge, which asks the server for a charge and passes
 * it to DDPingPayUtils. A progress dialog is open from the request until the payment outcome or a
 * failure. The four inner helpers each own one payment row found under the fragment's root_view,
 * and they read the shared mDDOrdersInfo.
 */
package com.alsavo.app.ebusiness.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alsavo.app.ebusiness.bean.DDOrdersInfo;
import com.alsavo.app.ebusiness.helper.DDBaseHelper;
import com.alsavo.app.ebusiness.rest.DDPayRest;
import com.alsavo.base.http.v2.res.ArrayRCB;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.baseui.dialog.DDAlert;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.control.DDController;
import com.alsavo.ebusiness.R;
import com.alsavo.pay.callback.PingPayCallback;
import com.alsavo.pay.utils.DDPingPayUtils;

import java.util.ArrayList;
import java.util.List;

public class PayOrderFragment extends DDEBBaseFragment {
	/** 待付款 */
	private TextView eb_tv_pay_order_price;
	/**
	 * Order being paid. It stays null until initData reads it. Click handlers check it, and the
	 * success path sends it on to the order detail screen.
	 */
	private DDOrdersInfo mDDOrdersInfo;
	private AliPayHelper mAliPayHelper;
	private WechatPayHelper mWechatPayHelper;
	private SavingPayHelper mSavingPayHelper;
	private CreditPayHelper mCreditPayHelper;
	/**
	 * Channel names from the latest cached or server response. setChannels replaces the whole list
	 * each time.
	 */
	private List<String> payPlatformList;

	@Override
	protected void initOnCreate(Bundle savedInstanceState) {
	}

	@Override
	protected void initActivityCreated(Bundle savedInstanceState) {
	}

	@Override
	protected int setContentView() {
		return R.layout.eb_fragment_pay_order;
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle(getString(R.string.eb_pay_order_title));
	}

	@Override
	protected void initView() {
		// initData relies on this method having run first, because setTotal writes to this
		// TextView and setChannels calls every helper.
		eb_tv_pay_order_price = (TextView) findViewById(R.id.eb_tv_pay_order_price);
		// Each helper is given root_view before init() so it can find its own row. Its initView
		// sets the row to GONE, so no channel shows until a channel list arrives.
		mAliPayHelper = new AliPayHelper();
		mAliPayHelper.setRoot_view(root_view);
		mAliPayHelper.init();

		mWechatPayHelper = new WechatPayHelper();
		mWechatPayHelper.setRoot_view(root_view);
		mWechatPayHelper.init();

		mSavingPayHelper = new SavingPayHelper();
		mSavingPayHelper.setRoot_view(root_view);
		mSavingPayHelper.init();

		mCreditPayHelper = new CreditPayHelper();
		mCreditPayHelper.setRoot_view(root_view);
		mCreditPayHelper.init();
	}

	@Override
	protected void initData() {
		// Without a serialized order under "order_info" there is nothing to pay, so the hosting
		// activity is closed and no request is made.
		mDDOrdersInfo = (DDOrdersInfo) getActivity().getIntent().getSerializableExtra("order_info");
		if (mDDOrdersInfo == null) {
			getActivity().finish();
		} else {
			payPlatformList = new ArrayList<String>();
			setTotal(mDDOrdersInfo.total);
			getChannels();
		}
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void initOther() {
	}

	private void setTotal(float total) {
		// String.valueOf on the float fills the price format, so 12.5f shows as "12.5" and 100f as
		// "100.0".
		eb_tv_pay_order_price.setText(getString(R.string.eb_common_price, String.valueOf(total)));
	}

	private void getChannels() {
		// onCache and onSuccess both go through setChannels, so a cached list can show first and
		// then be replaced by the server's list. onError changes nothing, so on a first load every
		// row stays hidden.
		DDPayRest.getChannels(new ArrayRCB<String>() {

			@Override
			public void onSuccess(ArrayList<String> t) {
				setChannels(t);
			}

			@Override
			public void onError(NetCode nc) {

			}

			@Override
			public void onCache(ArrayList<String> t) {
				setChannels(t);
			}
		});
	}

	private void setChannels(List<String> channels) {
		// The list is cleared even when channels is null, but in that case the rows keep whatever
		// visibility they had.
		payPlatformList.clear();
		if (channels != null) {
			payPlatformList.addAll(channels);
			// All rows are hidden first so that a channel missing from the new list also
			// disappears from the screen.
			mAliPayHelper.setVisibility(View.GONE);
			mWechatPayHelper.setVisibility(View.GONE);
			mSavingPayHelper.setVisibility(View.GONE);
			mCreditPayHelper.setVisibility(View.GONE);
			// Only "wx" and "alipay" switch a row on, and other names are ignored. For example,
			// ["alipay", "upacp"] shows only the Alipay row. A repeated name just sets VISIBLE
			// again. The savings and credit rows are never shown here.
			for (String platform : payPlatformList) {
				if (TextUtils.equals("wx", platform)) {
					mWechatPayHelper.setVisibility(View.VISIBLE);
				} else if (TextUtils.equals("alipay", platform)) {
					mAliPayHelper.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void doCharge(final String order_no, String channel) {
		// Each way out of this request below (empty charge, network error, or a pay success, error
		// or cancel) dismisses this dialog if it is still showing.
		final Dialog dialog = DDAlert.showAlertProgress(mActivity, "正在支付。。。");
		DDPayRest.doCharge(order_no, channel, new ObjectRCB<String>() {

			@Override
			public void onSuccess(String t) {
				// The returned string is handed to DDPingPayUtils as the charge payload. The
				// payment only starts when that string is non-empty; an empty one is a charge error.
				if (!TextUtils.isEmpty(t)) {
					DDPingPayUtils.pay(mActivity, order_no, t, new PingPayCallback() {

						@Override
						public void onPaySuccess() {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							DDToast.showToast(mActivity, "支付成功，跳转到订单详情");
							// The follow-up runs on mHandler 300 ms after the toast is shown.
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									Intent intent = new Intent();
									intent.putExtra("order_info", mDDOrdersInfo);
									// When the pay screen was opened from the order detail screen,
									// no new detail screen is started. The broadcast and finish
									// still happen either way.
									if (!mActivity.getIntent().getBooleanExtra("is_pay_from_detail", false)) {
										DDController.goToOrderDetail(mActivity, intent);
									}
									Intent notifyIntent = new Intent();
									// ACTION_ORDER_PAY goes out to any receivers after each
									// successful payment, before this activity finishes.
									notifyIntent.setAction(DDConstants.ACTION_ORDER_PAY);
									mActivity.sendBroadcast(notifyIntent);
									mActivity.finish();
								}
							}, 300);
						}

						@Override
						public void onPayError(String msg) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							DDToast.showToast(mActivity, "支付失败 msg:" + msg);
						}

						@Override
						public void onPayCancel() {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							DDToast.showToast(mActivity, "支付取消");
						}
					});
				} else {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					DDToast.showToast(mActivity, R.string.eb_pay_order_charge_error);
				}
			}

			@Override
			public void onError(NetCode nc) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// A failed request gives the same message as an empty charge string, and the
				// NetCode is not shown.
				DDToast.showToast(mActivity, R.string.eb_pay_order_charge_error);
			}

		});
	}

	/**
	 * Handles the Alipay row. A click starts a charge on the "alipay" channel.
	 */
	private class AliPayHelper extends DDBaseHelper implements View.OnClickListener {
		private TextView eb_view_pay_order_payment_alipay;

		@Override
		protected void initFirst() {
		}

		@Override
		protected void initView() {
			eb_view_pay_order_payment_alipay = (TextView) findViewById(R.id.eb_view_pay_order_payment_alipay);
			eb_view_pay_order_payment_alipay.setCompoundDrawablesWithIntrinsicBounds(R.drawable.eb_dd_icon_pay_alipay,
					0, R.drawable.eb_dd_icon_arrow_right, 0);
			eb_view_pay_order_payment_alipay.setText(getActivity().getString(R.string.eb_pay_order_payment_alipay));
			eb_view_pay_order_payment_alipay.setOnClickListener(this);
			setVisibility(View.GONE);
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

		@Override
		public void onClick(View v) {
			// A click does nothing until an order has been loaded.
			if (mDDOrdersInfo != null) {
				doCharge(mDDOrdersInfo.order_no, "alipay");
			}
		}

		/**
		 * setChannels calls this to show or hide the row.
		 */
		public void setVisibility(int visibility) {
			eb_view_pay_order_payment_alipay.setVisibility(visibility);
		}

	}

	/**
	 * Handles the WeChat row. It charges with "wx", the same name setChannels matches to show this
	 * row.
	 */
	private class WechatPayHelper extends DDBaseHelper implements View.OnClickListener {
		private TextView eb_view_pay_order_payment_wechat;

		@Override
		protected void initFirst() {
		}

		@Override
		protected void initView() {
			eb_view_pay_order_payment_wechat = (TextView) findViewById(R.id.eb_view_pay_order_payment_wechat);
			eb_view_pay_order_payment_wechat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.eb_dd_icon_pay_wechat,
					0, R.drawable.eb_dd_icon_arrow_right, 0);
			eb_view_pay_order_payment_wechat.setText(getActivity().getString(R.string.eb_pay_order_payment_wechat));
			eb_view_pay_order_payment_wechat.setOnClickListener(this);
			setVisibility(View.GONE);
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

		@Override
		public void onClick(View v) {
			if (mDDOrdersInfo != null) {
				doCharge(mDDOrdersInfo.order_no, "wx");
			}
		}

		public void setVisibility(int visibility) {
			eb_view_pay_order_payment_wechat.setVisibility(visibility);
		}

	}

	/**
	 * Builds the savings row and hides it like the other rows. setChannels never makes it visible,
	 * and a click on it does nothing.
	 */
	private class SavingPayHelper extends DDBaseHelper implements View.OnClickListener {
		private TextView eb_view_pay_order_payment_savings;

		@Override
		protected void initFirst() {
		}

		@Override
		protected void initView() {
			eb_view_pay_order_payment_savings = (TextView) findViewById(R.id.eb_view_pay_order_payment_savings);
			eb_view_pay_order_payment_savings.setCompoundDrawablesWithIntrinsicBounds(R.drawable.eb_dd_icon_pay_savings,
					0, R.drawable.eb_dd_icon_arrow_right, 0);
			eb_view_pay_order_payment_savings.setText(getActivity().getString(R.string.eb_pay_order_payment_savings));
			eb_view_pay_order_payment_savings.setOnClickListener(this);
			setVisibility(View.GONE);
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

		@Override
		public void onClick(View v) {

		}

		public void setVisibility(int visibility) {
			eb_view_pay_order_payment_savings.setVisibility(visibility);
		}

	}

	/**
	 * Builds the credit row the same way as the savings row. setChannels never shows it, and its
	 * onClick has no body.
	 */
	private class CreditPayHelper extends DDBaseHelper implements View.OnClickListener {
		private TextView eb_view_pay_order_payment_credit;

		@Override
		protected void initFirst() {
		}

		@Override
		protected void initView() {
			eb_view_pay_order_payment_credit = (TextView) findViewById(R.id.eb_view_pay_order_payment_credit);
			eb_view_pay_order_payment_credit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.eb_dd_icon_pay_credit,
					0, R.drawable.eb_dd_icon_arrow_right, 0);
			eb_view_pay_order_payment_credit.setText(getActivity().getString(R.string.eb_pay_order_payment_credit));
			eb_view_pay_order_payment_credit.setOnClickListener(this);
			setVisibility(View.GONE);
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

		@Override
		public void onClick(View v) {

		}

		public void setVisibility(int visibility) {
			eb_view_pay_order_payment_credit.setVisibility(visibility);
		}

	}

}
