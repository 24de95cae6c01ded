/*
 * Drives a flash-sale bar pinned to the bottom of a parent layout, showing a SKU's sale price, its
 * struck-through original price and a countdown. The expected order is construct, setParentView to
 * attach the hidden bar, setCommodity, then setPromotion and startKill. The price code reads
 * commodityBean without a null check. The countdown first runs for start_time seconds, then for
 * remain_time seconds, then hides the bar. Each finish also asks the server for promotions and
 * restarts with any kill-buy one it finds. getCartOrBuyPromotion hands out the promotion only
 * during the running sale phase.
 */
package com.alsavo.app.ebusiness.detail;

import android.content.Context;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.app.ebusiness.bean.DDPromotion;
import com.alsavo.app.ebusiness.rest.DDCommodityRest;
import com.alsavo.base.http.v2.res.ArrayRCB;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.commons.v2.bean.DDCommodityBean;
import com.alsavo.commons.v2.bean.DDSkuBean;
import com.alsavo.ebusiness.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DDPromotionsKillHelper {
    private Context mContext;
    private ViewGroup parentView;
    private View root_view;

    @InjectByName
    private TextView tv_detail_tips;

    @InjectByName
    private TextView tv_limited_kill_price;
    @InjectByName
    private TextView tv_limited_kill_origin_price;

    @InjectByName
    private TextView tv_limited_kill_hour;
    @InjectByName
    private TextView tv_limited_kill_minutes;
    @InjectByName
    private TextView tv_limited_kill_seconds;

    /**
     * Read without null checks in updateSku and onFinishTime, so it must be set before either
     * runs.
     */
    private DDCommodityBean commodityBean;
    private DDPromotion promotion;

    public DDPromotionsKillHelper(Context context) {
        this.mContext = context;
        // Inflated without a parent. setParentView attaches it later.
        root_view = LayoutInflater.from(mContext).inflate(R.layout.dd_eb_item_detail_kill, null, false);
        Injection.init2(this, root_view);
        // setFlags replaces all of the paint's flags, so anti-aliasing is set again next to the
        // strike-through.
        tv_limited_kill_origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
        // The bar is aligned to the parent's bottom edge and stays hidden until resetView finds a
        // phase to count.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.alignWithParent = true;
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parentView.addView(root_view, lp);
        root_view.setVisibility(View.GONE);
    }

    public void setPromotion(DDPromotion promotion) {
        this.promotion = promotion;
        setData();
    }

    private void setData() {
        // Selects the SKU with the lowest sale price in the promotion. If there is none, the empty
        // id makes updateSku use the commodity prices.
        updateSku(getMinPriceSkuId());
    }

    public void updateSku(String skuId) {
        // A missing SKU id or promotion falls through to the commodity's current and original
        // prices.
        if (!TextUtils.isEmpty(skuId) && promotion != null) {
            String price = "";
            String ori_price = "";
            if (promotion.skus != null && promotion.skus.containsKey(skuId)) {
                price = String.valueOf(promotion.skus.get(skuId));
            }

            // The original price comes from the commodity SKU whose id, turned into text, matches.
            // For example, promotion skus {"a": 9.9} with commodity SKU "a" priced "19.9" gives
            // setPrice("9.9", "19.9").
            if (commodityBean.skus != null && commodityBean.skus.maps != null && !commodityBean.skus.maps.isEmpty()) {
                for (int i = 0; i < commodityBean.skus.maps.size(); i++) {
                    DDSkuBean.DDSkuMapsBean bean = commodityBean.skus.maps.get(i);
                    if (TextUtils.equals(String.valueOf(bean.sku_id), skuId)) {
                        ori_price = bean.price;
                        break;
                    }
                }
            }

            if (TextUtils.isEmpty(ori_price)) {
                // A SKU not found in the commodity list uses the commodity's current unit price as
                // its original price.
                ori_price = commodityBean.unit_price.now;
            }

            // A SKU without a sale price shows its original price, so the strike-through line is
            // cleared.
            if (TextUtils.isEmpty(price)) {
                price = ori_price;
            }

            setPrice(price, ori_price);
        } else {
            setPrice(commodityBean.unit_price.now, commodityBean.unit_price.origin);
        }
    }

    public void setPrice(String price, String ori_price) {
        tv_limited_kill_price.setText(price);
        // The original-price text is only set when it differs; otherwise it is cleared.
        if (!TextUtils.equals(price, ori_price)) {
            // The original price is passed as the format argument of eb_common_price.
            tv_limited_kill_origin_price.setText(mContext.getString(R.string.eb_common_price, ori_price));
        } else {
            tv_limited_kill_origin_price.setText("");
        }
    }

    /**
     * Holds the one running countdown, or null while none runs.
     */
    private MyCountDownTimer mMyCountDownTimer;

    public void startKill() {
        // The old timer is cancelled first, so at most one countdown ticks at a time.
        if (mMyCountDownTimer != null) {
            mMyCountDownTimer.cancel();
            mMyCountDownTimer = null;
        }

        if (resetView()) {
            long time;
            // Counts down the phase that resetView chose and zeroes that field, so the next
            // startKill moves on. With start_time 30 and remain_time 3600, the bar counts 30 s
            // with the start tip, then 3600 s with the end tip, and is hidden once both are zero.
            if (promotion.start_time <= 0) {
                time = (long) promotion.remain_time;
                promotion.remain_time = 0;
            } else {
                time = (long) promotion.start_time;
                promotion.start_time = 0;
            }
            // The phase fields are treated as seconds, and CountDownTimer takes milliseconds.
            time = time * 1000;
            mMyCountDownTimer = new MyCountDownTimer(time, 500);
            mMyCountDownTimer.start();
            // Shows the full duration at once, before the first tick arrives.
            setLimitTime(time);
        }
    }

    /**
     * Cancels the countdown when the page is destroyed, so no tick or finish reaches its views
     * or the server afterwards.
     */
    public void onDestroy() {
        if (mMyCountDownTimer != null) {
            mMyCountDownTimer.cancel();
            mMyCountDownTimer = null;
        }
    }

    private boolean resetView() {
        root_view.setVisibility(View.VISIBLE);
        // Chooses the tip text from whichever phase is left. Returning false means nothing is left
        // to count, and the bar is hidden.
        if (promotion.start_time > 0) {
            tv_detail_tips.setText(tv_detail_tips.getResources().getText(R.string.eb_commodity_time_limited_countdown_kill_start));
        } else if (promotion.remain_time > 0) {
            tv_detail_tips.setText(tv_detail_tips.getResources().getText(R.string.eb_commodity_time_limited_countdown_kill_end));
        } else {
            root_view.setVisibility(View.GONE);
            return false;
        }
        return true;
    }

    private void setLimitTime(long time) {
        // For example, 3725000 ms gives 1 hour, a remainder of 125000 ms, 2 minutes, a remainder
        // of 5000 ms and 5 seconds, shown as 01, 02, 05. Hours are not capped, so 100 hours shows
        // as 100.
        int hour = (int) (time / (1000 * 60 * 60));
        long minLastTime = time % (1000 * 60 * 60);//通过上面的计算后，time（时间总长）已经和小时没有关系了，分、秒就可以通过time得到。这里是获取“分钟余数”。
        int min = (int) (minLastTime / (1000 * 60));
        long secLastTime = minLastTime % (1000 * 60);//获取秒数的余数
        int sec = (int) (secLastTime / 1000);

        String h;
        String m;
        String s;
        // Values below ten get a leading zero so each field keeps two digits.
        if (hour < 10) {
            h = "0" + String.valueOf(hour);
        } else {
            h = String.valueOf(hour);
        }

        if (min < 10) {
            m = "0" + String.valueOf(min);
        } else {
            m = String.valueOf(min);
        }

        if (sec < 10) {
            s = "0" + String.valueOf(sec);
        } else {
            s = String.valueOf(sec);
        }

        tv_limited_kill_hour.setText(h);
        tv_limited_kill_minutes.setText(m);
        tv_limited_kill_seconds.setText(s);
    }

    public void setCommodity(DDCommodityBean commodityBean) {
        this.commodityBean = commodityBean;
    }

    public DDPromotion getCartOrBuyPromotion() {
        // Both phase fields are zero only after startKill has begun the remain_time phase. So the
        // promotion is returned only while the bar shows that running sale.
        if (promotion != null && root_view.getVisibility() == View.VISIBLE && promotion.remain_time == 0 && promotion.start_time == 0) {
            return promotion;
        }
        return null;
    }

    private void onFinishTime() {
        // Moves to the next phase, or hides the bar when both phases are used up.
        startKill();

        //秒杀结束后再次调取接口查看，是否有下一个秒杀
        // The bar runs in EC shops only (kill_buy is native there), so the EC promotions are asked.
        DDCommodityRest.getPromotions(commodityBean.id, new ArrayRCB<DDPromotion>() {
            @Override
            public void onSuccess(ArrayList<DDPromotion> t) {
                // Each kill-buy promotion found replaces the current one and restarts the
                // countdown. startKill cancels the previous timer, so with several matches the
                // last one is the one left counting.
                if (t != null) {
                    for (DDPromotion promotion : t) {
                        if (promotion != null) {
                            if (promotion.isKillBuy()) {
                                DDPromotionsKillHelper.this.promotion = promotion;
                                startKill();
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(NetCode netCode) {

            }
        });
    }

    //秒杀使用sku价格最低的
    private String getMinPriceSkuId() {
        String minKey = "";
        // Returns an empty string when there is no promotion or no SKUs, so updateSku falls back
        // to commodity prices.
        if (promotion != null && promotion.skus != null && !promotion.skus.isEmpty()) {
            float minValue = Float.MAX_VALUE;// 初始化最大值
            Set<String> keySet = promotion.skus.keySet();
            // The comparison is strict, so on a tie the first key met in keySet order is kept. For
            // example, {"a": 5, "b": 3} gives "b".
            for (String key : keySet) {//循环找到最小值和其对应的键
                Float value = promotion.skus.get(key);
                if (value < minValue) {
                    minValue = value;
                    minKey = key;
                }
            }
        }
        return minKey;
    }

    /**
     * 使用 Map按value进行排序
     *
     * @param oldMap
     * @return
     */
    private static Map sortMap(Map<String, Float> oldMap) {
        // Sorts entries by value from high to low and copies them into a LinkedHashMap, which
        // keeps that order. For example, {"a": 1, "b": 3} becomes b then a.
        ArrayList<Map.Entry<String, Float>> list = new ArrayList<Map.Entry<String, Float>>(oldMap.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, Float>>() {
            @Override
            public int compare(Map.Entry<String, Float> first, Map.Entry<String, Float> second) {
                return Float.compare(second.getValue(), first.getValue());
            }
        });
        Map newMap = new LinkedHashMap();
        for (int i = 0; i < list.size(); i++) {
            newMap.put(list.get(i).getKey(), list.get(i).getValue());
        }

        return newMap;
    }

    /**
     * Each tick redraws the hours, minutes and seconds, and the finish hands control to
     * onFinishTime.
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
            onFinishTime();
        }
    }
}
