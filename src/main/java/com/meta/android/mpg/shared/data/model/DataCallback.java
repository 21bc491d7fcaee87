/*
 * Receives the result of a call: the data on success, or a code and a message.
 */
package com.meta.android.mpg.shared.data.model;

public interface DataCallback<T> {
    void onSuccess(T data);

    void onFailed(int code, String message);
}
