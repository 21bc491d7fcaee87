/*
 * Looks up the value under the MPG_CHANNEL meta-data key of the game's own package and returns it
 * as text. It returns null when the context, the meta-data or the key is missing.
 */
package com.meta.android.mpg.mix.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the channel that the game's APK was built for from its application meta-data.
 */
public final class ChannelReader {
    public static final String META_KEY = "MPG_CHANNEL";

    private ChannelReader() {
    }

    /**
     * Returns null when there is no context or the APK names no channel.
     */
    public static String read(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A number in the manifest meta-data comes back as an Integer rather than a String, so
            // any value type is accepted and turned to text by String.valueOf.
            Object channel = metaData == null ? null : metaData.get(META_KEY);
            return channel == null ? null : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
