/*
 * Singleton pay-event bus; post delivers each event on the UI thread, to the listeners in
 * registration order.
 */
package com.meta.android.mpg.mix.event;

import com.meta.android.mpg.mix.util.UiThread;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands pay events to the registered listeners on the main thread.
 */
public final class PayEventBus {
    private static final PayEventBus INSTANCE = new PayEventBus();

    /**
     * The copy-on-write list lets a listener unregister during delivery without breaking the loop.
     * Registering twice adds the listener twice, and it is then called twice.
     */
    private final List<PayEventListener> listeners = new CopyOnWriteArrayList<>();

    private PayEventBus() {
    }

    public static PayEventBus getInstance() {
        return INSTANCE;
    }

    public boolean isRegistered(PayEventListener listener) {
        return listeners.contains(listener);
    }

    public void register(PayEventListener listener) {
        listeners.add(listener);
    }

    public void unregister(PayEventListener listener) {
        listeners.remove(listener);
    }

    public void post(PayEvent event) {
        UiThread.runOnUi(() -> {
            // The listener list is read when the posted task runs, not when post was called.
            for (PayEventListener listener : listeners) {
                listener.onPayEvent(event);
            }
        });
    }
}
