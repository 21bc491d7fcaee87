/*
 * Drives the SDK end to end inside a JVM test. A local backend is started and loaded with one app,
 * the SDK is initialised against it, and then a purchase is pushed through the pay panel. Both
 * waits pump the main looper by hand, because under Robolectric queued main-thread work runs only
 * when the test idles it. They also sleep briefly so the SDK's background threads can progress.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.meta.android.mpg.mix.core.PayParams;
import com.meta.android.mpg.mix.core.PaySession;
import com.meta.android.mpg.mix.core.SdkManager;
import com.meta.android.mpg.mix.event.PayEvent;
import com.meta.android.mpg.mix.event.PayEventBus;
import com.meta.android.mpg.mix.order.PayRequest;
import com.meta.android.mpg.mix.pay.PayPanel;
import com.meta.android.mpg.mix.net.ApiClient;
import com.meta.android.mpg.mix.startup.StartupManager;
import com.meta.stubs.BackendStub;
import com.meta.stubs.BillingService;
import com.meta.stubs.CouponService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A game's side of the SDK, run under Robolectric against the stand-ins of stubs/ on 127.0.0.1:
 * it initialises the SDK as a game does, opens the pay panel and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    public static class GameActivity extends Activity {
    }

    @Test
    public void play() throws Exception {
        BackendStub backend = BackendStub.start();
        backend.addApp("demo-app", "demo-secret",
                "{\"status\":true,\"gameId\":\"1001\",\"gameName\":\"Demo Quest\",\"needCoupon\":true}");
        // Must come before init, so that the startup requests reach the local backend.
        ApiClient.setBaseUrl(backend.baseUrl());

        SdkManager.getInstance().init(RuntimeEnvironment.getApplication(), "demo-app", "demo-secret");
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Loops until startup reports finished; without idling, callbacks posted to the main
        // thread would never run and this loop would never end.
        while (!StartupManager.getInstance().isFinished()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("init config: " + SdkManager.getInstance().getConfig());
        System.out.println("game: " + SdkManager.getInstance().getConfig().gameName
                + ", activity in front: " + game.getClass().getSimpleName());

        // Installed before the panel opens, so its billing and coupon requests have handlers on
        // the backend.
        BillingService.install(backend);
        CouponService.install(backend);
        // A one-element array, because the lambda may only capture an effectively final variable
        // but must store the answer.
        String[] answer = new String[1];
        PayPanel.show(game, new PayParams("gem-60", "60 Gems", 600, 1), new PayRequest(),
                (code, text) -> answer[0] = code + " " + text);
        for (boolean asked = false; answer[0] == null; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Posts the event once, after the session holds an order; asked keeps it from
            // repeating on later passes of the loop.
            if (!asked && PaySession.getInstance().order != null) {
                asked = true;
                PayEventBus.getInstance().post(new PayEvent(3010)); // the pay app is back: ask the billing
            }
        }
        System.out.println("pay answer: " + answer[0]);
        backend.stop();
    }
}
