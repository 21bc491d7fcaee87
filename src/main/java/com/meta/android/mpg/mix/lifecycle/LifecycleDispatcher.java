/*
 * Singleton that fans out lifecycle events: each listener is registered once and is called
 * synchronously, in registration order, on the thread that dispatches.
 */
package com.meta.android.mpg.mix.lifecycle;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each activity lifecycle event, and the arrival of the init config, to its listeners.
 */
public final class LifecycleDispatcher {
    public enum Event {
        CREATED, STARTED, RESUMED, PAUSED, STOPPED, DESTROYED, CONFIG_READY
    }

    public interface Listener {
        void onEvent(Activity activity, Event event);
    }

    private static final LifecycleDispatcher INSTANCE = new LifecycleDispatcher();

    /**
     * The copy-on-write list lets a listener register another during a dispatch; the new listener
     * misses the event in progress.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private LifecycleDispatcher() {
    }

    public static LifecycleDispatcher getInstance() {
        return INSTANCE;
    }

    public void register(Listener listener) {
        // Registering the same listener again is ignored, so each event reaches it once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void dispatch(Activity activity, Event event) {
        for (Listener listener : listeners) {
            listener.onEvent(activity, event);
        }
    }
}
