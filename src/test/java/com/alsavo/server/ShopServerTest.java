package com.alsavo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** The stand-in shop server's rules that the cart, confirm-order, order and address jobs rest on. */
public class ShopServerTest {

    private ShopServer server;
    private int status;

    @Before
    public void setUp() {
        server = ShopServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object call(String method, String path, Object body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        if (method.equals("PATCH")) {
            c.setRequestProperty("X-HTTP-Method-Override", "PATCH");
        }
        c.setRequestMethod(method.equals("PATCH") ? "POST" : method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONTokener(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).nextValue();
        }
    }

    private int errorCode(String method, String path, Object body) throws Exception {
        JSONObject error = (JSONObject) call(method, path, body);
        assertTrue(status >= 400);
        return error.getInt("code");
    }

    @Test
    public void cartListsValidAndInvalidLinesAndTotalsTheListedOnes() throws Exception {
        JSONObject cart = (JSONObject) call("GET", "cart/", null);
        JSONArray valid = cart.getJSONArray("valid");
        assertEquals(2, valid.length());
        assertEquals("103", cart.getJSONArray("invalid").getJSONObject(0).getString("product"));
        JSONObject shirt = valid.getJSONObject(0);
        assertEquals(89.0, shirt.getDouble("unit_price"), 0.001);   // the running timed discount

        // same product and SKU add up on one line
        call("POST", "cart/", new JSONObject().put("product", "101").put("sku_id", "10101").put("number", 1));
        assertEquals(3, ((JSONObject) call("GET", "cart/", null)).getJSONArray("valid").getJSONObject(0).getInt("number"));

        shirt.put("number", 4);
        JSONObject totals = (JSONObject) call("PUT", "cart/", new JSONArray().put(shirt).put(valid.getJSONObject(1)));
        assertEquals(4 * 89 + 59, totals.getDouble("total"), 0.001);
        assertEquals(89.0, ((JSONObject) call("PUT", "cart/", new JSONArray().put(shirt.put("number", 1)))).getDouble("total"), 0.001);
        assertEquals(7011, errorCode("PUT", "cart/", new JSONArray().put(shirt.put("number", 6))));   // buy_quota 5

        call("POST", "cart/delete/", new JSONArray().put(shirt.getString("id")));
        assertEquals(1, ((JSONObject) call("GET", "cart/", null)).getJSONArray("valid").length());
        assertEquals(1, ((JSONObject) call("GET", "youzan/cart/", null)).getJSONArray("valid").length());
    }

    @Test
    public void settleAppliesTheChosenCouponAndEchoesIt() throws Exception {
        JSONArray items = new JSONArray().put(new JSONObject().put("product", "101").put("sku_id", "10101").put("number", 2));
        JSONObject plain = (JSONObject) call("POST", "settle/", new JSONObject().put("products", items).put("coupon", ""));
        assertEquals(((JSONObject) call("GET", "cart/", null)).getJSONArray("valid").getJSONObject(0).getString("id"),
                plain.getJSONArray("products").getJSONObject(0).getString("id"));
        assertEquals(178 + 10, plain.getDouble("total"), 0.001);
        assertEquals(10, plain.getDouble("express_fee"), 0.001);
        assertEquals("c1", plain.getJSONArray("coupons").getJSONObject(0).getString("id"));
        assertFalse(plain.getString("discount_info").isEmpty());

        JSONObject withCoupon = (JSONObject) call("POST", "settle/", new JSONObject().put("products", items).put("coupon", "c1"));
        assertEquals(178 - 10 + 10, withCoupon.getDouble("total"), 0.001);
        assertEquals("c1", withCoupon.getJSONObject("coupon").getString("id"));
        assertEquals(7027, errorCode("POST", "settle/", new JSONObject().put("products", items).put("coupon", "c4")));

        assertEquals(7024, errorCode("GET", "get_coupon/c1/", null));   // already claimed
        assertEquals(7026, errorCode("GET", "get_coupon/c2/", null));   // claim starts tomorrow
        assertEquals(7025, errorCode("GET", "get_coupon/c3/", null));   // none left
    }

    @Test
    public void ordersMoveFromUnpaidToPaidToSuccessOrClosed() throws Exception {
        JSONObject settled = (JSONObject) call("POST", "settle/", new JSONObject().put("products",
                new JSONArray().put(new JSONObject().put("product", "102").put("number", 1))).put("coupon", ""));
        JSONArray items = new JSONArray();
        for (int i = 0; i < settled.getJSONArray("products").length(); i++) {
            JSONObject p = settled.getJSONArray("products").getJSONObject(i);
            items.put(new JSONObject().put("product", p.get("product")).put("number", p.get("number")).put("cart_item", p.get("id")));
        }
        String address = ((JSONObject) call("GET", "delivery_address/default/", null)).getString("id");
        JSONObject order = (JSONObject) call("POST", "pay/orders/",
                new JSONObject().put("items", items).put("address", address).put("message", "").put("to_sms", false));
        String no = order.getString("order_no");
        assertEquals("unpaid", order.getString("status"));
        assertTrue(order.getInt("seconds_rest_to_pay") > 0);
        assertEquals(1, ((JSONObject) call("GET", "cart/", null)).getJSONArray("valid").length());   // its cart line is gone
        assertEquals(no, ((JSONArray) call("GET", "youzan/orders/", null)).getJSONObject(0).getString("order_no"));

        assertEquals(7033, errorCode("PATCH", "orders/" + no + "/receive/", null));
        assertEquals(7042, errorCode("POST", "pay/charge/" + no + "/paid/", null));
        JSONObject charge = (JSONObject) call("POST", "pay/charge/", new JSONObject().put("order_no", no).put("channel", "wx"));
        assertEquals(no, charge.getString("order_no"));
        assertEquals("paid", ((JSONObject) call("POST", "pay/charge/" + no + "/paid/", null)).getString("status"));
        assertEquals(7031, errorCode("PATCH", "orders/" + no + "/close/", null));
        assertEquals("success", ((JSONObject) call("PATCH", "orders/" + no + "/receive/", null)).getString("status"));
        call("DELETE", "pay/orders/" + no + "/", null);
        assertEquals(7030, errorCode("GET", "pay/orders/" + no + "/", null));

        JSONObject second = (JSONObject) call("POST", "pay/orders/",
                new JSONObject().put("items", items).put("address", address).put("message", "").put("to_sms", true));
        assertEquals(7034, errorCode("DELETE", "pay/orders/" + second.getString("order_no") + "/", null));
        JSONObject closed = (JSONObject) call("PATCH", "orders/" + second.getString("order_no") + "/close/", null);
        assertEquals("closed", closed.getString("status"));
        assertEquals("closed", closed.getString("close_type"));
    }

    @Test
    public void addressesKeepOneDefaultAndAnswer7005WithoutOne() throws Exception {
        JSONObject first = (JSONObject) call("GET", "delivery_address/default/", null);
        call("DELETE", "delivery_address/" + first.getString("id") + "/", first);
        assertEquals(7005, errorCode("GET", "delivery_address/default/", null));
        assertEquals(404, status);
        assertEquals(7004, errorCode("POST", "delivery_address/", new JSONObject().put("name", "小明")));

        JSONObject home = new JSONObject().put("name", "小明").put("phone", "13800000001").put("district", "北京市 朝阳区")
                .put("district_code", JSONObject.NULL).put("detail", "建国路 1 号").put("is_default", true);
        String homeId = ((JSONObject) call("POST", "delivery_address/", home)).getString("id");
        assertEquals(homeId, ((JSONObject) call("GET", "delivery_address/default/", null)).getString("id"));
        JSONObject office = (JSONObject) call("POST", "delivery_address/", new JSONObject(home.toString()).put("detail", "望京 2 号"));
        assertEquals(office.getString("id"), ((JSONObject) call("GET", "delivery_address/default/", null)).getString("id"));

        JSONArray all = (JSONArray) call("GET", "delivery_address/", null);
        int defaults = 0;
        for (int i = 0; i < all.length(); i++) {
            defaults += all.getJSONObject(i).getBoolean("is_default") ? 1 : 0;
        }
        assertEquals(1, defaults);
    }
}
