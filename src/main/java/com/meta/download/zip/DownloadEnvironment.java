/*
 * Sets one process-wide switch before downloads run.
 */
package com.meta.download.zip;

import java.net.HttpURLConnection;

final class DownloadEnvironment {
    private DownloadEnvironment() {
    }

    /**
     * DownloadTask follows redirects itself (checkResponseCode takes the Location and retries), so
     * connections must hand 3xx answers back instead of following them.
     */
    static void prepare() {
        // The flag is static, so it turns off automatic redirects for every HttpURLConnection
        // created afterwards in the process, not only for downloads.
        HttpURLConnection.setFollowRedirects(false);
    }
}
