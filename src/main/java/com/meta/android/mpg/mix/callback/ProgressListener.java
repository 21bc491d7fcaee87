/*
 * Progress hook; on the 0..100000 scale, 50000 of 100000 means half done.
 */
package com.meta.android.mpg.mix.callback;

/** Download progress: current of total (the task reports on a 0..100000 scale). */
public interface ProgressListener {
    void onProgress(long total, long current);
}
