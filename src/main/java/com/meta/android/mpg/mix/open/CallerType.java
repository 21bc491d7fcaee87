/*
 * Lists the accepted caller types "app" and "game" and checks membership. normalize returns its
 * input unchanged.
 */
package com.meta.android.mpg.mix.open;

import java.util.ArrayList;
import java.util.List;

public abstract class CallerType {
    /**
     * The list is public and mutable, so anything added here also passes isValidType.
     */
    public static List<String> types = new ArrayList<>();

    static {
        types.add("app");
        types.add("game");
    }

    public static String normalize(String callerType) {
        return callerType;
    }

    public static boolean isValidType(String callerType) {
        // The match is exact and case-sensitive, so "Game" or null gives false.
        return types.contains(callerType);
    }
}
