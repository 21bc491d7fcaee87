/*
 * Immutable record of one event, made of an id, a payload kept as JSON text and a timestamp; the
 * payload is parsed only when convertToMap is called.
 */
package com.meta.android.mpg.shared.data.model;

import com.meta.android.mpg.mix.util.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.Map;

public class EventDataEntity implements Serializable {
    private long eventId;
    private String data;
    private long timestamp;

    public EventDataEntity(long eventId, String data, long timestamp) {
        this.eventId = eventId;
        this.data = data;
        this.timestamp = timestamp;
    }

    /**
     * Parses data afresh on every call through JsonUtils; the anonymous TypeToken subclass carries
     * the full Map<String, Object> type, which a plain Map.class could not express, so the parser
     * knows the generic target type.
     */
    public Map<String, Object> convertToMap() {
        return JsonUtils.fromJson(data, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    public String getData() {
        return data;
    }

    public long getEventId() {
        return eventId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "EventDataEntity{" +
                "eventId='" + eventId + '\'' +
                ", data='" + data + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
