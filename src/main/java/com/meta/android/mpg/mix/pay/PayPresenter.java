/*
 * Drives one pay panel through its calls to the billing server. init clears the shared PaySession
 * order. createOrder stores the server's order there and then loads the LeCoin balance and, if the
 * config asks for it, the coupons. pay either starts confirmPay at once or, for LeCoins, asks the
 * view to confirm or to top up first. confirmPay starts the payment and then calls queryPayResult.
 * The mutable PayInfo is shared with the view, and every request body carries the appId and the
 * token.
 */
package com.meta.android.mpg.mix.pay;

import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.account.AccountStore;
import com.meta.android.mpg.mix.callback.PayCallback;
import com.meta.android.mpg.mix.core.PayHelper;
import com.meta.android.mpg.mix.core.PayParams;
import com.meta.android.mpg.mix.core.PaySession;
import com.meta.android.mpg.mix.core.SdkManager;
import com.meta.android.mpg.mix.model.Coupon;
import com.meta.android.mpg.mix.net.ApiClient;
import com.meta.android.mpg.mix.order.PayInfo;
import com.meta.android.mpg.mix.order.PayOrder;
import com.meta.android.mpg.mix.order.PayRequest;
import com.meta.android.mpg.mix.repository.CouponRepository;
import com.meta.android.mpg.mix.repository.CouponUtils;
import com.meta.android.mpg.mix.util.ErrorReporter;
import com.meta.android.mpg.shared.data.model.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pay panel's work with the billing server: create the order, read the LeCoins, load the
 * coupons, start the payment with a channel and ask for its result.
 */
public class PayPresenter extends BasePresenter<PayPanelContract> {
    /**
     * Replaced with a fresh copy by updateCoupons, never changed in place.
     */
    public ArrayList<Coupon> coupons = new ArrayList<>();
    /** The game's request for this order; null when it sent none. */
    public PayRequest extra;
    /**
     * Product code, name and price for the order; null leaves those order fields unset.
     */
    private PayParams params;
    /**
     * Kept from createOrder, because PayHelper.getPayAmount needs it again in pay and confirmPay.
     */
    private int bizType;
    /**
     * The same instance is returned by getPayInfo, so the view sees each update without asking
     * again.
     */
    private final PayInfo payInfo = new PayInfo();

    public PayPresenter(PayPanelContract view) {
        super(view);
    }

    public void init(PayRequest request, PayParams params) {
        this.extra = request;
        this.params = params;
        // PaySession is a shared singleton; clearing it makes isOrderCreated false until this
        // panel's createOrder is answered.
        PaySession.getInstance().order = null;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    public boolean isOrderCreated() {
        return PaySession.getInstance().order != null;
    }

    /**
     * A callback that hands answers on only while the panel is there; a failed step of the payment
     * shows its error, a failed extra (coupons, LeCoins) is only logged.
     */
    private abstract class ViewCallback<T> implements ResultCallback<T> {
        /**
         * True for steps of the payment itself: these hide the loading state and report errors to
         * the view.
         */
        private final boolean payStep;

        ViewCallback(boolean payStep) {
            this.payStep = payStep;
        }

        abstract void onAnswer(T data);

        @Override
        public void onSuccess(T data) {
            // A null mView means the panel is gone; the answer is then dropped.
            if (mView != null) {
                if (payStep) {
                    hideLoading();
                }
                onAnswer(data);
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            // When the panel is gone, even a pay step's failure is only logged, and the loading
            // state is left as it was.
            if (mView != null && payStep) {
                hideLoading();
                mView.onError(code, msg);
            } else {
                ErrorReporter.warn("pay call failed: %s %s", code, msg);
            }
        }
    }

    /**
     * pairs alternate key and value, so their count must be even; an odd count throws
     * ArrayIndexOutOfBoundsException at the last key. For example body("orderId", 7) gives {appId,
     * token, orderId=7}. A pair named "appId" or "token" replaces the default, and null values are
     * kept.
     */
    private static Map<String, Object> body(Object... pairs) {
        Map<String, Object> body = new HashMap<>();
        body.put("appId", SdkManager.getInstance().getAppId());
        body.put("token", AccountStore.getInstance().getToken());
        for (int i = 0; i < pairs.length; i += 2) {
            body.put((String) pairs[i], pairs[i + 1]);
        }
        return body;
    }

    public void createOrder(int bizType) {
        this.bizType = bizType;
        com.meta.android.mpg.shared.data.model.PayOrder order = new com.meta.android.mpg.shared.data.model.PayOrder();
        if (params != null) {
            order.productCode = params.getProductCode();
            order.productName = params.getProductName();
            order.price = params.getPrice();
        }
        if (extra != null) {
            order.sceneCode = extra.sceneCode;
            order.cpExtra = extra.cpExtra;
        }
        // Hidden again by the ViewCallback(true) once the server answers.
        showLoading();
        ApiClient.getInstance().post("pay/order", body("bizType", bizType, "order", order), PayOrder.class,
                new ViewCallback<PayOrder>(true) {
                    @Override
                    void onAnswer(PayOrder created) {
                        // Stored in the shared session first, because pay, confirmPay,
                        // queryPayResult and onPayCanceled all read the order from there.
                        PaySession.getInstance().order = created;
                        payInfo.price = created.price;
                        // Reports the coupon chosen so far, usually null at this point, so the
                        // view can show the order's price at once.
                        mView.onCouponSelected(payInfo.coupon);
                        loadLeCoinBalance();
                        // Coupons are requested only when the init config asks for them; the
                        // balance is requested every time.
                        if (SdkManager.getInstance().getConfig().needCoupon) {
                            loadCoupons();
                        }
                    }
                });
    }

    private void loadCoupons() {
        new CouponRepository().fetchCoupons(new ViewCallback<List<Coupon>>(false) {
            @Override
            void onAnswer(List<Coupon> list) {
                // Keeps the current choice and replaces only the list, which is sorted by
                // CouponUtils.
                updateCoupons(CouponUtils.sort(list), payInfo.coupon);
                mView.onCouponSelected(payInfo.coupon);
            }
        });
    }

    /** The LeCoins may change while the panel shows (topped up on entry 70's page). */
    public void loadLeCoinBalance() {
        // Sends only appId and token; the answer is parsed as a single Long.
        ApiClient.getInstance().post("pay/balance", body(), Long.class, new ViewCallback<Long>(false) {
            @Override
            void onAnswer(Long balance) {
                payInfo.leCoinBalance = balance;
                mView.onChannelUpdated();
            }
        });
    }

    /** The coupon list the dialog last showed, and its choice (null for none). */
    public void updateCoupons(List<Coupon> list, Coupon selected) {
        // Copied so that later changes to the caller's list do not reach this presenter; null
        // becomes an empty list.
        coupons = list == null ? new ArrayList<>() : new ArrayList<>(list);
        payInfo.coupon = selected;
    }

    /** LeCoins are paid after a confirm, or topped up first when they fall short. */
    public void pay(int code) {
        // Does nothing until createOrder has been answered.
        if (!isOrderCreated()) {
            return;
        }
        if (code != PayHelper.CHANNEL_LECOIN) {
            confirmPay(code);
        } else if (payInfo.leCoinBalance < PayHelper.getPayAmount(bizType, payInfo, extra)) {
            mView.openLeCoinRecharge();
        } else {
            mView.showPayConfirm();
        }
    }

    /**
     * Needs an order in PaySession; pay checks this before it gets here, and a direct caller must
     * do the same.
     */
    public void confirmPay(int code) {
        mView.onPayPressed();
        PayOrder order = PaySession.getInstance().order;
        // couponId is null when no coupon is chosen, and amount is worked out again at send time
        // from the current coupon and price.
        ApiClient.getInstance().post("pay/start", body("orderId", order.id, "payChannel", code,
                "couponId", payInfo.coupon == null ? null : payInfo.coupon.id,
                "amount", PayHelper.getPayAmount(bizType, payInfo, extra)), PayOrder.class, new ViewCallback<PayOrder>(true) {
                    @Override
                    void onAnswer(PayOrder started) {
                        // The start answer itself is not read; whether the order is paid is taken
                        // only from pay/query.
                        queryPayResult();
                    }
                });
    }

    /** Asks the billing whether the order is paid, and tells the panel. */
    public void queryPayResult() {
        if (!isOrderCreated()) {
            return;
        }
        ApiClient.getInstance().post("pay/query", body("orderId", PaySession.getInstance().order.id), PayOrder.class,
                new ViewCallback<PayOrder>(true) {
                    @Override
                    void onAnswer(PayOrder order) {
                        if (order.isPaid()) {
                            mView.onPaySuccess();
                        } else {
                            // The server's status string goes to the view with NOT_PAID, for
                            // example "unpaid" or "cancelled".
                            mView.onResult(PayCallback.NOT_PAID, order.status);
                        }
                    }
                });
    }

    /** The user gave up: the billing closes the order. */
    public void onPayCanceled() {
        if (isOrderCreated()) {
            // Sent with no callback, so the answer is ignored; the local order is cleared at once
            // instead of waiting for it.
            ApiClient.getInstance().post("pay/cancel", body("orderId", PaySession.getInstance().order.id), PayOrder.class, null);
            PaySession.getInstance().order = null;
        }
    }
}
