/*
 * Hook through which the game learns a payment's outcome, as a code and its text.
 */
package com.meta.android.mpg.mix.callback;

/**
 * The game's answer to a payment: code 0 "success" paid, {@link #NOT_PAID} with the billing's
 * order state when the order is not paid, 10 "pay cancel" when the user gave up.
 */
public interface PayCallback {
    int NOT_PAID = 1;

    void onResult(int code, String text);
}
