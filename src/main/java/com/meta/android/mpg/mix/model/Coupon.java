/*
 * Coupon mapped from the server's JSON by Gson. selected is transient, so serialization skips it
 * and a freshly parsed coupon starts unticked.
 */
package com.meta.android.mpg.mix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One of the user's coupons. type 1 takes amount (cents) off the price, type 2 is a discount
 * (e.g. 8.5 for 85%); limit is the least price (cents) it applies to, 0 for none.
 */
public class Coupon implements Serializable {
    /** The endTime of a coupon that never ends. */
    public static final long MAX_END_TIME = Long.MAX_VALUE;

    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public int type;
    @SerializedName("amount")
    public int amount;
    @SerializedName("discount")
    public double discount;
    @SerializedName("limit")
    public int limit;
    @SerializedName("startTime")
    public long startTime;
    @SerializedName("endTime")
    public long endTime;
    @SerializedName("description")
    public String description;

    /** Whether the dialog shows it ticked; not sent by the server. */
    public transient boolean selected;

    /** Usable on an order of price cents: the price reaches the coupon's limit. */
    public boolean isUsable(int price) {
        // A limit of 1500 accepts prices of 1500 and above but not 1499; a limit of 0 accepts any
        // price that is not negative.
        return price >= limit;
    }
}
