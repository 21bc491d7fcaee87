/*
 * Implementations receive either the typed payload or an int code with its message text.
 */
package com.meta.android.mpg.shared.data.model;

/**
 * Outcome of a server call: the payload on code 200, the code and message otherwise.
 */
public interface ResultCallback<T> {
    void onSuccess(T data);

    void onFailure(int code, String msg);
}
