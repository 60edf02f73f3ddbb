package com.weldato.mycontact.stubs;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.weldato.mycontact.util.CommonUtil;
import com.weldato.mycontact.util.WxPayUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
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
        Uri request = Uri.parse(exchange.getRequestURI().toString());
        try {
            answer(exchange, "/app/prepay".equals(request.getPath()) ? prepay(request) : query(request.getQueryParameter("hash")));
        } catch (JSONException | RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
        }
    }

    private JSONObject prepay(Uri request) throws JSONException {
        int fee = Integer.parseInt(request.getQueryParameter("fee"));
        String hash = request.getQueryParameter("hash");
        int timestamp = Integer.parseInt(request.getQueryParameter("timestamp"));
        if (!WxPayUtil.qunyouSign(hash, fee, timestamp).equals(request.getQueryParameter("sign"))) {
            return new JSONObject().put("errcode", 1).put("errmsg", "签名错误");
        }
        String orderId = UUID.randomUUID().toString().replace("-", "");
        fees.put(orderId, fee);
        orders.add(orderId);
        return new JSONObject().put("appid", "YOUR_WECHAT_APP_ID").put("partnerid", "YOUR_PARTNER_ID")
                .put("prepayid", "wx" + orderId).put("package", "Sign=WXPay").put("noncestr", orderId.substring(16))
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", CommonUtil.MD5(orderId))
                .put("orderid", orderId);
    }

    private JSONObject query(String orderId) throws JSONException {
        if (!paid.contains(orderId)) {
            return new JSONObject().put("state", 0);
        }
        return new JSONObject().put("state", 1).put("total_fee", fees.get(orderId)).put("transaction_id", "T" + orderId);
    }
}
