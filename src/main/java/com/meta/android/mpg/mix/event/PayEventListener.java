/*
 * Receives each PayEvent posted on PayEventBus, on the main thread.
 */
package com.meta.android.mpg.mix.event;

public interface PayEventListener {
    void onPayEvent(PayEvent event);
}
