/*
 * Builds the row for one SKU type: a title taken from the type's k, and a DDTagsView filled by a
 * DDSkuAdapter made from that type. Value clicks from the adapter come back to onClick. onClick
 * passes them on to the outer listener and then updates the selection in this row.
 */
package com.alsavo.app.ebusiness.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alsavo.app.ebusiness.adapter.DDSkuAdapter;
import com.alsavo.app.ebusiness.callback.DDSkuClickListener;
import com.alsavo.app.ebusiness.ui.widget.DDTagsView;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.commons.v2.bean.DDSkuBean;
import com.alsavo.ebusiness.R;

public class DDSkuItemViewHolder extends DDViewHolder implements DDSkuClickListener {
	/**
	 * The constructor sets this bean before init(), because initData reads it.
	 */
	private DDSkuBean.DDSkuTypesBean mDDSkuTypesBean;

	@InjectByName
	private DDTagsView dtsv_sku_content;

	@InjectByName
	private TextView tv_sku_title;

	private DDSkuClickListener mDDSkuCklickListener;
	private DDSkuAdapter mDDSkuAdapter;

	public DDSkuItemViewHolder(Context context, DDSkuBean.DDSkuTypesBean skuTypesBean) {
		super(context);
		mDDSkuTypesBean = skuTypesBean;
		init();
	}

	@Override
	protected void initFirst() {
	}

	@Override
	protected int setContentView() {
		return R.layout.dd_eb_item_skus_content;
	}

	@Override
	protected void initView() {
		// Must run before initData, which writes to the annotated views.
		Injection.init2(this, getContentView());
	}

	@Override
	protected void initData() {
		if (mDDSkuTypesBean != null) {
			tv_sku_title.setText(mDDSkuTypesBean.k);
			// Each row gets its own adapter; the holder's notifyDataSetChanged refreshes nothing
			// until this adapter exists.
			mDDSkuAdapter = new DDSkuAdapter(mDDSkuTypesBean);
			dtsv_sku_content.setAdapter(mDDSkuAdapter);
			mDDSkuAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void initListener() {
		// Runs after initData in the base init order, and initData is what built the adapter.
		mDDSkuAdapter.setOnDDSkuCklickListener(DDSkuItemViewHolder.this);
	}

	@Override
	protected void initOther() {
	}

	public void setOnDDSkuCklickListener(DDSkuClickListener ddSkuCklickListener) {
		mDDSkuCklickListener = ddSkuCklickListener;
	}

	public void notifyDataSetChanged() {
		if (mDDSkuAdapter != null) {
			mDDSkuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * @param view
	 * @param skuValuesBean
	 * @param isSelect      设置选中状态
	 */
	@Override
	public void onClick(View view, DDSkuBean.DDSkuTypesBean.DDSkuValuesBean skuValuesBean, boolean isSelect) {
		// The outer listener hears the click first. setCancelSelect then runs before the clicked
		// view is updated, so whatever it resets, the clicked view ends with isSelect.
		if (mDDSkuCklickListener != null) {
			mDDSkuCklickListener.onClick(view, skuValuesBean, isSelect);
		}

		if (mDDSkuAdapter != null) {
			mDDSkuAdapter.setCancelSelect();
		}

		view.setSelected(isSelect);
	}
}
