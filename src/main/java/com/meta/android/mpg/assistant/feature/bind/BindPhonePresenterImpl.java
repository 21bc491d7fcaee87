/*
 * Checks that the phone and code are not empty, then calls AccountApi to verify the bound number
 * or to bind a number, showing a loading indicator during each request. Results go to analytics
 * and then back to the BindPhoneView. A verification success moves the dialog to its new-number
 * step, a bind success finishes it, and a failure shows the server message or a default text.
 */
package com.meta.android.mpg.assistant.feature.bind;

import android.text.TextUtils;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.account.AccountApi;
import com.meta.android.mpg.mix.analytics.AccountAnalytics;
import com.meta.android.mpg.shared.data.model.DataCallback;

public class BindPhonePresenterImpl extends BasePresenter<BindPhoneView> implements BindPhonePresenter {

    public BindPhonePresenterImpl(BindPhoneView view) {
        super(view);
    }

    /**
     * Only emptiness is checked here; the length rules live in the input panel. The returned
     * AccountInfo is not used.
     */
    public void verifyPhone(final String phone, String verifyCode) {
        if (TextUtils.isEmpty(phone)) {
            showToast("手机号不能为空");
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            showToast("验证码不能为空");
            return;
        }
        showLoading();
        AccountAnalytics.verifyPhoneStart();
        AccountApi.getInstance().verifyPhone(phone, verifyCode, new DataCallback<AccountInfo>() {

            @Override
            public void onFailed(int code, String message) {
                AccountAnalytics.verifyPhoneResult("failed", message);
                hideLoading();
                // Falls back to a fixed text when the message is empty.
                showToast(TextUtils.isEmpty(message)
                        ? "手机号校验失败"
                        : message);
            }

            @Override
            public void onSuccess(AccountInfo userInfo) {
                AccountAnalytics.verifyPhoneResult("success", "");
                hideLoading();
                // The view may be null by the time the callback arrives, so the call is skipped in
                // that case.
                if (mView != null) {
                    mView.showModifyBindState();
                }
            }
        });
    }

    /**
     * isModify and from only tag the analytics events; the same API call serves both first binds
     * and replacements.
     */
    public void bindPhone(final boolean isModify, String phone, String verifyCode, final String from) {
        if (TextUtils.isEmpty(phone)) {
            showToast("手机号不能为空");
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            showToast("验证码不能为空");
            return;
        }
        showLoading();
        AccountAnalytics.bindPhoneStart(isModify);
        AccountApi.getInstance().bindPhone(phone, verifyCode, new DataCallback<AccountInfo>() {

            @Override
            public void onFailed(int code, String message) {
                AccountAnalytics.bindPhoneResult(isModify, "failed", message, from);
                hideLoading();
                showToast(TextUtils.isEmpty(message)
                        ? "绑定手机号失败"
                        : message);
            }

            @Override
            public void onSuccess(AccountInfo userInfo) {
                AccountAnalytics.bindPhoneResult(isModify, "success", "", from);
                hideLoading();
                if (mView != null) {
                    mView.onBindSuccess();
                }
            }
        });
    }
}
