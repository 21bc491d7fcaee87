/*
 * Builds and shows a dialog on each showPanel call, and keeps no reference to it. The SMS code
 * view turns the login button on and off and is given the agreement box's state. A click sends the
 * phone number and code to AccountApi. On success the dialog closes and the optional callback
 * receives the account. On failure the server's message is shown and the dialog stays open for
 * another try.
 */
package com.meta.android.mpg.mix.panel;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.internal.data.model.VerifyCodeType;
import com.meta.android.mpg.account.internal.view.SmsVerifyCodeView;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.account.AccountApi;
import com.meta.android.mpg.mix.callback.SwitchAccountCallback;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.layout.ViewInflater;
import com.meta.android.mpg.mix.toast.ToastUtil;
import com.meta.android.mpg.shared.data.model.DataCallback;

/**
 * The account panel: signing in with a phone and an SMS code. Type 3 opens it to switch account.
 */
public final class AccountPanelManager {
    /**
     * Any other type value opens the same panel with the login title.
     */
    public static final int TYPE_SWITCH_ACCOUNT = 3;

    private static final AccountPanelManager INSTANCE = new AccountPanelManager();

    private AccountPanelManager() {
    }

    public static AccountPanelManager getInstance() {
        return INSTANCE;
    }

    /**
     * The code is sent only once the agreement is ticked. Signing in stores the account (through
     * AccountApi), closes the panel and tells the callback; a failure shows the server's message.
     */
    public void showPanel(final Activity activity, int type, boolean cancelable, final SwitchAccountCallback callback) {
        final Dialog dialog = new Dialog(activity, ResourceHelper.getStyleId(activity, "MpgSDKDialogFragmentStyle"));
        // A throwaway FrameLayout is passed as the parent only so the inflater builds layout
        // params from the layout's root attributes; attachToRoot is false, so the view is not
        // added to it.
        View view = LayoutInflater.from(ViewInflater.createThemedContext(activity))
                .inflate(ResourceHelper.getLayoutId("mpg_account_panel"), new FrameLayout(activity), false);
        // Passes the inflated layout params so the dialog keeps the sizes set in the layout.
        dialog.setContentView(view, view.getLayoutParams());
        dialog.setCancelable(cancelable);
        TextView titleView = view.findViewById(ResourceHelper.getId("tv_panel_title"));
        titleView.setText(ResourceHelper.getString(type == TYPE_SWITCH_ACCOUNT ? "mpg_switch_account" : "mpg_login"));
        final SmsVerifyCodeView codeView = view.findViewById(ResourceHelper.getId("sms_code_view"));
        final TextView loginButton = view.findViewById(ResourceHelper.getId("tv_login"));
        CheckBox agreeBox = view.findViewById(ResourceHelper.getId("cb_agree"));
        codeView.setVerifyCodeType(VerifyCodeType.LOGIN);
        // The code view decides when the inputs are complete and enables or disables the button
        // accordingly.
        codeView.setOnLoginPanelListener(loginButton::setEnabled);
        agreeBox.setOnCheckedChangeListener((box, checked) -> codeView.setProtocolAgree(checked));
        loginButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Reads the phone number and code at click time, not when the panel opened.
                AccountApi.getInstance().login(codeView.getPhoneNumber(), codeView.getVerifyCode(), new DataCallback<AccountInfo>() {
                    @Override
                    public void onSuccess(AccountInfo accountInfo) {
                        // Dismissed before the callback runs, so the callback may open another
                        // screen without this dialog on top.
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onSwitched(accountInfo);
                        }
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        // The panel stays open, so the user can correct the input and try again.
                        ToastUtil.show(activity, message);
                    }
                });
            }
        });
        dialog.show();
    }
}
