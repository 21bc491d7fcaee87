/*
 * Keeps the one callback the game registered and turns each SDK event code into a CallbackResult
 * for it. Events sent before any registration are logged and dropped, never queued.
 */
package com.meta.android.mpg.mix.callback;

import com.meta.android.mpg.mix.util.ErrorReporter;

/**
 * Hands the SDK's event codes (e.g. 5001, a new cloud save) to the callback the game registered.
 */
public final class CallbackDispatcher {
    private static final CallbackDispatcher INSTANCE = new CallbackDispatcher();

    private RewardCallback callback;

    private CallbackDispatcher() {
    }

    public static CallbackDispatcher getInstance() {
        return INSTANCE;
    }

    public void setCallback(RewardCallback callback) {
        this.callback = callback;
    }

    public void dispatch(int code) {
        dispatch(code, null);
    }

    /**
     * Without a registered callback the event is only logged.
     */
    public void dispatch(int code, String data) {
        // The field is read once, so a setCallback on another thread cannot null it between the
        // check and the call.
        RewardCallback callback = this.callback;
        if (callback == null) {
            ErrorReporter.warn("no callback for code %d", code);
            return;
        }
        callback.onResult(new CallbackResult(code, data));
    }
}
