/*
 * Base for the coded failures: each subclass fixes its kind, the caller supplies the source, and
 * the constructor folds both into one final code that getCode returns.
 */
package com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception;

/**
 * A download failure with a code: the part that raised it (1 the download task, 4 the encoded zip
 * task) times 100 plus the failure's kind, so NetException from a download task is 101.
 */
public abstract class __ErrorCodeException__ extends Exception {
    private final long code;

    protected __ErrorCodeException__(String message, Throwable cause, long source, int kind) {
        super(message, cause);
        // Kinds must stay below 100, or they spill into the source digits; the subclasses use 7 to
        // 15.
        this.code = source * 100 + kind;
    }

    public long getCode() {
        return code;
    }
}
