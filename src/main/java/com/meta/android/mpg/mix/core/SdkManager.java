/*
 * Holds the SDK's process-wide identity and settings in a single lazily created instance. init
 * must run first with a non-null context. It records the package name, app id and secret and keeps
 * the application context. It then reads the channel and starts startup, lifecycle tracking and
 * lifecycle dispatch. The channel and init config are cached in fields and filled on first read
 * from ChannelReader and from preferences, so both rely on the appContext set by init.
 */
package com.meta.android.mpg.mix.core;

import android.app.Application;
import android.content.Context;

import com.meta.android.mpg.mix.channel.ChannelReader;
import com.meta.android.mpg.mix.handler.LifecycleHandler;
import com.meta.android.mpg.mix.lifecycle.LifecycleDispatcher;
import com.meta.android.mpg.mix.lifecycle.LifecycleTracker;
import com.meta.android.mpg.mix.startup.StartupManager;
import com.meta.android.mpg.mix.util.AppHolder;
import com.meta.android.mpg.mix.util.ErrorReporter;
import com.meta.android.mpg.mix.util.JsonUtils;
import com.meta.android.mpg.mix.util.Logger;
import com.meta.android.mpg.mix.util.PrefsUtils;
import com.meta.android.mpg.shared.data.model.GameEntry;
import com.meta.android.mpg.shared.data.model.GameEntryRegistry;
import com.meta.android.mpg.shared.data.model.InitConfig;

import java.util.List;

public final class SdkManager {
    private Context appContext;
    private String packageName;
    private String appSecret;
    private String appId;
    private String channel;
    private GameEntryRegistry model = new GameEntryRegistry();
    private InitConfig config;

    private SdkManager() {
    }

    /**
     * The holder class delays creating the instance until getInstance first touches it, and class
     * initialization runs that creation once.
     */
    private static class SingletonHolder {
        private static final SdkManager INSTANCE = new SdkManager();
    }

    public static SdkManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Goes through getConfig, so this never reads a null config and falls back to the stored or a
     * default InitConfig.
     */
    public boolean isAllowSso() {
        return getConfig().allowSso;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * The ids and package name are stored even when context is null, but then appContext stays
     * null and none of the later setup runs.
     */
    public void init(Context context, String appId, String appSecret) {
        ErrorReporter.install();
        packageName = context != null ? context.getPackageName() : null;
        this.appId = appId;
        this.appSecret = appSecret;
        if (context == null) {
            Logger.e(" context is null,please init sdk first.");
            return;
        }
        Context appContext = context.getApplicationContext();
        this.appContext = appContext;
        AppHolder.init((Application) appContext);
        // Must follow the appContext assignment, because getChannel passes appContext to
        // ChannelReader.
        recordChannelCost();
        StartupManager.getInstance().init(appContext);
        initDependencies(appContext);
    }

    private void recordChannelCost() {
        long start = System.currentTimeMillis();
        channel = getChannel();
        long end = System.currentTimeMillis();
        Logger.d("apk channel----", channel, " cost times:", (end - start));
    }

    private void initDependencies(Context appContext) {
        LifecycleTracker.getInstance().init(appContext);
        LifecycleDispatcher.getInstance().register(LifecycleHandler::handle);
    }

    /**
     * A null config is ignored, so the previous config and its stored JSON stay in place; a
     * non-null one is also written to preferences so getConfig can restore it later.
     */
    public void setConfig(InitConfig config) {
        if (config != null) {
            this.config = config;
            PrefsUtils.putString(appContext, "init-config", JsonUtils.toJson(config));
        }
    }

    public void setGameEntries(List<GameEntry> gameEntries) {
        model.setCustomEntries(gameEntries);
    }


    public GameEntryRegistry getModel() {
        return model;
    }

    public String getAppSecret() {
        return appSecret;
    }

    /**
     * The result is cached after the first read; if ChannelReader returns null, the next call
     * reads again.
     */
    public String getChannel() {
        if (channel == null) {
            channel = ChannelReader.read(appContext);
        }
        return channel;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * A config restored from preferences is cached. When nothing is stored, each call returns a
     * new default InitConfig that is not kept, so changes made to it are lost.
     */
    public InitConfig getConfig() {
        if (config == null) {
            String json = PrefsUtils.getString(appContext, "init-config", null);
            if (json != null) {
                config = JsonUtils.fromJson(json, InitConfig.class);
            }
        }
        return config == null ? new InitConfig() : config;
    }
}
