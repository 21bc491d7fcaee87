/*
 * Checks how SdkManager starts up. init fetches the config, sending the APK's channel, and stores
 * it so that a fresh instance can read it back without the backend. A wrong secret gets no config.
 * Server game entries are merged with the built-in ones. Page-time events reach the stub. setUp
 * registers app-42 with its config JSON and sets the channel metadata before any init runs.
 * newSdkManager builds a second instance to act as a later process, which shares stored data but
 * not the singleton.
 */
package com.meta.android.mpg.mix.core;

import static com.example.game.GameTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.example.game.GameTestSupport;
import com.google.gson.JsonObject;
import com.meta.android.mpg.mix.analytics.PageTimer;
import com.meta.android.mpg.mix.startup.StartupManager;
import com.meta.android.mpg.shared.data.model.GameEntry;
import com.meta.stubs.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {
    private BackendStub backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = GameTestSupport.startBackend();
        backend.addApp("app-42", "s3cret", "{\"gameId\":\"9001\",\"gameName\":\"Star Farm\",\"needCoupon\":false,"
                + "\"maintainNotice\":{\"title\":\"Back soon\",\"content\":\"Upgrading\"}}");
        GameTestSupport.setChannel("spring-fair");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static SdkManager newSdkManager() throws Exception {
        // getDeclaredConstructor plus setAccessible reach the non-public constructor, giving an
        // instance with none of the singleton's in-memory state.
        Constructor<SdkManager> constructor = SdkManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    @Test
    public void initFetchesConfigThatALaterProcessReadsBack() throws Exception {
        SdkManager sdk = SdkManager.getInstance();
        sdk.init(app, "app-42", "s3cret");
        await(() -> StartupManager.getInstance().isFinished());

        JsonObject request = backend.requests("sdk/init").get(0);
        assertEquals("spring-fair", request.get("channel").getAsString());
        assertEquals("spring-fair", sdk.getChannel());
        assertEquals("Star Farm", sdk.getConfig().gameName);

        // With the backend stopped, the later instance can only get its config from what the first
        // init stored.
        backend.stop();
        SdkManager later = newSdkManager();
        // No await here: the config is expected to be readable as soon as init returns.
        later.init(app, "app-42", "s3cret");
        assertEquals("9001", later.getConfig().gameId);
        assertFalse(later.getConfig().needCoupon);
        assertEquals("Back soon", later.getConfig().maintainNotice.title);
    }

    @Test
    public void wrongSecretGetsNoConfig() throws Exception {
        SdkManager.getInstance().init(app, "app-42", "guess");
        await(() -> StartupManager.getInstance().isFinished());
        // The stub refuses the wrong secret, so startup finishes with no config.
        assertNull(StartupManager.getInstance().getConfig());
    }

    @Test
    public void serverEntriesOverrideBuiltInOnesAndInvalidOnesAreDropped() throws Exception {
        SdkManager sdk = newSdkManager();
        // Entry 70 has a valid URL and replaces the built-in one. Entry 71's URL is invalid, so it
        // is dropped and the built-in title stays. Id 5 has no entry at all.
        sdk.setGameEntries(Arrays.asList(new GameEntry(70, "Top up", "https://pay.example/top-up"),
                new GameEntry(71, "Broken", "not a url")));
        assertEquals("https://pay.example/top-up", sdk.getModel().getEntry(70).url);
        assertEquals("我的乐币", sdk.getModel().getEntry(71).title);
        assertNull(sdk.getModel().getEntry(5));
    }

    @Test
    public void pageTimeReachesTheBackend() throws Exception {
        PageTimer.getInstance().startPage("shop");
        PageTimer.getInstance().endPage("shop");
        // Events reach the stub asynchronously, hence the wait before reading them.
        await(() -> !backend.events("event_intermodal_sdk_page_time").isEmpty());
        assertEquals("shop", backend.events("event_intermodal_sdk_page_time").get(0).get("page_name").getAsString());
    }
}
