package com.alsavo.app.ebusiness.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DDOrdersInfoTest {

    /** The branches of the status text that the order screens' tests don't reach (they show unpaid, delivery, success, closed). */
    @Test
    public void statusText() {
        // An unknown status such as "lost" maps to an empty string, not to null.
        String[][] cases = {{"paying", "支付确认中"}, {"paid", "已支付"}, {"refunding", "退款中"}, {"lost", ""}};
        for (String[] c : cases) {
            DDOrdersInfo order = new DDOrdersInfo();
            order.status = c[0];
            // The raw status is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], order.getStatusString());
        }
    }
}
