/*
 * Passes the fixed value 3, with a message and a source.
 */
package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

public class FileSizeException extends __ErrorCodeException__ {
    public FileSizeException(String message, long source) {
        super(message, null, source, 3);
    }
}
