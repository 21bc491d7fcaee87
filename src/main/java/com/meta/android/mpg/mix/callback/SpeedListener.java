/*
 * Speed hook called with a count of bytes per second.
 */
package com.meta.android.mpg.mix.callback;

/** Bytes downloaded in the last whole second. */
public interface SpeedListener {
    void onSpeed(long bytesPerSecond);
}
