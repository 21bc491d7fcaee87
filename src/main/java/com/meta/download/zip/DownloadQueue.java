/*
 * Tracks running downloads in a list guarded by the queue's own lock. tryEnter admits or evicts,
 * leave frees a slot, and isAllowed tells an item whether it still holds one.
 */
package com.meta.download.zip;

import com.meta.android.mpg.mix.task.TaskQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets at most so many downloads run at once. A task that finds the queue full is refused, unless
 * it has a higher priority than a running one: that one then loses its place and interrupts
 * itself when it next asks.
 */
public class DownloadQueue implements TaskQueue {
    private final int slots;
    private final List<QueueItem> running = new ArrayList<>();

    public DownloadQueue(int slots) {
        this.slots = slots;
    }

    synchronized boolean tryEnter(QueueItem item) {
        // Example: two slots are held by priorities 1 and 3. An item of priority 2 evicts the 1,
        // while an item of priority 1 is refused, since ties never evict.
        if (running.size() >= slots) {
            QueueItem lowest = null;
            for (QueueItem other : running) {
                if (lowest == null || other.priority < lowest.priority) {
                    lowest = other;
                }
            }
            // lowest is null only when slots is zero or less, and then nothing is admitted.
            if (lowest == null || lowest.priority >= item.priority) {
                return false;
            }
            running.remove(lowest);
        }
        return running.add(item);
    }

    synchronized void leave(QueueItem item) {
        running.remove(item);
    }

    synchronized boolean isAllowed(QueueItem item) {
        // False for an evicted or departed item, which is how it learns it has lost its place.
        return running.contains(item);
    }
}
