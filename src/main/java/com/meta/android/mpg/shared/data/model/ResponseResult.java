/*
 * Generic envelope of a server reply, made of a numeric code, a message and a payload typed by T,
 * where only code 200 counts as success and 401 marks an unauthorized call.
 */
package com.meta.android.mpg.shared.data.model;

import com.google.gson.annotations.SerializedName;

public class ResponseResult<T> {
    @SerializedName("code")
    public int code;

    @SerializedName("message")
    public String message;

    @SerializedName("data")
    public T data;

    public boolean isSuccess() {
        return code == 200;
    }

    public boolean isUnauthorized() {
        return code == 401;
    }

    @Override
    public String toString() {
        return "ResponseResult{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
