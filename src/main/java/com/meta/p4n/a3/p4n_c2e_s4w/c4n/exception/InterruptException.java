/*
 * Passes the fixed value 6. The source-only constructor leaves the message null.
 */
package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

public class InterruptException extends __ErrorCodeException__ {
    public InterruptException(String message, long source) {
        super(message, null, source, 6);
    }

    public InterruptException(long source) {
        super(null, null, source, 6);
    }
}
