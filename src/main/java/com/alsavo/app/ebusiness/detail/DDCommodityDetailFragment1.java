/*
 * Shows one commodity on a detail page and lets the user collect it, share it, contact customer
 * service, open distribution, add it to the cart or buy it. Views are injected by field name, then
 * four controllers are built around one shared DDCommodityDetailDataController, which loads the
 * commodity and hands it to setCommodityDetail. That method fills the title, price and carousel,
 * then splits the HTML content into video iframes, image sources and remaining text for
 * CommodityPictureHelper. The SKU dialog reports cart and buy choices back through onAddCart and
 * onBuy. The preferential controller calls back to show prices or to swap the native page for a
 * web view.
 */
package com.alsavo.app.ebusiness.detail;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.app.ebusiness.bean.DDCommodityVideoBean;
import com.alsavo.app.ebusiness.browser.EBusinessBrowserView;
import com.alsavo.app.ebusiness.callback.DDSkuUpdateListener;
import com.alsavo.app.ebusiness.callback.OnLoadDataCallback;
import com.alsavo.app.ebusiness.callback.OnLoadWebViewCallback;
import com.alsavo.app.ebusiness.detail.controller.DDCommodityDetailDataController;
import com.alsavo.app.ebusiness.detail.controller.DDCustomerServicesController;
import com.alsavo.app.ebusiness.detail.controller.DDDetailActionController;
import com.alsavo.app.ebusiness.detail.controller.DDPreferentialController;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.image.DDImageLoader;
import com.alsavo.base.log.DDLog;
import com.alsavo.base.utils.DDConvertUtils;
import com.alsavo.base.utils.DDJsonUtils;
import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.container.DDContainerDetailBase;
import com.alsavo.baseui.dialog.DDAlert;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.slide.SlideImageBean;
import com.alsavo.baseui.slide.SlideImagesWidget;
import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.baseui.utils.DDScreenUtils;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.baseui.widget.DDWebView;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.v2.bean.DDCommodityBean;
import com.alsavo.commons.v2.bean.DDSkuBean;
import com.alsavo.ebusiness.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as click listener for its own buttons and as the action and SKU-update listener of the
 * SKU dialog it creates.
 */
public class DDCommodityDetailFragment1 extends DDContainerDetailBase implements View.OnClickListener, DDCommoditySKUInfoDialog.OnActionListener, DDSkuUpdateListener {

	/**
	 * Header carousel, sized in initView. It first shows the index picture passed from the
	 * previous page, then the loaded item_imgs.
	 */
	@InjectByName
	private SlideImagesWidget slide;
	@InjectByName
	private TextView eb_tv_commodity_title;
	@InjectByName
	private TextView eb_tv_commodity_price;
	@InjectByName
	private ImageView eb_iv_detail_arrow;
	@InjectByName
	private ImageView eb_iv_detail_share;
	@InjectByName
	private LinearLayout eb_ll_detail_image_content;
	@InjectByName
	private View eb_iv_customer;
	@InjectByName
	private View eb_iv_collection;
	@InjectByName
	private View eb_iv_add_card;
	@InjectByName
	private View eb_iv_buy;
	/**
	 * Container that CommodityPictureHelper clears and refills with one header row, then video and
	 * picture rows.
	 */
	@InjectByName
	private ViewGroup eb_ll_commodity_pic;
	@InjectByName
	private TextView eb_tv_commodity_info_texttrue;
	@InjectByName
	private TextView eb_tv_commodity_info_warm;
	@InjectByName
	private TextView eb_tv_commodity_info_weight;
	@InjectByName
	private TextView eb_tv_commodity_info_pack;
	@InjectByName
	private TextView eb_tv_commodity_info_size;
	@InjectByName
	private TextView eb_tv_commodity_info_standard;
	@InjectByName
	private LinearLayout eb_ll_commodity_distribution;
	/** 分销分割线 **/
	@InjectByName
	private View eb_view_commodity_distribution_division;

	/** 显示webview的布局不动 **/
	@InjectByName
	private View eb_ll_comodity_root;
	/** 主控布局 **/
	@InjectByName
	private RelativeLayout eb_rl_commodity_main;
	/**
	 * Made visible in place of eb_rl_commodity_main when the preferential controller asks to load
	 * a URL.
	 */
	@InjectByName
	private EBusinessBrowserView eb_bbv_detail_web;
	/** 优惠标签、限时抢购栏的父布局 **/
	@InjectByName
	private ViewGroup view_promotions;
	/**
	 * Passed to the preferential controller together with view_promotions; this class does not
	 * touch it again.
	 */
	@InjectByName
	private ViewGroup rl_detail_limit;

	/** 加载视图帮助类 **/
	private CommodityPictureHelper mCommodityPictureHelper;

	/**
	 * Holds the loaded DDCommodityBean. The same instance is given to the preferential, action and
	 * customer-service controllers, so all of them read one commodity.
	 */
	private DDCommodityDetailDataController mDetailDataController;
	/** 活动帮助类 **/
	private DDPreferentialController mDDPreferentialController;
	private DDDetailActionController mDDDetailActionController;
	private DDCustomerServicesController mDDCustomerServicesController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		// Injection.init must run before init(), because every init step reads the injected
		// fields.
		View view = inflater.inflate(R.layout.dd_eb_detail1_layout, null, false);
		Injection.init(this, view);
		init();
		return view;
	}

	/**
	 * The order matters. initView creates the SKU dialog that later callbacks use. initController
	 * must come before initListener, which registers callbacks on mDDPreferentialController.
	 * initData runs last because its result touches the dialog and all controllers.
	 */
	private void init() {
		initView();
		initHelper();
		initController();
		initListener();
		initData();
	}

	private void initHelper() {
		mCommodityPictureHelper = new CommodityPictureHelper(mContext, eb_ll_commodity_pic);
	}

	private void initController() {
		mDetailDataController = new DDCommodityDetailDataController();

		mDDPreferentialController = new DDPreferentialController(mContext);
		mDDPreferentialController.setDDCommodityDetailDataController(mDetailDataController);
		mDDPreferentialController.setViews(view_promotions, rl_detail_limit);

		mDDDetailActionController = new DDDetailActionController();
		mDDDetailActionController.setContext(mContext);
		mDDDetailActionController.setDDPreferentialController(mDDPreferentialController);
		mDDDetailActionController.setDetailDataController(mDetailDataController);

		mDDCustomerServicesController = new DDCustomerServicesController(mContext);
		mDDCustomerServicesController.setDetailDataController(mDetailDataController);
	}

	private void initView() {
		int w, h;
		if (slide != null) {
			w = DDScreenUtils.WIDTH;
			// The height is 1.5 times the screen width, multiplied before the integer division; a
			// 720 px wide screen gives 1080 px.
			h = w * 3 / 2;
			slide.setSize(w, h);
			slide.setTitleVisiable(false);
			slide.setIndexNorBg("#EEEEEE");
			slide.setIndexSelBg("#FFFFFF");
			slide.setIndexGravityCenter(true);
			slide.setIndexContent("●");
			slide.setAutoSwitchTime(3000);
			slide.setImageScaleModel("scale_to_fit");
			slide.inflate();
		}
		actionBar.setVisibility(View.GONE);
		// The customer-service button starts hidden and is shown only when the app config enables
		// it.
		eb_iv_customer.setVisibility(View.GONE);
		if (DDConfig.appConfig.extras.isShowCustomerService()) {
			eb_iv_customer.setVisibility(View.VISIBLE);
		}
		initSkuWindow();
	}

	private DDCommoditySKUInfoDialog mDDCommoditySKUInfoDialog;

	private void initSkuWindow() {
		// The null check keeps a repeated call from creating a second dialog and a second set of
		// listeners.
		if (mDDCommoditySKUInfoDialog == null) {
			mDDCommoditySKUInfoDialog = new DDCommoditySKUInfoDialog(mActivity);
			mDDCommoditySKUInfoDialog.setOnActionListener(this);
			mDDCommoditySKUInfoDialog.setOnDDSkuUpdateListener(this);
		}
	}

	private void initListener() {
		eb_iv_detail_arrow.setOnClickListener(this);
		eb_iv_detail_share.setOnClickListener(this);
		eb_iv_customer.setOnClickListener(this);
		eb_iv_collection.setOnClickListener(this);
		eb_ll_commodity_distribution.setOnClickListener(this);
		eb_iv_add_card.setOnClickListener(this);
		eb_iv_buy.setOnClickListener(this);

		// callback
		mDDPreferentialController.setLoadWebViewCallback(new OnLoadWebViewCallback() {
			@Override
			public void loadUrl(String url) {
				// A non-empty URL hides the native main layout and shows the web view instead. An
				// empty URL shows an error toast and closes the activity.
				if (!TextUtils.isEmpty(url)) {
					eb_rl_commodity_main.setVisibility(View.GONE);
					eb_bbv_detail_web.setVisibility(View.VISIBLE);
					eb_bbv_detail_web.loadUrl(url);
				} else {
					DDToast.showToast("数据出错");
					mActivity.finish();
				}
			}
		});

		mDDPreferentialController.setPreferentialCallback(new DDPreferentialController.OnPreferentialCallback() {
			@Override
			public String getSkuPrice(DDSkuBean.DDSkuMapsBean skuMapsBean) {
				return DDCommodityDetailFragment1.this.getSkuPrice(skuMapsBean);
			}

			@Override
			public void setPrice(String price, String ori_price) {
				// Only the current price is displayed, prefixed with the yuan sign and formatted
				// to two decimals; ori_price is not shown.
				eb_tv_commodity_price.setText("￥" + DDUtil.getTwoDecimalFormat(price));
			}

			@Override
			public void resetPrice() {
				if (mDDCommoditySKUInfoDialog != null) {
					mDDCommoditySKUInfoDialog.resetPrice();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The tapped view's id is compared with each injected view's id, and the first match
		// decides the action.
		if (id == eb_iv_detail_arrow.getId()) {
			onClickArrow();
		} else if (id == eb_iv_detail_share.getId()) {
			mDDDetailActionController.share();
		} else if (id == eb_iv_customer.getId()) {
			DDToast.showToast("正在进入...");
			mDDCustomerServicesController.openCustomerServices();
		} else if (id == eb_iv_collection.getId()) {
			onClickCollection();
		} else if (id == eb_ll_commodity_distribution.getId()) {
			mDDDetailActionController.distribution();
		} else if (id == eb_iv_add_card.getId()) {
			showSkuInfoWindow(DDCommoditySKUInfoDialog.TYPE.CART);
		} else if (id == eb_iv_buy.getId()) {
			showSkuInfoWindow(DDCommoditySKUInfoDialog.TYPE.BUY);
		}
	}

	private void showSkuInfoWindow(DDCommoditySKUInfoDialog.TYPE actionType) {
		// Login is checked first. The dialog opens only once the commodity has loaded; before that
		// a toast reports that the commodity information is lost.
		if (!DDMemberManager.isLogin()) {
			mDDDetailActionController.handleUserNotLogin();
		} else if (mDetailDataController.getDDCommodityBean() != null) {
			mDDCommoditySKUInfoDialog.show(actionType);
		} else {
			// 商品信息丢失
			DDToast.showToast(mContext, R.string.eb_tips_commodity_commodity_lose);
		}
	}

	private void onClickArrow() {
		if (!mActivity.isFinishing()) {
			mActivity.finish();
		}
	}

	/** 点击收藏，先切换选中状态，请求失败时恢复 **/
	private void onClickCollection() {
		// The new favour state is shown before the request finishes, and is_favor on the bean
		// changes only on success. The button stays disabled until either callback runs, so a
		// second tap cannot start another request meanwhile.
		if (!DDMemberManager.isLogin()) {
			mDDDetailActionController.handleUserNotLogin();
		} else if (mDetailDataController.getDDCommodityBean() != null) {
			final boolean isFavor = !mDetailDataController.getDDCommodityBean().is_favor;
			eb_iv_collection.setSelected(isFavor);
			eb_iv_collection.setEnabled(false);
			mDDDetailActionController.collect(new DDDetailActionController.OnActionCallback() {
				@Override
				public void onSuccess(Object data) {
					// If the host activity is gone, the callback does nothing.
					if (!DDCommodityDetailFragment1.this.activityIsNULL()) {
						DDCommodityDetailFragment1.this.mDetailDataController.getDDCommodityBean().is_favor = isFavor;
						eb_iv_collection.setEnabled(true);
					}
				}

				@Override
				public void onFail(NetCode code) {
					if (!DDCommodityDetailFragment1.this.activityIsNULL()) {
						// Flipping the current selection puts back the state from before the tap.
						eb_iv_collection.setSelected(!eb_iv_collection.isSelected());
						eb_iv_collection.setEnabled(true);
						DDLog.e("收藏接口出错：" + code.msg);
					}
				}
			});
		}
	}

	private void initData() {
		// Title and head image from the previous page are shown first, so the page is not empty
		// while loading. The progress dialog is dismissed on both outcomes. On success,
		// distribution info is requested before the details are filled in.
		initLasPageData();
		showLoading();
		mDetailDataController.loadComponentData(componentBean.config, params, new OnLoadDataCallback() {
			@Override
			public void onDDCommodityBean(DDCommodityBean commodityBean) {
				hideLoadding();
				loadDistributionInfo();
				setCommodityDetail(commodityBean);
			}

			@Override
			public void onError(NetCode netCode) {
				hideLoadding();
			}
		});
	}

	/**
	 * Holds the progress dialog from the latest showLoading call. Each call replaces the
	 * reference, so hideLoadding dismisses only the newest one.
	 */
	private Dialog mDialog;

	private void showLoading() {
		mDialog = DDAlert.showAlertProgress(mActivity);
	}

	private void hideLoadding() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * 加载分销信息，成功时显示分销入口
	 */
	private void loadDistributionInfo() {
		mDDDetailActionController.loadDistributionInfo(new DDDetailActionController.OnActionCallback() {
			@Override
			public void onSuccess(Object data) {
				showDistribution();
			}

			@Override
			public void onFail(NetCode code) {
				// A failure whose code is 0 leaves the distribution entry as it was; any other
				// code hides it. The error is logged in both cases.
				if (code.code != 0) {
					hideDistribution();
				}
				DDLog.e("加载分销数据出错：" + code.msg);
			}
		});
	}

	/** 初次加载默认数据。网络加载后效果会刷新 **/
	private void initLasPageData() {
		// componentBean comes from the container. indexpic is parsed from JSON into a DDImage, and
		// if present the carousel gets a single slide at screen width.
		if (componentBean != null && componentBean.item != null) {
			// 默认title
			eb_tv_commodity_title.setText(componentBean.item.getTitle());
			// 默认头图
			DDImage indexpic = DDJsonUtils.parseBean(componentBean.item.getValue("indexpic"), DDImage.class);
			if (indexpic != null) {
				slide.setVisibility(View.VISIBLE);
				List<SlideImageBean> slideItems = new ArrayList<SlideImageBean>();
				slideItems.add(new SlideImageBean("", "", "", indexpic.getImageUrl(DDScreenUtils.WIDTH)));
				slide.setImages(slideItems);
			} else {
				slide.setVisibility(View.GONE);
			}
		}
	}

	private void hideDistribution() {
		// The divider and the entry are always hidden or shown together, each only when its
		// visibility differs.
		if (View.GONE != eb_view_commodity_distribution_division.getVisibility()) {
			eb_view_commodity_distribution_division.setVisibility(View.GONE);
		}
		if (View.GONE != eb_ll_commodity_distribution.getVisibility()) {
			eb_ll_commodity_distribution.setVisibility(View.GONE);
		}
	}

	private void showDistribution() {
		if (eb_view_commodity_distribution_division.getVisibility() != View.VISIBLE) {
			eb_view_commodity_distribution_division.setVisibility(View.VISIBLE);
		}
		if (eb_ll_commodity_distribution.getVisibility() != View.VISIBLE) {
			eb_ll_commodity_distribution.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Distribution info and promotions are requested again on every resume, in addition to the
		// load that follows the first commodity fetch.
		loadDistributionInfo();
		mDDPreferentialController.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDDPreferentialController.onDestroy();
	}

	@Override
	protected boolean isBelowActionBar() {
		return false;
	}

	private void setCommodityDetail(DDCommodityBean mDDCommodityBean) {
		// A null bean returns at once and leaves the placeholders from initLasPageData on screen.
		if (mDDCommodityBean == null) {
			return;
		}

		eb_tv_commodity_title.setText(mDDCommodityBean.title);
		if (mDDCommodityBean.unit_price != null) {
			eb_tv_commodity_price.setText("￥" + DDUtil.getTwoDecimalFormat(mDDCommodityBean.unit_price.now));
		}

		if (mDDCommodityBean.item_imgs != null && mDDCommodityBean.item_imgs.size() > 0) {
			slide.setVisibility(View.VISIBLE);
			List<SlideImageBean> slideItems = new ArrayList<SlideImageBean>();
			final List<String> images = new ArrayList<String>();
			for (int i = 0; i < mDDCommodityBean.item_imgs.size(); i++) {
				// Each slide id is its list index as a string; the click listener parses it back
				// into the start position for the image pager. Slides load screen-width URLs,
				// while the pager gets the full image URLs.
				slideItems.add(new SlideImageBean(String.valueOf(i), "", "", mDDCommodityBean.item_imgs.get(i).getImageUrl(DDScreenUtils.WIDTH)));
				images.add(mDDCommodityBean.item_imgs.get(i).getImageUrl());
			}
			slide.setImages(slideItems);

			slide.setItemClickListener(new SlideImagesWidget.OnItemClickListener() {
				@Override
				public void onClick(SlideImageBean imageBean, int position) {
					String[] imageArray = images.toArray(new String[0]);
					DDController.goToImagePager(mActivity, Integer.parseInt(imageBean.id), imageArray);
				}
			});
		} else {
			slide.setVisibility(View.GONE);
		}
		// 处理图文详情
		if (!TextUtils.isEmpty(mDDCommodityBean.content)) {
			List<Object> items = new ArrayList<>();

			String expr;
			Pattern p;
			Matcher m;

			/** 获取视频 **/
			expr = "<iframe.*?src=\"(.*?)\" width=\"(.*?)\" height=\"(.*?)\".*?>";
			p = Pattern.compile(expr);
			m = p.matcher(mDDCommodityBean.content);
			while (m.find()) {
				String src = m.group(1);

				String videoWidth = m.group(2);
				String videoHeight = m.group(3);

				// A width or height that is not a whole number, such as "100%", counts as 0.
				int w = DDScreenUtils.to320(DDConvertUtils.toInt(videoWidth, 0));
				int h = DDScreenUtils.to320(DDConvertUtils.toInt(videoHeight, 0));

				if (!TextUtils.isEmpty(src)) {
					DDCommodityVideoBean videoBean = new DDCommodityVideoBean();
					videoBean.videoUrl = src;

					// 设置播放控件大小
					if (w != 0 && h != 0) {
						// With scaled sizes 320 by 180 the ratio is about 1.778; on a 1080 px
						// screen the height becomes (int)(1080 / 1.778) = 607.
						float whScale = (w * 1.0f / h);// 视频宽高比
						videoBean.width = DDScreenUtils.WIDTH;
						videoBean.height = (int) (DDScreenUtils.WIDTH / whScale);
					} else {
						videoBean.width = DDScreenUtils.WIDTH;
						// When either scaled size is 0, the player fills the screen width at a
						// fixed 220 dp height.
						videoBean.height = DDScreenUtils.dpToPx(220);
					}
					items.add(videoBean);
				}

			}

			/** 获取图片 **/
			expr = "<img.*?src=\"(.*?)\".*?>";
			p = Pattern.compile(expr);
			m = p.matcher(mDDCommodityBean.content);
			while (m.find()) {
				String src = m.group(1);
				if (!TextUtils.isEmpty(src)) {
					items.add(src);
				}
			}

			// 过滤掉图片标签
			String text = mDDCommodityBean.content.replaceAll(expr, "");
			// 去除残留的闭合标签
			text = text.replace("</img>", "");

			mCommodityPictureHelper.setItems(text, items);
		}

		// The collection button follows the bean. The dialog receives the bean, and promotions are
		// requested by commodity id; their prices come back through the preferential callback.
		eb_iv_collection.setSelected(mDDCommodityBean.is_favor);
		mDDCommoditySKUInfoDialog.setData(mDDCommodityBean);
		mDDPreferentialController.getPromotions(mDDCommodityBean.id);
	}

	@Override
	protected void initActionBar() {
		actionBar.setVisibility(View.GONE);
	}

	@Override
	public boolean onAddCart(DDSkuBean.DDSkuMapsBean sku, int number, List<String> messageValues) {
		showLoading();
		boolean sent = mDDDetailActionController.addProductToCart(sku, number, messageValues, new DDDetailActionController.OnActionCallback() {
			@Override
			public void onSuccess(Object data) {
				hideLoadding();
				mDDCommoditySKUInfoDialog.dismiss();
			}

			@Override
			public void onFail(NetCode code) {
				hideLoadding();
			}
		});
		// A refused action (login, stock, no data) calls back nothing, so the loading goes here.
		if (!sent) {
			hideLoadding();
		}
		return sent;
	}

	@Override
	public boolean onBuy(DDSkuBean.DDSkuMapsBean sku, int number, List<String> messageValues) {
		showLoading();
		boolean sent = mDDDetailActionController.buy(sku, number, messageValues, new DDDetailActionController.OnActionCallback() {
			@Override
			public void onSuccess(Object data) {
				hideLoadding();
				mDDCommoditySKUInfoDialog.dismiss();
			}

			@Override
			public void onFail(NetCode code) {
				hideLoadding();
			}
		});
		// A refused action (login, stock, no data) calls back nothing, so the loading goes here.
		if (!sent) {
			hideLoadding();
		}
		return sent;
	}

	@Override
	public void onUpdate(DDSkuBean.DDSkuMapsBean skuMapsBean) {
	}

	@Override
	public String getSkuPrice(DDSkuBean.DDSkuMapsBean skuMapsBean) {
		String skuId = skuMapsBean == null ? "" : String.valueOf(skuMapsBean.sku_id);
		String price = mDDPreferentialController.getSkuPrice(skuId);
		if (TextUtils.isEmpty(price)) {
			if (skuMapsBean != null) {
				price = skuMapsBean.price;
			} else if (mDetailDataController.getDDCommodityBean() != null && mDetailDataController.getDDCommodityBean().unit_price != null) {
				price = mDetailDataController.getDDCommodityBean().unit_price.now;
			} else {
				price = "";
			}
		}
		return price;
	}

	/**
	 * 图文混排 item种类：头部文字、视频、图片
	 */
	private class CommodityPictureHelper {

		ViewGroup rootView;
		Context mContext;

		List<Object> items;
		String text;
		// 统一管理可点击图片之间的关系。所有图片均处理为一个列表。
		List<String> pics;

		PictureAdapter mAdapter;

		/**
		 * Row index of the first picture row. getItemViewType records it the first time it returns
		 * TYPE_PIC, and a picture row's position minus this value is its index in pics.
		 */
		int currentPosition = -1;

		public CommodityPictureHelper(Context context, ViewGroup rootView) {
			mContext = context;
			this.rootView = rootView;
			mAdapter = new PictureAdapter();
		}

		public void setItems(String text, List<Object> items) {
			this.text = text;
			this.items = items;

			pics = new ArrayList<>();

			rootView.removeAllViews();
			// Each row is created, added to rootView, then bound. A view can have only one parent,
			// so any existing parent gives it up before addView.
			for (int i = 0; i < mAdapter.getItemCount(); i++) {
				ViewHolder viewHolder = mAdapter.onCreateViewHolder(rootView, mAdapter.getItemViewType(i));
				if (viewHolder.itemView.getParent() != null) {
					((ViewGroup) viewHolder.itemView.getParent()).removeView(viewHolder.itemView);
				}
				rootView.addView(viewHolder.itemView);
				mAdapter.onBindViewHolder(viewHolder, i);
			}
		}

		private class PictureAdapter extends RecyclerView.Adapter<ViewHolder> {
			private final int TYPE_HEADER = 0;
			private final int TYPE_PIC = 1;
			private final int TYPE_VIDEO = 2;

			@Override
			public int getItemCount() {
				// With null items there is still one row, the header.
				return items == null ? 1 : (items.size() + 1);
			}

			@Override
			public int getItemViewType(int position) {
				if (position == 0) {
					return TYPE_HEADER;
				} else {
					// Any item that is not a video bean is treated as a picture URL and cast to
					// String when bound.
					if (items.get(position - 1) instanceof DDCommodityVideoBean) {
						return TYPE_VIDEO;
					}
				}

				if (currentPosition == -1) {
					currentPosition = position;
				}
				return TYPE_PIC;
			}

			/**
			 * Created on the thread that builds the adapter; it is used only to delay each video
			 * load by 300 ms.
			 */
			private Handler mHandler = new Handler();

			@Override
			public void onBindViewHolder(final ViewHolder vh, final int position) {
				if (getItemViewType(position) == TYPE_HEADER) {
					if (TextUtils.isEmpty(text)) {
						vh.wv_content.setVisibility(View.GONE);
					} else {
						vh.wv_content.setVisibility(View.VISIBLE);
						// The text is rendered as UTF-8 HTML with no base URL.
						vh.wv_content.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
					}
				} else if (getItemViewType(position) == TYPE_VIDEO) {
					DDCommodityVideoBean videoBean = (DDCommodityVideoBean) items.get(position - 1);
					final String videoUrl = videoBean.videoUrl;

					if (!TextUtils.isEmpty(videoUrl)) {
						setVideoLayoutParams(vh.mVideoView, videoBean);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								vh.mVideoView.loadUrl(videoUrl);
							}
						}, 300);
					} else {
						DDLog.e("播放地址为空");
					}

				} else {
					// Each bind appends to pics. setItems binds each row once, so every image is
					// added exactly once per rebuild.
					String imageUrl = (String) items.get(position - 1);
					pics.add(imageUrl);

					// With a 1080 px screen, "a.jpg" becomes "a.jpg?imageView2/2/w/1080" and
					// "a.jpg?v=1" becomes "a.jpg?v=1&imageView2/2/w/1080".
					StringBuffer sb = new StringBuffer();
					sb.append(imageUrl);
					// The width query follows '&' when the URL already has a query string.
					sb.append(imageUrl.contains("?") ? "&" : "?").append("imageView2/2/w/").append(DDScreenUtils.WIDTH);
					DDImageLoader.loadImage(mContext, sb.toString(), vh.iv_image);

					vh.iv_image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String[] imageArray = pics.toArray(new String[0]);
							// pics is read at click time, so the pager gets every bound image.
							// With a header, two videos and three images, the first picture is row
							// 3, and tapping row 5 opens index 2.
							DDController.goToImagePager(mActivity, position - currentPosition, imageArray);
						}
					});
				}
			}

			private void setVideoLayoutParams(View itemView, DDCommodityVideoBean videoBean) {
				// Relies on the inflated item view having layout params, which inflating against a
				// parent provides.
				ViewGroup.LayoutParams params = itemView.getLayoutParams();
				params.width = videoBean.width;
				params.height = videoBean.height;
				itemView.setLayoutParams(params);
			}

			@Override
			public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				ViewHolder vh;
				if (viewType == TYPE_HEADER) {
					View root = LayoutInflater.from(mContext).inflate(R.layout.dd_eb_item_commodity_webview, parent, false);
					vh = new ViewHolder(root);
					vh.wv_content.setBackgroundColor(Color.WHITE);
				} else if (viewType == TYPE_VIDEO) {
					View root = LayoutInflater.from(mContext).inflate(R.layout.dd_eb_item_commodity_video, parent, false);
					vh = new ViewHolder(root);
				} else {
					View root = LayoutInflater.from(mContext).inflate(R.layout.dd_eb_item_commodity_picture, parent, false);
					vh = new ViewHolder(root);
				}
				return vh;
			}
		}

		private class ViewHolder extends RecyclerView.ViewHolder {
			TextView tv_text;
			ImageView iv_image;
			DDWebView mVideoView;
			WebView wv_content;

			/**
			 * All four ids are looked up in every layout, and those missing from a layout stay
			 * null. Each row type uses only the field its layout provides.
			 */
			public ViewHolder(View itemView) {
				super(itemView);

				tv_text = (TextView) itemView.findViewById(R.id.tv_text);
				iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
				mVideoView = (DDWebView) itemView.findViewById(R.id.id_video);
				wv_content = (WebView) itemView.findViewById(R.id.wv_content);

				if (iv_image != null) {
					iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
			}
		}
	}
}
