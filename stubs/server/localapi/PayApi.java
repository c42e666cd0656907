// Local stand-in for the vendor's payment API: products (from products.json), orders and their pay
// state, VIP recovery by order number and the ticker of recent purchases. Nothing is charged here:
// an order stays unpaid until a test calls markPaid (the payment platform's notice) or close.
package localapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public class PayApi {
    static final int UNPAID = 0, PAID = 1, CLOSED = 2;
    private static final long DAY = 24 * 3600 * 1000L;

    /** A payment order; the user holding it gets its product while it is paid. */
    static class Order {
        final long seq;
        final String no;
        final int type;
        final JsonObject product;
        final String phone;
        volatile String holder;
        volatile int paystate = UNPAID;
        volatile long paidTime;

        Order(long seq, String no, int type, JsonObject product, String phone, String holder) {
            this.seq = seq;
            this.no = no;
            this.type = type;
            this.product = product;
            this.phone = phone;
            this.holder = holder;
        }
    }

    static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    private static final AtomicLong SEQ = new AtomicLong();

    static void register(Map<String, ApiServer.Handler> routes) {
        routes.put("productlist/v2", r -> {
            JsonElement products = ApiServer.dataFile("products.json").get(r.get("producttypeno"));
            return products == null ? new JsonArray() : products;
        });
        routes.put("pay", PayApi::pay);
        routes.put("order_status", r -> {
            AccountApi.user(r);
            return java.util.Collections.singletonMap("paystate", order(r.get("payorderno")).paystate);
        });
        routes.put("recover_vip", r -> {
            String username = AccountApi.user(r);
            Order order = order(r.get("payorderno"));
            if (order.paystate != PAID) {
                throw new ApiServer.Fail("1", "该订单未支付，无法恢复会员");
            }
            order.holder = username;
            return userProducts(username);
        });
        routes.put("recoverhistory", r -> ORDERS.values().stream().filter(o -> o.paystate == PAID)
                .sorted(Comparator.comparingLong((Order o) -> o.paidTime).thenComparingLong(o -> o.seq).reversed()).limit(20).map(o -> {
                    Map<String, Object> record = new LinkedHashMap<>();
                    record.put("contactPhone", o.phone.length() < 7 ? o.phone
                            : o.phone.substring(0, 3) + "****" + o.phone.substring(o.phone.length() - 4));
                    record.put("recoverDesc", "购买了" + o.product.get("name").getAsString());
                    record.put("time", o.paidTime);
                    return record;
                }).collect(Collectors.toList()));
    }

    private static Object pay(ApiServer.Request r) throws Exception {
        String username = AccountApi.user(r);
        for (Map.Entry<String, JsonElement> type : ApiServer.dataFile("products.json").entrySet()) {
            for (JsonElement element : type.getValue().getAsJsonArray()) {
                JsonObject product = element.getAsJsonObject();
                if (product.get("productSku").getAsString().equals(r.get("productsku"))) {
                    long seq = SEQ.incrementAndGet();
                    String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", seq);
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("payorderno", no);
                    data.put("payorder", payorder(r.get("payplatformno"), no, product));
                    ORDERS.put(no, new Order(seq, no, Integer.parseInt(type.getKey()), product, r.get("contactphone"), username));
                    return data;
                }
            }
        }
        throw new ApiServer.Fail("1", "商品不存在");
    }

    /** The order as the pay SDK takes it: an Alipay app-pay order string, or WeChat's app-pay fields as JSON. */
    private static String payorder(String platform, String no, JsonObject product) throws Exception {
        if ("1".equals(platform)) {
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", no);
            biz.addProperty("total_amount", product.get("currentprice").getAsString());
            biz.addProperty("subject", product.get("name").getAsString());
            biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
            return "app_id=local&method=alipay.trade.app.pay&charset=utf-8&version=1.0&biz_content="
                    + URLEncoder.encode(biz.toString(), "UTF-8");
        }
        if ("2".equals(platform)) {
            Map<String, String> fields = new TreeMap<>();
            fields.put("appid", ApiServer.dataFile("server.json").getAsJsonObject("configs").get("wx_appid").getAsString());
            fields.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            fields.put("package", "Sign=WXPay");
            fields.put("partnerid", "local");
            fields.put("prepayid", "wx" + no);
            fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // WeChat's MD5 sign over a made-up key: it only gives the "sign" field its shape, nothing checks it
            String signed = fields.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&")) + "&key=local";
            JsonObject order = new JsonObject();
            order.addProperty("appId", fields.get("appid"));
            order.addProperty("partnerId", fields.get("partnerid"));
            order.addProperty("prepayId", fields.get("prepayid"));
            order.addProperty("packageValue", fields.get("package"));
            order.addProperty("nonceStr", fields.get("noncestr"));
            order.addProperty("timeStamp", fields.get("timestamp"));
            order.addProperty("sign", String.format("%032X", new BigInteger(1,
                    MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8)))));
            return order.toString();
        }
        throw new ApiServer.Fail("1", "不支持的支付方式");
    }

    private static Order order(String payorderno) {
        Order order = payorderno == null ? null : ORDERS.get(payorderno.trim());
        if (order == null) {
            throw new ApiServer.Fail("1", "订单不存在，请核对商户单号");
        }
        return order;
    }

    /**
     * What the paid orders a user holds grant, one UserProduct per product type: a product with
     * "days" 0 never expires, others add their days from the payment or from the current expiry.
     */
    static List<Map<String, Object>> userProducts(String username) {
        Map<Integer, Map<String, Object>> byType = new TreeMap<>();
        ORDERS.values().stream().filter(o -> o.paystate == PAID && username.equals(o.holder))
                .sorted(Comparator.comparingLong(o -> o.paidTime)).forEach(o -> {
                    Map<String, Object> p = byType.computeIfAbsent(o.type, t -> new LinkedHashMap<>());
                    p.put("productTypeNo", o.type);
                    long days = o.product.get("days").getAsLong();
                    if (days == 0 || Boolean.FALSE.equals(p.get("limitTime"))) {
                        p.put("limitTime", false);
                        p.remove("expireTime");
                    } else {
                        p.put("limitTime", true);
                        p.put("expireTime", Math.max(o.paidTime, (Long) p.getOrDefault("expireTime", 0L)) + days * DAY);
                    }
                });
        for (Map<String, Object> p : byType.values()) {
            p.put("valid", !(Boolean) p.get("limitTime") || (Long) p.get("expireTime") > System.currentTimeMillis());
        }
        return new ArrayList<>(byType.values());
    }

    /** Test control: the order is paid, as the payment platform's notice would tell the server. */
    public static void markPaid(String payorderno) {
        Order order = order(payorderno);
        order.paidTime = System.currentTimeMillis();
        order.paystate = PAID;
    }

    /** Test control: the order is closed unpaid. */
    public static void close(String payorderno) {
        order(payorderno).paystate = CLOSED;
    }

    /** The number of the user's newest order, or null. */
    public static String lastOrderNo(String username) {
        return ORDERS.values().stream().filter(o -> username.equals(o.holder))
                .max(Comparator.comparingLong(o -> o.seq)).map(o -> o.no).orElse(null);
    }
}
