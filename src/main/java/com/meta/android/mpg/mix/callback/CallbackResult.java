/*
 * An immutable pair of event code and optional data that CallbackDispatcher builds for each event.
 */
package com.meta.android.mpg.mix.callback;

/**
 * What the SDK hands the game's callback: an event code and its data, null when it has none.
 */
public class CallbackResult {
    public final int code;
    public final String data;

    public CallbackResult(int code, String data) {
        this.code = code;
        this.data = data;
    }
}
