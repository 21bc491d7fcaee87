/*
 * Callback from the code view to the panel that hosts it.
 */
package com.meta.android.mpg.account.internal.view;

/**
 * The sign-in panel around a SmsVerifyCodeView: told whether phone and code are complete.
 */
public interface LoginPanelListener {
    void setLoginEnabled(boolean enabled);
}
