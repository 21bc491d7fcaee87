/*
 * Helpers the pay panel calls to build its channel row, price texts and pay button from a PayInfo
 * and from PaySession. getPayAmount is the one price rule: the price texts, the LeCoin shortage
 * check and the button text all go through it, so a change there changes all of them. Coupon
 * filtering reads PaySession's order, so it only yields coupons once that order is set.
 */
package com.meta.android.mpg.mix.core;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.channel.PayChannel;
import com.meta.android.mpg.mix.layout.ViewInflater;
import com.meta.android.mpg.mix.model.Coupon;
import com.meta.android.mpg.mix.order.PayInfo;
import com.meta.android.mpg.mix.order.PayRequest;
import com.meta.android.mpg.mix.util.NumberUtils;
import com.meta.android.mpg.mix.util.PriceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay panel's rules: which channels there are, what is paid after the coupon and how prices
 * and buttons read. Prices are in cents; LeCoin prices in LeCoins (one LeCoin is one cent). The
 * business type and the request do not change a price yet.
 */
public final class PayHelper {
    /**
     * Channel code for LeCoins; it switches the price texts to the LeCoin unit and the button to
     * its own background.
     */
    public static final int CHANNEL_LECOIN = 32;

    private PayHelper() {
    }

    /** The known channels of the comma-separated codes, in their order; unknown codes are skipped. */
    public static List<PayChannel> parseChannels(String config) {
        List<PayChannel> channels = new ArrayList<>();
        // A null config gives no channels. Order is kept, so the first code stays first, and codes
        // are trimmed, so "1, 2" reads like "1,2".
        for (String code : config == null ? new String[0] : config.split(",")) {
            switch (code.trim()) {
                case "1":
                    channels.add(new PayChannel(1, "支付宝", ResourceHelper.getDrawableRes("mpg_icon_pay_alipay")));
                    break;
                case "2":
                    channels.add(new PayChannel(2, "微信", ResourceHelper.getDrawableRes("mpg_icon_pay_wechat")));
                    break;
                case "32":
                    channels.add(new PayChannel(CHANNEL_LECOIN, "乐币", ResourceHelper.getDrawableRes("mpg_icon_pay_lecoin")));
                    break;
                // Unknown codes are skipped, and a repeated code adds its channel twice.
                default:
            }
        }
        return channels;
    }

    /** The coupons usable on the price of the order in hand; none before the order exists. */
    public static List<Coupon> filterUsableCoupons(int bizType, List<Coupon> coupons) {
        List<Coupon> usable = new ArrayList<>();
        // Without an order there is no price to test against, so the list comes back empty rather
        // than unfiltered.
        if (PaySession.getInstance().order != null) {
            for (Coupon coupon : coupons) {
                // Example: an order of 2000 cents keeps a coupon with limit 1500 and drops one
                // with limit 3000.
                if (coupon.isUsable(PaySession.getInstance().order.price)) {
                    usable.add(coupon);
                }
            }
        }
        return usable;
    }

    /** The price less the coupon: an amount coupon takes its amount off, a discount of 8.5 leaves 85%. */
    public static int getPayAmount(int bizType, PayInfo payInfo, PayRequest extra) {
        Coupon coupon = payInfo.coupon;
        if (coupon != null && coupon.type == 1) {
            // Amount coupon: the result is clamped at zero, so a 1000-cent coupon on an 800-cent
            // price pays 0.
            return Math.max(0, payInfo.price - coupon.amount);
        } else if (coupon != null && coupon.type == 2) {
            // Discount coupon, given in tenths: 1999 cents at 8.5 gives 1999 * 8.5 / 10 = 1699.15,
            // which rounds to 1699.
            return (int) Math.round(payInfo.price * coupon.discount / 10);
        }
        // With no coupon, or a type other than 1 or 2, the full price is paid.
        return payInfo.price;
    }

    private static String priceText(PayChannel channel, int price) {
        // LeCoins show as a bare count followed by the LeCoin unit. Other channels, and a null
        // channel, show the ¥ sign with PriceUtils' formatting of the cents.
        return channel != null && channel.code == CHANNEL_LECOIN ? price + "乐币" : "¥" + PriceUtils.format(price);
    }

    public static String getRealPriceText(PayChannel channel, PayInfo payInfo, int bizType, PayRequest extra) {
        return priceText(channel, getPayAmount(bizType, payInfo, extra));
    }

    /** The price before the coupon, shown struck through; empty while no coupon is taken. */
    public static String getOriginPriceText(PayChannel channel, PayInfo payInfo, int bizType, PayRequest extra) {
        // Both price texts go through priceText, so their unit follows the selected channel.
        return payInfo.coupon == null ? "" : priceText(channel, payInfo.price);
    }

    /** "Pay" with the price, or for LeCoins short of the price the way to top them up. */
    public static String getPayButtonText(PayChannel channel, PayInfo payInfo, int bizType, PayRequest extra) {
        // The shortage check comes first, so a LeCoin user who cannot pay sees how to top up
        // instead of the price.
        if (isLeCoinShort(channel, payInfo, bizType, extra)) {
            return ResourceHelper.getString("mpg_pay_lecoin_not_enough");
        }
        return ResourceHelper.getString("mpg_pay_button", getRealPriceText(channel, payInfo, bizType, extra));
    }

    public static boolean isLeCoinShort(PayChannel channel, PayInfo payInfo, int bizType, PayRequest extra) {
        // Example: a balance of 500 LeCoins against an amount of 600 after the coupon is short.
        // Any other channel is never short.
        return channel != null && channel.code == CHANNEL_LECOIN
                && payInfo.leCoinBalance < getPayAmount(bizType, payInfo, extra);
    }

    public static int getPayButtonBackground(PayChannel channel) {
        return ResourceHelper.getDrawableRes(channel != null && channel.code == CHANNEL_LECOIN
                ? "mpg_bg_pay_button_lecoin" : "mpg_bg_pay_button");
    }

    /** Each of count channels takes an equal share of width; all shrink alike to fit a narrower row. */
    public static LinearLayout.LayoutParams getChannelLayoutParams(int count, int width) {
        // Integer division: 1000 px over 3 channels gives each 333 px, and the weights then share
        // out what remains.
        return new LinearLayout.LayoutParams(width / count, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    }

    /** The channel's icon and name, tagged with the channel. */
    public static View createChannelView(Activity activity, PayChannel channel) {
        TextView view = new TextView(ViewInflater.wrap(activity));
        view.setText(channel.name);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 24, 0, 24);
        view.setCompoundDrawablesWithIntrinsicBounds(channel.iconRes, 0, 0, 0);
        view.setBackgroundResource(ResourceHelper.getDrawableRes("mpg_bg_pay_channel"));
        view.setTag(channel);
        return view;
    }

    public static String getCouponText(Coupon coupon) {
        if (coupon.type == 1) {
            return "-¥" + PriceUtils.format(coupon.amount);
        } else if (coupon.type == 2) {
            // Discount coupon: its value is formatted with the #.# pattern and followed by the
            // discount character.
            return NumberUtils.format(coupon.discount, "#.#") + "折";
        }
        return coupon.description;
    }
}
