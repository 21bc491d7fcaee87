/*
 * Helpers that let the Robolectric tests drive the SDK as a game would. startBackend points
 * ApiClient at the local backend stub. setChannel and signIn put in place the state the SDK reads.
 * await, waitOutClickGuard and tap move the main looper and its clock forward. Tests call
 * startBackend first so that every later request reaches the stub. tap goes through
 * waitOutClickGuard so that clicks made close together, even across tests, are not swallowed by
 * ClickGuard's interval.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.mix.account.AccountStore;
import com.meta.android.mpg.mix.click.ClickGuard;
import com.meta.android.mpg.mix.net.ApiClient;
import com.meta.stubs.BackendStub;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: a game activity, the backend stand-in and a wait for the SDK's answers.
 */
public final class GameTestSupport {
    /** A game's own activity. */
    public static class GameActivity extends Activity {
    }

    private GameTestSupport() {
    }

    /** The stand-in, started on 127.0.0.1 with the SDK pointed at it. */
    public static BackendStub startBackend() throws Exception {
        BackendStub backend = BackendStub.start();
        // Set before anything sends a request, or the request would miss the stub.
        ApiClient.setBaseUrl(backend.baseUrl());
        return backend;
    }

    /** Gives the game's APK the channel it was built for. */
    public static void setChannel(String channel) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("MPG_CHANNEL", channel);
        // The metadata goes both on the application's own info and on the package manager's copy,
        // so code reading either one sees the channel.
        app.getApplicationInfo().metaData = metaData;
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling first runs the callbacks already posted, so a condition that holds after the
            // pending work passes on the first pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so one that turns true on the last
            // pass still counts.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The short real sleep gives work on other threads, such as the stub's replies, time
            // to post back to the looper.
            Thread.sleep(10);
        }
    }

    /** Signs an account in to the SDK, as a finished sign-in leaves it. */
    public static void signIn(String accountId, String token) {
        AccountInfo account = new AccountInfo();
        // Only accountId is set; the other AccountInfo fields keep their defaults.
        account.accountId = accountId;
        AccountStore.getInstance().save(accountId, token);
        AccountStore.getInstance().saveAccount(account);
    }

    /** Lets time pass until ClickGuard lets the next click by, whatever the tests before left in it. */
    public static void waitOutClickGuard() {
        do {
            // idleFor advances Robolectric's clock, so the loop costs no real time however long
            // ago the last click was.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ClickGuard.MIN_INTERVAL_MS));
        } while (!ClickGuard.isClickAllowed());
        // One more full interval after the guard reports a click allowed, so the next click lands
        // at least MIN_INTERVAL_MS past this check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ClickGuard.MIN_INTERVAL_MS));
    }

    /** Clicks the view as a user does, long enough after the last click for ClickGuard to let it by. */
    public static void tap(View view) {
        waitOutClickGuard();
        view.performClick();
        // Runs the work the click posted before the test reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
