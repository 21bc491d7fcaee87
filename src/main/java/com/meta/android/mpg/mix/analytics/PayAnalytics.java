/*
 * Pay panel events, reported through EventBuilder.
 */
package com.meta.android.mpg.mix.analytics;

import com.meta.android.mpg.mix.core.PayHelper;
import com.meta.android.mpg.mix.order.PayInfo;
import com.meta.android.mpg.mix.order.PayOrder;
import com.meta.android.mpg.mix.order.PayRequest;

public final class PayAnalytics {
    private PayAnalytics() {
    }

    public static void trackPanelShow() {
        EventBuilder.create("event_intermodal_sdk_pay_panel_show").report();
    }

    public static void trackClick(String name) {
        EventBuilder.create("event_intermodal_sdk_pay_click").put("name", name).report();
    }

    public static void trackChannelSelected(int code) {
        EventBuilder.create("event_intermodal_sdk_pay_channel_select").put("channel", code).report();
    }

    /**
     * payInfo must not be null, since its coupon is read. A null order or extra only sends null
     * for orderId or sceneCode. amount is whatever PayHelper.getPayAmount returns for these
     * inputs.
     */
    public static void trackPayClick(int code, int bizType, PayOrder order, PayInfo payInfo, PayRequest extra) {
        EventBuilder.create("event_intermodal_sdk_pay_start")
                .put("channel", code)
                .put("bizType", bizType)
                .put("orderId", order == null ? null : order.id)
                .put("amount", PayHelper.getPayAmount(bizType, payInfo, extra))
                .put("couponId", payInfo.coupon == null ? null : payInfo.coupon.id)
                .put("sceneCode", extra == null ? null : extra.sceneCode)
                .report();
    }
}
