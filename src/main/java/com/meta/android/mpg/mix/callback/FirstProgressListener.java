/*
 * Reports the delay, in milliseconds, before a download's progress first moved.
 */
package com.meta.android.mpg.mix.callback;

/** Milliseconds until progress first moved. */
public interface FirstProgressListener {
    void onFirstProgress(long millis);
}
