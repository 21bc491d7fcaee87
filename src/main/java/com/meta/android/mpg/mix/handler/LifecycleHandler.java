/*
 * Listens for lifecycle events and starts the foreground handler chain, beginning with
 * MaintenanceHandler. The chain runs at most once until reset clears the flag.
 */
package com.meta.android.mpg.mix.handler;

import android.app.Activity;

import com.meta.android.mpg.mix.lifecycle.LifecycleDispatcher.Event;
import com.meta.android.mpg.mix.startup.StartupManager;

/**
 * Starts the handler chain once, on the first game activity in front after the init request was
 * answered.
 */
public final class LifecycleHandler {
    private static boolean handled;

    private LifecycleHandler() {
    }

    public static void handle(Activity activity, Event event) {
        // Either RESUMED or CONFIG_READY may be the event that finds the init finished and a game
        // activity present.
        if (event != Event.RESUMED && event != Event.CONFIG_READY) {
            return;
        }
        // The SDK's own screens are not the game's and do not start the chain.
        if (activity == null || handled || !StartupManager.getInstance().isFinished()
                || activity.getClass().getName().startsWith("com.meta.android.mpg.")) {
            return;
        }
        // The flag is set before the chain runs, so an event that re-enters during the chain
        // cannot start it twice.
        handled = true;
        new MaintenanceHandler().handle(new Request(StartupManager.getInstance().getConfig(), activity));
    }

    /** A new init request runs the chain again. */
    public static void reset() {
        handled = false;
    }
}
