/*
 * Single-method callback through which the response of a client login authorization is delivered.
 */
package com.meta.android.mpg.mix.auth;

import com.meta.sdk.open.model.AuthResp;

/**
 * 用于客户端登陆授权后的回调
 */
public interface AuthListener {
    void onAuthResult(AuthResp response);
}
