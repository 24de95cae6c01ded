/*
 * Supplies a RecyclerView with order rows. onCreateViewHolder inflates the row layout, and each
 * new MyOrderViewHolder fills that row's container with two commodity entries whose price views
 * are hidden. This setup happens once per holder, when it is built.
 */
package com.alsavo.app.ebusiness.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alsavo.ebusiness.R;

public class MyOrderAdapter extends DDBaseRecyclerViewAdapter {
	public MyOrderAdapter() {
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because the RecyclerView attaches the row itself. The parent is
		// passed only so the row's layout params are created for it.
		return new MyOrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.eb_item_rv_my_order_commodity_info, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

	}

	@Override
	public int getItemCount() {
		return 20;
	}

	private class MyOrderViewHolder extends DDBaseViewHolder {
		private LinearLayout eb_ll_my_order_commodity_info;

		public MyOrderViewHolder(View itemView) {
			super(itemView);
			initView();
		}

		private void initView() {
			eb_ll_my_order_commodity_info = (LinearLayout) findViewById(R.id.eb_ll_my_order_commodity_info);
			// This runs only from the constructor, so a recycled holder keeps exactly two entries
			// instead of gaining more each time it is reused.
			for (int i = 0; i < 2; i++) {
				// With attachToRoot false, inflate returns the new entry, so the lookup below finds
				// this entry's own price view.
				View inner_layout = LayoutInflater.from(itemView.getContext()).inflate(R.layout.eb_inner_common_commodity_info, eb_ll_my_order_commodity_info, false);
				eb_ll_my_order_commodity_info.addView(inner_layout);
				// 隐藏价格
				inner_layout.findViewById(R.id.eb_tv_commodity_info_price).setVisibility(View.GONE);
			}
		}
	}
}
