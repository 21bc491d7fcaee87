/*
 * sendVerifyCode goes through ApiClient.post with a small callback adapter. verifyPhone, bindPhone
 * and login instead run ApiClient.execute on one background thread and hand the parsed answer to
 * their AuthRequestHandler on the main thread. Every body carries the same four keys from body(),
 * and a field without a value is put in as null.
 */
package com.meta.android.mpg.mix.account;

import android.os.Handler;
import android.os.Looper;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.internal.data.model.AccountResult;
import com.meta.android.mpg.account.internal.data.model.VerifyCodeType;
import com.meta.android.mpg.mix.core.SdkManager;
import com.meta.android.mpg.mix.net.ApiClient;
import com.meta.android.mpg.mix.util.ErrorReporter;
import com.meta.android.mpg.shared.data.model.DataCallback;
import com.meta.android.mpg.shared.data.model.ResponseResult;
import com.meta.android.mpg.shared.data.model.ResultCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The account calls to the backend. Each call carries the game's app id and the current account's
 * token; account answers go through an AuthRequestHandler, which stores the account.
 */
public final class AccountApi {
    private static final AccountApi INSTANCE = new AccountApi();

    /**
     * A single thread, so these requests run one at a time, in the order they were made.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private AccountApi() {
    }

    public static AccountApi getInstance() {
        return INSTANCE;
    }

    /** Asks the server to text a code of that type to the phone. */
    public void sendVerifyCode(VerifyCodeType type, String phone, final DataCallback<Boolean> callback) {
        Map<String, String> body = body(phone, null);
        // Adds the enum's name, for example "BIND_PHONE", next to the fields from body().
        body.put("type", type.name());
        ApiClient.getInstance().post("account/sendCode", body, Boolean.class, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Maps ResultCallback's onFailure to DataCallback's onFailed, passing code and
                // message unchanged.
                callback.onFailed(code, msg);
            }
        });
    }

    /** Proves with a LOGIN code that the phone bound to the current account is the player's. */
    public void verifyPhone(String phone, String code, DataCallback<AccountInfo> callback) {
        // The token given to the handler is read now, when the call is made, not when the request
        // runs on the executor.
        request("account/verifyPhone", body(phone, code), new AuthRequestHandler<ResponseResult<AccountResult>>(callback, false, AccountStore.getInstance().getToken()) {
        });
    }

    /** Binds the phone to the current account with a BIND_PHONE code. */
    public void bindPhone(String phone, String code, DataCallback<AccountInfo> callback) {
        request("account/bindPhone", body(phone, code), new AuthRequestHandler<ResponseResult<AccountResult>>(callback, false, AccountStore.getInstance().getToken()) {
        });
    }

    /** Signs in with a LOGIN code; the account becomes the current one. */
    public void login(String phone, String code, DataCallback<AccountInfo> callback) {
        // Unlike verifyPhone and bindPhone, the handler gets true and no token, though the body
        // still carries any stored token. The trailing braces make each handler an anonymous
        // subclass of AuthRequestHandler.
        request("account/login", body(phone, code), new AuthRequestHandler<ResponseResult<AccountResult>>(callback, true, null) {
        });
    }

    private Map<String, String> body(String phone, String code) {
        Map<String, String> body = new HashMap<>();
        body.put("appId", SdkManager.getInstance().getAppId());
        // Null when no account is signed in; for sendVerifyCode, code is null too.
        body.put("token", AccountStore.getInstance().getToken());
        body.put("phone", phone);
        body.put("code", code);
        return body;
    }

    /** A request that never got an answer reaches the handler as a null response. */
    private void request(final String path, final Map<String, String> body, final AuthRequestHandler<?> handler) {
        executor.execute(() -> {
            ResponseResult<AccountResult> response = null;
            try {
                // A blocking call; it runs on the executor's thread, never on the main one.
                response = ApiClient.getInstance().execute(path, body, AccountResult.class);
            } catch (Exception e) {
                // A failure is only logged; the handler is still called, with null.
                ErrorReporter.warn("request %s failed: %s", path, e);
            }
            final ResponseResult<AccountResult> answer = response;
            // A fresh Handler on the main looper, so onResponse always runs on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> handler.onResponse(answer));
        });
    }
}
