/*
 * A dialog that binds a phone number to the current account, or replaces a bound one in two steps,
 * using an embedded SmsVerifyCodeView and BindPhonePresenterImpl for the requests. onCreate reads
 * the mode, closability and source from the arguments and loads the account. initView wires the
 * buttons and enters the first UiState. In modify mode the old number is first confirmed with a
 * LOGIN-type code. The presenter's success then calls showModifyBindState to switch to entering a
 * new number, and the final bindPhone ends in onBindSuccess, which reports true and dismisses.
 */
package com.meta.android.mpg.assistant.feature.bind;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.internal.data.model.VerifyCodeType;
import com.meta.android.mpg.account.internal.view.SmsVerifyCodeView;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.mvp.MvpDialogFragment;
import com.meta.android.mpg.mix.analytics.AccountAnalytics;
import com.meta.android.mpg.mix.callback.SwitchAccountCallback;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.core.SdkManager;
import com.meta.android.mpg.mix.env.AccountSwitchChecker;
import com.meta.android.mpg.mix.panel.AccountPanelManager;
import com.meta.android.mpg.mix.callback.CallbackDispatcher;
import com.meta.android.mpg.mix.account.AccountStore;

/**
 * @Description : 绑定手机号弹窗
 */
public class BindPhoneDialogFragment extends MvpDialogFragment<BindPhonePresenterImpl> implements BindPhoneView {

    public static final String TAG = "BindPhoneDialogFragment";

    private TextView titleView;
    private TextView descView;

    private SmsVerifyCodeView smsCodeView;

    private TextView nextButton;
    private ImageView closeButton;
    private TextView switchAccountView;

    private SwitchAccountCallback switchCallback;

    /**
     * Read from the arguments in onCreate. When false, the close button is hidden.
     */
    private boolean canClose;// 是否能取消弹窗
    /**
     * Receives true after a successful bind and false when the close button is pressed. It may be
     * null.
     */
    private ResultListener resultListener;

    private boolean isModify = false; // 操作手机号类型 true 修改手机号, false:绑定手机号

    /**
     * Each state carries the resource names of its title and description text, plus a numeric key
     * that getByKey looks up.
     */
    public enum UiState {
        BIND_PHONE(1, "mpg_bind_phone", "mpg_bind_phone_desc"), // 第一次绑定手机号
        MODIFY_BIND_PHONE_CONFIRM(2, "mpg_modify_phone", "mpg_input_phone_has_bind"), // 修改绑定手机号， 验证已绑定的手机号
        MODIFY_BIND_HONE_BIND(3, "mpg_modify_phone", "mpg_input_phone_new_to_bind");// 修改绑定手机号， 绑定新手机号

        private int key;
        private String titleStrResName;// title 文案
        private String descStrResName;// desc 文案

        UiState(int key, String titleStrResName, String descStrResName) {
            this.key = key;
            this.titleStrResName = titleStrResName;
            this.descStrResName = descStrResName;
        }

        /**
         * Linear search over values(); an unknown key returns null.
         */
        public static UiState getByKey(int key) {
            for (UiState state : values()) {
                if (state.key == key) {
                    return state;
                }
            }
            return null;
        }

        public String getDescStrResName() {
            return descStrResName;
        }

        public int getKey() {
            return key;
        }

        public String getTitleStrResName() {
            return titleStrResName;
        }
    }

    /**
     * Set last in switchState and read by submit to choose which request to send.
     */
    private UiState uiState;
    /**
     * Loaded once in onCreate; its phone fills the confirm step.
     */
    private AccountInfo userInfo;
    private String fromSource;

    public static void showDialog(FragmentManager fragmentManager, boolean isModify, String from) {
        showDialog(fragmentManager, isModify, from, true, null, null);
    }

    /**
     * Mode, closability and source go into the argument Bundle. The listener and switch callback
     * are kept only as fields of this instance.
     */
    public static void showDialog(FragmentManager fragmentManager, boolean isModify, String from, boolean canClose, ResultListener resultListener, SwitchAccountCallback switchCallback) {
        BindPhoneDialogFragment bindPhoneDialogFragment = new BindPhoneDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("EXTRA_IS_MODIFY", isModify);
        args.putBoolean("EXTRA_CAN_CLOSE", canClose);
        args.putString("EXTRA_FROM", from);
        bindPhoneDialogFragment.setArguments(args);
        bindPhoneDialogFragment.setResultListener(resultListener);
        bindPhoneDialogFragment.setSwitchCallback(switchCallback);
        bindPhoneDialogFragment.show(fragmentManager, TAG);
    }

    /**
     * Texts and inputs are updated before the state is recorded, so submit sees the new state only
     * once the panel matches it.
     */
    private void switchState(UiState uiState) {
        setTitle(uiState);
        setDesc(uiState);
        applyInputState(uiState);
        this.uiState = uiState;
    }

    @Override
    public void onBindSuccess() {
        if (resultListener != null) {
            resultListener.onResult(true);
        }
        CallbackDispatcher.getInstance().dispatch(1004);
        showToast("成功绑定手机号");
        dismiss();
    }


    /**
     * The switch-account link is shown only when switching is allowed, the configured loginMode is
     * 2, and the source is after_login. If any one of these fails, the link is hidden.
     */
    private boolean shouldHideSwitchAccount() {
        return AccountSwitchChecker.getInstance().isSwitchDisabled()
                || SdkManager.getInstance().getConfig().loginMode != 2
                || !"after_login".equals(fromSource); // 是否是登录后调起
    }

    /**
     * The confirm step uses a LOGIN code for the already bound number. Both the first bind and the
     * new-number bind use BIND_PHONE.
     */
    private void applyInputState(UiState state) {
        // 设置验证码类型
        smsCodeView.setVerifyCodeType(state == UiState.MODIFY_BIND_PHONE_CONFIRM ? VerifyCodeType.LOGIN : VerifyCodeType.BIND_PHONE);

        // 设置手机号输入框是否可编辑 清空验证码
        if (state == UiState.MODIFY_BIND_PHONE_CONFIRM) {
            // The full number becomes the panel's fixed number and is sent with the code, while
            // the locked field shows only the masked form.
            smsCodeView.setPhoneNumber(userInfo.phone, true);
        } else {
            // resetAll clears the texts and the countdown but keeps the fixed number.
            // clearPhoneInput follows to unlock the field and drop the number left from the
            // confirm step.
            smsCodeView.resetAll();
            smsCodeView.clearPhoneInput();
        }
        smsCodeView.setPhoneEditTextHint(ResourceHelper.getString(state == UiState.MODIFY_BIND_PHONE_CONFIRM
                ? "mpg_hint_phone_to_unbind"
                : "mpg_hint_phone_new_to_bind"));
    }

    private void setTitle(UiState uiState) {
        titleView.setText(ResourceHelper.getString(uiState.getTitleStrResName()));
    }

    private void setDesc(UiState uiState) {
        descView.setText(ResourceHelper.getString(uiState.getDescStrResName()));
    }

    /**
     * Each state maps to one request. MODIFY_BIND_HONE_BIND binds with isModify true, which the
     * presenter uses only for analytics.
     */
    private void submit() {
        if (uiState == UiState.BIND_PHONE) {
            presenter.bindPhone(false, smsCodeView.getPhoneNumber(), smsCodeView.getVerifyCode(), this.fromSource);
        } else if (uiState == UiState.MODIFY_BIND_PHONE_CONFIRM) {
            presenter.verifyPhone(smsCodeView.getPhoneNumber(), smsCodeView.getVerifyCode());
        } else if (uiState == UiState.MODIFY_BIND_HONE_BIND) {
            presenter.bindPhone(true, smsCodeView.getPhoneNumber(), smsCodeView.getVerifyCode(), this.fromSource);
        }
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setSwitchCallback(SwitchAccountCallback switchCallback){
        this.switchCallback = switchCallback;
    }

    @Override
    public void showModifyBindState() {
        // 切换为绑定新手机号
        switchState(UiState.MODIFY_BIND_HONE_BIND);
    }

    public interface ResultListener {

        /**
         * 对外接口 返回结果
         *
         * @param data true 成功绑定/修改 false：手动取消
         */
        void onResult(boolean data);
    }

    /**
     * Left empty, so this class gives the back key no action.
     */
    @Override
    protected void onBackKeyPressed() {
    }

    /**
     * Touches outside the dialog do not close it.
     */
    @Override
    protected boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    protected BindPhonePresenterImpl createPresenter() {
        return new BindPhonePresenterImpl(this);
    }

    @Override
    protected void initView() {
        titleView = getView().findViewById(ResourceHelper.getId("tv_title"));
        descView = getView().findViewById(ResourceHelper.getId("tv_desc"));
        smsCodeView = getView().findViewById(ResourceHelper.getId("sms_code_view"));
        nextButton = getView().findViewById(ResourceHelper.getId("tv_next"));
        closeButton = getView().findViewById(ResourceHelper.getId("iv_close"));
        switchAccountView = getView().findViewById(ResourceHelper.getId("tvSwitchAccount"));

        // Marked as agreed up front, so the agreement check in the panel never refuses a code
        // request in this dialog.
        smsCodeView.setProtocolAgree(true);
        nextButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                submit();
            }
        });
        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (resultListener != null) {
                    resultListener.onResult(false);
                }
                dismiss();
            }
        });
        switchAccountView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Closes this dialog first, then opens the switch-account panel on the host
                // activity with the stored callback.
                dismiss();
                AccountPanelManager.getInstance()
                        .showPanel(BindPhoneDialogFragment.this.getActivity(),
                                AccountPanelManager.TYPE_SWITCH_ACCOUNT, false, switchCallback);
            }
        });
        // Visibility follows canClose and shouldHideSwitchAccount, and isModify picks the first
        // state.
        closeButton.setVisibility(canClose ? View.VISIBLE : View.GONE);
        switchAccountView.setVisibility(shouldHideSwitchAccount() ? View.GONE : View.VISIBLE);
        switchState(isModify ? UiState.MODIFY_BIND_PHONE_CONFIRM : UiState.BIND_PHONE);
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayoutId("mpg_account_bind_phone");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their initial values: isModify false, canClose false
        // and fromSource null.
        if (getArguments() != null) {
            isModify = getArguments().getBoolean("EXTRA_IS_MODIFY", false);
            canClose = getArguments().getBoolean("EXTRA_CAN_CLOSE", true);
            fromSource = getArguments().getString("EXTRA_FROM", "user_center");
        }
        // Read once here; the confirm step later uses its phone.
        userInfo = AccountStore.getInstance().getAccountInfo();
        AccountAnalytics.bindPhoneShow(isModify, fromSource);
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

}
