/*
 * Adds the game's identity as query parameters to a page address before the page is opened.
 */
package com.meta.android.mpg.mix.urls;

import android.net.Uri;

import com.meta.android.mpg.mix.core.SdkManager;

public final class UrlHelper {
    private UrlHelper() {
    }

    /** The page's address with the game's appId and channel, so the page knows whose it is. */
    public static String buildUrl(String url) {
        SdkManager sdk = SdkManager.getInstance();
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // A null value leaves that parameter out entirely.
        if (sdk.getAppId() != null) {
            builder.appendQueryParameter("appId", sdk.getAppId());
        }
        if (sdk.getChannel() != null) {
            builder.appendQueryParameter("channel", sdk.getChannel());
        }
        return builder.build().toString();
    }
}
