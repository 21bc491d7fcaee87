/*
 * Loads the signed-in user's coupons with one POST that carries the appId and the token. The
 * answer, or an error, goes to the caller's callback.
 */
package com.meta.android.mpg.mix.repository;

import com.google.gson.reflect.TypeToken;
import com.meta.android.mpg.mix.account.AccountStore;
import com.meta.android.mpg.mix.core.SdkManager;
import com.meta.android.mpg.mix.model.Coupon;
import com.meta.android.mpg.mix.net.ApiClient;
import com.meta.android.mpg.shared.data.model.ResultCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's coupons, from the coupon server.
 */
public class CouponRepository {

    public void fetchCoupons(ResultCallback<List<Coupon>> callback) {
        Map<String, String> body = new HashMap<>();
        body.put("appId", SdkManager.getInstance().getAppId());
        body.put("token", AccountStore.getInstance().getToken());
        // The anonymous TypeToken subclass captures List<Coupon>, so Gson parses the answer into a
        // typed list.
        ApiClient.getInstance().post("coupon/list", body, new TypeToken<List<Coupon>>() {
                }.getType(), callback);
    }
}
