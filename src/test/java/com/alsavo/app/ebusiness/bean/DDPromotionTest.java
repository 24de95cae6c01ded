/*
 * Checks how DDPromotion turns its two countdown fields into a state and a remaining time, and how
 * it orders promotions by type_id. Each case builds a bare promotion through the helper, which
 * sets only type, start_time and remain_time. The test then reads the result back through the
 * getters or compareTo.
 */
package com.alsavo.app.ebusiness.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DDPromotionTest {

    @Test
    public void stateFollowsTheCountdowns() {
        // A start 60 seconds away gives WAIT_START even though remain_time is set; with the start
        // at 0, a remain of 30 gives PROCEED and a remain of 0 gives END.
        assertEquals(DDPromotion.STATUS_PROMOTION.WAIT_START, promotion(null, 60, 3600).getPromotionState());
        assertEquals(DDPromotion.STATUS_PROMOTION.PROCEED, promotion(null, 0, 30).getPromotionState());
        assertEquals(DDPromotion.STATUS_PROMOTION.END, promotion(null, 0, 0).getPromotionState());
        // 59.9 comes back as 59, so the remaining time is cut to whole seconds rather than
        // rounded.
        assertEquals(59, promotion(null, 0, 59.9f).getRemainTime());
    }

    @Test
    public void sortsByNumericTypeId() {
        DDPromotion a = promotion("coupon", 0, 0);
        a.type_id = "10";
        DDPromotion b = promotion("promotions", 0, 0);
        b.type_id = "9";
        DDPromotion c = promotion("cash_back", 0, 0);
        c.type_id = "x";
        // Numeric order puts "9" before "10"; a text comparison would put them the other way
        // round.
        List<DDPromotion> list = new ArrayList<>(Arrays.asList(a, b));
        Collections.sort(list);
        assertEquals(Arrays.asList(b, a), list);
        // A type_id that is not a number, here "x", makes the comparison answer 0.
        assertEquals(0, c.compareTo(a));
    }

    /**
     * Every other field, type_id among them, keeps its default.
     */
    private static DDPromotion promotion(String type, float startTime, float remainTime) {
        DDPromotion promotion = new DDPromotion();
        promotion.type = type;
        promotion.start_time = startTime;
        promotion.remain_time = remainTime;
        return promotion;
    }
}
