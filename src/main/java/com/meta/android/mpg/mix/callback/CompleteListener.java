/*
 * The single callback that ends a download: the listener either runs deleteTempFile to clean up or
 * skips it to keep the partial file for a resume.
 */
package com.meta.android.mpg.mix.callback;

/**
 * The end of a download: success, whether it was interrupted, the failure and its code (0 on
 * success), and the action that deletes the temp file, for the listener to run when it will not
 * resume the download.
 */
public interface CompleteListener {
    void onComplete(boolean success, boolean interrupted, Throwable error, long code, Runnable deleteTempFile);
}
