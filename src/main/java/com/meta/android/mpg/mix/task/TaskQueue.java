package com.meta.android.mpg.mix.task;

/** A queue that tasks pass through; DownloadQueue is the one downloads use. */
public interface TaskQueue {
}
