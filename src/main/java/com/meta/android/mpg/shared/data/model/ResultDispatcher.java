/*
 * Routes a ResponseResult or a local error to a ResultCallback, ignoring a null callback; on
 * success the payload goes to onSuccess, otherwise the server code and message go to onFailure.
 */
package com.meta.android.mpg.shared.data.model;

public class ResultDispatcher {

    protected void dispatchError(ResultCallback callback, int code, String msg) {
        if (callback != null) {
            callback.onFailure(code, msg);
        }
    }

    protected <T> void dispatchResult(ResultCallback<T> callback, ResponseResult<T> result) {
        if (callback == null) {
            return;
        }
        if (result.isSuccess()) {
            callback.onSuccess(result.data);
        } else {
            callback.onFailure(result.code, result.message);
        }
    }
}
