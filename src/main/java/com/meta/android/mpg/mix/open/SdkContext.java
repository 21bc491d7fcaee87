/*
 * A lazily created singleton holding the SdkConfig and application Context given to init. Each
 * getter falls back when init hasn't run: app key, env type and package name give null, isGameApp
 * and isDebugMode give false, and caller type gives "app". getInstance is not synchronized.
 */
package com.meta.android.mpg.mix.open;

import android.content.Context;

import com.meta.sdk.open.model.EnvType;
import com.meta.sdk.open.model.SdkConfig;

public class SdkContext {
    public static SdkContext instance;
    public SdkConfig config;
    public Context context;

    public static SdkContext getInstance() {
        if (instance == null) {
            instance = new SdkContext();
        }
        return instance;
    }

    public void init(Context context, SdkConfig config) {
        this.config = config;
        // Keeping the application context keeps this static reference from holding an Activity
        // alive.
        this.context = context.getApplicationContext();
    }

    public String getAppKey() {
        SdkConfig sdkConfig = this.config;
        if (sdkConfig != null) {
            return sdkConfig.getAppKey();
        }
        return null;
    }

    public Boolean isGameApp() {
        SdkConfig sdkConfig = this.config;
        if (sdkConfig != null) {
            // Only an exact "game" counts, so a config with a null caller type gives false.
            return "game".equals(sdkConfig.getCallerType());
        }
        // Without a config the caller type is "app", as getCallerType reports.
        return Boolean.FALSE;
    }

    public EnvType getEnvType() {
        SdkConfig sdkConfig = this.config;
        if (sdkConfig != null) {
            return sdkConfig.getEnvType();
        }
        return null;
    }

    public String getPackageName() {
        Context context = this.context;
        if (context != null) {
            return context.getPackageName();
        }
        return null;
    }

    public String getCallerType() {
        String type;
        SdkConfig sdkConfig = this.config;
        if (sdkConfig == null) {
            type = null;
        } else {
            type = sdkConfig.getCallerType();
        }
        // This also covers a config whose caller type is null, so callers always receive a
        // non-null type.
        if (type == null) {
            type = "app";
        }
        return CallerType.normalize(type);
    }

    public boolean isDebugMode() {
        SdkConfig sdkConfig = this.config;
        return sdkConfig != null && sdkConfig.isDebugMode();
    }
}
