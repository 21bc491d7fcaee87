/*
 * Immutable record of one queued task. DownloadQueue compares priority, with the higher one
 * winning, and matches items by object identity since equals is not overridden.
 */
package com.meta.download.zip;

import com.meta.android.mpg.mix.task.TaskContext;

/** A task's entry in a DownloadQueue. */
class QueueItem {
    final String name;
    final int priority;
    final long time;
    final DownloadTask task;
    final TaskContext context;

    QueueItem(String name, int priority, long time, DownloadTask task, TaskContext context) {
        this.name = name;
        this.priority = priority;
        this.time = time;
        this.task = task;
        this.context = context;
    }
}
