/*
 * Asks the host app's CpEnvProvider, through ContentResolver.call, which server environment it
 * runs in. getCurrentEnvName first requests a string with "getCurrentEnvironment". If that is
 * empty, it asks for a numeric code with "getCurrentEnv" and maps it to a name. The provider
 * authority is built from the host package, and a fixed URI is tried only when that first call
 * throws. Every path falls back to the online environment (name "online", code 2) when no answer
 * arrives.
 */
package com.meta.android.mpg.mix.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.meta.android.mpg.mix.host.HostInfo;
import com.meta.android.mpg.mix.util.ErrorReporter;
import com.meta.android.mpg.mix.util.StringUtils;

public final class EnvHelper {

    /**
     * Fixed authority, used only by callFallbackProvider after the host-derived call throws.
     */
    private static final Uri ENV_PROVIDER_URI = Uri.parse("content://com.meta.mgsipchost.provider.CpEnvProvider");


    private static Bundle callProvider(Context context, String method) {
        Bundle result = null;
        if (context != null) {
            try {

                final String mgsPkg = HostInfo.getInstance().getHostPackage();

                Uri providerUri = Uri.parse(String.format("content://%s.provider.CpEnvProvider", context.getPackageName().equals(mgsPkg) ? "com.meta.box" : mgsPkg));
                result = context.getContentResolver().call(providerUri, method, null, null);
            } catch (Exception e) {
                ErrorReporter.warn("Couldn't find the provider=%s", e);
                // Only an exception triggers the fallback; a null Bundle from a reachable provider
                // is returned as is, and a null context gives null without any call.
                return callFallbackProvider(context, method);
            }
        }
        return result;
    }

    private static Bundle callFallbackProvider(Context context, String method) {
        try {
            return context.getContentResolver()
                    .call(ENV_PROVIDER_URI, method, null, null);
        } catch (Exception e) {
            // 忽略
        }
        // Any failure yields null, which callers read as "no answer" and keep their defaults.
        return null;
    }


    /**
     * 获取当前host的环境code  0代表测试环境  1代表预发布环境 2代表线上环境
     */
    private static int getCurrentEnvCode(Context context) {
        // Code 2 stays when the provider returns nothing or lacks the "currentEnv" int.
        int envCode = 2;
        // Context must be non-null; without an application context no provider call is made and 2
        // is returned.
        if (context.getApplicationContext() != null) {
            Bundle result = callProvider(context, "getCurrentEnv");
            if (result != null) {
                envCode = result.getInt("currentEnv", 2);
            }
            ErrorReporter.info("envCode=" + envCode);
        }
        return envCode;
    }

    public static String getCurrentEnvName(Context context) {
        String currentEnvStr = "online";
        if (context.getApplicationContext() != null) {
            String envStr = "";
            Bundle result = callProvider(context, "getCurrentEnvironment");
            if (result != null) {
                envStr = result.getString("currentEnv", "");
            }
            if (StringUtils.isEmpty(envStr)) {
                ErrorReporter.info("getCurrentEnvString 取不到环境，读取code的方式");
                int code = getCurrentEnvCode(context);
                // Only 0 and 1 are mapped; any other code, including the default 2, leaves
                // "online".
                switch (code) {
                    case 0:
                        currentEnvStr = "test";
                        break;
                    case 1:
                        currentEnvStr = "pre";
                        break;
                }
            } else {
                // A non-empty provider string is returned verbatim, without checking it against
                // test/pre/online.
                currentEnvStr = envStr;
            }
        }
        return currentEnvStr;
    }
}
