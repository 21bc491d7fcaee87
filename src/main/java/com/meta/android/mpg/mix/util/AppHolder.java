/*
 * A static slot for the Application, set once through init.
 */
package com.meta.android.mpg.mix.util;

import android.app.Application;
import android.content.Context;

/**
 * Holds the game's Application for code that has no context of its own.
 */
public final class AppHolder {
    private static Application application;

    private AppHolder() {
    }

    public static void init(Application app) {
        application = app;
    }

    /**
     * Returns null until init has been called.
     */
    public static Context getContext() {
        return application;
    }
}
