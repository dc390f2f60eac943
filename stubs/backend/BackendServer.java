// Stand-in for the app's own backend (not here): a small HTTP server on this machine that answers
// the app's four calls from its own state. It is a billing stand-in, so every uid is unpaid unless
// a test marks it paid; orders are recorded unpaid and signed by nobody.
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

public final class BackendServer {
    // Plain settings of the stand-in.
    public static final int AD = 1;
    public static final String MENU = "开通VIP会员";
    public static final int[] PAY = {6, 12, 30};
    public static final String TIPS = "打赏任意金额即可成为VIP会员，不限次数查看全部摄像头。";

    private static final Gson GSON = new Gson();
    private static final Set<String> paidUids = new HashSet<>();
    private static final Map<String, List<Map<String, Object>>> orders = new HashMap<>();
    private static HttpServer server;
    private static volatile int errorStatus;

    /** Starts the server once, on the host and port of the app's base address. */
    public static synchronized void start(String baseUrl) throws IOException {
        if (server != null) {
            return;
        }
        URI uri = URI.create(baseUrl);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        handle("/config", p -> Collections.singletonMap("config", config(p.get("uid"))));
        handle("/payStatus", p -> Collections.singletonMap("status", isPaid(p.get("uid")) ? 1 : 0));
        handle("/createOrder", p -> createOrder(p.get("uid"), Integer.parseInt(p.get("price"))));
        handle("/payList", p -> Collections.singletonMap("payList", ordersOf(p.get("uid"))));
        server.start();
    }

    /** Only a test's own call marks a uid paid. */
    public static synchronized void markPaid(String uid) {
        paidUids.add(uid);
    }

    /** Only a test's own call makes every call answer this HTTP error status; 0 answers normally. */
    public static void answerError(int status) {
        errorStatus = status;
    }

    public static synchronized List<Map<String, Object>> ordersOf(String uid) {
        return new ArrayList<>(orders.getOrDefault(uid, Collections.emptyList()));
    }

    private static synchronized boolean isPaid(String uid) {
        return paidUids.contains(uid);
    }

    private static Map<String, Object> config(String uid) {
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("vip", isPaid(uid) ? 1 : 0);
        config.put("ad", AD);
        config.put("menu", MENU);
        config.put("pay", PAY);
        config.put("tips", TIPS);
        return config;
    }

    private static synchronized Map<String, Object> createOrder(String uid, int priceInFen) {
        String orderId = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("uid", uid);
        order.put("orderid", orderId);
        order.put("status", 0);
        order.put("paytotal", priceInFen);
        order.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        order.put("pay_time", "");
        orders.computeIfAbsent(uid, u -> new ArrayList<>()).add(order);

        Map<String, Object> pay = new LinkedHashMap<>();
        pay.put("appId", "YOUR_WECHAT_APP_ID");
        pay.put("partnerId", "YOUR_WECHAT_MCH_ID");
        pay.put("prepayId", "prepay_" + orderId);
        pay.put("packageValue", "Sign=WXPay");
        pay.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
        pay.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.put("sign", "");
        return pay;
    }

    private static void handle(String path, Function<Map<String, String>, Object> answer) {
        server.createContext(path, exchange -> {
            try {
                if (errorStatus != 0) {
                    exchange.sendResponseHeaders(errorStatus, -1);
                    return;
                }
                byte[] body = GSON.toJson(answer.apply(params(exchange))).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } catch (RuntimeException e) {
                exchange.sendResponseHeaders(400, -1);
            } finally {
                exchange.close();
            }
        });
    }

    /** The query string's parameters, then a form body's. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        try (InputStream in = exchange.getRequestBody()) {
            String form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = new HashMap<>();
            for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            return params;
        }
    }
}
