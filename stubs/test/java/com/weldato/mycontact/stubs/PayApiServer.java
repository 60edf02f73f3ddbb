package com.weldato.mycontact.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.weldato.mycontact.util.CommonUtil;
import com.weldato.mycontact.util.WxPayUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the pay API (PayActivity.QunYouPayApi), for runs and tests only. /app/prepay checks the sign and
 * opens an order; /app/query answers it unpaid, unless markPaid (a test's own call) paid it.
 */
public class PayApiServer extends StubServer {
    public final List<String> orders = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> fees = new ConcurrentHashMap<>();
    private final Set<String> paid = ConcurrentHashMap.newKeySet();

    public PayApiServer() throws IOException {
        super();
    }

    public void markPaid(String orderId) {
        paid.add(orderId);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        try {
            answer(exchange, "/app/prepay".equals(exchange.getRequestURI().getPath()) ? prepay(query) : query(query.get("hash")));
        } catch (JSONException | RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
        }
    }

    private JSONObject prepay(Map<String, String> query) throws JSONException {
        int fee = Integer.parseInt(query.get("fee"));
        String sign = WxPayUtil.qunyouSign(query.get("hash"), fee, Integer.parseInt(query.get("timestamp")));
        if (!sign.equals(query.get("sign"))) {
            return new JSONObject().put("errcode", 1).put("errmsg", "签名错误");
        }
        String orderId = UUID.randomUUID().toString();
        fees.put(orderId, fee);
        orders.add(orderId);
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String prepayId = "wx" + nonce.substring(0, 16);
        return new JSONObject().put("appid", "YOUR_WECHAT_APP_ID").put("partnerid", "YOUR_PARTNER_ID")
                .put("prepayid", prepayId).put("package", "Sign=WXPay").put("noncestr", nonce)
                .put("timestamp", timestamp).put("sign", CommonUtil.MD5(prepayId + nonce + timestamp))
                .put("orderid", orderId);
    }

    private JSONObject query(String orderId) throws JSONException {
        if (!paid.contains(orderId)) {
            return new JSONObject().put("state", 0);
        }
        return new JSONObject().put("state", 1).put("total_fee", fees.get(orderId)).put("transaction_id", "T" + orderId);
    }
}
