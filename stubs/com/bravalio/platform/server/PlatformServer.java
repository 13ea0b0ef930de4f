// Stand-in for the game's platform server: not the real server. An HTTP server on the loopback
// address that answers the platform methods the channel classes call, from what it keeps in memory.
package com.bravalio.platform.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.ysdk.api.YSDKApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PlatformServer {
    /** Each channel's keys in login_info: the first names the channel user, all must be there. */
    private static final Map<String, String[]> LOGIN_KEYS = Map.of(
            "oppo", new String[]{"ssoid", "token"},
            "uc", new String[]{"sid"},
            "vivo", new String[]{"auth_token"},
            "xiaomi", new String[]{"uid", "session"},
            "tencent", new String[]{"openid", "access_token"});

    private final HttpServer server;
    private final AtomicInteger counter = new AtomicInteger();
    /** Platform uid by channel user. */
    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final Set<String> xiaomiAccounts = ConcurrentHashMap.newKeySet();
    /** Open orders by order_sn: {uid, server_id, pay_amount}. */
    private final Map<String, String[]> orders = new ConcurrentHashMap<>();

    /** Starts on the loopback address at this port, 0 for a free one. */
    public PlatformServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String reply;
        try {
            reply = answer(form).toString();
        } catch (JSONException | RuntimeException e) {
            reply = "{\"error_code\":1,\"error_msg\":" + JSONObject.quote("bad request: " + e.getMessage()) + "}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(Map<String, String> form) throws JSONException {
        switch (String.valueOf(form.get("method"))) {
            case "cn_channel_login":
                return login(form.get("platform_type"), new JSONObject(form.get("login_info")));
            case "initial_platform_unique_order":
                return order(form);
            case "query_player_info":
                return playerInfo(form);
            case "query_tencent_money":
                return tencentMoney(form);
            case "complete_tencent_order":
                return completeTencentOrder(form);
            default:
                return error("unknown method " + form.get("method"));
        }
    }

    private JSONObject login(String platform, JSONObject info) throws JSONException {
        String[] keys = LOGIN_KEYS.get(platform);
        if (keys == null) {
            return error("unknown platform_type");
        }
        for (String key : keys) {
            if (info.optString(key).isEmpty()) {
                return error(key + " is missing");
            }
        }
        if (platform.equals("xiaomi")) {
            xiaomiAccounts.add(info.getString("uid"));
        }
        String uid = users.computeIfAbsent(platform + ":" + info.getString(keys[0]),
                k -> String.valueOf(100000 + counter.incrementAndGet()));
        return ok().put("uid", uid);
    }

    private JSONObject order(Map<String, String> form) throws JSONException {
        String uid = form.get("pay_user_id");
        String serverId = form.get("server_id");
        String platform = form.get("platform_type");
        double amount;
        try {
            amount = Double.parseDouble(form.get("pay_amount"));
        } catch (NullPointerException | NumberFormatException e) {
            amount = 0;
        }
        if (uid == null || !users.containsValue(uid)) {
            return error("unknown user");
        } else if (empty(serverId)) {
            return error("server_id is missing");
        } else if (!(amount > 0)) {
            return error("pay_amount must be a positive number");
        } else if (!LOGIN_KEYS.containsKey(platform)) {
            return error("unknown platform_type");
        }
        String orderSn = "XY" + System.currentTimeMillis() + counter.incrementAndGet();
        String payAmount = form.get("pay_amount");
        orders.put(orderSn, new String[]{uid, serverId, payAmount});
        JSONObject data = new JSONObject().put("order_sn", orderSn).put("server_id", serverId).put("pay_amount", payAmount);
        String productName = Math.round(amount * 10) + " 元宝";
        String productDesc = "充值 " + payAmount + " 元";
        switch (platform) {
            case "oppo":
                data.put("attach", form.get("game_data")).put("product_name", productName)
                        .put("product_desc", productDesc).put("product_callbackurl", url() + "notify/oppo");
                break;
            case "uc":
                data.put("amount", payAmount).put("notifyUrl", url() + "notify/uc").put("cpOrderId", orderSn)
                        .put("accountId", uid).put("signType", "MD5");
                data.put("sign", sign(data));
                break;
            case "vivo":
                data.put("product_name", productName).put("product_desc", productDesc)
                        .put("appId", form.get("package_name")).put("transNo", orderSn);
                data.put("sign", sign(data));
                break;
            case "tencent":
                data.put("giftbag_id", form.get("giftbag_id")).put("pay_method_data", form.get("pay_method_data"));
                break;
        }
        return ok().put("data", data);
    }

    private JSONObject playerInfo(Map<String, String> form) throws JSONException {
        String uid = form.get("uid");
        String serverId = form.get("server_id");
        if (!xiaomiAccounts.contains(uid) || empty(serverId)) {
            return error("no role for this account on this server");
        }
        JSONObject role = new JSONObject().put("balance", "0").put("vip", "0").put("roleLevel", "1")
                .put("partyName", "").put("roleName", "").put("zoneName", "")
                .put("roleId", digest(uid + ":" + serverId).substring(0, 12));
        return ok().put("data", role);
    }

    private JSONObject tencentMoney(Map<String, String> form) throws JSONException {
        for (String key : new String[]{"openid", "openkey", "pf", "pfkey", "account_type", "ts"}) {
            if (empty(form.get(key))) {
                return error(key + " is missing");
            }
        }
        // The balance is read from the YSDKApi stub's ledger in this same process; a real server
        // can't see the client's memory and would have to get the balance from Tencent.
        int[] account = YSDKApi.ledger.getOrDefault(form.get("openid"), new int[2]);
        synchronized (account) {
            return ok().put("data", new JSONObject().put("balance", account[0]).put("save_amt", account[1]));
        }
    }

    private JSONObject completeTencentOrder(Map<String, String> form) throws JSONException {
        String orderSn = form.get("order_sn");
        String[] order = orderSn == null ? null : orders.get(orderSn);
        if (order == null || !order[0].equals(form.get("uid"))) {
            return error("no open order " + orderSn + " for this user");
        }
        int amount = Integer.parseInt(form.get("amount"));
        int[] account = empty(form.get("openkey")) ? null : YSDKApi.ledger.get(form.get("openid"));
        if (account == null) {
            return error("no balance for this account");
        }
        synchronized (account) {
            if (amount <= 0 || account[0] < amount * 10 || orders.remove(orderSn) == null) {
                return error("balance " + account[0] + " does not cover " + amount);
            }
            account[0] -= amount * 10;
        }
        return ok().put("initial_res", new JSONObject().put("order_sn", orderSn).put("amount", amount));
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("error_code", 0);
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error_code", 1).put("error_msg", message);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String sign(JSONObject data) {
        TreeMap<String, Object> fields = new TreeMap<>();
        for (java.util.Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            fields.put(key, data.opt(key));
        }
        return digest(fields.toString());
    }

    private static String digest(String text) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
