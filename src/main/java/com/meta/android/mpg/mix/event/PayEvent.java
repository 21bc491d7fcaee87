/*
 * Immutable event that carries only a type code; PayEventBus posts it to its listeners.
 */
package com.meta.android.mpg.mix.event;

/**
 * Something that happened to a payment outside the panel; type 3010 says its result may be known.
 */
public class PayEvent {
    private final int type;

    public PayEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
