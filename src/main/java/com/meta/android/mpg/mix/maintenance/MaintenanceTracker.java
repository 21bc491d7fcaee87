/*
 * Sends the maintenance-show analytics event; it is built and reported in one call.
 */
package com.meta.android.mpg.mix.maintenance;

import com.meta.android.mpg.mix.analytics.EventBuilder;

public final class MaintenanceTracker {
    private MaintenanceTracker() {
    }

    public static void trackMaintenance() {
        EventBuilder.create("event_intermodal_sdk_maintenance_show").report();
    }
}
