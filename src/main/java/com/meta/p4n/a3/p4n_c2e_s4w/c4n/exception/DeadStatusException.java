/*
 * Passes the fixed value 11, with a message and a source but no cause.
 */
package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

public class DeadStatusException extends __ErrorCodeException__ {
    public DeadStatusException(String message, long source) {
        super(message, null, source, 11);
    }
}
