/*
 * Success hook with no arguments for encoded zip downloads; it receives no result data.
 */
package com.meta.android.mpg.mix.callback;

/** Runs when an encoded zip download has succeeded. */
public interface Finisher {
    void finish();
}
