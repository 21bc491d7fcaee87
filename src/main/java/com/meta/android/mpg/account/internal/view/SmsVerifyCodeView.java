/*
 * A vertical panel that collects a phone number and an SMS code, asks AccountApi to send the code,
 * and tells its listener whether both fields are long enough to submit. Text watchers keep two
 * validity flags and pass their combined result to the LoginPanelListener. The get-code click
 * checks the number and the agreement flag, then sends the request. On success it starts a
 * 60-second countdown that keeps the button disabled. A fixed number set by the host replaces the
 * typed text for requests and getters until clearPhoneInput drops it.
 */
package com.meta.android.mpg.account.internal.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.data.model.VerifyCodeType;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.account.AccountApi;
import com.meta.android.mpg.mix.analytics.AccountAnalytics;
import com.meta.android.mpg.mix.text.SimpleTextWatcher;
import com.meta.android.mpg.mix.toast.ToastUtil;
import com.meta.android.mpg.shared.data.model.DataCallback;

/**
 * @Description : 短信验证码输入面板
 */
public class SmsVerifyCodeView extends LinearLayout {

    private EditText phoneEditText;//手机号输入框

    private EditText verifyCodeEditText;//验证码输入框

    private TextView getCodeButton;//获取验证码按钮

    /**
     * Set by the host. The get-code click calls name() on it, so setVerifyCodeType must run before
     * the button is pressed.
     */
    private VerifyCodeType verifyCodeType;

    /**
     * At most one countdown runs at a time: startCountDown cancels any earlier timer, and both
     * resetAll and detaching cancel and drop it.
     */
    CountDownTimer countDownTimer;

    private boolean phoneValid = false;//手机号校验是否通过
    private boolean verifyCodeValid = false;//验证码校验是否通过

    /**
     * May be null, in which case validity changes are not reported. It is set after construction,
     * so changes made before that are not replayed.
     */
    private LoginPanelListener loginPanelListener;
    private String fixedPhoneNumber;//不为空时直接使用该手机号, 不再读取输入框

    /**
     * Starts false, so code requests are refused with a toast until the host calls
     * setProtocolAgree(true).
     */
    private boolean protocolAgreed = false; // 是否同意协议

    public SmsVerifyCodeView(Context context) {
        this(context, null);
    }

    public SmsVerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Keeps the first three and last four characters of an 11-character number, so 13812345678
     * becomes 138****5678. Any other length, including null or empty, gives an empty string.
     */
    private String maskPhoneNumber(String phone) {
        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
            return phone.substring(0, 3) + "****" + phone.substring(7, 11);
        }
        return "";
    }

    /**
     * Login is enabled only when both flags hold. For example, an 11-digit number with a
     * 3-character code keeps it disabled.
     */
    private void updateLoginButton() {
        if (loginPanelListener != null) {
            loginPanelListener.setLoginEnabled(phoneValid && verifyCodeValid);
        }
    }

    private void startCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        getCodeButton.setEnabled(false);
        // Runs for 60 seconds with one tick per second. The button stays disabled for that whole
        // span, so no new code can be requested.
        countDownTimer = new CountDownTimer(60 * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 58999 ms left shows as 58.
                getCodeButton.setText(ResourceHelper.getFormatString("mpg_get_verify_code_countdown", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                getCodeButton.setText(ResourceHelper.getString("mpg_get_verify_code_again"));
                // Re-enables only if the field's trimmed text is exactly 11 characters. A masked
                // fixed number such as 138****5678 also has 11, so it passes.
                String phoneNumber = phoneEditText.getText().toString().trim();
                getCodeButton.setEnabled(!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11);
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A closed panel stops its countdown, so the timer no longer holds or updates this view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    // 清空输入框， 恢复为可输入状态
    public void clearPhoneInput() {
        if (phoneEditText != null) {
            // Dropping the fixed number makes getPhoneNumber and the get-code click read the typed
            // text again.
            fixedPhoneNumber = null;
            phoneEditText.setEnabled(true);
            phoneEditText.setText("");
            phoneEditText.requestFocus();
        }
    }

    public void init(Context context) {
        setOrientation(VERTICAL);
        inflate(context, ResourceHelper.getLayoutId("mpg_view_sms_verify_code"), this);
        phoneEditText = findViewById(ResourceHelper.getId("et_phone_number"));
        verifyCodeEditText = findViewById(ResourceHelper.getId("et_verify_code"));
        getCodeButton = findViewById(ResourceHelper.getId("btn_get_verify_code"));

        phoneEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Only the length is checked, not which characters were typed; 11 or more counts
                // as valid.
                phoneValid = !TextUtils.isEmpty(text) && text.length() >= 11;
                updateLoginButton();
            }
        });
        verifyCodeEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Four or more characters mark the code as valid.
                verifyCodeValid = !TextUtils.isEmpty(text) && text.length() >= 4;
                updateLoginButton();
            }
        });
        getCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fixed number wins when set, so masked display text is never sent with the
                // request.
                String phoneNumber = TextUtils.isEmpty(fixedPhoneNumber) ? phoneEditText.getText().toString() : fixedPhoneNumber;
                if (phoneNumber.length() < 11) {
                    ToastUtil.show(getContext(), "请输入正确的手机号码");
                    return;
                }
                // Focus moves to the code field before the agreement check, so it moves even when
                // the request is then refused.
                verifyCodeEditText.requestFocus();
                verifyCodeEditText.setSelection(verifyCodeEditText.getText().length());

                // 未同意协议时 toast 提示
                if (!protocolAgreed) {
                    ToastUtil.showGlobal(ResourceHelper.getString("mpg_check_agree_agreement"));
                    return;
                }
                // Disabled before the request so repeat taps are blocked while it is pending. Each
                // failing path re-enables it, while success leaves that to the countdown.
                getCodeButton.setEnabled(false);
                AccountAnalytics.sendVerifyCodeClick(verifyCodeType.name());
                AccountApi.getInstance().sendVerifyCode(verifyCodeType, phoneNumber, new DataCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        if (result) {
                            AccountAnalytics.sendVerifyCodeResult(verifyCodeType.name(), "success", "发送成功");
                            startCountDown();
                        } else {
                            // 发送失败
                            AccountAnalytics.sendVerifyCodeResult(verifyCodeType.name(), "failed", "发送失败");
                            getCodeButton.setEnabled(true);
                        }
                        ToastUtil.show(getContext(), result ? "验证码发送成功" : "验证码发送失败");
                    }

                    @Override
                    public void onFailed(int error, String msg) {
                        getCodeButton.setEnabled(true);
                        AccountAnalytics.sendVerifyCodeResult(verifyCodeType.name(), "failed", msg);
                        ToastUtil.show(getContext(), msg);
                    }
                });
            }
        });
    }

    /**
     * Shows caller-supplied text, while the full number is the one sent and returned. The field
     * stays locked until clearPhoneInput.
     */
    public void setDisplayPhoneNumber(String fullPhoneNum, String displayPhoneNum) {
        if (phoneEditText != null) {
            fixedPhoneNumber = fullPhoneNum;
            phoneEditText.setEnabled(false);
            phoneEditText.setText(displayPhoneNum);
        }
    }

    /**
     * Works like setDisplayPhoneNumber but builds the shown text itself, masking it when isMask is
     * true.
     */
    public void setPhoneNumber(String fullPhoneNum, boolean isMask) {
        if (phoneEditText != null) {
            fixedPhoneNumber = fullPhoneNum;
            phoneEditText.setEnabled(false);
            phoneEditText.setText(isMask ? maskPhoneNumber(fullPhoneNum) : fullPhoneNum);
        }
    }

    /**
     * Clearing both fields drives both validity flags to false through the watchers.
     * fixedPhoneNumber and the field's enabled state are kept, so callers that need free input
     * must also call clearPhoneInput.
     */
    public void resetAll() {
        phoneEditText.setText("");
        verifyCodeEditText.setText("");
        getCodeButton.setText(ResourceHelper.getString("mpg_get_verify_code"));
        getCodeButton.setEnabled(true);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Returns the fixed number if set, otherwise the typed text. It never returns null.
     */
    public String getPhoneNumber() {
        if (!TextUtils.isEmpty(fixedPhoneNumber)) {
            return fixedPhoneNumber;
        }
        return TextUtils.isEmpty(phoneEditText.getText())
                ? ""
                : phoneEditText.getText().toString();
    }

    /**
     * Returns an empty string rather than null when nothing is typed, which matches the
     * presenter's emptiness checks.
     */
    public String getVerifyCode() {
        return TextUtils.isEmpty(verifyCodeEditText.getText())
                ? ""
                : verifyCodeEditText.getText().toString();
    }

    public void setOnLoginPanelListener(LoginPanelListener loginPanelListener) {
        this.loginPanelListener = loginPanelListener;
    }

    public void setPhoneEditTextHint(String hint) {
        if (phoneEditText != null) {
            phoneEditText.setHint(hint);
        }
    }

    public void setPhoneEtFocusChangeListener(OnFocusChangeListener l) {
        if (phoneEditText != null) {
            phoneEditText.setOnFocusChangeListener(l);
        }
    }

    public void setProtocolAgree(boolean protocolAgreed) {
        this.protocolAgreed = protocolAgreed;
    }

    public void setVerifyCodeEtFocusChangeListener(OnFocusChangeListener l) {
        if (verifyCodeEditText != null) {
            verifyCodeEditText.setOnFocusChangeListener(l);
        }
    }

    public void setVerifyCodeType(VerifyCodeType verifyCodeType) {
        this.verifyCodeType = verifyCodeType;
    }
}
