/*
 * Converts objects to and from JSON through one shared Gson instance, created once with default
 * settings.
 */
package com.meta.android.mpg.mix.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson conversions shared by the SDK.
 */
public final class JsonUtils {
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    /**
     * Takes a Type, such as one built with a Gson TypeToken, for generic targets like a list of
     * some class.
     */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
