/*
 * Shows the signed-in member's shopping cart as a list and lets them select, edit, delete and
 * settle items. Three containers are created once in initData and handed by reference to both the
 * adapter and the presenter: a valid-commodity list, an invalid-commodity list, and a products
 * holder whose products list holds the selected commodities. The presenter fills and changes these
 * containers, then reports back through the listener callbacks, which refresh the adapter, the
 * bottom options panel and the select-all state. Login state is rechecked on resume and whenever
 * the fragment is shown again, and an order-created broadcast triggers a refetch. The inner
 * settlement helper owns the bottom bar, and the action bar's edit button switches it between
 * settle mode and delete mode.
 */
package com.alsavo.app.ebusiness.ui.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.app.ebusiness.Factory.DDEBFactory;
import com.alsavo.app.ebusiness.adapter.ShoppingTrolleyAdapter;
import com.alsavo.app.ebusiness.bean.DDCommodityInfo;
import com.alsavo.app.ebusiness.bean.DDProductsInfo;
import com.alsavo.app.ebusiness.callback.ShoppingTrolleyListener;
import com.alsavo.app.ebusiness.callback.StrollerAdapterListener;
import com.alsavo.app.ebusiness.helper.DDBaseHelper;
import com.alsavo.app.ebusiness.presenter.shoppingTrolley.ShoppingTrolleyPresenter;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.log.DDLog;
import com.alsavo.base.log.MLog;
import com.alsavo.baseui.dialog.DDAlert;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.listview.DataLoadListener;
import com.alsavo.baseui.listview.ListViewLayout;
import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.baseui.utils.DDScreenUtils;
import com.alsavo.baseui.utils.DDThemeColorUtils;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.commons.v2.config.DDModelConfig;
import com.alsavo.ebusiness.R;

import java.util.ArrayList;
import java.util.List;

/*购物车*/
public class ShoppingTrolleyFragment extends DDEBBaseFragment implements DataLoadListener<ListViewLayout>, StrollerAdapterListener, ShoppingTrolleyListener, View.OnClickListener {

    /**
     * Read from the arguments and may be null; when null, the action bar gets a back button with
     * the default title, and no extra bottom padding is added.
     */
    protected DDModule module;
    protected boolean isNotHaveActionbar = false;//是否不显示ActionBar
    protected boolean isByModuleProtocolOpen = false;//是否通过模块协议打开

    @InjectByName
    private ListViewLayout eb_lvl_trolley_shopping;
    @InjectByName
    private View view_options;
    /**
     * Created in initView and bound to views under root_view; it owns the select-all checkbox, the
     * total label and the settle/delete button.
     */
    private SettlementHelper mSettlementHelper;

    private ShoppingTrolleyPresenter mShoppingTrolleyPresenter;
    private ShoppingTrolleyAdapter mShoppingTrolleyAdapter;
    /**
     * These three containers are shared by reference with the adapter and the presenter, so they
     * must be changed in place (add, remove, clear) and never reassigned, or the three would stop
     * seeing the same data.
     */
    private List<DDCommodityInfo> mDDCommodityInfoValidList;
    private List<DDCommodityInfo> mDDCommodityInfoInvalidList;
    /**
     * Its products list holds the currently selected commodities; settlement requires it to be
     * non-empty, and setTotal stores the displayed total here too.
     */
    private DDProductsInfo mDDProductsInfo;

    @InjectByName
    private LinearLayout ll_login_root;
    @InjectByName
    private Button btn_login_action;

    /**
     * Stays true until the first successful fetch, so that earlier visits show a loading indicator
     * with the list hidden instead of an empty list.
     */
    private boolean isFirstLoad = true;

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {
        // getArguments() must not be null here; the boolean flags fall back to false when absent.
        module = (DDModule) getArguments().getSerializable("module");
        isNotHaveActionbar = getArguments().getBoolean("isNotHaveActionbar");
        isByModuleProtocolOpen = getArguments().getBoolean("isByModuleProtocolOpen");
    }

    @Override
    protected void initActivityCreated(Bundle savedInstanceState) {
        // Registered against the activity and unregistered in onDestroy; an order-created
        // broadcast makes the cart reload from the presenter.
        mEventReceiver = new EventReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DDConstants.ACTION_ORDER_CREATE);
        getActivity().registerReceiver(mEventReceiver, intentFilter);
    }

    @Override
    protected int setContentView() {
        return R.layout.eb_fragment_shopping_trolley;
    }

    //when user login, this method should be called
    @Override
    public void onResume() {
        super.onResume();
        handlerMemberLogin();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            //when user login, this method should be called
            handlerMemberLogin();
        }
    }

    /**
     * Called from onResume and when unhidden. A logged-in member gets a cart fetch, whose
     * callbacks later reveal the list. Otherwise the list and options panel are hidden, the login
     * prompt is shown, and the shared lists are emptied.
     */
    private void handlerMemberLogin() {
        if (DDMemberManager.isLogin()) {
            if (isFirstLoad) {
                eb_lvl_trolley_shopping.getListView().setVisibility(View.GONE);
                eb_lvl_trolley_shopping.showLoading();
            } else {
                eb_lvl_trolley_shopping.getListView().setVisibility(View.VISIBLE);
                eb_lvl_trolley_shopping.setVisibility(View.VISIBLE);
            }
            ll_login_root.setVisibility(View.GONE);
            getShoppingCartCommodity();
        } else {
            eb_lvl_trolley_shopping.getListView().setVisibility(View.GONE);
            eb_lvl_trolley_shopping.setVisibility(View.GONE);
            view_options.setVisibility(View.GONE);
            ll_login_root.setVisibility(View.VISIBLE);
            //clear any data
            mDDCommodityInfoValidList.clear();
            mDDCommodityInfoInvalidList.clear();
            mShoppingTrolleyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the field after unregistering keeps a second onDestroy pass from unregistering
        // the same receiver twice.
        if (mEventReceiver != null) {
            getActivity().unregisterReceiver(mEventReceiver);
            mEventReceiver = null;
        }
    }

    private EventReceiver mEventReceiver;

    private class EventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, DDConstants.ACTION_ORDER_CREATE)) {
                getShoppingCartCommodity();
            }
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // The button's selected state stands for edit mode; onMenuClick flips it and swaps its
        // text.
        Button btn_edit = new Button(getActivity());
        DDThemeColorUtils.setNavbarBg(mContext, module, actionBar);
        btn_edit.setBackgroundDrawable(null);
        btn_edit.setText(R.string.eb_trolley_edit);
        btn_edit.setTextColor(Color.WHITE);
        btn_edit.setGravity(Gravity.CENTER);
        btn_edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        btn_edit.setSelected(false);
        if (module == null) {
            actionBar.setActionView(getActionView(R.drawable.navbar_back_selector));
            actionBar.setTitle(getString(R.string.eb_trolley_actionbar_title));
        } else {
            if (module != null && module.navBar != null) {
                // Right-hand items from the module's nav bar are dropped before it is applied, and
                // the edit button is then added as a custom menu below.
                if (module.navBar.right != null && module.navBar.right.size() > 0) {
                    module.navBar.right.clear();
                }
                actionBar.setDDNavBar(module.navBar, module);
            }
            actionBar.setTitle(getString(R.string.eb_trolley_actionbar_title));
        }

        actionBar.addCustomerMenu(R.id.eb_btn_edit, btn_edit);
        actionBar.setMenuClickListener(this);
    }

    @Override
    protected void initView() {
        Injection.init(this, root_view);

        eb_lvl_trolley_shopping.setProgressBarColor(DDThemeColorUtils.getThemeColor(module));
        eb_lvl_trolley_shopping.getListView().setDivider(new ColorDrawable(getResources().getColor(R.color.eb_bg_common_divider)));
        eb_lvl_trolley_shopping.getListView().setDividerHeight(DDScreenUtils.dpToPx(1));
        //Login Part

        GradientDrawable loginDrawable = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.dd_eb_shape_login_button).mutate();
        loginDrawable.setColor(DDThemeColorUtils.getThemeColor(null));
        loginDrawable.setCornerRadius(DDScreenUtils.dpToPx(3));

        btn_login_action.setBackground(loginDrawable);

        mSettlementHelper = new SettlementHelper();
        mSettlementHelper.setRoot_view(root_view);
        // init() injects the helper's views from root_view and sets its listeners, so it must come
        // before setTotal, which writes to the injected total label.
        mSettlementHelper.init();
        mSettlementHelper.setTotal(0f);

        // Extra bottom padding applies only when the fragment belongs to a module, shows an action
        // bar, and was not opened through the module protocol; uiPaddingBottom is scaled by to320.
        if (module != null && !isNotHaveActionbar && !isByModuleProtocolOpen) {
            root_view.setPadding(root_view.getPaddingLeft(), root_view.getPaddingTop(), root_view.getPaddingRight(), root_view.getPaddingBottom() + DDScreenUtils.to320(module.uiPaddingBottom));
        }
    }

    @Override
    protected void initData() {
        mDDCommodityInfoValidList = new ArrayList<>();
        mDDCommodityInfoInvalidList = new ArrayList<>();
        mDDProductsInfo = new DDProductsInfo();
        mDDProductsInfo.setProducts(new ArrayList<DDCommodityInfo>());
        // The adapter and the presenter below get the same three objects, which is how presenter
        // changes become visible after notifyDataSetChanged.
        mShoppingTrolleyAdapter = new ShoppingTrolleyAdapter(mActivity, mDDCommodityInfoValidList, mDDCommodityInfoInvalidList, mDDProductsInfo);
        eb_lvl_trolley_shopping.getListView().setAdapter(mShoppingTrolleyAdapter);

        mShoppingTrolleyPresenter = DDEBFactory.getShoppingTrolleyPresenter();
        mShoppingTrolleyPresenter.init(mDDCommodityInfoValidList, mDDCommodityInfoInvalidList, mDDProductsInfo);
        mShoppingTrolleyPresenter.setListener(this);
    }

    @Override
    protected void initListener() {
        eb_lvl_trolley_shopping.setListLoadCall(this);
        btn_login_action.setOnClickListener(this);
    }

    @Override
    protected void initOther() {
        mShoppingTrolleyAdapter.setOnStrollerAdapterListener(this);

    }

    //ActionBar Menu Callback
    @Override
    public void onMenuClick(int mid, View v) {
        super.onMenuClick(mid, v);
        // Trace: the button starts unselected with the edit text; a tap sets the complete text,
        // becomes selected, and puts the helper into delete mode. A second tap reverses all three.
        if (mid == R.id.eb_btn_edit && (v instanceof Button)) {
            if (v.isSelected()) {
                ((Button) v).setText(getResources().getText(R.string.eb_trolley_edit));
            } else {
                ((Button) v).setText(getResources().getText(R.string.eb_trolley_complete));
            }
            v.setSelected(!v.isSelected());
            mSettlementHelper.changeStatus(v.isSelected());
        }
    }

    //ShoppingTrolleyListener CallBack
    @Override
    public void onGetShoppingCartCommoditySuccess() {
        // Every UI callback checks activityIsNULL first, so a presenter reply that arrives after
        // the fragment has lost its activity does nothing.
        if (activityIsNULL()) {
        } else {
            hideLoading();
            eb_lvl_trolley_shopping.showData(true);
            if (mSettlementHelper != null) {
                // Once fresh data arrives, the select-all box is recomputed from the valid list
                // and the selected products.
                mSettlementHelper.updateAllCheckStatus();
            }
            // Clearing the flag makes later visits show the list straight away instead of the
            // loading state.
            isFirstLoad = false;
            eb_lvl_trolley_shopping.getListView().setVisibility(View.VISIBLE);
            eb_lvl_trolley_shopping.setVisibility(View.VISIBLE);
            onNotifyDataSetChanged();
        }
    }

    @Override
    public void onGetShoppingCartCommodityFail(NetCode error) {
        MLog.log("onGetShoppingCartCommodityFail error:" + error.msg);
        if (activityIsNULL()) {
        } else {
            hideLoading();
            eb_lvl_trolley_shopping.showData(true);
            onNotifyDataSetChanged();
        }
    }


    //ShoppingTrolleyListener CallBack
    @Override
    //have nothing to do....
    public void onCheckCommoditySuccess() {
    }

    @Override
    public void onCheckCommodityFail(NetCode error) {
        MLog.logE("onCheckCommodityFail fail!!!code:" + error.code + "\tmessage:" + error.msg);
        if (activityIsNULL()) {
        } else {
            // The presenter's change is followed by a refresh, so the item's checkbox is redrawn
            // from the shared data and select-all is recomputed.
            DDToast.showToast(mContext, error.msg);
            onNotifyDataSetChanged();
            if (mSettlementHelper != null) {
                mSettlementHelper.updateAllCheckStatus();
            }
        }
    }

    //ShoppingTrolleyListener CallBack
    @Override
    //have nothing to do....
    public void onUnCheckCommoditySuccess() {
    }

    @Override
    public void onUnCheckCommodityFail(NetCode error) {
        if (activityIsNULL()) {
        } else {
            DDToast.showToast(mContext, error.msg);
            mSettlementHelper.updateAllCheckStatus();
            onNotifyDataSetChanged();
        }
    }

    //ShoppingTrolleyListener CallBack
    @Override
    public void onUpdateTotal(float total) {
        if (activityIsNULL()) {
        } else {
            // The helper shows this value and also copies it into the products info used for
            // settlement.
            mSettlementHelper.setTotal(total);
        }
    }

    //ShoppingTrolleyListener CallBack
    @Override
    //have nothing to do....
    public void onCheckAllCommoditySuccess() {
    }

    @Override
    public void onCheckAllCommodityFail(NetCode error) {
        if (activityIsNULL()) {
        } else {
            onNotifyDataSetChanged();
            DDToast.showToast(mContext, error.msg);
        }
    }

    //ShoppingTrolleyListener CallBack
    @Override
    //have nothing to do....
    public void onUnCheckAllCommoditySuccess() {
    }

    @Override
    public void onUnCheckAllCommodityFail(NetCode error) {
        if (activityIsNULL()) {
        } else {
            onNotifyDataSetChanged();
            DDToast.showToast(mContext, error.msg);
        }
    }

    //ShoppingTrolleyListener CallBack
    @Override
    public void onNotifyDataSetChanged() {
        // Called both by the presenter and by the other callbacks here; it redraws the list and
        // then decides whether the bottom panel should show.
        if (activityIsNULL()) {
        } else {
            mShoppingTrolleyAdapter.notifyDataSetChanged();
            setOptionsVisible();
        }
    }

    //ShoppingTrolleyListener CallBack
    @Override
    //have nothing to do....
    public void onNumberChangedSuccess() {
    }

    @Override
    public void onNumberChangedFail(NetCode error) {
        MLog.logE("onNumberChangedFail:code:" + error.code + "\tmsg:" + error.msg);
        if (activityIsNULL()) {
        } else {
            onNotifyDataSetChanged();
            DDToast.showToast(mContext, error.msg);
        }
    }

    //ShoppingTrolleyListener CallBack
    @Override
    public void onDeleteCommoditySuccess() {
        if (activityIsNULL()) {
        } else {
            // Dismisses the dialog that onDeleteCommodity showed before asking the presenter to
            // delete.
            hideLoading();
            onNotifyDataSetChanged();
        }
    }

    @Override
    public void onDeleteCommodityFail(NetCode error) {
        MLog.logE("onDeleteCommodityFail,code:" + error.code + "\tmsg:" + error.msg);
        if (activityIsNULL()) {
        } else {
            hideLoading();
            // On a delete failure a fixed message is shown rather than the server text, and the
            // list is not refreshed.
            DDToast.showToast(mContext, R.string.eb_tips_trolley_delete_fail);
        }
    }

    @Override
    public void onDeleteCheckCommoditySuccess() {
        if (activityIsNULL()) {
        } else {
            hideLoading();
            onNotifyDataSetChanged();
            //显示操作面板
            setOptionsVisible();
        }
    }

    @Override
    public void onDeleteCheckCommodityFail(NetCode error) {
        if (activityIsNULL()) {
        } else {
            hideLoading();
            DDToast.showToast(mContext, R.string.eb_tips_trolley_delete_fail);
            //显示操作面板
            setOptionsVisible();
        }
    }

    @Override
    public void onClearInvalidCommoditySuccess() {
        if (activityIsNULL()) {
        } else {
            onNotifyDataSetChanged();
            hideLoading();
        }
    }

    @Override
    public void onClearInvalidCommodityFail(NetCode error) {
        DDLog.e("onClearInvalidCommodityFail,code:" + error.code + "\tmsg:" + error.msg);
        if (activityIsNULL()) {
        } else {
            hideLoading();
            DDToast.showToast(mContext, error.msg);
        }
    }

    //######################Settlement
    @Override
    public void onSettleSuccess(DDProductsInfo productsInfo) {
        if (activityIsNULL()) {
        } else {
            hideLoading();
            Intent intent = new Intent();
            // The presenter's products info goes to the confirm-order screen under the "products"
            // extra.
            intent.putExtra("products", productsInfo);
            DDController.goToConfirmOrderModule(mActivity, intent);
        }
    }

    @Override
    public void onSettleFail(NetCode error) {
        if (activityIsNULL()) {
        } else {
            hideLoading();
            DDToast.showToast(mContext, error.msg);
        }
    }

    //######################Settlement By YouZan
    @Override
    public void onSettleByYouZanSuccess(String url) {
        if (activityIsNULL()) {
        } else {
            hideLoading();
            // This settlement path opens an external checkout at the URL the presenter returned,
            // instead of the confirm-order screen.
            DDController.gotoSettleModuleByYouZan(mActivity, url);
        }
    }

    @Override
    public void onSettleByYouZanFail(NetCode error) {
        if (activityIsNULL()) {
        } else {
            hideLoading();
            DDToast.showToast(mContext, error.msg);
        }
    }


    //DataLoadListener
    @Override
    public void onLoadData(ListViewLayout listView, boolean refresh) {
        // Pull-to-refresh and load-more both simply refetch the whole cart; the refresh flag is
        // ignored.
        getShoppingCartCommodity();
    }

    //Adapter Callback
    @Override
    public void onCheck(DDCommodityInfo info) {
        // The presenter updates the selection, then select-all is recomputed right away; if the
        // server rejects it, onCheckCommodityFail refreshes the list and select-all again.
        mShoppingTrolleyPresenter.checkCommodity(info);
        mSettlementHelper.updateAllCheckStatus();
    }

    @Override
    public void onUnCheck(DDCommodityInfo info) {
        mShoppingTrolleyPresenter.unCheckCommodity(info);
        mSettlementHelper.updateAllCheckStatus();
    }

    @Override
    public void onNumberChanged(DDCommodityInfo info) {
        // No loading dialog here; a failure only refreshes the list and shows the error.
        mShoppingTrolleyPresenter.numberChanged(info);
    }

    @Override
    public void onDeleteCommodity(DDCommodityInfo info) {
        // The loading dialog shown here is dismissed by the matching delete or clear callbacks.
        showLoading();
        mShoppingTrolleyPresenter.deleteCommodity(info);
    }

    @Override
    public void onClearInvalidCommodity() {
        showLoading();
        mShoppingTrolleyPresenter.clearInvalidCommodity();
    }

    @Override
    public void onItemClickListener(int position) {
        Object obj = mShoppingTrolleyAdapter.getItem(position);
        // Only valid commodities open a detail page; clicks on invalid rows or non-commodity rows
        // are ignored.
        if (obj != null && obj instanceof DDCommodityInfo && ((DDCommodityInfo) obj).valid) {
            DDComponentBean mDDComponentBean = ((DDCommodityInfo) obj).toDDComponentBean();
            String detailTpl = "";
            // The detail template comes from the configured product model entry when present;
            // otherwise an empty template is passed.
            if (DDConfig.modelList != null && DDConfig.modelList.get("youzan_product") != null) {
                DDModelConfig modelConfig = DDConfig.modelList.get("youzan_product");
                detailTpl = modelConfig.component_ui;
            }
            DDController.goToCommodityDetail(mContext, mDDComponentBean, detailTpl);
        }
    }

    /**
     * Get Commodity for shopping trolley!
     */
    private void getShoppingCartCommodity() {
        mShoppingTrolleyPresenter.getShoppingCartCommodity();
    }

    /**
     * check or uncheck all products!
     *
     * @param isCheck
     */
    private void checkAllProduct(boolean isCheck) {
        // Called from the select-all checkbox, but only for changes the user made; see
        // SettlementHelper.isChecking.
        if (isCheck) {
            mShoppingTrolleyPresenter.checkAllCommodity();
        } else {
            mShoppingTrolleyPresenter.unCheckAllCommodity();
        }
    }

    private Dialog mDialog;

    private void showLoading() {
        // Each call replaces mDialog, so hideLoading dismisses only the most recently shown
        // dialog.
        mDialog = DDAlert.showAlertProgress(mActivity);
    }

    private void hideLoading() {
        if (mDialog != null) mDialog.dismiss();
    }

    /**
     * 设置操作面板是否显示，当结算->编辑(如：0个)->结算(使有效的个数为0个的情况)
     */
    private void setOptionsVisible() {
        // The panel shows only when the adapter has rows and at least one valid commodity. For
        // example, a cart holding only invalid items has a count above zero but an empty valid
        // list, so the panel stays hidden.
        if (mShoppingTrolleyAdapter.getCount() > 0) {
            if (mDDCommodityInfoValidList.isEmpty()) {
                view_options.setVisibility(View.GONE);
            } else {
                view_options.setVisibility(View.VISIBLE);
            }
        } else {
            view_options.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // The login button is the only view this listener handles; the action-bar edit button goes
        // through onMenuClick.
        if (vid == btn_login_action.getId()) {
            //goto Login!
            DDController.goToLogin(mActivity);
        }
    }

    //结算
    private class SettlementHelper extends DDBaseHelper implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        @InjectByName
        private CheckBox eb_cb_trolley_select_all;
        @InjectByName
        private Button eb_btn_trolley_settlement;
        @InjectByName
        private TextView eb_tv_common_price_total;
        @InjectByName
        private View eb_view_trolley_total;

        /**
         * False means the next checked-change event comes from updateAllCheckStatus rather than
         * from the user; that event is swallowed, and the flag is reset to true.
         */
        private boolean isChecking = true;

        @Override
        protected void initFirst() {
        }

        @Override
        protected void initView() {
            Injection.init(this, root_view);

        }

        @Override
        protected void initData() {
        }

        @Override
        protected void initListener() {
            eb_btn_trolley_settlement.setOnClickListener(this);
            eb_cb_trolley_select_all.setOnCheckedChangeListener(this);
        }

        @Override
        protected void initOther() {
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == eb_btn_trolley_settlement.getId()) {
                onClickSettlement();
            }
        }

        private void onClickSettlement() {
            // Settle and delete both act on the selected products, so with nothing selected only
            // an empty-selection toast is shown.
            if (mDDProductsInfo != null && mDDProductsInfo.products != null && mDDProductsInfo.products.size() > 0) {
                // Edit mode decides whether the button deletes the selection or starts settlement.
                if (isEditStatus()) {
                    removeProducts();
                } else {
                    didQuestServerSettle();
                }
            } else {
                DDToast.showToast(mContext, R.string.eb_tips_trolley_select_empty);
            }
        }

        private void removeProducts() {
            // Cancel only closes the dialog. OK shows the loading dialog and asks the presenter to
            // delete the selected products; the onDeleteCheckCommodity callbacks then hide it.
            DDAlert.showAlertDialog(mContext, mContext.getString(R.string.eb_dialog_trolley_delete_title), mContext.getString(R.string.eb_dialog_trolley_delete_check_content), mContext.getString(R.string.eb_dialog_trolley_delete_cancel), mContext.getString(R.string.eb_dialog_trolley_delete_ok), new DDAlert.OnAlertDialogCancelListener() {
                @Override
                public void onCancel(Dialog dialog) {
                    //put codes when click cancel for alert dialog!
                    dialog.dismiss();
                }
            }, new DDAlert.OnAlertDialogOkListener() {
                @Override
                public void onOK(Dialog dialog) {
                    showLoading();
                    mShoppingTrolleyPresenter.deleteCheckProducts();
                }
            });
        }

        private void didQuestServerSettle() {
            // The loading dialog is hidden by onSettleSuccess/onSettleFail or by their
            // external-checkout counterparts.
            showLoading();
            mShoppingTrolleyPresenter.settle();
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Trace: when updateAllCheckStatus sets the box from true to false, isChecking is
            // false, so this event only resets the flag and unCheckAllCommodity is not called.
            if (isChecking) {
                checkAllProduct(isChecked);
            } else {
                isChecking = true;
            }
        }

        public void updateAllCheckStatus() {
            boolean isChecked = true;
            // Select-all is true only if every valid commodity is among the selected products;
            // with an empty valid list it stays true.
            for (DDCommodityInfo commodityInfo : mDDCommodityInfoValidList) {
                if (!mDDProductsInfo.products.contains(commodityInfo)) {
                    isChecked = false;
                    break;
                }
            }
            // skip the next checked-change callback when setChecked will actually change the state
            isChecking = isChecked == eb_cb_trolley_select_all.isChecked();
            // setChecked only fires onCheckedChanged when the state really changes. For example,
            // if the box is true and one item is unselected, isChecking becomes false before the
            // one callback that follows. If the state already matches, no callback fires and
            // isChecking stays true.
            eb_cb_trolley_select_all.setChecked(isChecked);
        }

        public void changeStatus(boolean isEdit) {
            if (isEdit) {
                setEditStatus();
            } else {
                setCompleteStatus();
            }
        }

        private void setEditStatus() {
            // Edit mode hides the total with INVISIBLE rather than GONE, so the bar layout keeps
            // its space.
            eb_btn_trolley_settlement.setText(getResources().getText(R.string.eb_trolley_delete));
            eb_view_trolley_total.setVisibility(View.INVISIBLE);
        }

        private void setCompleteStatus() {
            eb_btn_trolley_settlement.setText(getResources().getText(R.string.eb_trolley_settlement));
            eb_view_trolley_total.setVisibility(View.VISIBLE);
        }

        public boolean isEditStatus() {
            // Edit mode is inferred from the button label, not from a flag, so it depends on
            // setEditStatus using exactly the delete string.
            String settlementStr = eb_btn_trolley_settlement.getText().toString().trim();
            return TextUtils.equals(settlementStr, getResources().getText(R.string.eb_trolley_delete));
        }

        private void setTotal(float total) {
            // String.valueOf gives the plain float form, for example 12.5f becomes "12.5", which
            // is passed into the price format string.
            eb_tv_common_price_total.setText(getString(R.string.eb_common_price, String.valueOf(total)));
            if (mDDProductsInfo != null) {
                mDDProductsInfo.setTotal(total);
            }
        }
    }
}
