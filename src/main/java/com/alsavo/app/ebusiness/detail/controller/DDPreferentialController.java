/*
 * Fetches a product's promotions, sorts them into one slot or list per kind, and shows them on the
 * detail page as tag rows, a time-discount countdown or a flash-sale bar. getPromotions picks the
 * backend by shop mode. Both response handlers refill the shared promotions list and call
 * initPromotions, which rebuilds every slot and tag from scratch. The slots then answer SKU price
 * lookups and the cart/buy promotion choice, and the countdown asks the data controller to reload
 * when it ends. The data controller must be set before getPromotions, and setViews must be called
 * before any response arrives.
 */
package com.alsavo.app.ebusiness.detail.controller;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsavo.app.ebusiness.bean.DDPromotion;
import com.alsavo.app.ebusiness.callback.OnLoadWebViewCallback;
import com.alsavo.app.ebusiness.context.EBContext;
import com.alsavo.app.ebusiness.detail.DDPromotionsKillHelper;
import com.alsavo.app.ebusiness.rest.DDCommodityRest;
import com.alsavo.base.http.v2.res.ArrayRCB;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.log.DDLog;
import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.commons.v2.bean.DDSkuBean;
import com.alsavo.ebusiness.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DDPreferentialController {

    /**
     * Supplies the commodity bean (unit price, alias) and the reload hook; getPromotions throws if
     * it was never set.
     */
    private DDCommodityDetailDataController mDDCommodityDetailDataController;
    /**
     * Receives the H5 page address built for special promotions in the isYouZan mode. When it is
     * null the address is dropped, but the caller still treats the promotion as handled.
     */
    private OnLoadWebViewCallback mLoadWebViewCallback;
    /**
     * The page that owns the displayed price; it is optional and every use is null-checked.
     */
    private OnPreferentialCallback mPreferentialCallback;

    public void setDDCommodityDetailDataController(DDCommodityDetailDataController ddCommodityDetailDataController) {
        this.mDDCommodityDetailDataController = ddCommodityDetailDataController;
    }

    public void setLoadWebViewCallback(OnLoadWebViewCallback callback) {
        this.mLoadWebViewCallback = callback;
    }

    public void setPreferentialCallback(OnPreferentialCallback callback) {
        this.mPreferentialCallback = callback;
    }

    private Context mContext;
    /**
     * Container that initPromotions empties and refills on every load; it is dereferenced without
     * a check, so setViews must come first.
     */
    private ViewGroup view_promotions;

    /** The page's parents of the promotion tags and of the flash-sale bar. */
    public void setViews(ViewGroup promotionsView, ViewGroup killParentView) {
        view_promotions = promotionsView;
        mDDPromotionsKillHelper.setParentView(killParentView);
    }

    /**
     * All lists are created here and afterwards only cleared. Getters such as getPromotionCoupons
     * therefore never return null and return the same list object across loads.
     */
    public DDPreferentialController(Context context) {
        this.mContext = context;
        promotions = new ArrayList<>();
        promotionCoupons = new ArrayList<>();
        promotionReachDiscounts = new ArrayList<>();
        promotionPromotions = new ArrayList<>();
        groupBuyPromotions = new ArrayList<>();
        auctionPromotions = new ArrayList<>();
        membersGroupPromotions = new ArrayList<>();
        memberDiscountPromotions = new ArrayList<>();
        cashBackPromotions = new ArrayList<>();
        mDDPromotionsKillHelper = new DDPromotionsKillHelper(mContext);
    }

    public void onResume() {
        // Coming back to the page in a YouZan shop, a product with one of the YouZan H5 promotions
        // needs a logged-in user. Without login the activity is closed; with login the H5 page is
        // opened again.
        if (EBContext.isYouZan() && isHandleSpecialPromotionsByYouZan(promotions)) {
            if (!DDMemberManager.isLogin()) {
                // Only an Activity that is not already finishing is finished, so a repeated
                // onResume does not finish it twice.
                if (mContext != null && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                    ((Activity) mContext).finish();
                }
            } else {
                handleSpecialPromotionsByYouZan(promotions);
            }
        }
    }

    /**
     * Cancels the time discount and flash sale countdowns when the page is destroyed, so neither
     * reloads data or touches views afterwards.
     */
    public void onDestroy() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        mDDPromotionsKillHelper.onDestroy();
    }

    /**
     * Raw server list, sorted in place by DDPromotion's own ordering; every slot below is derived
     * from it.
     */
    private List<DDPromotion> promotions;//所有的优惠
    /**
     * A single slot: when several time discounts arrive, the last one in sorted order wins. The
     * flash-sale slot below behaves the same way.
     */
    private DDPromotion promotionTimeDiscount;//限时折扣(商详)
    private DDPromotion killBuyPromotion;//限时抢购 (商详)
    private List<DDPromotion> promotionReachDiscounts;//满额折扣
    private List<DDPromotion> promotionPromotions;//优惠活动
    private List<DDPromotion> groupBuyPromotions;//团购
    private List<DDPromotion> auctionPromotions;//拍卖
    private List<DDPromotion> membersGroupPromotions;//会员拼团
    private List<DDPromotion> memberDiscountPromotions;//会员折扣
    private List<DDPromotion> cashBackPromotions;//返现
    /**
     * Coupons get a fixed tag text; their info field is not shown.
     */
    private List<DDPromotion> promotionCoupons;//优惠券
    /**
     * Returns the live list, so callers see it cleared and refilled by the next load.
     */
    public List<DDPromotion> getPromotionCoupons() {
        return promotionCoupons;
    }

    /**
     * Implemented by the page. getSkuPrice(null) gives the price to show before any SKU is chosen,
     * and setPrice pushes it together with the commodity's origin price. resetPrice runs at the
     * end of every load that does not hit a special promotion.
     */
    public interface OnPreferentialCallback {
        void setPrice(String skuPrice, String originPrice);

        void resetPrice();

        String getSkuPrice(DDSkuBean.DDSkuMapsBean ddSkuMapsBean);
    }

    private DDPromotionsKillHelper mDDPromotionsKillHelper;

    /**
     * Stores productId and chooses the backend by shop mode; in neither mode nothing is requested.
     */
    public void getPromotions(String productId) {
        if (mDDCommodityDetailDataController == null) {
            throw new NullPointerException("mDDCommodityDetailDataController不能为null");
        }
        this.productId = productId;
        if (EBContext.isEC()) {
            getPromotionsByNative(productId);
        } else if (EBContext.isYouZan()) {
            getPromotionsByYouzan(productId);
        }
    }

    /**
     * A null result keeps the previous list but still rebuilds the views from it. Errors are
     * ignored, so the views stay as they were last built.
     */
    public void getPromotionsByNative(String productId) {
        DDCommodityRest.getPromotions(productId, new ArrayRCB<DDPromotion>() {
            @Override
            public void onSuccess(ArrayList<DDPromotion> t) {
                if (t != null) {
                    promotions.clear();
                    promotions.addAll(t);
                }
                initPromotions();
            }

            @Override
            public void onError(NetCode netCode) {

            }
        });
    }

    /**
     * Same flow as the native request, except that errors are logged.
     */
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
            public void onError(NetCode netCode) {
                DDLog.e(netCode.msg);
            }
        });
    }

    /**
     * Last id passed to getPromotions.
     */
    private String productId;

    /**
     * Sorting first fixes which entry is get(0) for each kind. Every slot is reset and
     * view_promotions emptied before anything is added. This matters because a reused tag view
     * still attached to its parent would make addView throw IllegalStateException.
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
        view_promotions.removeAllViews();
        if (promotions != null && !promotions.isEmpty()) {
            // A special promotion in isYouZan mode skips the slots entirely. The method returns
            // with all slots empty and views removed, and resetPrice is not called. It returns
            // even when the user is not logged in and nothing is opened.
            if (EBContext.isYouZan() && isHandleSpecialPromotionsByYouZan(promotions)) {
                handleSpecialPromotionsByYouZan(promotions);
                return;
            }
            // Each promotion lands in at most one slot: the first test in this chain that matches.
            // Flash sale, auction and members group are kept only in EC mode, and kinds not listed
            // here, such as points exchange, are dropped.
            for (DDPromotion promotion : promotions) {
                if (promotion.isTimeDiscounts()) {//限时折扣
                    promotionTimeDiscount = promotion;
                } else if (promotion.isKillBuy()) {//限时抢购
                    if (EBContext.isEC()) {
                        killBuyPromotion = promotion;
                    }
                } else if (promotion.isReachDiscount()) {//满额折扣
                    promotionReachDiscounts.add(promotion);
                } else if (promotion.isPromotions()) {//优惠活动
                    promotionPromotions.add(promotion);
                } else if (promotion.isCoupon()) {//优惠券
                    promotionCoupons.add(promotion);
                } else if (promotion.isGroupBuy()) {//团购
                    groupBuyPromotions.add(promotion);
                } else if (promotion.isAuction()) {//拍卖
                    if (EBContext.isEC()) {
                        auctionPromotions.add(promotion);
                    }
                } else if (promotion.isMembersGroup()) {//拼团
                    if (EBContext.isEC()) {
                        membersGroupPromotions.add(promotion);
                    }
                } else if (promotion.isMemberDicount()) {//会员折扣
                    memberDiscountPromotions.add(promotion);
                } else if (promotion.isCashBack()) {//返现
                    cashBackPromotions.add(promotion);
                }
            }
            // The price is set only when the list is non-empty and the commodity bean and its
            // unit_price already exist; otherwise only resetPrice at the end runs.
            if (mPreferentialCallback != null) {
                String skuPrice = mPreferentialCallback.getSkuPrice(null);
                if (mDDCommodityDetailDataController != null && mDDCommodityDetailDataController.getDDCommodityBean() != null && mDDCommodityDetailDataController.getDDCommodityBean().unit_price != null) {
                    String originUnitPrice = mDDCommodityDetailDataController.getDDCommodityBean().unit_price.origin;
                    //设置原价
                    mPreferentialCallback.setPrice(skuPrice, originUnitPrice);
                }
            }
        }
        // The time discount takes precedence, so when both exist only the countdown starts and the
        // flash-sale bar is not started. getRemainTime is in seconds, e.g. 90 becomes 90000 ms.
        // Any earlier countdown is cancelled first so only one runs.
        if (promotionTimeDiscount != null) {//限时折扣
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }
            long times = promotionTimeDiscount.getRemainTime() * 1000L;
            mCountDownTimer = new MyCountDownTimer(times, 500);
            mCountDownTimer.start();
        } else if (killBuyPromotion != null) {
            //限时抢购
            mDDPromotionsKillHelper.setCommodity(mDDCommodityDetailDataController.getDDCommodityBean());
            mDDPromotionsKillHelper.setPromotion(killBuyPromotion);
            mDDPromotionsKillHelper.startKill();
        }
        if (!promotionReachDiscounts.isEmpty()) {//满额折扣
            // Each tag view is inflated once and then reused, and later loads only replace its
            // text. It is added to the page's view_promotions.
            if (view_promotion_reach_discounts == null) {
                view_promotion_reach_discounts = LayoutInflater.from(mContext).inflate(R.layout.dd_eb_item_promotion, null, false);
                TextView tv_tag = (TextView) view_promotion_reach_discounts.findViewById(R.id.tv_tag);
                tv_tag.setText(R.string.eb_promotion_tab_reach_discounts);
                tv_tag.setBackgroundResource(R.drawable.dd_eb_preferential_red);
            }
            TextView tv_text = (TextView) view_promotion_reach_discounts.findViewById(R.id.tv_text);
            // Only the first entry after sorting is shown; other promotions of the same kind get
            // no row.
            tv_text.setText(promotionReachDiscounts.get(0).info);
            view_promotions.addView(view_promotion_reach_discounts);
        }
        // Tags are appended in this fixed code order (reach discount, promotions, group buy,
        // auction, members group, member discount, cash back, coupons), whatever the sorted order
        // of the promotions.
        if (!promotionPromotions.isEmpty()) {//优惠活动
            if (view_promotion_promotion == null) {
                view_promotion_promotion = LayoutInflater.from(mContext).inflate(R.layout.dd_eb_item_promotion, null, false);
                TextView tv_tag = (TextView) view_promotion_promotion.findViewById(R.id.tv_tag);
                tv_tag.setText(R.string.eb_promotion_tab_promotions);
                tv_tag.setBackgroundResource(R.drawable.dd_eb_preferential_yellow);
            }
            TextView tv_text = (TextView) view_promotion_promotion.findViewById(R.id.tv_text);
            tv_text.setText(promotionPromotions.get(0).info);
            view_promotions.addView(view_promotion_promotion);
        }
        if (!groupBuyPromotions.isEmpty()) {//团购
            if (view_promotion_group_buy_promotion == null) {
                view_promotion_group_buy_promotion = LayoutInflater.from(mContext).inflate(R.layout.dd_eb_item_promotion, null, false);
                TextView tv_tag = (TextView) view_promotion_group_buy_promotion.findViewById(R.id.tv_tag);
                tv_tag.setText(R.string.eb_promotion_tab_group_buy);
                tv_tag.setBackgroundResource(R.drawable.dd_eb_preferential_green);
            }
            TextView tv_text = (TextView) view_promotion_group_buy_promotion.findViewById(R.id.tv_text);
            tv_text.setText(groupBuyPromotions.get(0).info);
            view_promotions.addView(view_promotion_group_buy_promotion);
        }
        if (!auctionPromotions.isEmpty()) {//拍卖
            if (view_promotion_auction_promotions == null) {
                view_promotion_auction_promotions = LayoutInflater.from(mContext).inflate(R.layout.dd_eb_item_promotion, null, false);
                TextView tv_tag = (TextView) view_promotion_auction_promotions.findViewById(R.id.tv_tag);
                tv_tag.setText(R.string.eb_promotion_tab_auction);
                tv_tag.setBackgroundResource(R.drawable.dd_eb_preferential_yellow);
            }
            TextView tv_text = (TextView) view_promotion_auction_promotions.findViewById(R.id.tv_text);
            tv_text.setText(auctionPromotions.get(0).info);
            view_promotions.addView(view_promotion_auction_promotions);
        }
        if (!membersGroupPromotions.isEmpty()) {//拼团
            if (view_promotion_members_group_promotion == null) {
                view_promotion_members_group_promotion = LayoutInflater.from(mContext).inflate(R.layout.dd_eb_item_promotion, null, false);
                TextView tv_tag = (TextView) view_promotion_members_group_promotion.findViewById(R.id.tv_tag);
                tv_tag.setText(R.string.eb_promotion_tab_members_group);
                tv_tag.setBackgroundResource(R.drawable.dd_eb_preferential_yellow);
            }
            TextView tv_text = (TextView) view_promotion_members_group_promotion.findViewById(R.id.tv_text);
            tv_text.setText(membersGroupPromotions.get(0).info);
            view_promotions.addView(view_promotion_members_group_promotion);
        }
        if (!memberDiscountPromotions.isEmpty()) {//会员折扣
            if (view_promotion_member_dicount_promotion == null) {
                view_promotion_member_dicount_promotion = LayoutInflater.from(mContext).inflate(R.layout.dd_eb_item_promotion, null, false);
                TextView tv_tag = (TextView) view_promotion_member_dicount_promotion.findViewById(R.id.tv_tag);
                tv_tag.setText(R.string.eb_promotion_tab_member_dicount);
                tv_tag.setBackgroundResource(R.drawable.dd_eb_preferential_yellow);
            }
            TextView tv_text = (TextView) view_promotion_member_dicount_promotion.findViewById(R.id.tv_text);
            tv_text.setText(memberDiscountPromotions.get(0).info);
            view_promotions.addView(view_promotion_member_dicount_promotion);
        }
        if (!cashBackPromotions.isEmpty()) {//返现
            if (view_promotion_cash_back_promotions == null) {
                view_promotion_cash_back_promotions = LayoutInflater.from(mContext).inflate(R.layout.dd_eb_item_promotion, null, false);
                TextView tv_tag = (TextView) view_promotion_cash_back_promotions.findViewById(R.id.tv_tag);
                tv_tag.setText(R.string.eb_promotion_tab_cash_back);
                tv_tag.setBackgroundResource(R.drawable.dd_eb_preferential_purple);
            }
            TextView tv_text = (TextView) view_promotion_cash_back_promotions.findViewById(R.id.tv_text);
            tv_text.setText(cashBackPromotions.get(0).info);
            view_promotions.addView(view_promotion_cash_back_promotions);
        }
        // Unlike the other tags, the coupon row's text is set once at inflation to a fixed string,
        // so later loads only re-add the view.
        if (!promotionCoupons.isEmpty()) {//优惠券
            if (view_promotion_coupons == null) {
                view_promotion_coupons = LayoutInflater.from(mContext).inflate(R.layout.dd_eb_item_promotion, null, false);
                TextView tv_tag = (TextView) view_promotion_coupons.findViewById(R.id.tv_tag);
                tv_tag.setText(R.string.eb_promotion_tab_coupons);
                tv_tag.setBackgroundResource(R.drawable.dd_eb_preferential_green);
                TextView tv_text = (TextView) view_promotion_coupons.findViewById(R.id.tv_text);
                tv_text.setText(R.string.eb_promotion_coupons_text);
            }
            view_promotions.addView(view_promotion_coupons);
        }
        // Runs after every non-special load, including an empty one, so the page can drop a
        // promotional price that no longer applies.
        if (mPreferentialCallback != null) {
            mPreferentialCallback.resetPrice();
        }
    }

    private View view_promotion_reach_discounts;//优惠- 满额折扣
    private View view_promotion_promotion;//优惠- 优惠活动
    private View view_promotion_group_buy_promotion;//优惠- 团购
    private View view_promotion_members_group_promotion;//优惠- 拼团
    private View view_promotion_member_dicount_promotion;//优惠- 会员折扣
    private View view_promotion_cash_back_promotions;//优惠- 返现
    private View view_promotion_coupons;//优惠- 优惠券
    private View view_promotion_auction_promotions;//拍卖

    /**
     * The only countdown for the time discount; it is replaced on each load and cleared in
     * onDestroy.
     */
    private MyCountDownTimer mCountDownTimer;

    /**
     * Ticks every 500 ms but does nothing per tick; only the end matters.
     */
    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Clearing the slot on expiry makes getSkuPrice and getCartOrBuyPromotion stop using
            // the discount before the data controller reloads the page data.
            promotionTimeDiscount = null;
            loadComponentData();
        }
    }

    /**
     * 有赞的特殊处理的promotions 进入h5界面
     */
    private boolean handleSpecialPromotionsByYouZan(List<DDPromotion> promotions) {
        // Does nothing and returns false without login or without promotions. Otherwise the first
        // promotion in list order that is a flash sale, auction, members group or points exchange
        // decides the page. A flash sale uses the promotion's own alias under the seckill path;
        // the others use the commodity alias under the goods path. It returns true once the
        // address is passed on, even if no web view callback is set.
        if (DDMemberManager.isLogin() && promotions != null && !promotions.isEmpty()) {
            StringBuffer sbUrl = new StringBuffer("https://h5.youzan.com/v2/");
            for (DDPromotion promotion : promotions) {
                if (promotion.isKillBuy()) {//限时抢购
                    sbUrl.append("seckill/").append(promotion.promotion_alias);
                    loadProductH5Url(sbUrl.toString());
                    return true;
                } else if (promotion.isAuction()) {//拍卖
                    sbUrl.append("goods/");
                    // The commodity bean is read here without a null check, so it must already be
                    // loaded.
                    sbUrl.append(mDDCommodityDetailDataController.getDDCommodityBean().alias);
                    loadProductH5Url(sbUrl.toString());
                    return true;
                } else if (promotion.isMembersGroup()) {//拼团
                    sbUrl.append("goods/");
                    sbUrl.append(mDDCommodityDetailDataController.getDDCommodityBean().alias);
                    loadProductH5Url(sbUrl.toString());
                    return true;
                } else if (promotion.isPointsExchange()) {//积分兑换
                    sbUrl.append("goods/");
                    sbUrl.append(mDDCommodityDetailDataController.getDDCommodityBean().alias);
                    loadProductH5Url(sbUrl.toString());
                    return true;
                }
            }
        }
        return false;
    }

    private void loadProductH5Url(String url) {
        if (mLoadWebViewCallback != null) {
            mLoadWebViewCallback.loadUrl(url);
        }
    }

    /**
     * 是否为有赞的特殊处理的promotions
     */
    private boolean isHandleSpecialPromotionsByYouZan(List<DDPromotion> promotions) {
        // Checks the same four kinds as handleSpecialPromotionsByYouZan but without the login
        // check, so onResume can detect a logged-out user on such a product.
        if (promotions != null && !promotions.isEmpty()) {
            for (DDPromotion promotion : promotions) {
                if (promotion.isKillBuy() || promotion.isAuction() || promotion.isMembersGroup() || promotion.isPointsExchange()) {//限时抢购
                    //拍卖 //拼团 //积分兑换
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Linear scan for the lowest price. It returns an empty string for a null or empty map, and on
     * equal prices it keeps the first key in keySet iteration order. Example: {"a": 9.9, "b": 5.0}
     * returns "b".
     */
    private String getMinPriceSkuId(Map<String, Float> skus) {
        String skuId = "";
        if (skus != null && !skus.isEmpty()) {
            Set<String> skuIds = skus.keySet();
            float minSkuPrice = Float.MAX_VALUE;
            for (String tempSkuId : skuIds) {
                float tempSkuPrice = skus.get(tempSkuId);
                if (tempSkuPrice < minSkuPrice) {
                    minSkuPrice = tempSkuPrice;
                    skuId = tempSkuId;
                }
            }
        }
        return skuId;
    }

    /**
     * Looks up a promotional price in priority order: time discount, then flash sale, then the
     * first group buy. Within one promotion, the exact skuId wins; otherwise the cheapest SKU's
     * price is used. Example: skuId "c" with {"a": 9.9, "b": 5.0} gives "5.0". Returns an empty
     * string when no promotion carries SKU prices.
     */
    public String getSkuPrice(String skuId) {
        if (promotionTimeDiscount != null && promotionTimeDiscount.skus != null) {
            if (promotionTimeDiscount.skus.containsKey(skuId)) {
                return String.valueOf(promotionTimeDiscount.skus.get(skuId));
            } else {
                String minPriceSkuId = getMinPriceSkuId(promotionTimeDiscount.skus);
                if (!TextUtils.isEmpty(minPriceSkuId) && promotionTimeDiscount.skus.containsKey(minPriceSkuId)) {
                    return String.valueOf(promotionTimeDiscount.skus.get(minPriceSkuId));
                }
            }
        }
        if (killBuyPromotion != null && killBuyPromotion.skus != null) {
            if (killBuyPromotion.skus.containsKey(skuId)) {
                return String.valueOf(killBuyPromotion.skus.get(skuId));
            } else {
                String minPriceSkuId = getMinPriceSkuId(killBuyPromotion.skus);
                if (!TextUtils.isEmpty(minPriceSkuId) && killBuyPromotion.skus.containsKey(minPriceSkuId)) {
                    return String.valueOf(killBuyPromotion.skus.get(minPriceSkuId));
                }
            }
        }
        if (groupBuyPromotions != null && groupBuyPromotions.size() > 0) {
            DDPromotion groupBuyPromotion = groupBuyPromotions.get(0);
            if (groupBuyPromotion != null && groupBuyPromotion.skus != null) {
                if (groupBuyPromotion.skus.containsKey(skuId)) {
                    return String.valueOf(groupBuyPromotion.skus.get(skuId));
                } else {
                    String minPriceSkuId = getMinPriceSkuId(groupBuyPromotion.skus);
                    if (!TextUtils.isEmpty(minPriceSkuId) && groupBuyPromotion.skus.containsKey(minPriceSkuId)) {
                        return String.valueOf(groupBuyPromotion.skus.get(minPriceSkuId));
                    }
                }
            }
        }
        return "";
    }

    /**
     * 获取用在加入购物车和 buy的促销信息
     */
    public DDPromotion getCartOrBuyPromotion() {
        if (groupBuyPromotions != null && groupBuyPromotions.size() > 0) {
            return groupBuyPromotions.get(0);
        } else if (promotionTimeDiscount != null) {
            return promotionTimeDiscount;
        } else if (killBuyPromotion != null) {
            return killBuyPromotion;
        }
        return null;
    }

    /**
     * Null-safe forward used when the time-discount countdown finishes.
     */
    private void loadComponentData() {
        if (mDDCommodityDetailDataController != null) {
            mDDCommodityDetailDataController.loadComponentData();
        }
    }

}
