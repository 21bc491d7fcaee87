/*
 * Passes the fixed value 1. It is built from a message, or from a cause whose text is the message.
 */
package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

public class NetException extends __ErrorCodeException__ {
    public NetException(String message, long source) {
        super(message, null, source, 1);
    }

    public NetException(Throwable cause, long source) {
        super(String.valueOf(cause), cause, source, 1);
    }
}
