/*
 * Gson maps the server's JSON fields onto these public fields by the names given in
 * @SerializedName.
 */
package com.meta.android.mpg.mix.order;

import com.google.gson.annotations.SerializedName;

/**
 * An order the billing server created; status is "unpaid", "paid" or "cancelled".
 */
public class PayOrder {
    @SerializedName("id")
    public long id;
    @SerializedName("price")
    public int price;
    @SerializedName("productName")
    public String productName;
    @SerializedName("status")
    public String status;

    /**
     * A null or unknown status counts as not paid, because the string is compared against the
     * literal.
     */
    public boolean isPaid() {
        return "paid".equals(status);
    }
}
