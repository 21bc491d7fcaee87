/*
 * Measures how long a named page stays open and reports that time as an analytics event. startPage
 * stores the current wall-clock time under the page name in a map shared through one lazily
 * created instance. endPage reads that time back and reports the elapsed milliseconds, so it must
 * follow a matching startPage.
 */
package com.meta.android.mpg.mix.analytics;

import com.meta.android.mpg.mix.util.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PageTimer {

    /**
     * Start time in milliseconds for each page name; calling startPage again for the same name
     * overwrites the earlier time.
     */
    private final Map<String, Long> pageStartTimes = new ConcurrentHashMap<>();

    private PageTimer() {
    }

    private static class Holder {
        private static final PageTimer INSTANCE = new PageTimer();
    }

    public static PageTimer getInstance() {
        return PageTimer.Holder.INSTANCE;
    }

    public void startPage(String pageName) {
        synchronized (pageStartTimes) {
            if (pageName == null) {
                Logger.warn("pageName is null");
                return;
            }
            pageStartTimes.put(pageName, System.currentTimeMillis());
        }
    }

    public void endPage(String pageName) {
        if (pageName == null) {
            Logger.warn("pageName is null");
            return;
        }
        if (pageStartTimes.containsKey(pageName)) {
            long startTime = 0;
            synchronized (pageStartTimes) {
                Long time = pageStartTimes.get(pageName);
                if (time == null) {
                    return;
                }
                startTime = time.longValue();
            }
            // The time is measured from the latest start to now, so a start at 1000 and an end at
            // 3500 reports 2500. The entry stays in the map, so a second endPage measures from the
            // same start.
            long pageTime = System.currentTimeMillis() - startTime;
            EventBuilder
                    .create("event_intermodal_sdk_page_time")
                    .put("page_name", pageName)
                    .put("page_time", pageTime)
                    .report();
        }
    }
}
