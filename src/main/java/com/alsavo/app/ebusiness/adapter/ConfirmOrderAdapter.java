/*
 * Lays out a confirm-order screen as recycler rows whose count and view types come from a
 * DDConfirmOrderManager. Each view type resolves to a component name and a layout id; the layout
 * is inflated and the name picks a holder class. The address-empty row is hidden as soon as it is
 * created, and the divider row is forced to a 9dp height. Binding leaves the inflated layouts as
 * they are.
 */
package com.alsavo.app.ebusiness.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsavo.app.ebusiness.manager.DDConfirmOrderManager;
import com.alsavo.baseui.utils.DDScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class ConfirmOrderAdapter extends DDBaseRecyclerViewAdapter {
	/**
	 * Holds two empty strings; only the size of the list is used, to tell the manager how many
	 * commodities there are.
	 */
	private List<String> compodityList = new ArrayList<>();

	private DDConfirmOrderManager mDDConfirmOrderManager;

	public ConfirmOrderAdapter() {
		compodityList.add("");
		compodityList.add("");
		mDDConfirmOrderManager = new DDConfirmOrderManager();
		// Set in the constructor so the manager already knows the commodity count before any
		// getItemCount or getItemViewType call reaches it.
		mDDConfirmOrderManager.setCommodityCount(compodityList.size());
	}

	@Override
	public int getItemCount() {
		return mDDConfirmOrderManager.getItemCount();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		String componentName = mDDConfirmOrderManager.getComponentNameByType(viewType);
		Log.e("TAG", "componentName:" + componentName);
		int layoutIds = mDDConfirmOrderManager.getLayoutIdsByType(viewType);
		View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutIds, parent, false);
		// If inflation yields null, a bare View takes its place so the holder constructors still
		// receive a view.
		if (itemView == null) {
			itemView = new View(parent.getContext());
		}
		// Component names are checked in this order, and the first match picks the holder. A name
		// that matches none of them makes onCreateViewHolder return null.
		return TextUtils.equals(componentName, "component_address_empty") ? new AddressEmptyViewHolder(itemView) :
				TextUtils.equals(componentName, "component_address_exact") ? new AddressExactViewHolder(itemView) :
						TextUtils.equals(componentName, "component_commodity") ? new CommodityViewHolder(itemView) :
								TextUtils.equals(componentName, "component_info_total") ? new InfoTotalViewHolder(itemView) :
										TextUtils.equals(componentName, "component_notification") ? new NotificationViewHolder(itemView) :
												TextUtils.equals(componentName, "component_divider_horizontal_black") ? new BigdividerViewHolder(itemView) : null;
	}

	@Override
	public int getItemViewType(int position) {
		return mDDConfirmOrderManager.getItemViewType(position);
	}

	/**
	 * 通知
	 */
	private class NotificationViewHolder extends DDBaseViewHolder {

		public NotificationViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * 订单总计
	 */
	private class InfoTotalViewHolder extends DDBaseViewHolder {

		public InfoTotalViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * 商品列表
	 */
	private class CommodityViewHolder extends DDBaseViewHolder {

		public CommodityViewHolder(View itemView) {
			super(itemView);
		}

	}

	/**
	 * 精准地址
	 */
	private class AddressExactViewHolder extends DDBaseViewHolder {

		public AddressExactViewHolder(View itemView) {
			super(itemView);
		}

	}

	/**
	 * 空地址，默认隐藏
	 */
	private class AddressEmptyViewHolder extends DDBaseViewHolder {

		public AddressEmptyViewHolder(final View itemView) {
			super(itemView);
			// The view is hidden at creation, and nothing in this adapter makes it visible again.
			itemView.setVisibility(View.GONE);
		}
	}

	/**
	 * 大分割线
	 */
	private class BigdividerViewHolder extends DDBaseViewHolder {

		public BigdividerViewHolder(View itemView) {
			super(itemView);
			// Replaces the inflated layout params with match-parent width and a fixed height of
			// 9dp converted to pixels.
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DDScreenUtils.dpToPx(9.0F));
			itemView.setLayoutParams(lp);
		}
	}
}
