/*
 * Sorts coupons into a new list, so the caller's list is left unchanged.
 */
package com.meta.android.mpg.mix.repository;

import com.meta.android.mpg.mix.model.Coupon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CouponUtils {
    private CouponUtils() {
    }

    /** A sorted copy: the coupon that ends first comes first, then the one with the lower limit. */
    public static List<Coupon> sort(List<Coupon> list) {
        if (list == null) {
            return null;
        }
        List<Coupon> sorted = new ArrayList<>(list);
        // Example: A(end 100, limit 50), B(end 100, limit 20) and C(end 50, limit 90) sort as C,
        // B, A. The sort is stable, so full ties keep their input order.
        Collections.sort(sorted, (a, b) -> a.endTime != b.endTime
                ? Long.compare(a.endTime, b.endTime) : Integer.compare(a.limit, b.limit));
        return sorted;
    }
}
