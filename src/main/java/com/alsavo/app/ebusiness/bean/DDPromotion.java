/*
 * Bean for a promotion or coupon offer. The type string is tested by the is* predicates against
 * TYPE values, and coupon_status against COUPON_STATUS values. The two countdowns, start_time and
 * remain_time, decide the STATUS_PROMOTION phase. compareTo sorts promotions by the numeric value
 * of type_id.
 */
package com.alsavo.app.ebusiness.bean;

import android.text.TextUtils;

import com.alsavo.commons.bean.DDBaseBean;

import java.util.Map;

public class DDPromotion extends DDBaseBean implements Comparable<DDPromotion> {
    public String id;
    public String name;
    public String tag;
    public String type; // 类型，有效类型值：满减（"reach_discount"），促销（"promotions"）,优惠券（"coupon"）,限时折扣（"timed_discount"）,团购（"group_buy"）,拍卖（"auction"）,限时抢购（"kill_buy"）,会员折扣（"member_dicount"）,返利（"cash_back"）,积分兑换（"points_exchange"）
    public String description;
    public String from_time;
    public String to_time;
    public float start_time;//活动开始的倒计时
    public String type_id;
    public float remain_time;//活动结束的倒计时
    /**
     * Maps product keys to float values for every product taking part in the promotion.
     */
    public Map<String, Float> skus;// 所有参与促销的商品
    public String promotion_alias;// 活动的文案
    public String coupon_status;// 优惠券的状态 可以使用 太低不能领
    public String info;
    public int worth;// 优惠券的价值
    public int coupon_remain;//优惠券剩余张数

    /**
     * Defaults to true when the data leaves it unset.
     */
    public boolean can_join_cart = true;//是否加入购物车

    public boolean isTimeDiscounts() {
        return TextUtils.equals(type, TYPE.TIMED_DISCOUNT.getValue());
    }

    public boolean isPromotions() {
        return TextUtils.equals(type, TYPE.PROMOTIONS.getValue());
    }

    public boolean isCoupon() {
        return TextUtils.equals(type, TYPE.COUPON.getValue());
    }

    public boolean isReachDiscount() {
        return TextUtils.equals(type, TYPE.REACH_DISCOUNT.getValue());
    }

    public boolean isGroupBuy() {
        return TextUtils.equals(type, TYPE.GROUP_BUY.getValue());
    }

    public boolean isAuction() {
        return TextUtils.equals(type, TYPE.AUCTION.getValue());
    }

    public boolean isMembersGroup() {
        // Checks for members_group, a TYPE constant missing from the list beside the type field.
        return TextUtils.equals(type, TYPE.MEMBERS_GROUP.getValue());
    }

    public boolean isKillBuy() {
        return TextUtils.equals(type, TYPE.KILL_BUY.getValue());
    }

    public boolean isMemberDicount() {
        return TextUtils.equals(type, TYPE.MEMBER_DICOUNT.getValue());
    }

    public boolean isCashBack() {
        return TextUtils.equals(type, TYPE.CASH_BACK.getValue());
    }

    public boolean isPointsExchange() {
        return TextUtils.equals(type, TYPE.POINTS_EXCHANGE.getValue());
    }

    public boolean isCouponAvailable() {
        // True only when the type is coupon and the status is available; a to_limit coupon or any
        // non-coupon gives false.
        if (isCoupon()) {
            return TextUtils.equals(coupon_status, COUPON_STATUS.AVAILABLE.getValue());
        }
        return false;
    }

    public enum TYPE {
        REACH_DISCOUNT("reach_discount"), PROMOTIONS("promotions"), COUPON("coupon"), TIMED_DISCOUNT("timed_discount"),
        GROUP_BUY("group_buy"), // 团购
        AUCTION("auction"), MEMBERS_GROUP("members_group"), KILL_BUY("kill_buy"),
        MEMBER_DICOUNT("member_dicount"), CASH_BACK("cash_back"), POINTS_EXCHANGE("points_exchange");

        String value;

        TYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum COUPON_STATUS {
        AVAILABLE("available"), TO_LIMIT("to_limit");
        String value;

        COUPON_STATUS(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum STATUS_PROMOTION {
        WAIT_START, PROCEED, END;//等待开始, 进行中, 结束

        public boolean isWaitStart() {
            return WAIT_START == this;
        }

        public boolean isProceed() {
            return PROCEED == this;
        }

        public boolean isEnd() {
            return END == this;
        }
    }

    public int getRemainTime() {
        // Casting truncates fractional seconds, so 12.7 becomes 12.
        return (int) remain_time;
    }

    public int getStartTime() {
        return (int) start_time;
    }

    public STATUS_PROMOTION getPromotionState() {
        // A non-zero start countdown wins over everything, so start 30 gives WAIT_START whatever
        // remain_time is. Start 0 with remain 120 gives PROCEED, and both 0 give END. Negative
        // values count as non-zero.
        if (!isZeroByFloat(start_time)) {
            return STATUS_PROMOTION.WAIT_START;
        } else if (!isZeroByFloat(remain_time)) {
            return STATUS_PROMOTION.PROCEED;
        } else {
            return STATUS_PROMOTION.END;
        }
    }

    public boolean isZeroByFloat(float f) {
        // Exact comparison with no tolerance: 0.0001 is non-zero, and Float.compare also ranks -0f
        // and NaN as different from 0f.
        return Float.compare(f, 0f) == 0;
    }

    @Override
    public int compareTo(DDPromotion another) {
        // Stays 0 when the ids are equal or when either fails to parse.
        int result = 0;
        try {
            // Integer.parseInt throws NumberFormatException for a null or non-numeric type_id.
            // That is caught below, so such promotions compare as equal to everything.
            if (Integer.parseInt(type_id) > Integer.parseInt(another.type_id)) {
                result = 1;
            } else if (Integer.parseInt(type_id) < Integer.parseInt(another.type_id)) {
                result = -1;
            } // 相等为0
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }
}
