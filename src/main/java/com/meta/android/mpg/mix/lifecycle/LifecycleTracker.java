/*
 * Registers itself with the Application for activity callbacks, turns each callback into a
 * LifecycleDispatcher event and remembers the resumed activity. init must run before events can
 * arrive. It may be called again, and it unregisters from the previous Application first, so
 * callbacks are never doubled. Android delivers these callbacks on the main thread, which is where
 * topActivity is written.
 */
package com.meta.android.mpg.mix.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.meta.android.mpg.mix.lifecycle.LifecycleDispatcher.Event;

/**
 * Follows the game's activities through the Application's callbacks, remembers the one in front
 * and passes every event on to LifecycleDispatcher.
 */
public final class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static final LifecycleTracker INSTANCE = new LifecycleTracker();

    private Application application;
    private Activity topActivity;

    private LifecycleTracker() {
    }

    public static LifecycleTracker getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Any Context works: its application context is cast to Application, which is what accepts
        // the callbacks.
        Application app = (Application) context.getApplicationContext();
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
        application = app;
        app.registerActivityLifecycleCallbacks(this);
    }

    /** The activity that was resumed last and has not paused since, or null. */
    public Activity getTopActivity() {
        return topActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LifecycleDispatcher.getInstance().dispatch(activity, Event.CREATED);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LifecycleDispatcher.getInstance().dispatch(activity, Event.STARTED);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The top activity is set before dispatch, so listeners of RESUMED already see this
        // activity as the top.
        topActivity = activity;
        LifecycleDispatcher.getInstance().dispatch(activity, Event.RESUMED);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The top is cleared only when the pausing activity is the one on top, so a late pause of
        // an older activity leaves a newer top in place.
        if (topActivity == activity) {
            topActivity = null;
        }
        LifecycleDispatcher.getInstance().dispatch(activity, Event.PAUSED);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LifecycleDispatcher.getInstance().dispatch(activity, Event.STOPPED);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LifecycleDispatcher.getInstance().dispatch(activity, Event.DESTROYED);
    }
}
