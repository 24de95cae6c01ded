/*
 * Bottom-sheet dialog where the user picks a SKU and a quantity for one commodity, may fill in
 * message fields, then adds the commodity to the cart or buys it. setData fills the header, builds
 * the SKU rows through a view holder that calls back onUpdate, and builds the message fields
 * through a message presenter. It must run before show(TYPE) and before any button tap, because
 * the tap checks read the stored commodity. The dialog sits between the SKU rows and an outer SKU
 * listener: it keeps the picked SKU, asks the outer listener for prices and forwards each update
 * to it. A tap runs the SKU check, then an optional asynchronous message check, and ends in
 * OnActionListener with the SKU, the quantity and the message values.
 */
package com.alsavo.app.ebusiness.detail;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.alsavo.app.ebusiness.callback.DDMessageListener;
import com.alsavo.app.ebusiness.callback.DDSkuUpdateListener;
import com.alsavo.app.ebusiness.presenter.message.DDEBMessagePresent;
import com.alsavo.app.ebusiness.ui.progress.DDProgressHold;
import com.alsavo.app.ebusiness.ui.viewholder.DDSkusViewHolder;
import com.alsavo.app.ebusiness.ui.widget.DDSkuEditLayout;
import com.alsavo.app.ebusiness.ui.widget.DDSkuEditLayout.OnNumberChangeListener;
import com.alsavo.base.image.DDImageLoader;
import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.utils.DDScreenUtils;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.baseui.widget.DDRangeScrollView;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.v2.bean.DDCommodityBean;
import com.alsavo.commons.v2.bean.DDSkuBean;
import com.alsavo.commons.v2.bean.DDSkuBean.DDSkuMapsBean;
import com.alsavo.ebusiness.R;

import java.util.List;

public class DDCommoditySKUInfoDialog extends Dialog implements OnClickListener,OnNumberChangeListener,DDSkuUpdateListener{

	/**
	 * Fields marked InjectByName are filled by Injection.init in initView from the inflated
	 * layout, so they can't be used before init has run.
	 */
	@InjectByName
	private View view_close,view_sku_info ;
	@InjectByName
	private DDRangeScrollView scrollview_range;

	@InjectByName
	private ImageView  eb_iv_sku_window_thumb;

	@InjectByName
	private TextView eb_tv_sku_window_price,eb_tv_sku_window_num,eb_tv_sku_window_quota;

	@InjectByName
	private DDSkuEditLayout eb_dsel_sku_window_num_edit;

	@InjectByName
	private RelativeLayout rl_sku_root;

	@InjectByName
	private View eb_view_commodity_action_confirm,eb_view_commodity_action_cart_buy;

	@InjectByName
	private Button eb_btn_commodity_confirm,eb_btn_commodity_add_cart,eb_btn_commodity_buy;

	@InjectByName
	private ImageButton ibtn_close;

	@InjectByName
	private LinearLayout ll_detail_message;

	@InjectByName
	private ViewGroup ll_sku_skus;
	
	private Activity mContext;

	private DDCommodityBean mDDCommodityBean;
	private DDSkuUpdateListener mDDSkuUpdateListener;
	/**
	 * SKU the user has picked, or null while none is; null blocks cart and buy when the commodity
	 * has skus.
	 */
	private DDSkuMapsBean mDDSkuMapsBean;
	/**
	 * Created on the first commodity that has messages and reused after that.
	 */
	private DDEBMessagePresent mDDEBMessagePresent;

	/**
	 * Sets how the action area is shown: CART and BUY show a single confirm button routed to that
	 * action, and NO_ACTION shows the separate cart and buy buttons.
	 */
	public enum TYPE{
		CART,BUY,NO_ACTION
	}

	private TYPE mType;

	private Handler mHander = new Handler();

	public DDCommoditySKUInfoDialog(Activity context) {
		super(context,R.style.ButtomDialog);
		this.mContext = context;
		init();
	}

	private void init(){
		initFirst();
		initView();
		initListener();
	}

	private void initFirst() {
		// Keeps the soft keyboard hidden when the window opens and resizes the window while the
		// keyboard is up.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}

	private void initView(){
		View view = LayoutInflater.from(mContext).inflate(R.layout.dd_eb_view_commodity_sku_info, null);
		setContentView(view);
		Injection.init(this, view);
		
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		
		// Full-width window sized to its content and pinned to the bottom of the screen.
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;  
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT; 
		
		onWindowAttributesChanged(wl);
		
		window.setGravity(Gravity.BOTTOM);
		
		// Bounds the scroll area's height by these two dp sizes, converted to pixels.
		scrollview_range.setHeightRange(DDScreenUtils.dpToPx(300), DDScreenUtils.dpToPx(120));
	}

	private void initListener() {
		view_close.setOnClickListener(this);
		ibtn_close.setOnClickListener(this);
		view_sku_info.setOnClickListener(this);

		eb_btn_commodity_buy.setOnClickListener(this);
		eb_btn_commodity_add_cart.setOnClickListener(this);
		eb_btn_commodity_confirm.setOnClickListener(this);
		eb_dsel_sku_window_num_edit.setOnNumberChangeListener(this);
	}

	public void setData(DDCommodityBean commodityBean){
		// A null commodity is ignored and the current content stays.
		if (commodityBean != null) {
			this.mDDCommodityBean = commodityBean;
			// The SKU rows are rebuilt unselected, so the earlier pick is dropped with them.
			mDDSkuMapsBean = null;
			setCommodityInfo(commodityBean);
			// Without skus no SKU rows are built, and isCheckSku then lets actions through with a
			// null SKU.
			if (commodityBean.skus != null){
				setSkuInfo(commodityBean);
			}
			initAndSetMessage(commodityBean);
		}

	}

	private void initAndSetMessage(DDCommodityBean commodityBean) {
		// Message fields are rebuilt only when the commodity has at least one message.
		if(commodityBean != null && commodityBean.messages != null && commodityBean.messages.size() > 0){
			initMessagePresent();
			mDDEBMessagePresent.initMessages(commodityBean.messages);
			ll_detail_message.removeAllViews();
			mDDEBMessagePresent.addMessageView2ViewGroup(ll_detail_message);
		}
	}

	private void initMessagePresent() {
		if(mDDEBMessagePresent == null){
			mDDEBMessagePresent = new DDEBMessagePresent();
			mDDEBMessagePresent.init(mContext);
		}
	}

	private void setCommodityInfo(DDCommodityBean mDDCommodityBean){
		DDImage index_pic = mDDCommodityBean.indexpic;
		if(index_pic != null){
			// A zero spec is an unspecified measure, so the thumbnail gets a width before layout
			// and the image URL can be sized to it.
			eb_iv_sku_window_thumb.measure(0, 0);
			Transformation<Bitmap> transform = DDImageLoader.getCornerTransform(mContext, 8);
			String imageUrl = index_pic.getImageUrl(eb_iv_sku_window_thumb.getMeasuredWidth());
			if(!TextUtils.isEmpty(imageUrl)){
				DDImageLoader.loadImage(mContext,imageUrl,eb_iv_sku_window_thumb,transform);
			}
		}
		
		if(mDDSkuUpdateListener != null){
			// No SKU is picked at this point, so the price is asked for with null.
			String price = mDDSkuUpdateListener.getSkuPrice(null);
			eb_tv_sku_window_price.setText(mContext.getString(R.string.eb_sku_window_price,DDUtil.getTwoDecimalFormat(price)));
		}
		eb_tv_sku_window_num.setText(eb_tv_sku_window_num.getResources().getString(R.string.eb_sku_window_num,String.valueOf(mDDCommodityBean.num)));
		int buy_quota = mDDCommodityBean.buy_quota;
		// A quota of 3, for example, shows the quota line and caps the number editor at 3; zero or
		// less hides the line and leaves the editor's max as it was.
		if(buy_quota <= 0){
			eb_tv_sku_window_quota.setVisibility(View.GONE);
		}else{
			eb_tv_sku_window_quota.setVisibility(View.VISIBLE);
			eb_tv_sku_window_quota.setText(eb_tv_sku_window_quota.getResources().getString(R.string.eb_sku_window_quota,mDDCommodityBean.buy_quota));
			eb_dsel_sku_window_num_edit.setMax(mDDCommodityBean.buy_quota);
		}
	}

	private void setSkuInfo(DDCommodityBean mDDCommodityBean) {
		DDSkuBean skuBean = mDDCommodityBean.skus;
		if(skuBean != null){
			// The holder gets ll_sku_skus and the SKU data and reports SKU changes back to this
			// dialog as its DDSkuUpdateListener.
			DDSkusViewHolder mDDSkusViewHolder = new DDSkusViewHolder(mContext, ll_sku_skus, skuBean);
			mDDSkusViewHolder.setOnDDSkuUpdateListener(this);
		}
	}

	/**
	 * Sets the action before showing; the plain show() keeps whatever type was set last.
	 */
	public void show(TYPE type) {
		this.mType = type;
		initActionByType();
		show();
	}

	private void initActionByType() {
		if(mType == TYPE.NO_ACTION){
			showActionView(false);
		}else{
			showActionView(true);
		}
	}

	private void showActionView(boolean isShowConfirm) {
		// The confirm area and the cart/buy area are never shown together.
		eb_view_commodity_action_confirm.setVisibility(isShowConfirm ? View.VISIBLE : View.GONE);
		eb_view_commodity_action_cart_buy.setVisibility(isShowConfirm ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v){
		int id = v.getId();

		// view_sku_info is registered here but matches no branch, so a tap on it does nothing.
		if(id == R.id.eb_btn_commodity_confirm){
			onClickConfirm();
		} else if (id == R.id.eb_btn_commodity_add_cart) {
			onClickAddCart();
		} else if (id == R.id.eb_btn_commodity_buy) {
			onClickBuy();
		} else if(id == R.id.view_close || id == R.id.ibtn_close){
			dismiss();
		}
	}

	private void onClickConfirm() {
		// Confirm is visible only for CART and BUY, which decide the action it runs.
		if (mType == TYPE.BUY){
			onClickBuy();
		}else if(mType == TYPE.CART){
			onClickAddCart();
		}
	}

	private void onClickAddCart() {
		// The SKU check comes first; no loading is shown and no message check runs when it fails.
		if(!isCheckSku()) {
			toastNoCheckSku();
		}else{
			// When message fields exist, they are verified asynchronously under a loading
			// indicator, which each callback hides before going on.
			if(mDDEBMessagePresent != null && mDDEBMessagePresent.isHaveMessage()){
				DDProgressHold.showLoading(mContext);
				mDDEBMessagePresent.verifyAndGetData(new DDMessageListener() {

					@Override
					public void onResultValues(List<String> valueList) {
						DDProgressHold.hideLoading();
						onCallbackByAddCart(valueList);
					}

					@Override
					public void onError(String error) {
						DDProgressHold.hideLoading();
						// An empty error shows no toast.
						toastTips(error);
					}
				});
			}else{
				// No message fields, so the action goes ahead at once with a null value list.
				onCallbackByAddCart(null);
			}
		}
	}

	private void onClickBuy() {
		// Same flow as onClickAddCart, ending in onBuy.
		if(!isCheckSku()) {
			toastNoCheckSku();
		}else{
			if(mDDEBMessagePresent != null && mDDEBMessagePresent.isHaveMessage()){
				DDProgressHold.showLoading(mContext);
				mDDEBMessagePresent.verifyAndGetData(new DDMessageListener() {

					@Override
					public void onResultValues(List<String> valueList) {
						DDProgressHold.hideLoading();
						onCallbackByBuy(valueList);
					}

					@Override
					public void onError(String error) {
						DDProgressHold.hideLoading();
						toastTips(error);
					}
				});
			}else{
				onCallbackByBuy(null);
			}
		}
	}

	private boolean isCheckSku(){
		// Passes when the commodity has no skus or a SKU has been picked; it relies on setData
		// having stored a commodity.
		return mDDCommodityBean.skus == null || mDDSkuMapsBean != null;
	}

	private void toastTips(String tips){
		if (!TextUtils.isEmpty(tips)) {
			DDToast.showToast(mContext,tips);
		}
	}

	private void toastNoCheckSku(){
		DDToast.showToast(mContext,R.string.eb_tips_commodity_sku_select);
	}

	private void onCallbackByBuy(List<String> messageValueList) {
		if(mOnActionListener != null){
			// The quantity is read from the number editor at the moment of the tap.
			mOnActionListener.onBuy(mDDSkuMapsBean,eb_dsel_sku_window_num_edit.getText(),messageValueList);
		}
	}

	private void onCallbackByAddCart(List<String> messageValueList) {
		if(mOnActionListener != null){
			mOnActionListener.onAddCart(mDDSkuMapsBean,eb_dsel_sku_window_num_edit.getText(),messageValueList);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onNumberChanger(int number) {
	}

	@Override
	public void onExceedQuota(int number) {
		// Raised by the number editor when a change would pass the max set from buy_quota; the
		// number is put into the tip.
		DDToast.showToast(mContext,mContext.getString(R.string.eb_tips_sku_window_exceed_quota,number));
	}

	@Override
	public void onExceedMin() {
		DDToast.showToast(mContext,R.string.eb_tips_sku_window_exceed_min);
	}

	@Override
	public String getSkuPrice(DDSkuMapsBean skuMapsBean) {
		return null;
	}

	@Override
	public void onUpdate(DDSkuMapsBean skuMapsBean) {
		// Stores the pick first, so isCheckSku and the action callbacks see it; null clears it.
		mDDSkuMapsBean = skuMapsBean;
		if(mDDSkuUpdateListener != null){
			String price = mDDSkuUpdateListener.getSkuPrice(skuMapsBean);
			eb_tv_sku_window_price.setText(mContext.getString(R.string.eb_sku_window_price,DDUtil.getTwoDecimalFormat(price)));
		}
		// Stock shows the picked SKU's quantity, or the commodity's num when the pick is cleared.
		if (skuMapsBean != null){
			eb_tv_sku_window_num.setText(eb_tv_sku_window_num.getResources().getString(R.string.eb_sku_window_num,skuMapsBean.quantity));
		}else{
			eb_tv_sku_window_num.setText(eb_tv_sku_window_num.getResources().getString(R.string.eb_sku_window_num,mDDCommodityBean.num));
		}
		if (mDDSkuUpdateListener != null){
			// Forwarded last, after the dialog's own labels are updated.
			mDDSkuUpdateListener.onUpdate(skuMapsBean);
		}
	}

	public void resetPrice(){
		// Asks the outer listener again for the current pick's price, null when none, so the price
		// line can be refreshed without a new pick.
		if(mDDSkuUpdateListener != null){
			String price = mDDSkuUpdateListener.getSkuPrice(mDDSkuMapsBean);
			eb_tv_sku_window_price.setText(mContext.getString(R.string.eb_sku_window_price,DDUtil.getTwoDecimalFormat(price)));
		}
	}
	
	private OnActionListener mOnActionListener;
	public void setOnActionListener(OnActionListener l){
		this.mOnActionListener = l;
	}

	/**
	 * Receives the final action: the picked SKU, or null when the commodity has no skus; the
	 * quantity; and the message values, or null when there are no message fields.
	 */
	public interface OnActionListener{
		boolean onAddCart(DDSkuMapsBean skuMapsBean, int number, List<String> messageValueList);
		boolean onBuy(DDSkuMapsBean skuMapsBean, int number, List<String> messageValueList);
	}

	public void setOnDDSkuUpdateListener(DDSkuUpdateListener skuUpdateListener){
		this.mDDSkuUpdateListener = skuUpdateListener;
	}
}
