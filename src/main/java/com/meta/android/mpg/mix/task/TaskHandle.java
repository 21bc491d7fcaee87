/*
 * start is the one method a task holder calls to begin a task.
 */
package com.meta.android.mpg.mix.task;

/** A task a caller starts. */
public interface TaskHandle {
    void start();
}
