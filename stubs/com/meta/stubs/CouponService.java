package com.meta.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the coupon server, which is outside this project: it keeps the coupons handed to
 * each user and answers "coupon/list" with that user's coupons; a user is named by the token of
 * the account signed in to the SDK.
 */
public class CouponService {
    private final Map<String, JsonArray> coupons = new ConcurrentHashMap<>();

    private CouponService() {
    }

    public static CouponService install(BackendStub backend) {
        CouponService service = new CouponService();
        backend.route("coupon/list", body -> {
            JsonArray owned = service.coupons.get(String.valueOf(BackendStub.string(body, "token")));
            return owned == null ? new JsonArray() : owned.deepCopy();
        });
        return service;
    }

    /** Gives the user a coupon: {id, type, amount, discount, limit, startTime, endTime, description}. */
    public void give(String token, String couponJson) {
        JsonObject coupon = JsonParser.parseString(couponJson).getAsJsonObject();
        coupons.computeIfAbsent(token, k -> new JsonArray()).add(coupon);
    }
}
