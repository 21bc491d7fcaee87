package com.meta.android.mpg.mix.pay;

import com.meta.android.mpg.foundation.mvp.IView;
import com.meta.android.mpg.mix.model.Coupon;

/**
 * The interface Pay panel contract.
 *
 */
public interface PayPanelContract extends IView {
    /** The LeCoins fall short: opens entry 70's page to top them up. */
    void openLeCoinRecharge();

    void onError(int code, String msg);

    void onResult(int resultCode, String resultDesc);

    void onPaySuccess();

    /** The coupon taken (null for none); the prices change with it. */
    void onCouponSelected(Coupon coupon);

    /** The LeCoin balance changed. */
    void onChannelUpdated();

    void showPayConfirm();

    void onPayPressed();
}
