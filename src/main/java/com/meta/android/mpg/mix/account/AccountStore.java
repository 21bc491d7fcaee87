/*
 * Keeps the current account in memory and in prefs under "account", and keeps each account's token
 * and extras under keys built from its id. getToken joins the two: it takes the current account's
 * id and reads that account's token key.
 */
package com.meta.android.mpg.mix.account;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.mix.util.AppHolder;
import com.meta.android.mpg.mix.util.JsonUtils;
import com.meta.android.mpg.mix.util.PrefsUtils;

import java.util.Map;

/**
 * The signed-in account, kept in the SDK's prefs: the current account, each account's token and
 * extra values, and the app id the accounts belong to.
 */
public final class AccountStore {
    private static final AccountStore INSTANCE = new AccountStore();

    private AccountInfo accountInfo;

    private AccountStore() {
    }

    public static AccountStore getInstance() {
        return INSTANCE;
    }

    public void save(String accountId, String token) {
        // One key per account: id 42 gives "account-token-42", and a second save for the same id
        // overwrites it.
        PrefsUtils.putString(AppHolder.getContext(), "account-token-" + accountId, token);
    }

    public void save(String accountId, Map<String, String> extra) {
        PrefsUtils.putString(AppHolder.getContext(), "account-extra-" + accountId, JsonUtils.toJson(extra));
    }

    /** The account becomes the current one. */
    public synchronized void saveAccount(AccountInfo info) {
        accountInfo = info;
        PrefsUtils.putString(AppHolder.getContext(), "account", JsonUtils.toJson(info));
    }

    public void setAppId(String appId) {
        PrefsUtils.putString(AppHolder.getContext(), "account-app-id", appId);
    }

    /** The current account, restored from prefs on first use; null when none signed in. */
    public synchronized AccountInfo getAccountInfo() {
        // Prefs are read only while nothing is cached; once saveAccount or a first read has set
        // the field, the in-memory copy is used.
        if (accountInfo == null) {
            String json = PrefsUtils.getString(AppHolder.getContext(), "account", null);
            if (json != null) {
                accountInfo = JsonUtils.fromJson(json, AccountInfo.class);
            }
        }
        return accountInfo;
    }

    /** The current account's token, or null. */
    public String getToken() {
        AccountInfo info = getAccountInfo();
        // Only the current account's token is returned; a token saved under another account id is
        // never read here.
        return info == null ? null : PrefsUtils.getString(AppHolder.getContext(), "account-token-" + info.accountId, null);
    }
}
