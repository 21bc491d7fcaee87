/*
 * Singleton with no state of its own: switching is disabled exactly when SdkManager allows single
 * sign-on.
 */
package com.meta.android.mpg.mix.env;

import com.meta.android.mpg.mix.core.SdkManager;

/**
 * Whether the player may switch accounts inside the game.
 */
public final class AccountSwitchChecker {
    private static final AccountSwitchChecker INSTANCE = new AccountSwitchChecker();

    private AccountSwitchChecker() {
    }

    public static AccountSwitchChecker getInstance() {
        return INSTANCE;
    }

    /** A game signed in through the host app's single sign-on keeps the host's account. */
    public boolean isSwitchDisabled() {
        // The setting is read on each call, so a changed setting applies at once.
        return SdkManager.getInstance().isAllowSso();
    }
}
