package com.meta.android.mpg.mix.repository;

import com.google.gson.reflect.TypeToken;
import com.meta.android.mpg.mix.core.SdkManager;
import com.meta.android.mpg.mix.model.Coupon;
import com.meta.android.mpg.mix.net.ApiClient;
import com.meta.android.mpg.shared.data.model.ResultCallback;

import java.util.Collections;
import java.util.List;

/**
 * The user's coupons, from the coupon server.
 */
public class CouponRepository {

    public void fetchCoupons(ResultCallback<List<Coupon>> callback) {
        ApiClient.getInstance().post("coupon/list",
                Collections.singletonMap("appId", SdkManager.getInstance().getAppId()),
                new TypeToken<List<Coupon>>() {
                }.getType(), callback);
    }
}
