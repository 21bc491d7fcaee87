package com.meta.android.mpg.mix.callback;

/**
 * Hands a code and its data to the game's registered callback.
 * Temporary: replaced at merge by the host branch's CallbackDispatcher.
 */
public final class CallbackDispatcher {
    private static final CallbackDispatcher INSTANCE = new CallbackDispatcher();

    private volatile Callback callback;

    public interface Callback {
        void onResult(int code, Object data);
    }

    public static CallbackDispatcher getInstance() {
        return INSTANCE;
    }

    public void register(Callback c) {
        callback = c;
    }

    public void dispatch(int code, Object data) {
        Callback c = callback;
        if (c != null) {
            c.onResult(code, data);
        }
    }
}
