package com.meta.stubs;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the billing server, which is outside this project: it creates orders at the price
 * the game asks, keeps each user's LeCoins (a user is named by the token of the signed-in account), records the
 * channel a payment is started with and answers every order unpaid. Only a test's own call to
 * {@link #setPaid} makes an order paid.
 */
public class BillingService {
    private final Map<Long, JsonObject> orders = new ConcurrentHashMap<>();
    private final Map<String, Long> leCoins = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1000);

    private BillingService() {
    }

    public static BillingService install(BackendStub backend) {
        BillingService billing = new BillingService();
        backend.route("pay/order", billing::create);
        backend.route("pay/balance", body -> billing.leCoins.getOrDefault(String.valueOf(BackendStub.string(body, "token")), 0L));
        backend.route("pay/start", billing::start);
        backend.route("pay/query", billing::order);
        backend.route("pay/cancel", body -> {
            billing.order(body).addProperty("status", "cancelled");
            return null;
        });
        return billing;
    }

    private JsonObject create(JsonObject body) throws BackendStub.Failure {
        JsonObject request = body.getAsJsonObject("order");
        if (BackendStub.string(request, "productCode") == null || request.get("price").getAsInt() <= 0) {
            throw new BackendStub.Failure(400, "an order needs a product and a price");
        }
        JsonObject order = new JsonObject();
        order.addProperty("id", nextId.incrementAndGet());
        order.addProperty("price", request.get("price").getAsInt());
        order.addProperty("productName", BackendStub.string(request, "productName"));
        order.addProperty("status", "unpaid");
        orders.put(order.get("id").getAsLong(), order);
        return order;
    }

    private JsonObject order(JsonObject body) throws BackendStub.Failure {
        JsonObject order = orders.get(body.get("orderId").getAsLong());
        if (order == null) {
            throw new BackendStub.Failure(404, "no such order");
        }
        return order;
    }

    private JsonObject start(JsonObject body) throws BackendStub.Failure {
        JsonObject order = order(body);
        if (!"unpaid".equals(BackendStub.string(order, "status"))) {
            throw new BackendStub.Failure(409, "order is " + BackendStub.string(order, "status"));
        }
        order.addProperty("payChannel", body.get("payChannel").getAsInt());
        order.addProperty("amount", body.get("amount").getAsInt());
        order.addProperty("couponId", BackendStub.string(body, "couponId"));
        return order;
    }

    public void setLeCoins(String token, long balance) {
        leCoins.put(token, balance);
    }

    /** Marks the order paid, as the payment provider would tell the billing server. */
    public void setPaid(long orderId) {
        orders.get(orderId).addProperty("status", "paid");
    }

    /** The order as the billing keeps it: price, status, and the channel, amount and coupon of its payment. */
    public JsonObject order(long orderId) {
        return orders.get(orderId);
    }
}
