/*
 * Sends one init request per init call and stores its answer. Both the answer and the failure go
 * through finish, which marks the request as finished and sends CONFIG_READY to the top activity.
 * isFinished and getConfig let other code check the result later.
 */
package com.meta.android.mpg.mix.startup;

import android.content.Context;

import com.meta.android.mpg.mix.core.SdkManager;
import com.meta.android.mpg.mix.handler.LifecycleHandler;
import com.meta.android.mpg.mix.lifecycle.LifecycleDispatcher;
import com.meta.android.mpg.mix.lifecycle.LifecycleTracker;
import com.meta.android.mpg.mix.net.ApiClient;
import com.meta.android.mpg.mix.util.ErrorReporter;
import com.meta.android.mpg.shared.data.model.InitConfig;
import com.meta.android.mpg.shared.data.model.ResultCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the init request with the game's identity and keeps the init config that the backend
 * answers with.
 */
public final class StartupManager {
    private static final StartupManager INSTANCE = new StartupManager();

    /**
     * volatile so that a write made in the callback is seen by readers on other threads.
     */
    private volatile boolean finished;
    private volatile InitConfig config;

    private StartupManager() {
    }

    public static StartupManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Reset before the request goes out, so a repeated init reports not finished and no config
        // until the new answer arrives.
        finished = false;
        config = null;
        LifecycleHandler.reset();
        SdkManager sdk = SdkManager.getInstance();
        Map<String, String> body = new HashMap<>();
        body.put("appId", sdk.getAppId());
        body.put("appSecret", sdk.getAppSecret());
        body.put("channel", sdk.getChannel());
        body.put("packageName", context.getPackageName());
        ApiClient.getInstance().post("sdk/init", body, InitConfig.class, new ResultCallback<InitConfig>() {
            @Override
            public void onSuccess(InitConfig data) {
                config = data;
                // Also handed to SdkManager, where other code such as PayPresenter reads settings
                // like needCoupon.
                SdkManager.getInstance().setConfig(data);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                ErrorReporter.warn("init failed: %s %s", code, msg);
                // A failure also finishes, so listeners waiting for CONFIG_READY still run;
                // getConfig then stays null.
                finish();
            }
        });
    }

    private void finish() {
        // Set before the dispatch, so listeners that handle CONFIG_READY already see isFinished
        // true.
        finished = true;
        LifecycleDispatcher.getInstance().dispatch(LifecycleTracker.getInstance().getTopActivity(),
                LifecycleDispatcher.Event.CONFIG_READY);
    }

    /** Whether the init request has been answered, with a config or an error. */
    public boolean isFinished() {
        return finished;
    }

    /** The config of this process's init request; null until it came, or when it failed. */
    public InitConfig getConfig() {
        return config;
    }
}
