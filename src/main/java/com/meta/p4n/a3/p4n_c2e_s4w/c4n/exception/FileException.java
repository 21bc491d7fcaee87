/*
 * Passes the fixed value 2. It is built from a message, or from a cause whose text becomes the
 * message.
 */
package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

public class FileException extends __ErrorCodeException__ {
    public FileException(String message, long source) {
        super(message, null, source, 2);
    }

    public FileException(Throwable cause, long source) {
        super(String.valueOf(cause), cause, source, 2);
    }
}
