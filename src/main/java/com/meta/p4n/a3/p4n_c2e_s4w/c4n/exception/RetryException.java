/*
 * Causeless failure of kind 7; from source 1 its code is 107.
 */
package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

public class RetryException extends __ErrorCodeException__ {
    public RetryException(String message, long source) {
        super(message, null, source, 7);
    }
}
