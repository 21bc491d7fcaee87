package com.meta.android.mpg.mix.task;

/** Whatever owns a task; the queue keeps it with the task's entry. */
public interface TaskContext {
}
