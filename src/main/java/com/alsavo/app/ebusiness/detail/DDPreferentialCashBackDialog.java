/*
 * Promotion list dialog built on DDPreferentialDialog: it binds the inherited items list into the
 * inherited RecyclerView, one row per DDPromotion, each showing a description and a fixed tip.
 * Callers pass data through adapterData, which stores it in the base class and then refreshes this
 * adapter so the rows match.
 */
package com.alsavo.app.ebusiness.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsavo.app.ebusiness.bean.DDPromotion;
import com.alsavo.ebusiness.R;

import java.util.List;

public class DDPreferentialCashBackDialog extends DDPreferentialDialog{

	private DataAdapter mDataAdapter = new DataAdapter();

	public DDPreferentialCashBackDialog(Context context) {
		super(context);
		rv.setAdapter(mDataAdapter);
		setTitle(R.string.eb_cash_back_title);
	}

	public void setDialogTitle(int strId){
		setTitle(strId);
	}

	public void setDialogTitle(String title){
		setTitle(title);
	}

	@Override
	public void adapterData(List<? extends Object> items) {
		super.adapterData(items);
		mDataAdapter.notifyDataSetChanged();
	}

	class DataAdapter extends RecyclerView.Adapter<ViewHolder>{

		@Override
		public int getItemCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public void onBindViewHolder(ViewHolder vh, int position) {
			// Items are cast to DDPromotion, so only promotions may be passed in; a null entry
			// leaves the row as it was last bound.
			DDPromotion promotion = (DDPromotion) items.get(position);
			if (promotion != null) {
				vh.setPromotion(promotion,position == getItemCount() - 1);
			}
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.dd_eb_item_cash_back, parent, false);
			return new ViewHolder(view);
		}
	}

	class ViewHolder extends RecyclerView.ViewHolder{
		TextView tv_coupon_title,tv_coupon_description,tv_coupon_tips;

		public ViewHolder(View itemView) {
			super(itemView);
			tv_coupon_title = (TextView) itemView.findViewById(R.id.tv_coupon_title);
			tv_coupon_description = (TextView) itemView.findViewById(R.id.tv_coupon_description);
			tv_coupon_tips = (TextView) itemView.findViewById(R.id.tv_coupon_tips);
		}


		public void setPromotion(DDPromotion promotion,boolean isLastItem) {
			String description = null;
			String from_time = promotion.from_time;
			String to_time = promotion.to_time;
			String promotion_description = promotion.description;
			// With both dates present, cash-back and group-buy promotions get the dates and
			// description wrapped in their own format string, and any other type leaves
			// description null, which clears the text. With a date missing, the raw description is
			// shown.
			if(!TextUtils.isEmpty(from_time) && !TextUtils.isEmpty(to_time)){
				if(promotion.isCashBack()){
					description = tv_coupon_description.getResources().getString(R.string.eb_cash_back_description,from_time,to_time,promotion_description);
				}else if(promotion.isGroupBuy()){
					description = tv_coupon_description.getResources().getString(R.string.eb_group_buy_description,from_time,to_time,promotion_description);
				}
			}else{
				description = promotion_description;
			}
			tv_coupon_description.setText(description);
			// Every row gets the same tip string.
			tv_coupon_tips.setText(R.string.eb_cash_back_dialog_tip);
		}
	}
	
}
