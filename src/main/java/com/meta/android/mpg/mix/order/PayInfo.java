/*
 * A plain holder the pay panel fills and reads; leCoinBalance can be compared directly with price
 * in cents.
 */
package com.meta.android.mpg.mix.order;

import com.meta.android.mpg.mix.model.Coupon;

/**
 * What the pay panel shows: the order's price in cents, the coupon taken off it (or null) and the
 * user's LeCoins (one LeCoin is one cent).
 */
public class PayInfo {
    public int price;
    public Coupon coupon;
    public long leCoinBalance;
}
