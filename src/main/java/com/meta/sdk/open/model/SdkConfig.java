/*
 * Immutable value object: the constructor stores all four settings and the getters only return
 * them. Nothing is validated, so a null app key, caller type or environment passes straight
 * through.
 */
package com.meta.sdk.open.model;

/**
 * What the game tells the open SDK about itself: its app key, its caller type ("app" or "game"),
 * the environment and whether it runs in debug mode.
 */
public class SdkConfig {
    private final String appKey;
    /**
     * Any string is kept here; "app" and "game" are not enforced.
     */
    private final String callerType;
    private final EnvType envType;
    private final boolean debugMode;

    public SdkConfig(String appKey, String callerType, EnvType envType, boolean debugMode) {
        this.appKey = appKey;
        this.callerType = callerType;
        this.envType = envType;
        this.debugMode = debugMode;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getCallerType() {
        return callerType;
    }

    public EnvType getEnvType() {
        return envType;
    }

    public boolean isDebugMode() {
        return debugMode;
    }
}
