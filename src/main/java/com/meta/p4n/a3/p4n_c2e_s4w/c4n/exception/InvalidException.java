/*
 * Passes the fixed value 5. It is built from a message, or from a cause whose text becomes the
 * message.
 */
package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

public class InvalidException extends __ErrorCodeException__ {
    public InvalidException(String message, long source) {
        super(message, null, source, 5);
    }

    public InvalidException(Throwable cause, long source) {
        super(String.valueOf(cause), cause, source, 5);
    }
}
