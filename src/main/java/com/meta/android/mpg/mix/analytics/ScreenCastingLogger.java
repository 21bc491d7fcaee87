/*
 * Reports two fixed analytics events with no extra fields: one when the screen-casting permission
 * prompt is shown and one when the permission succeeds.
 */
package com.meta.android.mpg.mix.analytics;

public class ScreenCastingLogger {

    public static void logPermissionShow() {
        EventBuilder
                .create("event_intermodal_sdk_eg_screen_casting_permission_show")
                .report();
    }

    public static void logPermissionSuccess() {
        EventBuilder
                .create("event_intermodal_sdk_eg_screen_casting_permission_success")
                .report();
    }
}
