/*
 * Wraps a cause and passes the fixed value 13. The message is the cause's text, or "null" when
 * there is no cause.
 */
package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

public class BeforeCompleteException extends __ErrorCodeException__ {
    public BeforeCompleteException(Throwable cause, long source) {
        super(String.valueOf(cause), cause, source, 13);
    }
}
