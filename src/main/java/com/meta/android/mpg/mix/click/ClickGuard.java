/*
 * One static timestamp is shared by every SafeClickListener. A click within 500 ms of the last
 * accepted click, anywhere in the SDK, is dropped.
 */
package com.meta.android.mpg.mix.click;

import android.os.SystemClock;

/**
 * Drops a click that comes too soon after the last one allowed, across the SDK's views.
 */
public final class ClickGuard {
    public static final long MIN_INTERVAL_MS = 500;

    /**
     * Starts one interval before zero, so the first click is always allowed, even at an
     * elapsedRealtime of 0.
     */
    private static long lastClickTime = -MIN_INTERVAL_MS;

    private ClickGuard() {
    }

    public static synchronized boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - lastClickTime;
        // A clock that went back past the last click is a restarted one (a test's), not a quick click.
        if (elapsed >= 0 && elapsed < MIN_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
