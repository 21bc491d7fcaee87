/*
 * Process-wide state of the payment in progress; its public fields are read and written directly.
 */
package com.meta.android.mpg.mix.core;

import com.meta.android.mpg.mix.order.PayOrder;

/**
 * The payment in hand: the channels the SDK offers (billing codes, comma separated, first is the
 * default) and the order being paid.
 */
public final class PaySession {
    private static final PaySession INSTANCE = new PaySession();

    /** 1 Alipay, 2 WeChat, 32 LeCoin. */
    public String channelConfig = "1,2,32";
    /**
     * Null until an order exists; until then PayHelper offers no coupons.
     */
    public PayOrder order;

    private PaySession() {
    }

    public static PaySession getInstance() {
        return INSTANCE;
    }
}
