package com.alsavo.app.ebusiness.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alsavo.base.utils.DDJsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DDOrdersInfoTest {

    @Test
    public void statusText() {
        String[][] cases = {{"unpaid", "未支付"}, {"paying", "支付确认中"}, {"paid", "已支付"},
                {"delivery", "已发货"}, {"success", "交易成功"}, {"refunding", "退款中"},
                {"closed", "交易关闭"}, {"lost", ""}, {null, ""}};
        for (String[] c : cases) {
            DDOrdersInfo order = new DDOrdersInfo();
            order.status = c[0];
            assertEquals(c[0], c[1], order.getStatusString());
        }
    }

    @Test
    public void closingAnOrderFromServerJson() {
        DDOrdersInfo order = DDJsonUtils.parseBean("{\"order_no\":\"N1\",\"status\":\"unpaid\","
                + "\"seconds_rest_to_pay\":59.9,\"express_fee\":\"0.00\","
                + "\"address\":{\"id\":\"a1\",\"is_default\":true},"
                + "\"express\":{\"company\":\"顺丰\",\"express_number\":\"SF1\"}}", DDOrdersInfo.class);
        assertTrue(order.isUnPaid());
        assertEquals(59, order.getSecondsRestToPay());
        assertTrue(order.address.isDefault());
        assertTrue(order.express.getExpressHost().endsWith("SF1"));
        order.setClosed();
        assertTrue(order.isClosed());
        assertEquals("closed", order.close_type);
        assertEquals("交易关闭", order.getStatusString());
    }
}
