/*
 * Drives the bind-phone dialog end to end against the backend stub. Each test signs a player in
 * through AccountService, so the stub knows the stored token. It then opens the dialog and fills
 * its fields by resource id. It reads the outcome from the listener lists, the stored account,
 * toasts and the stub's request log. Verification codes are never guessed: enterCode asks the stub
 * which code it sent.
 */
package com.meta.android.mpg.assistant.feature.bind;

import static com.example.game.GameTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.example.game.GameTestSupport;
import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.account.AccountStore;
import com.meta.android.mpg.mix.callback.CallbackDispatcher;
import com.meta.android.mpg.mix.core.SdkManager;
import com.meta.android.mpg.mix.startup.StartupManager;
import com.meta.stubs.AccountService;
import com.meta.stubs.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneDialogFragmentTest {
    private BackendStub backend;
    private AccountService accounts;
    private Activity activity;
    private String token;
    /**
     * Receives each bind outcome the dialog reports; the tests assert it holds exactly one value.
     */
    private final List<Boolean> results = new ArrayList<>();
    /**
     * Receives the accounts the switch-account panel hands back.
     */
    private final List<AccountInfo> switched = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = GameTestSupport.startBackend();
        accounts = AccountService.install(backend);
        // The secret must match the one init sends; with a wrong one init gets no config, as
        // SdkManagerTest shows.
        backend.addApp("app-7", "s3cret", "{\"loginMode\":2}");
        SdkManager.getInstance().init(RuntimeEnvironment.getApplication(), "app-7", "s3cret");
        // Startup must finish before the activity and dialog exist, so the dialog never opens
        // before the config from init has arrived.
        await(() -> StartupManager.getInstance().isFinished());
        activity = Robolectric.setupActivity(GameTestSupport.GameActivity.class);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The player, signed in earlier to an account with that phone (or none). */
    private void signIn(String phone) {
        AccountInfo info = new AccountInfo();
        info.accountId = "acc-1";
        info.appId = "app-7";
        info.phone = phone;
        // The stub issues the token, and the SDK stores that same token, so later requests carry
        // one the stub accepts.
        token = accounts.addAccount(info.accountId, "app-7", phone);
        AccountStore.getInstance().save(info.accountId, token);
        AccountStore.getInstance().saveAccount(info);
    }

    private View show(boolean isModify, String from) {
        // results collects the bind outcome and switched the accounts from the switch panel; the
        // fourth argument is passed as true.
        BindPhoneDialogFragment.showDialog(activity.getFragmentManager(), isModify, from, true, results::add, switched::add);
        // Forces the pending show transaction through now, so the dialog exists when it is looked
        // up on the next line.
        activity.getFragmentManager().executePendingTransactions();
        // tv_next is looked up only to reach the dialog's root view, which the helpers below
        // search by id.
        return ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getId("tv_next")).getRootView();
    }

    private static TextView view(View root, String id) {
        return root.findViewById(ResourceHelper.getId(id));
    }

    private static void tap(View root, String id) {
        GameTestSupport.tap(root.findViewById(ResourceHelper.getId(id)));
    }

    /** Gets a code of that type texted to the phone, and types it in. */
    private void enterCode(View root, String type, String phone) throws Exception {
        view(root, "et_phone_number").setText(phone);
        tap(root, "btn_get_verify_code");
        // Waits until the stub has recorded a code for this type and phone, which means the send
        // request has finished.
        await(() -> accounts.sentCode(type, phone) != null);
        view(root, "et_verify_code").setText(accounts.sentCode(type, phone));
    }

    @Test
    public void bindingOwnPhoneStoresAccountAndTellsListener() throws Exception {
        signIn(null);
        List<Integer> codes = new ArrayList<>();
        // Records the codes the game's callback receives; a successful bind is expected to deliver
        // exactly 1004.
        CallbackDispatcher.getInstance().setCallback(result -> codes.add(result.code));
        View root = show(false, "user_center");
        // Opened from user_center, the switch-account link stays hidden; the switch test opens
        // from after_login instead.
        assertEquals(View.GONE, view(root, "tvSwitchAccount").getVisibility());

        enterCode(root, "BIND_PHONE", "13800001111");
        tap(root, "tv_next");
        await(() -> !results.isEmpty());
        assertEquals(Arrays.asList(true), results);
        assertEquals(Arrays.asList(1004), codes);
        assertEquals("13800001111", AccountStore.getInstance().getAccountInfo().phone);
        // The token is unchanged, so binding keeps the same session.
        assertEquals(token, AccountStore.getInstance().getToken());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyCodeSendsNothingWrongCodeShowsServerMessageCloseTellsFalse() throws Exception {
        signIn(null);
        View root = show(false, "user_center");
        // Only seven digits, so the client rejects the number with a toast before any request.
        view(root, "et_phone_number").setText("1380000");
        tap(root, "btn_get_verify_code");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        view(root, "et_phone_number").setText("13800001111");
        // With no code typed, the tap is refused locally; the two asserts below confirm nothing
        // reached the stub.
        tap(root, "tv_next");
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests("account/sendCode").isEmpty());
        assertTrue(backend.requests("account/bindPhone").isEmpty());

        enterCode(root, "BIND_PHONE", "13800001111");
        String code = view(root, "et_verify_code").getText().toString();
        // Picks a code that surely differs from the real one: 111111 if the stub sent 000000,
        // otherwise 000000.
        view(root, "et_verify_code").setText(code.equals("000000") ? "111111" : "000000");
        tap(root, "tv_next");
        // The error toast arrives only after the request returns, hence the await rather than a
        // direct assert.
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A failed bind leaves the stored phone null.
        assertNull(AccountStore.getInstance().getAccountInfo().phone);

        tap(root, "iv_close");
        // Closing reports false, and it is the only outcome reported so far.
        assertEquals(Arrays.asList(false), results);
    }

    @Test
    public void modifyVerifiesBoundPhoneThenBindsNewOne() throws Exception {
        signIn("13800001111");
        View root = show(true, "user_center");
        // The bound phone shows masked: the first three and last four digits kept, the middle four
        // starred.
        assertEquals("138****1111", view(root, "et_phone_number").getText().toString());
        // Modifying first proves ownership of the old phone with a LOGIN code, not a BIND_PHONE
        // one.
        enterCode(root, "LOGIN", "13800001111");
        tap(root, "tv_next");
        // The phone field becomes editable again once the old phone is verified, which marks the
        // move to the bind step.
        await(() -> view(root, "et_phone_number").isEnabled());

        // The second step needs a BIND_PHONE code for the new number.
        enterCode(root, "BIND_PHONE", "13900002222");
        tap(root, "tv_next");
        await(() -> !results.isEmpty());
        assertEquals(Arrays.asList(true), results);
        assertEquals("13900002222", AccountStore.getInstance().getAccountInfo().phone);
    }

    @Test
    public void switchLinkOpensPanelWhoseSignInTellsCallback() throws Exception {
        signIn(null);
        View root = show(false, "after_login");
        tap(root, "tvSwitchAccount");
        // The switch panel is now the newest dialog; its root is reached through its tv_login
        // view.
        Dialog panel = ShadowDialog.getLatestDialog();
        View panelRoot = panel.findViewById(ResourceHelper.getId("tv_login")).getRootView();
        view(panelRoot, "et_phone_number").setText("13700003333");
        tap(panelRoot, "btn_get_verify_code");
        // Until the agreement box is ticked, the code request is refused with a toast.
        assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());

        // Ticks the agreement box; after this the code can be requested.
        panelRoot.findViewById(ResourceHelper.getId("cb_agree")).performClick();
        enterCode(panelRoot, "LOGIN", "13700003333");
        // Login is enabled once a code has been entered.
        assertTrue(view(panelRoot, "tv_login").isEnabled());
        tap(panelRoot, "tv_login");
        await(() -> !switched.isEmpty());
        AccountInfo current = AccountStore.getInstance().getAccountInfo();
        assertEquals("13700003333", current.phone);
        // The account given to the callback is the one now stored, and the panel has closed.
        assertEquals(switched.get(0).accountId, current.accountId);
        assertFalse(panel.isShowing());
    }
}
