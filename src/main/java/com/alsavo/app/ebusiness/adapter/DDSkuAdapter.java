package com.alsavo.app.ebusiness.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alsavo.app.ebusiness.callback.DDSkuClickListener;
import com.alsavo.app.ebusiness.ui.viewholder.DDViewHolder;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.commons.v2.bean.DDSkuBean;
import com.alsavo.ebusiness.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the values of one SKU type. Each view is a fresh holder that reports clicks to
 * mDDSkuCklickListener.
 */
public class DDSkuAdapter extends BaseAdapter {
    private DDSkuClickListener mDDSkuCklickListener;
    private List<DDSkuViewHolder> tempViewHolerList;
    private DDSkuBean.DDSkuTypesBean mDDSkuTypesBean;

    public DDSkuAdapter(DDSkuBean.DDSkuTypesBean ddSkuTypesBean) {
        mDDSkuTypesBean = ddSkuTypesBean;
    }

    public void setOnDDSkuCklickListener(DDSkuClickListener ddSkuCklickListener) {
        mDDSkuCklickListener = ddSkuCklickListener;
    }

    @Override
    public int getCount() {
        // The holder list is kept across counts, so it holds every view getView has created.
        if (tempViewHolerList == null) {
            tempViewHolerList = new ArrayList<>();
        }
        return mDDSkuTypesBean != null && mDDSkuTypesBean.values != null ? mDDSkuTypesBean.values.size() : 0;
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
        // Copies the type's kid and k into each value, so the click listener receives them with
        // the value.
        DDSkuBean.DDSkuTypesBean.DDSkuValuesBean skuValuesBean = mDDSkuTypesBean.values.get(position);
        skuValuesBean.kid = mDDSkuTypesBean.kid;
        skuValuesBean.k = mDDSkuTypesBean.k;
        // convertView is not reused, so every call inflates a new view and tracks its holder.
        DDSkuViewHolder skuViewHolder = new DDSkuViewHolder(parent, skuValuesBean);
        tempViewHolerList.add(skuViewHolder);
        return skuViewHolder.getView();
    }


    /**
     * Deselects only the holders currently tracked in tempViewHolerList.
     */
    public void setCancelSelect() {
        for (DDSkuViewHolder ddSkuViewHolder : tempViewHolerList) {
            ddSkuViewHolder.setSelected(false);
        }
    }

    private class DDSkuViewHolder extends DDViewHolder implements View.OnClickListener {
        @InjectByName
        private TextView tv_skus_item_content;
        private DDSkuBean.DDSkuTypesBean.DDSkuValuesBean mDDSkuValuesBean;

        public DDSkuViewHolder(ViewGroup parent, DDSkuBean.DDSkuTypesBean.DDSkuValuesBean skuValuesBean) {
            super(parent.getContext());
            mDDSkuValuesBean = skuValuesBean;
            init();
        }

        @Override
        protected void initFirst() {
        }

        @Override
        protected int setContentView() {
            return R.layout.dd_eb_item_detail_skus;
        }

        @Override
        protected void initView() {
            Injection.init2(this, getContentView());
        }

        @Override
        protected void initData() {
            tv_skus_item_content.setText(mDDSkuValuesBean.v);
        }

        @Override
        protected void initListener() {
            tv_skus_item_content.setOnClickListener(this);
        }

        @Override
        protected void initOther() {
        }

        @Override
        public void onClick(View v) {
            // Clicks on an already selected value are ignored. This method does not change the
            // selected state; the listener decides that.
            if (mDDSkuCklickListener != null && !v.isSelected()) {
                mDDSkuCklickListener.onClick(v, mDDSkuValuesBean, true);
            }
        }

        public void setSelected(boolean isSelected){
            tv_skus_item_content.setSelected(isSelected);
        }
    }
}
