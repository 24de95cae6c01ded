/*
 * Backs a list view of the shopping cart built from two lists. Valid items come first, then, if
 * any invalid items exist, one title row followed by the invalid items; when both lists are empty
 * the list holds a single full-screen empty row. getCount, getItemViewType, isValidCommodity,
 * isInvalidCommodity and getDDCommodityInfo all rely on this position layout, so a change to one
 * must be matched in the others. Row holders report select, quantity, delete, clear-invalid and
 * row-click actions to the StrollerAdapterListener. The adapter never adds or removes list entries
 * itself.
 */
package com.alsavo.app.ebusiness.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsavo.app.ebusiness.bean.DDCommodityInfo;
import com.alsavo.app.ebusiness.bean.DDProductsInfo;
import com.alsavo.app.ebusiness.bean.DDSku;
import com.alsavo.app.ebusiness.callback.StrollerAdapterListener;
import com.alsavo.app.ebusiness.ui.widget.DDTrolleyEditLayout;
import com.alsavo.base.context.DDApplication;
import com.alsavo.base.image.DDImageLoader;
import com.alsavo.base.log.MLog;
import com.alsavo.baseui.dialog.DDAlert;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.utils.DDScreenUtils;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.baseui.widget.DDImageView;
import com.alsavo.ebusiness.R;

import java.util.List;

public class ShoppingTrolleyAdapter extends DDBaseAdapter {

	/**
	 * View type values must stay within 0 to getViewTypeCount() - 1, because ListView uses them as
	 * indexes into its recycle pools.
	 */
	private static final int TYPE_INVALID_TITLE = 0;
	private static final int TYPE_COMMODITY = 1;
	private static final int TYPE_EMPTY = 2;

	private Context mContext;
	/**
	 * Both lists are stored by reference, not copied, and must be non-null because getCount calls
	 * isEmpty on them.
	 */
	private List<DDCommodityInfo> mDDCommodityInfoValidList;// 有效
	private List<DDCommodityInfo> mDDCommodityInfoInvalidList;// 无效
	/**
	 * This is the source of each row's checked state. When it or its products are null, no row is
	 * shown as checked.
	 */
	private DDProductsInfo mDDProductsInfo;
	/**
	 * This may stay null. Every use checks it first, so without a listener the row actions only
	 * update the views.
	 */
	private StrollerAdapterListener mStrollerAdapterListener;

	public void setOnStrollerAdapterListener(StrollerAdapterListener mStrollerAdapterListener) {
		this.mStrollerAdapterListener = mStrollerAdapterListener;
	}

	public ShoppingTrolleyAdapter(Context context, List<DDCommodityInfo> commodityInfoValidList, List<DDCommodityInfo> commodityInfoInvalidList, DDProductsInfo mDDProductsInfo) {
		this.mContext = context;
		this.mDDCommodityInfoValidList = commodityInfoValidList;
		this.mDDCommodityInfoInvalidList = commodityInfoInvalidList;
		this.mDDProductsInfo = mDDProductsInfo;
	}

	@Override
	public int getCount() {
		int count = 0;
		// Example: 3 valid and 2 invalid items give 3 + 1 + 2 = 6 rows. Positions 0 to 2 are
		// valid, 3 is the title, and 4 to 5 are invalid.
		if (mDDCommodityInfoValidList.isEmpty() && mDDCommodityInfoInvalidList.isEmpty()) {
			// 如果有效-无效都没有数据，弹出空白页
			count = 1;
		} else {
			if (!mDDCommodityInfoValidList.isEmpty()) {
				count += mDDCommodityInfoValidList.size();
			}
			if (!mDDCommodityInfoInvalidList.isEmpty()) {
				count += 1;// 无效的titile
				count += mDDCommodityInfoInvalidList.size();
			}
		}
		return count;
	}

	@Override
	public int getViewTypeCount() {
		// This matches the three TYPE_ constants; getItemViewType only returns 0, 1 or 2.
		return 3;
	}

	@Override
	public boolean isEmpty() {
		// This always returns false so the list draws the single empty row counted by getCount,
		// instead of showing an AdapterView empty view in its place.
		return false;
	}

	/**
	 * 判断是否有效商品
	 * @param position
	 * @return
	 */
	private boolean isValidCommodity(int position) {
		// With 3 valid items, positions 0 to 2 are valid and position 3 is already the title.
		return !mDDCommodityInfoValidList.isEmpty() && position < mDDCommodityInfoValidList.size();
	}

	/**
	 * 是否无效商品
	 */
	private boolean isInvalidCommodity(int position) {
		// Using strictly greater than skips the title position. With 3 valid items, invalid rows
		// start at position 4.
		return !mDDCommodityInfoInvalidList.isEmpty() && position > mDDCommodityInfoValidList.size();
	}

	/**
	 * 是否显示空数据,如果有效和无效都不存在,则显示空
	 */
	public boolean isShowEmpty() {
		return mDDCommodityInfoInvalidList.isEmpty() && mDDCommodityInfoValidList.isEmpty();
	}

	@Override
	public int getItemViewType(int position) {
		if (mDDCommodityInfoValidList.isEmpty() && mDDCommodityInfoInvalidList.isEmpty()) {
			return TYPE_EMPTY;
		} else {
			// With no valid items this is position 0, so the title comes first. All other rows,
			// valid or invalid, share TYPE_COMMODITY, and setData tells them apart by the item's
			// valid flag.
			if (position == mDDCommodityInfoValidList.size()) {
				// 无效标题
				return TYPE_INVALID_TITLE;
			}
			// 购物车的商品
			return TYPE_COMMODITY;
		}
	}

	@Override
	public Object getItem(int position) {
		// This returns an item only for valid rows; title, empty and invalid positions return
		// null.
		DDCommodityInfo mDDCommodityInfo = null;
		if (isValidCommodity(position)) {// 有效的商品
			mDDCommodityInfo = mDDCommodityInfoValidList.get(position);
		}
		return mDDCommodityInfo;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 从有效-无效的集合中获取合适的商品信息
	 * @param position
	 * @return
	 */
	private DDCommodityInfo getDDCommodityInfo(int position) {
		DDCommodityInfo mDDCommodityInfo = null;
		if (isValidCommodity(position)) {// 有效的商品
			mDDCommodityInfo = mDDCommodityInfoValidList.get(position);
		} else if (isInvalidCommodity(position)) {
			// 无效的商品
			// 无效的商品的实际集合位置=基本位置-有效集合的大小-无效title
			int newPosition = position - mDDCommodityInfoValidList.size() - 1;
			mDDCommodityInfo = mDDCommodityInfoInvalidList.get(newPosition);
		} else {
			// 理论上和 getItemViewType有关，这里不可能null
			MLog.logE("getDDCommodityInfo为null！采取防null措施，请检查：position:" + position);
			// This logs the position and falls back to a new blank item rather than returning
			// null.
			mDDCommodityInfo = new DDCommodityInfo();
		}
		return mDDCommodityInfo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Empty rows are built once and never rebound; a title row only has its mask set again.
		int itemViewType = getItemViewType(position);
		if (itemViewType == TYPE_EMPTY) {
			if (convertView == null) {
				EmptyViewHolder mEmptyViewHolder = new EmptyViewHolder(DDApplication.getView(parent.getContext(), R.layout.dd_eb_item_trolley_empty));
				convertView = mEmptyViewHolder.itemView;
				convertView.setTag(mEmptyViewHolder);
			}
		} else if (itemViewType == TYPE_INVALID_TITLE) {
			if (convertView == null) {
				InvalidCommodityTitleViewHolder mInvalidCommodityTitleViewHolder = new InvalidCommodityTitleViewHolder(DDApplication.getView(parent.getContext(), R.layout.eb_inner_item_rv_trollery_shopping_invalid_title));
				convertView = mInvalidCommodityTitleViewHolder.itemView;
				convertView.setTag(mInvalidCommodityTitleViewHolder);
			}
			((InvalidCommodityTitleViewHolder) convertView.getTag()).eb_view_trolley_mask.setVisibility(mDDCommodityInfoValidList.isEmpty() ? View.GONE : View.VISIBLE);
		} else if (itemViewType == TYPE_COMMODITY) {
			ShoppingTrolleyViewHolder mShoppingTrolleyViewHolder;
			if (convertView == null) {
				mShoppingTrolleyViewHolder = new ShoppingTrolleyViewHolder(DDApplication.getView(parent.getContext(), R.layout.eb_item_rv_trolley_shopping));
				convertView = mShoppingTrolleyViewHolder.itemView;
				// 利用setTag与getTag减少多次inflate
				convertView.setTag(mShoppingTrolleyViewHolder);
			} else {
				mShoppingTrolleyViewHolder = (ShoppingTrolleyViewHolder) convertView.getTag();
			}
			// The holder is rebound on every call, because a reused convertView may have shown a
			// different row before.
			mShoppingTrolleyViewHolder.setData(position, getDDCommodityInfo(position));
		}
		return convertView;
	}

	/**
	 * 当空的时候填充整个页面:减去常见高度
	 */
	private class EmptyViewHolder extends DDBaseViewHolder {
		public EmptyViewHolder(View itemView) {
			super(itemView);
			onMeasure();
		}

		private void onMeasure() {
			int screenWidth = DDScreenUtils.getWidthInPx();
			// The height excludes the status and action bars so the empty row fills only the
			// visible area. For example, 1920 - 72 - 168 gives 1680 px.
			int screenHeight = DDScreenUtils.getHeightInPx() - DDScreenUtils.getStatusBarHeight(mContext) - DDScreenUtils.getActionBarHeight(mContext);
			ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
			if (layoutParams == null) {
				// AbsListView.LayoutParams is used because the row is hosted by a list view.
				layoutParams = new AbsListView.LayoutParams(screenWidth, screenHeight);
				itemView.setLayoutParams(layoutParams);
			} else {// 复用
				layoutParams.width = screenWidth;
				layoutParams.height = screenHeight;
				// Changing fields on the existing params does not start a new layout by itself, so
				// requestLayout is needed.
				itemView.requestLayout();// 重新布局
			}
		}
	}

	/**
	 * 当有无效商品时，显示的title
	 */
	private class InvalidCommodityTitleViewHolder extends DDBaseViewHolder implements View.OnClickListener {

		@InjectByName
		private Button eb_btn_trolley_clear_invalid;

		@InjectByName
		private View eb_view_trolley_mask;

		public InvalidCommodityTitleViewHolder(View itemView) {
			super(itemView);
			// The annotated fields are assigned nowhere else, so this call must run before any of
			// them is used.
			Injection.init(this, itemView);
			eb_btn_trolley_clear_invalid.setOnClickListener(this);
			// The mask state is set when the holder is created, and again by getView on every
			// bind, since the valid list may later become empty or non-empty.
			if (mDDCommodityInfoValidList.isEmpty()) {//如果没有有效商品，所有商品都是无效的，则不显示此遮罩
				eb_view_trolley_mask.setVisibility(View.GONE);
			} else {
				eb_view_trolley_mask.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == eb_btn_trolley_clear_invalid.getId()) {
				onClickClearInvalidCommodity();
			}
		}

		private void onClickClearInvalidCommodity() {
			// Only the OK button reaches the listener; this code dismisses the dialog only on
			// cancel.
			DDAlert.showAlertDialog(mContext, mContext.getString(R.string.eb_trolley_clear_invalid), mContext.getString(R.string.eb_dialog_trolley_clear_invalid), mContext.getString(R.string.eb_dialog_trolley_clear_cancel), mContext.getString(R.string.eb_dialog_trolley_clear_ok), new DDAlert.OnAlertDialogCancelListener() {
				@Override
				public void onCancel(Dialog dialog) {
					dialog.dismiss();
				}
			}, new DDAlert.OnAlertDialogOkListener() {
				@Override
				public void onOK(Dialog dialog) {
					if (mStrollerAdapterListener != null) {
						mStrollerAdapterListener.onClearInvalidCommodity();
					}
				}
			});
		}
	}

	/**
	 * 购物车商品
	 */
	private class ShoppingTrolleyViewHolder extends DDBaseViewHolder implements DDTrolleyEditLayout.OnNumberChangeListener, View.OnClickListener,
																				 CompoundButton.OnCheckedChangeListener {

		@InjectByName
		private FrameLayout eb_fl_trolley_select;

		@InjectByName
		private CheckBox eb_cb_trolley_select;

		@InjectByName
		private DDImageView eb_iv_commodity_image;

		@InjectByName
		private DDTrolleyEditLayout eb_tel_trolley_shopping_number;

		@InjectByName
		private TextView eb_tv_commodity_title, eb_tv_commodity_info_price, eb_tv_commodity_attribute, eb_tv_trolley_lose_efficacy, eb_tv_trolley_invalid, eb_tv_trolley_delete;
		private DDCommodityInfo mDDCommodityInfo;
		private int position;

		public ShoppingTrolleyViewHolder(View itemView) {
			super(itemView);
			initView();
			initListener();
		}

		/**
		 * Storing the position and item here lets the click, check and quantity callbacks report
		 * the row currently shown.
		 */
		public void setData(int position, DDCommodityInfo mDDCommodityInfo) {
			this.position = position;
			this.mDDCommodityInfo = mDDCommodityInfo;

			DDImageLoader.loadBitmap(mContext, this.mDDCommodityInfo.image_url.toString(), eb_iv_commodity_image);
			eb_tv_commodity_title.setText(this.mDDCommodityInfo.subject);

			// setChecked fires onCheckedChanged when the state actually changes. Binding a reused
			// row can therefore call onCheck or onUnCheck for the new item.
			eb_cb_trolley_select.setChecked(isCheck(mDDCommodityInfo));
			// setSkuInfo at the end replaces this text when the SKU has a properties name, and
			// hides the view otherwise.
			eb_tv_commodity_attribute.setText(this.mDDCommodityInfo.getSkuProName());

			if (this.mDDCommodityInfo.valid) {//有效
				eb_tv_commodity_info_price.setText(mContext.getString(R.string.eb_common_price, String.valueOf(this.mDDCommodityInfo.unit_price)));
				eb_tv_commodity_info_price.setTextColor(mContext.getResources().getColor(R.color.eb_text_commodity_info_price));

				eb_tel_trolley_shopping_number.setVisibility(View.VISIBLE);
				eb_tel_trolley_shopping_number.setText(this.mDDCommodityInfo.number);

				eb_tv_trolley_invalid.setVisibility(View.GONE);
				eb_cb_trolley_select.setVisibility(View.VISIBLE);

				//限购功能 (0 or less is no limit)
				eb_tel_trolley_shopping_number.setMax(this.mDDCommodityInfo.buy_quota);
			} else {// 无效
				// For invalid items the price view shows a text instead of a price, and the
				// quantity editor and checkbox are hidden.
				eb_tv_commodity_info_price.setText(mContext.getText(R.string.eb_trolley_invalid_out_of_stock));
				eb_tv_commodity_info_price.setTextColor(mContext.getResources().getColor(R.color.eb_text_commodity_info_attribute));

				eb_tel_trolley_shopping_number.setVisibility(View.GONE);
				eb_tv_trolley_invalid.setVisibility(View.VISIBLE);
				eb_cb_trolley_select.setVisibility(View.GONE);
			}
			// This runs last so its visibility choice overrides the attribute text set above.
			setSkuInfo();
		}

		private void setSkuInfo() {
			DDSku sku = this.mDDCommodityInfo.sku;
			// 判断初始化
			if (sku != null) {
				String skuInfo = sku.properties_name;
				if (!TextUtils.isEmpty(skuInfo)) {
					eb_tv_commodity_attribute.setText(skuInfo);
					eb_tv_commodity_attribute.setVisibility(View.VISIBLE);
					return;
				}
			}
			// INVISIBLE, unlike GONE, keeps the view's space in the row layout.
			eb_tv_commodity_attribute.setVisibility(View.INVISIBLE);
		}

		private void initView() {
			Injection.init(this, itemView);
			// The attribute view starts hidden until setSkuInfo finds a SKU name.
			eb_tv_commodity_attribute.setVisibility(View.INVISIBLE);
		}

		private void initListener() {
			eb_fl_trolley_select.setOnClickListener(this);
			eb_cb_trolley_select.setOnCheckedChangeListener(this);
			eb_tel_trolley_shopping_number.setOnNumberChangeListener(this);
			eb_tv_trolley_delete.setOnClickListener(this);
			// The whole row is also a click target; onClick tells the sources apart by view id.
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == eb_tv_trolley_delete.getId()) {
				onDeleteCommodity();
			} else if (id == itemView.getId()) {
				if (mStrollerAdapterListener != null) {
					mStrollerAdapterListener.onItemClickListener(position);
				}
			} else if (id == eb_fl_trolley_select.getId()) {
				// Toggling through setChecked sends the change into onCheckedChanged, so the frame
				// works as a larger tap area for the checkbox.
				eb_cb_trolley_select.setChecked(!eb_cb_trolley_select.isChecked());
			}
		}

		private void onDeleteCommodity() {
			DDAlert.showAlertDialog(mContext, mContext.getString(R.string.eb_dialog_trolley_delete_title), mContext.getString(R.string.eb_dialog_trolley_delete_content), mContext.getString(R.string.eb_dialog_trolley_delete_cancel), mContext.getString(R.string.eb_dialog_trolley_delete_ok), new DDAlert.OnAlertDialogCancelListener() {
				@Override
				public void onCancel(Dialog dialog) {
					dialog.dismiss();
				}
			}, new DDAlert.OnAlertDialogOkListener() {
				@Override
				public void onOK(Dialog dialog) {
					if (mStrollerAdapterListener != null) {
						// The item bound when the dialog was confirmed is passed on. The adapter
						// only reports it and does not remove it from its lists.
						mStrollerAdapterListener.onDeleteCommodity(mDDCommodityInfo);
					}
				}
			});
		}

		@Override
		public void onExceedMin() {
			DDToast.showToast(mContext, R.string.eb_tips_trolley_exceed_min);
		}

		@Override
		public void onExceedQuota(int num) {
			DDToast.showToast(mContext, mContext.getString(R.string.eb_tips_trolley_exceed_quota, num));
		}

		@Override
		public void onNumberChanged(int number) {
			// The bound item is updated in place before notifying, so the listener receives the
			// new number.
			mDDCommodityInfo.setNumber(number);
			if (mStrollerAdapterListener != null) {
				mStrollerAdapterListener.onNumberChanged(mDDCommodityInfo);
			}
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (mStrollerAdapterListener != null) {
				if (isChecked) {
					mStrollerAdapterListener.onCheck(mDDCommodityInfo);
				} else {
					mStrollerAdapterListener.onUnCheck(mDDCommodityInfo);
				}
			}
		}

		/**
		 * 判断是否选中
		 * @param mDDCommodityInfo
		 * @return
		 */
		private boolean isCheck(DDCommodityInfo mDDCommodityInfo) {
			if (mDDProductsInfo != null && mDDProductsInfo.products != null) {
				// contains compares with equals, so the checked state depends on how
				// DDCommodityInfo defines equality.
				return mDDProductsInfo.products.contains(mDDCommodityInfo);// 真正的判断选中
			} else {
				return false;
			}
		}

	}
}
