/*
 * Lays out each SKU type of a DDSkuBean as a DDSkuItemViewHolder row inside a container passed in
 * by the caller, and collects the picked values. Each row's clicks arrive in onClick, which keeps
 * at most one picked value per kid. Once the pick count equals the number of types, the picks
 * become "kid_vid" strings. The first map whose key holds all of them goes to the update listener;
 * if none does, the listener gets null and an out-of-stock toast shows. Unpicking a value also
 * sends null to the listener.
 */
package com.alsavo.app.ebusiness.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alsavo.app.ebusiness.callback.DDSkuClickListener;
import com.alsavo.app.ebusiness.callback.DDSkuUpdateListener;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.commons.v2.bean.DDSkuBean;
import com.alsavo.ebusiness.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 根据SkuTypes容器类
 *
 */
public class DDSkusViewHolder extends DDViewHolder implements DDSkuClickListener {
    private DDSkuBean skuBean;
    /**
     * Holds the picked values in pick order. It is created in initData, after initView has
     * attached the rows but before any click can arrive.
     */
    private List<DDSkuBean.DDSkuTypesBean.DDSkuValuesBean> mDDSkuValuesBeanList;
    private DDSkuUpdateListener mDDSkuUpdateListener;

    public DDSkusViewHolder(Context context, ViewGroup ll_sku_skus, DDSkuBean skuBean) {
        super(context);
        // The container becomes the content view before init(), because setContentView() returns 0
        // and the base class then inflates nothing.
        setContentView(ll_sku_skus);
        this.skuBean = skuBean;
        if(skuBean!=null){
            // Old children are cleared only when there are types to show; with no types the
            // container keeps what it had.
            if(skuBean.types!=null && skuBean.types.size()>0){
                ll_sku_skus.removeAllViews();
            }
        }
        init();
    }

    @Override
    protected void initFirst() {

    }

    @Override
    protected int setContentView() {
        return 0;
    }

    @Override
    protected void initView() {
        if (skuBean != null) {
            List<DDSkuBean.DDSkuTypesBean> types = skuBean.types;
            if (types != null) {
                for (DDSkuBean.DDSkuTypesBean skuTypesBean : types) {
                    // Each row inflates its own layout in its constructor, so its view is ready to
                    // add here.
                    DDSkuItemViewHolder mDDSkuItemView = new DDSkuItemViewHolder(getContext(), skuTypesBean);
                    ((ViewGroup) getContentView()).addView(mDDSkuItemView.getView());
						/* 设置各个sku选项的选中状态 */
                    mDDSkuItemView.setOnDDSkuCklickListener(DDSkusViewHolder.this);
                }
            }
        }
    }

    @Override
    protected void initData() {
        mDDSkuValuesBeanList = new ArrayList<DDSkuBean.DDSkuTypesBean.DDSkuValuesBean>();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initOther() {

    }

    @Override
    public void onClick(View view, DDSkuBean.DDSkuTypesBean.DDSkuValuesBean skuValuesBean, boolean isSelect) {
        // The older pick with the same kid is removed first, which keeps one value per kid, so a
        // full set means the list size equals the type count.
        if (isSelect) {
            removeOldDDSkuValuesBean(skuValuesBean);
            mDDSkuValuesBeanList.add(skuValuesBean);
            /* 检测选中状态 */
            showCheckInfo();
        } else {
            // There is no full-set check on this path; the listener is just told that no map is
            // chosen.
            if (mDDSkuValuesBeanList.contains(skuValuesBean)) {
                mDDSkuValuesBeanList.remove(skuValuesBean);
            }
            if (mDDSkuUpdateListener != null) {
                mDDSkuUpdateListener.onUpdate(null);
            }
        }
    }

    /**
     * 如果mDDSkuValuesBeanList里面有相同type，删除已有的
     */
    private void removeOldDDSkuValuesBean(DDSkuBean.DDSkuTypesBean.DDSkuValuesBean skuValuesBean) {
        // Loops over a copy so that removing from the live list does not break the loop. E.g. with
        // picks (kid 1, vid 2) and (kid 3, vid 4), a new pick with kid 1 leaves only (kid 3, vid
        // 4) before the new one is added.
        if (mDDSkuValuesBeanList != null && mDDSkuValuesBeanList.size() > 0) {
            List<DDSkuBean.DDSkuTypesBean.DDSkuValuesBean> skuValuesBeanList = new ArrayList<DDSkuBean.DDSkuTypesBean.DDSkuValuesBean>();
            skuValuesBeanList.addAll(mDDSkuValuesBeanList);
            for (DDSkuBean.DDSkuTypesBean.DDSkuValuesBean mSkuValuesBean : skuValuesBeanList) {
                if (mSkuValuesBean.kid == skuValuesBean.kid) {
                    mDDSkuValuesBeanList.remove(mSkuValuesBean);
                }
            }
        }
    }

    /**
     * 检测选中的状态 1、每个skuType中的值都有选中了，就显示库存
     */
    private void showCheckInfo() {
        // Until every type has a pick, the listener is left untouched.
        if (skuBean.types == null || mDDSkuValuesBeanList.size() != skuBean.types.size()) {
            return;
        }

        /* 显示库存 */
        DDSkuBean.DDSkuMapsBean mSkuMapsBean = null;
        /* 得到sku选中的Id数据 */
        List<String> skuCheckList = getSkuCheckList();
        if (skuCheckList == null || skuCheckList.size() <= 0) {
            return;
        }

        if (skuBean.maps == null || skuBean.maps.size() <= 0) {
            return;
        }

        for (DDSkuBean.DDSkuMapsBean skuMapsBean : skuBean.maps) {
            String sukMapKeyStr = skuMapsBean.key;
            boolean isHaveAllCheck = true;
            for (String checkSkuStr : skuCheckList) {
                // Each pick must equal one of the key's ";"-separated pieces. For example, the key
                // "1_2;3_4" matches the picks "1_2" and "3_4", the key "1_21;3_4" does not match
                // the pick "1_2", and the first map that holds every pick wins.
                if (!Arrays.asList(sukMapKeyStr.split(";")).contains(checkSkuStr)) {
                    isHaveAllCheck = false;
                    break;
                }
            }
            if (isHaveAllCheck) {
                mSkuMapsBean = skuMapsBean;
                break;
            }
        }
        // mSkuMapsBean is still null here when no map key holds all the picks.
        if (mDDSkuUpdateListener != null) {
            mDDSkuUpdateListener.onUpdate(mSkuMapsBean);
        }
        if (mSkuMapsBean == null) {
            DDToast.showToast(getContext(), R.string.eb_tips_sku_window_outOfStock);
        }
    }

    /**
     * 得到选中的ID检测状态
     */
    private List<String> getSkuCheckList() {
        List<String> skuInfoList = new ArrayList<String>();
        for (DDSkuBean.DDSkuTypesBean.DDSkuValuesBean skuValuesBean : mDDSkuValuesBeanList) {
            StringBuilder skuInfoSB = new StringBuilder();
            // E.g. kid 1 and vid 2 give "1_2", the form matched against the map keys.
            skuInfoSB.append(skuValuesBean.kid).append("_").append(skuValuesBean.vid);
            skuInfoList.add(skuInfoSB.toString());
        }
        return skuInfoList;
    }

    public void setOnDDSkuUpdateListener(DDSkuUpdateListener skuUpdateListener) {
        mDDSkuUpdateListener = skuUpdateListener;
    }
}
