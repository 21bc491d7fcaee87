package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.meta.android.mpg.mix.core.SdkManager;
import com.meta.android.mpg.mix.net.ApiClient;
import com.meta.android.mpg.mix.startup.StartupManager;
import com.meta.stubs.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A game's side of the SDK, run under Robolectric against the stand-ins of stubs/ on 127.0.0.1:
 * it initialises the SDK as a game does and prints what came back.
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
        ApiClient.setBaseUrl(backend.baseUrl());

        SdkManager.getInstance().init(RuntimeEnvironment.getApplication(), "demo-app", "demo-secret");
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        while (!StartupManager.getInstance().isFinished()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("init config: " + SdkManager.getInstance().getConfig());
        System.out.println("game: " + SdkManager.getInstance().getConfig().gameName
                + ", activity in front: " + game.getClass().getSimpleName());
        backend.stop();
    }
}
