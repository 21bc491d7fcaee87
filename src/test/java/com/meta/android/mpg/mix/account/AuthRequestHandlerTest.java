/*
 * Feeds one AuthRequestHandler three answers in turn and records what reaches its DataCallback,
 * showing that none of them counts as success and how each failure's code and message are chosen.
 */
package com.meta.android.mpg.mix.account;

import static org.junit.Assert.assertEquals;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.internal.data.model.AccountResult;
import com.meta.android.mpg.shared.data.model.DataCallback;
import com.meta.android.mpg.shared.data.model.ResponseResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthRequestHandlerTest {

    @Test
    public void missingOrFailedAnswersReachOnFailedWithTheirCode() {
        List<String> failures = new ArrayList<>();
        // The trailing braces create an anonymous subclass, so the handler can be built directly
        // around the recording callback.
        AuthRequestHandler<ResponseResult<AccountResult>> handler = new AuthRequestHandler<ResponseResult<AccountResult>>(
                new DataCallback<AccountInfo>() {
                    @Override
                    public void onSuccess(AccountInfo data) {
                        failures.add("success");
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        failures.add(code + " " + message);
                    }
                }) {
        };
        // A null response is reported as -1 with the generic message.
        handler.onResponse(null);
        ResponseResult<AccountResult> response = new ResponseResult<>();
        response.code = 403;
        response.message = "denied";
        // A non-200 answer passes on the server's own code and message.
        handler.onResponse(response);
        response.code = 200;
        response.data = new AccountResult();
        // Code 200 carrying an empty AccountResult still fails, with -1 and a longer message.
        handler.onResponse(response);
        assertEquals(Arrays.asList("-1 内部异常", "403 denied", "-1 内部异常,获取数据异常"), failures);
    }
}
