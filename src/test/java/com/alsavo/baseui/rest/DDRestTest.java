package com.alsavo.baseui.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alsavo.app.ebusiness.bean.DDDeliveryAddress;
import com.alsavo.app.ebusiness.bean.DDOrdersInfo;
import com.alsavo.app.ebusiness.bean.DDProductParamBean;
import com.alsavo.app.ebusiness.bean.youzan.DDCommentBean;
import com.alsavo.app.ebusiness.rest.DDAddressRest;
import com.alsavo.app.ebusiness.rest.DDCartRest;
import com.alsavo.app.ebusiness.rest.DDCommodityRest;
import com.alsavo.app.ebusiness.rest.DDOrderRest;
import com.alsavo.app.ebusiness.rest.DDPayRest;
import com.alsavo.base.http.v2.res.ArrayRCB;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.commons.config.DDAppConfig;
import com.alsavo.commons.config.DDConfig;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The HTTP layer's contract, against a loopback server that answers per path and records each request. */
@RunWith(RobolectricTestRunner.class)
public class DDRestTest {

    private HttpServer server;
    /** path -> {status, body} */
    private final Map<String, Object[]> replies = new ConcurrentHashMap<>();
    /** path -> {method, query, content type, body} */
    private final Map<String, String[]> seen = new ConcurrentHashMap<>();
    private final Map<String, Object> results = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            seen.put(path, new String[]{method != null ? method : exchange.getRequestMethod(),
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders().getFirst("Content-Type"),
                    read(exchange.getRequestBody())});
            Object[] reply = replies.containsKey(path) ? replies.get(path) : new Object[]{200, "{}"};
            byte[] body = ((String) reply[1]).getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders((Integer) reply[0], body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        DDConfig.appConfig = new DDAppConfig();
        DDConfig.appConfig.api_base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        DDRest.init(null);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void repliesAreHandedOverAsTheCallbackType() {
        replies.put("/delivery_address/default/", new Object[]{200, "{\"id\":\"5\",\"name\":\"张三\",\"is_default\":true}"});
        replies.put("/pay/orders/", new Object[]{200, "[{\"order_no\":\"N1\"},{\"order_no\":\"N2\"}]"});
        replies.put("/get_coupon/1/", new Object[]{200, "{\"ok\":true}"});
        replies.put("/youzan/shop_tags/", new Object[]{200, "[\"包邮\",\"正品\"]"});
        replies.put("/pay/charge/", new Object[]{200, "{ \"id\" : \"ch_1\" }"});
        DDAddressRest.getDefaultDeliveryAddress(new ObjectRCB<DDDeliveryAddress>() {
            public void onSuccess(DDDeliveryAddress t) { results.put("bean", t); }
            public void onError(NetCode code) { results.put("bean", code); }
        });
        DDOrderRest.getOrderList(new ArrayRCB<DDOrdersInfo>() {
            public void onSuccess(ArrayList<DDOrdersInfo> t) { results.put("list", t); }
            public void onError(NetCode code) { results.put("list", code); }
        });
        DDCommodityRest.getCoupon("1", new ObjectRCB<JSONObject>() {
            public void onSuccess(JSONObject t) { results.put("object", t); }
            public void onError(NetCode code) { results.put("object", code); }
        });
        DDCommodityRest.getYouzanShopTags(new ObjectRCB<JSONArray>() {
            public void onSuccess(JSONArray t) { results.put("array", t); }
            public void onError(NetCode code) { results.put("array", code); }
        });
        DDPayRest.doCharge("N1", "alipay", new ObjectRCB<String>() {
            public void onSuccess(String t) { results.put("raw", t); }
            public void onError(NetCode code) { results.put("raw", code); }
        });
        await(5);

        DDDeliveryAddress address = (DDDeliveryAddress) results.get("bean");
        assertEquals("张三", address.name);
        assertTrue(address.is_default);
        @SuppressWarnings("unchecked")
        ArrayList<DDOrdersInfo> orders = (ArrayList<DDOrdersInfo>) results.get("list");
        assertEquals("N2", orders.get(1).getOrder_no());
        assertTrue(((JSONObject) results.get("object")).optBoolean("ok"));
        assertEquals("正品", ((JSONArray) results.get("array")).optString(1));
        assertEquals("{ \"id\" : \"ch_1\" }", results.get("raw"));
    }

    @Test
    public void errorRepliesAndFailuresBecomeNetCodes() throws Exception {
        replies.put("/delivery_address/default/", new Object[]{400, "{\"code\":7005,\"msg\":\"没有默认地址\"}"});
        replies.put("/get_coupon/1/", new Object[]{200, "not json"});
        DDAddressRest.getDefaultDeliveryAddress(new ObjectRCB<DDDeliveryAddress>() {
            public void onSuccess(DDDeliveryAddress t) { results.put("error", "success"); }
            public void onError(NetCode code) { results.put("error", code); }
        });
        DDCommodityRest.getCoupon("1", new ObjectRCB<JSONObject>() {
            public void onSuccess(JSONObject t) { results.put("malformed", "success"); }
            public void onError(NetCode code) { results.put("malformed", code); }
        });
        await(2);
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        DDConfig.appConfig.api_base = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        DDPayRest.getChannels(new ArrayRCB<String>() {
            public void onSuccess(ArrayList<String> t) { results.put("network", "success"); }
            public void onError(NetCode code) { results.put("network", code); }
        });
        await(3);

        NetCode error = (NetCode) results.get("error");
        assertEquals(7005, error.code);
        assertEquals("没有默认地址", error.msg);
        assertEquals(-4, ((NetCode) results.get("malformed")).code);
        assertEquals(-1, ((NetCode) results.get("network")).code);
    }

    @Test
    public void paramsGoIntoTheQueryOnGetAndIntoAJsonBodyOtherwise() throws Exception {
        replies.put("/upload/images/", new Object[]{200, "[{\"id\":\"img1\"}]"});
        com.alsavo.app.ebusiness.rest.DDContentsRest.getCommentsByYouzan("7", 2, 20, new ObjectRCB<DDCommentBean>() {
            public void onSuccess(DDCommentBean t) { results.put("get", t); }
            public void onError(NetCode code) { results.put("get", code); }
        });
        DDCartRest.settle(new DDProductParamBean("p1", "s1", 2), null, new ObjectRCB<com.alsavo.app.ebusiness.bean.DDProductsInfo>() {
            public void onSuccess(com.alsavo.app.ebusiness.bean.DDProductsInfo t) { results.put("post", t); }
            public void onError(NetCode code) { results.put("post", code); }
        });
        DDOrdersInfo order = new DDOrdersInfo();
        order.setOrder_no("N1");
        DDOrderRest.closeOrders(order, new ObjectRCB<JSONObject>() {
            public void onSuccess(JSONObject t) { results.put("patch", t); }
            public void onError(NetCode code) { results.put("patch", code); }
        });
        File image = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }
        DDUploadRest.get().uploadImages(Collections.singletonList(image.getPath()), "ebusiness", new ObjectRCB<JSONArray>() {
            public void onSuccess(JSONArray t) { results.put("upload", t); }
            public void onError(NetCode code) { results.put("upload", code); }
        });
        await(4);

        String[] get = seen.get("/youzan/comments/");
        assertEquals("GET", get[0]);
        assertEquals("id=7&api.page=2&api.size=20", get[1]);
        assertEquals("", get[3]);
        String[] post = seen.get("/settle/");
        assertEquals("POST", post[0]);
        assertTrue(post[2].startsWith("application/json"));
        JSONObject body = new JSONObject(post[3]);
        assertEquals("p1", body.getJSONArray("products").getJSONObject(0).getString("product"));
        assertFalse("a null value is not sent", body.has("coupon"));
        assertEquals("PATCH", seen.get("/orders/N1/close/")[0]);
        String[] upload = seen.get("/upload/images/");
        assertEquals("module=ebusiness", upload[1]);
        assertTrue(upload[2].startsWith("multipart/form-data; boundary="));
        assertTrue(upload[3].contains("name=\"file\"; filename=\"" + image.getName() + "\""));
        assertEquals("img1", ((JSONArray) results.get("upload")).getJSONObject(0).getString("id"));
    }

    /** Idles the main looper until n callbacks have answered (at most ~5 s). */
    private void await(int n) {
        for (int i = 0; i < 200 && results.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
        }
        assertEquals("callbacks answered: " + results.keySet(), n, results.size());
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int r; (r = in.read(buf)) > 0; ) {
            out.write(buf, 0, r);
        }
        return out.toString("UTF-8");
    }
}
