/*
 * Shows one commodity's detail page and turns the user's choices into cart, buy, customer-service
 * and promotion actions. getContentView injects the layout, builds the inner helpers and wires the
 * pager and buttons. When the base container calls adapterData with remote content, the parsed
 * DDCommodityBean is rendered and the helpers fetch trade records, one comment, promotions and
 * shop tags, each picking the native or isYouZan REST path. PreferentialHelper decides promotion
 * prices, which flow back through getSkuPrice into the header price and the SKU dialog. Cart and
 * buy requests start in the SKU dialog and come back through onAddCart and onBuy. Every inner
 * helper reads the shared mDDCommodityBean, which stays null until a commodity has been parsed.
 */
package com.alsavo.app.ebusiness.detail;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.alsavo.app.customer.context.DDCustomerServiceContext;
import com.alsavo.app.ebusiness.bean.DDCommodityVideoBean;
import com.alsavo.app.ebusiness.bean.DDProductParamBean;
import com.alsavo.app.ebusiness.bean.DDProductsInfo;
import com.alsavo.app.ebusiness.bean.DDPromotion;
import com.alsavo.app.ebusiness.bean.DDTransRecord;
import com.alsavo.app.ebusiness.browser.EBusinessBrowserView;
import com.alsavo.app.ebusiness.callback.DDSkuUpdateListener;
import com.alsavo.app.ebusiness.context.EBContext;
import com.alsavo.app.ebusiness.detail.controller.DDCommodityDetailDataController;
import com.alsavo.app.ebusiness.detail.controller.DDDetailActionController;
import com.alsavo.app.ebusiness.rest.DDCartRest;
import com.alsavo.app.ebusiness.rest.DDCommodityRest;
import com.alsavo.base.http.v2.res.ArrayRCB;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.base.image.DDImageConfig;
import com.alsavo.base.image.DDImageLoader;
import com.alsavo.base.log.DDLog;
import com.alsavo.base.log.MLog;
import com.alsavo.base.utils.DDConvertUtils;
import com.alsavo.base.utils.DDJsonUtils;
import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.container.DDContainerDetailBase;
import com.alsavo.baseui.dialog.DDAlert;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.rest.DDContentsRest;
import com.alsavo.baseui.rest.DDIMRest;
import com.alsavo.baseui.scrollview.DDReboundLayoutHelper;
import com.alsavo.baseui.scrollview.DDReboundScrollView;
import com.alsavo.baseui.scrollview.SwipeRefreshLayout;
import com.alsavo.baseui.slide.SlideImageBean;
import com.alsavo.baseui.slide.SlideImagesWidget;
import com.alsavo.baseui.slide.SlideImagesWidget.OnItemClickListener;
import com.alsavo.baseui.tab.DDPagerTabStrip;
import com.alsavo.baseui.user.DDCustomerServicesManager;
import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.baseui.utils.DDScreenUtils;
import com.alsavo.baseui.utils.DDThemeColorUtils;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.baseui.widget.DDCoverLayer;
import com.alsavo.baseui.widget.DDImageView;
import com.alsavo.baseui.widget.DDOffsetLinearLayout;
import com.alsavo.baseui.widget.DDViewPager;
import com.alsavo.baseui.widget.DDWebView;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.v2.bean.DDCommentBean;
import com.alsavo.commons.v2.bean.DDCommodityBean;
import com.alsavo.commons.v2.bean.DDMemberBean;
import com.alsavo.commons.v2.bean.DDSkuBean;
import com.alsavo.ebusiness.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click handler for the bottom buttons and SKU row, as the SKU dialog's action
 * listener that receives add-to-cart and buy, and as its SKU update listener that relabels the SKU
 * row and supplies prices.
 */
public class DDCommodityDetailFragment extends DDContainerDetailBase implements OnClickListener,
		DDCommoditySKUInfoDialog.OnActionListener, DDSkuUpdateListener {

	/**
	 * Null until adapterData parses remote content. The SKU dialog, the buy and cart paths, the
	 * comment and record buttons and customer service each check it and either stop or show a
	 * toast while it is null.
	 */
	private DDCommodityBean mDDCommodityBean;
	@InjectByName
	private ViewGroup view_detail;
	@InjectByName
	private TextView tv_title;
	@InjectByName
	private TextView tv_price;
	@InjectByName
	private View view_limited_tag;
	@InjectByName
	private TextView tv_limited_price;
	@InjectByName
	private TextView tv_limited_origin_price;
	@InjectByName
	private TextView tv_limited_prefix_time;
	@InjectByName
	private ViewGroup view_tags;
	@InjectByName
	private TextView tv_origin_price;
	@InjectByName
	private TextView tv_post_fee;
	@InjectByName
	private TextView tv_sold_num;
	@InjectByName
	private TextView tv_num;
	@InjectByName
	private TextView tv_eb_item_comment_count;
	@InjectByName
	private LinearLayout commodity_bottom_layout;
	@InjectByName
	private Button eb_btn_commodity_add_cart;
	@InjectByName
	private Button eb_btn_commodity_buy;
	@InjectByName
	private LinearLayout ll_detail_customer_root;
	@InjectByName
	private View view_customer_services;
	@InjectByName
	private View view_more_text;
	@InjectByName
	private ViewGroup eb_ll_detail_sku;
	@InjectByName
	private TextView eb_tv_detail_sku_action;
	@InjectByName
	private TextView eb_tv_detail_sku_tips;
	@InjectByName
	private TextView eb_commodify_time_limited_info;
	@InjectByName
	private View view_options;
	@InjectByName
	private DDReboundScrollView view_fling;
	@InjectByName
	private View view_price;
	@InjectByName
	private DDCoverLayer coverlayer_layout;
	private DDCommoditySKUInfoDialog mDDCommoditySKUInfoDialog;
	@InjectByName
	private DDOffsetLinearLayout view_detail_more;
	@InjectByName
	private SlideImagesWidget slide;
	@InjectByName
	private DDPagerTabStrip pager_tab;
	/**
	 * Tab titles from a string array resource; its length is also the pager's page count, and
	 * positions 0 and 1 map to the picture and record pages.
	 */
	private String[] detailArray;
	@InjectByName
	private DDViewPager pager_view;
	private CommodityPictureHelper mCommodityPictureHelper;

	private CommodityRecordHelper mCommodityRecordHelper;
	private CustomerServicesHelper mCustomerServicesHelper;
	private CommentHelper mCommentHelper;

	@InjectByName
	private View view_comment;
	private View view_root;
	/**
	 * Holds the progress dialog from the most recent showLoading call; hideLoadding dismisses only
	 * this reference, and each showLoading overwrites it.
	 */
	private Dialog mDialog;
	@InjectByName
	private EBusinessBrowserView bbv_detail_web;
	private PreferentialHelper mPreferentialHelper;
	private DDDetailActionController mDetailActionController;
	private DDCommodityDetailDataController mDetailDataController;
	private DDPromotionsKillHelper mDDPromotionsKillHelper;
	@InjectByName
	private ViewGroup rl_detail_limit;
	private DDReboundLayoutHelper mDDReboundLayoutHelper;
	private ShopTagHelper mShopTagHelper;
	
	private String alias;
	private String model_slug;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in onCreate, before getContentView, so a missing customer-service record can start
		// loading early; its click binding is done later in init, once the views have been
		// injected.
		mCustomerServicesHelper = new CustomerServicesHelper(mContext);
		// The SKU dialog must exist before setCommodityDetail calls setData on it and before
		// initPromotions calls resetPrice.
		initSkuWindow();
	}

	@Override
	public void onResume() {
		super.onResume();
		// mPreferentialHelper is created in getContentView, so this line depends on the content
		// view having been built before the fragment resumes.
		mPreferentialHelper.onResume();
	}

	@Override
	protected boolean isLoaderCache() {
		return false;
	}

	/**
	 * The null check makes this idempotent. The same fragment is registered both for cart and buy
	 * actions and for SKU selection updates.
	 */
	private void initSkuWindow() {
		if (mDDCommoditySKUInfoDialog == null) {
			mDDCommoditySKUInfoDialog = new DDCommoditySKUInfoDialog(mActivity);
			mDDCommoditySKUInfoDialog.setOnActionListener(this);
			mDDCommoditySKUInfoDialog.setOnDDSkuUpdateListener(this);
		}
	}

	/**
	 * Set in initActionBar and read again in getContentView, where the bottom-padding branch only
	 * applies if initActionBar has already stored true.
	 */
	private boolean isNotHaveBackIcon = false;

	@Override
	protected void initActionBar() {
		DDThemeColorUtils.setNavbarBg(mContext, actionBar);
		// getArguments() returns null when no arguments were set; the NullPointerException is
		// caught and the page falls back to the normal mode with a back icon.
		try {
			isNotHaveBackIcon = getArguments().getBoolean("isNotHaveBackIcon");
		} catch (Exception e) {
			isNotHaveBackIcon = false;
		}
		// With a back icon the bar gets the back action, the title, and cart and share menu items.
		// Otherwise the page is embedded as a module and the nav bar is built from the serialized
		// "module" argument, so cart and share items are not added.
		if (!isNotHaveBackIcon) {
			actionBar.setActionView(getActionView(R.drawable.navbar_back_selector));
			actionBar.setTitle(getString(R.string.eb_commodity_title));
			ImageView iv_cart = getActionBarCartView();
			actionBar.addCustomerMenu(R.id.eb_shopping_cart, iv_cart);

			ImageView iv_detail_share = getActionBarShareView();
			actionBar.addCustomerMenu(R.id.eb_shopping_share, iv_detail_share);
		} else {
			if (getArguments().getSerializable("module") != null) {
				module = (DDModule) getArguments().getSerializable("module");
				actionBar.setDDNavBar(module.navBar, module);

				actionBar.setTitle(getString(R.string.eb_commodity_title));
			}
		}
		// Menu taps in both modes reach onMenuClick, which acts only on the cart and share ids.
		actionBar.setMenuClickListener(this);
	}

	@NonNull
	private ImageView getActionBarShareView() {
		ImageView iv_detail_share = new ImageView(getActivity());
		iv_detail_share.setImageResource(R.drawable.dd_eb_shopping_share);
		// The share icon sits 15dp from its right neighbour, while the cart icon uses 25dp.
		LinearLayout.LayoutParams lps_detail_share = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lps_detail_share.rightMargin = DDScreenUtils.dpToPx(15);
		iv_detail_share.setLayoutParams(lps_detail_share);
		return iv_detail_share;
	}

	@NonNull
	private ImageView getActionBarCartView() {
		ImageView iv_cart = new ImageView(getActivity());
		iv_cart.setImageResource(R.drawable.dd_eb_shopping_cart);
		LinearLayout.LayoutParams lps_cart = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lps_cart.rightMargin = DDScreenUtils.dpToPx(25);
		iv_cart.setLayoutParams(lps_cart);
		return iv_cart;
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		// Injection.init fills every @InjectByName field from view_root; each later line in this
		// method uses those fields, so it must run first.
		view_root = inflater.inflate(R.layout.dd_eb_detail_layout, null);
		Injection.init(this, view_root);
		setCoverLayer(coverlayer_layout);
	
		// In embedded mode, and only when the main UI name equals that fixed text, the module's
		// uiPaddingBottom is scaled by to320 and set as bottom padding.
		if (isNotHaveBackIcon && TextUtils.equals("经典风格", DDConfig.getMainUIName())) {
			if (module != null) {
				int paddingBottom = DDScreenUtils.to320(module.uiPaddingBottom);
				view_root.setPadding(0, 0, 0, paddingBottom);
			}
		}
		coverlayer_layout.setProgressColor(DDThemeColorUtils.getThemeColor(module));
		detailArray = getResources().getStringArray(R.array.eb_array_detail);
		// setFlags replaces the whole flag set, so anti-aliasing is set again together with the
		// strike-through on the original price.
		tv_origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		if (slide != null) {
			int slideWidth = DDScreenUtils.WIDTH;
			// The slide keeps a 640:600 ratio with integer division, for example a width of 1080
			// gives 1080 * 600 / 640 = 1012 px high.
			slide.setSize(slideWidth, slideWidth * 600 / 640);
			slide.setTitleVisiable(false);
			slide.setIndexNorBg("#EEEEEE");
			slide.setIndexSelBg("#FFFFFF");
			slide.setIndexGravityCenter(true);
			slide.setIndexContent("●");
			slide.setAutoSwitchTime(3000);
			slide.inflate();
		}
		// This listener is replaced in setCommodityDetail once the commodity has item images.
		slide.setItemClickListener(new OnItemClickListener() {
			@Override
			public void onClick(SlideImageBean imageBean, int position) {
				imageBean.getTag();
			}
		});
		pager_tab.setIndicatorStyle(1);
		pager_tab.setIndicatorColor(getResources().getColor(R.color.eb_color_btn_evaluation));
		pager_tab.setShouldExpand(true);
		pager_tab.setTextSize(13);
		// A ColorStateList takes the first state set that matches, so pressed and checked (red)
		// come before the empty set that acts as the default tag-text colour.
		ColorStateList mColorStateList = new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed }, new int[] { android.R.attr.state_checked }, new int[] {} }, new int[] { getResources().getColor(R.color.eb_color_checked_red), getResources().getColor(R.color.eb_color_checked_red), getResources().getColor(R.color.eb_color_tag_text) });
		pager_tab.setTabTextColor(mColorStateList);
		pager_tab.setUnderlineColorResource(R.color.eb_color_detail_divider);
		pager_tab.setBackgroundColor(0xFFFFFFFF);
		// Must be built before the picture and record helpers, whose constructors register their
		// SwipeRefreshLayout roots with it.
		mDDReboundLayoutHelper = new DDReboundLayoutHelper(view_fling, view_detail_more);

		mCommodityPictureHelper = new CommodityPictureHelper(getActivity());
		mCommodityRecordHelper = new CommodityRecordHelper(getActivity());

		mCustomerServicesHelper.init();
		mCommentHelper = new CommentHelper(mContext, view_comment);

		mPreferentialHelper = new PreferentialHelper(mContext, view_root);

		mDDPromotionsKillHelper = new DDPromotionsKillHelper(mContext);
		mDDPromotionsKillHelper.setParentView(rl_detail_limit);

		mShopTagHelper = new ShopTagHelper(mContext, view_tags);
		

		// The adapter reuses the two helpers' fixed root views instead of inflating pages. A root
		// is added only while it has no parent, because adding a view that already has a parent
		// throws IllegalStateException.
		pager_view.setAdapter(new PagerAdapter() {

			@Override
			public CharSequence getPageTitle(int position) {
				return detailArray[position];
			}

			@Override
			public int getCount() {
				return detailArray.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removing the page clears its parent, so a later instantiateItem for the same
				// position adds the same root again.
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {

				SwipeRefreshLayout root = null;
				if (position == 0) {
					if (mCommodityPictureHelper.root.getParent() == null) {
						container.addView(mCommodityPictureHelper.root);
					}
					root = mCommodityPictureHelper.root;
				} else if (position == 1) {
					if (mCommodityRecordHelper.root.getParent() == null) {
						container.addView(mCommodityRecordHelper.root);
					}
					root = mCommodityRecordHelper.root;
				}
				return root;
			}
		});

		pager_tab.setViewPager(pager_view);

		eb_btn_commodity_add_cart.setOnClickListener(this);
		eb_btn_commodity_buy.setOnClickListener(this);
		eb_ll_detail_sku.setOnClickListener(this);
		// The detail block stays hidden until initData finds a preview item or adapterData
		// receives remote content.
		view_detail.setVisibility(View.GONE);

		int visibility = View.GONE;
		// The customer-service row is shown only when the app config enables it.
		if (DDConfig.appConfig.extras.isShowCustomerService()) {
			visibility = View.VISIBLE;
		}
		ll_detail_customer_root.setVisibility(visibility);

		// Pull-through to the detail pages stays off until adapterData has parsed a commodity.
		mDDReboundLayoutHelper.setEnable(false);

		// initData creates the data and action controllers, which share and adapterData need, so
		// it runs before any component data is requested.
		initData();
		loadComponentData();
		return view_root;
	}

	@Override
	public void onClick(View v) {
		// Add to cart and buy require a logged-in member, because isLogin opens the login screen
		// and returns false otherwise. The SKU row opens the dialog in NO_ACTION mode without that
		// check.
		if (v.getId() == eb_btn_commodity_add_cart.getId()) {
			if (isLogin()) {
				showSkuInfoWindow(v, DDCommoditySKUInfoDialog.TYPE.CART);
			}
		} else if (v.getId() == eb_ll_detail_sku.getId()) {
			showSkuInfoWindow(v, DDCommoditySKUInfoDialog.TYPE.NO_ACTION);
		} else if (v.getId() == eb_btn_commodity_buy.getId()) {
			if (isLogin()) {
				showSkuInfoWindow(v, DDCommoditySKUInfoDialog.TYPE.BUY);
			}
		}
	}

	/**
	 * The dialog is shown only once a commodity is parsed; before that a toast says the commodity
	 * is unavailable.
	 */
	private void showSkuInfoWindow(View v, DDCommoditySKUInfoDialog.TYPE type) {
		if (mDDCommodityBean != null) {
			mDDCommoditySKUInfoDialog.show(type);
		} else {
			DDToast.showToast(mContext, R.string.eb_tips_commodity_commodity_lose);
		}
	}

	/**
	 * Returns true only when a request was sent; false means login, commodity or stock checks
	 * stopped it.
	 */
	@Override
	public boolean onAddCart(DDSkuBean.DDSkuMapsBean sku, int number, List<String> msg) {
		return addProductToCart(sku, number, msg);
	}

	@Override
	public boolean onBuy(DDSkuBean.DDSkuMapsBean sku, int number, List<String> msg) {
		return buy(sku, number, msg);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		// The cart needs login and opens the shopping-cart module for the current member; share
		// goes to the action controller built in initData.
		if (mid == R.id.eb_shopping_cart) {
			if (isLogin()) {
				Intent intent = new Intent();
				DDController.goToShoppingCartModule(mActivity, intent, DDMemberManager.getMemberId());
			}
		} else if (mid == R.id.eb_shopping_more) {

		} else if (mid == R.id.eb_shopping_share) {
			mDetailActionController.share();
		}
	}

	/**
	 * Links a fresh data controller to the action controller. If componentBean carries a preview
	 * item, its title and index picture are shown as a one-image slide before the full content
	 * arrives; without a parsable index picture the slide is hidden.
	 */
	protected void initData() {
		mDetailDataController = new DDCommodityDetailDataController();
		mDetailActionController = new DDDetailActionController();
		mDetailActionController.setContext(mContext);
		mDetailActionController.setDetailDataController(mDetailDataController);
		if (componentBean != null && componentBean.item != null) {
			view_detail.setVisibility(View.VISIBLE);
			tv_title.setText(componentBean.item.getTitle());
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

	/**
	 * Local data, meaning islocal is true, is always ignored here: only remote content with a
	 * non-empty id is rendered. Every other case, and a failed parse, shows the cover layer's
	 * failure state.
	 */
	@Override
	protected void adapterData(boolean islocal) {
		// The cover is hidden first so that each failure branch below can show it again.
		if (mCoverLayer != null) {
			mCoverLayer.hideAll();
		}
		if (contentBean != null && !TextUtils.isEmpty(contentBean.id) && !islocal) {
			view_detail.setVisibility(View.VISIBLE);
			view_price.setVisibility(View.VISIBLE);
			view_more_text.setVisibility(View.VISIBLE);
			eb_ll_detail_sku.setVisibility(View.VISIBLE);
			view_options.setVisibility(View.VISIBLE);
			mCoverLayer.hideAll();

			mDDCommodityBean = DDCommodityBean.parse(contentBean);
			if (mDDCommodityBean != null) {
				setCommodityDetail();
				// The records, comment and promotion requests run in parallel and each callback
				// updates its own section, so they can finish in any order.
				mCommodityRecordHelper.getTransRecords(mDDCommodityBean.id);
				mCommentHelper.getComment(mDDCommodityBean.id);
				mPreferentialHelper.getPromotions(mDDCommodityBean.id);
				// The kill helper gets the commodity before promotions arrive, because
				// initPromotions may call setPromotion and startKill on it.
				mDDPromotionsKillHelper.setCommodity(mDDCommodityBean);

				mDDReboundLayoutHelper.setEnable(true);
				
				mShopTagHelper.getShopTag();
				
				// The shared data controller receives the commodity last, after the page has been
				// rendered from it.
				mDetailDataController.setDDCommodityBean(mDDCommodityBean);
			} else {
				if (mCoverLayer != null) {
					mCoverLayer.showFailure();
				}
			}
		} else {
			if (mCoverLayer != null) {
				mCoverLayer.showFailure();
			}
		}
	}

	/**
	 * Renders the parsed commodity: texts, slide images, the detail-tab items taken from the HTML
	 * content, and finally the SKU dialog data.
	 */
	private void setCommodityDetail() {
		if (mDDCommodityBean != null) {
			tv_title.setText(mDDCommodityBean.title);
			if (mDDCommodityBean.unit_price != null) {
				tv_price.setText(DDUtil.getTwoDecimalFormat(mDDCommodityBean.unit_price.now));
				// Prices are compared as strings, so "9.90" and "9.9" count as different and the
				// struck-through original price is shown. When they are equal the original-price
				// view keeps its earlier text.
				if (!TextUtils.equals(mDDCommodityBean.unit_price.now, mDDCommodityBean.unit_price.origin)) {
					tv_origin_price.setText(getString(R.string.eb_common_price, DDUtil.getTwoDecimalFormat(mDDCommodityBean.unit_price.origin)));
				}
			}
			tv_post_fee.setText(getString(R.string.eb_commodity_post_fee, mDDCommodityBean.getCurrentPostFee()));
			tv_sold_num.setText(getString(R.string.eb_commodity_sold_num, "" + mDDCommodityBean.sold_num));
			tv_num.setText(getString(R.string.eb_commodity_num, "" + mDDCommodityBean.num));

			tv_eb_item_comment_count.setText(getString(R.string.eb_order_comment_count, mDDCommodityBean.commentNum));
			// Each slide gets its index as its id; the click handler parses it back to open the
			// image pager at that index. The slide uses width-sized URLs, the pager the plain
			// getImageUrl() URLs.
			if (mDDCommodityBean.item_imgs != null && mDDCommodityBean.item_imgs.size() > 0) {
				slide.setVisibility(View.VISIBLE);
				List<SlideImageBean> slideItems = new ArrayList<SlideImageBean>();
				final List<String> images = new ArrayList<String>();
				for (int i = 0; i < mDDCommodityBean.item_imgs.size(); i++) {
					slideItems.add(new SlideImageBean(String.valueOf(i), "", "", mDDCommodityBean.item_imgs.get(i).getImageUrl(DDScreenUtils.WIDTH)));
					images.add(mDDCommodityBean.item_imgs.get(i).getImageUrl());
				}
				slide.setImages(slideItems);

				slide.setItemClickListener(new OnItemClickListener() {
					@Override
					public void onClick(SlideImageBean imageBean, int position) {
						String[] imageArray = images.toArray(new String[0]);
						DDController.goToImagePager(mActivity, Integer.parseInt(imageBean.id), imageArray);
					}
				});
			} else {
				slide.setVisibility(View.GONE);
			}
			// Video beans from iframes are added to items before every image, so the detail list
			// shows all videos first and then all images, each group in document order.
			if (!TextUtils.isEmpty(mDDCommodityBean.content)) {

				List<Object> items = new ArrayList<>();
				// The pattern matches only iframes whose src, width and height appear in that
				// order with double-quoted values.
				String regEx = "<iframe.*?src=\"(.*?)\" width=\"(.*?)\" height=\"(.*?)\".*?>";
				Pattern pp = Pattern.compile(regEx);
				Matcher mm = pp.matcher(mDDCommodityBean.content);
				while (mm.find()) {
					String src = mm.group(1);
					String w1 = mm.group(2);
					String h1 = mm.group(3);
					// Width and height come from the iframe attributes as decimal integers before
					// being scaled by to320. Any other value, such as "100%", counts as 0 and takes
					// the default size below.
					int w = DDConvertUtils.toInt(w1, 0);
					int h = DDConvertUtils.toInt(h1, 0);
					w = DDScreenUtils.to320(w);
					h = DDScreenUtils.to320(h);
					if (!TextUtils.isEmpty(src)) {
						DDCommodityVideoBean videoBean = new DDCommodityVideoBean();
						videoBean.videoUrl = src;
						// A ratio is used when both sizes are known. For example scaled w = 640
						// and h = 360 give 1.778; with a screen width of 1080 the height is
						// (int)(1080 / 1.778) = 607.
						if (w == 0 || h == 0) {
							videoBean.width = DDScreenUtils.WIDTH;
							videoBean.height = DDScreenUtils.dpToPx(220);
						} else {
							float whScale = (w * 1f) / h;
							videoBean.width = DDScreenUtils.WIDTH;
							videoBean.height = (int) (DDScreenUtils.WIDTH / whScale);
						}
						items.add(videoBean);
					}
				}

				// Image sources are collected in order; the same pattern then strips the img tags
				// from the header text below.
				String expr = "<img.*?src=\"(.*?)\".*?>";
				Pattern p = Pattern.compile(expr);
				Matcher m = p.matcher(mDDCommodityBean.content);
				while (m.find()) {
					String src = m.group(1);
					if (!TextUtils.isEmpty(src)) {
						items.add(src);
					}
				}
				// Only img tags are removed, so iframe markup stays in the text passed to the
				// header; separate closing img tags are removed by the next line.
				String text = mDDCommodityBean.content.replaceAll(expr, "");
				text = text.replace("</img>", "");
				mCommodityPictureHelper.setItems(text, items);
			}
			// setData runs for every parsed commodity, even one without content.
			mDDCommoditySKUInfoDialog.setData(mDDCommodityBean);
		}
	}

	/**
	 * Quantity is checked against the commodity's total num, not a per-SKU stock: asking for 3
	 * when num is 2 shows the not-enough toast and returns false. A null sku builds a
	 * product-level parameter without a SKU id.
	 */
	private boolean addProductToCart(DDSkuBean.DDSkuMapsBean sku, int num, List<String> messageValues) {
		boolean handle = false;
		if (isLogin()) {
			if (mDDCommodityBean != null) {
				if (num > mDDCommodityBean.num) {
					DDToast.showToast(mContext, R.string.eb_commodity_not_enough);
				} else {
					DDProductParamBean mDDProductParamBean;
					if (sku == null) {
						mDDProductParamBean = new DDProductParamBean(mDDCommodityBean.id, num);
						mDDProductParamBean.setMsg(messageValues);
					} else {
						mDDProductParamBean = new DDProductParamBean(mDDCommodityBean.id, String.valueOf(sku.sku_id), num);
						mDDProductParamBean.setMsg(messageValues);
					}

					// The promotion chosen by getCartOrBuyPromotion is attached to the request,
					// which may be null.
					mDDProductParamBean.setDDPromotion(mPreferentialHelper.getCartOrBuyPromotion());
					// The progress dialog opens before the request; every callback path below
					// dismisses it if the activity is still present.
					showLoading();
					addProductToCart(mDDProductParamBean);
					handle = true;
				}
			}
		}
		return handle;
	}

	/**
	 * The endpoint is chosen by the commodity's own isYouZanModel flag, not by EBContext.
	 */
	private void addProductToCart(DDProductParamBean mDDProductParamBean) {
		if (mDDCommodityBean.isYouZanModel()) {
			addProductToCartByYouZan(mDDProductParamBean);
		} else {
			addProductToCartByNative(mDDProductParamBean);
		}
	}

	private void addProductToCartByNative(DDProductParamBean mDDProductParamBean) {
		DDCartRest.addToCardByNative(mDDProductParamBean, new ObjectRCB<JSONObject>() {
			@Override
			public void onSuccess(JSONObject t) {
				// Callbacks can arrive after the activity has gone, so UI work is skipped when
				// activityIsNULL is true.
				if (!activityIsNULL()) {
					if (mDDCommoditySKUInfoDialog != null && mDDCommoditySKUInfoDialog.isShowing()) {
						mDDCommoditySKUInfoDialog.dismiss();
					}
					hideLoadding();
					Toast.makeText(mContext, "已加入购物车", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(NetCode code) {
				DDLog.e("addToCardByNative error:" + code.msg);
				if (!activityIsNULL()) {
					hideLoadding();
					// The server's message is shown when present, otherwise a generic add-to-cart
					// error string.
					if (TextUtils.isEmpty(code.msg)) {
						Toast.makeText(mContext, R.string.eb_add_cart_error, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, code.msg, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	private void addProductToCartByYouZan(DDProductParamBean mDDProductParamBean) {
		DDCartRest.addToCardByYouZan(mDDProductParamBean, new ObjectRCB<JSONObject>() {
			@Override
			public void onSuccess(JSONObject t) {
				if (!activityIsNULL()) {
					if (mDDCommoditySKUInfoDialog != null && mDDCommoditySKUInfoDialog.isShowing()) {
						mDDCommoditySKUInfoDialog.dismiss();
					}
					hideLoadding();
					Toast.makeText(mContext, "已加入购物车", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(NetCode code) {
				DDLog.e("addToCardByYouZan error:" + code.msg);
				if (!activityIsNULL()) {
					hideLoadding();
					if (TextUtils.isEmpty(code.msg)) {
						Toast.makeText(mContext, R.string.eb_add_cart_error, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, code.msg, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	private void showLoading() {
		mDialog = DDAlert.showAlertProgress(mActivity);
	}

	private void hideLoadding() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * Applies the same login, commodity and stock checks and the same promotion attachment as
	 * addProductToCart, then settles natively or through the isYouZanModel path.
	 */
	private boolean buy(DDSkuBean.DDSkuMapsBean sku, int num, List<String> messageValues) {
		boolean handle = false;
		if (isLogin()) {
			if (mDDCommodityBean != null) {
				if (num > mDDCommodityBean.num) {
					DDToast.showToast(mContext, R.string.eb_commodity_not_enough);
				} else {
					DDProductParamBean mDDProductParamBean;
					if (sku == null) {
						mDDProductParamBean = new DDProductParamBean(mDDCommodityBean.id, num);
						mDDProductParamBean.setMsg(messageValues);
					} else {
						mDDProductParamBean = new DDProductParamBean(mDDCommodityBean.id, String.valueOf(sku.sku_id), num);
						mDDProductParamBean.setMsg(messageValues);
					}

					mDDProductParamBean.setDDPromotion(mPreferentialHelper.getCartOrBuyPromotion());
					showLoading();

					if (mDDCommodityBean.isYouZanModel()) {
						buyByYouZan(mDDProductParamBean);
					} else {
						buyByNative(mDDProductParamBean);
					}
					handle = true;
				}
			}
		}

		return handle;
	}

	private void buyByNative(DDProductParamBean mDDProductParamBean) {

		// The first coupon in promotionCoupons, which follows the sorted order from
		// initPromotions, is sent along; with no coupons an empty id is passed.
		String promotionId = "";
		if (!mPreferentialHelper.promotionCoupons.isEmpty()) {
			promotionId = mPreferentialHelper.promotionCoupons.get(0).id;
		}

		// A successful settlement opens the confirm-order module with the returned DDProductsInfo
		// in the "products" extra.
		DDCartRest.settle(mDDProductParamBean, promotionId, new ObjectRCB<DDProductsInfo>() {
			@Override
			public void onSuccess(DDProductsInfo products) {
				if (!activityIsNULL()) {
					if (mDDCommoditySKUInfoDialog != null && mDDCommoditySKUInfoDialog.isShowing()) {
						mDDCommoditySKUInfoDialog.dismiss();
					}
					hideLoadding();
					Intent intent = new Intent();
					intent.putExtra("products", products);
					DDController.goToConfirmOrderModule(mActivity, intent);
				}
			}

			@Override
			public void onError(NetCode code) {
				MLog.logE("buyByNative commodity error:" + code.msg);
				if (!activityIsNULL()) {
					hideLoadding();
					if (TextUtils.isEmpty(code.msg)) {
						DDToast.showToast(mContext, R.string.eb_commodity_buy_error);
					} else {
						DDToast.showToast(mContext, code.msg);
					}
				}
			}
		});
	}

	private void buyByYouZan(DDProductParamBean mDDProductParamBean) {
		DDCartRest.buyByYouZan(mDDProductParamBean, new ObjectRCB<JSONObject>() {
			@Override
			public void onSuccess(JSONObject t) {
				if (!activityIsNULL()) {
					if (mDDCommoditySKUInfoDialog != null && mDDCommoditySKUInfoDialog.isShowing()) {
						mDDCommoditySKUInfoDialog.dismiss();
					}
					hideLoadding();
					// A null response, one without "url", or an empty "url" all end in
					// unknowError, which reports code -4 through onError.
					if (t != null && t.has("url")) {

						String url = t.optString("url");
						if (TextUtils.isEmpty(url)) {
							unknowError();
						} else {
							StringBuilder urlSB = new StringBuilder();
							if (!url.startsWith("http://") && !url.startsWith("https://")) {
								urlSB.append("https://");
							}
							urlSB.append(url).append("&seller_user_id=").append(DDMemberManager.getMemberId());

							DDController.goToEbusinessBrowser(mActivity, urlSB.toString());
						}
					} else {
						unknowError();
					}
				}
			}

			private void unknowError() {
				hideLoadding();
				onError(new NetCode(-4, "返回的数据有错"));
			}

			@Override
			public void onError(NetCode code) {
				MLog.logE("buy commodity error:" + code.msg);
				if (!activityIsNULL()) {
					hideLoadding();
					if (TextUtils.isEmpty(code.msg)) {
						DDToast.showToast(mContext, R.string.eb_commodity_buy_error);
					} else {
						DDToast.showToast(mContext, code.msg);
					}
				}
			}
		});
	}

	/**
	 * Besides answering, this has a side effect: a logged-out user is sent to the login screen,
	 * and callers simply stop on false.
	 */
	private boolean isLogin() {
		if (!DDMemberManager.isLogin()) {
			DDController.goToLogin(getActivity());
			return false;
		}
		return true;
	}

	/**
	 * Formats the current price to two decimals; the original price is updated only when its text
	 * differs, otherwise the old text stays.
	 */
	public void setPrice(String price, String ori_price) {
		tv_price.setText(DDUtil.getTwoDecimalFormat(price));
		if (!TextUtils.equals(price, ori_price)) {
			tv_origin_price.setText(getString(R.string.eb_common_price, DDUtil.getTwoDecimalFormat(ori_price)));
		}
	}

	/**
	 * For a selected SKU, shows its property values and its price. For example
	 * "1:10:Colour:Red;2:20:Size:L" becomes "Red L ". Entries without exactly four parts are
	 * skipped, and if none remain the labels keep their current text. A null SKU resets both
	 * labels but leaves the price unchanged.
	 */
	@Override
	public void onUpdate(DDSkuBean.DDSkuMapsBean skuMapsBean) {
		if (skuMapsBean != null) {
			String properties_name = skuMapsBean.properties_name;
			if (!TextUtils.isEmpty(properties_name)) {
				// entries are separated by ';', each entry has four ':'-separated parts and the last one is shown
				String[] properties = properties_name.split(";");
				if (properties.length > 0) {
					StringBuffer sb = new StringBuffer();
					for (String s : properties) {
						String[] properties_childs = s.split(":");
						if (properties_childs.length == 4) {
							sb.append(properties_childs[3]).append(" ");
						}
					}
					String skuTipsToString = sb.toString();
					if (!TextUtils.isEmpty(skuTipsToString)) {
						eb_tv_detail_sku_action.setText(eb_tv_detail_sku_action.getResources().getString(R.string.eb_commodity_sku_selected));
						eb_tv_detail_sku_tips.setText(skuTipsToString);
					}
				}
				// Price and promotion updates happen only when properties_name is non-empty; the
				// SKU's own price is passed as the original price.
				setPrice(getSkuPrice(skuMapsBean), skuMapsBean.price);
				if (mPreferentialHelper != null) {
					mPreferentialHelper.updateSku(String.valueOf(skuMapsBean.sku_id));
				}
			}
		} else {
			eb_tv_detail_sku_action.setText(eb_tv_detail_sku_action.getResources().getString(R.string.eb_commodity_sku_select));
			eb_tv_detail_sku_tips.setText(eb_tv_detail_sku_tips.getResources().getString(R.string.eb_commodity_sku_classify));
		}
	}

	/**
	 * Order of price sources: the promotion price for this SKU from PreferentialHelper; then the
	 * SKU price; then the commodity's current unit price; else an empty string. A null SKU asks
	 * for id "", which makes the promotion lookup fall back to its cheapest SKU.
	 */
	@Override
	public String getSkuPrice(DDSkuBean.DDSkuMapsBean skuMapsBean) {
		String skuId = skuMapsBean == null ? "" : String.valueOf(skuMapsBean.sku_id);
		if (mPreferentialHelper != null) {
			String promotionPrice = mPreferentialHelper.getSkuPrice(skuId);
			if (!TextUtils.isEmpty(promotionPrice)) {
				return promotionPrice;
			}
		}
		if (skuMapsBean != null) {
			return skuMapsBean.price;
		} else if (mDDCommodityBean != null && mDDCommodityBean.unit_price != null) {
			return mDDCommodityBean.unit_price.now;
		}
		return "";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The time-discount and flash-sale countdowns would otherwise go on ticking and reload a
		// destroyed page.
		if (mPreferentialHelper != null && mPreferentialHelper.mCountDownTimer != null) {
			mPreferentialHelper.mCountDownTimer.cancel();
		}
		mDDPromotionsKillHelper.onDestroy();
		// Glide's memory cache is cleared on destroy, releasing bitmaps cached for this page's
		// images.
		Glide.get(getActivity()).clearMemory();
	}

	/**
	 * Fills the comment block with the newest single comment and opens the full evaluation list
	 * from its button.
	 */
	class CommentHelper implements OnClickListener {
		Context mContext;
		@InjectByName
		private DDImageView iv_image;
		@InjectByName
		private TextView tv_name;
		@InjectByName
		private TextView tv_text;
		@InjectByName
		private TextView tv_sku;
		@InjectByName
		private Button btn_evaluation;
		private View view_root;

		public CommentHelper(Context context, View root) {
			mContext = context;
			view_root = root;
			Injection.init(this, root);
			btn_evaluation.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (mDDCommodityBean != null) {
				Intent intent_evaluation = new Intent(getActivity(), DDCommodityEvaluationActivity.class);
				intent_evaluation.putExtra("data_id", mDDCommodityBean.id);
				startActivity(intent_evaluation);
			}
		}

		/**
		 * Neither mode set means no request is made and the block keeps its layout state.
		 */
		public void getComment(String id) {
			if (EBContext.isEC()) {
				getCommentByNative(id);
			} else if (EBContext.isYouZan()) {
				getCommentByYouzan(id);
			}
		}

		public void getCommentByNative(String id) {
			DDContentsRest.getComments(id, 1, 1, new ArrayRCB<DDCommentBean>() {

				@Override
				public void onSuccess(ArrayList<DDCommentBean> datas) {
					if (!activityIsNULL()) {
						if (datas != null && !datas.isEmpty()) {
							view_root.setVisibility(View.VISIBLE);
							DDCommentBean comment = datas.get(0);

							// A missing replyer gives an empty avatar URL and name instead of
							// failing.
							String avatarUrl = comment.replyer == null ? "" : comment.replyer.getAvatar();
							DDImageLoader.loadImage(mContext, avatarUrl, iv_image);
							tv_name.setText(comment.replyer == null ? "" : comment.replyer.getNick_name());
							tv_text.setText(comment.comment);
						} else {
							view_root.setVisibility(View.GONE);
						}
					}
				}

				@Override
				public void onError(NetCode code) {
					if (!activityIsNULL()) {
						DDToast.showToast(mContext, code.msg);
					}
				}
			});
		}

		public void getCommentByYouzan(String id) {
			com.alsavo.app.ebusiness.rest.DDContentsRest.getCommentsByYouzan(id, 1, 1, new ObjectRCB<com.alsavo.app.ebusiness.bean.youzan.DDCommentBean>() {
				@Override
				public void onSuccess(com.alsavo.app.ebusiness.bean.youzan.DDCommentBean data) {
					if (!activityIsNULL()) {
						// Only the first comment is shown; an empty or missing list hides the
						// block.
						if (data != null && data.comments != null && data.comments.size() > 0) {

							com.alsavo.app.ebusiness.bean.youzan.DDCommentBean itemCommentBean = data.comments.get(0);
							if (itemCommentBean != null) {
								view_root.setVisibility(View.VISIBLE);
								String avatarUrl = "";
								if (itemCommentBean.fansPicture != null) {
									// The avatar is requested 22dp wide, with the same drawable as
									// placeholder and error image and a circular transform.
									avatarUrl = itemCommentBean.fansPicture.getImageUrl(DDScreenUtils.dpToPx(22));
								}

								DDImageConfig config = new DDImageConfig(R.drawable.dd_comment_avatar, R.drawable.dd_comment_avatar);

								Transformation<Bitmap> transform = DDImageLoader.getCircleTransform(mContext);

								DDImageLoader.loadImage(mContext, avatarUrl, iv_image, config, transform);
								tv_name.setText(itemCommentBean.fansNickname);
								tv_text.setText(itemCommentBean.comment);
								// The SKU line is hidden when the comment has no property names.
								tv_sku.setVisibility(TextUtils.isEmpty(itemCommentBean.properties_name) ? View.GONE : View.VISIBLE);
								tv_sku.setText(itemCommentBean.properties_name);

								// This path also overwrites the count set from the commodity with
								// the response's total.
								tv_eb_item_comment_count.setText(getString(R.string.eb_order_comment_count, data.total));
							}
						} else {
							view_root.setVisibility(View.GONE);
						}
					}
				}

				@Override
				public void onError(NetCode code) {
					if (!activityIsNULL()) {
						DDToast.showToast(mContext, code.msg);
					}
				}
			});
		}
	}

	/**
	 * Builds the second pager page in code: a SwipeRefreshLayout wrapping a RecyclerView whose
	 * adapter reads the shared records list.
	 */
	class CommodityRecordHelper {

		Context mContext;
		RecyclerView view;
		RecordAdapter mAdapter;
		List<DDTransRecord> records;
		SwipeRefreshLayout root;

		public CommodityRecordHelper(Context context) {
			mContext = context;
			
			root = new SwipeRefreshLayout(mContext);
			view = new RecyclerView(mContext);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(params);
			LinearLayoutManager layoutManager = new FullyLinearLayoutManager(mContext);
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			view.setLayoutManager(layoutManager);
			records = new ArrayList<>();
			mAdapter = new RecordAdapter();
			view.setAdapter(mAdapter);
			
			root.addView(view);
			// Requires mDDReboundLayoutHelper to exist already, so this helper must be constructed
			// after it.
			mDDReboundLayoutHelper.addSwipeRefreshLayout(root);
		}

		public void getTransRecords(String productId) {
			if (EBContext.isEC()) {
				getTransRecordsByNative(productId);
			} else if (EBContext.isYouZan()) {
				getTransRecordsByYouzan(productId);
			}
		}

		public void getTransRecordsByNative(String productId) {
			// Only page 1 is requested. Cached data and fresh data both go through doResult, so
			// the cache can show first and the fresh result then replaces it; errors leave the
			// list as it is.
			DDCommodityRest.getTransRecords(productId, 1, new ArrayRCB<DDTransRecord>() {

				@Override
				public void onSuccess(ArrayList<DDTransRecord> t) {
					doResult(t);
				}

				@Override
				public void onError(NetCode code) {

				}

				@Override
				public void onCache(ArrayList<DDTransRecord> t) {
					doResult(t);
				}

				private void doResult(ArrayList<DDTransRecord> t) {
					// A null result keeps the current rows, while an empty list clears them and
					// the adapter switches to its empty row.
					if (t != null) {
						records.clear();
						records.addAll(t);
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		}

		public void getTransRecordsByYouzan(String productId) {
			DDCommodityRest.getTransRecordsByYouzan(productId, 1, new ArrayRCB<DDTransRecord>() {
				@Override
				public void onSuccess(ArrayList<DDTransRecord> t) {
					doResult(t);
				}

				@Override
				public void onError(NetCode code) {

				}

				@Override
				public void onCache(ArrayList<DDTransRecord> t) {
					doResult(t);
				}

				private void doResult(ArrayList<DDTransRecord> t) {
					if (t != null) {
						records.clear();
						records.addAll(t);
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		}

		/**
		 * Rows are a header, one row per record and a trailing "more" row; with no records there
		 * is only one empty row. For example 3 records give 5 rows: 0 header, 1 to 3 records 0 to
		 * 2, 4 more.
		 */
		class RecordAdapter extends RecyclerView.Adapter<ViewHolder> {

			private final int TYPE_HEADER = 0;
			private final int TYPE_ITEM = 1;
			private final int TYPE_MORE = 2;
			private final int TYPE_EMPTY = 3;

			private boolean isEmpty() {
				return records == null || records.isEmpty();
			}

			@Override
			public int getItemCount() {
				int length = 0;
				if (!isEmpty()) {
					length += records.size() + 2;
				} else {
					length = 1;
				}
				return length;
			}

			@Override
			public void onBindViewHolder(ViewHolder vh, int position) {
				if (getItemViewType(position) == TYPE_ITEM) {
					// position - 1 skips the header row.
					DDTransRecord record = records.get(position - 1);
					vh.tv_name.setText(record.nick_name);
					StringBuffer sb = new StringBuffer();
					if (!TextUtils.isEmpty(record.property_name)) {
						sb.append(record.property_name).append("/");
					}
					// Text is "property/" followed by the formatted quantity, or just the quantity
					// when there is no property name.
					sb.append(getString(R.string.eb_commodity_record_num, record.number));
					vh.tv_property.setText(sb.toString());
					vh.tv_time.setText(DDUtil.getTimeByTimeZone(record.action_time));
				}
			}

			@Override
			public int getItemViewType(int position) {
				int type = TYPE_EMPTY;
				if (isEmpty()) {
					type = TYPE_EMPTY;
				} else {
					if (position == 0) {
						type = TYPE_HEADER;
					} else if (position == getItemCount() - 1) {
						type = TYPE_MORE;
					} else {
						type = TYPE_ITEM;
					}
				}
				return type;
			}

			@Override
			public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				ViewHolder vh;
				View root;
				if (viewType == TYPE_HEADER) {
					root = LayoutInflater.from(mContext).inflate(R.layout.dd_eb_item_commodity_record_header, parent, false);
					vh = new ViewHolder(root);
				} else if (viewType == TYPE_EMPTY) {
					root = LayoutInflater.from(mContext).inflate(R.layout.dd_eb_item_product_trades_empty, parent, false);
					vh = new ViewHolder(root);
				} else if (viewType == TYPE_MORE) {
					root = LayoutInflater.from(mContext).inflate(R.layout.dd_eb_item_more, parent, false);
					vh = new ViewHolder(root);
				} else {
					root = LayoutInflater.from(mContext).inflate(R.layout.dd_eb_item_commodity_record, parent, false);
					vh = new ViewHolder(root);
				}
				return vh;
			}
		}

		/**
		 * One holder type serves every layout; findViewById returns null for ids a layout lacks,
		 * so the click listener is attached only where btn_more exists.
		 */
		class ViewHolder extends RecyclerView.ViewHolder {

			private TextView tv_name;
			private TextView tv_property;
			private TextView tv_time;
			private Button btn_more;

			public ViewHolder(View itemView) {
				super(itemView);
				tv_name = ((TextView) itemView.findViewById(R.id.tv_name));
				tv_property = ((TextView) itemView.findViewById(R.id.tv_property));
				tv_time = ((TextView) itemView.findViewById(R.id.tv_time));
				btn_more = ((Button) itemView.findViewById(R.id.btn_more));
				if (btn_more != null) {
					btn_more.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mDDCommodityBean != null) {
								Intent intent_evaluation = new Intent(getActivity(), DDCommodityRecordActivity.class);
								intent_evaluation.putExtra("product_id", mDDCommodityBean.id);
								startActivity(intent_evaluation);
							}
						}
					});
				}
			}
		}

	}

	/**
	 * Keeps the customer-service member from DDCustomerServicesManager and fetches it when
	 * missing. Opening a chat needs login, that member and the commodity.
	 */
	class CustomerServicesHelper {
		Context mContext;
		DDMemberBean customerServices;

		public CustomerServicesHelper(Context context) {
			mContext = context;
			customerServices = DDCustomerServicesManager.getInfo();
			if (customerServices == null) {
				getSyncInfo();
			}
		}

		public void init() {
			view_customer_services.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isLogin()) {
						if (customerServices != null) {
							goToCustomerServices();
						} else {
							// On a tap without cached info, the info is fetched first and the chat
							// opens only on success; otherwise a toast shows.
							getSyncInfo(new ObjectRCB<DDMemberBean>() {
								@Override
								public void onSuccess(DDMemberBean t) {
									customerServices = t;
									goToCustomerServices();
								}

								@Override
								public void onError(NetCode code) {
									Toast.makeText(mContext, R.string.eb_customer_services_error, Toast.LENGTH_SHORT).show();
								}
							});

						}
					}
				}
			});
		}

		private void goToCustomerServices() {
			// Both the service member and the parsed commodity are required; either missing shows
			// the error toast.
			if (customerServices != null && mDDCommodityBean != null) {
				DDCustomerServiceContext.enterCustomerService(mContext, customerServices.getId(), mDDCommodityBean);
			} else {
				Toast.makeText(mContext, R.string.eb_customer_services_error, Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Background fetch with no callback; only a non-null result replaces the field and is
		 * saved.
		 */
		public void getSyncInfo() {
			DDIMRest.getCustomerServicesInfo(new ObjectRCB<DDMemberBean>() {
				@Override
				public void onSuccess(DDMemberBean t) {
					if (t != null) {
						customerServices = t;
						DDCustomerServicesManager.saveInfo(customerServices);
					}
				}

				@Override
				public void onError(NetCode code) {
					MLog.logE("getCustomerServicesInfo", "onError:" + code.msg);
				}
			});
		}

		/**
		 * Both success and error end in doResult, so the callback sees the current value of
		 * customerServices rather than only this response.
		 */
		public void getSyncInfo(final ObjectRCB<DDMemberBean> callback) {
			DDIMRest.getCustomerServicesInfo(new ObjectRCB<DDMemberBean>() {
				@Override
				public void onSuccess(DDMemberBean t) {
					if (t != null) {
						customerServices = t;
					}
					doResult();
				}

				@Override
				public void onError(NetCode code) {
					MLog.logE("getCustomerServicesInfo", "onError:" + code.msg);
					doResult();
				}

				// Succeeds whenever customerServices is non-null, including a value found before,
				// even when this request failed; it is then saved again.
				private void doResult() {
					if (customerServices != null) {
						DDCustomerServicesManager.saveInfo(customerServices);
						if (callback != null) {
							callback.onSuccess(customerServices);
						}
					} else {
						if (callback != null) {
							callback.onError(new NetCode(-1, "customer services info is null"));
						}
					}
				}
			});
		}
	}

	/**
	 * Builds the first pager page: a header row with the HTML text, then video and picture rows
	 * from setItems. pics holds only the image URLs handed to the image pager.
	 */
	class CommodityPictureHelper {
		Context mContext;
		RecyclerView view;
		PictureAdapter mAdapter;
		List<Object> items;
		String text;
		SwipeRefreshLayout root;
		List<String> pics;
		/**
		 * Adapter position of the first picture row, -1 until one is seen; tap handlers subtract
		 * it to turn a row position into an index in pics.
		 */
		int currentPosition = -1;

		public CommodityPictureHelper(Context context) {
			mContext = context;
			
			root = new SwipeRefreshLayout(mContext);
			
			view = new RecyclerView(mContext);
			int padding = DDScreenUtils.dpToPx(10);
			view.setPadding(padding, padding, padding, padding);
			view.setClipToPadding(false);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(params);
			LinearLayoutManager layoutManager = new FullyLinearLayoutManager(mContext);
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			view.setLayoutManager(layoutManager);
			mAdapter = new PictureAdapter();
			view.setAdapter(mAdapter);
			
			root.addView(view);
			mDDReboundLayoutHelper.addSwipeRefreshLayout(root);
		}

		/**
		 * Replaces the text and items and rebuilds pics from the String entries only; for example
		 * [video, "a", "b"] gives pics ["a", "b"].
		 */
		public void setItems(String text, List<Object> items) {
			this.text = text;
			this.items = items;
			pics = new ArrayList<>();
			for (Object item : items) {
				if (item instanceof String) {
					pics.add((String) item);
				}
			}
			mAdapter.notifyDataSetChanged();
		}

		class PictureAdapter extends RecyclerView.Adapter<ViewHolder> {

			private final int TYPE_HEADER = 0;
			private final int TYPE_PIC = 1;
			private final int TYPE_VIDEO = 2;

			@Override
			public int getItemCount() {
				// The header row is always present, so null items still give one row and otherwise
				// the count is items plus one.
				return items == null ? 1 : items.size() + 1;
			}

			@Override
			public int getItemViewType(int position) {
				if (position == 0) {
					return TYPE_HEADER;
				} else {
					if (items.get(position - 1) instanceof DDCommodityVideoBean) {
						return TYPE_VIDEO;

					} else {

						// Set by the first picture row whose type is asked for. With 1 video and 2
						// images the rows are 0 header, 1 video, 2 and 3 pictures, so
						// currentPosition is 2 and a tap on row 3 opens index 1.
						if (currentPosition == -1) {
							currentPosition = position;
						}
						return TYPE_PIC;
					}
				}
			}

			/**
			 * Created when the adapter is built, so the delayed video load runs on that thread's
			 * looper.
			 */
			private Handler mHandler = new Handler();

			@Override
			public void onBindViewHolder(final ViewHolder vh, final int position) {

				if (getItemViewType(position) == TYPE_HEADER) {

					if (TextUtils.isEmpty(text)) {
						vh.tv_text.setVisibility(View.GONE);
					} else {
						vh.tv_text.setVisibility(View.VISIBLE);
						vh.tv_text.setText(Html.fromHtml(text));
					}
				} else if (getItemViewType(position) == TYPE_VIDEO) {

					DDCommodityVideoBean videoBean = (DDCommodityVideoBean) items.get(position - 1);
					final String videoUrl = videoBean.videoUrl;
					if (!TextUtils.isEmpty(videoUrl)) {
						setVideoLayoutParams(vh.mVideoView, videoBean);
						// The URL is loaded 300 ms later, after the row has been given the video's
						// width and height.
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
					String imageUrl = (String) items.get(position - 1);

					StringBuffer sb = new StringBuffer();
					// A width parameter equal to the screen width is appended as a query, after
					// '&' when the raw URL already has one.
					sb.append(imageUrl).append(imageUrl.contains("?") ? "&" : "?").append("imageView2/2/w/").append(DDScreenUtils.WIDTH);
					DDImageLoader.loadImage(mContext, sb.toString(), vh.iv_image);

					vh.iv_image.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String[] imageArray = pics.toArray(new String[0]);
							// position - currentPosition turns the row into an index in pics; the
							// click opens the image pager there.
							DDController.goToImagePager(mActivity, position - currentPosition, imageArray);
						}
					});
				}
			}

			/**
			 * Relies on the row's existing layout params, which the inflate call with a parent
			 * supplies.
			 */
			private void setVideoLayoutParams(View itemView, DDCommodityVideoBean videoBean) {
				ViewGroup.LayoutParams params = itemView.getLayoutParams();
				params.width = videoBean.width;
				params.height = videoBean.height;
				itemView.setLayoutParams(params);
			}

			@Override
			public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				ViewHolder vh;
				View root;
				if (viewType == TYPE_HEADER) {
					root = LayoutInflater.from(mContext).inflate(R.layout.dd_eb_item_commodity_text, parent, false);
					vh = new ViewHolder(root);
				} else if (viewType == TYPE_VIDEO) {
					root = LayoutInflater.from(mContext).inflate(R.layout.dd_eb_item_commodity_video, parent, false);
					vh = new ViewHolder(root);
				} else {
					root = LayoutInflater.from(mContext).inflate(R.layout.dd_eb_item_commodity_picture, parent, false);
					vh = new ViewHolder(root);
				}
				return vh;
			}
		}

		/**
		 * Fields stay null when the inflated layout lacks that id; only the picture layout gets
		 * the CENTER_CROP scale type.
		 */
		class ViewHolder extends RecyclerView.ViewHolder {

			TextView tv_text;
			ImageView iv_image;
			DDWebView mVideoView;

			public ViewHolder(View itemView) {
				super(itemView);
				tv_text = ((TextView) itemView.findViewById(R.id.tv_text));
				iv_image = ((ImageView) itemView.findViewById(R.id.iv_image));
				mVideoView = (DDWebView) itemView.findViewById(R.id.id_video);
				if (iv_image != null) {
					iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
			}
		}

	}

	/**
	 * Sorts the promotions into per-kind lists, runs the time-discount countdown, and answers
	 * promotion price lookups. The fragment reads promotionCoupons for native settlement and
	 * cancels mCountDownTimer in onDestroy.
	 */
	class PreferentialHelper implements OnClickListener {
		Context mContext;
		List<DDPromotion> promotions;
		List<DDPromotion> promotionCoupons;
		List<DDPromotion> promotionReachDiscounts;
		List<DDPromotion> promotionPromotions;
		List<DDPromotion> groupBuyPromotions;
		List<DDPromotion> auctionPromotions;
		List<DDPromotion> membersGroupPromotions;
		List<DDPromotion> memberDiscountPromotions;
		List<DDPromotion> cashBackPromotions;

		@InjectByName
		private TextView tv_limited_hour;

		@InjectByName
		private TextView tv_limited_minutes;

		@InjectByName
		private TextView tv_limited_seconds;
		@InjectByName
		ViewGroup view_promotions;
		@InjectByName
		private View view_preferential;
		@InjectByName
		private View view_limited_price;
		@InjectByName
		private TextView tv_limited_origin_price;
		private View view_root;

		private DDPreferentialCouponDialog mDDPreferentialCouponDialog;
		private DDPreferentialPromotionsDialog mDDPreferentialReachDiscountsDialog;
		private DDPreferentialPromotionsDialog mDDPreferentialPromotionsDialog;

		private View view_promotion_promotion;
		private View view_promotion_reach_discounts;
		private View view_promotion_coupons;
		private View view_promotion_members_group_promotion;
		private View view_promotion_auction_promotions;
		private View view_promotion_group_buy_promotion;
		private View view_promotion_member_dicount_promotion;
		private View view_promotion_cash_back_promotions;
		private DDPreferentialCashBackDialog mDDPreferentialCashBackDialog;

		DDPromotion promotionTimeDiscount;
		DDPromotion killBuyPromotion;

		String productId;

		MyCountDownTimer mCountDownTimer;

		public PreferentialHelper(Context context, View root) {
			mDDPreferentialCouponDialog = new DDPreferentialCouponDialog(mActivity);
			mDDPreferentialReachDiscountsDialog = new DDPreferentialPromotionsDialog(mActivity);
			mDDPreferentialPromotionsDialog = new DDPreferentialPromotionsDialog(mActivity);
			mDDPreferentialCashBackDialog = new DDPreferentialCashBackDialog(mActivity);
			mContext = context;
			view_root = root;
			Injection.init(this, root);
			// As with the header price, anti-aliasing is set again because setFlags replaces every
			// flag.
			tv_limited_origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

			promotions = new ArrayList<>();
			promotionCoupons = new ArrayList<>();
			promotionReachDiscounts = new ArrayList<>();
			promotionPromotions = new ArrayList<>();
			groupBuyPromotions = new ArrayList<>();
			auctionPromotions = new ArrayList<>();
			membersGroupPromotions = new ArrayList<>();
			memberDiscountPromotions = new ArrayList<>();
			cashBackPromotions = new ArrayList<>();

		}

		/**
		 * Runs from the fragment's onResume. If this Youzan commodity needs the Youzan H5 page and
		 * the user is still not logged in, for example after backing out of login, the activity
		 * closes. Otherwise the H5 page is loaded now.
		 */
		private void onResume() {
			if (EBContext.isYouZan() && DDCommodityDetailFragment.this.mPreferentialHelper != null
					&& DDCommodityDetailFragment.this.mPreferentialHelper.isHandleSpecialPromotionsByYouZan(promotions)) {
				if (!DDMemberManager.isLogin()) {
					if (!activityIsNULL()) {
						getActivity().finish();
					}
				} else {
					handleSpecialPromotionsByYouZan(promotions);
				}

			}
		}

		@Override
		public void onClick(View v) {
			if (v == view_promotion_coupons) {
				mDDPreferentialCouponDialog.adapterData(promotionCoupons);
				mDDPreferentialCouponDialog.show();
			} else if (v == view_promotion_promotion) {
				mDDPreferentialPromotionsDialog.adapterData(promotionPromotions);
				mDDPreferentialPromotionsDialog.show();
			} else if (v == view_promotion_reach_discounts) {
				mDDPreferentialReachDiscountsDialog.adapterData(promotionReachDiscounts);
				mDDPreferentialReachDiscountsDialog.show();
			} else if (v == view_promotion_cash_back_promotions) {
				mDDPreferentialCashBackDialog.adapterData(cashBackPromotions);
				if (!cashBackPromotions.isEmpty()) {
					mDDPreferentialCashBackDialog.setDialogTitle(cashBackPromotions.get(0).name);
				}
				mDDPreferentialCashBackDialog.show();
			} else if (v == view_promotion_group_buy_promotion) {
				mDDPreferentialCashBackDialog.adapterData(groupBuyPromotions);
				mDDPreferentialCashBackDialog.setDialogTitle(R.string.eb_group_buy_title);
				mDDPreferentialCashBackDialog.show();
			}
		}

		public void getPromotions(String productId) {
			this.productId = productId;
			if (EBContext.isEC()) {
				getPromotionsByNative(productId);
			} else if (EBContext.isYouZan()) {
				getPromotionsByYouzan(productId);
			}
		}

		public void getPromotionsByNative(String productId) {
			DDCommodityRest.getPromotions(productId, new ArrayRCB<DDPromotion>() {
				@Override
				public void onSuccess(ArrayList<DDPromotion> t) {
					// A null response keeps the previous promotions, but the lists are still
					// rebuilt from them. A native error changes nothing, so base prices stay.
					if (t != null) {
						promotions.clear();
						promotions.addAll(t);
					}

					initPromotions();
				}

				@Override
				public void onError(NetCode code) {

				}
			});
		}

		public void getPromotionsByYouzan(String productId) {
			DDCommodityRest.getPromotionsByYouzan(productId, new ArrayRCB<DDPromotion>() {
				@Override
				public void onSuccess(ArrayList<DDPromotion> t) {
					if (t != null) {
						promotions.clear();
						promotions.addAll(t);
					}

					initPromotions();
				}

				@Override
				public void onError(NetCode code) {
					DDLog.e(code.msg);
				}
			});
		}

		/**
		 * Sorts the promotions, resets every derived list and both single promotions, sorts each
		 * promotion into its kind, refreshes the price, starts the countdown or flash sale,
		 * rebuilds the promotion rows, then resets the SKU dialog price. It runs again when the
		 * countdown finishes, so each step must be repeatable.
		 */
		private void initPromotions() {

			Collections.sort(promotions);

			promotionTimeDiscount = null;
			promotionReachDiscounts.clear();
			promotionPromotions.clear();
			promotionCoupons.clear();
			groupBuyPromotions.clear();
			auctionPromotions.clear();
			membersGroupPromotions.clear();
			memberDiscountPromotions.clear();
			cashBackPromotions.clear();
			killBuyPromotion = null;
			if (promotions != null && !promotions.isEmpty()) {

				// In isYouZan mode a kill-buy, auction, members-group or points-exchange promotion
				// loads the H5 page and returns early, skipping prices, timers and rows.
				if (EBContext.isYouZan() && isHandleSpecialPromotionsByYouZan(promotions)) {
					handleSpecialPromotionsByYouZan(promotions);
					return;
				}

				// Each promotion lands in the first matching branch only; with several time
				// discounts the last one in sorted order wins.
				for (DDPromotion promotion : promotions) {
					if (promotion.isTimeDiscounts()) {
						promotionTimeDiscount = promotion;
						eb_commodify_time_limited_info.setText(promotionTimeDiscount.tag);

						view_price.setVisibility(View.GONE);
						// The limited price shown first is the cheapest SKU in the time discount.
						String skuId = getMinPriceSkuId(promotionTimeDiscount.skus);
						updateTimeDiscountSku(skuId);
					} else if (promotion.isKillBuy()) {
						// Kill-buy, auction and members-group promotions are used only when
						// EBContext.isEC is true; in other modes they are dropped here.
						if (EBContext.isEC()) {
							killBuyPromotion = promotion;
							mDDPromotionsKillHelper.setPromotion(promotion);
							view_price.setVisibility(View.GONE);
						}
					} else if (promotion.isReachDiscount()) {
						promotionReachDiscounts.add(promotion);
					} else if (promotion.isPromotions()) {
						promotionPromotions.add(promotion);
					} else if (promotion.isCoupon()) {
						promotionCoupons.add(promotion);
					} else if (promotion.isGroupBuy()) {
						groupBuyPromotions.add(promotion);
					} else if (promotion.isAuction()) {
						if (EBContext.isEC()) {
							auctionPromotions.add(promotion);
						}
					} else if (promotion.isMembersGroup()) {
						if (EBContext.isEC()) {
							membersGroupPromotions.add(promotion);
						}
					} else if (promotion.isMemberDicount()) {
						memberDiscountPromotions.add(promotion);
					} else if (promotion.isCashBack()) {
						cashBackPromotions.add(promotion);
					}
				}

				// A null SKU makes getSkuPrice return the promotion's cheapest price, or the
				// commodity's current price when no promotion has prices.
				String skuPrice = DDCommodityDetailFragment.this.getSkuPrice(null);
				String originPrice = "";
				if (mDDCommodityBean != null && mDDCommodityBean.unit_price != null) {
					originPrice = mDDCommodityBean.unit_price.origin;
				}
				setPrice(skuPrice, originPrice);

			}

			// Any earlier timer is cancelled first so repeated calls never leave two timers
			// running. Times are seconds times 1000: a remaining time of 3725 gives 3,725,000 ms,
			// shown as 01:02:05.
			if (promotionTimeDiscount != null) {
				if (mCountDownTimer != null) {
					mCountDownTimer.cancel();
					mCountDownTimer = null;
				}

				long time = 0;

				if (promotionTimeDiscount.getPromotionState().isEnd()) {
					view_limited_tag.setVisibility(View.GONE);
					view_limited_price.setVisibility(View.GONE);
					view_price.setVisibility(View.VISIBLE);
					promotionTimeDiscount = null;
				} else {

					// A state that is neither waiting nor proceeding leaves time at 0, so a
					// zero-length timer starts.
					if (promotionTimeDiscount.getPromotionState().isWaitStart()) {
						time = promotionTimeDiscount.getStartTime() * 1000L;
						tv_limited_prefix_time.setText(R.string.eb_commodity_time_limited_start);
					} else if (promotionTimeDiscount.getPromotionState().isProceed()) {
						time = promotionTimeDiscount.getRemainTime() * 1000L;
						tv_limited_prefix_time.setText(R.string.eb_commodity_time_limited_countdown);
					}
					view_limited_tag.setVisibility(View.VISIBLE);
					view_limited_price.setVisibility(View.VISIBLE);

					// Ticks every 500 ms and each tick redraws the digits.
					mCountDownTimer = new MyCountDownTimer(time, 500);
					mCountDownTimer.start();

				}
				// Draws the first value at once; the ended branch passes 0 and shows 00:00:00.
				setLimitTime(time);
			} else if (killBuyPromotion != null) {
				mDDPromotionsKillHelper.startKill();
			} else {
				view_limited_tag.setVisibility(View.GONE);
				view_limited_price.setVisibility(View.GONE);
			}

			// Rows are rebuilt on every call: each kind's view is inflated once, kept, and
			// re-added in a fixed order with coupons last. view_preferential is only ever made
			// visible here, never hidden.
			view_promotions.removeAllViews();
			if (!promotionReachDiscounts.isEmpty()) {
				if (view_promotion_reach_discounts == null) {
					view_promotion_reach_discounts = LayoutInflater.from(mContext).inflate(R.layout.dd_eb_item_promotion, null, false);
					TextView tv_tag = (TextView) view_promotion_reach_discounts.findViewById(R.id.tv_tag);
					tv_tag.setText(R.string.eb_promotion_tab_reach_discounts);
					tv_tag.setBackgroundResource(R.drawable.dd_eb_preferential_red);
				}
				TextView tv_text = (TextView) view_promotion_reach_discounts.findViewById(R.id.tv_text);
				// Each row shows the info text of the first promotion in its list.
				tv_text.setText(promotionReachDiscounts.get(0).info);
				view_promotions.addView(view_promotion_reach_discounts);
				view_promotion_reach_discounts.setOnClickListener(this);
				view_preferential.setVisibility(View.VISIBLE);
			}

			if (!promotionPromotions.isEmpty()) {
				if (view_promotion_promotion == null) {
					view_promotion_promotion = LayoutInflater.from(mContext).inflate(R.layout.dd_eb_item_promotion, null, false);
					TextView tv_tag = (TextView) view_promotion_promotion.findViewById(R.id.tv_tag);
					tv_tag.setText(R.string.eb_promotion_tab_promotions);
					tv_tag.setBackgroundResource(R.drawable.dd_eb_preferential_yellow);
				}

				TextView tv_text = (TextView) view_promotion_promotion.findViewById(R.id.tv_text);
				tv_text.setText(promotionPromotions.get(0).info);
				view_promotions.addView(view_promotion_promotion);
				view_promotion_promotion.setOnClickListener(this);
				view_preferential.setVisibility(View.VISIBLE);
			}

			if (!groupBuyPromotions.isEmpty()) {
				if (view_promotion_group_buy_promotion == null) {
					view_promotion_group_buy_promotion = LayoutInflater.from(mContext).inflate(R.layout.dd_eb_item_promotion, null, false);
					TextView tv_tag = (TextView) view_promotion_group_buy_promotion.findViewById(R.id.tv_tag);
					tv_tag.setText(R.string.eb_promotion_tab_group_buy);
					tv_tag.setBackgroundResource(R.drawable.dd_eb_preferential_green);
				}
				TextView tv_text = (TextView) view_promotion_group_buy_promotion.findViewById(R.id.tv_text);
				tv_text.setText(groupBuyPromotions.get(0).info);
				view_promotions.addView(view_promotion_group_buy_promotion);
				view_promotion_group_buy_promotion.setOnClickListener(this);
				view_preferential.setVisibility(View.VISIBLE);
			}

			if (!auctionPromotions.isEmpty()) {
				if (view_promotion_auction_promotions == null) {
					view_promotion_auction_promotions = LayoutInflater.from(mContext).inflate(R.layout.dd_eb_item_promotion, null, false);
					TextView tv_tag = (TextView) view_promotion_auction_promotions.findViewById(R.id.tv_tag);
					tv_tag.setText(R.string.eb_promotion_tab_auction);
					tv_tag.setBackgroundResource(R.drawable.dd_eb_preferential_yellow);
				}
				TextView tv_text = (TextView) view_promotion_auction_promotions.findViewById(R.id.tv_text);
				tv_text.setText(auctionPromotions.get(0).info);
				view_promotions.addView(view_promotion_auction_promotions);
				view_promotion_auction_promotions.setOnClickListener(this);
				view_preferential.setVisibility(View.VISIBLE);
			}

			if (!membersGroupPromotions.isEmpty()) {
				if (view_promotion_members_group_promotion == null) {
					view_promotion_members_group_promotion = LayoutInflater.from(mContext).inflate(R.layout.dd_eb_item_promotion, null, false);
					TextView tv_tag = (TextView) view_promotion_members_group_promotion.findViewById(R.id.tv_tag);
					tv_tag.setText(R.string.eb_promotion_tab_members_group);
					tv_tag.setBackgroundResource(R.drawable.dd_eb_preferential_yellow);
				}
				TextView tv_text = (TextView) view_promotion_members_group_promotion.findViewById(R.id.tv_text);
				tv_text.setText(membersGroupPromotions.get(0).info);
				view_promotions.addView(view_promotion_members_group_promotion);
				view_promotion_members_group_promotion.setOnClickListener(this);
				view_preferential.setVisibility(View.VISIBLE);
			}

			if (!memberDiscountPromotions.isEmpty()) {
				if (view_promotion_member_dicount_promotion == null) {
					view_promotion_member_dicount_promotion = LayoutInflater.from(mContext).inflate(R.layout.dd_eb_item_promotion, null, false);
					TextView tv_tag = (TextView) view_promotion_member_dicount_promotion.findViewById(R.id.tv_tag);
					tv_tag.setText(R.string.eb_promotion_tab_member_dicount);
					tv_tag.setBackgroundResource(R.drawable.dd_eb_preferential_yellow);
				}
				TextView tv_text = (TextView) view_promotion_member_dicount_promotion.findViewById(R.id.tv_text);
				tv_text.setText(memberDiscountPromotions.get(0).info);
				view_promotions.addView(view_promotion_member_dicount_promotion);
				view_promotion_member_dicount_promotion.setOnClickListener(this);
				view_preferential.setVisibility(View.VISIBLE);
			}

			if (!cashBackPromotions.isEmpty()) {
				if (view_promotion_cash_back_promotions == null) {
					view_promotion_cash_back_promotions = LayoutInflater.from(mContext).inflate(R.layout.dd_eb_item_promotion, null, false);
					TextView tv_tag = (TextView) view_promotion_cash_back_promotions.findViewById(R.id.tv_tag);
					tv_tag.setText(R.string.eb_promotion_tab_cash_back);
					tv_tag.setBackgroundResource(R.drawable.dd_eb_preferential_purple);
				}
				TextView tv_text = (TextView) view_promotion_cash_back_promotions.findViewById(R.id.tv_text);
				tv_text.setText(cashBackPromotions.get(0).info);
				view_promotions.addView(view_promotion_cash_back_promotions);
				view_promotion_cash_back_promotions.setOnClickListener(this);
				view_preferential.setVisibility(View.VISIBLE);
			}

			if (!promotionCoupons.isEmpty()) {
				// Coupon rows show a fixed text that is set only when the row is first inflated.
				if (view_promotion_coupons == null) {
					view_promotion_coupons = LayoutInflater.from(mContext).inflate(R.layout.dd_eb_item_promotion, null, false);
					TextView tv_tag = (TextView) view_promotion_coupons.findViewById(R.id.tv_tag);
					tv_tag.setText(R.string.eb_promotion_tab_coupons);
					tv_tag.setBackgroundResource(R.drawable.dd_eb_preferential_green);
					TextView tv_text = (TextView) view_promotion_coupons.findViewById(R.id.tv_text);
					tv_text.setText(R.string.eb_promotion_coupons_text);
				}
				view_promotions.addView(view_promotion_coupons);
				view_promotion_coupons.setOnClickListener(this);
				view_preferential.setVisibility(View.VISIBLE);
			}

			// Resetting lets the dialog pick up the promotion prices computed above.
			if (mDDCommoditySKUInfoDialog != null) {
				mDDCommoditySKUInfoDialog.resetPrice();
			}
		}

		// Opens the Youzan H5 page of the product for promotions that are shown there
		private boolean handleSpecialPromotionsByYouZan(List<DDPromotion> promotions) {
			// True is returned for kill-buy, auction, members-group and points-exchange, and the
			// first one found ends the loop. isLogin also sends a logged-out user to login.
			boolean handle = true;
			if (isLogin() && promotions != null && !promotions.isEmpty()) {
				// Each branch appends a path to the builder and returns right after loading.
				StringBuffer sb = new StringBuffer("https://h5.youzan.com/v2/");
				for (DDPromotion promotion : promotions) {
					if (promotion.isKillBuy()) {
						sb.append("seckill/").append(promotion.promotion_alias);
						loadProductH5Url(sb.toString());
						return handle;
					} else if (promotion.isAuction()) {
						sb.append("goods/").append(mDDCommodityBean.alias);
						loadProductH5Url(sb.toString());
						return handle;
					} else if (promotion.isMembersGroup()) {
						sb.append("goods/").append(mDDCommodityBean.alias);
						loadProductH5Url(sb.toString());
						return handle;
					} else if (promotion.isPointsExchange()) {
						sb.append("goods/").append(mDDCommodityBean.alias);
						loadProductH5Url(sb.toString());
						return handle;
					}
				}
			}
			return false;
		}

		/**
		 * Loads the page into the browser view and swaps it in place of the native detail block.
		 */
		private void loadProductH5Url(String url) {
			bbv_detail_web.loadUrl(url);
			view_detail.setVisibility(View.GONE);
			bbv_detail_web.setVisibility(View.VISIBLE);
		}

		/**
		 * Checks the same four kinds that handleSpecialPromotionsByYouZan acts on, but without
		 * calling isLogin or loading anything.
		 */
		private boolean isHandleSpecialPromotionsByYouZan(List<DDPromotion> promotions) {
			if (promotions != null && !promotions.isEmpty()) {
				for (DDPromotion promotion : promotions) {
					if (promotion.isKillBuy() || promotion.isAuction() || promotion.isMembersGroup() || promotion.isPointsExchange()) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * Strict less-than keeps the first key met on ties, in the map's own iteration order. For
		 * example {"11": 9.9, "12": 8.5} gives "12"; a null or empty map gives "".
		 */
		private String getMinPriceSkuId(Map<String, Float> skus) {
			String minPriceSkuId = "";
			if (skus != null && !skus.isEmpty()) {
				Set<String> keySet = skus.keySet();
				float minPrice = Float.MAX_VALUE;
				for (String key : keySet) {
					float price = skus.get(key);
					if (price < minPrice) {
						minPrice = price;
						minPriceSkuId = key;
					}
				}
			}
			return minPriceSkuId;
		}

		/**
		 * Tries the time discount, then the kill-buy, then the first group-buy. Within each, an
		 * exact SKU match wins, otherwise that promotion's cheapest SKU; values come from
		 * String.valueOf(Float), such as "8.5". No match at all gives "".
		 */
		private String getSkuPrice(String sku_id) {
			if (promotionTimeDiscount != null && promotionTimeDiscount.skus != null) {
				if (promotionTimeDiscount.skus.containsKey(sku_id)) {
					return String.valueOf(promotionTimeDiscount.skus.get(sku_id));
				}
				String minPriceSkuId = getMinPriceSkuId(promotionTimeDiscount.skus);
				if (!TextUtils.isEmpty(minPriceSkuId) && promotionTimeDiscount.skus.containsKey(minPriceSkuId)) {
					return String.valueOf(promotionTimeDiscount.skus.get(minPriceSkuId));
				}
			}

			if (killBuyPromotion != null && killBuyPromotion.skus != null) {
				if (killBuyPromotion.skus.containsKey(sku_id)) {
					return String.valueOf(killBuyPromotion.skus.get(sku_id));
				}
				String minPriceSkuId = getMinPriceSkuId(killBuyPromotion.skus);
				if (!TextUtils.isEmpty(minPriceSkuId) && killBuyPromotion.skus.containsKey(minPriceSkuId)) {
					return String.valueOf(killBuyPromotion.skus.get(minPriceSkuId));
				}
			}

			if (groupBuyPromotions != null && groupBuyPromotions.size() > 0) {
				DDPromotion promotion = groupBuyPromotions.get(0);
				if (promotion != null && promotion.skus != null) {
					if (promotion.skus.containsKey(sku_id)) {
						return String.valueOf(promotion.skus.get(sku_id));
					}
					String minPriceSkuId = getMinPriceSkuId(promotion.skus);
					if (!TextUtils.isEmpty(minPriceSkuId) && promotion.skus.containsKey(minPriceSkuId)) {
						return String.valueOf(promotion.skus.get(minPriceSkuId));
					}
				}
			}
			return "";
		}

		/**
		 * Without an id or a time discount, the commodity's base prices are shown. Otherwise the
		 * promotion price comes from its map, the original price from the matching SKU or else the
		 * commodity's current price, and a missing promotion price falls back to that original.
		 * For example SKU "12" at 8.5 with SKU price "10.00" shows 8.50 over 10.00.
		 */
		public void updateTimeDiscountSku(String sku_id) {
			DDPromotion promotion = promotionTimeDiscount;
			if (TextUtils.isEmpty(sku_id) || promotion == null) {
				setTimeDiscountPrice(mDDCommodityBean.unit_price.now, mDDCommodityBean.unit_price.origin);
				return;
			}
			String price = "";
			String ori_price = "";
			if (promotion.skus != null && promotion.skus.containsKey(sku_id)) {
				price = String.valueOf(promotion.skus.get(sku_id));
			}
			if (mDDCommodityBean.skus != null && mDDCommodityBean.skus.maps != null && !mDDCommodityBean.skus.maps.isEmpty()) {
				for (int i = 0; i < mDDCommodityBean.skus.maps.size(); i++) {
					DDSkuBean.DDSkuMapsBean bean = mDDCommodityBean.skus.maps.get(i);
					if (TextUtils.equals(String.valueOf(bean.sku_id), sku_id)) {
						ori_price = bean.price;
						break;
					}
				}
			}

			if (TextUtils.isEmpty(ori_price)) {
				ori_price = mDDCommodityBean.unit_price.now;
			}

			if (TextUtils.isEmpty(price)) {
				price = ori_price;
			}

			setTimeDiscountPrice(price, ori_price);
		}

		public void setTimeDiscountPrice(String skuId) {
			
		}
		
		
		/**
		 * The struck-through original is updated only when the two strings differ.
		 */
		public void setTimeDiscountPrice(String price, String ori_price) {
			tv_limited_price.setText(DDUtil.getTwoDecimalFormat(price));
			if (!TextUtils.equals(price, ori_price)) {
				tv_limited_origin_price.setText(getString(R.string.eb_common_price, DDUtil.getTwoDecimalFormat(ori_price)));
			}
		}

		/**
		 * Hours are not capped at 24: 90,061,000 ms gives 25 h, 1 min, 1 s and shows 25:01:01.
		 * Each part is zero-padded to two digits.
		 */
		private void setLimitTime(long time) {
			int hour = (int) (time / (60 * 60 * 1000));
			int min = (int) ((time % (60 * 60 * 1000)) / (60 * 1000));
			int sec = (int) (((time % (60 * 60 * 1000)) % (60 * 1000)) / 1000);

			String h = hour < 10 ? "0" + String.valueOf(hour) : String.valueOf(hour);
			String m = min < 10 ? "0" + String.valueOf(min) : String.valueOf(min);
			String s = sec < 10 ? "0" + String.valueOf(sec) : String.valueOf(sec);

			tv_limited_hour.setText(h);
			tv_limited_minutes.setText(m);
			tv_limited_seconds.setText(s);
		}

		/**
		 * Picks the first group-buy if any; else the time discount while it is proceeding; else
		 * whatever the kill helper chooses when a kill-buy exists; otherwise null.
		 */
		public DDPromotion getCartOrBuyPromotion() {
			DDPromotion ddPromotion = null;
			if (groupBuyPromotions != null && groupBuyPromotions.size() > 0) {
				ddPromotion = groupBuyPromotions.get(0);
			} else if (promotionTimeDiscount != null && promotionTimeDiscount.getPromotionState().isProceed()) {
				ddPromotion = promotionTimeDiscount;
			} else if (killBuyPromotion != null) {
				ddPromotion = mDDPromotionsKillHelper.getCartOrBuyPromotion();
			}
			return ddPromotion;
		}

		/**
		 * Both checks run, so a SKU change updates the time-discount price and the flash-sale
		 * helper independently.
		 */
		public void updateSku(String sku_id) {
			if (promotionTimeDiscount != null) {
				updateTimeDiscountSku(sku_id);
			}
			if (killBuyPromotion != null) {
				mDDPromotionsKillHelper.updateSku(sku_id);
			}
		}

		/**
		 * When the countdown ends, the finished phase's time is zeroed and the state is read
		 * again. An ended discount hides the limited views; one now proceeding runs
		 * initPromotions, which starts a new timer for its remaining time. The page data is then
		 * reloaded.
		 */
		class MyCountDownTimer extends CountDownTimer {

			public MyCountDownTimer(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);

			}

			@Override
			public void onTick(long millisUntilFinished) {
				setLimitTime(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				updatePromotionTimeDiscountAfterDownTimerFinish();

				if (promotionTimeDiscount.getPromotionState().isEnd()) {
					view_limited_tag.setVisibility(View.GONE);
					view_limited_price.setVisibility(View.GONE);
					view_price.setVisibility(View.VISIBLE);
					promotionTimeDiscount = null;
				} else if (promotionTimeDiscount.getPromotionState().isProceed()) {
					initPromotions();
				}

				loadComponentData();
			}

			private void updatePromotionTimeDiscountAfterDownTimerFinish() {
				// The first finish clears a non-zero start_time, ending the wait phase; a later
				// finish clears remain_time.
				if (!promotionTimeDiscount.isZeroByFloat(promotionTimeDiscount.start_time)) {//start_time != 0
					promotionTimeDiscount.start_time = 0;
				} else if (!promotionTimeDiscount.isZeroByFloat(promotionTimeDiscount.remain_time)) {//remain_time != 0
					promotionTimeDiscount.remain_time = 0;
				}
			}
		}
	}

	/**
	 * Measures every item up front and sums their sizes along the orientation, so the list reports
	 * its full content size to its parent instead of one viewport.
	 */
	class FullyLinearLayoutManager extends LinearLayoutManager {

		public FullyLinearLayoutManager(Context context) {
			super(context);
		}

		public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
			super(context, orientation, reverseLayout);
		}

		private int[] mMeasuredDimension = new int[2];

		@Override
		public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

			final int widthMode = View.MeasureSpec.getMode(widthSpec);
			final int heightMode = View.MeasureSpec.getMode(heightSpec);
			final int widthSize = View.MeasureSpec.getSize(widthSpec);
			final int heightSize = View.MeasureSpec.getSize(heightSpec);

			int width = 0;
			int height = 0;
			// In vertical mode heights add up and the width comes from item 0; for example rows of
			// 100, 200 and 150 px give a height of 450.
			for (int i = 0; i < getItemCount(); i++) {
				measureScrapChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), mMeasuredDimension);

				if (getOrientation() == HORIZONTAL) {
					width = width + mMeasuredDimension[0];
					if (i == 0) {
						height = mMeasuredDimension[1];
					}
				} else {
					height = height + mMeasuredDimension[1];
					if (i == 0) {
						width = mMeasuredDimension[0];
					}
				}
			}
			// Only EXACTLY replaces the computed size; AT_MOST and UNSPECIFIED keep the summed
			// size, which is not clamped to the given limit.
			switch (widthMode) {
			case View.MeasureSpec.EXACTLY:
				width = widthSize;
				break;
			case View.MeasureSpec.AT_MOST:
			case View.MeasureSpec.UNSPECIFIED:

			}

			switch (heightMode) {
			case View.MeasureSpec.EXACTLY:
				height = heightSize;
				break;
			case View.MeasureSpec.AT_MOST:
			case View.MeasureSpec.UNSPECIFIED:
			}

			setMeasuredDimension(width, height);
		}

		/**
		 * Takes the item's view from the recycler, measures it against the parent padding, adds
		 * its margins, and returns it to the recycler. An exception is printed and leaves the
		 * array as it was, so that item counts with the previous item's size.
		 */
		private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
			try {
				if (position < getItemCount()) {
					View view = recycler.getViewForPosition(position);
					if (view != null) {
						RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
						int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
						int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);
						view.measure(childWidthSpec, childHeightSpec);
						measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
						measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
						recycler.recycleView(view);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Fetches shop tags only when EBContext.isEC is false and isYouZan is true, and shows them as
	 * text children of view_tags.
	 */
	class ShopTagHelper {
		
		ViewGroup view_tags;
		Context mContext;

		public ShopTagHelper(Context context, ViewGroup view_tags) {
			mContext = context;
			this.view_tags = view_tags;
		}
		
		private void getShopTag() {
			if (!EBContext.isEC()) {
				if (EBContext.isYouZan()) {
					getYouzanShopTag();
				}
			}
		}

		private void getYouzanShopTag() {
			DDCommodityRest.getYouzanShopTags(new ObjectRCB<JSONArray>() {

				@Override
				public void onSuccess(JSONArray data) {
					
					try {
						// Existing children are reused by index, missing ones are inflated, and
						// extras are removed. For example 5 children and 3 tags removes 2 views
						// from index 3. An empty array hides the container.
						if (data.length() > 0) {
							view_tags.setVisibility(View.VISIBLE);
							for (int i = 0; i < data.length(); i++) {
								TextView tv_tag = (TextView)view_tags.getChildAt(i);
								if(tv_tag == null){
									tv_tag = (TextView) LayoutInflater.from(mContext).inflate(R.layout.dd_eb_view_shop_tag, null);
									view_tags.addView(tv_tag);
								}
								tv_tag.setText(data.getString(i));
							}
							if(view_tags.getChildCount() > data.length()){
								view_tags.removeViews(data.length(), view_tags.getChildCount() - data.length());
							}
						}else{
							view_tags.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
				}

				@Override
				public void onError(NetCode code) {

				}
			});
		}
	}

}
