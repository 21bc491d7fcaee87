/*
 * Hook that hands the game the AccountInfo of the account the player switched to.
 */
package com.meta.android.mpg.mix.callback;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;

/**
 * Told when the player has signed in to another account through the account panel.
 */
public interface SwitchAccountCallback {
    void onSwitched(AccountInfo accountInfo);
}
