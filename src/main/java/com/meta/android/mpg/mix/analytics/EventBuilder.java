/*
 * Builds an analytics event as an ordered map of fields and sends it once per report call.
 */
package com.meta.android.mpg.mix.analytics;

import com.meta.android.mpg.mix.net.ApiClient;
import com.meta.android.mpg.mix.util.JsonUtils;
import com.meta.android.mpg.shared.data.model.EventDataEntity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One analytics event: its name and fields, sent to the backend's event endpoint as an
 * EventDataEntity.
 */
public final class EventBuilder {
    /**
     * Seeded with the clock when the class loads and incremented on each report, so ids rise
     * within a process; the first report gets seed + 1.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

    private final Map<String, Object> params = new LinkedHashMap<>();

    private EventBuilder(String name) {
        // kind comes first in the JSON because the map keeps insertion order; a later put with key
        // "kind" would replace it.
        params.put("kind", name);
    }

    public static EventBuilder create(String name) {
        return new EventBuilder(name);
    }

    public EventBuilder put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public void report() {
        EventDataEntity event = new EventDataEntity(NEXT_ID.incrementAndGet(), JsonUtils.toJson(params),
                System.currentTimeMillis());
        // No callback is passed, so the answer is never looked at. Each report builds a new
        // entity, so reporting the same builder twice sends two ids.
        ApiClient.getInstance().post("sdk/event", event, Object.class, null);
    }
}
