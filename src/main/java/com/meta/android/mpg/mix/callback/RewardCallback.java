/*
 * Single-method listener interface; implementers receive one CallbackResult through onResult.
 */
package com.meta.android.mpg.mix.callback;

public interface RewardCallback {
    void onResult(CallbackResult result);
}
