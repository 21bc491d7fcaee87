/*
 * Immutable input passed unchanged down every step of the handler chain; the game's activity is
 * held as a Context.
 */
package com.meta.android.mpg.mix.handler;

import android.content.Context;

import com.meta.android.mpg.shared.data.model.InitConfig;

/**
 * What each handler of the chain works on: the init config (null when none came) and the game's
 * activity.
 */
public class Request {
    public final InitConfig config;
    public final Context context;

    public Request(InitConfig config, Context context) {
        this.config = config;
        this.context = context;
    }
}
