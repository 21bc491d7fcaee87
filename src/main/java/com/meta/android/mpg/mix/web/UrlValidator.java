/*
 * Accepts only http and https URLs with a non-empty host, checked with android.net.Uri parsing.
 */
package com.meta.android.mpg.mix.web;

import android.net.Uri;

public final class UrlValidator {
    private UrlValidator() {
    }

    /**
     * An http or https address with a host.
     */
    public static boolean isValid(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && uri.getHost() != null && !uri.getHost().isEmpty();
    }
}
