/*
 * Runs tasks on the main thread through a Handler bound to the main looper, which is made when the
 * class loads.
 */
package com.meta.android.mpg.mix.util;

import android.os.Handler;
import android.os.Looper;

public final class UiThread {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private UiThread() {
    }

    /** Runs the task now when on the main thread, else posts it there. */
    public static void runOnUi(Runnable task) {
        // On the main thread the task finishes before this method returns; from any other thread
        // it is only queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }
}
