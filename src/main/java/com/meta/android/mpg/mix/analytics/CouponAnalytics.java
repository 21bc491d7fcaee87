/*
 * Coupon panel events, reported through EventBuilder with no fields besides their name.
 */
package com.meta.android.mpg.mix.analytics;

public final class CouponAnalytics {
    private CouponAnalytics() {
    }

    public static void trackShow() {
        EventBuilder.create("event_intermodal_sdk_coupon_show").report();
    }

    public static void trackNoUseClick() {
        EventBuilder.create("event_intermodal_sdk_coupon_no_use_click").report();
    }
}
