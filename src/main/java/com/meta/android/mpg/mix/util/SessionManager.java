/*
 * Makes one random UUID when the class is first loaded and returns it for the life of the process,
 * so each process start gets a new id.
 */
package com.meta.android.mpg.mix.util;

import java.util.UUID;

/**
 * This process's session with the host app: a request carries its id and the answer must bring it
 * back.
 */
public final class SessionManager {
    private static final String SESSION_ID = UUID.randomUUID().toString();

    private SessionManager() {
    }

    public static String getSessionId() {
        return SESSION_ID;
    }
}
