/*
 * Handles the host's login answer. It copies the error code, message and auth code from the Bundle
 * into an AuthResp and passes that straight to the result callback.
 */
package com.meta.android.mpg.mix.command;

import android.os.Bundle;

import com.meta.android.mpg.mix.open.CommandHandler;
import com.meta.android.mpg.mix.open.ResultCallback;
import com.meta.android.mpg.mix.util.BundleUtils;
import com.meta.sdk.open.model.AuthResp;

/**
 * Command 1, login: turns the host's answer into an AuthResp.
 */
public class LoginHandler implements CommandHandler {
    @Override
    public void handle(int commandType, Bundle bundle, ResultCallback resultCallback) {
        AuthResp resp = new AuthResp();
        // A missing error code reads as 0. The response is forwarded even when errCode is
        // non-zero, so the callback must check it.
        resp.errCode = BundleUtils.getInt(bundle, "meta_resp_err_code", 0);
        resp.errMsg = BundleUtils.getString(bundle, "meta_resp_err_msg");
        resp.authCode = BundleUtils.getString(bundle, "meta_resp_auth_code");
        resultCallback.onResponse(resp);
    }
}
