/*
 * Reports a task's interruptions, with the count so far.
 */
package com.meta.android.mpg.mix.callback;

/** The task was interrupted; count is how many times. */
public interface InterruptListener {
    void onInterrupt(int count);
}
