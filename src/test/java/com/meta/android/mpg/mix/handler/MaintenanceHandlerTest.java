/*
 * Checks that the status flag in an app's backend config decides whether starting the game opens
 * the maintenance screen. startGame registers the app with a status and a notice, initialises the
 * SDK, launches a game activity, waits for startup to finish and returns the next activity the
 * game started. The false case builds the screen from that intent, then checks the notice text and
 * the reported show event. The true case expects no launch at all.
 */
package com.meta.android.mpg.mix.handler;

import static com.example.game.GameTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.example.game.GameTestSupport;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.initialize.internal.feature.maintenance.SystemMaintenanceActivity;
import com.meta.android.mpg.mix.core.SdkManager;
import com.meta.android.mpg.mix.startup.StartupManager;
import com.meta.stubs.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceHandlerTest {
    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        backend = GameTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Needs the backend from setUp. The app is registered before init so that the startup config
     * fetch sees it. Returns null when the game started no activity, which the status-true test
     * relies on.
     */
    private Intent startGame(boolean status) throws Exception {
        backend.addApp("castle", "k", "{\"status\":" + status
                + ",\"maintainNotice\":{\"title\":\"Castle closed\",\"content\":\"Open again at 18:00\"}}");
        SdkManager.getInstance().init(RuntimeEnvironment.getApplication(), "castle", "k");
        Activity game = Robolectric.buildActivity(GameTestSupport.GameActivity.class).setup().get();
        // Startup runs asynchronously, so reading the started activity before it finishes could
        // miss the maintenance launch.
        await(() -> StartupManager.getInstance().isFinished());
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void statusFalseOpensTheMaintenanceScreenWithTheNotice() throws Exception {
        Intent started = startGame(false);
        assertEquals(SystemMaintenanceActivity.class.getName(), started.getComponent().getClassName());
        // Building the activity from the captured intent is what hands the notice in the intent to
        // the screen.
        Activity screen = Robolectric.buildActivity(SystemMaintenanceActivity.class, started).setup().get();
        assertEquals("Castle closed", ((TextView) screen.findViewById(ResourceHelper.getId("tv_maintain_title")))
                .getText().toString());
        assertEquals("Open again at 18:00", ((TextView) screen.findViewById(ResourceHelper.getId("tv_maintain_content")))
                .getText().toString());
        // The show event reaches the backend asynchronously, so the test polls for it instead of
        // checking once.
        await(() -> !backend.events("event_intermodal_sdk_maintenance_show").isEmpty());
    }

    @Test
    public void statusTrueLetsTheGameGoOn() throws Exception {
        assertNull(startGame(true));
    }
}
