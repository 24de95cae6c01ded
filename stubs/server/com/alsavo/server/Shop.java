/*
 * Stand-in for the shop backend (not the real server): the in-memory state and the rules behind
 * ShopServer - products, the native and Youzan carts, settle with coupons and discounts, orders and
 * their states, addresses, coupon claims, charges, comments and trade records.
 */
package com.alsavo.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Shop {

    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")
            .withZone(ZoneId.of("Asia/Shanghai"));
    static final long HOUR = 3600_000L;
    static final BigDecimal ZERO = BigDecimal.ZERO.setScale(2);

    final JSONObject data;
    final String base;
    final long start = System.currentTimeMillis();
    final Map<String, JSONObject> products = new LinkedHashMap<>();
    final List<JSONObject> cart = new ArrayList<>();
    final List<JSONObject> yzCart = new ArrayList<>();
    final List<JSONObject> addresses;
    final List<JSONObject> orders = new ArrayList<>();
    final List<String> myCoupons = new ArrayList<>();          // the member's claimed, unused coupons
    final Map<String, JSONObject> charges = new HashMap<>();    // order_no -> its last charge
    final Map<String, JSONObject> trades = new HashMap<>();     // Youzan checkouts
    int seq = 1;

    Shop(JSONObject data, String base) throws Exception {
        this.data = data;
        this.base = base;
        for (JSONObject p : objs(data.getJSONArray("products"))) {
            products.put(p.getString("id"), p);
            for (JSONObject pr : objs(p.optJSONArray("promotions"))) {
                pr.put("_from", start + pr.optLong("from") * HOUR).put("_to", start + pr.optLong("to") * HOUR);
            }
            JSONArray comments = new JSONArray(), records = new JSONArray();
            for (JSONObject c : objs(p.optJSONArray("comments"))) {
                JSONObject who = new JSONObject().put("id", "m" + seq++).put("nick_name", c.getString("nick"))
                        .put("avatar", img(c.optString("avatar")));
                comments.put(comment(p, who, c.getString("comment"), c.optString("sku_id"), start + c.optLong("hours") * HOUR));
            }
            for (Object t : list(p.optJSONArray("trades"))) {
                JSONArray r = (JSONArray) t;
                records.put(trade(r.getString(0), shownProps(p, sku(p, r.getString(1))), r.getInt(2), start + r.getLong(3) * HOUR));
            }
            p.put("comments", comments).put("trades", records);
        }
        addresses = objs(data.getJSONArray("addresses"));
        for (JSONObject a : addresses) {
            a.put("id", "a" + seq++);
        }
        for (JSONObject l : objs(data.getJSONArray("cart"))) {
            cart.add(line(l, l.getInt("number")));
        }
        for (JSONObject l : objs(data.getJSONArray("youzan_cart"))) {
            yzCart.add(line(l, l.getInt("number")));
        }
        for (Object id : list(data.getJSONArray("my_coupons"))) {
            myCoupons.add((String) id);
            coupon((String) id).put("_taken", 1);
        }
        for (JSONObject o : objs(data.getJSONArray("orders"))) {
            JSONObject order = makeOrder(o.getJSONArray("items"), addresses.get(o.getInt("address")), "",
                    o.optString("message"), start + o.optLong("hours") * HOUR);
            orders.add(0, order.put("status", o.getString("status")).put("express", o.opt("express")).put("can_refund", true));
        }
    }

    /** An error reply: the HTTP status and the body {"code": code, "msg": message}. */
    static class ShopError extends RuntimeException {
        final int status;
        final int code;

        ShopError(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    // ---- small helpers

    static ShopError err(int status, int code, String msg) {
        return new ShopError(status, code, msg);
    }

    static void failIf(boolean bad, int status, int code, String msg) {
        if (bad) {
            throw err(status, code, msg);
        }
    }

    static List<Object> list(JSONArray a) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.opt(i));
        }
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<JSONObject> objs(JSONArray a) {
        return (List) list(a);
    }

    /** The first object whose key has the value, else null. */
    static JSONObject first(Iterable<JSONObject> all, String key, Object value) {
        for (JSONObject o : all) {
            if (String.valueOf(value).equals(o.optString(key))) {
                return o;
            }
        }
        return null;
    }

    static JSONArray prepend(Object head, JSONArray tail) {
        JSONArray out = new JSONArray().put(head);
        for (Object o : list(tail)) {
            out.put(o);
        }
        return out;
    }

    static String str(JSONObject o, String key) {
        return o == null || o.isNull(key) ? "" : o.optString(key);
    }

    static BigDecimal money(Object v) {
        return new BigDecimal(String.valueOf(v)).setScale(2, RoundingMode.HALF_UP);
    }

    static String iso(long millis) {
        return ISO.format(Instant.ofEpochMilli(millis));
    }

    static long now() {
        return System.currentTimeMillis();
    }

    JSONObject img(String name) throws Exception {
        return new JSONObject().put("url", base + "images/" + name + ".png").put("width", 64).put("height", 64);
    }

    JSONObject member(String which) throws Exception {
        JSONObject m = new JSONObject(data.getJSONObject(which).toString());
        return m.put("avatar", img(m.optString("avatar")));
    }

    /** One page of a list; api.page counts from 1. */
    static JSONArray page(JSONArray all, Map<String, String> q) {
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("api.page", "1")));
        int size = Math.max(1, Integer.parseInt(q.getOrDefault("api.size", "10")));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * size; i < all.length() && i < page * size; i++) {
            out.put(all.opt(i));
        }
        return out;
    }

    // ---- products

    JSONObject product(String id, boolean onSale) {
        JSONObject p = products.get(id);
        failIf(p == null, 404, 7001, "商品不存在");
        failIf(onSale && !p.optBoolean("on_sale", true), 400, 7001, "商品已下架");
        return p;
    }

    static JSONObject sku(JSONObject p, String skuId) {
        JSONObject skus = p.optJSONObject("skus");
        return first(objs(skus == null ? null : skus.optJSONArray("maps")), "sku_id", skuId);
    }

    /** The SKU the request names; a product with SKUs needs one. */
    static JSONObject needSku(JSONObject p, String skuId) {
        JSONObject sku = sku(p, skuId);
        failIf(p.has("skus") && sku == null, 400, 7002, "请选择商品规格");
        return sku;
    }

    /** "kid:vid:k:v;..." of a SKU, from its key "kid_vid;...". */
    static String props(JSONObject p, JSONObject sku) {
        StringBuilder sb = new StringBuilder();
        for (String piece : sku == null ? new String[0] : sku.optString("key").split(";")) {
            String[] kv = piece.split("_");
            JSONObject type = first(objs(p.optJSONObject("skus").optJSONArray("types")), "kid", kv[0]);
            JSONObject value = first(objs(type.optJSONArray("values")), "vid", kv[1]);
            sb.append(sb.length() > 0 ? ";" : "").append(piece.replace('_', ':')).append(':')
                    .append(type.optString("k")).append(':').append(value.optString("v"));
        }
        return sb.toString();
    }

    /** "k:v;..." of a SKU, as a cart or order line and a comment show it. */
    static String shownProps(JSONObject p, JSONObject sku) {
        return props(p, sku).replaceAll("(^|;)[^:;]*:[^:;]*:", "$1");
    }

    static int stock(JSONObject p, JSONObject sku) {
        return sku != null ? sku.optInt("quantity") : p.optInt("num");
    }

    static void addStock(JSONObject p, JSONObject sku, int n) throws Exception {
        if (sku != null) {
            sku.put("quantity", sku.optInt("quantity") + n);
        }
        p.put("num", p.optInt("num") + n);
    }

    static void checkNumber(JSONObject p, JSONObject sku, int n) {
        failIf(n < 1, 400, 7013, "购买数量不能小于1");
        failIf(n > stock(p, sku), 400, 7010, "库存不足");
        failIf(p.optInt("buy_quota") > 0 && n > p.optInt("buy_quota"), 400, 7011, "超出限购数量");
    }

    static boolean active(JSONObject promotion) {
        return promotion.optLong("_from") <= now() && now() < promotion.optLong("_to");
    }

    /** The running promotion that prices this SKU: a timed discount or flash sale, or the group buy asked for. */
    static JSONObject pricePromotion(JSONObject p, JSONObject sku, String asked) {
        for (JSONObject pr : objs(p.optJSONArray("promotions"))) {
            String type = pr.optString("type");
            JSONObject skus = pr.optJSONObject("skus");
            if (("timed_discount".equals(type) || "kill_buy".equals(type) || pr.optString("id").equals(asked)) && active(pr)
                    && skus != null && skus.has(sku != null ? sku.optString("sku_id") : p.optString("id"))) {
                return pr;
            }
        }
        return null;
    }

    static BigDecimal price(JSONObject p, JSONObject sku, String asked) {
        BigDecimal price = money(sku != null ? sku.optString("price") : p.optString("price"));
        JSONObject pr = pricePromotion(p, sku, asked);
        String key = sku != null ? sku.optString("sku_id") : p.optString("id");
        return pr == null ? price : price.min(money(pr.optJSONObject("skus").opt(key)));
    }

    /** The product's detail component: {"id": componentId, "item": {product in DDCommodityBean keys}}. */
    JSONObject component(String componentId, Map<String, String> q) throws Exception {
        JSONObject p = q.containsKey("id") ? products.get(q.get("id")) : first(products.values(), "alias", q.get("alias"));
        failIf(p == null, 404, 7001, "商品不存在");
        JSONArray imgs = new JSONArray();
        for (Object name : list(p.optJSONArray("images"))) {
            imgs.put(img((String) name));
        }
        JSONObject skus = p.optJSONObject("skus");
        for (JSONObject m : objs(skus == null ? null : skus.optJSONArray("maps"))) {
            m.put("properties_name", props(p, m));
        }
        JSONObject item = new JSONObject().put("id", p.getString("id")).put("title", p.getString("title"))
                .put("alias", p.getString("alias")).put("model_slug", p.getString("model_slug"))
                .put("content", p.optString("content").replace("{base}", base))
                .put("share_url", "https://h5.youzan.com/v2/goods/" + p.getString("alias"))
                .put("indexpic", img(p.getString("image"))).put("item_imgs", imgs)
                .put("unit_price", new JSONObject().put("now", p.getString("price")).put("origin", p.getString("origin")))
                .put("post_fee", p.optString("post_fee")).put("num", p.optInt("num")).put("sold_num", p.optInt("sold_num"))
                .put("commentNum", p.getJSONArray("comments").length()).put("buy_quota", p.optInt("buy_quota"))
                .put("is_favor", false).put("skus", skus).put("messages", p.optJSONArray("messages"));
        return new JSONObject().put("id", componentId).put("item", item);
    }

    // ---- promotions and coupons

    JSONObject promotionJson(JSONObject pr) throws Exception {
        JSONObject out = new JSONObject(pr, new String[]{"id", "name", "tag", "type", "type_id", "description", "info",
                "promotion_alias", "worth", "skus"});
        long from = pr.optLong("_from"), to = pr.optLong("_to");
        out.put("from_time", iso(from)).put("to_time", iso(to)).put("start_time", Math.max(0, (from - now()) / 1000))
                .put("remain_time", now() < from ? 0 : Math.max(0, (to - now()) / 1000));
        if ("coupon".equals(pr.optString("type"))) {
            out.put("coupon_status", pr.optInt("_taken") < pr.optInt("per_limit", 1) ? "available" : "to_limit")
                    .put("coupon_remain", pr.optInt("total"));
        }
        return out;
    }

    JSONArray promotions(String productId) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject pr : objs(product(productId, false).optJSONArray("promotions"))) {
            out.put(promotionJson(pr));
        }
        return out;
    }

    JSONObject coupon(String id) {
        for (JSONObject p : products.values()) {
            JSONObject pr = first(objs(p.optJSONArray("promotions")), "id", id);
            if (pr != null && "coupon".equals(pr.optString("type"))) {
                return pr;
            }
        }
        throw err(404, 7023, "优惠券不存在");
    }

    /** Claims a coupon: 7026 outside its dates, 7024 at the member's limit, 7025 when none is left. */
    JSONObject claimCoupon(String id) throws Exception {
        JSONObject c = coupon(id);
        failIf(!active(c), 400, 7026, "不在领取时间内");
        failIf(c.optInt("_taken") >= c.optInt("per_limit", 1), 400, 7024, "已达领取上限");
        failIf(c.optInt("total") <= 0, 400, 7025, "优惠券已领完");
        c.put("total", c.optInt("total") - 1).put("_taken", c.optInt("_taken") + 1);
        myCoupons.add(id);
        return promotionJson(c);
    }

    // ---- carts

    /**
     * A cart line {id, product, sku_id, number, messages, promotion_id} from a request like
     * DDProductParamBean; its msg {"0": value} is keyed by the names of the product's messages.
     */
    JSONObject line(JSONObject req, int number) throws Exception {
        JSONObject p = product(req.optString("product"), false), msg = req.optJSONObject("msg"), messages = new JSONObject();
        for (Iterator<String> it = msg == null ? Collections.<String>emptyIterator() : msg.keys(); it.hasNext(); ) {
            String key = it.next();
            JSONObject asked = key.matches("\\d+") && p.has("messages")
                    ? p.getJSONArray("messages").optJSONObject(Integer.parseInt(key)) : null;
            messages.put(asked != null ? asked.optString("name") : key, msg.optString(key));
        }
        return new JSONObject().put("id", "ci" + seq++).put("product", p.optString("id")).put("sku_id", str(req, "sku_id"))
                .put("number", number).putOpt("messages", messages.length() > 0 ? messages : null)
                .putOpt("promotion_id", str(req, "promotion_id").isEmpty() ? null : str(req, "promotion_id"));
    }

    /** A cart line as DDCommodityInfo; valid while the product is on sale and in stock. */
    JSONObject lineJson(JSONObject line) throws Exception {
        JSONObject out = new JSONObject().put("id", line.optString("id")).put("product", line.optString("product"))
                .put("number", line.optInt("number")).putOpt("messages", line.opt("messages"));
        JSONObject p = products.get(line.optString("product"));
        JSONObject sku = sku(p, line.optString("sku_id"));
        BigDecimal unit = price(p, sku, str(line, "promotion_id"));
        if (sku != null) {
            out.put("sku", new JSONObject().put("sku_id", sku.optString("sku_id")).put("properties_name", shownProps(p, sku)));
        }
        return out.put("subject", p.optString("title")).put("unit_price", unit.doubleValue()).put("discount_price", unit.doubleValue())
                .put("total", unit.multiply(new BigDecimal(line.optInt("number"))).doubleValue())
                .put("image_url", img(p.optString("image"))).put("stock", stock(p, sku)).put("buy_quota", p.optInt("buy_quota"))
                .put("valid", p.optBoolean("on_sale", true) && (!p.has("skus") || sku != null) && stock(p, sku) > 0);
    }

    JSONObject cartJson(List<JSONObject> lines) throws Exception {
        JSONArray valid = new JSONArray(), invalid = new JSONArray();
        for (JSONObject l : lines) {
            JSONObject j = lineJson(l);
            (j.optBoolean("valid") ? valid : invalid).put(j);
        }
        return new JSONObject().put("valid", valid).put("invalid", invalid);
    }

    static JSONObject find(List<JSONObject> lines, String product, String skuId) {
        for (JSONObject l : lines) {
            if (l.optString("product").equals(product) && l.optString("sku_id").equals(skuId)) {
                return l;
            }
        }
        return null;
    }

    /** Adds to a cart; the same product and SKU add up on one line. */
    JSONObject addToCart(List<JSONObject> lines, JSONObject req) throws Exception {
        JSONObject p = product(req.optString("product"), true);
        JSONObject sku = needSku(p, str(req, "sku_id"));
        JSONObject l = find(lines, p.optString("id"), str(req, "sku_id"));
        int n = req.optInt("number", 1);
        checkNumber(p, sku, n);
        checkNumber(p, sku, n + (l == null ? 0 : l.optInt("number")));
        if (l == null) {
            lines.add(l = line(req, 0));
        }
        return lineJson(l.put("number", l.optInt("number") + n));
    }

    /** A cart line that may take the number. */
    JSONObject checkLine(JSONObject l, int n) {
        failIf(l == null, 404, 7012, "购物车中没有该商品");
        JSONObject p = product(l.optString("product"), false);
        checkNumber(p, sku(p, l.optString("sku_id")), n);
        return l;
    }

    /** PUT cart/: sets the numbers of the listed lines and answers the total of those lines. */
    JSONObject editCart(JSONArray items) throws Exception {
        for (JSONObject item : objs(items)) {
            checkLine(first(cart, "id", item.optString("id")), item.optInt("number"));
        }
        BigDecimal total = ZERO;
        JSONArray out = new JSONArray();
        for (JSONObject item : objs(items)) {
            JSONObject j = lineJson(first(cart, "id", item.optString("id")).put("number", item.optInt("number")));
            total = total.add(money(j.opt("total")));
            out.put(j);
        }
        return new JSONObject().put("total", total.doubleValue()).put("products", out);
    }

    /** Deletes lines named by cart id, or by {product, sku_id} on the Youzan cart. */
    static JSONObject deleteLines(List<JSONObject> lines, JSONArray which) throws Exception {
        int n = lines.size();
        for (Object w : list(which)) {
            lines.remove(w instanceof JSONObject ? find(lines, ((JSONObject) w).optString("product"), str((JSONObject) w, "sku_id"))
                    : first(lines, "id", w));
        }
        return new JSONObject().put("deleted", n - lines.size());
    }

    JSONObject updateYzLine(JSONObject req) throws Exception {
        JSONObject l = checkLine(find(yzCart, req.optString("product"), str(req, "sku_id")), req.optInt("number"));
        return lineJson(l.put("number", req.optInt("number")));
    }

    /**
     * Youzan checkout of the given items: the url of a page on this server that shows them, priced
     * like settle/. The url holds a query, as the app appends "&seller_user_id=..." to it.
     */
    JSONObject yzCheckout(JSONArray items) throws Exception {
        failIf(items.length() == 0, 400, 7020, "没有要购买的商品");
        String no = "T" + seq++;
        trades.put(no, settle(items, "", false));
        return new JSONObject().put("trade_no", no).put("url", base + "youzan/trade/?trade_no=" + no);
    }

    String tradePage(String no) {
        JSONObject t = trades.get(no);
        failIf(t == null, 404, 7030, "交易不存在");
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>确认订单</title></head><body><ul>");
        for (JSONObject l : objs(t.optJSONArray("products"))) {
            sb.append("<li>").append(l.optString("subject")).append(" x").append(l.optInt("number")).append("</li>");
        }
        return sb.append("</ul><p>合计：￥").append(money(t.opt("total"))).append("</p></body></html>").toString();
    }

    // ---- settle

    /**
     * Prices the items: their lines with the matching cart ids, the usable coupons and the chosen one
     * (echoed), the express fee (free from free_express_over) and the total to pay. With hint,
     * discount_info tells how many coupons could be used when none is chosen.
     */
    JSONObject settle(JSONArray items, String couponId, boolean hint) throws Exception {
        JSONArray lines = new JSONArray(), coupons = new JSONArray();
        Set<String> applied = new LinkedHashSet<>();
        BigDecimal goods = ZERO, fee = ZERO;
        for (JSONObject item : objs(items)) {
            JSONObject p = product(item.optString("product"), true);
            JSONObject sku = needSku(p, str(item, "sku_id")), inCart = find(cart, p.optString("id"), str(item, "sku_id"));
            JSONObject pr = pricePromotion(p, sku, str(item, "promotion_id"));
            checkNumber(p, sku, item.optInt("number", 1));
            JSONObject j = lineJson(line(item, item.optInt("number", 1)));
            lines.put(j.put("id", inCart == null ? "" : inCart.optString("id")));
            goods = goods.add(money(j.opt("total")));
            fee = fee.max(money(p.optString("post_fee", "0")));
            if (pr != null) {
                applied.add(pr.optString("id"));
            }
        }
        JSONObject chosen = null;
        for (String id : new LinkedHashSet<>(myCoupons)) {
            JSONObject c = coupon(id);
            if (goods.compareTo(money(c.optInt("min"))) >= 0) {
                JSONObject cj = new JSONObject().put("id", id).put("name", c.optString("name")).put("worth", c.optInt("worth"))
                        .put("selected", id.equals(couponId));
                coupons.put(cj);
                chosen = id.equals(couponId) ? cj : chosen;
            }
        }
        failIf(couponId != null && !couponId.isEmpty() && chosen == null, 400, 7027, "优惠券不可用");
        BigDecimal off = goods.min(chosen == null ? ZERO : money(chosen.optInt("worth")));
        BigDecimal express = goods.compareTo(money(data.optInt("free_express_over"))) >= 0 ? ZERO : fee;
        String info = chosen != null ? chosen.optString("name") + " -￥" + off
                : hint && coupons.length() > 0 ? coupons.length() + "张优惠券可用" : "";
        return new JSONObject().put("products", lines).put("origin_total", goods.doubleValue())
                .put("total", goods.subtract(off).add(express).doubleValue()).put("express_fee", express.doubleValue())
                .put("discount_info", info).put("coupons", coupons).putOpt("coupon", chosen).put("promotions", new JSONArray(applied));
    }

    // ---- orders

    JSONObject makeOrder(JSONArray items, JSONObject address, String couponId, String message, long created) throws Exception {
        JSONObject s = settle(items, couponId, false);
        List<JSONObject> lines = objs(s.getJSONArray("products"));
        int count = 0;
        for (JSONObject l : lines) {
            count += l.optInt("number");
        }
        String subject = lines.get(0).optString("subject") + (lines.size() > 1 ? " 等" + lines.size() + "件商品" : "");
        return new JSONObject().put("order_no", String.format("DD%tY%<tm%<td%04d", created, seq++)).put("status", "unpaid")
                .put("subject", subject).put("items", s.getJSONArray("products")).put("total", s.getDouble("total"))
                .put("origin_total", s.getDouble("origin_total")).put("express_fee", money(s.get("express_fee")).toPlainString())
                .put("discount_info", s.optString("discount_info")).put("address", new JSONObject(address.toString()))
                .put("message", message).put("total_number", count).put("create_time", iso(created))
                .put("update_time", iso(created)).put("can_refund", false).put("channel", "")
                .put("_created", created).put("_coupon", couponId);
    }

    /** POST pay/orders/: an unpaid order; takes the stock, the used coupon and the ordered cart lines. */
    JSONObject createOrder(JSONObject req) throws Exception {
        JSONArray items = req.optJSONArray("items");
        JSONObject address = first(addresses, "id", str(req, "address"));
        failIf(items == null || items.length() == 0, 400, 7020, "没有要购买的商品");
        failIf(address == null, 400, 7006, "请选择收货地址");
        JSONObject order = makeOrder(items, address, str(req, "coupon"), str(req, "message"), now());
        for (JSONObject item : objs(items)) {
            JSONObject p = product(item.optString("product"), false);
            addStock(p, sku(p, str(item, "sku_id")), -item.optInt("number", 1));
            deleteLines(cart, new JSONArray().put(str(item, "cart_item")));
        }
        myCoupons.remove(str(req, "coupon"));
        orders.add(0, order.put("to_sms", req.optBoolean("to_sms")));
        return orderJson(order);
    }

    long deadline(JSONObject o) {
        return o.optLong("_created") + data.optInt("pay_minutes", 30) * 60_000L;
    }

    /** Closes an order; its stock and coupon come back. An unpaid order past its pay time closes as timed out. */
    void close(JSONObject o, String type) throws Exception {
        for (JSONObject l : objs(o.optJSONArray("items"))) {
            JSONObject p = products.get(l.optString("product"));
            addStock(p, l.has("sku") ? sku(p, l.getJSONObject("sku").optString("sku_id")) : null, l.optInt("number"));
        }
        if (!str(o, "_coupon").isEmpty()) {
            myCoupons.add(str(o, "_coupon"));
        }
        o.put("status", "closed").put("close_type", type).put("update_time", iso(now()));
    }

    JSONObject order(String no) throws Exception {
        JSONObject o = first(orders, "order_no", no);
        if (o == null) {
            throw err(404, 7030, "订单不存在");
        } else if ("unpaid".equals(o.optString("status")) && now() > deadline(o)) {
            close(o, "timeout");
        }
        return o;
    }

    JSONObject orderJson(JSONObject o) throws Exception {
        JSONObject out = new JSONObject(order(o.optString("order_no")).toString());
        out.remove("_created");
        out.remove("_coupon");
        return out.put("seconds_rest_to_pay", "unpaid".equals(o.optString("status")) ? Math.max(0, (deadline(o) - now()) / 1000) : 0);
    }

    JSONArray orderList() throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject o : orders) {
            out.put(orderJson(o));
        }
        return out;
    }

    /** Moves an order on: only from the given states, else the error code. */
    JSONObject orderMove(String no, String to, int code, String msg, String... from) throws Exception {
        JSONObject o = order(no);
        if (!Arrays.asList(from).contains(o.optString("status"))) {
            throw err(400, code, msg);
        } else if ("closed".equals(to)) {
            close(o, "closed");
        } else if ("deleted".equals(to)) {
            orders.remove(o);
            return new JSONObject().put("order_no", no);
        } else {
            o.put("status", to).put("update_time", iso(now()));
        }
        return orderJson(o);
    }

    /** Comments of a finished order, stored on its products. */
    JSONArray commentOrder(String no, JSONArray evas) throws Exception {
        JSONObject o = order(no);
        JSONArray out = new JSONArray();
        failIf(!"success".equals(o.optString("status")), 400, 7035, "交易成功后才能评价");
        for (JSONObject e : objs(evas)) {
            JSONObject line = first(objs(o.optJSONArray("items")), "product", e.optString("content_id"));
            failIf(line == null || str(e, "comment").trim().isEmpty(), 400, 7036, "评价内容不正确");
            JSONObject p = product(line.optString("product"), false);
            JSONObject c = comment(p, member("member"), e.optString("comment"),
                    line.has("sku") ? line.getJSONObject("sku").optString("sku_id") : "", now());
            p.put("comments", prepend(c, p.getJSONArray("comments")));
            out.put(c);
        }
        return out;
    }

    /** A comment in both shapes: the commons DDCommentBean and the Youzan one. */
    JSONObject comment(JSONObject p, JSONObject who, String text, String skuId, long time) throws Exception {
        return new JSONObject().put("id", "cm" + seq++).put("content_id", p.optString("id")).put("comment", text)
                .put("replyer", who).put("create_time", iso(time)).put("fansNickname", who.optString("nick_name"))
                .put("fansPicture", who.opt("avatar")).put("properties_name", shownProps(p, sku(p, skuId)));
    }

    /** A trade record (DDTransRecord) from the shown "k:v;..." of its SKU; property_name lists the SKU's values. */
    static JSONObject trade(String nick, String props, int number, long time) throws Exception {
        String values = props.replaceAll("[^;:]*:", "").replace(';', ' ');
        return new JSONObject().put("nick_name", nick).put("property_name", values).put("number", number).put("action_time", iso(time));
    }

    // ---- pay

    /** POST pay/charge/: a charge (JSON text) for an unpaid order on one of the channels. */
    String charge(JSONObject req) throws Exception {
        JSONObject o = order(str(req, "order_no"));
        String channel = str(req, "channel");
        failIf(!"unpaid".equals(o.optString("status")), 400, 7040, "订单不是待支付状态");
        failIf(!list(data.getJSONArray("channels")).contains(channel), 400, 7041, "不支持的支付渠道");
        JSONObject ch = new JSONObject().put("id", "ch_" + seq++).put("object", "charge").put("order_no", o.optString("order_no"))
                .put("channel", channel).put("amount", money(o.opt("total")).movePointRight(2).intValue())
                .put("currency", "cny").put("subject", o.optString("subject")).put("paid", false).put("created", now() / 1000);
        charges.put(o.optString("order_no"), ch);
        o.put("channel", channel);
        return ch.toString();
    }

    /** The billing stand-in reports the order's charge paid: the order is paid and its trades are recorded. */
    JSONObject paid(String no) throws Exception {
        JSONObject o = order(no), ch = charges.get(no);
        failIf(ch == null, 400, 7042, "订单没有支付凭据");
        orderMove(no, "paid", 7040, "订单不是待支付状态", "unpaid");
        ch.put("paid", true);
        o.put("can_refund", true);
        for (JSONObject l : objs(o.optJSONArray("items"))) {
            JSONObject p = product(l.optString("product"), false);
            JSONObject record = trade(member("member").optString("nick_name"),
                    l.has("sku") ? l.getJSONObject("sku").optString("properties_name") : "", l.optInt("number"), now());
            p.put("sold_num", p.optInt("sold_num") + l.optInt("number")).put("trades", prepend(record, p.getJSONArray("trades")));
        }
        return orderJson(o);
    }

    // ---- addresses

    JSONObject address(String id, boolean isDefault) {
        JSONObject a = isDefault ? first(addresses, "is_default", true) : first(addresses, "id", id);
        failIf(a == null, 404, isDefault ? 7005 : 7003, isDefault ? "没有默认收货地址" : "收货地址不存在");
        return a;
    }

    /** Adds (a == null) or edits an address; at most one is the default, and a first address is. */
    JSONObject saveAddress(JSONObject a, JSONObject req) throws Exception {
        for (String key : new String[]{"name", "phone", "district", "detail"}) {
            failIf(str(req, key).trim().isEmpty(), 400, 7004, "收货地址信息不完整");
        }
        if (a == null) {
            addresses.add(a = new JSONObject().put("id", "a" + seq++));
        }
        for (String key : new String[]{"name", "phone", "district", "district_code", "detail"}) {
            a.put(key, str(req, key));
        }
        boolean isDefault = req.optBoolean("is_default") || addresses.size() == 1;
        for (JSONObject other : addresses) {
            other.put("is_default", other == a ? isDefault : other.optBoolean("is_default") && !isDefault);
        }
        return a;
    }

    // ---- JS-API whitelist

    /** The JS APIs a page host may call, by js_sdk/api/?link=<scheme://host>. */
    JSONObject jsApi(String link) throws Exception {
        JSONObject cfg = data.getJSONObject("js_api");
        JSONArray apis = cfg.getJSONObject("hosts").optJSONArray(String.valueOf(link).replaceAll("(:\\d+)?/*$", ""));
        failIf(apis == null, 403, 7050, "链接未授权：" + link);
        return new JSONObject().put("apiList", apis).put("expire_in", cfg.optInt("expire_in", 7200));
    }
}
