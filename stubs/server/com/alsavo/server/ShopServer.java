/*
 * Stand-in for the shop backend (not the real server): a small in-process HTTP server on the JDK's
 * com.sun.net.httpserver, on a free loopback port. It serves the app's REST calls (cart, settle,
 * orders, pay, addresses, promotions, comments, ...) from the state in Shop, seeded from
 * stubs/server/shop-data.json, and solid-colour PNG images under images/<name>.png.
 * Errors are HTTP 400+ with the body {"code": N, "msg": "..."}.
 * The billing stand-in marks a charge paid with POST pay/charge/<order_no>/paid/.
 */
package com.alsavo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ShopServer {

    /** The data file, relative to the project directory (the working directory of Maven's tests). */
    public static final String DATA_FILE = "stubs/server/shop-data.json";

    interface Handler {
        Object handle(Req r, String[] args) throws Exception;
    }

    static class Req {
        String method;
        Map<String, String> query = new HashMap<>();
        byte[] body;
        String contentType;

        JSONObject obj() throws Exception {
            return json(JSONObject.class);
        }

        JSONArray arr() throws Exception {
            return json(JSONArray.class);
        }

        /** The JSON body: a DDParamter object, or an array or object sent as it is. */
        <T> T json(Class<T> type) throws Exception {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            Object v = text.isEmpty() ? new JSONObject() : new JSONTokener(text).nextValue();
            if (!type.isInstance(v)) {
                throw new Shop.ShopError(400, 400, "请求体应为" + type.getSimpleName());
            }
            return type.cast(v);
        }
    }

    private final Map<String, Map<Pattern, Handler>> routes = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final HttpServer http;
    private final Shop shop;

    private ShopServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
        shop = new Shop(new JSONObject(text), baseUrl());
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(2, task -> {
            Thread t = new Thread(task, "shop-server");
            t.setDaemon(true);
            return t;
        }));
        routes();
    }

    public static ShopServer start() {
        try {
            System.setProperty("java.awt.headless", "true");
            ShopServer server = new ShopServer();
            server.http.start();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in shop server failed to start", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    private void on(String method, String path, Handler h) {
        String regex = Pattern.quote(path).replace("{}", "\\E([^/]+)\\Q");
        routes.computeIfAbsent(method, k -> new LinkedHashMap<>()).put(Pattern.compile(regex), h);
    }

    private void routes() {
        Shop s = shop;
        JSONObject d = s.data;
        // framework
        on("GET", "members/me/", (r, a) -> s.member("member"));
        on("GET", "im/customer_service/", (r, a) -> s.member("customer_service"));
        on("GET", "components/{}/", (r, a) -> s.component(a[0], r.query));
        on("GET", "comments/", (r, a) -> Shop.page(s.product(r.query.get("id"), false).getJSONArray("comments"), r.query));
        on("POST", "upload/images/", (r, a) -> upload(r));
        on("GET", "images/{}", (r, a) -> image(a[0].replaceAll("\\.png$", "")));
        on("GET", "video/{}", (r, a) -> "<html><body><p>视频：" + a[0] + "</p></body></html>");
        on("GET", "js_sdk/api/", (r, a) -> s.jsApi(r.query.get("link")));
        // native cart and settle
        on("GET", "cart/", (r, a) -> s.cartJson(s.cart));
        on("POST", "cart/", (r, a) -> s.addToCart(s.cart, r.obj()));
        on("PUT", "cart/", (r, a) -> s.editCart(r.arr()));
        on("POST", "cart/delete/", (r, a) -> s.deleteLines(s.cart, r.arr()));
        on("POST", "settle/", (r, a) -> s.settle(r.obj().optJSONArray("products"), Shop.str(r.obj(), "coupon"), true));
        // Youzan cart, checkout and shop
        on("GET", "youzan/cart/", (r, a) -> s.cartJson(s.yzCart));
        on("POST", "youzan/cart/", (r, a) -> s.addToCart(s.yzCart, r.obj()));
        on("POST", "youzan/cart/update/", (r, a) -> s.updateYzLine(r.obj()));
        on("POST", "youzan/cart/delete/", (r, a) -> s.deleteLines(s.yzCart, r.arr()));
        on("POST", "youzan/cart/settle/", (r, a) -> s.yzCheckout(r.arr()));
        on("POST", "youzan/buy_now/", (r, a) -> s.yzCheckout(new JSONArray().put(r.obj())));
        on("GET", "youzan/trade/", (r, a) -> s.tradePage(r.query.get("trade_no")));
        on("GET", "youzan/shop_tags/", (r, a) -> d.getJSONArray("shop_tags"));
        on("GET", "youzan/comments/", (r, a) -> new JSONObject()
                .put("total", s.product(r.query.get("id"), false).getJSONArray("comments").length())
                .put("comments", Shop.page(s.product(r.query.get("id"), false).getJSONArray("comments"), r.query)));
        on("GET", "youzan/share/", (r, a) -> new JSONObject().put("link", s.component("", r.query)
                .getJSONObject("item").getString("share_url") + "?from_uid=" + d.getJSONObject("member").getString("id")));
        // product promotions, coupons, trade records
        on("GET", "product_promotions/{}/", (r, a) -> s.promotions(a[0]));
        on("GET", "youzan/product_promotions/", (r, a) -> s.promotions(r.query.get("id")));
        on("GET", "get_coupon/{}/", (r, a) -> s.claimCoupon(a[0]));
        on("GET", "trans_records/{}/", (r, a) -> Shop.page(s.product(a[0], false).getJSONArray("trades"), r.query));
        on("GET", "youzan/product_trades/", (r, a) -> Shop.page(s.product(r.query.get("id"), false).getJSONArray("trades"), r.query));
        // orders and pay
        on("POST", "pay/orders/", (r, a) -> s.createOrder(r.obj()));
        on("GET", "pay/orders/", (r, a) -> s.orderList());
        on("GET", "youzan/orders/", (r, a) -> s.orderList());
        on("GET", "pay/orders/{}/", (r, a) -> s.orderJson(s.order(a[0])));
        on("DELETE", "pay/orders/{}/", (r, a) -> s.orderMove(a[0], "deleted", 7034, "进行中的订单不能删除", "closed", "success"));
        on("PATCH", "orders/{}/close/", (r, a) -> s.orderMove(a[0], "closed", 7031, "订单不能取消", "unpaid", "paying"));
        on("PATCH", "orders/{}/receive/", (r, a) -> s.orderMove(a[0], "success", 7033, "订单未发货", "paid", "delivery"));
        on("POST", "orders/{}/comment/", (r, a) -> s.commentOrder(a[0], r.arr()));
        on("GET", "pay/channels/", (r, a) -> d.getJSONArray("channels"));
        on("POST", "pay/charge/", (r, a) -> s.charge(r.obj()));
        on("POST", "pay/charge/{}/paid/", (r, a) -> s.paid(a[0]));
        // addresses
        on("GET", "delivery_address/", (r, a) -> new JSONArray(s.addresses));
        on("GET", "delivery_address/default/", (r, a) -> s.address(null, true));
        on("POST", "delivery_address/", (r, a) -> s.saveAddress(null, r.obj()));
        on("PUT", "delivery_address/{}/", (r, a) -> s.saveAddress(s.address(a[0], false), r.obj()));
        on("DELETE", "delivery_address/{}/", (r, a) -> {
            s.addresses.remove(s.address(a[0], false));
            return new JSONObject().put("id", a[0]);
        });
    }

    private void serve(HttpExchange ex) {
        int status = 200;
        Object out;
        try {
            Req r = new Req();
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            r.method = override != null ? override.toUpperCase() : ex.getRequestMethod();
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            r.body = readAll(ex.getRequestBody());
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    r.query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            out = dispatch(r, path);
        } catch (Shop.ShopError e) {
            status = e.status;
            out = error(e.code, e.getMessage());
        } catch (Exception e) {
            status = 500;
            out = error(500, String.valueOf(e));
        }
        try {
            // a reply is a PNG (bytes), an HTML page, or JSON (objects, arrays and the charge text)
            byte[] bytes = out instanceof byte[] ? (byte[]) out : String.valueOf(out).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "image/png"
                    : String.valueOf(out).startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        } catch (Exception ignored) {
            ex.close();
        }
    }

    private Object dispatch(Req r, String path) throws Exception {
        Map<Pattern, Handler> table = routes.get(r.method);
        for (Map.Entry<Pattern, Handler> e : table == null ? new HashMap<Pattern, Handler>().entrySet() : table.entrySet()) {
            Matcher m = e.getKey().matcher(path);
            if (m.matches()) {
                String[] args = new String[m.groupCount()];
                for (int i = 0; i < args.length; i++) {
                    args[i] = URLDecoder.decode(m.group(i + 1), "UTF-8");
                }
                synchronized (shop) {
                    return e.getValue().handle(r, args);
                }
            }
        }
        throw new Shop.ShopError(404, 404, "没有这个接口：" + r.method + " " + path);
    }

    private static String error(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":" + JSONObject.quote(msg) + "}";
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** An uploaded image, or a 64x64 PNG in the colour the data file gives the name (else one from its hash). */
    private byte[] image(String name) throws Exception {
        synchronized (images) {
            byte[] png = images.get(name);
            if (png == null) {
                String hex = shop.data.getJSONObject("colors").optString(name, null);
                Color color = hex != null ? Color.decode(hex) : Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
                BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                Graphics g = image.getGraphics();
                g.setColor(color);
                g.fillRect(0, 0, 64, 64);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                images.put(name, png = out.toByteArray());
            }
            return png;
        }
    }

    /** multipart/form-data: every part with a file name is stored and answered as an image object. */
    private JSONArray upload(Req r) throws Exception {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.contentType == null ? "" : r.contentType);
        JSONArray out = new JSONArray();
        // ISO-8859-1 keeps every byte as one char, so the file bytes come back unchanged
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : bm.find() ? body.split(Pattern.quote("--" + bm.group(1))) : new String[0]) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("filename=") && part.endsWith("\r\n")) {
                String name = "upload-" + shop.seq++;
                synchronized (images) {
                    images.put(name, part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                }
                out.put(shop.img(name));
            }
        }
        if (out.length() == 0) {
            throw new Shop.ShopError(400, 400, "没有上传文件");
        }
        return out;
    }
}
