/*
 * Immutable description of one payment channel on the pay panel; PayHelper builds these from the
 * channel codes.
 */
package com.meta.android.mpg.mix.channel;

/**
 * A way to pay: the billing's channel code, its name and its icon.
 */
public class PayChannel {
    public final int code;
    public final String name;
    public final int iconRes;

    public PayChannel(int code, String name, int iconRes) {
        this.code = code;
        this.name = name;
        this.iconRes = iconRes;
    }
}
